/*
 * Carries a folder name and canCreate text; AddNotes shows add-folder only for "Yes".
 */
package events;

public class FolderOpenEvent {
    private final String name;
    private final String canCreate;

    public FolderOpenEvent(String name, String canCreate, boolean opened) {
        this.name = name;
        this.canCreate = canCreate;
    }

    public String getName() { return name; }

    public String getCanCreate() { return canCreate; }
}
