/*
 * Base activity that holds the shared handling for web-view image upload, the Google API location
 * client, runtime permission results and activity results for the screens built on it. The Google
 * API client is built in onCreate, connected in onStart and disconnected in onStop. onStart also
 * runs the member token check, but only when a saved session exists and the application flag is
 * set, and it clears that flag first. An image upload starts in imageUploadTrigger, which stores
 * the web view. The camera or gallery result then arrives in onActivityResult, is converted to
 * Base64 off the main thread in getImgFromApp, and is passed to the page's GetImgFromApp
 * JavaScript function. Setters register the callbacks and the static BASE_INTERFACE that result
 * and permission handling later call.
 */
package com.valmefen.app.stay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appboy.Appboy;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.application.AnalyticsApplication;
import com.valmefen.app.stay.consts.GACConst;
import com.valmefen.app.stay.consts.UrlConst;
import com.valmefen.app.stay.fragment.LoginFragment;
import com.valmefen.app.stay.fragment.SettingFragment;
import com.valmefen.app.stay.interfaces.BaseInterface;
import com.valmefen.app.stay.interfaces.CurrentLocationCallback;
import com.valmefen.app.stay.interfaces.SendImageCallback;
import com.valmefen.app.stay.util.Logger;
import com.valmefen.app.stay.util.OnShowUploadTypeSelectDialog;
import com.valmefen.app.stay.util.PermissionUtil;
import com.valmefen.app.stay.util.SessionDBSingleton;
import com.valmefen.app.stay.util.UpDownloadManager;
import com.valmefen.app.stay.util.Utils;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.app.stay.widget.CustomProgressDialog;
import com.valmefen.library.cameraview.util.CaptureUtil;
import com.valmefen.library.openid.InterparkAPIListener;
import com.valmefen.library.openid.OpenIdConfig;
import com.valmefen.library.openid.OpenIdManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String LOG_TAG = BaseActivity.class.getSimpleName();
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop; a failed connection or a
	 * successful resolution result reconnects it.
	 */
	protected GoogleApiClient googleApiClient;
	/**
	 * Web view stored by imageUploadTrigger; getImgFromApp sends the Base64 image to it, and it
	 * stays null until the first trigger.
	 */
	private WebView mWebView;
	private SendImageCallback sendImageCallback;
	private CurrentLocationCallback currentLocationCallback;

	/**
	 * Static, so the last value passed to setBaseInterface is shared by every instance;
	 * onActivityResult uses it to open the main or event URL.
	 */
	public static BaseInterface BASE_INTERFACE;
	public ValueCallback<Uri> valueCallback;
	/**
	 * Pending file-chooser callback, set outside this class; onActivityResult gives it the chosen
	 * URIs or null and then clears it, so a later result does not reuse it.
	 */
	public ValueCallback<Uri[]> valueCallbacks;

	/**
	 * Asks the member-status service about the stored member number (URL-decoded as UTF-8) and the
	 * SHA-256 of the device UUID. A 409 or 410 code shows a dialog whose OK removes the session,
	 * sets the user attribute housing_and_login to N and removes all cookies. Any other code
	 * stores COOKIE_VAL, if present, in the session and passes its pipe-separated parts to
	 * Utils.setLoginCookie.
	 */
	private void checkTokenValidation() {
		SessionDBSingleton sessionDBSingleton = SessionDBSingleton.getInstance(this);
		String memNo = sessionDBSingleton.getSessionDBQuery().select().getMemNo();

		try {
			OpenIdManager.interparkMemberStatus(this, URLDecoder.decode(memNo, "UTF-8"), Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(this)), new InterparkAPIListener() {

				@Override
				public void onFailed(int error) {
					Log.e(LOG_TAG, "interparkMemberStatus onFailed : " + error);
				}

				@Override
				public void onSuccess(Map<String, String> resultmap, String responseString) {
					try {
						Logger.i(LOG_TAG, responseString);
						// A missing or empty result changes nothing, so the existing session and
						// cookies stay as they are.
						if (resultmap == null || resultmap.isEmpty()) {
							return;
						}

						String RES_CODE = resultmap.get("RES_CODE");
						if (!TextUtils.isEmpty(RES_CODE) && (RES_CODE.equals("409") || RES_CODE.equals("410"))) {
							AlertDialogFragment alertDialogFragment = new AlertDialogFragment(resultmap.get("RES_MESSAGE"), android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SessionDBSingleton.getInstance(BaseActivity.this.getApplicationContext()).getSessionDBQuery().delete();
									Appboy.getInstance(BaseActivity.this).getCurrentUser().setCustomUserAttribute("housing_and_login", "N");
									SessionDBSingleton.getInstance(BaseActivity.this.getApplicationContext()).getSessionDBQuery().delete();
									CookieManager cookieManager = CookieManager.getInstance();
									cookieManager.removeAllCookie();
								}
							});
							// Not cancelable, so the user can only leave the dialog through OK,
							// which clears the session.
							alertDialogFragment.setCancelable(false);
							alertDialogFragment.show(getSupportFragmentManager(), getClass().getName());
						} else {
							String cookieValue = resultmap.get("COOKIE_VAL");
							if (cookieValue != null && !cookieValue.isEmpty()) {
								SessionDBSingleton.getInstance(BaseActivity.this).getSessionDBQuery().updateCookieVal(cookieValue);
								try {
									// Example: "a|b|c" becomes the three parts a, b and c; the
									// pipe is escaped because a bare "|" regex matches the empty
									// string and would split between every character.
									String[] cookieParts = cookieValue.split("\\|");
									Utils.setLoginCookie(getApplicationContext(), cookieParts);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the image file to Base64 on an IO thread while a progress dialog shows. On the main
	 * thread it then hands the result to the page's GetImgFromApp function and deletes the file
	 * from the cache directory. An empty path returns before any dialog appears.
	 */
	private void getImgFromApp(String thumbImagePath) {
		if (TextUtils.isEmpty(thumbImagePath)) {
			return;
		}

		CustomProgressDialog progressDialog = CustomProgressDialog.show(BaseActivity.this, null, null, true, true, null);
		progressDialog.show();
		Observable<String> observable = Observable.fromCallable(() -> {
			// Stays empty when conversion throws or yields nothing, so the subscriber shows the
			// failure toast instead of calling the page.
			String base64 = "";
			try {
				String converted = CaptureUtil.convertFilePathToBase64(BaseActivity.this, thumbImagePath);
				if (!TextUtils.isEmpty(converted)) {
					base64 = converted;
				}
			} catch (Exception e) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(BaseActivity.this, getResources().getString(R.string.toast_msg_fail_upload_image), Toast.LENGTH_LONG).show();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			return base64;
		});
		observable.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(base64 -> {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (mWebView != null && base64 != null && !TextUtils.isEmpty(base64)) {
					// The Base64 text is placed inside single quotes as the JavaScript argument.
					mWebView.loadUrl("javascript:GetImgFromApp('" + base64 + "')");
				} else {
					Toast.makeText(BaseActivity.this, getResources().getString(R.string.toast_msg_fail_upload_image), Toast.LENGTH_LONG).show();
				}
				// Deletion is attempted whether or not the page received the image.
				CaptureUtil.deleteCacheFile(getCacheDir(), thumbImagePath);
			}, e -> {
				FirebaseCrashlytics.getInstance().recordException(e);
			});
	}

	/**
	 * Remembers the web view for getImgFromApp and shows the camera-or-gallery choice; hiding the
	 * keyboard when that dialog shows uses the same web view's window token.
	 */
	public void imageUploadTrigger(WebView webView) {
		mWebView = webView;
		UpDownloadManager.showUploadTypeSelectDialog(BaseActivity.this, new UpDownloadManager.WebImageTrigger(), new OnShowUploadTypeSelectDialog() {
			@Override
			public void onShow() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

		switch (requestCode) {
			// image taken with the camera
			case UpDownloadManager.REQ_CAMERA_WEB_IMAGE_TRIGGER : {
				if (resultCode == Activity.RESULT_OK) {
					// The capture screen returns the saved file path under the image_path extra.
					String imgPath = data.getStringExtra("image_path");
					getImgFromApp(imgPath);
				}
				break;
			}

			// image picked from the gallery
			case UpDownloadManager.REQ_SINGLE_PICK_WEB_IMAGE_TRIGGER : {
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<String> paths = data.getStringArrayListExtra("single_pick_data");
					// Only the first picked path is used.
					String imgPath = paths.get(0);
					getImgFromApp(imgPath);
				}
				break;
			}

			// web file chooser; falls through to the reconnect check below
			case PermissionUtil.REQ_CODE_FILE_CHOOSER : {
				if (resultCode == Activity.RESULT_OK) {
					// parseResult turns the result intent into the URI array that the page's file
					// input expects.
					valueCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					valueCallbacks = null;
				} else if (resultCode == Activity.RESULT_CANCELED) {
					valueCallbacks.onReceiveValue(null);
					valueCallbacks = null;
				}
			}

			// Google API client resolution
			case GACConst.REQUEST_RESOLVE_ERROR : {
				if (resultCode == Activity.RESULT_OK) {
					// Connects only when the client is neither connecting nor connected, so a
					// connection already in progress is not restarted.
					if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
						googleApiClient.connect();
					}
				}
				break;
			}

			// JoinWebViewActivity: the SNS login finished (OpenIdManager.interparkOtpLogin), home, an event page or a withdrawal
			case OpenIdConfig.REQUEST_CODE_JOIN_WEB_VIEW : {
				// A cancelled result, or one without data, leaves the current screen unchanged.
				if (resultCode != Activity.RESULT_OK || data == null) {
					break;
				}
				// The checks run in order, so a login result takes precedence over the withdrawal,
				// home and event flags; every attached LoginFragment receives the serialized
				// result map.
				if (data.hasExtra(OpenIdConfig.EXTRA_LOGIN_RESULT)) {
					for (Fragment fragment : getSupportFragmentManager().getFragments()) {
						if (fragment instanceof LoginFragment) ((LoginFragment) fragment).login((Map<String, String>) data.getSerializableExtra(OpenIdConfig.EXTRA_LOGIN_RESULT), true);
					}
				} else if (data.getBooleanExtra("IS_WITHDRAW", false)) {
					SettingFragment.logout(this);
				} else if (data.getBooleanExtra("MOVE_TO_HOME", false)) {
					BASE_INTERFACE.openUrl(UrlConst.URL_MAIN);
				} else if (data.getBooleanExtra("GO_TO_EVENT", false)) {
					BASE_INTERFACE.openUrl(data.getStringExtra("url"));
				}
				break;
			}
		}
	}
	
/* For GAC Start ---------------------------------------------------------------------------------------- */
	@Override
	public void onConnected(Bundle dataBundle) {
		Logger.w(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.w(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, GACConst.REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution screen cannot be started, the client just retries the
				// connection.
				googleApiClient.connect();
			}
		} else {
			// Without a resolution, the error code reaches a dialog fragment through its arguments
			// bundle.
			GACConst.GACDialogFragment fragment = new GACConst.GACDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("error_code", result.getErrorCode());
			fragment.setArguments(bundle);
			fragment.show(getSupportFragmentManager(), GACConst.GACDialogFragment.class.getName());
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.w(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + cause);
	}
/* For GAC End ---------------------------------------------------------------------------------------- */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requests only the location API and routes connection events to this activity's three
		// callbacks.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with activateApp in onResume.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// camera permission for image upload
			case UpDownloadManager.REQ_PERMISSION_CAMERA_WEB_IMAGE_TRIGGER : {
				// Once the camera permission is granted, the capture starts right away; otherwise
				// the user is pointed to the settings alert.
				if (PermissionUtil.isAllGranted(grantResults)) {
					UpDownloadManager.getImageFromCamera(BaseActivity.this, new UpDownloadManager.WebImageTrigger());
				} else {
					PermissionUtil.showCameraPermissionSettingAlert(this);
				}
				break;
			}
			// storage permission for gallery upload
			case UpDownloadManager.REQ_PERMISSION_EXT_STORAGE_WEB_IMAGE_TRIGGER : {
				if (PermissionUtil.isAllGranted(grantResults)) {
					UpDownloadManager.getImageFromGallery(BaseActivity.this, new UpDownloadManager.WebImageTrigger());
				} else {
					PermissionUtil.showExternalStoragePermissionSettingAlert(this);
				}
				break;
			}
			// storage permission for the file picker
			case PermissionUtil.REQ_PERMISSION_FILE_CHOOSER : {
				// A grant does nothing here; only a denial shows the settings alert.
				if (!PermissionUtil.isAllGranted(grantResults)) {
					PermissionUtil.showExternalStoragePermissionSettingAlert(this);
				}
				break;
			}
			case PermissionUtil.PERMISSION_SEND_PICTURE : {
				// Without a registered callback the result is ignored, and a denial is never
				// reported to the callback.
				if (sendImageCallback != null) {
					if (PermissionUtil.isAllGranted(grantResults)) {
						sendImageCallback.sendImageCallback();
					}
				}
				break;
			}
			// location permission
			case PermissionUtil.PERMISSION_LOCATION : {
				// Unlike the picture case, the location callback is told about both a grant (true)
				// and a denial (false).
				if (currentLocationCallback != null) {
					if (PermissionUtil.isAllGranted(grantResults)) {
						currentLocationCallback.setCurrentLocationCallback(true);
					} else {
						currentLocationCallback.setCurrentLocationCallback(false);
					}
				}
			}
			default :
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The status check needs a saved session and the application's checkMemberStatus flag. The
		// flag is cleared before the check, and because it lives on the shared application object,
		// later onStart calls in any activity do not repeat the check.
		if (SessionDBSingleton.getInstance(getApplicationContext()).getSessionDBQuery().isExist()) {
			if (getApplicationContext() != null) {
				if (((AnalyticsApplication) getApplicationContext()).checkMemberStatus == true) {
					((AnalyticsApplication) getApplicationContext()).checkMemberStatus = false;
					checkTokenValidation();
				}
			}
		}

		// Connects on every start and onStop disconnects, so the client is connected only between
		// those two callbacks.
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		googleApiClient.disconnect();
	}

	/**
	 * Replaces the shared static interface, including one set by another activity.
	 */
	public void setBaseInterface(BaseInterface baseInterface) {
		BASE_INTERFACE = baseInterface;
	}

	public void setSendImageCallback(SendImageCallback sendImageCallback) {
		this.sendImageCallback = sendImageCallback;
	}

	public void setCurrentLocationCallback(CurrentLocationCallback currentLocationCallback) {
		this.currentLocationCallback = currentLocationCallback;
	}
}
