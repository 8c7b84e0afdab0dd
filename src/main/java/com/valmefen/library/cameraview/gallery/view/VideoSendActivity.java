/*
 * Previews one video and lets the user attach or cancel it. The path arrives in the FILE_PATH
 * extra. When it is present, onCreate points the video view at it, seeks to the start and wires a
 * play button, a custom media controller and the attach and cancel buttons. Attach returns the
 * same path under FILE_PATH with RESULT_OK, which UserPhotosFragment handles in onActivityResult.
 * onPause detaches the controller and onResume reattaches it.
 */
package com.valmefen.library.cameraview.gallery.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valmefen.library.cameraview.R;
import com.valmefen.library.cameraview.gallery.MediaStoreCursorHelper;

public class VideoSendActivity extends AppCompatActivity {
    /**
     * Extra key shared with UserPhotosFragment for both the incoming and the returned path.
     */
    public static final String FILE_PATH ="file_path";
    VideoView videoView;
    CustomMediaPlayer mediaController;
    TextView cancelButton, attachButton;
    ImageView playButton;
    String filePath;

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition, matching the one disabled in onCreate.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        setContentView(R.layout.a_video_send);

        videoView = (VideoView) findViewById(R.id.videoView);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        attachButton = (TextView) findViewById(R.id.tv_attach);
        playButton = (ImageView) findViewById(R.id.img_play);

        if(getIntent() != null){
            filePath = getIntent().getStringExtra(FILE_PATH);
        }

        // With an empty path, no listeners are wired and mediaController stays null.
        if(!TextUtils.isEmpty(filePath)) {
            // MediaStoreCursorHelper.getImageUri turns the file path into the URI given to the
            // video view.
            Uri uri = MediaStoreCursorHelper.getImageUri(getApplicationContext(), filePath);
            videoView.setVideoURI(uri);

            videoView.requestFocus();
            // Seeking to 1 ms shows a frame near the start before playback begins.
            videoView.seekTo(1);

            // Same view id as the field, cast to CustomVideoView to reach its play/pause listener.
            CustomVideoView videoView = (CustomVideoView) findViewById(R.id.videoView);

            mediaController = new CustomMediaPlayer(this);
            videoView.setMediaController(mediaController);

            videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
                @Override
                public void onPlay() {
                    // The play overlay hides once playback starts; pausing does not bring it back.
                    playButton.setVisibility(View.GONE);
                }

                @Override
                public void onPause() {
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.start();
                    // setHide(false) comes before show so the controller is allowed to display.
                    mediaController.setHide(false);
                    mediaController.show();
                }
            });

            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.pause();
                    // Marks the controller hidden before returning the path.
                    mediaController.setHide(true);
                    mediaController.hide();
                    Intent intent = new Intent();
                    intent.putExtra(FILE_PATH, filePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No result is set, so the caller receives RESULT_CANCELED and keeps its grid.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the controller while the activity is paused.
        videoView.setMediaController(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches only when onCreate built a controller, which needs a non-empty path.
        if(mediaController != null) {
            videoView.setMediaController(mediaController);
        }
    }
}
