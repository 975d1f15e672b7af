/*
 * Empty event; on receiving it, AddNotes shows the notes-limit error dialog.
 */
package events;

public class NotesLimitEvent {
}
