/*
 * Handles push-related work for the app from service start commands. Intents carrying a CMD extra
 * register or remove this device, or mark a message read, on the server; incoming push intents
 * trigger a fetch of the full message, which becomes a system notification. All of this runs in
 * onStartCommand, which only enqueues requests on the RequestManager queue, while onHandleIntent
 * later just completes the wakeful intent. Every request sends the same AI identity string,
 * dev_os, the stored registration ID and, when logged in, the member number. The registration ID
 * lives in a private SharedPreferences file named after this class and is rejected when saved
 * under another app version.
 */
package com.valmefen.app.stay.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.r;
import android.webkit.URLUtil;

import com.android.volley.p;
import com.android.volley.toolbox.m;
import com.android.volley.u;
import com.google.android.gms.b.b_2;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.activity.IntroActivity;
import com.valmefen.app.stay.b.ApiUrls;
import com.valmefen.app.stay.b.NotificationSettings;
import com.valmefen.app.stay.e.PushMessage;
import com.valmefen.app.stay.f.DeviceInfo;
import com.valmefen.app.stay.f.Logger;
import com.valmefen.app.stay.f.RequestManager;
import com.valmefen.app.stay.f.Session;
import com.valmefen.app.stay.receiver.GCMWakefulBroadcastReceiver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService subclass whose onStartCommand does the dispatching itself before handing the
 * intent to the base class.
 */
public class GCMIntentService extends IntentService {

    /**
     * The full class name serves as the log tag, as the worker name given to IntentService and as
     * the SharedPreferences file name, so getRegistrationId and saveRegistrationId share one file.
     */
    private static final String logTag = GCMIntentService.class.getName();

