/*
 * Plays an MP3 from a URL on a background worker thread. Callers use startPlayAudio, which sends
 * an intent carrying a fixed action and the URL. The IntentService base class runs onHandleIntent
 * for each intent, one at a time, on its own worker thread. onHandleIntent stores the URL in a
 * field and hands it to handlePlayAudio, which passes it to the shared AudioPlayer only if
 * Utils.isAudio accepts it. The lifecycle overrides only log.
 */
package com.yj.livestream.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.yj.common.util.LogUtils;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.audio.AudioPlayer;

public class AudioService extends IntentService {
    private static final String tag = "AudioService";
    /**
     * Overwritten by each handled intent and read right after by handlePlayAudio on the same
     * worker thread.
     */
    private String url;//需要播放的MP3的url地址
    public AudioService() {
        super(tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e(tag + " onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(tag + " onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.e(tag + " onDestroy");
        super.onDestroy();
    }

    private static final String ACTION_PLAY_AUDIO = "com.yj.livestream.service.action.PLAY_AUDIO";

    private static final String EXTRA_URL = "com.yj.livestream.service.extra.URL";

    /**
     * Callers should start playback here, so that the action and extra keys match what
     * onHandleIntent checks.
     */
    public static void startPlayAudio(Context context, String url) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(ACTION_PLAY_AUDIO);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.e(tag + " " + Thread.currentThread().getName());
        if (intent != null) {
            final String action = intent.getAction();
            // Null intents and intents with any other action are ignored.
            if (ACTION_PLAY_AUDIO.equals(action)) {
                url = intent.getStringExtra(EXTRA_URL);
                handlePlayAudio();
            }
        }
    }

    /**
     * Plays the audio at {@link #url} on the worker thread if it is an audio url.
     */
    private void handlePlayAudio() {
        if (Utils.isAudio(url))
            AudioPlayer.getInstance().playAudio(url);
    }
}
