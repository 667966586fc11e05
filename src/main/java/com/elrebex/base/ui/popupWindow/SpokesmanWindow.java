/*
 * Shows a centred dialog with a partly coloured message, a close icon and a button. The button
 * sends a logged-out user to login; otherwise it closes the dialog and opens the partner web page.
 * onCreateView sizes and styles the window, and both clickable views report to onClick. To show
 * it, setParentActivity must be called before showAllowingStateLoss, which adds the fragment with
 * a commit that tolerates saved state.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.UrlUtil;

import java.lang.reflect.Field;

// 合伙人弹窗
public class SpokesmanWindow extends DialogFragment implements View.OnClickListener
{
    private View mContentView;
    private TextView mContentTxtView;

    /**
     * Both clickable views share this listener and are told apart by view id; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_spokesman_close == id)
        {
            dismissAllowingStateLoss();
        }
        else if(R.id.txt_become_spokesman == id)
        {
            if(!UserCache.getInstance().isUserLogin())
            {
                // The dialog stays open here, so it is still showing after the user returns from
                // login.
                StartUtil.startLoginActivity(getContext());
            }
            else
            {
                dismissAllowingStateLoss();
                String url = UrlUtil.getBecomePartnerUrl();
                // An empty URL leaves the dialog closed without opening any page.
                if(!TextUtils.isEmpty(url))
                {
                    WebViewActivity.launchActivity(getContext(), "", url, false, true, "", "");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The dialog already exists when onCreateView runs, so its window can be adjusted before
        // the content is inflated.
        Window window = getDialog().getWindow();
        // Zero decor padding lets the content fill the whole 256dp window width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ScreenUtil.dp2px(256);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        attributes.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(attributes);
        // A ColorDrawable with no colour is transparent, so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.view_spokesman, container, false);
        mContentTxtView = mContentView.findViewById(R.id.txt_spokesman_content);

        mContentView.findViewById(R.id.imgv_spokesman_close).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_become_spokesman).setOnClickListener(this);


        SpannableString spannableString = new SpannableString(getString(R.string.spokesman_tip_content));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ConvertUtil.convertColorToInt("#E90401"));
        // Characters 11 to 14 are coloured, since end index 15 is exclusive. The string resource
        // must have at least 15 characters or setSpan throws.
        spannableString.setSpan(colorSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mContentTxtView.setText(spannableString);

        return mContentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }


    /**
     * Set by setParentActivity. showAllowingStateLoss dereferences it, so it must be non-null
     * before showing.
     */
    private FragmentActivity mActivity;

    public void setParentActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    public void showAllowingStateLoss(@Nullable String tag) {
        // Sets the same two private flags that DialogFragment.show sets, so the fragment treats
        // itself as shown by this call. If reflection fails, the stack trace is printed and the
        // dialog is still added.
        try {
            // 通过反射设置本DialogFragment实例的显示标志位
            Class cls = DialogFragment.class;
            Field fieldFlag = cls.getDeclaredField("mDismissed");
            fieldFlag.setAccessible(true);
            fieldFlag.set(this, false);
            Field field = cls.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        // The dialog can be added even after the activity has saved its state, where a plain
        // commit would throw; this add may be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
}
