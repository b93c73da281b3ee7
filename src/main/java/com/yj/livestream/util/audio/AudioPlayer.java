/*
 * Plays one audio path at a time on a single shared MediaPlayer and blocks the caller of playAudio
 * until playback completes, fails or is stopped. playAudio stores a fresh CountDownLatch in the
 * lock field, hands setup and prepare to a single-thread executor, and waits on the latch. The
 * completion and error listeners, stopAudio, and a setup exception count the latch down and clear
 * the field under the instance monitor. The prepared listener starts playback and notifies the
 * OnChanged and OnPrepared callbacks.
 */
package com.yj.livestream.util.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.yj.common.util.LogUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AudioPlayer {
    /**
     * Created once by initPlayer and reused for every later path; pause, seekTo and
     * stopAudio(true) act on it directly.
     */
    private static MediaPlayer player;
    private static AudioPlayer audioPlayer;
    /**
     * With one worker thread, each call's initPlayer, setDataSource and prepare run in submission
     * order and never interleave with another call's.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Read and released only while holding this AudioPlayer's monitor, by the caller, the worker
     * and the player's listener thread alike.
     */
    private CountDownLatch lock;
    private OnChanged onChanged;
    private OnPrepared onPrepared;

    private AudioPlayer() {

    }

    public static AudioPlayer getInstance() {
        if (audioPlayer == null) audioPlayer = new AudioPlayer();
        return audioPlayer;
    }

    public void setOnChanged(OnChanged onChanged) {
        this.onChanged = onChanged;
    }

    public void setOnPrepared(OnPrepared onPrepared) {
        this.onPrepared = onPrepared;
    }

    /**
     * The first call builds and configures the player. Later calls pause it if playing, then stop
     * and reset it, so it is back in the idle state where setDataSource is accepted again.
     */
    void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            player.setVolume(0.5f, 0.5f);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    LogUtils.e("音频开始播放 ");
                    LogUtils.e("duration " + player.getDuration());
                    player.start();
                    if (onChanged != null) onChanged.onStateChanged(true);
                    if (onPrepared != null) onPrepared.onPrepared();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    LogUtils.e("播放完了");
                    if (onChanged != null) onChanged.onStateChanged(false);

                    // The listener runs off the caller's thread, so the latch is taken and cleared
                    // under the same monitor that playAudio and stopAudio use.
                    synchronized (AudioPlayer.this) {
                        if (lock != null) {
                            lock.countDown();
                            lock = null;
                            LogUtils.e("play done reset lock");
                        }
                    }

                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    LogUtils.e("播放错误");
                    //释放计数锁
                    synchronized (AudioPlayer.this) {
                        if (lock != null) {
                            lock.countDown();
                            lock = null;
                            LogUtils.e("play error reset lock");
                        }
                    }
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // then finds lock already null and only reports a stopped state through
                    // onChanged.
                    return false;
                }
            });
        } else {
            if (player.isPlaying()) player.pause();
            player.stop();
            player.reset();
        }
    }

    public void playAudio(String path) {
        //计数锁需在后台任务开始前创建，否则任务出错时无法释放
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            lock = latch;
        }
        executor.execute(() -> {
            try {
                initPlayer();
                LogUtils.e(path);
                player.setDataSource(path);
                player.prepare();
                LogUtils.e("prepare done");

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("init error reset lock");
                // onError is reported before the latch is released, so the blocked caller returns
                // only after the callback has run.
                if (onPrepared != null) onPrepared.onError(e.getMessage());
                // Releases this call's own latch, not one a later call has set meanwhile.
                synchronized (AudioPlayer.this) {
                    latch.countDown();
                    if (lock == latch) lock = null;
                }
            }
        });
        //阻塞直到本次播放结束或被停止
        try {
            // Returns after exactly one of these: completion, a player error, a stopAudio call, a
            // setup exception, or interruption of this thread.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            synchronized (this) {
                latch.countDown();
                if (lock == latch) lock = null;
            }
            LogUtils.e("await error reset lock");
        }
    }

    /**
     * Only releases the waiting playAudio caller; the player itself keeps playing.
     */
    public synchronized void stopAudio() {

        LogUtils.e("lock is null ? " + lock);

        if (lock != null) {
            lock.countDown();
            lock = null;
            LogUtils.e("stop audio reset lock");
        }
    }

    public void stopAudio(boolean clear) {

        synchronized (this) {
            LogUtils.e("lock is null ? " + lock);
            if (lock != null) {
                lock.countDown();
                lock = null;
                LogUtils.e("stop audio reset lock");
            }
        }
        // With clear set, the player is also stopped and reset, and listeners are told playback
        // ended; with clear false this matches stopAudio().
        if (clear) {
            if (player != null) {
                if (player.isPlaying()) player.pause();
                player.stop();
                player.reset();
            }
            if (onChanged != null) onChanged.onStateChanged(false);
        }
    }


    /**
     * Toggles: pauses if playing, otherwise starts or resumes.
     */
    public void pause() {
        if (player.isPlaying()) {
            player.pause();

        } else {
            player.start();

        }
    }

    public void seekTo(int position) {
        if (player.isPlaying()) {
            player.seekTo(position);
        } else {
            player.seekTo(position);

        }
    }

    public interface OnChanged {
        /**
         * true once the prepared player starts; false on completion or a clearing stop.
         */
        void onStateChanged(boolean play);
    }

    public interface OnPrepared {
        void onPrepared();

        /**
         * Receives the exception message when setDataSource or prepare throws.
         */
        void onError(String msg);
    }

}
