package com.priveno.speech.recognition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.priveno.speech.util.ResourceCopier;

import java.io.File;
import java.io.IOException;

/**
 * The native methods below are bound by their Java names, together with this package and class
 * name. Renaming any of them breaks the binding to the loaded library.
 */
public class SpeechRecognizer {
    
    private static final String TAG = "SpeechRecognizer";
    
    /**
     * Language constants
     */
    public class Language {
        public static final String LANGUAGE_KO = "ko_KR";
        public static final String LANGUAGE_EN = "en_US";
        public static final String LANGUAGE_JA = "ja_JP";
    }
    
    /**
     * Encoding constants
     */
    public class Encoding {
        public static final String SPEECH_ADPCM = "ADPCM";
        public static final String SPEECH_SPEEX = "SPEEX";
    }
    
    /**
     * ErrorCode constants
     */
    public class ErrorCode {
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
     * Constructor of SpeechRecognizer class
     */
    public SpeechRecognizer() {
        // Each recorded frame is passed to addSpeech, and the energy it returns is forwarded to
        // the listener. A capture error is reported first, and then the session is cancelled.
        mAudioCapture = new AudioCaptureFromAndroid();
        mAudioCapture.setListener(new AudioCapture.Listener() {
            @Override
            public void onStart() {
                // Callbacks are dropped while no listener is set.
                if (mListener != null) {
                    mListener.onReady();
                }
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRecord(short[] data) {
                int energy = addSpeech(data);
                handleOnEnergyChanged(energy);
            }

            @Override
            public void onError(int error) {
            	// handleOnError stops and joins capture before notifying the listener. cancel()
            	// then calls stop on the capture again and cancels the native side.
            	handleOnError(error, "failed AudioRecorder");
            	cancel();
            }
        });
        
    }
    
    /**
     * Constructor of SpeechRecognizer class. The AudioCapture instance is injected by an caller.
     */
    public SpeechRecognizer(AudioCapture audioCapture) {
        // audioCapture must not be null, because setListener is called on it at once.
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
            public void onRecord(short[] data) {
                int energy = addSpeech(data);
                handleOnEnergyChanged(energy);
            }

            @Override
            public void onError(int error) {
            	handleOnError(error, "failed AudioRecorder");
            	cancel();
            }
        });
        
    }
    
    
    /**
     *  finalize load library
     */
    public static void finalizeLibrary() {
    
    }
    
    /**
     *  returns version information of speech recognition terminal library.
     *  @return version : version information of speech recognition terminal library.
     */
    public static native String getVersion();
    /**
     *  returns sessionid information of speech recognition terminal library.
     *  @return sessionid : sessionid information of speech recognition terminal library.
     */
    public static native String getSessionID();

    /**
     * stops speech recognition terminal library
     * @return stop : True, otherwise False
     */
    private native boolean stopListeningJNI();
    /**
     * adds voice data(16bit data short) in speech recognition terminal library
     * @return energy : energy value of the added data
     */
    private native int addSpeech(short[] pcm);
    /**
     * cancels speech recognition terminal library
     * @return cancel : True, otherwise False
     */
    private native boolean cancelJNI();
    /**
     * joins speech recognition terminal library
     */
    private native void joinJNI();
    /**
     * returns isrunning information of speech recognition terminal library.
     * @return isRunning : True, otherwise False
     */
    private native boolean isRunningJNI();
    /**
     * get sent data size of speech recognition terminal library.
     * @return sentDataSize : sent data size
     */
    private native int getSentDataSizeSessionJNI();
    
    /**
     * get received data size of speech recognition terminal library
     * @return recvDataSize : received data size
     */
    private native int getRecvDataSizeSessionJNI();
    
    /**
     * set server address of speech recognition server
     *  @param host : server address
     */
    public void setServer(String host, int port) {
        mHost = host;
        mPort = port;
    }
    
