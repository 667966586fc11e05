/*
 * Shows a checkout screen where the user picks the wx or ali payment path, places an order on the
 * server for that path, and passes the server's reply to the application's payment routine.
 * Companion helpers pack the order fields into a JSON string or Intent extras, and initView reads
 * them back from the Intent. Tapping pay sends one request through RequestHelper and keeps its
 * Call in wxPayCall or aliPayCall. onResponse and onFailure compare the returned call by identity
 * against those fields to choose a branch. An activity event with flag 17 closes the screen with
 * RESULT_OK.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.response.WxPrePayResponse
import com.elrebex.base.util.ReportUtil
import com.elrebex.base.util.ToastUtil
import com.elrebex.base.util.UrlUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.internal.LinkedTreeMap

import retrofit2.Call
import retrofit2.Response

class PaymentMethodActivity : BaseFragmentActivity(), RequestHelper.Callback, View.OnClickListener {
    private var price: String? = null
    private var materialName: String? = null
    /**
     * Holds PAY_METHOD_WX or PAY_METHOD_ALI once initView has run; it is 0 before that, and 0
     * matches neither branch in onClick.
     */
    private var mPayMethod: Int = 0
    private var productId: Long = 0
    /**
     * The pending order request is kept so the shared RequestHelper callbacks can tell, by
     * reference, which request answered.
     */
    private var wxPayCall: Call<*>? = null
    private var aliPayCall: Call<*>? = null

    /**
     * The "" start value is overwritten in initView by the couponCode extra, which is null when
     * the caller did not put one.
     */
    private var couponCode: String? = ""
    private var buyNum = 1
    private var isDiscount = 0
    private var productType: Int? = null
    private var launchSource:String? = ""
    private var extraData:String? = ""


    /**
     * Hands the server's ali payment info to the application together with a JSON-shaped string
     * built by String.format; a null launchSource or price is written as the text null.
     */
    private fun aliPay(info: String) {
        val enterpriseVipCombo = this.enterpriseVipCombo
        val paramsString = String.format("{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
                launchSource, price, enterpriseVipCombo, productId)
        BaseApplication.getDefaultApplication().aliPay(this, info, paramsString)
    }

    private fun aliPaySubmitOrder() {
        // tid is extraData read as a Long only when launchSource is "vippage_team" and extraData
        // is non-empty, so "1234" gives 1234L and any other case gives -1L; extraData must then be
        // numeric text, or toLong throws NumberFormatException.
        val tid=if (launchSource=="vippage_team"&&!TextUtils.isEmpty(extraData)) extraData!!.toLong() else -1L
        // productType is always set in initView, with 1 as the default, so the !! holds once
        // onCreate has run.
        aliPayCall = Api.getInstance().apiService.aliPlaceOrder(productId, productType!!, buyNum, couponCode,launchSource,isDiscount,tid)
        RequestHelper.request(aliPayCall, this, true)
    }

    /**
     * Maps two specific productId values to 1 and 2 and every other id to 0; the result goes into
     * the payment params as enterprisecombo.
     */
    private val enterpriseVipCombo: Int
        get() {
            if (4024599196270703L == this.productId) {
                return 1
            } else if (4024599196270658L == this.productId) {
                return 2
            }

            return 0
        }

    private fun setMaterialNameAndPrice() {
        findViewById<TextView>(R.id.tv_material_name).text = materialName
        // A null price shows as the text null followed by the suffix character.
        findViewById<TextView>(R.id.tv_price).text = "$price\u5143"
    }

    private fun wxPay(payResponse: WxPrePayResponse) {
        var params = ""
        val enterpriseVipCombo = this.enterpriseVipCombo
        // Unlike aliPay, the params stay "" when price or launchSource is empty. initView replaces
        // an empty launchSource with "unknown", so in practice only an empty price leaves params
        // blank.
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(launchSource)){
            params = String.format("{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
                    launchSource,
                    price,
                    enterpriseVipCombo,
                    productId)
        }
        // Every field of the server's prepay reply is passed through unchanged, except timestamp,
        // which is turned into a String.
        BaseApplication.getDefaultApplication().weixinPay(this, payResponse.appid, payResponse.partnerid, payResponse.prepayid, payResponse.noncestr, payResponse.timestamp.toString(), payResponse.getmPackage(), payResponse.sign, params)
    }

    private fun wxPaySubmitOrder() {
        val tid=if (launchSource=="vippage_team"&&!TextUtils.isEmpty(extraData)) extraData!!.toLong() else -1L
        wxPayCall = Api.getInstance().apiService.wxPlaceOrder(productId, productType!!, buyNum, couponCode,launchSource,isDiscount,tid)
        RequestHelper.request(wxPayCall, this, true)
    }

    fun initView() {

        setContentView(R.layout.activity_payment_method)

        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_wx_pay).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_ali_pay).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        val intent = intent

        // Missing extras fall back to productId 0, productType 1, buyNum 1 and isDiscount 0.
        productId = intent.getLongExtra("productId", 0)
        price = intent.getStringExtra("price")
        materialName = intent.getStringExtra("productName")
        productType = intent.getIntExtra("productType", 1)
        buyNum = intent.getIntExtra("buyNum", 1)
        isDiscount = intent.getIntExtra("isDiscount", 0)
        couponCode = intent.getStringExtra("couponCode")
        launchSource = intent.getStringExtra("launchSource")
        if(TextUtils.isEmpty(launchSource)){
            launchSource="unknown"
        }
        // extraData is only put by the launch helpers when it is non-empty, so here it is null
        // otherwise, which makes tid -1.
        extraData = intent.getStringExtra("extraData")

        setMaterialNameAndPrice()

        // wx is selected by default, so a pay tap always has a valid method to use.
        setPayMethod(PAY_METHOD_WX)
    }

    override fun onActivityEventReceive(flag: Int, data: Intent?) {
        if (17 == flag) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onClick(v: View?) {
        // Each branch finds the view again and compares it by identity rather than by id.
        if (v === findViewById<TextView>(R.id.tv_pay)) {
            // mPayMethod holds one value at a time, so at most one of the two submit calls runs
            // per tap.
            if (mPayMethod == PAY_METHOD_ALI) {
                aliPaySubmitOrder()
            }

            if (mPayMethod == PAY_METHOD_WX) {
                wxPaySubmitOrder()
            }
        }

        if (v === findViewById<TextView>(R.id.tv_wx_pay)) {
            setPayMethod(PAY_METHOD_WX)
        }

        if (v === findViewById<TextView>(R.id.tv_ali_pay)) {
            setPayMethod(PAY_METHOD_ALI)
        }

        if (v === findViewById<ImageView>(R.id.iv_back)) {
            // Only this launch source reports "0" before the screen closes; other sources close
            // without reporting.
            if (TextUtils.equals("direct_design_save_pop_buy_singer", launchSource))
                ReportUtil.reportPaymentDetail(launchSource, "0")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
    }

    override fun onFailure(call: Call<*>?, t: Throwable?, reserve: Any?) {
        if (call === wxPayCall) {
            ToastUtil.showShort("wx生成订单失败:" + t?.message)
        } else if (call === aliPayCall) {
            ToastUtil.showShort("ali生成订单失败:" + t?.message)
        }
    }

    override fun onResponse(call: Call<*>?, response: Response<*>?, data: Any?, reserve: Any?) {
        if (call === wxPayCall) {
            // The wx order reply is expected to be a WxPrePayResponse; any other type throws
            // ClassCastException here.
            val prePayResponse = data as WxPrePayResponse
            wxPay(prePayResponse)
        } else if (call === aliPayCall) {
            // The ali reply arrives as a Gson LinkedTreeMap whose "payInfo" entry must be a
            // String, or the cast throws.
            val map = data as LinkedTreeMap<*, *>
            aliPay(map.get("payInfo") as String)
        }
    }

    protected fun setPayMethod(payMethod: Int) {
        // Values other than the two constants are ignored and the current selection stays as it
        // was.
        if (payMethod != PAY_METHOD_WX && payMethod != PAY_METHOD_ALI) {
            return
        }
        this.mPayMethod = payMethod
        // Only one of the two views is marked selected at a time, so the layout can show the
        // chosen method.
        findViewById<TextView>(R.id.tv_ali_pay).isSelected = mPayMethod == PAY_METHOD_ALI
        findViewById<TextView>(R.id.tv_wx_pay).isSelected = mPayMethod == PAY_METHOD_WX
    }

    override fun isHandleStateBar(): Boolean {
        return true
    }

    override fun getStateBarColor(): Int {
        return Color.WHITE
    }

    companion object {
        const val PAY_METHOD_WX = 1
        const val PAY_METHOD_ALI = 2

        /**
         * Packs the launch fields into JSON under the keys that both JSON-taking launch helpers
         * read back, writing "" for empty text so those helpers find every key present.
         */
        @JvmStatic
        fun formatParam(productName: String, price: String, productId: Long
                                , productType: Int,buyNum:Int,isDiscount:Int,couponCode:String,launchSource: String?,extraData: String?):String {
            val obj = JsonObject()
            obj.addProperty("price", if (TextUtils.isEmpty(price)) "" else price)
            obj.addProperty("name", if (TextUtils.isEmpty(productName)) "" else productName)
            obj.addProperty("id", productId)
            obj.addProperty("productType", productType)
            obj.addProperty("buyNum", buyNum)
            obj.addProperty("isDiscount", isDiscount)
            obj.addProperty("mCouponCode", if (TextUtils.isEmpty(couponCode)) "" else couponCode)
            obj.addProperty("mLaunchSource", if (TextUtils.isEmpty(launchSource)) "" else launchSource)
            obj.addProperty("mExtraData", if (TextUtils.isEmpty(extraData)) "" else extraData)
            return obj.toString()
        }

        @JvmStatic
        fun launchActivity(context: Context, jsonstring:String) {
            // Every key written by formatParam must be present. JsonObject.get returns null for a
            // missing key, and the following accessor then throws.
            val obj = JsonParser().parse(jsonstring).asJsonObject
            val price = obj.get("price").asString
            val name = obj.get("name").asString
            val id = obj.get("id").asLong
            val buyNum = obj.get("buyNum").asInt
            val isDiscount = obj.get("isDiscount").asInt
            val productType = obj.get("productType").asInt
            val mCouponCode = obj.get("mCouponCode").asString
            val mLaunchSource = obj.get("mLaunchSource").asString
            val mExtraData = obj.get("mExtraData").asString

            launchActivity(context,name,price,id,productType,buyNum,isDiscount,mCouponCode,mLaunchSource,mExtraData)
        }

        @JvmStatic
        fun launchActivityForResult(activity: Activity, requestCode: Int, jsonstring:String) {
            val obj = JsonParser().parse(jsonstring).asJsonObject
            val price = obj.get("price").asString
            val name = obj.get("name").asString
            val id = obj.get("id").asLong
            val buyNum = obj.get("buyNum").asInt
            val isDiscount = obj.get("isDiscount").asInt
            val productType = obj.get("productType").asInt
            val mCouponCode = obj.get("mCouponCode").asString
            val mLaunchSource = obj.get("mLaunchSource").asString
            val mExtraData = obj.get("mExtraData").asString

            launchActivityForResult(activity,requestCode,name,price,id,productType,buyNum,isDiscount,mCouponCode,mLaunchSource,mExtraData)
        }

        @JvmStatic
        fun launchActivity(context: Context, productName: String, price: String, productId: Long
                                   , productType: Int,buyNum:Int,isDiscount:Int,couponCode:String,launchSource: String?,extraData: String?) {
            // Only the exact text "0" opens WebViewActivity with the VIP prompt instead of the
            // checkout. For example, "0.00" does not match and goes on to payment.
            if (price.equals("0")) {
                WebViewActivity.launchActivity(context, context.getString(R.string.get_vip_privilege_prompt), UrlUtil.getShareToGetViPUrl())
                return
            }
            val intent = Intent(context, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            // Results are not collected on this path, so the flag-17 RESULT_OK reaches no caller.
            context.startActivity(intent)
        }


        @JvmStatic
        fun launchActivityForResult(activity: Activity, requestCode:Int, productName: String, price: String, productId: Long
                                    , productType: Int,buyNum:Int,isDiscount:Int,couponCode:String,launchSource: String?,extraData: String?) {
            // Uses the same free-price rule as launchActivity. In that case no result is delivered
            // for requestCode, because the web page is started without a request code.
            if (price.equals("0")) {
                WebViewActivity.launchActivity(activity, activity.getString(R.string.get_vip_privilege_prompt), UrlUtil.getShareToGetViPUrl())
                return
            }
            val intent = Intent(activity, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            // The caller receives RESULT_OK through onActivityResult when the screen gets activity
            // event 17.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
