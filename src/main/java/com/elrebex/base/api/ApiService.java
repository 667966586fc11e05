/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation at runtime and turns each annotated method into a request, resolving its relative
 * path against the base URL the Retrofit instance was built with. Methods returning Call are run
 * by the caller with execute or enqueue. Methods returning rx.Observable need an RxJava 1 call
 * adapter and send nothing until subscribed. Most responses are decoded into the BaseResponse or
 * BaseListResponse envelopes. Most AI tools share one sequence: upload an image, start a task that
 * returns a task id, fetch the result by that id, and optionally cancel it.
 */
package com.elrebex.base.api;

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
import com.elrebex.base.model.BindMessageModel;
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
import com.elrebex.base.model.EditStickyContent;
import com.elrebex.base.model.EditStickyTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.EditWordTemplateContent;
import com.elrebex.base.model.EditWordTemplateTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.model.VipDiscountContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.GooglePlayOrderModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.ShareUrlModel;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.response.WxPrePayResponse;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit only accepts interfaces here, and the constants below are implicitly public static
 * final. Every method needs exactly one HTTP method annotation; otherwise Retrofit throws when
 * that method is first used.
 */
public interface ApiService {
    /**
     * Each of these base URLs ends in a slash, as Retrofit requires. Relative paths such as
     * "user/loginout" are appended after the final api segment, so they must not start with a
     * slash, or they would replace the whole path.
     */
    String RELEASE_URL = "https://api.app.example/api/";
    String RELEASE_URL_FOREIGN = "https://en.app.example/api/";
    String DEBUG_URL = "http://api-test.app.example/api/";
    String LOCAL_URL = "http://192.168.50.12:8082/api/";

    /**
     * This constant has no path, so OkHttp treats its path as "/". The upgrade methods near the
     * end carry their own "api/" prefix. Against this root they resolve to a single api segment,
     * but against the constants above the result would contain two.
     */
    String APP_UPDATE_RELEASE_URL = "https://upgrade.app.example";

    /**
     * A raw BaseResponse with no type argument binds no payload model. This holds for every method
     * here that returns a bare BaseResponse.
     */
    @POST("user/loginout")
    Observable<BaseResponse> logout();

    @POST("user/processCdkey")
    Observable<BaseResponse> processCdkey(@Query("code") String code);

    @GET("user/getBindMessage")
    Observable<BaseResponse<BindMessageModel>> getBindMessage();

    /**
     * The Java parameter templateId goes on the wire as typeId, next to type. The delete endpoint
     * just below takes the same two names, so an add and its delete use matching values.
     */
    @POST("collect/v2/add")
    Observable<BaseResponse> collectTemplateOrWorkV2(@Query("type") int type, @Query("typeId") long templateId);

    @POST("collect/v2/delete")
    Observable<BaseResponse> cancelCollectTemplateOrWorkV2(@Query("type") int type, @Query("typeId") long templateId);

    /**
     * This older cancel sends the id under templateId rather than typeId, so it cannot be swapped
     * for cancelCollectTemplateOrWorkV2 without changing what the server receives.
     */
    @POST("template/deleteCollect")
    Observable<BaseResponse> cancelCollectTemplate2(@Query("type") int type, @Query("templateId") long templateId);

    /**
     * page and size are primitives, so both are always sent; there is no way to omit them to take
     * a server default.
     */
    @GET("collect/v2/list")
    Observable<BaseListResponse<DesignCollectContent>> getCollectListV2(@Query("page") int page, @Query("size") int size);

    //创建设计Id
    @POST("design/v2/generateId")
    Observable<BaseResponse<DesignIDDetail>> generateDesignIdV2(@Query("num") int num);

    /**
     * This returns a Call, so nothing is sent until execute or enqueue. A Call instance runs once;
     * a retry needs clone().
     */
    @POST("user/uaLogin")
    Call<BaseResponse<UserInfo>> uaLogin();

    @FormUrlEncoded
    @POST("user/emailRegister")
    Call<BaseResponse<UserInfo>> emailRegister(@Field("validateId") String email,
                                               @Field("validateCode") String validateCode,
                                               @Field("password") String password);

    /**
     * This posts the same three field names as emailRegister, so only the path tells the server a
     * phone number was given.
     */
    @FormUrlEncoded
    @POST("user/phoneRegister")
    Call<BaseResponse<UserInfo>> phoneRegister(@Field("validateId") String phoneNumber,
                                               @Field("validateCode") String validateCode,
                                               @Field("password") String password);

    /**
     * Same path as emailPasswordLogin2. This one posts email and password as a form body and
     * returns a Call.
     */
    @FormUrlEncoded
    @POST("user/emailPasswordLogin")
    Call<BaseResponse<UserInfo>> emailPasswordLogin(@Field("email") String email,
                                                    @Field("password") String password);

    /**
     * Unlike the Call version above, this overload puts both values in the query string and
     * returns an Observable that sends only on subscription.
     */
    @POST("user/emailPasswordLogin")
    Observable<BaseResponse<UserInfo>> emailPasswordLogin2(@Query("email") String email,
                                                           @Query("password") String password);

