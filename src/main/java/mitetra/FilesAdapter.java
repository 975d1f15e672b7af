package mitetra;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.squareup.picasso.Picasso;
import com.obnotro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are Metadata entries. FileMetadata entries get a Dropbox thumbnail when their extension maps to an image
 * MIME type and a file icon otherwise. FolderMetadata entries get a folder icon.
 */
public class FilesAdapter extends RecyclerView.Adapter {

    public interface FileClickListener {
        void onFileClicked(FileMetadata file);

        void onFolderClicked(FolderMetadata folder);
    }

    private final Picasso picasso;

    private List<Metadata> files;
    private final FileClickListener listener;

    public FilesAdapter(Picasso picasso, FileClickListener listener) {
        this.picasso = picasso;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFileViewHolder((FileViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Shows zero rows until setFiles is first called.
        return files == null ? 0 : files.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hashCode of getPathLower(), so entries with equal getPathLower() values share an id.
        return files.get(position).getPathLower().hashCode();
    }

    public void bindFileViewHolder(FileViewHolder viewHolder, int position) {
        Metadata file = files.get(position);
        viewHolder.bindFile(file);
    }

    public void setFiles(List<Metadata> files) {
        // Copies the input, so later changes to the caller's list do not reach the rows. A null
        // list throws NullPointerException.
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        notifyDataSetChanged();
    }

    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.files_item, parent, false);
        FileViewHolder viewHolder = new FileViewHolder(view);
        return viewHolder;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private final ImageView thumbnail;
        private final TextView nameText;

        private Metadata file;

        public FileViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            nameText = (TextView) view.findViewById(R.id.text);

            view.setOnClickListener(this);
        }

        public void bindFile(Metadata file) {
            this.file = file;
            nameText.setText(this.file.getName());

            if (file instanceof FileMetadata) {

                // The extension is taken after the last dot, so "a.b.jpg" yields "jpg". A name
                // without a dot uses the whole name.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".")+1));
                // Only images get a thumbnail loaded from Dropbox
                if (mimeType != null && mimeType.startsWith("image/")) {

                    picasso.load(DropboxThumbnailHandler.buildDropboxUri((FileMetadata) file))
                            .placeholder(R.drawable.ic_photo_grey_600_36dp)
                            .error(R.drawable.ic_photo_grey_600_36dp)
                            .into(thumbnail);
                } else {
                    picasso.load(R.drawable.ic_insert_drive_file_blue_36dp).noFade().into(thumbnail);
                }
            } else if (file instanceof FolderMetadata) {
                picasso.load(R.drawable.ic_folder_blue_36dp).noFade().into(thumbnail);

            }
        }

        @Override
        public void onClick(View v) {
            // Entries that are neither FolderMetadata nor FileMetadata ignore clicks.
            if (file instanceof FolderMetadata) {
                listener.onFolderClicked((FolderMetadata) file);
            } else if (file instanceof FileMetadata) {
                listener.onFileClicked((FileMetadata) file);
            }
        }
    }
}
