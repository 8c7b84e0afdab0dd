/*
 * Keeps the device's Google Play advertising ID and its limit-ad-tracking flag in static fields
 * that any caller can read through the getters. updateAdId starts a new thread that runs
 * updateAdIdSynchronized, which asks Play Services for the values and stores them. The getters
 * return null and false until such a call succeeds. Failures are only logged, so earlier values
 * stay in place.
 */
package kr.co.quatavo;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
	private static final String TAG = "QuatavoSDK";

	/**
	 * Set to true by the first successful store and never reset.
	 */
	private static boolean hasAdvertisingId = false;
	private static String adId;
	private static boolean isLimitAdTrackingEnabled;

	private AdvertisingIdHelper() {
	}

	public static String getAdId() {
		return adId;
	}

	public static boolean hasAdvertisingId() {
		return hasAdvertisingId;
	}

	public static boolean isLimitAdTrackingEnabled() {
		return isLimitAdTrackingEnabled;
	}

	private static void setAdInfo(String adId, boolean isLimitAdTrackingEnabled) {
		// Writes only when nothing is cached yet or when the ID or flag differs from the cached
		// pair.
		if (AdvertisingIdHelper.adId == null
				|| !AdvertisingIdHelper.adId.equals(adId)
				|| AdvertisingIdHelper.isLimitAdTrackingEnabled != isLimitAdTrackingEnabled) {
			AdvertisingIdHelper.adId = adId;
			AdvertisingIdHelper.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
			hasAdvertisingId = true;
		}
	}

	public static void updateAdIdSynchronized(final Context context) {
		// The Play Services lookup blocks, so a call on the main thread returns at once and
		// updates nothing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e(TAG,
					"cannot update advertising id from main thread!");
			return;
		}
		try {
			final AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			setAdInfo(advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
		} catch (IOException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (Exception e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		}
	}

	public static void updateAdId(final Context context) {
		// Fire-and-forget: callers get no signal when the update finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateAdIdSynchronized(context);
			}
		}).start();
	}
}
