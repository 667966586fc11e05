/*
 * Hosts a user's personal space: three pages (works, drafts and collected items), held in a
 * swipe-disabled ViewPager2 and switched by tab taps or by code. onCreate builds or reuses the
 * three fragments in a fixed list order, applies the page and works id passed in the launch
 * intent, and keeps mSelectIndex in step with the pager through a page-change callback. Broadcast
 * events arrive in onEventReceive, which forwards them to the matching list fragments and may
 * switch pages or show one prompt. The works page also has a batch mode, which hides the tabs and
 * is left by the back button or the back key.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.fragment.CollectListFragment;
import com.elrebex.base.fragment.DraftListFragment;
import com.elrebex.base.fragment.WorksListFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.ui.dialog.RateDialog;
import com.elrebex.base.ui.dialog.VipPrivilegeTipDialog;
import com.elrebex.base.ui.popupWindow.NotifyPermissionPopupWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.StartUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceActivity extends BaseFragmentActivity implements View.OnClickListener, WorksListFragment.OnWorkListChangeListener {
    /**
     * These page constants also serve as indices into mFragmentList and as ViewPager2 positions,
     * so the list in onCreate must keep the order works, drafts, collects.
     */
    public static final int PAGE_INDEX_WORKS = 0;// 我的作品
    public static final int PAGE_INDEX_DRAFT = 1;// 草稿箱
    public static final int PAGE_INDEX_COLLECT = 2;// 我的收藏

    private ImageView mBatchOpImgView;
    private TextView mCancelTxtView;
    private LinearLayout mTabLayout;
    private TextView mWorksTxtView;
    private TextView mDraftsTxtView;
    private TextView mCollectsTxtView;
    private ViewPager2 mContentVp;

    /**
     * Mirrors the pager's current position; it is updated in onPageSelected and read by the click,
     * back and batch-mode handlers to decide which fragment to act on.
     */
    private int mSelectIndex = 0;

    /**
     * Holds exactly three fragments once onCreate has run; the casts throughout this class depend
     * on each index holding its matching fragment type.
     */
    private List<Fragment> mFragmentList;

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_space);

        mBatchOpImgView = findViewById(R.id.imgv_batch_operate);
        mTabLayout = findViewById(R.id.llayout_tab);
        mCancelTxtView = findViewById(R.id.txt_cancel);
        mWorksTxtView = findViewById(R.id.txt_works);
        mDraftsTxtView = findViewById(R.id.txt_drafts);
        mCollectsTxtView = findViewById(R.id.txt_collects);
        mContentVp = findViewById(R.id.vp_space_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mBatchOpImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);

        mWorksTxtView.setOnClickListener(this);
        mDraftsTxtView.setOnClickListener(this);
        mCollectsTxtView.setOnClickListener(this);

        mFragmentList = new ArrayList<>();

        // After recreation the pager keeps the fragments it restored, so those are reused here.
        Fragment restored = findRestoredFragment(savedInstanceState, PAGE_INDEX_WORKS);
        // A restored fragment is used only if its type matches the slot; otherwise a new one is
        // built, so the later casts by index stay valid.
        WorksListFragment worksListFragment = restored instanceof WorksListFragment ? (WorksListFragment) restored : new WorksListFragment();
        worksListFragment.setmOnWorkListChangeListener(this);
        mFragmentList.add(worksListFragment);
        restored = findRestoredFragment(savedInstanceState, PAGE_INDEX_DRAFT);
        mFragmentList.add(restored instanceof DraftListFragment ? restored : new DraftListFragment());
        restored = findRestoredFragment(savedInstanceState, PAGE_INDEX_COLLECT);
        mFragmentList.add(restored instanceof CollectListFragment ? restored : new CollectListFragment());

        // Swiping is off, so pages change only through the tab handlers and the setCurrentItem
        // calls below.
        mContentVp.setUserInputEnabled(false);
        // With a limit of 3, all three pages stay created, so events can reach fragments that are
        // not on screen.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // The null check guards against the adapter being queried while the list is unset;
                // in practice the list is filled before the adapter is attached.
                return mFragmentList == null ? 0 : mFragmentList.size();
            }

            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance rather than a new one, so the fragment the pager
                // shows is the same object this activity calls later.
                return mFragmentList == null || position >= mFragmentList.size() ? null : mFragmentList.get(position);
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The tab highlight and the batch button's visibility are driven from this single
                // callback, so every page change, whether from a tap or from code, updates them
                // the same way.
                mSelectIndex = position;
                mWorksTxtView.setSelected(PAGE_INDEX_WORKS == position);
                mDraftsTxtView.setSelected(PAGE_INDEX_DRAFT == position);
                mCollectsTxtView.setSelected(PAGE_INDEX_COLLECT == position);
                mBatchOpImgView.setVisibility(PAGE_INDEX_WORKS == position ? View.VISIBLE : View.GONE);
            }
        });

        // Defaults to the works page, and EXTRA_PAGE_INDEX overrides it when present; a missing
        // works id reads as 0 and a missing code as null.
        mSelectIndex = PAGE_INDEX_WORKS;
        long worksId = 0;
        String h5DesignCode = null;
        if (getIntent() != null) {
            mSelectIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_WORKS);
            worksId = getIntent().getLongExtra("EXTRA_WORKS_ID", 0);
            h5DesignCode = getIntent().getStringExtra("EXTRA_H5_DESIGN_CODE");
        }
        // Only the works and drafts pages take start-up arguments; opening on the collect page
        // skips this block.
        if (PAGE_INDEX_WORKS == mSelectIndex || PAGE_INDEX_DRAFT == mSelectIndex) {
            if (mFragmentList != null && !mFragmentList.isEmpty()) {
                if (PAGE_INDEX_WORKS == mSelectIndex) {
                    WorksListFragment fragment = (WorksListFragment) mFragmentList.get(PAGE_INDEX_WORKS);
                    if (fragment != null) {
                        // 页面模式切换（0：普通模式）
                        fragment.switchMode(0);
                        // A works id of 0 together with an empty code means there is nothing to
                        // share; for example, launchActivity(ctx) passes 0 and "", so the fragment
                        // is told nothing.
                        boolean needShareWorks = worksId != 0 || !TextUtils.isEmpty(h5DesignCode);
                        if (needShareWorks) {
                            fragment.setNeedShareWorksID(worksId, h5DesignCode);
                        }
                    }
                } else if (PAGE_INDEX_DRAFT == mSelectIndex) {
                    DraftListFragment fragment = (DraftListFragment) mFragmentList.get(PAGE_INDEX_DRAFT);
                    if (fragment != null) {
                        // The drafts page takes only the id; the H5 design code is ignored here.
                        if (worksId != 0) {
                            fragment.setNeedShareWorksID(worksId);
                        }
                    }
                }
            }
        }

        // The index comes straight from the intent and is not range-checked before it is passed to
        // the pager.
        mContentVp.setCurrentItem(mSelectIndex);
        // This applies the same visibility rule as onPageSelected, so the batch button matches the
        // starting page even before any page-selected callback has run.
        mBatchOpImgView.setVisibility(PAGE_INDEX_WORKS == mSelectIndex ? View.VISIBLE : View.GONE);

        // 更新用户数据
        UserCache.getInstance().updateUserInfo();
    }

    /**
     * Looks up a fragment only when the activity is being recreated; on a fresh start it returns
     * null, so every page is built new.
     */
    private Fragment findRestoredFragment(@Nullable Bundle savedInstanceState, int position) {
        // The tag used is "f" plus the position, which matches the tag FragmentStateAdapter gives
        // its fragments when item ids are not overridden, since the default item id is the
        // position.
        return savedInstanceState == null ? null : getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * In batch mode the batch button and the tab row are hidden. Other code uses the hidden batch
     * button on the works page to tell that batch mode is on. The cancel text starts hidden in
     * both modes; the works fragment shows it later through onResetVisibility.
     */
    private void switchFragmentMode(boolean enterBatchMode) {
        mBatchOpImgView.setVisibility(enterBatchMode ? View.GONE : View.VISIBLE);
        mCancelTxtView.setVisibility(View.GONE);
        mTabLayout.setVisibility(enterBatchMode ? View.GONE : View.VISIBLE);

        // 画布列表切换到对应模式（1：批量管理，0：普通模式）
        if (PAGE_INDEX_WORKS == mSelectIndex) {
            if (mFragmentList != null && !mFragmentList.isEmpty()) {
                WorksListFragment fragment = (WorksListFragment) mFragmentList.get(PAGE_INDEX_WORKS);
                if (fragment != null) {
                    fragment.switchMode(enterBatchMode ? 1 : 0);
                }
            }
        }
    }

    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);

        // 画布
        WorksListFragment worksListFragment = null;
        // 草稿列表
        DraftListFragment draftListFragment = null;
        // 收藏列表
        CollectListFragment collectListFragment = null;
        // The fragments are fetched only when the list holds all three; otherwise each stays null,
        // every null check below skips it, and only the page switches and flag changes run.
        if (mFragmentList != null && 3 == mFragmentList.size()) {
            worksListFragment = (WorksListFragment) mFragmentList.get(PAGE_INDEX_WORKS);
            draftListFragment = (DraftListFragment) mFragmentList.get(PAGE_INDEX_DRAFT);
            collectListFragment = (CollectListFragment) mFragmentList.get(PAGE_INDEX_COLLECT);
        }

        long worksId;
        switch (what) {
            // 刷新
            case ReceiverAction.ACTION_SAVE_WORKS_FINISHED:
                String h5DesignCode = intent.getStringExtra("EXTRA_H5_DESIGN_CODE");
                // The works list refreshes only for a signed-in user, but the drafts list always
                // refreshes. A missing works id is passed on as 0.
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.setNeedShareWorksID(intent.getLongExtra("EXTRA_WORKS_ID", 0), h5DesignCode);
                        worksListFragment.doRefresh();
                    }
                }
                if (draftListFragment != null) {
                    draftListFragment.doRefresh();
                }
                mContentVp.setCurrentItem(PAGE_INDEX_WORKS);
                break;
            // 删除
            case ReceiverAction.ACTION_WORKS_DELETE:
                long[] worksIds = intent.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                if (worksIds != null) {
                    for (long deletedWorksId : worksIds) {
                        if (worksListFragment != null) {
                            worksListFragment.removeWorks(deletedWorksId);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.removeDraft(deletedWorksId);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.removeCollect(deletedWorksId);
                        }
                    }
                }
                break;
            // 清除登录后上传标记
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
                if (LoginManager.RESULT_FLAG_UPLOAD == LoginManager.getInstance().getLoginResultFlag()) {
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            // 刷新画布与草稿箱，并切换到草稿箱
            case ReceiverAction.ACTION_SAVE_DRAFT_FINISHED:
                worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.doRefresh();
                    }
                }
                if (draftListFragment != null) {
                    draftListFragment.setNeedShareWorksID(worksId);
                    draftListFragment.doRefresh();
                }
                mContentVp.setCurrentItem(PAGE_INDEX_DRAFT);
                break;
            // 收藏或取消收藏
            case ReceiverAction.ACTION_COLLECT_WORKS:
            case ReceiverAction.ACTION_CANCEL_COLLECT_WORKS:
                // Both actions read the id from EXTRA_CONCRETE_ID. The flag is true only for the
                // collect action, so a cancel marks the item as not collected in the works list,
                // and the collect list reloads in full.
                worksId = intent.getLongExtra("EXTRA_CONCRETE_ID", 0);
                boolean collect = (ReceiverAction.ACTION_COLLECT_WORKS == what);
                if (worksListFragment != null) {
                    worksListFragment.updateWorksCollect(worksId, collect);
                }
                if (collectListFragment != null) {
                    collectListFragment.doRefresh();
                }
                break;
            // 刷新草稿内容
            case ReceiverAction.ACTION_DRAFT_UPDATE:
                worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                if (draftListFragment != null) {
                    draftListFragment.refreshDraftContent(worksId);
                }
                break;
            // 发布作品后更新画布列表
            case ReceiverAction.ACTION_WORKS_UPLOAD_COMPLETED:
                // A missing result code reads as -1, which takes the non-zero branch and opens the
                // drafts page. Only 0 lands on the works page.
                worksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                int workCode = intent.getIntExtra("EXTRA_WORKS_UPLOADED_CODE", -1);

                // 更新画布列表发布作品状态
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.updateWorksUploadResult(worksId, workCode);
                    }
                }
                // 更新草稿箱发布作品状态
                if (draftListFragment != null) {
                    draftListFragment.refreshDraftContent(worksId);
                }
                if (workCode == 0) {
                    mContentVp.setCurrentItem(PAGE_INDEX_WORKS);
                } else {
                    mContentVp.setCurrentItem(PAGE_INDEX_DRAFT);
                    // 作品数量达到上限
                    if (40101 == workCode) {
                        // The dialog is given an empty click handler, so its button does nothing
                        // beyond what the dialog itself does.
                        VipPrivilegeTipDialog.Companion.showMaxDesignUploadTipDialog(PersonalSpaceActivity.this, v -> {
                        });
                    }
                }
                break;
            // 刷新画布列表
            case ReceiverAction.ACTION_WORKS_COPY: {
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.doRefresh();
                    }
                }
                break;
            }
            // 登录或登出消息
            case ReceiverAction.ACTION_USER_LOGIN:
            case ReceiverAction.ACTION_USER_LOGIN_OUT:
                // When signed out, the works and collect pages show their sign-in page, while the
                // drafts page is left as it is.
                if (UserCache.getInstance().isUserLogin()) {
                    // 画布
                    if (worksListFragment != null) {
                        worksListFragment.showWorksListPage();
                    }
                    // 草稿箱
                    if (draftListFragment != null) {
                        draftListFragment.showDraftListPage();
                    }
                    // 收藏
                    if (collectListFragment != null) {
                        collectListFragment.showCollectListPage();
                    }
                } else {
                    if (worksListFragment != null) {
                        worksListFragment.showUnLoginPage();
                    }

                    if (collectListFragment != null) {
                        collectListFragment.showUnLoginPage();
                    }
                }

                // 登录成功且需要进行上传作品
                if (LoginManager.RESULT_FLAG_UPLOAD == LoginManager.getInstance().getLoginResultFlag()) {
                    String param = LoginManager.getInstance().getLoginResultFlagParamString();
                    if (!TextUtils.isEmpty(param)) {
                        DesignWorksContent content = new Gson().fromJson(param, DesignWorksContent.class);
                        // 上传作品到草稿箱
                        if (draftListFragment != null) {
                            draftListFragment.uploadDraft(content);
                        }
                    }
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                    LoginManager.getInstance().setLoginResultFlagParamList(null);
                }
                break;
            // At most one prompt is shown per event, in this order: the VIP promotion window,
            // then, while notifications are off, the notification popup, then the rate dialog. An
            // interstitial ad is shown only when the chosen path displays none of these.
            case ReceiverAction.ACTION_PROMOTE_VIP:
                // 若当前显示优惠弹框，则不显示评分弹框
                if (VipPromotionManager.getInstance().canShowWindow()) {
                    VipPromotionManager.getInstance().showWindowAndUpdatePref(this);
                    return;
                }
                // While app notifications are disabled, the rate dialog is never considered. Each
                // path in this block returns after showing either the popup or the ad.
                boolean appNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                // 应用通知权限判断
                if (!appNotificationEnabled) {
                    long lastShowNotifyDialogTimestamp = -1;
                    // The per-user timestamp is used if one exists, with the app-wide value as a
                    // fallback, and -1 means never shown. The new value is always written per
                    // user, so after the first showing the per-user key applies.
                    if (PreferenceUtil.containsByUser("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        lastShowNotifyDialogTimestamp = PreferenceUtil.getLongByUser("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        lastShowNotifyDialogTimestamp = PreferenceUtil.getLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    // 进行一次该弹框的显示，如果当前时间距上次显示时间超过7天，才允许再次显示
                    if (-1 == lastShowNotifyDialogTimestamp || System.currentTimeMillis() - lastShowNotifyDialogTimestamp > 7 * 24 * 60 * 60 * 1000) {
                        NotifyPermissionPopupWindow permissionPopupWindow = new NotifyPermissionPopupWindow(this);
                        permissionPopupWindow.showCenter(getWindow().getDecorView());
                        PreferenceUtil.putLongByUser("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                        return;
                    }
                    // 插屏广告
                    if (!BaseApplication.getDefaultApplication().isOverseasVersion() && AppConfigManager.getInstance().enableGDTInterstitialAd() && !UserCache.getInstance().isVip()) {
                        BaseApplication.getDefaultApplication().showInterstitialAd(this);
                    }
                    return;
                }
                // 评分弹框显示
                boolean needShowRateDialog = true;
                // Same per-user-then-global lookup as above. If the flag is absent from both, it
                // defaults to true, so the rate dialog is allowed.
                if (PreferenceUtil.containsByUser("PREF_NEED_SHOW_RATE_DIALOG")) {
                    needShowRateDialog = PreferenceUtil.getBooleanByUser("PREF_NEED_SHOW_RATE_DIALOG", true);
                } else {
                    needShowRateDialog = PreferenceUtil.getBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                }
                if (needShowRateDialog) {
                    long rateDialogTimeStamp = -1;
                    if (PreferenceUtil.containsByUser("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        rateDialogTimeStamp = PreferenceUtil.getLongByUser("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        rateDialogTimeStamp = PreferenceUtil.getLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    // 7天再次进行显示
                    if (-1 == rateDialogTimeStamp || System.currentTimeMillis() - rateDialogTimeStamp > 7 * 24 * 60 * 60 * 1000) {
                        RateDialog rateDiaog = new RateDialog(this);
                        rateDiaog.show();
                        PreferenceUtil.putLongByUser("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                        return;
                    }
                }

                // 插屏广告
                if (!BaseApplication.getDefaultApplication().isOverseasVersion() && AppConfigManager.getInstance().enableGDTInterstitialAd() && !UserCache.getInstance().isVip()) {
                    BaseApplication.getDefaultApplication().showInterstitialAd(this);
                }
                break;
            // 修改项目名称
            case ReceiverAction.ACTION_WORKS_RENAME:
                // The single new name is applied to every id in the list, in all three lists. A
                // null id array does nothing.
                long[] modifyWorksIds = intent.getLongArrayExtra("EXTRA_WORKS_ID_LIST");
                String worksNewName = intent.getStringExtra("EXTRA_WORKS_NAME");
                if (modifyWorksIds != null) {
                    for (long modifyWorksId : modifyWorksIds) {
                        if (worksListFragment != null) {
                            worksListFragment.updateWorksName(modifyWorksId, worksNewName);
                        }
                        if (draftListFragment != null) {
                            draftListFragment.updateDraftName(modifyWorksId, worksNewName);
                        }
                        if (collectListFragment != null) {
                            collectListFragment.updateCollectName(modifyWorksId, worksNewName);
                        }
                    }
                }
                break;
            // 更新云空间信息
            case ReceiverAction.ACTION_USER_INFO_CHANGED:
                // Cloud space info is shown only on the works page and only for a signed-in user.
                if (UserCache.getInstance().isUserLogin()) {
                    if (worksListFragment != null) {
                        worksListFragment.updateCloudSpaceInfo();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Routes each clickable view to its handler by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            onBackClick();
        } else if (R.id.imgv_batch_operate == id) {
            onBatchOperateClick();
        } else if (R.id.txt_cancel == id) {
            onCancelClick();
        } else if (R.id.txt_works == id) {
            onWorksClick();
        } else if (R.id.txt_drafts == id) {
            onDraftsClick();
        } else if (R.id.txt_collects == id) {
            onCollectsClick();
        }
    }

    /**
     * Mirrors onBackPressed: while the works page is in batch mode, which is known from the batch
     * button being hidden, the first back tap only leaves batch mode and keeps the activity open.
     */
    public void onBackClick() {
        // 返回时如果是画布处于批量管理状态则退出该状态
        if (PAGE_INDEX_WORKS == mSelectIndex && mBatchOpImgView.getVisibility() == View.GONE) {
            switchFragmentMode(false);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回时如果是画布处于批量管理状态则退出该状态
        if (PAGE_INDEX_WORKS == mSelectIndex && mBatchOpImgView.getVisibility() == View.GONE) {
            switchFragmentMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Taps that happen off the works page are ignored, since only the works fragment supports
     * batch mode.
     */
    public void onBatchOperateClick() {
        if (PAGE_INDEX_WORKS != mSelectIndex) {
            return;
        }

        // 切换到批量操作模式
        switchFragmentMode(true);
    }

    /**
     * The cancel text is hidden here only when the works fragment exists. Otherwise its visibility
     * is left to onResetVisibility.
     */
    public void onCancelClick() {
        if (PAGE_INDEX_WORKS == mSelectIndex) {
            if (mFragmentList != null && !mFragmentList.isEmpty()) {
                WorksListFragment fragment = (WorksListFragment) mFragmentList.get(PAGE_INDEX_WORKS);
                if (fragment != null) {
                    fragment.resetAll();

                    mCancelTxtView.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onResetVisibility(Boolean isShow) {
        mCancelTxtView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Tapping the tab for the page already open does nothing. A refresh runs only when the page
     * changes, and mSelectIndex itself is updated later by onPageSelected.
     */
    public void onWorksClick() {
        // 如果用户没有登录则先登录再进入画布
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
            return;
        }

        if (PAGE_INDEX_WORKS != mSelectIndex) {
            mContentVp.setCurrentItem(PAGE_INDEX_WORKS);

            //更新分页界面数据
            WorksListFragment fragment = (WorksListFragment) mFragmentList.get(PAGE_INDEX_WORKS);
            if (fragment != null) {
                fragment.doRefresh();
            }
        }
    }

    /**
     * Unlike the works and collect tabs, the drafts tab does not require the user to be signed in.
     */
    public void onDraftsClick() {
        if (PAGE_INDEX_DRAFT != mSelectIndex) {
            mContentVp.setCurrentItem(PAGE_INDEX_DRAFT);

            //更新分页界面数据
            DraftListFragment fragment = (DraftListFragment) mFragmentList.get(PAGE_INDEX_DRAFT);
            if (fragment != null) {
                fragment.doRefresh();
            }
        }
    }

    /**
     * A signed-out user is sent to login and the page stays as it is. After login, the login event
     * updates the pages, and the user taps again to switch.
     */
    public void onCollectsClick() {
        // 如果用户没有登录则先登录再进入我的收藏
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
            return;
        }

        if (PAGE_INDEX_COLLECT != mSelectIndex) {
            mContentVp.setCurrentItem(PAGE_INDEX_COLLECT);

            //更新分页界面数据
            CollectListFragment fragment = (CollectListFragment) mFragmentList.get(PAGE_INDEX_COLLECT);
            if (fragment != null) {
                fragment.doRefresh();
            }
        }
    }

    /**
     * Builds the intent that onCreate reads. pageIndex should be one of the PAGE_INDEX constants,
     * since onCreate passes it to the pager without checking.
     */
    public static void launchActivity(Context context, int pageIndex, long worksId, String h5DesignCode) {
        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_WORKS_ID", worksId);
        intent.putExtra("EXTRA_H5_DESIGN_CODE", h5DesignCode);
        context.startActivity(intent);
    }

    /**
     * Passes an empty code, so the works page uses only the id to decide whether to share
     * something.
     */
    public static void launchActivity(Context context, int pageIndex, long worksId) {
        launchActivity(context, pageIndex, worksId, "");
    }

    /**
     * Opens the works page with id 0 and an empty code, so nothing is shared.
     */
    public static void launchActivity(Context context) {
        launchActivity(context, 0, 0);
    }
}
