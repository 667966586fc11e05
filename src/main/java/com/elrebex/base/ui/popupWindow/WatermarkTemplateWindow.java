/*
 * Shows watermark templates in a bottom popup, with a horizontal strip of tags above a four-column
 * grid of the templates for the selected tag. updateWatermarkTagAndContent loads the tags and
 * selects the first one. It adds an album placeholder entry (id -1) and requests page 1. Scrolling
 * the grid to its bottom requests the next page. A serial counter and a running flag, both shared
 * between the requests and resetWatermarkContentList, drop stale responses and stop overlapping
 * page requests. Tapping a template downloads its JSON on a worker thread, clamps the template's
 * numeric parameters back on the clicking thread, and passes everything to the listener; tapping
 * the placeholder asks the listener to open the phone album instead.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the swipe window's hooks: normal and expanded heights, the grid whose height changes,
 * the inflated content and the view setup in init.
 */
public class WatermarkTemplateWindow extends SwipeBottomPopupWindow
{
    /**
     * Activity passed at construction and kept alongside the base class context.
     */
    private Activity                  mActivity                   = null;

    private SwipePopupRecyclerView    mWatermarkTagRecyView;
    /**
     * Replaced as a whole by each successful tag response; while it is null the tag adapter
     * reports zero items.
     */
    private List<EditWatermarkTag>    mWatermarkTagList           = null;
    /**
     * Tag whose templates are shown; while it is null, content requests return at once.
     */
    private EditWatermarkTag          mCurrentWatermarkTag        = null;

    private RecyclerView              mWatermarkContentRecyView;
    /**
     * Backs the grid adapter; when the first tag is current, index 0 holds the album placeholder
     * with id -1, and server pages are appended after it.
     */
    private List<EditWatermarkContent> mWatermarkTemplateList     = null;
    /**
     * Last tapped template, matched by id to draw the selection box; a tag change does not clear
     * it.
     */
    private EditWatermarkContent      mCurrentWatermarkTemplate   = null;
    /**
     * 1-based page to request next; set to 1 on each tag change and raised only after a page that
     * returned items.
     */
    private int                       mReqContentPageNumber       = 1;
    /**
     * Lets only one page request run at a time; cleared on response, on error and on reset.
     */
    private boolean                   mReqContentIsRunning        = false;
    /**
     * Generation number: each request captures it, and resetWatermarkContentList raises it so
     * callbacks from an older tag are ignored.
     */
    private int                       mReqContentSerial           = 0;

    private OnWatermarkTemplateListener mListener = null;

    public WatermarkTemplateWindow(Context context, Activity activity)
    {
        super(context);
        mActivity = activity;
    }

    /**
     * Returns the content grid, which stays null until init has run.
     */
    @NonNull
    @Override
    protected View getChangeHeightScrollView()
    {
        return mWatermarkContentRecyView;
    }

    @Override
    public int getNormalWindowHeight()
    {
        // Collapsed height is a fixed 275 dp.
        return ScreenUtil.dp2px(275);
    }

    @Override
    public int getExpandWindowHeight()
    {
        // Expanded height is the raw screen height minus the status bar, the edit title bar and
        // the navigation bar; for example 2400 - 80 - 150 - 120 gives 2050 px.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
                - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication());
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList()
    {
        // Only the content grid is listed here, not the tag strip.
        List<RecyclerView> list = new ArrayList<>();
        list.add(mWatermarkContentRecyView);
        return list;
    }

    @Override
    protected View getChildContentView()
    {
        // Passes rootView so the layout params resolve, but with attach set to false the caller
        // adds the view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.view_watermark_template, rootView, false);
    }

