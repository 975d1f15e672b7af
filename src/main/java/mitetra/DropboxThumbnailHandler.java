package mitetra;

import android.net.Uri;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Okio;

import java.io.IOException;

public class DropboxThumbnailHandler extends RequestHandler {

    // Builds a dropbox://dropbox/<path> URI for the file
    public static Uri buildDropboxUri(FileMetadata dbxFile) {
        return new Uri.Builder()
                .scheme("dropbox")
                .authority("dropbox")
                .path(dbxFile.getPathLower())
                .build();
    }

    private final DbxClientV2 client;

    public DropboxThumbnailHandler(DbxClientV2 client) {
        this.client = client;
    }

    @Override
    public boolean canHandleRequest(Request request) {
        // Both the scheme and the host must be "dropbox". Other URIs are left to Picasso's other
        // handlers.
        return "dropbox".equals(request.uri.getScheme()) && "dropbox".equals(request.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            DbxDownloader<FileMetadata> thumbnail = client.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W1024H768).start();

            return new Result(Okio.source(thumbnail.getInputStream()), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException dbxEx) {
            // load may only throw IOException, so Dropbox errors are wrapped, and Picasso treats
            // them as a failed load.
            throw new IOException(dbxEx);
        }
    }
}
