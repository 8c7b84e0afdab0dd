/*
 * Hosts a full-screen speech recognition screen. Its layout, view ids and display strings come at
 * runtime from two enum-keyed maps, so a subclass can bind the screen to its own resources.
 * onCreate calls the resource hook, inflates the mapped layout, wires the views and the renderer
 * in setupView, then builds a SpeechRecognizerClient from intent extras. onResume starts recording
 * and onPause cancels it. Recognizer events reach the callback listener and are moved onto the UI
 * thread, where they switch the screen between the listening, analysing, suggestion-list and
 * failure states. Final text goes to onRecognitionSuccess, either directly for marked results or
 * after the user picks a suggestion; failures go to onRecognitionFailed.
 */
package net.daum.mf.speech.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.mf.speech.api.impl.util.DeviceUtils;
import net.daum.mf.speech.api.impl.util.PermissionUtils;
import net.daum.mf.speech.api.impl.view.SpecialSearchRenderer;

public class SpeechRecognizerActivity extends Activity {
    /**
     * Return codes of startRecording. STARTING_NETWORK_DISCONNECTED is produced only when the
     * network-state permission check passes and no connected network is found.
     */
    public static final int STARTING_SUCCESS = 0;
    public static final int STARTING_NETWORK_DISCONNECTED = 1;
    public static final int STARTING_ALREADY_STARTED = 2;
    public static final int STARTING_UNINITIALIZED = 3;

    /**
     * Intent extra keys read by initialize, setupView and getSpeechGuideString. The home button
     * and suggestion list extras default to true when absent, and an empty speech guide falls back
     * to the PLEASE_SPEAK string.
     */
    public static final String EXTRA_KEY_API_KEY = "api_key";
    public static final String EXTRA_KEY_USER_DICTIONARY = "user_dictionary";
    public static final String EXTRA_KEY_SERVICE_TYPE = "service_type";
    public static final String EXTRA_KEY_HOME_BUTTON = "home_button";
    public static final String EXTRA_KEY_SPEECH_GUIDE = "speech_guide";
    public static final String EXTRA_KEY_SHOW_SUGGEST_LIST = "show_suggest_list";

    /**
     * Release strings matched by substring against Build.VERSION.RELEASE. On a match, setupView
     * pins the requested orientation to the one current at creation.
     */
    private static final String[] canvasSurfaceViewExceptionVersionList = new String[] {"4.3"};
    private static final String TAG = "SpeechRecognizerActivity";

    /**
     * Keys for display text. The activity reads every message and tip from stringsMap, so a
     * missing key passes null to the views.
     */
    public enum RES_STRINGS {
        PLEASE_SPEAK,
        THIS_DEVICE_MAY_BE_NOT_SUPPORTED,
        SELECT_THAT_YOU_SPEAK_FROM_SUGGEST,
        RETRY_SPEAKING_WITH_TOUCH_BUTTON,
        PLEASE_SPEAK_NATURAL,
        TOUCH_BUTTON_TO_USE_RESULT_INSTANTLY,
        SORRY_RECOGNITION_FAILED,
        RETRY_AFTER_A_WHILE,
        NETWORK_IS_UNSTABLE
    }
    /**
     * Keys for layout, view and widget ids stored in idsMap. getViewId turns a missing key into 0,
     * so each lookup depends on the mapping being filled before onCreate inflates the layout.
     */
    public enum RES_VIEWID {
        VIEW_VOICE_RECO_ACTIVITY,
        VIEW_SUGGEST_LIST_ITEM,

        BUTTON_TOP_DAUM,
        BUTTON_TOP_RETRY,
        BUTTON_TOP_CLOSE,
        BUTTON_RETRY,
        BUTTON_VOICE_START,

        LAYOUT_MAIN,
        LAYOUT_SUGGEST_LANDSCAPE,
        LAYOUT_TOP,
        LISTVIEW_SUGGEST_PORTRAIT,
        LISTVIEW_SUGGEST_LANDSCAPE,

        PROGRESSBAR_ANALYSIS,
        TEXTVIEW_MESSAGE,
        TEXTVIEW_SUGGEST,
        TEXTVIEW_TIP,
        TEXTVIEW_INTERMEDIATE_MESSAGE,

        CANVAS_SURFACE_VIEW,
    }

    private SpeechRecognizerSurfaceView mCanvasSurfaceView;
    private SpecialSearchRenderer mSpecialSearchRenderer;

