/*
 * A fragment that lists the notes and subfolders of one folder and lets the user open, create,
 * rename, delete, reorder, move and export them. refreshList rebuilds the shared items list from
 * the notes database, using the folder id stored under SP_FOLDER_ID, and the FolderAdapter shows
 * that list. Row actions come back through onDataAction and the listener methods, and each one
 * changes the database and then rebuilds the list. Notes can be written as .txt files and uploaded
 * to Dropbox; if no token is stored, the Dropbox sign-in runs first and the upload waits in
 * pendingNoteName or currentPath. completeDropboxAuth, which onResume calls, then finishes that
 * job.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import app.notes.FolderAdapter;

import com.dropbox.core.android.Auth;
import com.obnotro.R;
import com.obnotro.activities.activities.AddNotes;
import com.obnotro.activities.activities.Notes;

import mitetra.AccountInfoTask;
import mitetra.DropboxClientFactory;
import mitetra.UploadTask;

import callbacks.DataListener;
import callbacks.EditTextHelper;
import callbacks.ItemTouchViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.IdNameEntry;
import utils.DialogHelper;

/**
 * Handles the folder form's buttons and is passed to the FolderAdapter as the listener for item
 * actions, focus, the retry dialog and data actions, so most user input on the list arrives
 * through the methods below.
 */
public class ListNotesFragment extends Fragment implements View.OnClickListener, callbacks.ItemActionListener, callbacks.FocusListener, EditTextHelper, DataListener {