    /**
     * Credentials go under phoneNumber and password as form fields, the same shape as
     * emailPasswordLogin but with a different first field name.
     */
    @FormUrlEncoded
    @POST("user/passwordLogin")
    Call<BaseResponse<UserInfo>> passwordLogin(@Field("phoneNumber") String phoneNumber,
                                               @Field("password") String password);

    /**
     * All five values are Strings, so any that are null are dropped from the form; a provider that
     * yields only some ids sends fewer fields.
     */
    @FormUrlEncoded
    @POST("user/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLogin(@Field("unionid") String unionid,
                                                            @Field("openId") String openId,
                                                            @Field("uid") String uid,
                                                            @Field("source") String source,
                                                            @Field("accessToken") String accessToken);

    //第三方登录
    @POST("user/v2/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLoginV2(@Query("userInfo") String userInfo,
                                                              @Query("source") String source);

    /**
     * The single flashToken is sent URL-encoded in the query string of an otherwise empty POST.
     */
    @POST("user/localPhoneLogin")
    Observable<BaseResponse<LoginUserInfo>> localPhoneLogin(@Query("flashToken") String flashToken);

    /**
     * This overloads bindThirdPlatform at the line further down. Java picks this one for five
     * String arguments, and it sends form fields; the other sends query parameters.
     */
    @FormUrlEncoded
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatform(@Field("unionid") String unionid,
                                               @Field("openId") String openId,
                                               @Field("uid") String uid,
                                               @Field("source") String source,
                                               @Field("accessToken") String accessToken);

    //绑定邮箱
    @FormUrlEncoded
    @POST("user/emailBind")
    Observable<BaseResponse> bindEmail(@Field("validateId") long validateId,
                                       @Field("validateCode") String validateCode,
                                       @Field("isVisitor") int isVisitor);

    //绑定手机号
    @FormUrlEncoded
    @POST("user/phoneBind")
    Observable<BaseResponse> bindPhone(@Field("validateId") long validateId,
                                       @Field("validateCode") String validateCode);

    /**
     * Chosen by the (String, String, int) signature. isVisitor is a primitive and is always sent,
     * while a null source or userInfo is omitted.
     */
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatform(@Query("source") String source,
                                               @Query("userInfo") String userInfo,
                                               @Query("isVisitor") int isVisitor);

    /**
     * A single form field; a null source would leave the form with no fields at all.
     */
    @FormUrlEncoded
    @POST("user/unbindThirdPlatform")
    Observable<BaseResponse> unbindThirdPlatform(@Field("source") String source);

    /**
     * validateId is a long, so Retrofit sends its decimal string; unlike emailRegister, a textual
     * identifier cannot be passed here.
     */
    @FormUrlEncoded
    @POST("user/validateCodeLogin")
    Call<BaseResponse<UserInfo>> validateCodeLogin(@Field("validateId") long validateId,
                                                   @Field("validateCode") String validateCode);

    //注销账号
    @POST("user/destroyUserData")
    Observable<BaseResponse> destroyUserData();

    /**
     * Same validateId and validateCode pair as validateCodeLogin plus the new password, posted as
     * a form but returned as an Observable.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResponse> resetPassword(@Field("validateId") long validateId,
                                           @Field("validateCode") String validateCode,
                                           @Field("password") String password);

    /**
     * Shares its path with getValidateCode below. The two differ only in sending email instead of
     * phoneNumber. The codeKey argument goes out as passkey.
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getEmailValidateCode(@Query("email") String email,
                                                               @Query("type") String type,
                                                               @Query("passkey") String codeKey);

    /**
     * Phone variant of the shared validate-code request; a null type or codeKey is left out of the
     * query rather than sent blank.
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getValidateCode(@Query("phoneNumber") String phoneNumber,
                                                          @Query("type") String type,
                                                          @Query("passkey") String codeKey);

    /**
     * A parameterless GET returning a Call, so the caller chooses synchronous or asynchronous
     * execution.
     */
    @GET("user/getUserInfo")
    Call<BaseResponse<UserInfo>> getUserInfo();

    @POST("user/updateUserInfo")
    Call<BaseResponse> updateUserInfo(@Body RequestBody requestBody);

    /**
     * getInviteCode and getInviteCode2 hit the same path; they differ only in returning a Call
     * versus an Observable.
     */
    @GET("invite/getInviteCode")
    Call<BaseResponse<InviteCodeResponse>> getInviteCode();

