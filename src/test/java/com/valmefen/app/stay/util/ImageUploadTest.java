/*
 * Checks the page's image upload flow end to end: the bridge's imageUploadTrigger, a two-item
 * choice dialog, then the camera or gallery screen, and finally a GetImgFromApp script carrying
 * the image as Base64. choose() taps an item and returns the activity started for result. The test
 * builds that activity from the intent and plays the device camera or crop app through
 * DeviceApps.writeImage. It then forwards the result code and intent to the main activity.
 * assertPageReceives compares the page's last loaded URL with the Base64 of a copy of the image
 * file, taken before the main activity receives the result.
 */
package com.valmefen.app.stay.util;

import static com.valmefen.app.stay.activity.IntroActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.library.cameraview.DeviceApps;
import com.valmefen.library.cameraview.camera.view.InterparkCameraActivity;
import com.valmefen.library.cameraview.gallery.MediaStoreTestProvider;
import com.valmefen.library.cameraview.gallery.view.InterparkGalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The page's imageUploadTrigger(), through the main WebView's bridge, to the camera or gallery
 * screens and back to the page as GetImgFromApp('<Base64>'). The device's camera, crop and
 * MediaStore are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {
    /**
     * Holds the snapshots of the produced images and the gallery's source picture, and is removed
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opens the main activity past the push agreement prompt, as MainScreen.open does.
        FCMConst.setPushAgreement(app, false);
        // The shadow package manager reports a camera and the permissions are granted up front, so
        // the flow runs without permission prompts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                com.valmefen.library.cameraview.util.PermissionUtil.getStoragePermission());
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** The page taps its upload button and the user picks one of the two choices. */
    private ShadowActivity.IntentForResult choose(int choice) {
        WebBaseScriptInterface bridge = (WebBaseScriptInterface) shadowOf(main.getWebView()).getJavascriptInterface("device");
        bridge.imageUploadTrigger();
        // Drains the looper so the choice dialog posted by the bridge is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The child view, position and id all equal choice. The tests below show that 0 starts the
        // camera screen and 1 starts the gallery.
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void assertPageReceives(File image) throws Exception {
        // NO_WRAP keeps line breaks out of the Base64 text inside the quoted script argument. The
        // script therefore has the form javascript:GetImgFromApp('...') with one unbroken string.
        String expected = "javascript:GetImgFromApp('" + Base64.encodeToString(Files.readAllBytes(image.toPath()), Base64.NO_WRAP) + "')";
        WebView webView = main.getWebView();
        // Polls with the main looper until the exact script has loaded, since the page may get it
        // only after work on other threads.
        waitFor(() -> expected.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void cameraPhotoReachesThePage() throws Exception {
        ShadowActivity.IntentForResult started = choose(0);
        // The camera screen is started for result with request code 4989. The gallery test expects
        // 4990.
        assertEquals(4989, started.requestCode);
        InterparkCameraActivity camera = Robolectric.buildActivity(InterparkCameraActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // Plays the device camera app by writing a 6 by 4 image for the capture intent the camera
        // screen started. The result is then delivered as RESULT_OK with no data.
        DeviceApps.writeImage(camera, capture.intent, 6, 4);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The camera screen returns its file path under "image_path". Those bytes are snapshotted
        // here before the main activity gets the result.
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("image_path"));
        byte[] bytes = Files.readAllBytes(photo.toPath());
        File copy = folder.newFile("photo.jpg");
        Files.write(copy.toPath(), bytes);

        // Hands the camera screen's own result code and intent to the main activity, as the system
        // would when the screen finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertPageReceives(copy);
    }

    @Test
    public void galleryPickReachesThePage() throws Exception {
        // Registers the test MediaStore provider under the real authority, so the row inserted
        // below is what the gallery's queries return.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        File picture = folder.newFile("beach.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        values.put("bucket_id", "1");
        values.put("bucket_display_name", "Camera");
        // One 8 by 8 PNG row, with its file path and bucket columns.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        ShadowActivity.IntentForResult started = choose(1);
        assertEquals(4990, started.requestCode);
        InterparkGalleryActivity gallery = Robolectric.buildActivity(InterparkGalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = gallery.findViewById(com.valmefen.library.cameraview.R.id.rv_photos);
        // Waits until the adapter is set and the grid shows exactly one photo, the row inserted
        // above.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        // Tapping the photo starts a crop screen. Writing a 5 by 3 image for it plays the crop
        // app, which then returns RESULT_OK.
        DeviceApps.writeImage(gallery, crop.intent, 5, 3);
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The gallery returns the cropped file as the first entry of "single_pick_data".
        File cropped = new File(shadowOf(gallery).getResultIntent().getStringArrayListExtra("single_pick_data").get(0));
        File copy = folder.newFile("cropped.jpg");
        Files.write(copy.toPath(), Files.readAllBytes(cropped.toPath()));

        shadowOf(main).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertPageReceives(copy);
    }
}
