/* Stand-in for the Braze (Appboy) SDK, which no registry here serves: keeps what the app tells it locally. Not the vendor's code. */
package com.appboy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.appboy.configuration.AppboyConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Turns a Braze push (data "_ab" = "true") into a notification that opens the app. */
public class AppboyFirebaseMessagingService {
    /** The channel AnalyticsApplication creates (its NOTIFICATION_CHANNEL_ALL). */
    public static final String NOTIFICATION_CHANNEL_ID = "notificationChannelAll";
    public static final String EXTRA_IS_BRAZE = "is_braze";

    /** The keys of Braze's own: the mark, title, body and deep link. */
    private static final java.util.Set<String> BRAZE_KEYS = new java.util.HashSet<>(java.util.Arrays.asList("_ab", "t", "a", "uri"));

    private static final AtomicInteger sNextNotificationId = new AtomicInteger(1);

    /** False when the message is not Braze's; otherwise posts the notification and returns true. */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (context == null || remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || !"true".equals(data.get("_ab"))) {
            return false;
        }
        AppboyConfig config = Appboy.getConfiguredConfig();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return true;
        }
        int notificationId = sNextNotificationId.getAndIncrement();

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(manager, config);
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // This stub reads only the title, body and deep-link keys. Braze's own handler also builds
        // images, action buttons and other content from the push data.
        String title = data.get("t");
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        CharSequence body = data.get("a");
        if (body != null && config != null && config.getPushHtmlRenderingEnabled()) {
            body = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(body.toString(), Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(body.toString());
        }
        builder.setSmallIcon(smallIcon(context, config))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true);
        if (config != null && config.getDefaultNotificationAccentColor() != null) {
            builder.setColor(config.getDefaultNotificationAccentColor());
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra(EXTRA_IS_BRAZE, true);
            // The campaign's own key-value pairs travel with the opened app, as Braze hands them on.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (!BRAZE_KEYS.contains(entry.getKey())) {
                    launch.putExtra(entry.getKey(), entry.getValue());
                }
            }
            String deepLink = data.get("uri");
            if (!TextUtils.isEmpty(deepLink)) {
                launch.setData(Uri.parse(deepLink));
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launch, flags));
        }

        manager.notify(notificationId, builder.build());
        return true;
    }

    private static void ensureChannel(NotificationManager manager, AppboyConfig config) {
        if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) {
            return;
        }
        String name = config == null ? null : config.getDefaultNotificationChannelName();
        manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                TextUtils.isEmpty(name) ? NOTIFICATION_CHANNEL_ID : name, NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** The config's small icon by name, else the app icon, else the system default. */
    private static int smallIcon(Context context, AppboyConfig config) {
        String name = config == null ? null : config.getSmallNotificationIcon();
        if (!TextUtils.isEmpty(name)) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        int appIcon = context.getApplicationInfo().icon;
        return appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon;
    }
}
