/*
 * Takes a link, either typed into the edit field or offered from the clipboard on resume, sends it
 * to the extraction API, and shows the returned videos, images and text in three switchable
 * panels. onCreate binds the views and builds both pagers. Typing, the extract button and the
 * clipboard dialog all lead to requestAndUpdateExtractMaterials, which stores the result in
 * mMaterialContent and hands it to updateExtractMaterials. That method decides which tabs appear
 * and picks a default panel through selectMaterialType. The save and copy actions read
 * mMaterialContent and mMaterialType, so they act on whatever was last loaded and selected.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.adapter.IndicatorAdapter;
import com.elrebex.base.adapter.VideoListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.util.ClipBoardUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialExtractActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener{
    /**
     * Values stored in mMaterialType and compared against it to pick the visible panel: 0 video, 1
     * image, 2 text.
     */
    public static int MATERIAL_TYPE_VIDEO = 0;
    public static int MATERIAL_TYPE_IMAGE = 1;
    public static int MATERIAL_TYPE_TEXT = 2;
    /**
     * The currently selected panel; onSaveAlbumClick and onCopyClick only act when it matches
     * their media type.
     */
    private int mMaterialType = MATERIAL_TYPE_VIDEO;
    // 提取素材的内容
    private ExtractMaterialContent mMaterialContent;

    private EditText mUrlEditText;
    private TextView mExtractTxtView;
    private LinearLayout mMaterialTabLayout;
    private ConstraintLayout mMaterialContentLayout;
    private TextView mVideoTxtView;
    private TextView mImageTxtView;
    private TextView mWenanTxtView;
    /**
     * Tab separators: line1 shows whenever the video tab sits beside another tab, and line2 only
     * when the image and text tabs are both present.
     */
    private View mLine1View;
    private View mLine2View;
    private ConstraintLayout mVideoDisplayLayout;
    private ConstraintLayout mImageDisplayLayout;
    private ConstraintLayout mWenanDisplayLayout;

    /**
     * Each pager page holds one item, and the indicator list below it follows the selected page
     * through onPageSelected.
     */
    private ViewPager2 mVideoContentViewPager;
    private RecyclerView mVideoContentIndicatorRecyView;
    private VideoListAdapter mVideoListAdapter;
    private IndicatorAdapter mVideoIndicatorAdapter;

    private ViewPager2 mImageContentViewPager;
    private RecyclerView mImageContentIndicatorRecyView;
    private ImageListAdapter mImageListAdapter;
    private IndicatorAdapter mImageIndicatorAdapter;

    private TextView mWenanContentTxtView;
    private TextView mSaveAlbumTxtView;
    private TextView mCopyTxtView;

    /**
     * Must run after onCreate has bound the image pager and indicator views; it creates both
     * adapters that updateExtractMaterials later fills.
     */
    private void initImageViewPager() {
        mImageListAdapter = new ImageListAdapter();
        mImageContentViewPager.setAdapter(mImageListAdapter);
        mImageContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // The callback is registered before the indicator adapter exists, so the null check
            // covers a selection fired before it is assigned below.
            @Override
            public void onPageSelected(int position) {
                if(null != mImageIndicatorAdapter){
                    mImageIndicatorAdapter.setIndicatePosition(position);
                }
            }
        });

        mImageIndicatorAdapter = new IndicatorAdapter();
        // A horizontal list padded by 3dp on each side of every item, so neighbouring indicators
        // end up 6dp apart.
        mImageContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mImageContentIndicatorRecyView.setAdapter(mImageIndicatorAdapter);
        mImageContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = ScreenUtil.dp2px(3.0f);
                outRect.set(space, 0, space, 0);
            }
        });
    }

    /**
     * Same wiring as the image pager, applied to the video pager and its indicator list.
     */
    private void initVideoViewPager() {
        mVideoListAdapter = new VideoListAdapter();
        mVideoContentViewPager.setAdapter(mVideoListAdapter);
        mVideoContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page selection arriving before mVideoIndicatorAdapter is
                // assigned.
                if(null != mVideoIndicatorAdapter){
                    mVideoIndicatorAdapter.setIndicatePosition(position);
                }
            }
        });

        mVideoIndicatorAdapter = new IndicatorAdapter();
        mVideoContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mVideoContentIndicatorRecyView.setAdapter(mVideoIndicatorAdapter);
        mVideoContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = ScreenUtil.dp2px(3.0f);
                outRect.set(space, 0, space, 0);
            }
        });
    }

    /**
     * Starts the screen with a plain intent and no extras; the link comes from the user or the
     * clipboard.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, MaterialExtractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a loading dialog, calls the extraction API with the link and two zero arguments, and
     * renders the result on success. The dialog is dismissed in both onCompleted and onError.
     */
    private void requestAndUpdateExtractMaterials(String url) {
        ProgressUtils.showLoadingDialog(this, getString(R.string.extracting), 0);
        Api.getInstance().extractMaterials(url, 0, 0)
                .subscribe(new ApiListener<BaseResponse<ExtractMaterialContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(BaseResponse<ExtractMaterialContent> response) {
                        // A null response changes nothing on screen.
                        if (response==null){
                            return;
                        }

                        // Stored before rendering so that save and copy work on the newest
                        // content; a failed or empty response shows the server message and keeps
                        // the old content.
                        if(response.isSucceed() && null != response.getResult()){
                            mMaterialContent = response.getResult();
                            updateExtractMaterials(mMaterialContent);
                        }else{
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
    }

    // 选中素材类型
    private void selectMaterialType(int type) {
        mMaterialType = type;
        // 视频
        mVideoTxtView.setSelected(MATERIAL_TYPE_VIDEO == type);
        mVideoDisplayLayout.setVisibility(MATERIAL_TYPE_VIDEO == type ? View.VISIBLE : View.INVISIBLE);
        // Whenever a non-video type is chosen, the video pages are rebound, even if video was not
        // showing. This needs mVideoListAdapter, so initVideoViewPager must have run first.
        if(MATERIAL_TYPE_VIDEO != type) {
            mVideoListAdapter.notifyDataSetChanged();
        }

        // 图片
        mImageTxtView.setSelected(MATERIAL_TYPE_IMAGE == type);
        mImageDisplayLayout.setVisibility(MATERIAL_TYPE_IMAGE == type ? View.VISIBLE : View.GONE);

        // 文案
        mWenanTxtView.setSelected(MATERIAL_TYPE_TEXT == type);
        mWenanDisplayLayout.setVisibility(MATERIAL_TYPE_TEXT == type ? View.VISIBLE : View.GONE);
        mSaveAlbumTxtView.setVisibility(MATERIAL_TYPE_TEXT == type ? View.GONE : View.VISIBLE);
        mCopyTxtView.setVisibility(MATERIAL_TYPE_TEXT == type ? View.VISIBLE : View.GONE);
    }

    /**
     * Works out which of the three kinds are present, shows the matching tabs, selects a default
     * panel and pushes the lists into the adapters. Example: two videos, no images and text [""]
     * give hasVideo only, so count is 1, the tab bar is hidden and the video panel is selected.
     */
    private void updateExtractMaterials(ExtractMaterialContent materialContent) {
        if(null == materialContent) {
            return;
        }

        // 视频
        boolean hasVideo = false;
        if(null != materialContent.videos && !materialContent.videos.isEmpty()){
            hasVideo = true;
        }

        // 图片
        boolean hasImage = false;
        if(null != materialContent.images && !materialContent.images.isEmpty()){
            hasImage = true;
        }

        // 文案
        boolean hasText = false;
        // Text counts only if its first entry is non-empty; later entries are never checked or
        // shown.
        if(null != materialContent.text && !materialContent.text.isEmpty()
                && !TextUtils.isEmpty(materialContent.text.get(0))){
            hasText = true;
        }

        // 显示或隐藏素材分类选择栏目
        int count = 0;
        if(hasVideo) {
            count += 1;
        }
        if(hasImage) {
            count += 1;
        }
        if(hasText) {
            count += 1;
        }

        if(count > 0) {
            mMaterialContentLayout.setVisibility(View.VISIBLE);
            // With a single kind there is nothing to switch between, so the whole tab bar is
            // hidden rather than showing one tab.
            if(1 == count) {
                mMaterialTabLayout.setVisibility(View.GONE);
            }else{
                mMaterialTabLayout.setVisibility(View.VISIBLE);
                mVideoTxtView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                mImageTxtView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                mWenanTxtView.setVisibility(hasText ? View.VISIBLE : View.GONE);
                // Example: video and text present give count 2; the tab bar shows, the image tab
                // is hidden, line1 shows and line2 is hidden.
                if(hasVideo && hasImage && hasText) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.VISIBLE);
                }else if(hasVideo && hasImage){
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                }else if(hasVideo && hasText){
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                }else if(hasImage && hasText){
                    mLine1View.setVisibility(View.GONE);
                    mLine2View.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // With no content found, a toast is shown and both areas are hidden. Below, the
            // default still falls through to the text type, and selectMaterialType runs with it.
            ToastUtil.showShort(R.string.no_extract_content);
            mMaterialTabLayout.setVisibility(View.GONE);
            mMaterialContentLayout.setVisibility(View.GONE);
        }

        // 默认选中的素材类型
        int defaultMaterialType = 0;
        // Priority is video, then image, then text.
        defaultMaterialType = hasVideo ? MATERIAL_TYPE_VIDEO: (hasImage ? MATERIAL_TYPE_IMAGE: MATERIAL_TYPE_TEXT);
        selectMaterialType(defaultMaterialType);

        //视频
        if(hasVideo) {
            if(null != mVideoListAdapter){
                mVideoListAdapter.setVideoUriList(materialContent.videos);
            }
            // Indicators appear only when there is more than one item. For example, three videos
            // make the indicator list visible with a count of 3.
            mVideoContentIndicatorRecyView.setVisibility(materialContent.videos.size() > 1 ? View.VISIBLE : View.GONE);
            if(null != mVideoIndicatorAdapter) {
                mVideoIndicatorAdapter.setIndicateCount(materialContent.videos.size());
            }
        }

        // 图片
        if(hasImage) {
            if(null != mImageListAdapter){
                mImageListAdapter.setImageUriList(materialContent.images);
            }
            mImageContentIndicatorRecyView.setVisibility(materialContent.images.size() > 1 ? View.VISIBLE : View.GONE);
            if(null != mImageIndicatorAdapter) {
                mImageIndicatorAdapter.setIndicateCount(materialContent.images.size());
            }
        }

        // 文案
        if(hasText) {
            // Only the first text entry is displayed, matching what onCopyClick copies.
            mWenanContentTxtView.setText(materialContent.text.get(0));
        }

    }

    public void onBackClick() {
        finish();
    }

    /**
     * Dispatches clicks by view id for the views registered in onCreate; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_back == id) {
            onBackClick();
        }else if(R.id.txt_extract == id) {
            onExtractClick();
        }else if(R.id.txt_video == id) {
            onVideoClick();
        }else if(R.id.txt_image == id) {
            onImageClick();
        }else if(R.id.txt_wenan == id){
            onWenanClick();
        }else if(R.id.txt_save_album == id){
            onSaveAlbumClick();
        }else if(R.id.txt_copy == id){
            onCopyClick();
        }
    }

    /**
     * Copies the first text entry as plain text with an empty label. It does this only when the
     * text panel is selected and that entry is non-empty; otherwise it returns silently.
     */
    public void onCopyClick() {
        if(null == mMaterialContent || mMaterialType != MATERIAL_TYPE_TEXT){
            return;
        }

        if(null == mMaterialContent.text || mMaterialContent.text.isEmpty() || TextUtils.isEmpty(mMaterialContent.text.get(0))){
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if(null != clipboardManager){
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", mMaterialContent.text.get(0)));
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The views must be bound before the listeners are set and before the pager setup methods run,
     * since those read the pager and indicator fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_extract);

        //标题栏
        mUrlEditText = findViewById(R.id.et_material_url);
        mExtractTxtView = findViewById(R.id.txt_extract);
        // 内容显示
        mMaterialTabLayout = findViewById(R.id.llayout_material_tab);
        mMaterialContentLayout = findViewById(R.id.clayout_material_content);
        mVideoTxtView = findViewById(R.id.txt_video);
        mImageTxtView = findViewById(R.id.txt_image);
        mWenanTxtView = findViewById(R.id.txt_wenan);
        mLine1View = findViewById(R.id.view_line1);
        mLine2View = findViewById(R.id.view_line2);
        // 视频
        mVideoDisplayLayout = findViewById(R.id.clayout_video_display);
        // 图片
        mImageDisplayLayout = findViewById(R.id.clayout_image_display);
        // 文案
        mWenanDisplayLayout = findViewById(R.id.clayout_wenan_display);

        mVideoContentViewPager = findViewById(R.id.vp_video_content);
        mVideoContentIndicatorRecyView = findViewById(R.id.recyv_video_content_indicator);
        mImageContentViewPager = findViewById(R.id.vp_image_content);
        mImageContentIndicatorRecyView = findViewById(R.id.recyv_image_content_indicator);

        mWenanContentTxtView = findViewById(R.id.txt_wenan_content);
        mSaveAlbumTxtView = findViewById(R.id.txt_save_album);
        mCopyTxtView = findViewById(R.id.txt_copy);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mExtractTxtView.setOnClickListener(this);
        mVideoTxtView.setOnClickListener(this);
        mImageTxtView.setOnClickListener(this);
        mWenanTxtView.setOnClickListener(this);
        mSaveAlbumTxtView.setOnClickListener(this);
        mCopyTxtView.setOnClickListener(this);
        mUrlEditText.setOnEditorActionListener(this);

        initVideoViewPager();
        initImageViewPager();
    }

    /**
     * Only the Done action starts extraction, and empty input is ignored. Returning false leaves
     * the event unconsumed, so the default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(EditorInfo.IME_ACTION_DONE  == actionId) {
            String url = mUrlEditText.getText().toString();
            if(!TextUtils.isEmpty(url)) {
                requestAndUpdateExtractMaterials(url);
            }
        }
        return false;
    }

    /**
     * Empty input is ignored; a string of spaces passes TextUtils.isEmpty and is sent as is.
     */
    public void onExtractClick() {
        String url = mUrlEditText.getText().toString();
        if(!TextUtils.isEmpty(url)) {
            requestAndUpdateExtractMaterials(url);
        }
    }

    public void onImageClick() {
        selectMaterialType(MATERIAL_TYPE_IMAGE);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    /**
     * Runs on every resume, so any link placed on the clipboard while away is offered on return.
     * Posting to the decor view defers the clipboard read until after onResume returns and the
     * queued UI work has run.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().post(() -> {
            // 获取粘贴板上面的内容解析url
            String url = ClipBoardUtils.getClipboardDatas(MaterialExtractActivity.this);
            String materialUrl = "";

            if(!TextUtils.isEmpty(url)) {
                Pattern pattern = Pattern.compile("((http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)");
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    materialUrl = matcher.group(1);
                }
            }

            if(!TextUtils.isEmpty(materialUrl)) {
                // The dialog shows the found link; the left button extracts it and the right
                // button cancels.
                String tipText = "要提取该链接吗?\n" + materialUrl;
                BaseTipDialog baseTipDialog = new BaseTipDialog(MaterialExtractActivity.this);
                baseTipDialog.setText(tipText, "提取", "取消");

                // The anonymous listener can only capture an effectively final local, and
                // materialUrl is reassigned above, so a final copy is made.
                String finalMaterialUrl = materialUrl;
                baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        mUrlEditText.setText(finalMaterialUrl);
                        requestAndUpdateExtractMaterials(finalMaterialUrl);
                        // Both buttons clear the clipboard, so the same link is not offered again
                        // on the next resume.
                        ClipBoardUtils.clearClipBoard(MaterialExtractActivity.this);
                    }

                    @Override
                    public void onRightButtonClick() {
                        ClipBoardUtils.clearClipBoard(MaterialExtractActivity.this);
                    }
                });

                baseTipDialog.show();
            }
        });
    }

    /**
     * Checks the write permission first. Without it, permission is requested with
     * Const.PERMISSION_ASK_CODE and the method returns without saving.
     */
    public void onSaveAlbumClick() {
        if(PermissionUtil.lackMediaWritePermission()) {
            PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE);
            return;
        }

        if(null == mMaterialContent) {
            return;
        }

        // 保存视频到相册
        if(MATERIAL_TYPE_VIDEO == mMaterialType) {
            if(null == mMaterialContent.videos || mMaterialContent.videos.isEmpty()) {
                return;
            }
            DesignsManager.saveMutliMediaToAlbum(this, mMaterialContent.videos, true, true);
        }

        // 保存图片到相册
        if(MATERIAL_TYPE_IMAGE == mMaterialType){
            if(null == mMaterialContent.images || mMaterialContent.images.isEmpty()) {
                return;
            }
            DesignsManager.saveMutliMediaToAlbum(this, mMaterialContent.images, false, true);
        }
    }

    public void onVideoClick() {
        selectMaterialType(MATERIAL_TYPE_VIDEO);
    }

    public void onWenanClick() {
        selectMaterialType(MATERIAL_TYPE_TEXT);
    }
}
