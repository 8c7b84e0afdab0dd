/*
 * Wraps a native speech recognition engine for Android and connects it to microphone capture and
 * an app-supplied Listener. initializeLibrary loads the native library and stores the Context that
 * every instance later reads. Setters fill per-instance configuration fields. startListening
 * passes the app's PackageInfo to native code and starts audio capture only if that call succeeds.
 * From then on, each captured PCM chunk goes through addSpeech into the engine, and its returned
 * energy is passed to the Listener. cancel, join and the error path stop the capture before
 * touching the native session.
 */
package com.priveno.speech.recognition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.priveno.speech.util.ResourceCopier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Meant to be used as one shared object through getInstance, though the public constructors allow
 * more. The native methods at the end act on the session that startListening opens.
 */
public class SpeechRecognizerLong
{
    private static final String TAG = "SpeechRecognizerLong";

    /**
     * Encoding names; mEncoding starts as SPEECH_ADPCM.
     */
    public class Encoding
    {
        public static final String SPEECH_ADPCM = "ADPCM";
        public static final String SPEECH_SPEEX = "SPEEX";
    }

    /**
     * Locale-style language codes. setLanguage accepts any string, so these are defaults, not a
     * limit.
     */
    public class Language
    {
        public static final String LANGUAGE_KO = "ko_KR";
        public static final String LANGUAGE_EN = "en_US";
        public static final String LANGUAGE_JA = "ja_JP";
    }

    /**
     * Numeric error codes. An AudioCapture onError passes its code through unchanged, and
     * handleOnError drops ERROR_NO_RESULT.
     */
    public class ErrorCode
    {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_AUDIO = 1;
        public static final int ERROR_NETWORK = 2;
        public static final int ERROR_NETWORK_TIMEOUT = 3;
        public static final int ERROR_NO_RESULT = 4;
        public static final int ERROR_CLIENT_INETRNAL = 5;
        public static final int ERROR_SERVER_INTERNAL = 6;
        public static final int ERROR_SERVER_TIMEOUT = 7;
        public static final int ERROR_SERVER_AUTHENTICATION = 8;
        public static final int ERROR_SERVER_SPEECH_TEXT_BAD = 9;
        public static final int ERROR_SERVER_SPEECH_TEXT_EXCESS = 10;
        public static final int ERROR_SERVER_UNSUPPORT_SERVICE = 11;
        public static final int ERROR_SERVER_USERDICT_EMPTY = 12;
        public static final int ERROR_SERVER_ALLOWED_REQUESTS_EXCESS = 13;
        public static final int ERROR_SERVER_SPEECH_TEXT_FORBIDDEN = 14;
    }

    /**
     * Static, so one Context serves every instance. It is written only by initializeLibrary with a
     * non-null argument, and startListening reads it.
     */
    private static Context mContextGet;
    /**
     * Set once any of the three load strategies succeeds, so later initializeLibrary calls skip
     * loading. A failed attempt leaves it false, so the next call retries.
     */
    private static boolean isLoadLibrary = false;

    /**
     * Cached by the getInstance overloads. Whichever overload runs first decides which constructor
     * builds it.
     */
    private static SpeechRecognizerLong mSavedSpeechRecognizerLong = null;

    private String mHost = "";
    private int mPort = 0;
    private int mTimeout = 5000;
    private int mRecordSpeechInterval = 20;
    private int mSendSpeechInterval = 100;
    private int mRecognitionInterval = 200;
    private String mApiKey = "unknown";
    private String mAppID = "unknown";
    private String mLanguage = Language.LANGUAGE_KO;
    private String mEncoding = Encoding.SPEECH_ADPCM;
    private String mService = "DICTATION";
    private String mUUID = "unknown";
    /**
     * Filled from Build when the object is created, for example "Android-" plus the release string
     * such as "Android-13".
     */
    private String mModel = Build.HARDWARE;
    private String mOS = "Android-" + Build.VERSION.RELEASE;
    private String mUserDict = "";

