/*
 * Checks DeviceUtil's screen and network helpers on a Robolectric device fixed at 360x640 dp and
 * xxhdpi, where one dp is three pixels. The expected sizes follow from that scale. The Wi-Fi check
 * is driven by adding transport types to the active network's capabilities through Robolectric
 * shadows.
 */
package com.valmefen.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class DeviceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dpAndPxConvertAtTheScreenDensity() {
        // At 3 px per dp, 10 dp gives 30 px, and below 300 px gives 100 dp.
        assertEquals(30, DeviceUtil.dpToPx(context, 10));
        assertEquals(100, DeviceUtil.pxToDp(context, 300));
        assertEquals(1080, DeviceUtil.getDeviceWidth(context));
    }

    @Test
    public void displayHeightLeavesOutTheStatusBar() {
        // 72 px is 24 dp at this density.
        assertEquals(72, DeviceUtil.getStatusBarHeight(context));
        assertEquals(1920 - 72, DeviceUtil.getDisplayHeight(context));
        // A null context is expected to give 0 and not to throw.
        assertEquals(0, DeviceUtil.getDisplayHeight(null));
    }

    @Test
    public void wifiIsToldFromTheActiveNetworksTransport() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The capabilities are registered for the current active network, so isWifi has to read
        // that network's transports.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertFalse(DeviceUtil.isWifi(context));

        // Cellular is still present when Wi-Fi is added. The check is expected to become true, so
        // a network with both transports counts as Wi-Fi.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(DeviceUtil.isWifi(context));
    }
}
