/*
 * Hosts the AI painting and AI writing record lists as two pages of a ViewPager2 with swiping
 * turned off, so the pages change only through the tab text views. The index of the shown page
 * lives in mSelectIndex, which the page-change callback keeps current. Batch-delete, select-all
 * and back actions are all routed to whichever fragment that index names. Entering batch-delete
 * mode hides the tabs and shows a select-all control, and the fragments report their selection
 * counts back through listener callbacks that the activity writes into the title. Back, from the
 * button or the system key, first leaves batch-delete mode and closes the screen only when it is
 * not in that mode.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIPaintingRecordListFragment;
import com.elrebex.base.fragment.AIWritingRecordListFragment;
import com.elrebex.base.manager.AppConfigManager;

public class AICreationRecordListActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingRecordListFragment.OnAIPaintingRecordListListener, AIWritingRecordListFragment.OnAIWritingRecordListListener
{
    /**
     * Page positions that match the adapter order, where position 0 is painting and any other
     * position is writing.
     */
    public static final int PAGE_INDEX_AI_PAINTING = 0;
    public static final int PAGE_INDEX_AI_WRITING = 1;

    private TextView mTitleTxtView;
    private ImageView mBatchDeleteImgView;
    private TextView mSelectAllTxtView;
    private LinearLayout mTabLayout;
    private TextView mAIPaintingTxtView;
    private TextView mAIWritingTxtView;
    private View mDivide2View;
    private ViewPager2 mContentVp;

    private AIPaintingRecordListFragment mAIPaintingRecordsFragment;
    private AIWritingRecordListFragment mAIWritingRecordsFragment;

    /**
     * Position of the shown page; the batch-delete, select-all and back handlers all dispatch on
     * it, so it must stay in step with the pager, which the page-change callback below ensures.
     */
    private int mSelectIndex = 0;

    public boolean mNeedShowCompleteNoticeDlg = true;

    private boolean mCompleteNoticeShowFlag = false;

    /**
     * Starts this screen on the given page; pageIndex travels as the EXTRA_PAGE_INDEX extra that
     * is read at the end of onCreate.
     */
    public static void launchActivity(Context context, int pageIndex)
    {
        Intent intent = new Intent(context, AICreationRecordListActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_creation_record_list);

        mTitleTxtView = findViewById(R.id.txt_title);
        mBatchDeleteImgView = findViewById(R.id.imgv_batch_delete);
        mSelectAllTxtView = findViewById(R.id.txt_select_all);
        mTabLayout = findViewById(R.id.llayout_tab);
        mAIPaintingTxtView = findViewById(R.id.txt_ai_painting);
        mAIWritingTxtView = findViewById(R.id.txt_ai_writing);
        mDivide2View = findViewById(R.id.view_divide2);
        mContentVp = findViewById(R.id.vp_record_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mBatchDeleteImgView.setOnClickListener(this);
        mSelectAllTxtView.setOnClickListener(this);
        mAIPaintingTxtView.setOnClickListener(this);
        mAIWritingTxtView.setOnClickListener(this);

        // Each tab is shown or removed by its app config flag; the divider copies the painting
        // tab's visibility, so hiding painting also hides the divider.
        mAIPaintingTxtView.setVisibility(AppConfigManager.getInstance().enableAIPainting() ? View.VISIBLE : View.GONE);
        mAIWritingTxtView.setVisibility(AppConfigManager.getInstance().enableAIWriting() ? View.VISIBLE : View.GONE);
        mDivide2View.setVisibility(mAIPaintingTxtView.getVisibility());

        // After the activity is recreated, the fragment manager may already hold the page
        // fragments, so existing instances are reused and only missing ones are created; either
        // way the listener is set on the instance in use so its callbacks reach this activity.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof AIPaintingRecordListFragment)
            {
                mAIPaintingRecordsFragment = (AIPaintingRecordListFragment) fragment;
            }
            else if (fragment instanceof AIWritingRecordListFragment)
            {
                mAIWritingRecordsFragment = (AIWritingRecordListFragment) fragment;
            }
        }
        if (mAIPaintingRecordsFragment == null)
        {
            mAIPaintingRecordsFragment = new AIPaintingRecordListFragment();
        }
        mAIPaintingRecordsFragment.setOnAIPaintingRecordListListener(this);
        if (mAIWritingRecordsFragment == null)
        {
            mAIWritingRecordsFragment = new AIWritingRecordListFragment();
        }
        mAIWritingRecordsFragment.setOnAIWritingRecordListListener(this);

        // With swiping off, the tab clicks and the initial setCurrentItem are the only ways to
        // change page; with two pages, an offscreen limit of 1 keeps the hidden page created
        // alongside the shown one.
        mContentVp.setUserInputEnabled(false);
        mContentVp.setOffscreenPageLimit(1);
        // Both getters hand out the instances restored or built above, so the activity's direct calls on these
        // fields reach the pages that are shown.
        mContentVp.setAdapter(new FragmentStateAdapter(this)
        {
            @Override
            public Fragment createFragment(int position)
            {
                if (position == 0)
                {
                    return mAIPaintingRecordsFragment;
                }
                return mAIWritingRecordsFragment;
            }

            @Override
            public int getItemCount()
            {
                return 2;
            }
        });
        mContentVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                // Keeps mSelectIndex and the tab highlight in step with the pager however the page
                // changed; position 0 highlights painting and 1 highlights writing.
                mSelectIndex = position;
                mAIPaintingTxtView.setSelected(position == 0);
                mAIWritingTxtView.setSelected(1 == position);
            }
        });

        // The default page is painting; an intent whose EXTRA_PAGE_INDEX is 1 opens the writing
        // page instead.
        mSelectIndex = PAGE_INDEX_AI_PAINTING;
        if (getIntent() != null)
        {
            mSelectIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_AI_PAINTING);
        }
        // Passing false jumps straight to the requested page without a scroll animation.
        mContentVp.setCurrentItem(mSelectIndex, false);
    }

    /**
     * Base class hooks: status bar handling is switched on, and its colour is white.
     */
    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.imgv_back == id)
        {
            onBackClick();
        }
        else if (R.id.imgv_batch_delete == id)
        {
            onBatchDeleteClick();
        }
        else if (R.id.txt_select_all == id)
        {
            onSelectAllRecordClick();
        }
        else if (R.id.txt_ai_painting == id)
        {
            // A tab click is ignored when its page is already shown; otherwise setCurrentItem
            // scrolls with its default animation and onPageSelected updates the index.
            if (mSelectIndex != PAGE_INDEX_AI_PAINTING)
            {
                mContentVp.setCurrentItem(PAGE_INDEX_AI_PAINTING);
            }
        }
        else if (R.id.txt_ai_writing == id)
        {
            if (mSelectIndex != PAGE_INDEX_AI_WRITING)
            {
                mContentVp.setCurrentItem(PAGE_INDEX_AI_WRITING);
            }
        }
    }

    /**
     * Asks only the fragment of the shown page; any index other than the two page constants yields
     * false.
     */
    private boolean isBatchDeleting()
    {
        if (mSelectIndex == PAGE_INDEX_AI_PAINTING)
        {
            return mAIPaintingRecordsFragment.isBatchDeleting();
        }
        else if (PAGE_INDEX_AI_WRITING == mSelectIndex)
        {
            return mAIWritingRecordsFragment.isBatchDeleting();
        }

        return false;
    }

    /**
     * In batch mode, a back tap restores the normal header (tabs, delete icon and the
     * creation_record title) and tells the shown fragment to leave batch mode instead of closing;
     * outside batch mode the activity finishes.
     */
    private void onBackClick()
    {
        if (isBatchDeleting())
        {
            mTabLayout.setVisibility(View.VISIBLE);
            mBatchDeleteImgView.setVisibility(View.VISIBLE);
            mSelectAllTxtView.setVisibility(View.GONE);
            mTitleTxtView.setText(R.string.creation_record);
            if (mSelectIndex == PAGE_INDEX_AI_PAINTING)
            {
                mAIPaintingRecordsFragment.setIsBatchDeleting(false);
            }
            else if (PAGE_INDEX_AI_WRITING == mSelectIndex)
            {
                mAIWritingRecordsFragment.setIsBatchDeleting(false);
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Hiding the tab row while batch deleting removes the only way to switch pages, because
     * swiping is off, so mSelectIndex keeps pointing at the fragment that is in batch mode. The
     * title is not changed here; it changes when the fragment reports a selection count.
     */
    private void onBatchDeleteClick()
    {
        mTabLayout.setVisibility(View.GONE);
        mBatchDeleteImgView.setVisibility(View.GONE);
        mSelectAllTxtView.setVisibility(View.VISIBLE);
        if (mSelectIndex == PAGE_INDEX_AI_PAINTING)
        {
            mAIPaintingRecordsFragment.setIsBatchDeleting(true);
        }
        else if (PAGE_INDEX_AI_WRITING == mSelectIndex)
        {
            mAIWritingRecordsFragment.setIsBatchDeleting(true);
        }
    }

    /**
     * Forwards select-all to the fragment of the shown page only; the other page keeps its
     * selection untouched.
     */
    private void onSelectAllRecordClick()
    {
        if (mSelectIndex == PAGE_INDEX_AI_PAINTING)
        {
            mAIPaintingRecordsFragment.selectAllRecords();
        }
        else if (PAGE_INDEX_AI_WRITING == mSelectIndex)
        {
            mAIWritingRecordsFragment.selectAllRecords();
        }
    }

    /**
     * Mirrors onBackClick so the system back key also leaves batch mode first; the default back
     * handling runs only outside batch mode.
     */
    @Override
    public void onBackPressed()
    {
        if (isBatchDeleting())
        {
            mTabLayout.setVisibility(View.VISIBLE);
            mBatchDeleteImgView.setVisibility(View.VISIBLE);
            mSelectAllTxtView.setVisibility(View.GONE);
            mTitleTxtView.setText(R.string.creation_record);
            if (mSelectIndex == PAGE_INDEX_AI_PAINTING)
            {
                mAIPaintingRecordsFragment.setIsBatchDeleting(false);
            }
            else if (PAGE_INDEX_AI_WRITING == mSelectIndex)
            {
                mAIWritingRecordsFragment.setIsBatchDeleting(false);
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Writes the painting page's selection count into the title through the selected_count_format
     * string; for example, a count of 3 fills that string's placeholder with 3. The title returns
     * to creation_record when batch mode ends through either back path.
     */
    @Override
    public void onPaintingSelectedRecordCountChanged(int selectCount)
    {
        mTitleTxtView.setText(String.format(getString(R.string.selected_count_format), selectCount));
    }

    /**
     * Uses the same format as the painting callback, so the title looks the same whichever page
     * reports its count.
     */
    @Override
    public void onWritingSelectedRecordCountChanged(int selectCount)
    {
        mTitleTxtView.setText(String.format(getString(R.string.selected_count_format), selectCount));
    }
}
