/*
 * Presents a full-screen bottom sheet that offers Google sign-in and closes through its close icon
 * or the surrounding mask. The host must call setParentActivity first: it initializes the Google
 * login SDK and supplies the fragment manager that showAllowingStateLoss uses to add the fragment.
 * isShowDialog blocks a second add while the sheet is up and is cleared on dismissal or
 * destruction. In onDismiss, every dismissal not caused by the Google button reports a failed
 * login through LoginUtil, and mIsDismissedForLogin decides which case applies.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.ProgressUtils;

import java.lang.reflect.Field;

/**
 * 登录的dialog
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {
    private View mContentView;
    private ImageView mCancelImgView;
    private TextView mTitleTxtView;

    private FragmentActivity mActivity;
    /**
     * Set only on the Google button path and reset on every show, so that is the only dismissal
     * that skips the failure report.
     */
    private boolean mIsDismissedForLogin = false;
    /**
     * Guards showAllowingStateLoss against adding this fragment twice; cleared in
     * dismissAllowingStateLoss and onDestroy.
     */
    private boolean isShowDialog = false;

    // 调试用的测试账号登录
    private void debugTestLogin() {
        // Shows the loading dialog first; onCompleted closes it on success and onError closes it
        // on failure.
        ProgressUtils.showLoadingDialog(getContext(), getString(R.string.logining), 0);
        Api.getInstance().emailPasswordLogin2("tester@mail.example", Md5.encode("PASSWORD_PLACEHOLDER")).subscribe(new ApiListener<BaseResponse<UserInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoginUtil.loginFailed();
                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onResponse(BaseResponse<UserInfo> response) {
                // A null response, or one whose isSucceed is false, is reported as a failed login,
                // the same as a request error.
                if (null != response && response.isSucceed()) {
                    UserInfo userInfo = response.getResult();
                    LoginUtil.loginSucceed(getContext(), userInfo);
                } else {
                    LoginUtil.loginFailed();
                }
            }
        });
    }

    private void onCancelClick() {
        dismissAllowingStateLoss();
    }

    private void onGoogleLoginClick() {
        // The flag is set before dismissing because onDismiss reads it; if it were set afterwards,
        // onDismiss would already have reported a failed login.
        BaseApplication.getDefaultApplication().doGoogleLogin(Const.REQUEST_CODE_GOOGLE_LOGIN);
        mIsDismissedForLogin = true;
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Clearing the guard here lets the same instance be shown again after it closes.
        isShowDialog = false;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The close icon is hidden at once and the matching action runs 100ms later, so the icon
        // is already gone before the sheet is dismissed.
        mCancelImgView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (R.id.btn_google_login == id) {
                    onGoogleLoginClick();
                } else if (R.id.imgv_cancel == id || R.id.maskView == id) {
                    onCancelClick();
                }
            }
        }, 100);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Matching the parent in both directions, with bottom gravity and no decor padding, makes
        // the content cover the whole window; the empty ColorDrawable replaces the default window
        // background.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_login, container, false);
        mTitleTxtView = (TextView) mContentView.findViewById(R.id.txt_title);
        mCancelImgView = (ImageView) mContentView.findViewById(R.id.imgv_cancel);
        mContentView.findViewById(R.id.btn_google_login).setOnClickListener(this);
        mContentView.findViewById(R.id.maskView).setOnClickListener(this);
        mCancelImgView.setOnClickListener(this);

        return mContentView;
    }

    @Override
    public void onDestroy() {
        isShowDialog = false;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every dismissal, including the cancel and mask paths, so those report
        // loginFailed.
        super.onDismiss(dialog);
        if (!mIsDismissedForLogin) {
            LoginUtil.loginFailed();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-foreign locales use the plain login string; the others get an English title with the
        // app name formatted in.
        if (!AppUtil.isForeignLocale()) {
            mTitleTxtView.setText(R.string.login);
        } else {
            mTitleTxtView.setText(String.format("Sign in to %s", getString(R.string.app_name)));
        }

        // Keeps the close icon hidden for the first 300ms after the view is created.
        mCancelImgView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCancelImgView.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
        // With a null activity no SDK setup happens, and showAllowingStateLoss later returns
        // without showing anything.
        if (null == mActivity) {
            return;
        }

        // 初始化Google登录
        BaseApplication.getDefaultApplication().initGoogleLoginSDK(mActivity);
    }

    public void showAllowingStateLoss(@Nullable String tag) {
        if (isShowDialog) {
            return;
        }
        if (null == mActivity || null == mActivity.getSupportFragmentManager()) {
            return;
        }

        // Reset so that a dismissal after this show reports failure unless the Google button is
        // pressed again.
        mIsDismissedForLogin = false;
        // 适应androidx 中DialogFragment中的mDismissed导致的dialog show的时候没有起作用的问题
        try {
            // Sets the private mDismissed and mShownByMe fields of DialogFragment to the values
            // its own show() would set, because this method adds the fragment with a transaction
            // instead of calling show(). If reflection fails, the error is only logged and the
            // fragment is still added.
            Class<?> clazz = DialogFragment.class;
            final Field mDismissedField = clazz.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            final Field mShownByMeField = clazz.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the cost is that the add can be lost on restore.
        transaction.commitAllowingStateLoss();
        // Set right after the commit, before the fragment is actually attached, so a second call
        // made in between is already refused.
        isShowDialog = true;
    }
}
