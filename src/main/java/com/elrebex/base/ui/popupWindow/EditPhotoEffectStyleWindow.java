/*
 * Bottom popup for choosing a photo effect style, recoloring it and scaling its thickness, with
 * every change reported through OnEditPhotoEffectStyleListener. Style entries are fetched page by
 * page from the API into a horizontal list. Page one starts with a blank entry that clears the
 * effect. Choosing a style downloads its JSON on a worker thread and parses it into a
 * CanvasEffectStyle. The result is posted back through mMainHandler, where its colors fill the
 * color row and the thickness bar appears. Tapping a color opens a reused ColorSelectorWindow
 * whose result replaces the color list.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.PhotoEffectStyleListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditPhotoEffectStyleWindow extends PopupWindow implements
        SeekBar.OnSeekBarChangeListener,
        PhotoEffectStyleListAdapter.OnPhotoEffectStyleListener,
        ColorSelectorWindow.OnColorSelectListener
{
    // 特效颜色
    private List<EditColorInfoModel> mStyleColorList = null;

    /**
     * The context loads layouts and runs Glide downloads. The activity hosts the color selector
     * and supplies the decor view it is shown on.
     */
    private Context mContext;
    private Activity mActivity;

    // 特效内容列表
    private RecyclerView mStyleContentListRecyView;
    // 特效颜色列表
    private RecyclerView mStyleColorListRecyView;

    // 特效厚度调整
    private LinearLayout mStyleThicknessContentLayout;
    /**
     * Range 0 to 200, with 100 as the neutral point. onProgressChanged divides the value by 100 to
     * get a thickness scale.
     */
    private SeekBar mStyleThicknessSeekbar;

    // 特效内容列表适配器
    private PhotoEffectStyleListAdapter mStyleContentListAdapter;
    // 特效颜色列表适配器
    private ColorSelectedListAdapter mStyleColorListAdapter;

    // 颜色选择页面
    private ColorSelectorWindow mColorSelectorWindow = null;

    // 编辑回调
    private OnEditPhotoEffectStyleListener mListener = null;

    // 主线程Handler
    private Handler mMainHandler = null;

    // 特效列表上拉刷新, 下一页页号
    private int mReqContentPageNumber = 1;

    // 特效列表是否正在请求
    private boolean mIsRequestingContent = false;

    // 特效选择序号, 只应用最近一次选择
    private int mStyleSelectSeq = 0;

    /**
     * Builds and wires all views, then requests the first page right away, so the style list
     * starts loading as soon as the window is created.
     */
    public EditPhotoEffectStyleWindow(Context context, Activity activity)
    {
        super(context);

        mContext = context;
        mActivity = activity;

        View popView = View.inflate(context, R.layout.view_edit_photo_effect_style, null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dp2px(150));
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mStyleContentListRecyView = popView.findViewById(R.id.recyv_style_content_list);
        mStyleColorListRecyView = popView.findViewById(R.id.recyv_style_color_list);

        mStyleThicknessContentLayout = popView.findViewById(R.id.llayout_style_thickness_content);
        mStyleThicknessSeekbar = popView.findViewById(R.id.sb_style_thickness);

        popView.findViewById(R.id.imgv_close).setOnClickListener((View v) ->
        {
            dismiss();
        });

        // Bound to the looper of the thread running this constructor. Download results are posted
        // through it so that views are only touched on that thread.
        mMainHandler = new Handler();

        // 初始化特效厚度调整
        mStyleThicknessSeekbar.setMax(200);
        // Progress 100 maps to a scale of 1.0 (100 / 100), so a new window starts with unscaled
        // thickness.
        mStyleThicknessSeekbar.setProgress(100);
        mStyleThicknessSeekbar.setOnSeekBarChangeListener(this);

        // 初始厚度调整隐藏
        mStyleThicknessContentLayout.setVisibility(View.GONE);

        // 初始化特效内容列表
        mStyleContentListRecyView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mStyleContentListAdapter = new PhotoEffectStyleListAdapter();
        mStyleContentListAdapter.setOnPhotoEffectStyleListener(this);
        mStyleContentListRecyView.setAdapter(mStyleContentListAdapter);
        mStyleContentListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Five dp on each side gives ten dp between neighbouring items.
                outRect.set(ScreenUtil.dp2px(5), 0, ScreenUtil.dp2px(5), 0);
            }
        });
        // 特效内容列表上拉刷新
        mStyleContentListRecyView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Extent plus offset is the far edge of the visible part, in scroll units. For
                // example, with range 1000, extent 400 and offset 600, 1000 >= 1000, so the next
                // page is requested. Later scroll events repeat the call, but the busy flag in
                // requestStyleContentList drops them.
                int totalScrollLength = recyclerView.computeHorizontalScrollExtent() + recyclerView.computeHorizontalScrollOffset();
                int totalLength = recyclerView.computeHorizontalScrollRange();
                if(totalScrollLength >= totalLength)
                {
                    // 请求更多特效
                    requestStyleContentList();
                }
            }
        });

        // 初始化特效颜色列表
        mStyleColorListRecyView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        {
            // 特效颜色列表禁止滑动
            @Override
            public boolean canScrollHorizontally()
            {
                // The color row cannot scroll, so a horizontal touch on it is handled only as an
                // item tap.
                return false;
            }
        });
        mStyleColorListAdapter = new ColorSelectedListAdapter();
        // 特效颜色列表保持原始颜色圆点
        mStyleColorListAdapter.setIsKeepNormal(true);
        mStyleColorListRecyView.setAdapter(mStyleColorListAdapter);
        mStyleColorListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(5), 0, ScreenUtil.dp2px(5), 0);
            }
        });
        // Color taps open the color selector for the tapped index.
        mStyleColorListRecyView.addOnItemTouchListener(new OnStyleColorItemClickListener());

        // 请求第一页数据
        requestStyleContentList();
    }


    /**
     * Loads one page of 30 styles for mReqContentPageNumber. It returns at once if a request is
     * still running, which keeps one request in flight at a time.
     */
    private void requestStyleContentList()
    {
        if(mIsRequestingContent)
        {
            return;
        }
        mIsRequestingContent = true;
        Api.getInstance().getEditStyleContentsForCutImage(mReqContentPageNumber, 30).subscribe(new ApiListener<BaseListResponse<EditStyleContent>>()
        {
            @Override
            public void onCompleted()
            {
                // The busy flag is cleared in every terminal callback, so a failed request does
                // not block later loads.
                mIsRequestingContent = false;
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable)
            {
                mIsRequestingContent = false;
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response)
            {
                mIsRequestingContent = false;
                // An unusable response leaves the page number unchanged, so the next scroll to the
                // end asks for the same page again.
                if(response == null || !response.isSucceed() || response.getResultList() == null)
                {
                    return;
                }

                List<EditStyleContent> styleContentList = response.getResultList().getList();
                if(styleContentList == null)
                {
                    return;
                }

                BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();

                // Computed before the blank entry is inserted, so the placeholder never counts as
                // loaded data.
                boolean isLoadMore = !styleContentList.isEmpty();
                // 设置数据
                if(mStyleContentListAdapter != null)
                {
                    // 第一页数据列表前面加空白内容
                    if(pageInfo != null && 1 == pageInfo.getPageNum())
                    {
                        // The placeholder's styleId of -1 is what onPhotoStyleContentSelected
                        // treats as "no effect". Page one replaces the adapter's list, while later
                        // pages are appended.
                        EditStyleContent emptyContent = new EditStyleContent();
                        emptyContent.styleId = -1;
                        styleContentList.add(0, emptyContent);
                        mStyleContentListAdapter.setStyleContentList(styleContentList);
                    } else
                    {
                        mStyleContentListAdapter.addStyleContentList(styleContentList);
                    }
                }

                // 处理加载页号
                if(isLoadMore)
                {
                    // The page number only advances when the page had entries. If page 3 comes
                    // back empty, the next request asks for page 3 again.
                    if(pageInfo != null)
                    {
                        // The server's page number is preferred. A reply for page 2 sets the next
                        // request to page 3. Without page info, the local counter is incremented
                        // instead.
                        mReqContentPageNumber = pageInfo.getPageNum() + 1;
                    } else
                    {
                        mReqContentPageNumber++;
                    }
                }
            }
        });
    }

    /**
     * Opens the color selector on the current effect colors, with selectIndex marking the tapped
     * color. Nothing happens without an activity to host it.
     */
    private void showColorSelectorWindow(int selectIndex)
    {
        if(mActivity == null)
        {
            return;
        }

        if(mColorSelectorWindow == null)
        {
            // Created once and reused on later taps. The listener and the colors are set again on
            // every call.
            mColorSelectorWindow = new ColorSelectorWindow(mActivity, mActivity);
        }

        // 颜色改变回调
        mColorSelectorWindow.setOnColorSelectListener(this);
        // 设置当前特效颜色
        mColorSelectorWindow.setSelectedColorInfo(mStyleColorList, selectIndex);

        // The window is shown, and the listener told it is open, only when the decor view exists
        // to anchor it.
        if(mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null)
        {
            mColorSelectorWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            if(mListener != null)
            {
                mListener.onShowPhotoEffectColorSelector(true);
            }
        }
        // Every dismissal reports false, so the listener's open state follows the selector window.
        mColorSelectorWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if(mListener != null)
                {
                    mListener.onShowPhotoEffectColorSelector(false);
                }
            }
        });
    }

    public ColorSelectorWindow getColorSelectorWindow()
    {
        return mColorSelectorWindow;
    }

    /**
     * Stores the chosen colors, so later taps open the selector on the new values, then refreshes
     * the row and notifies the listener. A null list is ignored.
     */
    @Override
    public void onColorSelected(List<EditColorInfoModel> colorInfoList)
    {
        if(colorInfoList == null)
        {
            return;
        }

        // 设置新的颜色
        mStyleColorList = colorInfoList;
        if(mStyleColorListAdapter != null)
        {
            mStyleColorListAdapter.setData(colorInfoList);
        }

        if(mListener != null)
        {
            // The raw List copy lets the color models be passed as the listener's
            // List<CanvasEffectColor> parameter. The listener receives a new list, not
            // mStyleColorList itself.
            List canvasEffectColorList = new ArrayList<>(colorInfoList);
            mListener.onChangePhotoEffectColors(canvasEffectColorList);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(mListener != null)
        {
            // Scale is progress / 100, so 150 gives 1.5 and 50 gives 0.5. Progress 0 is treated as
            // 1, giving 0.01 rather than zero thickness.
            float scale = (progress <= 0 ? 1 : progress) / 100.0f;
            mListener.onScalePhotoEffectThickness(scale);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Applies a style chosen in the list. The blank entry clears the effect at once. Any other
     * entry is downloaded and parsed off the UI thread, then applied back on the handler thread.
     */
    @Override
    public void onPhotoStyleContentSelected(EditStyleContent styleContent)
    {
        if(styleContent == null)
        {
            return;
        }

        // Each selection takes a new sequence number. Only the download matching the latest number
        // is applied.
        final int selectSeq = ++mStyleSelectSeq;

        // The blank entry, or a style without a JSON URL, clears the colors and the effect and
        // hides thickness. Because the sequence number was already incremented, any download still
        // in flight for an earlier choice is discarded.
        if(-1L == styleContent.styleId || TextUtils.isEmpty(styleContent.jsonUrl))
        {
            if(mStyleColorListAdapter != null)
            {
                // 清除原数据
                mStyleColorListAdapter.clearData();
            }
            if(mListener != null)
            {
                mListener.onSelectPhotoEffectStyle(null);
            }
            // 隐藏特效厚度调整
            mStyleThicknessContentLayout.setVisibility(View.GONE);
            return;
        }

        // 获取选择的模板样式json数据
        new Thread()
        {
            @Override
            public void run()
            {
                String jsonData = "";
                try
                {
                    // Glide's get() blocks until the file is in its cache, which is why this runs
                    // on its own thread. Any failure leaves jsonData empty, and the thread then
                    // ends without changing the UI.
                    FutureTarget<File> futureTarget = Glide.with(mContext)
                            .load(styleContent.jsonUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    File cacheFile = futureTarget.get();
                    jsonData = FileUtil.readStringFromFile(cacheFile);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(TextUtils.isEmpty(jsonData))
                {
                    return;
                }

                CanvasEffectStyle canvasEffectStyle = null;
                try
                {
                    Gson gson = new Gson();
                    // A parse failure leaves canvasEffectStyle null, so the thread ends and
                    // nothing is applied.
                    canvasEffectStyle = gson.fromJson(jsonData, CanvasEffectStyle.class);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }

                if(canvasEffectStyle == null)
                {
                    return;
                }

                // 更新界面
                final List<EditColorInfoModel> styleColorList = EditColorInfoModel.convert(canvasEffectStyle.getEffectStyleColors());
                final CanvasEffectStyle effectStyle = canvasEffectStyle;
                mMainHandler.post(()->
                {
                    // If the user picks style A (seq 1) and then B (seq 2), A's download finishing
                    // later carries 1, which does not equal 2, so it is dropped.
                    if(selectSeq != mStyleSelectSeq)
                    {
                        return;
                    }
                    mStyleColorList = styleColorList;
                    if(mStyleColorListAdapter != null && mStyleColorList != null)
                    {
                        mStyleColorListAdapter.setData(mStyleColorList);
                    }

                    if(mListener != null)
                    {
                        mListener.onSelectPhotoEffectStyle(effectStyle);
                    }
                    // 显示厚度控制
                    mStyleThicknessContentLayout.setVisibility(View.VISIBLE);
                });
            }
        }.start();
    }

    /**
     * Returns the window to a no-selection state: list scrolled to the start, no highlighted
     * style, no colors, thickness hidden and set to 100. If the seek bar value changes, SeekBar
     * reports it through onProgressChanged, so the listener receives a scale of 1.0. Loaded pages
     * and the next page number are kept.
     */
    public void reset()
    {
        // 重置选择
        if(mStyleContentListRecyView != null)
        {
            mStyleContentListRecyView.scrollToPosition(0);
        }
        if(mStyleContentListAdapter != null)
        {
            mStyleContentListAdapter.setSelectedPosition(-1);
        }
        if(mStyleColorListAdapter != null)
        {
            mStyleColorListAdapter.clearData();
        }
        if(mStyleThicknessContentLayout != null)
        {
            mStyleThicknessContentLayout.setVisibility(View.GONE);
        }
        if(mStyleThicknessSeekbar != null)
        {
            mStyleThicknessSeekbar.setProgress(100);
        }
    }

    public void setOnEditEffectStyleListener(OnEditPhotoEffectStyleListener listener)
    {
        mListener = listener;
    }

    /**
     * Turns taps in the color row into color selector openings, using the tapped item's adapter
     * position.
     */
    class OnStyleColorItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnStyleColorItemClickListener()
        {
            super(mStyleColorListRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // The position can be -1 when the holder is no longer bound. The bounds check below
            // also rejects taps beyond the current color list.
            int position = vh.getAdapterPosition();

            // 显示颜色选择
            if(mStyleColorList == null || position < 0 || position >= mStyleColorList.size())
            {
                return;
            }

            // 颜色选择面板
            showColorSelectorWindow(position);
        }
    }

    /**
     * Callbacks from the window. onSelectPhotoEffectStyle receives null when the effect is
     * cleared. onShowPhotoEffectColorSelector reports true when the color selector opens and false
     * when it is dismissed.
     */
    public interface OnEditPhotoEffectStyleListener
    {
        void onScalePhotoEffectThickness(float scale);

        void onChangePhotoEffectColors(List<CanvasEffectColor> effectColorList);

        void onSelectPhotoEffectStyle(CanvasEffectStyle canvasEffectStyle);

        void onShowPhotoEffectColorSelector(boolean isShow);
    }
}
