/*
 * Application subclass that sets up the app's libraries at process start and tracks whether it is
 * in the background. onCreate registers itself for activity callbacks, starts the Braze wrapper,
 * creates the notification channel on API 26+, turns on Crashlytics and configures OpenIdManager.
 * A process-lifecycle observer sets checkMemberStatus again each time the app goes to the
 * background. Two activity callbacks share isBackground: saving state records whether the app has
 * a foreground process, and a later start of MainActivity clears MainActivity.isGuardClose if it
 * was in the background.
 */
package com.valmefen.app.stay.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.MainActivity;
import com.valmefen.app.stay.appboy.BrazeManager;
import com.valmefen.app.stay.openid.CheckInNowOpenIdInterfaceImpl;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.library.openid.OpenIdManager;
import com.valmefen.library.openid.token.OpenIdClientId;

import java.util.List;

public class AnalyticsApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	private Tracker mTracker;
	/**
	 * Written in onActivitySaveInstanceState and read in onActivityStarted; the other callbacks
	 * leave it alone.
	 */
	private boolean isBackground = false;

	/**
	 * Public and mutable, so other classes can reset it; the observer below sets it back to true
	 * on every ON_STOP.
	 */
	public boolean checkMemberStatus = true;

	private LifecycleObserver processLifecycleObserver = new LifecycleObserver()
	{
		// ProcessLifecycleOwner sends ON_STOP for the whole app, not for single activities, so
		// this fires when the app as a whole leaves the foreground.
		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		public void onBackground()
		{
			checkMemberStatus = true;
		}
	};

	private static final String LOG_TAG = AnalyticsApplication.class.getName();
	public static final String API_ID = "YOUR_SENDER_ID";

	public static final String NOTIFICATION_CHANNEL_ALL = "notificationChannelAll";
	public static final String NOTIFICATION_GROUP_GENERAL = "notificationGroupGeneral";
	/**
	 * Used as the display name of both the channel group and the single channel.
	 */
	public static final String NOTIFICATION_GROUP_NAME = "모든알림";

	/**
	 * Returns false only if a running process with this package name has foreground importance; a
	 * null process list or no match counts as background.
	 */
	private boolean isAppOnBackground(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses == null)
		{
			return true;
		}

		String packageName = context.getPackageName();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
			{
				return false;
			}
		}

		return true;
	}

	private void setNotificationChannelGroup()
	{
		// The token arrives asynchronously and is handed to Braze only on success; a failure is
		// logged and registration is skipped. Because onCreate calls this method only on API 26+,
		// this registration runs only there as well.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w("AnalyticsApplication", "Exception while registering FCM token with Braze.", task.getException());
							return;
						}

						BrazeManager.registerAppboyPushMessages(AnalyticsApplication.this, task.getResult());
					}
				});

		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
				// The group must exist before a channel can join it through setGroup.
				mNotificationManager.createNotificationChannelGroup(new NotificationChannelGroup(NOTIFICATION_GROUP_GENERAL, NOTIFICATION_GROUP_NAME));
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ALL, NOTIFICATION_GROUP_NAME, NotificationManager.IMPORTANCE_HIGH);
				channel.setGroup(NOTIFICATION_GROUP_GENERAL);
				channel.setLightColor(Color.RED);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				// High importance lets notifications on this channel alert and show on the lock
				// screen in full.
				mNotificationManager.createNotificationChannel(channel);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		// Installs the extra dex files on platforms without native multidex, before any class in
		// them is needed.
		MultiDex.install(this);
	}

	/**
	 * Synchronized so concurrent callers share one lazily built tracker instead of racing to
	 * create two.
	 */
	synchronized public Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_analytics_id));
			mTracker.enableExceptionReporting(true);
			// Screen views are not sent automatically, so screens must be reported to this tracker
			// explicitly.
			mTracker.enableAutoActivityTracking(false);
			mTracker.enableAdvertisingIdCollection(true);
		}

		return mTracker;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		// Taken while an activity saves state, which usually happens as it leaves the screen, so
		// it shows whether the app is heading to the background.
		isBackground = isAppOnBackground(this);
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		// Runs only when MainActivity starts after the app was last seen in the background.
		if (isBackground && activity instanceof MainActivity)
		{
			MainActivity.isGuardClose = false;
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{

	}

	@Override
	public void onActivityResumed(Activity activity)
	{

	}

	@Override
	public void onActivityPaused(Activity activity)
	{

	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Registered first so the activity callbacks above fire for every activity the app later
		// creates.
		registerActivityLifecycleCallbacks(this);

		// Braze is initialized before setNotificationChannelGroup, whose token callback registers
		// with Braze.
		BrazeManager.initializeAppboy(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			setNotificationChannelGroup();
		}

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		OpenIdManager.showLog(false);
		OpenIdManager.init(this, OpenIdClientId.CHECKIN_APP, CheckInNowOpenIdInterfaceImpl.class);
		// The device UUID is passed only as its SHA-256 hash.
		OpenIdManager.setEgsInfo(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(this)), "62");
		ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// Undoes the registration made at the end of onCreate.
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(processLifecycleObserver);
	}

}
