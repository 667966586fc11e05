/*
 * Retrofit interface for the app's REST endpoints, grouped by the banner comments: templates, word
 * templates, video, stickers, gallery, textures, typefaces, image cutting, works, user account and
 * login. Retrofit builds the implementation from the annotations and resolves each relative path
 * against a base URL such as DEBUG_URL or RELEASE_URL. Methods returning Call are meant for
 * RequestHelper.request, which enqueues them and unwraps BaseResponse or BaseListResponse bodies.
 * Methods returning rx Observable cannot go through that helper, because it only accepts a Call.
 * They are consumed as RxJava streams instead, so none of the helper's progress, token or
 * lifecycle handling applies to them.
 */
package com.elrebex.design.api;

import com.elrebex.design.model.BindMessageModel;
import com.elrebex.design.model.VideoTemplateContent;
import com.elrebex.design.response.BannerListResponse;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.CommonTemplateListResponse;
import com.elrebex.design.response.CutImageResponse;
import com.elrebex.design.response.CutImageResultModel;
import com.elrebex.design.response.EffectModelResponse;
import com.elrebex.design.response.GalleryModel;
import com.elrebex.design.response.LoginUserInfo;
import com.elrebex.design.response.RecommendTemplateModel;
import com.elrebex.design.response.SaveDesignResultModel;
import com.elrebex.design.response.SearchKeyWordResponse;
import com.elrebex.design.response.ShareUrlModel;
import com.elrebex.design.response.StickyListModel;
import com.elrebex.design.response.StickyTagListModel;
import com.elrebex.design.response.TemplateCollectionListResponse;
import com.elrebex.design.response.TemplateGroupListResponse;
import com.elrebex.design.response.TemplateGroupModel;
import com.elrebex.design.response.TemplateModel;
import com.elrebex.design.response.TextureModel;
import com.elrebex.design.response.TypefaceInfoResponse;
import com.elrebex.design.response.TypefaceResponse;
import com.elrebex.design.response.UserInfo;
import com.elrebex.design.response.ValidateCodeModel;
import com.elrebex.design.response.WordTemplateGroupListModel;
import com.elrebex.design.response.WordTemplateGroupModel;
import com.elrebex.design.response.WordTemplateModel;
import com.elrebex.design.response.WorksListModel;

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

/**
 * APP主要网路请求接口
 */
public interface ApiService {
    /**
     * Both base URLs end in a slash, which Retrofit requires. It makes a relative path like
     * "style/list" resolve under /api/ instead of replacing the last path segment.
     */
    String DEBUG_URL = "http://api-test.appserver.example/api/";
    /**
     * Same path layout as DEBUG_URL, so every relative endpoint below works against either host.
     * Only the scheme and host differ.
     */
    String RELEASE_URL = "https://api.appserver.example/api/";

    @GET("style/list")
    Call<BaseListResponse<EffectModelResponse>> getEffectList(@Query("type") int styleType,
                                                              @Query("page") int page,
                                                              @Query("size") int size);

    //**********************模板**************************
    @GET("template/recommendList")
    Call<BaseResponse<TemplateModel>> getRecommendTemplateList(@Query("templateId") long templateId,
                                                               @Query("tagIdList") long[] tagIdList,
                                                               @Query("width") int width,
                                                               @Query("height") int height);

    /**
     * Overload without templateId, so Retrofit sends no templateId parameter at all. For the
     * long[] tagIdList, Retrofit repeats the key once per element: {3, 7} becomes
     * tagIdList=3&tagIdList=7.
     */
    @GET("template/recommendList")
    Call<BaseResponse<TemplateModel>> getRecommendTemplateList(@Query("tagIdList") long[] tagIdList,
                                                               @Query("width") int width,
                                                               @Query("height") int height);

    /**
     * Same path as the two Call overloads, but with a different query set (templateType, page,
     * size) and a different result model. As an Observable it is not passed through RequestHelper,
     * so its errors and token checks are handled by whoever subscribes.
     */
    @GET("template/recommendList")
    Observable<BaseResponse<RecommendTemplateModel>> getRecommendTemplateList2(@Query("templateType") int templateType,
                                                                               @Query("page") int page,
                                                                               @Query("size") int size);

    /**
     * The header is added to the outgoing request and allows a cached response up to 21600 seconds
     * old (6 hours). The other getTemplateList overloads carry no such header, so their results
     * are fetched without this allowance.
     */
    @Headers("Cache-Control: public, max-age=21600")
    @GET("template/searchList")
    Call<BaseResponse<TemplateModel>> getTemplateList(@Query("templateTagId") long templateTagId,
                                                      @Query("page") int page,
                                                      @Query("size") int size);

