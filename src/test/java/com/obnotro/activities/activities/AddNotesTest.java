/*
 * Robolectric tests that drive AddNotes through its views and check the database, the preferences
 * and the started intents. Each test starts from a database holding folder Work, its sub-folder Q1
 * and the nested note Goal, builds the activity through setup, and idles the main looper after
 * each UI step so fragment transactions and posted work have run. The helpers find the fragment
 * shown in folder_notes_area, lay its list out at a fixed size so rows exist, and click views in
 * the row that carries a given name. The export and mail tests use LocalWebServices and poll for
 * what it records.
 */
package com.obnotro.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.obnotro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import app.notes2.EditFolderFragment;
import app.notes2.ListNotesFragment;
import app.notes2.NestedNotesFragment;
import preferences.PreferenceStore;
import standin.LocalWebServices;
import utils.HandlingAlarmServices;
import utils.NotesDatabaseHelper;

/** The home screen as the app starts it after an unlock: folder "Work" with sub-folder "Q1" and its note "Goal". */
@RunWith(RobolectricTestRunner.class)
public class AddNotesTest {

    private NotesDatabaseHelper db;
    private PreferenceStore prefs;
    /**
     * Ids the database assigned to Work and Q1, read back by name rather than assumed.
     */
    private String work, q1;
    /**
     * Kept so a test can pause, resume or destroy the same activity instance.
     */
    private ActivityController<AddNotes> controller;
    private AddNotes home;

    @Before
    public void startHome() {
        db = new NotesDatabaseHelper(RuntimeEnvironment.getApplication());
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Granted up front so the screen has no need to ask; asksForStorageOnceWhenDeniedForGood
        // denies them to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Written before the activity is built, so its first list already holds Work.
        db.addFolder("Work", "t");
        work = db.getFolderId("Work");
        db.createFolder("Q1", work, "t", "Work");
        q1 = db.getFolderId("Q1", work);
        db.insertNestedNote("Goal", work, "Work", "t", q1, "Q1", "<i>goal</i>");
        db.refreshNestedFolder(work, q1);
        // Uploads and mails run on the test's thread, so none of them ends in a later test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup runs create, start and resume, so onCreate has committed the home list fragment.
        controller = Robolectric.buildActivity(AddNotes.class).setup();
        home = controller.get();
        // Runs whatever the start posted to the main looper before any test step reads the screen.
        idle();
    }

    private void idle() {
        // Runs every task that is due now on the paused main looper without moving the clock;
        // idleFor is used where time has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shown() {
        // This is the container AddNotes replaces, so it holds whichever folder screen is current.
        return home.getSupportFragmentManager().findFragmentById(R.id.folder_notes_area);
    }

    private String path() {
        return ((TextView) home.findViewById(R.id.txt_folder_path)).getText().toString();
    }

    /** Clicks the view with this id in the row of the shown list that carries this name. */
    private void clickInRow(String name, int id) {
        row(name).findViewById(id).performClick();
        // Lets a transaction or dialog started by the click finish before the next step.
        idle();
    }

