/*
 * Hosts the two-tab main screen: a ViewPager holding a home fragment and a mine fragment, with tab
 * labels whose selected state follows onPageSelected through currentPageIndex. onCreate binds
 * views, sets up the pager, jumps to the requested page, and then posts the startup work. A
 * bkdesign deep link is opened through the design API and DesignManager; only when the intent
 * carries no such link does the activity check for an app update and offer to resume an unfinished
 * edit. onNewIntent repeats the page jump and link handling. onActivityResult routes request codes
 * to update checks, throttled popups, invite-status refreshes and a home refresh.
 */
package com.elrebex.design.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.ResultCallback;
import com.elrebex.design.f.ApiCallback;
import com.elrebex.design.f.DesignApiService;
import com.elrebex.design.f.HttpHelper;
import com.elrebex.design.fragment.HomeFragment;
import com.elrebex.design.fragment.MineFragment;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.j.DesignManager;
import com.elrebex.design.j.ShareManager;
import com.elrebex.design.k.LoadingDialogUtil;
import com.elrebex.design.k.ScreenUtils;
import com.elrebex.design.k.ToastUtil;
import com.elrebex.design.k.SystemUtils;
import com.elrebex.design.k.PrefUtils;
import com.elrebex.design.model.DesignCollectContent;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.model.DesignWorksContent;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.response.AppUpdateModel;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.BaseResponseAppUpdate;
import com.elrebex.design.response.InviteStatusResponse;
import com.elrebex.design.ui.dialog.BaseTipDialog;
import com.elrebex.design.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.design.ui.dialog.RateDialog;
import com.elrebex.design.ui.dialog.AppUpdateDialog;
import com.elrebex.design.user.UmengSdk;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.ui.popupWindow.SystemNotifyPopup;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /***
     * 首页
     */
    private HomeFragment homeFragment;

    /***
     * 我的
     */
    private MineFragment mineFragment;


    /***
     * 当前页码
     */
    private int currentPageIndex = 0;

    /**
     * Filled by MainActivity_ViewBinding when ButterKnife.bind runs in onCreate, and set back to
     * null by its unbind.
     */
    @BindView(R.id.view_placeholder)
    View mPlaceholderView;
    @BindView(R.id.vp_content)
    ViewPager mContentVp;
    @BindView(R.id.tv_design)
    TextView mDesignTxtView;
    @BindView(R.id.tv_mine)
    TextView mMineTxtView;

    /**
     * Time in milliseconds of the back press that armed exit; -1 means no press has been recorded
     * yet.
     */
    private long lastBackPressTime = -1;

    /**
     * Reads the optional EXTRA_APP_UPDATE int (0 when absent) and sends it to checkAppUpdate
     * together with the package name, the literal channel string and the app version. onNewIntent
     * in this class does not replace the activity's intent, so getIntent returns the launching
     * one.
     */
    private void requestAppUpdate() {
        int appUsageType = 0;
        if (getIntent() != null) {
            appUsageType = getIntent().getIntExtra("EXTRA_APP_UPDATE", 0);
        }

        DesignApiService.getInstance().checkAppUpdate(getPackageName(), "offical", SystemUtils.getAppVersion(), appUsageType).y(new ApiCallback<BaseResponseAppUpdate<AppUpdateModel>>() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseResponseAppUpdate<AppUpdateModel> response) {
                // Nothing is shown unless the reply carries data. No version comparison happens
                // here, so whatever model arrives goes straight to AppUpdateDialog.
                if (response == null || response.getData() == null) {
                    return;
                }
                AppUpdateModel model = response.getData();
                AppUpdateDialog dialog = new AppUpdateDialog(MainActivity.this, model, true);
                dialog.show();
            }
        });
    }

    /**
     * Returns false only when the intent, its data URI or the bkdesign scheme is missing. Every
     * bkdesign URI returns true, even one with an unknown type or an unparsable id, and that is
     * what makes handleStartupTasks skip its other work.
     */
    private boolean handleSchemeIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!TextUtils.equals(scheme, "bkdesign")) {
            return false;
        }
        String uriString = uri.toString();
        // The link carries its parameters right after the scheme, with no host and no '?', so a
        // placeholder host and a '?' are inserted at the first '//'. For example, a link whose
        // remainder is type=template&id=42 ends up as host plus ?type=template&id=42, and
        // getQueryParameter can then read type and id.
        uriString = uriString.replaceFirst("//", "//design.example?");
        uri = Uri.parse(uriString);
        String appScheme = uri.getQueryParameter("type");
        if (TextUtils.equals(appScheme, "template")) {
            // -1 marks "no id". A missing or non-numeric id makes parseLong throw, the catch
            // leaves -1, and no request or loading dialog follows. A literal id of -1 is treated
            // the same way.
            long templateId = -1;
            try {
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
            }

            if (templateId != -1) {
                LoadingDialogUtil.show(this, "", 0);
                DesignApiService.getInstance().getTemplateDetail(templateId).y(new ApiCallback<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);

                        LoadingDialogUtil.dismiss();
                        ToastUtil.show(R.string.get_template_info_failed);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }
                        // A reply that arrives but reports failure, or has no result, shows the
                        // server's own message instead of the generic string used in onFailure.
                        if (!response.isSucceed() || response.getResult() == null) {
                            LoadingDialogUtil.dismiss();
                            ToastUtil.showMessage(response.getMsg());
                            return;
                        }

                        // openDesign reports through its ResultCallback: false shows the
                        // open-failed toast, and the loading dialog closes in either case.
                        DesignManager.getInstance().openDesign(MainActivity.this, 0, response.getResult(), true, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean ret) {
                                LoadingDialogUtil.dismiss();
                                if (!ret) {
                                    ToastUtil.show(R.string.open_template_failed);
                                }
                            }
                        });
                    }
                });
            }
        } else if (TextUtils.equals(appScheme, "works")) {
            // Same id rule as the template branch: -1 after a failed parse skips the request.
            long worksId = -1;
            try {
                worksId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {
            }

            if (worksId != -1) {
                LoadingDialogUtil.show(this, "", 0);
                DesignApiService.getInstance().getWorksDetail(worksId).y(new ApiCallback<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);

                        LoadingDialogUtil.dismiss();
                        ToastUtil.show(R.string.get_template_info_failed);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(BaseResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (!response.isSucceed() || response.getResult() == null) {
                            LoadingDialogUtil.dismiss();
                            ToastUtil.showMessage(response.getMsg());
                            return;
                        }
                        // The works result is serialized with Gson and parsed back into a
                        // JsonObject so it can become the detail of a DesignCollectContent, which
                        // is what openDesign receives in this branch.
                        String json = new Gson().toJson(response.getResult());

                        DesignCollectContent designCollectContent = new DesignCollectContent();
                        // collectId and type are fixed values for links. typeId is set only when
                        // detailToDesignContent yields a content, taken from its concrete id.
                        designCollectContent.collectId = -1;
                        designCollectContent.type = 2;
                        designCollectContent.detail = new JsonParser().parse(json).getAsJsonObject();
                        DesignContent designContent = designCollectContent.detailToDesignContent();
                        if (designContent != null) {
                            designCollectContent.typeId = designContent.getConcreteID();
                        }
                        DesignManager.getInstance().openDesign(MainActivity.this, 0, designCollectContent, true, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean ret) {
                                LoadingDialogUtil.dismiss();
                                if (!ret) {
                                    ToastUtil.show(R.string.open_template_failed);
                                }
                            }
                        });
                    }
                });
            }
        }
        return true;
    }

    private void checkUnfinishedEdit() {
        // Asks DesignManager for the current user's edit contents, passing 1, and offers to resume
        // the first entry returned in a two-button dialog.
        DesignManager.getInstance().queryEditContents(UserCache.getInstance().getUserId(), 1, new ResultCallback<List<EditContent>>() {
            @Override
            public void onComplete(final List<EditContent> editContentList) {
                // A null or empty list means there is nothing to resume, so no dialog is created.
                if (editContentList == null || editContentList.size() <= 0) {
                    return;
                }
                final EditContent editContent = editContentList.get(0);
                final BaseTipDialog tipDialog = new BaseTipDialog(MainActivity.this);
                tipDialog.setContent(R.string.unfinished_edit, R.string.cancel, R.string.continue_edit);
                tipDialog.setOnButtonClickListener(new BaseTipDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        tipDialog.dismiss();

                        // Cancelling sets the entry's state to 2 and persists it with saveToDB;
                        // continuing leaves the state untouched.
                        editContent.state = 2;
                        editContent.saveToDB();
                    }

                    @Override
                    public void onRightClick() {
                        tipDialog.dismiss();

                        // Continuing converts the edit into works content flagged isLocal, then
                        // opens it with false for the flag the link branches pass as true, and
                        // with no completion callback.
                        DesignWorksContent designWorksContent = editContent.toWorksContent();
                        designWorksContent.isLocal = true;
                        DesignManager.getInstance().openDesign(MainActivity.this, 0, designWorksContent, false, null);
                    }
                });
                tipDialog.show();
            }
        });
    }

    /***
     * 设置ViewPager
     */
    private void setupViewPager() {
        // With only two pages, an offscreen limit of 2 keeps both fragments attached while
        // switching. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still lets only the visible one reach
        // the resumed state.
        mContentVp.setOffscreenPageLimit(2);
        mContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            @NonNull
            public Fragment getItem(int position) {
                // Fragments are created lazily and cached in the activity fields, so homeFragment
                // stays null until the adapter asks for page 0. FragmentPagerAdapter calls getItem
                // only for pages whose fragment the fragment manager does not already hold.
                BaseFragment fragment;
                if (position == 0) {
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                } else {
                    if (mineFragment == null) {
                        mineFragment = new MineFragment();
                    }
                    fragment = mineFragment;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // Every position other than 0 maps to the mine page, so this count must stay in
                // step with the branches in getItem.
                return 2;
            }
        });

        // Registered before onCreate calls setCurrentItem, so a jump to page 1 there reaches
        // onPageSelected and updates currentPageIndex.
        mContentVp.addOnPageChangeListener(this);
    }

    private void handleStartupTasks() {
        // A bkdesign link takes precedence: when handleSchemeIntent returns true, the update check
        // and the unfinished-edit prompt are skipped for this launch.
        if (handleSchemeIntent(getIntent())) {
            return;
        }

        requestAppUpdate();
        checkUnfinishedEdit();
    }

    /**
     * Stores the target page in EXTRA_PAGE_INDEX, which onCreate reads on a fresh start and
     * onNewIntent reads when an existing instance receives the intent.
     */
    public static void launch(Context context, int pageIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    private void fetchInviteStatus() {
        // Logged-out users make no request. The flag is fetched again when request code 0 comes
        // back to onActivityResult.
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        HttpHelper.enqueue(DesignApiService.getInstance().getInviteStatus().i(), new HttpHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response, Object originResult, @Nullable Object tag) {
                if (originResult == null) {
                    return;
                }
                // Only an InviteStatusResponse result is saved to PREF_KEY_IS_RECEIVE_VIP; other
                // result types and failures leave the stored value unchanged.
                if (originResult instanceof InviteStatusResponse) {
                    InviteStatusResponse inviteStatusResponse = (InviteStatusResponse) originResult;
                    PrefUtils.put("PREF_KEY_IS_RECEIVE_VIP", inviteStatusResponse.getInviteStatus());
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable, @Nullable Object tag) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        //设置状态栏占位视图的高度为状态栏高度
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mPlaceholderView.setLayoutParams(layoutParams);

        //设置ViewPager
        setupViewPager();

        // 0 is used when there is no intent or no extra. ViewPager clamps an index outside 0..1 to
        // the nearest page.
        int pageIndex = 0;
        if (getIntent() != null) {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }

        mContentVp.setCurrentItem(pageIndex);
        // For page 0, setCurrentItem changes nothing and dispatches no selection, so this line is
        // what marks the design tab. For page 1, onPageSelected has already set currentPageIndex
        // to 1 and updated both tabs, so this line sets the design tab to unselected.
        mDesignTxtView.setSelected(0 == currentPageIndex);

        // Posting runs the startup tasks on a later main-thread turn, after onCreate and the pager
        // setup have finished.
        mContentVp.post(() -> {
            handleStartupTasks();
        });

        fetchInviteStatus();

        UmengSdk.init(this);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press, or any press more than 2000 ms after
        // the armed one, only rearms and shows a toast. For example, armed at 10000, a press at
        // 11500 (gap 1500) exits, while a press at 12500 (gap 2500) rearms at 12500.
        if (-1 == lastBackPressTime || System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
            lastBackPressTime = System.currentTimeMillis();

            ToastUtil.show(R.string.click_again_to_exit_application);

            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when launch reaches an existing instance. The page jump and link handling repeat,
        // but the result of handleSchemeIntent is ignored, and no update check or edit prompt runs
        // here.
        super.onNewIntent(intent);
        if (intent != null) {
            int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", 0);
            if (mContentVp != null) {
                mContentVp.setCurrentItem(pageIndex);
            }
            handleSchemeIntent(intent);
        }
    }

    /***
     * 点击设计
     */
    @OnClick(R.id.tv_design)
    public void onDesignClick() {
        // Does nothing when the design page is already shown. Otherwise the tab's selected state
        // changes later in onPageSelected, not here.
        if (currentPageIndex == 0) {
            return;
        }

        if (mContentVp != null) {
            mContentVp.setCurrentItem(0);
        }
    }

    /***
     * 点击我的
     */
    @OnClick(R.id.tv_mine)
    public void onMineClick() {
        // Same pattern for page 1, where entering the page may also show the share popup in
        // onPageSelected.
        if (1 == currentPageIndex) {
            return;
        }

        if (mContentVp != null) {
            mContentVp.setCurrentItem(1);
        }
    }

    @OnClick(R.id.imgv_add_to_center_large)
    public void onAddClick() {
        DesignSizeSelectionDialog.showDialog(getSupportFragmentManager(), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPageIndex = position;
        mDesignTxtView.setSelected(0 == currentPageIndex);
        mMineTxtView.setSelected(1 == currentPageIndex);
        // The share popup is tied to entering the mine page with popup type 2. needShowPopup is
        // cleared even when a popup was already showing, so one request leads to at most one popup
        // from here.
        if (1 == position && ShareManager.getInstance().needShowPopup() && 2 == ShareManager.getInstance().getPopupType()) {
            if (!ShareManager.getInstance().isPopupShowing()) {
                ShareManager.getInstance().showPopup(this, getWindow().getDecorView());
            }
            ShareManager.getInstance().setNeedShowPopup(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, Intent result) {
        super.onActivityResult(requestCode, result);
        // Request codes are handled by value: 10 repeats the update check, 12 runs the popup chain
        // below, 0 refreshes the invite status and 21 refreshes the home fragment. Any other code
        // is ignored.
        if (10 == requestCode) {
            requestAppUpdate();
        } else if (12 == requestCode) {
            // For code 12, at most one popup appears, in this order of priority: a pending share
            // popup; else the notification popup when notifications are off; else the rate dialog
            // when they are on.
            if (ShareManager.getInstance().needShowPopup()) {
                ShareManager.getInstance().showPopup(this, getWindow().getDecorView());
            } else {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                if (!notificationManagerCompat.areNotificationsEnabled()) {
                    boolean isNeedShow = false;
                    long showTimestamp;
                    // The timestamp comes from the current store when the key exists there and
                    // otherwise from the legacy store, with -1 meaning never shown. New values are
                    // written only through putLong, so after one showing the current store takes
                    // over.
                    if (PrefUtils.contains("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP")) {
                        showTimestamp = PrefUtils.getLong(
                                "PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    } else {
                        showTimestamp = PrefUtils.getLegacyLong(
                                "PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                    }
                    // 7L * 24 * 3600 * 1000 is 604800000 ms, one week. The popup shows if it was
                    // never shown or was last shown more than a week ago. For example, 8 days back
                    // gives 691200000 > 604800000, so it shows again.
                    if (-1 == showTimestamp || System.currentTimeMillis() - showTimestamp > 7L * 24 * 3600 * 1000) {
                        isNeedShow = true;
                    }
                    if (isNeedShow) {
                        SystemNotifyPopup systemNotifyPopup = new SystemNotifyPopup(this);
                        systemNotifyPopup.show(getWindow().getDecorView());

                        //记录一下当前时间，避免频繁弹窗
                        PrefUtils.putLong("PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                    }
                } else {
                    boolean isNeedShowRateDialog;
                    // The flag defaults to true in both stores, so the rate dialog is allowed
                    // unless false has been stored.
                    if (PrefUtils.contains("PREF_NEED_SHOW_RATE_DIALOG")) {
                        isNeedShowRateDialog = PrefUtils.getBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                    } else {
                        isNeedShowRateDialog = PrefUtils.getLegacyBoolean("PREF_NEED_SHOW_RATE_DIALOG", true);
                    }

                    if (isNeedShowRateDialog) {
                        boolean isNeedShow = false;
                        long showTimestamp;
                        if (PrefUtils.contains("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP")) {
                            showTimestamp = PrefUtils.getLong(
                                    "PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                        } else {
                            showTimestamp = PrefUtils.getLegacyLong(
                                    "PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", -1);
                        }
                        // Same one-week throttle as the notification popup, but tracked under its
                        // own key, so the two dialogs do not share a timer.
                        if (-1 == showTimestamp || System.currentTimeMillis() - showTimestamp > 7L * 24 * 3600 * 1000) {
                            isNeedShow = true;
                        }
                        if (isNeedShow) {
                            RateDialog dialog = new RateDialog(this);
                            dialog.showDialog();

                            //记录一下当前时间，避免频繁弹窗
                            PrefUtils.putLong("PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
                        }
                    }
                }
            }
        } else if (0 == requestCode) {
            fetchInviteStatus();
        } else if (21 == requestCode) {
            // homeFragment is null until the pager has asked for page 0, in which case the refresh
            // is skipped.
            if (homeFragment != null) {
                homeFragment.refresh();
            }
        }
    }
}
