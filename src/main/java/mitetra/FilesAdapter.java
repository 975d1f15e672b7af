package mitetra;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.f.j.j_2;
import com.dropbox.core.f.j.l;
import com.dropbox.core.f.j.w;
import com.squareup.picasso.t;
import com.obnotro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are w entries. j_2 entries get a Dropbox thumbnail when their extension maps to an image
 * MIME type and a file icon otherwise. l entries get a folder icon.
 */
public class FilesAdapter extends RecyclerView.a_2 {

    public interface FileClickListener {
        void onFileClicked(j_2 file);

        void onFolderClicked(l folder);
    }

    private final t picasso;

    private List<w> files;
    private final FileClickListener listener;

    public FilesAdapter(t picasso, FileClickListener listener) {
        this.picasso = picasso;
        this.listener = listener;
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        return b(parent, viewType);
    }

    @Override
    public void a(RecyclerView.w viewHolder, int position) {
        bindFileViewHolder((FileViewHolder) viewHolder, position);
    }

    @Override
    public int a() {
        // Shows zero rows until setFiles is first called.
        return files == null ? 0 : files.size();
    }

    @Override
    public long b(int position) {
        // The id is the hashCode of b(), so entries with equal b() values share an id.
        return files.get(position).b().hashCode();
    }

    public void bindFileViewHolder(FileViewHolder viewHolder, int position) {
        w file = files.get(position);
        viewHolder.bindFile(file);
    }

    public void setFiles(List<w> files) {
        // Copies the input, so later changes to the caller's list do not reach the rows. A null
        // list throws NullPointerException.
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        e();
    }

    public FileViewHolder b(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.files_item, parent, false);
        FileViewHolder viewHolder = new FileViewHolder(view);
        return viewHolder;
    }

    public class FileViewHolder extends RecyclerView.w implements
            View.OnClickListener {

        private final ImageView thumbnail;
        private final TextView nameText;

        private w file;

        public FileViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            nameText = (TextView) view.findViewById(R.id.text);

            view.setOnClickListener(this);
        }

        public void bindFile(w file) {
            this.file = file;
            nameText.setText(this.file.a());

            if (file instanceof j_2) {

                // The extension is taken after the first dot, so "a.b.jpg" yields "b.jpg", which
                // has no MIME type and gets the file icon. A name without a dot uses the whole
                // name.
                String extn = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.a().substring(file.a().indexOf(".")+1));
                // Only images get a thumbnail loaded from Dropbox
                if (extn != null && extn.startsWith("image/")) {

                    picasso.a(DropboxThumbnailHandler.buildDropboxUri((j_2) file))
                            .a(R.drawable.ic_photo_grey_600_36dp)
                            .b(R.drawable.ic_photo_grey_600_36dp)
                            .a(thumbnail);
                } else {
                    picasso.a(R.drawable.ic_insert_drive_file_blue_36dp).e().a(thumbnail);
                }
            } else if (file instanceof l) {
                picasso.a(R.drawable.ic_folder_blue_36dp).e().a(thumbnail);

            }
        }

        @Override
        public void onClick(View v) {
            // Entries that are neither l nor j_2 ignore clicks.
            if (file instanceof l) {
                listener.onFolderClicked((l) file);
            } else if (file instanceof j_2) {
                listener.onFileClicked((j_2) file);
            }
        }
    }
}
