/*
 * Lists the files in the .effect folder under the app cache as upload items, rebuilding the list
 * in onCreate and again on every resume. Tapping an item reads a list index and an item index from
 * its file name, finds the matching effect in the shared Constants lists and opens
 * EffectPreviewActivity with it. Deleting goes through a PopupDialog: del stores the position in
 * tempFileIndex, and confirm deletes the file at that index. For that reason files and uploadItems
 * must stay in the same order.
 */
package com.yj.livestream.ui.mine.effect;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yj.common.network.bean.Effect;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.UploadAdapter;
import com.yj.livestream.bean.UploadItem;
import com.yj.livestream.ui.BaseActivity;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.dialog.PopupDialog;
import com.yj.livestream.util.enums.Type;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UploadedActivity extends BaseActivity implements PopupDialog.OnPopupClick {
    private RecyclerView upload_list;
    private File directory;
    /**
     * files holds the directory listing in the same order as uploadItems.
     */
    private File[] files;
    private List<UploadItem> uploadItems = new ArrayList<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private UploadAdapter uploadAdapter;
    /**
     * tempFileIndex keeps the position chosen in del until confirm acts on it.
     */
    private int tempFileIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaded);
        initView();
        initEvent();
        getFromCache();
    }

    /**
     * Here index 2 is the pendant list and index 3 the music list, the reverse of MoreActivity's
     * page order. Any other index gives the empty list.
     */
    List<Effect> getList(int position) {
        switch (position) {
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
        super.initView();
        setTitle(getString(R.string.has_uploaded));
        upload_list = findViewById(R.id.upload_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        upload_list.setLayoutManager(linearLayoutManager);
        uploadAdapter = new UploadAdapter(this, R.layout.item_upload, uploadItems);
        uploadAdapter.setOnClick(new UploadAdapter.OnClick() {
            @Override
            public void del(int position) {
                tempFileIndex = position;
                PopupDialog.newInstance(R.layout.dialog_popup, getString(R.string.del_4_real), UploadedActivity.this).show(getSupportFragmentManager(), "popup");
            }

            @Override
            public void click(int position) {
                // file names look like <prefix>_<list index>_<item index>
                String[] parts = uploadItems.get(position).getName().split("_");
                int listIndex = Integer.parseInt(parts[1]);
                int itemIndex = Integer.parseInt(parts[2]);
                Effect effect;
                // An item index past the end of the list leaves effect null. For a list of 3 and
                // itemIndex 5, the wrong_link toast shows.
                if (getList(listIndex).size() > itemIndex) {
                    effect = getList(listIndex).get(itemIndex);
                } else {
                    effect = null;
                }
                if (effect != null) {
                    LogUtils.e("temp " + new Gson().toJson(effect, Effect.class));
                    startActivity(new Intent(UploadedActivity.this, EffectPreviewActivity.class).putExtra("url", effect.getFileUrl())
                            .putExtra("audio_url", effect.getAudioFileUrl()).putExtra("position", itemIndex)
                            .putExtra("pageIndex", listIndex == 3 ? 2 : listIndex == 2 ? 3 : listIndex)
                            .putExtra("classId", 0).putExtra("millSec",effect.getMilliSecond()).putExtra("del", 0));
                } else {
                    Utils.showToast(UploadedActivity.this, R.string.wrong_link);
                }
            }
        });
        upload_list.setAdapter(uploadAdapter);
    }

    @Override
    protected void onResume() {
        // This runs again on each resume, so a file added or removed while the screen was hidden
        // shows up. On first start it runs once more right after onCreate.
        getFromCache();
        super.onResume();
    }

    void getFromCache() {
        if (directory == null) {
            directory = new File(Utils.getCacheDir(this).concat("/.effect"));
        }
        if (directory.exists()) {
            // The old count is saved before clearing, so the adapter is told how many rows were
            // removed.
            int size = uploadItems.size();
            uploadItems.clear();
            if (uploadAdapter != null) {
                uploadAdapter.notifyItemRangeRemoved(0, size);
            }
            files = directory.listFiles();
            for (File file : files) {
                boolean picture = Utils.isPic(file.getName());
                // Each item's type follows Utils.isPic on the file name, and its date is the
                // file's last-modified day as yyyy-MM-dd.
                uploadItems.add(new UploadItem(picture ? Type.video : Type.audio, file.getName(), sdf.format(new Date(file.lastModified()))));
            }
            if (uploadAdapter != null && uploadItems.size() > 0) {
                uploadAdapter.notifyItemRangeInserted(0, uploadItems.size());
            }
        }
    }

    @Override
    public void cancel(PopupDialog popupDialog) {
        popupDialog.dismiss();
    }

    @Override
    public void confirm(PopupDialog popupDialog) {
        popupDialog.dismiss();
        if (files != null) {
            try {
                // If delete returns false, both lists stay as they are and del_fail shows.
                if (files[tempFileIndex].delete()) {
                    Utils.showToast(UploadedActivity.this, R.string.del_succ);
                    uploadItems.remove(tempFileIndex);
                    // keep files aligned with uploadItems
                    List<File> remaining = new ArrayList<>(Arrays.asList(files));
                    remaining.remove(tempFileIndex);
                    files = remaining.toArray(new File[0]);
                    // The row leaves the adapter only after both lists have dropped the same
                    // index.
                    uploadAdapter.notifyItemRemoved(tempFileIndex);
                } else {
                    Utils.showToast(UploadedActivity.this, R.string.del_fail);
                }
            } catch (Exception e) {
                // Any exception during deletion also shows del_fail.
                Utils.showToast(UploadedActivity.this, R.string.del_fail);
                e.printStackTrace();
            }
        }
    }
}