    public GCMIntentService() {
        super(logTag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        // Intents without a CMD extra go straight to the push message check below, and an unknown
        // CMD value matches no case and is ignored.
        if (intent.hasExtra("CMD")) {
            switch (intent.getStringExtra("CMD")) {
                case "RegDevice":
                    // Registration request, queued on the shared RequestManager queue and answered
                    // asynchronously; the response is only logged and errors only printed, so
                    // nothing retries.
                    RequestManager.getInstance(getBaseContext()).getRequestQueue().a(
                            new m(1, ApiUrls.DEVICE_URL, new p.b_2<String>() {
                                @Override
                                public void a(String response) {
                                    Logger.info(logTag, response);
                                }
                            }, new p.a_2() {
                                @Override
                                public void a(u error) {
                                    error.printStackTrace();
                                }
                            }) {

                                @Override
                                protected Map<String, String> p() {
                                    // When getRegistrationId returns empty (no stored ID, or one
                                    // saved under a version other than 150), the value from
                                    // b_2.a(getBaseContext()).a(...) is saved first, so the
                                    // getRegistrationId call for dev_key below reads it back; if
                                    // that call throws IOException nothing is saved and i() runs
                                    // instead.
                                    if (getRegistrationId().length() == 0) {
                                        try {
                                            saveRegistrationId(b_2.a(getBaseContext()).a("YOUR_GCM_SENDER_ID"));
                                        } catch (IOException e) {
                                            i();
                                        }
                                    }

                                    Map<String, String> params = new HashMap<>();
                                    params.put("CMD", "RegDevice");
                                    // AI joins fixed fields with '|': on an Android 8.0 device it
                                    // reads Housing|2.4.6|Android|<encoded device id>|8.0|<model>,
                                    // and the same string is built for every request in this
                                    // class.
                                    params.put("AI", "Housing|2.4.6|Android|" + DeviceInfo.encode(DeviceInfo.getDeviceId(getBaseContext()))
                                            + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL);
                                    // noti_status carries the same NotificationSettings.getStatus
                                    // value that the push branch below compares with "0" to decide
                                    // whether to unregister.
                                    params.put("noti_status", NotificationSettings.getStatus(getBaseContext()));
                                    params.put("dev_os", "android");
                                    params.put("dev_key", getRegistrationId());
                                    // mem_no is added only for a logged-in session, so a guest
                                    // registration is tied to no member.
                                    if (Session.getInstance(getBaseContext()).getLoginInfo().isLoggedIn()) {
                                        params.put("mem_no", Session.getInstance(getBaseContext()).getLoginInfo().getMember().getMemberNo());
                                    }

                                    return params;
                                }
                            }.a((Object) logTag)
                    );
                    break;
                case "DelDevice":
                    unregisterDevice();
                    break;
                case "SetMsgBoxRead":
                    // Marks one message read on the server; as with the other requests, the
                    // response is only logged.
                    RequestManager.getInstance(getBaseContext()).getRequestQueue().a(
                            new m(1, ApiUrls.MSG_BOX_URL, new p.b_2<String>() {
                                @Override
                                public void a(String response) {
                                    Logger.info(logTag, response);
                                }
                            }, new p.a_2() {
                                @Override
                                public void a(u error) {
                                    error.printStackTrace();
                                }
                            }) {

                                @Override
                                protected Map<String, String> p() {
                                    // The starting intent must carry a PushMessage extra under the
                                    // class's full name, the same key showNotification uses when
                                    // attaching the message to the IntroActivity intent; its
                                    // created value identifies the message to mark.
                                    PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushMessage.class.getName());

                                    Map<String, String> params = new HashMap<>();
                                    params.put("CMD", "SetMsgBoxRead");
                                    params.put("AI", "Housing|2.4.6|Android|" + DeviceInfo.encode(DeviceInfo.getDeviceId(getBaseContext()))
                                            + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL);
                                    // svc is sent with the message-box commands but not with the
                                    // device commands.
                                    params.put("svc", "Housing");
                                    params.put("created", pushMessage.getCreated());
                                    params.put("dev_os", "android");
                                    params.put("dev_key", getRegistrationId());
                                    if (Session.getInstance(getBaseContext()).getLoginInfo().isLoggedIn()) {
                                        params.put("mem_no", Session.getInstance(getBaseContext()).getLoginInfo().getMember().getMemberNo());
                                    }

                                    return params;
                                }
                            }.a((Object) logTag)
                    );
                    break;
            }
        }

        // Evaluated for every intent, including one that already ran a CMD case; a null result
        // leaves only the base-class handling.
        String messageType = b_2.a(getBaseContext()).a(intent);

        if (messageType != null) {
            switch (messageType) {
                case "gcm":
                    // When the stored notification status is "0", the message is not fetched and a
                    // DelDevice request goes out instead.
                    if (NotificationSettings.getStatus(getBaseContext()).equals("0")) {
                        unregisterDevice();
                    } else {
                        // The push intent itself carries only the message's created value in extra
                        // "c"; the full content is fetched with GetMsgBoxDetail and the
                        // notification is built from that response.
                        RequestManager.getInstance(getBaseContext()).getRequestQueue().a(
                                new m(1, ApiUrls.MSG_BOX_URL, new p.b_2<String>() {
                                    @Override
                                    public void a(String response) {
                                        Logger.info(logTag, Logger.format(response));
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);

                                            // Only res_code 0 yields a notification, and any other
                                            // code is dropped silently; a missing required field
                                            // makes getString throw, and the catch below then
                                            // skips the notification.
                                            if(jsonObject.getInt("res_code") == 0) {
                                                JSONObject resData = jsonObject.getJSONObject("res_data");

                                                String appId = resData.getString("app_id");
                                                String msgId = resData.getString("msg_id");

                                                String created = resData.getString("created");
                                                JSONObject content = resData.getJSONObject("content");

                                                // The ticker text comes from the app's string
                                                // resources, not from the server payload.
                                                String ticker = getString(R.string.notification_ticker);
                                                String title = content.getString("title");
                                                String message = content.getString("message");
                                                String linkUrl = content.getString("link");
                                                String linkLabel = content.getString("link_label");

                                                // bpImage arrives as text holding its own JSON
                                                // object and is parsed separately; without an image
                                                // key imageUrl is empty, which later fails
                                                // URLUtil.isValidUrl, so no picture style is
                                                // applied.
                                                JSONObject bpImage = new JSONObject(content.optString("bpImage"));
                                                String imageUrl = bpImage.optString("image");

                                                PushMessage pushMessage = new PushMessage();
                                                pushMessage.setAppId(appId);
                                                pushMessage.setMsgId(msgId);
                                                pushMessage.setCreated(created);
                                                pushMessage.setTicker(ticker);
                                                pushMessage.setTitle(title);
                                                pushMessage.setMessage(message);
                                                pushMessage.setImageUrl(imageUrl);
                                                pushMessage.setLinkUrl(linkUrl);
                                                pushMessage.setLinkLabel(linkLabel);

                                                showNotification(pushMessage);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new p.a_2() {
                                    @Override
                                    public void a(u error) {
                                        error.printStackTrace();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> p() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("CMD", "GetMsgBoxDetail");
                                        params.put("AI", "Housing|2.4.6|Android|" + DeviceInfo.encode(DeviceInfo.getDeviceId(getBaseContext()))
                                                + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL);
                                        params.put("svc", "Housing");
                                        // created comes from the push intent's "c" extra, which
                                        // names the message to fetch.
                                        params.put("created", intent.getStringExtra("c"));
                                        params.put("dev_os", "android");
                                        params.put("dev_key", getRegistrationId());
                                        if (Session.getInstance(getBaseContext()).getLoginInfo().isLoggedIn()) {
                                            params.put("mem_no", Session.getInstance(getBaseContext()).getLoginInfo().getMember().getMemberNo());
                                        }

                                        return params;
                                    }
                                }.a((Object) logTag)
                        );
                    }
                    break;
                default:
                    // Any other message type is only logged.
                    Logger.debug(logTag, messageType);
                    break;
            }
        }

        // The base class queues the intent for onHandleIntent on its worker thread; the requests
        // above are already enqueued by then.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // All work was started in onStartCommand, so the worker thread only reports the wakeful
        // intent complete to GCMWakefulBroadcastReceiver.
        GCMWakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds the notification on an AsyncTask background thread, where the image style can throw
     * IOException, then posts it from onPostExecute; the chosen style is kept on the PushMessage
     * between steps.
     */
    private void showNotification(PushMessage pushMessage) {
        Logger.info(logTag, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + pushMessage.toString());

        new AsyncTask<Void, Void, Notification>() {
            @Override
            protected Notification doInBackground(Void... params) {
                Notification notification = null;

                try {
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                    // PendingIntent, so a newer message replaces the PushMessage extra behind an
                    // older notification's tap target.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getBaseContext(), IntroActivity.class)
                            .putExtra(PushMessage.class.getName(), pushMessage), PendingIntent.FLAG_UPDATE_CURRENT);

                    r.d notificationBuilder = new r.d(getBaseContext())
                            .c(pushMessage.getTicker())
                            .d(Color.RED)
                            .a(R.mipmap.ic_notification)
                            .a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .a(pushMessage.getTitle())
                            .b(pushMessage.getMessage())
                            .a(pendingIntent)
                            .a(true)
                            .b(Color.WHITE)
                            .c(Notification.PRIORITY_MAX)
                            .e(Notification.VISIBILITY_PUBLIC);

                    // Only messages containing a line break get a style here; single-line text
                    // without an image keeps the plain layout and gets no link button.
                    if (pushMessage.getMessage().contains("\n")) { // bigText notification
                        pushMessage.setStyle(new r.c()
                                .a(pushMessage.getMessage()));
                    }

                    // A valid image URL replaces any style set just above, so an image message
                    // with several lines still uses this style.
                    if (URLUtil.isValidUrl(pushMessage.getImageUrl())) {
                        pushMessage.setStyle(new r.b_2()
                                .a(com.b.a.u.a(getBaseContext())
                                        .a(pushMessage.getImageUrl())
                                        .b()
                                )
                                .a(pushMessage.getMessage())
                        );
                    }

                    // The link button labelled with linkLabel is added only when a style was
                    // chosen, and it opens the same pendingIntent as tapping the notification.
                    if (pushMessage.getStyle() != null) {
                        notificationBuilder.a(pushMessage.getStyle());
                        notificationBuilder.a(new r.a_2(0, pushMessage.getLinkLabel(), pendingIntent));
                    }

                    notification = notificationBuilder.a();
                } catch (IOException e) {
                    // An IOException leaves notification null, so onPostExecute posts nothing.
                    e.printStackTrace();
                }

                return notification;
            }

            @Override
            protected void onPostExecute(Notification notification) {
                // Runs on the main thread; the enabled setting is checked at posting time, and the
                // fixed id 1 makes each new notification replace the previous one instead of
                // stacking.
                if (notification != null && NotificationSettings.isEnabled(getBaseContext())) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
                }
            }
        }.execute();
    }

    /**
     * Returns the stored ID only if it was saved under app version 150; an ID stored with
     * app_version 149, or with no version key (read as Integer.MIN_VALUE), comes back as "", which
     * makes RegDevice fetch and save a new one.
     */
    private String getRegistrationId() {
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        final SharedPreferences prefs = getSharedPreferences(logTag, Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.length() == 0) {
            Logger.info(logTag, "Registration not found.");
            registrationId = "";
        } else {
            int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);

            // a registration stored under another app version is treated as missing
            if (registeredVersion != 150) {
                Logger.info(logTag, "App version changed or registration expired.");
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Stores the ID together with version 150, the value getRegistrationId checks; apply writes to
     * disk asynchronously, but the next read through SharedPreferences already sees the new
     * values.
     */
    private void saveRegistrationId(String registrationId) {
        Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());

        final SharedPreferences prefs = getSharedPreferences(logTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("app_version", 150);
        editor.apply();
    }

    /**
     * Sends DelDevice with the current stored ID but keeps the local ID, so a later RegDevice can
     * reuse it; called for the DelDevice command and for pushes arriving while the notification
     * status is "0".
     */
    private void unregisterDevice() {
        RequestManager.getInstance(getBaseContext()).getRequestQueue().a(
                new m(1, ApiUrls.DEVICE_URL, new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        Logger.info(logTag, response);
                    }
                }, new p.a_2() {
                    @Override
                    public void a(u error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> p() {
                        Map<String, String> params = new HashMap<>();
                        params.put("CMD", "DelDevice");
                        params.put("AI", "Housing|2.4.6|Android|" + DeviceInfo.encode(DeviceInfo.getDeviceId(getBaseContext()))
                                + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL);
                        params.put("dev_os", "android");
                        params.put("dev_key", getRegistrationId());
                        if (Session.getInstance(getBaseContext()).getLoginInfo().isLoggedIn()) {
                            params.put("mem_no", Session.getInstance(getBaseContext()).getLoginInfo().getMember().getMemberNo());
                        }

                        return params;
                    }
                }.a((Object) logTag)
        );
    }
}
