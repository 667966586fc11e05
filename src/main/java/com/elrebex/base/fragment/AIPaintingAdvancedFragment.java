/*
 * Hosts the advanced AI painting form: a prompt, an optional reference image with its crop and
 * transform values, a similarity level from 0 to 4, a style from a server list, an aspect ratio
 * and an image count of 1 or 2. initView binds the views and creates both list adapters, so
 * initData, which fills those adapters and sets default selections, has to run after it. User
 * choices update the m-prefixed selection fields, and the generate button reads them. Generating
 * first requires login: the login result comes back through onFragmentEventReceive. It then
 * requires VIP status or remaining quota before AIPaintingMakeActivity is launched with the
 * transformed reference bitmap.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.activity.AIPaintingPhotoTransformActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.adapter.AIPaintingStyleListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingAdvancedFragment extends BaseFragment implements View.OnClickListener, TextWatcher, SeekBar.OnSeekBarChangeListener, AIPaintingStyleListAdapter.OnAIPaintingStyleClickListener, AIPaintingRatioListAdapter.OnAIPaintingRatioClickListener
{
    private EditText mPromptEt;
    private ConstraintLayout mUploadReferenceImageLayout;
    private ImageView mReferenceImageImgView;
    private ImageView mDeleteReferenceImageImgView;
    private ImageView mEditReferenceImageImgView;
    private SeekBar mReferenceSimilaritySeekbar;
    private List<ImageView> mReferenceSimilaritySelImgViewList;
    private TextView mReferenceSimilarityNameTxtView;
    private RecyclerView mStyleListRecyView;
    private RecyclerView mRatioListRecyView;
    private FrameLayout mGenOneNumLayout;
    private FrameLayout mGenTwoNumLayout;
    private LinearLayout mGenerateLayout;
    private TextView mRemainingNumTxtView;

    private AIPaintingStyleListAdapter mStyleListAdapter;
    private AIPaintingRatioListAdapter mRatioListAdapter;

    private AIPaintingStyleDetail mSelectedStyle;
    private AIPaintingRatioDetail mSelectedRatio;

    private String mCurrentPrompt;
    private Bitmap mSelectedReferenceBitmap = null;
    /**
     * Target width-to-height ratio of the cropped reference output. 1.0 gives a square crop, and
     * the value is reset to 1.0 when the image is removed.
     */
    private float mReferenceBitmapAreaRatio = 1.0f;
    /**
     * Offsets added directly by postTranslate in getTransformedReferenceBitmap, after the scale
     * and rotation about the bitmap centre.
     */
    private float mReferenceBitmapTransX = 0.0f;
    private float mReferenceBitmapTransY = 0.0f;
    private float mReferenceBitmapScale = 1.0f;
    private float mReferenceBitmapRotate = 0.f;
    /**
     * Similarity level in the range 0..4, matching the seek bar progress and the five indicator
     * views. It defaults to the middle value 2.
     */
    private int mSelectedReferenceSimilarity = 2;
    /**
     * Number of images to generate, 1 or 2. Only VIP users can switch it to 2.
     */
    private int mSelectedGenNum = 1;
    private OnAIPaintingAdvancedListener mListener;

    @Override
    public int layoutResID()
    {
        return R.layout.fragment_ai_painting_advanced;
    }

    @Override
    public void initData()
    {
        super.initData();
        // Applies the default middle level to the seek bar, the indicators and the label before
        // the lists load.
        setReferenceSimilarity(2);
        // The style list loads asynchronously, so mSelectedStyle stays null until a non-empty
        // response arrives. Generating before then falls back to style id 100 in
        // checkQuotaAndStartGenerate.
        Api.getInstance().getAIPaintingStyleList()
                .subscribe(new ApiListener<BaseListResponse<AIPaintingStyleDetail>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<AIPaintingStyleDetail> response)
                    {
                        if(response != null && response.isSucceed())
                        {
                            List<AIPaintingStyleDetail> styleList = response.getResultList().getList();
                            // 初始化AI风格的数据
                            if(styleList != null && !styleList.isEmpty())
                            {
                                mStyleListAdapter.setStyleList(styleList);
                                // The first style becomes the default selection. This matches
                                // whatever the adapter shows as selected initially.
                                mSelectedStyle = styleList.get(0);
                            }
                        }
                    }
                });

        // Ratios are built locally with ids 1 to 5, each aspect being width divided by height, for
        // example 3:4 gives 0.75. A reference image later prepends an origin-ratio entry at
        // position 0.
        List<AIPaintingRatioDetail> ratioDetailList = new ArrayList<>();
        ratioDetailList.add(new AIPaintingRatioDetail(1, 1.0f, "1:1", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1)));
        ratioDetailList.add(new AIPaintingRatioDetail(2, 0.75f, "3:4", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4)));
        ratioDetailList.add(new AIPaintingRatioDetail(3, 1.3333334f, "4:3", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3)));
        ratioDetailList.add(new AIPaintingRatioDetail(4, 0.5625f, "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16)));
        ratioDetailList.add(new AIPaintingRatioDetail(5, 1.7777778f, "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9)));
        mRatioListAdapter.setRatioList(ratioDetailList);
        // 1:1 is the default ratio. Every later read of mSelectedRatio depends on this assignment
        // having run.
        mSelectedRatio = ratioDetailList.get(0);
        // Resets the count to one image and marks the matching option, so the field and the two
        // selected states agree.
        mSelectedGenNum = 1;
        mGenOneNumLayout.setSelected(true);
        mGenTwoNumLayout.setSelected(false);
    }

    @Override
    public void initView()
    {
        super.initView();

        mPromptEt = mContentView.findViewById(R.id.et_painting_prompt);
        mUploadReferenceImageLayout = mContentView.findViewById(R.id.clayout_upload_referece_image);
        mReferenceImageImgView = mContentView.findViewById(R.id.imgv_reference_image);
        mDeleteReferenceImageImgView = mContentView.findViewById(R.id.imgv_delete_reference_image);
        mEditReferenceImageImgView = mContentView.findViewById(R.id.imgv_edit_reference_image);
        mReferenceSimilaritySeekbar = mContentView.findViewById(R.id.sb_referece_similarity);
        mReferenceSimilaritySelImgViewList = new ArrayList<>();
        mReferenceSimilaritySelImgViewList.add(mContentView.findViewById(R.id.imgv_referece_similarity_sel1));
        mReferenceSimilaritySelImgViewList.add(mContentView.findViewById(R.id.imgv_referece_similarity_sel2));
        mReferenceSimilaritySelImgViewList.add(mContentView.findViewById(R.id.imgv_referece_similarity_sel3));
        mReferenceSimilaritySelImgViewList.add(mContentView.findViewById(R.id.imgv_referece_similarity_sel4));
        mReferenceSimilaritySelImgViewList.add(mContentView.findViewById(R.id.imgv_referece_similarity_sel5));
        mReferenceSimilarityNameTxtView = mContentView.findViewById(R.id.txt_referece_similarity_name);
        mStyleListRecyView = mContentView.findViewById(R.id.recyv_painting_style);
        mRatioListRecyView = mContentView.findViewById(R.id.recyv_painting_ratio);
        mGenOneNumLayout = mContentView.findViewById(R.id.flayout_gen_num_one);
        mGenTwoNumLayout = mContentView.findViewById(R.id.flayout_gen_num_two);
        mGenerateLayout = mContentView.findViewById(R.id.llayout_generate);
        mRemainingNumTxtView = mContentView.findViewById(R.id.txt_remaining_num);

        mContentView.findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        mUploadReferenceImageLayout.setOnClickListener(this);
        mReferenceImageImgView.setOnClickListener(this);
        mDeleteReferenceImageImgView.setOnClickListener(this);
        mGenOneNumLayout.setOnClickListener(this);
        mGenTwoNumLayout.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);
        // onTextChanged mirrors every edit into mCurrentPrompt, so the prompt survives when the
        // view is rebuilt.
        mPromptEt.addTextChangedListener(this);
        mReferenceSimilaritySeekbar.setOnSeekBarChangeListener(this);

        // 当前的提示词有数据，则更新到EditText
        if(!TextUtils.isEmpty(mCurrentPrompt))
        {
            mPromptEt.setText(mCurrentPrompt);
        }

        // Non-local locales get a fixed 45dp label width, presumably so longer similarity names
        // fit the row.
        if(AppUtil.isForeignLocale())
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mReferenceSimilarityNameTxtView.getLayoutParams();
            layoutParams.width = ScreenUtil.dp2px(45);
            mReferenceSimilarityNameTxtView.setLayoutParams(layoutParams);
        }

        // 开始创建绘画风格列表
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        mStyleListRecyView.setLayoutManager(gridLayoutManager);

        mStyleListAdapter = new AIPaintingStyleListAdapter();
        mStyleListAdapter.setOnAIPaintingStyleClickListener(this);
        mStyleListRecyView.setAdapter(mStyleListAdapter);
        mStyleListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Every style cell gets 7dp left and right and 8dp top and bottom, so the gap
                // between neighbours is 14dp and 16dp.
                outRect.set(ScreenUtil.dp2px(7), ScreenUtil.dp2px(8), ScreenUtil.dp2px(7), ScreenUtil.dp2px(8));
            }
        });

        // 开始创建绘画比例列表
        LinearLayoutManager horizontalLayoutManger = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRatioListRecyView.setLayoutManager(horizontalLayoutManger);

        mRatioListAdapter = new AIPaintingRatioListAdapter();
        mRatioListAdapter.setOnAIPaintingRatioClickListener(this);
        mRatioListRecyView.setAdapter(mRatioListAdapter);
        mRatioListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Ratio items only need horizontal spacing because they sit in a single row.
                outRect.set(ScreenUtil.dp2px(7), 0, ScreenUtil.dp2px(7), 0);
            }
        });

        // Sets the initial enabled state once all views exist. With an empty prompt and no
        // reference image the button starts disabled.
        checkAndUpdateGenerate();
    }

    /**
     * Generation needs some input: a prompt, a reference image, or both. Called after every text
     * edit and every reference image change.
     */
    private void checkAndUpdateGenerate()
    {
        // 没有提示词，且没有图片生成按钮不可用
        if(TextUtils.isEmpty(mPromptEt.getText().toString()) && mSelectedReferenceBitmap == null)
        {
            mGenerateLayout.setEnabled(false);
        }
        else
        {
            mGenerateLayout.setEnabled(true);
        }
    }

    /**
     * VIP users always pass the check. Other users need a positive count, and a null user info
     * counts as 0, which shows the quota dialog instead.
     */
    private void checkQuotaAndStartGenerate()
    {
        // 检查是否有足够的额度进行生成
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int remainTimes = 0;
        if(userInfo != null)
        {
            // VIP users count against aiRemainTimes while other users count against fileDownload.
            // The VIP count still never blocks generation here.
            remainTimes = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
        }
        if(UserCache.getInstance().isVip() || remainTimes > 0)
        {
            String prompt = mPromptEt.getText().toString();
            // The image is re-rendered from the stored transform at launch time, so it reflects
            // the latest edits. It is null when no reference is set.
            Bitmap transformedReferenceBitmap = getTransformedReferenceBitmap();
            // 根据选择的数据，启动AI创作页面开始创作
            AIPaintingMakeActivity.launchActivityForMake(getLifecycleActivity(), mSelectedGenNum,
                    prompt, transformedReferenceBitmap, mSelectedReferenceSimilarity, mSelectedStyle == null ? 100 : mSelectedStyle.styleId, mSelectedRatio.aspect);
        }
        else
        {
            AIQuotaPromptDialog.showDialog(getChildFragmentManager());
        }
    }

    /**
     * Renders the reference image into a crop box with aspect mReferenceBitmapAreaRatio, applying
     * the user's scale, rotation and offset. It returns null when there is no image, and
     * setReferenceBitmap uses the same output for the preview.
     */
    private Bitmap getTransformedReferenceBitmap()
    {
        if(mSelectedReferenceBitmap == null)
        {
            return null;
        }

        Matrix matrix = new Matrix();
        // The scale and the rotation both pivot on the bitmap centre, so the user transform keeps
        // the image centred before the offset is added.
        matrix.postScale(mReferenceBitmapScale, mReferenceBitmapScale, mSelectedReferenceBitmap.getWidth() / 2.0f, mSelectedReferenceBitmap.getHeight() / 2.0f);
        matrix.postRotate(mReferenceBitmapRotate, mSelectedReferenceBitmap.getWidth() / 2.0f, mSelectedReferenceBitmap.getHeight() / 2.0f);
        matrix.postTranslate(mReferenceBitmapTransX, mReferenceBitmapTransY);

        // Starts from the full bitmap height and derives the width from the ratio, then shrinks to
        // the full width if that overflows. For an 800x600 image with ratio 1.0 the box is
        // 600x600. With ratio 16/9 the width would be about 1067, so the box becomes 800x450.
        float bitmapWidth = mSelectedReferenceBitmap.getHeight() * mReferenceBitmapAreaRatio;
        float bitmapHeight = mSelectedReferenceBitmap.getHeight();
        if(bitmapWidth > mSelectedReferenceBitmap.getWidth())
        {
            bitmapWidth = mSelectedReferenceBitmap.getWidth();
            bitmapHeight = mSelectedReferenceBitmap.getWidth() / mReferenceBitmapAreaRatio;
        }

        // 根据区域和图片的尺寸获取缩放的比例尺
        float scale = Math.max(bitmapWidth / mSelectedReferenceBitmap.getWidth(), bitmapHeight / mSelectedReferenceBitmap.getHeight());
        matrix.postScale(scale, scale);

        // 移动到区域的中心位置
        float transXBias = (bitmapWidth - (mSelectedReferenceBitmap.getWidth() * scale)) / 2.0f;
        float transYBias = (bitmapHeight - (mSelectedReferenceBitmap.getHeight() * scale)) / 2.0f;
        matrix.postTranslate(transXBias, transYBias);

        // The float box size is truncated to whole pixels for the output bitmap.
        Bitmap transResult = ImageUtil.setTransform(mSelectedReferenceBitmap, (int) bitmapWidth, (int) bitmapHeight, matrix);
        return transResult;
    }

    /**
     * The remaining count is shown only to logged-in users without VIP. VIP users and logged-out
     * users get the label hidden.
     */
    private void updateGenerateButtonText()
    {
        if(UserCache.getInstance().isUserLogin())
        {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int remainTimes = 0;
            if(userInfo != null)
            {
                remainTimes = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
            }
            if(!UserCache.getInstance().isVip())
            {
                mRemainingNumTxtView.setVisibility(View.VISIBLE);

                // Uses the fileDownload count, because this branch only runs for non-VIP users.
                String remainingNumText = String.format(getString(R.string.remaining_num_format), remainTimes);
                mRemainingNumTxtView.setText(remainingNumText);
            }
            else
            {
                // VIP用户隐藏剩余次数
                mRemainingNumTxtView.setVisibility(View.GONE);
            }
        }
        else
        {
            mRemainingNumTxtView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFragmentEventReceive(int eventCode, Intent intent)
    {
        super.onFragmentEventReceive(eventCode, intent);
        // All three login outcomes are handled so that the pending flag is cleared even when login
        // fails or is cancelled.
        if(eventCode == ReceiverAction.ACTION_USER_LOGIN
                || eventCode == ReceiverAction.ACTION_USER_LOGIN_FAILED
                || eventCode == ReceiverAction.ACTION_USER_LOGIN_CANCEL)
        {
            int loginFlag = LoginManager.getInstance().getLoginResultFlag();
            // The flag is set only by the generate click in this fragment. Other login triggers
            // leave it alone and are ignored here.
            if(LoginManager.RESULT_FLAG_EXECUTE_AI_PAINTING_WITH_ADVANCED == loginFlag)
            {
                // Only a successful login resumes the interrupted generation, which then goes
                // through the normal quota check.
                if(eventCode == ReceiverAction.ACTION_USER_LOGIN)
                {
                    checkQuotaAndStartGenerate();
                }

                // 清空结果标记
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            }
        }
        else if(eventCode == ReceiverAction.ACTION_USER_INFO_CHANGED)
        {
            // Keeps the remaining-count label current whenever the cached user info changes.
            updateGenerateButtonText();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(UserCache.getInstance().isUserLogin())
        {
            // Refreshes cached user info, including quota, each time the page returns, so the
            // quota check and the label do not use stale counts.
            UserCache.getInstance().updateUserInfo();
        }
    }

    /**
     * Syncs the seek bar, the five indicators and the label to a level in 0..4. setProgress
     * notifies onProgressChanged only when the value changes, so the re-entry from there stops
     * after one round.
     */
    private void updateReferenceSimilarityView(int referenceSimilarity)
    {
        mReferenceSimilaritySeekbar.setProgress(referenceSimilarity);
        for(int i = 0; i < mReferenceSimilaritySelImgViewList.size(); i++)
        {
            ImageView selectedImgView = mReferenceSimilaritySelImgViewList.get(i);
            if(selectedImgView == null)
            {
                continue;
            }

            // The indicator at the current level is hidden and the lower ones are marked selected.
            // At level 2, indicators 0 and 1 are selected, 2 is hidden, and 3 and 4 are visible
            // but unselected.
            if(i == referenceSimilarity)
            {
                selectedImgView.setVisibility(View.GONE);
            }
            else
            {
                selectedImgView.setVisibility(View.VISIBLE);
                selectedImgView.setSelected(i < referenceSimilarity ? true : false);
            }
        }

        // Values outside 0..4 leave the label text unchanged.
        if(referenceSimilarity == 0)
        {
            mReferenceSimilarityNameTxtView.setText(R.string.lowest_similarity);
        }
        else if(1 == referenceSimilarity)
        {
            mReferenceSimilarityNameTxtView.setText(R.string.low_similarity);
        }
        else if(2 == referenceSimilarity)
        {
            mReferenceSimilarityNameTxtView.setText(R.string.middle_similarity);
        }
        else if(3 == referenceSimilarity)
        {
            mReferenceSimilarityNameTxtView.setText(R.string.high_similarity);
        }
        else if(4 == referenceSimilarity)
        {
            mReferenceSimilarityNameTxtView.setText(R.string.highest_similarity);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.txt_painting_random_prompt == id)
        {
            // An empty random prompt leaves the current text untouched rather than clearing it.
            String prompt = AIPaintingManager.getInstance().getRandomPrompt(getLifecycleActivity());
            if(!TextUtils.isEmpty(prompt))
            {
                mPromptEt.setText(prompt);
            }
        }
        else if(R.id.txt_painting_inspiration == id)
        {
            // 打开AI模板的列表
            if(mListener != null)
            {
                mListener.onEnterAIPaintingTemplateListPage();
            }
        }
        else if(R.id.txt_painting_clear_prompt == id)
        {
            // Clearing goes through onTextChanged, which empties mCurrentPrompt and may disable
            // the generate button.
            mPromptEt.setText("");
        }
        else if(R.id.clayout_upload_referece_image == id)
        {
            // Opens the picker for a single image. The request code identifies the result when it
            // comes back to the hosting activity.
            PhotoPickerActivity.launchActivityForResult(getLifecycleActivity(), Const.REQUEST_CODE_GET_AI_PAINTING_REFERENCE_IMAGE, false, 1, "");
        }
        else if(R.id.imgv_reference_image == id)
        {
            if(mSelectedReferenceBitmap != null)
            {
                // 编辑当前选中的参考图片
                AIPaintingPhotoTransformActivity.launchActivityForResult(getLifecycleActivity(), Const.REQUEST_CODE_TRANSFORM_AI_PAINTING_REFERENCE_IMAGE,
                        mSelectedReferenceBitmap,
                        mSelectedRatio.id,
                        mReferenceBitmapAreaRatio,
                        mReferenceBitmapTransX,
                        mReferenceBitmapTransY,
                        mReferenceBitmapScale,
                        mReferenceBitmapRotate);
            }
        }
        else if(R.id.imgv_delete_reference_image == id)
        {
            // Resets the transform to identity with a 1:1 area and removes the origin-ratio entry
            // from the list.
            setReferenceBitmap(null, 1.0f, 0f, 0f, 1.0f, 0f);

            // 如果当前选中的是原比例则选择1:1
            if(mSelectedRatio.id == AIPaintingRatioDetail.ORIGIN_RATIO_ID)
            {
                mRatioListAdapter.setSelectedPosition(0);
                mSelectedRatio = mRatioListAdapter.getRatioDetailByPosition(0);
            }
        }
        else if(R.id.flayout_gen_num_one == id)
        {
            mSelectedGenNum = 1;
            mGenOneNumLayout.setSelected(true);
            mGenTwoNumLayout.setSelected(false);
        }
        else if(R.id.flayout_gen_num_two == id)
        {
            // Non-VIP users are sent to the VIP page and the count stays at 1.
            if(!UserCache.getInstance().isVip())
            {
                StartUtil.startVipActivity(getLifecycleActivity(), "vippage_ai_painting");
            }
            else
            {
                mSelectedGenNum = 2;
                mGenOneNumLayout.setSelected(false);
                mGenTwoNumLayout.setSelected(true);
            }
        }
        else if(R.id.llayout_generate == id)
        {
            // 执行生成逻辑
            if(!UserCache.getInstance().isUserLogin())
            {
                // 没有登录标记要执行设计的标记，然后启动登录页面
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_PAINTING_WITH_ADVANCED);
                StartUtil.startLoginActivity(getLifecycleActivity());
            }
            else
            {
                // 检测额度开始创作
                checkQuotaAndStartGenerate();
            }
        }
    }

    @Override
    public void onAIPaintingStyleItemClick(AIPaintingStyleDetail styleDetail)
    {
        // The style is only recorded here. The adapter keeps its own visual selection.
        mSelectedStyle = styleDetail;
    }

    @Override
    public void onAIPaintingRatioItemClick(AIPaintingRatioDetail ratioDetail)
    {
        mSelectedRatio = ratioDetail;
        // Changing the ratio with a reference image reopens the editor, using the new aspect as
        // the crop area and a reset transform, because the old offsets belong to the old crop.
        // Without an image the ratio is only recorded.
        if(mSelectedReferenceBitmap != null && mSelectedRatio != null)
        {
            AIPaintingPhotoTransformActivity.launchActivityForResult(getLifecycleActivity(), Const.REQUEST_CODE_TRANSFORM_AI_PAINTING_REFERENCE_IMAGE,
                    mSelectedReferenceBitmap,
                    mSelectedRatio.id,
                    mSelectedRatio.aspect,
                    0f,
                    0f,
                    1.0f,
                    0f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Keeps mCurrentPrompt in step with the field, so initView can restore it if the view is
        // recreated.
        mCurrentPrompt = s.toString();
        checkAndUpdateGenerate();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Handles only the similarity bar, covering both user drags and programmatic setProgress
        // calls.
        if(seekBar == mReferenceSimilaritySeekbar)
        {
            mSelectedReferenceSimilarity = progress;
            updateReferenceSimilarityView(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Selects a style by id. It does nothing before initView has created the adapter or when the
     * id is not listed (position -1). Because the style list loads asynchronously, an early call
     * may find nothing yet.
     */
    public void setStyle(int styleId)
    {
        if(mStyleListAdapter != null)
        {
            // Highlights, scrolls and records the position in that order, so the list and
            // mSelectedStyle agree.
            int position = mStyleListAdapter.positionById(styleId);
            if(position != -1)
            {
                mStyleListAdapter.setSelectedPosition(position);
                mStyleListRecyView.smoothScrollToPosition(position);
                AIPaintingStyleDetail styleInfo = mStyleListAdapter.getStyleDetailByPosition(position);
                if(styleInfo != null)
                {
                    mSelectedStyle = styleInfo;
                }
            }
        }
    }

    /**
     * Stores the prompt even before the view exists, so initView can apply it later. Once the
     * field exists, setText also fires onTextChanged.
     */
    public void setPrompt(String prompt)
    {
        mCurrentPrompt = prompt;
        if(mPromptEt != null)
        {
            mPromptEt.setText(prompt);
        }
    }

    /**
     * Selects a ratio by id, following the same rules as setStyle: it does nothing without an
     * adapter or with an unknown id.
     */
    public void setRatio(int ratioId)
    {
        if(mRatioListAdapter != null)
        {
            int position = mRatioListAdapter.positionById(ratioId);
            if(position != -1)
            {
                mRatioListAdapter.setSelectedPosition(position);
                mRatioListRecyView.smoothScrollToPosition(position);
                AIPaintingRatioDetail ratioDetail = mRatioListAdapter.getRatioDetailByPosition(position);
                if(ratioDetail != null)
                {
                    mSelectedRatio = ratioDetail;
                }
            }
        }
    }

    /**
     * Stores a reference image with its crop and transform, or clears it when the bitmap is null.
     * The fields are assigned before getTransformedReferenceBitmap runs, because the preview is
     * rendered from them.
     */
    public void setReferenceBitmap(Bitmap referenceBitmap,
                                   float areaByRatio,
                                   float translateXRatio,
                                   float translateYRatio,
                                   float scale,
                                   float rotate)
    {
        mSelectedReferenceBitmap = referenceBitmap;
        mReferenceBitmapAreaRatio = areaByRatio;
        mReferenceBitmapTransX = translateXRatio;
        mReferenceBitmapTransY = translateYRatio;
        mReferenceBitmapScale = scale;
        mReferenceBitmapRotate = rotate;
        if(mSelectedReferenceBitmap != null)
        {
            mReferenceImageImgView.setVisibility(View.VISIBLE);
            // The preview uses the same rendering as the generated input, so what is shown matches
            // what is sent.
            Bitmap imageShowBitmap = getTransformedReferenceBitmap();
            mReferenceImageImgView.setImageBitmap(imageShowBitmap);
            mDeleteReferenceImageImgView.setVisibility(View.VISIBLE);
            mEditReferenceImageImgView.setVisibility(View.VISIBLE);

            // 存在参考图，在比例列表的最前面插入一个原比例
            float ratio = referenceBitmap.getWidth() / (float)referenceBitmap.getHeight();
            String name = getString(R.string.origin_image);
            AIPaintingRatioDetail originRatioDetail = new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID,
                    ratio,
                    name,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2));
            mRatioListAdapter.insertRatioInfo(0, originRatioDetail);
        }
        else
        {
            mReferenceImageImgView.setVisibility(View.GONE);
            mReferenceImageImgView.setImageBitmap(null);
            mDeleteReferenceImageImgView.setVisibility(View.GONE);
            mEditReferenceImageImgView.setVisibility(View.GONE);
            // Removes the origin entry if it exists. A result of -1 means it was never added, and
            // nothing is removed.
            int position = mRatioListAdapter.positionById(AIPaintingRatioDetail.ORIGIN_RATIO_ID);
            if(position >= 0)
            {
                mRatioListAdapter.removeRatioInfo(position);
            }
        }
        // Re-evaluates the button, since adding or removing an image can alone make generation
        // possible or impossible.
        checkAndUpdateGenerate();
    }

    /**
     * Ignores levels outside 0..4, so the seek bar and the five indicators always stay within
     * range.
     */
    public void setReferenceSimilarity(int similarity)
    {
        if(similarity < 0 || similarity > 4)
        {
            return;
        }

        mSelectedReferenceSimilarity = similarity;
        mReferenceSimilaritySeekbar.setProgress(mSelectedReferenceSimilarity);
        updateReferenceSimilarityView(mSelectedReferenceSimilarity);
    }

    public void setOnAIPaintingAdvancedListener(OnAIPaintingAdvancedListener listener)
    {
        mListener = listener;
    }

    /**
     * Callback for the owner of the fragment. It is fired when the inspiration entry is tapped and
     * a listener is set.
     */
    public interface OnAIPaintingAdvancedListener
    {
        void onEnterAIPaintingTemplateListPage();
    }
}
