/*
 * Checks KeyboardUtils under Robolectric against a plain Activity. It covers a visibility listener
 * driven by global-layout passes, the keyboard-height estimate used when the visible frame shows
 * no keyboard, and forced hiding of the soft input. Robolectric shows no real keyboard, so the
 * tests feed layout passes and visible frames by hand and read the input state from the
 * InputMethodManager shadow.
 */
package com.valmefen.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardUtilsTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a fresh
     * activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void visibilityListenerHearsOnlyChanges() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        List<Boolean> heard = new ArrayList<>();
        // Records each value the listener receives, in order.
        KeyboardUtils.SoftKeyboardToggleListener listener = heard::add;

        KeyboardUtils.addKeyboardToggleListener(activity, listener);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Neither pass changes the keyboard. The first pass reports the starting state, false, and
        // the second is expected to be dropped because nothing changed.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Removal takes no activity, so the registration is held by KeyboardUtils itself and has
        // to be undone here.
        KeyboardUtils.removeKeyboardToggleListener(listener);

        assertEquals(List.of(false), heard);
    }

    @Test
    public void hiddenKeyboardUnderTheStatusBarGetsTheEstimatedHeight() {
        int screen = DeviceUtil.getDeviceHeight(activity);
        int statusBar = DeviceUtil.getStatusBarHeight(activity);
        View content = new View(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                // The visible frame runs from just under the status bar to the bottom of the
                // screen, so no space is taken by a keyboard.
                outRect.set(0, statusBar, 320, screen);
            }
        };
        // The estimate is 40% of the height left after the status and navigation bars, truncated
        // to int. If those were 1920, 72 and 96 px, (1920 − 72 − 96) × 0.4 = 700.8, which
        // truncates to 700.
        int estimate = (int) ((screen - statusBar - DeviceUtil.getNavigationBarHeight(activity)) * 0.4);
        assertEquals(estimate, KeyboardUtils.getKeyboardHeight(activity, content, true));
    }

    @Test
    public void forceCloseHidesTheKeyboard() {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(field, 0);
        // This precondition must hold, or the later false would prove nothing.
        assertTrue(shadowOf(manager).isSoftInputVisible());

        KeyboardUtils.forceCloseKeyboard(field);

        assertFalse(shadowOf(manager).isSoftInputVisible());
    }
}
