/*
 * Shows the signed-in user's profile and membership state from the user cache, and hosts two paged
 * lists, works and collections, that the user switches between with two tabs. onInitView binds the
 * views, creates both list pages and installs the pager. onVisible redraws the header from the
 * cache each time the fragment is shown. The click handlers open the login, profile, membership or
 * settings screens, and a signed-out user is sent to login instead. handleResult receives request
 * codes with optional intent data and forwards each change, such as a sign-in, delete, rename or
 * selection, to the list pages.
 */
package com.elrebex.design.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.PersonalDataActivity;
import com.elrebex.design.activity.SettingsActivity;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.image.ImageLoadOptions;
import com.elrebex.design.response.UserInfo;
import com.elrebex.design.user.UserCache;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {
    @BindView(R.id.iv_avatar)
    ImageView mAvatarImgView;
    @BindView(R.id.tv_name)
    TextView mNameTxtView;
    @BindView(R.id.tv_introduce)
    TextView mIntroduceTxtView;
    @BindView(R.id.iv_vip_mark)
    ImageView mVipMarkImgView;
    @BindView(R.id.iv_open_vip_bg)
    ImageView mOpenVipBgImgView;
    @BindView(R.id.tv_open_vip)
    TextView mOpenVipTxtView;
    @BindView(R.id.tv_vip_desc)
    TextView mVipDescTxtView;
    @BindView(R.id.tv_works)
    TextView mWorksTxtView;
    @BindView(R.id.tv_collects)
    TextView mCollectsTxtView;
    @BindView(R.id.vp_content)
    ViewPager2 mContentVp;

    /**
     * The last page reported by the pager's selection callback. It starts at 0, the works page,
     * and lets the tab handlers skip a redundant page change.
     */
    private int currentPage = 0;
    /**
     * Null until onInitView runs. Index 0 holds the works list and index 1 the collection list, an
     * order that pageFragment and handleResult rely on.
     */
    private List<Fragment> fragments;

    /**
     * Draws the header in one of three states: signed in as a member, signed in without
     * membership, or signed out, which shares the non-member styling.
     */
    private void refreshUserInfo() {
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // When the signed-in flag is set but no info is cached, the header is left as it was.
            if (userInfo == null) {
                return;
            }

            // An empty image address skips loading, so the avatar keeps whatever image it showed
            // before.
            if (!TextUtils.isEmpty(userInfo.getUserImg())) {
                Glide.with(this).load(userInfo.getUserImg())
                        .apply(ImageLoadOptions.avatarOptions())
                        .into(mAvatarImgView);
            }
            mNameTxtView.setText(userInfo.getUserName());
            mIntroduceTxtView.setText(userInfo.getUserDesc());

            // Both branches set the same five views, so a switch between member and non-member
            // leaves nothing stale from the other state.
            if (UserCache.getInstance().isVip()) {
                mOpenVipBgImgView.setImageResource(R.drawable.ic_vip_bg);
                mVipDescTxtView.setText(R.string.validation_of_your_vip);
                mVipDescTxtView.setTextColor(Color.parseColor("#FFE6A144"));
                mOpenVipTxtView.setBackgroundResource(R.drawable.vip_operate_status_bg);
                mOpenVipTxtView.setText(R.string.renew_vip_2);
                mVipMarkImgView.setVisibility(View.VISIBLE);
            } else {
                mOpenVipBgImgView.setImageResource(R.drawable.ic_open_vip_bg2);
                mVipDescTxtView.setText(R.string.no_vip_tip);
                mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
                mOpenVipTxtView.setBackgroundResource(R.drawable.open_vip_operate_status_bg);
                mOpenVipTxtView.setText(R.string.open_vip);
                mVipMarkImgView.setVisibility(View.INVISIBLE);
            }
        } else {
            // The signed-out state uses the bundled default avatar, loaded with the same avatar
            // options as a remote image.
            Glide.with(this).load(R.drawable.ic_default_avatar)
                    .apply(ImageLoadOptions.avatarOptions())
                    .into(mAvatarImgView);

            mNameTxtView.setText(R.string.user_not_login);
            mIntroduceTxtView.setText(R.string.join_as_soon_as);
            mOpenVipBgImgView.setImageResource(R.drawable.ic_open_vip_bg2);
            mVipDescTxtView.setText(R.string.no_vip_tip);
            mVipDescTxtView.setTextColor(Color.parseColor("#FFEFE4AF"));
            mOpenVipTxtView.setBackgroundResource(R.drawable.open_vip_operate_status_bg);
            mOpenVipTxtView.setText(R.string.open_vip);
            mVipMarkImgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Routes a result by request code to both list pages; codes with no case here are ignored.
     * Codes 8, 3, 15, 16 and 9 read extras from data, and a missing id extra reads as 0.
     */
    @Override
    protected void handleResult(int requestCode, Intent data) {
        WorksListFragment worksListFragment = null;
        CollectListFragment collectListFragment = null;

        // Pages are looked up only once onInitView has built both. Before that both stay null and
        // every call to a page is skipped.
        if (fragments != null && fragments.size() == 2) {
            worksListFragment = (WorksListFragment) pageFragment(0);
            collectListFragment = (CollectListFragment) pageFragment(1);
        }

        switch (requestCode) {
            // Codes 0 to 2 all mean the sign-in state may have changed. The header is redrawn,
            // then the lists are shown when signed in or emptied when signed out.
            case 0:
            case 1:
            case 2:
                refreshUserInfo();
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.showList();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showList();
                    }
                } else {
                    if (worksListFragment != null) {
                        worksListFragment.showEmpty();
                    }
                    if (collectListFragment != null) {
                        collectListFragment.showEmpty();
                    }
                }
                break;

            case 8:
                // Both pages receive the same id read from the extra, or 0 when the extra is
                // absent.
                long worksId = data.getLongExtra("EXTRA_WORKS_ID", 0);

                if (worksListFragment != null) {
                    worksListFragment.onWorkDeleted(worksId);
                }

                if (collectListFragment != null) {
                    collectListFragment.onWorkDeleted(worksId);
                }
                break;

            case 3:
                // The id is handed to the works page before the reload starts, and the pager moves
                // to the works page so that list is the one shown.
                worksId = data.getLongExtra("EXTRA_WORKS_ID", 0);
                if (worksListFragment != null) {
                    worksListFragment.setPendingWorksId(worksId);
                    worksListFragment.reloadWorks();
                }

                mContentVp.setCurrentItem(0);
                break;

            case 15:
            case 16:
                // Code 15 means selected and code 16 unselected. For example, code 16 with extra
                // 42 calls setWorkSelected(42, false). The collection list is refreshed either
                // way.
                boolean isSelected = 15 == requestCode;
                long concreteTemplateId = data.getLongExtra("EXTRA_CONCRETE_ID", 0);
                if (worksListFragment != null) {
                    worksListFragment.setWorkSelected(concreteTemplateId, isSelected);
                }

                if (collectListFragment != null) {
                    collectListFragment.refresh();
                }
                break;

            case 9:
                // The name is null when the extra is absent, and it is passed on as is to both
                // pages.
                String newName = data.getStringExtra("EXTRA_WORKS_NAME");
                worksId = data.getLongExtra("EXTRA_WORKS_ID", 0);

                if (worksListFragment != null) {
                    worksListFragment.renameWork(worksId, newName);
                }

                if (collectListFragment != null) {
                    collectListFragment.renameWork(worksId, newName);
                }
                break;

            case 18:
                // Code 18 reloads only the works list; the collection list is left alone.
                if (worksListFragment != null) {
                    worksListFragment.reloadWorks();
                }
                break;
        }
    }

    /**
     * Prefers the page the pager holds under its tag, and falls back to the instance in fragments
     * when no page is tagged yet. The position must be 0 or 1.
     */
    private Fragment pageFragment(int position) {
        // FragmentStateAdapter tags its pages "f" + item id; the default item id is the position.
        Fragment page = getChildFragmentManager().findFragmentByTag("f" + position);
        return page != null ? page : fragments.get(position);
    }

    /**
     * The avatar, name and introduction share one handler: signed-in users open their personal
     * data, and others go to login.
     */
    @OnClick({R.id.iv_avatar, R.id.tv_name, R.id.tv_introduce})
    public void onUserInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            startActivity(new Intent(getContext(), PersonalDataActivity.class));
        } else {
            LoginActivity.launch(getContext());
        }
    }

    @OnClick({R.id.iv_open_vip_bg, R.id.tv_open_vip})
    public void onVipInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            VipActivity.launch(getContext(), "vippage_mine_page");
        } else {
            LoginActivity.launch(getContext());
        }
    }

    @OnClick(R.id.tv_works)
    public void onWorksClick() {
        if (UserCache.getInstance().isUserLogin()) {
            // Switching only when the page differs avoids selecting the page already shown.
            if (currentPage != 0) {
                mContentVp.setCurrentItem(0);
            }
        } else {
            LoginActivity.launch(getContext());
        }
    }

    @OnClick(R.id.tv_collects)
    public void onCollectsClick() {
        if (UserCache.getInstance().isUserLogin()) {
            if (currentPage != 1) {
                mContentVp.setCurrentItem(1);
            }
        } else {
            LoginActivity.launch(getContext());
        }
    }

    /**
     * The settings screen opens without a sign-in check, unlike the other handlers.
     */
    @OnClick(R.id.iv_menu)
    public void onMenuClick() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The header is drawn from cached state before the cache is asked to update, so it shows
        // at once; this method does not redraw after the update.
        refreshUserInfo();
        // 更新下用户状态
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Binding must come before any use of the bound views below, such as the pager.
        ButterKnife.bind(this, mRootView);

        // A fresh list is built on every call, so the adapter and pageFragment's fallback both see
        // the instances created here.
        fragments = new ArrayList<>();
        fragments.add(new WorksListFragment());
        fragments.add(new CollectListFragment());

        // Swiping is off, so pages change only through the tab handlers and handleResult.
        mContentVp.setUserInputEnabled(false);
        // With two pages, a limit of 2 keeps the page that is not shown alive next to the visible
        // one.
        mContentVp.setOffscreenPageLimit(2);
        // The adapter hands out the instances stored in fragments. handleResult looks the pages up
        // by the pager's tags, so it also reaches pages the pager restored itself.
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (fragments != null && position < fragments.size()) {
                    return fragments.get(position);
                }
                return null;
            }

            @Override
            public int getItemCount() {
                // Reports 0 while fragments has not been built.
                return fragments == null ? 0 : fragments.size();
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

            // Keeps currentPage and the two tabs' selected states in step with the shown page; of
            // the three callbacks, only this one does any work.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                currentPage = position;
                mWorksTxtView.setSelected(position == 0);
                mCollectsTxtView.setSelected(1 == position);
            }
        });

        // Starts on the works page.
        mContentVp.setCurrentItem(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
