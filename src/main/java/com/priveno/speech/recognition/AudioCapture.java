package com.priveno.speech.recognition;

import android.media.AudioRecord;

/**
 * 
 * AudioCapture class  
 *
 */
public class AudioCapture implements Runnable
{

    /**
     * AudioCapture Listener
     */
	public interface Listener
	{
		public abstract void onStart();
		
		public abstract void onStop();

		public abstract void onRecord(short[] data);
		
		public abstract void onError(int error);
	};

	// For logcat
	protected static final String TAG = "AudioCapture";

	protected static final int SAMPLING_RATE = 16000;
	protected static final int SAMPLING_RATE_8K = 8000;
	protected static final int SAMPLING_MAX_SECS = 5;
	/**
	 * Bytes for five seconds of 16-bit mono audio, at 2 bytes per sample: 16000 * 5 * 2 = 160000.
	 * At 8 kHz the same rule gives 80000.
	 */
	protected static final int SAMPLING_BUFFER_SIZE_IN_BYTES = SAMPLING_RATE * SAMPLING_MAX_SECS * 2;
	
	protected static final int FRAME_SIZE = 320; // 20ms, 0.02*16000 = 320
	protected static final int FRAME_SIZE_8K = 160; // 20ms, 0.02*8000 = 160
	
	protected Thread thread;
	protected boolean runFlag;
	protected Listener listener;
	protected AudioRecord audioRecord;
	
	protected int mSamplingRate = SAMPLING_RATE;
	protected int mSamplingBufferSize = SAMPLING_BUFFER_SIZE_IN_BYTES;
	protected int mFrameSize = FRAME_SIZE;
	protected short[] speech = new short[FRAME_SIZE];
	
	/**
	 * a set method for sampling rate 
	 * @param samplingRate :a sampling rate
	 */
	public void setSamplingRate(int samplingRate)
	{
		// Only the rate field changes here. The buffer size and frame size stay as they were,
		// unlike initConstants.
		mSamplingRate = samplingRate;
	}


	/**
	 *  set listener an instance of Listener
	 *  @param l : an instance of Listener 
	 */
	public void setListener(Listener l)
	{
		this.listener = l;
	}

	/**
	 * initialize constants
	 */
	public void initConstants( int sampleRate )
	{
		// Only 8000 switches to the 8 kHz values. Any other rate leaves the current fields as they
		// are, so passing 16000 after 8000 does not restore the 16 kHz frame or buffer size.
		if ( sampleRate == SAMPLING_RATE_8K ) {
			mSamplingRate = SAMPLING_RATE_8K;
			mSamplingBufferSize = SAMPLING_RATE_8K * SAMPLING_MAX_SECS * 2;
			mFrameSize = FRAME_SIZE_8K;
			// The frame array is reallocated so its length matches the 160-sample frame.
			speech = new short[mFrameSize];
		}
	}

	public void start()
	{
	}
	
	public void stop()
	{
	}

	public void join()
	{
	}

	/**
     * a run method for Runnable
     */
	@Override
	public void run()
	{
	}


}
