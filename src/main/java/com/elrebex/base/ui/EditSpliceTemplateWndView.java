/*
 * Shows a bottom panel for picking splice templates in one of two modes, grid or poster, and
 * reports picks to a listener. setSpliceImageCount starts the loading: it fetches the grid tags
 * and then the grid templates, and it also fetches the poster templates. Later pages load when a
 * list is scrolled to its end, and a tag tap reloads the grid list. Every content request does
 * nothing until a positive image count is set. Touches on either list resize the panel through
 * onTouch, setWndViewHeight and adjustWndViewHeight. mCurrentType decides which list a tap or a
 * resize applies to.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.EditCommonTemplateListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTagListAdapter;
import com.elrebex.base.adapter.EditGridSpliceTemplateListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.List;

import rx.Observable;

public class EditSpliceTemplateWndView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, EditGridSpliceTagListAdapter.OnEditGridTagClickListener {
    /**
     * Splice types kept in mCurrentType: NONE hides the title bar and content, GRID shows the tag
     * and grid lists, POSTER shows the poster list.
     */
    public static int TYPE_NONE_SPLICE = 0;
    public static int TYPE_GRID_SPLICE = 1;
    public static int TYPE_POSTER_SPLICE = 2;

    /**
     * Negative template ids used for the simple frame item at the head of the grid list. Tapping
     * that item steps NONE to SMALL to MEDIUM to LARGE and back to NONE, instead of selecting it.
     */
    public static int GRID_FRAME_NONE = -1;
    public static int GRID_FRAME_SMALL = -2;
    public static int GRID_FRAME_MEDIUM = -3;
    public static int GRID_FRAME_LARGE = -4;

    private ConstraintLayout mTitlebarLayout;
    private FrameLayout mTemplateContentLayout;
    private ImageView mRemoveWmkImgView;
    private TextView mGridSpliceTabTxtView;
    private RecyclerView mGridSpliceTagRecyView;
    private RecyclerView mGridSpliceContentRecyView;
    private TextView mPosterSpliceTabTxtView;
    private RecyclerView mPosterSpliceContentRecyView;
    /**
     * Stays 0 until setSpliceImageCount gets a positive value, and both content requests return
     * early while it is 0.
     */
    private int mSpliceImageCount;
    /**
     * Whether the title bar and content are shown, so the listener is told only when this flips.
     */
    private boolean mTemplateContentVisibility;

    private OnSpliceTemplateWndViewListener mListener = null;
    /**
     * Starts at -1 so the first setSpliceType call with any type is not skipped as a repeat.
     */
    private int mCurrentType = -1;
    /**
     * Used as the id of the frame item put at the head of grid page 1, and advanced each time that
     * item is tapped.
     */
    private int mCurrentGridFrame = GRID_FRAME_SMALL;
    private EditGridSpliceTagListAdapter mGridSpliceTagAdapter;
    private EditGridSpliceTag mCurrentGridSpliceTag;
    private EditGridSpliceTemplateListAdapter mGridSpliceTemplateAdapter;
    /**
     * Next grid page to request. Reset to 1 on a new tag or image count, and otherwise set from
     * the server's page number plus one.
     */
    private int mReqGridTemplatePageNumber = 1;
    /**
     * Set while a grid request is in flight, so repeated end-of-list scroll events don't start
     * overlapping requests.
     */
    private boolean mReqGridTemplateIsRunning = false;

    private EditCommonTemplateListAdapter mPosterSpliceTemplateAdapter;
    private int mReqPosterTemplatePageNumber = 1;
    private boolean mReqPosterTemplateIsRunning = false;

    /**
     * Last real (non-frame) template picked, in either mode. Both adapters use its id to mark the
     * selected row.
     */
    private DesignTemplateContent mCurrentTemplateContent;
    /**
     * Raw Y at which the drag began. It is set to -1 after ACTION_UP, so a MOVE that arrives
     * without a DOWN first takes its own Y as the start.
     */
    private float mTouchDownRawY = 0;
    /**
     * True once a MOVE has resized the panel, so ACTION_UP only snaps the height after a real
     * drag.
     */
    private boolean mChangedInTouchMove = false;
    /**
     * Picks the base height a drag is measured from: the expand height when true, the normal
     * height when false.
     */
    private boolean mHasExpanded = false;

    /**
     * True while adjustWndViewHeight animates, and onTouch ignores all events then.
     */
    private boolean mIsAnimating = false;

    public EditSpliceTemplateWndView(Context context) {
        this(context, null);
    }

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and binds the views. The grid templates use a 4-column grid and the
     * poster templates a 3-column staggered grid. Item width takes the side and gap margins off
     * the screen width. For example, at 1080 px and density 3, the grid gives (1080 - 150) / 4 =
     * 232 px and the poster gives (1080 - 96) / 3 = 328 px.
     */
    public EditSpliceTemplateWndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_edit_splice_template, this);

        mTitlebarLayout = (ConstraintLayout) findViewById(R.id.clayout_titlebar);
        mTemplateContentLayout = (FrameLayout) findViewById(R.id.flayout_template_content);

        mGridSpliceTagRecyView = (RecyclerView) findViewById(R.id.recyv_grid_splice_template_tag);
        mRemoveWmkImgView = (ImageView) findViewById(R.id.imgv_remove_watermark);
        mGridSpliceContentRecyView = (RecyclerView) findViewById(R.id.recyv_grid_splice_template_content);
        mPosterSpliceContentRecyView = (RecyclerView) findViewById(R.id.recyv_poster_splice_template_content);
        mGridSpliceTabTxtView = (TextView) findViewById(R.id.txt_grid_splice_tab);
        mPosterSpliceTabTxtView = (TextView) findViewById(R.id.txt_poster_splice_tab);

        mRemoveWmkImgView.setOnClickListener(this);
        mGridSpliceTabTxtView.setOnClickListener(this);
        mPosterSpliceTabTxtView.setOnClickListener(this);
        findViewById(R.id.imgv_close).setOnClickListener(this);
        findViewById(R.id.llayout_function_tab).setOnClickListener(this);

        mGridSpliceTagRecyView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mGridSpliceTagAdapter = new EditGridSpliceTagListAdapter();
        mGridSpliceTagAdapter.setOnTagClickListener(this);
        mGridSpliceTagRecyView.setAdapter(mGridSpliceTagAdapter);

        mGridSpliceContentRecyView.setLayoutManager(new GridLayoutManager(context, 4));
        mGridSpliceContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0,
                ScreenUtil.dp2px(8), ScreenUtil.dp2px(8)));
        mGridSpliceTemplateAdapter = new EditGridSpliceTemplateListAdapter();
        mGridSpliceTemplateAdapter.setItemViewWidth((ScreenUtil.getScreenWidthPx(context) - ScreenUtil.dp2px(50)) / 4);
        mGridSpliceContentRecyView.setAdapter(mGridSpliceTemplateAdapter);
        // The item listener handles taps. The touch listener sends raw touches to onTouch, which
        // drags the panel height.
        mGridSpliceContentRecyView.addOnItemTouchListener(new OnSpliceTemplateClickListener(mGridSpliceContentRecyView));
        mGridSpliceContentRecyView.setOnTouchListener(this);
        mGridSpliceContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Extent plus offset reaching the range means the list is at its end. For example,
                // 800 + 1200 >= 2000 asks for the next page, and the running flag drops extra
                // calls while that page loads.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    requestAndUpdateGridSpliceContent();
                }
            }
        });

        mPosterSpliceContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mPosterSpliceContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0,
                0, ScreenUtil.dp2px(8)));
        mPosterSpliceTemplateAdapter = new EditCommonTemplateListAdapter();
        mPosterSpliceTemplateAdapter.setItemViewWidth((ScreenUtil.getScreenWidthPx(context) - ScreenUtil.dp2px(32)) / 3);
        mPosterSpliceContentRecyView.setAdapter(mPosterSpliceTemplateAdapter);
        mPosterSpliceContentRecyView.addOnItemTouchListener(new OnSpliceTemplateClickListener(mPosterSpliceContentRecyView));
        mPosterSpliceContentRecyView.setOnTouchListener(this);
        mPosterSpliceContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    requestAndUpdatePosterSpliceContent();
                }
            }
        });
    }

    /**
     * Handles taps on both template lists. It picks the adapter from mCurrentType, not from the
     * tapped view, which works because only the current type's list is visible.
     */
    class OnSpliceTemplateClickListener extends OnRecyclerViewItemClickListener {

        public OnSpliceTemplateClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            List<DesignTemplateContent> tTemplateList = null;
            int oldSelectedIndex = -1;
            if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == mCurrentType) {
                if (mGridSpliceTemplateAdapter != null) {
                    tTemplateList = mGridSpliceTemplateAdapter.getTemplateList();
                }
            } else if (EditSpliceTemplateWndView.TYPE_POSTER_SPLICE == mCurrentType) {
                if (mPosterSpliceTemplateAdapter != null) {
                    tTemplateList = mPosterSpliceTemplateAdapter.getTemplateList();
                }
            }

            // The old row index is found before the selection changes, so that row can be redrawn
            // as unselected afterwards.
            if (mCurrentTemplateContent != null) {
                if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == mCurrentType) {
                    oldSelectedIndex = mGridSpliceTemplateAdapter.templateIndexById(mCurrentTemplateContent.templateId);
                } else if (EditSpliceTemplateWndView.TYPE_POSTER_SPLICE == mCurrentType) {
                    oldSelectedIndex = mPosterSpliceTemplateAdapter.templateIndexById(mCurrentTemplateContent.templateId);
                }
            }

            int pos = viewHolder.getAdapterPosition();
            if ((tTemplateList != null) && (pos >= 0) && (pos < tTemplateList.size())) {
                DesignTemplateContent tmpTemplateContent = tTemplateList.get(pos);

                // A tap on the template already selected does nothing. Any other tap first resets
                // the panel to normal height and clears the expanded state.
                if ((tmpTemplateContent != null) &&
                        (mCurrentTemplateContent == null || mCurrentTemplateContent.templateId != tmpTemplateContent.templateId)) {
                    setWndViewHeight(getNormalHeight());
                    mHasExpanded = false;

                    // 简约型九宫格模版需要特殊处理
                    if ((GRID_FRAME_NONE == tmpTemplateContent.templateId) ||
                            (GRID_FRAME_SMALL == tmpTemplateContent.templateId) ||
                            (GRID_FRAME_MEDIUM == tmpTemplateContent.templateId) ||
                            (GRID_FRAME_LARGE == tmpTemplateContent.templateId)) {

                        // Frame ids do nothing more in poster mode. Frame taps never become
                        // mCurrentTemplateContent, so the id check above always lets them through
                        // and the item can be tapped again and again.
                        if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == mCurrentType) {
                            DesignTemplateContent tDestTemplateContent = new DesignTemplateContent();

                            if (GRID_FRAME_NONE == tmpTemplateContent.templateId) {
                                tDestTemplateContent.templateId = GRID_FRAME_SMALL;
                            } else if (GRID_FRAME_SMALL == tmpTemplateContent.templateId) {
                                tDestTemplateContent.templateId = GRID_FRAME_MEDIUM;
                            } else if (GRID_FRAME_MEDIUM == tmpTemplateContent.templateId) {
                                tDestTemplateContent.templateId = GRID_FRAME_LARGE;
                            } else if (GRID_FRAME_LARGE == tmpTemplateContent.templateId) {
                                tDestTemplateContent.templateId = GRID_FRAME_NONE;
                            }

                            // Replaces row 0, which is where page 1 put the frame item, so that
                            // row now shows the new frame. For example, tapping SMALL (-2) makes
                            // row 0 MEDIUM (-3) and sends -3 to the listener.
                            mGridSpliceTemplateAdapter.updateTemplateContent(0, tDestTemplateContent);
                            mCurrentGridFrame = (int) tDestTemplateContent.templateId;

                            // 九宫格边框选择回调
                            if (mListener != null) {
                                mListener.onGridSpliceFrameChanged(mCurrentGridFrame);
                            }
                        }
                    } else {
                        // A real template becomes the selection. The old and new rows are both
                        // refreshed so only one shows as selected, and then the listener gets the
                        // current type with the content.
                        mCurrentTemplateContent = tmpTemplateContent;

                        if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == mCurrentType) {
                            mGridSpliceTemplateAdapter.setSelectedTemplateId(mCurrentTemplateContent.templateId);
                            if (oldSelectedIndex != -1) {
                                mGridSpliceTemplateAdapter.notifyItemChanged(oldSelectedIndex);
                            }
                            mGridSpliceTemplateAdapter.notifyItemChanged(pos);
                        } else if (EditSpliceTemplateWndView.TYPE_POSTER_SPLICE == mCurrentType) {
                            mPosterSpliceTemplateAdapter.setSelectedTemplateId(mCurrentTemplateContent.templateId);
                            if (oldSelectedIndex != -1) {
                                mPosterSpliceTemplateAdapter.notifyItemChanged(oldSelectedIndex);
                            }
                            mPosterSpliceTemplateAdapter.notifyItemChanged(pos);
                        }

                        if (mListener != null) {
                            mListener.onSpliceTemplateSelected(mCurrentType, mCurrentTemplateContent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the grid tags. When the list is not empty, it puts a synthetic "all" tag first,
     * selects it and loads grid page 1. When the response fails or is empty, mCurrentGridSpliceTag
     * stays as it was, which is null on the first load, and grid content requests then return
     * early.
     */
    private void requestAndUpdateGridSpliceTagAndContent() {
        Api.getInstance().getGridSpliceTemplateTagList().subscribe(new ApiListener<BaseListResponse<EditGridSpliceTag>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<EditGridSpliceTag> response) {
                if ((response != null) && response.isSucceed() && (response.getResultList() != null)) {
                    List<EditGridSpliceTag> tTagList = response.getResultList().getList();

                    if (tTagList != null && (!tTagList.isEmpty())) {
                        // 在Tag列表首位插入“全部模版”tag
                        EditGridSpliceTag tEditGridSpliceTag = new EditGridSpliceTag();
                        tEditGridSpliceTag.spliceTemplateTagId = EditGridSpliceTag.ID_ALL;
                        tTagList.add(0, tEditGridSpliceTag);
                        mCurrentGridSpliceTag = tTagList.get(0);

                        if (mGridSpliceTagAdapter != null) {
                            mGridSpliceTagAdapter.setSelectedTagId(mCurrentGridSpliceTag.spliceTemplateTagId);
                            mGridSpliceTagAdapter.setTagList(tTagList);
                        }

                        mReqGridTemplatePageNumber = 1;
                        requestAndUpdateGridSpliceContent();
                    }
                }
            }
        });
    }

    /**
     * Loads one page of grid templates for the current tag and image count. The "all" tag asks for
     * 30 items per page and any other tag asks for 20.
     */
    private void requestAndUpdateGridSpliceContent() {
        if ((mCurrentGridSpliceTag == null) || mReqGridTemplateIsRunning || (mSpliceImageCount <= 0)) {
            return;
        }

        Observable<BaseListResponse<DesignTemplateContent>> tObservable = null;
        if (EditGridSpliceTag.ID_ALL == mCurrentGridSpliceTag.spliceTemplateTagId) {
            tObservable = Api.getInstance().getAllGridSpliceTemplateList(mSpliceImageCount, mReqGridTemplatePageNumber, 30);
        } else {
            tObservable = Api.getInstance().getGridSpliceTemplateListByTagId(mCurrentGridSpliceTag.spliceTemplateTagId, mSpliceImageCount, mReqGridTemplatePageNumber, 20);
        }

        if (tObservable == null) {
            return;
        }

        mReqGridTemplateIsRunning = true;
        // Keeps the tag this request was made for. If the user picks another tag while it runs,
        // onResponse drops the stale result. onCompleted or onError then starts a request for the
        // new tag, because the tag click's own request returned early while this one was running.
        final EditGridSpliceTag tReqGridSpliceTag = mCurrentGridSpliceTag;
        tObservable.subscribe(new ApiListener<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mReqGridTemplateIsRunning = false;
                if (tReqGridSpliceTag != mCurrentGridSpliceTag) {
                    requestAndUpdateGridSpliceContent();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mReqGridTemplateIsRunning = false;
                if (tReqGridSpliceTag != mCurrentGridSpliceTag) {
                    requestAndUpdateGridSpliceContent();
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                if (tReqGridSpliceTag != mCurrentGridSpliceTag) {
                    return;
                }
                if ((response != null) && response.isSucceed() && (response.getResultList() != null)) {
                    List<DesignTemplateContent> tTemplateList = response.getResultList().getList();

                    if (mGridSpliceTemplateAdapter != null && tTemplateList != null) {
                        // Page 1 replaces the list and puts a frame item first, carrying the
                        // current frame id. Later pages are appended. Either way the selected id
                        // is applied again so the highlight survives the reload.
                        if (1 == mReqGridTemplatePageNumber) {
                            // 在模版列表的首位加一个简约空模版
                            DesignTemplateContent tDesignTemplateContent = new DesignTemplateContent();
                            tDesignTemplateContent.templateId = mCurrentGridFrame;
                            tTemplateList.add(0, tDesignTemplateContent);

                            mGridSpliceTemplateAdapter.setTemplateList(tTemplateList);
                        } else {
                            mGridSpliceTemplateAdapter.addTemplateList(tTemplateList);
                        }

                        if (mCurrentTemplateContent != null) {
                            mGridSpliceTemplateAdapter.setSelectedTemplateId(mCurrentTemplateContent.templateId);
                        }
                    }

                    // The next page comes from the page the server returned. For example, pageNum
                    // 2 makes the next request ask for 3. Without page info the number stays the
                    // same, so the next end-of-list scroll asks for the same page again.
                    if (response.getResultList().getPageInfo() != null) {
                        mReqGridTemplatePageNumber = response.getResultList().getPageInfo().getPageNum() + 1;
                    }
                } else {
                    // On failure, shows the server's message when a response exists.
                    if (response != null) {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Loads one page of poster templates, 30 per page. It pages like the grid list, but has no
     * tag, no frame item and no stale-tag check.
     */
    private void requestAndUpdatePosterSpliceContent() {
        if (mReqPosterTemplateIsRunning || (mSpliceImageCount <= 0)) {
            return;
        }

        mReqPosterTemplateIsRunning = true;
        Api.getInstance().getPosterSpliceTemplateList(mSpliceImageCount, mReqPosterTemplatePageNumber, 30)
                .subscribe(new ApiListener<BaseListResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        mReqPosterTemplateIsRunning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mReqPosterTemplateIsRunning = false;
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                        if ((response != null) && response.isSucceed() && (response.getResultList() != null)) {
                            List<DesignTemplateContent> tTemplateList = response.getResultList().getList();

                            if (mPosterSpliceTemplateAdapter != null && tTemplateList != null) {
                                if (1 == mReqPosterTemplatePageNumber) {
                                    mPosterSpliceTemplateAdapter.setTemplateList(tTemplateList);
                                } else {
                                    mPosterSpliceTemplateAdapter.addTemplateList(tTemplateList);
                                }

                                if (mCurrentTemplateContent != null) {
                                    mPosterSpliceTemplateAdapter.setSelectedTemplateId(mCurrentTemplateContent.templateId);
                                }
                            }

                            if (response.getResultList().getPageInfo() != null) {
                                mReqPosterTemplatePageNumber = response.getResultList().getPageInfo().getPageNum() + 1;
                            }
                        } else {
                            if (response != null) {
                                ToastUtil.showShort(response.getMsg());
                            }
                        }
                    }
                });
    }

    public void setOnSpliceTemplateWndViewListener(OnSpliceTemplateWndViewListener listener) {
        mListener = listener;
    }

    /**
     * Ignores counts of 0 or less. A count of 1 switches to poster mode and disables the grid tab.
     * Any valid count then reloads the grid tags and the poster list from page 1.
     */
    public void setSpliceImageCount(int spliceImageCount) {
        if (spliceImageCount <= 0) {
            return;
        }

        mSpliceImageCount = spliceImageCount;
        if (1 == mSpliceImageCount) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_POSTER_SPLICE);
            // 单张图片禁用九宫格
            mGridSpliceTabTxtView.setEnabled(false);
        }

        mReqGridTemplatePageNumber = 1;
        requestAndUpdateGridSpliceTagAndContent();

        mReqPosterTemplatePageNumber = 1;
        requestAndUpdatePosterSpliceContent();
    }

    /**
     * Repeats of the current type are ignored. Grid or poster shows the matching list and resets
     * the height to normal. Visibility has to be set first, because setWndViewHeight ignores the
     * call while the content is hidden. NONE hides the content. Either way the listener is told
     * only when visibility flips, and the remove-watermark button shows only for non-VIP users in
     * poster mode.
     */
    public void setSpliceType(int type) {
        if (type == mCurrentType) {
            return;
        }

        mCurrentType = type;

        if (TYPE_GRID_SPLICE == mCurrentType || TYPE_POSTER_SPLICE == mCurrentType) {
            mTitlebarLayout.setVisibility(View.VISIBLE);
            mTemplateContentLayout.setVisibility(View.VISIBLE);
            if (TYPE_GRID_SPLICE == mCurrentType) {
                mGridSpliceTagRecyView.setVisibility(View.VISIBLE);
                mGridSpliceContentRecyView.setVisibility(View.VISIBLE);
                mPosterSpliceContentRecyView.setVisibility(View.GONE);
            } else {
                mGridSpliceTagRecyView.setVisibility(View.GONE);
                mGridSpliceContentRecyView.setVisibility(View.GONE);
                mPosterSpliceContentRecyView.setVisibility(View.VISIBLE);
            }

            // 设置模版窗口的高度
            setWndViewHeight(getNormalHeight());
            mHasExpanded = false;
            if (!mTemplateContentVisibility) {
                mTemplateContentVisibility = true;
                if (mListener != null) {
                    mListener.onSpliceContentVisibilityChanged(mTemplateContentVisibility);
                }
            }
        } else if (TYPE_NONE_SPLICE == mCurrentType) {
            mTitlebarLayout.setVisibility(View.GONE);
            mTemplateContentLayout.setVisibility(View.GONE);
            if (mTemplateContentVisibility) {
                mTemplateContentVisibility = false;
                if (mListener != null) {
                    mListener.onSpliceContentVisibilityChanged(mTemplateContentVisibility);
                }
            }
        }

        mGridSpliceTabTxtView.setSelected(TYPE_GRID_SPLICE == mCurrentType);
        mPosterSpliceTabTxtView.setSelected(TYPE_POSTER_SPLICE == mCurrentType);
        mRemoveWmkImgView.setVisibility((!UserCache.getInstance().isVip()) && (TYPE_POSTER_SPLICE == mCurrentType) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports whether the title bar and content are shown, in grid or in poster mode.
     */
    public boolean getGridContentVisibility() {
        return mTemplateContentVisibility;
    }

    /**
     * Switches to NONE before hiding, so the listener hears about the content hiding. Does nothing
     * if the view is already not visible.
     */
    public void dismissWndView() {
        if (getVisibility() == View.VISIBLE) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_NONE_SPLICE);
            setVisibility(View.GONE);
        }
    }

    public int getCurrentGridFrame() {
        return mCurrentGridFrame;
    }

    /**
     * The panel height is the content height plus a fixed 110dp. For example, a 195dp content area
     * gives the 305dp normal height. NONE reports a fixed 60dp. Any other state with hidden
     * content reports -1.
     */
    public int getWndViewHeight() {
        int tWndViewHeight = -1;

        if (TYPE_NONE_SPLICE == mCurrentType) {
            tWndViewHeight = ScreenUtil.dp2px(60);
        } else if ((mTemplateContentLayout != null) && (mTemplateContentLayout.getVisibility() == View.VISIBLE)) {
            tWndViewHeight = mTemplateContentLayout.getLayoutParams().height + ScreenUtil.dp2px(110);
        }

        return tWndViewHeight;
    }

    /**
     * The inverse of getWndViewHeight: the content height becomes the requested height minus
     * 110dp. Values under 110dp are ignored, and the call does nothing in NONE or while the
     * content is hidden.
     */
    public void setWndViewHeight(int wndViewHeight) {
        if (TYPE_NONE_SPLICE == mCurrentType) {
            return;
        }

        if ((mTemplateContentLayout != null) && (mTemplateContentLayout.getVisibility() == View.VISIBLE)) {
            if (wndViewHeight >= ScreenUtil.dp2px(110)) {
                ViewGroup.LayoutParams tLayoutParams = mTemplateContentLayout.getLayoutParams();
                tLayoutParams.height = wndViewHeight - ScreenUtil.dp2px(110);
                mTemplateContentLayout.setLayoutParams(tLayoutParams);
            }
        }
    }

    public int getNormalHeight() {
        return ScreenUtil.dp2px(305);
    }

    /**
     * Full screen height less the status bar, the edit title bar dimension and the navigation menu
     * height.
     */
    public int getExpandHeight() {
        return ScreenUtil.getRawScreenHeight(getContext()) -
                QMUIDisplayHelper.getStatusBarHeight(getContext()) -
                getContext().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) -
                ScreenUtil.getNavMenuHeightEx(getContext());
    }

    /**
     * Animates from the current panel height to the target over 150ms, applying each frame through
     * setWndViewHeight. Targets under 110dp are clamped to 110dp, which means zero content height.
     * When the clamp took effect, the end of the animation switches to NONE. For example, the 60dp
     * collapse from onTouch slides down to 110dp and then hides the content.
     */
    private void adjustWndViewHeight(int height) {
        int curWndViewHeight = mTemplateContentLayout.getLayoutParams().height + ScreenUtil.dp2px(110);
        int finalWndViewHeight = height;

        // 模版窗口最小高度
        if (height < ScreenUtil.dp2px(110)) {
            finalWndViewHeight = ScreenUtil.dp2px(110);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(curWndViewHeight, finalWndViewHeight);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(animation -> {
            setWndViewHeight((Integer) animation.getAnimatedValue());
        });

        // A copy that never changes, so the anonymous listener can read the clamped target.
        int finalWndViewHeight1 = finalWndViewHeight;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (height < finalWndViewHeight1) {
                    setSpliceType(EditSpliceTemplateWndView.TYPE_NONE_SPLICE);
                }
                mIsAnimating = false;
            }

            // A cancelled animation only clears the flag and never collapses the panel.
            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.imgv_remove_watermark == id) {
            // 跳转到VIP购买页面
            StartUtil.startVipActivity(getContext(), "vippage_edit_bottom_bar");
        } else if (R.id.imgv_close == id) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_NONE_SPLICE);
        } else if (R.id.txt_grid_splice_tab == id) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_GRID_SPLICE);
        } else if (R.id.txt_poster_splice_tab == id) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_POSTER_SPLICE);
        } else if (R.id.llayout_function_tab == id) {
            setSpliceType(EditSpliceTemplateWndView.TYPE_NONE_SPLICE);
            setVisibility(View.GONE);
        }
    }

    /**
     * Ignores a tap on the selected tag's id. Otherwise it selects the tag and loads page 1. If a
     * grid request is still running, this call returns early and that request's completion
     * reissues it for this tag.
     */
    @Override
    public void onEditGridTagItemClick(EditGridSpliceTag tag) {
        // 防止重复选择Tag
        if ((mCurrentGridSpliceTag != null) && (mCurrentGridSpliceTag.spliceTemplateTagId == tag.spliceTemplateTagId)) {
            return;
        }

        mCurrentGridSpliceTag = tag;

        if (mGridSpliceTagAdapter != null) {
            mGridSpliceTagAdapter.setSelectedTagId(mCurrentGridSpliceTag.spliceTemplateTagId);
        }

        mReqGridTemplatePageNumber = 1;
        requestAndUpdateGridSpliceContent();
    }

    /**
     * Lets a vertical drag on either list resize the panel. DOWN and UP return false, so the
     * RecyclerView and the item-click listener still get them. MOVE returns true, so moves don't
     * reach the RecyclerView's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsAnimating) {
            return false;
        }

        int action = event.getAction();
        float rawY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN :
                mTouchDownRawY = rawY;
                return false;
            case MotionEvent.ACTION_MOVE :
                if (mTouchDownRawY == -1) {
                    mTouchDownRawY = rawY;
                    return true;
                }

                // 上下滑动动态调整悬浮窗高度
                int dstWndViewHeight = (int) ((mHasExpanded ? getExpandHeight() : getNormalHeight()) + (mTouchDownRawY - rawY));
                if (dstWndViewHeight < getExpandHeight()) {
                    setWndViewHeight(dstWndViewHeight);
                    mChangedInTouchMove = true;
                }

                return true;
            case MotionEvent.ACTION_UP :
                // Releasing below 200dp collapses the panel and hides the content. Otherwise,
                // after a real drag, the panel snaps by a 100dp threshold. For example, at density
                // 3 (300 px), an upward travel of 400 px from normal expands it, while a 200 px
                // downward travel while expanded stays expanded.
                if (getWndViewHeight() < ScreenUtil.dp2px(200)) {
                    adjustWndViewHeight(ScreenUtil.dp2px(60));
                    mHasExpanded = false;
                } else {
                    // 有更新才执行
                    if (mChangedInTouchMove) {
                        float deltaValue = mTouchDownRawY - rawY;

                        // 自动折叠展开
                        if (mHasExpanded) {
                            // 下滑超过一定距离自动折叠为原来状态，否则恢复为展开状态
                            if (!((deltaValue < 0) && (Math.abs(deltaValue) > ScreenUtil.dp2px(100)))) {
                                adjustWndViewHeight(getExpandHeight());
                            } else {
                                adjustWndViewHeight(getNormalHeight());
                                mHasExpanded = false;
                            }
                        } else {
                            // 上滑超过一定距离自动到全展开状态，否则恢复原状
                            if (deltaValue > 0 && Math.abs(deltaValue) > ScreenUtil.dp2px(100)) {
                                adjustWndViewHeight(getExpandHeight());
                                mHasExpanded = true;
                            } else {
                                adjustWndViewHeight(getNormalHeight());
                            }
                        }

                        mChangedInTouchMove = false;
                    }
                }
                // Marks that no drag is in progress, so the next MOVE without a DOWN takes its own
                // Y as the start.
                mTouchDownRawY = -1;
                return false;
            default :
                break;
        }
        return false;
    }

    /**
     * onSpliceTemplateSelected fires only for real templates, never for the frame item.
     * onSpliceContentVisibilityChanged fires only when visibility flips. onGridSpliceFrameChanged
     * fires after each frame item tap with the new frame id.
     */
    public interface OnSpliceTemplateWndViewListener {
        void onSpliceTemplateSelected(int type, DesignTemplateContent content);
        void onSpliceContentVisibilityChanged(boolean visibility);
        void onGridSpliceFrameChanged(int gridFrame);
    }
}
