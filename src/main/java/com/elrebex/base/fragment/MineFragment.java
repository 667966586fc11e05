/*
 * Builds the account tab: a header with the user's avatar, name and bio, a membership card, a
 * four-column grid of up to eight recent works, and rows that open other screens. initView looks
 * up every view, sends all clicks to onClick, sets up the works grid and shows or hides sections
 * by locale and app package. initData and the broadcast events handled in onFragmentEventReceive
 * both go through updateUserInfo and updateContentInfo. Taps that need a login first record a
 * result flag in LoginManager and open the login screen. After a login event, that flag is read to
 * resume the tapped screen and is then cleared.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.BusinessialDataActivity;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.activity.HelpActivity;
import com.elrebex.base.activity.OtherProductsActivity;
import com.elrebex.base.activity.PersonalDataActivity;
import com.elrebex.base.activity.PersonalSpaceActivity;
import com.elrebex.base.activity.SettingsActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.DesignWorksSimpleListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for every tappable view here and as the works adapter's item
 * listener, so all user input comes back through onClick or onDesignWorksSimpleClick.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, DesignWorksSimpleListAdapter.OnDesignWorksSimpleListener {
    private ConstraintLayout mUserInfoLayout;
    private ImageView mAvatarImgView;
    private TextView mNameTxtView;
    private TextView mIntroduceTxtView;
    private ImageView mMenuImgView;
    private ImageView mOpenVipBgImgView;
    private TextView mOpenVipTxtView;
    private ImageView mVipIconImgView;
    private TextView mVipTitleTxtView;
    private TextView mVipDescTxtView;

    private RecyclerView mWorksListRecyView;
    private CardView mTeamSpaceCardView;
    private LinearLayout mTeamDispatchLayout;
    private CardView mTeamInfoPanelCardView;
    private CardView mTeamDesignShareCardView;
    private ConstraintLayout mBusinessLayout;
    private ConstraintLayout mOtherProductsLayout;
    private ConstraintLayout mFollowUsLayout;
    private ConstraintLayout mHelpCenterLayout;
    private ConstraintLayout mCollegeLayout;
    private ConstraintLayout mCustomizationLayout;

    private DesignWorksSimpleListAdapter mWorksListAdapter;
    /**
     * Local drafts turned into works entries. It is cleared and refilled on each refresh, then
     * merged with server works in the request callback.
     */
    private List<DesignWorksContent> mLocalWorksList;
    /**
     * Holds the worksId of each entry in mLocalWorksList. Server works whose userWorksId is in
     * this list are dropped so they are not shown twice. It is created together with
     * mLocalWorksList, so the two are either both null or both set.
     */
    private List<Long> mLocalWorksIDList;

    @Override
    public int layoutResID() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initData() {
        // Draws the screen from what UserCache already holds, then asks UserCache to refresh the
        // user and business data.
        super.initData();
        updateUserInfo();
        updateContentInfo();
        UserCache.getInstance().updateUserInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    @Override
    public void initView() {
        super.initView();
        // Each lookup is cast straight to a widget type, so a changed layout id or widget type
        // breaks here at run time.
        mUserInfoLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_userinfo);
        mAvatarImgView = (ImageView) mContentView.findViewById(R.id.imgv_avatar);
        mNameTxtView = (TextView) mContentView.findViewById(R.id.txt_name);
        mIntroduceTxtView = (TextView) mContentView.findViewById(R.id.txt_introduce);
        mMenuImgView = (ImageView) mContentView.findViewById(R.id.imgv_menu);
        mOpenVipBgImgView = (ImageView) mContentView.findViewById(R.id.imgv_open_vip_bg);
        mOpenVipTxtView = (TextView) mContentView.findViewById(R.id.txt_open_vip);
        mVipIconImgView = (ImageView) mContentView.findViewById(R.id.imgv_vip_icon);
        mVipTitleTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_title);
        mVipDescTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_description);
        mWorksListRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_works_list);
        mTeamSpaceCardView = (CardView) mContentView.findViewById(R.id.cardv_team_space);
        mTeamDispatchLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_team_dispatch);
        mTeamInfoPanelCardView = (CardView) mContentView.findViewById(R.id.cardv_team_info_panel);
        mTeamDesignShareCardView = (CardView) mContentView.findViewById(R.id.cardv_team_design_share);
        mBusinessLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_business);
        mOtherProductsLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_other_products);
        mFollowUsLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_followus);
        mHelpCenterLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_help_center);
        mCollegeLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_college);
        mCustomizationLayout = (ConstraintLayout) mContentView.findViewById(R.id.clayout_enterprise_customization);

        // All of these share one listener; onClick tells them apart by view id. The settings,
        // personal space and encourage rows at the end are wired without keeping a field.
        mAvatarImgView.setOnClickListener(this);
        mNameTxtView.setOnClickListener(this);
        mIntroduceTxtView.setOnClickListener(this);
        mOpenVipTxtView.setOnClickListener(this);
        mOpenVipBgImgView.setOnClickListener(this);
        mMenuImgView.setOnClickListener(this);
        mTeamSpaceCardView.setOnClickListener(this);
        mTeamInfoPanelCardView.setOnClickListener(this);
        mTeamDesignShareCardView.setOnClickListener(this);
        mBusinessLayout.setOnClickListener(this);
        mOtherProductsLayout.setOnClickListener(this);
        mFollowUsLayout.setOnClickListener(this);
        mHelpCenterLayout.setOnClickListener(this);
        mCollegeLayout.setOnClickListener(this);
        mCustomizationLayout.setOnClickListener(this);
        mContentView.findViewById(R.id.clayout_setting).setOnClickListener(this);
        mContentView.findViewById(R.id.cardv_personal_space).setOnClickListener(this);
        mContentView.findViewById(R.id.clayout_encourage).setOnClickListener(this);

        // Taps on grid items come back to onDesignWorksSimpleClick.
        mWorksListAdapter = new DesignWorksSimpleListAdapter();
        mWorksListAdapter.setOnDesignWorksSimpleListener(this);

        // Four columns. With the eight-item cap in refreshWorksList, the grid shows at most two
        // rows.
        mWorksListRecyView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mWorksListRecyView.setAdapter(mWorksListAdapter);
        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 5dp on the left and right, so neighbouring items end up 10dp
                // apart, plus 10dp below for the gap between rows.
                outRect.set(ScreenUtil.dp2px(5), 0, ScreenUtil.dp2px(5), ScreenUtil.dp2px(10));
            }
        });

        // The team shortcuts are only for logged-in users; updateContentInfo applies the same rule
        // again whenever the login state changes.
        if (UserCache.getInstance().isUserLogin()) {
            mTeamDispatchLayout.setVisibility(View.VISIBLE);
        } else {
            mTeamDispatchLayout.setVisibility(View.GONE);
        }

        // In a foreign locale, the domestic-only sections are hidden and follow-us is shown;
        // onClick sends follow-us to the same handler as other products.
        if (AppUtil.isForeignLocale()) {
            mTeamSpaceCardView.setVisibility(View.GONE);
            mBusinessLayout.setVisibility(View.GONE);
            mOtherProductsLayout.setVisibility(View.GONE);
            mCollegeLayout.setVisibility(View.GONE);
            mCustomizationLayout.setVisibility(View.GONE);

            mFollowUsLayout.setVisibility(View.VISIBLE);
            mOpenVipTxtView.getPaint().setFakeBoldText(true);
        } else {
            // Under the traditional Chinese locale, team space and other products are also hidden;
            // business, college and customization stay visible.
            mTeamSpaceCardView.setVisibility(AppUtil.isTraditionalChineseLocale() ? View.GONE : View.VISIBLE);
            mBusinessLayout.setVisibility(View.VISIBLE);
            mOtherProductsLayout.setVisibility(AppUtil.isTraditionalChineseLocale() ? View.GONE : View.VISIBLE);
            mCollegeLayout.setVisibility(View.VISIBLE);
            mCustomizationLayout.setVisibility(View.VISIBLE);

            mFollowUsLayout.setVisibility(View.GONE);
            mOpenVipTxtView.getPaint().setFakeBoldText(false);
            // Two specific package names get their own styling on top of the domestic layout; any
            // other package keeps the layout defaults set above.
            String pkgName = getContext().getPackageName();
            if (TextUtils.equals(pkgName, "com.dalnevel.poster")) {
                mUserInfoLayout.setBackground(getResources().getDrawable(R.drawable.bg_design_top));
                mNameTxtView.setTextColor(Color.WHITE);
                mNameTxtView.setMaxWidth(ScreenUtil.dp2px(170));
                mIntroduceTxtView.setTextColor(Color.WHITE);
                mMenuImgView.setVisibility(View.GONE);

                // This cast needs the VIP background to sit in a ConstraintLayout. The ratio sets
                // height from width, for example 872px wide gives 243px tall.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mOpenVipBgImgView.getLayoutParams();
                params.topMargin = ScreenUtil.dp2px(17);
                params.dimensionRatio = "872:243";
                mOpenVipBgImgView.setLayoutParams(params);
                mVipIconImgView.setVisibility(View.GONE);
                mVipTitleTxtView.setVisibility(View.GONE);
                mVipDescTxtView.setVisibility(View.GONE);

                // Narrows the grid items to 60dp and the two team cards to 128dp each; the card
                // casts need their parent to be a LinearLayout.
                mWorksListAdapter.setItemViewWidth(ScreenUtil.dp2px(60));
                LinearLayout.LayoutParams teamInfoPanelParams = (LinearLayout.LayoutParams) mTeamInfoPanelCardView.getLayoutParams();
                teamInfoPanelParams.width = ScreenUtil.dp2px(128);
                mTeamInfoPanelCardView.setLayoutParams(teamInfoPanelParams);
                LinearLayout.LayoutParams teamDesignShareParams = (LinearLayout.LayoutParams) mTeamDesignShareCardView.getLayoutParams();
                teamDesignShareParams.width = ScreenUtil.dp2px(128);
                mTeamDesignShareCardView.setLayoutParams(teamDesignShareParams);

                // Overrides the visibility set a few lines above for this package.
                mOtherProductsLayout.setVisibility(View.GONE);
                mCollegeLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(pkgName, "com.rentarex.poster")) {
                mVipIconImgView.setVisibility(View.GONE);
                mVipTitleTxtView.setVisibility(View.GONE);
                mVipDescTxtView.setVisibility(View.GONE);

                mOtherProductsLayout.setVisibility(View.GONE);
                mCollegeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes two parts in turn: the user header, then the membership card. The views are
     * null-checked, so a call made before initView has run changes nothing there.
     */
    private void updateUserInfo() {
        String pkgName = getContext().getPackageName();
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo user = UserCache.getInstance().getUserInfo();
            if (user == null) {
                // A logged-in state without cached user info returns here, before the membership
                // card is updated, so the card keeps its previous look.
                return;
            }

            // An empty avatar URL skips the load and leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(user.getUserImg()) && mAvatarImgView != null) {
                Glide.with(this)
                        .load(user.getUserImg())
                        .apply(GlideOptions.getCircleAvatarOption())
                        .into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                // Null and empty both become "", which clears any text left from an earlier user.
                String userName = TextUtils.isEmpty(user.getUserName()) ? "" : user.getUserName();
                mNameTxtView.setText(userName);
            }
            if (mIntroduceTxtView != null) {
                String userDesc = TextUtils.isEmpty(user.getUserDesc()) ? "" : user.getUserDesc();
                mIntroduceTxtView.setText(userDesc);
            }
        } else {
            // Logged out: default avatar with the same circular crop, plus placeholder name and
            // bio strings.
            if (mAvatarImgView != null) {
                Glide.with(this)
                        .load(R.drawable.ic_default_avatar)
                        .apply(GlideOptions.getCircleAvatarOption())
                        .into(mAvatarImgView);
            }
            if (mNameTxtView != null) {
                mNameTxtView.setText(R.string.unlogin);
            }
            if (mIntroduceTxtView != null) {
                mIntroduceTxtView.setText(R.string.user_default_desc);
            }
        }

        // Membership state picks the card background. Title text is dark on the member background
        // and white on the open-membership background.
        if (UserCache.getInstance().isVip()) {
            if (this.mOpenVipBgImgView != null) {
                this.mOpenVipBgImgView.setBackgroundResource(R.drawable.bg_already_vip);
            }
            if (this.mVipTitleTxtView != null) {
                mVipTitleTxtView.setText(R.string.already_in_pro);
                mVipTitleTxtView.setTextColor(Color.parseColor("#333333"));
            }
            if (this.mVipDescTxtView != null) {
                mVipDescTxtView.setText(R.string.vip_default_description);
                mVipDescTxtView.setTextColor(Color.parseColor("#FF666666"));
            }

            if (this.mOpenVipTxtView != null) {
                // The two special packages use the same button background and black text for
                // members and non-members; other packages switch both with the state.
                if (TextUtils.equals(pkgName, "com.dalnevel.poster") || TextUtils.equals(pkgName, "com.rentarex.poster")) {
                    mOpenVipTxtView.setBackgroundResource(R.drawable.bg_rounded_corner);
                    mOpenVipTxtView.setTextColor(Color.parseColor("#000000"));
                } else {
                    mOpenVipTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_2);
                    mOpenVipTxtView.setTextColor(Color.parseColor("#FFFE9546"));
                }
                mOpenVipTxtView.setText(R.string.view_benefits);
            }
        } else {
            if (this.mOpenVipBgImgView != null) {
                this.mOpenVipBgImgView.setBackgroundResource(R.drawable.bg_open_vip);
            }
            if (this.mVipTitleTxtView != null) {
                mVipTitleTxtView.setText(R.string.open_vip);
                mVipTitleTxtView.setTextColor(Color.parseColor("#FFFFFF"));
            }
            if (this.mVipDescTxtView != null) {
                mVipDescTxtView.setText(R.string.vip_default_description);
                mVipDescTxtView.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            if (this.mOpenVipTxtView != null) {
                if (TextUtils.equals(pkgName, "com.dalnevel.poster") || TextUtils.equals(pkgName, "com.rentarex.poster")) {
                    mOpenVipTxtView.setBackgroundResource(R.drawable.bg_rounded_corner);
                    mOpenVipTxtView.setTextColor(Color.parseColor("#000000"));
                } else {
                    mOpenVipTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_15dp_4);
                    mOpenVipTxtView.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                // Non-members see a call to open membership; members see a view-benefits label.
                mOpenVipTxtView.setText(R.string.open_immediately);
            }
        }
    }

    /**
     * Runs after any change that can affect the works grid. It re-checks the team row against the
     * login state, then reloads the list.
     */
    private void updateContentInfo() {
        if (mTeamDispatchLayout != null) {
            mTeamDispatchLayout.setVisibility(UserCache.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);
        }
        refreshWorksList();
    }

    /**
     * Loads drafts for the current user id from the local database. If logged in, it fetches the
     * first eight server works, drops any already present locally, appends the local ones, sorts
     * newest first and shows the top eight. If logged out, it shows the first eight local entries
     * in the order the database returned them.
     */
    private void refreshWorksList() {
        // Created lazily, both together, on the first refresh.
        if (mLocalWorksList == null) {
            mLocalWorksList = new ArrayList<>();
            mLocalWorksIDList = new ArrayList<>();
        }

        //获取本地的编辑列表进行加载
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().getUserId(), new DesignCallback.OnComplete1<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> result) {
                // Cleared before refilling, so repeated refreshes never pile up duplicate local
                // entries.
                mLocalWorksList.clear();
                mLocalWorksIDList.clear();
                if (result != null && !result.isEmpty()) {
                    //将查询到的草稿转化成作品列表显示
                    for (EditContent content : result) {
                        // Drafts in state 4 are left out of the grid and of the id list used to
                        // drop duplicates.
                        if (content.state == 4) {
                            continue;
                        }
                        DesignWorksContent worksContent = content.toWorksContent();
                        // The isLocal mark makes onDesignWorksSimpleClick open the draft from disk
                        // instead of asking the server for details.
                        worksContent.isLocal = true;
                        mLocalWorksList.add(worksContent);

                        mLocalWorksIDList.add(Long.valueOf(content.worksId));
                    }
                }

                if (UserCache.getInstance().isUserLogin()) {
                    // Page 1 with size 8 asks for at most eight server works, the same count the
                    // grid can show.
                    Api.getInstance().getWorksListV2(1, 8).subscribe(new ApiListener<BaseListResponse<DesignWorksContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtil.showShort(R.string.unknown_error);
                        }

                        @Override
                        public void onResponse(BaseListResponse<DesignWorksContent> response) {
                            if (response == null) {
                                return;
                            }

                            // A list is shown only when the call succeeded and carries a result
                            // list; otherwise the server's message is shown as a toast.
                            if (response.isSucceed() && response.getResultList() != null) {
                                List<DesignWorksContent> list = response.getResultList().getList();
                                if (list != null) {
                                    List<DesignWorksContent> sumList = new ArrayList<>();

                                    for (DesignWorksContent content : list) {
                                        // A server work whose userWorksId matches a local worksId
                                        // is skipped, so a work found in both sources appears
                                        // once, as its local entry.
                                        if (mLocalWorksIDList != null && !mLocalWorksIDList.isEmpty()) {
                                            //如果包含这个id则跳过，本地已经存储过了
                                            if (mLocalWorksIDList.contains(content.userWorksId)) {
                                                continue;
                                            }
                                        }

                                        sumList.add(content);
                                    }

                                    if (mLocalWorksList != null && !mLocalWorksList.isEmpty()) {
                                        sumList.addAll(mLocalWorksList);
                                    }
                                    //按照更新时间进行排序
                                    Collections.sort(sumList, new Comparator<DesignWorksContent>() {
                                        @Override
                                        public int compare(DesignWorksContent o1, DesignWorksContent o2) {
                                            return Long.compare(o2.updatedTimeMillis, o1.updatedTimeMillis);
                                        }
                                    });

                                    if (mWorksListAdapter != null) {
                                        //最多显示8条数据
                                        mWorksListAdapter.setWorksList(sumList.size() > 8 ? sumList.subList(0, 8) : sumList);
                                    }
                                }
                            } else {
                                ToastUtil.showShort(response.getMsg());
                            }
                        }
                    });
                } else {
                    // Logged out, only local drafts are shown. They are not sorted here, so their
                    // order is whatever the database query returned.
                    if (mWorksListAdapter != null && mLocalWorksList != null) {
                        mWorksListAdapter.setWorksList(mLocalWorksList.size() > 8 ? mLocalWorksList.subList(0, 8) : mLocalWorksList);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The views are matched by resource id in one if-else chain. A new tappable view needs
        // both a setOnClickListener call in initView and a branch here.
        int id = v.getId();
        // Avatar, name and bio all open the same profile flow.
        if (R.id.imgv_avatar == id || R.id.txt_name == id || R.id.txt_introduce == id) {
            onUserInfoClick();
        } else if (R.id.txt_open_vip == id || R.id.imgv_open_vip_bg == id) {
            onVipInfoClick();
        } else if (R.id.imgv_menu == id || R.id.clayout_setting == id) {
            onMenuClick();
        } else if (R.id.cardv_personal_space == id) {
            onPersonalSpaceClick();
        } else if (R.id.cardv_team_space == id || R.id.cardv_team_info_panel == id || R.id.cardv_team_design_share == id) {
            onTeamSpaceClick(v);
        } else if (R.id.clayout_business == id) {
            onBusinessClick();
        } else if (R.id.clayout_other_products == id || R.id.clayout_followus == id) {
            onOtherProductsClick();
        } else if (R.id.clayout_help_center == id) {
            onHelpCenterClick();
        } else if (R.id.clayout_encourage == id) {
            onEncourageClick();
        } else if (R.id.clayout_college == id) {
            onCollegeClick();
        } else if (R.id.clayout_enterprise_customization == id) {
            onCustomizationClick();
        }
    }

    @Override
    protected void onFragmentEventReceive(int eventCode, Intent data) {
        switch (eventCode) {
            case ReceiverAction.ACTION_USER_LOGIN: {
                updateUserInfo();
                updateContentInfo();
                // 处理登录前记录的跳转
                int loginResultFlag = LoginManager.getInstance().getLoginResultFlag();
                if (LoginManager.RESULT_FLAG_PERSONAL_SPACE == loginResultFlag) {
                    // 开始个人空间
                    PersonalSpaceActivity.launchActivity(getContext(), 0, 0L);
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                } else if (LoginManager.RESULT_FLAG_TEAM_SPACE == loginResultFlag) {
                    // 开始团队空间
                    if (!TextUtils.isEmpty(UrlUtil.getTeamUrl())) {
                        // The resumed team screen always uses the general team URL, whichever of
                        // the three team views was tapped before login.
                        WebViewActivity.launchActivity(getContext(), "", UrlUtil.getTeamUrl(), false, true, "", "");
                    }
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                } else if (LoginManager.RESULT_FLAG_BUSINESSIAL_INFO == loginResultFlag) {
                    BusinessialDataActivity.launchActivity(getContext());
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            }
            case ReceiverAction.ACTION_USER_LOGIN_FAILED: {
                // When login fails, personal space still opens, with 1 instead of 0 as its first
                // argument. The team and business flags are only cleared.
                int loginResultFlag = LoginManager.getInstance().getLoginResultFlag();
                if (LoginManager.RESULT_FLAG_PERSONAL_SPACE == loginResultFlag) {
                    PersonalSpaceActivity.launchActivity(getContext(), 1, 0L);
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                } else if (LoginManager.RESULT_FLAG_TEAM_SPACE == loginResultFlag
                        || LoginManager.RESULT_FLAG_BUSINESSIAL_INFO == loginResultFlag) {
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            }
            // Both events can change the header and what the user may see in the grid, so
            // everything is redrawn.
            case ReceiverAction.ACTION_USER_LOGIN_OUT:
            case ReceiverAction.ACTION_USER_INFO_CHANGED:
                updateUserInfo();
                updateContentInfo();
                break;
            // These events change only the set of works, so only the grid and team row are
            // refreshed.
            case ReceiverAction.ACTION_SAVE_WORKS_FINISHED:
            case ReceiverAction.ACTION_WORKS_DELETE:
            case ReceiverAction.ACTION_WORKS_COPY:
            case ReceiverAction.ACTION_SAVE_DRAFT_FINISHED:
            case ReceiverAction.ACTION_WORKS_UPLOAD_COMPLETED:
                updateContentInfo();
                break;
        }
    }

    /**
     * Logged out: records RESULT_FLAG_PERSONAL_SPACE so onFragmentEventReceive can open personal
     * space once login finishes or fails.
     */
    public void onPersonalSpaceClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_PERSONAL_SPACE);
            StartUtil.startLoginActivity(getContext());
        } else {
            PersonalSpaceActivity.launchActivity(getContext());
        }
    }

    /**
     * Logged out: records RESULT_FLAG_TEAM_SPACE and opens login. Logged in: opens the URL for the
     * tapped view, and does nothing if that URL is empty.
     */
    public void onTeamSpaceClick(View v) {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_TEAM_SPACE);
            StartUtil.startLoginActivity(getContext());
        } else {
            String url = "";
            if (R.id.cardv_team_space == v.getId()) {
                url = UrlUtil.getTeamUrl();
            } else if (R.id.cardv_team_info_panel == v.getId()) {
                url = UrlUtil.getTeamUrlForInfo();
            } else if (R.id.cardv_team_design_share == v.getId()) {
                url = UrlUtil.getTeamUrlForContent();
            }

            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.launchActivity(getContext(), "", url, false, true, "", "");
            }
        }
    }

    public void onVipInfoClick() {
        // The string passed here tells the membership screen which page the user came from.
        StartUtil.startVipActivity(getContext(), "vippage_mine_page");
    }

    /**
     * Logged out opens login without recording a result flag, so nothing is resumed afterwards. A
     * foreign-locale visitor account first has its bound accounts checked. Every other logged-in
     * user goes straight to personal data.
     */
    public void onUserInfoClick() {
        if (UserCache.getInstance().isUserLogin()) {
            if (AppUtil.isForeignLocale()) {
                if (UserCache.getInstance().isVisitor()) {
                    // The bind-status request is started from a new background thread, and the
                    // screen is chosen in its callbacks.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Api.getInstance().getApiService().getBindMessage().subscribe(new ApiListener<BaseResponse<BindMessageModel>>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                    Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onResponse(BaseResponse<BindMessageModel> response) {
                                    // A failed or missing response falls back to the personal data
                                    // screen, just like a network error.
                                    if (response == null || !response.isSucceed()) {
                                        Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        boolean isBindEmail = response.getResult().isBindEmail;
                                        boolean isBindGoogle = response.getResult().isBindGoogle;
                                        boolean isBindFacebook = response.getResult().isBindFacebook;

                                        // Only when email, Google and Facebook are all unbound
                                        // does the user go to account management; any one binding
                                        // goes to personal data.
                                        if(!isBindEmail && !isBindGoogle && !isBindFacebook) {
                                            StartUtil.startAccountManagerActivity(getContext());
                                        } else {
                                            Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                startActivity(intent);
            }
        } else {
            StartUtil.startLoginActivity(getContext());
        }
    }

    public void onBusinessClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            // Records RESULT_FLAG_BUSINESSIAL_INFO so business data opens automatically after a
            // successful login.
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_BUSINESSIAL_INFO);
            StartUtil.startLoginActivity(getContext());
        } else {
            BusinessialDataActivity.launchActivity(getContext());
        }
    }

    public void onEncourageClick() {
        // Opens the app store listing.
        StartUtil.gotoMarket(getContext());
    }

    public void onMenuClick() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    public void onHelpCenterClick() {
        // Domestic locales get a feedback screen; foreign locales get the help screen.
        if (!AppUtil.isForeignLocale()) {
            String pkgName = getContext().getPackageName();
            if (TextUtils.equals(pkgName, "com.dalnevel.poster") || TextUtils.equals(pkgName, "com.rentarex.poster")) {
                FeedbackActivity.launchActivity(getLifecycleActivity());
            } else {
                // The web page receives client info and, if logged in, the user id, for example
                // "clientInfo=<agent>;userID=<id>".
                String urlParam = "clientInfo=" + PhoneUtil.getUserAgent();
                if (UserCache.getInstance().isUserLogin()) {
                    urlParam += ";userID=";
                    urlParam += UserCache.getInstance().getUserId();
                }

                WebViewActivity.launchActivity(getLifecycleActivity(), "", UrlUtil.getFeedbackUrl(), true, false, urlParam, "");
            }
        } else {
            HelpActivity.launchActivity(getLifecycleActivity());
        }
    }

    public void onCollegeClick() {
        String collegeUrl = UrlUtil.getCollegeUrl();
        // An empty URL means nothing opens.
        if (!TextUtils.isEmpty(collegeUrl)) {
            WebViewActivity.launchActivity(getContext(), "", collegeUrl, true, true, "", "");
        }
    }

    public void onCustomizationClick() {
        String customizationUrl = UrlUtil.getCustomizationUrl();
        if (!TextUtils.isEmpty(customizationUrl)) {
            // Unlike the other web pages opened here, this one passes a title string.
            WebViewActivity.launchActivity(getContext(), getString(R.string.enterprise_customization_title), customizationUrl, true, true, "", "");
        }
    }

    public void onOtherProductsClick() {
        // Reached from both the other-products row and the follow-us row.
        OtherProductsActivity.launchActivity(getContext());
    }

    @Override
    public void onDesignWorksSimpleClick(DesignWorksContent content, int position) {
        if (content == null) {
            return;
        }

        if (content.isLocal()) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Bounds-only decoding reads the cover's width and height without loading its pixels.
            // If the file cannot be decoded, both come back as -1, which never matches, so the
            // work opens in the editor.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(content.getCover(), bitmapOptions);
            // Example: a 1080x1920 cover for a 1080x1920 work opens the preview; any other size
            // opens the editor to rebuild it.
            if (bitmapOptions.outWidth == content.width && bitmapOptions.outHeight == content.height) {
                //封面尺寸与作品一致时显示预览界面
                EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), content, 1, 0, false, false, null);
            } else {
                // The loading dialog is closed in the callback whatever the result; a failed open
                // also shows a toast.
                ProgressUtils.showLoadingDialog(getContext(), "", 0);
                EditManager.getInstance().startEditActivity(getLifecycleActivity(), 0, content, false, new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean isSuccess) {
                        ProgressUtils.dismissLoadingDialog();
                        if (!isSuccess) {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }
        } else {
            // Server works are fetched fresh before previewing. The preview gets true where the
            // local path passes false, and a failed request shows nothing.
            Api.getInstance().getWorksDetailV2(content.userWorksId).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> response) {
                    if (response != null && response.isSucceed()) {
                        EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), response.getResult(), 1, 0, true, false, null);
                    }
                }
            });
        }
    }
}
