/*
 * Lets the user pick a local file for one of four category tabs, copies it into a private cache
 * folder, and on the upload button adds an Effect describing it to the matching shared list in
 * Constants. That list is then saved as JSON in preferences on a background thread. A tab change
 * sets currentIndex and clears the picks, and each picker button goes through the one
 * activityResultLauncher. Its callback fills file or audioFile and recolours the button. The click
 * handler checks the same picks again before building the entry. initData must run before
 * initView, because the view code reads tabs, areas and directory.
 */
package com.yj.livestream.ui.mine.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.fragment.BaseFragment;
import com.yj.livestream.ui.mine.InfoActivity;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.enums.Position;
import com.yj.livestream.util.view.Loading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadFragment extends BaseFragment implements PopupDialog.OnPopupClick {
    /**
     * upload opens a picker whose filter depends on the tab, upload1 opens an audio picker, and
     * upload2 opens an image picker; which of them is visible depends on the tab.
     */
    private ImageView upload, upload1, upload2;
    private TabLayout upload_tabs;
    /**
     * Tab position from 0 to 3, in the order of the tabs array; the hint, the target list, field
     * visibility, validation and cache file names all key on it.
     */
    private int currentIndex = 0;
    private String[] tabs;
    /**
     * Shared by all three picker buttons; the callback sorts the result by the copied file's
     * extension, not by which button launched it.
     */
    private ActivityResultLauncher activityResultLauncher;
    /**
     * Set in initData to the activity cache dir plus "/.effect"; picked content is copied here.
     */
    private File directory;
    private Button btn_upload;
    private Position currentPosition = Position.A;
    private TextView pendant_name, position;
    private TextView display_name, music_name;
    /**
     * Copy of the picked picture, video or SVGA file; resetPage clears it on every tab change.
     */
    private File file;
    /**
     * Copy of the picked audio file; on tabs 0 and 1 it is an optional extra, on tab 3 it is
     * required.
     */
    private File audioFile;
    /**
     * Length in seconds; the upload handler multiplies it by 1000, so "5" is stored as "5000".
     */
    private EditText duration;
    private LinearLayout area_position, area_info;
    private LinearLayout display_name_layout, music_name_layout, pendant_name_layout, duration_layout, position_layout;
    /**
     * One retriever reused for every video thumbnail and released in onDestroy.
     */
    private MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * areas and positions are parallel arrays: the index chosen in the area dialog selects the
     * label from one and the Position from the other.
     */
    private String[] areas;
    private Position[] positions;

    /**
     * The fragment manager makes a restored fragment through this, with the layout that
     * UploadActivity gives.
     */
    public UploadFragment() {
        setLayout(R.layout.fragment_upload);
    }

    public UploadFragment(String title) {
        super(title);
    }

    /**
     * Builds the fragment with a title through the superclass and then sets the given layout,
     * instead of the default constructor's fixed layout.
     */
    public static UploadFragment newInstance(String title, int layout) {
        UploadFragment fragment = new UploadFragment(title);
        fragment.setLayout(layout);
        return fragment;
    }

    @Override
    protected void initData() {
        areas = new String[]{
                getString(R.string.position_A),
                getString(R.string.position_B),
                getString(R.string.position_C),
                getString(R.string.position_D),
                getString(R.string.position_E)
        };
        positions = new Position[]{
                Position.A,
                Position.B,
                Position.C,
                Position.D,
                Position.E
        };
        tabs = new String[]{
                getString(R.string.upload_animate),
                getString(R.string.upload_fullscreen),
                getString(R.string.upload_pendant),
                getString(R.string.upload_audio)
        };
        directory = new File(Utils.getCacheDir(getLifecycleActivity()).concat("/.effect"));
    }

    /**
     * Clears both picks and their labels so a file chosen on one tab can't be submitted under
     * another, and greys the button; duration and area are kept.
     */
    void resetPage() {
        pendant_name.setText(null);
        display_name.setText(null);
        music_name.setText(null);
        file = null;
        audioFile = null;
        btn_upload.setBackgroundResource(R.drawable.gray_round);
    }

    /**
     * Text appended to the result dialog for the current tab; any index outside 0 to 3 gives the
     * empty string resource.
     */
    String getHint() {
        switch (currentIndex) {
            case 0:
                return getString(R.string.effect_upload_hint);
            case 1:
                return getString(R.string.fullscreen_upload_hint);
            case 2:
                return getString(R.string.pendant_upload_hint);
            case 3:
                return getString(R.string.music_upload_hint);
        }
        return getString(R.string.empty);
    }

    /**
     * Returns the shared Constants list for the current tab; its size also goes into the cache
     * file name, so copies made for an entry with the same list size stay distinct.
     */
    List<Effect> getList() {
        switch (currentIndex) {
            case 0:
                return Constants.localEffect;
            case 1:
                return Constants.localFullscreen;
            case 2:
                return Constants.localPendant;
            case 3:
                return Constants.localMusic;
        }
        return Constants.emptyList;
    }

    @Override
    protected void initView() {
        // Binds views, fills the tabs, and wires the tab, picker, upload, info and area listeners.
        upload_tabs = root.findViewById(R.id.upload_tabs);
        upload = root.findViewById(R.id.upload);
        upload1 = root.findViewById(R.id.upload1);
        upload2 = root.findViewById(R.id.upload2);
        area_info = root.findViewById(R.id.area_info);
        area_position = root.findViewById(R.id.area_position);
        position = root.findViewById(R.id.position);
        duration = root.findViewById(R.id.duration);
        display_name = root.findViewById(R.id.display_name);
        music_name = root.findViewById(R.id.music_name);
        pendant_name = root.findViewById(R.id.pendant_name);
        display_name_layout = root.findViewById(R.id.display_name_layout);
        music_name_layout = root.findViewById(R.id.music_name_layout);
        pendant_name_layout = root.findViewById(R.id.pendant_name_layout);
        btn_upload = root.findViewById(R.id.btn_upload);
        duration_layout = root.findViewById(R.id.duration_layout);
        position_layout = root.findViewById(R.id.position_layout);
        // Default length of 3 seconds; the pendant tab hides this field but still reads it on
        // upload.
        duration.setText("3");
        // Tabs are added in array order, so tab position i matches the index used by getHint,
        // getList and the upload switch.
        Arrays.stream(tabs).forEach(it -> {
            upload_tabs.addTab(upload_tabs.newTab().setText(it));
        });
        upload_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The picks are reset before visibility changes. Only tab 2 hides the duration
                // field; tabs 0, 1 and 3 show it.
                currentIndex = tab.getPosition();
                resetPage();
                if (currentIndex == 0) {
                    duration_layout.setVisibility(View.VISIBLE);
                } else {
                    if (currentIndex == 2) {
                        duration_layout.setVisibility(View.GONE);
                    } else {
                        duration_layout.setVisibility(View.VISIBLE);
                    }
                }
                // Tabs 0 and 1 show the main picker and the audio picker; tab 2 shows only the
                // image picker and pendant label; tab 3 shows only the audio picker and its label.
                if (currentIndex == 0 || currentIndex == 1) {
                    upload.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    pendant_name_layout.setVisibility(View.GONE);
                    display_name_layout.setVisibility(View.VISIBLE);
                    music_name_layout.setVisibility(View.VISIBLE);
                } else if (currentIndex == 2) {
                    upload.setVisibility(View.GONE);
                    upload1.setVisibility(View.GONE);
                    upload2.setVisibility(View.VISIBLE);
                    pendant_name_layout.setVisibility(View.VISIBLE);
                    display_name_layout.setVisibility(View.GONE);
                    music_name_layout.setVisibility(View.GONE);
                } else {
                    upload.setVisibility(View.GONE);
                    upload1.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    pendant_name_layout.setVisibility(View.GONE);
                    display_name_layout.setVisibility(View.GONE);
                    music_name_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Checks the inputs the tab needs before building anything. Tabs 0 and 1 need file and a
        // duration of at most 30, tab 3 needs audioFile and the same duration rule, and tab 2
        // needs only file.
        btn_upload.setOnClickListener(v -> {
            if (currentIndex == 0 || currentIndex == 1) {
                if (file == null) {
                    Utils.showToast(getLifecycleActivity(), R.string.select_upload);
                    return;
                }
                if(duration.getText().toString().trim().isEmpty()) {
                    Utils.showToast(getLifecycleActivity(), R.string.duration_hitn);
                    return;
                }
                if(Integer.parseInt(duration.getText().toString().trim()) > 30) {
                    Utils.showToast(getLifecycleActivity(), R.string.max_duration);
                    return;
                }
            } else if (currentIndex == 3) {
                if (audioFile == null) {
                    Utils.showToast(getLifecycleActivity(), R.string.select_upload1);
                    return;
                }
                if(duration.getText().toString().trim().isEmpty()) {
                    Utils.showToast(getLifecycleActivity(), R.string.duration_hitn);
                    return;
                }
                if(Integer.parseInt(duration.getText().toString().trim()) > 30) {
                    Utils.showToast(getLifecycleActivity(), R.string.max_duration);
                    return;
                }
            } else {
                if (file == null) {
                    Utils.showToast(getLifecycleActivity(), R.string.select_upload);
                    return;
                }
            }
            // Building the entry runs on the UI thread between showing and hiding the loading
            // view; only the JSON save runs on a separate thread.
            Loading.showLoading(getLifecycleActivity());
            boolean result = false;
            try {
                // When both a visual file and an audio file are picked, the name comes from the
                // visual file.
                String fileName = file != null ? file.getName() : audioFile.getName();
                switch (currentIndex) {
                    case 0:
                        Effect effect = new Effect();
                        // Cover choice for tab 0: a video gets a 96-pixel frame saved under
                        // "/.video/", an SVGA file gets an empty cover, and anything else uses the
                        // file itself as its own cover.
                        if (Utils.isVideo(fileName)) {
                            effect.setCoverUrl(Utils.save2cache(getLifecycleActivity(), retrieveThumbnail(file.getAbsolutePath()), "/.video/"));
                        } else if (Utils.isSvga(fileName)) {
                            effect.setCoverUrl("");
                        } else {
                            effect.setCoverUrl(file.getAbsolutePath());
                        }
                        effect.setFileUrl(file.getAbsolutePath());
                        effect.setAudioFileUrl(audioFile != null ? audioFile.getAbsolutePath() : "");
                        // Drops the extension, so "clip.mp4" becomes "clip"; a name without a dot
                        // makes substring throw, which the catch turns into the failure dialog.
                        effect.setFileName(fileName.substring(0, fileName.lastIndexOf(".")));
                        effect.setMilliSecond(String.valueOf(Integer.parseInt(duration.getText().toString().trim()) * 1000));
                        effect.setStatus(0);
                        // The entry joins the shared list at once; the thread then serialises the
                        // whole list and stores it under "localEffect", so the saved JSON always
                        // holds every local entry of this kind.
                        Constants.localEffect.add(effect);
                        new Thread(() -> {
                            Gson gson = new Gson();
                            String json = gson.toJson(Constants.localEffect, new TypeToken<ArrayList<Effect>>() {
                            }.getType());
                            LogUtils.e(json);
                            SpUtil.getInstance(getLifecycleActivity()).setString("localEffect", json);
                            SpUtil.getInstance(getLifecycleActivity()).apply();
                        }).start();
                        break;
                    case 1:
                        Effect fullscreen = new Effect();
                        // Tab 1 has no SVGA branch: a video gets a thumbnail cover and anything
                        // else uses the file path as its cover.
                        if (Utils.isVideo(fileName)) {
                            fullscreen.setCoverUrl(Utils.save2cache(getLifecycleActivity(), retrieveThumbnail(file.getAbsolutePath()), "/.video/"));
                        } else {
                            fullscreen.setCoverUrl(file.getAbsolutePath());
                        }
                        fullscreen.setFileUrl(file.getAbsolutePath());
                        fullscreen.setAudioFileUrl(audioFile != null ? audioFile.getAbsolutePath() : "");
                        fullscreen.setFileName(fileName.substring(0, fileName.lastIndexOf(".")));
                        fullscreen.setMilliSecond(String.valueOf(Integer.parseInt(duration.getText().toString().trim()) * 1000));
                        // Each kind has its own status value and preference key: 0 for effect, 2
                        // for fullscreen, 3 for pendant and 1 for music.
                        fullscreen.setStatus(2);
                        Constants.localFullscreen.add(fullscreen);
                        new Thread(() -> {
                            Gson gson = new Gson();
                            String json = gson.toJson(Constants.localFullscreen, new TypeToken<ArrayList<Effect>>() {
                            }.getType());
                            LogUtils.e(json);
                            SpUtil.getInstance(getLifecycleActivity()).setString("localFullscreen", json);
                            SpUtil.getInstance(getLifecycleActivity()).apply();
                        }).start();
                        break;
                    case 2:
                        Effect pendant = new Effect();
                        pendant.setCoverUrl(file.getAbsolutePath());
                        pendant.setFileUrl(file.getAbsolutePath());
                        pendant.setFileName(fileName.substring(0, fileName.lastIndexOf(".")));
                        // The duration field is hidden on this tab, so this parses whatever text
                        // it still holds, which is "3" unless it was edited on another tab.
                        pendant.setMilliSecond(String.valueOf(Integer.parseInt(duration.getText().toString().trim()) * 1000));
                        pendant.setStatus(3);
                        Constants.localPendant.add(pendant);
                        new Thread(() -> {
                            Gson gson = new Gson();
                            String json = gson.toJson(Constants.localPendant, new TypeToken<ArrayList<Effect>>() {
                            }.getType());
                            LogUtils.e(json);
                            SpUtil.getInstance(getLifecycleActivity()).setString("localPendant", json);
                            SpUtil.getInstance(getLifecycleActivity()).apply();
                        }).start();
                        break;
                    case 3:
                        Effect music = new Effect();
                        music.setAudioFileUrl(audioFile.getAbsolutePath());
                        music.setFileName(fileName.substring(0, fileName.lastIndexOf(".")));
                        music.setMilliSecond(String.valueOf(Integer.parseInt(duration.getText().toString().trim()) * 1000));
                        music.setStatus(1);
                        Constants.localMusic.add(music);
                        new Thread(() -> {
                            Gson gson = new Gson();
                            String json = gson.toJson(Constants.localMusic, new TypeToken<ArrayList<Effect>>() {
                            }.getType());
                            LogUtils.e(json);
                            SpUtil.getInstance(getLifecycleActivity()).setString("localMusic", json);
                            SpUtil.getInstance(getLifecycleActivity()).apply();
                        }).start();
                        break;
                }
                // Reached only if no step above threw; the dialog then shows success or failure
                // followed by the tab's hint.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Loading.hideLoading();
            PopupDialog.newInstance(R.layout.dialog_popup,
                    getString(R.string.empty),
                    (result ? getString(R.string.upload_succ) : getString(R.string.upload_fail)) + "\n" + getHint(),
                    this,
                    true).show(getLifecycleActivity().getSupportFragmentManager(), result ? getString(R.string.upload_succ) : getString(R.string.upload_fail));
        });
        // Handles every picker result: it copies the chosen content into the cache folder and
        // records it as the visual or audio pick.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The loading view is shown first and hidden on every path: the null-name return
                // inside the try still runs the finally block, and results without data fall
                // through to the last line.
                Loading.showLoading(getLifecycleActivity());
                LogUtils.e(result.toString());
                if (result.getData() != null && result.getData().getData() != null) {
                    LogUtils.e(result.getData().getData().toString());
                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        Uri uri = result.getData().getData();
                        // Gives the picked item's file name without directories, or null if it
                        // can't be read.
                        String name = doQueryInfo(uri);
                        if (name == null) {
                            LogUtils.e("sorry, we got the null name");
                            return;
                        }
                        is = getLifecycleActivity().getContentResolver().openInputStream(uri);
                        byte[] buffer = new byte[1024];
                        int len;
                        // mkdir creates only the ".effect" level, inside the cache dir returned by
                        // Utils.
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        // Copy the picked content into the local cache directory
                        File file = new File(directory.getAbsolutePath().concat("/effect_" + currentIndex + "_" + getList().size() + "_" + name));
                        // For tab 1, list size 2 and name "a.png", the copy is "effect_1_2_a.png".
                        // If that exists, the current millis go before the name, so the extension
                        // stays last for the type checks below.
                        if (file.exists()) {
                            file = new File(directory.getAbsolutePath().concat("/effect_" + currentIndex + "_" + getList().size() + "_" + System.currentTimeMillis() + name));
                        }
                        os = new FileOutputStream(file);
                        // Copies in 1024-byte chunks, writing only the len bytes each read
                        // returned.
                        while ((len = is.read(buffer)) != -1) {
                            os.write(Arrays.copyOfRange(buffer, 0, len));
                        }
                        // Picture, video and SVGA copies replace the visual pick, and audio copies
                        // replace the audio pick. Any other type stays on disk but changes neither
                        // pick.
                        boolean isPic = Utils.isPic(file.getName());
                        boolean isVideo = Utils.isVideo(file.getName());
                        boolean isSvga = Utils.isSvga(file.getName());
                        if (isPic || isVideo || isSvga) {
                            // Qualified because the local variable file shadows the field.
                            UploadFragment.this.file = file;
                            // Tab 3 shows no visual label, so only tabs 0, 1 and 2 label the
                            // visual pick, and tab 2 uses the pendant label.
                            if (currentIndex != 3) {
                                if (currentIndex == 2) {
                                    pendant_name.setText(file.getName());
                                } else {
                                    display_name.setText(file.getName());
                                }
                            }
                        } else if (Utils.isAudio(file.getName())) {
                            audioFile = file;
                            if (currentIndex != 2) {
                                music_name.setText(audioFile.getName());
                            }
                        }
                        // Recolours the upload button from the picks as they now stand.
                        checkBtnSatisfy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Loading.hideLoading();
                    }
                    return;
                }
                Loading.hideLoading();
            }
        });
        // Tab 1 asks with PICK for pictures or videos, and other tabs ask with GET_CONTENT for any
        // type. If launching throws, it retries with GET_CONTENT and the same type.
        upload.setOnClickListener(v -> {
            try {
                String action, type;
                if (currentIndex == 1) {
                    action = "android.intent.action.PICK";
                    type = "image/*" + "," + "video/*";
                } else {
                    action = "android.intent.action.GET_CONTENT";
                    type = "*/*";
                }
                activityResultLauncher.launch(new Intent(action).setType(type));
            } catch (Exception e) {
                e.printStackTrace();
                String type = currentIndex == 1 ? "image/*" + "," + "video/*" : "*/*";
                activityResultLauncher.launch(new Intent("android.intent.action.GET_CONTENT").setType(type));
            }
        });
        // Audio picker, used on tabs 0, 1 and 3; its result sets audioFile.
        upload1.setOnClickListener(v -> {
            activityResultLauncher.launch(new Intent("android.intent.action.GET_CONTENT").setType("audio/*"));
        });
        // Image picker for the pendant tab, with the same fallback to GET_CONTENT if PICK can't be
        // launched.
        upload2.setOnClickListener(v -> {
            try {
                activityResultLauncher.launch(new Intent("android.intent.action.PICK").setType("image/*"));
            } catch (Exception e) {
                e.printStackTrace();
                activityResultLauncher.launch(new Intent("android.intent.action.GET_CONTENT").setType("image/*"));
            }
        });
        area_info.setOnClickListener(v->{
            startActivity(new Intent(getLifecycleActivity(), InfoActivity.class));
        });
        // Lists the area labels; the tapped index sets both the shown label and currentPosition.
        area_position.setOnClickListener(v->{
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("请选择区域");
            builder.setItems(areas, (dialog, which) -> {
                position.setText(areas[which]);
                currentPosition = positions[which];
                dialog.dismiss();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    /**
     * Uses the same per-tab rules as the upload checks, but only changes the button background;
     * the click handler still runs its own checks.
     */
    void checkBtnSatisfy() {
        if (currentIndex == 0 || currentIndex == 1) {
            if (file != null) {
                btn_upload.setBackgroundResource(R.drawable.login_btn);
            } else {
                btn_upload.setBackgroundResource(R.drawable.gray_round);
            }
        } else if (currentIndex == 3) {
            if (audioFile != null) {
                btn_upload.setBackgroundResource(R.drawable.login_btn);
            } else {
                btn_upload.setBackgroundResource(R.drawable.gray_round);
            }
        } else {
            if (file != null) {
                btn_upload.setBackgroundResource(R.drawable.login_btn);
            } else {
                btn_upload.setBackgroundResource(R.drawable.gray_round);
            }
        }
    }

    /**
     * Queries every column of the URI, preferring the DATA path and falling back to DISPLAY_NAME
     * when DATA is missing, and keeps the value from the last row. "/storage/DCIM/a.mp4" gives
     * "a.mp4". With no rows, or a failing query, the error is caught and null comes back.
     */
    String doQueryInfo(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = getLifecycleActivity().getContentResolver().query(uri, null, null, null, null);
            int index = 0;
            try {
                index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            } catch (Exception e) {
                index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                e.printStackTrace();
            }
            LogUtils.e("index " + index);
            while (cursor.moveToNext()) {
                name = cursor.getString(index);
            }
            // With no slash, lastIndexOf gives -1, so the substring starts at 0 and keeps the
            // whole display name.
            name = name.substring(name.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Makes a frame of a video at the given size: from API 29 on it uses the File and Size
     * overload, and before that it uses the path and kind. It then centre-crops to width by height
     * and recycles the uncropped bitmap.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) throws IOException {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= 29) {
            bitmap = ThumbnailUtils.createVideoThumbnail(new File(filePath), new Size(width, height), null);
        } else {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        }
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Gives a cover of about 96 pixels. From API 27 on the retriever scales the frame itself
     * within 96 by 96; older versions take a full frame and shrink it with compress.
     */
    private Bitmap retrieveThumbnail(String filePath) {
        mmr.setDataSource(filePath);
        if (Build.VERSION.SDK_INT >= 27) {
            return mmr.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 96, 96);
        }
        return compress(mmr.getFrameAtTime(), 96, 96);
    }

    /**
     * Scales the bitmap by one factor on both axes to keep its aspect ratio, taking the factor
     * from the side closer to its target. For 1920x1080 towards 96x96, 1824 is not less than 984,
     * so the factor is 96/1080, about 0.089, giving about 171x96. The source is recycled in every
     * case, and null comes back if createBitmap threw.
     */
    private Bitmap compress(Bitmap bitmap, int width, int height) {
        Bitmap target = null;
        try {
            Matrix m = new Matrix();
            float sx;
            if (Math.abs(bitmap.getWidth() - width) < Math.abs(bitmap.getHeight() - height))
                sx = (float) width / (float) bitmap.getWidth();
            else
                sx = (float) height / (float) bitmap.getHeight();
            m.setScale(sx, sx);
            target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    @Override
    public void onDestroy() {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void cancel(PopupDialog popupDialog) {
        popupDialog.dismiss();
    }

    @Override
    public void confirm(PopupDialog popupDialog) {
        popupDialog.dismiss();
    }
}
