/*
 * Drives the image gallery screen end to end under Robolectric. setUp routes the MediaStore
 * authority to a test provider, grants the storage permission, opens a plain host activity and
 * inserts two 8×8 PNG images in separate buckets. startGallery launches the gallery through its
 * Builder from that host, reads back the intent it fired for a result, and builds the gallery
 * activity from it. The MediaStore loads finish off the main thread, so each test reaches the grid
 * through gridShowing, which polls with waitUntil while idling the main looper. The tests then
 * answer the crop request, swap the grid fragment, or pick a bucket, and check what is shown.
 */
package com.valmefen.library.cameraview.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.library.cameraview.DeviceApps;
import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.MediaStoreTestProvider;
import com.valmefen.library.cameraview.util.PermissionUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The gallery choice of the image upload, started as UpDownloadManager starts it, over two images
 * in the device's MediaStore (two buckets). The device's crop app is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterparkGalleryActivityTest {
    /**
     * Gives each test a fresh directory for the image files and deletes it afterwards, so the
     * inserted rows never point at files from an earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts the gallery for a result; its shadow records the started intent, which startGallery
     * reads back.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        DeviceApps.forgetFileProviderFolders();
        // Registers the test provider under the MediaStore authority, so the inserts below and the
        // gallery's own queries both go to it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // The permission is granted on the application before the gallery activity exists, so it
        // already holds when the gallery starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getStoragePermission());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The two images differ in bucket and DATE_ADDED (100 against 200); the bucket test relies
        // on "Camera" holding exactly one of them.
        addImage("beach.png", "1", "Camera", 100);
        addImage("menu.png", "2", "Download", 200);
    }

    /**
     * Writes a real 8×8 PNG so the crop test can read its width back through the content resolver,
     * then inserts a row whose DATA column is that file's path and whose bucket columns are set by
     * their raw column names.
     */
    private void addImage(String name, String bucketId, String bucketName, long dateAdded) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Builds the gallery in single-pick mode with a pick limit of 1 and default crop on, the setup
     * under which the first test expects a tapped image to lead to a crop request.
     */
    private InterparkGalleryActivity startGallery() {
        new InterparkGalleryActivity.Builder(host)
                .multiPic(false).setLimitPickCount(1)
                .setDefaultCrop(true)
                .setPickData(null)
                .setDefaultCamera(false)
                .setShowItemCount(4)
                .setBuildConfigAppId("com.valmefen.app.stay")
                .setPickCountColor(Color.parseColor("#FFFFFF"))
                .start(4990);
        // The builder's request is taken from the host's record, and its request code must be the
        // 4990 passed to start; building the gallery from that same intent gives it the extras the
        // builder set.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4990, started.requestCode);
        return Robolectric.buildActivity(InterparkGalleryActivity.class, started.intent).setup().get();
    }

    /**
     * The MediaStore loads run off the main thread: lets them finish and the main looper run.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 20 seconds. Each round sleeps 10 ms so the background loads can
        // progress, then idles the main looper so whatever they posted gets delivered. The closing
        // assertTrue makes a timeout fail the test instead of leaving it running.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Besides the adapter count, the child count must match, which means the cells are laid out as
     * views. findViewHolderForAdapterPosition and getChildAt need those views. With both images
     * this waits for 2 cells, and after the Camera bucket is picked it waits for 1.
     */
    private RecyclerView gridShowing(Activity gallery, int count) throws InterruptedException {
        RecyclerView grid = gallery.findViewById(R.id.rv_photos);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return grid;
    }

    @Test
    public void pickedImageComesBackCroppedAsSinglePickData() throws Exception {
        InterparkGalleryActivity gallery = startGallery();
        // Taps the first cell. In this single-pick, crop-on setup, the test expects a crop
        // activity to be started for a result rather than the gallery finishing.
        gridShowing(gallery, 2).findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A width of 8 shows that the crop intent's data URI opens, through the gallery's
        // resolver, to the original 8×8 image.
        assertEquals(8, ImageIO.read(gallery.getContentResolver().openInputStream(crop.intent.getData())).getWidth());
        // Acts as the crop app by having DeviceApps write a 5×3 image for the crop intent, then
        // returns RESULT_OK with an empty intent. The 5-pixel width checked at the end tells the
        // cropped output apart from the 8-pixel original.
        DeviceApps.writeImage(gallery, crop.intent, 5, 3);
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result carries exactly one file path under "single_pick_data", and reading that file
        // must give the cropped width.
        ArrayList<String> picks = shadowOf(gallery).getResultIntent().getStringArrayListExtra("single_pick_data");
        assertEquals(1, picks.size());
        assertEquals(5, ImageIO.read(new File(picks.get(0))).getWidth());
    }

    @Test
    public void checkModeSinglePickGridShowsCheckImages() throws Exception {
        InterparkGalleryActivity gallery = startGallery();
        // commitNow applies the replacement at once, so gridShowing's lookup of rv_photos finds
        // the new fragment's grid. The positional arguments are passed as they stand, and only the
        // check image in the first cell is asserted.
        gallery.getSupportFragmentManager().beginTransaction().replace(R.id.fl_photos, UserPhotosFragment.newInstance(1, 0, 4,
                R.layout.gallery_item_photo_lib, true, Color.RED, 0, 0, 0, Color.WHITE, false, false, false), UserPhotosFragment.TAG).commitNow();

        RecyclerView grid = gridShowing(gallery, 2);
        // Finds the check image by its view tag; isShown is true only when that view and every
        // ancestor are visible.
        assertTrue(grid.getChildAt(0).findViewWithTag("img_check").isShown());
    }

    @Test
    public void bucketPickedFromTheListFiltersTheGrid() throws Exception {
        InterparkGalleryActivity gallery = startGallery();
        gridShowing(gallery, 2);
        TextView title = gallery.findViewById(R.id.tv_title);
        // The title shows the all-photos label followed by the total count in parentheses, 2 for
        // the two inserted images.
        assertEquals("전체 사진(2)", title.getText().toString());

        // Clicking the title opens the bucket list. Idling first runs any posted work before the
        // test waits for the list's adapter.
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView buckets = gallery.findViewById(R.id.lvBucket);
        waitUntil(() -> buckets.getAdapter() != null);
        // There are three rows for the two buckets, and the checks below show that position 2 is
        // the row that narrows the grid to Camera.
        assertEquals(3, buckets.getAdapter().getCount());
        // Clicks with a null view, passing position 2 and id 2.
        buckets.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        gridShowing(gallery, 1);
        assertEquals("Camera(1)", title.getText().toString());
        // Choosing a bucket closes the list, and the title switches to that bucket's name and
        // count.
        assertFalse(buckets.isShown());
    }
}
