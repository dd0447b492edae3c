package com.android.norletra.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.norletra.phone.entity.SharedEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.view.VideoView;

/**
 * 视频播放（在线）: VideoPlayerActivity, which also plays a stream (play_type "2") from the address
 * util/accessurl/ gives for it, and, when show_share_icon is set, shares a clip of the video.
 */
public class ActivityVideoPlayer extends VideoPlayerActivity {
    /** length of a shared clip, in seconds */
    private static final int CLIP_SECONDS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("2".equals(playType) && !isFinishing()) {
            changeURL(videoUrl);
        }
        if (getIntent().getBooleanExtra("show_share_icon", false)) {
            View share = findViewById(R.id.shared_img);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    /**
     * Opens the share page for the clip that starts at the current position.
     */
    private void share() {
        SharedEntity entity = getIntent().getParcelableExtra("share_key");
        VideoView video = (VideoView) findViewById(R.id.video_view);
        int position = video.getCurrentPosition();
        int second = position / 1000;
        entity.setCurVideoPos(String.valueOf(position));
        entity.setTimeInfo(second + "/t/" + CLIP_SECONDS);
        entity.setDimenInfo(video.getVideoWidth() + "x" + video.getVideoHeight());
        entity.setHost(ApplicationGikoo.GENERAL_URL.replace("/api/v1/", "/share/"));
        entity.setVideoImg(entity.getUrl() + "?vframe/jpg/offset/" + second);
        entity.setProductName(getString(R.string.app_name));
        startActivity(new Intent(this, GikooSharedActivity.class).putExtra("share_key", entity));
    }
}
