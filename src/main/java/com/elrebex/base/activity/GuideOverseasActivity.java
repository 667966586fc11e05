/*
 * Shows a fullscreen onboarding pager of four GuideFragment pages, with one dot indicator per page
 * and a skip label that is visible only on the last page. initView must look up the dots and the
 * skip label before initViewPager runs, because the adapter setup and the page listener write to
 * those views. The adapter creates each fragment lazily, caches it in a field and attaches the
 * pager to it. The page listener moves the selected dot, starts the slider animation on pages two
 * and three, and toggles the skip label. Tapping skip opens the main screen through StartUtil and
 * closes this activity.
 */
package com.elrebex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.GuideFragment;
import com.elrebex.base.util.StartUtil;

public class GuideOverseasActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private View firstCircleView;
    private View secondCircleView;
    private View thirdCircleView;
    private View fourthCircleView;

    private GuideFragment firstFragment;
    private GuideFragment secondFragment;
    private GuideFragment thirdFragment;
    private GuideFragment fourthFragment;

    private TextView skipTxtView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after the base onCreate has run. The inherited flag is left false for this
        // screen.
        isCheckInviteCode = false;
        super.setContentView(R.layout.activity_guide_overseas);
        avoidEdgeToEdgeNavigationBar(findViewById(R.id.root_view));
        // Applied after the content view is set, so the guide pages cover the status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must follow setContentView, because initView and initViewPager resolve their views with
        // findViewById.
        initView();
    }

    private void initViewPager()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With this behaviour, only the visible page's fragment is moved to RESUMED. Neighbouring
        // pages that the pager keeps alive stay at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each branch returns the fragment cached in its field, so a repeated request for
                // the same position reuses one instance. The guide index is 1-based: position 2
                // gets index 3.
                Fragment fragment = null;
                if(position == 0)
                {
                    if(null == firstFragment)
                    {
                        firstFragment = new GuideFragment();
                        firstFragment.setGuideIndex(1);
                    }
                    fragment = firstFragment;
                }
                else if(1 == position)
                {
                    if(null == secondFragment)
                    {
                        secondFragment = new GuideFragment();
                        secondFragment.setGuideIndex(2);
                    }
                    fragment = secondFragment;
                }
                else if(2 == position)
                {
                    if(null == thirdFragment)
                    {
                        thirdFragment = new GuideFragment();
                        thirdFragment.setGuideIndex(3);
                    }
                    fragment = thirdFragment;
                }
                else if(3 == position)
                {
                    if(null == fourthFragment)
                    {
                        fourthFragment = new GuideFragment();
                        fourthFragment.setGuideIndex(4);
                    }
                    fragment = fourthFragment;
                }

                // Runs for cached fragments too, so the pager is attached again on every getItem
                // call. instanceof is also false when fragment is still null.
                if(fragment instanceof GuideFragment)
                {
                    ((GuideFragment) fragment).attachViewPager(viewPager);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must match the four positions handled in getItem and the four dot views.
                return 4;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot ends up selected, because each comparison is true for only one
                // position.
                firstCircleView.setSelected(0 == position);
                secondCircleView.setSelected(1 == position);
                thirdCircleView.setSelected(2 == position);
                fourthCircleView.setSelected(3 == position);

                // Pages 0 and 3 start no animation. The null checks cover a fragment the adapter
                // has not created yet.
                if (1 == position) {
                    if (secondFragment != null) {
                        secondFragment.beforeAfterSlider.startAnimations(5000);
                    }
                }
                else if (2 == position) {
                    if (thirdFragment != null) {
                        thirdFragment.beforeAfterSlider.startAnimations(5000);
                    }
                }

                // The skip label appears only on the fourth page (position 3). It is hidden again
                // when the user swipes back.
                if(3 == position)
                {
                    skipTxtView.setVisibility(View.VISIBLE);
                }
                else
                {
                    skipTxtView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already starts at item 0, so this raises no onPageSelected call. The lines
        // below set the page-0 indicator and skip state by hand, mirroring what onPageSelected(0)
        // would do.
        viewPager.setCurrentItem(0);
        firstCircleView.setSelected(true);
        secondCircleView.setSelected(false);
        thirdCircleView.setSelected(false);
        fourthCircleView.setSelected(false);
        skipTxtView.setVisibility(View.GONE);
    }

    public void initView()
    {
        firstCircleView = findViewById(R.id.view_first_circle);
        secondCircleView = findViewById(R.id.view_second_circle);
        thirdCircleView = findViewById(R.id.view_third_circle);
        fourthCircleView = findViewById(R.id.view_fourth_circle);

        skipTxtView = (TextView) findViewById(R.id.txt_skip);
        // Clicks on the label arrive in onClick below, which checks the view id.
        skipTxtView.setOnClickListener(this);
        initViewPager();
    }

    @Override
    protected boolean isHandleStateBar() {
        // Asks the base activity to manage the status bar, using the white colour from
        // getStateBarColor.
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the skip label is registered with this listener, so any other id is ignored.
        if(R.id.txt_skip == id)
        {
            StartUtil.startMainActivity(this, 0);
            // Finishing here removes the guide from the back stack, so pressing back on the main
            // screen does not return to it.
            finish();
        }
    }
}
