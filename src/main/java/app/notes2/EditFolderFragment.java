/*
 * Shows the top-level notes and folders in a drag-sortable list and lets the user add, rename,
 * delete, open and move them, and export notes and folders to Dropbox. refreshFolderList rebuilds
 * the shared items list from NotesDatabaseHelper and binds a new FolderNotesAdapter, which calls
 * back into this fragment through onDataAction, onDeleteFolder, onDeleteNote and setFocus.
 * Exporting writes each note as <name>.txt under an AddNotes directory and queues an UploadTask
 * for it. When no token is stored yet, pendingNoteNameValue or selectedFolder holds the request
 * until handleDropboxAuth, which runs on every onResume, finds a token. initViews must run before
 * any callback, because it creates the database helper, the preferences and the list.
 */
package app.notes2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.obnotro.activities.activities.AddNotes;
import com.obnotro.activities.activities.Notes;

import app.notes.FolderNotesAdapter;

import events.FolderOpenEvent;

import mitetra.AccountInfoTask;
import mitetra.DropboxClientFactory;
import mitetra.UploadTask;

import callbacks.DataListener;
import callbacks.EditTextHelper;
import callbacks.FocusListener;
import callbacks.ItemActionListener;
import callbacks.ItemTouchViewHolder;

import preferences.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.DialogHelper;
import utils.FolderEntry;
import utils.IdNameEntry;
import utils.FragmentNavigator;
import utils.NoteItem;
import utils.NotesDatabaseHelper;
import utils.TimestampFormatter;

/**
 * The fragment is passed to FolderNotesAdapter in four roles at once (data, edit-text, focus and
 * item-action callbacks), so every row event lands in one of the methods below.
 */
