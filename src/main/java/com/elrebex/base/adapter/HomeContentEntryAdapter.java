/*
 * Feeds the home screen's vertical RecyclerView with up to three kinds of rows: an optional
 * auto-playing banner pager first, then one function-menu row, then one row per template category.
 * Every position calculation depends on mBannerVisible, so getItemCount, getItemViewType,
 * onBindViewHolder and addTemplateCategorys all apply the same offset of 2 (banner shown) or 1
 * (banner hidden). The outer adapter owns the data lists, the banner layout settings and a
 * template cache keyed by tag id, and the inner view holders read those fields directly when
 * created or bound. Clicks from all rows go to one OnContentClickListener.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.widget.BannerIndicatorView;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页内容适配器：Banner、功能列表、模板分类
 */
public class HomeContentEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 视图类型
    private static int VIEW_TYPE_BANNER_LIST = 0;
    /**
     * Compared with the viewType argument in onCreateViewHolder; the three values must stay
     * distinct because any unknown type falls through to the template-category layout.
     */
    private static int VIEW_TYPE_FUNCTION_LIST = 1;
    private static int VIEW_TYPE_TEMPLATE_CATEGORY = 2;

    /**
     * Only replaced through setFunctionInfos while the limited display mode is active; passed
     * as-is to the function row on every bind.
     */
    private List<FunctionContent> mFunctionList;

    // 模板缓存池 key:tagId value：模板列表
    private Map<Long, List<DesignTemplateContent>> mTemplateCachePool;
    /**
     * Holds one entry per category row, in display order; a row's index here is its adapter
     * position minus the banner/function offset.
     */
    private List<DesignTemplateCategory> mTemplateCategoryList;
    /**
     * Stays null until setBannerInfos gets a non-null list, and while null the banner row is left
     * unbound.
     */
    private List<BannerContent> mBannerList;

    /**
     * Shared by all view holders; each holder checks it for null at click time, so it can be set
     * or replaced after rows already exist.
     */
    private OnContentClickListener mContentClickListener;

    // Banner是否需要展示
    private boolean mBannerVisible;
    // Banner的左外边距
    private int mBannerLeftMargin = 0;
    // Banner的上外边距
    private int mBannerTopMargin = 0;
    // Banner的右外边距
    private int mBannerRightMargin = 0;
    // Banner的下外边距
    private int mBannerBottomMargin = 0;
    // Banner的圆角
    private int mBannerRoundCornerRadius;
    // Banner真实的展示高度
    private int mBannerDisplayHeight = 0;

    // 功能菜单显示的方式：仅显示常用的功能 或 展开所有功能
    private int mFunctionDisplayMode = FUNCTION_DISPLAY_LIMITED_LIST;
    // 功能菜单显示的高度
    private int mFunctionDisplayHeight = 0;
    // 功能菜单显示的方式
    public static int FUNCTION_DISPLAY_LIMITED_LIST = 0;
    /**
     * Paired with FUNCTION_DISPLAY_LIMITED_LIST: the limited mode shows the horizontal
     * RecyclerView of mFunctionList, the expand mode shows the fixed grid of function views
     * instead.
     */
    public static int FUNCTION_DISPLAY_EXPAND_ALL = 1;

    /**
     * Appends categories and announces only the new range, so existing rows keep their state; a
     * null list is ignored, an empty one inserts nothing.
     */
    public void addTemplateCategorys(List<DesignTemplateCategory> list) {
        if(list == null) {
            return;
        }

        if(mTemplateCategoryList == null) {
            mTemplateCategoryList = new ArrayList<>();
        }

        // The start index is computed before addAll so it points at the first new row. Example: 3
        // categories already present with the banner shown gives 3 + 2 = 5, so the new rows occupy
        // adapter positions 5 onward.
        int insertStartIndex = mTemplateCategoryList.size();
        if(mBannerVisible) {
            insertStartIndex += 2;
        } else {
            insertStartIndex += 1;
        }
        mTemplateCategoryList.addAll(list);
        notifyItemRangeInserted(insertStartIndex, list.size());
    }

    /**
     * Empties the tag-id cache so the next bind of each category row shows placeholders again and
     * issues a fresh request; does nothing if no response has yet created the map.
     */
    public void clearTemplateCachePool() {
        if(mTemplateCachePool == null) {
            return;
        }

        mTemplateCachePool.clear();
    }

    /**
     * Set when a banner row is constructed, so it reads 0 until the RecyclerView has created that
     * row.
     */
    public int getBannerDisplayHeight() {
        return mBannerDisplayHeight;
    }

    /**
     * Filled in by a post queued from the function row's constructor, so it reads 0 until that row
     * exists and its post has run.
     */
    public int getFunctionDisplayHeight() {
        return mFunctionDisplayHeight;
    }

    /**
     * The function row is always counted, the banner row only when visible, plus one row per
     * category. Example: 4 categories with the banner shown gives 6.
     */
    @Override
    public int getItemCount() {
        int templateCategorySize = mTemplateCategoryList == null ? 0 : mTemplateCategoryList.size();
        if(mBannerVisible) {
            return templateCategorySize + 2;
        } else {
            return templateCategorySize + 1;
        }
    }

    /**
     * Positions before the category rows are fixed: with the banner, 0 is banner and 1 is
     * functions; without it, 0 is functions. Every later position is a category row.
     */
    @Override
    public int getItemViewType(int position) {
        if(mBannerVisible) {
            if(position == 0) {
                return VIEW_TYPE_BANNER_LIST;
            } else if(1 == position){
                return VIEW_TYPE_FUNCTION_LIST;
            } else {
                return VIEW_TYPE_TEMPLATE_CATEGORY;
            }
        } else {
            if(position == 0) {
                return VIEW_TYPE_FUNCTION_LIST;
            } else {
                return VIEW_TYPE_TEMPLATE_CATEGORY;
            }
        }
    }

    /**
     * Dispatches on the holder's class rather than the position, then converts the position into a
     * category index only for category rows.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BannerListViewHolder) {
            // Without banner data the row stays as created and auto-play never starts, because
            // the loop is only posted once banners have been bound.
            if(mBannerList == null) {
                return;
            }

            ((BannerListViewHolder)holder).bindData(mBannerList);
        } else if(holder instanceof FunctionListViewHolder) {
            FunctionListViewHolder functionListViewHolder = (FunctionListViewHolder)holder;
            // The current display mode is passed on each bind, so a mode changed through
            // setFunctionDisplayMode shows up the next time this row is rebound.
            functionListViewHolder.bindData(mFunctionDisplayMode, mFunctionList);
        } else if(holder instanceof TemplateCategoryViewHolder) {
            if(mTemplateCategoryList == null) {
                return;
            }

            // Example: with the banner shown, position 2 maps to category index 0; with it hidden,
            // position 1 maps to index 0.
            int index = position;
            if(mBannerVisible) {
                index -= 2;
            } else {
                index -= 1;
            }

            // Guards against positions that no longer match the list, such as a bind arriving
            // between a list change and the matching notify.
            if(index < 0 || index >= mTemplateCategoryList.size()) {
                return;
            }

            ((TemplateCategoryViewHolder)holder).bindData(mTemplateCategoryList.get(index));
        }
    }

    /**
     * Each holder wires its own child adapters and listeners in its constructor, so that setup
     * runs once per created row, not per bind.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(VIEW_TYPE_BANNER_LIST == viewType) {
            // banner列表
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_banner, parent, false);
            holder = new BannerListViewHolder(view);
        } else if(VIEW_TYPE_FUNCTION_LIST == viewType) {
            // 功能列表
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_function, parent, false);
            holder = new FunctionListViewHolder(view);
        } else {
            // 模板分类
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_template_category, parent, false);
            holder = new TemplateCategoryViewHolder(view);
        }
        return holder;
    }

    /**
     * Replaces the banner list and rebinds everything; null is ignored so an earlier list is kept.
     */
    public void setBannerInfos(List<BannerContent> bannerList) {
        if(bannerList == null) {
            return;
        }

        mBannerList = bannerList;
        notifyDataSetChanged();
    }

    /**
     * Only stored here; a banner row copies these values into its pager adapter when it is
     * constructed, so they must be set before the first banner row is created.
     */
    public void setBannerMarginInfos(int left, int top, int right, int bottom) {
        mBannerLeftMargin = left;
        mBannerTopMargin = top;
        mBannerRightMargin = right;
        mBannerBottomMargin = bottom;
    }

    /**
     * Like the margins, read only when a banner row is constructed, so later changes do not reach
     * an existing banner row.
     */
    public void setBannerRoundCornerRadius(int radius) {
        mBannerRoundCornerRadius = radius;
    }

    /**
     * Changes the position offset used by every row calculation but triggers no notify, so it
     * should be set before data is supplied or followed by a full refresh.
     */
    public void setBannerVisible(boolean visible) {
        mBannerVisible = visible;
    }

    /**
     * Stored for the next bind of the function row; no notify is issued here.
     */
    public void setFunctionDisplayMode(int mode) {
        mFunctionDisplayMode = mode;
    }

    /**
     * Accepted only in limited mode and only when non-null; in expand mode the call is dropped and
     * the previous list is kept.
     */
    public void setFunctionInfos(List<FunctionContent> functionList) {
        if(FUNCTION_DISPLAY_LIMITED_LIST == mFunctionDisplayMode && functionList != null) {
            mFunctionList = functionList;
            notifyDataSetChanged();
        }
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        mContentClickListener = listener;
    }

    /**
     * Replaces the category list in place, reusing the same ArrayList instance, and rebinds every
     * row; null leaves the current categories untouched.
     */
    public void setTemplateCategorys(List<DesignTemplateCategory> list) {
        if(list == null) {
            return;
        }

        if(mTemplateCategoryList == null) {
            mTemplateCategoryList = new ArrayList<>();
        }

        mTemplateCategoryList.clear();
        mTemplateCategoryList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Hosts the banner ViewPager2 with an indicator and drives a timed auto-advance loop that is
     * paused while the user drags or the row is detached.
     */
    class BannerListViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 mBannerVp;
        private BannerIndicatorView mBannerIndicator;
        private BannerListAdapter mBannerListAdapter;

        // 循环播放
        private int mLoopIndex = 0;
        /**
         * Handler and Runnable are created together in the constructor and never replaced, so the
         * removeCallbacks/postDelayed pairs below always target the same pending loop step.
         */
        private Handler mLoopHandler;
        private Runnable mLoopRunnable;
        // 循环播放间隔
        private long mLoopDelayMills = 5 * 1000;

        /**
         * Reads the outer adapter's corner radius and margins once here, and fixes the row height
         * from the screen width.
         */
        public BannerListViewHolder(@NonNull View itemView) {
            super(itemView);

            mBannerVp = itemView.findViewById(R.id.viewpagerBanner);
            mBannerIndicator = itemView.findViewById(R.id.bannerIndicator);
            mBannerListAdapter = new BannerListAdapter();
            // Snapshot of the outer settings at creation time; this pager adapter keeps these
            // values even if the outer setters are called later.
            mBannerListAdapter.setBannerRoundCornerRadius(mBannerRoundCornerRadius);
            mBannerListAdapter.setBannerMarginInfos(mBannerLeftMargin, mBannerTopMargin, mBannerRightMargin, mBannerBottomMargin);
            mBannerListAdapter.setOnBannerClickListener(new BannerListAdapter.OnBannerClickListener() {
                @Override
                public void onBannerItemClick(BannerContent content) {
                    if(mContentClickListener != null) {
                        mContentClickListener.onBannerContentClick(content);
                    }
                }
            });
            mBannerVp.setAdapter(mBannerListAdapter);
            // The page callback coordinates manual swipes with the auto loop.
            mBannerVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Page events can fire before the loop objects are created further down in
                    // this constructor, so they are skipped until both exist.
                    if(mLoopHandler == null || mLoopRunnable == null) {
                        return;
                    }

                    // After any scroll settles, the pending step is cancelled and rescheduled, so
                    // the next auto advance always comes a full interval after the last movement.
                    if(ViewPager2.SCROLL_STATE_IDLE == state) {
                        mLoopHandler.removeCallbacks(mLoopRunnable);
                        mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
                    } else if(ViewPager2.SCROLL_STATE_DRAGGING == state) {
                        // Dragging cancels the pending step so the timer cannot move the page
                        // under the user's finger; it is restarted when the scroll returns to
                        // idle.
                        mLoopHandler.removeCallbacks(mLoopRunnable);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Keeps the loop counter in step with manual swipes, so auto play continues
                    // from the page the user left it on.
                    mLoopIndex = position;
                }
            });
            // Bound after the pager adapter is set.
            mBannerIndicator.bindWithViewPager(mBannerVp);

            // Relies on the inflated view already carrying layout params, which inflating with a
            // parent and attachToRoot false provides.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int width = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());
            // Fixed aspect ratio from screen width. Example: a 1080 px wide screen gives 1080 ×
            // 0.3867 = 417.6, truncated to 417 px.
            layoutParams.height = (int) (width * 0.3867f);
            itemView.setLayoutParams(layoutParams);
            // Published to the outer adapter so callers can read the banner height through
            // getBannerDisplayHeight.
            mBannerDisplayHeight = layoutParams.height;

            // 循环播放，每次自动滚动一个item
            mLoopIndex = 0;
            // Created on the constructing thread, which for view holders is the main thread, so
            // loop steps run where views may be touched.
            mLoopHandler = new Handler();
            mLoopRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around at the end. Example: with 3 banners, index 2 becomes 3, which
                    // is not below 3, so it resets to 0 and the pager jumps back without
                    // animation.
                    mLoopIndex++;
                    if(mLoopIndex >= mBannerListAdapter.getItemCount()) {
                        mLoopIndex = 0;
                    }
                    // 回到0位置时不平滑滚动
                    mBannerVp.setCurrentItem(mLoopIndex, mLoopIndex != 0);
                    // Each step schedules the next one itself, so the loop runs until
                    // removeCallbacks is called on detach, on drag, or before a reschedule.
                    mLoopHandler.postDelayed(this, mLoopDelayMills);
                }
            };
            // Ties the loop to window attachment so a row scrolled off screen or recycled stops
            // posting steps.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Restarts only when banners have been bound, so an empty pager is never
                    // advanced.
                    if(mBannerListAdapter.getItemCount() > 0) {
                        mLoopHandler.removeCallbacks(mLoopRunnable);
                        mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mLoopHandler.removeCallbacks(mLoopRunnable);
                }
            });
        }

        /**
         * Pushes the banners to the pager, sizes the indicator and restarts the loop; a null list
         * changes nothing.
         */
        public void bindData(List<BannerContent> list) {
            if(list == null) {
                return;
            }

            if(mBannerListAdapter != null) {
                mBannerListAdapter.setBannerList(list);
            }
            // The indicator cell count always tracks the list size, even when the indicator is
            // hidden below.
            mBannerIndicator.setCellCount(list.size());
            // 只有当BannerCount大于1的时候才需要显示指示器
            if(list.size() > 1) {
                mBannerIndicator.setVisibility(View.VISIBLE);
            } else {
                mBannerIndicator.setVisibility(View.GONE);
            }

            // 播放
            mLoopHandler.removeCallbacks(mLoopRunnable);
            // Cancel-then-post ensures rebinding never leaves two pending loop steps.
            mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
        }
    }

    /**
     * Shows the function menu in one of two forms, a horizontal list or a fixed expanded grid, and
     * turns taps on the grid into FunctionContent events.
     */
    class FunctionListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Banner 下方的功能列表
        private RecyclerView mFunctionRecyView;
        private FunctionListAdapter mFunctionListAdapter;

        // 展开所有功能所需的控件
        private LinearLayout mFunctionExpandLayout;
        /**
         * Grid tiles; several features have both a tile and a text entry, and which one shows
         * depends on the feature switches checked in the constructor.
         */
        private FrameLayout mImageEditLayout;
        private FrameLayout mAICreatorLayout;
        private FrameLayout mAIMattingLayout0;
        private FrameLayout mAIMattingLayout;
        private FrameLayout mIDPhotoLayout;
        private FrameLayout mEliminateLayout;
        private FrameLayout mHDLayout;
        private FrameLayout mSpliceLayout;
        private FrameLayout mAddTextLayout;
        private FrameLayout mAddWmkLayout;
        private FrameLayout mAIExpandLayout;

        private TextView mRemoveWmkTxtView;
        private TextView mIDPhotoTxtView;
        private TextView mSpliceTxtView;
        private TextView mDailySigninTxtView;
        private TextView mMaterialCollectTxtView;
        private TextView mStickerTxtView;
        private TextView mAddTextTxtView;
        private TextView mAddWmkTxtView;
        private TextView mCropTxtView;
        private TextView mMarkTxtView;
        private TextView mAddFrameTxtView;
        private TextView mFormatConvertTxtView;
        private TextView mModifyDimensionTxtView;

        /**
         * Shared by every grid view in this row, so a tap on any entry blocks taps on all of them
         * for the debounce window.
         */
        private long mLastClickTime = 0;

        /**
         * Finds and wires all grid views, applies the feature switches and builds the horizontal
         * list; everything here runs once per created row.
         */
        public FunctionListViewHolder(@NonNull View itemView) {
            super(itemView);

            mFunctionRecyView = itemView.findViewById(R.id.recyv_function_list);
            mFunctionExpandLayout = itemView.findViewById(R.id.llayout_function_expand_content);
            mImageEditLayout = itemView.findViewById(R.id.flayout_image_edit);
            mAICreatorLayout = itemView.findViewById(R.id.flayout_ai_creator);
            mAIMattingLayout0 = itemView.findViewById(R.id.flayout_ai_matting0);
            mAIMattingLayout = itemView.findViewById(R.id.flayout_ai_matting);
            mIDPhotoLayout = itemView.findViewById(R.id.flayout_idphoto);
            mEliminateLayout = itemView.findViewById(R.id.flayout_eliminate);
            mHDLayout = itemView.findViewById(R.id.flayout_hd);
            mSpliceLayout = itemView.findViewById(R.id.flayout_splice);
            mAddTextLayout = itemView.findViewById(R.id.flayout_addtext);
            mAddWmkLayout = itemView.findViewById(R.id.flayout_addwmk);
            mAIExpandLayout = itemView.findViewById(R.id.flayout_ai_expand);
            mRemoveWmkTxtView = itemView.findViewById(R.id.txt_remove_wmk);
            mIDPhotoTxtView = itemView.findViewById(R.id.txt_idphoto);
            mSpliceTxtView = itemView.findViewById(R.id.txt_splice);
            mDailySigninTxtView = itemView.findViewById(R.id.txt_daily_signin);
            mMaterialCollectTxtView = itemView.findViewById(R.id.txt_material_collect);
            mStickerTxtView = itemView.findViewById(R.id.txt_sticker);
            mAddTextTxtView = itemView.findViewById(R.id.txt_add_text);
            mAddWmkTxtView = itemView.findViewById(R.id.txt_addwmk);
            mCropTxtView = itemView.findViewById(R.id.txt_crop);
            mMarkTxtView = itemView.findViewById(R.id.txt_mark);
            mAddFrameTxtView = itemView.findViewById(R.id.txt_add_frame);
            mFormatConvertTxtView = itemView.findViewById(R.id.txt_format_convert);
            mModifyDimensionTxtView = itemView.findViewById(R.id.txt_modify_dimension);

            // Every grid entry routes to the single onClick below, which identifies the tapped
            // view by reference.
            mImageEditLayout.setOnClickListener(this);
            mAICreatorLayout.setOnClickListener(this);
            mAIMattingLayout0.setOnClickListener(this);
            mAIMattingLayout.setOnClickListener(this);
            mIDPhotoLayout.setOnClickListener(this);
            mEliminateLayout.setOnClickListener(this);
            mHDLayout.setOnClickListener(this);
            mSpliceLayout.setOnClickListener(this);
            mAddTextLayout.setOnClickListener(this);
            mAddWmkLayout.setOnClickListener(this);
            mAIExpandLayout.setOnClickListener(this);

            mRemoveWmkTxtView.setOnClickListener(this);
            mIDPhotoTxtView.setOnClickListener(this);
            mSpliceTxtView.setOnClickListener(this);
            mDailySigninTxtView.setOnClickListener(this);
            mMaterialCollectTxtView.setOnClickListener(this);
            mStickerTxtView.setOnClickListener(this);
            mAddTextTxtView.setOnClickListener(this);
            mAddWmkTxtView.setOnClickListener(this);
            mCropTxtView.setOnClickListener(this);
            mMarkTxtView.setOnClickListener(this);
            mAddFrameTxtView.setOnClickListener(this);
            mFormatConvertTxtView.setOnClickListener(this);
            mModifyDimensionTxtView.setOnClickListener(this);

            // The AI switch decides which of the paired entries appear: a tile made INVISIBLE
            // still keeps its grid cell, while a text entry set to GONE gives up its space.
            if(AppConfigManager.getInstance().enableAI()) {
                // AI创作
                mAICreatorLayout.setVisibility(View.VISIBLE);
                // AI抠图
                mAIMattingLayout0.setVisibility(View.GONE);
                mAIMattingLayout.setVisibility(View.VISIBLE);
                // 证件照
                mIDPhotoLayout.setVisibility(View.INVISIBLE);
                // 证件照标题显示
                mIDPhotoTxtView.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
            } else {
                // AI创作
                mAICreatorLayout.setVisibility(View.INVISIBLE);
                // AI抠图
                mAIMattingLayout0.setVisibility(View.VISIBLE);
                mAIMattingLayout.setVisibility(View.INVISIBLE);

                // Without AI, the locale decides whether the ID-photo tile or the add-text tile
                // takes the visible slot, and the other feature moves to its text entry.
                if(AppUtil.isForeignLocale()) {
                    // 证件照
                    mIDPhotoLayout.setVisibility(View.INVISIBLE);
                    // 证件照标题隐藏
                    mIDPhotoTxtView.setVisibility(View.GONE);
                    mAddTextLayout.setVisibility(View.VISIBLE);
                    mAddTextTxtView.setVisibility(View.GONE);
                } else {
                    // 证件照
                    mIDPhotoLayout.setVisibility(View.VISIBLE);
                    // 证件照标题隐藏
                    mIDPhotoTxtView.setVisibility(View.GONE);
                    mAddTextLayout.setVisibility(View.INVISIBLE);
                    mAddTextTxtView.setVisibility(View.VISIBLE);
                }
            }

            // 是否支持AI高清
            if(AppConfigManager.getInstance().enableAIEnhancer()) {
                // AI高清
                mHDLayout.setVisibility(View.VISIBLE);
                // 水印
                mAddWmkLayout.setVisibility(View.INVISIBLE);
                mAddWmkTxtView.setVisibility(View.VISIBLE);
            } else {
                // AI高清
                mHDLayout.setVisibility(View.INVISIBLE);
                // 水印
                mAddWmkLayout.setVisibility(View.VISIBLE);
                mAddWmkTxtView.setVisibility(View.GONE);
            }

            // 是否支持AI扩图
            if(AppConfigManager.getInstance().enableAIExpand()) {
                // AI扩图
                mAIExpandLayout.setVisibility(View.VISIBLE);
                mSpliceLayout.setVisibility(View.INVISIBLE);
                mSpliceTxtView.setVisibility(View.VISIBLE);
            } else {
                mAIExpandLayout.setVisibility(View.INVISIBLE);
                mSpliceLayout.setVisibility(View.VISIBLE);
                mSpliceTxtView.setVisibility(View.GONE);
            }

            // 是否支持一键去水印
            mRemoveWmkTxtView.setVisibility(AppConfigManager.getInstance().enableAIRemoveWmk() ? View.VISIBLE : View.GONE);

            // 签到功能海外版隐藏
            mDailySigninTxtView.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
            // 格式转换功能海外版隐藏
            mFormatConvertTxtView.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
            // 素材收藏功能暂时隐藏
            mMaterialCollectTxtView.setVisibility(View.GONE);

            // Horizontal, non-reversed list used only in limited display mode.
            mFunctionRecyView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mFunctionListAdapter = new FunctionListAdapter();
            // List taps are forwarded unchanged and are not debounced, unlike taps on the expanded
            // grid.
            mFunctionListAdapter.setOnFunctionClickListener(new FunctionListAdapter.OnFunctionClickListener() {
                @Override
                public void onFunctionItemClick(FunctionContent content) {
                    if(mContentClickListener != null) {
                        mContentClickListener.onFunctionContentClick(content);
                    }
                }
            });
            // 一屏展示5个，Item宽度为屏幕宽度/5减去dp2px(6)
            mFunctionListAdapter.setItemViewWidth(ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication()) / 5 - ScreenUtil.dp2px(6));
            // Example width: on a 1080 px screen each item is 1080 / 5 = 216 px minus the pixel
            // size of 6dp, leaving room for the 2dp gaps on each side added below.
            mFunctionRecyView.setAdapter(mFunctionListAdapter);

            // 设置间隔
            mFunctionRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every item gets the same 2dp on its left and right and no vertical offset.
                    outRect.set(ScreenUtil.dp2px(2), 0, ScreenUtil.dp2px(2), 0);
                }
            });

            // Posted so the height is read after layout; reading it directly in the constructor
            // would give 0.
            itemView.post(() -> mFunctionDisplayHeight = itemView.getHeight());
        }

        /**
         * Limited mode with a null list returns early and leaves the row's visibility as it was;
         * any mode value other than the two constants does nothing.
         */
        public void bindData(int mode, List<FunctionContent> list) {
            if(FUNCTION_DISPLAY_LIMITED_LIST == mode) {
                if(list == null) {
                    return;
                }

                mFunctionRecyView.setVisibility(View.VISIBLE);
                mFunctionExpandLayout.setVisibility(View.GONE);
                if(mFunctionListAdapter != null) {
                    mFunctionListAdapter.setFunctionList(list);
                }
            } else if(FUNCTION_DISPLAY_EXPAND_ALL == mode) {
                // Expand mode ignores the list entirely and only swaps visibility, since the grid
                // content is fixed.
                mFunctionRecyView.setVisibility(View.GONE);
                mFunctionExpandLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps the tapped view to a function type and forwards a new FunctionContent with an empty
         * string and 0 as its other arguments.
         */
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - mLastClickTime;
            // The timestamp is updated even when the tap is then ignored, so taps kept under one
            // second apart are all dropped after the first. The first tap always passes because
            // the stored time starts at 0.
            mLastClickTime = currentTime;
            if(interval < 1000) {
                return;
            }

            // Stays null for a view not matched below, in which case nothing is forwarded.
            FunctionContent functionContent = null;
            if(v == mImageEditLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_PSPHOTO, "", 0);
            } else if(v == mAICreatorLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_AI_CREATOR, "", 0);
            } else if(v == mAIMattingLayout || v == mAIMattingLayout0) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_MATTING, "", 0);
            } else if(v == mEliminateLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_ELIMINATE, "", 0);
            } else if(v == mHDLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_HD, "", 0);
            } else if(v == mSpliceLayout || v == mSpliceTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_PICTURE_PUZZLE, "", 0);
            } else if(v == mAIExpandLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_AI_EXPAND, "", 0);
            } else if(v == mRemoveWmkTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_REMOVE_WATERMARK, "", 0);
            } else if(v == mIDPhotoTxtView || v == mIDPhotoLayout) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_IDPHOTO, "", 0);
            } else if(v == mDailySigninTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_DAILY_SIGNIN, "", 0);
            } else if(v == mMaterialCollectTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_EXTRACT_MATERIAL, "", 0);
            } else if(v == mStickerTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_STICKER, "", 0);
            } else if(v == mAddWmkLayout || v == mAddWmkTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_WATERMARK, "", 0);
            } else if(v == mAddTextLayout || v == mAddTextTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_TEXT, "", 0);
            } else if(v == mMarkTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_MARK, "", 0);
            } else if(v == mAddFrameTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_FRAME, "", 0);
            } else if(v == mCropTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_CROP, "", 0);
            } else if(v == mFormatConvertTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_FORMAT_CONVERT, "", 0);
            } else if(v == mModifyDimensionTxtView) {
                functionContent = new FunctionContent(FunctionManager.FUNCTION_TYPE_MODIFY_DIMENSION, "", 0);
            }

            // Both checks are needed: an unmatched view yields null, and no listener may be
            // registered yet.
            if(functionContent != null && mContentClickListener != null) {
                mContentClickListener.onFunctionContentClick(functionContent);
            }
        }
    }

    /**
     * Shows one category's title, a "view all" link and a horizontal strip of templates, filling
     * the strip from the shared cache or from a network request.
     */
    class TemplateCategoryViewHolder extends RecyclerView.ViewHolder {
        // 标题
        private TextView mTitleTxtView;
        // 查看全部
        private TextView mViewAllTxtView;
        // 模板列表
        private RecyclerView mTemplateRecyView;
        // 模板列表Item的宽度
        private int mTemplateItemWidth;
        // 模板列表的Adapter
        private DesignContentListAdapter mTemplateListAdapter;
        /**
         * Separate from the function row's debounce, so each category row throttles its own "view
         * all" taps.
         */
        private long mViewAllLastClickTime;
        // 当前绑定的分类
        private DesignTemplateCategory mBoundCategory;

        /**
         * Sets up the strip once; the per-category work such as height, title and data happens in
         * bindData.
         */
        public TemplateCategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mViewAllTxtView = itemView.findViewById(R.id.txt_view_all);
            mTemplateRecyView = itemView.findViewById(R.id.recyv_template_list);
            // 模板列表Item的宽度为0.264倍屏幕宽度
            mTemplateItemWidth = (int)(ScreenUtil.getRawScreenWidth(itemView.getContext()) * 0.264f);
            // Item width is fixed per row at creation, so the strip height computed in bindData
            // stays consistent with it.
            mTemplateRecyView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mTemplateListAdapter = new DesignContentListAdapter();
            mTemplateListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_HOME);
            mTemplateListAdapter.setItemViewWidth(mTemplateItemWidth);
            // Only template items are forwarded; other DesignContent types are ignored, and
            // operation clicks are not handled here.
            mTemplateListAdapter.setOnDesignContentListener(new DesignContentListAdapter.OnDesignContentListener() {
                @Override
                public void onDesignContentClick(DesignContent content, int position) {
                    if(content instanceof DesignTemplateContent) {
                        if(mContentClickListener != null) {
                            mContentClickListener.onTemplateContentClick((DesignTemplateContent)content);
                        }
                    }
                }

                @Override
                public void onDesignOperateClick(DesignContent content, int position, int operateType) {
                }
            });
            mTemplateRecyView.setAdapter(mTemplateListAdapter);

            // 设置间隔，首尾两项外侧留14dp
            mTemplateRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every item gets 4dp on each side, then the outer side of the first and last
                    // item is widened to 14dp.
                    int left = ScreenUtil.dp2px(4);
                    int right = ScreenUtil.dp2px(4);
                    outRect.set(left, 0, right, 0);

                    // Which side counts as outer flips under right-to-left layout, so the first
                    // item's 14dp goes on its right there.
                    int childPosition = parent.getChildAdapterPosition(view);
                    boolean isRTL = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    // A strip with a single item matches this first branch only, so only its
                    // leading side gets 14dp.
                    if(childPosition == 0) {
                        if(!isRTL) {
                            outRect.left = ScreenUtil.dp2px(14);
                        } else {
                            outRect.right = ScreenUtil.dp2px(14);
                        }
                    } else if(parent.getAdapter().getItemCount() - 1 == childPosition) {
                        if(!isRTL) {
                            outRect.right = ScreenUtil.dp2px(14);
                        } else {
                            outRect.left = ScreenUtil.dp2px(14);
                        }
                    }
                }
            });
        }

        /**
         * Binds a category, possibly to a recycled row that showed another category; a null
         * category leaves the row showing its previous content.
         */
        public void bindData(DesignTemplateCategory category) {
            if(category == null) {
                return;
            }
            // Recorded before any request so a response arriving later can tell whether this row
            // still shows the category it was requested for.
            mBoundCategory = category;

            // 设置模板列表的高度
            ViewGroup.LayoutParams layoutParams = mTemplateRecyView.getLayoutParams();
            // 高度等于Item的高度加上4dp
            layoutParams.height = (int)(category.height * (mTemplateItemWidth / (float)category.width)) + ScreenUtil.dp2px(4);
            mTemplateRecyView.setLayoutParams(layoutParams);

            // Type 2 categories get a suffix on the title; other types show the name alone.
            String title = category.name;
            if(2 == category.templateType) {
                title += " | H5";
            }
            mTitleTxtView.setText(title);

            // Cache hit: the list is shown at once and no request is issued, so rebinding a
            // category row is cheap after its first successful load.
            if(mTemplateCachePool != null && mTemplateCachePool.containsKey(category.templateTagId)) {
                // 从缓存池获取模板列表
                List<DesignTemplateContent> list = mTemplateCachePool.get(category.templateTagId);
                // A null value stored under the key leaves whatever the strip already shows.
                if(mTemplateListAdapter != null && list != null) {
                    mTemplateListAdapter.setContentList(list);
                }
            } else {
                // 先用五个占位模板填充
                List<DesignTemplateContent> list = new ArrayList<>();
                // The five placeholders copy the category's width and height, so they take the
                // same size as the real items that replace them.
                for(int i = 0; i < 5; i++) {
                    DesignTemplateContent content = new DesignTemplateContent();
                    content.width = category.width;
                    content.height = category.height;
                    list.add(content);
                }
                if(mTemplateListAdapter != null) {
                    mTemplateListAdapter.setContentList(list);
                }

                // 请求网络数据
                ApiListener listener = new ApiListener<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        // Failed or empty responses leave the placeholders in place and cache
                        // nothing, so the next bind of this category requests again.
                        if(response != null && response.isSucceed() && response.getResultList() != null) {
                            List<DesignTemplateContent> list = response.getResultList().getList();
                            if(list == null) {
                                return;
                            }

                            // The cache is created lazily by the first successful response and is
                            // shared by all category rows.
                            if(mTemplateCachePool == null) {
                                mTemplateCachePool = new HashMap<>();
                            }
                            // Cached even if this row has since moved on, so the category's next
                            // bind uses the cached list without a new request.
                            mTemplateCachePool.put(category.templateTagId, list);
                            // Identity check against the captured category: if the row was
                            // recycled for another category while the request was in flight, that
                            // row's content is left alone.
                            if(mTemplateListAdapter != null && mBoundCategory == category) {
                                mTemplateListAdapter.setContentList(list);
                            }
                        }
                    }
                };
                // Only types 1 and 2 issue a request; any other type keeps the placeholders.
                int type = category.templateType;
                if(1 == type) {
                    // UI模板
                    Api.getInstance().getTemplateListV2(category.templateTagId, category.width, category.height, 0, 20).subscribe(listener);
                } else if(2 == type) {
                    // H5模板
                    Api.getInstance().getH5TemplateList(category.templateTagId, category.width, category.height, 0, 20).subscribe(listener);
                }
            }

            // A new listener is set on each bind so the click reports the category currently
            // bound, not one captured at creation.
            mViewAllTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    long interval = currentTime - mViewAllLastClickTime;
                    mViewAllLastClickTime = currentTime;
                    if(interval < 1000) {
                        return;
                    }

                    if(mContentClickListener != null) {
                        mContentClickListener.onTemplateCategroyClick(category);
                    }
                }
            });
        }
    }

    /**
     * Receives every click from the home rows; implementations get the item already resolved from
     * the row's data.
     */
    public interface OnContentClickListener {
        /**
         * Called with the banner item the pager adapter reports as tapped.
         */
        void onBannerContentClick(BannerContent content);

        /**
         * Called both from the horizontal list, with the list's own item, and from the expanded
         * grid, with a newly built item carrying only a function type.
         */
        void onFunctionContentClick(FunctionContent content);

        /**
         * Called from a category row's "view all" link, with at least one second between reported
         * taps.
         */
        void onTemplateCategroyClick(DesignTemplateCategory category);

        /**
         * Called only for items that are DesignTemplateContent, which can include the placeholder
         * items shown before data arrives.
         */
        void onTemplateContentClick(DesignTemplateContent content);
    }
}
