/*
 * Runs the live-stream home screen: a camera preview with a beauty filter and mirror, two menus of
 * actions, and visual or audio effects shown over the preview. Effects come from three places.
 * Speech-recognition results reach handleSubtitle through TransferHandler and fire keyword matches
 * via trigger. Key presses in onKeyDown pick a remote-control item. Dialogs call showEffectAction
 * directly. showEffectAction clears the previous effect, shows an SVGA, video or image with
 * optional audio, and schedules startRemoveTimer to clear it. currentUrl, currentStatus and
 * currentPosition are written first and read later by onLoaded and showVideoView when asynchronous
 * loading finishes. onPause tears everything down and sets offPage, which onResume reads to
 * rebuild the player.
 */
package com.yj.livestream.ui.home;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MicrophoneInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meihu.beauty.glide.ImgLoader;
import com.meihu.beauty.utils.MhDataManager;
import com.meihu.beauty.views.MeiHuBeautyControl;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.size.Size;
import com.yj.common.network.HttpApi;
import com.yj.common.network.ServerThrowable;
import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.Component;
import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.network.bean.FontItem;
import com.yj.common.network.bean.Keyword;
import com.yj.common.network.bean.KeywordItem;
import com.yj.common.network.bean.Package;
import com.yj.common.network.bean.Pager;
import com.yj.common.network.bean.Response;
import com.yj.common.network.bean.SubtitleSetItem;
import com.yj.common.network.contract.MainContract;
import com.yj.common.network.presenter.MainPresenter;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.MenuAdapter;
import com.yj.livestream.adapter.RealTimeSubtitleAdapter;
import com.yj.livestream.fragment.SubtitleLeftFragment;
import com.yj.livestream.fragment.SubtitleRightFragment;
import com.yj.livestream.service.AudioService;
import com.yj.livestream.service.Voice2TextService;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.ui.BasePresenterActivity;
import com.yj.livestream.ui.login.LoginActivity;
import com.yj.livestream.util.ActivityUtil;
import com.yj.livestream.util.GsonUtil;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.adapter.CycleLayoutManager;
import com.yj.livestream.util.audio.AudioPlayer;
import com.yj.livestream.util.camera.CameraDrawer;
import com.yj.livestream.util.camera.CameraUtil;
import com.yj.livestream.util.camera_view.MirrorFilter;
import com.yj.livestream.util.dialog.BaseDialog;
import com.yj.livestream.util.dialog.EffectDialog;
import com.yj.livestream.util.dialog.KeywordDialog;
import com.yj.livestream.util.dialog.MultiRemoteDialog;
import com.yj.livestream.util.dialog.PendantDialog;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.dialog.RemoteDialog;
import com.yj.livestream.util.dialog.SubtitleDialog;
import com.yj.livestream.util.dialog.UpdateDialog;
import com.yj.livestream.util.enums.Animate;
import com.yj.livestream.util.enums.Color;
import com.yj.livestream.util.enums.Combine;
import com.yj.livestream.util.enums.DeviceType;
import com.yj.livestream.util.enums.Menu;
import com.yj.livestream.util.enums.Position;
import com.yj.livestream.util.svga.SvgaPlayer;
import com.yj.livestream.util.video.VideoPlayer;
import com.yj.livestream.util.view.CustomBitmap;
import com.yj.livestream.util.view.DrawingView;
import com.yj.livestream.util.view.Loading;
import com.yj.livestream.util.view.PosterView;
import com.yj.livestream.util.view.RoundSurfaceView;
import com.yj.livestream.util.view.StrokeTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the menu click target, the exit-popup listener, the presenter's view, and the SVGA load
 * listener, so all of those callbacks land on this one activity and share its fields.
 */
public class MainActivity extends BasePresenterActivity<MainContract.Presenter> implements MenuAdapter.OnClick, PopupDialog.OnPopupClick, MainContract.View, SvgaPlayer.OnLoaded {
    /**
     * Backs menuLeftAdapter. initMusicState always replaces the last entry with the music toggle,
     * and the test and edit toggles rewrite indexes 1 and 2. Any reordering here must keep the
     * music item last and the test toggle at index 1.
     */
    private List<Menu> menuLeftList = new ArrayList<>();
    /**
     * Backs menuRightAdapter. Its entries are matched by name in click, so their order only
     * affects how they are laid out on screen.
     */
    private List<Menu> menuRightList = new ArrayList<>();
    private FrameLayout main_layout;
    private LinearLayout meihu_control_layout;
    private StrokeTextView subtitle_set;
    private EffectDialog effectDialog;
    private KeywordDialog keywordDialog;
    private PosterView posterView;
    private CameraView cameraView;
    private Runnable openCamera;
    private ImageView keywordEffectImg;
    private DrawingView drawingView;
    private LinearLayout edit_mode;
    private TextView set_done;
    private TextView del_it;
    private LinearLayout subtitle_set_layout;
    private Handler handler;
    private EditText editText;
    private SVGAImageView svgaImageView;
    private RemoteDialog remoteDialog;
    private PendantDialog pendantDialog;
    private MultiRemoteDialog multiRemoteDialog;
    private MeiHuBeautyControl meiHuBeautyControl;
    private CameraDrawer cameraDrawer;
    private TextView preview_size;
    private RoundSurfaceView roundSurfaceView;
    private MenuAdapter menuRightAdapter;
    private MenuAdapter menuLeftAdapter;
    private RecyclerView menu_left;
    private RecyclerView menu_right;
    private RealTimeSubtitleAdapter realTimeSubtitleAdapter;
    private RecyclerView real_time_subtitle;
    /**
     * Rolling text buffer filled by SubtitleThread from stringQueue. stopRefreshSubtitle empties
     * it.
     */
    private StringBuilder stringBuilder;
    /**
     * A concurrent queue, so another thread can offer strings while SubtitleThread polls them
     * without further locking.
     */
    private Queue<String> stringQueue;
    /**
     * Index into Constants.keywordItems of the keyword whose effects are being fetched. The value
     * -1 means no fetch is pending. trigger sets it, and onKeywordEffect consumes it and resets it
     * to -1.
     */
    private int currentKeywordIndex = -1;
    /**
     * Maps a subtitle item id to its on-screen text view. chooseIt creates each view once per id
     * and reuses it afterwards, and deletion removes the view from the layout but keeps the map
     * entry.
     */
    private Map<Long, StrokeTextView> subtitle_sets = new HashMap<>();
    /**
     * The preference, font and asset loaders started from onCreate (initLocalAssets, initFont,
     * initSubtitles, initRemote, initMultiRemote and initPosition) run on this pool, off the UI
     * thread. Each task writes shared Constants fields when it finishes.
     */
    private final Executor executor = Executors.newFixedThreadPool(80);

    private SurfaceView video_view;
    private VideoHandler videoHandler;
    private View video_mask;
    /**
     * Status of the latest effect. Status 2 lays an image or video out full width and centred with
     * video_mask shown. Status 4 sizes an SVGA to the whole screen and takes its position from the
     * axis name. Any other value uses a section-sized square.
     */
    int currentStatus;
    private TransferHandler transferHandler;
    private ServiceConnection voice2textConn;
    private Voice2TextService.Voice2TextBinder voice2TextBinder;
    private Voice2TextService voice2TextService;
    /**
     * Four slots of recognised text shown by realTimeSubtitleAdapter. handleSubtitle writes into
     * them as a ring.
     */
    private String[] subtitles;
    /**
     * Set on the first camera open, so requestUpdate runs once per activity instance even though
     * the camera reopens on every resume.
     */
    boolean init = false;

    /**
     * Shows the loading overlay. onVersionUpdate or requestFail hides it when the presenter
     * answers.
     */
    void requestUpdate() {
        Loading.showLoading(MainActivity.this);
        presenter.versionUpdate(Constants.token, Constants.packageType);
    }

