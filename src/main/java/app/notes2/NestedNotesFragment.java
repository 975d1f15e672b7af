/*
 * Shows the notes of one nested folder, chosen by the spFolderId and nestedFolderId arguments, in
 * a RecyclerView, and lets the user open, delete, move, drag-reorder and export them. Notes are
 * read from NotesDatabaseHelper into the shared items list, which the adapter displays;
 * reloadNotes rebuilds that list after each change and on every resume. Dragging a row persists
 * 1-based positions, and a preference flag makes the next reload follow those positions. Exporting
 * writes a text file and uploads it to Dropbox, either at once with a stored token or after OAuth
 * on the next resume. onViewCreated must run first because it creates prefs, the adapter and the
 * database helper that the later callbacks use.
 */
package app.notes2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.notes.NoteListAdapter;

import com.obnotro.R;
import com.obnotro.activities.activities.AddNotes;
import com.obnotro.activities.activities.Notes;

import events.FolderOpenEvent;

import mitetra.AccountInfoTask;
import mitetra.DropboxClientFactory;
import mitetra.UploadTask;

import callbacks.DataListener;
import callbacks.FocusListener;
import callbacks.ItemTouchViewHolder;
import callbacks.NoteActionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import preferences.PreferenceStore;

import utils.DialogHelper;
import utils.NoteItem;
import utils.NotesDatabaseHelper;

public class NestedNotesFragment extends Fragment implements View.OnClickListener, FocusListener, NoteActionDialog, DataListener {

    private RecyclerView notesList;
    private NoteListAdapter adapter;
    /**
     * The adapter is given this same list instance, so code here must only clear and refill it,
     * never reassign it, or the adapter would keep showing the old list.
     */
    private List<NoteItem> items = new ArrayList<>();
    /**
     * Unlike items, reloadNotes replaces this reference with the list the database helper returns.
     */
    private ArrayList<String> noteNames = new ArrayList<>();
    private ArrayList<String> sortedNoteNames = new ArrayList<>();
    private String spFolderId;
    private String nestedFolderId;
    private String subFolderName;
    private Activity activity;
    private ItemTouchHelper touchHelper;
    private NotesDatabaseHelper notesRepo;
    PreferenceStore prefs;
    private String spSubFolder;
    private String logTag;
    /**
     * Name of the note saved by saveNote that still waits for upload. Empty means nothing is
     * pending; it is cleared once an UploadTask has been created, or when the file could not
     * be written.
     */
    private String pendingNoteName = "";
    private File notesDir, noteFile;
    private String accessToken;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_list_notes, container, false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with the unregister in onDestroyView, so each created view
        // subscribes once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        //Setup any handles to view objects here
        notesList = (RecyclerView) view.findViewById(R.id.recycler_notes);
        prefs = new PreferenceStore(getActivity());

        // getArguments() must be non-null here. A missing key leaves the matching id null, and
        // that null is then used in every database query.
        subFolderName = getArguments().getString("sub_folder_name");
        spFolderId = getArguments().getString("sp_folder_id");
        nestedFolderId = getArguments().getString("nested_folder_id");
        // The folder ids are written to preferences so other screens can read the current folder.
        // onDestroyView blanks them again.
        prefs.putString("sp_folder_id", spFolderId);
        prefs.save();
        prefs.putString("nested_folder_id", nestedFolderId);
        prefs.save();
        Log.e("bundle", "sp_folder_id: " + spFolderId + ", nested_folder_id: " + nestedFolderId);
        spSubFolder = getArguments().getString("sp_folder_su_folder");
        Log.e("NestedNotesFrag", "sp_folder_su_folder: " + spSubFolder);
        // The adapter shares the items list and gets this fragment as its listeners for the
        // delete, data-action and focus callbacks.
        adapter = new NoteListAdapter(this, items, nestedFolderId, this, this, getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        notesList.setLayoutManager(layoutManager);
        notesList.setItemAnimator(new DefaultItemAnimator());

        // Dropping a dragged row writes the new order to the database (see dragCallback.clearView).
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(notesList);

        // The helper is created only after the adapter and touch helper. It is first needed by
        // onResume, which runs after this method.
        notesRepo = new NotesDatabaseHelper(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_note) {
            // The lists are emptied before leaving. onResume then rebuilds them through
            // reloadNotes when the user returns.
            items.clear();
            noteNames.clear();
            Intent intent = new Intent(getActivity(), Notes.class);
            intent.putExtra("FROM_LIST_NOTES", "FROM_LIST_NOTES");
            intent.putExtra("sp_folder_nested_folder_name", spSubFolder);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
        }

    }

