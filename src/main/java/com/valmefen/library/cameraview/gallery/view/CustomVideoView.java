/*
 * Extends VideoView so that each start or pause call also reaches an optional listener.
 */
package com.valmefen.library.cameraview.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback starts or pauses.
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    private PlayPauseListener mListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        // The listener runs after the player has already changed state, and is skipped when none
        // is set.
        super.start();
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        // Same order as start: pause first, then the callback.
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }
}
