/*
 * Runs a paged guide made of four GuideFragment pages, plus a full-screen VipFragment page when
 * AppConfigManager enables it. The Next button moves one page forward; on the last page it opens
 * the main screen and finishes. onPageSelected keeps mCurrentPageIndex in step with the pager,
 * starts page animations and sets the button label. The guide can also be left through the VIP
 * page's dismiss callback or event code 17, while Back is ignored.
 */
package com.elrebex.base.activity;

import android.content.Intent;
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
import com.elrebex.base.fragment.VipFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.ui.widget.NoScrollViewPager;
import com.elrebex.base.util.StartUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, VipFragment.OnVipOverseasListener
{
    private NoScrollViewPager mViewPager;
    private List<Fragment> mFragmentList;
    private TextView mNextTxtView;
    /**
     * Index of the selected page. onPageSelected updates it, and onClick reads it to choose
     * between moving forward and leaving.
     */
    private int mCurrentPageIndex = 0;

    private void initViewPager()
    {
        // Sets the offscreen limit to the page count (4, or 5 with the VIP page) so pages next to
        // the current one are kept while paging.
        mViewPager.setOffscreenPageLimit(mFragmentList == null ? 0 : mFragmentList.size());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
        // others are held at STARTED.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        {
            @Override
            public int getCount()
            {
                return mFragmentList == null ? 0 : mFragmentList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position)
            {
                // Serves fragments straight from mFragmentList, which onCreate fills before it
                // calls initViewPager.
                return mFragmentList != null && position < mFragmentList.size() ?
                        mFragmentList.get(position) : null;
            }
        });
        // Registers this activity so onPageSelected runs on each page change, including those
        // caused by setCurrentItem in onClick.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.txt_next == id)
        {
            //判断是否是最后一页
            if (mCurrentPageIndex < mFragmentList.size() - 1)
            {
                // The change of page calls onPageSelected, which updates mCurrentPageIndex and the
                // button label.
                mViewPager.setCurrentItem(mCurrentPageIndex + 1);
            } else
            {
                // 启动主页
                StartUtil.startMainActivity(this, 0);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        avoidEdgeToEdgeNavigationBar(findViewById(R.id.root_view));
        isCheckInviteCode = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mViewPager = findViewById(R.id.viewPager);
        mNextTxtView = findViewById(R.id.txt_next);
        mNextTxtView.setOnClickListener(this);

        // GuideFragment indexes 1 to 4 sit at pager positions 0 to 3; the optional VipFragment
        // lands at position 4.
        mFragmentList = new ArrayList<>();
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setGuideIndex(1);
        mFragmentList.add(guideFragment);
        guideFragment = new GuideFragment();
        guideFragment.setGuideIndex(2);
        mFragmentList.add(guideFragment);
        guideFragment = new GuideFragment();
        guideFragment.setGuideIndex(3);
        mFragmentList.add(guideFragment);
        guideFragment = new GuideFragment();
        guideFragment.setGuideIndex(4);
        mFragmentList.add(guideFragment);
        if(AppConfigManager.getInstance().enableGuideVip())
        {
            VipFragment vipFragment = new VipFragment();
            vipFragment.setLaunchSource("vippage_guide");
            // VIP callbacks come to this activity: onDismissClick leaves for the main screen, and
            // onVipPersonalPriceSelected is empty.
            vipFragment.setOnVipPersonalDetailListener(this);
            vipFragment.setIsFullScreen(true);
            mFragmentList.add(vipFragment);
        }

        initViewPager();
        //默认页面在第一页
        mCurrentPageIndex = 0;
        // mCurrentPageIndex is reset just above, so onClick counts from page 0.
        mViewPager.setCurrentItem(0);
    }

    /**
     * This empty override swallows Back, so the guide can only be left through Next on the last
     * page, the VIP dismiss callback or event 17.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onEventReceive(int code, Intent intent)
    {
        super.onEventReceive(code, intent);
        // Event code 17 from the base class's event delivery also ends the guide and opens the
        // main screen.
        if(17 == code)
        {
            // 启动主页
            StartUtil.startMainActivity(this, 0);
            finish();
        }
    }

    @Override
    public void onDismissClick()
    {
        // 启动主页
        StartUtil.startMainActivity(this, 0);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        mCurrentPageIndex = position;

        Fragment currentFragment = mFragmentList.get(position);

        // Positions 1 and 2 (guide indexes 2 and 3) start their before/after slider animation with
        // 5000. The call is skipped while beforeAfterSlider is null, and other guide pages start
        // nothing.
        if( (1 == mCurrentPageIndex || 2 == mCurrentPageIndex) && currentFragment instanceof GuideFragment)
        {
            GuideFragment guideFragment = (GuideFragment) currentFragment;
            if(guideFragment != null && guideFragment.beforeAfterSlider != null)
            {
                guideFragment.beforeAfterSlider.startAnimations(5000);
            }
        }
        else if(4 == mCurrentPageIndex &&  currentFragment instanceof VipFragment)
        {
            VipFragment vipFragment = (VipFragment) currentFragment;
            if (vipFragment != null)
            {
                vipFragment.startAutoScroll();
            }

            mNextTxtView.setVisibility(View.GONE);
        }

        // The last position shows the "开始体验" label. With the four guide pages only, that is
        // position 3; with the VIP page it is position 4, where the button is already hidden.
        if (mCurrentPageIndex >= mFragmentList.size() - 1)
        {
            mNextTxtView.setText("开始体验");
        } else
        {
            mNextTxtView.setText(R.string.next);
        }
    }

    @Override
    public void onVipPersonalPriceSelected(VipComboContent vipComboContent)
    {

    }

    /**
     * Status bar colour reported to the base class, used together with isHandleStateBar returning
     * true.
     */
    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }
}
