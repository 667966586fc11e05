/*
 * Full-screen dialog for starting a design. It lists templates page by page in a two-column
 * staggered grid, and a custom-size entry is inserted at the top of page one. Each page comes from
 * a time-limited cache keyed by page number or, on a miss, from an API call whose callbacks fill
 * or extend the adapter and set the refresh layout's load-more state. The fromEditor flag, set by
 * showFromEditor, switches the layout and makes a pick open a template detail dialog for the given
 * EditStage instead of launching an activity. dismiss() starts an exit animation, and the real
 * dismissal runs when that animation ends or is cancelled.
 */
package com.elrebex.design.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.design.R;
import com.elrebex.design.activity.CreateDesignTemplateListActivity;
import com.elrebex.design.activity.EditActivity;
import com.elrebex.design.adapter.DesignCommonAdapter;
import com.elrebex.design.api.Api;
import com.elrebex.design.api.ApiCallHelper;
import com.elrebex.design.edit.EditStage;
import com.elrebex.design.event.EventBus;
import com.elrebex.design.util.DensityUtils;
import com.elrebex.design.util.cache.DataCacheUtils;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.CommonTemplateListResponse;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.ui.TitleBar;
import com.elrebex.design.ui.popupWindow.CustomSizeInputPopupWindow;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;

/**
 * 创建设计(自定义尺寸，选择模板)
 */