    /** The shown list, laid out 1000 by 2000 pixels. */
    private RecyclerView list() {
        View screen = ((android.support.v4.app.Fragment) shown()).getView();
        // The home list and the folder lists use different RecyclerView ids.
        RecyclerView list = screen.findViewById(shown() instanceof EditFolderFragment ? R.id.recycler_editable_folder : R.id.recycler_notes);
        // Without a measure and layout pass the RecyclerView has no child rows to search; exact
        // specs give every call the same size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The row of the shown list that carries this name. */
    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched on their folder_name text, for notes as well as for folders.
            if (((TextView) row.findViewById(R.id.folder_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // A row that is not laid out, such as one scrolled out of the 2000 pixels, fails here.
        throw new AssertionError("no row " + name);
    }

    /** Opens the rename field in this folder's row and scrolls the list to its end: no other folder shows it then. */
    private void scrollsAwayFromAnOpenRename(String name) {
        clickInRow(name, R.id.parent_edit_view);
        RecyclerView list = list();
        // A scroll far past the end stops at the last row and binds the reused row views to other
        // items.
        list.scrollBy(0, 100000);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shownName = ((TextView) row.findViewById(R.id.folder_name)).getText().toString();
            // The row name is the failure message, so a failure tells which row wrongly shows the
            // rename field.
            assertEquals(shownName, View.GONE, row.findViewById(R.id.edit_folder).getVisibility());
        }
    }

    @Test
    public void aHomeFolderRowBoundAgainShowsNoRenameOfAnother() {
        // Forty more folders make the list long enough for the scroll to rebind rows.
        for (int i = 0; i < 40; i++) {
            db.addFolder("F" + i, "t");
        }
        // Pause and resume make the home list show the folders added after setup.
        controller.pause().resume();
        idle();
        scrollsAwayFromAnOpenRename("Work");
    }

    @Test
    public void aSubFolderRowBoundAgainShowsNoRenameOfAnother() {
        for (int i = 0; i < 40; i++) {
            db.createFolder("S" + i, work, "t", "Work");
        }
        // Opens Work, so its list with Q1 and the forty added sub-folders is shown.
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        scrollsAwayFromAnOpenRename("Q1");
    }

    /** Long-presses this row, draws the list as the drag starts and releases it with no drag: the row is cleared. */
    private void longPressedAndReleasedIsCleared(String name) {
        RecyclerView list = list();
        View row = row(name);
        long down = SystemClock.uptimeMillis();
        // The touch lands 20 pixels inside the row's top-left corner.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, row.getTop() + 20, 0));
        // One second outlasts the long-press timeout, so the press turns into a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is drawn once while the row is held, as a live screen would be, before the held
        // colour is checked.
        list.draw(new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.LTGRAY, ((ColorDrawable) row.getBackground()).getColor());
        // Released at the same spot, so nothing moved between down and up.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, row.getTop() + 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        // After release the row must be flat again, with zero elevation.
        assertEquals(0f, row.getElevation(), 0f);
    }

    @Test
    public void aHomeRowLongPressedAndReleasedIsCleared() {
        longPressedAndReleasedIsCleared("Work");
    }

    @Test
    public void aFolderRowLongPressedAndReleasedIsCleared() {
        // Opens Work so that Q1 is a row of the folder list.
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        longPressedAndReleasedIsCleared("Q1");
    }

    @Test
    public void asksForStorageOnceWhenDeniedForGood() {
        // Denied before the resume, so the screen makes a request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // 100 is the request code the screen uses for storage.
        assertEquals(100, asked.requestCode);
        // After do-not-ask-again the system denies at once, and its screen closing resumes the home screen.
        home.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // The same request object means the second resume made no new request after the denial.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void opensAFolderAndASubFolderAndComesBack() {
        assertTrue(shown() instanceof EditFolderFragment);
        assertEquals(home.getString(R.string.app_name), path());
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        assertTrue(shown() instanceof ListNotesFragment);
        // Opening Work stores its id as the current folder id.
        assertEquals("Work", path());
        assertEquals(work, prefs.getString("SP_FOLDER_ID", ""));
        clickInRow("Q1", R.id.parent_edit_folder_child_view);
        assertTrue(shown() instanceof NestedNotesFragment);
        // A sub-folder's path joins folder and sub-folder with a slash, and add-folder is hidden
        // there.
        assertEquals("Work/Q1", path());
        assertEquals(View.GONE, home.findViewById(R.id.btn_add_folder).getVisibility());

        home.onBackPressed();
        idle();
        assertTrue(shown() instanceof ListNotesFragment);
        assertEquals("Work", path());
        // Going back to Work restores its path and the add-folder control.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_add_folder).getVisibility());
        home.onBackPressed();
        idle();
        assertTrue(shown() instanceof EditFolderFragment);
        // Leaving the last folder screen resets the current folder id to "0".
        assertEquals("0", prefs.getString("SP_FOLDER_ID", ""));
    }

    @Test
    public void addNoteOpensTheEditorForTheShownPlace() {
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        clickInRow("Q1", R.id.parent_edit_folder_child_view);
        home.findViewById(R.id.btn_add_note).performClick();
        // In Q1 the editor intent carries the full Work/Q1 path.
        assertEquals("Work/Q1", shadowOf(home).getNextStartedActivity().getStringExtra("sp_folder_nested_folder_name"));
        home.onBackPressed();
        idle();
        home.findViewById(R.id.btn_add_note).performClick();
        Intent folderNote = shadowOf(home).getNextStartedActivity();
        // In Work the intent is marked as coming from the folder list and carries the folder name.
        assertEquals("FROM_LIST_NOTES", folderNote.getStringExtra("FROM_LIST_NOTES"));
        assertEquals("Work", folderNote.getStringExtra("sp_folder_name"));

        home.onBackPressed();
        idle();
        home.findViewById(R.id.btn_add_note).performClick();
        Intent rootNote = shadowOf(home).getNextStartedActivity();
        // On the home list the plain editor opens, with no folder marker.
        assertEquals(Notes.class.getName(), rootNote.getComponent().getClassName());
        assertNull(rootNote.getStringExtra("FROM_LIST_NOTES"));
        assertEquals("0", prefs.getString("SP_FOLDER_ID", ""));
    }

    @Test
    public void editsTheHomeNoteNotAFolderNoteOfTheSameTitle() {
        // The same title exists in Work and at home; the edit click on the home row must pick the
        // home note.
        db.insertFolderNote("Plan", work, "t", "<p>work plan</p>", "Work");
        db.insertNote("Plan", "0", "t", "<p>home plan</p>");
        db.refreshNotes();
        // Pause and resume reload the home list with the new notes.
        controller.pause().resume();
        idle();
        clickInRow("Plan", R.id.rl_edit);
        // The stored file id must be the home note's, looked up with folder id "0".
        assertEquals(db.getFileId("Plan", "0"), prefs.getString("SP_File_ID", ""));
    }

    @Test
    public void newFolderFormCreatesAFolder() {
        home.findViewById(R.id.btn_add_folder).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.parent_folder_child_view).getVisibility());
        ((EditText) home.findViewById(R.id.edit_folder_name)).setText("trip");
        home.findViewById(R.id.btn_save_folder).performClick();
        idle();
        // Saving hides the form again.
        assertEquals(View.GONE, home.findViewById(R.id.parent_folder_child_view).getVisibility());
        // Typed as "trip", the folder is found as "Trip", so its first letter is stored
        // capitalised.
        assertTrue(db.getFolderId("Trip").length() != 0);
    }

