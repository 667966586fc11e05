/*
 * Fills one page of the onboarding pager, and the page's index decides which of three preview
 * widgets is shown and which two description texts appear. The host must call setGuideIndex and
 * attachViewPager before initView runs, since initView reads both. An index outside 1 to 4 matches
 * no case, so visibility and texts stay as the layout defines them.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.ui.BeforeAfterSlider;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;

public class GuideFragment extends BaseFragment {
    private ViewPager mAttachedViewPager;
    private int mIndex;
    private AutoScrollRecycleView autoScrollRecycleView;
    private TextView desc1;
    private TextView desc2;
    /**
     * Public so that code outside the fragment can reach the comparison slider after the view is
     * built.
     */
    public BeforeAfterSlider beforeAfterSlider;
    private ImageView mPreviewImgView;

    public void attachViewPager(ViewPager viewPager) {
        mAttachedViewPager = viewPager;
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_guide;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        autoScrollRecycleView = mContentView.findViewById(R.id.autoScrollRecycleView);
        desc1 = mContentView.findViewById(R.id.txt_desc1);
        desc2 = mContentView.findViewById(R.id.txt_desc2);
        beforeAfterSlider = mContentView.findViewById(R.id.before_after_slider_id);
        mPreviewImgView = mContentView.findViewById(R.id.imgv_preview);
        // Configures the scrolling strip and links it to the pager before any page content is
        // chosen.
        autoScrollRecycleView.init();
        autoScrollRecycleView.setAutoScrollable(true);
        autoScrollRecycleView.setMaxFlingVelocity(0);
        autoScrollRecycleView.setTouchScrollable(true);
        autoScrollRecycleView.setMillsecondsPreInch(20);
        autoScrollRecycleView.attachViewPager(mAttachedViewPager);

        switch (mIndex) {
            // Page 1 shows only the auto-scrolling strip, filled with one drawable and tilted by
            // 30 degrees.
            case 1:
                beforeAfterSlider.setVisibility(View.GONE);
                mPreviewImgView.setVisibility(View.GONE);
                autoScrollRecycleView.setVisibility(View.VISIBLE);
                autoScrollRecycleView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_guide_1));
                autoScrollRecycleView.setRotation(30);
                desc1.setText(getText(R.string.guide_page_one_desc1));
                desc2.setText(getText(R.string.guide_page_one_desc2));
                break;
            // Page 2 shows only the before/after slider. Both images are center-cropped to the
            // full raw screen width and to the raw screen height minus the description area, so
            // the two halves line up.
            case 2:
                autoScrollRecycleView.setVisibility(View.GONE);
                mPreviewImgView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                int height = ScreenUtil.getRawScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                int widgth = ScreenUtil.getRawScreenWidth(getContext());
                Bitmap after = BitmapFactory.decodeResource(getResources(), R.drawable.cut_after);
                Bitmap centerCrop = ImageUtil.centerCrop(after, widgth, height);
                beforeAfterSlider.setAfterImage(centerCrop);

                Bitmap before = BitmapFactory.decodeResource(getResources(), R.drawable.cut_befor);
                Bitmap beforeBitmap = ImageUtil.centerCrop(before, widgth, height);
                beforeAfterSlider.setBeforeImage(beforeBitmap);

                desc1.setText(getText(R.string.guide_page_three_desc1));
                desc2.setText(getText(R.string.guide_page_three_desc2));


                break;
            // Page 3 repeats the page 2 slider setup with a different pair of drawables.
            case 3:
                autoScrollRecycleView.setVisibility(View.GONE);
                mPreviewImgView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.VISIBLE);
                beforeAfterSlider.setSliderThumb(getContext().getDrawable(R.drawable.ic_compare_cursor));
                int height2 = ScreenUtil.getRawScreenHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.guide_desc_height);
                int widgth2 = ScreenUtil.getRawScreenWidth(getContext());
                Bitmap after1 = BitmapFactory.decodeResource(getResources(), R.drawable.painting_after);
                Bitmap centerCrop1 = ImageUtil.centerCrop(after1, widgth2, height2);
                beforeAfterSlider.setAfterImage(centerCrop1);

                Bitmap beforeBitmap1 = ImageUtil.centerCrop(BitmapFactory.decodeResource(getResources(), R.drawable.painting_before), widgth2, height2);
                beforeAfterSlider.setBeforeImage(beforeBitmap1);
                desc1.setText(getText(R.string.guide_page_four_desc1));
                desc2.setText(getText(R.string.guide_page_four_desc2));
                break;
            // Page 4 hides both animated widgets and shows a static preview image.
            case 4:
                autoScrollRecycleView.setVisibility(View.GONE);
                beforeAfterSlider.setVisibility(View.GONE);
                mPreviewImgView.setVisibility(View.VISIBLE);
                mPreviewImgView.setImageResource(R.drawable.bg_guide_2);
                desc1.setText(getText(R.string.guide_ai_expand_title));
                desc2.setText(getText(R.string.guide_ai_expand_desc));
                break;
        }
    }

    /**
     * Must be set before initView runs; the default of 0 selects no page content.
     */
    public void setGuideIndex(int index) {
        mIndex = index;
    }


}