    /**
     * set listener for speech recognition callback  
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * set service type for speech recognition callback
     *  @param service : service type
     */
    public void setService(String service) {
        // Aliases are mapped to one canonical name with a case-sensitive match. An unrecognised
        // name leaves mService unchanged, starting from "DICTATION". A null name throws
        // NullPointerException.
        if (service.equals("SERVICE_WAKEUP") || service.equals("WAKEUP")) {
            mService = "WAKEUP";
        }
        else if (service.equals("SERVICE_EIWR") || service.equals("EIWR") || service.equals("EWORD")) {
            mService = "EWORD";
        }
        else if (service.equals("SERVICE_IWR") || service.equals("WORD")) {
            mService = "WORD";
        }
        else if (service.equals("SERVICE_DICTATION") || service.equals("DICTATION")) {
            mService = "DICTATION";
        }
        else if (service.equals("SERVICE_WEB") || service.equals("WEB") || service.equals("SEARCH")) {
            mService = "WEB";
        }
        else if (service.equals("SERVICE_LOCAL") || service.equals("LOCAL")) {
            mService = "LOCAL";
        }
        else if (service.equals("SERVICE_KIDSAPP") || service.equals("KIDSAPP")) {
            mService = "KIDSAPP";
        }
        else if (service.equals("SERVICE_TEST") || service.equals("TEST")) {
            mService = "TEST";
        }
        else if(service.equals("LGUP_DICTATION")){
        	mService = "LGUP_DICTATION";
        }else if(service.equals("LGUP_WORD")){
        	mService = "LGUP_WORD";
        }else if(service.equals("LGUP_PHNNUM")){
        	mService = "LGUP_PHNNUM";
        }
    }
    
    /**
     * set language for speech recognition callback
     *  @param language : language type
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }
    
    /**
     * set user dict for speech recognition callback
     *  @param userdict : userdict name
     */
    public void setUserDict(String userdict) {
        mUserDict = userdict;
    }
    
    /**
     * set UUID for unique ID for speech recognition callback
     *  @param uuid : UUID information
     */
    public void setUUID(String uuid) {
        mUUID = uuid;
    }
    
    /**
     * set API key for speech recognition callback
     *  @param apikey : API key
     */
    public void setAPIKey(String apikey) {
        mApiKey = apikey;
    }
    
    /**
     * set timeout for speech recognition callback
     *  @param timeout : timeout
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
    
    /**
     * set dict path setting of the pingpong
     *  @param sPath : dict path
     */
    public void setPingpongDictPath(String sPath) {
    	mPingpongDictPath = sPath;
    }
    
    /**
     * set reserve 1 setting of the pingpong
     *  @param sValue : reserve 1
     */
    public void setReserve1(String sValue) {
    	mReserve1 = sValue;
    }
    
    /**
     * set reserve 2 setting of the pingpong
     *  @param sValue : reserve 2
     */
    public void setReserve2(String sValue) {
    	mReserve2 = sValue;
    }
    
    /**
     * set reserve 3 setting of the pingpong
     *  @param sValue : reserve 3
     */
    public void setReserve3(String sValue) {
    	mReserve3 = sValue;
    }
    
    /**
     * set reserve 4 setting of the pingpong
     *  @param sValue : reserve 4
     */
    public void setReserve4(String sValue) {
    	mReserve4 = sValue;
    }
    
    /**
     * set reserve 5 setting of the pingpong
     *  @param sValue : reserve 5
     */
    public void setReserve5(String sValue) {
    	mReserve5 = sValue;
    }
    
    /**
     * set reserve 6 setting of the pingpong
     *  @param sValue : reserve 6
     */
    public void setReserve6(String sValue) {
    	mReserve6 = sValue;
    }
    
    /**
     * set reserve 7 setting of the pingpong
     *  @param sValue : reserve 7
     */
    public void setReserve7(String sValue) {
    	mReserve7 = sValue;
    }
    
    /**
     * set reserve 8 setting of the pingpong
     *  @param sValue : reserve 8
     */
    public void setReserve8(String sValue) {
    	mReserve8 = sValue;
    }
    
    /**
     * set reserve 9 setting of the pingpong
     *  @param sValue : reserve 9
     */
    public void setReserve9(String sValue) {
    	mReserve9 = sValue;
    }
    
    /**
     * set reserve 10 setting of the pingpong
     *  @param sValue : reserve 10
     */
    public void setReserve10(String sValue) {
    	mReserve10 = sValue;
    }
    
