/*
 * Hosts the poster and H5 template lists as the two pages of a ViewPager2 that is switched only
 * through two tab labels. initView reads the keyword, search mode, display mode, start page and
 * tab visibility from the arguments, and H5 availability or a foreign locale can override them.
 * After the pager's first pass it applies the page and mode, then 500 ms later searches both
 * lists. searchTemplateList waits for both children to answer, and in smart-select mode opens the
 * H5 page only when H5 has results and posters have none.
 */
package com.elrebex.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板列表Fragment
 */
public class TemplateListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Any value other than MODE_TEMPLATE_AND_CATEGORY hides the category list in both children.
     */
    public static final int MODE_TEMPLATE_AND_CATEGORY = 0;
    public static final int MODE_TEMPLATE_ONLY = 1;
    /**
     * 页面索引
     */
    public static final int PAGE_INDEX_POSTER = 0;
    public static final int PAGE_INDEX_H5 = 1;
    /**
     * 智能选择页面
     */
    public static final int PAGE_SMART_SELECT = -1;

    /**
     * 页面索引
     */
    private int mSelectIndex = 0;
    /**
     * 模式
     */
    private int mMode = 0;
    /**
     * 标签布局容器
     */
    private LinearLayout mTabLayout;
    /**
     * 海报标签
     */
    private TextView mPosterTxtView;
    /**
     * H5标签
     */
    private TextView mH5TxtView;
    /**
     * 主内容ViewPager
     */
    private ViewPager2 mContentVp;
    /**
     * 主内容列表
     */
    private List<Fragment> mFragmentList;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        mTabLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_tab);
        mPosterTxtView = (TextView) mContentView.findViewById(R.id.txt_poster);
        mH5TxtView = (TextView) mContentView.findViewById(R.id.txt_h5);
        mContentVp = (ViewPager2) mContentView.findViewById(R.id.vp_main_content);

        mPosterTxtView.setOnClickListener(this);
        mH5TxtView.setOnClickListener(this);

        // Defaults used when there are no arguments: tabs shown, empty keyword, fuzzy search,
        // smart page selection, and categories shown.
        boolean showTabView = true;
        String searchKeyword = "";
        int searchType = 1;
        int defaultPageIndex = PAGE_SMART_SELECT;
        int mode = MODE_TEMPLATE_AND_CATEGORY;
        Bundle bundle = getArguments();
        if (null != bundle) {
            searchKeyword = bundle.getString("EXTRA_SEARCH_KEYWORD", "");
            searchType = bundle.getInt("EXTRA_SEARCH_MODE",1);
            mode = bundle.getInt("EXTRA_DISPLAY_MODE", MODE_TEMPLATE_AND_CATEGORY);
            defaultPageIndex = bundle.getInt("EXTRA_PAGE_INDEX",PAGE_SMART_SELECT);
            showTabView = bundle.getBoolean("EXTRA_SHOW_TAB_VIEW", true);
        }
        // With H5 disabled or a foreign locale the tabs are hidden and the poster page is forced,
        // so smart selection never switches pages.
        if (!AppConfigManager.getInstance().enableH5() || AppUtil.isForeignLocale()) {
            showTabView = false;
            defaultPageIndex = PAGE_INDEX_POSTER;
        }
        mTabLayout.setVisibility(showTabView ? View.VISIBLE : View.GONE);

        // Pages restored by the pager after recreation are reused so that the list holds the shown instances.
        Fragment restoredPoster = null;
        Fragment restoredH5 = null;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof PosterTemplateListFragment) {
                restoredPoster = fragment;
            } else if (fragment instanceof H5TemplateListFragment) {
                restoredH5 = fragment;
            }
        }
        mFragmentList = new ArrayList<>();
        mFragmentList.add(null != restoredPoster ? restoredPoster : new PosterTemplateListFragment());
        mFragmentList.add(null != restoredH5 ? restoredH5 : new H5TemplateListFragment());

        // Swiping is disabled, so pages change only through the tabs, setPosterPage, setH5Page or
        // the smart selection.
        mContentVp.setUserInputEnabled(false);
        // Keeps both pages created and attached instead of only the visible one.
        mContentVp.setOffscreenPageLimit(mFragmentList.size());
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                if (mFragmentList == null || position >= mFragmentList.size()) {
                    return null;
                }
                return mFragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return null == mFragmentList ? 0 : mFragmentList.size();
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // onClick reads this index to skip reselecting the current page.
                mSelectIndex = position;

                mPosterTxtView.setSelected(PAGE_INDEX_POSTER == position);
                mH5TxtView.setSelected(PAGE_INDEX_H5 == position);
            }
        });

        String finalSearchKeyword = searchKeyword;
        int finalMode = mode;
        int finalDefaultPageIndex = defaultPageIndex;
        int finalSearchType = searchType;
        // Deferring to the pager's message queue applies the start page and mode after the pager
        // is set up. Only index 0 or 1 is applied here; PAGE_SMART_SELECT waits for the search
        // result.
        mContentVp.post(() -> {
            if (finalDefaultPageIndex == PAGE_INDEX_POSTER || PAGE_INDEX_H5 == finalDefaultPageIndex) {
                mContentVp.setCurrentItem(finalDefaultPageIndex);
            }
            // mMode starts at 0, so a mode of 0 returns early in setMode and the children keep
            // showing categories.
            setMode(finalMode);

            //延迟执行搜索操作
            new Handler().postDelayed(()->{
                // An empty keyword makes searchTemplateList return at once, so no page is chosen
                // and smart selection stays on the pager's first page.
                searchTemplateList(finalSearchKeyword, finalSearchType, new DesignCallback.OnComplete2<Boolean, Boolean>() {
                    @Override
                    public void onComplete(Boolean hasPosterTemplate, Boolean hasH5Template) {
                        // For example, no poster results with H5 results opens the H5 page, while
                        // results in both, or in neither, open the poster page.
                        if (PAGE_SMART_SELECT == finalDefaultPageIndex) {
                            if (hasH5Template && !hasPosterTemplate) {
                                mContentVp.setCurrentItem(PAGE_INDEX_H5);
                            } else {
                                mContentVp.setCurrentItem(PAGE_INDEX_POSTER);
                            }
                        }
                    }
                });
            }, 500);
        });
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_template_list;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.txt_poster == id) {
            if (mSelectIndex != PAGE_INDEX_POSTER) {
                mContentVp.setCurrentItem(PAGE_INDEX_POSTER);
            }
        } else if (R.id.txt_h5 == id) {
            if (mSelectIndex != PAGE_INDEX_H5) {
                mContentVp.setCurrentItem(PAGE_INDEX_H5);
            }
        }
    }

    /**
     * 搜索模板列表
     */
    public void searchTemplateList(String searchKeyword, int fuzzySearch, DesignCallback.OnComplete2<Boolean, Boolean> cb) {
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }

        // The page casts below assume exactly two pages in the order poster, then H5.
        if (null == mFragmentList || 2 != mFragmentList.size()) {
            return;
        }

        // One-element arrays let the anonymous callbacks update shared state. The counter reaches
        // 2 only after both children have answered, so cb runs once, with both flags set.
        int[] countFlag = new int[]{0};
        boolean[] hasPosterTemplateFlag = new boolean[]{false};
        boolean[] hasH5TemplateFlag = new boolean[]{false};
        PosterTemplateListFragment posterTemplateFragment = (PosterTemplateListFragment) mFragmentList.get(PAGE_INDEX_POSTER);
        H5TemplateListFragment h5TemplateFragment = (H5TemplateListFragment) mFragmentList.get(PAGE_INDEX_H5);

        if (null != posterTemplateFragment) {
            posterTemplateFragment.searchTemplateList(searchKeyword, fuzzySearch, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean hasTemplate) {
                    hasPosterTemplateFlag[0] = hasTemplate;
                    countFlag[0]++;
                    if (2 == countFlag[0]) {
                        if (null != cb) {
                            cb.onComplete(hasPosterTemplateFlag[0], hasH5TemplateFlag[0]);
                        }
                    }
                }
            });
        }

        if (null != h5TemplateFragment) {
            h5TemplateFragment.searchTemplateList(searchKeyword, fuzzySearch, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean hasTemplate) {
                    hasH5TemplateFlag[0] = hasTemplate;
                    countFlag[0]++;
                    if (2 == countFlag[0]) {
                        if (null != cb) {
                            cb.onComplete(hasPosterTemplateFlag[0], hasH5TemplateFlag[0]);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        // Repeating the current mode does nothing, so children are updated only on a real change.
        if(mMode == mode) {
            return;
        }
        mMode = mode;

        PosterTemplateListFragment posterTemplateFragment = null;
        H5TemplateListFragment h5TemplateFragment = null;
        if (null != mFragmentList && 2 == mFragmentList.size()) {
            posterTemplateFragment = (PosterTemplateListFragment) mFragmentList.get(PAGE_INDEX_POSTER);
            h5TemplateFragment = (H5TemplateListFragment) mFragmentList.get(PAGE_INDEX_H5);
        }

        if (null != posterTemplateFragment) {
            posterTemplateFragment.setIsDisplayCategory(MODE_TEMPLATE_AND_CATEGORY == mode);
        }

        if (null != h5TemplateFragment) {
            h5TemplateFragment.setIsDisplayCategory(MODE_TEMPLATE_AND_CATEGORY == mode);
        }
    }

    /**
     * 是否显示tab
     */
    public void setTabVisible(boolean visible) {
        if(null != mTabLayout) {
            boolean isEnableH5 = AppConfigManager.getInstance().enableH5();
            boolean isForeignLocale = AppUtil.isForeignLocale();
            // The tab row can be shown only when H5 is enabled and the locale is not foreign;
            // otherwise it stays hidden whatever is passed.
            if (isEnableH5 && !isForeignLocale) {
                mTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取显示模式
     */
    public int getMode() {
        return mMode;
    }

    /**
     * 显示海报模板列表
     */
    public void setPosterPage() {
        // Before initView has run, the pager is null and the call does nothing.
        if(null != mContentVp) {
            mContentVp.setCurrentItem(PAGE_INDEX_POSTER);
        }
    }

    /**
     * 显示H5模板列表
     */
    public void setH5Page() {
        if(null != mContentVp) {
            mContentVp.setCurrentItem(PAGE_INDEX_H5);
        }
    }
}
