/*
 * Keeps one process-wide copy of the remote app configuration and answers feature checks from it.
 * fetchAppConfig first restores the last saved JSON from preferences. It then requests the config
 * for this package, channel and version code, and on success replaces the in-memory copy and saves
 * it again. Until a config is loaded, payment and VIP checks report enabled, review mode reports
 * disabled, and the search keyword is empty.
 */
package com.elrebex.design.draft;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elrebex.design.AppContextHolder;
import com.elrebex.design.model.AppConfig;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.util.ChannelHelper;
import com.elrebex.design.util.PrefsUtils;
import com.google.gson.Gson;

//负责远程配置下载
public class AppConfigManager {
    private static AppConfigManager instance;
    private AppConfig appConfig = null;

    public synchronized static AppConfigManager getInstance() {
        if (instance == null)
            instance = new AppConfigManager();
        return instance;
    }

    /**
     * Only an explicit 0 turns the feature off. With enable_single_payment set to 1, or with no
     * config or no paycfg, the answer is true.
     */
    public boolean isSinglePaymentEnabled() {
        if (appConfig != null && appConfig.paycfg != null && appConfig.paycfg.enable_single_payment == 0)
            return false;
        return true;
    }

    public boolean isVipEnabled() {
        if (appConfig != null && appConfig.paycfg != null && appConfig.paycfg.enable_vip == 0)
            return false;
        return true;
    }

    public String getSearchKeyword() {
        if (appConfig != null && !TextUtils.isEmpty(appConfig.search_keyword))
            return appConfig.search_keyword;
        return "";
    }

    public void fetchAppConfig() {
        // Loading the saved copy first lets the getters answer from the last known config while
        // the request is pending or after it fails.
        String json = PrefsUtils.getString2("PREF_KEY_APP_CONFIG", "");
        if (!json.isEmpty()) {
            try {
                Gson gson = new Gson();
                //先加载缓存的配置
                appConfig = gson.fromJson(json, AppConfig.class);
            } catch (Exception e) {
                // A malformed saved string is only logged; appConfig keeps its previous value,
                // which is null on a first call.
                e.printStackTrace();
            }
        }
        int versionCode;
        try {
            String channel = ChannelHelper.getChannel();
            String packageName = AppContextHolder.getContext().getPackageName();
            versionCode = AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
            // The version code is sent as a decimal string, so 42 becomes "42".
            ApiManager.getInstance().getAppConfig(packageName, channel, String.valueOf(versionCode)).subscribe(new BaseApiObserver<BaseResponse<AppConfig>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();

                }

                @Override
                public void onSuccess(BaseResponse<AppConfig> response) {
                    // A failed response or a null result leaves both the in-memory config and the
                    // saved JSON unchanged.
                    if (response != null && response.isSucceed()) {
                        AppConfig config = response.getResult();
                        if (config != null) {
                            appConfig = config;
                            try {
                                Gson gson = new Gson();
                                //存储最新的配置
                                String json = gson.toJson(config);
                                if (!TextUtils.isEmpty(json))
                                    PrefsUtils.putString("PREF_KEY_APP_CONFIG", json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the package manager cannot find this app's own package; then no
            // request is made and only the cached config is used.
            e.printStackTrace();
        }
    }

    public boolean isExamineEnabled() {
        // Unlike the payment flags, this defaults to off: it is false with no config, and any
        // nonzero examine value turns it on.
        if (appConfig == null)
            return false;
        return appConfig.examine != 0;
    }
}