public class EditFolderFragment extends Fragment implements View.OnClickListener, DataListener, EditTextHelper,

        FocusListener, ItemActionListener
{
    /**
     * Supplies the timestamp passed to addFolder and renameFolder.
     */
    private TimestampFormatter timestampFormatter;
    private EditText folderNameInput;
    private FolderNotesAdapter adapter;
    Button saveFolderButton;
    /**
     * Reassigned on every file write: the external AddNotes directory when storage is mounted,
     * otherwise AddNotes inside the app's files directory.
     */
    private File notesDir;
    /**
     * The last note file written. Each writer replaces it before opening the stream.
     */
    private File noteFile;
    /**
     * Backing list of the adapter. Notes are type 1 and folders type 0, in the order
     * refreshFolderList builds them, and onMove swaps entries in place.
     */
    private List<FolderEntry> items = new ArrayList();
    /**
     * Reloaded by refreshFolderList. onMove finds a folder's index here by matching names, so it
     * has to be current when a drag starts.
     */
    private List<FolderEntry> dashboardFolders = new ArrayList();
    private List<FolderEntry> rootEntries = new ArrayList();
    /**
     * Scratch list for refreshFolderList. It is emptied after being copied into items, so each
     * refresh starts from nothing.
     */
    private List<FolderEntry> sortedEntries = new ArrayList();
    private ItemTouchHelper itemTouchHelper;
    PreferenceStore prefs;
    /**
     * Name of the folder chosen for export by action 5. loadFolder resets it to "" once its
     * uploads are queued, which keeps handleDropboxAuth from exporting it again on the next
     * resume.
     */
    private String selectedFolder = "";
    /**
     * Drag-only touch handling for the folder list. Its onMove rewrites folder ids in the database
     * as rows pass each other.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback()
    {
        // Positions from the latest onMove. They are kept after the drag ends and are read by
        // clearView.
        int fromPosition;
        int toPosition;

        // movement flags for every item
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Only drag flags are set, and no swipe flags, so ItemTouchHelper starts drags in all
            // four directions but never a swipe.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
            // Only logs. With no swipe flags this is not reached through a swipe gesture.
            Log.e("onSwiped", "from_position: " + viewHolder.getAdapterPosition() + ", to_position: " + this.toPosition + ",direction:- " + direction);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // Every ViewHolder is cast to ItemTouchViewHolder, so the adapter's holders must
            // implement it. Any state other than idle marks the row as selected.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            {
                ((ItemTouchViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // swaps two folders while dragging and exchanges their stored ids
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            // Counts through dashboardFolders while the ids of the two dragged folders are looked
            // up by name.
            int dashboardIndex = 0;
            this.fromPosition = viewHolder.getAdapterPosition();
            this.toPosition = target.getAdapterPosition();
            Log.e("from_to_position", "from_position: " + this.fromPosition + ", to_position: " + this.toPosition);
            // Only folder-to-folder moves change anything. A note at either position leaves the
            // list untouched, but true is still returned.
            if (items.get(this.fromPosition).getType() == 0 && items.get(this.toPosition).getType() == 0)
            {
                // A name missing from dashboardFolders leaves its id and index at "" and 0.
                String toFolderId = "";
                String fromFolderId = "";
                int fromIndex = 0;
                int toIndex = 0;
                // Scans the whole list without stopping early, so if a name occurs twice the last
                // match wins.
                while (true)
                {
                    if (dashboardIndex >= dashboardFolders.size())
                    {
                        break;
                    }
                    if (items.get(this.toPosition).getName().equals(dashboardFolders.get(dashboardIndex).getName()))
                    {
                        toFolderId = folderStore.getFolderId(items.get(this.toPosition).getName());
                        toIndex = dashboardIndex;
                    }
                    if (items.get(this.fromPosition).getName().equals(dashboardFolders.get(dashboardIndex).getName()))
                    {
                        fromFolderId = folderStore.getFolderId(items.get(this.fromPosition).getName());
                        fromIndex = dashboardIndex;
                    }
                    dashboardIndex++;
                }
                Log.e(logTag, "toPositionInDashBoardFolderList:- " + toIndex);
                Log.e(logTag, "fromPositionInDashBoardFolderList:- " + fromIndex);
                // The updates come in pairs, one per direction, with the two ids swapped and each
                // folder's name given. All of them read names from items before the
                // Collections.swap below, so they pair each name with its id from before the move.
                // Swapping first would mix them up.
                folderStore.updateFolderIdInNestedNotes(toFolderId, fromFolderId, items.get(this.fromPosition).getName());
                folderStore.updateFolderIdInNestedNotes(fromFolderId, toFolderId, items.get(this.toPosition).getName());
                folderStore.updateFolderIdInNotes(toFolderId, fromFolderId, items.get(this.fromPosition).getName());
                folderStore.updateFolderIdInNotes(fromFolderId, toFolderId, items.get(this.toPosition).getName());
                folderStore.updateFolderIdInSubFolders(toFolderId, fromFolderId, items.get(this.fromPosition).getName());
                folderStore.updateFolderIdInSubFolders(fromFolderId, toFolderId, items.get(this.toPosition).getName());
                // Each id takes the other folder's name. Example: dragging "A" (id 3) at position
                // 0 onto "B" (id 5) at position 1 calls setFolderName("B","3") and
                // setFolderName("A","5"), and then items swaps positions 0 and 1.
                folderStore.setFolderName(items.get(this.toPosition).getName(), fromFolderId);
                folderStore.setFolderName(items.get(this.fromPosition).getName(), toFolderId);
                Collections.swap(items, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Tells the adapter about the swap so the row animates instead of the whole list
                // rebinding.
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            // Returning true lets ItemTouchHelper keep tracking the drag, even when the pair was
            // not two folders.
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Called when a drag or press ends. fromPosition and toPosition still hold the values
            // of the last onMove, if there was one.
            Log.e(logTag, "position: " + viewHolder.getAdapterPosition());
            // Both zero means no onMove has run yet, or the last one was from 0 to 0. Either way
            // the row is cleared. Only this branch ignores an exception from onItemClear.
            if (this.fromPosition != 0 || this.toPosition != 0)
            {
                try
                {
                    ((ItemTouchViewHolder) viewHolder).onItemClear();
                }
                catch (Exception e)
                {
                }
                super.clearView(recyclerView, viewHolder);
            }
            else
            {
                // A row pressed and released with no drag yet is cleared all the same.
                ((ItemTouchViewHolder) viewHolder).onItemClear();
                super.clearView(recyclerView, viewHolder);
            }
        }
    };
    /**
     * Created in initViews. Every folder and note read or write in this fragment goes through it.
     */
    private NotesDatabaseHelper folderStore;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private String logTag;
    boolean folderRefresh = false;
    /**
     * Set once onResume has asked for storage access, so a denial is not asked again on each
     * resume: with do-not-ask-again the system denies at once and resumes this screen.
     */
    private boolean permissionsAsked = false;
    /**
     * The Dropbox token copied from the shared preferences. Each UploadTask client is built from
     * it, so it must be set before loadFolder or createNestedNote run.
     */
    private String accessToken;
    /**
     * Scratch list for loadFolder. It is refilled for each exported folder.
     */
    private List<NoteItem> folderEntries = new ArrayList();
    private ArrayList<String> folderNoteNames = new ArrayList();
    private ArrayList<String> noteNames = new ArrayList();
    /**
     * These three lists are reused by loadNestedFolder for each subfolder.
     */
    List<NoteItem> nestedEntries=new ArrayList<>();
    ArrayList<String> nestedNoteNames = new ArrayList<>();
    ArrayList<String> nestedNotes = new ArrayList<>();
    /**
     * Container of the new-folder form. Its visibility decides whether the keyboard is shown or
     * hidden after deletes, focus changes and resumes.
     */
    RelativeLayout parentFolderView;

    /**
     * Does nothing without a token. The account details fetched in the background are only logged.
     */
    protected void loadAccountInfo()
    {
        if (this.accessToken != null)
        {
            new AccountInfoTask(DropboxClientFactory.createClient(this.accessToken), new AccountInfoTask.AccountInfoCallback()
            {
                public void onAccountInfo(com.dropbox.core.v2.users.FullAccount result)
                {
                    Log.d("User", result.getEmail());
                    Log.d("User", result.getName().getDisplayName());
                    Log.d("User", result.getAccountType().name());
                }

                public void onError(Exception e)
                {
                    Log.d("User", "Error receiving account details.");
                }
            }).execute();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Undoes the EventBus registration in initViews, so each created view is registered
        // exactly once.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void createNote(String noteName, String noteContent) {
        // Kept so handleDropboxAuth can upload this note once a token exists. With a token already
        // stored, the note is uploaded at once below and this is cleared, as it is when the write
        // fails.
        this.pendingNoteNameValue = noteName;
        // The same storage choice appears in all three file writers.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.notesDir = new File(Environment.getExternalStorageDirectory(), "/AddNotes");
        } else {
            this.notesDir = new File(getActivity().getFilesDir(), "/AddNotes");
        }
        // mkdir creates only the last directory, so the parent must already exist.
        if (!this.notesDir.exists()) {
            this.notesDir.mkdir();
            Toast.makeText(getActivity(), "directory created", Toast.LENGTH_SHORT).show();
        }
        // An existing file with the same name is overwritten, because the stream is opened without
        // append.
        this.noteFile = new File(this.notesDir + "", noteName + ".txt");
        if (this.notesDir.exists()) {
            // try-with-resources closes the stream even when a write throws.
            try (FileOutputStream f = new FileOutputStream(this.noteFile)) {
                String str = "";
                // Html.fromHtml removes the markup. Joining the result to "" turns it into a plain
                // String and drops the styling spans. API 24 and above use the flagged overload.
                str = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? str + Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY) : str + Html.fromHtml(noteContent);

                // getBytes uses the platform default charset for the name and for the content.
                f.write(noteName.getBytes());
                f.write("\n\n".getBytes());
                f.write(str.getBytes());
                f.flush();
                f.close();
                Toast.makeText(this.getActivity(), "file created successfully", Toast.LENGTH_SHORT).show();
                // A stored token uploads the note at once.
                if (this.hasAccessToken()) {
                    this.accessToken = getAccessToken();
                    new UploadTask(DropboxClientFactory.createClient(this.accessToken), getActivity(), pendingNoteNameValue, "createTextFile").execute();
                    pendingNoteNameValue = "";
                    return;
                }
                // Starts the Dropbox sign-in screen. The token normally is not available yet, so
                // handleDropboxAuth does nothing and keeps pendingNoteNameValue for its call from
                // onResume.
                Auth.startOAuth2Authentication(this.getActivity(), this.getString(com.obnotro.R.string.app_key));
                if (!this.hasAccessToken()) {

                    this.handleDropboxAuth();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(this.logTag, "createFolderInInternalStorage: " + e.getMessage());
                // Nothing is left to upload later from a file that was not written.
                this.pendingNoteNameValue = "";
                Toast.makeText(getActivity(), "file not created", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Writes the same file format as createNote and uploads it to location without checking the
     * token. It is reached only through loadFolder, after a token has been set.
     */
    private void createNestedNote(String noteName, String noteContent,String location) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.notesDir = new File(Environment.getExternalStorageDirectory(), "/AddNotes");
        } else {
            this.notesDir = new File(getActivity().getFilesDir(), "/AddNotes");
        }
        if (!this.notesDir.exists()) {
            this.notesDir.mkdir();
        }
        this.noteFile = new File(this.notesDir + "", noteName + ".txt");
        if (this.notesDir.exists()) {
            try (FileOutputStream f = new FileOutputStream(this.noteFile)) {
                String str = "";
                str = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? str + Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY) : str + Html.fromHtml(noteContent);

                f.write(noteName.getBytes());
                f.write("\n\n".getBytes());
                f.write(str.getBytes());
                f.flush();
                f.close();

                // location is the "<folder>/<subfolder>" path built by loadNestedFolder.
                new UploadTask(DropboxClientFactory.createClient(this.accessToken), this.getActivity(), noteName, "createTxtNestedFolder",location).execute();


            } catch (IOException e) {
                e.printStackTrace();
                Log.e(this.logTag, "createFolderInInternalStorage: " + e.getMessage());
            }
        }
    }

    /**
     * True when the "access-token" key is present in the Dropbox preferences file. The fragment
     * must be attached, because getActivity is dereferenced.
     */
    private boolean hasAccessToken(){
        return getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE).getString("access-token", null) != null;
    }

    /**
     * Same lookup as hasAccessToken, but it returns the value, or null when the key is absent.
     */
    private String getAccessToken() {
        String accessToken = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE).getString("access-token", null);
        if (accessToken == null) {
            Log.d("AccessToken Status", "No token found");
            return null;
        } else {
            Log.d("AccessToken Status", "Token exists");
            return accessToken;
        }
    }

    /**
     * Entry point for action 5. selectedFolder has already been set by the caller.
     */
    private void startDropboxAuth(){
        // A stored token exports the folder at once. Authorisation starts only without one.
        if (hasAccessToken()) {
            this.accessToken = getAccessToken();
            loadFolder(selectedFolder);
            return;
        }
        Auth.startOAuth2Authentication(getActivity(), getString(com.obnotro.R.string.app_key));
        // The value returned here is discarded. handleDropboxAuth reads the token again itself.
        Auth.getOAuth2Token();
        if (!hasAccessToken()) {
            handleDropboxAuth();
        }
    }


    /**
     * Order matters here. The EventBus registration pairs with onDestroyView, and
     * refreshFolderList needs prefs, folderStore and recyclerView to exist because it reads the
     * first two and sets an adapter on the third.
     */
    private void initViews(View view) {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // AddNotes keeps a static back-arrow flag that action 0 sets when a folder opens. Coming
        // back here restores the menu icon and clears the flag.
        if(AddNotes.backArrowShown){
            AddNotes.backArrowShown=false;
            AddNotes.toolbarIcon.setImageDrawable(getResources().getDrawable(com.obnotro.R.drawable.ic_menu_black_24dp));

        }
        timestampFormatter = new TimestampFormatter();
        parentFolderView=(RelativeLayout)view.findViewById(com.obnotro.R.id.parent_folder_child_view);
        folderNameInput = (EditText) view.findViewById(com.obnotro.R.id.edit_folder_name);
        saveFolderButton = (Button) view.findViewById(com.obnotro.R.id.btn_save_folder);
        saveFolderButton.setOnClickListener(this);
        cancelButton = (TextView) view.findViewById(com.obnotro.R.id.btn_cancel_folder);
        cancelButton.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(com.obnotro.R.id.recycler_editable_folder);
        prefs = new PreferenceStore(getActivity());
        folderStore = new NotesDatabaseHelper(getActivity());
        refreshFolderList();
        // Replaces the adapter that refreshFolderList has just set, with another one over the same
        // items list.
        adapter = new FolderNotesAdapter(this, items, this,getActivity(),this,this);
        android.support.v7.widget.LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Resets the nested-notes marker and the inside-folder sorting flag each time the view is
        // built.
        prefs.putString("nested_notes", "No");
        prefs.save();
        prefs.putBoolean("SP_SORTING_REQUIRED_INSIDE_FOLDER", false);
        prefs.save();

        // The cursor is shown on any focus change, whether focus is gained or lost.
        folderNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                folderNameInput.setCursorVisible(true);

            }
        });
    }

    /**
     * Exports one folder. It collects the folder's notes as type 1 entries and its subfolders as
     * type 0 entries, then writes and uploads each note and passes each subfolder to
     * loadNestedFolder.
     */
    private void loadFolder(String name) {
        String folderId = this.folderStore.getFolderId(name);
        this.folderNoteNames.clear();
        this.noteNames.clear();
        this.folderEntries.clear();
        // Replaces the list cleared above. The result is checked for null as well as for being
        // empty.
        this.folderNoteNames = this.folderStore.getNoteNames(folderId);
        if (this.folderNoteNames != null && this.folderNoteNames.size() != 0) {
            // Reversed, so notes are exported in the opposite order to the one getNoteNames
            // returns.
            Collections.reverse(this.folderNoteNames);
            for (int a = 0; a < this.folderNoteNames.size(); a++) {
                String data = this.folderStore.getNoteContent(this.folderNoteNames.get(a).toString(), folderId);
                NoteItem noteItem = new NoteItem(this.folderNoteNames.get(a).toString(), 1, "", data);
                this.folderEntries.add(noteItem);
            }
        }
        // Subfolders are appended after all notes, so they are handled after the notes are
        // written.
        List<IdNameEntry> subFolders = this.folderStore.getSubFolders(folderId);
        for (int b = 0; b < subFolders.size(); b++) {
            String subFolderName = subFolders.get(b).getName();
            String subFolderId = subFolders.get(b).getId();
            this.folderEntries.add(new NoteItem(subFolderName, 0, subFolderId, ""));
        }
        // selectedFolder is still the folder name during this loop, because createNoteInFolder and
        // loadNestedFolder build their upload paths from it.
        for (int p = 0; p < this.folderEntries.size(); p++) {
            if (this.folderEntries.get(p).getType() == 1) {
                createNoteInFolder(this.folderEntries.get(p).getName(), this.folderEntries.get(p).getContent());
            } else if (this.folderEntries.get(p).getType() == 0) {
                    loadNestedFolder(folderId, this.folderEntries.get(p).getName());
            }
        }
        this.selectedFolder = "";
    }


    /**
     * Same file format as createNote, but it uploads into selectedFolder and queues no deferred
     * upload.
     */
    private void createNoteInFolder(String noteName, String noteContent) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.notesDir = new File(Environment.getExternalStorageDirectory(), "/AddNotes");
        } else {
            this.notesDir = new File(getActivity().getFilesDir(), "/AddNotes");
        }
        if (!this.notesDir.exists()) {
            this.notesDir.mkdir();
            Toast.makeText(getActivity(), "directory created", Toast.LENGTH_SHORT).show();
        }
        this.noteFile = new File(this.notesDir + "", noteName + ".txt");
        if (this.notesDir.exists()) {
            try (FileOutputStream f = new FileOutputStream(this.noteFile)) {
                String str = "";
                str = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? str + Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY) : str + Html.fromHtml(noteContent);

                f.write(noteName.getBytes());
                f.write("\n\n".getBytes());
                f.write(str.getBytes());
                f.flush();
                f.close();
                Toast.makeText(this.getActivity(), "file created successfully", Toast.LENGTH_SHORT).show();

               // selectedFolder is the remote folder. loadFolder clears it only after this loop.
               new UploadTask(DropboxClientFactory.createClient(this.accessToken), this.getActivity(), noteName,"createTxtInsideFolder",selectedFolder).execute();

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(this.logTag, "createFolderInInternalStorage: " + e.getMessage());
            }
        }
    }

    /**
     * nestedEntries, nestedNoteNames and nestedNotes are shared fields, so each subfolder's call
     * discards the previous one's contents. With no notes inside, only a "createFolder" upload is
     * queued for the path, which uses pendingNoteNameValue as the name. For example,
     * selectedFolder "Work" and subFolderName "Old" give "Work/Old".
     */
    private void loadNestedFolder(String folderId, String subFolderName) {
        // Looks up the subfolder's id by its name inside the parent folder.
        String nestedFolderId=folderStore.getFolderId(subFolderName,folderId);
        nestedEntries.clear();
        nestedNoteNames.clear();
        nestedNotes.clear();
        // Replaces the list cleared above. The notes are found with both the parent id and the
        // subfolder id.
        nestedNoteNames=folderStore.getNestedNoteNames(folderId,nestedFolderId);
        if (nestedNoteNames != null && nestedNoteNames.size() != 0) {
            Collections.reverse(nestedNoteNames);
            for (int a = 0; a < nestedNoteNames.size(); a++) {
                String data = folderStore.getNestedNoteContent(nestedNoteNames.get(a),folderId,nestedFolderId);
                NoteItem noteItem = new NoteItem(nestedNoteNames.get(a).toString(), 1, "", data);
                nestedEntries.add(noteItem);
            }
            for (int p = 0; p < nestedEntries.size(); p++) {
                if (nestedEntries.get(p).getType() == 1) {
                    // Each nested note goes to the path "<folder>/<subfolder>".
                    createNestedNote(nestedEntries.get(p).getName(), nestedEntries.get(p).getContent(),selectedFolder+"/"+subFolderName);
                }
            }}else {
            new UploadTask(DropboxClientFactory.createClient(this.accessToken), this.getActivity(), pendingNoteNameValue, "createFolder",selectedFolder+"/"+subFolderName).execute();
        }
    }

    /**
     * Rebuilds items from the database and binds a new adapter. Called after every change and on
     * each resume.
     */
    private void refreshFolderList() {
        this.items.clear();
        this.dashboardFolders.clear();
        this.rootEntries.clear();
        // Must be reloaded on every refresh, because onMove matches dragged names against this
        // list.
        this.dashboardFolders = this.folderStore.getDashboardFolders();
        this.rootEntries = this.folderStore.getFolderEntries("0");
     
        this.items.addAll(this.rootEntries);
        this.items.addAll(this.dashboardFolders);
        Collections.reverse(this.items);
        // Clearing here drops what was just added, so items ends up holding only the entries built
        // below.
        this.items.clear();
        // Both branches build the list the same way. Notes come first from the numbered slots,
        // then all root folders.
        if (this.prefs.getBoolean("SP_SORTING_REQUIRED", false)) {
            for (int z = 0; z < 50; z++) {
                if (this.folderStore.getNameAtPosition(String.valueOf(z + 1)).length() != 0) {
                    String noteName = this.folderStore.getNameAtPosition(String.valueOf(z + 1));
                    // A note entry takes getFolderId of its own name as id, and its content comes
                    // from root id "0".
                    String folderId = this.folderStore.getFolderId(noteName);
                    String noteContent = this.folderStore.getNoteContent(noteName, "0");
                    this.sortedEntries.add(new FolderEntry(noteName, 1, folderId, noteContent));
                }
            }
            List<IdNameEntry> rootFolders = this.folderStore.getRootFolders();
            for (int b = 0; b < rootFolders.size(); b++) {
                String folderName = rootFolders.get(b).getName();
                String folderId = rootFolders.get(b).getId();
                this.sortedEntries.add(new FolderEntry(folderName, 0, folderId, ""));
            }

            this.items.addAll(this.sortedEntries);
           // Emptied so that the next refresh does not duplicate entries.
           this.sortedEntries.clear();
        } else {
            for (int z = 0; z < 50; z++) {
                if (this.folderStore.getNameAtPosition(String.valueOf(z + 1)).length() != 0) {
                    String noteName = this.folderStore.getNameAtPosition(String.valueOf(z + 1));
                    String folderId = this.folderStore.getFolderId(noteName);
                    String noteContent = this.folderStore.getNoteContent(noteName, "0");
                    this.sortedEntries.add(new FolderEntry(noteName, 1, folderId, noteContent));
                }
            }
            List<IdNameEntry> rootFolders = this.folderStore.getRootFolders();
            for (int b = 0; b < rootFolders.size(); b++) {
                String folderName = rootFolders.get(b).getName();
                String folderId = rootFolders.get(b).getId();
                this.sortedEntries.add(new FolderEntry(folderName, 0, folderId, ""));
            }


            this.items.addAll(this.sortedEntries);
            this.sortedEntries.clear();
        }
        // sortedEntries was cleared in either branch, so the inside-folder sorting flag is reset
        // to false here.
        if (this.sortedEntries.size() <= 0) {
            this.prefs.putBoolean("SP_SORTING_REQUIRED_INSIDE_FOLDER", false);
            this.prefs.save();
        }
        // A fresh adapter over the same items list replaces the previous one on every refresh.
        adapter = new FolderNotesAdapter(this, items, this,getActivity(),this,this);
        this.recyclerView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The views are wired in onViewCreated.
        return inflater.inflate(com.obnotro.R.layout.fragment_blank2, container, false);
    }

    @Override
    public void onDataAction(int action, String itemName, String itemUID) {

        if (action == 1) {

            // SP_PATTERN_FOR_EMAIL holds the new name the adapter stored. If it differs from itemName
            // and equals any listed entry, the stored name is cleared and the rename is abandoned
            // with an error dialog.
            if (!this.prefs.getString("SP_PATTERN_FOR_EMAIL", "").equals(itemName)) {
                for (int i = 0; i < this.items.size(); i++) {
                    if (this.prefs.getString("SP_PATTERN_FOR_EMAIL", "").equals(this.items.get(i).getName())) {
                        this.prefs.putString("SP_PATTERN_FOR_EMAIL", "");
                        this.prefs.save();
                        DialogHelper.showErrorDialog(getActivity(), "Duplicate Folder will not be created");
                        return;
                    }
                }
            }
            // Passes the stored name first and itemName second, plus a timestamp. When the stored
            // name equals itemName, the duplicate check above is skipped and this call still runs.
            this.folderStore.renameFolder(this.prefs.getString("SP_PATTERN_FOR_EMAIL", ""), itemName, this.timestampFormatter.now());
            this.items.clear();
            refreshFolderList();
        }
        // Opening a folder stores its id under SP_FOLDER_ID and shows ListNotesFragment with the
        // folder name. It also switches the toolbar to a back arrow, which initViews later undoes.
        if (action == 0) {
            // The list is emptied here. It is rebuilt by refreshFolderList when this screen
            // resumes.
            this.items.clear();
            String folderId = this.folderStore.getFolderId(itemName);
            prefs.putString("SP_FOLDER_ID", folderId);
            prefs.save();


            ListNotesFragment listNotesFragment = new ListNotesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("folder_name", itemName);
            listNotesFragment.setArguments(bundle);
            AddNotes.toolbarIcon.setImageDrawable(getResources().getDrawable(com.obnotro.R.drawable.left_arrow));
            AddNotes.backArrowShown=true;
            // This fragment is still registered, so it receives its own event and onFolderOpen
            // hides the new-folder form.
            org.greenrobot.eventbus.EventBus.getDefault().post(new FolderOpenEvent(itemName,"Yes",true));
            FragmentNavigator.showFragmentLight(listNotesFragment, getActivity().getSupportFragmentManager());
        }
        if (action == 2) {
            this.items.clear();
            // Looks up the note's file id under root "0" so that the Notes activity can find it
            // through SP_File_ID.
            String fileId = folderStore.getFileId(itemName, "0");
            prefs.putString("SP_File_ID", fileId);
            prefs.save();
            Intent intent = new Intent(getActivity(), Notes.class);
            intent.putExtra("note_name", itemName);
            // itemUID carries the note's content here, and note_position always receives 2 because
            // that is the action value.
            intent.putExtra("note_data", itemUID);
            intent.putExtra("note_position", action);
            startActivity(intent);
            getActivity().overridePendingTransition(com.obnotro.R.anim.side_slide1, com.obnotro.R.anim.side_slide2);
        }


        if (action == 3) {
            // The delete runs only on the dialog's OK button. Both buttons dismiss the dialog.
            DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == com.obnotro.R.id.dialogButtonOKCustomBehave) {
                        folderStore.deleteNoteByName(itemName);
                        items.clear();
                        refreshFolderList();
                        DialogHelper.dismissDialog();
                    } else if (v.getId() == com.obnotro.R.id.dialogButtonNOCustomBehave) {
                        DialogHelper.dismissDialog();
                    }


                }
            });

        }
        if (action == 4) {
            // itemUID is the note content, which is written into the file.
            createNote(itemName, itemUID);
        }
        if (action == 5) {
            selectedFolder=itemName;
            startDropboxAuth();
        }
        if (action == 6) {
            prefs.putString("notes_location", "EditingFolderFragment");
            // The host activity is cast to AddNotes, so this action requires that activity.
            // notes_location records which screen started the move.
            prefs.save();
            ((AddNotes) getActivity()).moveNote(itemName,itemUID);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // An interrupted request gives empty results.
                if (grantResults.length == 0) break;
                // Only the first result is examined. A denial asks again with the same code 100
                // only while the system still shows its prompt, not after do-not-ask-again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e(logTag, "onRequestPermissionsResult: Permission granted");

                } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Asks for both permissions again with the same code, so the result comes back
                    // through this method.
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, 100);

                }

                break;

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs the inflated view, which is why it runs here and not in onCreateView.
        initViews(view);

    }


    @Override
    public void onDeleteFolder(View view, String name,int position) {
        // On OK, deletes the folder by name together with its looked-up id, refreshes the list,
        // and then shows or hides the keyboard depending on whether the new-folder form is
        // visible.
        DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this folder? ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == com.obnotro.R.id.dialogButtonOKCustomBehave) {
                    String folderId=folderStore.getFolderId(name);
                    folderStore.deleteFolder(name,folderId);
                    items.clear();
                    refreshFolderList();
                    DialogHelper.dismissDialog();
                    if(parentFolderView.getVisibility()==View.VISIBLE){
                        folderNameInput.setFocusableInTouchMode(true);
                        folderNameInput.setFocusable(true);
                        folderNameInput.requestFocus();
                        folderNameInput.setCursorVisible(true);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    else{
                        DialogHelper.hideKeyboard(getActivity());
                    }
                } else if (v.getId() == com.obnotro.R.id.dialogButtonNOCustomBehave) {
                    DialogHelper.dismissDialog();
                }


            }
        });
    }

    @Override
    public void setFocus(EditText editText, boolean hasFocus, boolean forced) {
        // forced takes precedence over hasFocus. Only when both are false does parentFolderView
        // visibility decide between showing and hiding the keyboard.
        if (forced) {
            // The forced branch always focuses folderNameInput and ignores the editText argument.
            folderNameInput.setFocusableInTouchMode(true);
            folderNameInput.setFocusable(true);
            folderNameInput.requestFocus();
            folderNameInput.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (hasFocus) {
            // Focuses the row's own EditText and asks for the keyboard without forcing it.
            editText.setFocusableInTouchMode(true);
            editText.setFocusable(true);
            editText.requestFocus();
            editText.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        } else {
            // Called when focus leaves a row. folderNameInput takes focus whether or not the form
            // is showing.
            folderNameInput.requestFocus();
            if(parentFolderView.getVisibility()==View.VISIBLE){
                folderNameInput.setFocusableInTouchMode(true);
                folderNameInput.setFocusable(true);
                folderNameInput.requestFocus();
                folderNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.showSoftInput(folderNameInput, InputMethodManager.SHOW_IMPLICIT);

            }
            else{
                DialogHelper.hideKeyboard(getActivity());
            }

        }
    }

    @Override
    public void onDeleteNote(String name, String folderId, int type) {
        DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == com.obnotro.R.id.dialogButtonOKCustomBehave) {


                    // Type 1 (a note) deletes under root id "0". Any other type uses folderId as
                    // the containing folder's id.
                    if(type==1){

                        folderStore.deleteNoteFromFolder(name,"0");
                        items.clear();
                        refreshFolderList();
                    }
                    else{
                        folderStore.deleteNoteFromFolder(name,folderId);
                        items.clear();
                        refreshFolderList();
                    }
                    DialogHelper.dismissDialog();
                } else if (v.getId() == com.obnotro.R.id.dialogButtonNOCustomBehave) {
                    DialogHelper.dismissDialog();
                }


            }
        });
    }


    public void handleDropboxAuth() {

        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            // apply writes in the background, but the in-memory value can be read at once, so
            // getAccessToken on the next line already sees it.
            getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE).edit().putString("access-token", accessToken).apply();
            this.accessToken = getAccessToken();
            loadAccountInfo();

            if (!pendingNoteNameValue.isEmpty()) {
                try {
                    // An exception from queueing the upload is logged, and the note then stays
                    // pending for the next resume.
                    new UploadTask(DropboxClientFactory.createClient(this.accessToken), getActivity(), pendingNoteNameValue, "createTextFile").execute();
                    pendingNoteNameValue = "";
                    Log.e(logTag, "createFolderInInternalStorage: succes");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "error:- " + e.getMessage());
                }

            } else if (!selectedFolder.isEmpty()) {
                loadFolder(selectedFolder);
            }

        }
    }

    private String pendingNoteName = "dummy_file.txt";
    private String dummyFileContent = "This is a dummy file";
    /**
     * Name of the note waiting to be uploaded. "" means none. loadNestedFolder also uses it as the
     * name for its createFolder upload.
     */
    private String pendingNoteNameValue = "";

    @Override
    public void onClick(View view) {
        // Cancel hides the keyboard and the form and clears the typed name.
        if (view.getId() == com.obnotro.R.id.btn_cancel_folder) {

            DialogHelper.hideKeyboard(getActivity());
            folderNameInput.clearFocus();
            parentFolderView.setVisibility(View.GONE);

            folderNameInput.setText("");
        }
        if (view.getId() == com.obnotro.R.id.btn_save_folder) {
            DialogHelper.hideKeyboard(getActivity());
            folderNameInput.clearFocus();
            // Whitespace-only input counts as empty and opens the retry dialog.
            if (folderNameInput.getText().toString().trim().length() != 0) {
                String folderName = folderNameInput.getText().toString().trim();
                // Only the first letter is upper-cased. Example: " work " becomes "Work". The
                // length check above guarantees the string has at least one character.
                String firstLetterUppercase = folderName.substring(0, 1).toUpperCase() + folderName.substring(1);

                for (int i = 0; i < items.size(); i++) {
                    // The comparison is case-sensitive, so "work" is rejected when "Work" already
                    // exists, while "WORK" is accepted. Notes and folders are both compared.
                    if (firstLetterUppercase.equals(items.get(i).getName())) {
                        DialogHelper.showErrorDialog(getActivity(), "Duplicate Folder will not be created");
                        folderNameInput.setText("");
                        return;
                    }
                }

                this.folderStore.addFolder(firstLetterUppercase, this.timestampFormatter.now());
                parentFolderView.setVisibility(View.GONE);
                this.items.clear();
                // Runs before refreshFolderList rebuilds items from the database.
                folderStore.refreshFolders();
                folderStore.refreshNotes();
                refreshFolderList();
                folderNameInput.setText("");
            } else {
                folderNameInput.setCursorVisible(false);
                // The cursor is hidden while the retry dialog is showing. The dialog receives the
                // input field and this fragment.
                DialogHelper.showRetryDialog(getActivity(), "Please enter some text to create your folder. ", folderNameInput, this);

            }
        }

    }

    // asks for storage access when it is missing, then reloads the folders
    @Override
    public void onResume() {
        super.onResume();
        // The request code 100 used here goes to the activity, which hands it to no fragment, so
        // this fragment's onRequestPermissionsResult does not see it. It is asked once per screen.
        if (!permissionsAsked && (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {

            android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}
                    , 100);
            permissionsAsked = true;
        }
        if(parentFolderView.getVisibility()==View.VISIBLE){
            folderNameInput.setFocusableInTouchMode(true);
            folderNameInput.setFocusable(true);
            folderNameInput.requestFocus();
            folderNameInput.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else{
            DialogHelper.hideKeyboard(getActivity());
        }

        // The list is rebuilt before handleDropboxAuth, so any export it finishes starts from
        // current data.
        refreshFolderList();
        handleDropboxAuth();
    }

    /** A folder change closes the new-folder form. */
    @org.greenrobot.eventbus.Subscribe
    public void onFolderOpen(FolderOpenEvent event) {
        // The form closes on any posted folder change, including the event this fragment sends
        // when action 0 opens a folder.
        parentFolderView.setVisibility(View.GONE);
    }

}
