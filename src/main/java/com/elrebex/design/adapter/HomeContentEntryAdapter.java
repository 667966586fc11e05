/*
 * Drives a home feed list whose first row can be an auto-scrolling banner, followed by one row per
 * template category. Each category row holds a horizontal strip of templates fetched by tag. All
 * category rows share one cache keyed by templateTagId, so a recycled row shows a category already
 * loaded without a new request. The adapter's own fields (banners, categories, hasBanner,
 * contentCache, contentClickListener) feed the view holders, and every tap is routed to one
 * OnContentClickListener. setHasBanner does not refresh the list, so it needs to be called before
 * setCategories, setBanners or appendCategories for positions and counts to line up.
 */
package com.elrebex.design.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.model.BannerContent;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignTemplateCategory;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.widget.BannerIndicatorView;
import com.elrebex.design.util.DisplayUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeContentEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than banner or function falls through to a category row.
     */
    private static int functionViewType = 1;
    private static int bannerViewType = 0;
    private static int contentViewType = 2;

    /**
     * Banner row: a ViewPager2 of banners with a bound indicator that advances one page every
     * autoScrollDelay ms through a self-reposting Handler task. The task is paused while the user
     * drags and while the row is off the window.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 bannerPager;
        private BannerListAdapter bannerAdapter;
        private BannerIndicatorView indicatorView;

        /**
         * Tracks the visible page so that auto-scroll continues from wherever the user swiped to,
         * not from where the timer last left it.
         */
        private int currentIndex = 0;
        /**
         * Milliseconds between automatic page advances; it is also the wait after a drag ends or
         * the row reattaches.
         */
        private long autoScrollDelay = 5000;
        private Handler handler;
        private Runnable autoScrollTask;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerPager = itemView.findViewById(R.id.vp_banner);
            indicatorView = itemView.findViewById(R.id.indicator_view);

            bannerAdapter = new BannerListAdapter();
            bannerAdapter.setOnBannerClickListener(new BannerListAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(BannerContent bannerContent) {
                    if (contentClickListener != null) {
                        contentClickListener.onBannerClick(bannerContent);
                    }
                }
            });
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // handler and autoScrollTask are only assigned further down this constructor,
                    // so page callbacks that arrive before then are ignored.
                    if (handler == null || autoScrollTask == null) {
                        return;
                    }

                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // When scrolling is over, start next scheduled auto-scroll
                        handler.removeCallbacks(autoScrollTask);
                        // Removing before posting keeps at most one pending task; without it, each
                        // idle event would start another loop and pages would advance faster and
                        // faster.
                        handler.postDelayed(autoScrollTask, autoScrollDelay);
                    } else if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                        // While dragging, pause auto-scroll
                        handler.removeCallbacks(autoScrollTask);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentIndex = position;
                }
            });
            indicatorView.bindViewPager(bannerPager);

            // 设置banner高度
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Banner height is a fixed fraction of screen width, e.g. 1080 px wide gives (int)
            // 417.6 = 417 px. This relies on the row having been inflated with a parent so that
            // layout params exist.
            layoutParams.height = (int) (DisplayUtils.getScreenWidth(DesignApplication.getInstance()) * 0.3867f);
            itemView.setLayoutParams(layoutParams);

            currentIndex = 0;
            // Auto-scroll
            handler = new Handler();
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    // Wraps past the last page to 0, e.g. with 3 banners the sequence is 0, 1, 2,
                    // 0. The jump back to 0 is not animated (smoothScroll is false), so the pager
                    // does not visibly sweep across every page.
                    currentIndex++;
                    if (currentIndex >= bannerAdapter.getItemCount()) {
                        currentIndex = 0;
                    }
                    bannerPager.setCurrentItem(currentIndex, currentIndex != 0);
                    // Reposts itself, so the loop runs until removeCallbacks is called on the
                    // handler.
                    handler.postDelayed(this, autoScrollDelay);
                }
            };
            // Stops the loop while the row is detached so the handler does not keep paging an
            // off-screen view. On reattach it restarts only if the adapter already has a banner
            // list.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.removeCallbacks(autoScrollTask);
                    if (banners != null) {
                        handler.postDelayed(autoScrollTask, autoScrollDelay);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(autoScrollTask);
                }
            });
        }

        /**
         * Pushes the banners into the pager adapter and sizes the indicator, hiding it when there
         * are 0 or 1 banners. It then restarts the timer so the first advance comes a full delay
         * after binding.
         */
        public void bindBanners(List<BannerContent> banners) {
            if (banners == null) {
                return;
            }

            if (bannerAdapter != null) {
                bannerAdapter.setBanners(banners);
            }

            indicatorView.setCellCount(banners.size());
            if (banners.size() > 1) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }

            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    /**
     * Category row: a title, a tappable header text that reports the whole category, and a
     * horizontal strip of template cards sized to the category's aspect ratio.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView cardView;
        private RecyclerView contentList;

        /**
         * Time of the previous header tap, used to ignore repeat taps within one second.
         */
        private long lastClickTime;
        private int itemWidth;
        /**
         * The category this holder shows now. A network response is applied only if it is still
         * this same object, so a late reply cannot overwrite a row that was recycled for another
         * category.
         */
        private DesignTemplateCategory boundCategory;

        private DesignContentListAdapter contentAdapter;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            cardView = itemView.findViewById(R.id.card_view);
            contentList = itemView.findViewById(R.id.rv_content_list);

            // Each card is 26.4% of the real screen width, e.g. 1080 px gives 285 px.
            itemWidth = (int) (DisplayUtils.getRealScreenWidth(itemView.getContext()) * 0.264f);

            contentList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            contentAdapter = new DesignContentListAdapter();
            contentAdapter.setMode(0);
            contentAdapter.setItemWidth(itemWidth);
            contentAdapter.setOnDesignContentListener(new DesignContentListAdapter.OnDesignContentListener() {
                @Override
                public void onItemClick(DesignContent item, int position) {
                    if (item instanceof DesignTemplateContent) {
                        if (contentClickListener != null) {
                            contentClickListener.onContentClick((DesignTemplateContent) item);
                        }
                    }
                }

                @Override
                public void onActionClick(DesignContent item, int position, int actionType) {

                }
            });
            contentList.setAdapter(contentAdapter);
            contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every card gets 4 dp on each side, with 14 dp before the first card and
                    // after the last card. With a single card the first-card branch wins, so its
                    // right edge stays at 4 dp.
                    outRect.set(DisplayUtils.dpToPx(4.0f), 0, DisplayUtils.dpToPx(4.0f), 0);
                    int position = parent.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.left = DisplayUtils.dpToPx(14.0f);
                    } else if (parent.getAdapter().getItemCount() - 1 == position) {
                        outRect.right = DisplayUtils.dpToPx(14.0f);
                    }
                }
            });
        }

        /**
         * Sizes the strip, sets the title, then fills the strip from the shared cache or, on a
         * miss, shows placeholders and requests the templates. The header click listener is
         * replaced on every bind so that it reports the category bound now.
         */
        public void bindCategory(DesignTemplateCategory category) {
            if (category == null) {
                return;
            }
            boundCategory = category;

            ViewGroup.LayoutParams layoutParams = contentList.getLayoutParams();
            // Strip height is the category height scaled by itemWidth / category.width, plus 4 dp.
            // For example, itemWidth 285 with a 600x800 category gives (int) (800 * 0.475) = 380
            // px, plus 4 dp.
            layoutParams.height = (int) (category.height * (itemWidth / (float) category.width)) + DisplayUtils.dpToPx(4.0f);
            contentList.setLayoutParams(layoutParams);

            titleView.setText(category.name);
            // On a cache miss, five blank items carrying the category size stand in as loading
            // cards. The cache is only filled on success, so rebinding before a response arrives
            // shows placeholders again and sends another request.
            if (contentCache == null || !contentCache.containsKey(category.templateTagId)) {
                List<DesignTemplateContent> loadingList = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    DesignTemplateContent loadingItem = new DesignTemplateContent();
                    loadingItem.width = category.width;
                    loadingItem.height = category.height;
                    loadingList.add(loadingItem);
                }
                if (contentAdapter != null) {
                    contentAdapter.setContents(loadingList);
                }

                ApiManager.getInstance().getTemplateListByTag(category.templateTagId, category.width, category.height, 0, 20)
                        .subscribe(new BaseApiObserver<BaseListResponse<DesignTemplateContent>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onSuccess(BaseListResponse<DesignTemplateContent> designTemplateContentBaseListResponse) {
                                // A failed response or a missing list leaves the placeholder cards
                                // showing; nothing is cached, so the next bind tries again.
                                if (designTemplateContentBaseListResponse == null || !designTemplateContentBaseListResponse.isSucceed() || designTemplateContentBaseListResponse.getResultList() == null) {
                                    return;
                                }

                                List<DesignTemplateContent> resultList = designTemplateContentBaseListResponse.getResultList().getList();
                                if (resultList == null) {
                                    return;
                                }

                                if (contentCache == null) {
                                    contentCache = new HashMap<>();
                                }
                                // The result is cached even when this holder has since been
                                // rebound elsewhere, so the category shows at once the next time
                                // it is bound.
                                contentCache.put(category.templateTagId, resultList);
                                if (contentAdapter != null && boundCategory == category) {
                                    contentAdapter.setContents(resultList);
                                }
                            }
                        });
            } else {
                List<DesignTemplateContent> contents = contentCache.get(category.templateTagId);
                if (contentAdapter != null && contents != null) {
                    contentAdapter.setContents(contents);
                }
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime is updated even for ignored taps, so steady tapping keeps
                    // extending the window. For example, taps at 0, 600, 1300 and 2400 ms fire
                    // only at 0 and 2400. The first tap always fires because lastClickTime starts
                    // at 0.
                    float timeDiff = currentTime - lastClickTime;
                    lastClickTime = currentTime;
                    if (timeDiff < 1000) {
                        return;
                    }

                    if (contentClickListener != null) {
                        contentClickListener.onCategoryClick(category);
                    }
                }
            });
        }
    }

    /**
     * Shortcut row of four fixed entries plus a "more" entry. All five share one click handler and
     * one one-second debounce, and each reports a fixed index through onFunctionClick.
     */
    class FunctionEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView firstEntry;
        private TextView secondEntry;
        private TextView thirdEntry;
        private TextView fourthEntry;
        private LinearLayout moreEntry;

        private long lastClickTime;

        public FunctionEntryViewHolder(@NonNull View itemView) {
            super(itemView);
            firstEntry = itemView.findViewById(R.id.tv_first_entry);
            secondEntry = itemView.findViewById(R.id.tv_second_entry);
            thirdEntry = itemView.findViewById(R.id.tv_third_entry);
            fourthEntry = itemView.findViewById(R.id.tv_fourth_entry);
            moreEntry = itemView.findViewById(R.id.ll_more_entry);

            firstEntry.setOnClickListener(this);
            secondEntry.setOnClickListener(this);
            thirdEntry.setOnClickListener(this);
            fourthEntry.setOnClickListener(this);
            moreEntry.setOnClickListener(this);

            Resources resources = itemView.getResources();
            Drawable drawable = ResourcesCompat.getDrawable(resources,R.drawable.ic_ai_design_entry, null);
            // setCompoundDrawables draws a drawable only within the bounds it already has, so each
            // icon is given a 30 dp square before it is attached above its text.
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(30.0f), DisplayUtils.dpToPx(30.0f));
            firstEntry.setCompoundDrawables(null, drawable, null, null);

            drawable = ResourcesCompat.getDrawable(resources,R.drawable.ic_photo_editor_entry, null);
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(30.0f), DisplayUtils.dpToPx(30.0f));
            secondEntry.setCompoundDrawables(null, drawable, null, null);

            drawable = ResourcesCompat.getDrawable(resources,R.drawable.ic_design_entry, null);
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(30.0f), DisplayUtils.dpToPx(30.0f));
            thirdEntry.setCompoundDrawables(null, drawable, null, null);

            drawable = ResourcesCompat.getDrawable(resources,R.drawable.ic_virtual_model_entry, null);
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(30.0f), DisplayUtils.dpToPx(30.0f));
            fourthEntry.setCompoundDrawables(null, drawable, null, null);

            ImageView imageView = itemView.findViewById(R.id.iv_video_entry);
            // Glide decodes the drawable resource as a GIF, so it animates in iv_video_entry; the
            // same resource is the placeholder.
            Glide.with(itemView.getContext()).asGif()
                    .placeholder(R.drawable.icon_vip_default)
                    .load(Integer.valueOf(R.drawable.icon_vip_default))
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            float timeDiff = currentTime - lastClickTime;
            lastClickTime = currentTime;
            if (timeDiff < 1000) {
                return;
            }

            // The index mapping is: first 0, second 1, third 2, fourth 3, more 4. Any other view
            // stays at -1 and produces no callback.
            int id = -1;
            if (firstEntry == v) {
                id = 0;
            } else if (moreEntry == v){
                id = 4;
            } else if (secondEntry == v) {
                id = 1;
            } else if (thirdEntry == v) {
                id = 2;
            } else if (fourthEntry == v) {
                id = 3;
            }

            if (contentClickListener != null && id != -1) {
                contentClickListener.onFunctionClick(id);
            }
        }
    }

    /**
     * Receives every banner, category, template and shortcut tap from all holders; when it is
     * null, taps are dropped.
     */
    private OnContentClickListener contentClickListener;
    /**
     * When true, position 0 is the banner and every category sits one position later than its
     * index in categories.
     */
    private boolean hasBanner;
    private List<BannerContent> banners;
    private List<DesignTemplateCategory> categories;

    // templateTagId -> contentList
    private Map<Long, List<DesignTemplateContent>> contentCache;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // A view type other than banner or function inflates a category row.
        if (bannerViewType == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_banner, parent, false);
            return new BannerViewHolder(itemView);
        } else if (functionViewType == viewType){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_function_entry, parent, false);
            return new FunctionEntryViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_category_item, parent, false);
            return new CategoryViewHolder(itemView);
        }
    }

    /**
     * Rows whose data is not set yet (no banners, no categories) stay unbound. Category positions
     * are shifted past the banner, and range-checked, before indexing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            if (banners == null) {
                return;
            }
            ((BannerViewHolder)holder).bindBanners(banners);
        } else if (holder instanceof CategoryViewHolder) {
            if (categories == null) {
                return;
            }

            if (hasBanner) {
                // For example, with a banner, adapter position 3 shows categories.get(2).
                position -= 1;
            }
            if (position >= 0 && position < categories.size()) {
                ((CategoryViewHolder)holder).bindCategory(categories.get(position));
            }
        }
    }

    /**
     * Does not notify the RecyclerView, so call it before supplying data, or refresh afterwards.
     */
    public void setHasBanner(boolean hasBanner) {
        this.hasBanner = hasBanner;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with a banner is a banner row; every other position reports the category
        // type.
        int itemType = contentViewType;
        if (hasBanner && position == 0) {
            itemType = bannerViewType;
        }

        return itemType;
    }

    @Override
    public int getItemCount() {
        // One row per category, plus one for the banner, e.g. 5 categories with a banner gives 6.
        int count = categories == null ? 0 : categories.size();
        if (hasBanner) {
            count += 1;
        }

        return count;
    }

    /**
     * Copies into an adapter-owned list, so later changes to the caller's list are not seen. Null
     * is ignored, while an empty list clears all rows.
     */
    public void setCategories(List<DesignTemplateCategory> categories) {
        if (categories == null) {
            return;
        }

        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        this.categories.clear();
        this.categories.addAll(categories);

        notifyDataSetChanged();
    }

    public void setOnContentClickListener(OnContentClickListener clickListener) {
        this.contentClickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and rebinds everything, which also reloads the
     * banner pager. Null is ignored.
     */
    public void setBanners(List<BannerContent> banners) {
        if (banners == null) {
            return;
        }

        this.banners = banners;
        notifyDataSetChanged();
    }

    /**
     * Adds rows without rebinding existing ones. For example, with a banner and 3 categories, 2
     * new ones are inserted at positions 4 and 5. Null is ignored.
     */
    public void appendCategories(List<DesignTemplateCategory> categories) {
        if (categories == null) {
            return;
        }

        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        // Adapter position of the first new category, after the optional banner
        int startPosition = this.categories.size() + (hasBanner ? 1 : 0);
        this.categories.addAll(categories);

        notifyItemRangeInserted(startPosition, categories.size());
    }

    /**
     * Only empties the cache; rows already on screen keep their templates until rebound, at which
     * point they fetch again.
     */
    public void clearContentCache() {
        if (contentCache == null) {
            return;
        }

        contentCache.clear();
    }

    /**
     * Callbacks raised by the holders. onFunctionClick receives the shortcut index 0–4.
     */
    public interface OnContentClickListener {
        void onBannerClick(BannerContent bannerContent);
        void onCategoryClick(DesignTemplateCategory category);
        void onContentClick(DesignTemplateContent content);
        void onFunctionClick(int id);
    }
}
