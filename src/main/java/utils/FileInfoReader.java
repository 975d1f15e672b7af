/*
 * Reads a content URI's display name and its full text on one background thread, and hands both
 * back as a Play Services Task. The name comes from the first row of a content resolver query, and
 * the text comes from the opened stream, read line by line. Any exception fails the task instead
 * of reaching the caller.
 */
package utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Asynchronously reads a file's display name and content.
 *
 */
public class FileInfoReader {

  /**
   * A single thread, so read requests run one at a time in submission order.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  private final com.google.api.services.drive.Drive driveService;

  public FileInfoReader(com.google.api.services.drive.Drive driveService) {
    this.driveService = driveService;
  }

  public Task<Pair<String, String>> readFileNameAndContent(ContentResolver contentResolver, Uri selectedFile) {
    return Tasks.call(
        executor,
        () -> {
          String openableName;
          try (Cursor cursor = contentResolver.query(selectedFile, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
              // Fails the task when the provider returns no cursor or no rows.
              throw new IOException("Empty cursor returned for file.");
            }

            // The display name column must be present, or the lookup index is -1 and getString
            // fails.
            openableName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          }

          String fileContent;
          try (InputStream inputStream = contentResolver.openInputStream(selectedFile)){
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
              StringBuilder sb = new StringBuilder();
              String line;
              String separator = "";
              while ((line = br.readLine()) != null) {
                // Lines are joined with \n and the final line break is dropped, so "a\r\nb\n"
                // becomes "a\nb".
                sb.append(separator).append(line);
                separator = "\n";
              }

              fileContent = sb.toString();
            }

          }

          return Pair.create(openableName, fileContent);
        });
  }
}
