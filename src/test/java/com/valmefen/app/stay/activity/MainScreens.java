package com.valmefen.app.stay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valmefen.app.stay.R;
import com.valmefen.app.stay.consts.FCMConst;
import com.valmefen.app.stay.util.SessionDBSingleton;

import com.valmefen.library.openid.InterparkAPIListener;
import com.valmefen.library.openid.OpenIdManager;
import com.valmefen.library.openid.security.OpenIdSecurityDigest;
import com.valmefen.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Test support: the main screen as the app opens it for a member or a guest, and the screens over it. */
public final class MainScreens {
    /** The member that the stand-in server's data (stub-data.json) knows. */
    public static final String MEMBER_NAME = "김스테이";

    private MainScreens() {
    }

    /** The stand-in server for the length of a test (a JUnit rule). */
    public static final class Server extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            server = StubServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The running server, whose answers a test may change. */
        public StubServer stub() {
            return server;
        }

        public List<StubServer.Request> requests(String path) {
            return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
        }
    }

    /**
     * The main screen after the push agreement was answered, with the session row written as the
     * login screen writes it from the sign-in server's answer (member) or none (guest).
     */
    public static MainActivity start(boolean member) {
        Application app = RuntimeEnvironment.getApplication();
        FCMConst.setPushAgreement(app, false);
        SessionDBSingleton.SessionDBQuery session = SessionDBSingleton.getInstance(app).getSessionDBQuery();
        if (member) {
            Map<String, String>[] login = new Map[1];
            OpenIdManager.interparkLogin(app, OpenIdSecurityDigest.encrypt("stayuser", "APP_KEY_PLACEHOLDER"),
                    OpenIdSecurityDigest.encrypt("stay1234!", "APP_KEY_PLACEHOLDER"), "device", true, new InterparkAPIListener() {
                        @Override
                        public void onSuccess(Map<String, String> result, String idToken) {
                            login[0] = result;
                        }

                        @Override
                        public void onFailed(int error) {
                        }
                    });
            try {
                waitFor(() -> login[0] != null);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            session.insert(login[0].get("USER_ID"), login[0].get("USER_NAME"), login[0].get("MEM_NO"),
                    login[0].get("TEMPINTERPARK_GUEST"), login[0].get("COOKIE_VAL"));
        } else {
            session.delete();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        return main;
    }

    /**
     * Opens the right drawer by the footer's menu button and returns its menu. The drawer slides
     * while the window draws, so the frames are drawn here (a Robolectric window has no surface).
     */
    public static RecyclerView openDrawer(MainActivity main) {
        main.findViewById(R.id.main_footer_menu_more).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
        settle();
        if (!main.<DrawerLayout>findViewById(R.id.main_drawer).isDrawerOpen(GravityCompat.END)) {
            throw new AssertionError("the drawer did not open");
        }
        return main.findViewById(R.id.main_right_menu);
    }

    /** Runs the main looper (and its animations) to rest. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper until the condition holds: the server's answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        IntroActivityTest.waitFor(condition);
    }

    /** Clicks the first view under root whose text is the given string resource. */
    public static void click(View root, int text) {
        View view = find(root, root.getResources().getString(text));
        if (view == null) {
            throw new AssertionError("no view shows " + root.getResources().getString(text));
        }
        (view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent()).performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