    private String logTag;
    private Activity hostActivity;
    /**
     * Note names for the current folder as the repository returns them; refreshList replaces this
     * list object on each call, so the clear() before that only empties the previous one.
     */
    private ArrayList<String> noteNames = new ArrayList<>();
    /**
     * Folder path for the subfolder export. onDataAction's export branch stores a bare folder name
     * here; loadNotesInFolder sets it to "parent/child" only while it writes files, then resets it
     * to "".
     */
    private String currentPath = "";
    /**
     * Names collected by position lookup when SP_SORTING_REQUIRED_INSIDE_FOLDER is set.
     */
    private ArrayList<String> sortedNoteNames = new ArrayList<>();
    /**
     * Rows shown by notesAdapter. The adapter is built on this same list, so the code clears and
     * refills it in place rather than assigning a new list. Notes have type 1 and an empty id;
     * folders have type 0 and their id.
     */
    private List<utils.NoteItem> items = new ArrayList<>();
    private RelativeLayout folderFormLayout;
    private TextView cancelFolderButton;
    private Button saveFolderButton;
    private EditText folderNameInput;
    preferences.PreferenceStore prefs;
    private utils.TimestampFormatter timestampFormatter;
    private RecyclerView notesList;
    private FolderAdapter notesAdapter;
    private utils.NotesDatabaseHelper notesRepository;
    /**
     * Folder name from the "folder_name" argument, read in onViewCreated. It is the upload target
     * for single notes and the prefix of nested paths.
     */
    private String folderName = "";
    /**
     * Rows can be dragged up, down, start and end; swiping is never enabled because
     * getMovementFlags returns only drag flags.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        // Positions from the latest onMove call. They keep their values across drags, and
        // clearView reads them.
        int fromPosition, toPosition;


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        // No swipe direction is enabled, so this is not reached and the body stays empty.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder for the idle state, so the cast and the
            // highlight happen only while a drag is active.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

                ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
                itemTouchViewHolder.onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // Adapter positions of the dragged row and of the row it is moved over.
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();
            Log.e("from_to_position", "from_position: " + fromPosition + ", to_position: " + toPosition);
            // Only two folders (type 0) are swapped, in storage and in the list
            if (items.get(fromPosition).getType() == 0 && items.get(toPosition).getType() == 0) {

                // Each folder takes the other's name under its own id, inside the parent id
                // SP_FOLDER_ID. For example, dragging "A" (id 7) onto "B" (id 9) stores "B" for 7
                // and "A" for 9.
                notesRepository.setSubFolderName(items.get(toPosition).getName(), items.get(fromPosition).getId(), prefs.getString("SP_FOLDER_ID", ""));
                notesRepository.setSubFolderName(items.get(fromPosition).getName(), items.get(toPosition).getId(), prefs.getString("SP_FOLDER_ID", ""));
                // Both link updates read items before Collections.swap below, so fromPosition and
                // toPosition still point at the dragged folder and the target folder.
                notesRepository.updateFolderLinks(items.get(toPosition).getId(), items.get(fromPosition).getId(), items.get(fromPosition).getName());
                notesRepository.updateFolderLinks(items.get(fromPosition).getId(), items.get(toPosition).getId(), items.get(toPosition).getName());

                // Swaps the rows in the shared list and notifies the adapter, so the view matches
                // the renamed storage without a full refresh.
                Collections.swap(items, source.getAdapterPosition(), target.getAdapterPosition());
                notesAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

                // After a folder swap the dragged row's background is set back to white.
                source.itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            }
            // True is returned whether or not a swap happened.
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The holder and the base clearView, which drops the raised elevation, run in either
            // branch, also when both recorded positions are 0 (a press released with no drag).
            if (fromPosition == 0 && toPosition == 0) {
                ((ItemTouchViewHolder) viewHolder).onItemClear();
                super.clearView(recyclerView, viewHolder);
            } else {
                ((ItemTouchViewHolder) viewHolder).onItemClear();
                super.clearView(recyclerView, viewHolder);
            }

        }

    };
    private ItemTouchHelper itemTouchHelper;
    private String accessToken;
    private File notesDir;
    private File noteFile;
    private String pendingNoteName = "";
    private List<utils.NoteItem> nestedItems = new ArrayList<>();
    private ArrayList<String> nestedNoteNames = new ArrayList<>();
    private ArrayList<String> sortedNestedNoteNames = new ArrayList<>();

    /**
     * Writes a note as a .txt file and then uploads it to Dropbox under folderName. If no token is
     * stored, authorisation starts instead. onDataAction calls this for the save-as-file action.
     */
    private void saveNoteLocally(String noteName, String noteContent) {
        String noteText = "";
        // Recorded before the file is written so that completeDropboxAuth can upload this note
        // once a token exists. A failed write clears it again.
        pendingNoteName = noteName;
        // Uses external storage when it is mounted and the app's private files directory
        // otherwise, with an AddNotes subfolder in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            notesDir = new File(Environment.getExternalStorageDirectory(), "/AddNotes");
        } else {
            notesDir = new File(getActivity().getFilesDir(), "/AddNotes");
        }
        // mkdir creates only the last path segment. If it fails, the exists() check below stays
        // false and nothing is written.
        if (!notesDir.exists()) {
            notesDir.mkdir();
            Toast.makeText(getActivity(), "directory created", Toast.LENGTH_SHORT).show();
        }
        noteFile = new File(notesDir + "", noteName + ".txt");

