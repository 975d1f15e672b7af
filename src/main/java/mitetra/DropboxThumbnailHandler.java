package mitetra;

import android.net.Uri;

import com.dropbox.core.f.j.ae;
import com.dropbox.core.f.j.ag;
import com.dropbox.core.f.j.j_2;
import com.squareup.picasso.t;
import com.squareup.picasso.w;
import com.squareup.picasso.y;

import i.p;

import java.io.IOException;

public class DropboxThumbnailHandler extends y {

    // Builds a dropbox://dropbox/<path> URI for the file
    public static Uri buildDropboxUri(j_2 dbxFile) {
        return new Uri.Builder()
                .scheme("dropbox")
                .authority("dropbox")
                .path(dbxFile.b())
                .build();
    }

    private final com.dropbox.core.f.a_2 client;

    public DropboxThumbnailHandler(com.dropbox.core.f.a_2 client) {
        this.client = client;
    }

    @Override
    public boolean a(w request) {
        // Claims only URIs whose scheme and host are both "dropbox", which is the form
        // buildDropboxUri produces.
        return "dropbox".equals(request.d.getScheme()) && "dropbox".equals(request.d.getHost());
    }

    @Override
    public y.a_2 a(w request, int networkPolicy) throws IOException {
        // Fetches a JPEG thumbnail at W1024H768 for the URI path. Dropbox errors are rethrown as
        // IOException so the loader treats them as failed loads.
        try {
            com.dropbox.core.i_2<j_2> thumbnail = client.a().a(request.d.getPath())
                    .a(ae.JPEG).a(ag.W1024H768).b();

            return new y.a_2(p.a(thumbnail.a()), t.d_2.NETWORK);
        } catch (com.dropbox.core.j_2 dbxEx) {
            throw new IOException(dbxEx);
        }
    }
}
