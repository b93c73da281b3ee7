/*
 * Bottom-sheet dialog that shows up to 18 sound-card slots on three swipeable pages, split 8, 8
 * and the rest. Each slot shows the cover of its first real effect, or an add icon. The slot
 * effects live in the shared Constants.multiEffectItems. That list is seeded once from
 * Constants.preset, and initData builds the three cover lists from it. Tapping a slot stores its
 * global index in Constants.currentMultiEffectIndex and opens a RemoteDialog for it, but only once
 * onClazz has supplied the class list. When that RemoteDialog is destroyed, updateCommonItem
 * redraws the edited slot's cover.
 */
package com.yj.livestream.util.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.yj.common.network.bean.Clazz;
import com.yj.common.network.bean.CommonItem;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.adapter.CommonAdapter;
import com.yj.livestream.adapter.FragmentPageAdapter;
import com.yj.livestream.fragment.CommonFragment;
import com.yj.livestream.ui.home.MainActivity;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.enums.Menu;
import com.yj.livestream.util.enums.SoundCardType;
import com.yj.livestream.util.view.Loading;
import com.yj.livestream.util.view.MyIndicator;

import java.util.ArrayList;
import java.util.List;

public class MultiRemoteDialog extends BaseDialog{
    private List<Fragment> fragments = new ArrayList<>();
    private List<CommonItem> firstCommonItems = new ArrayList<>();
    private List<CommonItem> secondCommonItems = new ArrayList<>();
    private List<CommonItem> thirdCommonItems = new ArrayList<>();
    private ViewPager2 remote_page;
    private MyIndicator myIndicator ;
    private CommonFragment firstPage;
    private CommonFragment secondPage;
    private CommonFragment thirdPage;
    private FragmentPageAdapter fragmentPageAdapter;
    /**
     * Last selected pager position. It stays -1 until the first onPageSelected, which then sets up
     * the indicator instead of stepping it.
     */
    private int currentPage = -1;
    /**
     * The RemoteDialog currently open, or null; it is cleared in that dialog's onDestroy callback.
     */
    private RemoteDialog remoteDialog;
    private Clazz clazz;
    /**
     * Classes from onClazz. Slot index 6 maps to children[0], slot 7 to children[1], and so on. It
     * stays null until onClazz runs.
     */
    private List<Clazz> children;
    public static MultiRemoteDialog newInstance(int layout){
        MultiRemoteDialog multiRemoteFragment = new MultiRemoteDialog();
        multiRemoteFragment.setLayout(layout);
        return multiRemoteFragment;
    }

