/*
 * Declares the backend HTTP endpoints as a Retrofit service interface. Paths are relative, so each
 * resolves against the base URL of the Retrofit instance that builds the implementation. Methods
 * returning Call are run by the caller, for instance through ApiCallHelper, which unwraps the
 * BaseResponse or BaseListResponse envelope. Methods returning rx.Observable need an RxJava 1 call
 * adapter on that Retrofit instance and are subscribed to directly. Form-encoded POSTs send their
 * arguments with @Field, most other endpoints put them in the query string with @Query, and
 * uploads take a caller-built RequestBody as @Body.
 */
package com.elrebex.design.network;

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
import com.elrebex.base.model.EditStickyContent;
import com.elrebex.base.model.EditStickyTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.EditWordTemplateContent;
import com.elrebex.base.model.EditWordTemplateTag;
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
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.ShareUrlModel;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.response.WxPrePayResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface DesignApi
{
    /**
     * 注册
     *
     * @param validateId   验证码ID
     * @param validateCode 验证码
     * @param password     密码
     */
    @FormUrlEncoded
    @POST("user/phoneRegister")
    Call<BaseResponse<UserInfo>> registerByPhone(@Field("validateId") String validateId,
                                                 @Field("validateCode") String validateCode,
                                                 @Field("password") String password);

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("user/validateCodeLogin")
    Call<BaseResponse<UserInfo>> loginWithValidateCode(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    /**
     * 账号密码登录
     */
    @FormUrlEncoded
    @POST("user/passwordLogin")
    Call<BaseResponse<UserInfo>> loginWithPassword(@Field("phoneNumber") String phoneNumber, @Field("password") String password);

    /**
     * 获取验证码
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getValidateCode(@Query("phoneNumber") String phoneNumber, @Query("type") String type, @Query("passkey") String pass_key);

    /**
     * 重置密码
     */
    @POST("user/resetPassword")
    @FormUrlEncoded
    Observable<BaseResponse> resetPassword(@Field("validateId") long validateId, @Field("validateCode") String validateCode, @Field("password") String password);

    /**
     * 第三方登录
     */
    @POST("user/thirdPartyLogin")
    @FormUrlEncoded
    Observable<BaseResponse<LoginUserInfo>> loginWithThirdParty(@Field("unionid") String unionid, @Field("openId") String openId, @Field("uid") String uid,
                                                                @Field("source") String source, @Field("accessToken") String accessToken);

    /**
     * 绑定第三方
     */
    @POST("user/bindThirdPlatform")
    @FormUrlEncoded
    Observable<BaseResponse> bindThirdPlatform(@Field("unionid") String unionid, @Field("openId") String openId, @Field("uid") String uid,
                                               @Field("source") String source, @Field("accessToken") String accessToken);

    /**
     * 解绑第三方
     */
    @POST("user/unbindThirdPlatform")
    @FormUrlEncoded
    Observable<BaseResponse> unbindThirdPlatform(@Field("source") String source);

    /**
     * Form-encoded like registerByPhone and loginWithValidateCode, and takes the same validateId
     * and validateCode pair; the raw BaseResponse has no typed result, so success is read only
     * from the envelope's own fields.
     */
    @POST("user/phoneBind")
    @FormUrlEncoded
    Observable<BaseResponse> bindPhone(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    /**
     * Takes no arguments of its own and returns a Call; through ApiCallHelper, onResponse receives
     * the UserInfo inside the envelope as its result, while the invalid-token code triggers logout
     * instead.
     */
    @GET("user/getUserInfo")
    Call<BaseResponse<UserInfo>> getUserInfo();

    /**
     * 更新用户信息
     */
    @POST("user/updateUserInfo")
    Call<BaseResponse> updateUserInfo(@Body RequestBody body);

    /**
     * 注销用户数据
     */
    @POST("user/destroyUserData")
    Observable<BaseResponse> destroyUserData();

    /**
     * Returns an Observable, which ApiCallHelper cannot accept because its methods take a Call, so
     * the subscriber itself must check the envelope's success flag and result code.
     */
    @GET("common/bannerList")
    Observable<BaseListResponse<BannerContent>> listBanners();

    /**
     * 获取收藏列表
     */
    @GET("collect/v2/list")
    Observable<BaseListResponse<DesignCollectContent>> listCollects(@Query("page") int page, @Query("size") int size);

    /**
     * 添加收藏
     */
    @POST("collect/v2/add")
    Observable<BaseResponse> addCollect(@Query("type") int type, @Query("typeId") long typeId);

    /**
     * 删除收藏
     */
    @POST("collect/v2/delete")
    Observable<BaseResponse> deleteCollect(@Query("type") int type, @Query("typeId") long typeId);

    /**
     * 获取作品列表
     */
    @GET("userWorks/v2/list")
    Observable<BaseListResponse<DesignWorksContent>> listUserWorks(@Query("page") int page, @Query("size") int size);

    /**
     * 复制作品为新作品
     */
    @POST("userWorks/v2/copy")
    Observable<BaseResponse> copyUserWorks(@Query("userWorksId") long userWorksId);

    /**
     * 删除作品
     */
    @POST("userWorks/v2/delete")
    Observable<BaseResponse> deleteUserWorks(@Query("userWorksId") long userWorksId);

    /**
     * 更新作品名称
     */
    @POST("userWorks/v2/updateTitle")
    Observable<BaseResponse> updateUserWorksTitle(@Query("userWorksId") long userWorksId, @Query("title") String title);

    /**
     * 获取作品详情
     */
    @GET("userWorks/v2/detail")
    Observable<BaseResponse<DesignWorksContent>> getUserWorksDetail(@Query("userWorksId") long userWorksId);

    /**
     * 获取应用配置
     */
    @GET("common/getAppConfig")
    Observable<BaseResponse<AppConfig>> getAppConfig(@Query("pkgName") String packageName, @Query("channel") String channel,
                                                     @Query("ver") String ver, @Query("lang") String lang);

    /**
     * 获取分享链接
     */
    @GET("common/getShareUrl")
    Observable<BaseResponse<ShareUrlModel>> getShareUrl(@Query("materialId") long materialId, @Query("type") int type);

    /**
     * The type value selects which price list the server returns; it is a primitive int, so it is
     * sent on every request, even when it is 0.
     */
    @GET("common/listVipPrice")
    Observable<BaseListResponse<VipComboContent>> listVipPrices(@Query("type") int type);

    /**
     * 抠图
     */
    @POST("tools/cutImage")
    Observable<BaseResponse<CutImageResponse>> cutImage(@Body RequestBody imageFileBody);

    /**
     * 获取一键抠图结果
     */
    @GET("tools/getCutImageResult")
    Observable<BaseResponse<CutImageResultModel>> getCutImageResult(@Query("taskId") String taskId);

    /**
     * 获取特效列表
     *
     * @param page 页数
     * @param size 每页数量
     */
    @GET("style/list")
    Call<BaseListResponse<EffectModelResponse>> listStyles(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * The caller supplies the whole RequestBody, including its content type; the reply is a list
     * of strings inside a BaseListResponse.
     */
    @POST("moment/uploadResource")
    Observable<BaseListResponse<String>> uploadMomentResource(@Body RequestBody imageFileBody);

    /**
     * The request header asks for caching with max-age=259200 seconds, which is 259200 / 86400 = 3
     * days. OkHttp treats a request max-age as the oldest cached response it will accept, so the
     * effect depends on a cache being set on the client. This endpoint is the only one that
     * carries the header.
     */
    @Headers("Cache-Control: public, max-age=259200")
    @GET("template/commonList")
    Observable<BaseListResponse<DesignTemplateDimension>> listCommonTemplates(@Query("page") int page, @Query("size") int size);

    /**
     * 版本检测
     *
     * @param packageName  包名
     * @param channel      渠道
     * @param versionCode  version code
     * @param ua           用户设备
     */
    @GET("api/upgrade/check")
    Observable<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpgrade(@Query("packageName") String packageName, @Query("channel") String channel, @Query("versionCode") int versionCode,
                                                                      @Query("forceUpgrade") int forceUpgrade, @Query("ua") String ua);

    /**
     * 应用升级确认
     */
    @POST("api/upgrade/confirm")
    Observable<BaseResponseAppUpdate<Integer>> confirmAppUpgrade(@Query("packageName") String packageName, @Query("channel") String channel, @Query("versionCode") int versionCode,
                                                                 @Query("ua") String ua);

    /**
     * 获取首页模板分类
     */
    @GET("template/homeCategoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> listHomeCategories(@Query("page") int page, @Query("size") int size);

    /**
     * 获取一级分类下的二级分类
     */
    @GET("template/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> listTemplateCategories(@Query("templateCategoryGroupId") long templateCategoryGroupId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取一级分类
     */
    @GET("template/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> listTemplateCategoryGroups(@Query("page") int page, @Query("size") int size);

    /**
     * 获取二级分类下的模板
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> listTemplatesByTag(@Query("templateTagId") long categoryId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取二级分类下指定尺寸的模板
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> listTemplatesByTagAndSize(@Query("templateTagId") long categoryId, @Query("width") int width, @Query("height") int height,
                                                                                 @Query("page") int page, @Query("size") int size);

    /**
     * 通过尺寸获取推荐模板
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplatesBySize(@Query("width") int width, @Query("height") int height, @Query("page") int page, @Query("size") int size);

    /**
     * 通过当前作品id获取推荐模板
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplatesById(@Query("templateId") long designId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取推荐模板
     */
    @GET("template/recommendList")
    Observable<BaseResponse<TemplateModel>> listRecommendTemplates(@Query("templateType") int templateType, @Query("templateId") long designId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取模板详情
     */
    @GET("template/v2/detail")
    Observable<BaseResponse<DesignTemplateContent>> getTemplateDetail(@Query("templateId") long templateId);

    /**
     * 获取搜索提示关键字列表
     */
    @GET("template/searchKeywordList")
    Observable<BaseListResponse<DesignTemplateSearchInfo>> listSearchKeywords(@Query("keyword") String keyword);

    /**
     * 查询作品模板
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchTemplates(@Query("keyword") String keyword, @Query("fuzzySearch") int fuzzySearch, @Query("page") int page, @Query("size") int size);

    /**
     * 上报使用模板
     */
    @POST("template/v2/useHit")
    Observable<BaseResponse> reportTemplateUse(@Query("templateId") long templateId);


    /**
     * 获取贴纸标签
     */
    @GET("sticky/tagList")
    Call<BaseListResponse<EditStickyTag>> listStickyTags();

    /**
     * 搜索贴纸
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> searchStickyContents(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * 通过标签获取贴纸
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> listStickyContentsByTag(@Query("stickyTagId") long stickyTagId, @Query("page") int page, @Query("size") int size);

    /**
     * 获取纹理列表
     */
    @GET("material/vein/list")
    Call<BaseListResponse<TextureModel>> listTextures(@Query("page") int page, @Query("size") int size);

    /**
     * 获取花字标签
     */
    @GET("watermarkTemplate/listAllTag")
    Observable<BaseListResponse<EditWatermarkTag>> listAllWatermarkTags();

    /**
     * 获取花字样式，通过标签id
     */
    @GET("watermarkTemplate/listByTagId")
    Observable<BaseListResponse<EditWatermarkContent>> listWatermarkTemplatesByTag(@Query("watermarkTemplateTagId") long watermarkTemplateTagId,
                                                                                   @Query("page") int page, @Query("size") int size);

    /**
     * 美字标签
     */
    @GET("style/listAllTag")
    Observable<BaseListResponse<EditStyleTag>> listAllStyleTags(@Query("isUseInBackground") int isUseInBackground);

    /**
     * 美字样式，通过标签id，获取分页
     */
    @GET("style/listByStyleTagId")
    Observable<BaseListResponse<EditStyleContent>> listStylesByTag(@Query("styleTagId") long styleTagId, @Query("page") int page, @Query("size") int size);

    /**
     * 一键抠图美字模板
     */
    @GET("style/listCutImageTemplate")
    Observable<BaseListResponse<EditStyleContent>> listCutImageStyles(@Query("page") int page, @Query("size") int size);

    /**
     * 字体分类，一级分类
     */
    @GET("material/wordTemplate/groupList")
    Call<BaseListResponse<EditWordTemplateTag>> listWordTemplateGroups(@Query("page") int page, @Query("size") int size);

    /**
     * 花字二级分类，通过一级分类id
     */
    @GET("material/wordTemplate/listByGroup")
    Call<BaseListResponse<EditWordTemplateContent>> listWordTemplatesByGroup(@Query("wordTemplateGroupId") long wordTemplateGroupId,
                                                                             @Query("page") int page, @Query("size") int size);

    /**
     * 获取字体列表
     */
    @GET("material/typeface/list")
    Call<BaseListResponse<TypefaceDetail>> listTypefaces(@Query("page") int page, @Query("size") int size);

    /**
     * 获取字体详情列表
     */
    @GET("material/typeface/list")
    Observable<BaseListResponse<TypefaceDetail>> listTypefaceDetails(@Query("page") int page, @Query("size") int size);

    /**
     * 根据psd字体名称查找字体信息
     *
     * @param psdName psd字体名字
     */
    @GET("material/typeface/detail")
    Call<BaseResponse<TypefaceDetail>> getTypefaceInfoByPsdName(@Query("psdTypefaceName") String psdName);

    /**
     * 根据字体ID查找字体信息
     *
     * @param typefaceId 字体ID
     */
    @GET("material/typeface/detail")
    Call<BaseResponse<TypefaceDetail>> getTypefaceInfoById(@Query("typefaceId") long typefaceId);

    /**
     * 根据psd字体名称查找字体详情
     *
     * @param psdName psd字体名字
     */
    @GET("material/typeface/detail")
    Observable<BaseResponse<TypefaceDetail>> getTypefaceDetailByName(@Query("psdTypefaceName") String psdName);

    /**
     * 搜索图片
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> searchPhotos(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * 搜索图片
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> searchPhotosByKeyword(@Query("keyword") String keyword, @Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * 创建阿里支付订单
     *
     * @param productType 商品类型
     * @param buyNum      购买数量
     * @param origin      购买来源
     */
    @FormUrlEncoded
    @POST("order/aliUnifiedOrder")
    Call<BaseResponse> createAliPrepayOrder(@Field("productId") long productId, @Field("productType") int productType, @Field("buyNum") int buyNum,
                                            @Field("paySource") String origin);

    /**
     * 创建微信支付订单
     *
     * @param productId        套餐ID
     * @param productType      商品类型
     * @param buyNum           购买数量
     * @param paySource        购买来源
     */
    @FormUrlEncoded
    @POST("order/wxUnifiedOrder")
    Call<BaseResponse<WxPrePayResponse>> createWxPrepayOrder(@Field("productId") long productId, @Field("productType") int productType, @Field("buyNum") int buyNum,
                                                             @Field("paySource") String paySource);

    /**
     * 一键登录
     */
    @POST("user/localPhoneLogin")
    Observable<BaseResponse<LoginUserInfo>> loginWithFlashToken(@Query("flashToken") String flashToken);

    /**
     * 获取绑定信息
     */
    @GET("user/getBindMessage")
    Observable<BaseResponse<BindMessageModel>> getBindMessage();

    /**
     * 获取邀请码
     */
    @GET("invite/getInviteCode")
    Call<BaseResponse<InviteCodeResponse>> getInviteCode();

    /**
     * 更新邀请信息
     */
    @FormUrlEncoded
    @POST("invite/updateInvite")
    Call<BaseResponse> updateInvite(@Field("inviteCode") String inviteCode);

    /*
     * 获取邀请状态信息
     * */
    @GET("invite/getInviteStatus")
    Call<BaseResponse<InviteStatusResponse>> getInviteStatus();

    /**
     * 反馈接口
     */
    @POST("common/feedBack")
    Observable<ResponseBody> sendFeedback(@Body RequestBody requestBody);

    /**
     * A POST with no body and no parameters; it returns the same InviteCodeResponse envelope as
     * getInviteCode, so both replies can be handled by one code path.
     */
    @POST("invite/createInviteCode")
    Call<BaseResponse<InviteCodeResponse>> createInviteCode();

    /**
     * 登出
     */
    @POST("user/loginout")
    Observable<BaseResponse> logout();

    /**
     * 图片中提取素材
     */
    @POST("common/grab")
    Observable<BaseResponse<ExtractMaterialContent>> grabMaterialFromContent(@Query("content") String imgBase64, @Query("imgWidth") int imgWidth, @Query("imgHeight") int imgHeight);

    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    /**
     * Takes no parameters; the subscriber reads the VipDiscountContent from the BaseResponse
     * envelope.
     */
    @GET("activity/getVipDiscountActivity")
    Observable<BaseResponse<VipDiscountContent>> getVipDiscountActivity();

    /**
     * 生成设计ID
     */
    @POST("design/v2/generateId")
    Observable<BaseResponse<DesignIDDetail>> generateDesignId(@Query("num") int num);

    /**
     * 保存设计
     */
    @POST("design/v2/save")
    Observable<BaseResponse<DesignSaveResult>> saveDesign(@Body RequestBody body);

    /**
     * The body is built by the caller; the untyped BaseResponse carries only the envelope status
     * and no payload.
     */
    @POST("video/uploadImage")
    Observable<BaseResponse> uploadVideoImage(@Body RequestBody body);

    /**
     * All five arguments travel in the query string, which Retrofit URL-encodes, so long
     * imageParams or textParams strings lengthen the URL itself; templateId is a long and is
     * always sent, while a null String argument is left out.
     */
    @POST("video/generateVideo")
    Observable<BaseResponse<VideoTemplateContent>> generateVideo(@Query("uuid") String uuid, @Query("templateId") long templateId, @Query("nickName") String nickName,
                                                                 @Query("imageParams") String imageParams, @Query("textParams") String textParams);

    /**
     * 根据视频id查询视频
     */
    @GET("video/getVideoByVideoId")
    Observable<BaseListResponse<VideoTemplateContent>> getVideosByIds(@Query("videoIds") String videoIds);

    /**
     * Like the other uploads, takes a caller-built RequestBody and returns only the envelope
     * status through an untyped BaseResponse.
     */
    @POST("teamAlbum/uploadPhotos")
    Observable<BaseResponse> uploadTeamAlbumPhotos(@Body RequestBody body);

}