    /** A folder change hides the keyboard. */
    @org.greenrobot.eventbus.Subscribe
    public void onFolderOpen(FolderOpenEvent event) {
        DialogHelper.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        // Teardown mirrors resume: "nested_notes" goes from "Yes" to "No" and both folder ids are
        // blanked. Then a FolderOpenEvent for subFolderName is posted.
        prefs.putString("nested_notes", "No");
        prefs.save();
        Log.e("onDestroyView", prefs.getString("nested_notes", ""));

        prefs.putString("sp_folder_id", "");
        prefs.save();
        prefs.putString("nested_folder_id", "");
        prefs.save();

        org.greenrobot.eventbus.EventBus.getDefault().post(new FolderOpenEvent(subFolderName, "Yes", true));
    }

    @Override
    public void onDeleteNote(final String noteName, final String folderId, int type) {
        DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialogButtonOKCustomBehave) {
                    // This delete is scoped to the fragment's spFolderId and the folderId the
                    // adapter passes in. The list is then rebuilt from the database.
                    notesRepo.deleteNestedNote(noteName, spFolderId, folderId);
                    items.clear();
                    noteNames.clear();
                    reloadNotes();
                    DialogHelper.dismissDialog();
                } else if (v.getId() == R.id.dialogButtonNOCustomBehave) {
                    DialogHelper.dismissDialog();
                }
            }
        });
    }

    @Override
    public void onDataAction(int actionId, final String noteName, final String noteData) {
        // actionId selects the action: 1 deletes, 4 exports, 6 moves, and any other value is
        // treated as the note's position and opens it. For example, actionId 3 opens Notes with
        // note_position 3.
        if (actionId == 1) {
            DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialogButtonOKCustomBehave) {
                        // This delete goes by note name alone, without the folder ids used in
                        // onDeleteNote.
                        notesRepo.deleteNoteByName(noteName);
                        items.clear();
                        noteNames.clear();
                        reloadNotes();
                        DialogHelper.dismissDialog();
                    } else if (v.getId() == R.id.dialogButtonNOCustomBehave) {
                        DialogHelper.dismissDialog();
                    }
                }
            });
        } else if (actionId == 4) {
            // saveNote writes the note to a text file and starts the Dropbox upload.
            saveNote(noteName, noteData);
        } else if (actionId == 6/*Edit*/) {

            /*Store data in shared preference*/
            prefs.putString("notes_location", "NestedNotesFrag");
            prefs.save();
            ((AddNotes) getActivity()).moveNote(noteName, noteData);
        } else {
            items.clear();
            noteNames.clear();
            // The note's file id is looked up within both folder ids and stored under SP_File_ID
            // before Notes is started.
            String fileId = notesRepo.getNestedFileIdByName(noteName, spFolderId, nestedFolderId);
            prefs.putString("SP_File_ID", fileId);
            prefs.save();
            Intent intent = new Intent(getActivity(), Notes.class);
            intent.putExtra("note_name", noteName);
            intent.putExtra("note_data", noteData);
            intent.putExtra("note_position", actionId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
        }
    }
    /**
     * Only dragging is enabled. The order is changed in memory on each move and written to the
     * database once, when the row is dropped.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The swap mutates the list the adapter shares, so the notify call only needs to
            // animate the change.
            Collections.swap(items, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
            // Store the new order of the notes
            for (int i = 0; i < items.size(); i++) {
                // Every row is rewritten with its index plus one. For example, after dropping, the
                // first item gets position "1" and the third gets "3", even for rows that did not
                // move.
                notesRepo.updateNestedNotePosition(items.get(i).getName(), String.valueOf(i + 1), spFolderId, nestedFolderId);
            }
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only drag flags are passed, with all four directions allowed. No swipe flags are
            // set, so onSwiped is not reached through swiping.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // In the idle state the view holder passed in can be null, so it is cast and notified
            // only while a drag is active.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

    };
    @Override
    public void onMoveNote(String noteName, String noteData, String currentlyInsideFolderId) {

        // Records where the edit started and both folder ids before handing over to AddNotes. If
        // getActivity() is not an AddNotes, the cast throws ClassCastException.
        prefs.putString("notes_location", "NestedNotesFrag");
        prefs.save();
        prefs.putString("del_from_nested_folder_id", currentlyInsideFolderId);
        prefs.save();
        prefs.putString("del_from_sp_folder_id", spFolderId);
        prefs.save();
        ((AddNotes) getActivity()).moveNote(noteName, noteData);
    }

    /**
     * Runs only when com.dropbox.core.android.Auth.getOAuth2Token() yields a token. The token is stored under
     * "access-token", and a pending note is uploaded into the spSubFolder folder.
     */
    public void uploadPendingNote() {
        String token = com.dropbox.core.android.Auth.getOAuth2Token();
        if (token != null) {
            // This local SharedPreferences hides the prefs field inside this method. The token is
            // saved in the same file that isDropboxLinked and getAccessToken read.
            final SharedPreferences prefs = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE);
            prefs.edit().putString("access-token", token).apply();

            // With a token but nothing pending, only the token is saved.
            if (!pendingNoteName.isEmpty()) {
                accessToken = getAccessToken();
                // The account lookup only logs the user's details. The upload does not wait for
                // it.
                fetchAccountInfo();
                try {
                    new UploadTask(DropboxClientFactory.createClient(accessToken), getActivity(), pendingNoteName, "createTxtNestedFolder", spSubFolder).execute();
                    // The name is cleared once the task is started, whatever its result. A failed
                    // upload is reported by the task's toast and is not retried from here.
                    pendingNoteName = "";
                    Log.e(logTag, "createFolderInInternalStorage: succes");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "error:- " + e.getMessage());
                }
            }
        }
    }
    /**
     * Any value stored under "access-token" counts as linked. The token itself is not checked.
     */
    private boolean isDropboxLinked() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE);
        String token = prefs.getString("access-token", null);
        return token != null;
    }

    /**
     * Returns the stored token, or null when none is saved. The two branches differ only in the
     * log message.
     */
    private String getAccessToken() {
        String accessToken = null;
        SharedPreferences prefs = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE);
        String storedToken = prefs.getString("access-token", null);
        if (storedToken == null) {
            accessToken = storedToken;
            Log.d("AccessToken Status", "No token found");
        } else {
            accessToken = storedToken;
            Log.d("AccessToken Status", "Token exists");
        }
        return accessToken;
    }

    /**
     * Does nothing when accessToken is null. On success or failure the result is only logged.
     */
    protected void fetchAccountInfo() {
        if (accessToken != null) {
            new AccountInfoTask(DropboxClientFactory.createClient(accessToken), new AccountInfoTask.AccountInfoCallback() {
                @Override
                public void onAccountInfo(com.dropbox.core.v2.users.FullAccount account) {
                    Log.d("User", account.getEmail());
                    Log.d("User", account.getName().getDisplayName());
                    Log.d("User", account.getAccountType().name());
                }

                @Override
                public void onError(Exception error) {
                    Log.d("User", "Error receiving account details.");
                }
            }).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The upload check runs first, so a token returned from the OAuth screen sends the note
        // that saveNote left pending.
        uploadPendingNote();
        // "Yes" marks the nested list as showing. onDestroyView sets it back to "No".
        prefs.putString("nested_notes", "Yes");
        prefs.save();
        Log.e("onResume", prefs.getString("nested_notes", ""));
        if (noteNames != null && noteNames.size() != 0 &&
                items != null && items.size() != 0) {
            noteNames.clear();
            sortedNoteNames.clear();
            items.clear();
        }
        // Every resume rebuilds the list from the database, so changes made in other screens
        // appear.
        reloadNotes();

    }

    /**
     * Builds items in one of two orders. With SP_SORTING_REQUIRED_INSIDE_FOLDER set, it uses the
     * stored drag positions. Otherwise it uses the reverse of the order the database helper
     * returns.
     */
    private void reloadNotes() {

        noteNames.clear();
        sortedNoteNames.clear();
        items.clear();
        noteNames = notesRepo.getNestedNoteNames(spFolderId, nestedFolderId);
        if (prefs.getBoolean("SP_SORTING_REQUIRED_INSIDE_FOLDER", false)) {

            // Only positions 1 to 50 are queried, so a note stored at a higher position is not
            // shown in sorted mode.
            for (int i = 0; i < 50; i++) {
                String name = notesRepo.getNestedFileNameByPosition(String.valueOf((i + 1)), spFolderId, nestedFolderId);
                // Empty positions are skipped. For example, if positions 1, 2 and 4 hold notes,
                // three items appear in that order.
                if (name.length() != 0) {
                    sortedNoteNames.add(notesRepo.getNestedNoteNameAtPosition(String.valueOf((i + 1)), spFolderId, nestedFolderId));
                }
            }

            if (sortedNoteNames != null && sortedNoteNames.size() != 0) {

                for (int j = 0; j < sortedNoteNames.size(); j++) {

                    String text = notesRepo.getNestedNoteContent(sortedNoteNames.get(j), spFolderId, nestedFolderId);
                    NoteItem item = new NoteItem(sortedNoteNames.get(j), 1, "", text);
                    items.add(item);
                }
            }
        } else {
            if (noteNames != null && noteNames.size() != 0) {
                // The fetched list is reversed in place before the items are built.
                Collections.reverse(noteNames);
                for (int j = 0; j < noteNames.size(); j++) {
                    String text = notesRepo.getNestedNoteContent(noteNames.get(j), spFolderId, nestedFolderId);
                    NoteItem item = new NoteItem(noteNames.get(j), 1, "", text);
                    items.add(item);
                }
            }
        }
        // Setting the adapter again makes the RecyclerView rebind all rows from the refilled items
        // list.
        notesList.setAdapter(adapter);
    }

    /**
     * Writes "<fileName>.txt" under AddNotes, on external storage when mounted and in the app
     * files directory otherwise. The content is the name, a blank line, then noteContent converted
     * from HTML to plain text.
     */
    private void saveNote(String fileName, String noteContent) {
        // The name is recorded before writing, so a later resume can still upload it if
        // authorisation is needed. The IOException branch clears it again.
        pendingNoteName = fileName;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extStore = Environment.getExternalStorageDirectory();
            notesDir = new File(extStore.getAbsolutePath() + "/AddNotes");

        } else {
            notesDir = new File(getActivity().getFilesDir().getPath() + "/AddNotes");

        }
        // create directory
        if (!notesDir.exists()) {
            notesDir.mkdir();
            Toast.makeText(getActivity(), "directory created", Toast.LENGTH_SHORT).show();
        }
        //create a file
        noteFile = new File(notesDir + "", fileName + ".txt");
        if (notesDir.exists()) {
            //Write data into the Created File
            try (FileOutputStream fos = new FileOutputStream(noteFile)) {
                String text = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // fromHtml returns a Spanned, and appending it to a String keeps only its
                    // plain text and drops the markup.
                    text += Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    text += Html.fromHtml(noteContent);
                }
                // The file holds the name, two newlines, then the text, all encoded with the
                // platform default charset.
                fos.write(fileName.getBytes());
                fos.write("\n\n".getBytes());
                fos.write(text.getBytes());
                fos.flush();
                fos.close();
                Toast.makeText(getActivity(), "file created successfully", Toast.LENGTH_SHORT).show();
                // A stored token uploads the note at once. Authorisation starts only without one.
                if (isDropboxLinked()) {
                    accessToken = getAccessToken();
                    // The note is uploaded to /DPBBackup/<spSubFolder>/<name>.txt, and an existing
                    // file there is overwritten.
                    new UploadTask(DropboxClientFactory.createClient(accessToken), getActivity(), pendingNoteName, "createTxtNestedFolder", spSubFolder).execute();
                    pendingNoteName = "";
                    return;
                }

                com.dropbox.core.android.Auth.startOAuth2Authentication(getActivity(), getString(R.string.app_key));

                // The upload is tried here only while no token is stored. It goes up on the resume
                // that brings a token back from Auth.
                if (!isDropboxLinked())
                    uploadPendingNote();



            } catch (IOException e) {
                e.printStackTrace();
                Log.e(logTag, "createFolderInInternalStorage: " + e.getMessage());
                // Nothing is left to upload later from a file that was not written.
                pendingNoteName = "";
                Toast.makeText(getActivity(), "file not created", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
