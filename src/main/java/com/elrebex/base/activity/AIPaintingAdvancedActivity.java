/*
 * Hosts a two-page painting screen: one page builds an advanced painting request and the other
 * lists templates, with two top-bar text tabs switching between them because swiping is disabled.
 * The activity routes results into the advanced-painting fragment. A picked reference photo is
 * preprocessed, adjusted in the transform activity, then applied to the fragment. A chosen
 * template, whether from the list page or confirmed in the preview screen, fills in the fragment's
 * prompt, style and ratio. mOriginReferenceBitmap is shared between the two reference-image result
 * branches, so the pick result must arrive before the transform result.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.fragment.AIPaintingAdvancedFragment;
import com.elrebex.base.fragment.AIPaintingTemplateListFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;

/**
 * Listens for the advanced fragment's request to open the template list and for the list
 * fragment's template choice; both are wired in onCreate.
 */
public class AIPaintingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener,
        AIPaintingAdvancedFragment.OnAIPaintingAdvancedListener,
        AIPaintingTemplateListFragment.OnAIPaintingTemplateListListener {
    /**
     * Page positions double as the adapter positions and as the values accepted in the
     * EXTRA_PAGE_INDEX launch extra.
     */
    public static final int PAGE_INDEX_ADVANCED = 0;
    public static final int PAGE_INDEX_TEMPLATE_LIST = 1;
    private TextView mAdvancedTxtView;
    private TextView mInspirationTxtView;
    private ViewPager2 mContentVp;
    private AIPaintingAdvancedFragment mAdvancedFragment;
    private AIPaintingTemplateListFragment mTemplateListFragment;
    private ConstraintLayout mTopBarLayout;
    /**
     * Tracks the visible page; onPageSelected keeps it current, and onClick compares it against
     * the tabs.
     */
    private int mSelectIndex = 0;
    // 原始参考图
    private Bitmap mOriginReferenceBitmap = null;

    /**
     * selectPage should be PAGE_INDEX_ADVANCED or PAGE_INDEX_TEMPLATE_LIST; prompt is handed to
     * the advanced fragment only when that fragment is freshly created.
     */
    public static void launchActivity(Context context, int selectPage, String prompt) {
        Intent intent = new Intent(context, AIPaintingAdvancedActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", selectPage);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_advanced);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mAdvancedTxtView = findViewById(R.id.txt_advanced_painting);
        mInspirationTxtView = findViewById(R.id.txt_inspiration);
        mContentVp = findViewById(R.id.vp_painting_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        mAdvancedTxtView.setOnClickListener(this);
        mInspirationTxtView.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // 初始化高级绘图界面
        Fragment restoredAdvanced = findRestoredPage(savedInstanceState, PAGE_INDEX_ADVANCED);
        // After a configuration change the FragmentManager has already recreated the pages, so the
        // restored instances are reused; a new fragment is made only when none was restored.
        mAdvancedFragment = restoredAdvanced instanceof AIPaintingAdvancedFragment
                ? (AIPaintingAdvancedFragment) restoredAdvanced : new AIPaintingAdvancedFragment();
        // Listeners live only in memory, so they are attached to restored and new fragments alike.
        mAdvancedFragment.setOnAIPaintingAdvancedListener(this);
        // The launch prompt is applied only to a new fragment, so a restored fragment keeps
        // whatever the user had already edited.
        if (!(restoredAdvanced instanceof AIPaintingAdvancedFragment) && getIntent() != null) {
            // 设置初始提示词
            String prompt = getIntent().getStringExtra("EXTRA_AI_PAINTING_PROMPT");
            mAdvancedFragment.setPrompt(prompt);
        }

        // 初始化灵感列表
        Fragment restoredTemplateList = findRestoredPage(savedInstanceState, PAGE_INDEX_TEMPLATE_LIST);
        mTemplateListFragment = restoredTemplateList instanceof AIPaintingTemplateListFragment
                ? (AIPaintingTemplateListFragment) restoredTemplateList : new AIPaintingTemplateListFragment();
        mTemplateListFragment.setOnAIPaintingTemplateListListener(this);

        // Swiping is off; pages change only through the tab clicks,
        // onEnterAIPaintingTemplateListPage and template selection.
        mContentVp.setUserInputEnabled(false);
        // With two pages and a limit of 2, both fragments stay alive while the other page is
        // shown.
        mContentVp.setOffscreenPageLimit(2);
        mContentVp.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the instances kept in the fields, so the activity and the pager talk to
                // the same objects; any position other than 0 maps to the template list.
                Fragment fragment = null;
                switch (position) {
                    case PAGE_INDEX_ADVANCED:
                        fragment = mAdvancedFragment;
                        break;
                    case PAGE_INDEX_TEMPLATE_LIST:
                    default:
                        fragment = mTemplateListFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Both tabs' selected state is recalculated on every page change, so exactly one
                // tab shows as selected whenever the position is 0 or 1.
                mSelectIndex = position;
                mAdvancedTxtView.setSelected(AIPaintingAdvancedActivity.PAGE_INDEX_ADVANCED == position);
                mInspirationTxtView.setSelected(AIPaintingAdvancedActivity.PAGE_INDEX_TEMPLATE_LIST == position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // The tab state is set directly here instead of waiting for onPageSelected.
        mSelectIndex = 0;
        if (getIntent() != null) {
            mSelectIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_ADVANCED);
        }

        mAdvancedTxtView.setSelected(PAGE_INDEX_ADVANCED == mSelectIndex);
        mInspirationTxtView.setSelected(PAGE_INDEX_TEMPLATE_LIST == mSelectIndex);
        mContentVp.setCurrentItem(mSelectIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result codes are handled as a chain: a picked photo opens the transform screen, the
        // transform result applies to the advanced fragment, and a confirmed template preview
        // fills the form.
        if (Const.REQUEST_CODE_GET_AI_PAINTING_REFERENCE_IMAGE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Only the first picked path is used; an empty or absent list ends handling
                // without changing the stored bitmap.
                ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                if (photoPathList == null || photoPathList.isEmpty()) {
                    return;
                }
                // 预处理参考原图
                String path = photoPathList.get(0);
                // Keeps the preprocessed bitmap in a field, because the transform screen returns
                // only numbers (ratio, translation, scale, rotation), not the image.
                mOriginReferenceBitmap = FunctionManager.getInstance().preprocessPhoto(path, 1500);
                if (mOriginReferenceBitmap != null) {
                    // Width over height, e.g. a 1500x1000 bitmap gives 1.5; this opens the
                    // transform screen on the original ratio with no offset, unit scale and no
                    // rotation.
                    float areaRatio = mOriginReferenceBitmap.getWidth() / (float) mOriginReferenceBitmap.getHeight();
                    AIPaintingPhotoTransformActivity.launchActivityForResult(this,
                            Const.REQUEST_CODE_TRANSFORM_AI_PAINTING_REFERENCE_IMAGE,
                            mOriginReferenceBitmap,
                            AIPaintingRatioDetail.ORIGIN_RATIO_ID,
                            areaRatio,
                            0,
                            0,
                            1.0f,
                            0);
                }
            }
        } else if (Const.REQUEST_CODE_TRANSFORM_AI_PAINTING_REFERENCE_IMAGE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // 对预处理的参考原图应用变换参数
                float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1.0f);
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
                float scaleX = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);
                int ratioItemId = data.getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);

                if (mAdvancedFragment != null) {
                    // The transform parameters are applied to the bitmap saved by the earlier pick
                    // branch.
                    mAdvancedFragment.setReferenceBitmap(mOriginReferenceBitmap, areaRatio, transX, transY, scaleX, rotate);
                    mAdvancedFragment.setRatio(ratioItemId);
                }
            }
        } else if (Const.REQUEST_CODE_USE_AI_PAINTING_TEMPLATE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The preview screen returns no data; the template comes from AIPaintingManager,
                // where the preview launcher stored it.
                AIPaintingTemplateContent templateContent = AIPaintingManager.getInstance().getPreviewTemplate();
                if (templateContent != null) {
                    onAIPaintingTemplateSelected(templateContent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.imgv_records == viewId) {
            AICreationRecordListActivity.launchActivity(this, 0);
        } else if (R.id.txt_advanced_painting == viewId) {
            // Only switches when the tab is not already current; mSelectIndex is kept up to date
            // by onPageSelected.
            if (mSelectIndex != PAGE_INDEX_ADVANCED) {
                mContentVp.setCurrentItem(PAGE_INDEX_ADVANCED);
            }
        } else if (R.id.txt_inspiration == viewId) {
            if (mSelectIndex != PAGE_INDEX_TEMPLATE_LIST) {
                mContentVp.setCurrentItem(PAGE_INDEX_TEMPLATE_LIST);
            }
        }
    }

    /**
     * On a fresh start there is no saved state, so this returns null and onCreate builds new
     * fragments.
     */
    private Fragment findRestoredPage(Bundle savedInstanceState, int position) {
        // FragmentStateAdapter tags its pages "f" + item id, and the item id equals the position.
        return savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    public void onEnterAIPaintingTemplateListPage() {
        // Called by the advanced fragment through its listener; it moves the pager to the template
        // list.
        mContentVp.setCurrentItem(PAGE_INDEX_TEMPLATE_LIST);
    }

    @Override
    public void onAIPaintingTemplateSelected(AIPaintingTemplateContent templateContent) {
        // Fills the advanced form from the template in this order: prompt, then style if present,
        // then the reference bitmap is cleared with an identity transform (area ratio 1, no
        // offset, scale 1, no rotation), then the template's ratio; after that it returns to the
        // advanced page.
        if (templateContent == null) {
            return;
        }

        // 设置参考提示词
        mAdvancedFragment.setPrompt(templateContent.prompt);

        // 设置参考风格
        if (!TextUtils.isEmpty(templateContent.style)) {
            // The template stores its style id as decimal text, e.g. "3" selects style id 3.
            int styleId = Integer.parseInt(templateContent.style);
            mAdvancedFragment.setStyle(styleId);
        }

        // 清除参考图片
        mAdvancedFragment.setReferenceBitmap(null, 1.0f, 0, 0, 1.0f, 0f);

        // 设置参考比例
        mAdvancedFragment.setRatio(templateContent.rate);

        // 切换到高级绘图
        mContentVp.setCurrentItem(0);
    }
}