    /**
     * set pingpt conf path setting of the pingpong
     *  @param sPath : pingpt conf path
     */
    public void setPingpongConfPath(String sPath) {
    	mPingpongConfPath = sPath;
    }
    
    /**
     * set pingpt conf flag setting of the pingpong
     *  @param nFlag : pingpt conf flag
     */
    public void setPingpongConfFlag(int nFlag) {
    	mPingpongConfFlag = nFlag;
    }
    
    /**
     * set recording dir path 
     *  @param sPath : recording path
     */
    public void setRecordingPath(String sPath) {
    	Log.d(TAG, "setRecordingPath() - recordingPath : " + sPath);
    	
			File recordingPath = new File( sPath );
			// A missing directory is created, parents included. A failed mkdirs is only logged,
			// and the path is stored anyway.
			if( !recordingPath.exists() ) {
				if( !recordingPath.mkdirs() ) {
					Log.d(TAG, "setRecordingPath() - create directory failed"); 
				}
			}
			mRecordingPath = sPath;
    }
    
    /**
     * set recording flag
     *  @param nFlag : recording flag
     */
    public void setRecordingFlag(int nFlag) {
    	mRecordingFlag = nFlag;
    }
    
    /**
     * set encrypt Flag
     *  @param nFlag : encrypt text flag
     */
    public void setEncryptTextFlag(int nFlag) {
    	mEncryptTextFlag = nFlag;
    }
    
    /**
     * set NBest
     *  @param nbest : n best list
     */
    public void setNBest(String nbest) {
    	mNBest = nbest;
    }
    
    /**
     * set sample rate
     *  @param sampleRate : sample rate
     */
    public void setSampleRate(int sampleRate) {
    	// The rate is also forwarded to the capture. Its initConstants reconfigures only for 8000.
    	mSampleRate = sampleRate;
    	mAudioCapture.initConstants( mSampleRate );
    }

    /**
     * loads speech recognition terminal library(libdialoid-apklib.so)
     *  @return true : if library loading succeed, otherwise false
     */
	public static boolean initializeLibrary(Context contextGet){
		boolean returnValue = true;
		
		// A null context keeps the previously stored one. The stored context is static, shared by
		// every instance, and startListening reads it.
		if( contextGet != null )
			mContextGet = contextGet;
		
		if ( !isLoadLibrary ) {
			String libName = "Daumdialoid-apklib";

			// Loading order is "priveno-apklib", then libName, then a copy of the library from a
			// class resource into the cache directory, loaded with System.load. The flag is set
			// only after a load succeeds, so later calls skip all of this.
			try {
				System.loadLibrary( "priveno-apklib" );
				isLoadLibrary = true;
				Log.d(TAG, "initializeLibrary() - libName:" + "priveno-apklib");
			} catch (UnsatisfiedLinkError e) {
				try {
					System.loadLibrary( libName );
					isLoadLibrary = true;
					Log.d(TAG, "initializeLibrary() - preLoadLibname:" + libName );
				} catch (UnsatisfiedLinkError e2) {
					// The library is copied into the cache directory of the given context.
					String libraryPath = contextGet.getCacheDir().getAbsolutePath() + "/libdialoid-apklib.so";
					// This is an empty string when none of the candidate resources exists.
					String libraryPathInJar = findLibPath();
					Log.d(TAG, "initializeLibrary() - libraryPathInJar:" + libraryPathInJar);

					try{
						ResourceCopier.copyResourceToFile(libraryPathInJar, libraryPath);
					} catch (IOException e1) {
						Log.d(TAG, "initializeLibrary() - libraryPathInJar:" + libraryPathInJar + " libraryPath:" + libraryPath);
						Log.d(TAG, "initializeLibrary() - e:" + e1.getMessage());

						return false;
					}

					try {
						System.load(libraryPath);

					} catch (Exception | UnsatisfiedLinkError e1) {
						Log.d(TAG, "initializeLibrary() - libraryPath:" + libraryPath);
						Log.d(TAG, "initializeLibrary() - e:" + e1.getMessage());

						return false;
					}
					
					isLoadLibrary = true;
				}
			}
		}

		// returnValue is never changed, so this returns true whenever neither copy nor load took
		// an early false return.
		return returnValue;
	}