    /**
     * Holds up to three audio levels, which onAudioLevel averages into one renderer bounce.
     * cancelRecording empties it, so a new session starts with no samples.
     */
    private List<Float> mVolumes = new ArrayList<Float>();
    private SpeechRecognizerClient recognizer;
    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private TextView mIntermediateMessageView;
    private TextView mTipView;
    private ListView mSuggestListViewPortrait;
    private SuggestListAdapter mSuggestListAdapter;
    private LinearLayout mSuggestLandScapeLayout;
    private View mVoiceButton;
    private View mRetryButton;
    private View mTopRetryButton;
    /**
     * Filled through putString and putViewId. onCreate calls onResourcesWillInitialize before its
     * first lookup, which gives a subclass the point at which to fill them.
     */
    private Map<RES_STRINGS, String> stringsMap = new HashMap<RES_STRINGS, String>();
    private Map<RES_VIEWID, Integer> idsMap = new HashMap<RES_VIEWID, Integer>();

    /**
     * Set from EXTRA_KEY_SHOW_SUGGEST_LIST in initialize. When false, unmarked results skip the
     * suggestion list and go straight to processRecognitionSuccess.
     */
    private boolean showSuggestResultsListView = true;
    /**
     * Returns the field itself, so changes made through it affect every later lookup.
     */
    protected final Map<RES_STRINGS, String> getStringsMap() {
        return stringsMap;
    }
    protected final Map<RES_VIEWID, Integer> getIdsMap() {
        return idsMap;
    }
    protected final void putString(RES_STRINGS key, String value) {
        stringsMap.put(key, value);
    }
    protected final void putViewId(RES_VIEWID key, int viewId) {
        idsMap.put(key, viewId);
    }
    /**
     * Missing mappings become 0 rather than null, so callers can compare the id and pass it on as
     * a plain int.
     */
    private int getViewId(RES_VIEWID key) {
        Integer ret = idsMap.get(key);
        return ret == null ? 0 : ret.intValue();
    }
    /**
     * Checks every enum constant instead of stopping at the first gap, so the log lists all
     * missing strings and view ids in one pass. An empty string counts as missing, and so does an
     * id of 0.
     */
    protected final boolean isValidResourceMappings() {
        boolean ok = true;
        for (RES_STRINGS key : RES_STRINGS.values()) {
            String value = stringsMap.get(key);
            if (TextUtils.isEmpty(value)) {
                Log.w(TAG, key.name() + " string resource is empty.");
                ok = false;
            }
        }
        for (RES_VIEWID key : RES_VIEWID.values()) {
            int viewId = getViewId(key);
            if (viewId == 0) {
                Log.w(TAG, key.name() + " view id doesn't exist.");
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns true when the running release contains any listed string; for example, a RELEASE of
     * "4.3.1" contains "4.3" and matches.
     */
    private static boolean isCanvasSurfaceViewExceptionVersionList() {
        boolean checkOSVersion = false;
        for (String version : canvasSurfaceViewExceptionVersionList) {
            if (Build.VERSION.RELEASE.contains(version)) {
                checkOSVersion = true;
                break;
            }
        }
        return checkOSVersion;
    }

    /**
     * Initializes the shared library only if it is not yet initialized, then builds a new client
     * from the API key, user dictionary and service type extras. Recognizer events reach this
     * activity only after callback is attached here.
     */
    private void initialize(Intent intent) {
        if (!SpeechRecognizerManager.getInstance().isInitialized()) {
            SpeechRecognizerManager.getInstance().initializeLibrary(this);
        }

        SpeechRecognizerClient.Builder builder = new SpeechRecognizerClient.Builder();
        builder.setApiKey(intent.getStringExtra(EXTRA_KEY_API_KEY))
                .setUserDictionary(intent.getStringExtra(EXTRA_KEY_USER_DICTIONARY))
                .setServiceType(intent.getStringExtra(EXTRA_KEY_SERVICE_TYPE));

        recognizer = builder.build();
        recognizer.setSpeechRecognizeListener(callback);
        showSuggestResultsListView = intent.getBooleanExtra(EXTRA_KEY_SHOW_SUGGEST_LIST, true);
        Log.d(TAG, "initialized.");
    }

    /**
     * Uses the same failure strings as the first update in onError. updateUIOnFail posts to the UI
     * thread itself, so this can be called from any thread.
     */
    private void processRecognitionFailure() {
        updateUIOnFail(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED), stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));
    }

    /**
     * Shows only the first result, forced to black, in the intermediate view. It then waits 1000
     * ms before handing the whole list to onRecognitionSuccess with formatted set to true.
     */
    private void processRecognitionSuccess(final List<String> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                SpannableString span = new SpannableString(data.get(0));
                span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), 0);
                mIntermediateMessageView.setText(span);
                mMessageView.setVisibility(View.GONE);
                mIntermediateMessageView.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.GONE);
                // The Handler is created inside the UI runnable, so it binds to the main looper
                // and the delayed callback also runs on the UI thread. The finishing check is
                // repeated there because the activity may close during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onRecognitionSuccess(data, true);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Switches to the suggestion state: hides the progress bar, shows retry and the select prompt,
     * then reveals the list that suits the device.
     */
    private void processRecognitionSuggest(final List<String> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                mProgressBar.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.VISIBLE);
                mIntermediateMessageView.setVisibility(View.GONE);
                mTipView.setText(stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));

                mMessageView.setVisibility(View.VISIBLE);
                mMessageView.setText(stringsMap.get(RES_STRINGS.SELECT_THAT_YOU_SPEAK_FROM_SUGGEST));

                // Tablets always use the centred landscape layout. Phones choose by current
                // orientation, and in portrait the top retry button is hidden. Any other
                // orientation value leaves both lists hidden.
                if (DeviceUtils.isTablet(getApplicationContext())) {
                    mSuggestListAdapter.setTextGravity(Gravity.CENTER);
                    mSuggestLandScapeLayout.setVisibility(View.VISIBLE);
                } else {
                    int orientation = getResources().getConfiguration().orientation;
                    switch(orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        mSuggestListAdapter.setTextGravity(Gravity.CENTER);
                        mSuggestLandScapeLayout.setVisibility(View.VISIBLE);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        mSuggestListAdapter.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        mSuggestListViewPortrait.setVisibility(View.VISIBLE);
                        mTopRetryButton.setVisibility(View.GONE);
                        break;
                    }
                }

                // Caps the list at five entries: with 8 results only the first 5 are added, and
                // with 3 results all 3 are added. startRecording clears the adapter through
                // updateUIOnStart, so a retry starts from an empty list.
                int maxSize = data.size() < 5 ? data.size():5;
                for(String item : data.subList(0, maxSize)) {
                    mSuggestListAdapter.add(item);
                }
            }
        });
    }

    /**
     * Receives recognizer events. Each UI change is posted with runOnUiThread and skipped once the
     * activity is finishing, because events can still arrive after finish has been requested.
     */
    private SpeechRecognizeListener callback = new SpeechRecognizeListener() {
        @Override
        public void onReady() {

        }
        @Override
        public void onBeginningOfSpeech() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    // updateUIOnStart disabled the voice button. Enabling it here means a tap can
                    // stop recording only after speech has begun.
                    mVoiceButton.setEnabled(true);
                    mVoiceButton.setSelected(true);
                    mTipView.setText(stringsMap.get(RES_STRINGS.TOUCH_BUTTON_TO_USE_RESULT_INSTANTLY));
                }
            });
        }

        @Override
        public void onEndOfSpeech() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    // Hides the voice button and shows the progress bar while the result is
                    // pending. INVISIBLE keeps the button's layout space, so the surrounding views
                    // do not shift.
                    mVoiceButton.setVisibility(View.INVISIBLE);
                    mVoiceButton.setSelected(false);
                    mRetryButton.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMessage) {
            // Cancels and shows the generic failure state first, then overwrites the message in
            // the posted runnable. Both updates go through runOnUiThread, so they take effect in
            // that order. onRecognitionFailed is called before the texts are adjusted.
            cancelRecording();
            updateUIOnFail(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED), stringsMap.get(RES_STRINGS.RETRY_SPEAKING_WITH_TOUCH_BUTTON));

            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    onRecognitionFailed(errorCode, errorMessage);

                    // Code 2 replaces both the message and the tip with the network strings. Other
                    // codes set the message to the generic failure string and keep the retry tip.
                    switch (errorCode) {
                        // network error
                        case 2 :
                            mMessageView.setText(stringsMap.get(RES_STRINGS.NETWORK_IS_UNSTABLE));
                            mTipView.setText(stringsMap.get(RES_STRINGS.RETRY_AFTER_A_WHILE));
                            break;
                        default :
                            mMessageView.setText(stringsMap.get(RES_STRINGS.SORRY_RECOGNITION_FAILED));
                            break;
                    }
                }
            });
        }

        @Override
        public void onPartialResult(final String partialResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    // Truncates from the start to at most twice the message view's width in
                    // pixels, so the newest words stay visible. For a 500-px view, text wider than
                    // 1000 px keeps only its tail, after an ellipsis.
                    String ellipsizedStr = TextUtils.ellipsize(partialResult, mMessageView.getPaint(),
                                   mMessageView.getWidth() * 2, TextUtils.TruncateAt.START).toString();
                    mMessageView.setVisibility(View.GONE);
                    mIntermediateMessageView.setVisibility(View.VISIBLE);
                    mIntermediateMessageView.setText(ellipsizedStr);
                }
            });
        }

        @Override
        public void onResults(Bundle results) {
            // Recording is cancelled before dispatch, which also unmutes music through
            // onFinishRecording.
            cancelRecording();
            // A null or empty result list is treated as a recognition failure.
            final ArrayList<String> texts = results.getStringArrayList("recognition_results");
            if (texts==null || texts.isEmpty()) {
                processRecognitionFailure();
            } else {
                // A marked result, or any result when the suggestion list is disabled, takes the
                // delayed success path; otherwise the user chooses from the list.
                boolean isMarkedResult = results.getBoolean("is_marked_result", false);
                if (!isMarkedResult && showSuggestResultsListView) {
                    processRecognitionSuggest(texts);
                } else {
                    processRecognitionSuccess(texts);
                }
            }
        }

        @Override
        public void onAudioLevel(float audioLevel) {
            // Levels below 0.2 are ignored. The first three accepted levels are buffered; the next
            // accepted call averages them, clears the buffer and drives the renderer without
            // buffering its own level. For 0.5, 0.7 and 0.9 the average is 0.7, and the bounce is
            // 0.7 / 0.8 = 0.875. Any average above 0.8 is capped, giving a bounce of 1.0.
            if(!(audioLevel < 0.2)) {
                if(mVolumes.size() < 3) {
                    mVolumes.add(audioLevel);
                } else {
                    float value = 0.f;
                    for(Float volume : mVolumes) {
                        value = volume.floatValue() + value;
                    }

                    float averageValue = value / mVolumes.size();
                    mVolumes.clear();
                    float bounce = averageValue > 0.8f ? 0.8f : averageValue;

                    mSpecialSearchRenderer.addIncrementalRandomFlyingImage(false);
                    mSpecialSearchRenderer.setBounce(bounce/0.8f);
                }
            }
        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * Hook run at the start of onCreate, before setContentView and setupView read idsMap and
     * stringsMap. The base implementation does nothing.
     */
    protected void onResourcesWillInitialize() {
    }

    /**
     * A non-empty EXTRA_KEY_SPEECH_GUIDE extra overrides the PLEASE_SPEAK string. updateUIOnStart
     * and onBackPressed reuse this method to restore the prompt.
     */
    private String getSpeechGuideString() {
        String defaultGuide = stringsMap.get(RES_STRINGS.PLEASE_SPEAK);
        String customizedGuide = getIntent().getStringExtra(EXTRA_KEY_SPEECH_GUIDE);
        return !TextUtils.isEmpty(customizedGuide) ? customizedGuide : defaultGuide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResourcesWillInitialize();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout id comes from idsMap, so the mappings must already be in place here.
        setContentView(getViewId(RES_VIEWID.VIEW_VOICE_RECO_ACTIVITY));

        // In either finishing branch, initialize is skipped and recognizer stays null.
        // startRecording then returns STARTING_UNINITIALIZED for any later start.
        if (!setupView()) {
            Log.e(TAG, "CANVAS_SURFACE_VIEW is not SpeechRecognizerSurfaceView");
            finish();
        } else if (!DeviceUtils.isSupportedDevice()) {
            String notice = stringsMap.get(RES_STRINGS.THIS_DEVICE_MAY_BE_NOT_SUPPORTED);
            if (!TextUtils.isEmpty(notice)) {
                Toast.makeText(this, notice, Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            mMessageView.setText(getSpeechGuideString());
            initialize(getIntent());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is adjusted for the new orientation before super is called, using the same
        // path setupView takes at creation.
        resizeLayout(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sizes the top area and the main frame for the device and orientation. It also moves a
     * visible suggestion list between its portrait and landscape hosts, so the list stays open
     * across a rotation.
     */
    private void resizeLayout(int orientation) {
        FrameLayout frameLayout = (FrameLayout) findViewById(getViewId(RES_VIEWID.LAYOUT_MAIN));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();

        FrameLayout topLayout = (FrameLayout) findViewById(getViewId(RES_VIEWID.LAYOUT_TOP));
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();

        Resources res = getResources();
        DisplayMetrics metric = res.getDisplayMetrics();

        // Tablets ignore orientation: the main frame sits at the bottom, the top area is 275 dp
        // and the landscape list is 312.5 dp. At a density of 2.0 these are 550 px and 625 px.
        if (DeviceUtils.isTablet(this)) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mSuggestLandScapeLayout.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            llp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, metric);
            frameLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 312.5f, metric);
            mSuggestListAdapter.setTextGravity(Gravity.CENTER);
        } else {
            switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // The top area keeps a 550:720 ratio to screen width: a 1080-px-wide screen gives
                // 1080 * 550 / 720 = 825 px, using integer division.
                llp.height = metric.widthPixels * 550 / 720;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // If the landscape list was showing, the same suggestions move to the portrait
                // list. Both lists share one adapter, so no items need copying.
                if (mSuggestLandScapeLayout.getVisibility() == View.VISIBLE) {
                    mSuggestListAdapter.setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    mSuggestListViewPortrait.setVisibility(View.VISIBLE);
                    mSuggestListViewPortrait.invalidate();
                    mMessageView.setText(stringsMap.get(RES_STRINGS.SELECT_THAT_YOU_SPEAK_FROM_SUGGEST));
                    mSuggestLandScapeLayout.setVisibility(View.GONE);
                    mTopRetryButton.setVisibility(View.GONE);
                }

                // Below xhdpi, both texts shrink to 10.5 dp. At xhdpi and above, only the tip is
                // set, to 12 dp, and the message keeps its current size.
                if (metric.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                    mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                           , 10.5f);
                    mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                           , 10.5f);
                }
                else {
                    mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                           , 12.0f);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Height 0 with weight 1 lets the parent LinearLayout give the top area all the
                // leftover space.
                llp.height = 0;
                llp.weight = 1;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mSuggestListAdapter.setTextGravity(Gravity.CENTER);
                // The landscape list and the top retry button take the portrait list's visibility,
                // so an open suggestion list stays open after rotating; the portrait list is then
                // hidden.
                mSuggestLandScapeLayout.setVisibility(mSuggestListViewPortrait.getVisibility());
                mTopRetryButton.setVisibility(mSuggestLandScapeLayout.getVisibility());
                mSuggestLandScapeLayout.invalidate();
                mSuggestListViewPortrait.setVisibility(View.GONE);
                mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP
                   , 12.0f);
                break;
            }
        }
    }

    private void clearBitmapList() {
        // The renderer is null when setupView failed and onCreate finished the activity.
        if (mSpecialSearchRenderer != null) mSpecialSearchRenderer.clearRandomBitmaps();
    }

    /**
     * Loads each drawable id as a bitmap and passes the list to the renderer. Every id must
     * resolve to a BitmapDrawable, or the cast throws.
     */
    protected final void setRendererRandomBitmapIds(int[] resourceIds) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        Resources resources = getResources();
        for (int resourceId : resourceIds) {
            BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(resourceId);
            if (drawable != null) {
                bitmaps.add(drawable.getBitmap());
            }
        }
        setRendererRandomBitmaps(bitmaps);
    }

    /**
     * mSpecialSearchRenderer is created in setupView, so this must not be called before setupView
     * has run.
     */
    protected final void setRendererRandomBitmaps(List<Bitmap> bitmaps) {
        mSpecialSearchRenderer.setRandomBitmaps(bitmaps);
    }

    /**
     * Returns false only when the mapped canvas view is missing or is not a
     * SpeechRecognizerSurfaceView. Buttons missing from the layout simply get no listener.
     */
    private boolean setupView() {
        View canvasSurfaceView = findViewById(getViewId(RES_VIEWID.CANVAS_SURFACE_VIEW));
        if (!(canvasSurfaceView instanceof SpeechRecognizerSurfaceView)) return false;

        mCanvasSurfaceView = (SpeechRecognizerSurfaceView)canvasSurfaceView;
        mCanvasSurfaceView.setFormat(PixelFormat.RGBA_8888);
        // The renderer is created before the buttons are wired, because
        // checkAnimationStartPosition and setRendererRandomBitmaps depend on it.
        mSpecialSearchRenderer = new SpecialSearchRenderer(this);
        mCanvasSurfaceView.setRenderer(mSpecialSearchRenderer);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all buttons. Taps on disabled or non-visible buttons are
                // dropped, which keeps the voice button inert until onBeginningOfSpeech enables
                // it.
                if(!v.isEnabled() || v.getVisibility() != View.VISIBLE) return;
                int id = v.getId();

                if (id == getViewId(RES_VIEWID.BUTTON_TOP_DAUM)) {
                    onClickDaumButton(v);
                } else if(id == getViewId(RES_VIEWID.BUTTON_RETRY)) {
                    // Both retry buttons cancel first and then restart. cancelRecording's runnable
                    // runs inline here because clicks arrive on the UI thread, and the subclass
                    // hook runs after the restart.
                    cancelRecording();
                    startRecording();
                    onClickRetryButton(v);
                } else if(id == getViewId(RES_VIEWID.BUTTON_TOP_RETRY)) {
                    cancelRecording();
                    startRecording();
                    onClickTopRetryButton(v);
                } else if(id == getViewId(RES_VIEWID.BUTTON_TOP_CLOSE)) {
                    // The hook runs before finish, so a subclass still sees a live activity.
                    onClickCloseButton(v);
                    finish();
                } else if (id == getViewId(RES_VIEWID.BUTTON_VOICE_START)) {
                    // Tapping the voice button ends capture and asks for a result, rather than
                    // cancelling.
                    stopRecordingForResult();
                    onClickStartButton(v);
                }
            }
        };

        // The home button is shown unless EXTRA_KEY_HOME_BUTTON is false; in that case it is
        // hidden and gets no listener.
        View homeButton = findViewById(getViewId(RES_VIEWID.BUTTON_TOP_DAUM));
        if (homeButton != null) {
            boolean showHomeButton = getIntent().getBooleanExtra(EXTRA_KEY_HOME_BUTTON, true);
            if (showHomeButton) {
                homeButton.setOnClickListener(clickListener);
            } else {
                homeButton.setVisibility(View.GONE);
            }
        }

        mTopRetryButton = findViewById(getViewId(RES_VIEWID.BUTTON_TOP_RETRY));
        if (mTopRetryButton != null) mTopRetryButton.setOnClickListener(clickListener);

        mRetryButton = findViewById(getViewId(RES_VIEWID.BUTTON_RETRY));
        if (mRetryButton != null) mRetryButton.setOnClickListener(clickListener);

        mVoiceButton = findViewById(getViewId(RES_VIEWID.BUTTON_VOICE_START));
        if (mVoiceButton != null) mVoiceButton.setOnClickListener(clickListener);

        View closeButton = findViewById(getViewId(RES_VIEWID.BUTTON_TOP_CLOSE));
        if (closeButton != null) closeButton.setOnClickListener(clickListener);

        mProgressBar = (ProgressBar) findViewById(getViewId(RES_VIEWID.PROGRESSBAR_ANALYSIS));

        mMessageView = (TextView) findViewById(getViewId(RES_VIEWID.TEXTVIEW_MESSAGE));

        mIntermediateMessageView = (TextView) findViewById(getViewId(RES_VIEWID.TEXTVIEW_INTERMEDIATE_MESSAGE));

        mTipView = (TextView) findViewById(getViewId(RES_VIEWID.TEXTVIEW_TIP));


        mSuggestLandScapeLayout = (LinearLayout) findViewById(getViewId(RES_VIEWID.LAYOUT_SUGGEST_LANDSCAPE));

        mSuggestListViewPortrait = (ListView) findViewById(getViewId(RES_VIEWID.LISTVIEW_SUGGEST_PORTRAIT));
        ListView suggestListViewLandscape = (ListView) findViewById(getViewId(RES_VIEWID.LISTVIEW_SUGGEST_LANDSCAPE));

        // One adapter backs both the portrait and landscape lists, so a rotation only swaps which
        // list is visible.
        mSuggestListAdapter = new SuggestListAdapter(this);
        if (mSuggestListViewPortrait != null) mSuggestListViewPortrait.setAdapter(mSuggestListAdapter);
        if (suggestListViewLandscape != null) suggestListViewLandscape.setAdapter(mSuggestListAdapter);

        // Runs after the button fields are set, because it reads mVoiceButton and mRetryButton.
        // resizeLayout then applies the initial orientation, and onConfigurationChanged repeats
        // that later.
        checkAnimationStartPosition();
        int orientation = getResources().getConfiguration().orientation;
        resizeLayout(orientation);

        // lock screen orientation on the listed OS versions.
        if (isCanvasSurfaceViewExceptionVersionList()) {
            // Only portrait and landscape are pinned; any other orientation value leaves the
            // request unchanged.
            switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
        }

        return true;
    }

    /**
     * Empty hooks for subclasses. The shared click listener calls each one after its own handling,
     * except the close hook, which runs before finish.
     */
    protected void onClickDaumButton(View daumButton) {
    }

    protected void onClickTopRetryButton(View topRetryButton) {
    }

    protected void onClickRetryButton(View retryButton) {
    }

    protected void onClickCloseButton(View closeButton) {
    }

    protected void onClickStartButton(View startButton) {
    }

    private void checkAnimationStartPosition() {
        // Acts only when the voice and retry buttons share a parent. The listener stays
        // registered, so the start point is recomputed on every global layout pass once the parent
        // has a size.
        if (mVoiceButton == null || mRetryButton == null) return;
        ViewParent voiceParent = mVoiceButton.getParent();
        ViewParent retryParent = mRetryButton.getParent();

        if (voiceParent == null || !voiceParent.equals(retryParent)) return;
        final ViewGroup frameButton = (ViewGroup) voiceParent;
        if (frameButton.getViewTreeObserver() == null) return;

        frameButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if (frameButton.getWidth() == 0 || frameButton.getHeight() == 0) return;

                Rect canvasGlobalVisibleRect = new Rect();
                Rect buttonGlobalVisibleRect = new Rect();

                mCanvasSurfaceView.getGlobalVisibleRect(canvasGlobalVisibleRect);
                frameButton.getGlobalVisibleRect(buttonGlobalVisibleRect);

                // The start height is the centre of the button group measured from the canvas top,
                // as a fraction of canvas height. A canvas top of 100, a group top of 700 and a
                // group height of 200 give 700 - 100 + 100 = 700, and a 1000-px canvas gives 0.7.
                // The horizontal start is always the centre, 0.5.
                int maxHeight = buttonGlobalVisibleRect.top - canvasGlobalVisibleRect.top + frameButton.getHeight()/2;
                float ratio = maxHeight/(float)mCanvasSurfaceView.getHeight();
                mSpecialSearchRenderer.setStartPositionRatio(0.5f, ratio);
                mCanvasSurfaceView.invalidate();
            }
        });
    }

    /**
     * Listening state: the voice button is visible but disabled until speech begins, the top retry
     * button is offered, and old suggestions are cleared.
     */
    private void updateUIOnStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                mVoiceButton.setEnabled(false);
                mVoiceButton.setSelected(false);
                mVoiceButton.setVisibility(View.VISIBLE);
                mTopRetryButton.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mMessageView.setVisibility(View.VISIBLE);
                mMessageView.setText(getSpeechGuideString());
                mIntermediateMessageView.setVisibility(View.GONE);
                mTipView.setText(stringsMap.get(RES_STRINGS.PLEASE_SPEAK_NATURAL));
                mSuggestListAdapter.clear();
                mSuggestListViewPortrait.setVisibility(View.GONE);
                mSuggestLandScapeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Failure state: only the bottom retry button remains, and any suggestion list is cleared and
     * hidden.
     */
    private void updateUIOnFail(final String message, final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                mVoiceButton.setVisibility(View.GONE);
                mTopRetryButton.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mMessageView.setVisibility(View.VISIBLE);
                mMessageView.setText(message);
                mIntermediateMessageView.setVisibility(View.GONE);
                mTipView.setText(tip);
                mSuggestListAdapter.clear();
                mSuggestListViewPortrait.setVisibility(View.GONE);
                mSuggestLandScapeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires initialize to have run, since recognizer is used without a null check.
     */
    protected final void stopRecordingForResult() {
        recognizer.stopRecording();
    }

    /**
     * Recording is tied to the foreground: pausing cancels it, and resuming tries to start a new
     * session through startRecording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mCanvasSurfaceView.onPause();
        cancelRecording();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCanvasSurfaceView.onResume();
        startRecording();
    }

    @Override
    public boolean onSearchRequested() {
        // Search panel should not be launched.
        return false;
    }

    @Override
    public void onDestroy() {
        // Finalizes the shared library, then detaches the listener so late recognizer events no
        // longer reach this activity, and releases the renderer's bitmaps.
        if (SpeechRecognizerManager.getInstance().isInitialized()) {
            SpeechRecognizerManager.getInstance().finalizeLibrary();
        }
        if (recognizer != null) {
            recognizer.setSpeechRecognizeListener(null);
        }

        clearBitmapList();
        super.onDestroy();
    }

    /**
     * Called by startRecording after a successful start; onFinishRecording undoes it from
     * cancelRecording, so an override of one should match the other.
     */
    protected void onStartRecording() {
        // mute the music stream while recording
        AudioManager audioManager = (AudioManager) getApplication().getSystemService(Activity.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    protected final int startRecording() {
        // The network test runs only when ACCESS_NETWORK_STATE is granted; without that permission
        // the check is skipped and recording is attempted. A network must be present, connected
        // and in the CONNECTED detailed state, otherwise the failure screen is shown.
        if (PermissionUtils.checkMandatoryPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE)){
            boolean connected = false;
            ConnectivityManager cm =
                    (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                connected = (networkInfo != null)
                           && networkInfo.isConnected()
                           && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            }
            if (!connected) {
                updateUIOnFail(stringsMap.get(RES_STRINGS.NETWORK_IS_UNSTABLE), stringsMap.get(RES_STRINGS.RETRY_AFTER_A_WHILE));
                return STARTING_NETWORK_DISCONNECTED;
            }
        }

        // The UI switches to listening, and music is muted, only after the recognizer accepts the
        // start.
        if (recognizer == null) {
            return STARTING_UNINITIALIZED;
        } else if (!recognizer.startRecording(true)) {
            return STARTING_ALREADY_STARTED;
        }
        updateUIOnStart();
        onStartRecording();
        return STARTING_SUCCESS;
    }

    protected void onFinishRecording() {
        AudioManager audioManager=(AudioManager)getApplication().getSystemService(Activity.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    protected final void cancelRecording() {
        // The buffer is cleared on the calling thread. The bounce reset, the cancel and the unmute
        // run on the UI thread: inline when already there, queued otherwise.
        mVolumes.clear();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpecialSearchRenderer.setBounce(0);
                if (recognizer != null) recognizer.cancelRecording();
                onFinishRecording();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first cancels any recording. If a suggestion list is showing, back closes it and
        // restores the guide text instead of leaving, so a second back press exits.
        cancelRecording();

        if (mSuggestListViewPortrait.getVisibility() == View.VISIBLE
                || mSuggestLandScapeLayout.getVisibility() == View.VISIBLE) {
            mSuggestListViewPortrait.setVisibility(View.GONE);
            mSuggestLandScapeLayout.setVisibility(View.GONE);
            mMessageView.setText(getSpeechGuideString());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hook for the final text list. formatted is true on the delayed success path, and false when
     * the user picked from the suggestion list, in which case the chosen text comes first.
     */
    protected void onRecognitionSuccess(List<String> results, boolean formatted) {
    }

    /**
     * Called on the UI thread from onError, before the message texts are changed.
     */
    protected void onRecognitionFailed(int errorCode, String errorMessage) {
    }

    /**
     * Adapter shared by both suggestion lists. It also acts as the click listener for every row's
     * text view.
     */
    private class SuggestListAdapter extends ArrayAdapter<String> implements View.OnClickListener {
        private final LayoutInflater mLayoutInflater;
        /**
         * Applied to each row in getView, so a change takes effect as rows are bound again.
         */
        private int mTextGravity;

        public SuggestListAdapter(Context context) {
            super(context, 0);
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setTextGravity(int gravity) {
            mTextGravity = gravity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated from the mapped item layout only when no recycled view is offered.
            // The text view is looked up on every call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(getViewId(RES_VIEWID.VIEW_SUGGEST_LIST_ITEM), parent, false);
            }

            TextView item = (TextView) convertView.findViewById(getViewId(RES_VIEWID.TEXTVIEW_SUGGEST));
            item.setGravity(mTextGravity);
            item.setText(getItem(position));
            item.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Rebuilds the full list with the tapped text moved to the front and the rest in their
            // original order: for a, b, c with b tapped, the result is b, a, c.
            if(v.getId() == getViewId(RES_VIEWID.TEXTVIEW_SUGGEST)) {
                TextView textView = (TextView) v;
                int count = getCount();
                ArrayList<String> results = new ArrayList<String>(count);
                for (int i=0; i<count; i++) {
                    String item = getItem(i);
                    if (item.equals(textView.getText())) {
                        results.add(0, item);
                    } else {
                        results.add(item);
                    }
                }
                onRecognitionSuccess(results, false);
            }
        }
    }
}
