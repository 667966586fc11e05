/*
 * Lazily created singleton that builds three OkHttp clients and three Retrofit services over the
 * DesignApi interface, then exposes one typed RxJava Observable per backend call. The cache client
 * adds device and app headers through HeaderInterceptor. The header client shares the same disk
 * cache and adds the same headers plus the login token. The token client has no cache, never sends
 * the token, and backs only the upgrade endpoints. Every Observable wrapper runs on the io
 * scheduler and delivers on the Android main thread. Upload helpers turn file paths into multipart
 * forms, and the download helpers derive one-off clients from the cache client to stream bodies
 * into a caller-supplied DownloadResponseBody.
 */
package com.elrebex.design.network;

import android.os.Build;
import android.text.TextUtils;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.util.UrlUtils;
import com.elrebex.design.util.DeviceUtils;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.base.model.AppConfig;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.design.model.VipComboContent;
import com.elrebex.base.model.VipDiscountContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.ShareUrlModel;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.user.UserCache;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.http.Query;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiManager {
    /**
     * Set on the first getInstance call and reset only by clearInstance.
     */
    private static ApiManager instance;
    private OkHttpClient tokenClient;
    private OkHttpClient headerClient;
    private OkHttpClient cacheClient;
    private Retrofit cacheRetrofit;
    private Retrofit headerRetrofit;
    private Retrofit updateRetrofit;
    /**
     * Backed by headerClient, so requests made through it carry the token header whenever one is
     * cached.
     */
    private DesignApi headerService;
    /**
     * Backed by cacheClient, so requests made through it carry device headers but never a token.
     */
    private DesignApi cachedService;
    /**
     * Backed by tokenClient and the upgrade base URL; only the two upgrade-check wrappers use it.
     */
    private DesignApi updateService;
    /**
     * Shared by both interceptors and filled lazily on the first request; if DeviceUtils yields an
     * empty value, it is fetched again on the next request.
     */
    private String userAgent;
    private String deviceId;

    /**
     * Double-checked creation under the class lock. After clearInstance, the next call builds a
     * fresh set of clients and services.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * initClients must run first, because each init*Service method creates its service only when
     * its Retrofit is already built.
     */
    private ApiManager() {
        initClients();
        initCacheService();
        initHeaderService();
        initUpdateService();
    }

    /**
     * Raw-typed Transformer used by every wrapper. Subscription work moves to the io scheduler,
     * and results reach subscribers on the main thread, where they can update views.
     */
    private Observable.Transformer applySchedulers() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private void initClients() {
        // From the constructor all three Retrofits are still null, so this guard never returns
        // early there.
        if (cacheRetrofit != null && headerRetrofit != null && updateRetrofit != null) {
            return;
        }
        HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (!TextUtils.isEmpty(message)) {
                    if (message.contains("http/1.1")) {
                        //格式化日志
                        message.replace("-->", "接口").replace("http/1.1", "");
                    }
                }
            }
        };
        // BODY level passes the headers and bodies of each request and response to the logger
        // above.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(logger);
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder cacheBuilder = new OkHttpClient.Builder();
        OkHttpClient.Builder headerBuilder = new OkHttpClient.Builder();
        OkHttpClient.Builder tokenBuilder = new OkHttpClient.Builder();

        //缓存
        File httpCacheDirectory = new File(DesignApplication.getInstance().getCacheDir(), "netCache");
        // 200 * 1024 * 1024 = 209,715,200 bytes under the "netCache" folder of the app cache dir.
        // This one Cache instance is given to both the cache client and the header client.
        Cache cache = new Cache(httpCacheDirectory, 200 * 1024 * 1024);

        // Logging is added as an application interceptor to the cache and header clients only; the
        // token client has none.
        cacheBuilder.addInterceptor(logInterceptor);
        headerBuilder.addInterceptor(logInterceptor);

        //cache client
        cacheBuilder.proxy(Proxy.NO_PROXY);
        cacheBuilder.retryOnConnectionFailure(true);
        cacheBuilder.connectTimeout(120, TimeUnit.SECONDS);
        cacheBuilder.readTimeout(120, TimeUnit.SECONDS);
        cacheBuilder.writeTimeout(120, TimeUnit.SECONDS);
        // As a network interceptor it runs for requests that actually go to the network, not for
        // responses served straight from the cache.
        cacheBuilder.addNetworkInterceptor(new HeaderInterceptor());
        cacheBuilder.cache(cache);
        cacheClient = cacheBuilder.build();

        //header cache client
        headerBuilder.proxy(Proxy.NO_PROXY);
        headerBuilder.retryOnConnectionFailure(true);
        headerBuilder.connectTimeout(120, TimeUnit.SECONDS);
        headerBuilder.readTimeout(120, TimeUnit.SECONDS);
        headerBuilder.writeTimeout(120, TimeUnit.SECONDS);
        // true makes this client attach the cached login token when one exists.
        headerBuilder.addNetworkInterceptor(new TokenInterceptor(true));
        headerBuilder.cache(cache);
        headerClient = headerBuilder.build();

        //token client 不设置网络缓存
        tokenBuilder.proxy(Proxy.NO_PROXY);
        tokenBuilder.retryOnConnectionFailure(true);
        tokenBuilder.connectTimeout(120, TimeUnit.SECONDS);
        tokenBuilder.readTimeout(120, TimeUnit.SECONDS);
        tokenBuilder.writeTimeout(120, TimeUnit.SECONDS);
        // false means this client sends device headers but never the token, and it has no disk
        // cache.
        tokenBuilder.addNetworkInterceptor(new TokenInterceptor(false));
        tokenClient = tokenBuilder.build();

        //RXJava Retrofit 缓存module
        Retrofit.Builder cacheRetrofitBuilder = new Retrofit.Builder();
        // The cache and header Retrofits share one base URL and differ only in the client, so the
        // same DesignApi method behaves differently depending on which service it is called
        // through.
        cacheRetrofitBuilder.baseUrl("https://api.service.example/api/");
        cacheRetrofitBuilder.client(cacheClient);
        cacheRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        cacheRetrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        cacheRetrofit = cacheRetrofitBuilder.build();

        //RXJava Retrofit带Token的module
        Retrofit.Builder headerRetrofitBuilder = new Retrofit.Builder();
        headerRetrofitBuilder.baseUrl("https://api.service.example/api/");
        headerRetrofitBuilder.client(headerClient);
        headerRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        headerRetrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        headerRetrofit = headerRetrofitBuilder.build();

        //RXJava Retrofit 升级的module
        Retrofit.Builder updateRetrofitBuilder = new Retrofit.Builder();
        // Upgrade calls use a separate base URL taken from UrlUtils.
        updateRetrofitBuilder.baseUrl(UrlUtils.getUpgradeApiUrl());
        updateRetrofitBuilder.client(tokenClient);
        updateRetrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        updateRetrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        updateRetrofit = updateRetrofitBuilder.build();
    }

    /**
     * If the Retrofit was not built, the service stays null.
     */
    private void initHeaderService() {
        if (headerRetrofit != null) {
            headerService = headerRetrofit.create(DesignApi.class);
        }
    }

    private void initCacheService() {
        if (cacheRetrofit != null) {
            cachedService = cacheRetrofit.create(DesignApi.class);
        }
    }

    private void initUpdateService() {
        if (updateRetrofit != null) {
            updateService = updateRetrofit.create(DesignApi.class);
        }
    }

    /**
     * Token-bearing call; the uniqueCode identifies a cut-image job started through
     * uploadCutImage.
     */
    public Observable<BaseResponse<CutImageResultModel>> getCutImageResult(String uniqueCode) {
        return headerService.getCutImageResult(uniqueCode).compose(applySchedulers());
    }

    /**
     * Catalogue reads like this one go through the cached service, which sends no token header.
     */
    public Observable<BaseListResponse<EditStyleTag>> getEditStyleTags(int templateType) {
        return cachedService.listAllStyleTags(templateType).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditStyleContent>> getEditStyleContents(long styleTagId, int page, int pageSize) {
        return cachedService.listStylesByTag(styleTagId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditStyleContent>> getEditStyleList(int page, int pageSize) {
        return cachedService.listCutImageStyles(page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditWatermarkContent>> getEditWatermarks(long watermarkTagId, int page, int pageSize) {
        return cachedService.listWatermarkTemplatesByTag(watermarkTagId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategories(int page, int pageSize) {
        return cachedService.listHomeCategories(page, pageSize).compose(applySchedulers());
    }

    public DesignApi getHeaderService() {
        return headerService;
    }

    /**
     * Template lists in this group go through the header service, so the logged-in token is sent
     * when present.
     */
    public Observable<BaseListResponse<DesignTemplateContent>> getTemplateContentList(int categoryId, int type, int page, int pageSize) {
        return headerService.listRecommendTemplatesBySize(categoryId, type, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getDesignTemplateContents(long categoryId, int page, int pageSize) {
        return headerService.listRecommendTemplatesById(categoryId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse<TemplateModel>> getTemplateModel(long templateId, int page, int pageSize) {
        // Goes through the cached service with a fixed first argument of 2 ahead of the caller's
        // id and paging values.
        return cachedService.listRecommendTemplates(2, templateId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse<ShareUrlModel>> getShareUrl(long templateId, int shareScene) {
        return headerService.getShareUrl(templateId, shareScene).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> getTemplateCategoryGroups(int page, int pageSize) {
        return cachedService.listTemplateCategoryGroups(page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoriesByGroup(long groupId, int page, int pageSize) {
        return cachedService.listTemplateCategories(groupId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse<DesignTemplateContent>> getTemplateDetail(long templateId) {
        return headerService.getTemplateDetail(templateId).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateDimension>> getTemplateDimensions(int page, int pageSize) {
        return cachedService.listCommonTemplates(page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getTemplateContentsOf(long categoryId, int page, int pageSize) {
        return cachedService.listTemplatesByTag(categoryId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> searchTemplatesByTag(long tagId, int type, int page, int width, int height) {
        // The parameter order differs from the service method: this wrapper takes (tagId, type,
        // page, width, height) and passes them on as (tagId, width, height, page, type).
        return cachedService.listTemplatesByTagAndSize(tagId, width, height, page, type).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> searchTemplates(String keyword, int page, int pageSize, int type) {
        return cachedService.searchTemplates(keyword, page, pageSize, type).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateSearchInfo>> getSearchSuggestions(String keyword) {
        return cachedService.listSearchKeywords(keyword).compose(applySchedulers());
    }

    public Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(String name) {
        return cachedService.getTypefaceDetailByName(name).compose(applySchedulers());
    }

    public Observable<BaseListResponse<TypefaceDetail>> getTypefaces(int page, int pageSize) {
        return cachedService.listTypefaceDetails(page, pageSize).compose(applySchedulers());
    }

    /**
     * codes is passed through unchanged as one string.
     */
    public Observable<BaseListResponse<VideoTemplateContent>> getVideoTemplates(String codes) {
        return headerService.getVideosByIds(codes).compose(applySchedulers());
    }

    public Observable<BaseResponse<VipDiscountContent>> getVipDiscount() {
        return headerService.getVipDiscountActivity().compose(applySchedulers());
    }

    public Observable<BaseListResponse<VipComboContent>> getVipCombos(int type) {
        return headerService.listVipPrices(type).compose(applySchedulers());
    }

    public Observable<BaseResponse<DesignWorksContent>> getWorksDetail(long userWorksId) {
        return headerService.getUserWorksDetail(userWorksId).compose(applySchedulers());
    }

    /**
     * The device id is read from DeviceUtils on each call and sent as an argument, separate from
     * the "ua" header that TokenInterceptor adds.
     */
    public Observable<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpdate(String channel, String packageName, int versionCode, int platform) {
        String deviceId = DeviceUtils.getDeviceId();
        return updateService.checkAppUpgrade(channel, packageName, versionCode, platform, deviceId).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignWorksContent>> getWorksList(int page, int pageSize) {
        return headerService.listUserWorks(page, pageSize).compose(applySchedulers());
    }

    /**
     * Same upgrade client as checkAppUpdate, so no token is sent.
     */
    public Observable<BaseResponseAppUpdate<Integer>> checkUpdateCode(String channel, String packageName, int type) {
        String deviceId = DeviceUtils.getDeviceId();
        return updateService.confirmAppUpgrade(channel, packageName, type, deviceId).compose(applySchedulers());
    }

    /**
     * Sent through the cached service, whose client adds device headers but never a token.
     */
    public Observable<BaseResponse<LoginUserInfo>> loginByFlashToken(@Query("flashToken") String flashToken) {
        return cachedService.loginWithFlashToken(flashToken).compose(applySchedulers());
    }

    public Observable<BaseResponse> logout() {
        return headerService.logout().compose(applySchedulers());
    }

    /**
     * Only drops the static reference. Callers that still hold the old instance keep using its
     * clients, and the next getInstance call builds new ones.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * The file part is added only when the path is non-empty and the file exists; otherwise the
     * form carries just userWorksId and title.
     */
    public Observable<BaseResponse<DesignSaveResult>> saveDesign(long userWorksId, String filePathName, String filename) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("userWorksId", String.valueOf(userWorksId));
        builder.addFormDataPart("title", filename);
        if (!TextUtils.isEmpty(filePathName)) {
            File file = new File(filePathName);
            if (file.exists()) {
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return headerService.saveDesign(builder.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse> addDesignCollect(int type, long id) {
        return headerService.addCollect(type, id).compose(applySchedulers());
    }

    public Observable<BaseResponse> removeDesignCollect(int type, long id) {
        return headerService.deleteCollect(type, id).compose(applySchedulers());
    }

    public Observable<BaseResponse> reportTemplateUse(long templateId) {
        return headerService.reportTemplateUse(templateId).compose(applySchedulers());
    }

    public Observable<BaseResponse> renameWorks(long userWorksId, String title) {
        return headerService.updateUserWorksTitle(userWorksId, title).compose(applySchedulers());
    }

    public Observable<BaseResponse> deleteDesign(long userWorksId) {
        return headerService.deleteUserWorks(userWorksId).compose(applySchedulers());
    }

    /**
     * No empty check is made on the path. A null path makes new File throw NullPointerException,
     * and a missing file sends only the mode and type fields.
     */
    public Observable<BaseResponse<CutImageResponse>> uploadCutImage(String filePathName) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("mode", "2");
        builder.addFormDataPart("type", "1");
        File file = new File(filePathName);
        if (file.exists()) {
            builder.addFormDataPart("imageFile", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }

        return headerService.cutImage(builder.build()).compose(applySchedulers());
    }

    /**
     * A teamId of -1 leaves out the teamId field. Each existing path becomes one more "files"
     * part, and missing files are skipped silently, so an empty list sends only the ids.
     */
    public Observable<BaseListResponse<String>> uploadMomentImages(long momentId, long teamId, List<String> coverUrlList) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("momentId", String.valueOf(momentId));
        if(teamId != -1) {
            builder.addFormDataPart("teamId", String.valueOf(teamId));
        }
        for (String filePathName : coverUrlList) {
            File file = new File(filePathName);
            if (file.exists()) {
                builder.addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return headerService.uploadMomentResource(builder.build()).compose(applySchedulers());
    }

    /**
     * teamImagesId is sent under the field name "teamAlbumId". Paths whose files are missing are
     * skipped, as in uploadMomentImages.
     */
    public Observable<BaseResponse> uploadTeamAlbumImages(long teamId, long teamImagesId, List<String> coverUrlList) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("teamId", String.valueOf(teamId));
        builder.addFormDataPart("teamAlbumId", String.valueOf(teamImagesId));
        for (String filePathName : coverUrlList) {
            File file = new File(filePathName);
            if (file.exists()) {
                builder.addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return headerService.uploadTeamAlbumPhotos(builder.build()).compose(applySchedulers());
    }

    /**
     * worksTitle is sent as the "fileName" field, and the body goes to uploadVideoImage. The file
     * part is added only when the path is non-empty and the file exists.
     */
    public Observable<BaseResponse> uploadTemplate(String uuid, long templateId, String worksTitle, String filePathName) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("uuid", uuid);
        builder.addFormDataPart("templateId", String.valueOf(templateId));
        builder.addFormDataPart("fileName", worksTitle);
        if (!TextUtils.isEmpty(filePathName)) {
            File file = new File(filePathName);
            if (file.exists()) {
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return headerService.uploadVideoImage(builder.build()).compose(applySchedulers());
    }

    /**
     * Calls the same deleteUserWorks endpoint as deleteDesign and passes templateId as the works
     * id.
     */
    public Observable<BaseResponse> deleteTemplate(long templateId) {
        return headerService.deleteUserWorks(templateId).compose(applySchedulers());
    }

    public Observable<BaseResponse> destroyUserData() {
        return headerService.destroyUserData().compose(applySchedulers());
    }

    /**
     * Builds a per-call client from cacheClient, keeping its interceptors and cache and adding one
     * that swaps each response body for the caller's DownloadResponseBody. Reads from the body
     * therefore pass through that object, which is also the enqueue callback. The returned Call
     * can be cancelled by the caller.
     */
    public Call<ResponseBody> downloadFile(String fileUrl, DownloadResponseBody body) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // setResponseBody must come before the wrapper is installed, so that the caller's
                // object has a real body to read from.
                body.setResponseBody(originalResponse.body());
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(body);
                return builder.build();
            }
        };

        // newBuilder keeps the shared client untouched; the extra interceptor exists only on this
        // download client.
        OkHttpClient.Builder downLoadClientBuilder = cacheClient.newBuilder();
        downLoadClientBuilder.addInterceptor(interceptor);
        OkHttpClient downloadClient = downLoadClientBuilder.build();

        Retrofit.Builder downloadRetrofitBuilder = cacheRetrofit.newBuilder();
        downloadRetrofitBuilder.client(downloadClient);
        Retrofit downloadRetrofit = downloadRetrofitBuilder.build();

        DesignApi downloadService = downloadRetrofit.create(DesignApi.class);
        Call<ResponseBody> call = downloadService.downloadUrl(fileUrl);
        call.enqueue(body);
        return call;
    }

    /**
     * Same per-call client and body wrapping as downloadFile, applied to an image URL.
     */
    public Call<ResponseBody> downloadImage(String url, DownloadResponseBody body) {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                body.setResponseBody(originalResponse.body());
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(body);
                return builder.build();
            }
        };

        OkHttpClient.Builder downLoadClientBuilder = cacheClient.newBuilder();
        downLoadClientBuilder.addInterceptor(interceptor);
        OkHttpClient downloadClient = downLoadClientBuilder.build();

        Retrofit.Builder downloadRetrofitBuilder = cacheRetrofit.newBuilder();
        downloadRetrofitBuilder.client(downloadClient);
        Retrofit downloadRetrofit = downloadRetrofitBuilder.build();

        DesignApi downloadService = downloadRetrofit.create(DesignApi.class);
        Call<ResponseBody> call = downloadService.downloadUrl(url);
        call.enqueue(body);
        return call;
    }

    public Observable<BaseResponse<ExtractMaterialContent>> getExtractMaterials(String content, int page, int pageSize) {
        return headerService.grabMaterialFromContent(content, page, pageSize).compose(applySchedulers());
    }

    /**
     * The device model from Build.MODEL is always sent as detail info. The attachment is added
     * only when the path is non-empty and the file exists, and the raw ResponseBody is returned
     * without parsing.
     */
    public Observable<ResponseBody> submitFeedback(String content, String phone, String path) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("feedBackContent", content);
        builder.addFormDataPart("feedBackContact", phone);
        builder.addFormDataPart("feedBackDetailInfo", Build.MODEL);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return headerService.sendFeedback(builder.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<DesignIDDetail>> getDesignIdDetail(int minimumNumber) {
        return headerService.generateDesignId(minimumNumber).compose(applySchedulers());
    }

    /**
     * The token is passed as an explicit argument here, in addition to any token header the header
     * client adds.
     */
    public Observable<BaseResponse<VideoTemplateContent>> getVideoTemplateDetail(String token, long designId, String designName, String templateCode, String templateRatio) {
        return headerService.generateVideo(token, designId, designName, templateCode, templateRatio).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditWatermarkTag>> getWatermarkTags() {
        return cachedService.listAllWatermarkTags().compose(applySchedulers());
    }

    /**
     * Returns the cached service, so calls made through it carry no token header.
     */
    public DesignApi getAccountService() {
        return cachedService;
    }

    /**
     * Adds the shared device and app headers to each request, plus the login token when one is
     * cached and needToken was true.
     */
    public class TokenInterceptor implements Interceptor {
        private final boolean needToken;

        public TokenInterceptor(boolean needToken) {
            this.needToken = needToken;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // The token is read on every request, so a login or logout takes effect on the next
            // call without rebuilding the client.
            String token = UserCache.getInstance().getToken();

            if (TextUtils.isEmpty(userAgent)) {
                userAgent = DeviceUtils.getUserAgent();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtils.getDeviceId();
            }

            String packageName = DesignApplication.getAppContext().getPackageName();
            String channel = DesignApplication.getInstance().getChannelName();

            Request.Builder headerBuilder = chain.request().newBuilder();

            // Removing first means the addHeader calls below leave one User-Agent and one deviceId
            // header instead of appending to values already on the request.
            headerBuilder.removeHeader("User-Agent");
            headerBuilder.removeHeader("deviceId");

            // The "ua" header carries the DeviceUtils device id, while the "deviceId" header below
            // carries the stored push token, or an empty string when none is saved.
            headerBuilder.header("ua", deviceId);
            headerBuilder.addHeader("User-Agent", userAgent);
            headerBuilder.addHeader("deviceId", PrefsUtils.getString2("PREF_PUSH_DEVICE_TOKEN", ""));
            // versionCode is a fixed string and is not read from the installed package.
            headerBuilder.addHeader("versionCode", "191");
            headerBuilder.addHeader("platform", "android");
            headerBuilder.addHeader("packageName", packageName);
            headerBuilder.addHeader("channel", channel);

            // header() replaces any token already on the request. Without needToken, or with no
            // cached token, the request goes out with no token header added.
            if (needToken && !TextUtils.isEmpty(token)) {
                headerBuilder.header("token", token);
            }
            Request request = headerBuilder.build();
            return chain.proceed(request);
        }
    }

    public Observable<BaseResponse<AppConfig>> getAppConfig(String channel, String packageName, String versionName) {
        // The fourth argument is a fixed string and is not derived from the caller's values.
        return cachedService.getAppConfig(channel, packageName, versionName, "zh-cn-v1").compose(applySchedulers());
    }

    public Observable<BaseListResponse<BannerContent>> getBanners() {
        return cachedService.listBanners().compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignCollectContent>> getCollectList(int page, int pageSize) {
        return headerService.listCollects(page, pageSize).compose(applySchedulers());
    }

    /**
     * Adds the same device and app headers as TokenInterceptor but never a token. It also does not
     * remove an existing deviceId header first, so one already on the request stays alongside the
     * added one.
     */
    public class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = DeviceUtils.getUserAgent();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtils.getDeviceId();
            }
            String packageName = DesignApplication.getAppContext().getPackageName();
            String channel = DesignApplication.getInstance().getChannelName();

            Request.Builder headerBuilder = chain.request().newBuilder();

            // header() replaces any existing "ua" value; the removeHeader and addHeader pair keeps
            // a single User-Agent.
            headerBuilder.header("ua", deviceId);
            headerBuilder.removeHeader("User-Agent");
            headerBuilder.addHeader("User-Agent", userAgent);
            headerBuilder.addHeader("deviceId", PrefsUtils.getString2("PREF_PUSH_DEVICE_TOKEN", ""));
            headerBuilder.addHeader("versionCode", "191");
            headerBuilder.addHeader("platform", "android");
            headerBuilder.addHeader("packageName", packageName);
            headerBuilder.addHeader("channel", channel);
            Request request = headerBuilder.build();
            return chain.proceed(request);
        }
    }
}