	/**
	 * Candidates are probed in a fixed order, armeabi before armeabi-v7a, and "/libs" before
	 * "/lib" within each; the first one present wins.
	 */
	public static String findLibPath(){
		String libPath = "";

		libPath = "/libs/armeabi/libdialoid-apklib";
		if( existLib( libPath ) ){
			return libPath;
		}

		libPath = "/lib/armeabi/libdialoid-apklib";
		if( existLib( libPath ) ){
			return libPath;
		}

		libPath = "/libs/armeabi-v7a/libdialoid-apklib";
		if( existLib( libPath ) ){
			return libPath;
		}

		libPath = "/lib/armeabi-v7a/libdialoid-apklib";
		if( existLib( libPath ) ){
			return libPath;
		}

		return "";
	}

	public static boolean existLib( String libPath ){
		// The path starts with "/", so it is resolved from the classpath root and not relative to
		// the package of ResourceCopier.
		if( ResourceCopier.class.getResourceAsStream( libPath ) != null )
			return true;

		return false;
	}

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * object.
     */
    public static SpeechRecognizer getInstance() {
        if (mSavedSpeechRecognizer == null) {
            mSavedSpeechRecognizer = new SpeechRecognizer();
        }
        return mSavedSpeechRecognizer;
    }
    
    /**
     * If an instance already exists, the argument is ignored and the existing instance is returned
     * with its original capture.
     */
    public static SpeechRecognizer getInstance(AudioCapture audioCapture) {
        if (mSavedSpeechRecognizer == null) {
            mSavedSpeechRecognizer = new SpeechRecognizer(audioCapture);
        }
        return mSavedSpeechRecognizer;
    }
    
