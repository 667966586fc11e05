/*
 * Keeps one process-wide AppConfig that comes from the server and is cached as JSON in
 * preferences, and answers feature-flag and ad-ID queries from it. Call initialize first: it loads
 * the cached copy at once, then sends an asynchronous request whose successful response replaces
 * both the in-memory config and the cache. Until a config exists, each flag getter returns its own
 * fixed default, and each ad-ID getter returns a literal chosen by the app's package name. The
 * enable*Ad methods combine isExamine with the ID getters, so a server value of "-1" turns that ad
 * off.
 */
package com.elrebex.base.manager;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AppConfig;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.PreferenceUtil;
import com.google.gson.Gson;

public class AppConfigManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfigManager mInstance;

    /**
     * Stays null until cached JSON parses or a server response arrives, so every getter checks it
     * before reading any field.
     */
    private AppConfig mAppConfig = null;
    /**
     * Set at the end of initialize so repeated calls do nothing; only unInitialize clears it.
     */
    private boolean mIsInit = false;

    /**
     * Synchronized so that two threads making the first call at the same time still get one shared
     * instance.
     */
    public synchronized static AppConfigManager getInstance()
    {
        if(null == mInstance)
        {
            mInstance = new AppConfigManager();
        }

        return mInstance;
    }

    /**
     * Flags are stored as ints and any non-zero value means on, so 1 and -1 both give true and
     * only 0 gives false; with no config loaded this one reports off.
     */
    public boolean enableAI()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_ai != 0;
    }

    public boolean enableAIBackground()
    {
        if(null == mAppConfig)
        {
            // 默认全部开放
            return true;
        }

        return mAppConfig.enable_ai_background != 0;
    }

    public boolean enableAIEnhancer()
    {
        if(null == mAppConfig)
        {
            // 默认全部开放
            return true;
        }

        return mAppConfig.enable_ai_enhancer != 0;
    }

    /**
     * Like enableAI, this reports off until a config is loaded, unlike the background and enhancer
     * flags above, which default to on.
     */
    public boolean enableAIExpand()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_ai_expand != 0;
    }

    public boolean enableAIFilter()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_ai_filter != 0;
    }

    /**
     * 智能绘画开关
     *
     * @return boolean
     */
    public boolean enableAIPainting()
    {
        // With no config loaded, painting reports on.
        if(null == mAppConfig)
        {
            return true;
        }

        return mAppConfig.enable_ai_painting != 0;
    }

    /**
     * 智能去水印开关
     *
     * @return boolean
     */
    public boolean enableAIRemoveWmk()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_ai_remove_wmk != 0;
    }

    /**
     * 智能文案开关
     *
     * @return boolean
     */
    public boolean enableAIWriting()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_ai_writing != 0;
    }

    public boolean enableExtractMaterial() {
        if(null == mAppConfig)
        {
            // 默认全部开放
            return true;
        }

        return mAppConfig.enable_extract_material != 0;
    }

    /**
     * The ad is off in examine mode or when the server sends "-1" as the ID. With no config,
     * isExamine is false and the ID comes from the package fallback, so the ad reports on.
     */
    public Boolean enableGDTExitAd()
    {
        String appId = getGDTExitAdId();
        if(isExamine() || TextUtils.equals(appId, "-1"))
        {
            return false;
        }

        return true;
    }

    public Boolean enableGDTInterstitialAd()
    {
        String appId = getGDTInterstitialAdId();
        if(isExamine() || TextUtils.equals(appId, "-1"))
        {
            return false;
        }

        return true;
    }

    public Boolean enableGDTSplashAd()
    {
        String appId = getGDTSplashAdId();
        if(isExamine() || TextUtils.equals(appId, "-1"))
        {
            return false;
        }

        return true;
    }

    public boolean enableGuideVip() {
        if(null == mAppConfig)
        {
            // 默认全部开放
            return true;
        }

        return mAppConfig.enable_guide_vip != 0;
    }

    public boolean enableH5()
    {
        if(null == mAppConfig)
        {
            // 默认全开
            return true;
        }

        return mAppConfig.enable_h5 != 0;
    }

    /**
     * 去水印LOGO
     *
     * @return boolean
     */
    public boolean enableRemoveWmkLogo() {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_remove_wmk_logo != 0;
    }

    /**
     * Payment flags live in the nested paycfg object, and a missing paycfg is treated the same as
     * a missing config, so both report on.
     */
    public boolean enableSinglePayment() {
        if(null == mAppConfig || null == mAppConfig.paycfg)
        {
            // 默认全开
            return true;
        }

        return mAppConfig.paycfg.enable_single_payment != 0;
    }

    public boolean enableVip() {
        if(null == mAppConfig || null == mAppConfig.paycfg)
        {
            // 默认全开
            return true;
        }

        return mAppConfig.paycfg.enable_vip != 0;
    }

    public boolean enableVipUnlockPrompt()
    {
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.enable_vip_unlock_prompt != 0;
    }

    /**
     * An empty or missing server value counts as absent; the fallback compares the app's package
     * name with one fixed package name to choose between two literals.
     */
    public String getGDTAppId()
    {
        String packageName = BaseApplication.getDefaultApplication().getPackageName();
        if(null == mAppConfig || null == mAppConfig.adcfg || TextUtils.isEmpty(mAppConfig.adcfg.gdt_appid))
        {
            return TextUtils.equals(packageName, "com.dalnevel.poster") ? "GDT_APP_ID_POSTER_PLACEHOLDER" : "GDT_APP_ID_PLACEHOLDER";
        }

        return mAppConfig.adcfg.gdt_appid;
    }

    public String getGDTExitAdId()
    {
        String packageName = BaseApplication.getDefaultApplication().getPackageName();
        if(null == mAppConfig || null == mAppConfig.adcfg || TextUtils.isEmpty(mAppConfig.adcfg.gdt_ad_exit))
        {
            return TextUtils.equals(packageName, "com.dalnevel.poster") ? "GDT_EXIT_AD_ID_POSTER_PLACEHOLDER" : "GDT_EXIT_AD_ID_PLACEHOLDER";
        }

        return mAppConfig.adcfg.gdt_ad_exit;
    }

    public String getGDTInterstitialAdId()
    {
        String packageName = BaseApplication.getDefaultApplication().getPackageName();
        if(null == mAppConfig || null == mAppConfig.adcfg || TextUtils.isEmpty(mAppConfig.adcfg.gdt_ad_interstitial))
        {
            return TextUtils.equals(packageName, "com.dalnevel.poster") ? "GDT_INTERSTITIAL_AD_ID_POSTER_PLACEHOLDER" : "GDT_INTERSTITIAL_AD_ID_PLACEHOLDER";
        }

        return mAppConfig.adcfg.gdt_ad_interstitial;
    }

    public String getGDTSplashAdId()
    {
        String packageName = BaseApplication.getDefaultApplication().getPackageName();
        if(null == mAppConfig || null == mAppConfig.adcfg || TextUtils.isEmpty(mAppConfig.adcfg.gdt_ad_splash))
        {
            return TextUtils.equals(packageName, "com.dalnevel.poster") ? "GDT_SPLASH_AD_ID_POSTER_PLACEHOLDER" : "GDT_SPLASH_AD_ID_PLACEHOLDER";
        }

        return mAppConfig.adcfg.gdt_ad_splash;
    }


    /**
     * 搜索默认关键字
     *
     * @return String
     */
    public String getSearchKeyword()
    {
        // Returns an empty string rather than null, so callers can use the result without a null
        // check.
        if(null != mAppConfig && !TextUtils.isEmpty(mAppConfig.search_keyword))
        {
            return mAppConfig.search_keyword;
        }

        return "";
    }

    /**
     * 初始化
     */
    public void initialize(){

        // Later calls return here, so a second initialize neither re-reads the cache nor
        // re-requests.
        if(mIsInit)
        {
            return;
        }

        // 先获取本地的配置
        String json = PreferenceUtil.getString("PREF_KEY_APP_CONFIG", "");
        // The cached copy is parsed first, so the getters have values right away and still work
        // when the request below fails or is slow.
        if(!json.isEmpty())
        {
            try
            {
                mAppConfig = new Gson().fromJson(json, AppConfig.class);
            }
            catch (Exception e)
            {
                // A parse failure is only printed; mAppConfig keeps its previous value, which on
                // first start is null.
                e.printStackTrace();
            }
        }


        try
        {
            String channel = BaseApplication.getDefaultApplication().getChannelName();
            String packageName = BaseApplication.getDefaultApplication().getPackageName();
            // The version code comes from the app's own PackageInfo; a NameNotFoundException from
            // this lookup skips the request entirely.
            String versionCode = String.valueOf(BaseApplication.getDefaultApplication().getPackageManager().getPackageInfo(packageName, 0).versionCode);

            // The subscription is asynchronous: initialize returns before onResponse runs, so the
            // getters may still be serving the cached or default values.
            Api.getInstance().getAppConfig(packageName, channel, versionCode).subscribe(new ApiListener<BaseResponse<AppConfig>>()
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
                public void onResponse(BaseResponse<AppConfig> baseResponse)
                {
                    // Failed or empty responses leave both the in-memory config and the cache
                    // untouched.
                    if (null == baseResponse || !baseResponse.isSucceed())
                    {
                        return;
                    }

                    AppConfig appConfig = baseResponse.getResult();
                    if (null == appConfig)
                    {
                        return;
                    }

                    // Replaced in memory first, then re-serialized into preferences so that the
                    // next initialize starts from this copy.
                    mAppConfig = appConfig;

                    try
                    {
                        String json = new Gson().toJson(appConfig);
                        if (!TextUtils.isEmpty(json))
                        {
                            PreferenceUtil.putString("PREF_KEY_APP_CONFIG", json);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Set even when the lookup threw or the request has not finished, so a failed fetch is not
        // retried until unInitialize is called.
        mIsInit = true;
    }

    public boolean isExamine()
    {
        // Examine mode is off when no config is loaded.
        if(null == mAppConfig)
        {
            return false;
        }

        return mAppConfig.examine != 0;
    }

    public void unInitialize()
    {
        // Only the guard and the stored JSON are reset; the in-memory config stays, and a later
        // initialize finds an empty preference and keeps it until the server answers.
        mIsInit = false;

        PreferenceUtil.putString("PREF_KEY_APP_CONFIG", "");
    }

}
