/*
 * Connects MainActivity to its layout for ButterKnife. The constructor fills the activity's four
 * @BindView fields from source and wires the design tab, the mine tab and the large add button to
 * onDesignClick, onMineClick and onAddClick through debouncing listeners. unbind clears those
 * fields and listeners and may run only once.
 */
package com.elrebex.design.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;

/**
 * ButterKnife.bind(this) in MainActivity finds this class by the activity class name plus
 * _ViewBinding and calls this constructor with the window's decor view as source.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View designTxtViewClick;
    private View mineTxtViewClick;
    private View addButtonClick;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // Bound untyped because the field is a plain View. onCreate resizes it right after
        // binding, so the layout must contain this id.
        target.mPlaceholderView = Utils.findRequiredView(source, R.id.view_placeholder, "field 'mPlaceholderView'");
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mContentVp'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.tv_design, "field 'mDesignTxtView' and method 'onDesignClick'");
        target.mDesignTxtView = Utils.castView(view, R.id.tv_design, "field 'mDesignTxtView'", TextView.class);
        designTxtViewClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDesignClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_mine, "field 'mMineTxtView' and method 'onMineClick'");
        target.mMineTxtView = Utils.castView(view, R.id.tv_mine, "field 'mMineTxtView'", TextView.class);
        mineTxtViewClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMineClick();
            }
        });
        // The add button has only a handler, so addButtonClick is the only reference kept to it,
        // and unbind uses it to detach the listener.
        view = Utils.findRequiredView(source, R.id.imgv_add_to_center_large, "method 'onAddClick'");
        addButtonClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind already ran, so the second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlaceholderView = null;
        target.mContentVp = null;
        target.mDesignTxtView = null;
        target.mMineTxtView = null;

        designTxtViewClick.setOnClickListener(null);
        designTxtViewClick = null;
        mineTxtViewClick.setOnClickListener(null);
        mineTxtViewClick = null;
        addButtonClick.setOnClickListener(null);
        addButtonClick = null;
    }
}
