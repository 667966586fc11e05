/*
 * Shows the personal VIP plans as a horizontal list loaded from the server. It tracks which plan
 * the user picks and reports each choice to an OnVipPersonalDetailListener. initView sets up the
 * list and the underlined agreement link, then asks the Api for prices. A successful, non-empty
 * reply fills the adapter and makes its first plan the default selection; later item taps replace
 * that selection. The four ID constants are public; this class does not use them itself.
 */
package com.elrebex.base.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter;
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

public class VipPersonalDetailFragment extends BaseFragment implements VipPersonalPriceListAdapter.OnVipPersonalPriceClickListener {
    private RecyclerView mPriceListRecyView;
    private VipPersonalPriceListAdapter mPriceListAdapter;
    private TextView mAgreementTxtView;
    private OnVipPersonalDetailListener mListener;
    /**
     * Null until the price request returns a non-empty list or the user taps a plan.
     */
    private VipComboContent mSelectedPrice;

    // 终身VIP
    public static final long FOREVER_VIP_PRICE_ID = 4024593746313280L;
    // 1年VIP
    public static final long ONE_YEAR_VIP_PRICE_ID = 4024594574704704L;
    // 3个月VIP
    public static final long THREE_MONTH_VIP_PRICE_ID = 4024596716961856L;
    // 1个月VIP
    public static final long ONE_MONTH_VIP_PRICE_ID = 4024599196270656L;

    @Override
    public int layoutResID() {
        return R.layout.fragment_vip_personal_detail;
    }

    public VipComboContent getSelectedPrice() {
        return mSelectedPrice;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mAgreementTxtView = mContentView.findViewById(R.id.txt_vip_agreement);
        mPriceListRecyView = mContentView.findViewById(R.id.recyv_vip_price);

        // 设置下划线
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAgreementTxtView.setOnClickListener(view -> {
            // vip服务协议
            WebViewActivity.launchActivity(getContext(),
                    getString(R.string.vip_agreement),
                    UrlUtil.getVipAgreementUrl());
        });

        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL,
                false));
        mPriceListAdapter = new VipPersonalPriceListAdapter();
        mPriceListAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(mPriceListAdapter);
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each plan card 8dp on the left, right and bottom, and no top offset.
                outRect.set(ScreenUtil.dp2px(8), ScreenUtil.dp2px(0), ScreenUtil.dp2px(8), ScreenUtil.dp2px(8));
            }
        });
        // Prices are fetched every time the view is built; the list stays empty until the reply
        // arrives.
        requestAndUpdatePriceList();
    }

    @Override
    public void onVipPersonalPriceItemClick(VipComboContent vipComboContent) {
        mSelectedPrice = vipComboContent;
        if (null != mListener) {
            mListener.onVipPersonalPriceSelected(mSelectedPrice);
        }
    }


    /**
     * Sends 0 and the current discount flag from VipPromotionManager with the price request. A
     * null reply, a failed reply with no message, or an empty or null list changes nothing, so any
     * earlier selection stays. A failed reply with a message shows it as a toast.
     */
    public void requestAndUpdatePriceList() {
        Api.getInstance().getVipPriceList(0, VipPromotionManager.getInstance().isDiscount())
                .subscribe(new ApiListener<BaseListResponse<VipComboContent>>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> baseResponse) {
                        if (baseResponse == null) {
                            return;
                        }
                        if (baseResponse.isSucceed()) {
                            List<VipComboContent> priceList = baseResponse.getResultList().getList();
                            if (priceList == null || priceList.isEmpty()) {
                                return;
                            }

                            // 更新适配器数据
                            if (mPriceListAdapter != null) {
                                mPriceListAdapter.setPriceList(priceList);
                            }

                            // 设置默认选中的价格
                            mSelectedPrice = priceList.get(0);
                            if (null != mListener) {
                                mListener.onVipPersonalPriceSelected(mSelectedPrice);
                            }

                        } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                            ToastUtil.showShort(baseResponse.getMsg());
                        }
                    }
                });
    }

    public void setOnVipPersonalDetailListener(OnVipPersonalDetailListener listener) {
        mListener = listener;
    }

    public interface OnVipPersonalDetailListener {
        void onVipPersonalPriceSelected(VipComboContent priceContent);
    }
}