    @Test
    public void movesANoteFromASubFolderToItsFolder() {
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        clickInRow("Q1", R.id.parent_edit_folder_child_view);
        // Move on the nested note Goal opens the list of places.
        clickInRow("Goal", R.id.tv_move);
        ListView places = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two places remain, the home list and Work; Work/Q1, the note's own place, is left out.
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("Work", places.getAdapter().getItem(1));
        // Index 1 is Work, which follows the home entry.
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        idle();
        // The header still reads Work/Q1 after the shown list is rebuilt.
        assertEquals("Work/Q1", path());
        // Goal now lives in Work with its content unchanged and is gone from Q1.
        assertEquals(Collections.singletonList("Goal"), db.getNoteNames(work));
        assertEquals("<i>goal</i>", db.getNoteContent("Goal", work));
        assertEquals(0, db.getNestedNoteNames(work, q1).size());
    }

    @Test
    public void exportsAHomeNoteToDropboxOnceAuthorised() throws Exception {
        // Routes network calls to LocalWebServices and mounts external storage before the export.
        LocalWebServices.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db.insertNote("Shop", "0", "t", "<b>milk</b>");
        db.refreshNotes();
        controller.pause().resume();
        idle();
        // The export click on the home note.
        clickInRow("Shop", R.id.tv_export);
        // Dropbox's authorisation screen hands its result back as an Intent.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token").putExtra("UID", "1");
        // The screen reads the authorisation result on resume, just as it does after returning
        // from the real authorisation screen.
        controller.pause().resume();
        // The uploaded text is the title, a blank line and the note with its tags dropped:
        // "<b>milk</b>" gives milk.
        assertEquals("Shop\n\nmilk", uploaded(new File(LocalWebServices.dropboxFolder(), "Shop.txt")));
    }

    /** The file's content once the upload has written it. */
    private String uploaded(File exported) throws Exception {
        // Polls at most 200 times 50 ms, about ten seconds, idling so the upload's main-thread
        // callbacks run; a file still missing after that fails in readAllBytes.
        for (int i = 0; i < 200 && !exported.exists(); i++) {
            Thread.sleep(50);
            idle();
        }
        return new String(Files.readAllBytes(exported.toPath()), "UTF-8");
    }

    /** Dropbox was authorised in an earlier run: its token is stored and no new authorisation has come back. */
    private void authorisedEarlier() throws Exception {
        LocalWebServices.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AuthActivity.result is static, so a result left over from an earlier test is cleared.
        AuthActivity.result = null;
        // Committed, so the token is on disk before any export reads it.
        home.getSharedPreferences("com.dropbox.core.examples.android", 0).edit().putString("access-token", "token").commit();
    }

    /** Exports this row of the shown list: it goes up at once with the stored token, and no authorisation screen opens. */
    private void exportsAtOnce(String name, String path, String content) throws Exception {
        File exported = new File(LocalWebServices.dropboxFolder(), path);
        // Removes a file left at this path by an earlier upload, so uploaded waits for this one.
        exported.delete();
        clickInRow(name, R.id.tv_export);
        // No started activity means no authorisation screen opened.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(content, uploaded(exported));
    }

