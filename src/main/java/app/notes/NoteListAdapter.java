package app.notes;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotro.R;
import com.obnotro.activities.activities.AddNotes;

import callbacks.DataListener;
import callbacks.FocusListener;
import callbacks.ItemTouchViewHolder;
import callbacks.NoteActionDialog;

import java.util.List;

import utils.NoteItem;

/**
 * Note-only list for the folder whose id is folderId. Every row uses the note layout and viewType is
 * ignored. The raw Adapter type means onBindViewHolder has to cast the holder.
 */
public class NoteListAdapter extends RecyclerView.Adapter {

    private DataListener actionListener;

    private List<NoteItem> items;

    private String folderId;

    private FocusListener deleteListener;

    private NoteActionDialog moveListener;

    private Context context;


    public NoteListAdapter(DataListener actionListener, List<NoteItem> items, String folderId, FocusListener deleteListener, NoteActionDialog moveListener, Context context) {

        this.actionListener = actionListener;

        this.items = items;

        this.folderId = folderId;

        this.deleteListener = deleteListener;

        this.moveListener = moveListener;

        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoteViewHolder(parent, viewType);
    }

    /**
     * Handlers read items again with holder.getAdapterPosition() each time they run, not the position passed in
     * here.
     */
    public void bindNote(final NoteItemViewHolder holder, int position) {

        holder.nameView.setText(items.get(position).getName());

        // Tapping the whole row sends code 0 with the note name and the note's content.
        // context must be an AddNotes instance, or the cast throws ClassCastException.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((AddNotes) context).prepareItemAction();

                actionListener.onDataAction(0, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddNotes) context).prepareItemAction();
                // Type 1 is always reported, because every row here is a note, and the folder
                // passed is the adapter's folderId.
                deleteListener.onDeleteNote(items.get(holder.getAdapterPosition()).getName(), folderId, 1);
            }
        });

        holder.exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  actionListener.onDataAction(4, items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent());
            }
        });

        holder.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((AddNotes) context).prepareItemAction();
                // The move receives both the note's content and this adapter's
                // folderId.
                moveListener.onMoveNote(items.get(holder.getAdapterPosition()).getName(), items.get(holder.getAdapterPosition()).getContent(), folderId);

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((NoteItemViewHolder) holder, position);
    }


    public NoteItemViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {

        View notesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_child_views, parent, false);
        return new NoteItemViewHolder(notesView);

    }

    class NoteItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        private RelativeLayout deleteView;
        private TextView nameView;
        private RelativeLayout itemContainer;
        private ImageView imageView;

        private TextView exportView;

        private TextView moveView;

        public NoteItemViewHolder(View itemView) {
            super(itemView);
            deleteView = (RelativeLayout) itemView.findViewById(R.id.delete_note);
            nameView = (TextView) itemView.findViewById(R.id.folder_name);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.parent_notes_child_view);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            exportView = (TextView) itemView.findViewById(R.id.tv_export);
            moveView = (TextView) itemView.findViewById(R.id.tv_move);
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
}
