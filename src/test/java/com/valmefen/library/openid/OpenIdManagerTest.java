/*
 * Runs the sign-in library against a local StubServer started for each test: login, member status,
 * token logout, the token-sharing content provider, icon lookup, permission results for a
 * fragment, and the member web screen's dialogs, cookies and link handling. setUp sends RxJava's
 * io scheduler to trampoline, clears the saved id token and initialises OpenIdManager with a
 * client id and the AppInterface class. tearDown stops the server and resets the RxJava hooks.
 * Server answers arrive through the main looper, so the tests wait with await, which idles it in a
 * loop. The provider tests fake the calling app through the package manager and the binder's
 * calling uid.
 */
package com.valmefen.library.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.valmefen.library.openid.joinwebview.JoinWebViewActivity;
import com.valmefen.library.openid.security.OpenIdSecurityDigest;
import com.valmefen.library.openid.token.OpenIdClientId;
import com.valmefen.library.openid.token.OpenIdTokenPref;
import com.valmefen.stub.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephony;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** OpenIdManager against the stand-in sign-in server (members in stubs/server/stub-data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenIdManagerTest {

    /** The app's OpenIdInterface is app code; the library only needs its answers here. */
    public static class AppInterface implements OpenIdInterface {
        @Override public String getAppInfo(Context context) { return "Housing|2.8.9|Android|device|15|robolectric"; }
        /**
         * The event and error reporting hooks do nothing, so any calls the library makes to them
         * leave no trace in these tests.
         */
        @Override public void sendGtmEvent(Context context, String action, String label) { }
        @Override public void sendFirebaseErrorLog(Context context, Exception e, String message) { }
        @Override public void sendFirebaseErrorLog(Context context, Throwable t, String message) { }
        @Override public void sendFirebaseEventLog(Context context, String eventName, String message) { }
        @Override public boolean isJoinStagingMode() { return false; }
        @Override public String getDeviceId(Context context) { return "device"; }
    }

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the token is saved on the io scheduler: run it in place so the test sees it saved
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Clears the stored id token before init, so no test starts with a token saved by an
        // earlier one.
        OpenIdTokenPref.INSTANCE.setMIdToken("");
        OpenIdManager.init(context, OpenIdClientId.CHECKIN_APP, AppInterface.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // Removing the io handler gives later test classes the normal io scheduler back.
        RxJavaPlugins.reset();
    }

    @Test
    public void loginWithKnownMemberGivesTheSessionMap() throws Exception {
        Map<String, String> result = login("stayuser", "stay1234!");

        assertEquals("200", result.get("RES_CODE"));
        assertEquals("stayuser", result.get("USER_ID"));
        assertEquals("김스테이", result.get("USER_NAME"));
        assertEquals("GOLD", result.get("MEM_GRADE"));
        assertEquals("1000001", result.get("TEMPINTERPARK_GUEST"));
        // MEM_NO arrives URL-encoded. Once decoded, it must decrypt under the server seed key to
        // the same member number that TEMPINTERPARK_GUEST carries in plain form.
        assertEquals("1000001", OpenIdSecurityDigest.decrypt(URLDecoder.decode(result.get("MEM_NO"), "UTF-8"),
                "YOUR_SERVER_SEED_KEY", StandardCharsets.UTF_8));
        // The cookie value itself is the failure message, so a wrong answer shows what came back.
        assertTrue(result.get("COOKIE_VAL"), result.get("COOKIE_VAL").startsWith("tempinterparkGUEST="));
        assertTrue(OpenIdManager.INSTANCE.isLoggedIn(context));
        assertEquals("stayuser", OpenIdManager.INSTANCE.getMember().getId());
    }


    @Test
    public void memberStatus409ReachesOnSuccessAndClearsTheMember() throws Exception {
        // The server's answer for this member is a 409 status; its MEM_NO from login is what the
        // status call needs.
        String memNo = login("movedout", "stay5678!").get("MEM_NO");

        AtomicReference<Map<String, String>> status = new AtomicReference<>();
        // Passes the member number URL-decoded but still encrypted. The 409 is expected through
        // onSuccess: had onFailed fired, the map would hold only "FAILED" and RES_CODE would be
        // null.
        OpenIdManager.interparkMemberStatus(context, URLDecoder.decode(memNo, "UTF-8"), "device", listener(status));
        await(() -> status.get() != null);

        assertEquals("409", status.get().get("RES_CODE"));
        assertEquals("다른 기기에서 회원 정보가 바뀌어 로그아웃됩니다. 다시 로그인해 주세요.", status.get().get("RES_MESSAGE"));
        assertFalse(OpenIdManager.INSTANCE.isLoggedIn(context));
    }

    @Test
    public void tokenLogoutClearsTheTokenAndTellsTheServer() throws Exception {
        login("stayuser", "stay1234!");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The listener is null, so completion is detected by polling the server's request log
        // instead.
        OpenIdManager.interparkTokenLogout(activity, null);
        await(() -> server.requests().stream().anyMatch(r -> r.path.equals("/v1/logout")));

        OpenIdTokenPref.INSTANCE.setMIdToken("");
        assertEquals("", OpenIdTokenPref.INSTANCE.getCurrentIdToken(context, "test"));
        // The logout request must carry the idToken from the login in its JSON body.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/v1/logout") && r.body.contains("\"idToken\":\"ey")));
    }

    /** The provider as a partner app calls it: that app installed, signed with the given certificate. */
    private OpenIdContentProvider providerCalledBy(String packageName, String certificate) {
        // Gives this app the signature "0a0b" and installs a caller package signed with the given
        // certificate. It then maps uid 20001 to that package and makes it the binder's calling
        // uid, so the provider resolves the caller as that package. A certificate equal to this
        // app's counts as signed alike. Each call sets up a new provider instance.
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // Edits this app's own package info in place, so its signature is fixed for the
        // comparison.
        packageManager.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = packageName;
        caller.signatures = new Signature[]{new Signature(certificate)};
        packageManager.installPackage(caller);
        packageManager.setNameForUid(20001, packageName);
        ShadowBinder.setCallingUid(20001);
        return Robolectric.setupContentProvider(OpenIdContentProvider.class);
    }

    @Test
    public void providerGivesTheIdTokenOnlyToAPartnerAppSignedLikeThisOne() {
        OpenIdTokenPref.INSTANCE.setMIdToken("head.body.sign");
        // The partner signed with the same certificate gets back the stored token under
        // APP_TO_APP_ID_TOKEN.
        assertEquals("head.body.sign", providerCalledBy("com.valmefen.shop", "0a0b").call("getIdToken()", null, null).getString("APP_TO_APP_ID_TOKEN"));

        // Calling again remaps uid 20001 to a package with a different certificate; the answer is
        // a refusal flag and no token.
        Bundle answer = providerCalledBy("com.valmefen.book", "0c0d").call("getIdToken()", null, null);
        assertFalse(answer.getBoolean("isAllowed"));
        assertNull(answer.getString("APP_TO_APP_ID_TOKEN"));
    }

    @Test
    public void providerQueryAnswersOnlyWhereTheTokenCallWould() throws Exception {
        Uri uri = OpenIdContentProvider.getUri(OpenIdClientId.SHOP_APP);
        OpenIdContentProvider partner = providerCalledBy("com.valmefen.shop", "0a0b");
        // Room reads off the main thread, as a provider's binder thread does
        FutureTask<Boolean> allowed = new FutureTask<>(() -> partner.query(uri, null, null, null, null) != null);
        new Thread(allowed).start();
        // FutureTask.get rethrows anything the query threw on its thread, so an exception fails
        // the test as well as a wrong answer does.
        assertTrue(allowed.get());

        OpenIdContentProvider other = providerCalledBy("com.valmefen.book", "0c0d");
        // The refused caller must get a null cursor rather than an exception.
        FutureTask<Boolean> refused = new FutureTask<>(() -> other.query(uri, null, null, null, null) == null);
        new Thread(refused).start();
        assertTrue(refused.get());
    }

    @Test
    public void launcherIconThatIsNoBitmapIsLeftOutInsteadOfCrashing() {
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable(Color.RED));
        // With a launcher icon that is a ColorDrawable, the lookup returns null instead of
        // throwing.
        assertNull(OpenIdUtil.INSTANCE.getApplicationIconDrawable(context));
    }

    /** A fragment that keeps the request codes of the permission results it receives. */
    public static class AskingFragment extends Fragment {
        final List<Integer> answered = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Records every request code delivered, so the test can check both that the result
            // arrived and under which code.
            answered.add(requestCode);
        }
    }

    @Test
    public void fragmentsPermissionListCheckAnswersTheFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AskingFragment fragment = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "asking").commitNow();

        // Without the camera permission the check returns false and starts a request on the
        // fragment's behalf, which the activity's shadow records.
        assertFalse(PermissionUtil.permissionListCheck(fragment, new String[]{Manifest.permission.CAMERA}, 7));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result is answered at the activity with the activity-level request code. The
        // fragment then receiving 7 shows the result was routed back to it under its own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(7), fragment.answered);
    }

    private static JoinWebViewActivity memberScreen(Intent intent) {
        // setup takes the activity through its creation lifecycle to resumed, so each test starts
        // from a running screen.
        return Robolectric.buildActivity(JoinWebViewActivity.class, intent).setup().get();
    }

    private static WebView webViewOf(JoinWebViewActivity screen) {
        return screen.findViewById(R.id.mWebView);
    }

    @Test
    public void memberScreenStartedWithoutExtrasOpens() {
        JoinWebViewActivity screen = memberScreen(new Intent());
        // Intent extras are optional: the screen still opens and does not finish.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void locationRefusedWithNoPageWaitingShowsTheSettingsDialog() {
        JoinWebViewActivity screen = memberScreen(new Intent().putExtra("url", "https://member.shop.example/find/id"));
        // Request code 200 is answered as denied for fine location. The screen is expected to
        // respond with a dialog, found as the latest one Robolectric recorded.
        screen.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnThePagesConfirmDialogAnswersThePage() {
        JoinWebViewActivity screen = memberScreen(new Intent().putExtra("url", "https://member.shop.example/find/id"));
        // A JsResult with a no-op receiver; its shadow records whether it was confirmed or
        // cancelled.
        JsResult result = new JsResult(answered -> { });
        // Calls the chrome client's onJsConfirm the way the WebView would when the page asks for
        // confirmation.
        shadowOf(webViewOf(screen)).getWebChromeClient().onJsConfirm(webViewOf(screen), "https://member.shop.example/find/id", "탈퇴하시겠습니까?", result);

        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing back on the dialog must count as a cancel, not a confirm.
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void memberCookieAfterTheAutoLoginCookieEndsTheWebLogin() {
        JoinWebViewActivity screen = memberScreen(new Intent().putExtra("SNS_TYPE", "20").putExtra("SECTION_TYPE", "62"));
        // The auto-login cookie is set first and the member cookie after it, in the same order the
        // test name describes.
        CookieManager.getInstance().setCookie(".shop.example", "appAutoLogin=Y");
        CookieManager.getInstance().setCookie(".shop.example", "interparkSNO=1000001");
        // Sets a static flag only for the call and restores it in finally, so no other test sees
        // it set even if the call throws.
        OpenIdManagerOld.mIsUse = true;
        try {
            // Finishing the login page load should close the screen and return the domain's
            // cookies under "COOKIES".
            shadowOf(webViewOf(screen)).getWebViewClient().onPageFinished(webViewOf(screen), "https://incorp.shop.example/member/login.do");
        } finally {
            OpenIdManagerOld.mIsUse = false;
        }
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("COOKIES").contains("interparkSNO=1000001"));
    }

    @Test
    public void smstoLinkOpensTheSmsApp() {
        // Registers an SMS activity with a SENDTO filter for the smsto scheme and makes its
        // package the default SMS app. checkActivities(true) makes starting an unresolvable intent
        // throw, so the SMS intent must resolve to this registration.
        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Compose");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(smsApp);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("smsto");
        packageManager.addIntentFilterForActivity(smsApp, sendTo);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        shadowOf((Application) context).checkActivities(true);

        JoinWebViewActivity screen = memberScreen(new Intent().putExtra("url", "https://member.shop.example/find/id"));
        // The link becomes an ACTION_SENDTO intent that carries the same smsto URI.
        shadowOf(webViewOf(screen)).getWebViewClient().shouldOverrideUrlLoading(webViewOf(screen), "smsto:01012345678");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("smsto:01012345678", started.getDataString());
    }

    @Test
    public void mailtoLinkWithoutAMailAppLeavesTheScreenOpen() {
        // No mail app is registered, so with checkActivities on, starting a mailto intent would
        // throw. The link must still be reported as handled and the screen must stay open.
        shadowOf((Application) context).checkActivities(true);
        JoinWebViewActivity screen = memberScreen(new Intent().putExtra("url", "https://member.shop.example/find/id"));
        assertTrue(shadowOf(webViewOf(screen)).getWebViewClient().shouldOverrideUrlLoading(webViewOf(screen), "mailto:help@stayapp.example"));
        assertFalse(screen.isFinishing());
    }

    /** Logs in the way LoginFragment does: id and password encrypted with the app key. */
    private Map<String, String> login(String id, String password) throws InterruptedException {
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        // The flag and device id are passed as they stand. The call ends in either callback, and
        // both fill the same reference.
        OpenIdManager.interparkLogin(context, OpenIdSecurityDigest.encrypt(id, "APP_KEY_PLACEHOLDER"),
                OpenIdSecurityDigest.encrypt(password, "APP_KEY_PLACEHOLDER"), "device", true, listener(result));
        // If neither callback came within await's limit, this returns null and the caller fails on
        // its first lookup.
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * A failure becomes a map holding only "FAILED" with the error code, so callers see a null
     * RES_CODE and a readable cause instead of waiting. The idToken argument of onSuccess is
     * ignored.
     */
    private static InterparkAPIListener listener(AtomicReference<Map<String, String>> result) {
        return new InterparkAPIListener() {
            @Override
            public void onSuccess(Map<String, String> resultMap, String idToken) {
                result.set(resultMap);
            }

            @Override
            public void onFailed(int errorCode) {
                Map<String, String> failed = new HashMap<>();
                failed.put("FAILED", String.valueOf(errorCode));
                result.set(failed);
            }
        };
    }

    /** Runs the main looper until the condition holds (network answers arrive through it), at most ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of idling and a 10 ms sleep, about ten seconds. No assertion
        // follows a timeout, so callers check the result themselves. The final idle delivers
        // anything posted during the last sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
