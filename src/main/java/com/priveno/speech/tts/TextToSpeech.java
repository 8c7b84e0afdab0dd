/*
 * Wraps a native text-to-speech engine behind one shared instance, with Java code for loading the
 * library, storing request settings and reporting state. loadNativeLibrary must run first with a
 * non-null Context: it records the application context and loads the library, falling back to
 * copying a bundled copy into the cache directory. makeTtsData then passes this app's PackageInfo
 * to the native side. cancel and isRunning combine the optional WorkerThread flag with the native
 * engine's own state.
 */
package com.priveno.speech.tts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.priveno.speech.util.ResourceCopier;

import java.io.IOException;

public class TextToSpeech {
    public static void release() {
    }

    /**
     * Tracks an optional background thread through a plain running flag that stop clears.
     */
    public static class WorkerThread {
        private Thread thread;
        private boolean running;

        /**
         * Clears the flag before joining, then blocks until the thread ends and drops the
         * reference; an interrupt during the join leaves the reference in place.
         */
        public void stop() {
            running = false;

            try {
                if (thread != null) {
                    thread.join();
                    thread = null;
                }
            } catch (InterruptedException e) {
            }
        }

        /**
         * Reports only the flag, not whether the thread is alive.
         */
        public boolean isActive() {
            return running;
        }


    }

    public static interface Listener {
    }

    /**
     * These calls resolve only after loadNativeLibrary has succeeded.
     */
    private native boolean isRunningJNI();

    private native int getSentDataSizeSessionJNI();

    private native int getRecvDataSizeSessionJNI();

    private native boolean makeTTSDataJNI(PackageInfo packageInfo);

    private native boolean cancelJNI();


    /**
     * Static state shared by every caller: the load flag stops repeat loading, and appContext is
     * what makeTtsData later reads.
     */
    private static boolean libraryLoaded = false;
    private static TextToSpeech instance = null;
    private static Context appContext;


    /**
     * While this is null, isRunning and cancel rely only on native state.
     */
    private WorkerThread worker = null;

    private int mode = 0;
    private String text = "";
    private int textOffset = 0;
    private int timeout = 5000;
    private String codec = "unknown";
    private String sentinelStatus = "unknown";
    private String  locale   = "ko_KR";
    private String format   = "SPEEX";
    private String      category  = "TTS";
    private String deviceId = "unknown";
    private String hardware = Build  .HARDWARE;
    private String platform = "Android-" + Build.VERSION.RELEASE;
    private String userId = "";
    private String  voiceStyle   = "WOMAN_READ_CALM";
    private double speechRate = 1.0;
    private double gain = -1.0;
    private String readMode       = "READ";
    private String sessionKey    = "";
    private String accessToken     = "";
    private String serverUrl       = "";
    private String appKey          = "";
    private String clientId        = "";
    private String userAgent       = "";
    private String region        = "";
    private String tag             = "";
    private String apiKey    = "";
    private String secret    = "";
    private int sentBytes = 0;
    private int recvBytes = 0;
    private Listener listener = null;

    /**
     * A null context keeps any context stored earlier. An already loaded library returns true at
     * once, and false is returned only when the copy or the load from the cache path fails.
     */
    public static boolean loadNativeLibrary(Context context) {
        if (context != null) {
            appContext = context;
        }

        if (!libraryLoaded) {
            try {
                System.loadLibrary("priveno-apklib");
                libraryLoaded = true;
            } catch (UnsatisfiedLinkError ex) {
                try {
                    System.loadLibrary("priveno-apklib");
                    libraryLoaded = true;
                } catch (UnsatisfiedLinkError ex2) {
                    // Fall back to extracting the bundled library into the cache directory and loading it from there
                    String destination = context.getCacheDir().getAbsolutePath() + "/libdialoid-apklib.so";
                    String source = findLibraryPath();

                    try {
                        ResourceCopier.copyResource(source, destination);
                    } catch (IOException ex3) {
                        // libraryLoaded stays false on these failures, so a later call tries every
                        // step again.
                        return false;
                    }

                    try {
                        System.load(destination);
                    } catch (Exception | UnsatisfiedLinkError ex3) {
                        return false;
                    }

                    libraryLoaded = true;
                }
            }
        }

        return true;
    }

    /**
     * Checks four classpath locations in a fixed order and returns the first that exists, or an
     * empty string if none does. If both /libs/armeabi and /lib/armeabi-v7a are present, for
     * example, the first is returned.
     */
    public static String findLibraryPath() {
        String source = "";
        if (hasResource("/libs/armeabi/libdialoid-apklib")) {
            source = "/libs/armeabi/libdialoid-apklib";
        } else if (hasResource("/lib/armeabi/libdialoid-apklib")) {
            source = "/lib/armeabi/libdialoid-apklib";
        } else if (hasResource("/libs/armeabi-v7a/libdialoid-apklib")) {
            source = "/libs/armeabi-v7a/libdialoid-apklib";
        } else if (hasResource("/lib/armeabi-v7a/libdialoid-apklib")) {
            source = "/lib/armeabi-v7a/libdialoid-apklib";
        }
        return source;
    }

    /**
     * Looks up the path through ResourceCopier's class loader, so a leading slash resolves from
     * the classpath root.
     */
    public static boolean hasResource(String resource) {
        return ResourceCopier.class.getResourceAsStream(resource) != null;
    }


    /**
     * Built on first call and reused after that.
     */
    public static TextToSpeech getInstance() {
        if (instance == null) {
            instance = new TextToSpeech();
        }
        return instance;
    }

    public void setText(String text, int offset) {
        this.text = text;
        this.textOffset = offset;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoiceStyle(String style) {
        this.voiceStyle = style;
    }

    public void setSpeechRate(double speed) {
        this.speechRate = speed;
    }

    /**
     * Does nothing and returns false while a session is running. The package info is fetched
     * twice, the first time only for logging. True means the native call succeeded; a missing
     * package or a native failure returns false.
     */
    public boolean makeTtsData() {
        if (!isRunning()) {
            Log.d("TextToSpeech", " in makeTTSData()");

            try {
                if (appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0) != null) {
                    Log.d("TextToSpeech", "playTTS() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
                }

                if (makeTTSDataJNI(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0))) {
                    Log.d("TextToSpeech", " makeTTSDataJNI() true");
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("TextToSpeech", "playTTS() - NameNotFoundException");
            }
        
            Log.d("TextToSpeech", " makeTTSDataJNI() false");
        }

        return false;
    }

    /**
     * Stopping the worker blocks until its thread ends, and only then is the native cancel called;
     * its result is returned.
     */
    public boolean cancel() {
        Log.d("TextToSpeech", "TextToSpeech.cancel()");
        if (worker != null) {
            worker.stop();
        }
        return cancelJNI();
    }

    /**
     * Running if either the native engine or the worker flag says so.
     */
    public boolean isRunning() {
        if (worker != null) {
            return isRunningJNI() || worker.isActive();
        }
        return isRunningJNI();
    }
        
    /**
     * Byte counts come from the native session, not from the sentBytes and recvBytes fields.
     */
    public int getSentDataSize() {
        return getSentDataSizeSessionJNI();
    }
    
    public int getRecvDataSize() {
        return getRecvDataSizeSessionJNI();
    }
}
