package callbacks;

public interface FocusListener {
    void onMove(String name, String folderId, int type);
}
