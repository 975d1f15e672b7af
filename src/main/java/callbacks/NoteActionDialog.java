/*
 * One callback, onMoveNote, given a note's name, its data and a folder id.
 */
package callbacks;

public interface NoteActionDialog {
    void onMoveNote(String name, String data, String folderId);
}