    /**
     * Observable twin of getInviteCode: each new subscription sends a fresh request.
     */
    @GET("invite/getInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> getInviteCode2();

    /**
     * One form field; a null inviteCode would leave the form body empty.
     */
    @FormUrlEncoded
    @POST("invite/updateInvite")
    Call<BaseResponse> updateInvite(@Field("inviteCode") String inviteCode);

    /**
     * Call variant; createInviteCode2 below targets the same path through an Observable.
     */
    @POST("invite/createInviteCode")
    Call<BaseResponse<InviteCodeResponse>> createInviteCode();

    /**
     * Each subscription to this Observable sends another create request to the same path as
     * createInviteCode.
     */
    @POST("invite/createInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> createInviteCode2();

    /**
     * Returns a Call, unlike most newer endpoints here, which return Observables.
     */
    @GET("invite/getInviteStatus")
    Call<BaseResponse<InviteStatusResponse>> getInviteStatus();

    /**
     * page, size and isFirst are primitives, so all three are always sent.
     */
    @GET("template/homeCategoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getHomeTemplateCategoryList(@Query("page") int page, @Query("size") int size, @Query("isFirst") int isFirst);
    /**
     * Same parameters and response type as the unversioned call above; only the path carries v2.
     */
    @GET("template/v2/homeCategoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getHomeTemplateCategoryListV2(@Query("page") int page, @Query("size") int size, @Query("isFirst") int isFirst);

    /**
     * Unlike the v2 calls, this wraps a single TemplateModel in BaseResponse instead of returning
     * a list envelope.
     */
    @GET("template/recommendList")
    Observable<BaseResponse<TemplateModel>> getRecommendTemplateList2(@Query("templateType") int templateType, @Query("templateId") long templateId, @Query("page") int page, @Query("size") int size);
    /**
     * Overloaded with the next method on the same path. A call such as
     * getRecommendTemplateListV2(5, 1, 20) has three int arguments; 5 widens to long and binds
     * here, sending templateId=5&page=1&size=20.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplateListV2(@Query("templateId") long templateId, @Query("page") int page, @Query("size") int size);
    /**
     * Four ints select this overload, which sends width and height in place of templateId.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplateListV2(@Query("width") int width, @Query("height") int height, @Query("page") int page, @Query("size") int size);

    /**
     * Reuses the recommend path, with isSplice and spliceImgCount in place of templateId or size
     * filters.
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getPosterSpliceTemplateList(@Query("isSplice") int isSplice, @Query("spliceImgCount") int spliceImgCount, @Query("page") int page, @Query("size") int size);

    /**
     * Group list; the ids it returns feed the templateCategoryGroupId of getTemplateCategoryList.
     */
    @GET("template/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> getTemplateCategoryGroupList(@Query("page") int page, @Query("size") int size);

    /**
     * The Java parameter typeId is sent as templateCategoryGroupId.
     */
    @GET("template/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoryList(@Query("templateCategoryGroupId") long typeId, @Query("page") int page, @Query("size") int size);

    /**
     * A null keyword is omitted, which sends the request with no query at all.
     */
    @GET("template/searchKeywordList")
    Observable<BaseListResponse<DesignTemplateSearchInfo>> getTemplateSearchList(@Query("keyword") String keyword);

    /**
     * Detail for one template id, wrapped in BaseResponse rather than a list envelope.
     */
    @GET("template/v2/detail")
    Observable<BaseResponse<DesignTemplateContent>> getTemplateDetailV2(@Query("templateId") long templateId);


    /**
     * This is the first of three overloads on the search path. It filters by templateTagId (the
     * typeId argument) only.
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getTemplateListV2(@Query("templateTagId") long typeId, @Query("page") int page, @Query("size") int size);

    /**
     * Adds width and height to the tag filter. These are ints and always sent, so this overload
     * cannot leave dimensions unset.
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getTemplateListV2(@Query("templateTagId") long typeId, @Query("width") int width, @Query("height") int height, @Query("page") int page, @Query("size") int size);

    /**
     * Keyword overload: it sends no templateTagId, and fuzzySearch is always sent.
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getTemplateListV2(@Query("keyword") String keyword, @Query("fuzzySearch") int fuzzySearch, @Query("page") int page, @Query("size") int size);

    /**
     * Tag list whose ids feed spliceTemplateTagId in the next method.
     */
    @GET("spliceTemplate/getSpliceTemplateTagList")
    Observable<BaseListResponse<EditGridSpliceTag>> getGridSpliceTemplateTagList();

    /**
     * The Java parameter typeTagId is sent as spliceTemplateTagId, together with imageCount.
     */
    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> getGridSpliceTemplateListByTagId(@Query("spliceTemplateTagId") long typeTagId, @Query("imageCount") int imageCount,
                                                                                         @Query("page") int page, @Query("size") int size);

    /**
     * Same path as the tagged variant but without spliceTemplateTagId, so only imageCount and
     * paging filter the list.
     */
    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> getAllGridSpliceTemplateList(@Query("imageCount") int imageCount, @Query("page") int page, @Query("size") int size);

    /**
     * Returns a single default template chosen by type and imageCount.
     */
    @GET("spliceTemplate/getDefault")
    Observable<BaseResponse<DesignTemplateContent>> getDefaultSpliceTemplateDetail(@Query("type")int type,@Query("imageCount") int imageCount);

    /**
     * Paged typeface list, as a list envelope.
     */
    @GET("material/typeface/list")
    Observable<BaseListResponse<TypefaceDetail>> getTypefaceList2(@Query("page") int page, @Query("size") int size);

    /**
     * Looks a typeface up by psdTypefaceName instead of a numeric id.
     */
    @GET("material/typeface/detail")
    Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(@Query("psdTypefaceName") String psdTypefaceName);

    /**
     * isUseInBackground is a primitive int, so the filter is always sent.
     */
    @GET("style/listAllTag")
    Observable<BaseListResponse<EditStyleTag>> getAllEditStyleTags(@Query("isUseInBackground") int isUseInBackground);

    /**
     * Parameterless tag list whose ids feed watermarkTemplateTagId below.
     */
    @GET("watermarkTemplate/listAllTag")
    Observable<BaseListResponse<EditWatermarkTag>> getAllEditWatermarkTags();

    /**
     * Paged style contents for one styleTagId taken from getAllEditStyleTags.
     */
    @GET("style/listByStyleTagId")
    Observable<BaseListResponse<EditStyleContent>> getEditStyleContentsByTagId(@Query("styleTagId") long styleTagId, @Query("page") int page, @Query("size") int size);

    /**
     * Same EditStyleContent model as the tagged list, but without a tag filter.
     */
    @GET("style/listCutImageTemplate")
    Observable<BaseListResponse<EditStyleContent>> getEditStyleContentsForCutImage(@Query("page") int page, @Query("size") int size);

    /**
     * The watermarkTemplateId argument is sent as watermarkTemplateTagId.
     */
    @GET("watermarkTemplate/listByTagId")
    Observable<BaseListResponse<EditWatermarkContent>> getEditWatermarkContentsByTagId(@Query("watermarkTemplateTagId") long watermarkTemplateId, @Query("page") int page, @Query("size") int size);

    /**
     * Mirrors the template group, category and search endpoints above under the yqx prefix, with
     * the same parameter shapes.
     */
    @GET("yqx/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> getH5TemplateCategoryGroupList(@Query("page") int page, @Query("size") int size);

    /**
     * The typeId argument is sent as templateCategoryGroupId, as in getTemplateCategoryList.
     */
    @GET("yqx/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getH5TemplateCategoryList(@Query("templateCategoryGroupId") long typeId, @Query("page") int page, @Query("size") int size);

    /**
     * Three overloads share this path in the same way as getTemplateListV2: tag, tag with
     * dimensions, or keyword.
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(@Query("templateTagId") long typeId, @Query("page") int page, @Query("size") int size);
    /**
     * Four int or long arguments after the id select this overload, which always sends width and
     * height.
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(@Query("templateTagId") long typeId, @Query("width") int width, @Query("height") int height, @Query("page") int page, @Query("size") int size);
    /**
     * The String first argument selects the keyword overload, which sends no templateTagId.
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getH5TemplateList(@Query("keyword") String keyword, @Query("fuzzySearch") int fuzzySearch, @Query("page") int page, @Query("size") int size);

    /**
     * The id is sent as templateId, wrapped in a BaseResponse envelope.
     */
    @GET("yqx/templateDetail")
    Observable<BaseResponse<DesignTemplateContent>> getH5TemplateDetail(@Query("templateId") long templateId);

    /**
     * The material endpoints from here to getEffectList return Call instead of Observable.
     */
    @GET("material/wordTemplate/groupList")
    Call<BaseListResponse<EditWordTemplateTag>> getAllEditWordTemplateTags(@Query("page") int page, @Query("size") int size);

    /**
     * The group id comes from the wordTemplate group list above.
     */
    @GET("material/wordTemplate/listByGroup")
    Call<BaseListResponse<EditWordTemplateContent>> getEditWordTemplateContentsByGroupId(@Query("wordTemplateGroupId") long wordTemplateGroupId, @Query("page") int page, @Query("size") int size);

    /**
     * No paging parameters; the whole tag list comes in one envelope.
     */
    @GET("sticky/tagList")
    Call<BaseListResponse<EditStickyTag>> getStickyTagList();

    /**
     * Shares its path with the keyword variant below; this one sends stickyTagId.
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> getStickyListByTagId(@Query("stickyTagId") long stickyTagId, @Query("page") int page, @Query("size") int size);

    /**
     * Keyword variant; a null keyword is omitted, leaving only paging.
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> getStickyListByTagKeyWord(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * Paged wallpaper tags, whose ids feed wallpaperCategoryId below.
     */
    @GET("photo/wallpaperCategory/list")
    Call<BaseListResponse<EditWallpaperTag>> getWallpaperTagList(@Query("page") int page, @Query("size") int size);

    /**
     * Returns GalleryModel.ListBean items directly in a list envelope, unlike getGalleryList,
     * which wraps a whole GalleryModel.
     */
    @GET("photo/wallpaperCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> getWallpaperListByTagId(@Query("wallpaperCategoryId") long wallpaperCategoryId, @Query("page") int page, @Query("size") int size);

    /**
     * Shares its path with the keyword overload below; this one sends no keyword.
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> getGalleryList(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * A String first argument selects this overload. type, page and size are always sent.
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> getGalleryList(@Query("keyword") String keyword, @Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * Paged texture list returned as a Call.
     */
    @GET("material/vein/list")
    Call<BaseListResponse<TextureModel>> getTextureList(@Query("page") int page, @Query("size") int size);

    /**
     * Photo tag ids from this list feed photoCategoryId in the next method.
     */
    @GET("photo/photoCategory/list")
    Call<BaseListResponse<NetPhotoTag>> getNetPhotoTagList(@Query("page") int page, @Query("size") int size);

    /**
     * Same ListBean item type as the wallpaper listing.
     */
    @GET("photo/photoCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> getNetPhotoListByTagId(@Query("photoCategoryId") long photoCategoryId, @Query("page") int page, @Query("size") int size);

    /**
     * type, page and size are primitives and always sent.
     */
    @GET("style/list")
    Call<BaseListResponse<EffectModelResponse>> getEffectList(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * All four values are Strings; any null one is dropped from the query.
     */
    @GET("common/getAppConfig")
    Observable<BaseResponse<AppConfig>> getAppConfig(@Query("pkgName") String pkgName, @Query("channel") String channel, @Query("ver") String ver, @Query("lang") String lang);

    /**
     * Parameterless list; each subscription sends a new request.
     */
    @GET("common/bannerList")
    Observable<BaseListResponse<BannerContent>> getBannerList();

    /**
     * materialId and type are primitives and always sent.
     */
    @GET("common/getShareUrl")
    Observable<BaseResponse<ShareUrlModel>> getShareUrl(@Query("materialId") long materialId, @Query("type") int type);

    /**
     * Cache-Control max-age=259200 is 3 days (259200 / 86400). The header only changes anything if
     * the OkHttpClient has a cache configured.
     */
    @GET("template/commonList")
    @Headers("Cache-Control: public, max-age=259200")
    Observable<BaseListResponse<DesignTemplateDimension>> getTemplateDimensionList(@Query("page") int page, @Query("size") int size, @Query("cate") String cate);

    /**
     * ResponseBody skips conversion, so the caller gets the raw body and must close it after
     * reading.
     */
    @POST("common/feedBack")
    Observable<ResponseBody> feedBack(@Body RequestBody requestBody);

    /**
     * An empty-body POST that carries only the template id.
     */
    @POST("template/v2/useHit")
    Observable<BaseResponse> templateUsedReportV2(@Query("templateId") long templateId);

    /**
     * Seven form fields; a null couponCode or paySource is omitted, while the primitives are
     * always sent.
     */
    @FormUrlEncoded
    @POST("order/wxUnifiedOrder")
    Call<BaseResponse<WxPrePayResponse>> wxPlaceOrder(@Field("productId") long productId,
                                                      @Field("productType") int productType,
                                                      @Field("buyNum") int buyNum,
                                                      @Field("couponCode") String couponCode,
                                                      @Field("paySource") String paySource,
                                                      @Field("isDiscount") int isDiscount,
                                                      @Field("userId") long userId);

    /**
     * Posts the same seven fields as wxPlaceOrder, but returns a bare BaseResponse instead of a
     * typed prepay payload.
     */
    @FormUrlEncoded
    @POST("order/aliUnifiedOrder")
    Call<BaseResponse> aliPlaceOrder(@Field("productId") long productId,
                                     @Field("productType") int productType,
                                     @Field("buyNum") int buyNum,
                                     @Field("couponCode") String couponCode,
                                     @Field("paySource") String paySource,
                                     @Field("isDiscount") int isDiscount,
                                     @Field("userId") long userId);

    /**
     * Multipart form. Each value must already be wrapped in a RequestBody, and each becomes a part
     * named by its annotation. Retrofit rejects a multipart method with no parts.
     */
    @Multipart
    @POST("order/googlePurchase")
    Observable<BaseResponse> googlePurchase(@Part("packageName") RequestBody packageName,
                                            @Part("productId") RequestBody productId,
                                            @Part("purchaseToken") RequestBody purchaseToken,
                                            @Part("isSubscribe") RequestBody isSubscribe);

    /**
     * Only four fields: unlike the other order calls, there are no paySource, isDiscount or userId
     * fields.
     */
    @FormUrlEncoded
    @POST("order/googleUnifiedOrder")
    Observable<BaseResponse<GooglePlayOrderModel>> googlePlaceOrder(@Field("productId") long productId,
                                            @Field("productType") int productType,
                                            @Field("buyNum") int buyNum,
                                            @Field("couponCode") String couponCode);

    /**
     * Both filters are primitive ints and always sent.
     */
    @GET("common/listVipPrice")
    Observable<BaseListResponse<VipComboContent>> getVipPriceList(@Query("type") int type, @Query("isDiscount") int isDiscount);

    /**
     * Parameterless GET wrapped in a single-object envelope.
     */
    @GET("activity/getVipDiscountActivity")
    Observable<BaseResponse<VipDiscountContent>> getVipDiscountActivity();

    /**
     * Sends the same product, quantity, coupon and discount values as the order calls, but in the
     * query string of a POST.
     */
    @POST("order/getPrice")
    Observable<BaseResponse<VipComboContent>> getTotalPayPrice(@Query("productId") long productId,
                                                               @Query("productType") int productType,
                                                               @Query("buyNum") int buyNum,
                                                               @Query("couponCode") String couponCode,
                                                               @Query("isDiscount") int isDiscount);


    @GET
    Call<ResponseBody> downLoadFile(@Url String url);

    /**
     * Wire names come from the annotations. For example, the watermark argument is sent as
     * imageParams and watermarkText as textParams.
     */
    @POST("video/generateVideo")
    Observable<BaseResponse<VideoTemplateContent>> generateVideo(@Query("uuid") String uuid,
                                                                @Query("templateId") long templateId,
                                                                @Query("nickName") String nickName,
                                                                @Query("imageParams") String watermark,
                                                                @Query("textParams") String watermarkText);

    /**
     * The Java parameter typeId is sent as videoIds, as one URL-encoded string; it is not split
     * into repeated parameters.
     */
    @GET("video/getVideoByVideoId")
    Observable<BaseListResponse<VideoTemplateContent>> getVideoByVideoId(@Query("videoIds") String typeId);

    /**
     * Paged list of the user's works.
     */
    @GET("userWorks/v2/list")
    Observable<BaseListResponse<DesignWorksContent>> getWorksListV2(@Query("page") int page, @Query("size") int size);

    /**
     * Takes the id as a long, while the delete, rename and copy calls below take it as a String.
     */
    @GET("userWorks/v2/detail")
    Observable<BaseResponse<DesignWorksContent>> getWorksDetailV2(@Query("userWorksId") long designId);

    /**
     * The id is sent as whatever text the caller passes, with no numeric conversion.
     */
    @POST("userWorks/v2/delete")
    Observable<BaseResponse> deleteWorksV2(@Query("userWorksId") String designId);

    /**
     * Both values go in the query string, so a null title is omitted rather than cleared.
     */
    @POST("userWorks/v2/updateTitle")
    Observable<BaseResponse> updateWorkTitleV2(@Query("userWorksId") String designId,@Query("title") String title);

    /**
     * Same String id convention as delete.
     */
    @POST("userWorks/v2/copy")
    Observable<BaseResponse> copyWorksV2(@Query("userWorksId") String designId);

    /**
     * Raw RequestBody, written without a converter; the response carries a DesignSaveResult.
     */
    @POST("design/v2/save")
    Observable<BaseResponse<DesignSaveResult>> saveDesignV2(@Body RequestBody requestBody);

    /**
     * Returns a list of Strings in the list envelope, not a model type.
     */
    @POST("moment/uploadResource")
    Observable<BaseListResponse<String>> uploadPhotosToMoment(@Body RequestBody requestBody);

    /**
     * content is sent in the query string, so it is URL-encoded and its length counts against URL
     * limits.
     */
    @POST("common/grab")
    Observable<BaseResponse<ExtractMaterialContent>> extractMaterials(@Query("content") String content, @Query("imgWidth") int imgWidth, @Query("imgHeight") int imgHeight);

    // h5 图片上传
    @POST("yqx/uploadImage")
    Observable<BaseResponse<H5UrlInfo>> uploadH5Image(@Body RequestBody requestBody);

    // AI 抠图
    @POST("tools/cutImage")
    Observable<BaseResponse<CutImageResponse>> cutImage(@Body RequestBody requestBody);
    /**
     * Fetches a cutImage result by taskId, together with oriImgUrlMd5.
     */
    @GET("tools/getCutImageResult")
    Observable<BaseResponse<CutImageResultModel>> getCutImageResult(@Query("taskId") String taskId, @Query("oriImgUrlMd5") String oriImgUrlMd5);

    // AI 抠图 - 魔术橡皮擦
    @POST("tools/doImageInpaint")
    Observable<BaseResponse<CutImageResponse>> inpaintImage(@Body RequestBody requestBody);
    /**
     * Inpaint result lookup; it takes only taskId, unlike getCutImageResult.
     */
    @GET("tools/getImageInpaintResult")
    Observable<BaseResponse<CutImageResultModel>> getInpaintImageResult(@Query("taskId") String taskId);

    // AI 抠图
    @POST("tools/doImagePortrait")
    Observable<BaseResponse<HandleImageResult>> portraitImage(@Body RequestBody requestBody);


    /**
     * filter_id carries the single int in filterIds, and add_watermark is always sent.
     */
    @POST("tools/img/aiFilter/exe")
    Observable<BaseResponse<HandleTaskID>> doAIFilter(@Query("imgUrl") String imgUrl, @Query("filter_id") int filterIds, @Query("add_watermark") int addWatermark);
    /**
     * Upload step of the filter flow; its AIUploadResult precedes doAIFilter, which takes an image
     * URL.
     */
    @POST("tools/img/aiFilter/upload")
    Observable<BaseResponse<AIUploadResult>> uploadAIFilterImage(@Body RequestBody requestBody);
    /**
     * Cancels by taskId with an empty-body POST.
     */
    @POST("tools/img/aiFilter/cancel")
    Observable<BaseResponse> cancelAIFilterTask(@Query("taskId") String taskId);
    /**
     * Result lookup for a filter task id.
     */
    @GET("tools/img/aiFilter/get/result")
    Observable<BaseResponse<HandleImageResult>> getAIFilterResult(@Query("taskId") String taskId);

    /**
     * All int geometry values are always sent, so a zero position or size reaches the server as 0.
     * A null model is omitted.
     */
    @POST("tools/img/expand/exe")
    Observable<BaseResponse<HandleTaskID>> doAIExpand(@Query("imgUrl") String imgUrl,
                                                      @Query("target_w") int target_w,
                                                      @Query("target_h") int target_h,
                                                      @Query("img_pos_x") int img_pos_x,
                                                      @Query("img_pos_y") int img_pos_y,
                                                      @Query("img_width") int img_width,
                                                      @Query("img_height") int img_height,
                                                      @Query("img_rotate") int img_rotate,
                                                      @Query("add_watermark") int addWatermark,
                                                      @Query("model") String model);
    /**
     * Upload step for the expand flow.
     */
    @POST("tools/img/expand/upload")
    Observable<BaseResponse<AIUploadResult>> uploadAIExpandImage(@Body RequestBody requestBody);
    /**
     * Cancels an expand task by taskId.
     */
    @POST("tools/img/expand/cancel")
    Observable<BaseResponse> cancelAIExpandTask(@Query("taskId") String taskId);
    /**
     * Result lookup for an expand task id.
     */
    @GET("tools/img/expand/get/result")
    Observable<BaseResponse<HandleImageResult>> getAIExpandResult(@Query("taskId") String taskId);

    //AI抠图
    @POST("tools/instanceAndTextSegment")
    Observable<BaseResponse<HandleTaskID>> doAISegment(@Query("imgUrl") String imgUrl, @Query("type") int type);
    /**
     * Upload step for the segment flow.
     */
    @POST("tools/instanceAndTextSegment/upload")
    Observable<BaseResponse<AIUploadResult>> uploadAISegmentImage(@Body RequestBody requestBody);
    /**
     * The result call takes type again alongside taskId and oriImgUrlMd5.
     */
    @GET("tools/instanceAndTextSegment/result")
    Observable<BaseResponse<AISegmentResult>> getAISegmentResult(@Query("taskId") String taskId, @Query("type") int type, @Query("oriImgUrlMd5") String oriImgUrlMd5);

    //文生图
    @GET("ai/styleFlux/list")
    Observable<BaseListResponse<AIPaintingStyleDetail>> getAIPaintingStyleList(@Query("ctype") String appName);
    /**
     * Paged painting template list.
     */
    @GET("aiPaintingTemplateFlux/list")
    Observable<BaseListResponse<AIPaintingTemplateContent>> getAIPaintingTemplateList(@Query("page") int page, @Query("size") int size);
    /**
     * Returns a list of task ids in one envelope, unlike the single-task exe calls.
     */
    @POST("aiPainting/plus/batch/exe")
    Observable<BaseResponse<List<HandleTaskID>>> batchDoAIPaintint(@Body RequestBody requestBody);
    /**
     * Looks up one painting result per taskId.
     */
    @GET("aiPainting/plus/get/result")
    Observable<BaseResponse<AIPaintingResult>> getAIPaintingResult(@Query("taskId") String taskId);
    /**
     * Uploads a reference image and returns AIPaintingReferenceImage rather than AIUploadResult.
     */
    @POST("tools/uploadAiPaintingImage")
    Observable<BaseResponse<AIPaintingReferenceImage>> uploadAIPaintingReferenceImage(@Body RequestBody requestBody);
    @POST("tools/aiPainting/task/v2/cancel")
    Observable<BaseResponse> batchCancelAIPaintingTasks(@Query("taskId") List<String> taskId);

    //AI换背景
    @GET("aiBackgroundType/XL/list")
    Observable<BaseListResponse<AIBackgroundTemplateCategory>> getAIBackgroundTemplateCategoryList(@Query("page") int page, @Query("size") int size);
    /**
     * The categoryId argument is sent as typeId.
     */
    @GET("aiBackgroundList/XL/list")
    Observable<BaseListResponse<AIBackgroundTemplateContent>> getAIBackgroundTemplateList(@Query("typeId") long categoryId);
    /**
     * Upload step for the background flow.
     */
    @POST("aiBackground/upload")
    Observable<BaseResponse<AIUploadResult>> uploadAIBackgroundImage(@Body RequestBody requestBody);
    /**
     * Unlike the other cancel calls here, this one takes its task data in a RequestBody, not a
     * taskId query.
     */
    @POST("aiBackground/task/cancel")
    Observable<BaseResponse> cancelAIBackgroundTask(@Body RequestBody requestBody);
    /**
     * Reuses AIPaintingResult as its result type.
     */
    @GET("aiBackground/plus/get/result")
    Observable<BaseResponse<AIPaintingResult>> getAIBackgroundResult(@Query("taskId") String taskId);
    /**
     * Strings that are null are omitted. styleId is sent as style, and addWatermark is always
     * sent.
     */
    @POST("aiBackground/plus/exe")
    Observable<BaseResponse<HandleTaskID>> doAIBackground(@Query("imageUrl") String imageUrl, @Query("maskUrl") String maskUrl,
                                                          @Query("styleImageUrl") String styleImageUrl, @Query("prompt") String prompt,
                                                          @Query("style") long styleId, @Query("addWatermark") int addWatermark);

    //AI祛水印
    @POST("tools/remove/watermark")
    Observable<BaseResponse<HandleTaskID>> doAIRemoveWatermark(@Body RequestBody requestBody);
    /**
     * Cancels a watermark-removal task by taskId.
     */
    @POST("tools/remove/watermark/cancel")
    Observable<BaseResponse> cancelAIRemoveWaterTask(@Query("taskId") String taskId);
    /**
     * Result lookup for a watermark-removal task.
     */
    @GET("tools/remove/watermark/result")
    Observable<BaseResponse<HandleImageResult>> getAIRemoveWatermarkResult(@Query("taskId") String taskId);

    //示例图片
    @GET("tools/get/exampleImg")
    Observable<BaseListResponse<SampleImageContent>> getSampleImages(@Query("type") String type);

    /**
     * Step one of the chat flow: it returns a chat id that doAIChat takes as chatId.
     */
    @POST("tools/createChat")
    Observable<BaseResponse<HandleChatID>> createAIChatID();
    /**
     * Starts a reply within chatId and returns a task id for getAIChatResult.
     */
    @POST("tools/creation")
    Observable<BaseResponse<HandleTaskID>> doAIChat(@Query("chatId") String chatId, @Query("content") String content);
    /**
     * A POST that returns a list envelope of chat results for one taskId.
     */
    @POST("tools/getChatResult")
    Observable<BaseListResponse<HandleChatResult>> getAIChatResult(@Query("taskId") String taskId);

    // AI高清修复
    @POST("tools/doImageSuperResolution")
    Observable<BaseResponse<AISuperResolutionResult>> superResolutionImage(@Body RequestBody requestBody);
    /**
     * Boolean parameters are sent as the strings "true" or "false".
     */
    @POST("tools/doImageSuperResolution/v2")
    Observable<BaseResponse<HandleTaskID>> doSuperResolution(@Query("imgUrl") String imgUrl, @Query("upscaler_type") int upscaler_type, @Query("need_restore_face") boolean need_restore_face,
                                                             @Query("need_resize") boolean need_resize, @Query("target_w") int target_w, @Query("target_h") int target_h);
    /**
     * Empty POST with no parameters.
     */
    @POST("tools/decreaseImageSuperResolutionQuota")
    Observable<BaseResponse> decreaseSuperResolutionQuota();
    /**
     * Result lookup by taskId and oriImgUrlMd5.
     */
    @GET("tools/superResolution/result")
    Observable<BaseResponse<AISuperResolutionResult>> getSuperResolutionResult(@Query("taskId") String taskId, @Query("oriImgUrlMd5") String oriImgUrlMd5);
    /**
     * Upload step for the v2 super-resolution flow.
     */
    @POST("tools/superResolution/upload")
    Observable<BaseResponse<AIUploadResult>> uploadSuperResolutionImage(@Body RequestBody requestBody);

    /**
     * Uses the BaseResponseAppUpdate envelope, not BaseResponse. Its "api/" prefix only yields one
     * api segment against a base URL with a root path.
     */
    @GET("api/upgrade/check")
    Observable<BaseResponseAppUpdate<AppUpdateModel>> getAppUpdateInfo(@Query(value = "packageName") String packageName,@Query(value = "channel") String channel,@Query(value = "versionCode") int versionCode,@Query(value = "forceUpgrade") int forceUpgrade,@Query(value = "ua") String ua);
    /**
     * Takes the same identifiers as the check call minus forceUpgrade, and returns an Integer
     * payload.
     */
    @POST("api/upgrade/confirm")
    Observable<BaseResponseAppUpdate<Integer>> getAppUpdateInfoConfirm(@Query(value = "packageName") String packageName,@Query(value = "channel") String channel,@Query(value = "versionCode") int versionCode,@Query(value = "ua") String ua);

    /**
     * The three attribution reports each post a raw RequestBody to their own path.
     */
    @POST("adv/report/install")
    Observable<BaseResponse> reportAdAttributionInstall(@Body RequestBody requestBody);

    /**
     * Registration report, same shape as the install report.
     */
    @POST("adv/report/register")
    Observable<BaseResponse> reportAdAttributionRegister(@Body RequestBody requestBody);

    /**
     * Payment report, same shape as the install report.
     */
    @POST("adv/report/payment")
    Observable<BaseResponse> reportAdAttributionPayment(@Body RequestBody requestBody);

    /**
     * The token argument is sent as code, and the id as templateId.
     */
    @GET("yqx/getDesignUrl")
    Observable<BaseResponse<H5DesignUrl>> getH5DesignUrl(@Query("templateId") long id, @Query("code") String token);

    /**
     * Same templateId and code pair as getH5DesignUrl.
     */
    @GET("yqx/getShareUrl")
    Observable<BaseResponse<H5ShareUrl>> getH5ShareUrl(@Query("templateId") long id, @Query("code") String token);

    /**
     * Sends only the token, as code.
     */
    @GET("yqx/messageList")
    Observable<BaseResponse<H5MessageInfo>> getH5MessageUrl(@Query("code") String token);

    /**
     * Raw RequestBody upload with a bare envelope response.
     */
    @POST("teamAlbum/uploadPhotos")
    Observable<BaseResponse> uploadPhotosToTeamAlbum(@Body RequestBody requestBody);

    // 字体
    @POST("material/typeface/cut")
    Observable<BaseListResponse<TypefaceUrlInfo>> getCutTypefaceUrlList(@Query("contentList") String contentList);

    //商业化信息
    @GET("user/getUserProfile")
    Observable<BaseResponse<UserBusinessInfo>> getBusinessInfo();

    //保存商业化信息
    @POST("user/saveProfile")
    Observable<BaseResponse> saveBusinessInfo(@Body RequestBody requestBody);

    //清除商业化信息
    @POST("user/clearProfile")
    Observable<BaseResponse> clearBusinessInfo();

    /**
     * Raw RequestBody upload; the response envelope carries no typed payload.
     */
    @POST("video/uploadImage")
    Observable<BaseResponse> uploadVideoImage(@Body RequestBody requestBody);
}
