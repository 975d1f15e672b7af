/*
 * Mutable id–name pair for folders and sub-folders from the database helper; getName and getTitle
 * return the same name.
 */
package utils;

public class IdNameEntry {
    private String id;
    private String name;

    public IdNameEntry() {
    }

    public IdNameEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public String getTitle() { return name; }

    public void setName(String name) { this.name = name; }
}