    /**
     * Only a callback is registered here. The video player is set up in surfaceCreated, once the
     * SurfaceView's surface exists, so VideoPlayer never receives a view without a surface.
     */
    void initVideoView() {
        video_view = findViewById(R.id.video_view);
        video_view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.e("surfaceView holder created");
                initVideoPlayer();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Fills four shared effect lists from preferences, each only when it is still empty, each on
     * its own pool task. Fullscreen and sticker lists get one default entry when nothing is stored
     * and write it back. Music and pendant lists stay empty when nothing is stored. A stored list
     * replaces the list object rather than merging into it.
     */
    void initLocalAssets() {
        if (Constants.localFullscreen.isEmpty()) {
            executor.execute(() -> {
                String local = SpUtil.getInstance(MainActivity.this).getString("localFullscreen", "");
                LogUtils.e("localFullscreen" + local);
                if (!local.isEmpty()) {
                    // Gson builds a fresh ArrayList from the stored JSON. The TypeToken keeps the
                    // element type Effect instead of generic maps.
                    Constants.localFullscreen = new Gson().fromJson(local, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                } else {
                    Effect effect = new Effect();
                    // A "local:" prefix followed by a raw resource id. showEffectAction later
                    // splits on ":" and parses the second part. For example "local:123" loads raw
                    // resource 123 through ImgLoader.displayLocal.
                    effect.setCoverUrl("local:" + R.raw.label_full_screen);
                    effect.setFileUrl("local:" + R.raw.label_full_screen);
                    effect.setFileName("默认");
                    // Durations are stored as strings. showEffectAction parses this one as 3000 ms
                    // before removing the effect.
                    effect.setMilliSecond("3000");
                    // Status 2 makes showEffectAction lay the image out at full screen width and
                    // centred, with video_mask visible.
                    effect.setStatus(2);
                    Constants.localFullscreen.add(effect);
                    String json = new Gson().toJson(Constants.localFullscreen, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                    LogUtils.e(json);
                    // Saved so the next launch takes the stored branch above and reuses this same
                    // default entry.
                    SpUtil.getInstance(MainActivity.this).setString("localFullscreen", json);
                    SpUtil.getInstance(MainActivity.this).apply();
                }
            });
        }

        if (Constants.localEffect.isEmpty()) {
            executor.execute(() -> {
                String local = SpUtil.getInstance(MainActivity.this).getString("localEffect", "");
                LogUtils.e("localEffect" + local);
                if (!local.isEmpty()) {
                    Constants.localEffect = new Gson().fromJson(local, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                } else {
                    Effect effect = new Effect();
                    // Same "local:<resource id>" form as the fullscreen default, pointing at a
                    // different raw resource.
                    effect.setCoverUrl("local:" + R.raw.label_sticker);
                    effect.setFileUrl("local:" + R.raw.label_sticker);
                    effect.setFileName("默认");
                    effect.setMilliSecond("3000");
                    // Status 0 falls into the section-sized layout, placed at a random one of the
                    // first four positions.
                    effect.setStatus(0);
                    Constants.localEffect.add(effect);
                    String json = new Gson().toJson(Constants.localEffect, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                    LogUtils.e(json);
                    SpUtil.getInstance(MainActivity.this).setString("localEffect", json);
                    SpUtil.getInstance(MainActivity.this).apply();
                }
            });
        }

        // No default entry is created for music. With nothing stored the list simply stays empty.
        if (Constants.localMusic.isEmpty()) {
            executor.execute(() -> {
                String local = SpUtil.getInstance(MainActivity.this).getString("localMusic", "");
                LogUtils.e("localMusic" + local);
                if (!local.isEmpty()) {
                    Constants.localMusic = new Gson().fromJson(local, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                }
            });
        }

        // Pendants also have no default. An empty preference leaves Constants.localPendant
        // untouched.
        if (Constants.localPendant.isEmpty()) {
            executor.execute(() -> {
                String local = SpUtil.getInstance(MainActivity.this).getString("localPendant", "");
                LogUtils.e("localPendant" + local);
                if (!local.isEmpty()) {
                    Constants.localPendant = new Gson().fromJson(local, new TypeToken<ArrayList<Effect>>() {
                    }.getType());
                }
            });
        }
    }

    /**
     * Called from surfaceCreated, and again from onResume after a pause. It keeps a single
     * VideoHandler and hands it and the surface view to VideoPlayer, which reports video size and
     * end through that handler.
     */
    void initVideoPlayer() {
        LogUtils.e("init videoPlayer");
        if (videoHandler == null) {
            videoHandler = new VideoHandler(this);
        }
        VideoPlayer.getInstance().init(video_view, videoHandler);
    }

    private DeviceType deviceType = DeviceType.commerce;

    /**
     * The intent extra "position" is used as an ordinal into DeviceType. A missing extra gives 0,
     * the first constant, and the value must be within the enum's range. The chosen type decides
     * how onKeyDown and the remote menu behave.
     */
    void initParams() {
        deviceType = DeviceType.values()[getIntent().getIntExtra("position", 0)];
        LogUtils.e("deviceType " + deviceType);
        Constants.currentDeviceId = deviceType.getId();
    }

    /**
     * Only inspects the device. On API 28 and later each microphone's properties are written to
     * the log. An IOException from getMicrophones is printed, and no state changes either way.
     */
    void initMic() {
        boolean microphone = getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        if (microphone) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                List<MicrophoneInfo> localDevicesInfo;
                try {
                    localDevicesInfo = mAudioManager.getMicrophones();

                    for (MicrophoneInfo mi : localDevicesInfo) {
                        LogUtils.e("=====================");
                        LogUtils.e(mi.getAddress());
                        LogUtils.e(mi.getDescription());
                        LogUtils.e(mi.getId() + "");
                        LogUtils.e(mi.getChannelMapping() + "");
                        LogUtils.e(mi.getDirectionality() + "");
                        LogUtils.e(mi.getFrequencyResponse() + "");
                        LogUtils.e(mi.getGroup() + "");
                        LogUtils.e(mi.getIndexInTheGroup() + "");
                        LogUtils.e(mi.getLocation() + "");
                        LogUtils.e(mi.getType() + "");
                        LogUtils.e("=====================");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two permission steps. Camera and storage come first. On success the GL preview is wired to
     * CameraUtil, cameraView opens after one second, fonts start loading, and one second later the
     * microphone permission is requested. The loading overlay is shown at each request and hidden
     * in the microphone callbacks or on the first failure.
     */
    void requestPermission() {
        Loading.showLoading(MainActivity.this);
        requestPermissions("请给予相机、存储权限，以便app正常工作", new BaseActivity.Callback() {
            @Override
            public void success() {
                CameraUtil.getInstance().init(MainActivity.this, roundSurfaceView, cameraDrawer);
                // The one-second delay means cameraView.open runs after this callback returns. The
                // handler was created in onCreate before requestPermission, so it is non-null
                // here.
                handler.postDelayed(() -> cameraView.open(), 1000);
                initFont();
                handler.postDelayed(() -> {
                    Loading.showLoading(MainActivity.this);
                    requestPermissions("请给予麦克风权限，以便app正常工作", new BaseActivity.Callback() {
                        @Override
                        public void success() {
                            Loading.hideLoading();
                            initMic();
                        }

                        @Override
                        public void fail() {
                            Loading.hideLoading();
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }, 1000);
            }

            @Override
            public void fail() {
                Loading.hideLoading();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The presenter built here is the one the base class exposes as presenter. Its answers come
     * back into the MainContract.View methods further down.
     */
    @Override
    protected MainContract.Presenter initPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Order matters. setContentView precedes every findViewById. initParams sets deviceType before
     * anything reads it. initData fills the menu lists before initView builds adapters on them.
     * handler exists before requestPermission posts to it. initEvent attaches listeners only after
     * initView has found the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initImmersion();
        initVideoView();
        initParams();
        initData();
        initView();
        handler = new Handler();
        // Hides the loading overlay, shows the GL preview size, opens the camera through
        // CameraUtil, then requests keywords. onPause and onDestroy remove it from the handler so
        // it cannot run after teardown.
        openCamera = () -> {
            Loading.hideLoading();
            preview_size.setText(roundSurfaceView.getLocalWidth() + " x " + roundSurfaceView.getLocalHeight());
            CameraUtil.getInstance().openCamera();
            // A true result means the stored user is not usable. A toast is shown and no keyword
            // request is sent.
            if (Utils.checkUserInfo()) {
                Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                return;
            }
            presenter.getKeywords(Constants.token, Constants.userInfo.getId(), "");
        };
        initEvent();
        bindVoice2TextService();
        initSubtitles();
        initRemote();
        initMultiRemote();
        initPosition();
        initMusicState();
        initLocalAssets();
        requestPermission();
    }

    /**
     * The left menu ends with music_off, so initMusicState can swap the last index. test_off sits
     * at index 1 because the test and edit toggles in click insert and remove at indexes 1 and 2.
     */
    void initData() {
        menuLeftList.add(Menu.exit);
        menuLeftList.add(Menu.test_off);
        menuLeftList.add(Menu.switch_camera);
        menuLeftList.add(Menu.mirror);
        menuLeftList.add(Menu.make_up);
        menuLeftList.add(Menu.personal_center);
        menuLeftList.add(Menu.doc);
        menuLeftList.add(Menu.hidden);
        menuLeftList.add(Menu.music_off);

        menuRightList.add(Menu.empty);
        menuRightList.add(Menu.remote);
        menuRightList.add(Menu.pendant);
        menuRightList.add(Menu.upload);
        menuRightList.add(Menu.subtitle);
        menuRightList.add(Menu.keyword);
        menuRightList.add(Menu.preview);

        // The four subtitle slots start as empty strings rather than nulls, so the adapter can
        // bind every row before any speech arrives.
        subtitles = new String[4];
        Arrays.fill(subtitles, "");
        stringBuilder = new StringBuilder();
        stringQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Ends the three-second keyword throttle window. It is nulled whenever it is cancelled.
     */
    private Timer delayTimer;
    /**
     * The pending effect-removal timer. A non-null value means an effect is still scheduled to be
     * cleared.
     */
    private Timer removeTimer;
    /**
     * Runs delayed keyword effects. stopTimer cancels it and sets it to null, and trigger creates
     * a new one when it finds null, because a cancelled Timer cannot take new tasks.
     */
    private Timer timer = new Timer();

    /**
     * Restarts the three-second window during which keyword hits are delayed. Each call cancels
     * the old window, so a steady stream of hits keeps isFirst true. isFirst turns false only
     * after three quiet seconds, on the Timer thread.
     */
    void resetIsFirstTimer() {
        stopDelayTimer();
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isFirst = false;
                delayTimer.cancel();
                delayTimer = null;
            }
        }, 3000);
    }

    /**
     * Schedules removal of the current effect after delay milliseconds. Any earlier removal timer
     * is cancelled first, so at most one is pending. The cleanup itself is posted to the UI
     * thread, because it removes views and the Timer runs on its own thread.
     */
    void startRemoveTimer(int delay, ImageView imageView) {
        stopRemoveTimer();
        // The local copy lets the posted cleanup compare itself with the field, since the field
        // may be replaced or nulled before the post runs.
        Timer current = removeTimer = new Timer();
        removeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // A pause or a newer effect that replaced this timer before the post ran wins.
                    if (removeTimer != current) return;
                    if (imageView != null) {
                        ImgLoader.clear(MainActivity.this, imageView);
                        main_layout.removeView(imageView);
                    }

                    // The SVGA view, audio and video are cleared together. The effect that
                    // scheduled this timer may have used any of them, and the cleanup does not
                    // check which one.
                    hideSvga();

                    AudioPlayer.getInstance().stopAudio(true);
                    // Passing true shrinks the video surface to 1×1 and hides the mask, instead of
                    // leaving a black frame on screen.
                    removeVideoView(true);
                    VideoPlayer.getInstance().stop();

                    removeTimer.cancel();
                    removeTimer = null;

                });

            }
        }, delay);
    }

    /**
     * Cancelling and nulling together keeps the non-null check in the posted cleanup meaningful:
     * after this call the pending cleanup sees a different value and returns.
     */
    void stopRemoveTimer() {
        if (removeTimer != null) {
            removeTimer.cancel();
            removeTimer = null;
        }
    }

    /**
     * Nulled after cancel because a cancelled Timer rejects new schedules. trigger checks for null
     * and creates a new Timer.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void stopDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * Registers this activity as the SvgaPlayer load listener. onResume calls it each time, so the
     * listener is re-registered after a pause.
     */
    void initSvga() {
        SvgaPlayer.getInstance().setOnLoaded(this);
    }

    /**
     * Decoding is asynchronous. This method only starts it, and onLoaded attaches the view once
     * the entity is ready and still matches currentUrl.
     */
    void showSvga() {
        if (svgaImageView == null) {
            svgaImageView = new SVGAImageView(this);
            // With this flag the SVGA frames are cleared when the view is detached, so hideSvga
            // removing it also drops the animation.
            svgaImageView.setClearsAfterDetached(true);
        }
        try {
            // Network URLs and local file paths go to different decode calls. currentUrl must
            // already be set, because onLoaded compares against it.
            if (Utils.isFromNet(currentUrl)) {
                SvgaPlayer.getInstance().decode(currentUrl, svgaImageView);
            } else {
                // A decode exception is only printed. No view is attached and the removal timer
                // still runs on schedule.
                SvgaPlayer.getInstance().decodeLocalFile(currentUrl, svgaImageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * indexOfChild returns -1 for a view that is not a child, including a null view before the
     * first SVGA, so the remove runs only when the view is attached.
     */
    void hideSvga() {
        if (main_layout.indexOfChild(svgaImageView) != -1) {
            main_layout.removeView(svgaImageView);
        }
    }

    /**
     * Wires the camera with its mirror filter, the GL preview, both menus, the beauty panel, the
     * subtitle ring and the overlay containers. The GL surface renders only when a render is
     * requested, not continuously.
     */
    @Override
    protected void initView() {
        cameraView = findViewById(R.id.camera);
        // Binding the camera to the activity lifecycle lets CameraView follow the activity's
        // state. onPause and onResume also call close and open explicitly.
        cameraView.setLifecycleOwner(this);
        cameraView.setFilter(mirrorFilter);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);
                Size size = cameraView.getSnapshotSize();
                if (size != null) {
                    LogUtils.e("snapshot width, height " + size.getWidth() + ", " + size.getHeight());
                }
                Size pictureSize = cameraView.getPictureSize();
                if (pictureSize != null) {
                    LogUtils.e("picture width, height " + pictureSize.getWidth() + ", " + pictureSize.getHeight());
                }


                // The version check waits for the first camera open, so the update dialog appears
                // after the preview is running.
                if (!init) {
                    init = true;
                    requestUpdate();
                }
            }
        });
        preview_size = findViewById(R.id.preview_size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(preview_size.getLayoutParams());
        // Pushed down by the status bar height so the size label is not covered in immersive mode.
        layoutParams.topMargin = Constants.statusBarHeight;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        preview_size.setLayoutParams(layoutParams);
        roundSurfaceView = findViewById(R.id.preview);
        cameraDrawer = new CameraDrawer(getResources());
        roundSurfaceView.setEGLContextClientVersion(2);
        roundSurfaceView.setRenderer(cameraDrawer);
        roundSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        menu_left = findViewById(R.id.menu_left);
        menu_right = findViewById(R.id.menu_right);
        LinearLayoutManager leftLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        menu_left.setLayoutManager(leftLinearLayoutManager);
        LinearLayoutManager rightLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        menu_right.setLayoutManager(rightLinearLayoutManager);
        menuLeftAdapter = new MenuAdapter(this, R.layout.item_menu, menuLeftList);
        menuLeftAdapter.setOnClick(this);
        menu_left.setAdapter(menuLeftAdapter);
        menuRightAdapter = new MenuAdapter(this, R.layout.item_menu, menuRightList);
        menuRightAdapter.setOnClick(this);
        menu_right.setAdapter(menuRightAdapter);
        meihu_control_layout = findViewById(R.id.meihu_control_layout);
        meiHuBeautyControl = findViewById(R.id.meihu_control);
        real_time_subtitle = findViewById(R.id.real_time_subtitle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(real_time_subtitle.getLayoutParams());
        // A top margin of a tenth of the screen height. On a 2400 px screen this is 240 px.
        params.topMargin = Constants.screenHeight / 10;
        real_time_subtitle.setLayoutParams(params);
        // Subtitle rows are laid out by a CycleLayoutManager, and handleSubtitle scrolls it to the
        // slot it has just written.
        CycleLayoutManager cycleLayoutManager = new CycleLayoutManager();
        cycleLayoutManager.setOrientation(RecyclerView.VERTICAL);
        real_time_subtitle.setLayoutManager(cycleLayoutManager);
        realTimeSubtitleAdapter = new RealTimeSubtitleAdapter(this, R.layout.item_subtitle, subtitles);
        real_time_subtitle.setAdapter(realTimeSubtitleAdapter);
        main_layout = findViewById(R.id.main_layout);
        subtitle_set = findViewById(R.id.subtitle_set);
        drawingView = findViewById(R.id.drawing);
        edit_mode = findViewById(R.id.edit_mode);
        set_done = findViewById(R.id.set_done);
        del_it = findViewById(R.id.del_it);
        subtitle_set_layout = findViewById(R.id.subtitle_set_layout);
        video_mask = findViewById(R.id.video_mask);
    }

    /**
     * position must be a valid index into Constants.keywordItems, and its effects must already be
     * loaded. trigger calls this only after seeing a non-null list.
     */
    void doKeywordEffect(int position) {
        showKeywordEffect(Constants.keywordItems.get(position).getEffects());
    }

    /**
     * Shows the first effect of a keyword. An empty list shows nothing.
     */
    void showKeywordEffect(List<Effect> effects) {
        if (!effects.isEmpty()) {
            Effect effect = effects.get(0);
            String fileUrl = effect.getFileUrl();
            String audioFileUrl = effect.getAudioFileUrl();
            String milliSecond = effect.getMilliSecond();
            String axis = effect.getAxis();
            int status = effect.getStatus();
            LogUtils.e(fileUrl);

            // With circular mode on, the played effect moves to the end, so the next hit plays the
            // next one. For example [A, B, C] plays A and becomes [B, C, A]. The list is the one
            // stored on the keyword item, so the rotation carries over between hits.
            if (Constants.keywordEffectCircular && effects.size() > 1) {
                effects.remove(0);
                effects.add(effect);
            }

            showEffectAction(fileUrl, milliSecond, audioFileUrl, axis, status);
        }
    }

    /**
     * Clears whatever effect is showing, then shows the new one. An SVGA URL goes through showSvga
     * and onLoaded, a video through VideoPlayer and showVideoView, and anything else is drawn as
     * an image. Audio plays alongside. A removal timer is then scheduled when there was a URL or
     * an audio URL.
     */
    void showEffectAction(String fileUrl, String milliSecond, String audioFileUrl, String axis, int status) {
        LogUtils.e("清除上一个特效");
        // Stored before any asynchronous work, because onLoaded and showVideoView read it later to
        // size the view.
        currentStatus = status;
        stopRemoveTimer();
        hideSvga();
        if (isOnScreen) {
            // When the next effect is also a video, the surface keeps its size and turns black
            // until showVideoView resizes it. Any other effect shrinks the surface to 1×1.
            removeVideoView(!Utils.isVideo(fileUrl));
            VideoPlayer.getInstance().stop();
        }

        if (keywordEffectImg != null) {
            ImgLoader.clear(this, keywordEffectImg);
            // The image view stays in the layout when the next URL is a picture or a local
            // resource, since it will be reused. Otherwise it is detached.
            if (!Utils.isPic(fileUrl) && !Utils.isFromLocal(fileUrl)) {
                main_layout.removeView(keywordEffectImg);
            }
        }
        AudioPlayer.getInstance().stopAudio(true);

        boolean canRemove = false;

        // A null or empty URL shows nothing. Only the audio branch below can then schedule the
        // removal timer.
        if (fileUrl != null && !fileUrl.isEmpty()) {
            canRemove = true;
            // Math.random()*4 lies in [0, 4), and the cast keeps 0 to 3, so only the first four
            // Position constants are picked. For example 0.73 × 4 = 2.92 picks index 2.
            currentPosition = Position.values()[(int) (Math.random() * 4)];
            if (Utils.isSvga(fileUrl)) {
                // For status 4 the axis string names the Position constant. A null or unknown name
                // throws and falls back to F.
                if (currentStatus == 4) {
                    try {
                        currentPosition = Position.valueOf(axis);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentPosition = Position.F;
                    }
                }
                // Set before decoding starts, so a slower load of an earlier URL is ignored in
                // onLoaded.
                currentUrl = fileUrl;
                showSvga();

            } else if (Utils.isVideo(fileUrl)) {

                currentUrl = fileUrl;
                // Playback starts asynchronously. VideoHandler receives the size as message 0 and
                // calls showVideoView, which lays the view out and starts the player.
                VideoPlayer.getInstance().play(MainActivity.this, currentUrl);
            } else {

                // An existing image view is reused with fresh layout params. Otherwise one is
                // created below.
                if (keywordEffectImg != null) {

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(keywordEffectImg.getLayoutParams());


                    // Full screen width with wrapped height, centred, with video_mask shown behind
                    // it.
                    if (currentStatus == 2) {
                        layoutParams.width = Constants.screenWidth;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.gravity = Gravity.CENTER;

                        video_mask.setVisibility(View.VISIBLE);

                    } else {
                        // A square section at currentPosition. B is centred horizontally, C and E
                        // use getLeft as a right inset, and the others use it as a left margin.
                        // With a 1080 px screen and dp20 = 60, sectionWidth = (1080 − 120) / 2 =
                        // 480, B gets (1080 − 480) / 2 = 300, and C with left 60 gets 1080 − (480
                        // + 60) = 540.
                        layoutParams.width = Constants.sectionWidth;
                        layoutParams.height = Constants.sectionHeight;
                        layoutParams.topMargin = currentPosition.getTop();

                        if (currentPosition == Position.B) {
                            layoutParams.leftMargin = (Constants.screenWidth - layoutParams.width) / 2;

                        } else if (currentPosition == Position.C || currentPosition == Position.E) {
                            layoutParams.leftMargin = Constants.screenWidth - (layoutParams.width + currentPosition.getLeft());

                        } else {
                            layoutParams.leftMargin = currentPosition.getLeft();
                        }
                    }

                    keywordEffectImg.setLayoutParams(layoutParams);

                    // Added only when not already a child. Adding a view that already has a parent
                    // throws IllegalStateException.
                    if (main_layout.indexOfChild(keywordEffectImg) == -1) {
                        main_layout.addView(keywordEffectImg);
                    }
                } else {
                    // First image effect: the view is created with layout params computed by the
                    // same rules as the reuse branch above.
                    keywordEffectImg = new ImageView(this);

                    FrameLayout.LayoutParams layoutParams;
                    if (currentStatus == 2) {
                        layoutParams = new FrameLayout.LayoutParams(Constants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;

                        video_mask.setVisibility(View.VISIBLE);

                    } else {
                        layoutParams = new FrameLayout.LayoutParams(Constants.sectionWidth, Constants.sectionHeight);

                        layoutParams.topMargin = currentPosition.getTop();

                        if (currentPosition == Position.B) {
                            layoutParams.leftMargin = (Constants.screenWidth - layoutParams.width) / 2;

                        } else if (currentPosition == Position.C || currentPosition == Position.E) {
                            layoutParams.leftMargin = Constants.screenWidth - (layoutParams.width + currentPosition.getLeft());

                        } else {
                            layoutParams.leftMargin = currentPosition.getLeft();
                        }
                    }

                    keywordEffectImg.setLayoutParams(layoutParams);


                    main_layout.addView(keywordEffectImg);
                }
                // The image source is chosen by URL form: a network URL, a "local:<resource id>"
                // entry whose id is parsed from the part after the colon, or otherwise a file
                // path.
                if (Utils.isFromNet(fileUrl)) {
                    ImgLoader.displayNet(MainActivity.this, fileUrl, keywordEffectImg);
                } else if (Utils.isFromLocal(fileUrl)) {
                    ImgLoader.displayLocal(this, Integer.parseInt(fileUrl.split(":")[1]), keywordEffectImg);
                } else {
                    ImgLoader.displayFile(MainActivity.this, fileUrl, keywordEffectImg);
                }
            }
        }

        boolean canStartTimer = false;

        // Audio alone still counts as an effect and starts the removal timer, so an audio-only
        // item is stopped after its duration too.
        if (audioFileUrl != null && !audioFileUrl.isEmpty()) {
            canStartTimer = true;
            // The player is stopped before AudioService starts the new clip, so two clips never
            // overlap.
            AudioPlayer.getInstance().stopAudio();
            AudioService.startPlayAudio(MainActivity.this, audioFileUrl);
        }

        // The delay defaults to 6000 ms. milliSecond must be numeric when present. The literal
        // "null" also keeps the default, which covers onKeyDown passing String.valueOf of a null
        // duration. For example "3000" removes the effect after 3 s.
        if (canRemove || canStartTimer) {
            int delay = 6000;
            if (milliSecond != null && !milliSecond.equals("null")) {
                delay = Integer.parseInt(milliSecond);
            }
            // The image view is passed even for SVGA or video effects. The cleanup clears every
            // kind of effect regardless.
            startRemoveTimer(delay, keywordEffectImg);
        }

    }

    /**
     * True from showVideoView until removeVideoView. showEffectAction stops the player only while
     * a video is on screen.
     */
    private boolean isOnScreen = false;
    /**
     * Set in onPause and cleared at the end of onResume. While it is true, initMhui leaves the
     * beauty library's flag alone and onResume rebuilds the video player.
     */
    private boolean offPage = false;
    /**
     * Remembers the user's beauty switch. onPause turns Constants.meihu_on off without touching
     * this value, and onResume turns it back on from it.
     */
    private boolean meihuOnState = false;

    /**
     * The data manager is created on every resume because onStop releases it. The beauty library's
     * own on-flag is copied from the app's flag only on entry, not when returning from a pause.
     */
    void initMhui() {
        MhDataManager.getInstance().create(getApplicationContext());
        if (!offPage) {
            com.meihu.beauty.constant.Constants.meihu_on = Constants.meihu_on;
            meihuOnState = Constants.meihu_on;
        }
    }

    /**
     * Hooks up the beauty panel, the drawing layer's selection and taps, and the edit-mode
     * buttons. It must run after initView has found these views.
     */
    @Override
    protected void initEvent() {
        meiHuBeautyControl.setVisibleListener(b -> meihu_control_layout.setVisibility(View.GONE));

        meiHuBeautyControl.setSwitchCallback(b -> {
            LogUtils.e("meihu_on " + b);
            // The switch is saved as 1 or 0 under "meihu_on", and the shared flag and meihuOnState
            // are updated together so pause and resume restore the right value.
            Constants.meihu_on = b;

            meihuOnState = b;

            SpUtil.getInstance(MainActivity.this).setInt("meihu_on", b ? 1 : 0);
            SpUtil.getInstance(MainActivity.this).apply();
        });

        drawingView.setOnChange(new DrawingView.OnChange() {
            @Override
            public void onCurrentChanged(boolean selected) {
                // Only a selected drawing item can be deleted. del_it checks this flag and does
                // nothing when it is false.
                deletable = selected;
                if (selected) {
                    // The colour is set only when it differs, so repeated selection callbacks do
                    // not reset the text colour each time.
                    if (del_it.getCurrentTextColor() != getColor(R.color.red)) {
                        del_it.setTextColor(getColor(R.color.red));
                    }
                } else {
                    if (del_it.getCurrentTextColor() != getColor(R.color.gray)) {
                        del_it.setTextColor(getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void onClick() {
                // In hidden mode two taps within 2000 ms bring the menus back. A tap at 0 s shows
                // the toast, a tap at 1.5 s restores the menus, and a tap at 2.5 s would only show
                // the toast again.
                if (maskOn) {
                    if (System.currentTimeMillis() - now > 2000) {
                        now = System.currentTimeMillis();
                        Utils.showToast(MainActivity.this, R.string.hit_again);
                    } else {
                        menu_left.setVisibility(View.VISIBLE);
                        menu_right.setVisibility(View.VISIBLE);
                        maskOn = false;
                        // The drawing layer stops taking clicks once the menus are back, so later
                        // taps go to whatever lies below.
                        drawingView.setClickable(false);
                    }
                }

                LogUtils.e("drawingView onClick");
            }
        });

        // Leaves drawing edit mode, hides the edit bar and brings the menus back. Closing the
        // pendant or subtitle dialogs with items on screen leads here.
        set_done.setOnClickListener(v -> {
            drawingView.setIs_edit(false);
            edit_mode.setVisibility(View.GONE);
            showMenu();
        });

        del_it.setOnClickListener(v -> {
            LogUtils.e("del_it onclick deletable " + deletable);
            if (!deletable) {
                return;
            }
            drawingView.delCurrent();
        });
    }

    /**
     * Binds to the recognition service. On connection a TransferHandler is created on this thread
     * and given to the service, so results arrive as messages handled by handleSubtitle. onDestroy
     * unbinds.
     */
    void bindVoice2TextService() {
        voice2textConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                voice2TextBinder = (Voice2TextService.Voice2TextBinder) service;
                voice2TextService = voice2TextBinder.getService();
                transferHandler = new TransferHandler(MainActivity.this);
                voice2TextService.setHandler(transferHandler);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A null binder makes the real-time subtitle switch return early until the service
                // connects again.
                voice2TextBinder = null;
                voice2TextService = null;
            }
        };
        bindService(new Intent(this, Voice2TextService.class), voice2textConn, BIND_AUTO_CREATE);
    }

    /**
     * Copies the bundled fonts to <cache>/.font/ and loads them as Typefaces. The cached folder
     * counts as current only when it has the same number of files, with the same names, as
     * assets/font; otherwise it is wiped and recopied. Constants.fontItemList is then filled from
     * the folder's files. Font indexes elsewhere point into Constants.typefaces, built in the same
     * order, and -1 means the default typeface.
     */
    void initFont() {
        // The font list is shared and static, so fonts load only once per process even if the
        // activity is recreated.
        if (!Constants.fontItemList.isEmpty()) {
            return;
        }

        executor.execute(() -> {
            // Fonts are copied under the app's cache directory in a hidden ".font" folder.
            File file = new File(Utils.getCacheDir(MainActivity.this).concat("/.font/"));
            if (!file.exists()) {
                Utils.copyAssetsFiles(MainActivity.this, "font", file.getAbsolutePath());
            } else {
                try {
                    List<String> list = Arrays.asList(getResources().getAssets().list("font"));
                    File[] files = file.listFiles();

                    // If the folder cannot be listed, the task stops without filling the font
                    // list.
                    if (files == null) {
                        return;
                    }

                    boolean needReCopy = false;

                    // A count mismatch alone forces a recopy. With equal counts, each cached file
                    // name must also appear in assets/font.
                    if (list.size() == files.length) {
                        for (File f : files) {
                            if (!list.contains(f.getName())) {
                                needReCopy = true;
                                break;
                            }
                        }
                    } else {
                        needReCopy = true;
                    }

                    if (needReCopy) {
                        Utils.deleteDirectoryFiles(file);
                        Utils.copyAssetsFiles(MainActivity.this, "font", file.getAbsolutePath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The list is read after any copy, so it reflects the current folder contents.
            for (File f : file.listFiles()) {
                Constants.fontItemList.add(new FontItem(f.getName(), f.getAbsolutePath()));
            }

            Constants.fontItemList.forEach(fontItem -> {
                LogUtils.e("name " + fontItem.getName() + " path " + fontItem.getPath());
                // Each Typeface is created from its cached file on the pool thread. Its position
                // in Constants.typefaces matches its FontItem's position.
                Constants.typefaces.add(Typeface.createFromFile(fontItem.getPath()));
            });
        });

    }


    /**
     * Loads the saved subtitle presets from the "subtitles" preference, the same key that deletion
     * in click rewrites. It is skipped when presets are already in memory, and an empty preference
     * leaves the list as it is.
     */
    void initSubtitles() {
        if (!Constants.subtitleSetItems.isEmpty()) {
            return;
        }

        executor.execute(() -> {
            String subtitles = SpUtil.getInstance(MainActivity.this).getString("subtitles", "");
            LogUtils.e(subtitles);
            if (!subtitles.isEmpty()) {
                Constants.subtitleSetItems = new Gson().fromJson(subtitles, new TypeToken<ArrayList<SubtitleSetItem>>() {
                }.getType());
            }
        });
    }

    /**
     * Loads the commerce remote's items from the "remote" preference as a JSON array, one
     * EffectItem per element, parsed with the shared GsonUtil instance. onKeyDown maps numpad keys
     * 1 to 8 to indexes 0 to 7 of this list.
     */
    void initRemote() {
        if (!Constants.effectItems.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            String remote = SpUtil.getInstance(MainActivity.this).getString("remote", "");
            LogUtils.e(remote);
            if (!remote.isEmpty()) {
                JsonArray asJsonArray = new JsonParser().parse(remote).getAsJsonArray();

                for (JsonElement jsonElement : asJsonArray) {
                    Constants.effectItems.add(GsonUtil.getGson().fromJson(jsonElement, EffectItem.class));
                }

            }
        });

    }


    /**
     * Loads the sound-card remote's groups from the "multi_remote" preference as an array of
     * arrays. Each group's position is the index onKeyDown reads for a key pair. When nothing is
     * stored, the bundled preset file is parsed into Constants.preset instead.
     */
    void initMultiRemote() {
        if (!Constants.multiEffectItems.isEmpty()) return;

        executor.execute(() -> {

            String multiRemote = SpUtil.getInstance(MainActivity.this).getString("multi_remote", "");
            LogUtils.e(multiRemote);
            if (!multiRemote.isEmpty()) {
                JsonArray asJsonArray = new JsonParser().parse(multiRemote).getAsJsonArray();
                for (JsonElement jsonElement : asJsonArray) {
                    List<EffectItem> item = new ArrayList<>();
                    // Each inner array is parsed again from its text form into its own list of
                    // EffectItem.
                    for (JsonElement element : new JsonParser().parse(jsonElement.toString()).getAsJsonArray()) {
                        item.add(GsonUtil.getGson().fromJson(element, EffectItem.class));
                    }
                    Constants.multiEffectItems.add(item);
                }

                // Logging groups 12 and 13 requires at least 14 groups to be stored.
                LogUtils.e("欢迎 " + new Gson().toJson(Constants.multiEffectItems.get(12), new TypeToken<ArrayList<EffectItem>>() {
                }.getType()));
                LogUtils.e("感谢 " + new Gson().toJson(Constants.multiEffectItems.get(13), new TypeToken<ArrayList<EffectItem>>() {
                }.getType()));
            } else {
                InputStream inputStream = null;
                try {

                    inputStream = getAssets().open("txt/preset.txt");

                    // Starts empty and grows by each chunk read. A 2500-byte file arrives as 1024
                    // + 1024 + 452 bytes.
                    byte[] bytes = new byte[]{};

                    byte[] buffer = new byte[1024];

                    while (true) {
                        int len = inputStream.read(buffer);
                        if (len != -1) {
                            bytes = Utils.concat(bytes, Arrays.copyOfRange(buffer, 0, len));
                        } else {
                            break;
                        }
                    }


                    // The whole file is decoded as UTF-8 only after all of it is read, so a
                    // multi-byte character split across chunks still decodes correctly.
                    String result = new String(bytes, "utf-8");

                    Constants.preset = new Gson().fromJson(result, new TypeToken<ArrayList<ArrayList<Effect>>>() {
                    }.getType());
                    LogUtils.e(new Gson().toJson(Constants.preset, new TypeToken<ArrayList<ArrayList<Effect>>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released even when reading or
                    // parsing throws.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Computes effect layout sizes on the pool: two square columns separated by 20 dp margins,
     * plus a top offset of a ninth of the screen. On a 1080 × 2400 screen with dp20 = 60,
     * sectionWidth = sectionHeight = 480 and startTop = 266.
     */
    void initPosition() {
        executor.execute(() -> {
            Constants.dp20 = ScreenUtils.getInstance().dp2px(MainActivity.this, 20);
            Constants.dp5 = ScreenUtils.getInstance().dp2px(MainActivity.this, 5);
            Constants.sectionWidth = (Constants.screenWidth - (Constants.dp20 * 2)) / 2;
            Constants.sectionHeight = Constants.sectionWidth;
            Constants.startTop = Constants.screenHeight / 9;
        });
    }

    /**
     * Swaps the last left-menu entry between music_on and music_off whenever the audio player
     * starts or stops. It depends on the music item staying last in menuLeftList.
     */
    void initMusicState() {
        AudioPlayer.getInstance().setOnChanged(new AudioPlayer.OnChanged() {
            @Override
            public void onStateChanged(boolean started) {
                int pos = menuLeftList.size() - 1;
                menuLeftList.remove(pos);
                if (started) {
                    menuLeftList.add(pos, Menu.music_on);
                    menuLeftAdapter.notifyItemChanged(pos);
                } else {
                    menuLeftList.add(pos, Menu.music_off);
                    menuLeftAdapter.notifyItemChanged(pos);
                }
            }
        });

    }

    /**
     * The next subtitle slot to write, counted from the start until the ring fills and from the
     * end after that.
     */
    private int currentIndex = 0;
    /**
     * Set once currentIndex has reached the last slot. From then on writes go from the last slot
     * toward the first.
     */
    private boolean full;

    /**
     * Writes recognised text into the subtitle ring, then fires every keyword found in it. A
     * result with what 0 advances to the next slot. Any other value overwrites the current slot,
     * so partial updates keep replacing the same line. Nothing happens while real-time subtitles
     * are off.
     */
    public void handleSubtitle(String result, int what) {
        if (!Constants.realTimeSubtitleOn) {
            return;
        }
        if (full) {
            // Once full, currentIndex 0, 1, 2 writes slots 3, 2, 1, and each write scrolls to that
            // slot.
            subtitles[subtitles.length - 1 - currentIndex] = result;
            realTimeSubtitleAdapter.notifyItemChanged(subtitles.length - 1 - currentIndex);
            real_time_subtitle.scrollToPosition(subtitles.length - 1 - currentIndex);
        } else {
            subtitles[currentIndex] = result;
            realTimeSubtitleAdapter.notifyItemChanged(currentIndex);
        }


        if (what == 0) {
            currentIndex++;
            // With four slots the ring counts 0, 1, 2. Reaching 3 marks it full and restarts the
            // count at 0.
            if (currentIndex == subtitles.length - 1) {
                full = true;
                currentIndex = 0;
            }
        }


        // trigger the keyword once for every occurrence in the recognized text
        int keywordIndex = 0;
        // keywordIndex follows the order of Constants.keywords, which onKeywords fills in the same
        // order as Constants.keywordItems, so the index passed to trigger points at the matching
        // item.
        for (String keyword : Constants.keywords) {
            int index;
            String copy = result;
            while (copy.contains(keyword)) {
                index = copy.indexOf(keyword);
                trigger(keywordIndex);
                // The search resumes after the whole match, so overlapping occurrences are counted
                // once. "aaa" with keyword "aa" triggers once, and "hi, hi" with "hi" triggers
                // twice.
                copy = copy.substring(index + keyword.length());
            }
            keywordIndex++;
        }

    }

    private boolean isFirst = false;

    /**
     * Turns one keyword hit into an effect. Effects are fetched first if missing. Otherwise the
     * first hit plays at once and later hits inside the three-second window are each delayed three
     * seconds. Does nothing while keyword responses are off.
     */
    void trigger(int position) {

        if (!Constants.keywordResponse) {
            return;
        }

        // A null list means the effects were never fetched. An empty list counts as fetched, and
        // showKeywordEffect then shows nothing.
        if (Constants.keywordItems.get(position).getEffects() == null) {

            // Only one fetch is in flight at a time. Hits during a fetch are dropped, not queued.
            if (requesting) {
                LogUtils.e("keyword effect 请求中。。。");
                return;
            }
            // onKeywordEffect or requestFail clears this flag again, so a failed fetch does not
            // block later hits.
            requesting = true;

            currentKeywordIndex = position;
            if (Utils.checkUserInfo()) {
                Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                requesting = false;
                return;
            }
            presenter.getKeywordEffect(Constants.token, Constants.userInfo.getId(), Constants.keywordItems.get(position).getId(), Constants.type);

        } else {
            // Example: a hit at 0 s plays at once and opens the window. A hit at 1 s is scheduled
            // for 4 s and extends the window to end at 4 s. A hit at 8 s, after three quiet
            // seconds, plays at once again.
            if (isFirst) {
                resetIsFirstTimer();
                // stopTimer in onPause leaves the field null, so a hit after resuming needs a new
                // Timer.
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs 3 s after this hit; the effect goes to the UI thread.
                        runOnUiThread(() -> doKeywordEffect(position));
                    }
                }, 3000);

            } else {
                isFirst = true;
                resetIsFirstTimer();
                doKeywordEffect(position);
            }

        }
    }

    private SubtitleThread subtitleThread;

    /**
     * Starts a new SubtitleThread on each call. stopRefreshSubtitle interrupts the one stored
     * here, so refreshSubtitle must have run first.
     */
    void refreshSubtitle() {
        subtitleThread = new SubtitleThread();
        subtitleThread.start();
    }

    void stopRefreshSubtitle() {
        subtitleThread.interrupt();
        // Clears the rolling buffer so a later start begins empty.
        stringBuilder.delete(0, stringBuilder.length());
    }

    /**
     * The first package's version is compared with versionName part by part as numbers, and the
     * dialog appears only when the server version is newer. Null or empty data shows
     * nothing.
     */
    @Override
    public void onVersionUpdate(Response<List<Package>> response) {
        // Hidden before the early returns, so the overlay from requestUpdate goes away even when
        // no update is shown.
        Loading.hideLoading();

        String versionName;

        try {
            versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, an empty version string is compared instead.
            versionName = "";
        }

        LogUtils.e("versionName " + versionName);

        if (response.getData() == null) {
            return;
        }

        if (response.getData().isEmpty()) {
            return;
        }

        Package data = response.getData().get(0);
        if (Utils.isNewerVersion(data.getVersion(), versionName)) {
            UpdateDialog updateDialog = UpdateDialog.newInstance(R.layout.dialog_update);
            updateDialog.setDesc(data.getDescribe());
            updateDialog.setVersion(data.getVersion());
            updateDialog.setUrl(data.getUpdateUrl());
            updateDialog.show(getSupportFragmentManager(), "update");
        }
    }

    /**
     * The server has confirmed logout. The login screen opens and this activity finishes.
     */
    @Override
    public void onLogout(Response<Object> response) {
        Loading.hideLoading();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Category lists go to whichever dialogs are open. The loading overlay is hidden only when the
     * multi-remote dialog is open.
     */
    @Override
    public void onAllClasses(Response<List<Clazz>> response) {
        if (effectDialog != null) {
            effectDialog.onTab(response.getData());
        }
        if (pendantDialog != null) {
            pendantDialog.onTab(response.getData());
        }

        if (multiRemoteDialog != null) {
            Loading.hideLoading();
            multiRemoteDialog.onClazz(response.getData());
        }
    }

    /**
     * The response must carry data. The list and page count go to the effect dialog, and the list
     * alone goes to the pendant dialog.
     */
    @Override
    public void onQueryList(Response<Pager> response) {
        if (effectDialog != null) {
            effectDialog.onEffects(response.getData().getList(), response.getData().getPages());
        }
        if (pendantDialog != null) {
            pendantDialog.onEffects(response.getData().getList());
        }
    }

    /**
     * Rebuilds Constants.keywords and Constants.keywordItems in the same order from the response,
     * so indexes match between them. Effects are not set on the new items here, so trigger fetches
     * them on the first hit of each keyword.
     */
    @Override
    public void onKeywords(Response<List<Keyword>> response) {
        if (keywordDialog != null) {
            keywordDialog.onTabs(response.getData());
        }
        Constants.keywords = new String[response.getData().size()];
        Constants.keywordItems.clear();
        int index = 0;
        for (Keyword item : response.getData()) {
            Constants.keywordItems.add(new KeywordItem(item.getId(), item.getKeyTerm(), item.getUserId()));
            Constants.keywords[index] = item.getKeyTerm();
            index++;
        }
    }

    /**
     * True while a keyword-effect fetch started by trigger is in flight.
     */
    private boolean requesting = false;

    /**
     * Effects for a keyword have arrived. They always go to an open keyword dialog. If trigger was
     * waiting on them, they are stored on that keyword item and the first one plays. The stored
     * list is the one showKeywordEffect rotates.
     */
    @Override
    public void onKeywordEffect(Response<List<Effect>> response) {

        if (requesting) {
            requesting = false;
        }
        if (keywordDialog != null) {
            keywordDialog.onEffectList(response.getData());
        }
        if (currentKeywordIndex != -1) {
            Constants.keywordItems.get(currentKeywordIndex).setEffects(response.getData());
            List<Effect> effects = Constants.keywordItems.get(currentKeywordIndex).getEffects();
            // Reset before showing, so this response is not applied twice and the next missing
            // keyword can start its own fetch.
            currentKeywordIndex = -1;
            showKeywordEffect(effects);
        }
    }

    /**
     * A failed list query shows the message. For a server error coded 401 or 501 the stored user
     * is removed and the app returns to login. Any other throwable fails the cast and only the
     * toast remains. The open dialogs then receive empty results.
     */
    @Override
    public void queryListFailed(Throwable throwable) {
        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            ServerThrowable serverThrowable = (ServerThrowable) throwable;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                // commit writes synchronously, so the user is gone from storage before every
                // activity is finished.
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (effectDialog != null) {
            effectDialog.onEffects(null, 0);
        }
        if (pendantDialog != null) {
            pendantDialog.onEffects(null);
        }
    }

    /**
     * Hides the overlay and shows the server's message after a keyword-effect update.
     */
    @Override
    public void onUpdateKeywordEffect(Response<Object> response) {
        Loading.hideLoading();
        Utils.showToast(MainActivity.this, response.getMsg());
    }

    /**
     * Shared failure path for presenter requests. It clears the keyword fetch flag so the next hit
     * can retry, then follows the same 401/501 logout rule as queryListFailed.
     */
    @Override
    public void requestFail(Throwable throwable) {

        if (requesting) {
            requesting = false;
        }

        Loading.hideLoading();
        Utils.showToast(this, throwable.getMessage());
        try {
            ServerThrowable serverThrowable = (ServerThrowable) throwable;
            if (serverThrowable.getCode() == 401 || serverThrowable.getCode() == 501) {
                SpUtil.getInstance(this).remove("userInfo");
                SpUtil.getInstance(this).commit();
                ActivityUtil.getInstance().finishAllActivity();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL of the effect showEffectAction most recently started. onLoaded compares against it.
     */
    private String currentUrl = "";

    /**
     * An SVGA finished decoding. Loads for a URL that is no longer current are dropped. The view
     * is sized to fit the whole screen for status 4 or a section square otherwise, scaling along
     * the axis whose size is closer to the target.
     */
    @Override
    public void onLoaded(String url, SVGAVideoEntity entity) {
        LogUtils.e(url + " load completed");
        if (!url.equals(currentUrl)) {
            LogUtils.e("not current url , return");
            return;
        }
        LogUtils.e("currentStatus " + currentStatus + " currentPosition " + currentPosition);

        double height = entity.getVideoSize().getHeight();
        double width = entity.getVideoSize().getWidth();

        int otherWidth;
        int otherHeight;

        if (currentStatus == 4) {
            otherWidth = Constants.screenWidth;
            otherHeight = Constants.screenHeight;


        } else {
            otherWidth = Constants.sectionWidth;
            otherHeight = Constants.sectionHeight;
        }

        // Fit example: target 480 × 480, animation 750 × 1334. The width differs by 270 and the
        // height by 854, so width wins: scale 480 / 750 = 0.64 and height ceil(1334 × 0.64) = 854,
        // giving 480 × 854.
        double offsetWidth = Math.abs(otherWidth - width);
        double offsetHeight = Math.abs(otherHeight - height);

        LogUtils.e("width " + width + " height " + height + " offsetWidth " + offsetWidth + " offsetHeight " + offsetHeight);

        FrameLayout.LayoutParams layoutParams;

        // Existing layout params are copied to keep earlier margins and gravity as a base. The
        // first time, the target size is used.
        if (svgaImageView.getLayoutParams() == null) {
            layoutParams = new FrameLayout.LayoutParams(otherWidth, otherHeight);
        } else {
            layoutParams = new FrameLayout.LayoutParams(svgaImageView.getLayoutParams());
        }

        if (offsetWidth < offsetHeight) {

            float scale = otherWidth / (float) width;

            layoutParams.width = otherWidth;
            layoutParams.height = (int) Math.ceil(height * scale);
        } else {
            float scale = otherHeight / (float) height;
            layoutParams.width = (int) Math.ceil(width * scale);
            layoutParams.height = otherHeight;
        }

        LogUtils.e("finalWidth " + layoutParams.width + " finalHeight " + layoutParams.height);

        // Non-full-screen SVGAs use the same placement as images. Full-screen ones are centred for
        // G, bottom-aligned for H, and keep the default gravity for other positions.
        if (currentStatus != 4) {
            layoutParams.topMargin = currentPosition.getTop();
            if (currentPosition == Position.B) {
                layoutParams.leftMargin = (Constants.screenWidth - layoutParams.width) / 2;

            } else if (currentPosition == Position.C || currentPosition == Position.E) {
                layoutParams.leftMargin = Constants.screenWidth - (layoutParams.width + currentPosition.getLeft());

            } else {
                layoutParams.leftMargin = currentPosition.getLeft();
            }
        } else {
            if (currentPosition == Position.G) {
                layoutParams.gravity = Gravity.CENTER;
            } else if (currentPosition == Position.H) {
                layoutParams.gravity = Gravity.BOTTOM;
            }
        }

        // showEffectAction always calls hideSvga first, so the view is normally detached here and
        // receives these params when it is added.
        if (main_layout.indexOfChild(svgaImageView) == -1) {
            main_layout.addView(svgaImageView, layoutParams);
        }


    }

    /**
     * Called through VideoHandler with the video's pixel size. The surface is fitted to the full
     * screen for status 2 or to a section square otherwise, by the same closer-axis rule as
     * onLoaded. Playback then starts and the view is marked on screen.
     */
    public void showVideoView(int width, int height) {

        LogUtils.e("currentPosition " + currentPosition + " currentStatus " + currentStatus);

        int otherWidth;
        int otherHeight;

        if (currentStatus == 2) {
            otherWidth = Constants.screenWidth;
            otherHeight = Constants.screenHeight;


        } else {
            otherWidth = Constants.sectionWidth;
            otherHeight = Constants.sectionHeight;
        }


        // Example for status 2 on 1080 × 2400 with a 1920 × 1080 video: the offsets are 840 and
        // 1320, so width wins, scale = 0.5625, and height = ceil(607.5) = 608. The surface is 1080
        // × 608, centred.
        int offsetWidth = Math.abs(otherWidth - width);
        int offsetHeight = Math.abs(otherHeight - height);

        LogUtils.e("width " + width + " height " + height + " offsetWidth " + offsetWidth + " offsetHeight " + offsetHeight);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(video_view.getLayoutParams());

        if (offsetWidth < offsetHeight) {

            float scale = otherWidth / (float) width;

            layoutParams.width = otherWidth;
            layoutParams.height = (int) Math.ceil(height * scale);
        } else {
            float scale = otherHeight / (float) height;
            layoutParams.width = (int) Math.ceil(width * scale);
            layoutParams.height = otherHeight;
        }


        if (currentStatus != 2) {
            layoutParams.topMargin = currentPosition.getTop();
            if (currentPosition == Position.B) {
                layoutParams.leftMargin = (Constants.screenWidth - layoutParams.width) / 2;

            } else if (currentPosition == Position.C || currentPosition == Position.E) {
                layoutParams.leftMargin = Constants.screenWidth - (layoutParams.width + currentPosition.getLeft());

            } else {
                layoutParams.leftMargin = currentPosition.getLeft();
            }
        } else {
            // A full-screen video is centred over video_mask, which is shown for it.
            video_mask.setVisibility(View.VISIBLE);
            layoutParams.gravity = Gravity.CENTER;
        }

        video_view.setLayoutParams(layoutParams);

        VideoPlayer.getInstance().start();
        isOnScreen = true;
        // Clears, after 500 ms, the black background removeVideoView may have set, so the first
        // frames are not covered.
        handler.postDelayed(() -> video_view.setBackground(null), 500);
    }

    /**
     * Hides the video in one of two ways. With isShrink true the surface shrinks to 1×1 and the
     * mask goes away. Otherwise the surface turns black, and the mask stays only for status 2,
     * ready for the next video to take its place.
     */
    public void removeVideoView(boolean isShrink) {
        if (isShrink) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(video_view.getLayoutParams());
            layoutParams.width = 1;
            layoutParams.height = 1;
            video_view.setLayoutParams(layoutParams);
            video_mask.setVisibility(View.GONE);
        } else {
            video_view.setBackgroundColor(getColor(R.color.black));
            if (currentStatus != 2) {
                video_mask.setVisibility(View.GONE);
            }
        }
        isOnScreen = false;
    }

    /**
     * Static, holding the activity it was built with. Message 0 carries "width" and "height" in
     * its data and lays the video out. Message 1 shrinks it away. Messages are ignored once the
     * activity is finishing.
     */
    private static class VideoHandler extends Handler {

        private final MainActivity mainActivity;

        public VideoHandler(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mainActivity == null) {
                return;
            }

            if (mainActivity.isFinishing()) {
                return;
            }
            if (msg.what == 0) {
                Bundle bundle = msg.getData();

                int width = bundle.getInt("width");
                int height = bundle.getInt("height");

                mainActivity.showVideoView(width, height);
            }

            if (msg.what == 1) {
                mainActivity.removeVideoView(true);
            }

            super.handleMessage(msg);
        }
    }


    /**
     * Removes the poster overlay, if it was ever created and is attached.
     */
    void hidePoster() {
        if (posterView != null && main_layout.indexOfChild(posterView) != -1) {
            main_layout.removeView(posterView);
        }
    }

    /**
     * Builds a test poster. PosterView is created once, with an edit callback that opens a
     * single-line EditText at the bottom and mirrors typing into the poster. A sample screenshot
     * from the API host is fitted to the screen and centred, then a text component and a
     * separately loaded image component are added.
     */
    void testPoster() {
        if (posterView == null) {
            posterView = new PosterView(MainActivity.this);
            posterView.setOnEdit(new PosterView.OnEdit() {
                @Override
                public void editText(String str) {
                    if (editText == null) {
                        editText = new EditText(MainActivity.this);
                        editText.setLines(1);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        //添加一个文本改变监听器
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // Every keystroke is pushed to the poster, so the poster text
                                // always equals the field's text.
                                posterView.updateText(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {


                            }
                        });
                    }

                    // setText fires onTextChanged, so the poster updates immediately. The cursor
                    // is placed at the end.
                    editText.setText(str);
                    editText.setSelection(str.length());

                    // Only the first time the field is attached does it get focus and the soft
                    // keyboard.
                    if (main_layout.indexOfChild(editText) == -1) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM;
                        main_layout.addView(editText, layoutParams);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }
            });
        }

        ImgLoader.loadBitmap(this, HttpApi.mainURL + "/media/sample_screenshot.jpg", new ImgLoader.OnLoad() {
            @Override
            public void loaded(Bitmap bitmap) {

                // one scale for both axes: fit the width first, then shrink further if still too tall
                float scale = 1;
                // Examples on a 1080 × 2400 screen: a 1440 × 3200 bitmap scales to 0.75 and fits
                // at 1080 × 2400. An 800 × 3000 bitmap keeps scale 1, then 3000 > 2400 gives scale
                // 0.8 and 640 × 2400.
                if (bitmap.getWidth() > Constants.screenWidth) {
                    scale = Constants.screenWidth / (float) bitmap.getWidth();
                }

                if (bitmap.getHeight() * scale > Constants.screenHeight) {
                    scale *= Constants.screenHeight / (bitmap.getHeight() * scale);
                }

                LogUtils.e("sx " + scale + " sy " + scale);
                LogUtils.e("sw " + bitmap.getWidth() * scale + " sh " + bitmap.getHeight() * scale);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Math.ceil(bitmap.getWidth() * scale), (int) Math.ceil(bitmap.getHeight() * scale));

                layoutParams.gravity = Gravity.CENTER;
                if (main_layout.indexOfChild(posterView) == -1) {
                    main_layout.addView(posterView, layoutParams);
                }
                posterView.setBitmap(bitmap, scale, scale);
            }
        });
        List<Component> components = new ArrayList<>();

        Component text = new Component(300, 50, 1, 0);
        text.setText("Hello");

        Component image = new Component(0, 150, 0.2f, 0);
        image.setUrl(HttpApi.mainURL + "/media/sample_image.png");
        components.add(text);
        // Handed over before the picture loads: a cached picture is added at once.
        posterView.setComponentList(components);

        ImgLoader.loadBitmap(this, image.getUrl(), new ImgLoader.OnLoad() {
            @Override
            public void loaded(Bitmap bitmap) {

                image.setBitmap(bitmap);
                // The image's minPoint is half its scaled size, and its matrix is scaled around
                // that point before the component is handed to the poster.
                image.setMinPoint(new PointF(bitmap.getWidth() * image.getScale() / 2, bitmap.getHeight() * image.getScale() / 2));
                image.getMatrix().postScale(image.getScale(), image.getScale(), image.getMinPoint().x, image.getMinPoint().y);
                LogUtils.e("midPoint " + (bitmap.getWidth() * image.getScale()) / 2 + " " + (bitmap.getHeight() * image.getScale()) / 2);
                posterView.addComponent(image);
            }
        });

    }


    /**
     * Plays the first stored fullscreen entry through VideoPlayer. Does nothing when the list is
     * empty.
     */
    void testFullscreen() {
        if (Constants.localFullscreen.isEmpty()) {
            return;
        }
        VideoPlayer.getInstance().play(this, Constants.localFullscreen.get(0).getFileUrl());
    }


    /**
     * Holds the first and second key codes of a sound-card pair.
     */
    String[] combine = new String[2];
    /**
     * Time of the first key of the current pair. Zero means no pair has started yet.
     */
    long time;

    /**
     * Maps a key press to a remote effect. The commerce device maps numpad keys to stored items.
     * The sound card sends two codes that are joined into a pair and looked up as a group. A
     * matching item with a usable duration is passed to showEffectAction. The key is always
     * forwarded to the default handling as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtils.e("keyCode " + keyCode + " event " + new Gson().toJson(event));


        if (deviceType == DeviceType.sound_card) {
            LogUtils.e(System.currentTimeMillis() + "");
            LogUtils.e(time + "");
            LogUtils.e((System.currentTimeMillis() - time) + "");
            // the sound card sends a pair of key codes; the second one arrives within 200 ms
            if (time == 0 || System.currentTimeMillis() - time > 200) {
                time = System.currentTimeMillis();
                combine[0] = String.valueOf(keyCode);
                return super.onKeyDown(keyCode, event);
            }

            // Example: key 12 at 0 ms is stored as the first code. Key 35 at 150 ms becomes the
            // second, and the pair reads "12,35" below.
            combine[1] = String.valueOf(keyCode);

        }


        // With no stored commerce items there is nothing to look up, so the key goes straight to
        // default handling.
        if (deviceType == DeviceType.commerce && Constants.effectItems.isEmpty()) {
            return super.onKeyDown(keyCode, event);
        }

        EffectItem effectItem = null;

        switch (deviceType) {
            case commerce:
                // Numpad 1 to 8 read indexes 0 to 7, so the list must be at least as long as the
                // key's number. NUMPAD_5 reads index 4. Other keys leave effectItem null.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_NUMPAD_1:
                        effectItem = Constants.effectItems.get(0);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_2:
                        effectItem = Constants.effectItems.get(1);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_3:
                        effectItem = Constants.effectItems.get(2);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_4:
                        effectItem = Constants.effectItems.get(3);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_5:
                        effectItem = Constants.effectItems.get(4);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_6:
                        effectItem = Constants.effectItems.get(5);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_7:
                        effectItem = Constants.effectItems.get(6);
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_8:
                        effectItem = Constants.effectItems.get(7);
                        break;
                }

                break;
            case sound_card:


                // Both codes joined with a comma. The toast shows the pair, and the switch below
                // selects a group by it.
                String key = String.join(",", combine);
                LogUtils.e(key);
                Utils.showToast(this, key);
                switch (key) {
                    // Takes the first item in group 11 whose fileUrl is not an Integer and moves
                    // it to the end, so repeated presses cycle through the group: [A, B, C] plays
                    // A and becomes [B, C, A]. With no such item, get() throws, the exception is
                    // printed and effectItem stays null. The emptiness checks do not check the
                    // group count, so group 11 must exist.
                    case "12,35":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(11).isEmpty()) {
                            break;
                        }

                        try {
                            effectItem = Constants.multiEffectItems.get(11).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(11).remove(effectItem);
                            Constants.multiEffectItems.get(11).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate as above, on group 1.
                    case "51,52":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(1).isEmpty()) {
                            break;
                        }

                        try {
                            effectItem = Constants.multiEffectItems.get(1).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(1).remove(effectItem);
                            Constants.multiEffectItems.get(1).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 12, which initMultiRemote also logs.
                    case "8,29":
                        //欢迎
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(12).isEmpty()) {
                            break;
                        }

                        try {
                            effectItem = Constants.multiEffectItems.get(12).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(12).remove(effectItem);
                            Constants.multiEffectItems.get(12).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 13, which initMultiRemote also logs.
                    case "9,47":
                        //感谢
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(13).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(13).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(13).remove(effectItem);
                            Constants.multiEffectItems.get(13).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 14.
                    case "10,32":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(14).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(14).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(14).remove(effectItem);
                            Constants.multiEffectItems.get(14).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 15.
                    case "11,34":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(15).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(15).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(15).remove(effectItem);
                            Constants.multiEffectItems.get(15).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 8.
                    case "37,55":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(8).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(8).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(8).remove(effectItem);
                            Constants.multiEffectItems.get(8).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 7.
                    case "43,56":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(7).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(7).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(7).remove(effectItem);
                            Constants.multiEffectItems.get(7).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 17, the highest index used, so at least 18
                    // groups are needed for this pair.
                    case "33,31":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(17).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(17).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(17).remove(effectItem);
                            Constants.multiEffectItems.get(17).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 9.
                    case "46,50":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(9).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(9).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(9).remove(effectItem);
                            Constants.multiEffectItems.get(9).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 10.
                    case "16,40":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(10).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(10).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(10).remove(effectItem);
                            Constants.multiEffectItems.get(10).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 0.
                    case "45,54":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(0).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(0).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(0).remove(effectItem);
                            Constants.multiEffectItems.get(0).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 5.
                    case "14,38":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(5).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(5).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(5).remove(effectItem);
                            Constants.multiEffectItems.get(5).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 3.
                    case "53,42":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(3).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(3).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(3).remove(effectItem);
                            Constants.multiEffectItems.get(3).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 2.
                    case "48,30":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(2).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(2).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(2).remove(effectItem);
                            Constants.multiEffectItems.get(2).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 6.
                    case "49,41":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(6).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(6).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(6).remove(effectItem);
                            Constants.multiEffectItems.get(6).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 4.
                    case "13,36":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(4).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(4).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(4).remove(effectItem);
                            Constants.multiEffectItems.get(4).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    // Same pick-and-rotate, on group 16.
                    case "15,39":
                        if (Constants.multiEffectItems.isEmpty() || Constants.multiEffectItems.get(16).isEmpty()) {
                            break;
                        }
                        try {
                            effectItem = Constants.multiEffectItems.get(16).stream().filter(e -> {
                                if (e.getFileUrl() instanceof Integer) {
                                    return false;
                                }
                                return true;
                            }).findFirst().get();
                            Constants.multiEffectItems.get(16).remove(effectItem);
                            Constants.multiEffectItems.get(16).add(effectItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                }

                break;
        }

        LogUtils.e("" + new Gson().toJson(effectItem, EffectItem.class));


        // An unmapped key or an empty group shows nothing.
        if (effectItem == null) {
            return super.onKeyDown(keyCode, event);
        }

        // A null duration becomes the string "null", which showEffectAction treats as its 6000 ms
        // default. A duration of -1 skips the effect entirely.
        String milliSecond = String.valueOf(effectItem.getMilliSecond());
        if (milliSecond.equals("-1")) {
            return super.onKeyDown(keyCode, event);
        }

        // fileUrl, audioUrl and axis pass through Objects.toString, so a null stays null.
        // getStatus must hold an Integer; a null fails on unboxing.
        showEffectAction(Objects.toString(effectItem.getFileUrl(), null), milliSecond,
                Objects.toString(effectItem.getAudioUrl(), null), Objects.toString(effectItem.getAxis(), null),
                (Integer) effectItem.getStatus());

        return super.onKeyDown(keyCode, event);
    }

    /**
     * initMhui runs while offPage still holds the pause state, so returning from a pause does not
     * overwrite the beauty library's flag. Camera and storage permissions are checked again, the
     * camera reopens a second later with the beauty flag restored, keywords are refreshed, and the
     * video player is rebuilt after a pause.
     */
    @Override
    protected void onResume() {
        initMhui();
        requestFullScreen();
        super.onResume();
        requestPermissions("请给予相机、存储权限，以便app正常工作", new BaseActivity.Callback() {
            @Override
            public void success() {


                handler.postDelayed(() -> {
                    // Restores the flag onPause cleared, only if the user had beauty switched on.
                    if (meihuOnState) {
                        Constants.meihu_on = true;
                    }
                    cameraView.open();
                }, 1000);

                if (Utils.checkUserInfo()) {
                    Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                    return;
                }
                presenter.getKeywords(Constants.token, Constants.userInfo.getId(), "");
            }

            @Override
            public void fail() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        drawingView.resumeAllAnimate();

        // onPause stopped the player, so after a pause it is set up again on the existing surface.
        if (offPage) {
            initVideoPlayer();
        }

        initSvga();
        // Cleared last, after everything above has read it.
        offPage = false;
    }

    /**
     * Removes every fragment, including the dialogs shown through this fragment manager, and pops
     * the whole back stack. commitAllowingStateLoss avoids the IllegalStateException a plain
     * commit throws once the state has been saved.
     */
    void clearFragments() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment mFragment : fragmentManager.getFragments()) {
            System.out.printf("fragment tag " + mFragment.getTag());
            fragmentTransaction.remove(mFragment);
        }
        // 提交事务并且完成移除碎片的操作
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Dismisses each dialog that is still referenced. Each one's OnLifecycle.onDestroy, set in
     * click, clears its field and restores the menus or edit mode.
     */
    void clearDialogs() {
        if (multiRemoteDialog != null) {
            multiRemoteDialog.dismiss();
        }
        if (remoteDialog != null) {
            remoteDialog.dismiss();
        }
        if (pendantDialog != null) {
            pendantDialog.dismiss();
        }
        if (keywordDialog != null) {
            keywordDialog.dismiss();
        }
        if (effectDialog != null) {
            effectDialog.dismiss();
        }
    }

    /**
     * Tears everything down when leaving the screen: beauty off for now, camera closed, dialogs
     * and fragments removed, the current effect cleared, and all timers and drawing animations
     * stopped. offPage tells onResume to rebuild.
     */
    @Override
    protected void onPause() {
        LogUtils.e("MainActivity onPause");
        // Only the shared flag is turned off. meihuOnState keeps the user's choice for onResume.
        if (meihuOnState) {
            Constants.meihu_on = false;
        }
        cameraView.close();


        clearDialogs();
        clearFragments();

        offPage = true;

        if (keywordEffectImg != null) {
            ImgLoader.clear(this, keywordEffectImg);
            main_layout.removeView(keywordEffectImg);
        }
        hideSvga();
        AudioPlayer.getInstance().stopAudio(true);
        removeVideoView(true);
        VideoPlayer.getInstance().stop();
        // Removes a posted openCamera so it cannot run against a closed camera after the pause.
        handler.removeCallbacks(openCamera);
        CameraUtil.getInstance().releaseCamera();

        stopRemoveTimer();
        // stopTimer leaves timer null, so trigger creates a new one after resume.
        stopTimer();
        stopDelayTimer();
        drawingView.pauseAllAnimate();
        super.onPause();
    }

    /**
     * Releases the beauty data manager. initMhui creates it again on the next resume.
     */
    @Override
    protected void onStop() {
        MhDataManager.getInstance().release();
        super.onStop();
    }

    /**
     * Repeats the pause cleanup for the case where the activity ends, then destroys the camera
     * view and unbinds the recognition service bound in onCreate.
     */
    @Override
    protected void onDestroy() {
        cameraView.destroy();
        if (keywordEffectImg != null) {
            main_layout.removeView(keywordEffectImg);
        }
        hideSvga();
        AudioPlayer.getInstance().stopAudio(true);
        removeVideoView(true);
        VideoPlayer.getInstance().stop();
        handler.removeCallbacks(openCamera);
        CameraUtil.getInstance().releaseCamera();
        MhDataManager.getInstance().release();
        unbindService(voice2textConn);
        menuLeftList.clear();
        menuRightList.clear();
        stopRemoveTimer();
        stopTimer();
        stopDelayTimer();
        super.onDestroy();
    }

    /**
     * INVISIBLE, not GONE, so the menus keep their space and reappear in the same layout.
     */
    void hideMenu() {
        menu_right.setVisibility(View.INVISIBLE);
        menu_left.setVisibility(View.INVISIBLE);
    }

    void showMenu() {
        menu_right.setVisibility(View.VISIBLE);
        menu_left.setVisibility(View.VISIBLE);
    }

    /**
     * Chosen in showEffectAction and read later by onLoaded and showVideoView. It is null until
     * the first effect with a URL.
     */
    private Position currentPosition;

    /**
     * Opens the effect picker for the given status. The extra flag is passed when the current
     * multi-effect index is 4 or 5. When the dialog closes, a pending currentCommonItemTemp is
     * pushed into whichever remote or keyword dialogs are open, then cleared.
     */
    public void showEffectDialog(int status) {

        if (Constants.currentMultiEffectIndex == 4 || Constants.currentMultiEffectIndex == 5
        ) {
            effectDialog = EffectDialog.newInstance(R.layout.dialog_effect, status, true, true);

        } else {
            effectDialog = EffectDialog.newInstance(R.layout.dialog_effect, status, true);
        }
        effectDialog.setOnEffect(new EffectDialog.OnEffect() {
            @Override
            public void click(String url, String milliSecond, String audioUrl, String axis, int status) {
                // An empty duration hides the dialog's button and shows nothing. A null duration
                // is not empty, so it still previews, with the 6000 ms default.
                if (milliSecond != null && milliSecond.isEmpty()) {
                    effectDialog.hideBtn();
                } else {
                    effectDialog.showBtn();
                    showEffectAction(url, milliSecond, audioUrl, axis, status);
                }
            }
        });
        effectDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
            @Override
            public void onDestroy() {
                LogUtils.e("in here");
                if (Constants.currentCommonItemTemp != null) {
                    LogUtils.e("Constants.currentCommonItemTemp is not null");
                    if (multiRemoteDialog != null) {
                        LogUtils.e("multiRemoteDialog setup");
                        multiRemoteDialog.setUpRemoteDialog(Constants.currentCommonItemTemp);

                    }

                    if (remoteDialog != null) {
                        LogUtils.e("remoteDialog setup");
                        remoteDialog.update(Constants.currentCommonItemTemp);
                    }

                    if (keywordDialog != null) {
                        LogUtils.e("keywordDialog setup");
                        keywordDialog.update(Constants.currentCommonItemTemp);
                    }

                    Constants.currentCommonItemTemp = null;
                }
                effectDialog = null;
            }
        });
        effectDialog.show(getSupportFragmentManager(), Menu.effect.name());
    }

    /**
     * Dispatches a menu tap. All taps are ignored while the drawing layer is in edit mode, until
     * set_done ends it.
     */
    @Override
    public void click(Menu item) {
        if (drawingView.isIs_edit()) {
            return;
        }

        switch (item) {
            case exit:
                // This activity is the popup's listener, so cancel and confirm below handle the
                // answer.
                PopupDialog popupDialog = PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.exit), this);
                popupDialog.show(getSupportFragmentManager(), "popup");
                break;
            case doc:
                if (Utils.checkUserInfo()) {
                    Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                    return;
                }
                startActivity(new Intent(this, DocActivity.class));
                break;
            case personal_center:
                if (Utils.checkUserInfo()) {
                    Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                    return;
                }
                startActivity(new Intent(this, MineActivity.class));
                break;
            case switch_camera:
                Facing facing = cameraView.getFacing();
                cameraView.setFacing(facing == Facing.FRONT ? Facing.BACK : Facing.FRONT);
                break;
            case mirror:
                // The filter is flipped along with the flag, and CameraView applies it to the
                // preview from initView on.
                if (isMirrored) {
                    isMirrored = false;
                    mirrorFilter.setMirrored(false);
                } else {
                    isMirrored = true;
                    mirrorFilter.setMirrored(true);
                }
                break;
            case make_up:
                meihu_control_layout.setVisibility(View.VISIBLE);
                break;
            case effect:
                // The menus stay hidden while the dialog is open. Its onDestroy shows them again
                // and clears the field.
                hideMenu();
                LogUtils.e("effect click");
                effectDialog = EffectDialog.newInstance(R.layout.dialog_effect);
                effectDialog.setOnEffect(new EffectDialog.OnEffect() {
                    @Override
                    public void click(String url, String milliSecond, String audioUrl, String axis, int status) {
                        // An empty duration is ignored here. Any other value previews the effect.
                        if (milliSecond != null && milliSecond.isEmpty()) {
                            return;
                        }
                        LogUtils.e("item height " + Constants.sectionHeight);
                        LogUtils.e("item width " + Constants.sectionWidth);
                        showEffectAction(url, milliSecond, audioUrl, axis, status);
                    }
                });
                effectDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                    @Override
                    public void onDestroy() {
                        showMenu();
                        effectDialog = null;
                    }
                });
                effectDialog.show(getSupportFragmentManager(), Menu.effect.name());

                break;
            case pendant:
                hideMenu();
                LogUtils.e("pendant click");
                pendantDialog = PendantDialog.newInstance(R.layout.dialog_pendant);
                pendantDialog.setOnPendant(new PendantDialog.OnPendant() {
                    @Override
                    public void click(String url) {
                        LogUtils.e("onclick " + url);
                        // The picked pendant's bitmap is added to the drawing layer and redrawn
                        // once it has loaded.
                        ImgLoader.loadBitmap(MainActivity.this, url, new ImgLoader.OnLoad() {
                            @Override
                            public void loaded(Bitmap bitmap) {
                                drawingView.addBitmap(new CustomBitmap(bitmap));
                                drawingView.refresh();
                            }
                        });
                    }
                });
                pendantDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                    @Override
                    public void onDestroy() {

                        // With pendants on the layer, closing the dialog enters edit mode so they
                        // can be placed, and set_done later restores the menus. With none, the
                        // menus come back at once.
                        if (drawingView.getViews().isEmpty()) {
                            showMenu();
                        } else {
                            drawingView.setIs_edit(true);
                            edit_mode.setVisibility(View.VISIBLE);
                        }
                        pendantDialog = null;
                    }
                });
                pendantDialog.show(getSupportFragmentManager(), Menu.pendant.name());
                break;
            case subtitle:
                hideMenu();
                LogUtils.e("subtitle click");
                // An AtomicInteger serves as a counter the lambda can change, giving each item's
                // index to chooseIt.
                AtomicInteger i = new AtomicInteger();
                Constants.subtitleSetItems.forEach(subtitleSetItem -> {
                    if (subtitleSetItem.getIs_on() == 1) {
                        chooseIt(i.get());
                    }

                    // Text was cleared when the dialog last closed, so each existing view gets its
                    // item's stored text back.
                    TextView textView = subtitle_sets.get(subtitleSetItem.getId());
                    if (textView != null) {
                        textView.setText(subtitleSetItem.getSubtitle());
                    }

                    i.getAndIncrement();
                });

                SubtitleDialog subtitleDialog = SubtitleDialog.newInstance(R.layout.dialog_subtitle);

                subtitleDialog.setOnRightChange(new SubtitleRightFragment.OnChange() {
                    @Override
                    public void onSwitch(boolean b) {
                        // Until the recognition service is connected, the switch does nothing.
                        if (voice2TextBinder == null) {
                            return;
                        }
                        if (b) {
                            Loading.showLoading(MainActivity.this);
                            requestPermissions("请给予录音权限，以便app正常工作", new BaseActivity.Callback() {
                                @Override
                                public void success() {
                                    Loading.hideLoading();
                                    Constants.realTimeSubtitleOn = true;
                                    real_time_subtitle.setVisibility(View.VISIBLE);
                                    // Starts recognition. Results come back through
                                    // TransferHandler into handleSubtitle.
                                    voice2TextBinder.start();

                                }

                                @Override
                                public void fail() {
                                    Loading.hideLoading();
                                }
                            }, Manifest.permission.RECORD_AUDIO);
                        } else {
                            Constants.realTimeSubtitleOn = false;
                            // Turning off blanks all four slots and redraws them before hiding the
                            // list.
                            Arrays.fill(subtitles, "");
                            realTimeSubtitleAdapter.notifyItemRangeChanged(0, subtitles.length);
                            real_time_subtitle.setVisibility(View.GONE);
                            voice2TextBinder.stop();
                        }
                    }

                    @Override
                    public void onFontChange(int position) {
                        Constants.realTimeSubtitleFontIndex = position;
                        // Position -1 selects the default typeface through null. Otherwise it
                        // indexes Constants.typefaces.
                        realTimeSubtitleAdapter.setTypeface(position == -1 ? null : Constants.typefaces.get(position));
                    }
                });

                subtitleDialog.setOnLeftChange(new SubtitleLeftFragment.OnChange() {
                    @Override
                    public void onAnimateChanged(int position) {
                        Constants.currentSubtitleAnimateIndex = position;
                    }

                    @Override
                    public void onAlphaChange(float alpha) {
                        // A saved subtitle's view is styled only when both the shared index and
                        // this activity's index are set. Otherwise the draft view subtitle_set is
                        // changed. The same rule applies to every style callback below.
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setAlpha(alpha);
                        } else {
                            subtitle_set.setAlpha(alpha);
                        }
                        Constants.currentSubtitleAlpha = alpha;
                    }

                    @Override
                    public void onFontSizeChange(int fontSize) {
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setTextSize(fontSize);
                        } else {
                            subtitle_set.setTextSize(fontSize);
                        }
                        Constants.currentSubtitleFontSize = fontSize;
                    }

                    @Override
                    public void onDurationChanged(int duration) {
                        Constants.currentSubtitleAnimateDuration = duration;
                    }

                    @Override
                    public void onSubtitleDel(int position) {


                        PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.del_subtitle), new PopupDialog.OnPopupClick() {
                            @Override
                            public void cancel(PopupDialog popupDialog) {
                                popupDialog.dismiss();
                            }

                            @Override
                            public void confirm(PopupDialog popupDialog) {
                                popupDialog.dismiss();
                                Loading.showLoading(MainActivity.this);
                                // The shared index points at the deleted item only while it is
                                // being removed, and is reset to -1 below.
                                Constants.currentSubtitleIndex = position;
                                SubtitleSetItem item = Constants.subtitleSetItems.get(position);

                                StrokeTextView textView = subtitle_sets.get(item.getId());
                                if (textView != null) {
                                    if (subtitle_set_layout.indexOfChild(textView) != -1) {
                                        subtitle_set_layout.removeView(textView);
                                    }
                                }

                                // An enabled subtitle also has a bitmap on the drawing layer,
                                // removed by id.
                                if (item.getIs_on() == 1) {
                                    drawingView.delById(item.getId());
                                }

                                Constants.subtitleSetItems.remove(position);
                                // Rewrites the "subtitles" preference that initSubtitles reads, so
                                // the deletion survives a restart.
                                String result = new Gson().toJson(Constants.subtitleSetItems);
                                LogUtils.e(result);
                                SpUtil.getInstance(MainActivity.this).setString("subtitles", result);
                                SpUtil.getInstance(MainActivity.this).apply();
                                if (subtitleDialog != null) {
                                    subtitleDialog.updateSubtitleFragment();
                                }

                                currentSubtitleIndex = -1;
                                Constants.currentSubtitleIndex = -1;

                                // With both indexes now -1, handleOnClick resets the draft style
                                // and re-shows every enabled subtitle.
                                handleOnClick();
                                Utils.showToast(MainActivity.this, R.string.del_succ);
                                Loading.hideLoading();
                            }
                        }).show(getSupportFragmentManager(), getString(R.string.del_effect));
                    }

                    @Override
                    public void onInput(String str) {

                        // Posted to the UI thread, so the text view is changed there whatever
                        // thread calls onInput.
                        runOnUiThread(() -> {
                            if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                                subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setText(str);
                            } else {
                                subtitle_set.setText(str);
                            }
                        });

                    }

                    @Override
                    public void onFontChange(int position) {
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setTypeface(position == -1 ? null : Constants.typefaces.get(position));
                        } else {
                            subtitle_set.setTypeface(position == -1 ? null : Constants.typefaces.get(position));
                        }
                        Constants.currentSubtitleFontIndex = position;

                    }

                    @Override
                    public void onStrokeChanged(int position) {
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            // position must be an ordinal of Color. Its resource colour is
                            // resolved with getColor.
                            subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setStrokeColor(getColor(Color.values()[position].getColor()));
                        } else {
                            subtitle_set.setStrokeColor(getColor(Color.values()[position].getColor()));
                        }
                        Constants.currentSubtitleStrokeIndex = position;
                    }

                    @Override
                    public void onColorChange(int position) {
                        LogUtils.e("position " + position);
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).setTextColor(getColor(Color.values()[position].getColor()));
                        } else {
                            subtitle_set.setTextColor(getColor(Color.values()[position].getColor()));
                        }

                        Constants.currentSubtitleColorIndex = position;
                    }

                    @Override
                    public void onBgChanged(int position) {
                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            GradientDrawable drawable = (GradientDrawable) subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId()).getBackground();
                            drawable.setColor(getColor(Color.values()[position].getColor()));
                        } else {
                            GradientDrawable drawable = (GradientDrawable) subtitle_set.getBackground();
                            drawable.setColor(getColor(Color.values()[position].getColor()));
                        }

                        Constants.currentSubtitleBgIndex = position;
                    }

                    @Override
                    public void onCombineChanged(int position) {
                        // Position 0 means no combination: transparent stroke and black text.
                        // Position n from 1 up uses Combine.values()[n − 1], so position 3 picks
                        // the third Combine.
                        int strokeColor = R.color.transparent;
                        int textColor = R.color.black;
                        if (position - 1 >= 0) {
                            Combine combine = Combine.values()[position - 1];
                            strokeColor = combine.getStrokeColor().getColor();
                            textColor = combine.getTextColor().getColor();
                        }

                        if (Constants.currentSubtitleIndex != -1 && currentSubtitleIndex != -1) {
                            StrokeTextView textView = subtitle_sets.get(Constants.subtitleSetItems.get(Constants.currentSubtitleIndex).getId());
                            textView.setStrokeColor(getColor(strokeColor));
                            textView.setTextColor(getColor(textColor));
                        } else {
                            subtitle_set.setStrokeColor(getColor(strokeColor));
                            subtitle_set.setTextColor(getColor(textColor));
                        }
                        Constants.currentSubtitleCombineIndex = position;
                    }

                    @Override
                    public void onSwitch(int position, boolean b) {
                        LogUtils.e("position " + position + " b " + b);
                        LogUtils.e("currentSubtitleIndex " + Constants.currentSubtitleIndex);
                        // The local index follows the switched item. Turning it on shows the
                        // subtitle at the shared index, and turning it off removes its view and
                        // its drawing-layer bitmap by id.
                        currentSubtitleIndex = position;
                        if (b) {
                            chooseIt(Constants.currentSubtitleIndex);
                        } else {
                            long id = Constants.subtitleSetItems.get(position).getId();
                            TextView textView = subtitle_sets.get(id);
                            if (subtitle_set_layout.indexOfChild(textView) != -1) {
                                subtitle_set_layout.removeView(textView);
                            }
                            drawingView.delById(id);
                        }

                    }

                    @Override
                    public void onClick() {
                        handleOnClick();
                    }
                });
                // When the dialog closes, each enabled subtitle's text view is captured as a
                // bitmap and added to drawingView with its animation, in place of the one drawn
                // before. Its text is then cleared so only the bitmap remains. With at least one
                // subtitle, edit mode opens so it can be placed; with none, the menus come back.
                subtitleDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                    @Override
                    public void onDestroy() {
                        int subtitleCount = 0;
                        for (SubtitleSetItem item : Constants.subtitleSetItems) {
                            LogUtils.e(GsonUtil.getGson().toJson(item));
                            if (item.getIs_on() == 1) {
                                subtitleCount++;
                                StrokeTextView textView = subtitle_sets.get(item.getId());
                                if (textView != null) {
                                    // Copies the view's drawing cache, enabled in chooseIt, at its
                                    // measured size, then destroys the cache so the next capture
                                    // reflects new text.
                                    Bitmap cache = Bitmap.createBitmap(textView.getDrawingCache(),
                                            0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                                    textView.destroyDrawingCache();


                                    CustomBitmap customBitmap = new CustomBitmap(cache);
                                    customBitmap.setId(item.getId());

                                    // An animation index of -1 leaves the bitmap without
                                    // animation.
                                    if (item.getAnimate_index() != -1) {
                                        customBitmap.setAnimate(Animate.values()[item.getAnimate_index()]);
                                        customBitmap.setDuration(item.getAnimate_duration());
                                    }

                                    // Deleting by id first keeps a single bitmap per subtitle on
                                    // the layer.
                                    drawingView.delById(item.getId());
                                    drawingView.addBitmap(customBitmap);
                                    textView.setText(null);
                                }


                            } else {
                                StrokeTextView textView = subtitle_sets.get(item.getId());
                                if (textView != null) {
                                    textView.setText(null);
                                }
                            }
                        }


                        if (subtitleCount > 0) {
                            drawingView.refresh();
                            drawingView.setIs_edit(true);
                            edit_mode.setVisibility(View.VISIBLE);
                        } else {

                            // With no enabled subtitles the selection is reset before the menus
                            // return.
                            Constants.currentSubtitleIndex = -1;
                            showMenu();
                        }

                        subtitle_set.setText(null);

                        // The draft text is dropped, so handleOnClick starts the next draft empty.
                        Constants.currentSubtitleTemp = "";
                    }
                });
                subtitleDialog.show(getSupportFragmentManager(), Menu.subtitle.name());
                break;
            case keyword:
                hideMenu();
                LogUtils.e("keyword click");
                keywordDialog = KeywordDialog.newInstance(R.layout.dialog_keyword);
                // The dialog is shown before its lifecycle listener is attached. onDestroy
                // restores the menus and clears the field.
                keywordDialog.show(getSupportFragmentManager(), Menu.keyword.name());

                keywordDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                    @Override
                    public void onDestroy() {
                        showMenu();
                        keywordDialog = null;
                    }
                });
                break;
            case hidden:
                menu_right.setVisibility(View.INVISIBLE);
                menu_left.setVisibility(View.INVISIBLE);
                // maskOn makes the drawing layer's onClick wait for the double tap. Making the
                // layer clickable routes taps to it.
                maskOn = true;
                drawingView.setClickable(true);
                break;
            case remote:
                hideMenu();
                // Commerce devices get the single remote dialog and sound cards the grouped one.
                // Other device types open nothing.
                switch (deviceType) {
                    case commerce:
                        remoteDialog = RemoteDialog.newInstance(R.layout.dialog_remote);
                        remoteDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                            @Override
                            public void onDestroy() {
                                showMenu();
                                remoteDialog = null;
                            }
                        });
                        remoteDialog.show(getSupportFragmentManager(), Menu.remote.name());
                        break;
                    case sound_card:

