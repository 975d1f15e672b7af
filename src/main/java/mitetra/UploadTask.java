/*
 * Uploads a note file to Dropbox, or creates a backup folder, on a background thread, chosen by
 * the mode string given to the constructor. The constructor resolves the local file,
 * doInBackground does the Dropbox call and records success, and onPostExecute shows a toast with
 * the result. Note files are always read from AddNotes on external storage.
 */
package mitetra;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UploadTask extends AsyncTask {

    private DbxClientV2 client;
    private File file;
    private Context context;
    /**
     * Written on the background thread and read in onPostExecute. AsyncTask runs these one after
     * the other, so the value is ready when it is read.
     */
    private boolean succeeded = false;
    private String mode = "";
    private String folderName = "";

    /**
     * Only "createTextFile" gets a file from this constructor, and folderName stays empty.
     */
    public UploadTask(DbxClientV2 client, Context context, String pendingNoteName, String mode) {
        this.client = client;
        this.mode = mode;
        if (mode.equals("createTextFile")) {
            file = new File(Environment.getExternalStorageDirectory() + "/AddNotes/" + pendingNoteName + ".txt");
        }
        this.context = context;
    }

    public UploadTask(DbxClientV2 client, Context context, String pendingNoteName, String mode, String folderName) {
        this.client = client;
        this.mode = mode;
        // All three upload modes resolve the same local path. They differ only in the remote path
        // doInBackground uses.
        if (mode.equals("createTextFile")) {
            file = new File(Environment.getExternalStorageDirectory() + "/AddNotes/" + pendingNoteName + ".txt");
        } else if (mode.equals("createTxtInsideFolder")) {
            file = new File(Environment.getExternalStorageDirectory() + "/AddNotes/" + pendingNoteName + ".txt");
        } else if (mode.equals("createTxtNestedFolder")) {
            file = new File(Environment.getExternalStorageDirectory() + "/AddNotes/" + pendingNoteName + ".txt");
        } else if (mode.equals("createFolder")) {

        }
        this.folderName = folderName;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Upload to Dropbox
            if (mode.equals("createTextFile")) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    // This mode uploads to the Dropbox root, and OVERWRITE replaces a file of the
                    // same name.
                    client.files().uploadBuilder("/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                }
            } else if (mode.equals("createTxtInsideFolder")) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    client.files().uploadBuilder("/DPBBackup/" + folderName + "/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                }
            } else if (mode.equals("createTxtNestedFolder")) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    client.files().uploadBuilder("/DPBBackup/" + folderName + "/" + file.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                }
            } else if (mode.equals("createFolder")) {
                try {
                    client.files().createFolderV2("/DPBBackup/" + folderName);
                } catch (CreateFolderErrorException e) {
                    // A folder that an earlier export made is already there.
                    if (!CreateFolderError.path(WriteError.conflict(WriteConflictError.FOLDER)).equals(e.errorValue)) throw e;
                }
            }
            // A mode string that matches none of the branches also reaches this point, so it is
            // reported as a success.
            Log.d("Upload Status", "Success");
            succeeded = true;
        } catch (DbxException e) {
            succeeded = false;
            e.printStackTrace();
        } catch (IOException e) {
            succeeded = false;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (succeeded) {
            Toast.makeText(context, "Exported successfully", Toast.LENGTH_SHORT).show();
            // The flag is reset after the success toast.
            succeeded = false;
        } else {
            Toast.makeText(context, "Exported failed", Toast.LENGTH_SHORT).show();
        }
    }
}