    /**
     * Java picks among the three getTemplateList overloads by parameter list: (long, int, int),
     * this (long, int, int, int, int), and (String, int, int). This one also narrows by width and
     * height, and it has no cache header.
     */
    @GET("template/searchList")
    Call<BaseResponse<TemplateModel>> getTemplateList(@Query("templateTagId") long templateTagId,
                                                      @Query("width") int width,
                                                      @Query("height") int height,
                                                      @Query("page") int page,
                                                      @Query("size") int size);

    /**
     * The string argument is sent under the key "keyword", not as a tag id, so the same searchList
     * path performs a text search. Retrofit URL-encodes the value, so spaces or Chinese characters
     * are safe to pass.
     */
    @GET("template/searchList")
    Call<BaseResponse<TemplateModel>> getTemplateList(@Query("keyword") String templateTag,
                                                      @Query("page") int page,
                                                      @Query("size") int size);

    //获取搜索列表数据
    @GET("template/searchKeywordList")
    Call<BaseResponse<SearchKeyWordResponse>> getSearchKeyWordList(@Query("keyword") String searchKeyword);

    /**
     * 获取模版分组列表
     */
    @GET("template/categoryGroupList")
    Call<BaseResponse<TemplateGroupListResponse>> getCategoryGroupList(@Query("page") int page,
                                                                       @Query("size") int size);

    //首页静态图列表（轮播图）
    @GET("common/bannerList")
    Call<BaseResponse<BannerListResponse>> getBannerList();

    /**
     * 获取模版分类列表
     */
    @GET("template/categoryList")
    Call<BaseResponse<TemplateGroupModel>> getCategoryList(@Query("templateCategoryGroupId") long templateCategoryGroupId,
                                                           @Query("page") int page,
                                                           @Query("size") int size);

    /**
     * 获取首页分类模版列表
     *
     * @param page 当前页
     * @param size 页大小
     */
    @GET("template/homeCategoryList")
    Call<BaseResponse<TemplateGroupModel>> getHomeCategoryList(@Query("page") int page,
                                                               @Query("size") int size);

    /**
     * 获取首页模板列表
     *
     * @param page 当前页
     * @param size 页大小
     */
    @GET("template/commonList")
    @Headers("Cache-Control: public, max-age=259200")
    Call<BaseResponse<CommonTemplateListResponse>> getCommonTemplate(@Query("page") int page,
                                                                     @Query("size") int size);

    /**
     * 模版收藏列表
     *
     * @param page 当前页
     * @param size 页大小
     */
    @GET("template/collectionList")
    Call<BaseResponse<TemplateCollectionListResponse>> getTemplateCollectionList(@Query("page") int page,
                                                                                 @Query("size") int size);

    /**
     * 收藏模板
     *
     * @param templateId 模板Id
     * @return BaseResponse
     */
    @FormUrlEncoded
    @POST("template/collect")
    Call<BaseResponse> collectTemplate(@Field("templateId") long templateId);

    /**
     * 取消模板收藏
     *
     * @param templateId 模板Id
     * @return BaseResponse
     */
    @FormUrlEncoded
    @POST("template/deleteCollect")
    Call<BaseResponse> cancelCollect(@Field("templateId") long templateId);

    //**********************文字贴图模板**************************
    // 获取文字贴图模板组列表
    @GET("material/wordTemplate/groupList")
    Call<BaseListResponse<WordTemplateGroupListModel>> getTemplateGroupList(@Query("page") int page, @Query("size") int size);

    //获取贴图列表数据
    @GET("material/wordTemplate/list")
    Call<BaseResponse<WordTemplateModel>> getWordTemplate();

    // 根据组ID 获取文字贴图模板列表
    @GET("material/wordTemplate/listByGroup")
    Call<BaseListResponse<WordTemplateGroupModel>> getWordTemplateByGroup(@Query("wordTemplateGroupId") long groupId,
                                                                          @Query("page") int page,
                                                                          @Query("size") int size);


    //**********************动图接口**************************
    @GET("video/getVideoByVideoId")
    Observable<BaseListResponse<VideoTemplateContent>> getVideoByVideoId(@Query("videoIds") String videoIds);

    @POST("video/uploadImage")
    Observable<BaseResponse> uploadVideoImage(@Body RequestBody requestBody);

    @POST("video/generateVideo")
    Observable<BaseResponse<VideoTemplateContent>> generateVideo(@Query("uuid") String uuid,
                                                                 @Query("templateId") long templateId,
                                                                 @Query("nickName") String nickName,
                                                                 @Query("imageParams") String imageParams,
                                                                 @Query("textParams") String textParams);


    //**********************贴纸**************************
    //贴纸标签列表
    @GET("sticky/tagList")
    Call<BaseResponse<StickyTagListModel>> getStickyTagList();

    //根据贴纸标签id获取贴纸列表
    @GET("sticky/searchList")
    Call<BaseResponse<StickyListModel>> getStickyListByTagId(@Query("stickyTagId") long tagId,
                                                             @Query("page") int page,
                                                             @Query("size") int size);

