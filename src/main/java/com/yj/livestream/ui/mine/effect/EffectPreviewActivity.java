package com.yj.livestream.ui.mine.effect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meihu.beauty.glide.ImgLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.service.AudioService;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.audio.AudioPlayer;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.svga.SvgaPlayer;
import com.yj.livestream.util.video.VideoPlayer;
import com.yj.livestream.util.view.Loading;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EffectPreviewActivity extends BaseActivity implements BaseActivity.OnActionClick, PopupDialog.OnPopupClick, AudioPlayer.OnPrepared, SvgaPlayer.OnLoaded {

    private LinearLayout btn_play;
    private ImageView preview_img;
    private SurfaceView video_preview;
    private SVGAImageView svgaImageView;
    private SeekBar effect_duration;
    private ImageView btn_icon;
    private String url, audio_url, millSec;
    private int current;
    private Timer timer;
    private boolean isPlaying = false, reset = false, fromPause = false;
    private VideoHandler videoHandler;

    private int position, pageIndex, classId, del;// position 数据集合中索引 pageIndex 数据类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_preview);
        initParam();
        initView();
        initEvent();
        initPreview();
    }

    /**
     * position, pageIndex and classId default to -1 when absent.
     */
    void initParam() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        audio_url = intent.getStringExtra("audio_url");
        position = intent.getIntExtra("position", -1);
        pageIndex = intent.getIntExtra("pageIndex", -1);
        classId = intent.getIntExtra("classId", -1);
        millSec = intent.getStringExtra("millSec");
        del = intent.getIntExtra("del", 1);
    }

    @Override
    protected void initView() {
        super.initView();
        preview_img = findViewById(R.id.preview_img);
        video_preview = findViewById(R.id.video_preview);
        if (Utils.isPic(url) || Utils.isFromLocal(url)) {
            preview_img.setVisibility(View.VISIBLE);
        }

        svgaImageView = findViewById(R.id.svga_preview);
        if (Utils.isSvga(url)) {
            svgaImageView.setVisibility(View.VISIBLE);
            SvgaPlayer.getInstance().setOnLoaded(this);
            svgaImageView.setClearsAfterDetached(true);
        }

        setTitle(getString(R.string.effect_preview));

        effect_duration = findViewById(R.id.effect_duration);
        btn_play = findViewById(R.id.btn_play);
        btn_icon = findViewById(R.id.btn_icon);
        // millSec is the effect length in milliseconds and must be a decimal integer string, or
        // parseInt throws. When it is missing or empty, 3000 ms is used. The timer compares against
        // this max to decide when playback ends, for video as for audio.
        effect_duration.setMax(millSec != null && !millSec.isEmpty() ? Integer.parseInt(millSec) : 3000);
        if (Utils.isAudio(audio_url)) {
            effect_duration.setVisibility(View.VISIBLE);
            btn_play.setVisibility(View.VISIBLE);
            effect_duration.setProgress(0);
        }
        // The delete action appears only for classId 0 with del equal to 1, and del defaults to 1
        // when the extra is absent. confirm likewise deletes only for classId 0.
        if (this.classId == 0) {
            if (this.del == 1) {
                setAction(getString(R.string.del));
                setOnActionClick(this);
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btn_play.setOnClickListener(v -> {
            // reset is true after playback ended, after a video-end message or after onPause. In
            // that state the button starts everything from the beginning. Otherwise it toggles
            // between pause and resume, and isPlaying and the icon follow the toggle.
            if (reset) {
                Loading.showLoading(this);
                if (Utils.isVideo(url)) {
                    VideoPlayer.getInstance().play(this, url);
                }
                if (Utils.isSvga(url)) {
                    if (!svgaImageView.isAnimating()) {
                        playSvga();
                    }
                }
                if (Utils.isAudio(audio_url)) {
                    AudioService.startPlayAudio(this, audio_url);
                }
            } else {
                if (Utils.isVideo(url)) {
                    VideoPlayer.getInstance().pause();
                }
                if (Utils.isSvga(url)) {
                    if (svgaImageView.isAnimating()) {
                        pauseSvga();
                    } else {
                        playSvga();
                    }
                }
                if (Utils.isAudio(audio_url)) {
                    AudioPlayer.getInstance().pause();
                }

                if (isPlaying) {
                    stopTimer();
                    btn_icon.setBackgroundResource(R.drawable.play);
                } else {
                    startTimer();
                    btn_icon.setBackgroundResource(R.drawable.stop);
                }
                isPlaying = !isPlaying;
            }
        });

        effect_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by the timer arrives with fromUser false and is ignored, so only a
                // drag seeks the players. Drags are also ignored while reset, because nothing is
                // loaded to seek.
                if (!reset) {
                    if (fromUser) {
                        stopTimer();
                        current = progress;
                        if (Utils.isVideo(url)) {
                            VideoPlayer.getInstance().seekTo(progress);
                        }
                        if (Utils.isAudio(audio_url)) {
                            AudioPlayer.getInstance().seekTo(progress);
                        }
                        startTimer();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Does not stop the timer or the players. Callers do that around it as needed.
     */
    void resetPlayer() {
        reset = true;
        isPlaying = false;
        btn_icon.setBackgroundResource(R.drawable.play);
    }

    void startTimer() {
        // Cancels any earlier timer first, so at most one ticking task exists and a seek restarts
        // counting from the new position.
        stopTimer();
        Timer ticking = timer = new Timer();
        ticking.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // A tick queued before stopTimer, or before a newer startTimer, is dropped.
                    if (timer != ticking) {
                        return;
                    }
                    // Each tick runs on the timer's own thread, so the work hops to the UI thread,
                    // where the seek bar and the play state are also changed. Ticks fire
                    // immediately and then every 1000 ms, each adding 1000 ms. With a max of 3000
                    // the progress reads 1000, 2000 and 3000 at 0 s, 1 s and 2 s, and the reset
                    // happens at the 3 s tick.
                    if (current >= effect_duration.getMax()) {
                        resetPlayer();
                        current = 0;
                        effect_duration.setProgress(current);
                        if (Utils.isSvga(url)) {
                            pauseSvga();
                        }
                        // Playback reached the max. All players are stopped and the bar returns to
                        // 0, and the next button press restarts in reset mode.
                        AudioPlayer.getInstance().stopAudio(true);
                        VideoPlayer.getInstance().stop();
                        timer.cancel();
                    } else {
                        current += 1000;
                        effect_duration.setProgress(current);
                    }
                });
            }
        }, 0, 1000);
    }

    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void showVideoView(int width, int height) {
        int offsetWidth = Math.abs(Constants.screenWidth - width);
        int offsetHeight = Math.abs(Constants.screenHeight - height);
        LogUtils.e("width " + width + " height " + height + " offsetWidth " + offsetWidth + " offsetHeight " + offsetHeight);
        // The layout is fitted along the side whose size is closer to the screen, and the other
        // side is scaled by the same ratio. For a 1080x1920 screen and a 720x1280 video, the
        // offsets are 360 and 640, so the width is fitted. The ratio is 1.5 and the height becomes
        // ceil(1280*1.5)=1920.
        if (offsetWidth < offsetHeight) {
            // 适配宽度
            float wPercent = (float) Constants.screenWidth / (float) width;
            LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(video_preview.getLayoutParams());
            videoLayoutParams.width = Constants.screenWidth;
            videoLayoutParams.height = (int) Math.ceil(height * wPercent);
            video_preview.setLayoutParams(videoLayoutParams);
        } else {
            // 适配高度
            float hPercent = (float) Constants.screenHeight / (float) height;
            LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(video_preview.getLayoutParams());
            videoLayoutParams.width = (int) Math.ceil(width * hPercent);
            videoLayoutParams.height = Constants.screenHeight;
            video_preview.setLayoutParams(videoLayoutParams);
        }
        // Playback starts only once the surface has been sized for this video.
        VideoPlayer.getInstance().start();
        startPlay();
    }

    void startPlay() {
        // Both the audio prepare callback and the video size message call this. The isPlaying
        // guard makes sure the timer starts and the loading view is hidden only once.
        if (!isPlaying) {
            isPlaying = true;
            btn_icon.setBackgroundResource(R.drawable.stop);
            reset = false;
            startTimer();
            Loading.hideLoading();
        }
    }

    @Override
    public void click() {
        PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.del_effect), EffectPreviewActivity.this).show(getSupportFragmentManager(), getString(R.string.del_effect));
    }

    @Override
    public void cancel(PopupDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void confirm(PopupDialog dialog) {
        Loading.showLoading(this);
        if (Utils.isSvga(url)) {
            pauseSvga();
        }
        AudioPlayer.getInstance().stopAudio(true);
        VideoPlayer.getInstance().stop();
        if (classId == 0) {
            switch (pageIndex) {
                case 0:
                    // The file paths are read before remove(position), since removing shifts later
                    // entries down. pageIndex 0 to 3 selects the list and its matching preference
                    // key. Any other pageIndex removes nothing, but the activity still finishes.
                    Effect effect_local = Constants.localEffect.get(position);
                    String coverUrl_local = effect_local.getCoverUrl();
                    String fileUrl_local = effect_local.getFileUrl();
                    String audioFileUrl_local = effect_local.getAudioFileUrl();
                    Constants.localEffect.remove(position);
                    // The remaining list is serialized and written out, and the files are deleted,
                    // on a separate thread. The in-memory list is already updated before the
                    // thread starts.
                    new Thread(() -> {
                        String json = new Gson().toJson(Constants.localEffect, new TypeToken<ArrayList<Effect>>() {
                        }.getType());
                        LogUtils.e(json);
                        SpUtil.getInstance(this).setString("localEffect", json);
                        SpUtil.getInstance(this).apply();

                        Utils.deleteFile(coverUrl_local);
                        Utils.deleteFile(fileUrl_local);
                        Utils.deleteFile(audioFileUrl_local);
                        ImgLoader.clearDiskCache(this);
                    }).start();
                    break;
                case 1:
                    Effect effect_localFullscreen = Constants.localFullscreen.get(position);
                    String coverUrl_localFullscreen = effect_localFullscreen.getCoverUrl();
                    String fileUrl_localFullscreen = effect_localFullscreen.getFileUrl();
                    String audioFileUrl_localFullscreen = effect_localFullscreen.getAudioFileUrl();
                    Constants.localFullscreen.remove(position);
                    new Thread(() -> {
                        String json = new Gson().toJson(Constants.localFullscreen, new TypeToken<ArrayList<Effect>>() {
                        }.getType());
                        LogUtils.e(json);
                        SpUtil.getInstance(this).setString("localFullscreen", json);
                        SpUtil.getInstance(this).apply();

                        Utils.deleteFile(coverUrl_localFullscreen);
                        Utils.deleteFile(fileUrl_localFullscreen);
                        Utils.deleteFile(audioFileUrl_localFullscreen);
                        ImgLoader.clearDiskCache(this);
                    }).start();
                    break;
                case 2:
                    Effect effect_localMusic = Constants.localMusic.get(position);
                    String coverUrl_localMusic = effect_localMusic.getCoverUrl();
                    String fileUrl_localMusic = effect_localMusic.getFileUrl();
                    String audioFileUrl_localMusic = effect_localMusic.getAudioFileUrl();
                    Constants.localMusic.remove(position);
                    new Thread(() -> {
                        String json = new Gson().toJson(Constants.localMusic, new TypeToken<ArrayList<Effect>>() {
                        }.getType());
                        LogUtils.e(json);
                        SpUtil.getInstance(this).setString("localMusic", json);
                        SpUtil.getInstance(this).apply();

                        Utils.deleteFile(coverUrl_localMusic);
                        Utils.deleteFile(fileUrl_localMusic);
                        Utils.deleteFile(audioFileUrl_localMusic);
                        ImgLoader.clearDiskCache(this);
                    }).start();
                    break;
                case 3:
                    Effect effect_localPendant = Constants.localPendant.get(position);
                    String coverUrl_localPendant = effect_localPendant.getCoverUrl();
                    String fileUrl_localPendant = effect_localPendant.getFileUrl();
                    String audioFileUrl_localPendant = effect_localPendant.getAudioFileUrl();
                    Constants.localPendant.remove(position);
                    new Thread(() -> {
                        String json = new Gson().toJson(Constants.localPendant, new TypeToken<ArrayList<Effect>>() {
                        }.getType());
                        LogUtils.e(json);
                        SpUtil.getInstance(this).setString("localPendant", json);
                        SpUtil.getInstance(this).apply();

                        Utils.deleteFile(coverUrl_localPendant);
                        Utils.deleteFile(fileUrl_localPendant);
                        Utils.deleteFile(audioFileUrl_localPendant);
                        ImgLoader.clearDiskCache(this);
                    }).start();
                    break;
            }
        }
        // Runs for every confirm, whether or not an entry was removed.
        ImgLoader.clearMemory(this);
        Loading.hideLoading();
        dialog.dismiss();
        finish();
    }

    @Override
    public void onPrepared() {
        startPlay();
    }

    @Override
    public void onError(String msg) {
        // Runs on the UI thread because it changes views. The controls are hidden because nothing
        // can be played.
        runOnUiThread(() -> {
            Utils.showToast(this, msg == null ? getString(R.string.play_wrong) : msg);
            effect_duration.setVisibility(View.GONE);
            btn_play.setVisibility(View.GONE);
            Loading.hideLoading();
        });
    }

    @Override
    public void onLoaded(String audioUrl, SVGAVideoEntity svgaVideoEntity) {
        Loading.hideLoading();
        // 适配播放
        double height = svgaVideoEntity.getVideoSize().getHeight();
        double width = svgaVideoEntity.getVideoSize().getWidth();
        int screenWidth = Constants.screenWidth;
        int screenHeight = Constants.screenHeight;
        double offsetWidth = Math.abs(screenWidth - width);
        double offsetHeight = Math.abs(screenHeight - height);
        LogUtils.e("width " + width + " height " + height + " offsetWidth " + offsetWidth + " offsetHeight " + offsetHeight);
        LinearLayout.LayoutParams svgaLayoutParams;
        // Falls back to full-screen params when the view has none yet. The sizing then follows the
        // same rule as showVideoView.
        if (svgaImageView.getLayoutParams() == null) {
            svgaLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        } else {
            svgaLayoutParams = new LinearLayout.LayoutParams(svgaImageView.getLayoutParams());
        }
        if (offsetWidth < offsetHeight) {
            // 适配宽度
            float wPercent = (float) screenWidth / (float) width;
            svgaLayoutParams.width = screenWidth;
            svgaLayoutParams.height = (int) Math.ceil(height * wPercent);
        } else {
            // 适配高度
            float hPercent = (float) screenHeight / (float) height;
            svgaLayoutParams.width = (int) Math.ceil(width * hPercent);
            svgaLayoutParams.height = screenHeight;
        }
        svgaImageView.setLayoutParams(svgaLayoutParams);
    }

    // 播放svga
    void playSvga() {
        try {
            // A drawable already present means the animation was decoded before, so it is only
            // resumed. Otherwise it is decoded from the network or a local file. The loading view
            // is then hidden in onLoaded.
            if (svgaImageView.getDrawable() != null) {
                svgaImageView.startAnimation();
                Loading.hideLoading();
            } else {
                if (Utils.isFromNet(url)) {
                    SvgaPlayer.getInstance().decode(url, svgaImageView);
                } else {
                    SvgaPlayer.getInstance().decodeLocalFile(url, svgaImageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 暂停svga动画
    void pauseSvga() {
        svgaImageView.pauseAnimation();
    }

    void initPreview() {
        if (url != null && !url.isEmpty()) {
            Loading.showLoading(this);
            if (Utils.isSvga(url)) {
                playSvga();
            } else if (Utils.isVideo(url)) {
                video_preview.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        if (videoHandler == null) {
                            videoHandler = new VideoHandler(EffectPreviewActivity.this);
                        }
                        VideoPlayer.getInstance().init(video_preview, videoHandler);
                        // The first surface starts playback. A surface re-created after onPause
                        // only re-attaches the player and clears the flag.
                        if (!fromPause) {
                            VideoPlayer.getInstance().play(EffectPreviewActivity.this, url);
                        } else {
                            fromPause = false;
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });
            } else if (Utils.isPic(url) || Utils.isFromLocal(url)) {
                if (Utils.isFromNet(url)) {
                    ImgLoader.displayNet(this, url, preview_img);
                } else if (Utils.isFromLocal(url)) {
                    // A local resource url carries an integer after its first colon, and that
                    // integer is passed to displayLocal. parseInt throws if it is not numeric.
                    ImgLoader.displayLocal(this, Integer.parseInt(url.split(":")[1]), preview_img);
                } else {
                    ImgLoader.displayFile(this, url, preview_img);
                }
                Loading.hideLoading();
            }
        }
        // The prepared listener is registered before the service starts, so onPrepared can reach
        // startPlay. Any audio already playing is stopped first.
        if (Utils.isAudio(audio_url)) {
            Loading.showLoading(this);
            AudioPlayer.getInstance().setOnPrepared(this);
            AudioPlayer.getInstance().stopAudio();
            AudioService.startPlayAudio(this, audio_url);
        }
    }

    @Override
    protected void onPause() {
        // Set before the surface goes away, so the next surfaceCreated rebinds the player without
        // auto-playing. Playback then waits for the play button, which resetPlayer below has
        // switched to restart mode.
        fromPause = true;
        stopTimer();
        resetPlayer();
        current = 0;
        effect_duration.setProgress(0);
        if (Utils.isSvga(url)) {
            pauseSvga();
        }
        AudioPlayer.getInstance().stopAudio(true);
        VideoPlayer.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        AudioPlayer.getInstance().setOnPrepared(null);
        if (Utils.isSvga(url)) {
            SvgaPlayer.getInstance().setOnLoaded(null);
        }
        AudioPlayer.getInstance().stopAudio(true);
        VideoPlayer.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Static class holding an explicit activity reference. Messages that arrive after the activity
     * starts finishing are dropped.
     */
    private static class VideoHandler extends Handler {
        private final EffectPreviewActivity effectPreviewActivity;

        public VideoHandler(EffectPreviewActivity effectPreviewActivity) {
            this.effectPreviewActivity = effectPreviewActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (effectPreviewActivity != null) {
                if (effectPreviewActivity.isFinishing()) {
                    return;
                }
                // what 0 carries the video size in the bundle and triggers sizing and start. what
                // 1 puts the controls into restart mode.
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                    effectPreviewActivity.showVideoView(width, height);
                }
                if (msg.what == 1) {
                    Loading.hideLoading();
                    effectPreviewActivity.resetPlayer();
                }
            }
            super.handleMessage(msg);
        }
    }
}
