/*
 * Shows CommonItem rows for effect, font and keyword lists, with the mode fixed by the constructor
 * used. Font rows show a Typeface sample, SVGA rows decode an animation, and keyword rows get a
 * styled name and extra trailing rows. The default rows show an image from a URL, a local resource
 * or a file. A single selected row (currentIndex, -1 for none) is drawn with a border. Row clicks
 * and setCurrentIndex both change it, and clicks report through OnClick. In keyword mode the last
 * list entry is a row that toggles edit_mode. In edit mode the entry before it is a text input
 * whose text is kept in currentKeyword. Because getItemCount is the list size, commonItems must
 * hold entries for these trailing rows.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meihu.beauty.glide.ImgLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.yj.common.network.bean.CommonItem;
import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.util.ScreenUtils;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.svga.SvgaPlayer;

import java.util.List;

/**
 * 特效、字体、关键词列表
 */
public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonHolder> {
    private Context context;
    private int layout;
    private List<CommonItem> commonItems;
    /**
     * Set only by the boolean-after-list constructor; isKeyword only by the boolean-before-list
     * one.
     */
    private boolean isFont=false;
    private boolean isKeyword=false;
    /**
     * -1 means no custom text colour and lets unselected rows have their background cleared. Any
     * other value is the colour resource of the name text.
     */
    private int bgColor=-1;
    /**
     * Selected adapter position, or -1 when nothing is selected.
     */
    private int currentIndex=-1;
    /**
     * Shows a 1-based row number plus offset, and also stops a second click on the selected row
     * from clearing the selection.
     */
    private boolean showIndex=false;
    private boolean isSvga=false;
    private OnClick onClick;
    private OnModeChanged onModeChanged;
    /**
     * Only matters in keyword mode; it decides whether the second-to-last row is the input row.
     */
    private boolean edit_mode=false;
    /**
     * Added to the shown row number, e.g. for a list that continues another.
     */
    private int offset=0;
    /**
     * Makes sure the row height is measured at most once per adapter.
     */
    private boolean startCheck=false;
    public CommonAdapter(Context context, int layout, List<CommonItem> commonItems) {
        this.context = context;
        this.layout = layout;
        this.commonItems = commonItems;
    }
    /**
     * Points to the input box of the most recently created input-row holder.
     */
    private EditText keyword_add;
    /**
     * Updated on every edit in the input box; null until the user types.
     */
    private String currentKeyword;

    public boolean isEdit_mode() {
        return edit_mode;
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    public void setEdit_mode(boolean edit_mode) {
        this.edit_mode = edit_mode;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only a real change redraws anything: moving from 2 to 5 rebinds rows 2 and 5, and setting 5
     * again does nothing.
     */
    public void setCurrentIndex(int currentIndex) {
        LogUtils.e("common index "+currentIndex);
        int temp;
        if (this.currentIndex!=currentIndex){
            temp=this.currentIndex;
            this.currentIndex=currentIndex;
            notifyItemChanged(temp);
            notifyItemChanged(this.currentIndex);
        }
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setOnModeChanged(OnModeChanged onModeChanged) {
        this.onModeChanged = onModeChanged;
    }

    /**
     * The boolean after the list selects font mode.
     */
    public CommonAdapter(Context context, int layout, List<CommonItem> commonItems, boolean isFont) {
        this(context,layout,commonItems);
        this.isFont=isFont;
    }

    /**
     * The boolean before the list selects keyword mode.
     */
    public CommonAdapter(Context context, int layout, boolean isKeyword, List<CommonItem> commonItems) {
        this(context,layout,commonItems);
        this.isKeyword=isKeyword;
    }

    /**
     * An int after the list is the text colour resource.
     */
    public CommonAdapter(Context context, int layout, List<CommonItem> commonItems, int bgColor) {
        this(context,layout,commonItems);
        this.bgColor=bgColor;
    }

    /**
     * Adds SVGA mode, which shows common_svga instead of common_img in non-keyword rows.
     */
    public CommonAdapter(Context context, int layout, List<CommonItem> commonItems, int bgColor,boolean isSvga) {
        this(context,layout,commonItems);
        this.bgColor=bgColor;
        this.isSvga=isSvga;
    }

    /**
     * Example with 5 keyword items: in edit mode position 4 is -1 (toggle row), position 3 is -2
     * (input row) and the rest are 0. Outside edit mode only position 4 is -1. Non-keyword lists
     * always use the default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        int count=commonItems.size();
        if (isKeyword){
            if (edit_mode){
                if (position==count-1){
                    return -1;
                }else if (position==count-2){
                    return -2;
                }
            }else {
                if (position==count-1){
                    return -1;
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -2 inflates the input layout, -1 the toggle layout, and anything else the constructor's
        // layout.
        int realLayout=layout;
        if (viewType==-2){
            realLayout=R.layout.item_edit;
        }else if (viewType==-1){
            realLayout=R.layout.item_add;
        }
        View view= LayoutInflater
                .from(parent.getContext())
                .inflate(realLayout,parent,false);
        //获取actualCommonItemHeight
        if (Constants.actualCommonItemHeight==0&&!startCheck){
            startCheck=true;
            view.post(() -> {
                LogUtils.e("check commonHeight "+view.getHeight());
                Constants.actualCommonItemHeight=view.getHeight();
            });
        }
        // Mode flags are passed so the holder sets up visibility and styling once per created
        // view.
        return new CommonHolder(view,onClick,isFont,bgColor,isKeyword,showIndex,viewType,isSvga);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        // The keyword toggle and input rows bind no item data; their listeners are added in the
        // holder.
        if (isKeyword){
            int count=commonItems.size();
            //edit_mode的切换项及输入项在此处仅回显数据，listener在holder中添加
            if (edit_mode){
                if (position==count-1||position==count-2){
                    if (position==count-2){
                        // currentKeyword is put back only into an empty box, so text already typed
                        // is never overwritten.
                        if (currentKeyword!=null&&!currentKeyword.trim().isEmpty()){
                            if (keyword_add.getText().toString().trim().isEmpty()){
                                keyword_add.setText(currentKeyword);
                            }
                        }
                    }
                    return;
                }
            }else {
                if (position==count-1){
                    return;
                }
            }
        }
        if (isFont){
            // Typefaces are read by the same position, so Constants.typefaces must line up with
            // commonItems.
            holder.common_example.setTypeface(Constants.typefaces.get(position));
        }else {
            if (!isKeyword){
                // A null URL shows the default audio image.
                if (commonItems.get(position).getUrl()!=null){
                    if (isSvga){
                        // In SVGA mode the URL is cast to a String path, and decode errors are
                        // only printed.
                        String path= (String) commonItems.get(position).getUrl();
                        try {
                            SvgaPlayer.getInstance().decode(path,holder.common_svga);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (commonItems.get(position).getUrl().getClass().equals(String.class)){
                        String path= (String) commonItems.get(position).getUrl();
                        // Clears any image left from the row's previous item before the new one
                        // loads.
                        ImgLoader.clear(context,holder.common_img);
                        if (!path.isEmpty()){
                            if (Utils.isFromNet(path)){
                                ImgLoader.displayNet(context,path,holder.common_img);
                            }else if (Utils.isFromLocal(path)){
                                // Local paths carry a resource id as their second colon-separated
                                // part, which is parsed as an int.
                                int resId=Integer.parseInt(path.split(":")[1]);
                                ImgLoader.displayLocal(context,resId,holder.common_img);
                            }else {
                                ImgLoader.displayFile(context,path,holder.common_img);
                            }
                        }else {
                            // An empty path shows the default SVGA image.
                            ImgLoader.displayLocal(context,R.mipmap.default_svga,holder.common_img);
                        }
                    }else {
                        ImgLoader.clear(context,holder.common_img);
                        // A URL that is not a String is treated as an int drawable resource id.
                        ImgLoader.displayLocal(context,(int)commonItems.get(position).getUrl(),holder.common_img);
                    }
                }else {
                    ImgLoader.clear(context,holder.common_img);
                    ImgLoader.displayLocal(context,R.mipmap.audio_default,holder.common_img);
                }
            }
        }
        if (commonItems.get(position).getName()!=null){
            // A name is either a String or an int string resource id.
            if (commonItems.get(position).getName().getClass().equals(String.class)){
                holder.common_name.setText((String) commonItems.get(position).getName());
            }else {
                holder.common_name.setText(context.getString((int)commonItems.get(position).getName()));
            }
        }
        if (currentIndex==position){
            holder.common_layout.setBackgroundResource(R.drawable.teal_border);
        }else {
            // Unselected rows, with or without bgColor, have any background removed.
            if (holder.common_layout.getBackground()!=null){
                // The background is cleared only if one is set, so rows with no background are not
                // touched again.
                holder.common_layout.setBackgroundResource(0);
            }
        }
        if (showIndex){
            // Example: position 3 with offset 10 shows "14".
            holder.common_index.setText(String.valueOf(position+1+offset));
        }
    }

    @Override
    public int getItemCount() {
        return commonItems.size();
    }

    class CommonHolder extends RecyclerView.ViewHolder{
        public ImageView common_img;
        public TextView common_name;
        public TextView common_example;
        public FrameLayout common_layout;
        public TextView common_index;
        public LinearLayout common_svga_layout;
        public SVGAImageView common_svga;
        private boolean isFont=false;
        private int bgColor=-1;
        private boolean isKeyword=false;
        private LinearLayout common_name_layout;
        private LinearLayout edit;

        /**
         * Builds one of three holder kinds by viewType: -1 the edit toggle, -2 the keyword input,
         * and anything else a regular row.
         */
        public CommonHolder(View itemView, OnClick onClick, int viewType) {
            super(itemView);
            if (viewType==-1){
                edit=itemView.findViewById(R.id.edit_mode);
                // When the toggle gains focus, the keyboard is hidden if edit mode is on and an
                // input box exists. Then edit_mode flips and onModeChanged is told.
                edit.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus){
                        InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (edit_mode&&keyword_add!=null){
                            imm.hideSoftInputFromWindow(keyword_add.getWindowToken(),0);
                        }
                        edit_mode=!edit_mode;
                        if (onModeChanged!=null){
                            onModeChanged.modeChanged(edit_mode);
                        }
                    }
                });
                // A click flips edit_mode again and tells onModeChanged. This listener does not
                // hide the keyboard.
                edit.setOnClickListener(v->{
                    edit_mode=!edit_mode;
                    if (onModeChanged!=null){
                        onModeChanged.modeChanged(edit_mode);
                    }
                });
            }else if (viewType==-2){
                // Each new input-row holder replaces keyword_add, so the adapter always uses the
                // latest box.
                keyword_add=itemView.findViewById(R.id.keyword_add);
                keyword_add.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Storing each edit keeps getCurrentKeyword in step with the box.
                        currentKeyword=s.toString();
                    }
                });
            }else {
                common_img=itemView.findViewById(R.id.common_img);
                common_name=itemView.findViewById(R.id.common_name);
                common_example=itemView.findViewById(R.id.common_example);
                common_layout=itemView.findViewById(R.id.common_layout);
                common_index=itemView.findViewById(R.id.common_index);
                common_name_layout=itemView.findViewById(R.id.common_name_layout);
                common_svga_layout=itemView.findViewById(R.id.common_svga_layout);
                common_svga=itemView.findViewById(R.id.common_svga);
                if (onClick!=null){
                    common_layout.setOnClickListener(view -> {
                        //点击新项则选中；再次点击已选中项时，不显示序号才取消选中
                        int cacheIndex=getAdapterPosition();
                        // Example: with row 2 selected, clicking row 5 selects 5, redraws rows 2
                        // and 5 and reports 5. Clicking 5 again reports -1 when showIndex is off,
                        // or 5 again when it is on.
                        if (cacheIndex!=currentIndex){
                            int cacheCurrentIndex=currentIndex;
                            currentIndex=cacheIndex;
                            notifyItemChanged(cacheCurrentIndex);
                            notifyItemChanged(currentIndex);
                        }else {
                            if (!showIndex){
                                int cacheCurrentIndex=currentIndex;
                                currentIndex=-1;
                                notifyItemChanged(cacheCurrentIndex);
                            }
                        }
                        // The listener gets the new currentIndex, which is -1 after a deselect
                        // rather than the clicked position.
                        onClick.click(currentIndex);
                    });
                }
            }
        }

        /**
         * Only regular rows (viewType 0) are styled here; the toggle and input rows lack these
         * views.
         */
        public CommonHolder(View itemView, OnClick onClick, boolean isFont, int bgColor, boolean isKeyword, boolean showIndex, int viewType, boolean isSvga) {
            this(itemView,onClick,viewType);
            if (viewType==0){
                this.isFont=isFont;
                this.bgColor=bgColor;
                this.isKeyword=isKeyword;
                if (bgColor!=-1){
                    // bgColor is a colour resource applied to the name text, not to the
                    // background.
                    common_name.setTextColor(context.getColor(bgColor));
                }
                if (this.isFont){
                    common_example.setVisibility(View.VISIBLE);
                }else {
                    if (this.isKeyword){
                        // Keyword rows get a 40dp name area, a badge background and teal text; no
                        // image is shown.
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(common_name_layout.getLayoutParams());
                        params.height=ScreenUtils.getInstance().dp2px(context,40);
                        common_name_layout.setLayoutParams(params);
                        common_name.setPadding(0,5,0,5);
                        common_name.setBackgroundResource(R.drawable.effect_keyword_bg);
                        common_name.setTextColor(context.getColor(R.color.teal_200));
                    }else {
                        if (isSvga){
                            common_svga_layout.setVisibility(View.VISIBLE);
                        }else {
                            common_img.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The number view is shown only when showIndex was set before the holder was
                // created.
                if (showIndex){
                    common_index.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface OnClick{
        /**
         * Receives the selected index after the click, or -1 when the selection was cleared.
         */
        void click(int position);
    }

    public interface OnModeChanged{
        /**
         * Receives the new edit_mode value after each flip.
         */
        void modeChanged(boolean edit_mode);
    }
}
