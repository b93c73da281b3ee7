/*
 * Shows a 4-column grid of effect slots that mirrors a shared effect list held in Constants. In
 * single mode the list is Constants.effectItems, seeded with 8 placeholders on first use. In multi
 * mode it is the group in Constants.multiEffectItems chosen by currentMultiEffectIndex. Tapping a
 * slot stores its position in Constants.currentRemoteIndex and asks MainActivity to show an effect
 * picker. The picked effect then comes back through update(), which replaces that slot in the grid
 * and in Constants and saves the list as JSON in SpUtil.
 */
package com.yj.livestream.util.dialog;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yj.common.network.bean.CommonItem;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.SpUtil;
import com.yj.livestream.util.enums.SoundCardType;

import java.util.ArrayList;
import java.util.List;

public class RemoteDialog extends BaseDialog {
    /**
     * Kept index-aligned with the Constants list it was built from; update() replaces the same
     * index in both.
     */
    private List<CommonItem> commonItems = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private RecyclerView remote_list;
    /**
     * A string resource id, not text; initView resolves it.
     */
    private int title;
    /**
     * Category names for the chooser. The chosen position (0 or 1) is passed straight to
     * showEffectDialog.
     */
    private String[] clazz;
    private TextView remote_title;
    /**
     * Selects multiEffectItems and the "multi_remote" key over effectItems and "remote", and also
     * picks the darker background in onStart.
     */
    private boolean multi = false;

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public static RemoteDialog newInstance(int layout){
        RemoteDialog instance = new RemoteDialog();
        instance.setLayout(layout);
        instance.setTitle(R.string.remote);
        return instance;
    }

    public static RemoteDialog newInstance(int layout, boolean multi, int title){
        RemoteDialog instance = new RemoteDialog();
        instance.setLayout(layout);
        instance.setMulti(multi);
        instance.setTitle(title);
        return instance;
    }

    /**
     * Relies on Constants.currentRemoteIndex having been set by a grid click; -1 means nothing was
     * selected, so the call does nothing. The slot is replaced by remove then add at the same
     * index, so the list size stays the same. The try/catch covers only the work on the calling
     * thread, not the background save.
     */
    public void update(EffectItem effectItem){
        LogUtils.e("Constants.currentCommonItemTemp " + Constants.currentRemoteIndex);
        if (Constants.currentRemoteIndex != -1){
            try{
                commonItems.remove(Constants.currentRemoteIndex);
                // The grid item shows the effect's cover as its image and the effect's name as its
                // label.
                CommonItem commonItem = new CommonItem<>();
                commonItem.setName(effectItem.getName());
                commonItem.setUrl(effectItem.getCover());
                commonItems.add(Constants.currentRemoteIndex, commonItem);
                // The adapter is null until initView has run; the list is still updated so a later
                // grid shows the change.
                if (commonAdapter != null){
                    commonAdapter.notifyItemChanged(Constants.currentRemoteIndex);
                }
                // The Constants list update, JSON serialisation and preference write all run on a
                // separate thread.
                new Thread(()->{
                    if (multi) {
                        List<EffectItem> effectItems = Constants.multiEffectItems.get(Constants.currentMultiEffectIndex);
                        effectItems.remove(Constants.currentRemoteIndex);
                        effectItems.add(Constants.currentRemoteIndex, effectItem);
                        // The whole list of groups is serialised, not just the current one, so
                        // every group is saved together under "multi_remote".
                        String multiRemote = new Gson().toJson(Constants.multiEffectItems, new TypeToken<ArrayList<List<EffectItem>>>() {
                        }.getType());
                        SpUtil.getInstance(getLifecycleActivity()).setString("multi_remote", multiRemote);
                        SpUtil.getInstance(getLifecycleActivity()).apply();
                        LogUtils.e(new Gson().toJson(Constants.multiEffectItems.get(Constants.currentMultiEffectIndex), new TypeToken<ArrayList<EffectItem>>(){}.getType()));
                    }else{
                        // Single mode replaces the slot in Constants.effectItems and saves the
                        // full list under "remote".
                        Constants.effectItems.remove(Constants.currentRemoteIndex);
                        Constants.effectItems.add(Constants.currentRemoteIndex, effectItem);
                        String remote = new Gson().toJson(Constants.effectItems, new TypeToken<ArrayList<EffectItem>>() {
                        }.getType());
                        LogUtils.e(remote);
                        SpUtil.getInstance(getLifecycleActivity()).setString("remote", remote);
                        SpUtil.getInstance(getLifecycleActivity()).apply();
                    }
                }).start();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    void initData() {
        // Order matters: position 0 is the animated-effect category, position 1 the audio-effect
        // category.
        clazz = new String[]{getString(R.string.animate_effect), getString(R.string.audio_effect)};
        if (multi){
            LogUtils.e("Constants.currentMultiEffectIndex " + Constants.currentMultiEffectIndex);
            //select the current multi effect by the multi effect index
            for (EffectItem effectItem : Constants.multiEffectItems.get(Constants.currentMultiEffectIndex)) {
                commonItems.add(new CommonItem<>(effectItem.getCover(), getString(SoundCardType.values()[Constants.currentMultiEffectIndex].getType())));
            }
        }else{
            // On first open the shared list is empty, so 8 "add effect" placeholders go into both
            // lists. Constants.effectItems then holds 8 entries that later opens and update()
            // index into.
            if (Constants.effectItems.isEmpty()){
                for (int i = 0;i < 8;i++){
                    commonItems.add(new CommonItem(R.mipmap.add, R.string.add_effect));
                    Constants.effectItems.add(new EffectItem(R.mipmap.add, -1, -1, R.string.add_effect, -1, -1, -1));
                }
            }else{
                for (EffectItem effectItem : Constants.effectItems) {
                    commonItems.add(new CommonItem<>(effectItem.getCover(), effectItem.getName()));
                }
            }
        }

    }
    @Override
    void initView() {
        remote_list = root.findViewById(R.id.remote_list);
        remote_title = root.findViewById(R.id.remote_title);
        remote_title.setText(getString(title));
        //设置RecyclerView布局
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        remote_list.setLayoutManager(layoutManager);
        commonAdapter = new CommonAdapter(getContext(), R.layout.item_common, commonItems, -1);
        commonAdapter.setShowIndex(true);
        // The host must be MainActivity because of the cast. If a category id is already set, the
        // picker opens with 0; otherwise an AlertDialog asks for the category and passes the
        // chosen position.
        commonAdapter.setOnClick(index -> {
            Constants.currentRemoteIndex = index;
            if (Constants.currentEffectClazzId != -1){
                ((MainActivity)getLifecycleActivity()).showEffectDialog(0);
            }else{
                new AlertDialog.Builder(getLifecycleActivity())
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("请选择分类")
                        .setItems(clazz, (di, position) -> {
                            ((MainActivity)getLifecycleActivity()).showEffectDialog(position);
                            di.dismiss();
                        })
                        .create().show();
            }

        });
        remote_list.setAdapter(commonAdapter);
    }
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Multi mode uses the black mask background; single mode uses the normal mask.
        window.setBackgroundDrawableResource(multi ? R.drawable.black_mask_round : R.drawable.mask_round);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Constants.screenWidth;
        // Height is two item rows plus 36dp. For example, a commonItemHeight of 200 at 3× density
        // gives 200*2 + 108 = 508 px. Zero dim leaves the screen behind undarkened.
        attributes.height = Constants.commonItemHeight * 2 + ScreenUtils.getInstance().dp2px(getLifecycleActivity(), 36);
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.0f;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogAnimation);
    }
}