    @Test
    public void exportsAHomeNoteAndFolderAtOnceWhenAuthorisedEarlier() throws Exception {
        authorisedEarlier();
        db.insertNote("Shop", "0", "t", "<b>milk</b>");
        db.refreshNotes();
        controller.pause().resume();
        idle();
        exportsAtOnce("Shop", "Shop.txt", "Shop\n\nmilk");
        // Exporting folder Work uploads its notes under DPBBackup, Q1's Goal included.
        exportsAtOnce("Work", "DPBBackup/Work/Q1/Goal.txt", "Goal\n\ngoal");
    }

    @Test
    public void exportsAFolderNoteAndSubFolderAtOnceWhenAuthorisedEarlier() throws Exception {
        authorisedEarlier();
        // Inserted after start; the Work list is built when it is opened below, so it shows Plan.
        db.insertFolderNote("Plan", work, "t", "<b>plan</b>", "Work");
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        exportsAtOnce("Plan", "DPBBackup/Work/Plan.txt", "Plan\n\nplan");
        // Exporting a sub-folder from the Work list writes the same nested path as exporting Work
        // does.
        exportsAtOnce("Q1", "DPBBackup/Work/Q1/Goal.txt", "Goal\n\ngoal");
    }

    @Test
    public void exportsASubFolderNoteAtOnceWhenAuthorisedEarlier() throws Exception {
        authorisedEarlier();
        clickInRow("Work", R.id.parent_edit_folder_child_view);
        clickInRow("Q1", R.id.parent_edit_folder_child_view);
        exportsAtOnce("Goal", "DPBBackup/Work/Q1/Goal.txt", "Goal\n\ngoal");
    }

    @Test
    public void showsTheLimitWhenANoteIsRefused() {
        // One thousand bare rows go straight into the notes table in one transaction, far faster
        // than one insert per note.
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.beginTransaction();
        for (int i = 0; i < 1000; i++) {
            ContentValues row = new ContentValues();
            row.put("FILE_NAME", "n" + i);
            sql.insert("notes", null, row);
        }
        sql.setTransactionSuccessful();
        sql.endTransaction();
        // The next note is refused, so the count stays at 1000.
        db.insertNote("One more", "0", "t", "x");
        idle();
        assertEquals(1000, db.countNotes());
        // The refusal shows the notes_limit text in the latest dialog.
        Dialog shownDialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.notes_limit), ((TextView) shownDialog.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void mailsABugReportFromTheMenu() throws Exception {
        LocalWebServices.install();
        home.findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 3 is the bug report, the fourth item in the order showMenu adds them.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(report.getWindow().getDecorView()).setText("It crashed");
        // No e-mail is stored yet, so submitting opens SendEmail with the message.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent askEmail = shadowOf(home).getNextStartedActivity();
        assertEquals("It crashed", askEmail.getStringExtra("PUT_EXTRA_SKIP_VISIBILITY"));

        prefs.putString("SP_EMAIL", "me@example.com");
        // Committed through the test's own store, so the activity's reads see the address.
        prefs.commit();
        // Result code 7 together with MESSAGE is what makes onActivityResult send the report.
        shadowOf(home).receiveResult(askEmail, AddNotes.RESULT_CODE_SEND_EMAIL, new Intent().putExtra("MESSAGE", "It crashed"));
        Properties mail = new Properties();
        // Polls for about ten seconds for a recorded mail with this body; its subject must then be
        // Bug Report.
        for (int i = 0; i < 200 && !"Bug Report".equals(mail.getProperty("subject")); i++) {
            Thread.sleep(50);
            idle();
            for (Properties sent : LocalWebServices.mails()) {
                mail = "It crashed".equals(sent.getProperty("bodyHtml")) ? sent : mail;
            }
        }
        assertEquals("Bug Report", mail.getProperty("subject"));
        assertEquals("It crashed", mail.getProperty("bodyHtml"));
        assertEquals("me@example.com", mail.getProperty("from"));
    }

    @Test
    public void menuOpensTheDocumentImportWhichAsksForSignIn() {
        home.findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 4 is the document import.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(4));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GoogleDriveActivity.class.getName(), started.getComponent().getClassName());
        GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class, started).setup().get();
        // Its first screen starts sign-in for a result, with request code 1.
        assertEquals(1, shadowOf(drive).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void remindsUntilAnswersAreSetAndMarksItsLife() {
        // Started from onCreate, since nothing in this test has set SP_CHECK_ANS_ADDED.
        Intent reminder = shadowOf(home).getNextStartedService();
        assertEquals(HandlingAlarmServices.class.getName(), reminder.getComponent().getClassName());
        assertEquals("", prefs.getString("MAIN_ACTIVITY_DESTROYED", ""));
        controller.pause().stop().destroy();
        // Destroying the activity marks it with "yes".
        assertEquals("yes", prefs.getString("MAIN_ACTIVITY_DESTROYED", ""));
    }
}
