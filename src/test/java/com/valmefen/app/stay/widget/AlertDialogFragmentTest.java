/*
 * Shows an AlertDialogFragment over the in-app browser, recreates the activity as a rotation
 * would, and expects no fragment tagged "alert" afterwards.
 */
package com.valmefen.app.stay.widget;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.valmefen.app.stay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {
    @Test
    public void rotationWhileADialogShowsRecreatesTheScreenWithoutTheDialog() {
        ActivityController<InterparkInAppBrowser> screen = Robolectric.buildActivity(InterparkInAppBrowser.class,
                new Intent().putExtra(InterparkInAppBrowser.IN_APP_URL, "https://partner.example/hotel/7")).setup();
        new AlertDialogFragment(R.string.alert_msg_exception_error, android.R.string.ok, null)
                .show(screen.get().getSupportFragmentManager(), "alert");
        // Recreation restores saved fragments unless the dialog takes itself out.
        screen.recreate();
        // Idling runs the pending fragment transactions before the lookup.
        ShadowLooper.idleMainLooper();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("alert"));
    }
}
