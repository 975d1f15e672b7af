/*
 * A NoteItem read through getTitle; the two-argument constructor leaves id and content null.
 */
package utils;

public class FolderEntry extends NoteItem {
    public FolderEntry(String name, int type) {
        super(name, type, null, null);
    }

    public FolderEntry(String name, int type, String id, String content) {
        super(name, type, id, content);
    }

    public String getTitle() { return getName(); }
}
