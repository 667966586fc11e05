/*
 * Bridges a web page to native Android features: each @JavascriptInterface method is callable from
 * the page's JavaScript to read client data, open native screens, pick photos, save media to the
 * gallery or share content. The only shared state is mActivity, set by attachActivity; most
 * methods return silently while it is null, and a few fall back to the top activity or the
 * application context instead. Template and works operations fetch details through Api, show a
 * loading dialog first and dismiss it in onCompleted or onError, then pass the result to
 * DesignsManager or ShareManager. Photo picker methods only launch the picker; results return to
 * the host activity under the given request code.
 */
package com.elrebex.base.web;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.InviteCodeShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JsInterface {
    /**
     * Host activity used for dialogs, navigation and picker results. It stays null until
     * attachActivity runs, and nothing in this class clears it.
     */
    protected FragmentActivity mActivity;

    /**
     * Replaces any previously attached activity. Until this is called, every method that guards on
     * mActivity returns without doing anything.
     */
    public void attachActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 根据作品类型设置设计内容
     *
     * @param type   作品类型 1、4为收藏内容 3为模板
     * @param detail 作品json
     */
    private DesignContent toDesignContent(int type, String detail) {
        // Maps a page type code and its JSON to a DesignContent. Types 1 and 4 become a collect
        // wrapper and type 3 becomes a template parsed by Gson. Any other type returns null, which
        // both callers treat as a silent no-op; for example type 2 yields null.
        DesignContent designContent = null;
        if (1 == type || 4 == type) {
            DesignCollectContent designCollectContent = new DesignCollectContent();
            designContent = designCollectContent;
            // Both type 1 and type 4 get the same fixed collectId of -1 and the same type value of
            // 2, so the caller's distinction between them is not kept.
            designCollectContent.collectId = -1L;
            designCollectContent.type = 2;
            // This parse is not wrapped in a try block. Malformed JSON, or JSON whose root is not
            // an object, throws out to the bridge caller.
            designCollectContent.detail = new JsonParser().parse(detail).getAsJsonObject();
            DesignContent concreteContent = designCollectContent.detailToDesignContent();
            // typeId is copied only when the detail converts to concrete content; otherwise it
            // keeps its default value.
            if (concreteContent != null) {
                designCollectContent.typeId = concreteContent.getConcreteID();
            }
        } else if (3 == type) {
            DesignTemplateContent templateContent = null;
            // Parse failures are caught, so templateContent stays null and the method returns null
            // instead of throwing.
            try {
                Gson gson = new Gson();
                templateContent = gson.fromJson(detail, DesignTemplateContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            designContent = templateContent;
        }

        return designContent;
    }

    /**
     * 获取客户端信息
     */
    @JavascriptInterface
    public String getClientInfos() {
        // Builds one JSON object of session and device values and returns it as a string. The keys
        // are used as they stand: "ua" holds the device id and "User-Agent" holds the user agent
        // string.
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("token", UserCache.getInstance().getToken());
        jsonObject.addProperty("ua", PhoneUtil.getDeviceId());
        jsonObject.addProperty("User-Agent", PhoneUtil.getUserAgent());
        // Reads the stored push token, with an empty string as the default when it has never been
        // saved.
        jsonObject.addProperty("deviceId", PreferenceUtil.getString("PREF_PUSH_DEVICE_TOKEN", ""));
        // The version code is stored as a string property, not a number, so the page receives for
        // example "12" rather than 12.
        jsonObject.addProperty("versionCode", String.valueOf(PhoneUtil.getAppVersionCode()));
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("packageName", BaseApplication.getDefaultApplication().getPackageName());
        jsonObject.addProperty("channel", BaseApplication.getDefaultApplication().getChannelName());

        return jsonObject.toString();
    }

    /**
     * 获取通知权限是否开启
     */
    @JavascriptInterface
    public String getNotificationsEnable() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mActivity);
        // The boolean is returned as the text "true" or "false".
        return String.valueOf(notificationManagerCompat.areNotificationsEnabled());
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeActivePage() {
        // Does nothing when no activity is attached.
        if (mActivity == null) {
            return;
        }

        mActivity.finish();
    }

    /**
     * 跳转到账号管理页面
     */
    @JavascriptInterface
    public void launchAccountManagerActivity() {
        // Tries three launch contexts in order: the attached activity, then the app's current top
        // activity, then the application context as a last resort.
        if (mActivity != null) {
            StartUtil.startAccountManagerActivity(mActivity);
            return;
        }

        Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
        if (activity != null) {
            StartUtil.startAccountManagerActivity(activity);
            return;
        }

        StartUtil.startAccountManagerActivity(BaseApplication.getDefaultApplication());
    }

    /**
     * 开启作品编辑页面
     *
     * @param type 作品类型
     * @param json 作品json
     */
    @JavascriptInterface
    public void launchEditActivity(int type, String json) {
        // Empty JSON is rejected here. Unsupported type codes are rejected by the null check after
        // conversion.
        if (mActivity == null || TextUtils.isEmpty(json)) {
            return;
        }

        DesignContent designContent = toDesignContent(type, json);
        if (designContent == null) {
            return;
        }

        // The loading dialog is shown before the asynchronous editor start and is closed only in
        // the completion callback. A toast appears only when the result is false.
        ProgressUtils.showLoadingDialog(mActivity, "", 0);
        EditManager editManager = EditManager.getInstance();
        editManager.startEditActivity(mActivity, EditActivity.LAUNCH_BY_NORMAL, designContent, true, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                ProgressUtils.dismissLoadingDialog();
                if (!result) {
                    ToastUtil.showShort(R.string.open_failed);
                }
            }
        });
    }

    /**
     * 开启登录页面
     */
    @JavascriptInterface
    public void launchLoginActivity() {
        // Unlike launchAccountManagerActivity, there is no top-activity step; it falls straight
        // back to the application context.
        if (mActivity != null) {
            StartUtil.startLoginActivity(mActivity);
        } else {
            StartUtil.startLoginActivity(BaseApplication.getDefaultApplication());
        }
    }

    /**
     * 开启对应类型的会员页面
     *
     * @param vipType         会员类型
     * @param sourcePageCode  页面埋点
     * @param sourceModuleCod 模块埋点
     */
    @JavascriptInterface
    public void launchVipActivity(int vipType, String sourcePageCode, String sourceModuleCod) {
        // Uses the attached activity when available, otherwise the application context, and
        // forwards all three tracking values unchanged.
        if (mActivity != null) {
            StartUtil.startVipActivity(mActivity, vipType, sourcePageCode, sourceModuleCod);
        } else {
            StartUtil.startVipActivity(BaseApplication.getDefaultApplication(), vipType, sourcePageCode, sourceModuleCod);
        }
    }

    /**
     * 开启团队会员页面
     *
     * @param sourceModuleCod 模块埋点
     */
    @JavascriptInterface
    public void launchVipActivityFromTeam(String sourceModuleCod) {
        // Fixed to vip type 1 and page code "vippage_team"; only the module code comes from the
        // page.
        launchVipActivity(1, "vippage_team", sourceModuleCod);
    }

    @JavascriptInterface
    public void launchVipActivity(int vipType, String sourcePageCode) {
        // Delegates to the three-argument form with an empty module code.
        launchVipActivity(vipType, sourcePageCode, "");
    }

    /**
     * 通知native H5编辑作品的保存结果
     *
     * @param designCode 作品编码
     * @param result     1为保存成功 其它为保存失败
     */
    @JavascriptInterface
    public void notifySaveH5DesignResult(String designCode, String result) {
        // Both the design code and the result must be non-empty, or no broadcast is sent.
        if (mActivity == null || TextUtils.isEmpty(designCode) || TextUtils.isEmpty(result)) {
            return;
        }

        // The intent is always broadcast, but the design code extra is attached only when result
        // is exactly "1". Receivers therefore tell success from failure by whether the extra is
        // present; for example, "0" or "ok" send it without the extra.
        Intent intent = new Intent();
        if (TextUtils.equals("1", result)) {
            intent.putExtra("EXTRA_H5_DESIGN_CODE", designCode);
        }

        BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_WORKS_FINISHED);
    }

    /**
     * 通知App页面Token无效
     */
    @JavascriptInterface
    public void notifyTokenInvalid() {
        //清空用户登录信息
        UserCache.getInstance().clearUserInfo();
        //广播用户信息变更
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
        //启动登录页面
        launchLoginActivity();
    }

    /**
     * 打开应用详细设置页面
     */
    @JavascriptInterface
    public void openAppDetailSettings() {
        if (mActivity == null) {
            return;
        }

        // Opens the system app-details screen for this app, using a data Uri of the form
        // package:<this package name>.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }

    /**
     * 打开微信
     */
    @JavascriptInterface
    public void openWechat() {
        // Delegates entirely to AppUtil and does not check mActivity.
        AppUtil.openWechat();
    }


    /**
     * 保存模板、作品到相册
     *
     * @param type    1为模板、其它为作品
     * @param content 模板id或作品id
     */
    @JavascriptInterface
    public void saveDesignContentToAlbum(int type, String content) {
        if (mActivity == null || TextUtils.isEmpty(content)) {
            return;
        }

        // The dialog is shown before the request starts and is dismissed by whichever terminal
        // callback arrives.
        ProgressUtils.showLoadingDialog(mActivity, mActivity.getString(R.string.saving), 0);
        // 模板
        if (1 == type) {
            // content must be a decimal id; Long.parseLong throws NumberFormatException for
            // anything else.
            Api.getInstance().getTemplateDetailV2(Long.parseLong(content)).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    // Dismissed on both onCompleted and onError, so the dialog closes on success
                    // and on failure; onResponse itself never dismisses it.
                    super.onCompleted();
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> templateContentBaseResponse) {
                    // 加载模板失败
                    if (templateContentBaseResponse == null || !templateContentBaseResponse.isSucceed()) {
                        return;
                    }

                    // 保存模板到相册
                    DesignsManager.saveDesignContentToAlbum(mActivity, templateContentBaseResponse.getResult(), false);
                }
            });
        } else {
            // 作品
            Api.getInstance().getWorksDetailV2(Long.parseLong(content)).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                // Same flow as the template branch, using the works detail endpoint.
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> worksContentBaseResponse) {
                    // 加载作品失败
                    if (worksContentBaseResponse == null || !worksContentBaseResponse.isSucceed()) {
                        return;
                    }

                    // 保存作品到相册
                    DesignsManager.saveDesignContentToAlbum(mActivity, worksContentBaseResponse.getResult(), false);
                }
            });
        }
    }

    /**
     * 保存多张图片到相册
     *
     * @param imageUrlListJson 图片地址列表
     * @param keepOriginal     保存原图的标志位 非0为保存原图
     */
    @JavascriptInterface
    public void saveMultiImageToAlbum(String imageUrlListJson, int keepOriginal) {
        // Expects a JSON array of strings. Each element goes through getAsString, so a non-array
        // root or a non-primitive element throws.
        if (mActivity == null || TextUtils.isEmpty(imageUrlListJson)) {
            return;
        }
        List<String> imagePathList = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(imageUrlListJson).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            imagePathList.add(jsonArray.get(i).getAsString());
        }

        // Any non-zero keepOriginal means true; for example 2 becomes true and 0 becomes false.
        DesignsManager.saveMutliMediaToAlbum(mActivity, imagePathList, false, keepOriginal != 0);
    }

    /**
     * 保存单张图片到相册
     *
     * @param imagePath    图片地址
     * @param keepOriginal 保存原图的标志位 非0为保存原图
     */
    @JavascriptInterface
    public void saveSingleImageToAlbum(String imagePath, int keepOriginal) {
        if (mActivity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }

        // The same non-zero rule as the multi-image method turns keepOriginal into a boolean.
        DesignsManager.saveSingleMediaToAlbum(mActivity, imagePath, false, keepOriginal != 0);
    }

    /**
     * 下载图片或视频并保存到相册
     *
     * @param videoUrl 文件地址
     */
    @JavascriptInterface
    public void saveToAlbum(String videoUrl) {
        if (mActivity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }

        // 获取文件后缀
        String fileName = "";
        // The extension chooses the target folder. png, jpg and jpeg go to the picture path and
        // keep their extension; mp4 goes to the video path. Comparison is exact, so any other
        // value leaves fileName empty.
        String extensionName = StringUtil.getExtensionName(videoUrl);
        if (TextUtils.equals(extensionName, "png") || TextUtils.equals(extensionName, "jpg") || TextUtils.equals(extensionName, "jpeg")) {
            // A random UUID name keeps repeated downloads of the same URL from overwriting each
            // other.
            fileName = PathUtil.getPicturePath() + File.separator + UUID.randomUUID().toString() + "." + extensionName;
        } else if (TextUtils.equals(extensionName, "mp4")) {
            fileName = PathUtil.getVideoPath() + File.separator + UUID.randomUUID().toString() + ".mp4";
        }

        // 不合法文件 直接返回
        if (TextUtils.isEmpty(fileName)) {
            // Returns before any dialog is shown, so unsupported types produce no visible
            // feedback.
            return;
        }
        ProgressUtils.showLoadingDialog(mActivity, mActivity.getString(R.string.saving), 0);
        // fileName is reassigned above, so it is not effectively final; the anonymous callback
        // needs this final copy.
        final String finalFileName = fileName;
        DownloadUtils.downloadSingleFile(videoUrl, fileName, new DownloadUtils.OnDownloadCallback() {

            @Override
            public void onDownloadFinish(boolean isSuccess) {
                // Runs for both outcomes so the dialog always closes once the download ends.
                ProgressUtils.dismissLoadingDialog();
                if (isSuccess) {
                    ToastUtil.showShort(R.string.save_succeed);
                    // 通知图库更新
                    MediaScannerConnection.scanFile(BaseApplication.getDefaultApplication(), new String[]{finalFileName}, null, null);
                } else {
                    ToastUtil.showShort(R.string.save_failed);
                }
            }

            // Progress is ignored; only the indeterminate loading dialog is shown.
            @Override
            public void onDownloadProgress(float progress) {

            }
        });
    }

    /**
     * 选取并打开H5设计的单张图片进行裁剪
     *
     * @param cropId    一个裁剪过程标识id
     * @param cropType  一个裁剪类型（头像、封面、logo等）
     * @param cropRatio 一个裁剪的宽高比
     */
    @JavascriptInterface
    public void selectAndCropPhotoForH5Design(String cropId, String cropType, String cropRatio) {
        // Only cropRatio is required; cropId and cropType may be empty and are still packed into
        // the JSON.
        if (mActivity == null || TextUtils.isEmpty(cropRatio)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cropId", cropId);
        jsonObject.addProperty("cropType", cropType);
        jsonObject.addProperty("cropRatio", cropRatio);

        // Launches single selection with count 0. The JSON travels to the picker as an extra, and
        // the result returns to mActivity under this request code.
        PhotoPickerActivity.launchActivityForResult(mActivity, Const.REQUEST_CODE_GET_PHOTO_FOR_H5DESGIN,
                false, 0, jsonObject.toString());
    }

    /**
     * 选择图片并上传到动态
     *
     * @param momentId 动态ID
     * @param teamId   团队ID
     * @param maxCount 最多选择的图片数量
     */
    @JavascriptInterface
    public void selectAndUploadPhotosToMoment(String momentId, String teamId, int maxCount) {
        // Only momentId is required; teamId may be empty.
        if (mActivity == null || TextUtils.isEmpty(momentId)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("momentId", momentId);
        jsonObject.addProperty("teamId", teamId);
        // Enables multi-select limited by maxCount, which is passed through unchecked.
        PhotoPickerActivity.launchActivityForResult(mActivity, Const.REQUEST_CODE_GET_PHOTOS_FOR_MOMENT,
                true, maxCount, jsonObject.toString());
    }

    /**
     * 选择图片上传到团队相册
     *
     * @param teamId      团队ID
     * @param teamAlbumId 团队相册ID
     * @param maxCount    最多选择的图片数量
     */
    @JavascriptInterface
    public void selectAndUploadPhotosToTeamAlbum(String teamId, String teamAlbumId, int maxCount) {
        // Both team identifiers are required before the picker opens.
        if (mActivity == null || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(teamAlbumId)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("teamId", teamId);
        jsonObject.addProperty("teamAlbumId", teamAlbumId);
        PhotoPickerActivity.launchActivityForResult(mActivity, Const.REQUEST_CODE_GET_PHOTOS_FOR_TEAMALBUM, true,
                maxCount, jsonObject.toString());
    }

    /**
     * 选择单张图片
     */
    @JavascriptInterface
    public void selectSinglePhoto() {
        if (mActivity == null) {
            return;
        }

        // Single selection with an empty extra, since no context needs to travel with this
        // request.
        PhotoPickerActivity.launchActivityForResult(mActivity, Const.REQUEST_CODE_GET_SINGLE_PHOTO, false, 0,
                "");
    }

    /**
     * 分享模板、作品
     *
     * @param shareChannel 分享渠道
     * @param type         1为模版 其它为作品
     * @param content      模板id或作品id
     * @param title        分享标题
     * @param description  分享描述
     */
    @JavascriptInterface
    public void shareDesignContent(int shareChannel, int type, String content, String title, String description) {
        if (mActivity == null || TextUtils.isEmpty(content)) {
            return;
        }

        // Same fetch-then-act flow as saveDesignContentToAlbum, but the result goes to
        // ShareManager.
        ProgressUtils.showLoadingDialog(mActivity, mActivity.getString(R.string.sharing), 0);
        // 模板
        if (1 == type) {
            // content must parse as a long id, or NumberFormatException is thrown.
            Api.getInstance().getTemplateDetailV2(Long.parseLong(content)).subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> templateContentBaseResponse) {
                    // 加载模板失败
                    if (templateContentBaseResponse == null || !templateContentBaseResponse.isSucceed()) {
                        return;
                    }

                    // 分享模板
                    ShareManager shareManager = ShareManager.getInstance();
                    // The page's title and description override nothing in the fetched content
                    // here; they are passed alongside it to ShareManager.
                    shareManager.shareDesignContent(mActivity, shareChannel, templateContentBaseResponse.getResult(), title, description);
                }
            });
        } else {
            // 作品
            Api.getInstance().getWorksDetailV2(Long.parseLong(content)).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    ProgressUtils.dismissLoadingDialog();
                }

                @Override
                public void onResponse(BaseResponse<DesignWorksContent> worksContentBaseResponse) {
                    // 加载作品失败
                    if (worksContentBaseResponse == null || !worksContentBaseResponse.isSucceed()) {
                        return;
                    }

                    // 分享作品
                    ShareManager shareManager = ShareManager.getInstance();
                    // Works use the same ShareManager call as templates, with the fetched works
                    // content.
                    shareManager.shareDesignContent(mActivity, shareChannel, worksContentBaseResponse.getResult(), title, description);
                }
            });
        }
    }

    /**
     * 分享多张图片
     *
     * @param shareChannel  分享渠道
     * @param imageListJson 图片json路径
     * @param title         标题
     * @param description   描述
     * @param hasTagSet     水印标志位
     * @param hasTipSet     水印标志位
     */
    @JavascriptInterface
    public void shareImage(int shareChannel, String imageListJson, String title, String description, int hasTagSet, int hasTipSet) {
        if (mActivity == null || TextUtils.isEmpty(imageListJson)) {
            return;
        }

        List<String> imagePathList = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        // Uses the same JSON string-array format as saveMultiImageToAlbum.
        JsonArray jsonArray = jsonParser.parse(imageListJson).getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            imagePathList.add(jsonArray.get(i).getAsString());
        }

        ShareManager shareManager = ShareManager.getInstance();
        // Flags count only when greater than zero, unlike the save methods, which use non-zero.
        // For example, hasTagSet=1 and hasTipSet=-1 give getWaterMarkerType(true, false).
        ImageUtil.WATER_MARKER_TYPE waterMarkerType = ImageUtil.getWaterMarkerType(hasTagSet > 0, hasTipSet > 0);
        shareManager.shareImages(mActivity, shareChannel, imagePathList, title, description, waterMarkerType);
    }

    /**
     * 分享文本
     *
     * @param shareChannel 分享渠道
     * @param text         文本内容
     */
    @JavascriptInterface
    public void shareText(int shareChannel, String text) {
        if (mActivity == null || TextUtils.isEmpty(text)) {
            return;
        }

        ShareManager shareManager = ShareManager.getInstance();
        // Passes the text and channel straight through after the empty check.
        shareManager.shareText(mActivity, shareChannel, text);
    }

    /**
     * 分享能够领取VIP的信息
     *
     * @param shareChannel 分享渠道
     */
    @JavascriptInterface
    public void shareToGetVip(String shareChannel) {
        // Ignores shareChannel and mActivity and uses the app's top activity. The invite dialog
        // opens only when that activity is a FragmentActivity; otherwise nothing happens.
        Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
        if (activity != null && activity instanceof FragmentActivity) {
            InviteCodeShareDialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * 分享单张图片或者视频到微信
     *
     * @param shareUrl    分享的内容
     * @param title       标题
     * @param description 描述
     */
    @JavascriptInterface
    public void shareToWechat(String shareUrl, String title, String description) {
        // Channel 0 is hard-coded, so every call goes to the same platform index.
        if (mActivity == null || TextUtils.isEmpty(shareUrl)) {
            return;
        }

        List<String> urlList = new ArrayList<>();
        urlList.add(shareUrl);
        // 获取文件后缀
        String extensionName = StringUtil.getExtensionName(shareUrl);
        // Images are shared with no watermark and mp4 files as video; any other extension does
        // nothing.
        if (TextUtils.equals(extensionName, "png") || TextUtils.equals(extensionName, "jpg") || TextUtils.equals(extensionName, "jpeg")) {
            BaseApplication.getDefaultApplication().shareImageToPlatform(mActivity, 0,
                    urlList, title, description, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
        } else if (TextUtils.equals(extensionName, "mp4")) {
            BaseApplication.getDefaultApplication().shareVideoToPlatform(mActivity, 0,
                    urlList, title, description);
        }
    }

    /**
     * 分享视频
     */
    @JavascriptInterface
    public void shareVideo(int shareChannel, String videoUrl, String extraWithTitle, String extraWithDesc) {
        if (mActivity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }

        ShareManager shareManager = ShareManager.getInstance();
        // Title and description are forwarded as given, with no emptiness check.
        shareManager.shareVideo(mActivity, shareChannel, videoUrl, extraWithTitle, extraWithDesc);
    }

    /**
     * 分享微信小程序
     *
     * @param miniProgramCode 小程序标识
     * @param miniProgramPath 小程序分享路径
     * @param title           标题
     * @param description     描述
     * @param coverImageUrl   封面链接
     */
    @JavascriptInterface
    public void shareWXMiniProgram(String miniProgramCode, String miniProgramPath, String loadingPicPath, String title, String description, String coverImageUrl) {
        // Only the program code and path are required; the loading picture, title, description and
        // cover may be empty.
        if (mActivity == null || TextUtils.isEmpty(miniProgramCode) || TextUtils.isEmpty(miniProgramPath)) {
            return;
        }

        ShareManager shareManager = ShareManager.getInstance();
        shareManager.shareWXMiniProgram(mActivity, miniProgramCode, miniProgramPath, loadingPicPath, title, description, coverImageUrl);
    }

    /**
     * 分享网页
     */
    @JavascriptInterface
    public void shareWeb(int shareChannel, String urlStr, String title, String description, String imgUrl) {
        // Both the URL and the title must be non-empty.
        if (mActivity == null || TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(title)) {
            return;
        }

        ShareManager shareManager = ShareManager.getInstance();
        shareManager.shareWeb(mActivity, shareChannel, urlStr, title, description, imgUrl);
    }

    /**
     * 弹出作品预览
     *
     * @param type   作品类型
     * @param detail 作品json
     */
    @JavascriptInterface
    public void showDesignContentPreviewDialog(int type, String detail) {
        if (mActivity == null || TextUtils.isEmpty(detail)) {
            return;
        }

        // Unsupported type codes make toDesignContent return null, so no dialog appears.
        DesignContent designContent = toDesignContent(type, detail);
        if (designContent == null || !(mActivity instanceof FragmentActivity)) {
            return;
        }

        EditManager editManager = EditManager.getInstance();
        // The dialog is hosted by the attached activity's support fragment manager, and no
        // callback is registered.
        editManager.showDesignPreviewDialogForEdit(mActivity.getSupportFragmentManager(), designContent, 0, 0, false, true, null);
    }

    /**
     * 开启会员弹窗
     */
    @JavascriptInterface
    public void startVipDialog(int outerPageName, String outerTeName, String innerTeName) {
        // Uses the attached activity when available, otherwise the application context.
        if (mActivity != null) {
            StartUtil.startVipDialog(mActivity, outerPageName, outerTeName, innerTeName);
        } else {
            StartUtil.startVipDialog(BaseApplication.getDefaultApplication(), outerPageName, outerTeName, innerTeName);
        }
    }

    /**
     * 开启团队会员弹窗
     */
    @JavascriptInterface
    public void startVipDialogFromTeam(String innerTeName) {
        // Fixed to page value 3 and "vippage_team"; only the inner name comes from the page.
        startVipDialog(3, "vippage_team", innerTeName);
    }

    /**
     * 更新用户信息
     */
    @JavascriptInterface
    public void updateUserInfo() {
        // Only broadcasts the change and does not modify UserCache itself. Receivers are expected
        // to reload the user data.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
    }
}