        if (notesDir.exists()) {
            try (FileOutputStream fos = new FileOutputStream(noteFile)) {
                // The flag form of fromHtml exists only from API 24 (N), so older devices use the
                // one-argument call; both branches write the same layout.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    noteText += Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY);

                    fos.write(noteName.getBytes());
                    fos.write("\n\n".getBytes());
                    fos.write(noteText.getBytes());
                    fos.flush();
                    fos.close();

                } else {
                    noteText += Html.fromHtml(noteContent); // or for older api
                    fos.write(noteName.getBytes());
                    fos.write("\n\n".getBytes());
                    fos.write(noteText.getBytes());
                    fos.flush();
                    fos.close();
                }
                Toast.makeText(getActivity(), "file created successfully", Toast.LENGTH_SHORT).show();
                // A stored token uploads the note at once. Authorisation starts only without one.
                if (isDropboxLinked()) {
                    accessToken = getAccessToken();
                    // Uploads with mode "createTxtInsideFolder" and folderName as the target.
                    // pendingNoteName is cleared afterwards so completeDropboxAuth does not upload
                    // it again.
                    new UploadTask(DropboxClientFactory.createClient(accessToken), getActivity(), pendingNoteName, "createTxtInsideFolder", folderName).execute();
                    pendingNoteName = "";
                    return;
                }
                // With no token, authorisation runs and pendingNoteName stays set for
                // completeDropboxAuth, which onResume calls when the user returns.
                startDropboxAuth();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(logTag, "createFolderInInternalStorage: " + e.getMessage());
                // Nothing is left to upload later from a file that was not written.
                pendingNoteName = "";
                Toast.makeText(getActivity(), "file not created", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Linked means the Dropbox preferences file holds a non-null "access-token" value; the token
     * is not checked with the server.
     */
    private boolean isDropboxLinked() {
        SharedPreferences preferences = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE);
        String accessToken = preferences.getString("access-token", null);
        return accessToken != null;
    }

    /**
     * Reads the same stored token as isDropboxLinked, returning null and logging when it is
     * absent.
     */
    private String getAccessToken() {
        String token = null;
        String accessToken = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE)
                .getString("access-token", null);
        if (accessToken == null) {
            Log.d("AccessToken Status", "No token found");
        } else {
            token = accessToken;
            Log.d("AccessToken Status", "Token exists");
        }
        return token;
    }

    /**
     * Opens Dropbox's OAuth flow with the app key from resources. The completeDropboxAuth call
     * that follows does work only if Auth already has a token; otherwise onResume collects the
     * token later.
     */
    private void startDropboxAuth() {
        Auth.startOAuth2Authentication(getActivity(), getString(R.string.app_key));
        if (!isDropboxLinked()) {
            completeDropboxAuth();
        }
    }

    /**
     * Exports every note of one subfolder of this folder. It resolves the subfolder id by name,
     * builds note items in positional or reversed repository order as refreshList does, then
     * writes and uploads each note through saveNestedNote. The parameter hides the folderName
     * field.
     */
    private void loadNotesInFolder(String folderName) {
        String nestedFolderId, spFolderId;
        // The subfolder id is looked up by name inside the parent id SP_FOLDER_ID.
        nestedFolderId = notesRepository.getFolderId(folderName, prefs.getString("SP_FOLDER_ID", ""));
        spFolderId = prefs.getString("SP_FOLDER_ID", "");
        nestedNoteNames.clear();
        sortedNestedNoteNames.clear();
        nestedItems.clear();
        nestedNoteNames = notesRepository.getNestedNoteNames(spFolderId, nestedFolderId);
        if (prefs.getBoolean("SP_SORTING_REQUIRED_INSIDE_FOLDER", false)) {
            // Positions 1 to 50 are checked one by one, and a position whose name lookup is empty
            // is skipped, so notes at positions above 50 are not collected.
            for (int i = 0; i < 50; i++) {
                if ((notesRepository.getNestedFileNameByPosition(String.valueOf(i + 1), spFolderId, nestedFolderId)).length() != 0) {
                    sortedNestedNoteNames.add(notesRepository.getNestedNoteNameAtPosition(String.valueOf(i + 1), spFolderId, nestedFolderId));
                }
            }
            if (sortedNestedNoteNames != null && sortedNestedNoteNames.size() != 0) {
                for (int i = 0; i < sortedNestedNoteNames.size(); i++) {
                    String noteContent = notesRepository.getNestedNoteContent(sortedNestedNoteNames.get(i), spFolderId, nestedFolderId);
                    utils.NoteItem item = new utils.NoteItem(sortedNestedNoteNames.get(i), 1, "", noteContent);
                    nestedItems.add(item);
                }
            }
        } else {
            if (nestedNoteNames != null && nestedNoteNames.size() != 0) {
                // Reverses the repository order in place before building items, so the last name
                // comes first.
                Collections.reverse(nestedNoteNames);
                for (int i = 0; i < nestedNoteNames.size(); i++) {
                    String noteContent = notesRepository.getNestedNoteContent(nestedNoteNames.get(i), spFolderId, nestedFolderId);
                    utils.NoteItem item = new utils.NoteItem(nestedNoteNames.get(i), 1, "", noteContent);
                    nestedItems.add(item);
                }
            }
        }
        // The field "Work" with the argument "Ideas", for example, gives "Work/Ideas", which
        // saveNestedNote passes as the upload path.
        currentPath = this.folderName + "/" + folderName;
        for (int i = 0; i < nestedItems.size(); i++) {
            // Every item built above has type 1, so every note in the subfolder is saved.
            if (nestedItems.get(i).getType() == 1) {
                saveNestedNote(nestedItems.get(i).getName(), nestedItems.get(i).getContent());
            }
        }
        // Reset so that a later completeDropboxAuth on resume does not export this folder again.
        currentPath = "";
    }

