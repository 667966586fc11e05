/*
 * Shows a two-column, paged grid of design templates for one tag and size, and puts a blank entry
 * first so the user can start an empty design at that size. launchActivity packs the tag, size
 * unit, pixel and millimetre sizes and bleed into the Intent, and onCreate reads them back, builds
 * the grid and calls onRefresh. Pull-to-refresh and load-more share requestTemplateList and the
 * mReqTemplatePageNumber field, which each non-empty page advances. Tapping the blank entry opens
 * the editor directly; tapping a real template fetches its detail and opens a preview dialog.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class TemplateCreateActivity extends BaseFragmentActivity
        implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener
{
    /**
     * These keys are written by launchActivity and read back in onCreate, so each pair must use
     * the same constant.
     */
    private static final String EXTRA_TEMPLATE_TAG_ID = "EXTRA_TEMPLATE_TAG_ID";
    private static final String EXTRA_TEMPLATE_SIZE_UNIT = "EXTRA_TEMPLATE_SIZE_UNIT";
    private static final String EXTRA_TEMPLATE_WIDTH_PX = "EXTRA_TEMPLATE_WIDTH_PX";
    private static final String EXTRA_TEMPLATE_HEIGHT_PX = "EXTRA_TEMPLATE_HEIGHT_PX";
    private static final String EXTRA_TEMPLATE_WIDTH_MM = "EXTRA_TEMPLATE_WIDTH_MM";
    private static final String EXTRA_TEMPLATE_HEIGHT_MM = "EXTRA_TEMPLATE_HEIGHT_MM";
    private static final String EXTRA_TEMPLATE_BLEED = "EXTRA_TEMPLATE_BLEED";

    /**
     * Filled from the Intent in onCreate. When an extra is absent the tag and all sizes become 0,
     * the size unit 1 and the bleed 3.
     */
    private long mTemplateTagId;
    private int mTemplateSizeUnit;

    private int mTemplateWidthPx;
    private int mTemplateHeightPx;

    private int mTemplateWidthMM;
    private int mTemplateHeightMM;
    private int mTemplateBleed;

    //请求模板参数
    private int mReqTemplatePageNumber = 1;

    private SmartRefreshLayout mTemplateRefreshLayout;
    private RecyclerView mTemplateContentRecyView;
    private EmptyPageView mEmptyPageCustomView;

    /**
     * Holds the blank entry plus every page loaded so far. Page 1 replaces the contents and later
     * pages append.
     */
    private DesignContentListAdapter mTemplateListAdapter;

    /**
     * Values are passed through unchecked. The width and height in pixels also filter the server
     * query, and the millimetre sizes and bleed reach the editor only through the blank entry.
     */
    public static void launchActivity(Context context, long tagId, int sizeUnit, int widthPx, int heightPx, int widthMm, int heightMm, int bleed)
    {
        Intent intent = new Intent(context, TemplateCreateActivity.class);
        intent.putExtra(EXTRA_TEMPLATE_TAG_ID, tagId);
        intent.putExtra(EXTRA_TEMPLATE_SIZE_UNIT, sizeUnit);
        intent.putExtra(EXTRA_TEMPLATE_WIDTH_PX, widthPx);
        intent.putExtra(EXTRA_TEMPLATE_HEIGHT_PX, heightPx);
        intent.putExtra(EXTRA_TEMPLATE_WIDTH_MM, widthMm);
        intent.putExtra(EXTRA_TEMPLATE_HEIGHT_MM, heightMm);
        intent.putExtra(EXTRA_TEMPLATE_BLEED, bleed);
        context.startActivity(intent);
    }

    /**
     * Fetches page mReqTemplatePageNumber with a page size of 30 for the stored tag and pixel
     * size. For example, page 1 with 30 results fills the adapter with 31 items, the blank one at
     * index 0, and sets the next page to 2. An empty page adds nothing and leaves the page number
     * unchanged, so the next load-more asks for the same page again.
     */
    private void requestTemplateList()
    {
        Api.getInstance().getTemplateListV2(mTemplateTagId, mTemplateWidthPx, mTemplateHeightPx, mReqTemplatePageNumber, 30)
                .subscribe(new ApiListener<BaseListResponse<DesignTemplateContent>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                        // Both indicators are finished because this request serves both gestures
                        // and the callback does not know which one started it.
                        mTemplateRefreshLayout.finishRefresh();
                        mTemplateRefreshLayout.finishLoadMore();
                        mTemplateContentRecyView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        mTemplateRefreshLayout.finishRefresh();
                        mTemplateRefreshLayout.finishLoadMore();
                        // Hides the whole list on error, even when earlier pages had already
                        // loaded into the adapter.
                        mTemplateContentRecyView.setVisibility(View.GONE);
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateContent> response)
                    {
                        // A missing or failed response changes neither the adapter nor the page
                        // number.
                        if(response == null || !response.isSucceed())
                        {
                            return;
                        }

                        if(response.getResultList() != null)
                        {
                            List<DesignTemplateContent> resultList = response.getResultList().getList();
                            if(resultList == null)
                            {
                                return;
                            }

                            BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                            // Computed before the blank entry is inserted, so an empty first page
                            // still shows the blank entry but does not advance the page.
                            boolean showLoadMore = !resultList.isEmpty();

                            if(mTemplateListAdapter != null)
                            {
                                //在集合首添加一个空白数据用作自定义模板时，点击开始编辑
                                if(pageInfo != null && 1 == pageInfo.getPageNum())
                                {
                                    DesignTemplateContent blankTemplateContent = new DesignTemplateContent();
                                    // A templateId of -1 is the sentinel that onDesignContentClick
                                    // checks to open the editor at the stored size.
                                    blankTemplateContent.templateId = -1L;
                                    // Inserts into the list taken from the response, so that list
                                    // and the adapter receive the same items.
                                    resultList.add(0, blankTemplateContent);

                                    mTemplateListAdapter.setContentList(resultList);
                                }
                                else
                                {
                                    mTemplateListAdapter.addContentList(resultList);
                                }
                            }

                            if(showLoadMore)
                            {
                                if(pageInfo != null)
                                {
                                    // The next page follows the page number the server reports.
                                    // The local counter is used only when the page info is
                                    // missing.
                                    mReqTemplatePageNumber = pageInfo.getPageNum() + 1;
                                }
                                else
                                {
                                    ++mReqTemplatePageNumber;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return ConvertUtil.convertColorToInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_create);
        mTemplateRefreshLayout = findViewById(R.id.srlayout_template_refresh);
        mTemplateContentRecyView = findViewById(R.id.recyv_template_content);
        mEmptyPageCustomView = findViewById(R.id.customv_empty_page);
        // The close button only finishes the screen.
        findViewById(R.id.imgv_close).setOnClickListener((view) -> finish());

        Intent intent = getIntent();
        if(intent != null)
        {
            mTemplateTagId = intent.getLongExtra(EXTRA_TEMPLATE_TAG_ID, 0);
            mTemplateSizeUnit = intent.getIntExtra(EXTRA_TEMPLATE_SIZE_UNIT, 1);
            mTemplateWidthPx = intent.getIntExtra(EXTRA_TEMPLATE_WIDTH_PX, 0);
            mTemplateHeightPx = intent.getIntExtra(EXTRA_TEMPLATE_HEIGHT_PX, 0);
            mTemplateWidthMM = intent.getIntExtra(EXTRA_TEMPLATE_WIDTH_MM, 0);
            mTemplateHeightMM = intent.getIntExtra(EXTRA_TEMPLATE_HEIGHT_MM, 0);
            mTemplateBleed = intent.getIntExtra(EXTRA_TEMPLATE_BLEED, 3);
        }

        // Two vertical columns whose items may differ in height.
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mTemplateListAdapter = new DesignContentListAdapter();
        mTemplateListAdapter.setDisplaySource(2);
        mTemplateListAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(mTemplateListAdapter);
        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // 3dp on each side and 4dp above and below every item, so two neighbouring items
                // are 6dp apart horizontally and 8dp apart vertically.
                outRect.set(ScreenUtil.dp2px(3), ScreenUtil.dp2px(4), ScreenUtil.dp2px(3), ScreenUtil.dp2px(4));
            }
        });

        //监听控件的宽度变化
        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left;
                int oWidth = oldRight - oldLeft;
                // Only a width change recomputes the item width. For example, a width of 1080 px,
                // where dp2px(14) plus dp2px(6) totals 60 px, gives 540 minus 60, or 480 px per
                // item.
                if(width != oWidth)
                {
                    // recyclerview的宽度除以2，再减去边距与间距，得到ItemView的宽度
                    int itemViewWidth = width / 2 - ScreenUtil.dp2px(14) - ScreenUtil.dp2px(6);
                    // Posted so that the adapter is updated after the current layout pass instead
                    // of from inside the layout callback.
                    v.post(() -> mTemplateListAdapter.setItemViewWidth(itemViewWidth));
                }
            }
        });

        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        mTemplateRefreshLayout.setOnRefreshListener(this);

        // The first load goes through onRefresh so that it starts at page 1.
        onRefresh(mTemplateRefreshLayout);
    }

    @Override
    public void onDesignContentClick(DesignContent content, int position)
    {
        // A null item is ignored, and so is any content that is not a DesignTemplateContent.
        if(content == null)
        {
            return;
        }

        if(content instanceof DesignTemplateContent)
        {
            DesignTemplateContent templateContent = (DesignTemplateContent) content;
            //templateid为-1时为自定义尺寸创建
            if(-1L == templateContent.templateId)
            {
                // The dialog stays up until startEditActivity reports back through the callback
                // below, where it is dismissed on both outcomes.
                ProgressUtils.showLoadingDialog(TemplateCreateActivity.this, "", 0);
                // Opens the editor with the size, unit and bleed received at launch. On success
                // this screen finishes; on failure it stays open and shows a toast.
                EditManager.getInstance().startEditActivity(TemplateCreateActivity.this, 0, mTemplateSizeUnit, mTemplateWidthPx, mTemplateHeightPx, mTemplateWidthMM, mTemplateHeightMM, mTemplateBleed, true, new DesignCallback.OnComplete1<Boolean>()
                {
                    @Override
                    public void onComplete(Boolean result)
                    {
                        ProgressUtils.dismissLoadingDialog();
                        if(result)
                        {
                            finish();
                        }
                        else
                        {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }
            else
            {
                // Real templates are fetched again by id, and the preview dialog receives the
                // detailed copy rather than the list item.
                Api.getInstance().getTemplateDetailV2(templateContent.templateId)
                        .subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>()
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
                                // A network error shows a generic toast and keeps the screen as it
                                // is.
                                ToastUtil.showShort(R.string.unknown_error);
                            }

                            @Override
                            public void onResponse(BaseResponse<DesignTemplateContent> response)
                            {
                                if(response == null)
                                {
                                    return;
                                }

                                if(response.isSucceed())
                                {
                                    // A type of 1 sets the isPremiumTemplate flag passed to the
                                    // preview dialog.
                                    boolean isPremiumTemplate = 1 == response.getResult().type;
                                    EditManager.getInstance().showDesignPreviewDialogForEdit(getSupportFragmentManager(), response.getResult(), 0, 0, true, isPremiumTemplate, null);
                                }
                                else
                                {
                                    // A non-success response shows the server's own message.
                                    ToastUtil.showShort(response.getMsg());
                                }
                            }
                        });
            }
        }
    }

    /**
     * No operate actions are handled on this screen.
     */
    @Override
    public void onDesignOperateClick(DesignContent content, int position, int operateType)
    {
    }

    /**
     * Continues from the current page number without resetting it.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        requestTemplateList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Resetting before the request makes the response take the page-1 path, which replaces the
        // adapter contents and re-adds the blank entry.
        mReqTemplatePageNumber = 1;
        requestTemplateList();
    }
}