    /**
     * Keyword counterpart of getStickyListByTagId: same sticky/searchList path, but it filters by
     * free text sent as "keyword" instead of stickyTagId.
     */
    @GET("sticky/searchList")
    Call<BaseResponse<StickyListModel>> getStickyListByTagKeyWord(@Query("keyword") String keyword,
                                                                  @Query("page") int page,
                                                                  @Query("size") int size);

    //**********************图库**************************
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> getGalleryList(@Query("page") int page, @Query("size") int size);

    //**********************肌理图片**************************
    @GET("material/vein/list")
    Call<BaseResponse<TextureModel>> getTextureList(@Query("page") int page, @Query("size") int size);

    //**********************字体**************************
    @GET("material/typeface/list")
    Call<BaseResponse<TypefaceResponse>> getTypefaceList(@Query("page") int page, @Query("size") int size);

    //获取单个字体信息
    @GET("material/typeface/detail")
    Call<BaseResponse<TypefaceInfoResponse>> getTypefaceInfo(@Query("typefaceId") long typefaceId);

    //通过名字获取字体文件信息
    @GET("material/typeface/detail")
    Call<BaseResponse<TypefaceInfoResponse>> getTypefaceInfo(@Query("psdTypefaceName") String psdTypefaceName);

    //**********************摳图**************************
    @POST("tools/cutImage")
    Call<BaseResponse<CutImageResponse>> cutImage(@Body RequestBody requestBody);

    /**
     * GET keyed by a task id string, paired in this section with cutImage, which posts the image
     * body. The taskId is URL-encoded into the query.
     */
    @GET("tools/getCutImageResult")
    Call<BaseResponse<CutImageResultModel>> getCutImageResult(@Query("taskId") String taskId);

    //**********************作品**************************

    //作品列表
    @GET("user/works/list")
    Call<BaseResponse<WorksListModel>> getWorksList(@Query("page") int page, @Query("size") int size);

    //保存设计
    @POST("design/save")
    Call<BaseResponse<SaveDesignResultModel>> saveDesign(@Body RequestBody requestBody);

    //删除设计
    @POST("design/delete")
    Call<BaseResponse> deleteDesign(@Query("designId") long designId);

    //更新设计标题
    @FormUrlEncoded
    @POST("design/updateTitle")
    Call<BaseResponse> updateDesignTitle(@Field("designId") long designId, @Field("title") String title);

    //**********************用户**************************
    //绑定信息
    @GET("user/getBindMessage")
    Observable<BaseResponse<BindMessageModel>> getBindMessage();

    //退出登录
    @POST("user/loginout")
    Observable<BaseResponse> logout();

    //个人信息
    @GET("user/getUserInfo")
    Call<BaseResponse<UserInfo>> getUserInfo();

    //更改用户信息
    @POST("user/updateUserInfo")
    Call<BaseResponse> updateUserInfo(@Body RequestBody requestBody);

    //解绑第三方
    @FormUrlEncoded
    @POST("user/unbindThirdPlatform")
    Observable<BaseResponse> unbindThirdPlatform(@Field("source") String source);

    //绑定手机号码
    @FormUrlEncoded
    @POST("user/phoneBind")
    Observable<BaseResponse> bindPhone(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    //****************登录********************
    //重设密码
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResponse> resetPassword(@Field("validateId") long validateId, @Field("validateCode") String validateCode, @Field("password") String password);

    //绑定第三方
    @FormUrlEncoded
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatform(@Field("openId") String openId, @Field("uid") String uid, @Field("source") String source, @Field("accessToken") String accessToken);

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("user/validateCodeLogin")
    Call<BaseResponse<UserInfo>> validateCodeLogin(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    /**
     * 密码登录
     */
    @FormUrlEncoded
    @POST("user/passwordLogin")
    Call<BaseResponse<UserInfo>> passwordLogin(@Field("phoneNumber") String phoneNumber, @Field("password") String password);

    //第三方登录
    @FormUrlEncoded
    @POST("user/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLogin(@Field("openId") String openId, @Field("uid") String uid, @Field("source") String source, @Field("accessToken") String accessToken);

    /**
     * 获取验证码信息
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getValidateCode(@Query("phoneNumber") String phoneNumber, @Query("type") String type, @Query("passkey") String passkey);

    @FormUrlEncoded
    @POST("user/phoneRegister")
    Call<BaseResponse<UserInfo>> phoneRegister(@Field("validateId") String validateId, @Field("validateCode") String validateCode, @Field("password") String password);

    @GET
    Call<ResponseBody> downLoadFile(@Url String url);

    /**
     * Returns the raw ResponseBody rather than a BaseResponse, so the subscriber has to interpret
     * the server's reply itself.
     */
    @POST("common/feedBack")
    Observable<ResponseBody> feedBack(@Body RequestBody requestBody);

    //获得分享链接
    @GET("common/getShareUrl")
    Call<ShareUrlModel> getShareUrl(@Query("materialId") long materialId, @Query("type") int type);
}
