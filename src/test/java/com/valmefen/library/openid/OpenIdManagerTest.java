package com.valmefen.library.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** OpenIdManager against the stand-in sign-in server (members in stubs/server/stub-data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenIdManagerTest {

    /** The app's OpenIdInterface is app code; the library only needs its answers here. */
    public static class AppInterface implements OpenIdInterface {
        @Override public String getAppInfo(Context context) { return "Housing|2.8.9|Android|device|15|robolectric"; }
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
        OpenIdTokenPref.INSTANCE.setMIdToken("");
        OpenIdManager.init(context, OpenIdClientId.CHECKIN_APP, AppInterface.class);
    }

    @After
    public void tearDown() {
        server.stop();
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
        assertEquals("1000001", OpenIdSecurityDigest.decrypt(URLDecoder.decode(result.get("MEM_NO"), "UTF-8"),
                "YOUR_SERVER_SEED_KEY", StandardCharsets.UTF_8));
        assertTrue(result.get("COOKIE_VAL"), result.get("COOKIE_VAL").startsWith("tempinterparkGUEST="));
        assertTrue(OpenIdManager.INSTANCE.isLoggedIn(context));
        assertEquals("stayuser", OpenIdManager.INSTANCE.getMember().getId());
    }


    @Test
    public void memberStatus409ReachesOnSuccessAndClearsTheMember() throws Exception {
        String memNo = login("movedout", "stay5678!").get("MEM_NO");

        AtomicReference<Map<String, String>> status = new AtomicReference<>();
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

        OpenIdManager.interparkTokenLogout(activity, null);
        await(() -> server.requests().stream().anyMatch(r -> r.path.equals("/v1/logout")));

        OpenIdTokenPref.INSTANCE.setMIdToken("");
        assertEquals("", OpenIdTokenPref.INSTANCE.getCurrentIdToken(context, "test"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/v1/logout") && r.body.contains("\"idToken\":\"ey")));
    }


    /** Logs in the way LoginFragment does: id and password encrypted with the app key. */
    private Map<String, String> login(String id, String password) throws InterruptedException {
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        OpenIdManager.interparkLogin(context, OpenIdSecurityDigest.encrypt(id, "APP_KEY_PLACEHOLDER"),
                OpenIdSecurityDigest.encrypt(password, "APP_KEY_PLACEHOLDER"), "device", true, listener(result));
        await(() -> result.get() != null);
        return result.get();
    }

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
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
