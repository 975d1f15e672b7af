/*
 * Shows one folder's NoteItem list in a RecyclerView and turns taps on its rows into listener
 * calls. Type 0 rows use the folder rename layout and type 1 rows use the note layout.
 * getItemViewType hands each item's type to onCreateViewHolder, which inflates the matching
 * holder, and onBindViewHolder casts the holder back by the same type before it attaches click
 * handlers. Every row shares one editing flag that toggleEditMode flips, so each caller sets the
 * flag first to choose whether a row opens or closes its rename field. Handlers look the item up
 * again when clicked, and several first call prepareItemAction on the context cast to AddNotes.
 */
package app.notes;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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

import utils.NoteItem;

/**
 * Uses the same layouts as FolderNotesAdapter, but over NoteItem entries shown for the folder
 * whose id is folderId. Actions again leave as numeric codes.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the numeric action codes. Folder rows send 2 for a row tap, 3 after a rename is
     * saved and 5 for export. Note rows send 0 for edit, 4 for export and 6 for move.
     */
    private DataListener actionListener;

    /**
     * Told when a folder row's delete area is tapped, with the clicked view, the folder name and
     * the row's adapter position.
     */
    private ItemActionListener deleteFolderListener;

    /**
     * One flag for the whole adapter, not one per row. It records which way the last
     * toggleEditMode call went, and callers force it just before each call.
     */
    private boolean  editing = false;

    /**
     * Backing list read by getItemCount, getItemViewType and binding. Each click handler reads it
     * again, so a click acts on whatever item sits at the holder's current position.
     */
    private List<NoteItem> items;

    /**
     * Built from context in the constructor. The save handler writes the entered folder name into
     * it under SP_PATTERN_FOR_EMAIL.
     */
    private PreferenceStore prefs;

    /**
     * Used to build the PreferenceStore and cast to AddNotes inside click handlers, so a context
     * of any other class makes those clicks throw ClassCastException.
     */
    private Context context;

    /**
     * When a note is deleted, this is passed to onDeleteNote where FolderNotesAdapter passes an entry
     * id.
     */
    private String folderId;

    /**
     * Told when a note row's delete area is tapped.
     */
    private FocusListener deleteListener;

    /**
     * Asked to move focus onto the rename field when it opens, and away from it on save or cancel.
     */
    private EditTextHelper keyboardHelper;

    /**
     * Stores the collaborators as given and builds the PreferenceStore at once from context.
     */
    public FolderAdapter(DataListener actionListener, List<NoteItem> items, String folderId, FocusListener deleteListener, ItemActionListener deleteFolderListener, Context context, EditTextHelper keyboardHelper) {
        this.actionListener = actionListener;
        this.items = items;
        this.folderId = folderId;
        this.deleteListener = deleteListener;
        this.deleteFolderListener = deleteFolderListener;
        this.context = context;
        this.keyboardHelper = keyboardHelper;
        this.prefs = new PreferenceStore(context);
    }

    // Switches a folder row between showing its name and showing the rename field
    private void toggleEditMode(FolderEditViewHolder holder, String name) {

        // With editing true the row closes: the field and save button hide, and the name and edit
        // area show. The hint and text are cleared so a reused holder starts empty, and the flag
        // resets to false.
        if (editing) {
            holder.folderEdit.setVisibility(View.GONE);
            holder.saveButton.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.folderEdit.setHint("");
            holder.folderEdit.setText("");
            editing = false;

        } else {
            // Otherwise the row opens and the flag becomes true, which is why callers force
            // editing false beforehand to get this branch.
            holder.folderEdit.setVisibility(View.VISIBLE);
            holder.saveButton.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            // The current name goes in as the hint, not the text, so the field starts empty. For
            // example, opening row "Work" shows an empty field hinted "Work", and saving without
            // typing counts as blank input.
            holder.folderEdit.setHint(name);
            editing = true;
        }

    }

    /**
     * Null entries are counted as well. They get view type 0 but bind nothing.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The type returned here chooses the layout in onCreateViewHolder. A null entry falls back to
     * 0 and gets the folder rename layout.
     */
    @Override
    public int getItemViewType(int position) {
        if(items != null) {
            NoteItem object = items.get(position);
            if(object != null) {
                return object.getType();
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Only types 0 and 1 are inflated. Any other type leaves holder null, and that null is
        // returned.
        switch (viewType){
            case 0:
                View editFolderview = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_folder_child_views,parent,false);
                holder  = new FolderEditViewHolder(editFolderview);
                break;
            case 1:
                View notesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_child_views,parent,false);
                holder = new FolderNoteViewHolder(notesView);
                break;
        }
        return  holder;
    }

    /**
     * Holder for a folder row, with the name text, rename field, save button, edit area, delete
     * area and export text. Touch selection greys the row container, and clearing turns it white
     * again.
     */
    class FolderEditViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        private RelativeLayout deleteContainer;
        private TextView nameView;
        private RelativeLayout itemContainer;
        private EditText folderEdit;
        private Button saveButton;
        private RelativeLayout editContainer;
        private RelativeLayout editLayout;

        private TextView exportView;

        public FolderEditViewHolder(View itemView) {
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
     * Holder for a note row, built on the same note layout as the other adapters. The note's name
     * is shown in the view with id folder_name.
     */
    class FolderNoteViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{

        private RelativeLayout deleteView;
        private TextView nameView;
        private RelativeLayout  itemContainer;

        private TextView exportView;

        private RelativeLayout editView;

        private TextView moveView;

        public FolderNoteViewHolder(View itemView){
            super(itemView);
            deleteView = (RelativeLayout) itemView.findViewById(R.id.delete_note);
            nameView   = (TextView) itemView.findViewById(R.id.folder_name);
            itemContainer = (RelativeLayout)itemView.findViewById(R.id.parent_notes_child_view);
            exportView = (TextView) itemView.findViewById(R.id.tv_export);
            editView = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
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
     * A null item, or a type other than 0 or 1, binds nothing, so a recycled holder keeps whatever
     * it showed before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final NoteItem item = items.get(position);

        if(item != null) {

            switch (item.getType()) {

                case 0:
                    // The cast holds because this item's type 0 made onCreateViewHolder build a
                    // FolderEditViewHolder.
                    final FolderEditViewHolder editHolder = (FolderEditViewHolder) holder;
                    editHolder.nameView.setText(items.get(position).getName());
                    // A recycled holder may still show the rename field that was opened in another
                    // folder's row, so binding closes it.
                    editing = true;
                    toggleEditMode(editHolder, "");

                    // Deleting calls prepareItemAction first, then hands the folder name and its
                    // click-time adapter position to deleteFolderListener.
                    editHolder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            // The handlers read items again with holder.getAdapterPosition() each time they run
                            // instead of using the captured position.
                            deleteFolderListener.onDeleteFolder(view, items.get(holder.getAdapterPosition()).getName(), holder.getAdapterPosition());
                        }
                    });

                    // A tap on the folder row sends code 2 with the folder name and an empty
                    // second string, without calling prepareItemAction.
                    editHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            actionListener.onDataAction(2, items.get(holder.getAdapterPosition()).getName(), "");
                        }
                    });

                    // Forcing editing to false makes the next toggle open the rename field, hinted
                    // with this folder's name. setFocus is then called with true on that field.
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

                            // Input that is blank or only whitespace takes the else branch, which
                            // closes the row without storing anything or telling the listener.
                            if(editHolder.folderEdit.getText().toString().trim().length() != 0) {
                                // Store the entered name with its first letter capitalised
                                String newName = editHolder.folderEdit.getText().toString().trim();
                                newName = newName.substring(0,1).toUpperCase()+newName.substring(1);
                                // The new name reaches this preference and nothing else. The
                                // listener below still gets the item's existing name from items.
                                prefs.putString("SP_PATTERN_FOR_EMAIL", newName);
                                prefs.apply();

                                // The row is closed before the callback, so the field is already
                                // cleared and hidden when code 3 is sent. For example, typing "
                                // work " stores "Work", closes the row and sends code 3 with the
                                // old folder name.
                                editing = true;
                                toggleEditMode(editHolder, items.get(holder.getAdapterPosition()).getName());
                                actionListener.onDataAction(3, items.get(holder.getAdapterPosition()).getName(), "");

                                // setFocus is called with false after a save, the same way the
                                // cancel branch calls it.
                                keyboardHelper.setFocus(editHolder.folderEdit,false,false);

                            } else {
                                // Closing an empty rename brings back the name view and leaves
                                // preferences untouched.
                                editing = true;
                                toggleEditMode(editHolder,items.get(holder.getAdapterPosition()).getName());
                                keyboardHelper.setFocus(editHolder.folderEdit,false,false);
                            }

                        }
                    });

                    // Folder export sends code 5 with the folder name and an empty content string.
                    editHolder.exportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onDataAction(5, items.get(holder.getAdapterPosition()).getName(), "");

                        }
                    });

                    break;

                case 1:
                    // The cast holds because type 1 made onCreateViewHolder build a
                    // FolderNoteViewHolder.
                    FolderNoteViewHolder noteHolder = (FolderNoteViewHolder) holder;
                    noteHolder.nameView.setText(items.get(position).getName());
                    // The edit area calls prepareItemAction and then sends code 0 with the note's
                    // name and content.
                    noteHolder.editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((AddNotes) context).prepareItemAction();
                            actionListener.onDataAction(0, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());
                        }
                    });

                    // The reported type is read again from items at click time, not taken from the
                    // bound item.
                    noteHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ((AddNotes) context).prepareItemAction();
                            // This passes the adapter's folderId, the folder that holds the
                            // note.
                            deleteListener.onDeleteNote(items.get(holder.getAdapterPosition()).getName(), folderId, items.get(holder.getAdapterPosition()).getType());
                        }
                    });

                    // Note export sends code 4 with the name and content and does not call
                    // prepareItemAction.
                    noteHolder.exportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onDataAction(4, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());

                        }
                    });

                    // Move calls prepareItemAction and sends code 6 with the name and content.
                    // Unlike NoteListAdapter's move, it does not pass folderId.
                    noteHolder.moveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ((AddNotes) context).prepareItemAction();

                            actionListener.onDataAction(6, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());

                        }
                    });

                    break;
            }
        }


    }
}
