/*
 * Immutable list item holding a name, an integer type, an id and content, all set once in the
 * constructor; FolderEntry extends it.
 */
package utils;

public class NoteItem {
    private String name;
    private int type;
    private String id;
    private String content;

    public NoteItem(String name, int type, String id, String content) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.content = content;
    }

    public String getName() { return name; }

    public int getType() { return type; }

    public String getId() { return id; }

    public String getContent() { return content; }
}
