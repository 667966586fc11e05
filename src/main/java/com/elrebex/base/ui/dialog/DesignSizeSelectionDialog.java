/*
 * Shows a full-width bottom dialog that lists template dimensions in a two-column grid. It is used
 * either to start a new design or to resize the active canvas, as chosen by mFunctionMode. Each
 * refresh fetches the list from Api and puts a custom-size entry in front of it. The dialog is the
 * adapter's listener: onTemplateDimensionSelect acts on a listed size, and onCustomDimensionSelect
 * opens DesignCustomSizeDialog, whose result comes back in onGetDesignCustomSize and ends in
 * createOrAdjustSizeImpl. The mode must be set through setFuncMode before showing and is kept
 * across recreation in the saved state; dismiss plays a shrinking animation and closes the
 * fragment only when it ends.
 */
package com.elrebex.base.ui.dialog;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateCreateActivity;
import com.elrebex.base.adapter.TemplateDimensionListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class DesignSizeSelectionDialog extends DialogFragment implements OnRefreshListener, TemplateDimensionListAdapter.OnTemplateDimensionListener, DesignCustomSizeDialog.OnDesignCustomSizeListener, BroadcastReceiverManager.OnEventReceiveListener
{
    // 功能模式
    // 通过模板创建或者创建空白模板
    public static final int FUNC_MODE_NEW_CREATE = 0;
    // 调整大小
    public static final int FUNC_MODE_ADJUST_SIZE = 1;

    // 功能模式
    private int mFunctionMode;
    // 视图内容布局
    private View mContentView;
    // 标题栏
    private TitleBar mTitleBarView;
    // 关闭按钮
    private ImageView mCloseImgView;
    // 内容加载刷新控件
    private SmartRefreshLayout mContentsRefreshLayout;
    // 内容列表视图
    private RecyclerView mContentListRecyView;
    // 内容列表适配器
    private TemplateDimensionListAdapter mDimensionListAdapter;
    // 过渡动画时长
    private final long ANIMATOR_DURATION = 300;

    /**
     * Creates a fresh instance and sets the mode before show, so onCreate and onViewCreated
     * already see it; a null manager shows nothing.
     */
    public static void showDialog(FragmentManager fragmentManager, int funcMode)
    {
        if(fragmentManager == null)
        {
            return;
        }

        DesignSizeSelectionDialog dialog = new DesignSizeSelectionDialog();
        dialog.setFuncMode(funcMode);
        dialog.show(fragmentManager, "");
    }

    /**
     * Replaces the immediate close with dismissAnimation, which closes the fragment only when the
     * hide animation ends or is cancelled; the close button and the title-bar back button both
     * come here.
     */
    @Override
    public void dismiss()
    {
        dismissAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The mode set by setFuncMode is lost with the old instance on recreation, so it is read
        // back from the key written in onSaveInstanceState; the current value is the fallback when
        // the key is absent.
        if(savedInstanceState != null)
        {
            mFunctionMode = savedInstanceState.getInt("func_mode", mFunctionMode);
        }
        // Registration here is paired with unregistration in onDestroy, so events arrive for the
        // whole fragment life, even while no view exists.
        BroadcastReceiverManager.getInstance().registerEventReceive(this);
    }

    @Override
    public int getTheme()
    {
        // 全屏View, 必须要设置该风格
        return R.style.create_design_dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        //去掉边框
        Window window = getDialog().getWindow();
        //去掉白色边框
        window.getDecorView().setPadding(0,0,0,0);
        //设置宽度
        WindowManager.LayoutParams layoutParams =  window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //根据手机的状态栏高度配置高度
        int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getContext());
        // The window fills the width, and its height is the raw screen height less the status bar
        // and navigation bar, e.g. 2400 - 80 - 130 = 2190 px; with bottom gravity this leaves the
        // status bar area uncovered.
        int height = ScreenUtil.getRawScreenHeight(getContext()) - statusBarHeight - ScreenUtil.getNavMenuHeightEx(getContext());

        layoutParams.height = height;
        //设置位置
        layoutParams.gravity = Gravity.BOTTOM;
        //设置layoutParams
        window.setAttributes(layoutParams);
        //声明window背景
        window.setBackgroundDrawable(new ColorDrawable());

        // Views are only looked up here; onViewCreated wires them up and relies on these fields
        // already being set.
        mContentView = inflater.inflate(R.layout.view_design_size_selection, container, false);

        // 标题栏初始化
        mTitleBarView = mContentView.findViewById(R.id.customv_titlebar);
        // 填充模板列表内容刷新控件
        mContentsRefreshLayout = mContentView.findViewById(R.id.srlayout_contents_refresh);
        // 填充模板列表内容列表视图
        mContentListRecyView = mContentView.findViewById(R.id.recyv_content_list);
        // 关闭按钮
        mCloseImgView = mContentView.findViewById(R.id.imgv_close);
        mCloseImgView.setOnClickListener(v -> dismiss());

        return mContentView;
    }

    @Override
    public void onCustomDimensionSelect()
    {
        // Defaults for the custom-size dialog are unit 1 and 1242 by 2208 px, with the millimetre
        // values derived from those pixels by EditManager.
        int sizeUnit = 1;
        int width = 1242;
        int height = 2208;

        int[] mmSize = EditManager.getInstance().convertEditSizePxToMM(width, height);
        int mmWidth = mmSize[0];
        int mmHeight = mmSize[1];

        // In adjust mode the current canvas size replaces the defaults when an active edit content
        // exists, so the custom dialog opens prefilled with it; otherwise the defaults stay.
        boolean adjustSize = (FUNC_MODE_ADJUST_SIZE == mFunctionMode);
        if(adjustSize)
        {
            EditContent editContent = EditManager.getInstance().getActiveEditContent();
            if(editContent != null)
            {
                width = editContent.width;
                height = editContent.height;
                mmWidth = editContent.mmWidth;
                mmHeight = editContent.mmHeight;
                sizeUnit = editContent.sizeUnit;
            }
        }

        // The dialog is shown as a child of this fragment and reports back through
        // onGetDesignCustomSize; the text argument is EXTRA_DATA_CREATE in create mode and
        // EXTRA_DATA_CONFIRM otherwise.
        DesignCustomSizeDialog.showDialog(getChildFragmentManager(),
                sizeUnit,
                width,
                height,
                mmWidth,
                mmHeight,
                adjustSize,
                FUNC_MODE_NEW_CREATE == mFunctionMode ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM",
                this
        );
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onEventReceive(int eventCode, Intent data)
    {
        // Event code 11 closes the dialog at once, without the hide animation;
        // dismissAllowingStateLoss does not fail if the event arrives after state was saved.
        if(11 == eventCode)
        {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onGetDesignCustomSize(int sizeUnit, int width, int height, int mmWidth, int mmHeight)
    {
        // Any non-positive pixel or millimetre value drops the result without a prompt.
        if(width <= 0 || height <= 0 || mmWidth <= 0 || mmHeight <= 0 )
        {
            return;
        }

        // A prompt appears only when both sides are under 400 px: 300 by 350 shows the tip, while
        // 300 by 500 goes straight on.
        if(width < 400 && height < 400)
        {
            BaseTipDialog dialog = new BaseTipDialog(getContext());
            dialog.setText(R.string.low_resolution_prompt, R.string.confirm, R.string.reset);
            // The left button goes ahead with the small size; the right button reopens the
            // custom-size dialog with the same values so they can be edited.
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick()
                {
                    // 创建画布或者修改大小
                    createOrAdjustSizeImpl(sizeUnit, width, height, mmWidth, mmHeight);
                }

                @Override
                public void onRightButtonClick()
                {
                    DesignCustomSizeDialog.showDialog(getChildFragmentManager(),
                            sizeUnit,
                            width,
                            height,
                            mmWidth,
                            mmHeight,
                            DesignSizeSelectionDialog.this.mFunctionMode != DesignSizeSelectionDialog.FUNC_MODE_NEW_CREATE,
                            DesignSizeSelectionDialog.this.mFunctionMode == DesignSizeSelectionDialog.FUNC_MODE_NEW_CREATE ? "EXTRA_DATA_CREATE" : "EXTRA_DATA_CONFIRM",
                            DesignSizeSelectionDialog.this
                    );
                }
            });
            dialog.show();
        }
        else
        {
            // 创建画布或者修改大小
            createOrAdjustSizeImpl(sizeUnit, width, height, mmWidth, mmHeight);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putInt("func_mode", mFunctionMode);
    }

    /**
     * Called by the refresh layout on pull, and once directly from onViewCreated for the first
     * load.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // 请求模板尺寸列表
        requestDimensionList();
    }

    @Override
    public void onTemplateDimensionSelect(DesignTemplateDimension dimension)
    {
        if(dimension == null)
        {
            return;
        }

        // A create-mode pick opens TemplateCreateActivity with the tag, size type, sizes and
        // blend, then closes this dialog without animation. An adjust-mode pick keeps this dialog
        // open and stacks DesignAdjustSizeDialog over it; any other mode value does nothing.
        if(FUNC_MODE_NEW_CREATE == mFunctionMode)
        {
            TemplateCreateActivity.launchActivity(getContext(), dimension.templateTagId, dimension.sizeType, dimension.width, dimension.height, dimension.mmWidth, dimension.mmHeight, dimension.blend);
            dismissAllowingStateLoss();
        }
        else if(FUNC_MODE_ADJUST_SIZE == mFunctionMode)
        {
            CanvasEditStage editStage = EditManager.getInstance().getActiveEditStage();
            // With no active edit stage the pick is ignored.
            if(editStage != null)
            {
                // 显示调整大小对话框
                DesignAdjustSizeDialog.showDialog(getChildFragmentManager(),
                        editStage,
                        dimension.sizeType,
                        dimension.width,
                        dimension.height,
                        dimension.mmWidth,
                        dimension.mmHeight);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // 初始化内容列表
        mContentListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is created here, once the view exists, and this dialog listens for its
        // picks; requestDimensionList checks it for null before filling it.
        mDimensionListAdapter = new TemplateDimensionListAdapter();
        mDimensionListAdapter.setOnTemplateDimensionListener(this);
        mContentListRecyView.setAdapter(mDimensionListAdapter);
        // Every item gets 4 dp left and right and 6 dp top and bottom, so neighbouring columns end
        // up 8 dp apart and rows 12 dp apart.
        mContentListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                int horizontalSpace = ScreenUtil.dp2px(4);
                int verticalSpace = ScreenUtil.dp2px(6);
                // 左右间隔4dp, 上下间隔6dp
                outRect.set(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);
            }
        });
        mContentListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if(width != oldWidth)
                {
                    // Item width is recomputed only when the list width changes, as half the width
                    // less 16 dp; e.g. 1080 px wide with 16 dp = 48 px gives 540 - 48 = 492 px per
                    // item.
                    int itemWidth = width / 2 - ScreenUtil.dp2px(16);
                    mDimensionListAdapter.setItemViewWidth(itemWidth);
                }
            }
        });

        // 设置模板内容刷新
        mContentsRefreshLayout.setOnRefreshListener(this);

        // 设置标题栏回退按钮点击监听
        mTitleBarView.setOnBackBtnClickListener(() -> dismiss());

        // 修改视图位置-避免内容显示被系统遮盖按键
        int screenHeight = QMUIDisplayHelper.getScreenHeight(getContext());
        int rawScreenHeight = ScreenUtil.getScreenHeightPx(getContext());
        int navHeight = ScreenUtil.getNavMenuHeightEx(getContext());
        // The first screen height, less the second and the navigation height, is added to the
        // close button's bottom margin when positive; e.g. 2340 - 2200 - 100 = 40 raises it by 40
        // px, and zero or less leaves it unchanged.
        int adjustOffset = screenHeight - rawScreenHeight - navHeight;
        if(adjustOffset > 0)
        {
            // 抬起关闭按钮
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mCloseImgView.getLayoutParams();
            layoutParams.bottomMargin += adjustOffset;
            mCloseImgView.setLayoutParams(layoutParams);
        }

        // 显示对应模式标题栏
        if(FUNC_MODE_NEW_CREATE == mFunctionMode)
        {
            // Create mode shows only the close button and adjust mode only the title bar with its
            // back button; both paths lead to dismiss.
            mTitleBarView.setVisibility(View.GONE);
            mCloseImgView.setVisibility(View.VISIBLE);
        }
        else if(FUNC_MODE_ADJUST_SIZE == mFunctionMode)
        {
            mTitleBarView.setVisibility(View.VISIBLE);
            mCloseImgView.setVisibility(View.GONE);
        }

        // 开始刷新列表内容
        onRefresh(mContentsRefreshLayout);
        // The list load starts before the reveal; showAnimation posts its work so that it runs
        // after the view is measured.
        showAnimation();
    }

    /**
     * Must be called before the dialog is shown. A value other than the two FUNC_MODE constants
     * leaves the title bar and close button as the layout sets them and makes picks do nothing.
     */
    public void setFuncMode(int funcMode)
    {
        mFunctionMode = funcMode;
    }

    private void createOrAdjustSizeImpl(int sizeUnit, int width, int height, int mmWidth, int mmHeight)
    {
        // Shared by both outcomes of onGetDesignCustomSize. Create mode shows a loading dialog and
        // asks EditManager to open the editor at the chosen size; the callback hides the loader,
        // then closes this dialog on true or shows a failure toast on false.
        if(FUNC_MODE_NEW_CREATE == mFunctionMode)
        {
            ProgressUtils.showLoadingDialog(getContext(), getString(R.string.creating), 0);
            EditManager.getInstance().startEditActivity(getActivity(), 0, sizeUnit, width, height, mmWidth, mmHeight, 0, true, new DesignCallback.OnComplete1<Boolean>()
            {
                @Override
                public void onComplete(Boolean result)
                {
                    ProgressUtils.dismissLoadingDialog();
                    if(result)
                    {
                        DesignSizeSelectionDialog.this.dismissAllowingStateLoss();
                    }
                    else
                    {
                        ToastUtil.showShort(R.string.create_failed);
                    }
                }
            });
        }
        else if(FUNC_MODE_ADJUST_SIZE == mFunctionMode)
        {
            // Adjust mode passes the custom size to DesignAdjustSizeDialog for the active stage
            // and leaves this dialog open; without a stage nothing happens.
            CanvasEditStage editStage = EditManager.getInstance().getActiveEditStage();
            if(editStage != null)
            {
                // 显示调整大小对话框
                DesignAdjustSizeDialog.showDialog(getChildFragmentManager(),
                        editStage,
                        sizeUnit,
                        width,
                        height,
                        mmWidth,
                        mmHeight);
            }
        }
    }

    private void showAnimation()
    {
        if(mContentView == null)
        {
            return;
        }

        // Posting defers the work until the view has been measured, so the size used for the
        // centre and radius is not zero.
        mContentView.post(() ->
        {
            try
            {
                int width = mContentView.getMeasuredWidth();
                int height = mContentView.getMeasuredHeight();
                // The reveal grows from the bottom-right corner, with a radius from 0 to the view
                // height, over 300 ms. Meanwhile the close icon turns from 135 degrees back to 0
                // around its centre.
                Animator findIdCircularReveal = ViewAnimationUtils.createCircularReveal(mContentView, width, height, 0f, height);
                findIdCircularReveal.setDuration(ANIMATOR_DURATION);
                findIdCircularReveal.start();

                //添加旋转动画
                RotateAnimation rotateAnimation = new RotateAnimation(135,0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                //设置动画持续时间
                rotateAnimation.setDuration(ANIMATOR_DURATION);
                //设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
                rotateAnimation.setFillAfter(true);
                //启动动画
                mCloseImgView.startAnimation(rotateAnimation);
            }
            catch (Exception e)
            {
                // An exception while starting the animations is only printed, and the dialog stays
                // shown without them.
                e.printStackTrace();
            }
        });
    }

    /**
     * Reverses showAnimation: the circle shrinks from the view height to 0 at the bottom-right
     * corner and the close icon turns to 135 degrees. The listener closes the fragment on end or
     * cancel through the superclass, so the overridden dismiss is not entered again.
     */
    public void dismissAnimation()
    {
        mContentView.post(() ->
        {
            try
            {
                int width = mContentView.getMeasuredWidth();
                int height = mContentView.getMeasuredHeight();
                Animator findIdCircularRevealDismiss = ViewAnimationUtils.createCircularReveal(mContentView,width, height, height,0f);
                findIdCircularRevealDismiss.setDuration(ANIMATOR_DURATION);
                findIdCircularRevealDismiss.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        DesignSizeSelectionDialog.super.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
                findIdCircularRevealDismiss.start();

                //添加旋转动画
                RotateAnimation rotateAnimation = new RotateAnimation(0,135, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                //设置动画持续时间
                rotateAnimation.setDuration(ANIMATOR_DURATION);
                //设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
                rotateAnimation.setFillAfter(true);
                //启动动画
                mCloseImgView.startAnimation(rotateAnimation);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    private void requestDimensionList()
    {
        // Requests the first page of up to 30 dimensions with an empty third argument. The refresh
        // indicator is stopped on both completion and error, so a failed load does not leave it
        // running.
        Api.getInstance().getTemplateDimensionList(1, 30, "").subscribe(new ApiListener<BaseListResponse<DesignTemplateDimension>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                mContentsRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable error)
            {
                super.onError(error);
                mContentsRefreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response)
            {
                // The list is replaced only on a successful response with a non-null list;
                // otherwise the adapter keeps its previous items.
                if(response != null && response.isSucceed() && (response.getResultList() != null))
                {
                    List<DesignTemplateDimension> dimensionList = response.getResultList().getList();
                    if((mDimensionListAdapter != null) && (dimensionList != null))
                    {
                        // 添加自定义尺寸列表项
                        DesignTemplateDimension customDimension = new DesignTemplateDimension();
                        // A blank dimension, marked only by templateCommonId -2, is inserted at
                        // position 0, so the custom-size entry comes first on every successful
                        // load; the received list itself is modified.
                        customDimension.templateCommonId = -2L;
                        dimensionList.add(0, customDimension);
                        mDimensionListAdapter.setDimensionList(dimensionList);
                    }
                }
            }
        });
    }
}
