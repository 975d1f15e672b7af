/*
 * Holds one static Picasso instance. getPicasso returns null until init has run. Each call to init
 * builds a new instance with a DropboxThumbnailHandler for the given client and replaces the
 * previous one.
 */
package mitetra;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * Holds a Picasso instance that can also load Dropbox thumbnails.
 */
public class PicassoHolder {

    private static Picasso picasso;

    public static Picasso getPicasso() {
        return picasso;
    }

    public static void init(Context context, DbxClientV2 client) {
        picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(context)).addRequestHandler(new DropboxThumbnailHandler(client)).build();
    }
}
