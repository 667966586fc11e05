/*
 * Shows design contents as cards in a RecyclerView, where an item with ID -1 becomes a square "new
 * create" tile instead of a card. Callers fill and change the list through the set, add, remove
 * and update methods. Each of these edits the adapter's own list in place and sends the narrowest
 * RecyclerView notification it can. Most lookups match the concrete ID by linear scan, while
 * selection matches the plain ID. The inner ViewHolder reads the adapter's current display source,
 * item width, select mode and selected IDs on every bind. Card clicks are debounced per holder and
 * forwarded with an operate type to one optional listener; setDisplaySource does not refresh rows,
 * so it belongs before the first bind.
 */
package com.elrebex.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.glide.GlideTransparentTransformation;
import com.elrebex.base.glide.GlideVipWaterMarkFormation;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DesignContentListAdapter extends RecyclerView.Adapter<DesignContentListAdapter.ViewHolder> {

    // 调用该Adapter的地方
    public static final int DISPLAY_SOURCE_HOME = 0; // 主页
    /**
     * The sources count up from 0 to 4 by chaining on the previous constant. bindData compares
     * only against WORKS and COLLECTS, so HOME, TEMPLATE_SEARCH and TEMPLATE_CREATE all bind cards
     * the same way.
     */
    public static final int DISPLAY_SOURCE_TEMPLATE_SEARCH = DISPLAY_SOURCE_HOME + 1; // 模板搜索界面
    public static final int DISPLAY_SOURCE_TEMPLATE_CREATE = DISPLAY_SOURCE_TEMPLATE_SEARCH + 1; // 新建页面
    public static final int DISPLAY_SOURCE_WORKS = DISPLAY_SOURCE_TEMPLATE_CREATE + 1; // 作品列表
    public static final int DISPLAY_SOURCE_COLLECTS = DISPLAY_SOURCE_WORKS + 1; // 收藏列表

    /**
     * Created lazily by the first set or add call and null until then, which getItemCount reports
     * as zero rows. Every mutator edits this one list, so notified positions index it directly.
     */
    private List<DesignContent> mContentList;
    /**
     * Optional; while it is null, every click on a card or its controls is dropped after the
     * debounce check.
     */
    private OnDesignContentListener mDesignContentListener;
    // 当前适配器的显示来源
    private int mDisplaySource = -1;
    /**
     * Card width in pixels. It is used for both sides of the square new-create tile and, minus
     * 4dp, as the preview width. It stays 0 until setItemViewWidth is called.
     */
    private int mItemViewWidth = 0;
    // 是否显示选择View
    private boolean mHasSelectView = false;
    // 被选中的ID列表
    private List<Long> mSelectedIDList;

    /**
     * Starts with no list, no listener, no selection and display source -1, which matches none of
     * the source constants.
     */
    public DesignContentListAdapter() {
    }

    /**
     * Returns the index of the first item whose concrete ID matches, or -1 when the list is null
     * or has no match. Every caller checks for -1 before touching the list.
     */
    private int positionByConcreteID(long concreteID) {
        if (mContentList == null) {
            return -1;
        }

        int position = -1;
        for (int i = 0; i < mContentList.size(); i++) {
            DesignContent content = mContentList.get(i);
            if (concreteID == content.getConcreteID()) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * 添加模板列表
     *
     * @param contentList
     */
    public void addContentList(List<? extends DesignContent> contentList) {
        // A null argument is ignored, leaving the current rows and sending no notification.
        if (contentList == null) {
            return;
        }

        if (mContentList == null) {
            mContentList = new ArrayList<>();
        }

        // The old size is read before addAll because it is the first inserted position. With 10
        // items and 5 added, rows 10 to 14 are announced as inserted and rows 0 to 9 are not
        // rebound.
        int preCount = mContentList.size();
        mContentList.addAll(contentList);
        notifyItemRangeInserted(preCount, contentList.size());
    }

    /**
     * 清除选中的ID列表
     */
    public void clearSelectedIDList() {
        // Without a list nothing was ever selected, so there is nothing to clear or redraw.
        if (mSelectedIDList == null) {
            return;
        }

        mSelectedIDList.clear();
        // A full refresh is used because the removed IDs are not mapped back to row positions.
        notifyDataSetChanged();
    }

    /**
     * 获取当前内容列表
     *
     * @return
     */
    public List<DesignContent> getContentList() {
        // Returns the adapter's own list rather than a copy, and null before any set or add. Edits
        // made through it are not announced to the RecyclerView.
        return mContentList;
    }

    @Override
    public int getItemCount() {
        return mContentList == null ? 0 : mContentList.size();
    }

    /**
     * 根据ConcreteID移除
     *
     * @param concreteID
     */
    public void removeContentByConcreteID(long concreteID) {
        // Only the first item with this concrete ID is removed. An unknown ID changes nothing.
        int position = positionByConcreteID(concreteID);
        if (position == -1) {
            return;
        }
        mContentList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position past the end leaves the holder showing whatever it last bound.
        if (mContentList == null || position >= mContentList.size()) {
            return;
        }

        DesignContent content = mContentList.get(position);
        // Null entries are skipped, so a recycled holder keeps the previous item's views for such
        // a row.
        if (content != null) {
            holder.bindData(content);
        }
    }

    /**
     * 刷新指定的内容
     *
     * @param content
     */
    public void updateContent(DesignContent content) {
        // Matches on concrete ID and puts the passed object into that slot, so later reads see the
        // new instance. With no match or no list, nothing is notified.
        int position = -1;
        if (mContentList != null) {
            for (int i = 0; i < mContentList.size(); i++) {
                DesignContent oldContent = mContentList.get(i);
                if (content.getConcreteID() == oldContent.getConcreteID()) {
                    position = i;
                    mContentList.set(position, content);
                    break;
                }
            }
        }

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The parent is passed so the card gets the parent's layout params, but attachToRoot is
        // false because RecyclerView attaches the view itself.
        View itemView = layoutInflater.inflate(R.layout.item_design_content,
                parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * 设置内容列表
     *
     * @param contentList
     */
    public void setContentList(List<? extends DesignContent> contentList) {
        // Null is ignored and keeps the current rows, while an empty list clears them all.
        if (contentList == null) {
            return;
        }

        if (mContentList == null) {
            mContentList = new ArrayList<>();
        }

        // Clearing and then copying with addAll keeps the adapter's own list instance. Adding to
        // or removing from the caller's list afterwards does not change the rows.
        mContentList.clear();
        mContentList.addAll(contentList);
        notifyDataSetChanged();
    }

    /**
     * 设置内容是否选中，选中的判断以ID为标准
     *
     * @param designContentID
     * @param selected
     */
    public void setContentSelected(long designContentID, boolean selected) {
        // Created on first use, so selections can be recorded even before any content is set.
        if (mSelectedIDList == null) {
            mSelectedIDList = new ArrayList<>();
        }

        // 已包含并且标识不选中，即去除；未包含并且标识选中，即添加；其余不处理
        if (mSelectedIDList.contains(designContentID) && !selected) {
            // The argument is a primitive long, so Java boxes it and picks remove(Object) over
            // remove(int). The ID is removed by value, never treated as an index. contains also
            // compares boxed Long values with equals.
            mSelectedIDList.remove(designContentID);
        } else if (!mSelectedIDList.contains(designContentID) && selected) {
            mSelectedIDList.add(designContentID);
        } else {
            // The ID is already in the requested state, so nothing is redrawn.
            return;
        }

        // The selection stays recorded without a list, and the first later bind of a matching item
        // shows it.
        if (mContentList == null) {
            return;
        }

        // Matches on getID, not the concrete ID used elsewhere, and redraws only the first
        // matching row.
        for (int i = 0; i < mContentList.size(); i++) {
            DesignContent content = mContentList.get(i);
            if (designContentID == content.getID()) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 设置当前适配器的显示来源
     *
     * @param displaySource
     */
    public void setDisplaySource(int displaySource) {
        // Only stores the value. Rows already on screen keep their old layout until something
        // rebinds them.
        this.mDisplaySource = displaySource;
    }

    /**
     * 是否需要选择View
     *
     * @param hasSelectView
     */
    public void setHasSelectView(boolean hasSelectView) {
        // Every card's select icon depends on this flag, so all rows are rebound.
        mHasSelectView = hasSelectView;
        notifyDataSetChanged();
    }

    /**
     * 设置显示的控件宽度
     *
     * @param width
     */
    public void setItemViewWidth(int width) {
        // Both the new-create tile and the preview size come from this width at bind time, hence
        // the full rebind.
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setOnDesignContentListener(OnDesignContentListener listener) {
        // Replacing or clearing the listener takes effect on the next click, since the holders
        // read this field when clicked.
        mDesignContentListener = listener;
    }

    /**
     * 根据ConcreteID刷新收藏状态
     *
     * @param concreteID
     */
    public void updateContentCollectByConcreteID(long concreteID, boolean isCollect) {
        // The found item is changed in place, and its row is redrawn only when the flag actually
        // differs. Repeated calls with the same value cost nothing.
        int position = positionByConcreteID(concreteID);
        if (position == -1) {
            return;
        }

        DesignContent content = mContentList.get(position);
        if (content.isCollect() != isCollect) {
            content.setCollect(isCollect);
            notifyItemChanged(position);
        }
    }

    /**
     * 根据ConcreteId更新内容编辑状态
     *
     * @param concreteID
     * @param editState
     */
    public void updateContentEditStateByConcreteID(long concreteID, int editState) {
        int position = positionByConcreteID(concreteID);
        if (position == -1) {
            return;
        }

        DesignContent content = mContentList.get(position);
        // Same pattern as the collect update: mutate in place and redraw only on a real change.
        if (content.getEditState() != editState) {
            content.setEditState(editState);
            notifyItemChanged(position);
        }
    }

    /**
     * 根据ConcreteId更新内容名字
     *
     * @param concreteID
     * @param designName
     */
    public void updateContentNameByConcreteID(long concreteID, String designName) {
        int position = positionByConcreteID(concreteID);
        if (position == -1) {
            return;
        }

        DesignContent content = mContentList.get(position);
        // TextUtils.equals handles null on either side and treats two nulls as equal, so a null
        // name set twice does not redraw.
        if (!TextUtils.equals(content.getName(), designName)) {
            content.setName(designName);
            notifyItemChanged(position);
        }
    }

    /**
     * 刷新视频生成数据，进而刷新界面数据
     *
     * @param videoID
     * @param coverUrl
     * @param videoUrl
     * @param videoInfo
     */
    public void updateVideoInfoByVideoID(long videoID, String coverUrl, String videoUrl,
                                         JsonObject videoInfo, int generateStatus, long finishTimeStamp) {
        // An empty list returns early, and so does a null one.
        if (mContentList == null || mContentList.isEmpty()) {
            return;
        }

        int position = -1;
        for (int i = 0; i < mContentList.size(); i++) {
            DesignContent designContent = mContentList.get(i);
            // Only DesignWorksContent items with a non-empty item list take part. Only the first
            // entry of that list, cast to DesignWorksItem, is compared with the video ID.
            if (designContent instanceof DesignWorksContent) {
                DesignWorksContent designWorksContent = (DesignWorksContent) designContent;
                if (designContent.getItemList() == null || designContent.getItemList().isEmpty()) {
                    continue;
                }
                DesignWorksItem designWorksItem = (DesignWorksItem) designContent.getItemList().get(0);
                if (designWorksItem.videoId == videoID) {
                    position = i;
                    // The cover goes to both the content and its first item, and the status and
                    // finish time feed the generation overlay that bindData draws for design type
                    // 2.
                    designWorksContent.cover = coverUrl;
                    designWorksItem.imgUrl = coverUrl;
                    designWorksItem.videoUrl = videoUrl;
                    designWorksItem.videoInfo = videoInfo;
                    designWorksItem.generateStatus = generateStatus;
                    designWorksItem.finishTimeStamp = finishTimeStamp;
                    break;
                }
            }
        }

        // Only the first matching row is redrawn. An unmatched video ID sends no notification.
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * The position argument comes from getAdapterPosition at click time. RecyclerView reports it
     * as NO_POSITION (-1) while the holder's item is being removed or the data is waiting for
     * layout.
     */
    public interface OnDesignContentListener {
        void onDesignContentClick(DesignContent content, int position);

        void onDesignOperateClick(DesignContent content, int position, int operateType);
    }

    /**
     * Passed as the third argument of onDesignOperateClick to tell which control was clicked: the
     * more area (0), the cloud icon (1) or the H5 icon (2).
     */
    public static final int OPERATE_TYPE_MORE = 0; // 更多操作
    public static final int OPERATE_TYPE_CLOUD = OPERATE_TYPE_MORE + 1; // 云端操作
    public static final int OPERATE_TYPE_H5_MESSAGE = OPERATE_TYPE_CLOUD + 1; // H5消息

    /**
     * Non-static, so bindData and the click handlers read the adapter's width, source, select
     * state and listener at the moment they run.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * In milliseconds. A click less than this after the previous click on the same control is
         * dropped.
         */
        private final int MIN_CLICK_DELAY_TIME = 1000;

        // 新建Layout
        private ConstraintLayout mNewCreateLayout;
        // 展示的内容布局
        private ConstraintLayout mDesignContentLayout;
        // 预览图
        private ImageView mPreviewImgView;
        // 更多操作布局
        private ConstraintLayout mMoreLayout;
        // 云端图标
        private ImageView mCloudImgView;
        // 视频生成状态布局
        private ConstraintLayout mVideoGenStateLayout;
        // 视频生成描述
        private TextView mVideoGenDesc;
        // 视频生成完成时间
        private TextView mVideoGenFinishTime;
        // 视频标识
        private ImageView mVideoMarkerImgView;
        // H5标识
        private ImageView mH5MessageImgView;
        // 是否有新消息提示
        private ImageView mH5MessageRemindImgView;
        // 免费标识
        private FrameLayout mFreeMarkerLayout;
        // 名字
        private TextView mDesignNameTxtView;
        // 选择图标
        private ImageView mDesignSelectImgView;

        // 防重复点击的上次点击时间
        private long mMoreViewLastClickTime;
        /**
         * The last-click times start at 0, so the first click on each control always passes. They
         * live on the holder and carry over to whatever items it is recycled for.
         */
        private long mCloudViewLastClickTime;
        private long mH5MessageViewLastClickTime;
        private long mItemViewLastClickTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // All lookups run once per holder and are reused on every bind.
            mNewCreateLayout = (ConstraintLayout) itemView.findViewById(R.id.clayout_new_create);
            mDesignContentLayout = (ConstraintLayout) itemView.findViewById(R.id.clayout_design_content);
            mPreviewImgView = (ImageView) itemView.findViewById(R.id.imgv_preview);
            mMoreLayout = itemView.findViewById(R.id.clayout_more);
            mCloudImgView = (ImageView) itemView.findViewById(R.id.imgv_cloud);
            mVideoGenStateLayout = itemView.findViewById(R.id.clayout_video_generate_state);
            mVideoGenDesc = itemView.findViewById(R.id.txt_video_generate_desc);
            mVideoGenFinishTime = itemView.findViewById(R.id.txt_video_finish_time);
            mVideoMarkerImgView = itemView.findViewById(R.id.imgv_video_marker);
            mH5MessageImgView = (ImageView) itemView.findViewById(R.id.imgv_h5_message);
            mH5MessageRemindImgView = (ImageView) itemView.findViewById(R.id.imgv_h5_message_remind);
            mFreeMarkerLayout = itemView.findViewById(R.id.flayout_free_marker);
            mDesignNameTxtView = (TextView) itemView.findViewById(R.id.txt_design_name);
            mDesignSelectImgView = (ImageView) itemView.findViewById(R.id.imgv_design_select);
        }

        /**
         * Most views get an explicit visibility on every bind, because holders are recycled and
         * would otherwise keep the previous item's state.
         */
        public void bindData(DesignContent content) {
            if (content == null) {
                return;
            }

            // 根据新建标识分别赋值
            if (-1 == content.getID()) {
                // The tile hides the content layout, name and select icon and ignores the display
                // source.
                mNewCreateLayout.setVisibility(View.VISIBLE);
                mDesignContentLayout.setVisibility(View.GONE);
                mDesignNameTxtView.setVisibility(View.GONE);
                mDesignSelectImgView.setVisibility(View.GONE);

                ViewGroup.LayoutParams newCreateLayoutLp = mNewCreateLayout.getLayoutParams();
                newCreateLayoutLp.width = mItemViewWidth;
                newCreateLayoutLp.height = mItemViewWidth;
                mNewCreateLayout.setLayoutParams(newCreateLayoutLp);
            } else {
                mNewCreateLayout.setVisibility(View.GONE);
                mDesignContentLayout.setVisibility(View.VISIBLE);

                // Example: with mItemViewWidth 300 and dp2px(4) giving 12 on a 3x screen, the
                // preview is 288 px wide. A 1080x1920 content gets 1920 * (288 / 1080) = 512 px
                // tall, while a 1080x300 one gets 80 and is raised to 130.
                int imageViewWidth = mItemViewWidth - ScreenUtil.dp2px(4);
                // 设置AspectRatio适应显示
                ViewGroup.LayoutParams imgvPreviewLp = mPreviewImgView.getLayoutParams();
                imgvPreviewLp.width = imageViewWidth;
                // 根据比例算出自适应高度，最小高度为130
                imgvPreviewLp.height = (int) (content.getHeight() * (
                        imageViewWidth / (float) content.getWidth()));
                // The 130 floor is raw pixels, not dp, so its visual size varies with screen
                // density.
                if (imgvPreviewLp.height < 130) {
                    imgvPreviewLp.height = 130;
                }
                mPreviewImgView.setLayoutParams(imgvPreviewLp);

                // 作品和收藏列表来源才显示更多操作布局
                if (DISPLAY_SOURCE_WORKS == mDisplaySource || DISPLAY_SOURCE_COLLECTS == mDisplaySource) {
                    mMoreLayout.setVisibility(View.VISIBLE);
                    // 作品数据需要显示名字
                    mDesignNameTxtView.setVisibility(View.VISIBLE);
                    // The name is shown for both the works and collects sources.
                    mDesignNameTxtView.setText(content.getName());
                } else {
                    mMoreLayout.setVisibility(View.GONE);
                    mDesignNameTxtView.setVisibility(View.GONE);
                }

                // A null or empty preview URL takes the else branch, which blanks the image.
                if (!TextUtils.isEmpty(content.getPreviewImageURL())) {
                    String imageUrl = content.getPreviewImageURL();

                    // H5类型以外的网络图片按默认尺寸加载
                    if (3 != content.getDesignType()
                            && (content.getPreviewImageURL().startsWith("http")
                            || content.getPreviewImageURL().startsWith("https"))) {
                        // Network URLs are rewritten by UrlUtil for any design type other than 3.
                        // itemView.getWidth() is 0 until the card has been laid out once, for
                        // example on its first bind.
                        imageUrl = UrlUtil.getDefaultSizeImageUrl(content.getPreviewImageURL(),
                                itemView.getWidth(), content.getWidth(),
                                content.getHeight(), 90);
                    }

                    // By default no watermark is drawn.
                    GlideVipWaterMarkFormation watermarkFormation = new GlideVipWaterMarkFormation(false,
                            ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
                    // 作品列表的水印需要根据是否购买来展示
                    if (DISPLAY_SOURCE_WORKS == mDisplaySource
                            && !UserCache.getInstance().isVip()
                            && content.isVip() && !content.isBuy()
                            && AppConfigManager.getInstance().enableVip()) {
                        // The big watermark needs all five conditions: works source, non-VIP user,
                        // VIP content not bought, and VIP enabled in the app config. Previews in
                        // collects or any other source never get it.
                        watermarkFormation = new GlideVipWaterMarkFormation(true,
                                ImageUtil.WATER_MARKER_TYPE.BIG_MARKER);
                    }

                    if (content.isLocal()) {
                        // Local images skip both the memory and disk caches, so every bind decodes
                        // the file at that path again. Both branches apply the watermark first and
                        // the transparent transformation second.
                        Glide.with(itemView).load(imageUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(GlideOptions.placeHolder())
                                .transform(watermarkFormation, new GlideTransparentTransformation())
                                .into(mPreviewImgView);
                    } else {
                        Glide.with(itemView).load(imageUrl)
                                .placeholder(GlideOptions.placeHolder())
                                .transform(watermarkFormation, new GlideTransparentTransformation())
                                .into(mPreviewImgView);
                    }
                } else {
                    // Clearing cancels any pending load still aimed at this recycled view, and the
                    // null bitmap blanks it, so the previous item's preview does not linger.
                    Glide.with(itemView).clear(mPreviewImgView);
                    mPreviewImgView.setImageBitmap(null);
                }

                // The generation overlay is hidden up front, and only the design type 2 works path
                // below can show it again.
                mVideoGenStateLayout.setVisibility(View.GONE);
                // 封面状态显示
                if (content.isLocal() && content.getEditState() != 3
                        && content.getEditState() != 4) {
                    // 本地未编辑的需要显示云图标
                    mCloudImgView.setVisibility(View.VISIBLE);
                    // 本地未编辑不显示标识
                    mFreeMarkerLayout.setVisibility(View.GONE);
                    // A local item whose edit state is 3 or 4 skips this branch and gets the
                    // marker logic below instead of the cloud icon.
                    mVideoMarkerImgView.setVisibility(View.GONE);
                    mH5MessageImgView.setVisibility(View.GONE);
                    mH5MessageRemindImgView.setVisibility(View.GONE);
                } else {
                    // 其余情况不显示云图标
                    mCloudImgView.setVisibility(View.GONE);
                    // 标识控制显示
                    // 不同来源控制显示
                    if (DISPLAY_SOURCE_WORKS == mDisplaySource || DISPLAY_SOURCE_COLLECTS == mDisplaySource) {
                        // Works and collects never show the free marker. Elsewhere it shows only
                        // when VIP is enabled and the content is neither VIP nor design type 2.
                        mFreeMarkerLayout.setVisibility(View.GONE);
                    } else if (AppConfigManager.getInstance().enableVip()) {
                        // 允许vip时，视频和vip的不显示Free标识
                        mFreeMarkerLayout.setVisibility(content.isVip() || 2 == content.getDesignType() ?
                                View.GONE : View.VISIBLE);
                    } else {
                        // 不允许vip时不显示
                        mFreeMarkerLayout.setVisibility(View.GONE);
                    }

                    // 内容标识，作品数据有内容标识以及消息
                    if (2 == content.getDesignType()) {
                        // For design type 2 the overlay follows the first works item's
                        // generateStatus. Status values outside 1 to 4 leave the overlay hidden
                        // from the earlier reset.
                        mVideoMarkerImgView.setVisibility(View.VISIBLE);
                        mH5MessageImgView.setVisibility(View.GONE);
                        mH5MessageRemindImgView.setVisibility(View.GONE);

                        if (content instanceof DesignWorksContent) {
                            DesignWorksContent designWorksContent = (DesignWorksContent) content;
                            if (designWorksContent.getItemList() != null && !designWorksContent.getItemList().isEmpty()) {
                                DesignWorksItem designWorksItem = (DesignWorksItem) designWorksContent.getItemList().get(0);
                                if (designWorksItem != null) {
                                    // 1制作中，2成功，3失败，4内容违规
                                    if (1 == designWorksItem.generateStatus) {
                                        mVideoGenStateLayout.setVisibility(View.VISIBLE);
                                        mVideoGenDesc.setText(R.string.making);

                                        // Example: a finish time 90,000 ms ahead gives a positive
                                        // difference shown through predict_finish_time_format. A
                                        // finish time already passed, or 0, hides the time row.
                                        // The text is fixed at bind time and changes only on a
                                        // later bind.
                                        long timeDiff = designWorksItem.finishTimeStamp - System.currentTimeMillis();
                                        if (timeDiff <= 0) {
                                            mVideoGenFinishTime.setVisibility(View.GONE);
                                        } else {
                                            mVideoGenFinishTime.setVisibility(View.VISIBLE);
                                            mVideoGenFinishTime.setText(String.format(
                                                    itemView.getResources().getString(R.string.predict_finish_time_format),
                                                    ConvertUtil.convertTimeDiff(timeDiff)));
                                        }
                                    } else if (2 == designWorksItem.generateStatus) {
                                        mVideoGenStateLayout.setVisibility(View.GONE);
                                    } else if (3 == designWorksItem.generateStatus) {
                                        mVideoGenStateLayout.setVisibility(View.VISIBLE);
                                        // Failure and violation show only the description, with
                                        // the time row hidden.
                                        mVideoGenFinishTime.setVisibility(View.GONE);
                                        mVideoGenDesc.setText(R.string.make_failed);
                                    } else if (4 == designWorksItem.generateStatus) {
                                        mVideoGenStateLayout.setVisibility(View.VISIBLE);
                                        mVideoGenFinishTime.setVisibility(View.GONE);
                                        mVideoGenDesc.setText(R.string.content_violation);
                                    }
                                }
                            }
                        }
                    } else if (3 == content.getDesignType()) {
                        mVideoMarkerImgView.setVisibility(View.GONE);
                        // The H5 icon appears only in the works source. The remind dot starts
                        // hidden and shows only when the first works item's hasNewMessage is above
                        // zero.
                        mH5MessageImgView.setVisibility(DISPLAY_SOURCE_WORKS == mDisplaySource ? View.VISIBLE : View.GONE);
                        mH5MessageRemindImgView.setVisibility(View.GONE);
                        if (content instanceof DesignWorksContent) {
                            DesignWorksContent designWorksContent = (DesignWorksContent) content;
                            if (designWorksContent.getItemList() != null && !designWorksContent.getItemList().isEmpty()) {
                                DesignWorksItem designWorksItem = (DesignWorksItem) designWorksContent.getItemList().get(0);
                                if (designWorksItem != null) {
                                    if (designWorksItem.hasNewMessage > 0) {
                                        mH5MessageRemindImgView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        // Any other design type clears all three markers.
                        mVideoMarkerImgView.setVisibility(View.GONE);
                        mH5MessageImgView.setVisibility(View.GONE);
                        mH5MessageRemindImgView.setVisibility(View.GONE);
                    }
                }

                // 选中部分
                if (mHasSelectView) {
                    mDesignSelectImgView.setVisibility(View.VISIBLE);
                    // A null selected list counts as nothing selected. The selected state of the
                    // icon, not its visibility, shows whether the item is picked.
                    if (mSelectedIDList != null && mSelectedIDList.contains(content.getID())) {
                        mDesignSelectImgView.setSelected(true);
                    } else {
                        mDesignSelectImgView.setSelected(false);
                    }
                } else {
                    mDesignSelectImgView.setVisibility(View.GONE);
                }
            }

            // Listeners are replaced on every bind and capture this bind's content. A click
            // reports the item last bound to the holder together with its position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float gapTime = currentTime - mItemViewLastClickTime;
                    // The time is stored even when the click is then dropped. Clicks at 5000, 5600
                    // and 6400 ms: the first passes, the second (gap 600) is dropped and becomes
                    // the new reference, and the third (gap 800) is dropped too.
                    mItemViewLastClickTime = currentTime;
                    if (gapTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }

                    if (mDesignContentListener != null) {
                        mDesignContentListener.onDesignContentClick(content, getAdapterPosition());
                    }
                }
            });

            // Uses its own timestamp, so a quick card click does not block a following tap on the
            // more area.
            mMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float gapTime = currentTime - mMoreViewLastClickTime;
                    mMoreViewLastClickTime = currentTime;
                    if (gapTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }

                    if (mDesignContentListener != null) {
                        mDesignContentListener.onDesignOperateClick(content, getAdapterPosition(), OPERATE_TYPE_MORE);
                    }
                }
            });

            // Attached on every bind even when the cloud icon is hidden. Only local cards outside
            // edit states 3 and 4 make it visible.
            mCloudImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float gapTime = currentTime - mCloudViewLastClickTime;
                    mCloudViewLastClickTime = currentTime;
                    if (gapTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }

                    if (mDesignContentListener != null) {
                        mDesignContentListener.onDesignOperateClick(content, getAdapterPosition(), OPERATE_TYPE_CLOUD);
                    }
                }
            });

            mH5MessageImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    float gapTime = currentTime - mH5MessageViewLastClickTime;
                    mH5MessageViewLastClickTime = currentTime;
                    if (gapTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }

                    // 点击后隐藏新消息提示
                    if (mH5MessageRemindImgView != null) {
                        // Only the view is hidden. While the first works item's hasNewMessage
                        // stays above zero, a later bind shows the dot again.
                        mH5MessageRemindImgView.setVisibility(View.GONE);
                    }

                    if (mDesignContentListener != null) {
                        mDesignContentListener.onDesignOperateClick(content, getAdapterPosition(), OPERATE_TYPE_H5_MESSAGE);
                    }
                }
            });
        }
    }
}