                        multiRemoteDialog = MultiRemoteDialog.newInstance(R.layout.dialog_multi_remote);
                        multiRemoteDialog.setOnLifecycle(new BaseDialog.OnLifecycle() {
                            @Override
                            public void onDestroy() {
                                showMenu();
                                multiRemoteDialog = null;
                            }
                        });
                        multiRemoteDialog.show(getSupportFragmentManager(), Menu.remote.name());
                        break;
                    default:
                        break;
                }

                break;
            case music_on:
                LogUtils.e("click music on");
                // Only stops audio. The AudioPlayer listener from initMusicState swaps the icon
                // back to music_off.
                AudioPlayer.getInstance().stopAudio(true);
                break;
            case test_off:
                // The list grows by one: [exit, test_off, switch_camera, …] becomes [exit,
                // test_on, edit_off, switch_camera, …]. The music item stays last.
                menuLeftList.remove(1);
                menuLeftAdapter.notifyItemRemoved(1);
                menuLeftList.add(1, Menu.test_on);
                menuLeftAdapter.notifyItemInserted(1);
                menuLeftList.add(2, Menu.edit_off);
                menuLeftAdapter.notifyItemInserted(2);
                testPoster();
                break;
            case test_on:
                // Removing index 1 twice drops test_on and the edit toggle after it, then test_off
                // goes back to index 1.
                menuLeftList.remove(1);
                menuLeftAdapter.notifyItemRemoved(1);
                menuLeftList.remove(1);
                menuLeftAdapter.notifyItemRemoved(1);
                menuLeftList.add(1, Menu.test_off);
                menuLeftAdapter.notifyItemInserted(1);
                hidePoster();
                break;
            case edit_off:
                // The edit toggle at index 2 switches to edit_on, and the poster enters edit mode.
                menuLeftList.remove(2);
                menuLeftAdapter.notifyItemRemoved(2);
                menuLeftList.add(2, Menu.edit_on);
                menuLeftAdapter.notifyItemInserted(2);

                if (posterView != null) {
                    posterView.setEdit(true);
                }
                break;
            case edit_on:
                menuLeftList.remove(2);
                menuLeftAdapter.notifyItemRemoved(2);
                menuLeftList.add(2, Menu.edit_off);
                menuLeftAdapter.notifyItemInserted(2);

                // Leaving edit mode drops focus and removes the text field from the layout, if it
                // was attached.
                if (editText != null) {
                    editText.clearFocus();
                    if (main_layout.indexOfChild(editText) != -1) {
                        main_layout.removeView(editText);
                    }
                }

                if (posterView != null) {
                    posterView.setEdit(false);
                }


                break;
            case upload:
                // Upload and preview, like doc and personal center, need a usable stored user.
                // Otherwise a toast is shown.
                if (Utils.checkUserInfo()) {
                    Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                    return;
                }
                startActivity(new Intent(this, UploadActivity.class));
                break;
            case preview:
                if (Utils.checkUserInfo()) {
                    Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
                    return;
                }

                startActivity(new Intent(this, PreviewActivity.class));
                break;
        }
    }

    void setSubtitle() {
    }

    /**
     * True while the menus are hidden by the hidden item.
     */
    private boolean maskOn = false;
    /**
     * Time of the first tap in the unhide double tap.
     */
    private long now = 0L;

    /**
     * Drains stringQueue into stringBuilder, sending message 1 and sleeping 100 ms after each
     * string, until interrupted. Each append removes at most one character once the buffer is over
     * 50. Appending 10 characters to 48 gives 58, trimmed to 57.
     */
    class SubtitleThread extends Thread {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    while (true) {
                        String str = stringQueue.poll();
                        if (str == null) {
                            break;
                        }
                        stringBuilder.append(str);
                        if (stringBuilder.length() > 50) {
                            stringBuilder = stringBuilder.deleteCharAt(0);
                        }
                        transferHandler.sendEmptyMessage(1);
                        Thread.sleep(100);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in onServiceConnected on the main thread, so its messages are handled on the main
     * thread. Message 0 carries "result" and "type" and goes to handleSubtitle. Message 1 calls
     * setSubtitle.
     */
    private static class TransferHandler extends Handler {
        private final MainActivity mainActivity;

        public TransferHandler(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mainActivity == null) {
                return;
            }
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                int what = bundle.getInt("type");


                mainActivity.handleSubtitle(result, what);
            }

            if (msg.what == 1) {
                mainActivity.setSubtitle();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Set by the drawing layer's selection callback and read by del_it.
     */
    private boolean deletable = false;


    @Override
    public void cancel(PopupDialog popupDialog) {
        popupDialog.dismiss();
    }

    /**
     * The stored user is removed synchronously before the logout request, and onLogout then opens
     * the login screen. When checkUserInfo reports a bad user, only the toast shows and the
     * loading overlay stays.
     */
    @Override
    public void confirm(PopupDialog popupDialog) {
        popupDialog.dismiss();
        SpUtil.getInstance(this).remove("userInfo");
        SpUtil.getInstance(this).commit();
        Loading.showLoading(MainActivity.this);
        if (Utils.checkUserInfo()) {
            Utils.showToast(MainActivity.this, R.string.wrong_userInfo);
            return;
        }
        presenter.logout(Constants.userInfo.getId(), Constants.token);
    }


    /**
     * Tracks the current mirror state so the mirror menu item can flip it.
     */
    private boolean isMirrored = false;
    /**
     * Created with the activity, so initView can hand it to CameraView before any mirror toggle.
     */
    private MirrorFilter mirrorFilter = new MirrorFilter();

    /**
     * Time of the last back press. A second press within 2000 ms exits, while an earlier press
     * only shows the toast.
     */
    private long current = 0L;

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - current > 2000) {
            Utils.showToast(this, getString(R.string.press_again));
            current = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Makes a saved subtitle current. Its style is copied into the shared current* values the
     * dialog edits. An attached view only gets its text refilled if empty. Otherwise a view is
     * created once per id, styled from the item, centred, and added to the layout.
     */
    public void chooseIt(int index) {
        SubtitleSetItem subtitleSetItem = Constants.subtitleSetItems.get(index);
        LogUtils.e(new Gson().toJson(subtitleSetItem, SubtitleSetItem.class));
        Constants.currentSubtitleAlpha = subtitleSetItem.getAlpha();
        Constants.currentSubtitleFontSize = subtitleSetItem.getFont_size();
        Constants.currentSubtitleColorIndex = subtitleSetItem.getColor_index();
        Constants.currentSubtitleFontIndex = subtitleSetItem.getFont_index();
        Constants.currentSubtitleCombineIndex = subtitleSetItem.getCombine_index();
        Constants.currentSubtitleStrokeIndex = subtitleSetItem.getStroke_index();
        Constants.currentSubtitleBgIndex = subtitleSetItem.getBg_index();
        Constants.currentSubtitleAnimateIndex = subtitleSetItem.getAnimate_index();
        Constants.currentSubtitleAnimateDuration = subtitleSetItem.getAnimate_duration();

        StrokeTextView textView = subtitle_sets.get(subtitleSetItem.getId());
        if (textView != null) {
            if (subtitle_set_layout.indexOfChild(textView) != -1) {
                if (textView.getText().toString().trim().isEmpty()) {
                    textView.setText(subtitleSetItem.getSubtitle());
                }
                return;
            }
        }


        if (textView == null) {
            textView = new StrokeTextView(MainActivity.this);
            // The drawing cache lets the subtitle dialog's close handler capture this view as a
            // bitmap.
            textView.setDrawingCacheEnabled(true);
            // mutate gives this view a background whose state is not shared with other drawables
            // from the same resource, so setColor changes only this subtitle.
            textView.setBackground(getDrawable(R.drawable.subtitle_bg).mutate());
        }


        textView.setText(subtitleSetItem.getSubtitle());

        textView.setAlpha(subtitleSetItem.getAlpha());

        textView.setTextSize(subtitleSetItem.getFont_size());

        // color_index must be a Color ordinal. A background or stroke index of -1 leaves that part
        // unchanged.
        textView.setTextColor(getColor(Color.values()[subtitleSetItem.getColor_index()].getColor()));

        textView.setTypeface(subtitleSetItem.getFont_index() == -1 ? null : Constants.typefaces.get(subtitleSetItem.getFont_index()));

        if (subtitleSetItem.getBg_index() != -1) {
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(getColor(Color.values()[subtitleSetItem.getBg_index()].getColor()));
        }

        if (subtitleSetItem.getStroke_index() != -1) {
            textView.setStrokeColor(getColor(Color.values()[subtitleSetItem.getStroke_index()].getColor()));
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        textView.setLayoutParams(layoutParams);

        // Re-putting the same id keeps the reused view in the map.
        subtitle_sets.put(subtitleSetItem.getId(), textView);

        subtitle_set_layout.addView(textView);
    }

    /**
     * This activity's own copy of the selected subtitle index. Style callbacks require it and the
     * shared index to both be set before touching a saved subtitle's view.
     */
    private int currentSubtitleIndex = -1;


    /**
     * With no shared selection, the draft view is reset to defaults: alpha 1, size 14, colour
     * ordinal 0, default font, no stroke or background, no animation, and a duration of 5. Then
     * either the last locally selected item is removed if switched off, or every enabled subtitle
     * is shown again. With a selection, that item is made current and the local index follows it.
     */
    void handleOnClick() {
        LogUtils.e("onClick " + "currentSubtitleIndex " + Constants.currentSubtitleIndex);
        if (Constants.currentSubtitleIndex == -1) {
            subtitle_set.setText(Constants.currentSubtitleTemp);
            Constants.currentSubtitleAlpha = 1;
            Constants.currentSubtitleFontSize = 14;
            Constants.currentSubtitleColorIndex = 0;
            Constants.currentSubtitleFontIndex = -1;
            Constants.currentSubtitleCombineIndex = -1;
            Constants.currentSubtitleBgIndex = -1;
            Constants.currentSubtitleStrokeIndex = -1;
            Constants.currentSubtitleAnimateIndex = -1;
            Constants.currentSubtitleAnimateDuration = 5;

            // A fully transparent colour clears any stroke and background colour left from the
            // previous subtitle.
            subtitle_set.setStrokeColor(0x00FFFFFF);
            GradientDrawable drawable = (GradientDrawable) subtitle_set.getBackground();
            if (drawable != null) {
                drawable.setColor(0x00FFFFFF);
            }

            subtitle_set.setAlpha(Constants.currentSubtitleAlpha);
            subtitle_set.setTextSize(Constants.currentSubtitleFontSize);
            subtitle_set.setTextColor(getColor(Color.values()[Constants.currentSubtitleColorIndex].getColor()));
            subtitle_set.setTypeface(Constants.currentSubtitleFontIndex == -1 ? null : Constants.typefaces.get(Constants.currentSubtitleFontIndex));

            if (currentSubtitleIndex != -1) {
                SubtitleSetItem subtitleSetItem = Constants.subtitleSetItems.get(currentSubtitleIndex);
                if (subtitleSetItem.getIs_on() == 0) {
                    subtitle_set_layout.removeView(subtitle_sets.get(subtitleSetItem.getId()));
                }
            } else {
                AtomicInteger i = new AtomicInteger();
                Constants.subtitleSetItems.forEach(subtitleSetItem -> {
                    if (subtitleSetItem.getIs_on() == 1) {
                        chooseIt(i.get());
                    }

                    i.getAndIncrement();
                });
            }

        } else {
            chooseIt(Constants.currentSubtitleIndex);
            currentSubtitleIndex = Constants.currentSubtitleIndex;
        }
    }
}
