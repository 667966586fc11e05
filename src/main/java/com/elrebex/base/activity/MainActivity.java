/*
 * Runs the app's main screen: a three-page ViewPager with home, toolbox and mine fragments,
 * switched by three bottom text tabs. onCreate builds the fragment list once, gives it to the
 * pager adapter and opens the page named by the launch intent's "EXTRA_PAGE_INDEX". It then posts
 * a startup sequence that either handles a "bkdesign" deep link or checks for an app update and an
 * unfinished draft, and afterwards refreshes the invite status and runs a delayed VIP promotion
 * check. onPageSelected is where the current page index and the tab highlight are updated, so taps
 * and swipes stay in step. onNewIntent and onEventReceive reuse the same helpers when the activity
 * is reopened or an app event arrives.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.fragment.HomeFragment;
import com.elrebex.base.fragment.MineFragment;
import com.elrebex.base.fragment.ToolboxFragment;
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
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * These indices are also positions in mFragmentList, so their values must match the order in
     * which onCreate adds the fragments.
     */
    public static final int PAGE_INDEX_DESIGN = 0;
    public static final int PAGE_INDEX_TOOLBOX = 1;
    public static final int PAGE_INDEX_MINE = 2;

    /**
     * Updated by onPageSelected; onClick reads it to ignore a tap on the tab that is already
     * showing.
     */
    private int mSelectPageIndex = PAGE_INDEX_DESIGN;

    /**
     * -1 means back has not been pressed yet; otherwise it holds the time in milliseconds of the
     * press that showed the exit toast.
     */
    private long mLastBackPressTime = -1;

    /**
     * Filled once in onCreate; the pager adapter and onEventReceive read from it by page index.
     */
    private List<Fragment> mFragmentList;

    private View mPlaceholderView;

    private ViewPager mContentVp;
    private TextView mDesignTxtView;
    private TextView mToolboxTxtView;
    private TextView mMineTxtView;

    /**
     * The page index travels as the "EXTRA_PAGE_INDEX" extra, which onCreate reads for a new
     * activity and onNewIntent reads when an existing one is reused.
     */
    public static void launchActivity(Context context, int pageIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    /**
     * 是否需要进行沉浸式的处理
     */
    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //推送消息过来的模板，需要展示预览弹框显示
        long pushedTemplateID = DesignsManager.getInstance().getPushedTemplateID();
        if (pushedTemplateID > 0) {
            Api.getInstance().getTemplateDetailV2(pushedTemplateID).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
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
                    if(response == null) {
                        return;
                    }

                    if(response.isSucceed() && response.getResult() != null) {
                        // A template whose type is 1 gets the download button in the preview; any
                        // other type does not.
                        boolean showDownLoadButton = 1 == response.getResult().type;
                        EditManager.getInstance().showDesignPreviewDialogForEdit(getSupportFragmentManager(), response.getResult(), 0, 0, true, showDownLoadButton, null);
                    }
                }
            });
            DesignsManager.getInstance().setPushedTemplateID(-1);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        avoidEdgeToEdgeNavigationBar(findViewById(R.id.root_view));

        isCheckInviteCode = true;

        mPlaceholderView = findViewById(R.id.view_placeholder);
        mContentVp = (ViewPager) findViewById(R.id.vp_main_content);

        mDesignTxtView = (TextView) findViewById(R.id.txt_design);
        mToolboxTxtView = (TextView) findViewById(R.id.txt_toolbox);
        mMineTxtView = (TextView) findViewById(R.id.txt_mine);

        mDesignTxtView.setOnClickListener(this);
        mToolboxTxtView.setOnClickListener(this);
        mMineTxtView.setOnClickListener(this);

        // Sizes the placeholder view to the status bar height so the pager content starts below
        // the bar, which is needed because isHandleStateBar turns on immersive handling.
        int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
        layoutParams.height = statusbarHeight;
        mPlaceholderView.setLayoutParams(layoutParams);

        mFragmentList = new ArrayList<>();
        //首页Fragment，添加到ViewPager中
        mFragmentList.add(new HomeFragment());
        //工具箱Fragment，添加到ViewPager中
        mFragmentList.add(new ToolboxFragment());
        //我的Fragment, 添加到ViewPager中
        mFragmentList.add(new MineFragment());

        // Must run after mFragmentList is filled, because the adapter takes its page count and
        // items from that list.
        initViewPager();
        int pageIndex = PAGE_INDEX_DESIGN;
        if (getIntent() != null) {
            pageIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_DESIGN);
        }
        mContentVp.setCurrentItem(pageIndex);
        // When the requested page is 0 the pager does not report a page change, so the design tab
        // is marked here. For any other page, onPageSelected has already changed mSelectPageIndex,
        // and this line clears the design tab.
        mDesignTxtView.setSelected(PAGE_INDEX_DESIGN == mSelectPageIndex);

        // Posted so it runs after the view is laid out. checkScheme returns true for any
        // "bkdesign" link, and in that case the update and draft checks are skipped. The VIP
        // promotion check waits a further 1000 ms.
        mContentVp.post(() -> {
            //如果是通过Scheme启动的, 不需要检查更新检查, 未完成编辑内容
            if (!checkScheme(getIntent())){
                //版本检查
                checkAppVersion();
                //是否有未完成的编辑内容
                checkUnfinishedEdit();
            }

            //更新邀请码状态
            updateInviteStatus();

            //显示VIP促销弹窗
            new Handler().postDelayed(()-> VipPromotionManager.getInstance().checkAndStartVipActivity(this), 1000);
        });
        
        // Deferred application setup is started here, once the main screen is being created.
        BaseApplication.getDefaultApplication().laterInitialize();

        //刷新本地未完成的编辑内容
        EditManager.getInstance().refreshEditContentListInDB(null);

        //记录已经不是第一次打开APP
        PreferenceUtil.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
    }

    @Override
    public void onEventReceive(int eventId, Intent data) {
        super.onEventReceive(eventId, data);
        if (ReceiverAction.ACTION_CHECK_UPDATE == eventId) {
            checkAppVersion();
        } else if (eventId == ReceiverAction.ACTION_USER_LOGIN) {
            updateInviteStatus();
        } else if (ReceiverAction.ACTION_START_VIP_DISCOUNT_ACTIVITY == eventId || ReceiverAction.ACTION_USER_INFO_CHANGED == eventId) {
            if (mFragmentList == null || mFragmentList.size() <= 0) {
                return;
            }
            HomeFragment homeFragment = (HomeFragment) mFragmentList.get(PAGE_INDEX_DESIGN);
            if (homeFragment != null) {
                homeFragment.requestAndSetVipDiscountInfo();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        //设置切换到哪个TAB
        int pageIndex = intent.getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_DESIGN);
        if (mContentVp != null) {
            mContentVp.setCurrentItem(pageIndex);
        }

        //如果是通过Scheme启动的，进行解析对应的Scheme
        checkScheme(intent);
    }

    private void initViewPager() {
        // With a limit of 3 and only three pages, every fragment stays attached.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still lets only the visible one reach the resumed
        // state.
        mContentVp.setOffscreenPageLimit(3);
        mContentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return null == mFragmentList ? 0 : mFragmentList.size();
            }

            @Override
            @NonNull
            public Fragment getItem(int position) {
                Fragment fragment = null;
                if (mFragmentList != null && position < mFragmentList.size()) {
                    fragment = mFragmentList.get(position);
                }
                return fragment;
            }
        });

        mContentVp.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast, and a
        // press at 11500 ms (a gap of 1500) calls super. A press at 12500 ms instead (a gap of
        // 2500) shows the toast again and restarts the window.
        if (-1 == mLastBackPressTime || System.currentTimeMillis() - mLastBackPressTime > 2000) {
            mLastBackPressTime = System.currentTimeMillis();
            ToastUtil.showShort(R.string.press_again_exit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap only asks the pager to change page; the tab highlight and mSelectPageIndex are
        // updated later in onPageSelected.
        int viewId = v.getId();
        if (R.id.txt_design == viewId) {
            if (mSelectPageIndex == PAGE_INDEX_DESIGN) {
                return;
            }
            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_DESIGN);
            }
        } else if (R.id.txt_toolbox == viewId) {
            if (PAGE_INDEX_TOOLBOX == mSelectPageIndex) {
                return;
            }
            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_TOOLBOX);
            }
        } else if (R.id.txt_mine == viewId) {
            if (PAGE_INDEX_MINE == mSelectPageIndex) {
                return;
            }
            if (mContentVp != null) {
                mContentVp.setCurrentItem(PAGE_INDEX_MINE);
            }
        }
    }

    /**
     * 检查APP版本是否有新的版本，如果有弹出提示用户更新的弹框
     */
    private void checkAppVersion() {
        // The flag comes from the launch intent's "EXTRA_APP_UPDATE" (0 when absent) and is sent
        // with the package name, channel name and version code. Any response that carries data
        // opens the update dialog; no version comparison happens on this side.
        int appUpdateFlag = 0;
        if (getIntent() != null) {
            appUpdateFlag = getIntent().getIntExtra("EXTRA_APP_UPDATE", 0);
        }
        Api.getInstance().AppUpdate(getPackageName(), BaseApplication.getDefaultApplication().getChannelName(), PhoneUtil.getAppVersionCode(), appUpdateFlag)
                .subscribe(new ApiListener<BaseResponseAppUpdate<AppUpdateModel>>() {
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
                        //弹出提示框提示用户更新
                        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(MainActivity.this, appUpdateModel, true);
                        appUpdateDialog.show();
                    }
                });
    }

    /**
     * Returns false for a null intent, an intent with no data URI, or a scheme other than
     * "bkdesign". It returns true for any "bkdesign" link, even when the type is unknown or the id
     * is missing. In both branches the loading dialog is shown before the request and is dismissed
     * on error, on a failed result, or in the editor-start callback.
     */
    private boolean checkScheme(Intent intent) {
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

        //针对打开APP的scheme进行处理
        String url = uri.toString();
        //将url中的//替换为//biku8.com?使其按正常url进行解析参数
        url = url.replaceFirst("//", "//biku8.com?");
        uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        //打开模板预览
        if (TextUtils.equals(type, "template")) {
            long templateId = -1;
            // A missing or non-numeric id throws inside parseLong and leaves the value at -1,
            // which skips the request.
            try {
                templateId = Long.parseLong(uri.getQueryParameter("id"));
            }catch (Exception e){
            }

            if (-1 != templateId) {
                ProgressUtils.showLoadingDialog(MainActivity.this, "", 0);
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
                        if(response == null) {
                            return;
                        }

                        if(response.isSucceed() && response.getResult() != null) {
                            // The editor reports through the callback whether it opened; only then
                            // is the loading dialog dismissed, and a false result shows the
                            // open-failed toast.
                            EditManager.getInstance().startEditActivity(MainActivity.this, 0, response.getResult(), true, new DesignCallback.OnComplete1<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    ProgressUtils.dismissLoadingDialog();

                                    if(!result) {
                                        ToastUtil.showShort(R.string.open_failed);
                                    }
                                }
                            });
                        }else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
            }
        } else if (TextUtils.equals(type, "works")) {
            long worksId = -1;
            try {
                // Parsed the same way as the template id: a missing or non-numeric id leaves -1,
                // and no request is made.
                worksId = Long.parseLong(uri.getQueryParameter("id"));
            }catch (Exception e){
            }
            if (-1 != worksId) {
                ProgressUtils.showLoadingDialog(MainActivity.this, "", 0);
                //获取作品内容
                Api.getInstance().getWorksDetailV2(worksId).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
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
                        if (response.isSucceed() && response.getResult() != null) {
                            //构造图文内容
                            String responseString = new Gson().toJson(response.getResult());
                            DesignCollectContent designCollectContent = new DesignCollectContent();
                            designCollectContent.collectId = -1;
                            designCollectContent.type = 2;

                            JsonObject jsonObject = new JsonParser().parse(responseString).getAsJsonObject();
                            designCollectContent.detail = jsonObject;
                            DesignContent designContent = designCollectContent.detailToDesignContent();
                            if (designContent != null) {
                                designCollectContent.typeId = designContent.getConcreteID();
                            }

                            EditManager.getInstance().startEditActivity(MainActivity.this, 0, designCollectContent, true, new DesignCallback.OnComplete1<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    ProgressUtils.dismissLoadingDialog();
                                    if(!result) {
                                        ToastUtil.showShort(R.string.open_failed);
                                    }
                                }
                            });
                        }else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
            }
        }

        return true;
    }

    /**
     * Loads the current user's drafts with state 1 from the local database and offers only the
     * first entry in a dialog. An empty or null list shows nothing.
     */
    private void checkUnfinishedEdit() {
        //获取状态为未完成编辑的草稿箱内容
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().getUserId(), 1, new DesignCallback.OnComplete1<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> editContentList) {
                if(editContentList != null && editContentList.size() > 0) {
                    EditContent editContent = editContentList.get(0);
                    BaseTipDialog tipDialog = new BaseTipDialog(MainActivity.this);
                    tipDialog.setText(R.string.need_edit_save_failed_content, R.string.cancel, R.string.continue_edit);
                    tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            //后续不再提示编辑失败的模板
                            tipDialog.dismiss();
                            // Moves the draft to state 2, so it no longer matches the state-1
                            // query the next time this check runs.
                            editContent.updateState(2, true);
                        }

                        @Override
                        public void onRightButtonClick() {
                            //打开编辑界面，继续编辑中断的内容
                            tipDialog.dismiss();
                            // The draft is converted to works content and flagged as local before
                            // it is handed to the editor; no completion callback is passed.
                            DesignWorksContent designWorksContent = editContent.toWorksContent();
                            designWorksContent.setLocal(true);
                            EditManager.getInstance().startEditActivity(MainActivity.this,
                                    0,
                                    designWorksContent,
                                    false, null);
                        }
                    });

                    tipDialog.show();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Handles both swipes and programmatic setCurrentItem calls, so this is the one place that
        // keeps mSelectPageIndex and the three tab highlights in agreement.
        mSelectPageIndex = position;
        mDesignTxtView.setSelected(PAGE_INDEX_DESIGN == position);
        mToolboxTxtView.setSelected(PAGE_INDEX_TOOLBOX == position);
        mMineTxtView.setSelected(PAGE_INDEX_MINE == position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does nothing when no user is logged in. A result of type InviteStatusResponse stores its
     * status under "PREF_KEY_IS_RECEIVE_VIP". A failure is ignored, so the previously stored value
     * stays.
     */
    private void updateInviteStatus() {
        if(!UserCache.getInstance().isUserLogin()) {
            return;
        }

        RequestHelper.request(Api.getInstance().getApiService().getInviteStatus(), new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object result, @Nullable Object tag) {
                if (result != null && result instanceof InviteStatusResponse) {
                    //存储用户邀请状态
                    PreferenceUtil.putInt("PREF_KEY_IS_RECEIVE_VIP", ((InviteStatusResponse) result).getInviteStatus());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object tag) {

            }
        });
    }
}
