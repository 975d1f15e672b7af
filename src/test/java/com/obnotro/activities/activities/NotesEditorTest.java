/*
 * Robolectric tests for the Notes editor: saving new notes at the root, in a folder and in a
 * sub-folder, refusing empty input, prompting on back after edits, and updating an existing note.
 * Each test sets PreferenceStore keys and intent extras before opening the screen, then reads the
 * notes and nested_notes tables with SQL.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import com.obnotro.R;
import java.time.Duration;
import net.dankito.richtexteditor.android.RichTextEditor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import preferences.PreferenceStore;
import utils.NotesDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NotesEditorTest {

  private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

  private Notes open(Intent intent, String... keyValues) {
    // Takes preference keys and values in pairs, and an odd count throws
    // ArrayIndexOutOfBoundsException on the last key. Idling one second lets work that the screen
    // posts after creation run.
    for (int i = 0; i < keyValues.length; i += 2) prefs.putString(keyValues[i], keyValues[i + 1]);
    prefs.commit();
    Notes a = Robolectric.buildActivity(Notes.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return a;
  }

  /** Types the title, puts the HTML in the rich text editor and taps Save. */
  private static void save(Notes a, String title, String html) {
    ((EditText) a.findViewById(R.id.edt_title)).setText(title);
    ((RichTextEditor) a.findViewById(R.id.editorr)).setHtml(html);
    a.findViewById(R.id.btn_save_txt).performClick();
  }

  /**
   * Returns the first column of the first row; DatabaseUtils.stringForQuery throws when the query
   * matches no row.
   */
  private String query(String sql) {
    return DatabaseUtils.stringForQuery(new NotesDatabaseHelper(RuntimeEnvironment.getApplication())
        .getReadableDatabase(), sql, null);
  }

  @Test
  public void newRootNoteIsStoredAndListedUnderTagZero() {
    Notes a = open(new Intent(), "SP_FOLDER_ID", "0");
    save(a, "shop", "<b>milk</b>");
    assertTrue(a.isFinishing());
    // The title typed as "shop" is expected back as "Shop", and the HTML is stored unchanged under
    // folder tag "0".
    assertEquals("Shop", new NotesDatabaseHelper(a).getFolderEntries("0").get(0).getTitle());
    assertEquals("<b>milk</b>", query("SELECT FILE_CONTENT FROM notes WHERE FOLDER_TAG = '0'"));
  }

  @Test
  public void emptyTitleOrContentIsRefused() {
    Notes a = open(new Intent(), "SP_FOLDER_ID", "0");
    // A title of a single space counts as empty, and each refusal only shows a toast and keeps the
    // screen open.
    save(a, " ", "<b>milk</b>");
    assertEquals("Please enter file name", ShadowToast.getTextOfLatestToast());
    save(a, "Shop", "");
    assertEquals("Please enter content", ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
  }

  @Test
  public void backAfterEditingAsksToSave() {
    Notes a = open(new Intent(), "SP_FOLDER_ID", "0");
    // With nothing typed, back closes the screen at once. After a title is typed, back shows the
    // save prompt, and its negative button closes the screen.
    a.onBackPressed();
    assertTrue(a.isFinishing());
    Notes b = open(new Intent(), "SP_FOLDER_ID", "0");
    ((EditText) b.findViewById(R.id.edt_title)).setText("Shop");
    b.onBackPressed();
    assertFalse(b.isFinishing());
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Do you want to save this note", ((TextView) prompt.findViewById(android.R.id.message)).getText());
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(b.isFinishing());
  }

  @Test
  public void editedNoteIsUpdatedInPlace() {
    NotesDatabaseHelper db = new NotesDatabaseHelper(RuntimeEnvironment.getApplication());
    db.insertNote("Shop", "0", "t", "<b>milk</b>");
    String id = query("SELECT FILE_ID FROM notes");
    Intent edit = new Intent().putExtra("note_name", "Shop").putExtra("note_data", "<b>milk</b>");
    // The intent carries the stored name and content, and SP_File_ID points at the row, so backing
    // out without changes finishes with no prompt.
    Notes a = open(edit, "SP_FOLDER_ID", "0", "SP_File_ID", id);
    a.onBackPressed();
    assertTrue(a.isFinishing());
    // Preferences persist, so this second open edits the same row; saving "food" stores "Food"
    // with the new HTML.
    save(open(edit), "food", "<b>milk</b><i>eggs</i>");
    assertEquals("Food|<b>milk</b><i>eggs</i>", query("SELECT FILE_NAME || '|' || FILE_CONTENT FROM notes"));
  }

  @Test
  public void newNotesInAFolderAndASubFolderStoreTheirPlace() {
    Intent inFolder = new Intent().putExtra("FROM_LIST_NOTES", "FROM_LIST_NOTES").putExtra("sp_folder_name", "Work");
    save(open(inFolder, "SP_FOLDER_ID", "5"), "Plan", "<p>plan</p>");
    assertEquals("5|Work", query("SELECT FOLDER_TAG || '|' || SP_FOLDER_NAME FROM notes WHERE FILE_NAME = 'Plan'"));

    Intent inSub = new Intent().putExtra("FROM_LIST_NOTES", "FROM_LIST_NOTES")
        .putExtra("sp_folder_nested_folder_name", "Work/Q1");
    // The nested path "Work/Q1" is split into SP_FOLDER_NAME "Work" and NESTED_FOLDER_NAME "Q1",
    // and the ids 5 and 7 come from the stored preferences.
    save(open(inSub, "nested_notes", "Yes", "sp_folder_id", "5", "nested_folder_id", "7"), "Goal", "<i>goal</i>");
    assertEquals("Goal|5|Work|7|Q1|<i>goal</i>", query("SELECT FILE_NAME || '|' || FOLDER_TAG || '|' || SP_FOLDER_NAME"
        + " || '|' || nested_folder_id || '|' || NESTED_FOLDER_NAME || '|' || FILE_CONTENT FROM nested_notes"));
  }
}
