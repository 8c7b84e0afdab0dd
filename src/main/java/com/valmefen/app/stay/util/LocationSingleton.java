/*
 * Shares one location helper across screens. It checks the device location settings, starts
 * high-accuracy fused location updates for a caller's listener, and shows a cancellable progress
 * dialog tied to a 25 second timeout. All state sits in static fields, so the latest getInstance
 * or activateLocationService call decides which activity, interface, dialog and listener are used.
 * Cancelling the dialog stops updates and the timeout; if the timeout fires first, it closes the
 * dialog and shows a failure toast.
 */
package com.valmefen.app.stay.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.app.stay.widget.CustomProgressDialog;

public class LocationSingleton implements DialogInterface.OnCancelListener {
    private static final String LOG_TAG = LocationSingleton.class.getName();

    //geo code interval
    private static int GPS_EXPIRE_DURATION_TIME = 25;
    /**
     * Intervals are in seconds and multiplied by 1000 where used: updates come every 10 s and no
     * faster than 1 s, and the request and the dialog timeout both end after 25 s.
     */
    private static int GPS_INTERVAL_TIME = 10;
    private static int GPS_FASTEST_INTERVAL_TIME = 1;

    /**
     * All six fields are static, so the constructor's writes through this set class-wide values.
     * The activity stays held until a later getInstance call with a non-null interface replaces
     * it.
     */
    private static LocationSingleton mInstance;
    private static BaseInterface baseInterface;
    private static CustomProgressDialog customProgressDialog;
    private static AppCompatActivity activity;
    private static Handler mHandler;
    private static LocationListener locListener;


    private LocationSingleton(AppCompatActivity activity, BaseInterface baseInterface) {
        this.activity = activity;
        this.baseInterface = baseInterface;
        this.mHandler = new Handler();
    }

    /**
     * The latest call that gives an interface sets the activity and interface in use.
     */
    public static synchronized LocationSingleton getInstance(AppCompatActivity activity, BaseInterface baseInterface) {
        // After the first call, passing a null interface changes nothing, so the activity argument
        // is ignored and the earlier activity stays in use.
        if (mInstance == null)
            mInstance = new LocationSingleton(activity, baseInterface);
        else if (baseInterface != null) {
            LocationSingleton.activity = activity;
            LocationSingleton.baseInterface = baseInterface;
        }

        return mInstance;
    }

    public void activateLocationService(LocationListener _locListener) {
        locListener = _locListener;
        // Needs getInstance to have run with a non-null interface; with a null one this line
        // throws.
        if(baseInterface.getGoogleApiClient().isConnected()) {
            LocationRequest locationRequest = LocationRequest
                    .create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(GPS_INTERVAL_TIME * 1000)        // 10 seconds, in milliseconds
                    .setExpirationDuration(GPS_EXPIRE_DURATION_TIME * 1000)
                    .setFastestInterval(GPS_FASTEST_INTERVAL_TIME * 1000); // 1 second, in milliseconds

            if (mHandler == null)
                mHandler = new Handler();
            // Removing before posting keeps only one pending timeout, so repeated calls push it to
            // 25 s after the latest one.
            mHandler.removeCallbacks(mExpireDurationRunnable);
            mHandler.postDelayed(mExpireDurationRunnable, (GPS_EXPIRE_DURATION_TIME * 1000)); //지오코드 타임아웃 설정


            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(baseInterface.getGoogleApiClient(), builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();

                    // GPS state is checked before the settings status; when it reports off, no
                    // updates are requested whatever the status says.
                    if (Utils.isGpsServiceOn(LocationSingleton.activity)) {
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SERVICE_VERSION_UPDATE_REQUIRED:
                            case LocationSettingsStatusCodes.SERVICE_DISABLED:
                                Toast.makeText(activity, activity.getString(R.string.toast_msg_google_play_version), Toast.LENGTH_SHORT).show();
                                dismissDialog();
                                break;
                            // SUCCESS falls through, so both it and RESOLUTION_REQUIRED request
                            // updates without starting any resolution; the progress dialog and
                            // timeout keep running in both cases.
                            case LocationSettingsStatusCodes.SUCCESS:
                                // All location settings are satisfied. The client can
                                // initialize location requests here.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                LocationServices.FusedLocationApi.requestLocationUpdates(baseInterface.getGoogleApiClient(), locationRequest, locListener);
                                break;
                            // These failures show a toast but leave the dialog open; the pending
                            // timeout later closes it and adds its own failure toast.
                            case LocationSettingsStatusCodes.NETWORK_ERROR:
                            case LocationSettingsStatusCodes.INTERNAL_ERROR:
                            case LocationSettingsStatusCodes.INTERRUPTED:
                            case LocationSettingsStatusCodes.TIMEOUT:
                                Toast.makeText(activity, activity.getString(R.string.toast_msg_fail_get_location), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(activity, status.getStatusMessage(), Toast.LENGTH_SHORT).show();
                                dismissDialog();
                                break;
                        }

                    } else {
                        // The prompt only opens the system location settings screen; choosing no
                        // just closes it, and the timeout posted above stays pending.
                        dismissDialog();

                        //  GPS 설정창으로 유도
                        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(R.string.location_msg_require, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }, android.R.string.no, null);
                        alertDialogFragment.show(activity.getSupportFragmentManager(), getClass().getName());
                    }
                }
            });
        } else {
            //만약 구글 클라이언트가 연결되지 않은 상태라면 연결 후 기존의 프로그래스 바는 제거한다.
            baseInterface.getGoogleApiClient().connect();
            // No request or timeout is set on this path, so another call is needed once the client
            // has connected.
            dismissDialog();
        }
    }

    /**
     * 캔슬 시 GPS 확인 중이면 update 강제 제거
     * @param dialogInterface
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs when the progress dialog is cancelled, since showDialog registers this object as
        // its cancel listener; it removes the listener from the latest activation.
        if(locListener!=null){
            LocationServices.FusedLocationApi.removeLocationUpdates(baseInterface.getGoogleApiClient(), locListener);
        }

        removeExpireDurationEvent();
    }


    /**
     * GPS Location 요청의 만료시간 체크를 주시하는 핸들러(Runnable) 삭제
     */
    public void removeExpireDurationEvent() {
        if (mHandler != null)
            mHandler.removeCallbacks(mExpireDurationRunnable);
    }

    /**
     * Only closes the dialog and shows a toast; location updates requested earlier are not removed
     * here.
     */
    private final Runnable mExpireDurationRunnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_msg_fail_get_current_position), Toast.LENGTH_SHORT).show();
        }
    };

    public void dismissDialog() {
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
    }

    /**
     * A new dialog is made only when none exists or the current one is not showing, so repeated
     * calls while it is showing keep a single dialog.
     */
    public void showDialog() {
        if (customProgressDialog != null) {
            if (!customProgressDialog.isShowing())
                customProgressDialog = CustomProgressDialog.show(activity, null, null, true, true, this);
        } else {
            customProgressDialog = CustomProgressDialog.show(activity, null, null, true, true, this);
        }
    }
}
