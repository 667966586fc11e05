/*
 * Shows enterprise VIP price options in a horizontal list and tracks which one is selected.
 * initView sets up the underlined agreement link, the adapter with this fragment as its click
 * listener, and the item spacing, then requests the price list. A click and a successful load both
 * set mSelectedPrice, swap the rights detail image by matching the entry's id against the three
 * constants, and report the choice to the optional listener. getSelectedPrice returns null until
 * one of these has happened.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipEnterprisePriceListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.List;

public class VipEnterpriseDetailFragment extends BaseFragment implements VipEnterprisePriceListAdapter.OnVipEnterprisePriceClickListener
{
    // 套餐Id列表
    public static final long COMPANY_VIP_PRICE_ID = 4024599196270658L;
    /**
     * These ids are matched against VipComboContent.id to pick the rights detail image; an id that
     * matches none of them leaves the current image in place.
     */
    public static final long PROFESSION_VIP_PRICE_ID = 4024599196270660L;
    public static final long TEAM_VIP_PRICE_ID = 4024599196270703L;

    // 用户协议文字
    private TextView mAgreementTxtView;
    // 价格列表
    private RecyclerView mPriceListRecyView;
    private VipEnterprisePriceListAdapter mPriceListAdapter;
    // 会员权益详情图
    private ImageView mVipRightDetailImgView;

    // 当前选中的套餐
    private VipComboContent mSelectedPrice;

    /**
     * Optional; when it is null, selections are still recorded but not reported.
     */
    private OnVipEnterpriseDetailListener mListener;

    public interface OnVipEnterpriseDetailListener
    {
        /**
         * Called with the chosen entry on each item click and again after each successful list
         * load.
         */
        void onVipEnterprisePriceSelected(VipComboContent vipComboContent);
    }

    public void setOnVipEnterpriseDetailListener(OnVipEnterpriseDetailListener listener)
    {
        mListener = listener;
    }

    public VipComboContent getSelectedPrice()
    {
        return mSelectedPrice;
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void initView()
    {
        super.initView();

        mAgreementTxtView = mContentView.findViewById(R.id.txt_vip_agreement);
        mPriceListRecyView = mContentView.findViewById(R.id.recyv_vip_price);
        mVipRightDetailImgView = mContentView.findViewById(R.id.imgv_vip_right_detail);

        // 设置用户协议文字下划线显示
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The agreement page opens with the title and the URL that UrlUtil provides.
        mAgreementTxtView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 服务协议
                WebViewActivity.launchActivity(getContext(), getString(R.string.vip_agreement), UrlUtil.getVipAgreementUrl());
            }
        });

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mPriceListAdapter = new VipEnterprisePriceListAdapter();
        mPriceListAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(mPriceListAdapter);
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets ScreenUtil.dp2px(15) on both sides and dp2px(8) below; the
                // two-item case then overrides only the outer sides.
                outRect.set(ScreenUtil.dp2px(15), ScreenUtil.dp2px(0), ScreenUtil.dp2px(15), ScreenUtil.dp2px(8));
                if (2 == parent.getAdapter().getItemCount())
                {
                    // margin is half of what remains after subtracting 2×dp2px(8), 2×dp2px(130)
                    // and dp2px(30) from the screen width; if these came to 1080, 48, 780 and 90
                    // px, margin would be (1080−48−780−90)/2 = 81.
                    int margin = (ScreenUtil.getScreenWidthPx(getContext()) - ScreenUtil.dp2px(8) * 2 - (ScreenUtil.dp2px(130) * 2) - ScreenUtil.dp2px(30)) / 2;
                    // Only the first item's left side and the last item's right side take the
                    // margin; a view with no adapter position (-1) matches neither branch and
                    // keeps the default offsets.
                    int pos = parent.getChildAdapterPosition(view);
                    if (0 == pos)
                    {
                        outRect.left = margin;
                    }
                    else if (parent.getAdapter().getItemCount() - 1 == pos)
                    {
                        outRect.right = margin;
                    }
                }
            }
        });

        // The list is fetched as soon as the views are set up, and the first entry is selected
        // when it arrives.
        requestAndUpdatePriceList();
    }

    @Override
    public int layoutResID()
    {
        return R.layout.fragment_vip_enterprise_detail;
    }

    @Override
    public void onVipEnterprisePriceItemClick(VipComboContent vipComboContent)
    {
        // The selection is recorded even when it is null; the image changes only for a non-null
        // entry with a known id, and the listener is told in every case.
        mSelectedPrice = vipComboContent;
        if (mSelectedPrice != null && mVipRightDetailImgView != null)
        {
            if (TEAM_VIP_PRICE_ID == mSelectedPrice.id)
            {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_team_right_detail);
            }
            else if (COMPANY_VIP_PRICE_ID == mSelectedPrice.id)
            {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_company_right_detail);
            }
            else if (PROFESSION_VIP_PRICE_ID == mSelectedPrice.id)
            {
                mVipRightDetailImgView.setImageResource(R.drawable.vip_profession_right_detail);
            }
        }

        if (mListener != null)
        {
            mListener.onVipEnterprisePriceSelected(vipComboContent);
        }
    }

    /**
     * 更新价格列表
     */
    public void requestAndUpdatePriceList()
    {
        // Passes 3 and the current discount flag to getVipPriceList as they are; the results
        // arrive in onResponse.
        Api.getInstance().getVipPriceList(3, VipPromotionManager.getInstance().isDiscount()).subscribe(new ApiListener<BaseListResponse<VipComboContent>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                // Only the base handling runs, so an error leaves the list and the selection as
                // they were.
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> response)
            {
                // A null or failed response keeps the previous list and selection; on failure, a
                // non-empty message is shown as a short toast.
                if (null == response)
                {
                    return;
                }

                if (!response.isSucceed())
                {
                    if (!TextUtils.isEmpty(response.getMsg()))
                    {
                        ToastUtil.showShort(response.getMsg());
                    }
                    return;
                }

                List<VipComboContent> vipComboContentList = response.getResultList().getList();
                // An empty or null list also keeps the previous state, including the adapter's
                // current items.
                if (null == vipComboContentList || vipComboContentList.isEmpty())
                {
                    return;
                }
                // 更新订价列表
                if (mPriceListAdapter != null)
                {
                    mPriceListAdapter.setPriceList(vipComboContentList);
                }
                // The first entry becomes the selection after every load and replaces any earlier
                // click.
                mSelectedPrice = vipComboContentList.get(0);
                if (mSelectedPrice != null && mVipRightDetailImgView != null)
                {
                    // Picks the same image as onVipEnterprisePriceItemClick, so the first entry's
                    // details show without a click.
                    if (TEAM_VIP_PRICE_ID == mSelectedPrice.id)
                    {
                        mVipRightDetailImgView.setImageResource(R.drawable.vip_team_right_detail);
                    }
                    else if (COMPANY_VIP_PRICE_ID == mSelectedPrice.id)
                    {
                        mVipRightDetailImgView.setImageResource(R.drawable.vip_company_right_detail);
                    }
                    else if (PROFESSION_VIP_PRICE_ID == mSelectedPrice.id)
                    {
                        mVipRightDetailImgView.setImageResource(R.drawable.vip_profession_right_detail);
                    }
                }

                if (mListener != null)
                {
                    mListener.onVipEnterprisePriceSelected(mSelectedPrice);
                }
            }
        });
    }
}
