/*
 * Runs the home screen: it hosts the folder screens in folder_notes_area, adding the home list on
 * a first start, keeps the path text and add-folder control in step with EventBus events, and
 * records in PreferenceStore the current folder id and whether the activity is alive. onClick
 * routes toolbar, add-folder and add-note taps by view id. A bug report goes straight to
 * PasscodeEmailTask when an e-mail is stored, or first through SendEmail and onActivityResult when
 * not, and its outcome returns through onDataAction. moveNote offers every place but the note's
 * own, stores the note in the chosen one, deletes the original and rebuilds the shown fragment
 * while keeping the header.
 */
package com.obnotro.activities.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnotro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.notes2.EditFolderFragment;
import callbacks.DataListener;
import events.FolderOpenEvent;
import events.NotesLimitEvent;
import preferences.PreferenceStore;
import utils.DialogHelper;
import utils.IdNameEntry;
import utils.FragmentNavigator;
import utils.HandlingAlarmServices;
import utils.NotesDatabaseHelper;
import utils.PasscodeEmailTask;
import utils.TimestampFormatter;

/**
 * Home screen: hosts the folder screens in folder_notes_area (EditFolderFragment first), the add-note and
 * add-folder controls, the menu, and the move of a note to another place.
 */
public class AddNotes extends AppCompatActivity implements View.OnClickListener, DataListener {

    /**
     * onActivityResult compares the result code, not the request code, with this value before
     * sending a report; it is also the request code given to startActivityForResult.
     */
    public static final int RESULT_CODE_SEND_EMAIL = 7;
    public static ImageView toolbarIcon;
    /**
     * When true, a tap on toolbarIcon acts as back instead of opening the menu.
     */
    public static boolean backArrowShown = false;

