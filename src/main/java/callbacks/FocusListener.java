/*
 * One callback, onDeleteNote, given a note name, a folder id and a type.
 */
package callbacks;

public interface FocusListener {
    void onDeleteNote(String name, String folderId, int type);
}
