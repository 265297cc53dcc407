package com.weather.channel.weatherwourldapp.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a raw-resource video of this app in a VideoView as a live background, looping it without
 * sound. A video id of 0 means there is no video to play.
 */
public class VideoBackgroundPlayer {

    private final VideoView videoView;
    private final String packageName;
    private int videoRes = 0;
    private int position = 0;

    public VideoBackgroundPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    /**
     * Makes each video loop silently once it is ready. A video that cannot be played leaves the
     * view empty instead of showing the system error dialog. Nothing plays until a video is given.
     */
    public void start() {
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnErrorListener((mp, what, extra) -> true);
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }

    /**
     * Plays the given video. The video already set goes on from where it is; another one starts
     * from its beginning.
     */
    public void showVideo(int rawRes) {
        if (rawRes == videoRes) {
            if (videoRes != 0 && !videoView.isPlaying()) {
                videoView.start();
            }
        } else {
            changeVideo(rawRes);
        }
    }

    /**
     * Switches to the given video from its beginning.
     */
    public void changeVideo(int rawRes) {
        videoRes = rawRes;
        position = 0;
        if (videoRes == 0) {
            videoView.stopPlayback();
        } else {
            play();
        }
    }

    private void play() {
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + videoRes));
        videoView.start();
    }

    /**
     * Keeps the position so resume goes on from it.
     */
    public void pause() {
        if (videoRes != 0) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        if (videoRes != 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }
}