    private PreferenceStore prefs;
    private NotesDatabaseHelper db;
    private TextView pathView;
    private View addFolderButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);
        toolbarIcon = (ImageView) findViewById(R.id.img_menu);
        toolbarIcon.setOnClickListener(this);
        pathView = (TextView) findViewById(R.id.txt_folder_path);
        addFolderButton = findViewById(R.id.btn_add_folder);
        addFolderButton.setOnClickListener(this);
        findViewById(R.id.btn_add_note).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_add_notes);
        // Must exist before showHome below, which writes the folder id through it.
        prefs = new PreferenceStore(this);
        db = new NotesDatabaseHelper(this);
        // The flag is static and so outlives any one activity instance; each create starts with
        // the menu behaviour.
        backArrowShown = false;
        showHome();
        // Empty while the activity lives; onDestroy writes "yes".
        prefs.putString("MAIN_ACTIVITY_DESTROYED", "");
        prefs.apply();
        // The alarm service is started on every create for as long as SP_CHECK_ANS_ADDED stays
        // empty.
        if (prefs.getString("SP_CHECK_ANS_ADDED", "").length() == 0) {
            startService(new Intent(this, HandlingAlarmServices.class));
        }
        // Registered only after pathView and addFolderButton are set, since both event handlers
        // write to them.
        EventBus.getDefault().register(this);
        // After a recreation the fragment manager restores the stack itself, so the home list is
        // added only on a first start; replacing it again would drop the restored screens.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.folder_notes_area, new EditFolderFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event handler runs while the activity is being torn down.
        EventBus.getDefault().unregister(this);
        prefs.putString("MAIN_ACTIVITY_DESTROYED", "yes");
        prefs.apply();
        super.onDestroy();
    }

    /** Root notes are stored under the folder id "0". */
    private void showHome() {
        // Called from onCreate and from onBackPressed when back leaves the last folder screen; it
        // resets the header to the app name and shows add-folder.
        prefs.putString("SP_FOLDER_ID", "0");
        prefs.apply();
        pathView.setText(R.string.app_name);
        addFolderButton.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onFolderOpen(FolderOpenEvent event) {
        pathView.setText(event.getName());
        // Only the exact text "Yes" shows the add-folder control; any other value, "yes" included,
        // hides it.
        addFolderButton.setVisibility(event.getCanCreate().equals("Yes") ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onNotesLimit(NotesLimitEvent event) {
        DialogHelper.showErrorDialog(this, getString(R.string.notes_limit));
    }

    @Override
    public void onBackPressed() {
        // At depth 1 the pop below returns to the home list, so the header and folder id are reset
        // first; after two backs from Work/Q1 the id reads "0".
        if (FragmentNavigator.getBackStackDepth(getSupportFragmentManager()) == 1) {
            showHome();
        }
        super.onBackPressed();
    }

    /** Called by the list adapters before an item action. */
    public void prepareItemAction() {
        DialogHelper.hideKeyboard(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_menu) {
            // The same icon serves as back arrow or menu button, depending on the static flag.
            if (backArrowShown) {
                onBackPressed();
            } else {
                showMenu();
            }
        } else if (view.getId() == R.id.btn_add_folder) {
            // Only shows the inline new-folder form; nothing is created here.
            findViewById(R.id.parent_folder_child_view).setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btn_add_note) {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.folder_notes_area);
            // On the home list the plain editor opens; any other fragment shown there is cast to
            // View.OnClickListener and handles the tap itself.
            if (shown instanceof EditFolderFragment) {
                startActivity(new Intent(this, Notes.class));
                overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
            } else {
                ((View.OnClickListener) shown).onClick(view);
            }
        }
    }

    private void showMenu() {
        // Items are added without ids, so the click listener tells them apart by their title text.
        PopupMenu menu = new PopupMenu(this, toolbarIcon);
        menu.getMenu().add(R.string.change_passcode);
        menu.getMenu().add(R.string.change_name);
        menu.getMenu().add(R.string.change_email);
        menu.getMenu().add(R.string.bug_report);
        menu.getMenu().add(R.string.import_document);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                if (title.equals(getString(R.string.change_passcode))) {
                    startActivity(new Intent(AddNotes.this, ChoosePattern.class).putExtra("change_pwd", "yes"));
                } else if (title.equals(getString(R.string.bug_report))) {
                    showBugReport();
                } else if (title.equals(getString(R.string.import_document))) {
                    startActivity(new Intent(AddNotes.this, GoogleDriveActivity.class));
                } else {
                    // The final branch covers change_name and change_email: info is "email" only
                    // for change_email, "name" otherwise.
                    startActivity(new Intent(AddNotes.this, SendEmail.class).putExtra("fromAddnotes", "Yes")
                            .putExtra("info", title.equals(getString(R.string.change_email)) ? "email" : "name"));
                }
                return true;
            }
        });
        menu.show();
    }

    /** Without a stored e-mail, SendEmail asks for one and hands the message back as MESSAGE. */
    private void showBugReport() {
        // Built in code as the dialog's only view; its text is read when submit is pressed.
        final EditText messageInput = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.bug_report).setView(messageInput)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = messageInput.getText().toString();
                        // Without a stored address the message travels to SendEmail as an extra
                        // and comes back through onActivityResult.
                        if (prefs.getString("SP_EMAIL", "").length() == 0) {
                            startActivityForResult(new Intent(AddNotes.this, SendEmail.class).putExtra("fromAddnotes", "No")
                                    .putExtra("PUT_EXTRA_SKIP_VISIBILITY", message), RESULT_CODE_SEND_EMAIL);
                        } else {
                            sendBugReport(message);
                        }
                    }
                }).show();
    }

    private void sendBugReport(String message) {
        // Runs PasscodeEmailTask with "bugreport" and the message; this activity, as its
        // DataListener, receives the outcome in onDataAction.
        new PasscodeEmailTask(this, prefs.getString("SP_EMAIL", ""), progressBar, this).execute("bugreport", message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both result code 7 and returned data; anything else sends no report.
        if (resultCode == RESULT_CODE_SEND_EMAIL && data != null) {
            sendBugReport(data.getStringExtra("MESSAGE"));
        }
    }

    @Override
    public void onDataAction(int action, String name, String data) {
        // The bug report mail answers here: 0 when it was sent, 1 when it failed.
        if (action != 0) {
            DialogHelper.showErrorDialog(this, "Bug report could not be sent");
        }
    }

    /**
     * Offers the home list, every folder and every sub-folder but the note's own place (which notes_location
     * names); the note is stored in the chosen one and deleted from its own.
     */
    public void moveNote(final String name, final String data) {
        String location = prefs.getString("notes_location", "");
        // Picks the note's own place: in NestedNotesFrag it is {folder id, sub-folder id}, in
        // ListNotesFragment {folder id}, and anywhere else {"0"}, the home list.
        final String[] from = location.equals("NestedNotesFrag")
                ? new String[]{prefs.getString("del_from_sp_folder_id", ""), prefs.getString("del_from_nested_folder_id", "")}
                : new String[]{location.equals("ListNotesFragment") ? prefs.getString("del_from_sp_folder_id", "") : "0"};
        final List<String> paths = new ArrayList<>();
        final List<String[]> ids = new ArrayList<>();
        // Home is offered first, so index 0 of the dialog is the app name unless the note already
        // lives at home.
        addPlace(paths, ids, getString(R.string.app_name), new String[]{"0"}, from);
        // Each root folder is followed by its sub-folders, shown as "Folder/Sub" with a two-id
        // place.
        for (IdNameEntry folder : db.getRootFolders()) {
            addPlace(paths, ids, folder.getName(), new String[]{folder.getId()}, from);
            for (IdNameEntry sub : db.getSubFolders(folder.getId())) {
                addPlace(paths, ids, folder.getName() + "/" + sub.getName(), new String[]{folder.getId(), sub.getId()}, from);
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.move_to)
                .setItems(paths.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // paths and ids are parallel lists, so the same index gives the chosen
                        // place's label and ids.
                        storeNote(name, data, paths.get(which), ids.get(which));
                        // Two ids in the origin mean a sub-folder note; one id means a folder or
                        // home note.
                        if (from.length == 2) {
                            db.deleteNestedNote(name, from[0], from[1]);
                        } else {
                            db.deleteNoteFromFolder(name, from[0]);
                        }
                        // Rebuilds the shown list; a sub-folder screen posts its parent's path as it goes.
                        CharSequence path = pathView.getText();
                        // The visibility is saved together with the path before the rebuild.
                        int folderControl = addFolderButton.getVisibility();
                        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.folder_notes_area);
                        // Detach and attach with commitNow rebuild the fragment's view at once, so
                        // its list reloads before the header is put back.
                        getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commitNow();
                        // Restores both saved values, so the header keeps showing the place the
                        // user was in.
                        pathView.setText(path);
                        addFolderButton.setVisibility(folderControl);
                    }
                }).show();
    }

    private static void addPlace(List<String> paths, List<String[]> ids, String path, String[] id, String[] from) {
        // Arrays.equals compares contents: an origin {"w","q"} skips exactly the place {"w","q"}.
        if (!Arrays.equals(id, from)) {
            paths.add(path);
            ids.add(id);
        }
    }

    private void storeNote(String name, String data, String path, String[] id) {
        // One timestamp is used for the copy in whichever store receives it.
        String now = new TimestampFormatter().now();
        // Id "0" is home; one id is a folder; two ids are a sub-folder.
        if (id[0].equals("0")) {
            db.insertNote(name, "0", now, data);
            db.refreshNotes();
            db.refreshFolders();
        } else if (id.length == 1) {
            db.insertFolderNote(name, id[0], now, data, path);
            db.refreshFolder(id[0]);
        } else {
            // Names are taken from the dialog label: "Work/Q1" gives names[0] "Work" and names[1]
            // "Q1", passed along with both ids.
            String[] names = path.split("/");
            db.insertNestedNote(name, id[0], names[0], now, id[1], names[1], data);
            db.refreshNestedFolder(id[0], id[1]);
        }
    }
}
