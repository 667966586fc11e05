/*
 * Wraps each server endpoint the app uses in a method that builds its arguments, calls ApiService
 * and passes the result through schedule. One lazily made instance owns an OkHttp client whose
 * interceptor adds app and device headers plus the login token, read fresh on every request.
 * Multipart uploads are built with form, addText and addFile, which drop null texts and missing
 * files, and JSON bodies go through json. A second ApiService on the same client serves the update
 * check from its own base URL, and downLoadFile derives a one-off client to report progress.
 * release discards the instance so the next getInstance rebuilds everything from current settings.
 */
package com.elrebex.base.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.model.AIUploadResult;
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
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.ShareUrlModel;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LanguageUtils;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's access to its server: ApiService over one OkHttp client that adds the app headers and
 * the login token. Each Observable here runs on the io scheduler and reports on the main thread.
 * The base URL is the PREF_BASE_URL setting (written by SettingsActivity's server switch), else the
 * release server of this version. With PREF_TEST_MODE on, the update check goes to the same host.
 */
public class Api {
    /**
     * Null until the first getInstance and again after release; it is read outside the lock first
     * so that later calls skip locking.
     */
    private static Api mInstance;

    /**
     * Both services share this client, and downLoadFile derives its client from it, so the header
     * interceptor and the timeouts apply to downloads too.
     */
    private final OkHttpClient mClient;
    /**
     * Kept so that downLoadFile and the update service can derive builders from it with the same
     * converter, call adapter and callback executor.
     */
    private final Retrofit mRetrofit;
    private final ApiService mApiService;
    /**
     * It has the same client and converters as mApiService but its own base URL, fixed when the
     * instance is built; only AppUpdate and AppUpdateConfirm use it.
     */
    private final ApiService mAppUpdateService;
    // Sent as the "ua" header: the device id, or the visitor ua set before a visitor login.
    private String mUa;

    /**
     * The check without the lock keeps the common case cheap, and the second check inside the lock
     * stops two threads that both saw null from building two instances, each with its own client.
     */
    public static Api getInstance() {
        if (mInstance == null) {
            synchronized (Api.class) {
                if (mInstance == null) {
                    mInstance = new Api();
                }
            }
        }
        return mInstance;
    }

    private Api() {
        // Read once here; setmUa later replaces it, but a new instance made after release starts
        // again from the device id.
        mUa = PhoneUtil.getDeviceId();
        // Uploads and AI requests can be slow, so reads and writes get 120 seconds against 60 to
        // connect.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(this::addHeaders)
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash, so a stored value must
        // keep its trailing slash or building throws IllegalArgumentException.
        String baseUrl = PreferenceUtil.getString("PREF_BASE_URL", "");
        if (TextUtils.isEmpty(baseUrl)) {
            // An empty or unset setting falls back by edition: the overseas build takes
            // RELEASE_URL_FOREIGN, and any other build takes RELEASE_URL.
            baseUrl = BaseApplication.getDefaultApplication().isOverseasVersion() ? ApiService.RELEASE_URL_FOREIGN : ApiService.RELEASE_URL;
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mClient)
                // Call callbacks on the main thread, as Retrofit does by itself on an Android VM
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mApiService = mRetrofit.create(ApiService.class);
        // In test mode the update host is the chosen server's root: resolve("/") keeps the scheme,
        // host and port and drops the path, so a base whose path is /a/b/ yields the same host
        // with path /.
        String appUpdateUrl = PreferenceUtil.getBoolean("PREF_TEST_MODE", false) ? HttpUrl.get(baseUrl).resolve("/").toString() : ApiService.APP_UPDATE_RELEASE_URL;
        // newBuilder copies the client, converter, call adapter and callback executor, replacing
        // only the base URL.
        mAppUpdateService = mRetrofit.newBuilder().baseUrl(appUpdateUrl).build().create(ApiService.class);
    }

    /**
     * Runs for every request of mClient and of any client derived from it, so values changed in
     * settings or in UserCache take effect from the next request on.
     */
    private Response addHeaders(okhttp3.Interceptor.Chain chain) throws IOException {
        BaseApplication app = BaseApplication.getDefaultApplication();
        String channel = app.getChannelName();
        // header() replaces any header of the same name that an ApiService annotation set, and a
        // null channel goes out as an empty string.
        Request.Builder builder = chain.request().newBuilder()
                .header("ua", mUa)
                .header("User-Agent", PhoneUtil.getUserAgent())
                .header("deviceId", PreferenceUtil.getString("PREF_PUSH_DEVICE_TOKEN", ""))
                .header("versionCode", String.valueOf(PhoneUtil.getAppVersionCode()))
                .header("platform", "android")
                .header("packageName", app.getPackageName())
                .header("channel", channel == null ? "" : channel);
        // Without a token the header is left out rather than sent empty, so logged-out requests
        // carry no token field at all.
        String token = UserCache.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }

    /**
     * Drops this instance, so the next getInstance() reads the server settings again.
     */
    public void release() {
        // Locking on the class pairs this with getInstance. Callers still holding the old instance
        // keep using its client and services, and a ua set through setmUa must be set again on the
        // new instance.
        synchronized (Api.class) {
            mInstance = null;
        }
    }

    /**
     * Exposes the main service for endpoints that have no wrapper here; its observables do not
     * pass through schedule, so callers choose the threads themselves.
     */
    public ApiService getApiService() {
        return mApiService;
    }

    /**
     * Applies from the next request on, since addHeaders and the update calls read mUa each time;
     * it does not survive release.
     */
    public void setmUa(String ua) {
        mUa = ua;
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        // Retrofit's RxJava observables are cold: the request runs when subscribed, on an io
        // thread, and each new subscription sends it again. Results and errors arrive on the main
        // thread, so subscribers may touch views.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static MultipartBody.Builder form() {
        // FORM sets the content type to multipart/form-data. OkHttp's build() throws
        // IllegalStateException when no part was added, so a call whose fields are all null or
        // missing throws at call time, before any Observable exists.
        return new MultipartBody.Builder().setType(MultipartBody.FORM);
    }

    /** A null value is left out. */
    private static void addText(MultipartBody.Builder builder, String name, String value) {
        // An empty string is still sent as a part; only null is dropped.
        if (value != null) {
            builder.addFormDataPart(name, value);
        }
    }

    /** An empty path or a missing file is left out. */
    private static void addFile(MultipartBody.Builder builder, String name, String path) {
        // The existence check happens now, but the file is read only when the body is written, so
        // a file deleted in between makes the request fail then. A skipped file gives no error:
        // the request simply lacks that part.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The part's filename is the file's own name, and its content type is
                // multipart/form-data rather than an image type.
                builder.addFormDataPart(name, file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
    }

    private static RequestBody json(Object content) {
        // Gson writes a JsonObject as it stands and any other object by its fields.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(content));
    }

    /** Ids joined with commas, the form in which userWorksId carries several works. */
    private static String joinIds(List<Long> ids) {
        // For [3, 7, 9] the result is "3,7,9", and an empty list gives an empty string.
        return TextUtils.join(",", ids);
    }

    /******************************** 账号 *********************************/

    public Observable<BaseResponse> logout() {
        return schedule(mApiService.logout());
    }

    public Observable<BaseResponse> processCdkey(String code) {
        return schedule(mApiService.processCdkey(code));
    }

    public Observable<BaseResponse<LoginUserInfo>> thirdPartyLoginV2(String userInfo, String source) {
        return schedule(mApiService.thirdPartyLoginV2(userInfo, source));
    }

    public Observable<BaseResponse<LoginUserInfo>> localPhoneLogin(String flashToken) {
        return schedule(mApiService.localPhoneLogin(flashToken));
    }

    public Observable<BaseResponse<UserInfo>> emailPasswordLogin2(String email, String password) {
        return schedule(mApiService.emailPasswordLogin2(email, password));
    }

    public Observable<BaseResponse> bindThirdPlatform(String userInfo, String source, int isVisitor) {
        // ApiService takes source before userInfo, the reverse of this method's order.
        return schedule(mApiService.bindThirdPlatform(source, userInfo, isVisitor));
    }

    public Observable<BaseResponse> destroyUserData() {
        return schedule(mApiService.destroyUserData());
    }

    public Observable<BaseResponse<InviteCodeResponse>> getInviteCode() {
        return schedule(mApiService.getInviteCode2());
    }

    public Observable<BaseResponse<InviteCodeResponse>> createInviteCode() {
        return schedule(mApiService.createInviteCode2());
    }

    public Observable<BaseResponse<UserBusinessInfo>> getBusinessInfo() {
        return schedule(mApiService.getBusinessInfo());
    }

    /**
     * Each null argument is left out, so one call changes only the fields it is given. The logo and
     * qrcode arguments are local image paths, uploaded as files.
     */
    public Observable<BaseResponse> saveBusinessInfo(String brand, String company, String logoPath, String qrcodePath, String personName,
                                                     String address, String mobile, String areaCode, String telephone, String website,
                                                     String email, String wechat, String qq) {
        MultipartBody.Builder builder = form();
        addText(builder, "brand", brand);
        addText(builder, "company", company);
        // A logo or qrcode path that does not exist is dropped like a null text, without any
        // error.
        addFile(builder, "logo", logoPath);
        addFile(builder, "qrcode", qrcodePath);
        addText(builder, "personName", personName);
        addText(builder, "address", address);
        addText(builder, "mobile", mobile);
        addText(builder, "areaCode", areaCode);
        addText(builder, "telephone", telephone);
        addText(builder, "website", website);
        addText(builder, "email", email);
        addText(builder, "wechat", wechat);
        addText(builder, "qq", qq);
        return schedule(mApiService.saveBusinessInfo(builder.build()));
    }

    public Observable<BaseResponse> clearBusinessInfo() {
        return schedule(mApiService.clearBusinessInfo());
    }

    /******************************** 应用 *********************************/

    public Observable<BaseResponseAppUpdate<AppUpdateModel>> AppUpdate(String packageName, String channel, int versionCode, int forceUpgrade) {
        // Goes through the update service and passes mUa as a parameter as well as in the ua
        // header.
        return schedule(mAppUpdateService.getAppUpdateInfo(packageName, channel, versionCode, forceUpgrade, mUa));
    }

    public Observable<BaseResponseAppUpdate<Integer>> AppUpdateConfirm(String packageName, String channel, int versionCode) {
        // Uses the same service, ua and identifying arguments as AppUpdate, without the force
        // flag.
        return schedule(mAppUpdateService.getAppUpdateInfoConfirm(packageName, channel, versionCode, mUa));
    }

    /**
     * Downloads url into the listener's file. The listener wraps the body to report progress and
     * receives the result; the returned call can cancel it.
     */
    public Call<ResponseBody> downLoadFile(String url, ApiDownloadListener listener) {
        // A network interceptor sees the bytes as they arrive, so the listener wraps the raw body
        // and is itself returned as the response body. The listener therefore serves both as a
        // ResponseBody and as the Call's callback. Network interceptors run once per network
        // response, so a redirect calls setProgressResponseBody again for the final response.
        OkHttpClient client = mClient.newBuilder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            listener.setProgressResponseBody(response.body());
            return response.newBuilder().body(listener).build();
        }).build();
        // A Retrofit built per download keeps the progress interceptor off the shared client, and
        // a client made by newBuilder shares mClient's connection pool and dispatcher.
        Call<ResponseBody> call = mRetrofit.newBuilder().client(client).build().create(ApiService.class).downLoadFile(url);
        // enqueue runs the request on OkHttp's dispatcher, and the listener's callbacks arrive on
        // the main thread through the callbackExecutor set in the constructor; cancel() on the
        // returned call stops it.
        call.enqueue(listener);
        return call;
    }

    public Observable<BaseResponse<AppConfig>> getAppConfig(String pkgName, String channel, String ver) {
        // The app language is added here, so callers pass only the package, channel and version.
        return schedule(mApiService.getAppConfig(pkgName, channel, ver, LanguageUtils.getAppLanguage()));
    }

    public Observable<BaseListResponse<BannerContent>> getBannerList() {
        return schedule(mApiService.getBannerList());
    }

    public Observable<BaseResponse<ShareUrlModel>> getShareUrl(long materialId, int type) {
        return schedule(mApiService.getShareUrl(materialId, type));
    }

    /**
     * The zip path may be null: then only the texts are sent.
     */
    public Observable<ResponseBody> feedBack(String content, String contact, String zipPath) {
        MultipartBody.Builder builder = form();
        addText(builder, "feedBackContent", content);
        addText(builder, "feedBackContact", contact);
        // The device model goes with every feedback as its detail info.
        addText(builder, "feedBackDetailInfo", Build.MODEL);
        addFile(builder, "file", zipPath);
        return schedule(mApiService.feedBack(builder.build()));
    }

    public Observable<BaseListResponse<VipComboContent>> getVipPriceList(int type, int isDiscount) {
        return schedule(mApiService.getVipPriceList(type, isDiscount));
    }

    public Observable<BaseResponse<VipComboContent>> getTotalPayPrice(long productId, int productType, int buyNum, String couponCode, int isDiscount) {
        return schedule(mApiService.getTotalPayPrice(productId, productType, buyNum, couponCode, isDiscount));
    }

    /******************************** 模板 *********************************/

    public Observable<BaseListResponse<DesignTemplateCategory>> getHomeTemplateCategoryList(int page, int size, boolean isFirst) {
        // The boolean goes out as 1 or 0.
        return schedule(mApiService.getHomeTemplateCategoryList(page, size, isFirst ? 1 : 0));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplateListV2(long templateId, int page, int size) {
        return schedule(mApiService.getRecommendTemplateListV2(templateId, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplateListV2(int width, int height, int page, int size) {
        return schedule(mApiService.getRecommendTemplateListV2(width, height, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getPosterSpliceTemplateList(int spliceImgCount, int page, int size) {
        // The first ApiService argument is fixed at 1; callers choose only the image count and the
        // page.
        return schedule(mApiService.getPosterSpliceTemplateList(1, spliceImgCount, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> getTemplateCategoryGroupList(int page, int size) {
        return schedule(mApiService.getTemplateCategoryGroupList(page, size));
    }

    public Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoryList(long groupId, int page, int size) {
        return schedule(mApiService.getTemplateCategoryList(groupId, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateSearchInfo>> getTemplateSearchList(String keyword) {
        return schedule(mApiService.getTemplateSearchList(keyword));
    }

    public Observable<BaseResponse<DesignTemplateContent>> getTemplateDetailV2(long templateId) {
        return schedule(mApiService.getTemplateDetailV2(templateId));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getTemplateListV2(long tagId, int width, int height, int page, int size) {
        return schedule(mApiService.getTemplateListV2(tagId, width, height, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getTemplateListV2(String keyword, int fuzzySearch, int page, int size) {
        return schedule(mApiService.getTemplateListV2(keyword, fuzzySearch, page, size));
    }

    public Observable<BaseListResponse<EditGridSpliceTag>> getGridSpliceTemplateTagList() {
        return schedule(mApiService.getGridSpliceTemplateTagList());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getGridSpliceTemplateListByTagId(long tagId, int imageCount, int page, int size) {
        return schedule(mApiService.getGridSpliceTemplateListByTagId(tagId, imageCount, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getAllGridSpliceTemplateList(int imageCount, int page, int size) {
        return schedule(mApiService.getAllGridSpliceTemplateList(imageCount, page, size));
    }

    public Observable<BaseResponse<DesignTemplateContent>> getDefaultSpliceTemplateDetail(int type, int imageCount) {
        return schedule(mApiService.getDefaultSpliceTemplateDetail(type, imageCount));
    }

    public Observable<BaseListResponse<DesignTemplateDimension>> getTemplateDimensionList(int page, int size, String cate) {
        return schedule(mApiService.getTemplateDimensionList(page, size, cate));
    }

    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> getH5TemplateCategoryGroupList(int page, int size) {
        return schedule(mApiService.getH5TemplateCategoryGroupList(page, size));
    }

    public Observable<BaseListResponse<DesignTemplateCategory>> getH5TemplateCategoryList(long groupId, int page, int size) {
        return schedule(mApiService.getH5TemplateCategoryList(groupId, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(long tagId, int page, int size) {
        return schedule(mApiService.getH5TemplateList(tagId, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(long tagId, int width, int height, int page, int size) {
        return schedule(mApiService.getH5TemplateList(tagId, width, height, page, size));
    }

    public Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(String keyword, int fuzzySearch, int page, int size) {
        return schedule(mApiService.getH5TemplateList(keyword, fuzzySearch, page, size));
    }

    public Observable<BaseResponse<DesignTemplateContent>> getH5TemplateDetail(long templateId) {
        return schedule(mApiService.getH5TemplateDetail(templateId));
    }

    public Observable<BaseResponse<H5DesignUrl>> getH5DesignUrl(long templateId, String code) {
        return schedule(mApiService.getH5DesignUrl(templateId, code));
    }

    public Observable<BaseResponse<H5ShareUrl>> getH5ShareUrl(long templateId, String code) {
        return schedule(mApiService.getH5ShareUrl(templateId, code));
    }

    public Observable<BaseResponse<H5MessageInfo>> getH5MessageUrl(String code) {
        return schedule(mApiService.getH5MessageUrl(code));
    }

    public Observable<BaseResponse<H5UrlInfo>> uploadH5Image(String code, String path) {
        MultipartBody.Builder builder = form();
        // A null code or a missing file is dropped like any other form field.
        addText(builder, "code", code);
        addFile(builder, "file", path);
        return schedule(mApiService.uploadH5Image(builder.build()));
    }

    /******************************** 素材 *********************************/

    public Observable<BaseListResponse<TypefaceDetail>> getTypefaceList2(int page, int size) {
        return schedule(mApiService.getTypefaceList2(page, size));
    }

    public Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(String psdTypefaceName) {
        return schedule(mApiService.getTypefaceDetail(psdTypefaceName));
    }

    /**
     * Asks for the typeface cut to the characters of text: contentList is a JSON array of
     * {psdTypefaceName, content}.
     */
    public Observable<BaseListResponse<TypefaceUrlInfo>> getCutTypefaceUrl(String psdTypefaceName, String text) {
        // For typeface "A" and text "hi" the parameter is
        // [{"psdTypefaceName":"A","content":"hi"}], sent as one string rather than as a JSON body.
        JsonObject content = new JsonObject();
        content.addProperty("psdTypefaceName", psdTypefaceName);
        content.addProperty("content", text);
        JsonArray contentList = new JsonArray();
        contentList.add(content);
        return schedule(mApiService.getCutTypefaceUrlList(contentList.toString()));
    }

    public Observable<BaseListResponse<EditStyleTag>> getEditPhotoStyleTagList(int isUseInBackground) {
        return schedule(mApiService.getAllEditStyleTags(isUseInBackground));
    }

    public Observable<BaseListResponse<EditStyleContent>> getEditStyleContentsByTagId(long styleTagId, int page, int size) {
        return schedule(mApiService.getEditStyleContentsByTagId(styleTagId, page, size));
    }

    public Observable<BaseListResponse<EditStyleContent>> getEditStyleContentsForCutImage(int page, int size) {
        return schedule(mApiService.getEditStyleContentsForCutImage(page, size));
    }

    public Observable<BaseListResponse<EditWatermarkTag>> getAllEditWatermarkTags() {
        return schedule(mApiService.getAllEditWatermarkTags());
    }

    public Observable<BaseListResponse<EditWatermarkContent>> getEditWatermarkContentsByTagId(long tagId, int page, int size) {
        return schedule(mApiService.getEditWatermarkContentsByTagId(tagId, page, size));
    }

    public Observable<BaseListResponse<SampleImageContent>> getSampleImages(String type) {
        return schedule(mApiService.getSampleImages(type));
    }

    public Observable<BaseResponse<ExtractMaterialContent>> extractMaterials(String content, int imgWidth, int imgHeight) {
        return schedule(mApiService.extractMaterials(content, imgWidth, imgHeight));
    }

    /******************************** 作品 *********************************/

    public Observable<BaseResponse<DesignIDDetail>> generateDesignIdV2(int num) {
        return schedule(mApiService.generateDesignIdV2(num));
    }

    /**
     * Uploads the works zip (see EditManager) under userWorksId with its title.
     */
    public Observable<BaseResponse<DesignSaveResult>> saveDesignV2(long userWorksId, String zipPath, String title) {
        MultipartBody.Builder builder = form();
        // userWorksId is always added, so even with a null title and a missing zip the form has a
        // part and build() succeeds.
        builder.addFormDataPart("userWorksId", String.valueOf(userWorksId));
        addText(builder, "title", title);
        addFile(builder, "file", zipPath);
        return schedule(mApiService.saveDesignV2(builder.build()));
    }

    public Observable<BaseListResponse<DesignWorksContent>> getWorksListV2(int page, int size) {
        return schedule(mApiService.getWorksListV2(page, size));
    }

    public Observable<BaseResponse<DesignWorksContent>> getWorksDetailV2(long userWorksId) {
        return schedule(mApiService.getWorksDetailV2(userWorksId));
    }

    public Observable<BaseResponse> deleteWorkV2(long userWorksId) {
        // A single id goes in the same comma-joined field as in the list overload, so id 5 is sent
        // as "5".
        return schedule(mApiService.deleteWorksV2(String.valueOf(userWorksId)));
    }

    public Observable<BaseResponse> deleteWorkV2(List<Long> userWorksIds) {
        // An empty list sends an empty id string.
        return schedule(mApiService.deleteWorksV2(joinIds(userWorksIds)));
    }

    public Observable<BaseResponse> updateWorkTitleV2(List<Long> userWorksIds, String title) {
        return schedule(mApiService.updateWorkTitleV2(joinIds(userWorksIds), title));
    }

    public Observable<BaseResponse> copyWorksV2(long userWorksId) {
        return schedule(mApiService.copyWorksV2(String.valueOf(userWorksId)));
    }

    public Observable<BaseResponse> copyWorksV2(List<Long> userWorksIds) {
        return schedule(mApiService.copyWorksV2(joinIds(userWorksIds)));
    }

    public Observable<BaseResponse> collectTemplateOrWorkV2(int type, long typeId) {
        return schedule(mApiService.collectTemplateOrWorkV2(type, typeId));
    }

    public Observable<BaseResponse> cancelCollectTemplateOrWorkV2(int type, long typeId) {
        return schedule(mApiService.cancelCollectTemplateOrWorkV2(type, typeId));
    }

    public Observable<BaseListResponse<DesignCollectContent>> getCollectListV2(int page, int size) {
        return schedule(mApiService.getCollectListV2(page, size));
    }

    public Observable<BaseListResponse<String>> uploadPhotosToMoment(long momentId, long teamId, List<String> paths) {
        MultipartBody.Builder builder = form();
        builder.addFormDataPart("momentId", String.valueOf(momentId));
        // A teamId of -1 means no team, and then the teamId part is left out.
        if (teamId != -1) {
            builder.addFormDataPart("teamId", String.valueOf(teamId));
        }
        // Empty or missing paths are skipped one by one, so the upload may carry fewer files than
        // paths, or none, while momentId keeps the form from being empty.
        for (String path : paths) {
            addFile(builder, "files", path);
        }
        return schedule(mApiService.uploadPhotosToMoment(builder.build()));
    }

    public Observable<BaseResponse> uploadPhotosToTeamAlbum(long teamId, long teamAlbumId, List<String> paths) {
        MultipartBody.Builder builder = form();
        // teamId and teamAlbumId are always added, so the form has parts even when every path is
        // skipped.
        builder.addFormDataPart("teamId", String.valueOf(teamId));
        builder.addFormDataPart("teamAlbumId", String.valueOf(teamAlbumId));
        for (String path : paths) {
            addFile(builder, "files", path);
        }
        return schedule(mApiService.uploadPhotosToTeamAlbum(builder.build()));
    }

    /******************************** 视频 *********************************/

    public Observable<BaseResponse<VideoTemplateContent>> generateVideo(String uuid, long templateId, String nickName, String imageParams, String textParams) {
        return schedule(mApiService.generateVideo(uuid, templateId, nickName, imageParams, textParams));
    }

    public Observable<BaseListResponse<VideoTemplateContent>> getVideoByVideoId(String videoIds) {
        return schedule(mApiService.getVideoByVideoId(videoIds));
    }

    /** Type 2 is the video template type. */
    public Observable<BaseResponse<TemplateModel>> getRecommendVideoList(long templateId, int page, int size) {
        return schedule(mApiService.getRecommendTemplateList2(2, templateId, page, size));
    }

    public Observable<BaseResponse> uploadVideoImage(String uuid, long templateId, String fileName, String path) {
        MultipartBody.Builder builder = form();
        // uuid is added directly rather than through addText, so unlike fileName it must not be
        // null.
        builder.addFormDataPart("uuid", uuid);
        builder.addFormDataPart("templateId", String.valueOf(templateId));
        addText(builder, "fileName", fileName);
        addFile(builder, "file", path);
        return schedule(mApiService.uploadVideoImage(builder.build()));
    }

    /******************************** AI *********************************/

    private static RequestBody imageForm(String path) {
        // Builds one "file" part. With an empty or missing path the form has no parts and build()
        // throws IllegalStateException at call time, so each upload that uses this needs an
        // existing file.
        MultipartBody.Builder builder = form();
        addFile(builder, "file", path);
        return builder.build();
    }

    public Observable<BaseListResponse<AIPaintingStyleDetail>> getAIPaintingStyleList() {
        // Passes the app's package name to the same endpoint that getAIFilterStyleList calls with
        // "filter".
        return schedule(mApiService.getAIPaintingStyleList(BaseApplication.getDefaultApplication().getPackageName()));
    }

    /** The filter styles come from the painting style list, under the ctype "filter". */
    public Observable<BaseListResponse<AIPaintingStyleDetail>> getAIFilterStyleList() {
        return schedule(mApiService.getAIPaintingStyleList("filter"));
    }

    public Observable<BaseListResponse<AIPaintingTemplateContent>> getAIPaintingTemplateList(int page, int size) {
        return schedule(mApiService.getAIPaintingTemplateList(page, size));
    }

    public Observable<BaseResponse<List<HandleTaskID>>> batchDoAIPaintint(String prompt, String referenceImageUrl, int modelId, float influenceDegree, int picCount, int batchCount) {
        // Sent as a JSON body rather than as form fields; the float and the ints become JSON
        // numbers.
        JsonObject body = new JsonObject();
        body.addProperty("prompt", prompt);
        body.addProperty("referenceImageUrl", referenceImageUrl);
        body.addProperty("modelId", modelId);
        body.addProperty("influenceDegree", influenceDegree);
        body.addProperty("picCount", picCount);
        body.addProperty("batchCount", batchCount);
        return schedule(mApiService.batchDoAIPaintint(json(body)));
    }

    public Observable<BaseResponse<AIPaintingResult>> getAIPaintingResult(String taskId) {
        return schedule(mApiService.getAIPaintingResult(taskId));
    }

    public Observable<BaseResponse<AIPaintingReferenceImage>> uploadAIPaintingReferenceImage(String path) {
        return schedule(mApiService.uploadAIPaintingReferenceImage(imageForm(path)));
    }

    public Observable<BaseResponse> batchCancelAIPaintingTasks(List<String> taskIds) {
        return schedule(mApiService.batchCancelAIPaintingTasks(taskIds));
    }

    public Observable<BaseListResponse<AIBackgroundTemplateCategory>> getAIBackgroundTemplateCategoryList(int page, int size) {
        return schedule(mApiService.getAIBackgroundTemplateCategoryList(page, size));
    }

    public Observable<BaseListResponse<AIBackgroundTemplateContent>> getAIBackgroundTemplateList(long categoryId) {
        return schedule(mApiService.getAIBackgroundTemplateList(categoryId));
    }

    public Observable<BaseResponse<AIUploadResult>> uploadAIBackgroundImage(String path) {
        return schedule(mApiService.uploadAIBackgroundImage(imageForm(path)));
    }

    public Observable<BaseResponse> cancelAIBackgroundTask(String taskId) {
        // The single taskId property becomes the JSON body, while cancelAIFilterTask and the other
        // cancels pass the id as a plain argument.
        JsonObject body = new JsonObject();
        body.addProperty("taskId", taskId);
        return schedule(mApiService.cancelAIBackgroundTask(json(body)));
    }

    public Observable<BaseResponse<AIPaintingResult>> getAIBackgroundResult(String taskId) {
        return schedule(mApiService.getAIBackgroundResult(taskId));
    }

    public Observable<BaseResponse<HandleTaskID>> doAIBackground(String imageUrl, String maskUrl, String styleImageUrl, String prompt, long styleId) {
        // Callers cannot set the last ApiService argument; it is always 0.
        return schedule(mApiService.doAIBackground(imageUrl, maskUrl, styleImageUrl, prompt, styleId, 0));
    }

    public Observable<BaseResponse<AIUploadResult>> uploadAIFilterImage(String path) {
        // The filter steps run in order: upload the image, then call doAIFilter with an image URL,
        // which answers with a HandleTaskID whose id getAIFilterResult and cancelAIFilterTask
        // take. Expand, segment and super resolution follow the same upload, start and result
        // pattern.
        return schedule(mApiService.uploadAIFilterImage(imageForm(path)));
    }

    public Observable<BaseResponse<HandleTaskID>> doAIFilter(String imgUrl, int filterId, boolean addWatermark) {
        // The watermark flag goes out as 1 or 0.
        return schedule(mApiService.doAIFilter(imgUrl, filterId, addWatermark ? 1 : 0));
    }

    public Observable<BaseResponse> cancelAIFilterTask(String taskId) {
        return schedule(mApiService.cancelAIFilterTask(taskId));
    }

    public Observable<BaseResponse<HandleImageResult>> getAIFilterResult(String taskId) {
        return schedule(mApiService.getAIFilterResult(taskId));
    }

    public Observable<BaseResponse<AIUploadResult>> uploadAIExpandImage(String path) {
        return schedule(mApiService.uploadAIExpandImage(imageForm(path)));
    }

    /** The model is left to the server. */
    public Observable<BaseResponse<HandleTaskID>> doAIExpand(String imgUrl, int targetWidth, int targetHeight, int imgPosX, int imgPosY,
                                                             int imgWidth, int imgHeight, int imgRotate, boolean addWatermark) {
        return schedule(mApiService.doAIExpand(imgUrl, targetWidth, targetHeight, imgPosX, imgPosY, imgWidth, imgHeight, imgRotate, addWatermark ? 1 : 0, null));
    }

    public Observable<BaseResponse> cancelAIExpandTask(String taskId) {
        return schedule(mApiService.cancelAIExpandTask(taskId));
    }

    public Observable<BaseResponse<HandleImageResult>> getAIExpandResult(String taskId) {
        return schedule(mApiService.getAIExpandResult(taskId));
    }

    public Observable<BaseResponse<HandleTaskID>> uploadAndAIRemoveWatermark(String path) {
        // Uploading and starting happen in one request, which answers directly with the task id;
        // there is no separate start call as the filter, expand, segment and super resolution
        // tools have.
        return schedule(mApiService.doAIRemoveWatermark(imageForm(path)));
    }

    public Observable<BaseResponse> cancelAIRemoveWaterTask(String taskId) {
        return schedule(mApiService.cancelAIRemoveWaterTask(taskId));
    }

    public Observable<BaseResponse<HandleImageResult>> getAIRemoveWatermarkResult(String taskId) {
        return schedule(mApiService.getAIRemoveWatermarkResult(taskId));
    }

    public Observable<BaseResponse<AIUploadResult>> uploadAISegmentImage(String path) {
        return schedule(mApiService.uploadAISegmentImage(imageForm(path)));
    }

    public Observable<BaseResponse<HandleTaskID>> doAISegment(String imgUrl, int type) {
        return schedule(mApiService.doAISegment(imgUrl, type));
    }

    public Observable<BaseResponse<AISegmentResult>> getAISegmentResult(String taskId, int type, String oriImgUrlMd5) {
        return schedule(mApiService.getAISegmentResult(taskId, type, oriImgUrlMd5));
    }

    public Observable<BaseResponse<AIUploadResult>> uploadSuperResolutionImage(String path) {
        return schedule(mApiService.uploadSuperResolutionImage(imageForm(path)));
    }

    /** Upscales with the default upscaler, without face restoring or a target size. */
    public Observable<BaseResponse<HandleTaskID>> doSuperResolution(String imgUrl) {
        return schedule(mApiService.doSuperResolution(imgUrl, 0, false, false, 0, 0));
    }

    public Observable<BaseResponse<AISuperResolutionResult>> getSuperResolutionResult(String taskId, String oriImgUrlMd5) {
        return schedule(mApiService.getSuperResolutionResult(taskId, oriImgUrlMd5));
    }

    /** Uploads the image for matting; type is the cut command. */
    public Observable<BaseResponse<CutImageResponse>> uploadAndCutImage(String type, String path) {
        MultipartBody.Builder builder = form();
        // type is added directly and must not be null. A missing image leaves only the type part,
        // so build() still succeeds and the request goes out without a file.
        builder.addFormDataPart("type", type);
        addFile(builder, "imageFile", path);
        return schedule(mApiService.cutImage(builder.build()));
    }

    public Observable<BaseResponse<CutImageResultModel>> getCutImageResult(String taskId, String oriImgUrlMd5) {
        return schedule(mApiService.getCutImageResult(taskId, oriImgUrlMd5));
    }

    /** The mask marks with opaque pixels what is to be removed. */
    public Observable<BaseResponse<CutImageResponse>> uploadAndInpaintImage(String imagePath, String maskPath) {
        MultipartBody.Builder builder = form();
        addFile(builder, "imageFile", imagePath);
        // If both paths are missing the form has no parts and build() throws; if only one is
        // missing, the request goes out without that part.
        addFile(builder, "maskFile", maskPath);
        return schedule(mApiService.inpaintImage(builder.build()));
    }

    public Observable<BaseResponse<CutImageResultModel>> getInpaintImageResult(String taskId) {
        return schedule(mApiService.getInpaintImageResult(taskId));
    }

    public Observable<BaseResponse<HandleImageResult>> uploadAndPortraitImage(String path, int beautifyLevel) {
        MultipartBody.Builder builder = form();
        // beautifyLevel is always added, so the form is never empty even when the image is
        // missing.
        builder.addFormDataPart("beautifyLevel", String.valueOf(beautifyLevel));
        addFile(builder, "imageFile", path);
        return schedule(mApiService.portraitImage(builder.build()));
    }
}
