/*
 * Builds a home-screen list with an optional banner row, a fixed row of shortcut buttons, and then
 * one row per template group. When banner data is set, adapter positions are the banner at 0, the
 * entries at 1 and groups from 2; without it, the entries are at 0 and groups start at 1. The
 * banner holder runs a self-reposting auto-scroll task on the main looper. Each group holder
 * fetches its templates by tag id and stores the response in an adapter-wide cache, so a rebinding
 * reuses it instead of asking again. Banner and template clicks go to listeners set on the
 * adapter; the entry and "more" buttons launch screens directly.
 */
package com.elrebex.design.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.activity.EditActivity;
import com.elrebex.design.activity.MattingActivity;
import com.elrebex.design.activity.TemplateActivity;
import com.elrebex.design.c.Api;
import com.elrebex.design.c.ApiCallHelper;
import com.elrebex.design.h.CacheManager;
import com.elrebex.design.h.DensityHelper;
import com.elrebex.design.h.ToastUtils;
import com.elrebex.design.response.BannerListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.response.TemplateGroupModel;
import com.elrebex.design.response.TemplateModel;
import com.elrebex.design.ui.popupWindow.PhotoPickerPopup;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.BannerIndicatorView;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignTemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The banner and entry rows also return these constants from getItemId as their stable ids.
     */
    private final int VIEW_TYPE_BANNER = 0;
    private final int VIEW_TYPE_TEMPLATE_GROUP = 1;
    private final int VIEW_TYPE_ENTRY = 2;

    /**
     * Groups in display order; a group's adapter position is its index plus 1, or plus 2 when a
     * banner row exists.
     */
    private final List<TemplateGroupModel.ListBean> templateGroups = new ArrayList<>();
    /**
     * Shared by every group holder and keyed by template tag id; onResponse fills it and
     * bindTemplateGroup reads it. Nothing in this class removes entries, so replacing the groups
     * keeps earlier responses.
     */
    private final Map<Long,TemplateModel> templateModelCache = new HashMap<>();

    /**
     * Null means there is no banner row; non-null adds a row at the top and shifts every other
     * position down by one.
     */
    private BannerListResponse bannerData;


    private DesignPagerBannerAdapter.OnBannerClickListener bannerClickListener;
    private OnTemplateItemClickListener templateClickListener;

    public DesignTemplateListAdapter() {
        // Stable ids let RecyclerView match existing holders to rows across the full refreshes
        // this adapter issues.
        setHasStableIds(true);
    }

    /**
     * 添加模板分组
     */
    public void addTemplateGroups(List<TemplateGroupModel.ListBean> templateGroups){
        this.templateGroups.addAll(templateGroups);
        // Appended groups go to the end, but the whole list is refreshed rather than just the
        // inserted range.
        notifyDataSetChanged();
    }

    public void setBannerData(BannerListResponse bannerData) {
        this.bannerData = bannerData;
        // Setting or clearing the banner shifts every position, so only a full refresh is correct
        // here.
        notifyDataSetChanged();
    }

    public void setTemplateGroups(List<TemplateGroupModel.ListBean> templateGroups) {
        // Replaces the list contents; the cache in templateModelCache is left as it is.
        this.templateGroups.clear();
        this.templateGroups.addAll(templateGroups);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per group plus the entry row, plus the banner when present; e.g. 3 groups give 5
        // rows with a banner and 4 without.
        if(bannerData != null){
            return templateGroups.size() + 2;
        }

        return templateGroups.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Fixed rows get constant ids; only group rows fall through to a tag-based id.
        int itemViewType = getItemViewType(position);
        if(itemViewType == VIEW_TYPE_BANNER){
            return VIEW_TYPE_BANNER;
        } else if(itemViewType == VIEW_TYPE_ENTRY){
            return VIEW_TYPE_ENTRY;
        }

        if(bannerData != null){
            // With a banner, position 2 maps to group index 0.
            return templateGroups.get(position - 2).getTemplateTagId();
        }

        return templateGroups.get(position - 1).getTemplateTagId();
    }

    @Override
    public int getItemViewType(int position) {
        // Banner only exists at position 0, and only when banner data is set.
        if(position == 0 && bannerData != null){
            return VIEW_TYPE_BANNER;
        } else if((position == 1 && bannerData != null) || (position == 0)) {
            return VIEW_TYPE_ENTRY;
        }
        return VIEW_TYPE_TEMPLATE_GROUP;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Entry holders need no binding because their content comes entirely from the layout and
        // constructor.
        if(holder instanceof TemplateGroupViewHolder){
            if(bannerData != null){
                ((TemplateGroupViewHolder)holder).bindTemplateGroup(templateGroups.get(position - 2));
            }else
            {
                ((TemplateGroupViewHolder)holder).bindTemplateGroup(templateGroups.get(position - 1));
            }
        }else if(holder instanceof BannerViewHolder){
            ((BannerViewHolder)holder).bindBanners(bannerData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_BANNER){
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_banner,parent,false);

            ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
            // Banner height follows screen width at a fixed ratio, e.g. a 1080 px wide screen
            // gives 417 px.
            layoutParams.height = (int) (DensityHelper.getScreenWidth(parent.getContext()) * 0.3867F);
            layoutView.setLayoutParams(layoutParams);

            return new BannerViewHolder(layoutView);
        }

        if(viewType == VIEW_TYPE_ENTRY){
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry_design,parent,false);
            return new EntryViewHolder(layoutView);
        }

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_design_home,parent,false);
        return new TemplateGroupViewHolder(layoutView);
    }

    public void setOnBannerClickListener(DesignPagerBannerAdapter.OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setOnDesignTemplateItemClickListener(OnTemplateItemClickListener templateClickListener) {
        this.templateClickListener = templateClickListener;
    }

    public interface OnTemplateItemClickListener{
        void onTemplateItemClick(ITemplateModel templateModel);
    }

    /**
     * Hosts a ViewPager2 of banners with an indicator and forwards page clicks to the adapter's
     * banner listener.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder implements DesignPagerBannerAdapter.OnBannerClickListener{
        private final ViewPager2 viewPager;
        private final BannerIndicatorView indicatorView;
        private final DesignPagerBannerAdapter bannerAdapter = new DesignPagerBannerAdapter();
        /**
         * Posting to the main looper keeps the scroll task on the UI thread, where it may touch
         * the pager.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final BannerAutoScrollTask autoScrollTask = new BannerAutoScrollTask();
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            viewPager = (ViewPager2)itemView.findViewById(R.id.viewPager);
            indicatorView = itemView.findViewById(R.id.ll_cell_gallery_indicator);

            viewPager.setAdapter(bannerAdapter);
            indicatorView.attachViewPager(viewPager);

            bannerAdapter.setOnBannerClickListener(this);

            // Auto-scroll only runs while the row is attached, so rows scrolled off screen stop
            // paging.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first keeps at most one pending post of the task.
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask,5000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(autoScrollTask);
                }
            });

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    // Idle follows both a user swipe and the task's own animated scroll;
                    // removeCallbacks drops the repost from run(), so only one post stays pending
                    // and the countdown restarts from 5 s.
                    if(state == ViewPager2.SCROLL_STATE_IDLE){
                        handler.removeCallbacks(autoScrollTask);
                        handler.postDelayed(autoScrollTask,5000);
                    }

                    // A user drag pauses auto-scroll until the pager settles again.
                    if(state == ViewPager2.SCROLL_STATE_DRAGGING){
                        handler.removeCallbacks(autoScrollTask);
                    }
                }
            });
        }

        public void bindBanners(BannerListResponse banners){
            // Null data or a null list leaves whatever the pager showed before.
            if(banners == null || banners.getList() == null){
                return;
            }

            // Indicator cells are set to the banner count before the pages change so both stay in
            // step.
            indicatorView.setCellCount(banners.getList().size());
            bannerAdapter.setBanners(banners.getList());
            handler.removeCallbacks(autoScrollTask);
            // Each rebind restarts the 5 s countdown.
            handler.postDelayed(autoScrollTask,5000);

            // A single banner needs no indicator.
            if(banners.getList().size() > 1){
                indicatorView.setVisibility(View.VISIBLE);
            }else{
                indicatorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBannerClick(int position, BannerListResponse.ListBean bannerInfo) {
            // Forwards only when the adapter has a listener; otherwise the click is dropped.
            if(bannerClickListener != null){
                bannerClickListener.onBannerClick(position,bannerInfo);
            }
        }

        private class BannerAutoScrollTask implements Runnable{
            /**
             * This counter is taken from the pager's current item at each step.
             */
            int currentPosition = 0;
            @Override
            public void run() {
                currentPosition = viewPager.getCurrentItem();
                currentPosition ++;
                // Wraps past the last page: with 3 banners, page 2 becomes 3, which is not below
                // 3, so it goes back to 0. With no banners it also lands on 0.
                if(currentPosition >= bannerAdapter.getItemCount()){
                    currentPosition = 0;
                }
                // Forward steps animate; the jump back to the first page does not.
                viewPager.setCurrentItem(currentPosition,currentPosition != 0);
                // Reposts itself, so it repeats every 5 s until a drag, a rebind or a detach
                // removes it.
                handler.postDelayed(autoScrollTask,5000);
            }
        }
    }

    /**
     * Shows one group as a title, a horizontal list of templates and a "more" button, loading
     * templates on bind unless the cache already holds them.
     */
    class TemplateGroupViewHolder extends RecyclerView.ViewHolder implements ApiCallHelper.ApiCallback, DesignCommonAdapter.OnCommonTemplateClickListener, View.OnClickListener {
        private TextView titleView;
        private RecyclerView templateRecyclerView;
        private DesignCommonAdapter templateAdapter;
        private TemplateGroupModel.ListBean templateGroup;
        private TextView moreButton;
        /**
         * Marks the latest request; callbacks from any other call, such as one from an earlier
         * binding of this recycled holder, are ignored.
         */
        private Call<BaseResponse<TemplateModel>> pendingCall;
        /**
         * Set before a request so the matching response is applied; cleared once data is shown, so
         * a later callback cannot overwrite it.
         */
        private boolean isLoading;
        /**
         * pageIndex and pageSize are not changed in this class, so each request asks for page 1
         * with 20 items.
         */
        private int pageIndex = 1;
        private int pageSize = 20;

        public TemplateGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_group_title);
            templateRecyclerView = itemView.findViewById(R.id.rv_template);

            //初始化模板布局
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            templateRecyclerView.setLayoutManager(linearLayoutManager);
            templateAdapter = new DesignCommonAdapter();
            templateAdapter.setItemConfig(DesignCommonAdapter.defaultItemConfig());
            templateAdapter.setHasStableIds(true);
            templateRecyclerView.setAdapter(templateAdapter);
            RecyclerViewItemDecoration recyclerViewItemDecoration = new RecyclerViewItemDecoration();
            recyclerViewItemDecoration.setSpacing(DensityHelper.dp2px(16));
            templateRecyclerView.addItemDecoration(recyclerViewItemDecoration);
            templateAdapter.setOnTemplateItemClickListener(this);

            moreButton = itemView.findViewById(R.id.tv_more);
            moreButton.setOnClickListener(this);
        }

        private void requestTemplates() {
            // The group's item width and height go along with the tag id and paging values.
            pendingCall = Api.getInstance().getService().getTemplatesByTag(templateGroup.getTemplateTagId(), templateGroup.getItemViewWidth(), templateGroup.getItemViewHeight(), pageIndex, pageSize);
            // The tag id is also passed as the callback tag so onResponse can store the result
            // under that id.
            ApiCallHelper.enqueue(pendingCall, this, templateGroup.getTemplateTagId(),false);
        }

        public void bindTemplateGroup(TemplateGroupModel.ListBean templateGroup){
            this.templateGroup = templateGroup;
            titleView.setText(templateGroup.getName());

            int newWidth = templateGroup.getItemViewWidth();
            int newHeight = templateGroup.getItemViewHeight();

            // Each template item is 0.264 of the screen width.
            int itemWidth = (int) (DensityHelper.getScreenWidth(DesignApplication.getInstance()) * 0.264F);
            int paddingBottom = itemView.getPaddingBottom();
            ViewGroup.LayoutParams layoutParams1 = itemView.getLayoutParams();
            // Row height is the item image height scaled to itemWidth, plus bottom padding, 30 dp
            // and 13 dp. E.g. itemWidth 285 and a 300x400 group give 400 / (300/285) = 380 px
            // before the additions.
            layoutParams1.height = (int) (newHeight /
                    (newWidth * 1f / itemWidth)+paddingBottom + DensityHelper.dp2px(30) + DensityHelper.dp2px(13));
            Log.d("DesignCommonAdapter2:"+templateGroup.getName(),layoutParams1.width + "," +layoutParams1.height);
            itemView.setLayoutParams(layoutParams1);

            long templateGroupId = templateGroup.getTemplateTagId();
            // The cache is keyed by the same tag id that onResponse stores under.
            TemplateModel templateModel = templateModelCache.get(templateGroupId);

            // isLoading goes true before the cache check so a fresh request's response is
            // accepted.
            isLoading = true;
            if(templateModel == null){
                requestTemplates();
            }else {
                // On a cache hit no request is made, and clearing the flag makes a still-running
                // earlier call for this holder be dropped when it answers.
                isLoading = false;
                templateAdapter.setTemplates(templateModel.getList());
            }
        }

        @Override
        public void onTemplateClick(int where, int subPosition, ITemplateModel templateItem) {
            if(templateClickListener != null){
                templateClickListener.onTemplateItemClick(templateItem);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == moreButton){
                // Opens the template search with the group's search name.
                TemplateActivity.launchWithSearch(itemView.getContext(),templateGroup.getSearchName(),1);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t, Object tag) {
            // Only the latest request's failure shows a toast.
            if(call == pendingCall){
                ToastUtils.show("获取模板分类失败");
            }
        }

        @Override
        public void onResponse(Call call, Response response, Object responseBody, Object tag) {
            if(call == pendingCall){
                // Ignores a response that arrives after the holder already showed cached data.
                if(!isLoading){
                    return;
                }
                isLoading = false;
                TemplateModel templateModel = (TemplateModel)responseBody;
                templateAdapter.setTemplates(templateModel.getList());

                // Unboxes the tag id passed in requestTemplates.
                long templateGroupId = (long)tag;
                templateModelCache.put(templateGroupId,templateModel);
            }
        }
    }

    /**
     * Static because it uses no adapter state; every action starts from the clicked view's
     * context.
     */
    static class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView editPhotoEntry;
        private TextView allTemplatesEntry;
        private TextView editTemplateEntry;
        private TextView tipEntry;
        private TextView mattingEntry;
        private TextView searchTagEntry;
        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            editPhotoEntry = itemView.findViewById(R.id.tv_edit_photo);
            allTemplatesEntry = itemView.findViewById(R.id.tv_all_template);
            editTemplateEntry = itemView.findViewById(R.id.tv_edit_template);
            tipEntry = itemView.findViewById(R.id.tv_tip);
            mattingEntry = itemView.findViewById(R.id.tv_matting);
            searchTagEntry = itemView.findViewById(R.id.tv_search);

            editPhotoEntry.setOnClickListener(this);
            allTemplatesEntry.setOnClickListener(this);
            editTemplateEntry.setOnClickListener(this);
            mattingEntry.setOnClickListener(this);
            searchTagEntry.setOnClickListener(this);

            // setCompoundDrawables uses the drawable's bounds, so each icon is given a 30 dp
            // square before it is set.
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_design_origin_img_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            editPhotoEntry.setCompoundDrawables(null,drawable,null,null);

            drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_design_more_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            allTemplatesEntry.setCompoundDrawables(null,drawable,null,null);

            drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_design_templdate_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            editTemplateEntry.setCompoundDrawables(null,drawable,null,null);

            drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_design_binding_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            tipEntry.setCompoundDrawables(null,drawable,null,null);

            drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_mate_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            mattingEntry.setCompoundDrawables(null,drawable,null,null);

            drawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_design_more_template_menu,null);
            drawable.setBounds(0,0,DensityHelper.dp2px(30), DensityHelper.dp2px(30));
            searchTagEntry.setCompoundDrawables(null,drawable,null,null);
        }

        @Override
        public void onClick(View v) {
            // Matting: pick a photo, check its size, hand the bitmap over through CacheManager,
            // then open MattingActivity.
            if(v == mattingEntry){
                PhotoPickerPopup.show(v, 2);
                PhotoPickerPopup.getInstance().setOnSelectPhotoListener(new PhotoPickerPopup.OnPhotoSelectedListener() {
                    @Override
                    public void onPopupDismissed(PhotoPickerPopup photoPickerPopup) {

                    }

                    @Override
                    public void onPhotoSelected(String path, int width, int height, boolean isOriginal) {
                        // Only read the image size first to reject oversized pictures
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path,options);
                        // Either side over 5000 px is rejected, e.g. 6000x4000, and nothing is
                        // decoded in full.
                        if(options.outWidth > 5000 || options.outHeight > 5000){
                            ToastUtils.show("图片过大");
                            return;
                        }
                        // The bitmap is handed over under a fixed CacheManager key rather than
                        // through the intent.
                        Bitmap b = BitmapFactory.decodeFile(path);
                        CacheManager.getInstance().put("KEY_MATTING_BITMAP",b);
                        // The cast needs the view's context to be an Activity; the result comes
                        // back to it with request code 3003.
                        Intent intent = new Intent(v.getContext(), MattingActivity.class);
                        ((Activity)v.getContext()).startActivityForResult(intent, 3003);
                    }
                });
            }else if(v == allTemplatesEntry){
                TemplateActivity.launch(v.getContext());
            }else if(v == editPhotoEntry || v == editTemplateEntry){
                // Both edit entries share one picker; the callback compares v to choose template
                // or photo editing.
                PhotoPickerPopup.show(v, 2);
                PhotoPickerPopup.getInstance().setOnSelectPhotoListener(new PhotoPickerPopup.OnPhotoSelectedListener() {
                    @Override
                    public void onPopupDismissed(PhotoPickerPopup photoPickerPopup) {

                    }

                    @Override
                    public void onPhotoSelected(String path, int width, int height, boolean isOriginal) {
                        if(v == editTemplateEntry){
                            EditActivity.launchTemplateEdit(v.getContext(),path);
                        }else if(v == editPhotoEntry){
                            EditActivity.launchPhotoEdit(v.getContext(),path);
                        }
                    }
                });
            }else if(v == searchTagEntry){
                // The search query is the entry's own label text.
                TemplateActivity.launchWithSearch(v.getContext(),searchTagEntry.getText().toString(),1);
            }
        }
    }
}
