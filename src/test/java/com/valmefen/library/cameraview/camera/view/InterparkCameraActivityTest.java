/*
 * Tests the camera activity that image upload uses, started for result from a plain host activity
 * through InterparkCameraActivity.Builder. Robolectric only records started intents. startCamera
 * therefore reads the recorded intent, checks request code 4989 and builds the camera activity
 * from it. The tests then answer the intents the camera starts: they play the camera app by
 * writing a real 6x4 PNG to its output URI, cancel it, or deny both permissions and back out of
 * Settings. Each test checks that the activity finishes with RESULT_OK and an image path, or with
 * RESULT_CANCELED.
 */
package com.valmefen.library.cameraview.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.library.cameraview.DeviceApps;
import com.valmefen.library.cameraview.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * The camera choice of the image upload, started as UpDownloadManager starts it. The device's
 * camera app is played by the test: it writes a real image where the intent says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterparkCameraActivityTest {
    /**
     * Plain activity that starts the camera, so the camera's start is recorded on it.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        // Clears FileProvider's cached folders so file URIs resolve inside this test's own data
        // folder.
        DeviceApps.forgetFileProviderFolders();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void grantPermissions() {
        // Grants storage and camera permissions, so the camera activity starts capture without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getStoragePermission(), Manifest.permission.CAMERA);
    }

    private InterparkCameraActivity startCamera() {
        new InterparkCameraActivity.Builder(host)
                .setBuildConfigAppId("com.valmefen.app.stay")
                .isDefaultCamera(true)
                .isNoCrop(true)
                .start(4989);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(4989, started.requestCode);
        // The camera activity is built from the recorded intent, as the system would start it.
        return Robolectric.buildActivity(InterparkCameraActivity.class, started.intent).setup().get();
    }

    @Test
    public void photoTakenWithTheCameraComesBackAsImagePath() throws Exception {
        grantPermissions();
        InterparkCameraActivity camera = startCamera();

        // With permissions granted, the camera activity starts the capture intent at once.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Plays the camera app: a 6x4 PNG goes to the capture intent's EXTRA_OUTPUT.
        DeviceApps.writeImage(camera, capture.intent, 6, 4);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // IMAGE_PATH names a file, and a width of 6 shows it holds the image just written.
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra(InterparkCameraActivity.IMAGE_PATH));
        assertEquals(6, ImageIO.read(photo).getWidth());
    }

    @Test
    public void cancelledCameraReturnsCanceled() {
        grantPermissions();
        InterparkCameraActivity camera = startCamera();

        // Cancelling the capture finishes the activity with RESULT_CANCELED.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void deniedPermissionLeadsToSettingsAndStillDeniedReturnsCanceled() {
        // No permissions are granted here, so the camera activity asks for them.
        InterparkCameraActivity camera = startCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        // Both permissions are asked for with request code 16503.
        assertEquals(16503, request.requestCode);
        // The only start is the permission request itself: no camera yet.
        assertEquals(16503, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        // Nothing after the permission request: the camera was not started.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        // Both permissions are denied, and the positive button of the dialog that follows is
        // pressed.
        camera.onRequestPermissionsResult(16503, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click, which opens the app's details screen in Settings.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Returning from Settings with the permissions still denied finishes the activity with
        // RESULT_CANCELED.
        shadowOf(camera).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
