/*
 * Runs the photo-style panel of the editor for one attached photo element on a CanvasEditStage.
 * Tags load from the server, with two local tags (round corner, stroke) put first. Choosing a tag
 * shows either the paged style grid or one of the two editor views. Picking a style downloads its
 * JSON on a worker thread and applies it on the main thread. Slider callbacks turn percentages
 * into sizes relative to the element's scaled transform. Dragging the grid moves the panel by
 * changing the parent container's bottom margin, and onStop records the style before and after
 * editing on the stage.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.adapter.EditStyleListAdapter;
import com.elrebex.base.adapter.EditTagListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.EditRoundCornerStyleView;
import com.elrebex.base.ui.EditStrokeStyleView;
import com.elrebex.base.ui.popupWindow.PhotoFrameAdjustWindow;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 照片样式
 */
public class PhotoStyleFragment extends BaseFragment implements EditTagListAdapter.OnEditTagClickListener,
        EditStyleListAdapter.OnEditStyleClickListener, PhotoFrameAdjustWindow.OnFrameChangedListener,
        EditRoundCornerStyleView.OnRoundCornerEditListener, EditStrokeStyleView.OnStrokeEditListener, View.OnTouchListener
{
    /**
     * Tag column on the left; it is sized to the visible panel height and resized after each panel
     * animation.
     */
    private RecyclerView mTagRecyclerView;
    private SwipePopupRecyclerView mStyleRecyclerView;
    private EditRoundCornerStyleView mRoundCornerEditView;
    private EditStrokeStyleView mStrokeEditView;

    private EditTagListAdapter mTagListAdapter = null;
    private EditStyleListAdapter mStyleListAdapter = null;
    /**
     * Effect-style string of the element taken at attach time; onStop pairs it with the final
     * string so the stage can record the change.
     */
    private String mOriginStyleString;
    private CanvasEditStage mAttachedStage = null;
    private CanvasEditPhotoElement mAttachedPhotoElement = null;
    private EditStyleTag mCurrentTag = null;
    private EditStyleContent mCurrentStyle = null;
    /**
     * Next page to request for the current tag; it resets to 1 on a tag switch and only advances
     * when a page comes back non-empty.
     */
    private int mReqContentPageNumber = 1;
    /**
     * Guard that lets only one page request run at a time; the scroll listener can fire many times
     * near the bottom.
     */
    private boolean mReqContentIsRunning = false;
    private PhotoFrameAdjustWindow mFrameAdjustWindow = null;
    private Handler mMainHandler = null;

    private FrameLayout mParentContainerLayout = null;
    /**
     * Negative bottom margin of the container in its resting state, where only mDisplayHeight of
     * the panel is on screen; a margin of 0 means fully expanded.
     */
    private int mOriginBottomMargin = 0;
    /**
     * Container margin captured on ACTION_DOWN, so ACTION_UP can judge how far and from where the
     * panel was dragged.
     */
    private int mBottomMarginInTouchDown = 0;
    private int mDisplayHeight = 0;
    private int mDisplayExpandHeight = 0;
    /**
     * Raw Y of the last touch event; each ACTION_MOVE applies only the change since the previous
     * event, not since the down event.
     */
    private float mPreTouchRawY = 0;

    // 设置EditStage和当前操作的元素
    public void attachEditStageAndElement(CanvasEditStage editStage, CanvasEditPhotoElement element)
    {
        // Must be called before the user edits anything, because the original style string is
        // captured here; with a null stage or element nothing is captured and mOriginStyleString
        // stays as before.
        mAttachedStage = editStage;
        mAttachedPhotoElement = element;
        if((editStage != null) && (element != null))
        {
            mOriginStyleString = mAttachedStage.getElementEffectStyleString(mAttachedPhotoElement);
        }
    }


    @Override
    public void initData()
    {
        super.initData();
        // new Handler() binds to the looper of the calling thread; applyStyleContent posts its
        // parsed style through this handler so the stage is changed on that thread rather than on
        // the download thread.
        mMainHandler = new Handler();
        updateStyleTagAndContent();
    }

    @Override
    public void initView()
    {
        super.initView();

        // All views come from mContentView, so initView must run after the layout has been
        // inflated by the base class.
        mTagRecyclerView = mContentView.findViewById(R.id.recyv_photo_style_tag);
        // 样式列表
        mStyleRecyclerView = mContentView.findViewById(R.id.recyv_photo_style_content);
        // 圆角编辑控件
        mRoundCornerEditView = mContentView.findViewById(R.id.customv_photo_round_corner);
        // 边框编辑控件
        mStrokeEditView = mContentView.findViewById(R.id.customv_photo_stroke);

        initTagRecyclerView();
        initStyleRecyclerView();

        mRoundCornerEditView.setParentActivity(getLifecycleActivity());
        mRoundCornerEditView.setOnRoundCornerEditListener(this);
        mStrokeEditView.setParentActivity(getLifecycleActivity());
        mStrokeEditView.setOnStrokeEditListener(this);

        // 面板高度
        mDisplayHeight = ScreenUtil.dp2px(215);
        // Panel height starts at 215dp and is scaled only on screens wider than 375dp. The ratio
        // uses integer division, so it scales by whole steps: a width of 2.5 times 375dp gives a
        // factor of 2, and anything below twice 375dp keeps factor 1.
        int screenWidthPx = ScreenUtil.getScreenWidthPx(getContext());
        if(screenWidthPx > ScreenUtil.dp2px(375))
        {
            mDisplayHeight = mDisplayHeight * (screenWidthPx / ScreenUtil.dp2px(375));
        }

        // 面板展开后的高度
        mDisplayExpandHeight = ScreenUtil.getRawScreenHeight(getContext()) - QMUIDisplayHelper.getStatusBarHeight(getContext())
                - ScreenUtil.getNavMenuHeightEx(getContext()) -  BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.dp2px(69);

        // 初始只露出面板高度的部分
        mOriginBottomMargin = -(mDisplayExpandHeight - mDisplayHeight);
        // The container is given the full expanded height and then pushed down by the difference.
        // For example, with an expanded height of 1800px and a panel height of 645px the margin is
        // -1155, leaving 645px visible. The params are changed in place before the first layout,
        // so setLayoutParams is not called here.
        mParentContainerLayout = getLifecycleActivity().findViewById(R.id.frameContainer);
        LinearLayout.LayoutParams parentFrameParams = (LinearLayout.LayoutParams) mParentContainerLayout.getLayoutParams();
        parentFrameParams.height = mDisplayExpandHeight;
        parentFrameParams.bottomMargin = mOriginBottomMargin;

        // Both lists get only the visible height at first; otherwise their lower part would sit
        // off screen and could not be scrolled to.
        FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams)mTagRecyclerView.getLayoutParams();
        tagParams.height = mDisplayHeight;

        ConstraintLayout.LayoutParams styleParams = (ConstraintLayout.LayoutParams)mStyleRecyclerView.getLayoutParams();
        styleParams.height = mDisplayHeight;
    }

    private void initTagRecyclerView()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mTagRecyclerView.setLayoutManager(linearLayoutManager);
        mTagListAdapter = new EditTagListAdapter();
        mTagListAdapter.setOnTagClickListener(this);
        mTagRecyclerView.setAdapter(mTagListAdapter);
    }

    private void initStyleRecyclerView()
    {
        // Three columns, which must match the division by 3 in the item width below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mStyleRecyclerView.setLayoutManager(gridLayoutManager);
        mStyleRecyclerView.setOnTouchListener(this);

        mStyleListAdapter = new EditStyleListAdapter();
        // Screen width minus 105dp, shared by three columns, less 12dp per item. At density 3 on a
        // 1080px screen: (1080 - 315) / 3 - 36 = 219px.
        int width = (ScreenUtil.getScreenWidthPx(getContext()) - ScreenUtil.dp2px(105)) / 3 - ScreenUtil.dp2px(12);
        mStyleListAdapter.setItemViewWidth(width);
        mStyleListAdapter.setOnStyleClickListener(this);
        mStyleRecyclerView.setAdapter(mStyleListAdapter);
        mStyleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 4dp on every side of each item gives 8dp between neighbours and 4dp at the grid
                // edges.
                outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(4), ScreenUtil.dp2px(4), ScreenUtil.dp2px(4));
            }
        });

        mStyleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling (dy > 0) can reach the end of the list, so upward
                // scrolls never trigger a load.
                if(dy <= 0)
                {
                    return;
                }

                // The next page is loaded when the visible extent plus the scroll offset comes
                // within 76dp of the total range. Repeat calls while a request is running are
                // dropped by mReqContentIsRunning.
                if(recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= (recyclerView.computeVerticalScrollRange() - ScreenUtil.dp2px(76)))
                {
                    requestAndUpdateStyleContent();
                }
            }
        });

        // Item clicks are detected by a touch listener on the RecyclerView rather than by the
        // adapter, and they lead to applyStyleContent.
        mStyleRecyclerView.addOnItemTouchListener(new OnStyleContentItemClickListener(mStyleRecyclerView));
    }

    @Override
    public int layoutResID()
    {
        return R.layout.fragment_photo_style;
    }

    @Override
    public void onEditStyleItemClick(EditStyleContent styleContent)
    {
    }

    // 调整边框
    @Override
    public void onEditStyleAdjustFrameClick()
    {
        showFrameAdjustWindow();
    }

    @Override
    public void onEditTagItemClick(EditStyleTag tag)
    {
        // Tapping the tag that is already selected does nothing, so its list is not reset and
        // reloaded from page 1.
        if((mCurrentTag != null)
                && (tag.styleTagId == mCurrentTag.styleTagId))
        {
            return;
        }

        mCurrentTag = tag;
        switchToCurrentTag();
    }

    // 更新标签列表和内容列表
    public void updateStyleTagAndContent()
    {
        // The -1 argument is passed to the tag API as it stands. Errors only go to the ApiListener
        // base handling, so on failure the tag list stays empty and no tag is selected.
        Api.getInstance().getEditPhotoStyleTagList(-1).subscribe(new ApiListener<BaseListResponse<EditStyleTag>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable)
            {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseListResponse<EditStyleTag> response)
            {
                if((null != response) && response.isSucceed())
                {
                    if(null != response.getResultList())
                    {
                        List<EditStyleTag> dataList = response.getResultList().getList();
                        // The round-corner and stroke tags are local and go at indexes 0 and 1 of
                        // the server list, so the round-corner editor is what shows first.
                        EditStyleTag roundCornerTag = new EditStyleTag(EditStyleTag.ID_ROUND_CORNER, getString(R.string.round_corner));
                        dataList.add(0, roundCornerTag);
                        EditStyleTag strokeTag = new EditStyleTag(EditStyleTag.ID_STROKE, getString(R.string.stroke));
                        dataList.add(1, strokeTag);
                        if(!dataList.isEmpty())
                        {
                            // 选中第一个标签
                            mCurrentTag = dataList.get(0);

                            // The adapter may not exist yet if the response comes back before
                            // initView, in which case only mCurrentTag is set.
                            if(mTagListAdapter != null)
                            {
                                mTagListAdapter.setTagList(dataList);
                                mTagListAdapter.setSelectedTagId(mCurrentTag.styleTagId);
                            }
                        }

                        if(mCurrentTag != null)
                        {
                            // Opens the selected tag right away, which for the first tag shows the
                            // round-corner editor and raises the panel.
                            switchToCurrentTag();
                        }
                    }
                }
            }
        });
    }

    private void switchToCurrentTag()
    {
        if(null == mCurrentTag)
        {
            return;
        }

        // The two local tags use editor views instead of the grid, so no style request is made for
        // them.
        if((EditStyleTag.ID_ROUND_CORNER == mCurrentTag.styleTagId)
                || (EditStyleTag.ID_STROKE == mCurrentTag.styleTagId))
        {
            mStyleRecyclerView.setVisibility(View.GONE);
            if(EditStyleTag.ID_ROUND_CORNER == mCurrentTag.styleTagId)
            {
                mStrokeEditView.setVisibility(View.GONE);
                mRoundCornerEditView.setVisibility(View.VISIBLE);

                // 先复位圆角状态,后面如果存在圆角信息再设置相关信息
                mRoundCornerEditView.setRoundCornerEnable(false);
                // Defaults first: disabled, radius 25 percent, all four corners on. A photo with
                // no enabled corner info therefore shows these defaults.
                mRoundCornerEditView.setRoundCornerRadius(0.25f);
                mRoundCornerEditView.setLeftTopEnable(true);
                mRoundCornerEditView.setRightTopEnable(true);
                mRoundCornerEditView.setLeftBottomEnable(true);
                mRoundCornerEditView.setRightBottomEnable(true);
                if(mAttachedPhotoElement != null)
                {
                    CanvasPhotoContent contentData = (CanvasPhotoContent) mAttachedPhotoElement.getContentData();
                    CanvasRoundCorner roundCorner = contentData.imageRoundCorner;
                    if((roundCorner != null) && roundCorner.isEnable())
                    {
                        mRoundCornerEditView.setRoundCornerEnable(true);

                        // The slider has one radius for all corners, so the largest of the four is
                        // shown. A corner counts as on only when its own radius is above 0.
                        float maxTopRadius = Math.max(roundCorner.ltRadius, roundCorner.rtRadius);
                        float maxBottomRadius = Math.max(roundCorner.lbRadius, roundCorner.rbRadius);
                        float roundCornerRadius = Math.max(maxTopRadius, maxBottomRadius);
                        mRoundCornerEditView.setRoundCornerRadius(roundCornerRadiusToPercent(roundCornerRadius));

                        mRoundCornerEditView.setLeftTopEnable(roundCorner.ltRadius > 0);
                        mRoundCornerEditView.setRightTopEnable(roundCorner.rtRadius > 0);
                        mRoundCornerEditView.setLeftBottomEnable(roundCorner.lbRadius > 0);
                        mRoundCornerEditView.setRightBottomEnable(roundCorner.rbRadius > 0);
                    }
                }
            }
            else
            {
                mRoundCornerEditView.setVisibility(View.GONE);
                mStrokeEditView.setVisibility(View.VISIBLE);
                // 复位
                mStrokeEditView.setStrokeEnable(false);
                // Defaults: stroke off, width 25 percent, grey; the element's enabled stroke, if
                // any, then replaces them.
                mStrokeEditView.setStrokeWidth(0.25f);
                mStrokeEditView.setStrokeColor("#999999");
                if(mAttachedPhotoElement != null)
                {
                    CanvasPhotoContent contentData = (CanvasPhotoContent) mAttachedPhotoElement.getContentData();
                    CanvasStroke stroke = contentData.imageStroke;
                    if((stroke != null) && stroke.isEnable())
                    {
                        mStrokeEditView.setStrokeEnable(true);
                        float percent = strokeWidthToPercent(stroke.width);
                        mStrokeEditView.setStrokeWidth(percent);
                        mStrokeEditView.setStrokeColor(stroke.color);
                    }
                }
            }

            // 切换到调整状态时，自动拉起面板
            startContainerBottomMarginAnimation(mOriginBottomMargin);
        }
        else
        {
            mRoundCornerEditView.setVisibility(View.GONE);
            mStrokeEditView.setVisibility(View.GONE);
            mStyleRecyclerView.setVisibility(View.VISIBLE);

            // The list starts with only the "none" entry and the paging state is reset before page
            // 1 is requested, so pages from the old tag are not mixed in.
            resetStyleContentList();
            mReqContentPageNumber = 1;
            mReqContentIsRunning = false;
            requestAndUpdateStyleContent();
        }
    }

    // 复位列表
    private void resetStyleContentList()
    {
        // The "none" entry stays at index 0 ahead of all server pages; choosing it removes the
        // style from the element.
        List<EditStyleContent> dataList = new ArrayList<>();
        EditStyleContent noneStyle = new EditStyleContent();
        noneStyle.styleId = EditStyleContent.ID_NONE_STYLE;
        dataList.add(noneStyle);
        // 更新列表
        if(mStyleListAdapter != null)
        {
            mStyleListAdapter.setStyleList(dataList);
        }
    }

    private void requestAndUpdateStyleContent()
    {
        // Returns while a request is in flight or before any tag is chosen; the caller is not told
        // the request was skipped.
        if((null == mCurrentTag) || mReqContentIsRunning)
        {
            return;
        }

        mReqContentIsRunning = true;
        // The tag is captured so the callbacks can tell if the user switched tags meanwhile, which
        // is checked by identity, not by id.
        final EditStyleTag requestTag = mCurrentTag;
        // Pages are 20 items each and mReqContentPageNumber is sent as it is. An empty page leaves
        // the number unchanged, so the next scroll to the end asks for the same page again.
        Api.getInstance().getEditStyleContentsByTagId(mCurrentTag.styleTagId, mReqContentPageNumber, 20).subscribe(new ApiListener<BaseListResponse<EditStyleContent>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable)
            {
                super.onError(throwable);
                // The flag is cleared only for the current tag; a newer tag has already reset it
                // in switchToCurrentTag and may have its own request running.
                if(requestTag == mCurrentTag)
                {
                    mReqContentIsRunning = false;
                }
            }

            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response)
            {
                // A page of a tag left meanwhile is dropped; the new tag's request owns the flag.
                if(requestTag != mCurrentTag)
                {
                    return;
                }
                if((null != response) && response.isSucceed())
                {
                    if(null != response.getResultList())
                    {
                        List<EditStyleContent> dataList = response.getResultList().getList();
                        if((dataList != null) && !dataList.isEmpty())
                        {
                            mReqContentPageNumber ++;
                            if(mStyleListAdapter != null)
                            {
                                // Pages are appended after what is already in the adapter,
                                // including the leading "none" entry.
                                mStyleListAdapter.addStyleList(dataList);
                            }
                        }
                    }
                }
                // The flag is cleared on every response of the current tag, success or not, and in
                // onError, so a failure does not block later requests.
                mReqContentIsRunning = false;
            }
        });
    }

    @Override
    public void onFrameInfoChangeStart()
    {

        // The stage's helper overlay is hidden while the frame slider is being dragged and shown
        // again when the drag ends.
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 关闭辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(false);
            }
        }

    }

    @Override
    public void onFrameInfoChangeEnd()
    {
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 恢复辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(true);
            }
        }

    }

    @Override
    public void onFrameWidthChanged(int widthPercent)
    {
        // Frame changes only apply when the element already has an enabled frame; this happens
        // after a style with a frame has been applied.
        if(null == mAttachedPhotoElement)
        {
            return;
        }

        CanvasPhotoContent contentData = (CanvasPhotoContent) mAttachedPhotoElement.getContentData();
        CanvasFrame frame = contentData.imageFrame;
        if((frame != null) && frame.isEnable())
        {
            // The slider maps 0 to 100 onto a scale of 0 to 3, used for both axes; 50 gives 1.5.
            // showFrameAdjustWindow does the reverse division.
            float scale = 3 * (widthPercent / 100.0f);
            // Every other frame property is copied from the current frame so that only the scale
            // changes.
            mAttachedPhotoElement.setPhotoFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, scale, scale, frame.opacity, false);
        }
    }

    @Override
    public void onFrameOpacityChanged(int opacityPercent)
    {
        if(null == mAttachedPhotoElement)
        {
            return;
        }

        CanvasPhotoContent contentData = (CanvasPhotoContent) mAttachedPhotoElement.getContentData();
        CanvasFrame frame = contentData.imageFrame;
        if((frame != null) && frame.isEnable())
        {
            // Opacity is stored from 0 to 1, so 40 percent becomes 0.4; the current X and Y scale
            // are kept.
            mAttachedPhotoElement.setPhotoFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, opacityPercent / 100.0f, false);
        }
    }


    // 点击样式列表项来加载样式
    class OnStyleContentItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnStyleContentItemClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // Clicks reach this listener by RecyclerView position, and the list is read from the
            // adapter at the time of the click.
            if((mStyleListAdapter != null) && (mStyleListAdapter.getStyleList() != null))
            {
                List<EditStyleContent> styleContentList = mStyleListAdapter.getStyleList();
                if((styleContentList != null) && !styleContentList.isEmpty())
                {
                    int position = vh.getAdapterPosition();
                    // Positions outside the list are ignored.
                    if((position < 0) || (position >= styleContentList.size()))
                    {
                        return;
                    }

                    // 更新UI
                    mCurrentStyle = styleContentList.get(position);
                    if(mCurrentStyle != null)
                    {
                        mStyleListAdapter.setSelectedStyleId(mCurrentStyle.styleId);
                    }

                    // 应用
                    applyStyleContent();
                }
            }
        }
    }

    // 应用样式
    private void applyStyleContent()
    {
        // With no stage, element or chosen style nothing happens and the panel is not animated
        // either.
        if((null == mAttachedStage) || (null == mAttachedPhotoElement) ||(null == mCurrentStyle))
        {
            return;
        }

        // 移除所有样式
        if(EditStyleContent.ID_NONE_STYLE == mCurrentStyle.styleId)
        {
            mAttachedStage.cancelElementEffectStyle(mAttachedPhotoElement);
        }
        else
        {
            // The chosen style is captured so the posted callback can check that it is still the
            // one selected when the download finishes.
            final EditStyleContent style = mCurrentStyle;
            // 开启线程去获取样式
            new Thread()
            {
                @Override
                public void run()
                {
                    File styleFile = null;
                    String styleJsonString = "";
                    try
                    {
                        // Glide's downloadOnly().get() blocks until the file is cached, which is
                        // why this runs on its own thread. Any failure here leaves an empty string
                        // and the thread ends with no change to the element.
                        styleFile = Glide.with(mContext).load(style.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        styleJsonString = FileUtil.readStringFromFile(styleFile);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        styleJsonString = "";
                    }

                    if(TextUtils.isEmpty(styleJsonString))
                    {
                        return;
                    }

                    CanvasEffectStyle tempStyle = null;
                    try
                    {
                        // A JSON parse failure leaves tempStyle null and the thread stops without
                        // telling the user.
                        tempStyle = new Gson().fromJson(styleJsonString, CanvasEffectStyle.class);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if(tempStyle == null)
                    {
                        return;
                    }

                    CanvasEffectStyle effectStyle = tempStyle;
                    // Everything after the download runs on the handler's thread, because it
                    // changes the stage, the adapter and the fragment's fields.
                    mMainHandler.post(() ->
                    {
                        // A style picked meanwhile replaces this one, so a late download is not applied.
                        if(style != mCurrentStyle)
                        {
                            return;
                        }
                        // The effect style is applied in full, and the 1 is passed to the stage
                        // unchanged.
                        mAttachedStage.setElementEffectStyle(mAttachedPhotoElement, effectStyle, 1);

                        // For a non-VIP user on a VIP style, the style is still applied, but a VIP
                        // dialog opens and the element is flagged 1; in every other case the flag
                        // is set to 0.
                        if(!UserCache.getInstance().isVip() && (mCurrentStyle.isVip != 0))
                        {
                            StartUtil.startPersonalVipDialog(getContext(), "", "");
                            EditStageHelper.setElementVipFlag(mAttachedPhotoElement, 1);
                        }
                        else
                        {
                            EditStageHelper.setElementVipFlag(mAttachedPhotoElement, 0);
                        }

                        // 样式带有边框时，标记该样式可调整边框
                        if((effectStyle.frame != null) && effectStyle.frame.isEnable())
                        {
                            // The hasFrame mark on the style and in the adapter is what lets the
                            // item offer the frame-adjust action, which leads to
                            // onEditStyleAdjustFrameClick.
                            mCurrentStyle.hasFrame = true;
                            if(mStyleListAdapter != null)
                            {
                                mStyleListAdapter.updateAndNotifyHasFrame(mCurrentStyle.styleId, true);
                            }
                        }
                    });
                }
            }.start();
        }

        // This runs at once after the thread starts, without waiting for the download, and brings
        // the panel back to its resting height.
        startContainerBottomMarginAnimation(mOriginBottomMargin);

    }

    ////////////////////////////////// 圆角编辑 ///////////////////////////////////////////////////////
    @Override
    public void onRoundCornerRadiusModifyStart()
    {
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 关闭辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(false);
            }
        }
    }

    @Override
    public void onRoundCornerRadiusModifyEnd()
    {
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 恢复辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(true);
            }
        }
    }

    @Override
    public void onModifyRoundCornerInfo(float percent, boolean isLeftTop, boolean isRightTop, boolean isRightBottom, boolean isLeftBottom)
    {
        if(null == mAttachedPhotoElement)
        {
            return;
        }

        // A radius of 0 or no corner selected turns rounding off on all four corners.
        if((percent > 0.0f) && (isLeftTop || isRightTop || isRightBottom || isLeftBottom))
        {
            float radius = roundCornerPercentToRadius(percent);

            // 圆角与边框会冲突，先清除边框
            mAttachedPhotoElement.setPhotoFrame("", "", null, null, 1, 1, 1, false);
            // Each corner gets the same radius or 0. The argument order is left-top, right-top,
            // right-bottom, left-bottom, matching the listener's parameters.
            mAttachedPhotoElement.setPhotoRoundCorner(isLeftTop ? radius : 0, isRightTop ? radius : 0, isRightBottom ? radius : 0, isLeftBottom ? radius : 0, false);
        }
        else
        {
            mAttachedPhotoElement.setPhotoRoundCorner(0, 0, 0, 0, false);
        }
    }

    // 圆角百分比转实际半径大小
    private float roundCornerPercentToRadius(float percent)
    {
        // Percent is a share of half the shorter scaled side. For a 200x100 element at scale 1,
        // 0.5 gives 100 * 0.5 * 0.5 = 25.
        if(mAttachedPhotoElement == null)
        {
            return 0.0f;
        }

        CanvasTransform transform = mAttachedPhotoElement.getContentData().transform;
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float maxRadius = width < height ? width : height;
        return maxRadius * 0.5f * percent;
    }

    // 圆角实际半径转百分比大小
    private float roundCornerRadiusToPercent(float radius)
    {
        // Reverse of roundCornerPercentToRadius: a radius of 25 on a 200x100 element gives 25 / 50
        // = 0.5; a zero or negative side gives 0 to avoid dividing by zero.
        if(mAttachedPhotoElement == null)
        {
            return 0.0f;
        }

        CanvasTransform transform = mAttachedPhotoElement.getContentData().transform;
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float elementWidth = width < height ? width : height;
        if(elementWidth <= 0)
        {
            return 0.0f;
        }

        return (radius / (elementWidth * 0.5f));
    }

    /////////////////////////////////// 边框编辑 //////////////////////////////////////////////////////
    @Override
    public void onStrokeWidthModifyStart()
    {
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 关闭辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(false);
            }
        }
    }

    @Override
    public void onStrokeWidthModifyEnd()
    {
        if(mAttachedStage != null)
        {
            if(mAttachedStage.getEditLayout() != null)
            {
                // 恢复辅助框显示
                mAttachedStage.getEditLayout().setIsShowAuxilary(true);
            }
        }
    }

    @Override
    public void onEnableStroke(boolean isEnable, float widthPercent, String color)
    {
        if(mAttachedPhotoElement == null)
        {
            return;
        }

        if(isEnable)
        {
            //描边与边框会冲突，先清除边框
            mAttachedPhotoElement.setPhotoFrame("", "", null, null, 1, 1, 1, false);
            // The stroke type is fixed to "outer" and the width is relative to the element's
            // scaled width.
            mAttachedPhotoElement.setPhotoStroke("outer", strokePercentToWidth(widthPercent), color, false);
        }
        else
        {
            // Turning the stroke off sets width 0 and an empty color rather than removing the
            // stroke object.
            mAttachedPhotoElement.setPhotoStroke("outer", 0, "", false);
        }
    }

    @Override
    public void onStrokeWidthModifying(float widthPercent)
    {
        if(mAttachedPhotoElement == null)
        {
            return;
        }

        // Width changes only apply when the element already has a stroke object; its type and
        // color are kept.
        CanvasStroke stroke = ((CanvasPhotoContent)mAttachedPhotoElement.getContentData()).imageStroke;
        if(stroke == null)
        {
            return;
        }

        mAttachedPhotoElement.setPhotoStroke(stroke.type, strokePercentToWidth(widthPercent), stroke.color, false);
    }

    @Override
    public void onStrokeColorModified(String color)
    {
        if(mAttachedPhotoElement == null)
        {
            return;
        }

        CanvasStroke stroke = ((CanvasPhotoContent)mAttachedPhotoElement.getContentData()).imageStroke;
        if(stroke == null)
        {
            return;
        }

        // Only the color changes; the stored width is reused as it is and not converted from a
        // percentage.
        mAttachedPhotoElement.setPhotoStroke(stroke.type, stroke.width, color, false);
    }

    // 边框百分比转实际宽度值
    private float strokePercentToWidth(float percent)
    {
        // Width is 10 percent of the scaled element width times the percent. A 300-wide element at
        // scale 1 with 0.25 gives 0.1 * 300 * 0.25 = 7.5.
        if(mAttachedPhotoElement == null)
        {
            return 0.0f;
        }

        CanvasTransform transform = mAttachedPhotoElement.getContentData().transform;
        float width = transform.width * transform.scaleX;
        return  0.1f * width * percent;
    }

    // 边框实际宽度值转百分比
    private float strokeWidthToPercent(float width)
    {
        // Reverse of strokePercentToWidth: 7.5 on a 300-wide element gives 7.5 / 30 = 0.25; a zero
        // or negative width gives 0.
        if(mAttachedPhotoElement == null)
        {
            return 0.0f;
        }

        CanvasTransform transform = mAttachedPhotoElement.getContentData().transform;
        float elementWidth =transform.width * transform.scaleX;
        if(elementWidth <= 0)
        {
            return 0.0f;
        }

        return (width / (0.1f * elementWidth));
    }

    /** 获取父容器的底部边距 */
    private int getContainerBottomMargin()
    {
        // Before initView sets up the container, this returns 0, which other code reads as fully
        // expanded.
        if(mParentContainerLayout == null)
        {
            return 0;
        }

        LinearLayout.LayoutParams parentFrameParams = (LinearLayout.LayoutParams) mParentContainerLayout.getLayoutParams();
        return parentFrameParams.bottomMargin;
    }

    /** 设置父容器的底部边距 */
    private void setContainerBottomMargin(int margin)
    {
        // setLayoutParams is called again so the new margin starts a relayout.
        if(mParentContainerLayout == null)
        {
            return;
        }

        LinearLayout.LayoutParams parentFrameParams = (LinearLayout.LayoutParams) mParentContainerLayout.getLayoutParams();
        parentFrameParams.bottomMargin = margin;
        mParentContainerLayout.setLayoutParams(parentFrameParams);
    }

    // 在样式列表上拖动时调整面板位置，事件继续下传
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false at the end lets the RecyclerView still get every event, so the list
        // scrolls while the panel moves.
        int action = event.getActionMasked();
        float rawY = event.getRawY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mPreTouchRawY = rawY;
                mBottomMarginInTouchDown = getContainerBottomMargin();
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                // A downward finger move (positive deltaY) lowers the margin and so moves the
                // panel down. The margin is capped at 0 so the panel never rises past fully
                // expanded, but there is no lower limit while dragging.
                float deltaY = rawY - mPreTouchRawY;
                int newMargin = (int) (getContainerBottomMargin() - deltaY);
                if(newMargin > 0)
                {
                    newMargin = 0;
                }

                setContainerBottomMargin(newMargin);

                mPreTouchRawY = rawY;
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                int newBottomMargin = getContainerBottomMargin();
                // A negative offset means the panel was dragged below its resting position.
                int offsetHeight = newBottomMargin - mOriginBottomMargin;
                if(offsetHeight < 0)
                {
                    int absOffsetHeight = Math.abs(offsetHeight);
                    // 向下移动做关闭动画
                    if(absOffsetHeight > ScreenUtil.dp2px(150))
                    {
                        // Dragged more than 150dp below rest, the panel slides fully out and the
                        // activity hides it; a smaller drag returns it to rest.
                        startDismissAnimationAndHideSelf();
                    }
                    else
                    {
                        // 还原
                        startContainerBottomMarginAnimation(mOriginBottomMargin);
                    }
                }
                else
                {
                    // At or above rest, the choice depends on where the drag began. From fully
                    // expanded (margin 0), moving more than 100dp collapses to rest and less snaps
                    // back to 0. From any other start, moving more than 100dp expands to 0 and
                    // less returns to rest.
                    int absOffsetHeight = Math.abs(newBottomMargin - mBottomMarginInTouchDown);
                    if(mBottomMarginInTouchDown == 0)
                    {
                        int targetMargin = absOffsetHeight > ScreenUtil.dp2px(100) ? mOriginBottomMargin : 0;
                        startContainerBottomMarginAnimation(targetMargin);
                    }
                    else
                    {
                        int targetMargin = absOffsetHeight > ScreenUtil.dp2px(100) ? 0 : mOriginBottomMargin;
                        startContainerBottomMarginAnimation(targetMargin);
                    }
                }
            }
            break;
        }

        return false;
    }

    /** 开始放下动画并且隐藏本身 */
    private void startDismissAnimationAndHideSelf()
    {
        // Animates from wherever the panel is to minus the full expanded height, which moves the
        // whole container below its slot.
        int botMargin = getContainerBottomMargin();
        ValueAnimator dismissAnimator = ValueAnimator.ofInt(botMargin, -mDisplayExpandHeight);
        dismissAnimator.setDuration(150);
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int)animation.getAnimatedValue();
                setContainerBottomMargin(value);
            }
        });
        dismissAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Only an EditActivity host is told to deselect photos and hide the container;
                // with another host the panel stays moved down but is not hidden.
                if(getLifecycleActivity() instanceof EditActivity)
                {
                    EditActivity activity = (EditActivity)getLifecycleActivity();
                    activity.unSelectAllPhotoEbView(null);
                    activity.hidePhotoFragmentContainer();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        dismissAnimator.start();
    }

    /** 开始拉起或者放下动画 */
    private void startContainerBottomMarginAnimation(int targetMargin)
    {
        // When the margin is already at the target no animation runs, so the list resizing in
        // onAnimationEnd is skipped as well.
        int botMargin = getContainerBottomMargin();
        if(botMargin == targetMargin)
        {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(botMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int)animation.getAnimatedValue();
                setContainerBottomMargin(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // 滚动到要编辑的位置
                if(mStyleRecyclerView != null)
                {
                    // After the panel settles, the grid scrolls to the chosen style;
                    // styleIndexById is given the current style's id.
                    if((mStyleListAdapter != null) && (mCurrentStyle != null))
                    {
                        int position = mStyleListAdapter.styleIndexById(mCurrentStyle.styleId);
                        mStyleRecyclerView.scrollToPosition(position);
                    }

                    // 改变高度
                    FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams)mTagRecyclerView.getLayoutParams();
                    // The lists are resized to the part of the container that is on screen:
                    // expanded height plus the final margin. At rest that is 1800 - 1155 = 645,
                    // the panel height, and at margin 0 it is the full 1800.
                    tagParams.height = mDisplayExpandHeight + (int)((ValueAnimator)animation).getAnimatedValue();
                    mTagRecyclerView.setLayoutParams(tagParams);

                    ConstraintLayout.LayoutParams styleParams = (ConstraintLayout.LayoutParams)mStyleRecyclerView.getLayoutParams();
                    styleParams.height = mDisplayExpandHeight + (int)((ValueAnimator)animation).getAnimatedValue();
                    mStyleRecyclerView.setLayoutParams(styleParams);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.start();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // A popup left open would outlive the fragment's visible state, so it is dismissed here.
        if((mFrameAdjustWindow != null) && mFrameAdjustWindow.isShowing())
        {
            mFrameAdjustWindow.dismiss();
        }

        // Each stop records the style string from attach time and the current one as one change on
        // the stage, even if they are equal.
        if((mAttachedStage != null) && (mAttachedPhotoElement != null))
        {
            String newStyleJsonString = mAttachedStage.getElementEffectStyleString(mAttachedPhotoElement);
            mAttachedStage.appendElementEffectStyleRecord(mAttachedPhotoElement, mOriginStyleString, newStyleJsonString);
        }
    }

    private void showFrameAdjustWindow()
    {
        // The popup is created once and reused; its listener is set again each time it is shown.
        if(mFrameAdjustWindow == null)
        {
            mFrameAdjustWindow = new PhotoFrameAdjustWindow(getContext(), getLifecycleActivity());
        }

        mFrameAdjustWindow.setOnFrameChangedListener(this);
        // 从元素上获取初始设置
        CanvasPhotoContent photoContent = (CanvasPhotoContent)mAttachedPhotoElement.getContentData();
        // Expects an attached photo element. The sliders are seeded only from an enabled frame:
        // scale 1.5 shows 50 and opacity 0.4 shows 40. Otherwise they keep their last values.
        CanvasFrame frame = photoContent.imageFrame;
        if((frame != null) && frame.isEnable())
        {
            mFrameAdjustWindow.setFrameWidth((int)((frame.scaleX / 3.0f) * 100.0f));
            mFrameAdjustWindow.setFrameOpacity((int)(frame.opacity * 100.0f));
        }

        if(!mFrameAdjustWindow.isShowing())
        {
            mFrameAdjustWindow.show();
        }

        //拉起面板
        startContainerBottomMarginAnimation(mOriginBottomMargin);
    }

}
