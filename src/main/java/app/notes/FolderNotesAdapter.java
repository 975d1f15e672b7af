/*
 * Lists FolderEntry rows in a RecyclerView, where type 0 entries are folders with an inline rename
 * field and type 1 entries are notes. Each tap is sent to a listener as a numeric code.
 * getItemViewType passes the entry's type to onCreateViewHolder to choose a layout, and
 * onBindViewHolder casts the holder back by that type before it attaches click handlers. A single
 * editing flag is shared by all rows and flipped by toggleEditMode, so each caller sets it first
 * to decide whether a row opens or closes. Note deletions go to a FocusListener and folder
 * deletions to an ItemActionListener, while every other action goes to the DataListener.
 */
package app.notes;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.R;
import com.obnotro.activities.activities.AddNotes;

import callbacks.DataListener;
import callbacks.EditTextHelper;
import callbacks.FocusListener;
import callbacks.ItemActionListener;
import callbacks.ItemTouchViewHolder;

import preferences.PreferenceStore;

import java.util.List;

import utils.FolderEntry;

/**
 * Folder taps become code 0 for a row tap, 1 after a saved rename and 5 for export. Note taps
 * become 2 for edit, 4 for export and 6 for move. The same actions use different codes in
 * FolderAdapter.
 */
public class FolderNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list. Click handlers read it again by holder.getAdapterPosition() each time they
     * run.
     */
    private List<FolderEntry> items;

    /**
     * Receives every numeric action code from both row types.
     */
    private DataListener folderListener;

    /**
     * Receives folder deletions with the clicked view, the folder name and the adapter position.
     */
    private ItemActionListener deleteFolderListener;

    /**
     * Shared by all rows. Callers force it just before toggleEditMode to pick the direction.
     */
    private boolean  editing = false;

    /**
     * Holds the last saved rename under SP_PATTERN_FOR_EMAIL.
     */
    private PreferenceStore prefs;

    /**
     * Cast to AddNotes in several click handlers, so any other context class makes those clicks
     * throw ClassCastException.
     */
    private Context context;

    /**
     * Receives note deletions with the entry's name, id and type.
     */
    private FocusListener deleteListener;

    /**
     * Asked to move focus onto the rename field when it opens, and away from it on save or cancel.
     */
    private EditTextHelper keyboardHelper;

    /**
     * Builds the PreferenceStore from context immediately, before the other fields are stored.
     */
    public FolderNotesAdapter(DataListener folderListener, List<FolderEntry> items, ItemActionListener deleteFolderListener, Context context, FocusListener deleteListener, EditTextHelper keyboardHelper) {
        this.items = items;
        this.folderListener =folderListener;
        this.deleteFolderListener = deleteFolderListener;
        this.prefs = new PreferenceStore(context);
        this.context=context;
        this.deleteListener = deleteListener;
        this.keyboardHelper = keyboardHelper;
    }

    // Switches a folder row between showing its name and showing the rename field
    private void toggleEditMode(EditFolderViewHolder holder, String name) {

        // The closing branch hides the field and save button, shows the name and edit area, clears
        // the hint and text so a reused holder starts empty, and resets the flag to false.
        if (editing) {
            holder.folderEdit.setVisibility(View.GONE);
            holder.saveButton.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.folderEdit.setHint("");
            holder.folderEdit.setText("");
            editing = false;

        } else {
            // The opening branch sets the flag to true, which is why callers force editing false
            // before asking for it.
            holder.folderEdit.setVisibility(View.VISIBLE);
            holder.saveButton.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            // The name is set as the hint rather than the text, so the field opens empty and a
            // save without typing counts as blank.
            holder.folderEdit.setHint(name);
            editing = true;
        }

    }

    /**
     * Null entries are counted too. They get type 0 but bind nothing.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The entry's type chooses the layout, and a null entry falls back to 0, the folder layout.
     */
    @Override
    public int getItemViewType(int position) {
        if(items != null) {
            FolderEntry object = items.get(position);
            if(object != null) {
                return object.getType();
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Types other than 0 and 1 leave holder null, and that null is returned.
        switch (viewType){
            case 0:
                View editFolderview = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_folder_child_views,parent,false);
                holder  = new EditFolderViewHolder(editFolderview);
                break;
            case 1:
                View notesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_child_views,parent,false);
                holder = new NoteViewHolder(notesView);
                break;
        }
        return  holder;
    }

    /**
     * Holder for a folder row. Selection during a touch greys its container, and clearing restores
     * white.
     */
    class  EditFolderViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        private RelativeLayout deleteContainer;
        private TextView nameView;
        private RelativeLayout itemContainer;
        private EditText folderEdit;
        private Button saveButton;
        private RelativeLayout editContainer;
        private RelativeLayout editLayout;

        private TextView exportView;

        public EditFolderViewHolder(View itemView) {
            super(itemView);

            deleteContainer = (RelativeLayout) itemView.findViewById(R.id.delete_folder);
            nameView = (TextView) itemView.findViewById(R.id.folder_name);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.parent_edit_folder_child_view);
            editContainer= (RelativeLayout) itemView.findViewById(R.id.parent_edit_view);
            folderEdit = (EditText) itemView.findViewById(R.id.edit_folder);
            saveButton = (Button) itemView.findViewById(R.id.btn_save_edited_folder);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.edit_view);
            exportView = (TextView) itemView.findViewById(R.id.tv_export);
        }

        @Override
        public void onItemSelected() {
            itemContainer.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemContainer.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Holder for a note row with edit, delete, export and move areas. The name is shown in the
     * view with id folder_name.
     */
    class  NoteViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{

        private RelativeLayout deleteView;
        private TextView nameView;
        private RelativeLayout  itemContainer;
        private RelativeLayout editView;
        private TextView exportView;
        private TextView moveView;


        public  NoteViewHolder(View itemView){
            super(itemView);
            deleteView = (RelativeLayout) itemView.findViewById(R.id.delete_note);
            nameView   = (TextView) itemView.findViewById(R.id.folder_name);
            itemContainer = (RelativeLayout)itemView.findViewById(R.id.parent_notes_child_view);
            editView = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
            exportView = (TextView) itemView.findViewById(R.id.tv_export);
            moveView =(TextView) itemView.findViewById(R.id.tv_move);
        }

        @Override
        public void onItemSelected() {
            itemContainer.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemContainer.setBackgroundColor(Color.WHITE);
        }
    }



    /**
     * A null item, or a type other than 0 or 1, binds nothing, so a recycled holder keeps what it
     * last showed.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final FolderEntry item = items.get(position);

        if(item != null) {

            switch (item.getType()) {

                case 0:
                    // The cast matches because type 0 made onCreateViewHolder build an
                    // EditFolderViewHolder.
                    final EditFolderViewHolder editHolder = (EditFolderViewHolder) holder;
                    // The click handlers do not use the captured item or position. They read items
                    // again with holder.getAdapterPosition() each time they run.
                    editHolder.nameView.setText(items.get(position).getName());
                    // A recycled holder may still show the rename field that was opened in another
                    // folder's row, so binding closes it.
                    editing = true;
                    toggleEditMode(editHolder, "");

                    // Delete calls prepareItemAction, then sends the folder name and the adapter
                    // position read at click time.
                    editHolder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            deleteFolderListener.onDeleteFolder(view, items.get(holder.getAdapterPosition()).getName(), holder.getAdapterPosition());
                        }
                    });

                    // A row tap logs the list size and the tapped name, then sends code 0 with an
                    // empty second string, without calling prepareItemAction.
                    editHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Log.e("dashBoardList",""+items.size());
                            Log.e("dashBoardList_item",""+items.get(holder.getAdapterPosition()).getName());

                            folderListener.onDataAction(0, items.get(holder.getAdapterPosition()).getName(),"");
                        }
                    });

                    // Forcing the flag false makes toggleEditMode open the field hinted with this
                    // folder's name. setFocus is then called with true on that field.
                    editHolder.editContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            editing = false;
                            toggleEditMode(editHolder,items.get(holder.getAdapterPosition()).getName());
                            keyboardHelper.setFocus(editHolder.folderEdit,true,false);
                        }
                    });

                    editHolder.saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Input that trims to empty goes to the else branch, which closes the
                            // row with no save and no callback.
                            if(editHolder.folderEdit.getText().toString().trim().length() != 0) {
                                // Store the entered name with its first letter capitalised
                                String newName = editHolder.folderEdit.getText().toString().trim();
                                newName = newName.substring(0,1).toUpperCase()+newName.substring(1);
                                // For example, " notes " is trimmed to "notes", capitalised to
                                // "Notes" and stored here. The callback below never receives this
                                // value.
                                prefs.putString("SP_PATTERN_FOR_EMAIL", newName);
                                prefs.apply();

                                // The row is closed before code 1 is sent, and the callback
                                // carries the entry's current name from items, not the entered
                                // one.
                                editing = true;
                                toggleEditMode(editHolder, items.get(holder.getAdapterPosition()).getName());
                                folderListener.onDataAction(1, items.get(holder.getAdapterPosition()).getName(), "");
                                keyboardHelper.setFocus(editHolder.folderEdit,false,false);

                            } else {
                                // The cancel branch closes the row and calls setFocus with false,
                                // without storing anything.
                                editing = true;
                                toggleEditMode(editHolder,items.get(holder.getAdapterPosition()).getName());
                                keyboardHelper.setFocus(editHolder.folderEdit,false,false);

                            }

                        }
                    });

                    // Folder export sends code 5 with the folder name and an empty second string.
                    editHolder.exportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            folderListener.onDataAction(5, items.get(holder.getAdapterPosition()).getName(), "");

                        }
                    });

                    break;

                case 1:
                    // The cast matches because type 1 made onCreateViewHolder build a
                    // NoteViewHolder.
                    NoteViewHolder noteHolder = (NoteViewHolder) holder;
                    noteHolder.nameView.setText(items.get(position).getName());
                    // Note edit calls prepareItemAction and then sends code 2 with the name and
                    // content.
                    noteHolder.editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ((AddNotes) context).prepareItemAction();

                            // The callback is skipped when the list is empty by the time of the
                            // click.
                            if(items.size()> 0)
                                folderListener.onDataAction(2, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());
                        }
                    });

                    noteHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            // Note deletion goes through deleteListener.onDeleteNote, which receives the
                            // entry's name, id and type.
                            deleteListener.onDeleteNote(items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getId(), items.get(holder.getAdapterPosition()).getType());
                        }
                    });

                    // Note export sends code 4 with the name and content, without calling
                    // prepareItemAction.
                    noteHolder.exportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            folderListener.onDataAction(4, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());
                        }
                    });

                    // Move calls prepareItemAction and sends code 6 with the note's name and
                    // content, and no folder id.
                    noteHolder.moveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            folderListener.onDataAction(6, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());

                        }
                    });

                    break;
            }
        }

    }
}
