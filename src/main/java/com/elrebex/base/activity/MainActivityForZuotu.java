/*
 * Runs the app's main screen: three pages (design home, template search, mine) in a ViewPager,
 * switched by three bottom text tabs, with tab clicks and page-selection callbacks keeping
 * mSelectPageIndex and the tabs' selected state in step. onCreate builds the pages, picks the
 * start page from the "EXTRA_PAGE_INDEX" extra, then posts startup work: if the launch intent is
 * not a "bkdesign" link it checks for an app update and an unfinished draft; either way it
 * refreshes invite status and schedules a VIP prompt. "bkdesign" links, from onCreate or
 * onNewIntent, and template IDs stored in DesignsManager, read in onResume, are fetched over the
 * network and opened in the editor or a preview dialog. Back press either shows an exit ad or
 * needs two presses within two seconds.
 */
package com.elrebex.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.AdCallback;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.fragment.HomeFragmentForZuotu;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.QMUI.QMUIStatusBarHelper;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both listener interfaces itself, so tab clicks (registered in onCreate) and pager
 * callbacks (registered in initViewPager) arrive in the same object and share mSelectPageIndex.
 */
public class MainActivityForZuotu extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The three page indices must match the order in which onCreate adds fragments to
     * mFragmentList; onEventReceive also relies on index 0 being the home fragment.
     */
    public static final int PAGE_INDEX_DESIGN = 0;
    public static final int PAGE_INDEX_TEMPLATE = 1;
    public static final int PAGE_INDEX_MINE = 2;

    private View mPlaceholderView;
    private ViewPager mContentVp;
    private TextView mDesignTxtView;
    private TextView mTemplateTxtView;
    private TextView mMineTxtView;
    //页面Fragment列表
    private List<Fragment> mFragmentList;
    //选中的Page下标
    private int mSelectPageIndex = PAGE_INDEX_DESIGN;
    /**
     * -1 means back has not been pressed yet; onBackPressed treats that as a first press.
     */
    private long mLastBackPressTime = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_for_zuotu);
        //边到边屏幕适配
        avoidEdgeToEdgeNavigationBar(findViewById(R.id.root_view));
        isCheckInviteCode = true;
        mPlaceholderView = findViewById(R.id.view_placeholder);
        mContentVp = (ViewPager) findViewById(R.id.vp_main_content);
        //初始化底部
        mDesignTxtView = (TextView) findViewById(R.id.txt_design);
        mTemplateTxtView = (TextView) findViewById(R.id.txt_template);
        mMineTxtView = (TextView) findViewById(R.id.txt_mine);
        mDesignTxtView.setOnClickListener(this);
        mTemplateTxtView.setOnClickListener(this);
        mMineTxtView.setOnClickListener(this);

        // Sizes the placeholder view to the status bar height so the pager content starts below
        // the status bar.
        int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
        layoutParams.height = statusbarHeight;
        mPlaceholderView.setLayoutParams(layoutParams);
        // The order of these adds defines which index each page has.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new HomeFragmentForZuotu());
        mFragmentList.add(new TemplateSearchFragment());
        mFragmentList.add(new MineFragment());
        //初始化viewPager
        initViewPager();

        //设置初始页面
        int pageIndex = getIntent() != null ? getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_DESIGN) : PAGE_INDEX_DESIGN;
        // ViewPager clamps an out-of-range index into 0..2; because the page-change listener is
        // already attached, a non-zero index also fires onPageSelected, which sets the other tabs'
        // selected state.
        mContentVp.setCurrentItem(pageIndex);
        // Only the design tab is set here; it covers the default case, where setCurrentItem(0)
        // causes no page change and so no onPageSelected call.
        mDesignTxtView.setSelected(PAGE_INDEX_DESIGN == pageIndex);

        // Posting to the pager defers this work until after onCreate returns and the view's queue
        // runs it, so dialogs from the update or draft checks open on a created window. The VIP
        // check waits a further 1000 ms.
        mContentVp.post(() -> {
            //不是通过链接启动时才检查更新和未完成的编辑
            if (!checkScheme(getIntent())) {
                //检查App版本更新
                checkAppVersion();
                //检测未完成的编辑作品
                checkUnfinishedEdit();
            }
            //更新邀请状态
            updateInviteStatus();
            //检测是否弹出会员弹窗
            new Handler().postDelayed(() -> VipPromotionManager.getInstance().checkAndStartVipActivity(MainActivityForZuotu.this), 1000);
        });
        //delay init

        BaseApplication.getDefaultApplication().laterInitialize();
        // 启动成功后第一就刷新刷新编辑稿数据库
        EditManager.getInstance().refreshEditContentListInDB(null);
        // 记录由于是再次启动
        PreferenceUtil.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
        // The overseas VIP dialog is shown only once: the preference is set to false right after
        // the first show.
        if (BaseApplication.getDefaultApplication().isOverseasVersion() &&
                AppConfigManager.getInstance().enableGuideVip() &&
                PreferenceUtil.getBoolean("PREF_NEED_EXPEND_VIP_DIALOG", true)) {
            StartUtil.startVipExpendDialog(this);
            PreferenceUtil.putBoolean("PREF_NEED_EXPEND_VIP_DIALOG", false);
        }
        // Loads the exit ad ahead of time so onBackPressed can show it without waiting.
        BaseApplication.getDefaultApplication().preloadExitAd(this);
    }

    //需要申请权限以获得获取手机状态权限
    private void checkAndRequestReadPhoneStatePermission(){
        // 6.0以后的系统还需要请求相关权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The list holds the permission only when it is not yet granted, so an empty list
            // means nothing needs requesting.
            List<String> permissionList = new ArrayList<>();
            int readPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }

            // 需要请求权限
            if (permissionList.size() > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                // Requests only when the permission is missing and no rationale is due; the else
                // branch, which runs both when it is already granted and when a rationale is due,
                // passes a PERMISSION_GRANTED result to the application callback with the same
                // request code 1024.
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);

                requestPermissions(permissions, 1024);
            }else {
                // 不需要请求权限，直接回调已授权结果
                String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                int[] grantResult = new int[] {PackageManager.PERMISSION_GRANTED};
                BaseApplication.getDefaultApplication().onBaiduActionRequestPermissionsResult(1024,
                        permission, grantResult);
            }
        }else {
            // 不需要请求权限，直接回调已授权结果
            String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
            // Below Android 6.0 permissions are granted at install, so a granted result is
            // reported directly.
            int[] grantResult = new int[] {PackageManager.PERMISSION_GRANTED};
            BaseApplication.getDefaultApplication().onBaiduActionRequestPermissionsResult(1024,
                    permission, grantResult);
        }
    }

    /**
     * 通过跳转的Intent检查深度链接
     *
     * @param intent
     * @return 是否为bkdesign链接
     */
    private boolean checkScheme(Intent intent) {
        // A null intent, missing data, or a scheme other than "bkdesign" returns false, which lets
        // onCreate run the update and draft checks.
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

        //补上主机名以便解析查询参数
        String schemeContent = uri.toString().replaceFirst("//", "//app.example?");
        uri = Uri.parse(schemeContent);
        String type = uri.getQueryParameter("type");
        if (TextUtils.equals(type, "template")) {
            //模板
            long templateId = -1;
            try {
                // A missing id makes parseLong throw, as does a non-numeric one, leaving
                // templateId at -1.
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception ex) {

            }
            // Even with no usable id the method reports a link, so onCreate still skips the update
            // and draft checks.
            if (templateId == -1) {
                return true;
            }

            // The loading dialog stays up across the fetch and the editor launch; it is dismissed
            // in onError, in the failure branch, or in the editor's completion callback.
            ProgressUtils.showLoadingDialog(this, "", 0);
            Api.getInstance().getTemplateDetailV2(templateId).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressUtils.dismissLoadingDialog();
                    ToastUtil.showShort(R.string.unknown_error);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null) {
                        //打开编辑页
                        EditManager.getInstance().startEditActivity(MainActivityForZuotu.this, 0, response.getResult(), true, new DesignCallback.OnComplete1<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                ProgressUtils.dismissLoadingDialog();
                                if(!result) {
                                    ToastUtil.showShort(R.string.open_failed);
                                }
                            }
                        });
                    } else {
                        ProgressUtils.dismissLoadingDialog();
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        } else if (TextUtils.equals(type, "works")) {
            //作品
            long typeId = -1;
            try {
                typeId = Long.parseLong(uri.getQueryParameter("id"));
            } catch (Exception e) {

            }

            if(typeId == -1) {
                return true;
            }

            ProgressUtils.showLoadingDialog(this, "", 0);
            Api.getInstance().getWorksDetailV2(typeId).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ProgressUtils.dismissLoadingDialog();
                    ToastUtil.showShort(R.string.unknown_error);
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> response) {
                    if(response == null) {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null) {
                        //打开编辑页
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(response.getResult());
                        DesignCollectContent designCollectContent = new DesignCollectContent();
                        designCollectContent.collectId = -1;
                        designCollectContent.type = 2;
                        designCollectContent.detail = new JsonParser().parse(jsonStr).getAsJsonObject();
                        DesignContent content = designCollectContent.detailToDesignContent();
                        if (content != null) {
                            designCollectContent.typeId = content.getConcreteID();
                        }
                        EditManager.getInstance().startEditActivity(MainActivityForZuotu.this, 0, designCollectContent, true, new DesignCallback.OnComplete1<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                ProgressUtils.dismissLoadingDialog();
                                if(!result) {
                                    ToastUtil.showShort(R.string.open_failed);
                                }
                            }
                        });
                    } else {
                        ProgressUtils.dismissLoadingDialog();
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        }

        // Any "bkdesign" link returns true, including an unknown "type", for which nothing is
        // opened.
        return true;
    }

    /**
     * 检测App更新
     */
    private void checkAppVersion() {
        // Defaults to 0 when there is no intent or no "EXTRA_APP_UPDATE" extra.
        int updateType = 0;
        if (getIntent() != null) {
            updateType = getIntent().getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        // Sends package name, channel name, version code and update type; the update dialog is
        // shown whenever the response carries non-null data, so the server decides whether an
        // update is offered.
        Api.getInstance().AppUpdate(getPackageName(), BaseApplication.getDefaultApplication().getChannelName(),
                PhoneUtil.getAppVersionCode(), updateType).subscribe(new ApiListener<BaseResponseAppUpdate<AppUpdateModel>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseResponseAppUpdate<AppUpdateModel> response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                AppUpdateModel appUpdateModel = response.getData();
                new AppUpdateDialog(MainActivityForZuotu.this, appUpdateModel,true).show();
            }
        });
    }

    private void checkUnfinishedEdit() {
        // Asks EditManager for the current user's stored drafts with the argument 1; an empty or
        // null result shows nothing.
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().getUserId(), 1, new DesignCallback.OnComplete1<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                if (result == null || result.size() <= 0) {
                    return;
                }

                // Only the first draft returned is offered, however many come back.
                final EditContent editContent = result.get(0);

                final BaseTipDialog dialog = new BaseTipDialog(MainActivityForZuotu.this);
                dialog.setText(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                        // Cancelling does not delete the draft; it passes state 2 to updateState.
                        editContent.updateState(2, true);
                    }

                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                        // Continuing converts the draft to a works item marked local and opens the
                        // editor with no completion callback.
                        DesignWorksContent worksContent = editContent.toWorksContent();
                        worksContent.setLocal(true);
                        EditManager.getInstance().startEditActivity(MainActivityForZuotu.this, 0, worksContent, false, null);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // A limit of 3 exceeds the two neighbours any page can have, so all three fragments stay
        // attached; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible one reaches
        // RESUMED.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mFragmentList == null ? 0 : mFragmentList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built in onCreate; FragmentPagerAdapter calls getItem only
                // for a position whose fragment is not already in the fragment manager.
                return mFragmentList != null && position < mFragmentList.size() ? mFragmentList.get(position) : null;
            }
        });
        mContentVp.addOnPageChangeListener(this);
    }

    /**
     * 打开此Activity
     * @param context
     * @param index
     */
    public static void launchActivity(Context context, int index) {
        // The index travels as "EXTRA_PAGE_INDEX" and is read by onCreate on a fresh start or by
        // onNewIntent when the activity is reused.
        Intent intent = new Intent(context, MainActivityForZuotu.class);
        intent.putExtra("EXTRA_PAGE_INDEX", index);
        context.startActivity(intent);
    }

    /**
     * 更新邀请信息
     */
    private void updateInviteStatus() {
        // Logged-out users have no invite status to fetch; after login, ACTION_USER_LOGIN in
        // onEventReceive calls this again.
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }
        RequestHelper.request(Api.getInstance().getApiService().getInviteStatus(), new RequestHelper.Callback() {
            @Override
            public void onFailure(Call call, Throwable responeThrowable, @Nullable Object object) {

            }

            @Override
            public void onResponse(Call call, Response response, Object responseObj, @Nullable Object object) {
                // Any response that is not an InviteStatusResponse is ignored, leaving the cached
                // value unchanged.
                if (responseObj == null || !(responseObj instanceof InviteStatusResponse)) {
                    return;
                }

                InviteStatusResponse inviteStatusResponse = (InviteStatusResponse) responseObj;
                //邀请码已领取VIP 缓存标识
                PreferenceUtil.putInt("PREF_KEY_IS_RECEIVE_VIP", inviteStatusResponse.getInviteStatus());
            }
        });
    }

    @Override
    public void onBackPressed() {
        //国内非会员用户显示退屏广告
        if (!BaseApplication.getDefaultApplication().isOverseasVersion()
                && AppConfigManager.getInstance().enableGDTExitAd()
                && (!UserCache.getInstance().isVip())) {
            // In the ad branch the activity closes only when the ad callback calls
            // super.onBackPressed, and the two-press check below is skipped entirely.
            BaseApplication.getDefaultApplication().showExitAd(this, new AdCallback.OnExitAdCallback() {
                @Override
                public void onExitApp() {
                    MainActivityForZuotu.super.onBackPressed();
                }
            });
            return;
        }

        // Example: a first press at 10000 ms stores the time and shows the toast; a press at 11500
        // ms (1500 ms later) exits; a press at 12500 ms (2500 ms later) instead restarts the
        // window and toasts again.
        if(-1 == mLastBackPressTime || System.currentTimeMillis() - mLastBackPressTime > 2000) {
            mLastBackPressTime = System.currentTimeMillis();
            ToastUtil.showShort(R.string.press_again_exit);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * 事件接收
     *
     * @param event 事件通知
     * @param args  附带参数
     */
    @Override
    public void onEventReceive(int event, Intent args) {
        super.onEventReceive(event, args);

        // Only these four event codes are handled here; other events get only the base class
        // handling.
        if (ReceiverAction.ACTION_CHECK_UPDATE == event) {
            //检查更新
            checkAppVersion();
        } else if (ReceiverAction.ACTION_USER_LOGIN == event) {
            //更新通用状态
            updateInviteStatus();
        } else if (ReceiverAction.ACTION_START_VIP_DISCOUNT_ACTIVITY == event || ReceiverAction.ACTION_USER_INFO_CHANGED == event) {
            //更新会员优惠信息
            if (mFragmentList != null && mFragmentList.size() > 0) {
                // The cast assumes the home fragment is at index 0, as added in onCreate; the size
                // check guards only against an empty list.
                HomeFragmentForZuotu homeFragmentForZuotu = (HomeFragmentForZuotu) mFragmentList.get(PAGE_INDEX_DESIGN);
                if (homeFragmentForZuotu != null) {
                    homeFragmentForZuotu.requestAndSetVipDiscountInfo();
                }
            }
        }
    }

    /**
     * 栈顶复用的时候
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An intent without the extra switches to the design page, even if another tab was
            // showing.
            int curPageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_DESIGN);

            //设置选中的Page
            if (mContentVp != null) {
                mContentVp.setCurrentItem(curPageIndex);
            }

            //检查新Intent中的链接
            checkScheme(intent);
        }
    }

    /**
     * Callback method to be invoked when the current page scrolls.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Callback method to be invoked when the current page selected.
     *
     * @param position Position index of the page selected.
     */
    @Override
    public void onPageSelected(int position) {
        // Stores the index that onClick compares against to skip reselecting the current tab; all
        // three tabs are updated, so exactly one stays selected.
        mSelectPageIndex = position;
        mDesignTxtView.setSelected(PAGE_INDEX_DESIGN == position);
        mTemplateTxtView.setSelected(PAGE_INDEX_TEMPLATE == position);
        mMineTxtView.setSelected(PAGE_INDEX_MINE == position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A positive ID means a template is waiting to be shown; zero or -1 means none.
        long templateId = DesignsManager.getInstance().getPushedTemplateID();
        if (templateId > 0) {
            Api.getInstance().getTemplateDetailV2(templateId).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null) {
                        // A result type of 1 is passed to the preview as the concrete flag; any
                        // other type passes false.
                        boolean isConcrete = 1 == response.getResult().type;
                        //打开预览弹窗
                        EditManager.getInstance().showDesignPreviewDialogForEdit(getSupportFragmentManager(), response.getResult(), 0, 0, true, isConcrete, null);
                    }
                }
            });

            // The ID is cleared right after the request starts, not when it answers, so each ID is
            // fetched at most once, even if the request fails or the activity resumes again first.
            DesignsManager.getInstance().setPushedTemplateID(-1);
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Tapping the tab already shown returns early without calling setCurrentItem.
        if (R.id.txt_design == viewId) {
            //设计
            if (mSelectPageIndex == PAGE_INDEX_DESIGN) {
                return;
            }

            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_DESIGN);
            }
        } else if (R.id.txt_template == viewId) {
            //模板
            if (PAGE_INDEX_TEMPLATE == mSelectPageIndex) {
                return;
            }

            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_TEMPLATE);
            }
        } else if (R.id.txt_mine == viewId) {
            //我的
            if (PAGE_INDEX_MINE == mSelectPageIndex) {
                return;
            }

            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_MINE);
            }
        }
    }

    @Override
    protected int getStateBarColor() {
        // The base activity uses this colour for the status bar when isHandleStateBar returns
        // true.
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }
}
