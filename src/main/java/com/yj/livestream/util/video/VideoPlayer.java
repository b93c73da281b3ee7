/*
 * Drives one shared MediaPlayer that shows video on a SurfaceView and reports to a Handler.
 * Message 0 carries the video width and height in a Bundle, and message 1 signals that playback
 * ended or failed. init must run first; it creates the player once and points its listeners at the
 * given handler. play loads and prepares a source but does not start it. Replaying the loaded url
 * skips reloading and only rewinds.
 */
package com.yj.livestream.util.video;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.util.Utils;

public class VideoPlayer {

    /**
     * Lazily created singleton; later init calls reuse its MediaPlayer.
     */
    private static VideoPlayer videoPlayer;

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private Handler handler;
    /**
     * Size of the last prepared video, starting at 1 so a replay message before any prepare
     * carries 1 by 1.
     */
    private int currentWidth = 1;
    private int currentHeight = 1;
    /**
     * Url currently loaded into the player; empty means none, which also changes when the display
     * is attached in play.
     */
    private String currentUrl = "";

    private VideoPlayer() {

    }

    public static VideoPlayer getInstance() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer();
        }
        return videoPlayer;
    }

    public void init(SurfaceView surfaceView, Handler handler) {
        this.surfaceView = surfaceView;
        this.handler = handler;
        if (mediaPlayer == null) {
            LogUtils.e("mediaPlayer is null");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogUtils.e("播放错误 what " + what + " extra " + extra);
                return false;
            });
        }
        // Listeners are registered on every init so they report to the newest handler, even though
        // the player itself is created only once.
        mediaPlayer.setOnPreparedListener(mp -> {
            LogUtils.e("video on Prepared");
            currentWidth = mp.getVideoWidth();
            currentHeight = mp.getVideoHeight();
            Message message = handler.obtainMessage();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("width", currentWidth);
            bundle.putInt("height", currentHeight);
            message.setData(bundle);
            handler.sendMessage(message);
        });
        // After reporting the end, stop only pauses, so the source stays loaded for a replay of
        // the same url.
        mediaPlayer.setOnCompletionListener(mp -> {
            LogUtils.e("video on Completed");
            handler.sendEmptyMessage(1);
            stop();
        });
    }

    /**
     * Prepares url synchronously on the calling thread and records it as loaded. The caller starts
     * playback with start.
     */
    public void play(Context context, String url) {
        LogUtils.e(url);
        LogUtils.e(currentUrl);
        try {
            // Same url: rewinds and resends the cached size, because no new prepare happens to
            // trigger the prepared listener.
            if (currentUrl.equals(url)) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.seekTo(0);
                Message message = handler.obtainMessage();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("width", currentWidth);
                bundle.putInt("height", currentHeight);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                // When a previous source existed, the display is attached before reset; on the
                // very first play it is attached only after prepare.
                if (!currentUrl.isEmpty()) {
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                }

                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, Uri.parse(Utils.isFromNet(url) ? url : "file://" + url));

                mediaPlayer.prepare();
                if (currentUrl.isEmpty()) {
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                }
                currentUrl = url;
            }
        } catch (Exception e) {
            // A failed url leaves no source loaded, so the next play of any url loads it again. The
            // handler gets the same end message as a completion.
            currentUrl = "";
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            e.printStackTrace();
            LogUtils.e(e.getMessage());
            Utils.showToast(context, e.getMessage() != null ? e.getMessage() : context.getString(R.string.play_wrong));
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    /**
     * Pauses rather than stops, keeping the prepared source and position; safe to call before init
     * because of the null check.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {  // 如果满足，暂停播放
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Toggles between paused and playing.
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Seeks to position in milliseconds whether or not the player is playing.
     */
    public void seekTo(int position) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
        } else {
            mediaPlayer.seekTo(position);
        }
    }
}