    /**
     * Uses the same file layout as saveNoteLocally but uploads at once with mode
     * "createTxtNestedFolder" and currentPath, using whatever accessToken holds; callers set both
     * before calling.
     */
    private void saveNestedNote(String noteName, String noteContent) {
        String noteText = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            notesDir = new File(Environment.getExternalStorageDirectory(), "/AddNotes");
        } else {
            notesDir = new File(getActivity().getFilesDir(), "/AddNotes");
        }
        if (!notesDir.exists()) {
            notesDir.mkdir();
            Toast.makeText(getActivity(), "directory created", Toast.LENGTH_SHORT).show();
        }
        noteFile = new File(notesDir + "", noteName + ".txt");

        if (notesDir.exists()) {
            try (FileOutputStream fos = new FileOutputStream(noteFile)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    noteText += Html.fromHtml(noteContent, Html.FROM_HTML_MODE_LEGACY);

                    fos.write(noteName.getBytes());
                    fos.write("\n\n".getBytes());
                    fos.write(noteText.getBytes());
                    fos.flush();
                    fos.close();

                } else {
                    noteText += Html.fromHtml(noteContent); // or for older api
                    fos.write(noteName.getBytes());
                    fos.write("\n\n".getBytes());
                    fos.write(noteText.getBytes());
                    fos.flush();
                    fos.close();
                }
                Toast.makeText(getActivity(), "file created successfully", Toast.LENGTH_SHORT).show();
                // One upload runs for each note written. A failed write is logged and skips only
                // that note.
                new UploadTask(DropboxClientFactory.createClient(accessToken), getActivity(), noteName, "createTxtNestedFolder", currentPath).execute();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(logTag, "createFolderInInternalStorage: " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds items for the folder in SP_FOLDER_ID. Notes come first, in positional or reversed
     * order depending on SP_SORTING_REQUIRED_INSIDE_FOLDER, followed by every subfolder.
     */
    private void refreshList() {
        noteNames.clear();
        sortedNoteNames.clear();
        items.clear();
        noteNames = notesRepository.getNoteNames(prefs.getString("SP_FOLDER_ID", ""));
        if (prefs.getBoolean("SP_SORTING_REQUIRED_INSIDE_FOLDER", false)) {
            // Checks positions 1 to 50. Notes only at positions 1 and 3, for example, give a
            // two-name list in that order. Each hit calls getNoteNameAtPosition twice.
            for (int i = 0; i < 50; i++) {
                if ((notesRepository.getNoteNameAtPosition(String.valueOf(i + 1), prefs.getString("SP_FOLDER_ID", ""))).length() != 0) {
                    sortedNoteNames.add(notesRepository.getNoteNameAtPosition(String.valueOf(i + 1), prefs.getString("SP_FOLDER_ID", "")));
                }
            }
            if (sortedNoteNames != null && sortedNoteNames.size() != 0) {
                for (int i = 0; i < sortedNoteNames.size(); i++) {
                    String noteContent = notesRepository.getNoteContent(sortedNoteNames.get(i), prefs.getString("SP_FOLDER_ID", ""));
                    utils.NoteItem item = new utils.NoteItem(sortedNoteNames.get(i), 1, "", noteContent);
                    items.add(item);
                }
            }
            // Subfolders are added after the notes in both branches, with type 0 and their id,
            // which the drag callback and the open action rely on.
            List<IdNameEntry> folders = notesRepository.getSubFolders(prefs.getString("SP_FOLDER_ID", ""));
            for (int i = 0; i < folders.size(); i++) {
                String title = folders.get(i).getName();
                String id = folders.get(i).getId();
                utils.NoteItem item = new utils.NoteItem(title, 0, id, "");
                items.add(item);
            }
        } else {
            if (noteNames != null && noteNames.size() != 0) {
                // Without positional sorting the repository order is reversed, so the last name it
                // returns is shown first.
                Collections.reverse(noteNames);
                for (int i = 0; i < noteNames.size(); i++) {
                    String noteContent = notesRepository.getNoteContent(noteNames.get(i), prefs.getString("SP_FOLDER_ID", ""));
                    utils.NoteItem item = new utils.NoteItem(noteNames.get(i), 1, "", noteContent);
                    items.add(item);
                }
            }
            List<IdNameEntry> folders = notesRepository.getSubFolders(prefs.getString("SP_FOLDER_ID", ""));
            for (int i = 0; i < folders.size(); i++) {
                String title = folders.get(i).getName();
                String id = folders.get(i).getId();
                utils.NoteItem item = new utils.NoteItem(title, 0, id, "");
                items.add(item);
            }
        }
        // Setting the same adapter again makes the RecyclerView rebind from the cleared and
        // refilled items.
        notesList.setAdapter(notesAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_notes, container, false);
    }


    /**
     * Chooses the action by the from code: 1 deletes a note by name, 2 opens a subfolder, 3
     * renames a folder, 4 saves a note as a file, 5 exports a subfolder and 6 moves a note. Any
     * other value opens the note and is passed on as its position.
     */
    @Override
    public void onDataAction(int from, String name, String extra) {

        if (from == 1) {
            DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.dialogButtonOKCustomBehave) {
                        // After the delete the list is rebuilt so the row disappears; the dialog
                        // is closed only after that.
                        notesRepository.deleteNoteByName(name);
                        items.clear();
                        noteNames.clear();
                        refreshList();
                        DialogHelper.dismissDialog();
                    } else if (view.getId() == R.id.dialogButtonNOCustomBehave) {
                        DialogHelper.dismissDialog();
                    }
                }
            });
        } else if (from == 2) {
            DialogHelper.hideKeyboard(getActivity());
            // The subfolder id is resolved by name before navigating. The event tells subscribers,
            // this fragment's onFolderOpen included, about the new path "folder/sub".
            String folderId = notesRepository.getFolderId(name, prefs.getString("SP_FOLDER_ID", ""));
            items.clear();
            org.greenrobot.eventbus.EventBus.getDefault().post(new events.FolderOpenEvent(folderName + "/" + name, "No", true));
            NestedNotesFragment nestedNotesFragment = new NestedNotesFragment();
            Bundle bundle = new Bundle();
            // The nested fragment gets the parent id, the subfolder id, this folder's name and the
            // combined path as its arguments.
            bundle.putString("sp_folder_id", prefs.getString("SP_FOLDER_ID", ""));
            bundle.putString("nested_folder_id", folderId);
            bundle.putString("sub_folder_name", folderName);
            bundle.putString("sp_folder_su_folder", folderName + "/" + name);
            nestedNotesFragment.setArguments(bundle);
            utils.FragmentNavigator.showFragmentLight(nestedNotesFragment, getActivity().getSupportFragmentManager());
        } else if (from == 4) {
            saveNoteLocally(name, extra);
        } else if (from == 5) {
            // Without a stored token this only acts once completeDropboxAuth finds one and
            // pendingNoteName is empty; that call then exports this path through loadNotesInFolder.
            currentPath = name;
            // A stored token exports the folder at once.
            if (isDropboxLinked()) {
                accessToken = getAccessToken();
                loadNotesInFolder(currentPath);
                return;
            }
            startDropboxAuth();
        } else if (from == 6) {
            // Stores where the move started and the source folder id, committing each one before
            // the host's moveNote runs. The host must be AddNotes or the cast fails.
            prefs.putString("notes_location", "ListNotesFragment");
            prefs.commit();
            prefs.putString("del_from_sp_folder_id", prefs.getString("SP_FOLDER_ID", ""));
            prefs.commit();
            ((AddNotes) getActivity()).moveNote(name, extra);
        } else if (from == 3) {
            // The new name is read from SP_PATTERN_FOR_EMAIL. If it equals the current name, the
            // duplicate check is skipped. Otherwise any row with that name, note or folder, clears
            // the stored value, shows an error and stops before the rename.
            if (!prefs.getString("SP_PATTERN_FOR_EMAIL", "").equals(name)) {
                for (int i = 0; i < items.size(); i++) {
                    if (prefs.getString("SP_PATTERN_FOR_EMAIL", "").equals(items.get(i).getName())) {
                        prefs.putString("SP_PATTERN_FOR_EMAIL", "");
                        prefs.commit();
                        DialogHelper.showErrorDialog(getActivity(), "Duplicate Folder will not be created");
                        return;
                    }
                }
            }
            // The folder's new name is read from SP_PATTERN_FOR_EMAIL; the rename is stamped with
            // timestampFormatter.now().
            notesRepository.renameFolder(prefs.getString("SP_PATTERN_FOR_EMAIL", ""), name, timestampFormatter.now(), prefs.getString("SP_FOLDER_ID", ""));
            // The rename is shown by rebuilding the whole list.
            items.clear();
            refreshList();
        } else {
            // Opening a note stores its file id under SP_File_ID for the Notes screen and empties
            // the lists; onResume refills them when the user returns.
            items.clear();
            noteNames.clear();
            String fileId = notesRepository.getFileId(name, prefs.getString("SP_FOLDER_ID", ""));
            prefs.putString("SP_File_ID", fileId);
            prefs.commit();
            Intent intent = new Intent(getActivity(), Notes.class);
            intent.putExtra("note_name", name);
            intent.putExtra("note_data", extra);
            // The from code is passed on as note_position.
            intent.putExtra("note_position", from);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This registration pairs with the unregister in onDestroyView, so events reach the
        // fragment only while its view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        folderFormLayout = (RelativeLayout) view.findViewById(R.id.parent_folder_child_view);
        saveFolderButton = (Button) view.findViewById(R.id.btn_save_folder);
        folderNameInput = (EditText) view.findViewById(R.id.edit_folder_name);
        saveFolderButton.setOnClickListener(this);
        cancelFolderButton = (TextView) view.findViewById(R.id.btn_cancel_folder);
        cancelFolderButton.setOnClickListener(this);
        cancelFolderButton.setVisibility(View.VISIBLE);
        timestampFormatter = new utils.TimestampFormatter();
        notesList = (RecyclerView) view.findViewById(R.id.recycler_notes);
        // The preference store must exist before the adapter, which takes the current SP_FOLDER_ID
        // when it is built; the fragment itself is passed as each listener.
        prefs = new preferences.PreferenceStore(getActivity());
        notesAdapter = new FolderAdapter(this, items, prefs.getString("SP_FOLDER_ID", ""), this, this, getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        notesList.setLayoutManager(linearLayoutManager);
        notesList.setItemAnimator(new DefaultItemAnimator());
        // Attaches dragCallback so rows can be reordered by dragging.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(notesList);
        // Created here so that refreshList, first run from onResume after onViewCreated, can query
        // it.
        notesRepository = new utils.NotesDatabaseHelper(getActivity());
        prefs.putString("nested_notes", "No");
        prefs.commit();
        // The arguments must hold a bundle; a missing one throws here.
        folderName = getArguments().getString("folder_name");

    }

    /**
     * Asks before deleting. On confirm, it deletes the folder by name and looked-up id inside
     * SP_FOLDER_ID, rebuilds the list, and gives keyboard focus back to the new-folder field if
     * its form is still shown.
     */
    @Override
    public void onDeleteFolder(View view, final String name, int position) {
        DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this folder? ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialogButtonOKCustomBehave) {
                    String folderId;
                    folderId = notesRepository.getFolderId(name, prefs.getString("SP_FOLDER_ID", ""));
                    notesRepository.deleteFolder(name, folderId, prefs.getString("SP_FOLDER_ID", ""));
                    items.clear();
                    refreshList();
                    DialogHelper.dismissDialog();
                    if (folderFormLayout.getVisibility() == View.VISIBLE) {
                        folderNameInput.setFocusableInTouchMode(true);
                        folderNameInput.setFocusable(true);
                        folderNameInput.requestFocus();
                        folderNameInput.setCursorVisible(true);
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput with SHOW_FORCED brings the keyboard back for the
                        // visible form after the dialog closes.
                        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } else
                        DialogHelper.hideKeyboard(getActivity());
                } else if (view.getId() == R.id.dialogButtonNOCustomBehave) {
                    DialogHelper.dismissDialog();
                }
            }
        });
    }

    /**
     * Handles three cases. When forced, the folder field gets focus and the keyboard is forced.
     * When hasFocus is set, the keyboard is shown for the given field. Otherwise focus goes back
     * to the folder field, and the keyboard shows only while the form is visible.
     */
    @Override
    public void setFocus(EditText editText, boolean hasFocus, boolean forced) {
        if (forced) {
            folderNameInput.setFocusableInTouchMode(true);
            folderNameInput.setFocusable(true);
            folderNameInput.requestFocus();
            folderNameInput.setCursorVisible(true);
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (hasFocus) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.requestFocus();
        } else {
            folderNameInput.requestFocus();
            if (folderFormLayout.getVisibility() == View.VISIBLE) {
                folderNameInput.setFocusableInTouchMode(true);
                folderNameInput.setFocusable(true);
                folderNameInput.requestFocus();
                folderNameInput.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(folderNameInput, InputMethodManager.SHOW_IMPLICIT);
            } else
                DialogHelper.hideKeyboard(getActivity());
        }
    }

    /**
     * Works like the note-delete branch of onDataAction, but deletes by name inside the given
     * folderId.
     */
    @Override
    public void onDeleteNote(final String name, final String folderId, int type) {
        DialogHelper.showCustomDialog(getActivity(), "Are you sure you want to\n delete this note? ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialogButtonOKCustomBehave) {
                    notesRepository.deleteNoteFromFolder(name, folderId);
                    items.clear();
                    noteNames.clear();
                    refreshList();
                    DialogHelper.dismissDialog();
                } else if (view.getId() == R.id.dialogButtonNOCustomBehave) {
                    DialogHelper.dismissDialog();
                }
            }
        });
    }

    /**
     * Finishes Dropbox sign-in after the OAuth screen. A token from Auth is saved to the
     * preferences file, account details are fetched, and then one waiting job runs; a pending note
     * upload takes precedence over a folder export. With no token it does nothing, so onResume can
     * call it every time.
     */
    public void completeDropboxAuth() {
        String token = Auth.getOAuth2Token();
        if (token != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.dropbox.core.examples.android", Context.MODE_PRIVATE).edit();
            // apply writes in the background but updates the in-memory preferences at once, so
            // getAccessToken on the next line reads the new token.
            editor.putString("access-token", token).apply();

            accessToken = getAccessToken();

            loadAccountInfo();

            if (!pendingNoteName.isEmpty()) {
                try {
                    new UploadTask(DropboxClientFactory.createClient(accessToken), getActivity(), pendingNoteName, "createTxtInsideFolder", folderName).execute();
                    pendingNoteName = "";
                    Log.e(logTag, "createFolderInInternalStorage: succes");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "error:- " + e.getMessage());
                }
            } else if (!currentPath.isEmpty()) {
                loadNotesInFolder(currentPath);
            }

        }
    }

    /**
     * Fetches the account only to log its email, display name and type; errors are only logged.
     */
    protected void loadAccountInfo() {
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
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, because onFolderOpen touches
        // folderFormLayout.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /** A folder change closes the new-folder form. */
    @org.greenrobot.eventbus.Subscribe
    public void onFolderOpen(events.FolderOpenEvent event) {
        folderFormLayout.setVisibility(View.GONE);
    }

    /**
     * The add-note button opens Notes in new-note mode with this folder's name. Cancel hides and
     * clears the folder form. Save checks the input and creates a folder.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_note) {
            items.clear();
            noteNames.clear();

            Intent intent = new Intent(getActivity(), Notes.class);
            intent.putExtra("FROM_LIST_NOTES", "FROM_LIST_NOTES");
            intent.putExtra("sp_folder_name", folderName);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.side_slide1, R.anim.side_slide2);
        } else if (view.getId() == R.id.btn_cancel_folder) {
            DialogHelper.hideKeyboard(getActivity());
            folderNameInput.clearFocus();
            folderFormLayout.setVisibility(View.GONE);
            folderNameInput.setText("");
        } else if (view.getId() == R.id.btn_save_folder) {
            DialogHelper.hideKeyboard(getActivity());
            folderNameInput.clearFocus();
            if (folderNameInput.getText().toString().trim().length() != 0) {
                // Trims the input and capitalises its first letter, so "  ideas " becomes "Ideas".
                // The loop below compares the result with every row name, notes included.
                String enteredFolderName = folderNameInput.getText().toString().trim().substring(0, 1).toUpperCase() + folderNameInput.getText().toString().trim().substring(1);
                for (int i = 0; i < items.size(); i++) {
                    if (enteredFolderName.equals(items.get(i).getName())) {
                        DialogHelper.showErrorDialog(getActivity(), "Duplicate Folder will not be created");
                        folderNameInput.setText("");
                        return;
                    }
                }

                // The folder is created under SP_FOLDER_ID with the current time and this folder's
                // name. Subfolder records are refreshed before the list is rebuilt.
                notesRepository.createFolder(enteredFolderName, prefs.getString("SP_FOLDER_ID", ""), timestampFormatter.now(), folderName);

                notesRepository.refreshSubFolders(prefs.getString("SP_FOLDER_ID", ""));
                folderFormLayout.setVisibility(View.GONE);
                items.clear();
                refreshList();
                folderNameInput.setText("");
            } else {
                folderNameInput.setCursorVisible(false);
                // Empty input shows a retry dialog bound to the field, with this fragment as its
                // EditTextHelper.
                DialogHelper.showRetryDialog(getActivity(), "Please enter some text to create your folder. ", folderNameInput, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a token obtained through the Dropbox OAuth screen is collected
        // when the user comes back.
        completeDropboxAuth();

        // If the new-folder form is still open, focus and the keyboard go back to its field;
        // otherwise the keyboard is hidden.
        if (folderFormLayout.getVisibility() == View.VISIBLE) {
            folderNameInput.setFocusableInTouchMode(true);
            folderNameInput.setFocusable(true);
            folderNameInput.requestFocus();
            folderNameInput.setCursorVisible(true);
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else
            DialogHelper.hideKeyboard(getActivity());

        // Clears the lists only when both hold data; refreshList below clears and refills them in
        // either case.
        if (noteNames != null && noteNames.size() != 0 && items != null && items.size() != 0) {
            noteNames.clear();
            sortedNoteNames.clear();
            items.clear();
        }
        refreshList();
    }
}
