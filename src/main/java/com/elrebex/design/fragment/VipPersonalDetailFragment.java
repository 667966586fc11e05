/*
 * Shows the personal VIP price plans in a horizontal list, with an underlined link to the
 * membership agreement, and reports the chosen plan to a ComboListener. initView binds the views
 * and sets up the adapter with this fragment as its click listener, then calls loadVipCombos. A
 * successful response fills the adapter, selects the first plan and reports the first discount
 * that has not yet ended. A later price tap replaces selectedCombo and reports it the same way, so
 * getSelectedCombo returns whichever of the two set it last. The listener must be set before the
 * response arrives, or the first selection and the discount are not reported.
 */
package com.elrebex.design.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.WebViewActivity;
import com.elrebex.design.adapter.VipPersonalPriceListAdapter;
import com.elrebex.design.f.ApiCallback;
import com.elrebex.design.f.DesignApiService;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.k.DensityUtil;
import com.elrebex.design.k.ToastUtil;
import com.elrebex.design.k.UrlUtil;
import com.elrebex.design.model.VipComboContent;
import com.elrebex.design.response.BaseListResponse;

import java.util.List;

/**
 * Acts as the adapter's price click listener, so taps in the list arrive at onPriceClick.
 */
public class VipPersonalDetailFragment extends BaseFragment  implements VipPersonalPriceListAdapter.PriceClickListener{
    @BindView(R.id.txt_view_agreement)
    TextView mAgreementTxtView;
    @BindView(R.id.recy_view_price_list)
    RecyclerView mPriceListRecyView;

    private VipPersonalPriceListAdapter priceListAdapter;
    /**
     * The plan currently chosen; null until a load succeeds with a non-empty list or the user taps
     * a price.
     */
    private VipComboContent selectedCombo;

    public VipComboContent getSelectedCombo() {
        return selectedCombo;
    }

    /**
     * Receives plan changes and the discount notice; it may be null, and each call site checks for
     * that.
     */
    private ComboListener listener;

    /**
     * Requests the plan list with argument 0 and handles only the success path here; failure and
     * finish fall through to the ApiCallback defaults.
     */
    public void loadVipCombos() {
        DesignApiService.getInstance().getVipComboList(0).subscribe(new ApiCallback<BaseListResponse<VipComboContent>>() {
            @Override
            public void onFailure(Throwable th) {
                super.onFailure(th);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(BaseListResponse<VipComboContent> listResponse) {
                if (listResponse == null) {
                    return;
                }
                if (listResponse.isSucceed()) {
                    List<VipComboContent> list = listResponse.getResultList().getList();
                    // An empty or missing list leaves the adapter, the selection and the listener
                    // untouched.
                    if (list == null || list.isEmpty()) {
                        return;
                    }

                    if (priceListAdapter != null) {
                        priceListAdapter.setData(list);
                    }
                    // Each successful load resets the selection to the first plan, even if another
                    // plan was tapped after an earlier load.
                    selectedCombo = list.get(0);
                    if (listener != null) {
                        listener.onComboChanged(selectedCombo);
                    }

                    // 通知第一个仍在有效期内的折扣
                    for (VipComboContent content : list) {
                        // A plan qualifies when its discount text is non-empty and its end time is
                        // later than System.currentTimeMillis(); an end time one hour ahead
                        // qualifies, and one already passed does not.
                        if (!TextUtils.isEmpty(content.discount)
                                && content.discountEndTime > System.currentTimeMillis()) {
                            if (listener != null) {
                                listener.onDiscountLoaded(content.discount,
                                        content.discountPrice, content.discountEndTime);
                            }
                            // Stops at the first plan that qualifies, so at most one discount is
                            // reported per load even if several plans carry one.
                            break;
                        }
                    }


                } else {
                    // A failed response shows its message as a toast, and only when that message
                    // is not empty.
                    if (!TextUtils.isEmpty(listResponse.getMsg())) {
                        ToastUtil.showText(listResponse.getMsg());
                    }
                }
            }
        });
    }

    @OnClick(R.id.txt_view_agreement)
    public void onAgreementClick() {
        // Opens the agreement page in the app's web view under the title string shown.
        WebViewActivity.launch(getContext(),
                "会员服务协议", UrlUtil.getVipAgreementUrl());
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnVipPersonalDetailListener(ComboListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPriceClick(VipComboContent combo) {
        selectedCombo = combo;
        if (listener != null) {
            listener.onComboChanged(selectedCombo);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_personal_detail;
    }

    @Override
    public void onShow() {
        super.onShow();

    }


    @Override
    public void initView() {
        super.initView();
        // Binding must come before the view fields are used below, because they are null until
        // then.
        ButterKnife.bind(this, rootView);

        // setFlags replaces all of the paint's flags with the underline flag alone.
        mAgreementTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // A horizontal, non-reversed layout makes the price cards scroll sideways.
        mPriceListRecyView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        priceListAdapter = new VipPersonalPriceListAdapter();
        priceListAdapter.setOnPriceClickListener(this);
        mPriceListRecyView.setAdapter(priceListAdapter);
        mPriceListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each card 8dp on the left, right and bottom and none on top, converted to
                // pixels for the screen density.
                outRect.set(DensityUtil.dp2px(8.0F),
                        DensityUtil.dp2px(0.0F), DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F));
            }
        });

        // Loading starts only after the adapter exists, because onSuccess skips setData while the
        // adapter is null.
        loadVipCombos();
    }

    /**
     * Callback to the host: onDiscountLoaded receives the first discount still running, with its
     * price and end time, and onComboChanged receives each new selection.
     */
    public interface ComboListener {
        void onDiscountLoaded(String discount, String price, long endTime);

        void onComboChanged(VipComboContent combo);
    }
}
