/*
 * Base activity that the app's screens extend: it applies orientation, status bar styling and the
 * app language, starts the payment SDK setup when created, and swaps fragments in and out of
 * containers. It registers itself with BroadcastReceiverManager for its whole lifetime and passes
 * each event to the onActivityEventReceive hook before handling shared actions such as login
 * follow-ups and the member invite popup. When isCheckInviteCode is set, each onStart reads the
 * clipboard for member or team invite codes. The member popup and the last seen code are static,
 * so every instance shares them. Permission and activity results go to the edit, design, share and
 * login singletons that stored the pending work.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.popupWindow.ReceiveVipPopupWindow;
import com.elrebex.base.ui.popupWindow.TeamInviteCodeWindow;
import com.elrebex.base.util.ClipBoardUtils;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.InviteCodeUtils;
import com.elrebex.base.util.LanguageUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.QMUI.QMUIStatusBarHelper;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment 的基本界面
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements BroadcastReceiverManager.OnEventReceiveListener
{

    /**
     * Fully qualified name of the concrete subclass, filled in by the constructor.
     */
    private String mClassName;
    /**
     * Root view passed to setContentView, either directly or after inflating a layout id. The
     * onStart clipboard check and the member popup anchor on it, so it must be set before onStart
     * whenever isCheckInviteCode is true.
     */
    protected View contentView;
    /**
     * Created lazily by addSubscribe and cleared in onDestroy, so subscriptions added here end
     * with the activity.
     */
    protected CompositeSubscription mSubscription;
    /**
     * Last decoded member invite code seen on the clipboard. Because it is static, every activity
     * shares it, so one code prompts only once per process even across screens.
     */
    protected static String copyInviteCode;
    /**
     * Subclasses set this to true to make onStart scan the clipboard for invite codes.
     */
    protected boolean isCheckInviteCode = false;
    /**
     * The single member popup for the whole app; showReceiveVipPopupWindow dismisses any previous
     * one before opening another.
     */
    private static ReceiveVipPopupWindow receiveVipPopupWindow;
    /**
     * The activity that opened receiveVipPopupWindow, cleared when that activity is destroyed.
     */
    private static BaseFragmentActivity receiveVipPopupOwner;

    /**
     * Runs for every subclass, so getClass() yields the concrete activity's name, not this base
     * class.
     */
    public BaseFragmentActivity()
    {
        this.mClassName = getClass().getName();
    }

    /**
     * Called after super.onCreate, and it does nothing unless a subclass returns true from
     * isHandleStateBar. The status bar is made translucent and tinted with getStateBarColor. When
     * that color is exactly white, as in DesignDetailActivity, light mode is also switched on so
     * the status bar content stays visible against it.
     */
    private void handleStateBar() {
        boolean handleStateBarAble = isHandleStateBar();
        int stateColor = getStateBarColor();
        if (handleStateBarAble) {
            QMUIStatusBarHelper.translucent(this, stateColor);
            if (stateColor == ConvertUtil.convertColorToInt("#ffffff")) {
                QMUIStatusBarHelper.setStatusBarLightMode(this);
            }
        }
    }

    /**
     * Off by default; subclasses override this to opt into handleStateBar.
     */
    protected boolean isHandleStateBar() {
        return false;
    }

    /**
     * 添加并显示 Fragment
     *
     * @param containerId
     * @param fragment
     */
    public void addAndShowFragment(@IdRes int containerId, BaseFragment fragment)
    {
        // Other fragments are hidden before the null check, so passing null still hides every
        // currently visible fragment.
        hideAllFragments();
        if(fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Tagged with the fragment's own tag so it can later be found by that tag.
        ft.add(containerId, fragment, fragment.getFragmentTag());
        // commitAllowingStateLoss lets this run even after onSaveInstanceState, but the change is
        // lost if the activity is later restored from saved state.
        ft.commitAllowingStateLoss();
    }

    /**
     * 替换 Fragment
     *
     * @param containerId
     * @param fragment
     */
    public void replaceFragment(@IdRes int containerId, BaseFragment fragment)
    {
        // Unlike addAndShowFragment, nothing is hidden first. replace removes whatever fragments
        // the container holds and adds this one without a tag.
        if(fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerId, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有 Fragment
     */
    public void hideAllFragments()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Only fragments that are resumed, not already hidden and user visible get hidden. The
        // transaction is committed even when it holds no operations.
        List<Fragment> oldFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : oldFragments)
        {
            if(fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint())
            {
                ft.hide(fragment);
            }
        }

        ft.commit();
    }

    /**
     * 显示指定 Fragment
     *
     * @param fragment
     */
    public void showFragment(BaseFragment fragment)
    {
        // The fragment must already be added to this FragmentManager. This method only hides the
        // others and makes this one visible again.
        hideAllFragments();
        if(fragment == null)
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Read in onCreate. Portrait by default; subclasses override it to change the orientation.
     */
    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // 设置屏幕方向
        setRequestedOrientation(getScreenOrientation());
        // The orientation was requested just above, ahead of super.onCreate, so it is in place
        // before any subclass builds its content.
        super.onCreate(savedInstanceState);
        handleStateBar();
        // Registered here and unregistered in onDestroy, so onEventReceive can fire at any time
        // during the activity's life, including while it is in the background.
        BroadcastReceiverManager.getInstance().registerEventReceive(this);

        // 初始化支付库
        BaseApplication.getDefaultApplication().initGooglePaySDK(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and goes through setContentView(View), so contentView is
        // recorded for both overloads.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
    }

    /**
     * Call this on a view that sits under the navigation bar. Each time insets are dispatched, its
     * left, top and right padding become 0 and its bottom padding becomes the navigation bar
     * height, replacing any padding set in the layout. The insets are returned unconsumed, so
     * child views still receive them.
     */
    protected void avoidEdgeToEdgeNavigationBar(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                view.setPadding(0, 0, 0, insets.bottom);
                return windowInsets;
            }
        });
    }

    @CallSuper
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);

        // Only the activity that opened the shared popup releases it, so destroying some other
        // screen leaves a popup owned by a live activity alone. Clearing both statics stops them
        // from holding this destroyed activity.
        if (receiveVipPopupOwner == this) {
            if (receiveVipPopupWindow != null && receiveVipPopupWindow.isShowing()) {
                receiveVipPopupWindow.dismiss();
            }
            receiveVipPopupWindow = null;
            receiveVipPopupOwner = null;
        }

        if(mSubscription != null)
        {
            // clear() unsubscribes everything but keeps the composite usable, unlike
            // unsubscribe().
            mSubscription.clear();
        }
    }

    @CallSuper
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @CallSuper
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onStart()
    {
        super.onStart();
        // 检测邀请码
        if (isCheckInviteCode) {
            // Posted so the checks run later on the main thread, once the view is attached, rather
            // than inside onStart. The member code is checked before the team code.
            contentView.post(() -> {
                checkInviteCode();
                checkTeamInviteCode();
            });
        }
    }

    /**
     * 检测剪贴板中的会员邀请码
     */
    protected void checkInviteCode() {
        // A nonzero stored value stops all member-code detection; 0 is the default when the key is
        // absent.
        if (PreferenceUtil.getInt("PREF_KEY_IS_RECEIVE_VIP", 0) != 0) return;

        // Only the top activity reads the clipboard, so several live instances do not each react.
        if (BaseApplication.getDefaultApplication().getTopActivity() != this) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            return;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }

        // Only the first clip item's text is examined.
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }

        CharSequence content = item.getText();
        if (content != null && InviteCodeUtils.isInviteCode(content.toString())) {
            String inviteCode = InviteCodeUtils.decodeInviteCode(content.toString());
            // The popup appears only when the code differs from the last one seen, but the code is
            // stored either way. For example, copying code A, leaving and returning shows the
            // popup once, while a newly copied code B shows it again.
            if (TextUtils.isEmpty(copyInviteCode) || !copyInviteCode.equals(inviteCode)) {
                showReceiveVipPopupWindow(inviteCode);
            }
            copyInviteCode = inviteCode;
        }
    }

    /**
     * 检测剪贴板中的团队邀请码
     */
    protected void checkTeamInviteCode() {
        // Unlike checkInviteCode, there is no once-only preference; the clipboard is cleared after
        // a team code is found instead.
        if (BaseApplication.getDefaultApplication().getTopActivity() != this) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }

        CharSequence content = item.getText();
        if (content != null && InviteCodeUtils.isTeamInviteCode(content.toString())) {
            String inviteCode = InviteCodeUtils.decodeTeamInviteCode(content.toString());

            if (!TextUtils.isEmpty(inviteCode)) {
                showTeamInviteCodeWindow(inviteCode);
            }
            // Cleared even when decoding gives an empty code, so that clipboard text is never
            // detected again.
            ClipBoardUtils.clearClipBoard(this);
        }
    }

    protected void showReceiveVipPopupWindow(String inviteCode) {
        // The previous popup is dismissed before the top-activity check. As a result, a call from
        // a background activity closes the shared popup without opening a new one.
        if (receiveVipPopupWindow != null && receiveVipPopupWindow.isShowing()) {
            receiveVipPopupWindow.dismiss();
        }

        if (BaseApplication.getDefaultApplication().getTopActivity() != this) {
            return;
        }
        receiveVipPopupWindow = new ReceiveVipPopupWindow(this, inviteCode);
        // Recording the owner lets this activity's onDestroy dismiss and release the popup.
        receiveVipPopupOwner = this;
        receiveVipPopupWindow.showCenter(contentView);
    }

    protected void showTeamInviteCodeWindow(String inviteCode) {
        // Anchored on the window's decor view rather than contentView, and not kept in a field.
        TeamInviteCodeWindow inviteCodeWindow = new TeamInviteCodeWindow(this);
        inviteCodeWindow.setInviteCode(inviteCode);
        inviteCodeWindow.showCenter(getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void onEventReceive(int action, Intent intent) {
        // The subclass hook runs before the shared handling below and also sees every action this
        // switch handles.
        onActivityEventReceive(action, intent);

        switch (action) {
            // Action 13 carries the code in EXTRA_INVITE_CODE. Unlike the clipboard path, it shows
            // the popup without comparing the code against copyInviteCode.
            case 13:
                // 弹出领取会员框
                String inviteCode = intent.getStringExtra("EXTRA_INVITE_CODE");
                showReceiveVipPopupWindow(inviteCode);
                break;
            // Each registered activity that receives this action finishes itself.
            case 5: {
                finish();
                break;
            }
            case 4: {
                // Action 4 only drops a pending payment follow-up; an invite-code follow-up flag
                // is left in place.
                int resultFlag = LoginManager.getInstance().getLoginResultFlag();
                if(LoginManager.RESULT_FLAG_PAYMENT_ACTIVITY == resultFlag
                        || LoginManager.RESULT_FLAG_PAYMENT_DIALOG == resultFlag){
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            }
            case 0: {
                // Action 0 performs the follow-up recorded before login. Payment flags open
                // PaymentMethodActivity with the saved parameter string if it is non-empty, and
                // the invite-code flag opens InviteCodeActivity. The flag and its parameters are
                // then reset, so later receivers of the same event find nothing to do.
                int resultFlag = LoginManager.getInstance().getLoginResultFlag();
                if (LoginManager.RESULT_FLAG_PAYMENT_ACTIVITY == resultFlag
                        || LoginManager.RESULT_FLAG_PAYMENT_DIALOG == resultFlag
                        || LoginManager.RESULT_FLAG_INVITE_CODE_ACTIVITY == resultFlag) {
                    if (LoginManager.RESULT_FLAG_PAYMENT_ACTIVITY == resultFlag || LoginManager.RESULT_FLAG_PAYMENT_DIALOG == resultFlag) {
                        String input = LoginManager.getInstance().getLoginResultFlagParamString();
                        if(!TextUtils.isEmpty(input)) {
                            PaymentMethodActivity.launchActivity(this, input);
                        }

                    } else if (LoginManager.RESULT_FLAG_INVITE_CODE_ACTIVITY == resultFlag) {
                        startActivity(new Intent(this, InviteCodeActivity.class));
                    }
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            }
            case 19: {
                // Only the top activity shows the promotion window, anchored on its decor view.
                if (BaseApplication.getDefaultApplication().getTopActivity() != this) {
                    break;
                }
                VipPromotionManager.getInstance().setmIsFromGuideActivity(false);
                VipPromotionManager.getInstance().showPromotionWindow(this, getWindow().getDecorView());
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google and Facebook login results go to the application's login handler, except in
        // LoginOverseasActivity, which handles them itself. Every other request code is treated as
        // a share result.
        if (Const.REQUEST_CODE_GOOGLE_LOGIN == requestCode || Const.REQUEST_CODE_FACEBOOK_LOGIN == requestCode) {
            if (this instanceof LoginOverseasActivity) {
                // 回调交给LoginOverseasActivity处理后续操作
                return;
            }
            BaseApplication.getDefaultApplication().onLoginActivityResult(this, requestCode, resultCode, data);
        } else {
            BaseApplication.getDefaultApplication().onShareActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Computed once and used by every branch below; the request code decides which pending
        // task resumes.
        boolean isPermissionGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        if(Const.PERMISSION_ASK_CODE == requestCode) {
            if(isPermissionGranted) {
                // 获得权限，开始执行编辑
                EditContent editContent = EditManager.getInstance().getActiveEditContent();
                // The edit resumes only when the active edit content is in state 1; other states
                // are left alone.
                if(editContent != null && 1 == editContent.state) {
                    EditManager.getInstance().continueToEdit(BaseFragmentActivity.this);
                }
            } else {
                // 未获得权限，弹出提示对话框
                boolean needShowDialog = PreferenceUtil.getBoolean(
                        "PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", true);
                if (needShowDialog) {
                    // The flag is cleared before the dialog is shown, so the settings prompt
                    // appears at most once while the preference persists. Later denials only show
                    // a toast.
                    PreferenceUtil.putBoolean("PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG", false);
                    final BaseTipDialog dialog = new BaseTipDialog(BaseFragmentActivity.this);
                    dialog.setText(R.string.no_storage_permission_prompt2,
                            R.string.open, R.string.cancel);
                    dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                            // The left (open) button dismisses the dialog and opens this app's
                            // system settings page; the right (cancel) button only dismisses it.
                            StartUtil.gotoAppDetailsSettings(BaseFragmentActivity.this);
                        }

                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    ToastUtil.showShort(R.string.no_storage_permission_prompt);
                }
            }
        } else if(Const.PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SAVE_ALBUM == requestCode) {
            if(isPermissionGranted) {
                DesignContent designContent = DesignsManager.getInstance().getDesignContentForSaveAlbum();
                if(designContent != null) {
                    DesignsManager.saveDesignContentToAlbum(this, designContent, true);
                }
                // The pending design is cleared only on grant; after a denial it stays stored.
                DesignsManager.getInstance().setDesignContentForSaveAlbum(null);
            }
        } else if(Const.PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SHARE == requestCode) {
            if(isPermissionGranted) {
                DesignContent designContent = ShareManager.getInstance().getShareDesignContent();
                if(designContent != null)
                {
                    ShareManager.getInstance().shareDesignContent(this,
                            ShareManager.getInstance().getSharePlatform(), designContent, ShareManager.getInstance().getShareTitle(),
                            ShareManager.getInstance().getShareDescription());
                }
                // Resets the stored share request after the attempt, so a later grant does not
                // repeat it.
                ShareManager.getInstance().setShareEntry(-1, null, null, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, null, "", "");
            }
        } else if(Const.PERMISSION_ASK_CODE_FOR_IMAGE_SHARE == requestCode) {
            if(isPermissionGranted) {
                List<String> imageUrlList = ShareManager.getInstance().getShareImageUrlList();
                if (imageUrlList != null && !imageUrlList.isEmpty()) {
                    ShareManager.getInstance().shareImages(this,
                            ShareManager.getInstance().getSharePlatform(), imageUrlList, ShareManager.getInstance().getShareTitle(),
                            ShareManager.getInstance().getShareDescription(), ShareManager.getInstance().getShareWaterMarkerType());
                }
                ShareManager.getInstance().setShareEntry(-1, null, null, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, null, "", "");
            }
        } else if(Const.PERMISSION_ASK_CODE_FOR_VIDEO_SHARE == requestCode) {
            if(isPermissionGranted) {
                String videoUrl = ShareManager.getInstance().getShareVideoUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    ShareManager.getInstance().shareVideo(this,
                            ShareManager.getInstance().getSharePlatform(), videoUrl, ShareManager.getInstance().getShareTitle(),
                            ShareManager.getInstance().getShareDescription());
                }
                ShareManager.getInstance().setShareEntry(-1, null, null, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, null, "", "");
            }
        }

        // The permission explanation dialog is dismissed for every request code, whether granted
        // or not.
        PermissionUtil.dismissIllustrateDialog();
    }

    /**
     * Creates the composite on the first call, even when the subscription is null; otherwise null
     * subscriptions are ignored.
     */
    public void addSubscribe(Subscription subscription) {
        if (mSubscription == null) {
            mSubscription = new CompositeSubscription();
        }
        if (subscription != null) {
            mSubscription.add(subscription);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Fragments are asked in FragmentManager order, hidden ones included, and the first
        // BaseFragment returning true consumes the press.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if(fragmentList != null)
        {
            for(Fragment fragment : fragmentList)
            {
                if(fragment instanceof BaseFragment)
                {
                    if(((BaseFragment)fragment).onBackPressed())
                    {
                        return;
                    }
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language before any resources load, so
        // strings and layouts resolve in that locale.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase, LanguageUtils.getAppLanguage()));
    }

    /**
     * Empty hook called first for each event in onEventReceive; subclasses override it to react to
     * any action code.
     */
    public void onActivityEventReceive(int eventCode, Intent intent) {
    }

    @ColorInt
    protected int getStateBarColor() {
        // Default status bar color, used only when isHandleStateBar returns true.
        return getResources().getColor(R.color.state_bar_black_color);
    }
}
