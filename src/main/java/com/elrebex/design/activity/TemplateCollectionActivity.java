/*
 * Hosts TemplateFragment pages under a title bar with two tabs, opening with a circular reveal of
 * the content and a rotating close icon. initViews builds the tab header, creates both fragments
 * and picks the first page: a tag page when the intent carries a non-zero templateTagId, otherwise
 * pager 0. Tab clicks then swap fragments through showFragment, and views are looked up once and
 * kept in viewCache by findViewCached.
 */
package com.elrebex.design.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.design.R;
import com.elrebex.design.fragment.TemplateFragment;
import com.elrebex.design.ui.TitleBar;
import com.elrebex.design.util.ColorHelper;
import com.elrebex.design.util.DensityHelper;

import java.util.HashMap;

public final class TemplateCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Milliseconds used for both the reveal and the close-icon rotation.
     */
    private final long animDuration = 300L;
    /**
     * Distance in pixels used to lift the reveal centre above the bottom edge.
     */
    private int revealMargin = DensityHelper.dp2px(21);

    private long templateTagId;
    private TemplateFragment collectionFragment;
    private TemplateFragment commonFragment;

    /**
     * Pager 0 places collectionFragment and pager 1 places commonFragment in fl_container, each
     * with the pager number in its arguments.
     */
    private void showFragment(int pager) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("pager", pager);

        // 常用尺寸
        if (pager == 0) {
            collectionFragment.setArguments(bundle);
            ft.replace(R.id.fl_container, collectionFragment);
        }

        // 我的收藏
        if (pager == 1) {
            commonFragment.setArguments(bundle);
            ft.replace(R.id.fl_container, commonFragment);
        }
        // The replacement runs asynchronously after commit.
        ft.commit();
    }

    private void initViews() {
        ((TitleBar) findViewCached(R.id.titleBar)).setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener() {
            @Override
            public final void onBackBtnClick() {
                TemplateCollectionActivity.this.finish();
            }
        });

        // Inflated against the title bar only for layout params; it is then added with a 224 by 27
        // dp size constrained to all four parent edges, which centres it.
        View titleView = LayoutInflater.from(this).inflate(R.layout.layout_template_collect_tab,
                (TitleBar) findViewCached(R.id.titleBar), false);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(DensityHelper.dp2px(224),
                DensityHelper.dp2px(27));
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        ((TitleBar) findViewCached(R.id.titleBar)).addView(titleView, layoutParams);

        ((TextView) findViewCached(R.id.tvCommonSize)).setSelected(true);
        ((TextView) findViewCached(R.id.tvCommonSize)).setOnClickListener(this);
        ((TextView) findViewCached(R.id.tvCollectTemplate)).setOnClickListener(this);

        ((ImageView) findViewCached(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TemplateCollectionActivity.this.finish();
            }
        });

        collectionFragment = new TemplateFragment();
        commonFragment = new TemplateFragment();

        Intent it = getIntent();
        long tagId;
        // A tag id of 0 counts as absent; with a real id the tag page opens and the close button
        // is hidden.
        if (it != null && (tagId = it.getLongExtra("templateTagId", 0L)) != 0L) {
            templateTagId = tagId;
            showTagFragment(TemplateFragment.Companion.getPagerTemplateTag());
            ((ImageView) findViewCached(R.id.ivClose)).setVisibility(View.GONE);
        } else {
            showFragment(0);
        }
    }

    private void showTagFragment(int pager) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("pager", pager);
        // The tag id is passed under the fragment's own key so the fragment can read it.
        bundle.putLong(TemplateFragment.Companion.getKeyTemplateTagId(), this.templateTagId);

        collectionFragment.setArguments(bundle);
        ft.replace(R.id.fl_container, collectionFragment);

        ft.commit();
    }

    // 开始reveal动画
    private void startRevealAnimation() {
        // Posted so it runs after layout, when the measured width and height are available.
        contentView.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Circular reveal needs API 21 or later; older devices only get the icon
                    // rotation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int width = contentView.getMeasuredWidth();
                        int height = contentView.getMeasuredHeight();

                        // Example: height 1920 at density 3 puts the centre at 1920 − 63 − 45 =
                        // 1812 px, growing from radius 0 to 1920.
                        Animator animator = ViewAnimationUtils.createCircularReveal(
                                TemplateCollectionActivity.this.contentView, width / 2,
                                height - TemplateCollectionActivity.this.getRevealMargin() - DensityHelper.dp2px(15), 0, height);
                        animator.setDuration(animDuration);
                        animator.start();
                    }

                    // Rotates the close icon from 135 to 0 degrees about its centre and keeps the
                    // final angle.
                    RotateAnimation animation = new RotateAnimation(135, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(animDuration);
                    animation.setFillAfter(true);
                    TemplateCollectionActivity.this.contentView.findViewById(R.id.ivClose).startAnimation(animation);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ColorHelper.parseColor("#ffffff");
    }

    /**
     * Both tabs' selected state is set by comparison, so only the clicked tab stays selected.
     */
    @Override
    public void onClick(View v) {
        ((TextView) findViewCached(R.id.tvCommonSize)).setSelected(v == findViewCached(R.id.tvCommonSize));
        ((TextView) findViewCached(R.id.tvCollectTemplate)).setSelected(v == findViewCached(R.id.tvCollectTemplate));

        // 常用尺寸
        if (v == findViewCached(R.id.tvCommonSize)) {
            this.showFragment(0);
        }
        // 我的模板
        if (v == findViewCached(R.id.tvCollectTemplate)) {
            this.showFragment(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_collection);
        this.initViews();
        this.startRevealAnimation();
    }

    public int getRevealMargin() {
        return this.revealMargin;
    }

    /**
     * Creates the map on first use and stores each findViewById result by id; a null result is
     * stored too and looked up again next time.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    private HashMap viewCache;
}
