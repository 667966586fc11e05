/*
 * Connects a LoginActivity to the views of its inflated layout. The constructor looks up each
 * required id under source, stores typed views in the activity's fields, and attaches debouncing
 * click listeners that forward to the activity's handler methods. Views that only carry a handler
 * are kept in this object's own fields so their listeners can be detached later. unbind reverses
 * all of this and may run once; a second call throws.
 */
package com.elrebex.design.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.widget.ThirdAccountLayout;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind. A null value is how unbind detects that it
     * already ran.
     */
    private LoginActivity target;

    /**
     * Each of these seven fields keeps a view that received a click listener, only so that unbind
     * can remove that listener. Nothing else in this class reads them.
     */
    private View loginTypeView;
    private View verificationCodeView;
    private View forgetPasswordView;
    private View backView;
    private View registerView;
    private View passwordVisibilityView;
    private View confirmView;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired or cast call fails at once if the id is missing from source or the
        // view has another type, and the quoted text names the field or method in that error. A
        // layout that drops an id therefore breaks construction instead of leaving a null field.
        target.mContentWrapperLayout = Utils.findRequiredViewAsType(source, R.id.clyt_content_wrapper, "field 'mContentWrapperLayout'", ConstraintLayout.class);
        // This view is both a field and a click target, so it is found untyped first and then cast
        // for the field, and the same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.txt_checkout_login_type, "field 'mTvCheckoutLoginType' and method 'clickLoginType'");
        target.mTvCheckoutLoginType = Utils.castView(view, R.id.txt_checkout_login_type, "field 'mTvCheckoutLoginType'", TextView.class);
        loginTypeView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before doClick forwards to the
        // activity. The anonymous class captures the final target parameter, not this.target, so
        // only removing the listener in unbind cuts that link.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickLoginType();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgv_password_visibile, "field 'mIvPasswordVisibility' and method 'clickPasswordVisibility'");
        target.mIvPasswordVisibility = Utils.castView(view, R.id.imgv_password_visibile, "field 'mIvPasswordVisibility'", ImageView.class);
        passwordVisibilityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickPasswordVisibility();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_get_verification_code, "field 'mTvVerificationCode' and method 'clickValidateCode'");
        target.mTvVerificationCode = Utils.castView(view, R.id.txt_get_verification_code, "field 'mTvVerificationCode'", TextView.class);
        verificationCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickValidateCode();
            }
        });
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
        target.mEtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
        target.mThirdAccountLayout = Utils.findRequiredViewAsType(source, R.id.layout_third_account, "field 'mThirdAccountLayout'", ThirdAccountLayout.class);
        // From here on the views only carry handlers, so no activity field is assigned, only the
        // local View slots used by unbind.
        view = Utils.findRequiredView(source, R.id.imgv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_register, "method 'clickRegister'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickRegister();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_confirm, "method 'clickConfirm'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickConfirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_forget_password, "method 'clickForgetPassword'");
        forgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickForgetPassword();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // The first call nulls this.target, so any later call throws instead of touching fields
        // that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's view fields drops its references into the view hierarchy, so
        // LoginActivity code that reads them after unbind sees null.
        target.mContentWrapperLayout = null;
        target.mTvCheckoutLoginType = null;
        target.mIvPasswordVisibility = null;
        target.mTvVerificationCode = null;
        target.mEtPassword = null;
        target.mEtPhoneNumber = null;
        target.mThirdAccountLayout = null;

        // Removing each listener breaks the link from the view back to the anonymous listener,
        // which holds the activity; the stored View is then released too.
        loginTypeView.setOnClickListener(null);
        loginTypeView = null;
        passwordVisibilityView.setOnClickListener(null);
        passwordVisibilityView = null;
        verificationCodeView.setOnClickListener(null);
        verificationCodeView = null;
        backView.setOnClickListener(null);
        backView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
    }
}
