package mitetra;

import android.content.Context;

import com.squareup.picasso.s;
import com.squareup.picasso.t;

/**
 * Holds a Picasso instance that can also load Dropbox thumbnails.
 */
public class PicassoHolder {

    private static t picasso;

    /**
     * Returns null until init runs. Each init call replaces the instance.
     */
    public static t getPicasso() {
        return picasso;
    }

    public static void init(Context context, com.dropbox.core.f.a_2 client) {
        picasso = new t.a_2(context).a(new s(context)).a(new DropboxThumbnailHandler(client)).a();
    }
}