    @Override
    protected void init()
    {
        // Gives the window an empty drawable as its background.
        setBackgroundDrawable(new BitmapDrawable());

        mWatermarkTagRecyView = rootView.findViewById(R.id.recyv_watermark_template_tag);
        // Tags scroll sideways in a single row.
        mWatermarkTagRecyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mWatermarkTagRecyView.setAdapter(new WatermarkTagItemAdatper());
        // Touches on the tag strip also go to this window's touch handling, as they do for the
        // grid below.
        mWatermarkTagRecyView.setOnTouchListener(this);

        mWatermarkContentRecyView = rootView.findViewById(R.id.recyv_watermark_template_content);
        // Four columns; the same 4 appears in the item size calculation and in isFullScrollView.
        mWatermarkContentRecyView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // Decoration is built with two zero values and two 8 dp values; the item size subtracts
        // the same 8 dp.
        mWatermarkContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, ScreenUtil.dp2px(8), ScreenUtil.dp2px(8)));
        mWatermarkContentRecyView.setAdapter(new WatermarkContentItemAdatper());
        // Template taps arrive through this item touch listener rather than through click
        // listeners on the items.
        mWatermarkContentRecyView.addOnItemTouchListener(new OnWatermarkContentItemClickListener(mWatermarkContentRecyView));
        mWatermarkContentRecyView.setOnTouchListener(this);
        mWatermarkContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Extent plus offset reaching the range means the list is scrolled to its end. For
                // example, with range 3000, extent 1200 and offset 1800, 3000 >= 3000 triggers a
                // request; the running flag stops repeated calls while the scroll continues.
                if(recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
                {
                    requestAndUpdateWatermarkContent();
                }
            }
        });

        ImageView closeImgv = rootView.findViewById(R.id.imgv_watermark_template_close);
        closeImgv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close icon dismisses the whole popup.
                dismiss();
            }
        });

        // Runs after both adapters are attached, so the notify calls in the response reach them.
        updateWatermarkTagAndContent();
    }

    // 判断内容是否超出屏幕高度，超过则内容列表可以上划充满全屏
    @Override
    protected boolean isFullScrollView()
    {
        // Estimates the grid height as item count times 82 dp divided by 4 columns. At density 3,
        // 41 items give 246 * 41 / 4 = 2521 px, compared with 2050 - 180 = 1870 px, so the window
        // counts as full. A missing adapter also counts as full.
        return mWatermarkContentRecyView.getAdapter() == null || ((ScreenUtil.dp2px(82) * mWatermarkContentRecyView.getAdapter().getItemCount()) / 4) >= (getExpandWindowHeight() - ScreenUtil.dp2px(60));
    }

    @Override
    protected boolean canChangeState()
    {
        // The window may always switch between normal and expanded.
        return true;
    }

    public void setOnWatermarkTemplateListener(OnWatermarkTemplateListener listener)
    {
        mListener = listener;
    }

    // 更新所有标签和内容
    public void updateWatermarkTagAndContent()
    {
        // Each call fetches the full tag list again and, on success, restarts the content from
        // page 1 of the first tag.
        Api.getInstance().getAllEditWatermarkTags().subscribe(new ApiListener<BaseListResponse<EditWatermarkTag>>()
                                                              {
                                                                  @Override
                                                                  public void onCompleted()
                                                                  {
                                                                      super.onCompleted();
                                                                  }

                                                                  @Override
                                                                  public void onError(Throwable e)
                                                                  {
                                                                      super.onError(e);
                                                                  }

                                                                  @Override
                                                                  public void onResponse(BaseListResponse<EditWatermarkTag> response)
                                                                  {
                                                                      // 没拿到数据也不更新
                                                                      if(response == null || !response.isSucceed() || response.getResultList() == null)
                                                                      {
                                                                          return;
                                                                      }

                                                                      mWatermarkTagList = response.getResultList().getList();
                                                                      // Clears the grid and raises the serial before the
                                                                      // placeholder is added, so a page still loading for
                                                                      // the previous tag is dropped.
                                                                      resetWatermarkContentList();
                                                                      // 更新内容
                                                                      if(!mWatermarkTagList.isEmpty())
                                                                      {
                                                                          // Defaults to the first tag, which is also the only
                                                                          // tag that gets the album placeholder.
                                                                          mCurrentWatermarkTag = mWatermarkTagList.get(0);

                                                                          // Placeholder with id -1 sits at index 0; the grid
                                                                          // adapter and the click handler both test for -1.
                                                                          EditWatermarkContent templateAlbum = new EditWatermarkContent();
                                                                          templateAlbum.watermarkTemplateId = -1;
                                                                          mWatermarkTemplateList.add(templateAlbum);

                                                                          // Paging restarts at 1 for the new tag.
                                                                          mReqContentPageNumber = 1;
                                                                          requestAndUpdateWatermarkContent();
                                                                      }
                                                                      // Rebinds every tag so the highlight follows the new
                                                                      // current tag.
                                                                      if(mWatermarkTagRecyView != null && mWatermarkTagRecyView.getAdapter() != null)
                                                                      {
                                                                          mWatermarkTagRecyView.getAdapter().notifyDataSetChanged();
                                                                      }
                                                                  }
                                                              }
        );
    }

    // 请求所有模板内容，由于模板支持分页，故此接口只要用于初始化和内容一滚动到底就进行分页获取
    private void requestAndUpdateWatermarkContent()
    {
        // Returns without queueing, so a request skipped while one is running is retried only on a
        // later scroll to the bottom.
        if(mCurrentWatermarkTag == null || mReqContentIsRunning)
        {
            return;
        }
        mReqContentIsRunning = true;
        // Serial captured now and compared in the callbacks to spot responses that a later reset
        // made stale.
        final int serial = mReqContentSerial;

        // Requests 20 templates per page for the current tag id.
        Api.getInstance().getEditWatermarkContentsByTagId(mCurrentWatermarkTag.watermarkTemplateTagId, mReqContentPageNumber, 20).subscribe(new ApiListener<BaseListResponse<EditWatermarkContent>>()
                                                                                                                                            {
                                                                                                                                                @Override
                                                                                                                                                public void onCompleted()
                                                                                                                                                {
                                                                                                                                                    super.onCompleted();
                                                                                                                                                }

                                                                                                                                                @Override
                                                                                                                                                public void onError(Throwable e)
                                                                                                                                                {
                                                                                                                                                    super.onError(e);
                                                                                                                                                    // A stale error leaves the flag alone, because the
                                                                                                                                                    // reset that made it stale has already cleared it.
                                                                                                                                                    if(serial != mReqContentSerial)
                                                                                                                                                    {
                                                                                                                                                        return;
                                                                                                                                                    }
                                                                                                                                                    mReqContentIsRunning = false;
                                                                                                                                                }

                                                                                                                                                @Override
                                                                                                                                                public void onResponse(BaseListResponse<EditWatermarkContent> response)
                                                                                                                                                {
                                                                                                                                                    // A stale response must not touch the list, which
                                                                                                                                                    // now belongs to another tag.
                                                                                                                                                    if(serial != mReqContentSerial)
                                                                                                                                                    {
                                                                                                                                                        return;
                                                                                                                                                    }
                                                                                                                                                    // On failure the flag is cleared and the page number
                                                                                                                                                    // kept, so the next scroll to the bottom retries the
                                                                                                                                                    // same page; a server message is shown when there is
                                                                                                                                                    // a response.
                                                                                                                                                    if(response == null || !response.isSucceed() || response.getResultList() == null)
                                                                                                                                                    {
                                                                                                                                                        mReqContentIsRunning = false;
                                                                                                                                                        if(response != null)
                                                                                                                                                        {
                                                                                                                                                            ToastUtil.showShort(response.getMsg());
                                                                                                                                                        }
                                                                                                                                                        return;
                                                                                                                                                    }
                                                                                                                                                    List<EditWatermarkContent> list = response.getResultList().getList();
                                                                                                                                                    // An empty page leaves the page number unchanged, so
                                                                                                                                                    // reaching the bottom again asks for that page once
                                                                                                                                                    // more.
                                                                                                                                                    if(list != null && !list.isEmpty())
                                                                                                                                                    {
                                                                                                                                                        // Insert position is the old size; with the
                                                                                                                                                        // placeholder plus 20 items, the next page fills
                                                                                                                                                        // positions 21 to 40.
                                                                                                                                                        int startIndex = mWatermarkTemplateList.size();
                                                                                                                                                        mWatermarkTemplateList.addAll(list);
                                                                                                                                                        mReqContentPageNumber++;
                                                                                                                                                        if(mWatermarkContentRecyView != null && mWatermarkContentRecyView.getAdapter() != null)
                                                                                                                                                        {
                                                                                                                                                            mWatermarkContentRecyView.getAdapter().notifyItemRangeInserted(startIndex, list.size());
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                    // Cleared only after the list is updated, so the
                                                                                                                                                    // inserted range is in place before another page can
                                                                                                                                                    // start.
                                                                                                                                                    mReqContentIsRunning = false;
                                                                                                                                                }
                                                                                                                                            }
        );
    }

    private void resetWatermarkContentList()
    {
        // Created on first use, so the adapters see an empty list instead of null after the first
        // reset.
        if(mWatermarkTemplateList == null)
        {
            mWatermarkTemplateList = new ArrayList<>();
        }

        mWatermarkTemplateList.clear();
        // Raising the serial invalidates every outstanding request; clearing the flag lets the new
        // tag's request start at once.
        mReqContentSerial++;
        mReqContentIsRunning = false;

        // 只更新，不设置新的Adapter
        if(mWatermarkContentRecyView != null && mWatermarkContentRecyView.getAdapter() != null)
        {
            mWatermarkContentRecyView.getAdapter().notifyDataSetChanged();
        }
    }

    private void selectWatermarkContent()
    {
        // Nothing is selected yet, so there is nothing to report.
        if(mCurrentWatermarkTemplate == null)
        {
            return;
        }

        // The placeholder only forwards to the album callback; no download happens.
        if(-1 == mCurrentWatermarkTemplate.watermarkTemplateId)
        {
            if(mListener != null)
            {
                mListener.onAddWatermarkFromPhoneAlbum();
            }
        }
        else
        {
            // The Handler is bound to the looper of the thread that handles the tap, so the posted
            // block runs back on that thread.
            final Handler handler = new Handler();
            // Local copy, so a later tap that changes the field does not change what this thread
            // downloads and reports.
            final EditWatermarkContent mCurrentWatermarkTemplate = this.mCurrentWatermarkTemplate;
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    String content = "";
                    try
                    {
                        // Glide's downloadOnly(...).get() blocks until the file is in Glide's disk
                        // cache, which is why this runs on a separate thread.
                        File jsonFile = Glide.with(mContext)
                                .load(mCurrentWatermarkTemplate.jsonUrl)
                                .downloadOnly(SimpleTarget.SIZE_ORIGINAL,SimpleTarget.SIZE_ORIGINAL).get();
                        content = FileUtil.readStringFromFile(jsonFile);
                    }catch (Exception e)
                    {
                        // On any download or read failure the content stays empty, so nothing is
                        // posted and the listener is not called.
                        e.printStackTrace();
                    }

                    if(!TextUtils.isEmpty(content))
                    {
                        String json = content;
                        handler.post(() ->
                        {
                            // 收起弹窗
                            setExpand(false);

                            // Size scale defaults to 0.5 and is clamped to 0.2 to 3.0; for example
                            // "5" becomes 3.0 and "0.1" becomes 0.2.
                            float sizeScale = 0.5f;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.sizeScale))
                            {
                                sizeScale = Float.parseFloat(mCurrentWatermarkTemplate.sizeScale);
                                if(sizeScale < 0.2f)
                                {
                                    sizeScale = 0.2f;
                                }
                                else if(sizeScale > 3.0f)
                                {
                                    sizeScale = 3.0f;
                                }
                            }

                            // Spacing defaults to 0.5 and is clamped to 0 to 1.
                            float spacing = 0.5f;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.spacing))
                            {
                                spacing = Float.parseFloat(mCurrentWatermarkTemplate.spacing);
                                if(spacing < 0f)
                                {
                                    spacing = 0f;
                                }
                                else if(spacing > 1.0f)
                                {
                                    spacing = 1.0f;
                                }
                            }

                            // Distance defaults to 0; negatives become 0, and values above 1 keep
                            // only their fractional part, so 2.75 becomes 0.75, 2.0 becomes 0, and
                            // exactly 1.0 stays 1.0.
                            float distance = 0f;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.distance))
                            {
                                distance = Float.parseFloat(mCurrentWatermarkTemplate.distance);
                                if(distance < 0f)
                                {
                                    distance = 0f;
                                }
                                else if(distance > 1.0f)
                                {
                                    distance =  (float) (distance - Math.floor(distance));
                                }
                            }

                            // Rotation defaults to 0; Java's float remainder keeps the sign, so
                            // 450 gives 90 and -450 gives -90.
                            float rotate = 0f;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.rotate))
                            {
                                // 旋转角度对360取余
                                rotate = Float.parseFloat(mCurrentWatermarkTemplate.rotate) % 360;
                            }

                            // Minimum count defaults to 1 and is never below 1.
                            int minimumCount = 1;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.minimumContent))
                            {
                                minimumCount = Integer.parseInt(mCurrentWatermarkTemplate.minimumContent);
                                if(minimumCount < 1)
                                {
                                    minimumCount = 1;
                                }
                            }
                            // Maximum count defaults to 6 and is raised to the minimum when lower;
                            // for example, a minimum of 8 with no maximum gives 8 and 8.
                            int maximumCount = 6;
                            if(!TextUtils.isEmpty(mCurrentWatermarkTemplate.maximumContent))
                            {
                                maximumCount = Integer.parseInt(mCurrentWatermarkTemplate.maximumContent);
                            }
                            if(maximumCount < minimumCount)
                            {
                                maximumCount = minimumCount;
                            }

                            if(mListener != null)
                            {
                                // isFlat becomes true only when the int equals 1; isVip is passed
                                // on as the raw int.
                                mListener.onWatermarkTemplateSelected(json, (1 == mCurrentWatermarkTemplate.isFlat), sizeScale, spacing, distance, rotate, minimumCount, maximumCount, mCurrentWatermarkTemplate.isVip);
                            }
                        });
                    }
                }
            };
            // A new thread is started for each template tap that is not the placeholder.
            thread.start();
        }
    }

    /**
     * Linear search by tag id; returns -1 when there is no list or no match.
     */
    private int watermarkTagIndexById(long id)
    {
        if(mWatermarkTagList == null)
        {
            return -1;
        }

        for(int i = 0; i < mWatermarkTagList.size(); i++)
        {
            if(mWatermarkTagList.get(i).watermarkTemplateTagId == id)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Linear search by template id; searching for -1 finds the placeholder, which lets its
     * selection box state be refreshed like any other item.
     */
    private int watermarkContentIndexById(long id)
    {
        if(mWatermarkTemplateList == null)
        {
            return -1;
        }

        for(int i = 0; i < mWatermarkTemplateList.size(); i++)
        {
            if(mWatermarkTemplateList.get(i).watermarkTemplateId == id)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads the outer class's tag list and current tag directly instead of keeping its own copy.
     */
    class WatermarkTagItemAdatper extends RecyclerView.Adapter<WatermarkTagItemAdatper.ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            return mWatermarkTagList == null ? 0 : mWatermarkTagList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull WatermarkTagItemAdatper.ViewHolder holder, int position)
        {
            // Guards against positions left over after the list was replaced.
            if(mWatermarkTagList == null || position >= mWatermarkTagList.size())
            {
                return;
            }

            EditWatermarkTag tag = mWatermarkTagList.get(position);
            if (tag == null)
            {
                return;
            }

            // Current tag is drawn white, the others grey.
            holder.mTagTextView.setTextColor((mCurrentWatermarkTag != null && tag.watermarkTemplateTagId == mCurrentWatermarkTag.watermarkTemplateTagId) ? Color.WHITE : Color.parseColor("#999999"));
            holder.mTagTextView.setText(tag.name);
            // Tag点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the tag that is already current does nothing, so its loaded pages
                    // are kept.
                    if(mCurrentWatermarkTag != null && tag.watermarkTemplateTagId == mCurrentWatermarkTag.watermarkTemplateTagId)
                    {
                        return;
                    }

                    // Old position is found before the current tag changes, so that row can be
                    // redrawn without its highlight.
                    int oldIndex = -1;
                    if(mCurrentWatermarkTag != null)
                    {
                        oldIndex = watermarkTagIndexById(mCurrentWatermarkTag.watermarkTemplateTagId);
                    }
                    int curIndex = watermarkTagIndexById(tag.watermarkTemplateTagId);
                    // Reset comes before the switch, so any page still loading for the old tag is
                    // ignored.
                    resetWatermarkContentList();
                    mCurrentWatermarkTag = tag;
                    // Only the first tag gets the album placeholder, matching what
                    // updateWatermarkTagAndContent does.
                    if (curIndex == 0)
                    {
                        EditWatermarkContent templateAlbum = new EditWatermarkContent();
                        templateAlbum.watermarkTemplateId = -1;
                        mWatermarkTemplateList.add(templateAlbum);
                    }

                    mReqContentPageNumber = 1;
                    // 请求标签对应的所有内容
                    requestAndUpdateWatermarkContent();

                    // 更新旧的Tag
                    if(oldIndex != -1)
                    {
                        // Redraws the old tag so it loses its highlight.
                        notifyItemChanged(oldIndex);
                    }
                    // 更新新的Tag
                    notifyItemChanged(curIndex);
                }
            });
        }

        @NonNull
        @Override
        public WatermarkTagItemAdatper.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Every tag item gets a fixed 80 by 60 dp size, whatever the layout file declares.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = ScreenUtil.dp2px(80);
            layoutParams.height = ScreenUtil.dp2px(60);
            view.setLayoutParams(layoutParams);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            View      mTagBgView    = null;
            TextView  mTagTextView  = null;

            public ViewHolder(View v)
            {
                super(v);
                mTagBgView = v.findViewById(R.id.view_tag_bg);
                // Background colour and text size are set once per holder rather than on every
                // bind.
                mTagBgView.setBackgroundColor(Color.parseColor("#1F1F1E"));
                mTagTextView = v.findViewById(R.id.txt_tag_name);
                mTagTextView.setTextSize(15);
            }
        }
    }

    class WatermarkContentItemAdatper extends RecyclerView.Adapter<WatermarkContentItemAdatper.ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            // Counts the placeholder too when it is present.
            return mWatermarkTemplateList == null ? 0 : mWatermarkTemplateList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull WatermarkContentItemAdatper.ViewHolder holder, int position)
        {
            if(mWatermarkTemplateList == null || position >= mWatermarkTemplateList.size())
            {
                return;
            }

            EditWatermarkContent template = mWatermarkTemplateList.get(position);
            if (template == null)
            {
                return;
            }

            // The placeholder shows only the album icon; the preview, VIP flag and selection box
            // are hidden because a recycled holder may still show them.
            if(-1 == template.watermarkTemplateId)
            {
                holder.mFromAlbumImageView.setVisibility(View.VISIBLE);
                holder.mIconImageView.setVisibility(View.GONE);
                holder.mVipFlagImageView.setVisibility(View.GONE);
                holder.mSelectBoxView.setVisibility(View.GONE);
            }
            else
            {
                holder.mFromAlbumImageView.setVisibility(View.GONE);
                holder.mIconImageView.setVisibility(View.VISIBLE);
                // Previews skip the memory cache and use Glide's automatic disk cache strategy.
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(mWatermarkContentRecyView)
                        .load(template.previewImgUrl)
                        .apply(options)
                        .into(holder.mIconImageView);
                // Any non-zero isVip shows the VIP flag.
                holder.mVipFlagImageView.setVisibility(template.isVip != 0 ? View.VISIBLE : View.GONE);
                // Selection is matched by id, so it survives list resets and new pages.
                holder.mSelectBoxView.setVisibility((mCurrentWatermarkTemplate != null && mCurrentWatermarkTemplate.watermarkTemplateId == template.watermarkTemplateId) ? View.VISIBLE : View.GONE);
            }
        }

        @NonNull
        @Override
        public WatermarkContentItemAdatper.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark_template, parent, false);
            // Square side is (screen width - 8 dp) / 4 - 8 dp; at 1080 px wide and density 3 that
            // is 1056 / 4 - 24 = 240 px.
            int itemSize = ((ScreenUtil.getRawScreenWidth(mContext) - ScreenUtil.dp2px(8)) / 4) - ScreenUtil.dp2px(8);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            view.setLayoutParams(layoutParams);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mFromAlbumImageView = null;
            ImageView mIconImageView     = null;
            ImageView mVipFlagImageView = null;
            View      mSelectBoxView     = null;

            public ViewHolder(View v)
            {
                super(v);
                mFromAlbumImageView   = v.findViewById(R.id.imgv_watermark_from_album);
                mIconImageView       = v.findViewById(R.id.imgv_watermark_template_icon);
                mVipFlagImageView    = v.findViewById(R.id.imgv_watermark_vip_flag);
                mSelectBoxView      = v.findViewById(R.id.view_watermark_template_select_box);
            }
        }
    }

    class OnWatermarkContentItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnWatermarkContentItemClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder)
        {
            // The adapter position can be negative while the layout is updating, so it is
            // range-checked before use.
            int pos = viewHolder.getAdapterPosition();
            if(mWatermarkTemplateList == null || pos < 0 || pos >= mWatermarkTemplateList.size())
            {
                return;
            }

            EditWatermarkContent template = mWatermarkTemplateList.get(pos);
            if (template == null)
            {
                return;
            }

            // Tapping the selected template again is ignored, but the placeholder is exempt so it
            // can reopen the album each time.
            if(mCurrentWatermarkTemplate != null && mCurrentWatermarkTemplate.watermarkTemplateId == template.watermarkTemplateId && -1 != template.watermarkTemplateId)
            {
                return;
            }

            int oldIndex = -1;
            if(mCurrentWatermarkTemplate != null)
            {
                // Old position is found by id before the current template is replaced, so its
                // selection box can be cleared.
                oldIndex = watermarkContentIndexById(mCurrentWatermarkTemplate.watermarkTemplateId);
            }
            // Set before the notify calls, so the rebinds draw the box on the new item only.
            mCurrentWatermarkTemplate = template;

            if(mWatermarkContentRecyView != null && mWatermarkContentRecyView.getAdapter() != null)
            {
                if(oldIndex != -1)
                {
                    mWatermarkContentRecyView.getAdapter().notifyItemChanged(oldIndex);
                }
                mWatermarkContentRecyView.getAdapter().notifyItemChanged(pos);
            }

            // 回调事件
            selectWatermarkContent();
        }
    }

    /**
     * Implemented by the owner to receive the album request or the chosen template with its
     * clamped parameters.
     */
    public interface OnWatermarkTemplateListener
    {
        void onAddWatermarkFromPhoneAlbum();
        /**
         * template holds the downloaded JSON text; the other values are the defaults or clamped
         * values worked out in selectWatermarkContent.
         */
        void onWatermarkTemplateSelected(String template, boolean isFlat, float sizeScale, float spacing, float distance, float rotate, int minimumCount, int maximumCount, int isVip);
    }
}
