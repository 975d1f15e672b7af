/*
 * Robolectric tests of the Dropbox pieces, run against LocalWebServices. The first test uploads a
 * blank 2048x1536 JPEG and shows it beside a folder in a RecyclerView through FilesAdapter and
 * PicassoHolder's Picasso. It waits for the photo row's thumbnail, then checks that row clicks
 * reach the listener in order. The second test checks that DropboxSession refuses getClient before
 * initClient and keeps its first client after another initClient.
 */
package mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.obnotro.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.LocalWebServices;

@RunWith(RobolectricTestRunner.class)
public class DropboxPiecesTest {

  @Test
  public void imageRowShowsItsDropboxThumbnailAndRowsReportClicks() throws Exception {
    // Must run before the client makes any call, so its upload and thumbnail requests are answered
    // locally.
    LocalWebServices.install();
    DbxClientV2 client = DropboxClientFactory.createClient("token");
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    // System.nanoTime() gives each run its own file name, since the stored folder can be reused
    // when standin.dir is already set.
    FileMetadata photo = client.files().uploadBuilder("/Photos/Beach" + System.nanoTime() + ".jpg")
        .uploadAndFinish(new ByteArrayInputStream(jpeg.toByteArray()));
    // Made in memory only; no matching folder is created on the server.
    FolderMetadata folder = new FolderMetadata("Photos", "id:photos");

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PicassoHolder.init(activity, client);
    List<Metadata> clicked = new ArrayList<>();
    FilesAdapter adapter = new FilesAdapter(PicassoHolder.getPicasso(), new FilesAdapter.FileClickListener() {
      @Override public void onFileClicked(FileMetadata file) { clicked.add(file); }
      @Override public void onFolderClicked(FolderMetadata f) { clicked.add(f); }
    });
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(adapter);
    activity.setContentView(list);
    adapter.setFiles(Arrays.asList(photo, folder));
    // Lets the adapter's update lay out both rows, so getChildAt can find them.
    shadowOf(Looper.getMainLooper()).idle();

    ImageView thumbnail = list.getChildAt(0).findViewById(R.id.image);
    int width = 0;
    // Polls up to 500 times, each time sleeping 10 ms for background loading and advancing the
    // main looper by 50 ms, until the bitmap is 1024 wide. A 2048x1536 image at that width keeps
    // 4:3 as 1024x768, which is why 768 is checked below.
    for (int i = 0; i < 500 && width != 1024; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Drawable d = thumbnail.getDrawable();
      width = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }
    assertEquals(768, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
    // Clicks the folder row first, so the list order shows that each click reached its own
    // callback in click order.
    list.getChildAt(1).performClick();
    list.getChildAt(0).performClick();
    assertEquals(Arrays.asList(folder, photo), clicked);
  }

  @Test
  public void sessionHoldsTheFirstClientItIsGiven() {
    // getClient before any initClient must throw IllegalStateException; fail() catches the case
    // where it returns instead.
    try {
      DropboxSession.getClient();
      fail();
    } catch (IllegalStateException expected) {
    }
    DropboxSession.initClient(new DbxCredential("first"));
    DbxClientV2 client = DropboxSession.getClient();
    // A second initClient with another credential is expected to leave the first client in place.
    DropboxSession.initClient(new DbxCredential("second"));
    assertSame(client, DropboxSession.getClient());
  }
}