    private String mPingpongDictPath = "";
    private String mPingpongConfPath = "";
    private int mPingpongConfFlag = 0;

    private String mReserve1 = "";
    private String mReserve2 = "";
    private String mReserve3 = "";
    private String mReserve4 = "";
    private String mReserve5 = "";
    private String mReserve6 = "";
    private String mReserve7 = "";
    private String mReserve8 = "";
    private String mReserve9 = "";
    private String mReserve10 = "";

    private int mRecordingFlag = 0;
    private String mRecordingPath = "";

    private int mEncryptTextFlag = 0;

    private String mNBest = "nbest";
    /**
     * Starts at the capture class's rate. setSampleRate keeps this field and the capture object in
     * step.
     */
    private int mSampleRate = AudioCapture.SAMPLING_RATE;

    private Listener mListener = null;
    private AudioCapture mAudioCapture = null;

    /**
     * Uses the built-in Android capture and wires its callbacks. onStart becomes Listener.onReady.
     * Each recorded chunk goes to the native engine and the result is reported as energy. A
     * capture error is reported and then cancels the session.
     */
    public SpeechRecognizerLong() {
        mAudioCapture = new AudioCaptureFromAndroid();
        mAudioCapture.setListener(new AudioCapture.Listener() {
            @Override
            public void onStart() {
                if (mListener != null) {
                    mListener.onReady();
                }
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRecord(short data[]) {
                // The int returned by the native engine for this chunk is treated as the current
                // energy level.
                int energy = addSpeech(data);
                handleOnEnergyChanged(energy);
            }

            @Override
            public void onError(int errcode) {
                // handleOnError stops and joins the capture and notifies the Listener. cancel then
                // stops and joins it again and cancels the native session. An ERROR_NO_RESULT code
                // skips the notice but still cancels.
                handleOnError(errcode, "failed AudioRecorder");
                cancel();
            }
        });
    }

    /**
     * Same wiring as the default constructor, but with a caller-supplied capture source. The
     * argument must be non-null because setListener is called on it at once.
     */
    public SpeechRecognizerLong(AudioCapture audioCapture) {
        mAudioCapture = audioCapture;
        mAudioCapture.setListener(new AudioCapture.Listener() {
            @Override
            public void onStart() {
                if (mListener != null) {
                    mListener.onReady();
                }
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRecord(short data[]) {
                int energy = addSpeech(data);
                handleOnEnergyChanged(energy);
            }

            @Override
            public void onError(int errcode) {
                handleOnError(errcode, "failed AudioRecorder");
                cancel();
            }
        });
    }

    /**
     * Tries three ways in order: loading by the primary name, loading by a second name, then
     * copying a library bundled in the classpath into the cache directory and loading it by
     * absolute path. It returns false only when the copy or that final load fails.
     */
    public static boolean initializeLibrary(Context contextGet) {
        if (contextGet != null) {
            mContextGet = contextGet;
        }

        // Starts true, so a call after a successful load returns true without loading again.
        boolean isLoaded = true;

        if (isLoadLibrary == false) {
            try {
                String libName = "priveno-apklib";
                // loadLibrary maps the name to lib<name>.so in the app's native library directory
                // and throws UnsatisfiedLinkError if it is absent.
                System.loadLibrary(libName);
                isLoaded = true;
                isLoadLibrary = true;
                Log.d(TAG, "initializeLibrary() - libName:" + libName);
            }
            catch (UnsatisfiedLinkError uleLibName) {
                try {
                    // Second name, tried only when the primary name cannot be linked.
                    String preLoadLibname = "Daumdialoid-"+"apklib";
                    System.loadLibrary(preLoadLibname);
                    isLoaded = true;
                    isLoadLibrary = true;
                    Log.d(TAG, "initializeLibrary() - preLoadLibname:" + preLoadLibname);
                }
                catch (UnsatisfiedLinkError uleLoadLibname) {
                    // fall back to extracting the bundled library into the cache directory
                    String libraryPath = mContextGet.getCacheDir().getAbsolutePath() + "/lib"+"priveno-"+"apklib" + ".so";
                    // Empty when none of the four classpath candidates exists.
                    String libraryPathInJar = findLibPath();
                    Log.d(TAG, "initializeLibrary() - libraryPathInJar:" + libraryPathInJar);
                    try {
                        ResourceCopier.copyResource(libraryPathInJar, libraryPath);
                    }
                    catch (IOException e) {
                        Log.d(TAG, "initializeLibrary() - libraryPathInJar:"+libraryPathInJar+" libraryPath:"+libraryPath);
                        Log.d(TAG, "initializeLibrary() - e:" + e.getMessage());
                        // Fails without setting isLoadLibrary, so the whole sequence is tried
                        // again next time.
                        return false;
                    }
                    try {
                        // System.load needs an absolute path, which getAbsolutePath on the cache
                        // dir gives.
                        System.load(libraryPath);
                    }
                    catch (Exception | UnsatisfiedLinkError e) {
                        Log.d(TAG, "initializeLibrary() - libraryPath:"+libraryPath);
                        Log.d(TAG, "initializeLibrary() - e:" + e.getMessage());
                        return false;
                    }
                    isLoaded = true;
                    isLoadLibrary = true;
                }
            }
        }

        return isLoaded;
    }

   /**
    * Probes classpath resources in a fixed order and returns the first that exists: /libs/armeabi,
    * /lib/armeabi, /libs/armeabi-v7a, then /lib/armeabi-v7a. Each is followed by
    * /libpriveno-apklib, with no extension added.
    */
   public static String findLibPath() {
       String preString = "/";
       String libPath = "lib"+"priveno-"+"apklib";

       String libraryPath = preString+"libs"+"/armeabi"+"/"+libPath;
       boolean success = existLib(libraryPath);
       if (success) {return libraryPath;}

       libraryPath = preString+"lib"+"/armeabi"+"/"+libPath;
       success = existLib(libraryPath);
       if (success) {return libraryPath;}

       libraryPath = preString+"libs"+"/armeabi-v7a"+"/"+libPath;
       success = existLib(libraryPath);
       if (success) {return libraryPath;}

       libraryPath = preString+"lib"+"/armeabi-v7a"+"/"+libPath;
       success = existLib(libraryPath);
       if (success) {return libraryPath;}

       // No candidate matched, so the empty string is returned.
       libraryPath = "";
       return libraryPath;
   }

    /**
     * Looks up the name through ResourceCopier's class. The leading "/" in the names built by
     * findLibPath makes the lookup absolute rather than relative to that class's package. Only a
     * null stream counts as missing.
     */
    public static boolean existLib(String fileName) {
        InputStream inputStream = ResourceCopier.class.getResourceAsStream(fileName);
        if (inputStream == null) {
            return false;
        }
        else {
            return true;
        }
    }

    public static void finalizeLibrary() {
    }

    /**
     * Creates the shared instance with Android capture on first use. Later calls from either
     * overload get the same object.
     */
    public static SpeechRecognizerLong getInstance() {
        if (mSavedSpeechRecognizerLong == null) {
            mSavedSpeechRecognizerLong = new SpeechRecognizerLong();
        }

        return mSavedSpeechRecognizerLong;
    }

    /**
     * If the shared instance already exists, the given capture is not used.
     */
    public static SpeechRecognizerLong getInstance(AudioCapture audioCapture) {
        if (mSavedSpeechRecognizerLong == null) {
            mSavedSpeechRecognizerLong = new SpeechRecognizerLong(audioCapture);
        }

        return mSavedSpeechRecognizerLong;
    }

    public void setServer(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Maps aliases to one canonical service name. For example "SERVICE_EIWR", "EIWR" and "EWORD"
     * all become "EWORD", and "SEARCH" becomes "WEB". An unknown name leaves the previous value,
     * and a null argument throws NullPointerException because equals is called on it.
     */
    public void setService(String service) {
        if (service.equals("SERVICE_WAKEUP") || service.equals("WAKEUP")) {
            mService = "WAKEUP";
        } else if (service.equals("SERVICE_EIWR") || service.equals("EIWR") || service.equals("EWORD")) {
            mService = "EWORD";
        } else if (service.equals("SERVICE_IWR") || service.equals("WORD")) {
            mService = "WORD";
        } else if (service.equals("SERVICE_DICTATION") || service.equals("DICTATION")) {
            mService = "DICTATION";
        } else if (service.equals("SERVICE_WEB") || service.equals("WEB") || service.equals("SEARCH")) {
            mService = "WEB";
        } else if (service.equals("SERVICE_LOCAL") || service.equals("LOCAL")) {
            mService = "LOCAL";
        }else if (service.equals("SERVICE_KIDSAPP") || service.equals("KIDSAPP")) {
            mService = "KIDSAPP";
        } else if (service.equals("SERVICE_TEST") || service.equals("TEST")) {
            mService = "TEST";
        } else if (service.equals("LGUP_DICTATION")) {
            mService = "LGUP_DICTATION";
        } else if (service.equals("LGUP_WORD")) {
            mService = "LGUP_WORD";
        } else if (service.equals("LGUP_PHNNUM")) {
            mService = "LGUP_PHNNUM";
        }
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setUserDict(String userDict) {
        mUserDict = userDict;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public void setAPIKey(String apikey) {
        mApiKey = apikey;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setPingpongDictPath(String PingpongDictPath) {
        mPingpongDictPath = PingpongDictPath;
    }

    public void setReserve1(String reserve1) {
        mReserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        mReserve2 = reserve2;
    }

    public void setReserve3(String reserve3) {
        mReserve3 = reserve3;
    }

    public void setReserve4(String reserve4) {
        mReserve4 = reserve4;
    }

    public void setReserve5(String reserve5) {
        mReserve5 = reserve5;
    }

    public void setReserve6(String reserve6) {
        mReserve6 = reserve6;
    }

    public void setReserve7(String reserve7) {
        mReserve7 = reserve7;
    }

    public void setReserve8(String reserve8) {
        mReserve8 = reserve8;
    }

    public void setReserve9(String reserve9) {
        mReserve9 = reserve9;
    }

    public void setReserve10(String reserve10) {
        mReserve10 = reserve10;
    }

    public void setPingpongConfPath(String PingpongConfPath) {
        mPingpongConfPath = PingpongConfPath;
    }

    public void setPingpongConfFlag(int PingpongConfFlag) {
        mPingpongConfFlag = PingpongConfFlag;
    }

    /**
     * Creates the directory, including parents, if it is missing. A failed mkdirs is only logged,
     * and the path is stored anyway.
     */
    public void setRecordingPath(String recordingPath) {
        Log.d(TAG, "setRecordingPath() - recordingPath : " + recordingPath);

        File dirClient = new File(recordingPath);
        if (!dirClient.exists() && !dirClient.mkdirs()) {
            Log.d(TAG, "setRecordingPath() - create directory failed");
        }

        mRecordingPath = recordingPath;
    }

    public void setRecordingFlag(int recordingFlag) {
        mRecordingFlag = recordingFlag;
    }

    public void setEncryptTextFlag(int encryptTextFlag) {
        mEncryptTextFlag = encryptTextFlag;
    }

    public void setNBest(String nBest) {
        mNBest = nBest;
    }

    /**
     * Passes the new rate straight to the capture object, so its constants change even while a
     * capture exists.
     */
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        mAudioCapture.initConstants(mSampleRate);
    }

    /**
     * Needs a Context stored by initializeLibrary. Returns true only when the native session
     * starts. A package lookup failure is logged and gives false without starting capture.
     */
    public boolean startListening() {
        boolean result = false;

        Log.d(TAG, "startListening()");
        PackageInfo packageInfo = null;
        try {
            String packageName = mContextGet.getPackageName();
            Log.d(TAG, "startListening()"+packageName);

            // This lookup only feeds the log line. The PackageInfo handed to native code comes
            // from a second, identical lookup.
            packageInfo = mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0);
            if (packageInfo != null) {
                Log.d(TAG, "startListening() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
            }

            result = startListeningJNI(mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0));

            if (result == true) {
                // Capture begins only after the native session has started, so addSpeech is not
                // fed audio for a session that failed to open.
                mAudioCapture.start();
            }
            else {
                Log.d(TAG, "startListening() - startListeningJNI: false");
            }
        }
        catch (PackageManager.NameNotFoundException nnfe) {
            Log.d(TAG, "startListening() - NameNotFoundException");
        }

        return result;
    }

    /**
     * Only signals the native side. The capture is not stopped here.
     */
    public boolean stopListening() {
        return stopListeningJNI();
    }

    /**
     * Stops the capture and joins it before cancelling natively. The same sequence runs after a
     * capture error.
     */
    public boolean cancel() {
        mAudioCapture.stop();
        mAudioCapture.join();
        return cancelJNI();
    }

    /**
     * Waits for the capture first, then for the native side.
     */
    public void join() {
        mAudioCapture.join();
        joinJNI();
    }

    public boolean isRunning() {
        return isRunningJNI();
    }

    public int getSentDataSizeSession() {
        return getSentDataSizeSessionJNI();
    }

    public int getRecvDataSizeSession() {
        return getRecvDataSizeSessionJNI();
    }

    /**
     * Callbacks the app implements. onReady comes from the capture's start. onEnergyChanged comes
     * from each addSpeech result. The others are sent through the private handleOn methods.
     */
    public interface Listener {
        public void onReady();
        public void onInactive();
        public void onBeginPointDetect();
        public void onEndPointDetect();
        public void onEnergyChanged(int energy);
        public void onPartialResult(String text);
        public void onFinalResult(String[] text);
        public void onFinalResultConf(String text[], int confidence[]);
        public void onError(int error, String errorString);
    }

    /**
     * Stops and joins the capture before telling the Listener the session went inactive.
     */
    private void handleOnInactive() {
        mAudioCapture.stop();
        mAudioCapture.join();
        if (mListener != null) {
            mListener.onInactive();
        }
    }

    /**
     * Does nothing: onReady is sent from the capture's onStart callback instead.
     */
    private void handleOnReady() {
    }

    private void handleOnBeginPointDetect() {
        if (mListener != null) {
            mListener.onBeginPointDetect();
        }
    }

    private void handleOnEnergyChanged(int energy) {
        if (mListener != null) {
            mListener.onEnergyChanged(energy);
        }
    }

    private void handleOnPartialResult(String text) {
        if (mListener != null) {
            mListener.onPartialResult(text);
        }
    }

    private void handleOnEndPointDetect() {
        if (mListener != null) {
            mListener.onEndPointDetect();
        }
    }

    private void handleOnFinalResult(String[] text) {
        if (mListener != null) {
            mListener.onFinalResult(text);
        }
    }

    private void handleOnFinalResultConf(String[] text, int []conf) {
        if (mListener != null) {
            mListener.onFinalResultConf(text, conf);
        }
    }

    /**
     * Any other code first stops and joins the capture and only then notifies the Listener.
     */
    private void handleOnError(int error, String errorString) {
        // a missing result is not reported as an error
        if (ErrorCode.ERROR_NO_RESULT != error) {
            mAudioCapture.stop();
            mAudioCapture.join();
            if (mListener != null) {
                mListener.onError(error, errorString);
            }
        }
    }

    /**
     * Implemented in the library loaded by initializeLibrary. Calling these before a successful
     * load raises UnsatisfiedLinkError.
     */
    private native boolean startListeningJNI(PackageInfo packageInfo);
    private native boolean stopListeningJNI();
    private native boolean cancelJNI();
    private native boolean isRunningJNI();
    private native void joinJNI();
    private native int getSentDataSizeSessionJNI();
    private native int getRecvDataSizeSessionJNI();
    /**
     * Takes one chunk of 16-bit PCM samples and returns the int that the capture callback reports
     * as energy.
     */
    private native int addSpeech(short[] pcm);
    public static native String getVersion();
    public static native String getSessionID();
}
