/*
 * Wraps one Google Play BillingClient shared by the whole process. Lifecycle owners observe the
 * singleton: it builds and connects the client on their create event and ends the connection when
 * the last of them is destroyed. Once setup succeeds, it loads product details for the overseas
 * subscription and in-app lists, copies Play's formatted prices into those entries, and publishes
 * the details map through LiveData. Owned purchases of both types are queried again on setup and
 * on every resume. They are collected into one list on the handler's thread and published both as
 * a one-shot event and as LiveData. Callers acknowledge, consume and launch purchases through the
 * public methods.
 */
package com.elrebex.design.sdk.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.SingleLiveEvent;
import com.elrebex.base.model.VipComboContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements every billing listener itself, so connection events, detail queries, purchase queries
 * and purchase flows all call back into this one object.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {
    /**
     * Created lazily with double-checked locking; volatile stops other threads from seeing a
     * partly built instance.
     */
    private static volatile BillingClientLifecycle sInstance;
    /**
     * Null until the first create(); a new client is built whenever create() runs while
     * referenceCount is 0.
     */
    private BillingClient billingClient;
    /**
     * Kept only to build each new BillingClient in create().
     */
    private Application application;

    /**
     * Posted once per purchase callback with the shared purchases list, so one refresh (subs, then
     * in-app) posts twice, and the second post holds both types.
     */
    public SingleLiveEvent<List<Purchase>> purchaseEvent = new SingleLiveEvent<>();
    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    /**
     * Accumulates purchases from both query types and from completed flows. It is cleared only in
     * onBillingSetupFinished and resume, right before both queries are sent again.
     */
    private List<Purchase> purchases = new ArrayList<>();

    public MutableLiveData<Map<String, ProductDetails>> productDetailsLiveData = new MutableLiveData<>();
    /**
     * Keyed by product id, filled from both detail queries, and cleared on each successful setup.
     * productDetailsLiveData is given this same map object each time.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * Counts lifecycle owners between create and destroy. Example: two owners created take it to 1
     * then 2, with one client built; their destroys take it to 1 (connection kept) then 0
     * (connection ended).
     */
    private int referenceCount = 0;
    /**
     * Reconnect attempts since the last create(). With maxRetryCount at 3, at most three retries
     * follow each create().
     */
    private int retryCount = 0;
    private int maxRetryCount = 3;
    /**
     * A Handler built with no argument binds to the looper of the thread that constructs the
     * instance, which is the thread that first calls getInstance. Product and purchase results are
     * posted to that thread.
     */
    private Handler handler = new Handler();

    /**
     * The application passed on later calls is ignored; only the first one is kept.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (sInstance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (sInstance == null) {
                    sInstance = new BillingClientLifecycle(application);
                }
            }
        }
        return sInstance;
    }

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }


    /*************************** Override Method **************************/


    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        // 不检查结果码，直接处理购买列表
        processPurchases(list);
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onProductDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " "
                + debugMessage);

        // Only OK stores the details, and it does so on the handler's thread. Every other code is
        // only logged, so productDetailsMap and its LiveData keep whatever they held.
        switch (responseCode) {
            case -1: // SERVICE_DISCONNECTED
            case 2:  // SERVICE_UNAVAILABLE
            case 3:  // BILLING_UNAVAILABLE
            case 4:  // ITEM_UNAVAILABLE
            case 5:  // DEVELOPER_ERROR
            case 6:  // ERROR
                Log.e("BillingLifecycle", "onProductDetailsResponse: "  + responseCode
                        + " " + debugMessage);
                break;
            case 0:  // OK
                handler.post(()->handleProductDetails(list));
                break;
            case 1:  // USER_CANCELED
                Log.i("BillingLifecycle", "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf("BillingLifecycle","onProductDetailsResponse: " + responseCode
                        + " " + debugMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingLifecycle", String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        // Only OK reaches processPurchases. Cancellation, already-owned and developer error are
        // only logged, and any other code leaves the switch with no action.
        switch (responseCode) {
            case 0: // OK
                if (purchases == null) {
                    Log.d("BillingLifecycle", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    // Purchases from a completed flow are appended to the existing list, which is
                    // not cleared here.
                    processPurchases(purchases);
                }
                break;
            case 1: // USER_CANCELED
                Log.i("BillingLifecycle", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7: // ITEM_ALREADY_OWNED
                Log.i("BillingLifecycle", "onPurchasesUpdated: The user already owns this item");
                break;
            case 5: // DEVELOPER_ERROR
                Log.e("BillingLifecycle", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d("BillingLifecycle", "ON_CREATE");

        // Each create gives the connection a fresh budget of reconnect retries.
        retryCount = 0;

        // Only the owner that raises the count from 0 builds a client; later owners share it, and
        // setListener(this) sends flow results to onPurchasesUpdated.
        if (referenceCount == 0) {
            Log.d("BillingLifecycle", "BillingClient: Build BillingClient...");
            billingClient = BillingClient.newBuilder(application)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        referenceCount++;
        Log.d("BillingLifecycle", "referenceCount: " + referenceCount);

        // Runs for every owner, so a second owner that arrives before the client is ready calls
        // startConnection again. Setup results arrive in onBillingSetupFinished.
        if (billingClient != null && !billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());

        // On success, both product lists and both purchase types are queried again into emptied
        // collections. Any other code changes nothing and starts no retry, because retries happen
        // only on disconnect.
        if (responseCode == 0) {
            if (productDetailsMap == null) {
                productDetailsMap = new HashMap<>();
            }
            // Clearing before the two detail queries means the map ends up holding only products
            // returned over this connection.
            productDetailsMap.clear();
            querySubProductDetails();
            queryInAppProductDetails();

            if (purchases == null) {
                purchases = new ArrayList<>();
            }
            purchases.clear();
            querySubPurchases();
            queryInAppPurchases();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d("BillingLifecycle", "ON_DESTROY");

        referenceCount--;
        Log.d("BillingLifecycle", "referenceCount: " + referenceCount);

        // Ends the connection only when the last owner leaves and the client is connected. The
        // client object stays in billingClient until the next create() from zero replaces it.
        if (billingClient != null && billingClient.isReady() && referenceCount == 0) {
            Log.d("BillingLifecycle", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }

    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
        // Retries only while under maxRetryCount: with 3, a fourth disconnect in a row is only
        // logged. retryCount is not reset by a successful setup, only by create().
        if (!billingClient.isReady() && retryCount < maxRetryCount) {
            Log.d("BillingLifecycle", "BillingClient: Retry start connection...");
            retryCount++;
            billingClient.startConnection(this);
        }
    }


    /**************************** Public Method ****************************/


    public void acknowledgePurchase(String purchaseToken, ResultCallback<Integer, String> res) {
        Log.d("BillingLifecycle", "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // billingClient must already have been built by create(). The callback passes on the raw
        // response code, 0 for OK, and the debug message; when res is null the result is only
        // logged.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("BillingLifecycle", "acknowledgePurchase: " + responseCode + " " + debugMessage);

                if(res != null)
                {
                    res.onResult(responseCode, debugMessage);
                }
            }
        });
    }

    public void consumePurchase(String purchaseToken, ResultCallback<Integer, String> res) {
        Log.d("BillingLifecycle", "consumePurchase");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // Same contract as acknowledgePurchase, but consuming lets the product be bought again.
        // The returned token is not passed on.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("BillingLifecycle", "consumePurchase: " + responseCode + " " + debugMessage);

                if(res != null)
                {
                    res.onResult(responseCode, debugMessage);
                }
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // The not-ready check only logs, and launchBillingFlow is still called. Its response code
        // is returned, and the purchase outcome itself arrives later in onPurchasesUpdated.
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());

        return responseCode;
    }

    /**
     * 查询ai形象内购产品详情
     */
    public void queryInAppProductDetails() {
        Log.d("BillingLifecycle", "queryInAppProDetails");

        List<QueryProductDetailsParams.Product> queryProductList = new ArrayList<>();

        // Adds one in-app product entry for each item in LIST_OF_AI_AVATAR_OVERSEAS, using its
        // googleProductId. The response goes to onProductDetailsResponse, as the subscription
        // query's does.
        for (VipComboContent content : VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS)
        {
            queryProductList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(content.googleProductId)
                    .setProductType("inapp")   // 内购类型
                    .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * 查询内购信息(已购买的ai形象)
     */
    public void queryInAppPurchases() {
        // The ready check only logs and the query is sent regardless. Its result is appended to
        // purchases through processPurchases.
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "queryInAppPurchases: BillingClient is not ready");
        }

        // 查询内购
        Log.d("BillingLifecycle", "querySubPurchases: INAPP");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(params, this); // 会回调onQueryPurchasesResponse
    }

    /**
     * 查询订阅产品详情
     */
    public void querySubProductDetails() {
        Log.d("BillingLifecycle", "querySubProDetails");

        List<QueryProductDetailsParams.Product> queryProductList = new ArrayList<>();

        // Adds one subscription entry for each item in LIST_OF_VIP_OVERSEAS; the details come back
        // through the same onProductDetailsResponse.
        for (VipComboContent content : VipComboContent.LIST_OF_VIP_OVERSEAS) {
            queryProductList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(content.googleProductId)
                    .setProductType("subs")
                    .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d("BillingLifecycle", "ON_RESUME");

        // Each resume rebuilds the owned list from empty by running both purchase queries again,
        // so the purchase LiveData follows Play's current state after every resume.
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        purchases.clear();
        querySubPurchases();
        queryInAppPurchases();
    }

    /**
     * 查询订阅购买信息(已订阅的产品)
     */
    public void querySubPurchases() {
        // The ready check only logs and the subscription query is sent regardless.
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "querySubPurchases: BillingClient is not ready");
        }

        // 查询订阅
        Log.d("BillingLifecycle", "querySubPurchases: SUBS");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, this); // 会回调onQueryPurchasesResponse
    }


    /**************************** Private Method ****************************/


    /**
     * 处理商品详情
     */
    private void handleProductDetails(List productDetailsList) {
        // Runs on the handler's thread. Each product is stored by id, and its price is copied into
        // any matching entry of either overseas list. Subs and in-app details arrive in separate
        // callbacks, so the map is posted once per callback and grows to hold both sets.
        for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
            productDetailsMap.put(productDetails.getProductId(), productDetails);

            // 更新国际版会员价格
            updateVipPrices(VipComboContent.LIST_OF_VIP_OVERSEAS, productDetails);
            // 更新国际版ai形象价格
            updateVipPrices(VipComboContent.LIST_OF_AI_AVATAR_OVERSEAS, productDetails);
        }

        // postValue is given the same map object each time, so the value observers hold also shows
        // later additions.
        productDetailsLiveData.postValue(productDetailsMap);
        Log.i("BillingLifecycle", "onProductDetailsResponse: " + productDetailsMap.size() + " Pro");
    }

    /**
     * 处理购买商品
     */
    private void handlePurchaseUpdate(List list) {
        // 保存购买结果
        purchases.addAll(list);

        // 发送结果
        purchaseEvent.postValue(purchases);
        // Both the event and the LiveData get the same growing list, so the subs result and then
        // the in-app result each post the list as it stands at that moment.
        purchasesLiveData.postValue(purchases);

        // 日志
        logAcknowledgementStatus(list);
    }

    private void logAcknowledgementStatus(List<Purchase> list) {
        int ack_yes = 0;
        int ack_no = 0;

        // Only the first product id of each purchase is checked, and only the monthly, yearly and
        // weekly overseas subscription ids are counted. Example: one acknowledged monthly, one
        // unacknowledged weekly and one in-app purchase log acknowledged=1 unacknowledged=1.
        for (Purchase purchase : list) {
            String productId = "";
            if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
                productId = purchase.getProducts().get(0);
            }

            // 只统计订阅商品的确认状态
            if(!TextUtils.equals(VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID, productId)
                    && !TextUtils.equals(VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID, productId)
                    && !TextUtils.equals(VipComboContent.OVERSEAS_WEEKLY_SUB_PRODUCT_ID, productId))
            {
                continue;
            }

            // 判断购买是否已确认
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }

        Log.d("BillingLifecycle", "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    private void processPurchases(List<Purchase> purchasesList) {
        // Moves list handling onto the handler's thread so additions to purchases happen there. A
        // null list adds nothing and posts nothing.
        if (null != purchasesList) {
            handler.post(()->handlePurchaseUpdate(purchasesList));
        } else {
            Log.d("BillingLifecycle", "processPurchases: with no purchases");
        }
    }

    /**
     * 更新VipContent的价格和价格货币
     */
    private void updateVipPrices(List<VipComboContent> vipContents, ProductDetails details) {
        // A null or empty list, or null details, changes nothing. Matching is by googleProductId,
        // so every entry with that id receives the price.
        if (vipContents == null || vipContents.isEmpty() || details == null) {
            return;
        }

        String productType = details.getProductType();
        for (VipComboContent content : vipContents) {
            // 根据商品id匹配
            if (!TextUtils.equals(content.googleProductId, details.getProductId())) {
                continue;
            }

            // Each subscription offer in turn writes its first pricing phase that has a non-empty
            // formatted price. The break leaves only the phase loop, so with offers A and B both
            // priced, B's price is the one kept.
            if (TextUtils.equals(productType, "subs")) { // 订阅
                List<ProductDetails.SubscriptionOfferDetails> purchaseOptions = details.getSubscriptionOfferDetails();
                if (purchaseOptions == null || purchaseOptions.isEmpty()) {
                    continue;
                }

                // 遍历所有的订阅优惠
                for (ProductDetails.SubscriptionOfferDetails offer : purchaseOptions) {
                    ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
                    if (pricingPhases == null || pricingPhases.getPricingPhaseList() == null) {
                        continue;
                    }

                    // 遍历所有的价格阶段，取第一个有价格的
                    for (ProductDetails.PricingPhase baselEntry : pricingPhases.getPricingPhaseList()) {
                        if (baselEntry == null) {
                            continue;
                        }

                        // 修改Content的price
                        if (!TextUtils.isEmpty(baselEntry.getFormattedPrice())) {
                            content.price = baselEntry.getFormattedPrice();
                            content.updatePriceCurrencyAndValue();
                            break;
                        }
                    }
                }

            } else if (TextUtils.equals(productType, "inapp")) { // 内购
                // In-app products take the one-time offer's price. A missing offer or an empty
                // formatted price leaves the entry's existing price, and any other product type is
                // skipped.
                ProductDetails.OneTimePurchaseOfferDetails pricingPhase = details.getOneTimePurchaseOfferDetails();
                if (pricingPhase == null || TextUtils.isEmpty(pricingPhase.getFormattedPrice())) {
                    continue;
                }

                // 修改Content的price
                content.price = pricingPhase.getFormattedPrice();
                content.updatePriceCurrencyAndValue();
            }
        }
    }
}
