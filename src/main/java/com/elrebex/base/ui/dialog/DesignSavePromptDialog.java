/*
 * Bottom prompt shown when saving a design, offering HD through VIP, HD through a single payment,
 * or a plain SD save. Clicks route through onClick to one handler per option. The VIP and pay
 * options only launch other screens, while the SD option calls saveImpl and dismisses. The dialog
 * registers with BroadcastReceiverManager in onCreateView and unregisters in onDismiss; event type
 * 17 arriving in between also saves and dismisses. saveImpl broadcasts a works-saved or a
 * draft-saved action for the active EditContent, chosen by its state and the login status.
 * onViewCreated hides the pay option and picks the SD text from the template values showDialog
 * set.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StartUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class DesignSavePromptDialog extends DialogFragment implements View.OnClickListener, BroadcastReceiverManager.OnEventReceiveListener{
    /**
     * Template name, id and VIP flag are set by showDialog before showing and are held only in
     * fields.
     */
    private String mTemplateName;
    private long mTemplateId;
    private boolean mIsVipTemplate;

    /**
     * Looked up in onCreateView and adjusted in onViewCreated, which depends on them being
     * non-null.
     */
    private ConstraintLayout mHDPayLayout;
    private TextView mSDDescTxtView;
    private ImageView mHDVipIconImgView;

    private View mContentView;

    /**
     * A null manager makes this a no-op; otherwise the values are stored before the
     * state-loss-tolerant add.
     */
    public static void showDialog(FragmentManager fragmentManager, long templateId, String templateName, boolean isVipTemplate) {
        if(fragmentManager == null) {
            return;
        }

        DesignSavePromptDialog savePromptDialog = new DesignSavePromptDialog();
        savePromptDialog.setTemplateId(templateId);
        savePromptDialog.setTemplateName(templateName);
        savePromptDialog.setIsVipTemplate(isVipTemplate);
        savePromptDialog.showAllowingStateLoss(fragmentManager, "");
    }

    public void onCancelClick() {
        // dismissAllowingStateLoss lets cancel work even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.clayout_hd_vip == id) {
            onHDVipClick();
        }else if(R.id.clayout_hd_pay == id) {
            onHDPayClick();
        }else if(R.id.txt_sd_desc == id) {
            onSDClick();
        }else if(R.id.txt_cancel == id) {
            onCancelClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        //去除内边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        //设置背景背景色,否则会有默认背景色
        window.setBackgroundDrawable(new ColorDrawable());
        // Taps outside are ignored, so the sheet closes only through an option, cancel or back.
        getDialog().setCanceledOnTouchOutside(false);
        mContentView = inflater.inflate(R.layout.view_design_save_prompt, container, false);
        mHDVipIconImgView = mContentView.findViewById(R.id.imgv_hd_vip_icon);
        mHDPayLayout = mContentView.findViewById(R.id.clayout_hd_pay);
        mSDDescTxtView = mContentView.findViewById(R.id.txt_sd_desc);

        mHDPayLayout.setOnClickListener(this);
        mSDDescTxtView.setOnClickListener(this);
        mContentView.findViewById(R.id.clayout_hd_vip).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        // Registration happens on each onCreateView and is removed only in onDismiss.
        BroadcastReceiverManager.getInstance().registerEventReceive(this);
        return mContentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering here stops later events from calling saveImpl on a closed dialog.
        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onEventReceive(int eventType, Intent event) {
        // Only event type 17 is handled; it takes the same save-and-close path as the SD option,
        // and all other types are ignored.
        if(17 == eventType) {
            saveImpl();
            dismissAllowingStateLoss();
        }
    }

    public void onHDPayClick() {
        // The label is the name prefixed with "模板:"; the remaining literals are passed through
        // unchanged. The dialog stays open and registered while the payment screen runs.
        String templateName = "模板:" + mTemplateName;
        PaymentMethodActivity.launchActivity(getContext(), templateName, "10", mTemplateId, 2, 1, VipPromotionManager.getInstance().isDiscount(), "", "direct_design_save_pop_buy_singer", "");
    }

    public void onHDVipClick() {
        // The dialog stays open behind the VIP page.
        StartUtil.startVipActivity(getContext(), "vippage_design_save_pop_hd");
    }

    public void onSDClick() {
        saveImpl();
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The pay option shows only when all three hold: a VIP template, single payment enabled
        // and not the overseas build. A VIP template in the overseas build still hides it.
        if(!mIsVipTemplate || !AppConfigManager.getInstance().enableSinglePayment() || BaseApplication.getDefaultApplication().isOverseasVersion()) {
            mHDPayLayout.setVisibility(View.GONE);
        }
        // A template id of 0 gets the simple SD text; every other id, including negatives, gets
        // the full one.
        if(0 == mTemplateId) {
            mSDDescTxtView.setText(R.string.sd_desc_simple);
        }else {
            mSDDescTxtView.setText(R.string.sd_desc);
        }
    }

    private void saveImpl() {
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        // With no active edit content nothing is broadcast, though callers still dismiss.
        if(null == editContent) {
            return;
        }
        Intent intent = new Intent();
        // Both broadcasts carry the works id so receivers know which work was saved.
        intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
        // State 4 or a logged-in user sends the works-saved action; a logged-out user with any
        // other state, for example 2, gets the draft action.
        if(4 == editContent.state || UserCache.getInstance().isUserLogin()) {
            //直接发送保存事件
            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_WORKS_FINISHED);
        }else {
            //未登录时发送登录事件
            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_DRAFT_FINISHED);
        }
    }

    /**
     * 是否是会员模板
     *
     * @param vipTemplate
     */
    public void setIsVipTemplate(boolean vipTemplate) {
        this.mIsVipTemplate = vipTemplate;
    }

    public void setTemplateId(long mTemplateId) {
        this.mTemplateId = mTemplateId;
    }

    public void setTemplateName(String mTemplateName) {
        this.mTemplateName = mTemplateName;
    }

    /**
     * 允许 状态丢失时，弹出对话框
     * @param manager
     * @param tag
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // Same reflective flag setup as DialogFragment.show; any failure is printed and the add
        // below still runs.
        try {
            Constructor constructor = DialogFragment.class.getConstructor();
            constructor.newInstance();

            // 反射得到 DialogFragment源码中得到 mDismissed、mShownByMe的状态来改变状态。
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);

            mDismissedField.set(this, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);

            mShownByMeField.set(this, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The add is committed allowing state loss, so it cannot throw after onSaveInstanceState
        // but may be dropped on restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