    @Override
    void initData() {
        // The shared effect lists are seeded only while they are empty. Later openings rebuild the
        // covers from whatever the lists now hold, including edits.
        if(Constants.multiEffectItems.isEmpty()){
            for (int i = 0; i < 8; i++) {
                // Slots 0 to 5 start empty with an add icon. Slots 6 and 7 show the first cover of
                // presets 0 and 1.
                if(i > 5){
                    firstCommonItems.add(new CommonItem(Constants.preset.get(i - 6).get(0).getCoverUrl(), SoundCardType.values()[i].getType()));
                } else {
                    firstCommonItems.add(new CommonItem(R.mipmap.add, SoundCardType.values()[i].getType()));
                }
                // Second-page covers come from presets 2 to 9, so i = 3 gives preset 5 with sound
                // card type index 11.
                secondCommonItems.add(new CommonItem(Constants.preset.get(i + 2).get(0).getCoverUrl(), SoundCardType.values()[i + 8].getType()));
            }
            // The third page holds only two slots, built from presets 10 and 11.
            thirdCommonItems.add(new CommonItem(Constants.preset.get(10).get(0).getCoverUrl(), SoundCardType.join_group.getType()));
            thirdCommonItems.add(new CommonItem(Constants.preset.get(11).get(0).getCoverUrl(), SoundCardType.after_sell.getType()));

            // Seeds 18 lists of 8 slots, one per sound card type index. For i = 9, slots 0 and 1
            // copy entries 0 and 1 of preset 3, and slots 2 to 7 are placeholders.
            for(int i = 0; i < 18; i++){
                List<EffectItem> items = new ArrayList<>();
                for(int j = 0; j < 8; j++){
                    if(i > 5){
                        if(j < 2){
                            items.add(new EffectItem(Constants.preset.get(i - 6).get(j).getCoverUrl(),
                                    Constants.preset.get(i - 6).get(j).getFileUrl(),Constants.preset.get(i - 6).get(j).getAudioFileUrl(), SoundCardType.values()[i].getType(),
                                    Constants.preset.get(i - 6).get(j).getMilliSecond(),Constants.preset.get(i - 6).get(j).getAxis(),Constants.preset.get(i - 6).get(j).getStatus()));
                        } else {
                            // Placeholders use -1 for the urls, time, axis and status. Their
                            // Integer file url is what the later filters treat as an empty slot.
                            items.add(new EffectItem(R.mipmap.add, -1,-1, SoundCardType.values()[i].getType(),-1,-1,-1));
                        }
                    } else {
                        items.add(new EffectItem(R.mipmap.add, -1,-1, SoundCardType.values()[i].getType(),-1,-1,-1));
                    }
                }
                Constants.multiEffectItems.add(items);
            }
        } else {
            // Index i picks the page: 0 to 7 go to the first page, 8 to 15 to the second, and 16
            // and up to the third. An empty list adds no slot at all.
            for(int i = 0; i < Constants.multiEffectItems.size(); i++){
                List<EffectItem> effectItems = Constants.multiEffectItems.get(i);
                if(!effectItems.isEmpty()){
                    try{
                        // first slot holding a real effect; placeholders carry an Integer file url
                        EffectItem effectItem = effectItems.stream().filter(item -> !( item.getFileUrl() instanceof Integer )).findFirst().get();
                        if(i < 8){
                            firstCommonItems.add(new CommonItem(effectItem.getCover(), SoundCardType.values()[i].getType()));
                        } else if(i < 16){
                            secondCommonItems.add(new CommonItem(effectItem.getCover(), SoundCardType.values()[i].getType()));
                        } else{
                            thirdCommonItems.add(new CommonItem(effectItem.getCover(), SoundCardType.values()[i].getType()));
                        }
                    }catch (Exception e){
                        // findFirst().get() throws when every slot in the list is a placeholder,
                        // so the code lands here and shows the add icon.
                        if(i < 8){
                            firstCommonItems.add(new CommonItem(R.mipmap.add, SoundCardType.values()[i].getType()));
                        } else if(i < 16){
                            secondCommonItems.add(new CommonItem(R.mipmap.add, SoundCardType.values()[i].getType()));
                        } else{
                            thirdCommonItems.add(new CommonItem(R.mipmap.add, SoundCardType.values()[i].getType()));
                        }
                    }
                }
            }
        }

        // Each page's click reports a position within its page. Adding the page offset (0, 8 or
        // 16) gives the global index into multiEffectItems and SoundCardType.
        firstPage = CommonFragment.newInstance("first Page", R.layout.fragment_common);
        firstPage.setShowIndex(true);
        firstPage.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                Constants.currentMultiEffectIndex = position;
                showRemoteDialog();
            }
        });
        fragments.add(firstPage);
        secondPage = CommonFragment.newInstance("second Page", R.layout.fragment_common);
        secondPage.setShowIndex(true);
        secondPage.setOffset(8);
        secondPage.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                // Position 2 on this page becomes global slot 10.
                Constants.currentMultiEffectIndex = position + 8;
                showRemoteDialog();
            }
        });
        fragments.add(secondPage);
        thirdPage = CommonFragment.newInstance("third Page", R.layout.fragment_common);
        thirdPage.setShowIndex(true);
        thirdPage.setOffset(16);
        thirdPage.setOnClick(new CommonAdapter.OnClick() {
            @Override
            public void click(int position) {
                // Position 1 on this page becomes global slot 17.
                Constants.currentMultiEffectIndex = position + 16;
                showRemoteDialog();
            }
        });
        fragments.add(thirdPage);
    }

    /**
     * Forwards an effect to the open RemoteDialog; it is ignored when no dialog is open.
     */
    public void setUpRemoteDialog(EffectItem effectItem){
        if(remoteDialog != null){
            remoteDialog.update(effectItem);
        }
    }

    void showRemoteDialog(){
        // Slots 0 to 5 need no class. Slot 6 and up need children to have an entry at the index
        // minus 6, so with 4 children slot 10 is refused. A null children refuses every slot, even
        // 0 to 5.
        if(children == null || ( Constants.currentMultiEffectIndex >= 6 && Constants.currentMultiEffectIndex - 6 >= children.size() ) ){
            Utils.showToast(getLifecycleActivity(), R.string.no_clazz);
            return;
        }
        LogUtils.e("Constants.currentMultiEffectIndex " + Constants.currentMultiEffectIndex);
        // Slots below 6 use class id 0; slot 9 takes the id of children[3].
        Constants.currentEffectClazzId = Constants.currentMultiEffectIndex < 6 ? 0 : children.get(Constants.currentMultiEffectIndex - 6).getId();
        remoteDialog = RemoteDialog.newInstance(R.layout.dialog_remote, true, SoundCardType.values()[Constants.currentMultiEffectIndex].getType());
        // On close, the edited slot's cover is refreshed and the reference is dropped, so
        // setUpRemoteDialog stops forwarding.
        remoteDialog.setOnLifecycle(new OnLifecycle() {
            @Override
            public void onDestroy() {
                updateCommonItem();
                remoteDialog = null;
            }
        });
        remoteDialog.show(getLifecycleActivity().getSupportFragmentManager(), Menu.remote.name());
    }

    /**
     * Rereads the edited slot's list and replaces the matching cover at the index minus the page
     * offset. The page comes from the pager's current item, not from the index, so the slot must
     * be on the shown page. Any failure, such as a list holding only placeholders, is logged and
     * leaves the cover unchanged.
     */
    void updateCommonItem(){
        try{
            int page = remote_page.getCurrentItem();
            EffectItem effectItem = Constants.multiEffectItems.get(Constants.currentMultiEffectIndex).stream().filter(item -> !(item.getFileUrl() instanceof Integer)).findFirst().get();
            if(page == 0){
                // Removing and then adding at the same index swaps one entry in place.
                // setCommonData then pushes the whole list to the fragment.
                firstCommonItems.remove(Constants.currentMultiEffectIndex);
                firstCommonItems.add(Constants.currentMultiEffectIndex, new CommonItem(effectItem.getCover(), SoundCardType.values()[Constants.currentMultiEffectIndex].getType()));
                firstPage.setCommonData(firstCommonItems);
            }  else if( page == 1){
                secondCommonItems.remove(Constants.currentMultiEffectIndex - 8);
                secondCommonItems.add(Constants.currentMultiEffectIndex - 8, new CommonItem(effectItem.getCover(), SoundCardType.values()[Constants.currentMultiEffectIndex].getType()));
                secondPage.setCommonData(secondCommonItems);
            } else {
                thirdCommonItems.remove(Constants.currentMultiEffectIndex - 16);
                thirdCommonItems.add(Constants.currentMultiEffectIndex - 16, new CommonItem(effectItem.getCover(), SoundCardType.values()[Constants.currentMultiEffectIndex].getType()));
                thirdPage.setCommonData(thirdCommonItems);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the class list used by showRemoteDialog, replacing any earlier list.
     */
    public void onClazz(List<Clazz> clazzes) {
        children = clazzes;
    }

    /**
     * Shows a loading indicator and asks the activity's presenter for all classes. The host must
     * be a MainActivity, or the cast throws.
     */
    void requestClazz(){
        Loading.showLoading(getLifecycleActivity());
        ((MainActivity)getLifecycleActivity()).getPresenter().getAllClasses(Constants.token);
    }

    @Override
    void initView() {
        remote_page = root.findViewById(R.id.remote_page);
        myIndicator = root.findViewById(R.id.my_indicator);
        fragmentPageAdapter = new FragmentPageAdapter(getLifecycleActivity().getSupportFragmentManager(),
                getLifecycle(), fragments);
        remote_page.setAdapter(fragmentPageAdapter);
        remote_page.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Hands the selected page its cover list, then moves the indicator. The first call
            // sets three dots; later calls step toward the new position.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                LogUtils.e("remote page position " + position);
                if(position == 0){
                    firstPage.setCommonData(firstCommonItems);
                } else if(position == 1){
                    secondPage.setCommonData(secondCommonItems);
                } else{
                    thirdPage.setCommonData(thirdCommonItems);
                }
                if(currentPage == -1){
                    myIndicator.setDots(3);
                } else {
                    if(position > currentPage){
                        myIndicator.next();
                    } else {
                        myIndicator.previous();
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onResume() {
        LogUtils.e("请求。。。");

        // Classes are requested on every resume, before the superclass call.
        requestClazz();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.mask_round);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes the full width, sits at the bottom and has no dimming.
        lp.width = Constants.screenWidth;
        // The height fits two item heights plus dp2px of 38 twice. With commonItemHeight 150 this
        // is 300 px plus the converted 76.
        lp.height = Constants.commonItemHeight * 2 + ScreenUtils.getInstance().dp2px(getLifecycleActivity(), 38 * 2);
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.DialogAnimation);//动画效果
    }


}