    /**
     * starts speech recognition terminal library
     * @return start : true if start listening succeed, otherwise false
     */
    public boolean startListening() {
        boolean result = false;
        Log.d(TAG, "startListening()");
        
		try {
			Log.d(TAG, "startListening()" + mContextGet.getPackageName() );
			// This first lookup only logs. The PackageInfo passed to the native start comes from a
			// second lookup below.
			if(  mContextGet.getPackageManager().getPackageInfo( mContextGet.getPackageName(), 0) != null ){
				Log.d(TAG, "startListening() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
			}
			
			// Capture starts only after the native start returns true, so recorded frames are not
			// fed to addSpeech before the session exists. A missing package name gives false
			// without starting capture.
			if( startListeningJNI(  mContextGet.getPackageManager().getPackageInfo( mContextGet.getPackageName(), 0)) ){
				mAudioCapture.start();
				result = true;
			} else {
				Log.d(TAG, "startListening() - startListeningJNI: false");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "startListening() - NameNotFoundException");
		}
        
        return result;
    }
    
    
    /**
     * stops speech recognition terminal library
     * @return stop : true if stop listening succeed, otherwise false
     */
    public boolean stopListening() {
        return stopListeningJNI();
    }
    
    /**
     * cancels speech recognition terminal library
     * @return cancel : true if cancel succeed, otherwise false
     */
    public boolean cancel() {
        // Capture is stopped before the native cancel.
        mAudioCapture.stop();
        return cancelJNI();
    }
    
    /**
     * joins speech recognition terminal library
     */
    public void join() {
        // Capture is joined before the native join.
        mAudioCapture.join();
        joinJNI();
    }
    
    /**
     * returns isrunning or not
     * @return isRuning : true if speech recognition terminal library is running, otherwise false
     */
    public boolean isRunning() {
        return isRunningJNI();
    }
    
    /**
     *  get sent data size of speech recognition terminal library.
     *  @return sentDataSize : sent data size
     */
    public int getSentDataSizeSession() {
        return getSentDataSizeSessionJNI();
    }
    
    /**
     * get received data size of speech recognition terminal library.
     * @return recvDataSize : received data size
     */
    public int getRecvDataSizeSession() {
        return getRecvDataSizeSessionJNI();
    }
    
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     */
    private void handleOnInactive() {
        // Capture is stopped and joined before the listener hears of it, so no frames follow
        // onInactive.
        mAudioCapture.stop();
        mAudioCapture.join();
        
        if (mListener != null) {
            mListener.onInactive();
        }
    }
    // called by native
    /**
     *  called by native such as listener (listener of AudioCaputre class) 
     */
    private void handleOnReady() {
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     */
    private void handleOnBeginPointDetect() {
        if (mListener != null) {
            mListener.onBeginPointDetect();
        }
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     * @param energy : buffered value of energy
     */
    private void handleOnEnergyChanged(int energy) {
        if (mListener != null) {
            mListener.onEnergyChanged(energy);
        }
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     * @param partialResult : buffered value of partial result
     */
    private void handleOnPartialResult(String partialResult) {
        if (mListener != null) {
            mListener.onPartialResult(partialResult);
        }
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     */
    private void handleOnEndPointDetect() {
        // Capture is stopped but not joined here, so a frame already being delivered may still
        // reach addSpeech.
        mAudioCapture.stop();
        if (mListener != null) {
            mListener.onEndPointDetect();
        }
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     * @param result : buffered value of recognition result
     */
    private void handleOnFinalResult(String[] result) {
        if (mListener != null) {
            mListener.onFinalResult(result);
        }
    }
    
    /**
     * called by native such as listener (listener of AudioCaputre class)
     * @param result : buffered value of recognition result
     */
    private void handleOnFinalResultConf(String[] result, int[] confidence) {
        if (mListener != null) {
            mListener.onFinalResultConf(result, confidence);
        }
    }
    
    // called by native
    /**
     * called by native such as listener (listener of AudioCaputre class)
     */
    private void handleOnError(int error, String message) {
        // Same stop-then-join order as handleOnInactive. This runs both from native callbacks and
        // from the capture error path.
        mAudioCapture.stop();
        mAudioCapture.join();
        
        if (mListener != null) {
            mListener.onError(error, message);
        }
    }
    
    /**
     * strats speech recognition terminal library
     * @return start : true if strat listening succeed, otherwise false
     */
    private native boolean startListeningJNI(PackageInfo info);
    
    /**
     * the interface of Listener
     */
    public interface Listener {
        public abstract void onInactive();
        public abstract void onReady();
        public abstract void onBeginPointDetect();
        public abstract void onEnergyChanged(int energy);
        public abstract void onPartialResult(String result);
        public abstract void onEndPointDetect();
        public abstract void onFinalResult(String[] result);
        public abstract void onFinalResultConf(String[] result, int[] confidence);
        public abstract void onError(int error, String errorMessage);
    };
    
    /**
     * This is static, so the library is loaded at most once per process, whichever instance or
     * caller asks.
     */
    private static boolean isLoadLibrary = false;
    private static SpeechRecognizer mSavedSpeechRecognizer = null;
    
    private String mHost = "";
    private int mPort = 0;
    
    /**
     * The value is stored as given, with no range check.
     */
    private int mTimeout = 5000;
    private int mRecordSpeechInterval = 20;
    private int mSendSpeechInterval = 100;
    private int mRecognitionInterval = 200;
    
    private String mApiKey = "unknown";
    private String mAppID = "unknown";
    private String mLanguage = Language.LANGUAGE_KO;
    private String mEncoding = Encoding.SPEECH_ADPCM; // speex or adpcm
    /**
     * This is the canonical name used when setService is never called or is given an unknown name.
     */
    private String mService = "DICTATION";
    private String mUUID = "unknown";

    /**
     * The device hardware name and OS release are read once, when the instance is built.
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
     * The default matches the 16 kHz default of AudioCapture. Change it only through
     * setSampleRate, so the capture is reconfigured too.
     */
    private int mSampleRate = AudioCapture.SAMPLING_RATE;
    
    private Listener mListener = null;
    private AudioCapture mAudioCapture = null;

	/**
	 * This is static, so it is shared by all instances. It must be set through initializeLibrary
	 * before startListening is called.
	 */
	private static Context mContextGet = null;
}
