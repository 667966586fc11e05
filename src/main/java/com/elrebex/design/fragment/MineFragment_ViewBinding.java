/*
 * Connects a MineFragment to its layout. The constructor finds every required view by id, stores
 * the typed views in the fragment's fields and attaches click listeners that forward to the
 * fragment's handlers. Each view with a listener is also kept here, so unbind can detach them when
 * it is called once afterwards; a second unbind throws.
 */
package com.elrebex.design.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;

public class MineFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as released.
     */
    private MineFragment target;

    /**
     * Each of the eight views that carries a listener has its own field here, including the menu
     * icon, which the fragment has no field for.
     */
    private View avatarView;

    private View nameView;

    private View introduceView;

    private View openVipBgView;

    private View openVipView;

    private View worksView;

    private View collectsView;

    private View menuView;

    /**
     * Runs on the main thread, and source must contain every id below. Otherwise the lookup throws
     * an IllegalStateException whose message is built from the description string.
     */
    @UiThread
    public MineFragment_ViewBinding(final MineFragment target, View source) {
        this.target = target;

        View view;
        // The avatar, name and introduction each get their own listener, but all three call
        // onUserInfoClick, so a tap on any of them behaves the same.
        view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarImgView' and method 'onUserInfoClick'");
        target.mAvatarImgView = Utils.castView(view, R.id.iv_avatar, "field 'mAvatarImgView'", ImageView.class);
        avatarView = view;
        // The debouncing listener ignores a click that comes before clicks are re-enabled on the
        // main thread, so a double tap opens one screen, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_name, "field 'mNameTxtView' and method 'onUserInfoClick'");
        target.mNameTxtView = Utils.castView(view, R.id.tv_name, "field 'mNameTxtView'", TextView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_introduce, "field 'mIntroduceTxtView' and method 'onUserInfoClick'");
        target.mIntroduceTxtView = Utils.castView(view, R.id.tv_introduce, "field 'mIntroduceTxtView'", TextView.class);
        introduceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserInfoClick();
            }
        });
        target.mVipMarkImgView = Utils.findRequiredViewAsType(source, R.id.iv_vip_mark, "field 'mVipMarkImgView'", ImageView.class);
        // The background and the button of the membership banner both call onVipInfoClick.
        view = Utils.findRequiredView(source, R.id.iv_open_vip_bg, "field 'mOpenVipBgImgView' and method 'onVipInfoClick'");
        target.mOpenVipBgImgView = Utils.castView(view, R.id.iv_open_vip_bg, "field 'mOpenVipBgImgView'", ImageView.class);
        openVipBgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVipInfoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_vip, "field 'mOpenVipTxtView' and method 'onVipInfoClick'");
        target.mOpenVipTxtView = Utils.castView(view, R.id.tv_open_vip, "field 'mOpenVipTxtView'", TextView.class);
        openVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVipInfoClick();
            }
        });
        target.mVipDescTxtView = Utils.findRequiredViewAsType(source, R.id.tv_vip_desc, "field 'mVipDescTxtView'", TextView.class);
        // The two tab views serve both as labels, whose selected state the fragment sets, and as
        // click targets that switch pages.
        view = Utils.findRequiredView(source, R.id.tv_works, "field 'mWorksTxtView' and method 'onWorksClick'");
        target.mWorksTxtView = Utils.castView(view, R.id.tv_works, "field 'mWorksTxtView'", TextView.class);
        worksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWorksClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_collects, "field 'mCollectsTxtView' and method 'onCollectsClick'");
        target.mCollectsTxtView = Utils.castView(view, R.id.tv_collects, "field 'mCollectsTxtView'", TextView.class);
        collectsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollectsClick();
            }
        });
        // The pager is only stored here; the fragment installs its adapter and callback in
        // onInitView after binding.
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentVp'", ViewPager2.class);
        // The menu icon is only a click target, so no cast is needed.
        view = Utils.findRequiredView(source, R.id.iv_menu, "method 'onMenuClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MineFragment target = this.target;
        // The target is taken and nulled first, so a second call fails here rather than on
        // listener views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the fragment's view fields lets the old layout be collected; a handler that
        // uses these fields afterwards sees null.
        target.mAvatarImgView = null;
        target.mNameTxtView = null;
        target.mIntroduceTxtView = null;
        target.mVipMarkImgView = null;
        target.mOpenVipBgImgView = null;
        target.mOpenVipTxtView = null;
        target.mVipDescTxtView = null;
        target.mWorksTxtView = null;
        target.mCollectsTxtView = null;
        target.mContentVp = null;

        // Each listener holds the fragment through the final constructor parameter, so detaching
        // it ends that link from the view.
        avatarView.setOnClickListener(null);
        avatarView = null;
        nameView.setOnClickListener(null);
        nameView = null;
        introduceView.setOnClickListener(null);
        introduceView = null;
        openVipBgView.setOnClickListener(null);
        openVipBgView = null;
        openVipView.setOnClickListener(null);
        openVipView = null;
        worksView.setOnClickListener(null);
        worksView = null;
        collectsView.setOnClickListener(null);
        collectsView = null;
        menuView.setOnClickListener(null);
        menuView = null;
    }
}
