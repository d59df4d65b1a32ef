/*
 * Plays one video: onCreate reads the file path from its intent, hands it to the layout's
 * VideoView and starts playback at once.
 */
package com.rensano.picker.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.rensano.picker.R;

/**
 * Plays the video whose path PhotoPickerActivity hands on under EXTRA_VIDEO_PATH.
 */
public class VideoPreViewActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_PATH = "VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_VIDEO_PATH));
        // start may come before the file is prepared; VideoView then begins playing once
        // preparation ends.
        videoView.start();
    }
}
