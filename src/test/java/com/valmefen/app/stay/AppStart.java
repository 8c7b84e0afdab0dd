/*
 * Plays the app's start and a fixed tour of its screens under Robolectric, printing each screen
 * and saving it as a PNG. start() follows the chain of activities from the launcher intent, then
 * replays the TOUR steps against the last of them. After every step, settle() is called in a loop
 * until it has nothing left to answer. Any activity a step starts is built, settled, handed a
 * camera result if it asks for one, and then closed, so the tour carries on where it was. The seen
 * set is shared across all these calls, so each dialog, permission request and activity is handled
 * or shown only once, and shot numbers the pictures in the order they were taken.
 */
package com.valmefen.app.stay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.library.cameraview.DeviceApps;
import com.valmefen.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's start as its users meet it, under Robolectric with the stand-in server of stubs/server:
 * launches the manifest's launcher activity and follows each activity that one starts; prints each
 * screen's view tree with its texts and writes a PNG of it to target/screens. A dialog is shown the
 * same way and then answered with its OK button, and a permission request is granted, as a user who
 * reads them would. Run by the README's start command (exec:exec@start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * A relative path, so it resolves against the working directory; show() creates it on first
     * use.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Incremented before use, so the first picture is numbered 01. JUnit makes a new instance for
     * each test, so numbering restarts at every run.
     */
    private int shot;

    /**
     * Lets a plain java command run the test outside a build tool: failure traces go to stderr,
     * and the exit code is 0 only if every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before the application makes any request and stopped in the finally block, even
        // when a step throws.
        StubServer server = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The manifest's launcher activity, found through the package manager; if there is
            // none, the chain loop does not run.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Holds dialogs, permission requests and activities by identity, so repeated settle
            // calls answer or show each of them once.
            Set<Object> seen = new HashSet<>();
            Activity activity = null;
            // Follows at most 8 started activities. For example, if the intro starts the main
            // screen and the main screen starts nothing, the loop runs twice and activity ends as
            // the main screen.
            for (int screens = 0; intent != null && screens < 8; screens++) {
                // asSubclass throws ClassCastException if the component is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Each settle call answers at most one dialog or permission request, so it is
                // repeated until a call handles nothing.
                while (settle(activity, seen)) {
                    // each answer may bring the next dialog or request
                }
                intent = nextStarted(app);
            }
            // The device has a camera (its camera app is played below).
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
            // All steps act on activity; activities started by a step are closed within that step.
            for (String[] step : TOUR) {
                // A view is looked up only for click and type steps, in a showing dialog first.
                View view = step[0].equals("click") || step[0].equals("type") ? find(activity, step[1]) : null;
                if (step[0].equals("back")) {
                    activity.onBackPressed();
                } else if (step[0].equals("page")) {
                    // Calls the no-argument method named by the step on the object the page
                    // reaches as its "device" JavaScript interface, as a script in the page would.
                    WebView webView = ((MainActivity) activity).getWebView();
                    Object device = shadowOf(webView).getJavascriptInterface("device");
                    device.getClass().getMethod(step[1]).invoke(device);
                } else if (step[0].equals("choose")) {
                    // Taps the item at the given index in the latest dialog's list. getChildAt
                    // counts visible rows, so the index matches the position only while the list
                    // is scrolled to the top.
                    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                    int item = Integer.parseInt(step[1]);
                    items.performItemClick(items.getChildAt(item), item, item);
                } else if (step[0].equals("type")) {
                    ((TextView) view).setText(step[2]);
                    // A typed text needs no settling or picture; the next tap shows its effect.
                    continue;
                } else {
                    // The remaining kind, "click".
                    view.performClick();
                }
                while (settle(activity, seen)) {
                    // as above
                }
                // Gives pictures names such as "MainActivity after click login", which the file
                // name in show() turns into "MainActivity-after-click-login".
                show(activity.getClass().getSimpleName() + " after " + String.join(" ", step), activity.getWindow().getDecorView());
                intent = nextStarted(app);
                if (intent != null) {
                    // The activity that the step started is played on its own, then closed, so the
                    // next step goes back to activity.
                    Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                    while (settle(next, seen)) {
                        // as above
                    }
                    // If the started activity asked for ACTION_IMAGE_CAPTURE, an image of 64 by 48
                    // is written for the request's intent and RESULT_OK is delivered with no data
                    // intent, as a camera app would.
                    ShadowActivity.IntentForResult camera = shadowOf(next).getNextStartedActivityForResult();
                    if (camera != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
                        System.out.println("(the device's camera app takes a photo)");
                        DeviceApps.writeImage(next, camera.intent, 64, 48);
                        shadowOf(next).receiveResult(camera.intent, Activity.RESULT_OK, null);
                    }
                    // If it finished by itself, its result code and intent are handed to activity
                    // as the answer to its start; otherwise it is finished here.
                    if (next.isFinishing()) {
                        shadowOf(activity).receiveResult(intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
                        // A single call: a dialog it brings is answered by the next step's settle
                        // loop.
                        settle(activity, seen);
                        show(activity.getClass().getSimpleName() + " with the result of " + next.getClass().getSimpleName(), activity.getWindow().getDecorView());
                    } else {
                        next.finish();
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * After the start, a user's tour of the main screen's jobs: a step taps a view by its id, types into
     * one, or presses back; the screen is shown after each tap.
     */
    private static final String[][] TOUR = {
            {"click", "pushAgreementNoBtn"},
            {"back"},
            {"click", "main_footer_menu_notification"},
            {"back"},
            {"click", "main_footer_menu_more"},
            {"click", "login"},
            {"type", "login_edittext_id", "stayuser"},
            {"type", "login_edittext_pw", "stay1234!"},
            {"click", "login_btn_login"},
            {"click", "main_footer_menu_more"},
            {"click", "onepay_card"},
            {"back"},
            {"click", "main_footer_menu_notification"},
            {"click", "go_setting"},
            {"click", "setting_item_appinfo"},
            {"back"},
            {"back"},
            {"back"},
            {"page", "imageUploadTrigger"},
            {"choose", "0"},
    };

    private static Intent nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            System.out.println("(an outside app would open: " + intent + ")");
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** The shown view with that id name: in a showing dialog first, then in the activity's window. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.getWindow().getDecorView().findViewById(id);
    }

    /** Lets the screen finish its work, shows it, and answers one dialog or request; true if it answered one. */
    private boolean settle(Activity activity, Set<Object> seen) throws IOException, InterruptedException {
        // A Robolectric window has no surface: frames are drawn here, so that slides and animators run.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 rounds of 50 ms give 2 seconds of looper time and, through the sleep, 2 seconds of
        // real time for the server's answers, which come on other threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Drawing the decor view each round lets per-frame work such as animations advance.
            activity.getWindow().getDecorView().draw(frame);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // seen.add fails for a dialog that was already handled, so a dialog left showing is not
        // answered again and the call goes on to permissions.
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            show("dialog over " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            if (dialog instanceof AlertDialog) {
                View ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // A hidden or missing OK button leaves the dialog open.
                if (ok != null && ok.getVisibility() == View.VISIBLE) {
                    ok.performClick();
                }
            } else {
                // Each of the two ids is tried in turn, and every one found in the dialog is
                // clicked.
                for (String button : new String[] {"tv_ok", "popup_close"}) {
                    View ok = dialog.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName()));
                    if (ok != null) {
                        ok.performClick();
                    }
                }
            }
            // True even when no button was found, so the caller settles once more.
            return true;
        }
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && seen.add(request)) {
            System.out.println("(permission granted: " + String.join(", ", request.requestedPermissions) + ")");
            // Grants every requested permission to the app, then reports all of them as granted to
            // the activity.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            return true;
        }
        // The activity is shown once, the first time settling finds nothing to answer.
        if (seen.add(activity)) {
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        }
        return false;
    }

    private void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        print(root, "  ");
        // A view that has not been laid out has size 0; the 1-pixel minimum keeps createBitmap
        // from failing.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Erased to white first, so transparent areas show up as white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // Runs of non-word characters become one hyphen, e.g. "dialog over IntroActivity" becomes
        // "03-dialog-over-IntroActivity.png" when it is the third picture.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "-")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file + ")");
    }

    private static void print(View view, String indent) {
        // Both GONE and INVISIBLE views are skipped, together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made in code have no resource entry, so getResourceEntryName throws
                // Resources.NotFoundException and the name is left off.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.webkit.WebView) {
            // valueOf gives "null" when no page is loaded; longer addresses are cut to 90
            // characters.
            String url = String.valueOf(((android.webkit.WebView) view).getUrl());
            line.append(" url=").append(url.length() > 90 ? url.substring(0, 90) + "..." : url);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
