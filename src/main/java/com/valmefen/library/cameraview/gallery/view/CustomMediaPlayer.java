package com.valmefen.library.cameraview.gallery.view;

import android.content.Context;
import android.widget.MediaController;

/**
 * The video screen's playback controls. With setHide(false) they stay shown instead of hiding
 * after a few seconds; setHide(true) lets them hide again.
 */
public class CustomMediaPlayer extends MediaController {
    private boolean mHide = true;

    public CustomMediaPlayer(Context context) {
        super(context);
    }

    public void setHide(boolean hide) {
        mHide = hide;
    }

    @Override
    public void hide() {
        if (mHide) {
            super.hide();
        }
    }
}
