package callbacks;

public interface NoteActionDialog {
    void show(String name, String data, String folderId);
}