public class CreateDesignDialogFragment extends DialogFragment
        implements OnRefreshListener, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, ApiCallHelper.ApiCallback, View.OnClickListener, CustomSizeInputPopupWindow.CustomSizeConfirmListener, EventBus.EventListener {
    private View rootView;

    private TitleBar titleBar;
    private View contentView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyPageView emptyView;
    private ImageView closeButton;

    //模板列表数据
    private Call<BaseResponse<CommonTemplateListResponse>> listCall;
    /**
     * Canvas source when the dialog is opened from the editor, otherwise null; in the null case
     * the custom-size popup starts at 1080×1920.
     */
    private EditStage editor;
    private DesignCommonAdapter adapter;
    /**
     * Starts at 1 and goes back to 1 in onRefresh(). onLoadMore() adds one before each load.
     */
    private int pageNum = 1;
    /**
     * Sent to the API as the page size, and also used by showData to decide whether more pages
     * remain.
     */
    private int pageSize = 20;
    /**
     * Duration in milliseconds for both the circular reveal and the close-button rotation, in both
     * directions.
     */
    private long animDuration = 300;
    //是否来自编辑页
    private int fromEditor = 0;

    /**
     * The cache key is the fixed prefix plus the page number, so page 2 reads
     * CREATE_DESIGN_LIST_DATA2. On a hit the data is shown at once and n() and s() are called, as
     * onResponse does. On a miss the call is stored in listCall so the callbacks can recognise it.
     */
    private void loadData() {
        CommonTemplateListResponse cacheData = (CommonTemplateListResponse) DataCacheUtils.get("CREATE_DESIGN_LIST_DATA" + pageNum);
        if(cacheData == null) {
            listCall = Api.getInstance().getService().getCreateDesignTemplateList(pageNum, pageSize);
            ApiCallHelper.enqueue(listCall, this);
        } else {
            showData(cacheData);
            refreshLayout.n();
            refreshLayout.s();
        }
    }

    private void refreshData() {
        // Puts the adapter into its loading state before every load: first open, refresh and
        // load-more.
        adapter.setLoadStatus(DesignCommonAdapter.loadingStatus());
        loadData();
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name this is the exit animation. The circle shrinks from radius h to 0, centred
     * at the bottom middle; for a 1080×1920 root that is centre (540, 1920) and radius 1920 down
     * to 0. Its end or cancel performs the real dismissal. Exceptions are swallowed, and in that
     * case this method never reaches dismissSafely.
     */
    private void animateShow() {
        try {
            int w = rootView.getMeasuredWidth();
            int h = rootView.getMeasuredHeight();
            Animator mCircularReveal = ViewAnimationUtils.
                    createCircularReveal(rootView, w / 2, h, h, 0);
            mCircularReveal.setDuration(animDuration);
            mCircularReveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissSafely();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    dismissSafely();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mCircularReveal.start();

            // Turns the close button from 0 to 135 degrees around its centre; setFillAfter keeps
            // the final angle.
            RotateAnimation rotateAnimation = new RotateAnimation(0,
                    135,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(animDuration);
            rotateAnimation.setFillAfter(true);
            closeButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
        }
    }

    /**
     * Goes through the overridden dismiss, so the exit animation runs first.
     */
    private void closeDialog() {
        dismiss();
    }

    /**
     * Entry animation. On Lollipop or later the circle grows from radius 0 to h from the bottom
     * centre, and the close button rotates back from 135 to 0 degrees.
     */
    private void animateHide() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int w = rootView.getMeasuredWidth();
                int h = rootView.getMeasuredHeight();
                Animator anim = ViewAnimationUtils.
                        createCircularReveal(rootView, w / 2, h, 0, h);
                anim.setDuration(animDuration);
                anim.start();
            }

            RotateAnimation rotateAnimation = new RotateAnimation(135,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(animDuration);
            rotateAnimation.setFillAfter(true);
            closeButton.startAnimation(rotateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRetryClick(View view) {
        refreshLayout.k();
    }

    private void showData(CommonTemplateListResponse ttl) {
        hideEmptyView();
        // Page one replaces the adapter's contents; later pages are appended.
        if (ttl.getPageInfo().getPageNum() == 1) {
            List<CommonTemplateListResponse.ListBean> templateList = ttl.getList();
            for (CommonTemplateListResponse.ListBean bean : templateList) {
                // Page-one items get a 1080×1080 view size; appended pages keep whatever sizes the
                // response carries.
                bean.setItemViewHeight(1080);
                bean.setItemViewWidth(1080);
            }

            // 首页第一项为自定义尺寸入口
            CommonTemplateListResponse.ListBean customSize = new CommonTemplateListResponse.ListBean();
            customSize.setViewType(1);
            customSize.setItemViewWidth(1080);
            customSize.setItemViewHeight(1080);
            // Inserting at index 0 shifts every template down by one place, which is why the click
            // listener treats adapter position 0 as the custom-size entry.
            templateList.add(0, customSize);
            adapter.setData(templateList);
        } else {
            adapter.addData(ttl.getList());
        }
        // More pages remain while pageNum × pageSize is below the total. With a total of 45, page
        // 2 gives 2 × 20 = 40 < 45, so load-more stays on; page 3 gives 60, so it turns off.
        if (ttl.getPageInfo().getPageNum() * pageSize < ttl.getPageInfo().getTotal())
            refreshLayout.a(true);
        else
            refreshLayout.a(false);
    }

    private void startEnterAnimation() {
        // Posted so the view is measured first; otherwise the measured width and height used by
        // the reveal would be 0.
        rootView.post(this::animateHide);
    }

    /**
     * Puts the empty view into its error mode and wires its action button to the retry handler.
     */
    private void showError(boolean canRefresh) {
        emptyView.setIsError(canRefresh);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setOnActionButtonClickListener(this::onRetryClick);
    }

    @Override
    public int getTheme() {
        return R.style.edit_InFragmentDialog;
    }

    /**
     * Skips dismissal when the fragment is detached, being removed, or past state saving, where
     * committing a dismissal can throw. It calls super.dismiss so it does not re-enter the
     * animated override.
     */
    private void dismissSafely() {
        if (!isDetached() && !isStateSaved() && !isRemoving()) {
            super.dismiss();
        }
    }

    private void startExitAnimation() {
        rootView.post(this::animateShow);
    }

    /**
     * Every dismiss request plays the exit animation; the actual removal comes later from
     * dismissSafely.
     */
    @Override
    public void dismiss() {
        this.startExitAnimation();
    }

    /**
     * Also starts the exit animation when the dialog closes by another route, then lets the
     * superclass finish.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        this.startExitAnimation();
        super.onDismiss(dialog);
    }

    protected void initViews() {
        contentView = rootView.findViewById(R.id.content_layout);
        titleBar = rootView.findViewById(R.id.title_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        closeButton = rootView.findViewById(R.id.iv_close);

        adapter = new DesignCommonAdapter();

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new RecyclerViewItemDecoration(DensityUtils.dp2px(8),
                        DensityUtils.dp2px(8),
                        DensityUtils.dp2px(8),
                        DensityUtils.dp2px(8)));
        recyclerView.addOnItemTouchListener(new TemplateItemClickListener(recyclerView));

        refreshLayout.G(this);
        refreshLayout.H(this);

        closeButton.setOnClickListener(this);
        titleBar.setOnBackBtnClickListener(this::closeDialog);

        // fromEditor is 0 unless showFromEditor was used. Standalone mode shows the content area
        // and the close button; editor mode shows the title bar with a back button instead.
        if (fromEditor == 0) {
            titleBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next page. onRefresh() starts again from page 1.
     */
    @Override
    public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Advances the page before loading; onFailure steps it back if that page fails.
        pageNum++;
        refreshData();
    }

    /**
     * Setting fromEditor and editor after super.show still takes effect, because show commits its
     * transaction asynchronously, before the view is created.
     */
    public void showFromEditor(@NonNull FragmentManager manager, EditStage editStage) {
        super.show(manager, " ");
        fromEditor = 1;
        editor = editStage;
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        pageNum = 1;
        refreshData();
    }

    @Override
    public void onCustomSizeConfirm(int imgWidth, int imgHeight) {
        // Standalone mode opens the editor at the chosen size and closes this dialog. Editor mode
        // opens a template detail dialog for the existing stage with that size.
        if (fromEditor == 0) {
            EditActivity.launch(requireContext(), imgWidth, imgHeight, 0);
            dismiss();
        } else {
            new DesignTemplateDetailFragmentDialog().showForEditor(getChildFragmentManager(), editor, imgWidth, imgHeight);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton)
            dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so event type 7 can close the dialog at
        // any point in its lifetime.
        EventBus.getInstance().registerEventReceive(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window fills the screen, anchored to the bottom, with no padding and an empty
        // ColorDrawable background, so only the layout's own background shows.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        rootView = inflater.inflate(R.layout.dialog_create_design, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: views must be bound before the first load, and the entry animation is
        // posted last.
        this.initViews();
        this.refreshData();
        this.startEnterAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends event type 4 with an empty Intent before this receiver unregisters.
        EventBus.getInstance().sendEvent(new Intent(), 4);

        EventBus.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onFailure(@NonNull Call call, Throwable t, Object tag) {
        // Only the list call is handled here. A failed later page undoes the page increment, while
        // a failure on page one shows the retryable error view.
        if (call == listCall) {
            if (pageNum > 1) {
                pageNum--;
            } else {
                this.showError(true);
            }
            this.refreshLayout.n();
            this.refreshLayout.s();
        }
    }

    @Override
    public void onResponse(@NonNull Call call, Response response, Object body, Object tag) {
        if (call == listCall) {
            CommonTemplateListResponse ttl = (CommonTemplateListResponse) body;
            CommonTemplateListResponse.PageInfoBean pageInfoBean = ttl.getPageInfo();
            this.refreshLayout.n();
            this.refreshLayout.s();

            // Missing page info or a total of zero counts as an error, and the response is neither
            // cached nor shown.
            if (pageInfoBean == null || pageInfoBean.getTotal() == 0) {
                this.showError(true);
                return;
            }
            // 缓存两小时
            DataCacheUtils.put("CREATE_DESIGN_LIST_DATA" + pageNum, ttl, 7200000L);
            // Cached under the current pageNum before it is displayed, so loadData can read it
            // back while the entry is still valid.
            this.showData(ttl);
        }
    }

    @Override
    public void onEventReceive(int type, Intent data)
    {
        // Event type 7 closes the dialog through the animated dismiss.
        if(type == 7)
        {
            dismiss();
        }
    }

    /**
     * An inner class, so it can read adapter, editor and fromEditor from the fragment.
     */
    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {

        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // The item is looked up before the position check, so position 0 also fetches the
            // custom-size placeholder, which it then does not use.
            ITemplateModel template = adapter.getItem(position);
            if (position == 0) {
                CustomSizeInputPopupWindow pw;
                if(editor == null)
                {
                    // Without an editor the size popup starts at 1080×1920; with one it starts at
                    // the current canvas size.
                    pw = new CustomSizeInputPopupWindow(fromEditor, 1080, 1920);
                }else
                {
                    pw = new CustomSizeInputPopupWindow(fromEditor, editor.getCanvasWidth(), editor.getCanvasHeight());
                }

                pw.show(getChildFragmentManager(), "");
                // Confirming in the popup calls back into onCustomSizeConfirm on this fragment.
                pw.setOnCustomSizeConfirmListener(CreateDesignDialogFragment.this);
            } else {
                // For other items, standalone mode opens the template list activity for that
                // template, and editor mode opens the detail dialog using the template's width and
                // height.
                if (fromEditor == 0) {
                    CreateDesignTemplateListActivity.launch(requireContext(), template);
                } else {
                    new DesignTemplateDetailFragmentDialog().showForEditor(
                            getChildFragmentManager(), editor, template.getWidth(), template.getHeight());
                }
            }
        }
    }
}
