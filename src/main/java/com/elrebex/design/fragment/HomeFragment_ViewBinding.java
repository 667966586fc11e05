/*
 * Wires a HomeFragment to its inflated layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields, and attaches click listeners that forward to the fragment's
 * handler methods. Views that carry a listener are also kept in this object's own fields so unbind
 * can detach them later. unbind is the counterpart, meant to be called once after the constructor:
 * it clears the fragment's view fields and every listener this object attached, and a second call
 * throws.
 */
package com.elrebex.design.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private HomeFragment target;

    /**
     * Kept only so unbind can remove the listener; the fragment reaches the typed view through its
     * own field.
     */
    private View clearTextView;

    private View searchHistoryView;

    private View classifyView;

    private View cancelView;

    private View vipDiscountView;

    private View vipDiscountCloseView;

    /**
     * Must run on the main thread, and source must be a root that contains every id below. A
     * missing id or a view of the wrong type makes the lookup throw an IllegalStateException that
     * names the field or method from the description string.
     */
    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // Reused for each view that needs both a typed field and a click listener: it is looked up
        // once, then cast, remembered and given a listener.
        View view;
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_text, "field 'mClearTextImgView' and method 'onClearTextClick'");
        target.mClearTextImgView = Utils.castView(view, R.id.iv_clear_text, "field 'mClearTextImgView'", ImageView.class);
        clearTextView = view;
        // The debouncing listener drops a click that arrives before clicks are re-enabled on the
        // main thread, so a quick double tap calls onClearTextClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearTextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_search_history, "field 'mSearchHistoryLayout' and method 'onSearchHistoryLayoutClick'");
        target.mSearchHistoryLayout = Utils.castView(view, R.id.ll_search_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
        searchHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchHistoryLayoutClick();
            }
        });
        // Display-only views need no listener, so they are fetched with the typed lookup directly
        // and are not remembered here.
        target.mSearchHistoryTitleTxtView = Utils.findRequiredViewAsType(source, R.id.tv_search_history_title, "field 'mSearchHistoryTitleTxtView'", TextView.class);
        target.mSearchHistoryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_search_history, "field 'mSearchHistoryRecyView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_search_classify, "field 'mClassifyImgView' and method 'onClassifyClick'");
        target.mClassifyImgView = Utils.castView(view, R.id.iv_search_classify, "field 'mClassifyImgView'", ImageView.class);
        classifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClassifyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
        target.mCancelTxtView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelTxtView'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_vip_discount, "field 'mVipDiscountLayout' and method 'onVipDiscountClick'");
        target.mVipDiscountLayout = Utils.castView(view, R.id.ll_vip_discount, "field 'mVipDiscountLayout'", LinearLayout.class);
        vipDiscountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVipDiscountClick();
            }
        });
        target.mVipDiscountDescTxtView = Utils.findRequiredViewAsType(source, R.id.tv_vip_discount_desc, "field 'mVipDiscountDescTxtView'", TextView.class);
        target.mVipDiscountCountdownTxtView = Utils.findRequiredViewAsType(source, R.id.tv_vip_discount_count_down, "field 'mVipDiscountCountdownTxtView'", TextView.class);
        target.mContentRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mContentRefreshLayout'", SmartRefreshLayout.class);
        target.mContentEntryRecyView = Utils.findRequiredViewAsType(source, R.id.recy_content_entry, "field 'mContentEntryRecyView'", RecyclerView.class);
        target.mEmptyPageCustomView = Utils.findRequiredViewAsType(source, R.id.epv_empty_page, "field 'mEmptyPageCustomView'", EmptyPageView.class);
        // The close icon has no field on the fragment, only a click handler, so it is looked up
        // without a cast.
        view = Utils.findRequiredView(source, R.id.iv_vip_discount_close, "method 'onVipDiscountCloseClick'");
        vipDiscountCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVipDiscountCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // Reading and nulling the target first makes a second call fail here, instead of
        // dereferencing listener views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's fields drops its references to the views, so the layout can be
        // collected after the view is destroyed.
        target.mSearchEditText = null;
        target.mClearTextImgView = null;
        target.mSearchHistoryLayout = null;
        target.mSearchHistoryTitleTxtView = null;
        target.mSearchHistoryRecyView = null;
        target.mClassifyImgView = null;
        target.mCancelTxtView = null;
        target.mVipDiscountLayout = null;
        target.mVipDiscountDescTxtView = null;
        target.mVipDiscountCountdownTxtView = null;
        target.mContentRefreshLayout = null;
        target.mContentEntryRecyView = null;
        target.mEmptyPageCustomView = null;

        // Removing each listener breaks the link from the view to its anonymous listener, which
        // holds the fragment as target.
        clearTextView.setOnClickListener(null);
        clearTextView = null;
        searchHistoryView.setOnClickListener(null);
        searchHistoryView = null;
        classifyView.setOnClickListener(null);
        classifyView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        vipDiscountView.setOnClickListener(null);
        vipDiscountView = null;
        vipDiscountCloseView.setOnClickListener(null);
        vipDiscountCloseView = null;
    }
}
