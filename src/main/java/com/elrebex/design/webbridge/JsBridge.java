/*
 * Methods that a WebView page calls through @JavascriptInterface to reach native features: login
 * and VIP screens, saving and sharing media, photo pickers, design editing and previews, and
 * client details. The host sets the activity with setActivity before use. Most methods then return
 * silently while it is null, and the login and VIP launchers instead start from the application
 * with FLAG_ACTIVITY_NEW_TASK. Lists and designs arrive from the page as JSON strings, which are
 * parsed here with Gson before being handed to the managers and activities.
 */
package com.elrebex.design.webbridge;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.design.AppContextHolder;
import com.elrebex.design.BitmapCallback;
import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.PhotoPickerActivity;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.draft.CanvasExportUtils;
import com.elrebex.design.draft.DesignEditManager;
import com.elrebex.design.draft.EventBroadcaster;
import com.elrebex.design.draft.ShareManager;
import com.elrebex.design.model.DesignCollectContent;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.design.ui.dialog.InviteCodeShareDialog;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.ChannelHelper;
import com.elrebex.design.util.DeviceUtils;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * js Bridge
 */

public class JsBridge {
    /**
     * Host activity for dialogs, launches and sharing; it is null until setActivity is called.
     */
    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeActivePage() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns a JSON object string for the page. "ua" holds the device id from DeviceUtils,
     * "deviceId" holds the stored push token or "" when none is saved, and "versionCode" is the
     * literal 191 sent as a string.
     */
    @JavascriptInterface
    public String getClientInfos() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", UserCache.getInstance().getToken());
        jsonObject.addProperty("ua", DeviceUtils.getDeviceId());
        jsonObject.addProperty("User-Agent", DeviceUtils.getUserAgent());
        jsonObject.addProperty("deviceId", PrefsUtils.getString2("PREF_PUSH_DEVICE_TOKEN", ""));
        jsonObject.addProperty("versionCode", String.valueOf(191));
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("packageName", AppContextHolder.getContext().getPackageName());
        jsonObject.addProperty("channel", ChannelHelper.getChannel());
        return jsonObject.toString();
    }

    /**
     * Falls back to the application context when no activity is set, and returns "true" or "false"
     * as text.
     */
    @JavascriptInterface
    public String getNotificationsEnable() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity != null ? activity : AppContextHolder.getContext());
        return String.valueOf(notificationManagerCompat.areNotificationsEnabled());
    }

    /**
     * 启动编辑页面
     */
    @JavascriptInterface
    public void launchEditActivity(int type, String data) {
        if (activity == null || TextUtils.isEmpty(data)) {
            return;
        }
        // Types other than 1, 3 and 4, or a type-3 string that Gson cannot parse, give null, so no
        // loading dialog appears and nothing happens.
        DesignContent designContent = parseContent(type, data);
        if (designContent != null) {
            // The loading dialog is shown before the asynchronous load and is closed only in the
            // callback. A false result adds the cannot-load toast.
            LoadingDialogUtil.showLoading(activity, "", 0);
            DesignEditManager.getInstance().createFromDesign(activity, 0, designContent, true, new BitmapCallback<Boolean>() {
                @Override
                public void onComplete(Boolean data) {
                    LoadingDialogUtil.dismissLoading();
                    if (!data) {
                        ToastUtils.showToastRes(R.string.can_not_load_canvas_data);
                    }
                }
            });
        }
    }

    /**
     * 打开登陆页面
     */
    @JavascriptInterface
    public void launchLoginActivity() {
        // Without an activity the launch comes from the application context, which Android only
        // allows with FLAG_ACTIVITY_NEW_TASK set.
        if (activity != null) {
            LoginActivity.launch(activity);
        } else {
            Intent intent = new Intent(DesignApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DesignApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * 打开vip页面
     */
    @JavascriptInterface
    public void launchVipActivity(int pageIndex, String launchSource) {
        if (activity != null)
            VipActivity.launch(activity, pageIndex, launchSource);
        else {
            Intent intent = new Intent(DesignApplication.getInstance(), VipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fallback intent carries the page index and source as extras, because the
            // VipActivity.launch helper is only used when an activity exists.
            intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
            DesignApplication.getInstance().startActivity(intent);
        }
    }

    @JavascriptInterface
    public void launchVipActivityFromTeam() {
        // Fixed arguments: page index 1 and source "vippage_team".
        launchVipActivity(1, "vippage_team");
    }

    /**
     * token失效：清除用户信息并打开登陆页面
     */
    @JavascriptInterface
    public void notifyTokenInvalid() {
        // User info is cleared first, then event 1 is broadcast with an empty intent, and only
        // then is the login screen opened, so listeners and the login page see the logged-out
        // state.
        UserCache.getInstance().clearUserInfo();
        EventBroadcaster.getInstance().sendEvent(new Intent(), 1);
        launchLoginActivity();
    }

    @JavascriptInterface
    public void openAppDetailSettings() {
        if (activity == null) {
            return;
        }
        Intent localIntent = new Intent();
        // Opens the system details page of this app through a "package:" URI built from the
        // activity's package name.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    @JavascriptInterface
    public void openWechat() {
        ChannelHelper.openWechatApp();
    }

    /**
     * 保存多张图片
     */
    @JavascriptInterface
    public void saveMultiImageToAlbum(String imageJavaArray, int specSize) {
        if (activity == null || TextUtils.isEmpty(imageJavaArray)) {
            return;
        }
        List<String> imageList = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        // Expects a JSON array of strings such as ["u1","u2"]. Malformed text or a non-array
        // throws out of this method, since nothing here catches it.
        JsonElement jsonElement = jsonParser.parse(imageJavaArray);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            imageList.add(jsonArray.get(i).getAsString());
        }

        // Any non-zero specSize becomes true, so 0 means false and 1 or 750 both mean true.
        CanvasExportUtils.saveImages(activity, imageList, false, specSize != 0);
    }

    /**
     * 保存singleImage图片
     */
    @JavascriptInterface
    public void saveSingleImageToAlbum(String imageUrl, int specSize) {
        if (activity == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        CanvasExportUtils.saveMedia(activity, imageUrl, false, specSize != 0);
    }

    @JavascriptInterface
    public void saveToAlbum(String url) {

        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Only the exact extensions "png", "jpg" and "jpeg" go to the album directory, and "mp4"
        // goes to the movies directory, each under a random UUID name. For example ".../a.jpg"
        // becomes "<album>/<uuid>.jpg". Any other extension leaves the path empty and returns
        // before anything is downloaded.
        String fileExtension = StringUtils.getFileExtension(url);
        String saveToPath = "";
        if (TextUtils.equals(fileExtension, "png") || TextUtils.equals(fileExtension, "jpg") || TextUtils.equals(fileExtension, "jpeg")) {
            saveToPath = PathUtil.getAlbumDir() + File.separator + UUID.randomUUID().toString() + "." + fileExtension;
        } else if (TextUtils.equals(fileExtension, "mp4")) {
            saveToPath = PathUtil.getMoviesDir() + File.separator + UUID.randomUUID().toString() + ".mp4";
        }
        if (TextUtils.isEmpty(saveToPath)) {
            return;
        }

        // The dialog opened here is dismissed only in the b and error callbacks.
        LoadingDialogUtil.showLoading(activity, "正在保存...", 0);
        FileDownloader.getImpl().create(url).setPath(saveToPath).setListener(new FileDownloadListener() {
            @Override
            protected void b(BaseDownloadTask task) {
                LoadingDialogUtil.dismissLoading();
                ToastUtils.showToastTextWithAppContext("保存成功");
                // 通知媒体库扫描新文件
                MediaScannerConnection.scanFile(DesignApplication.getInstance(), new String[] {task.H()}, null, null);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On error the dialog is dismissed and the failure toast shown; no file path is
                // scanned.
                LoadingDialogUtil.dismissLoading();
                ToastUtils.showToastTextWithAppContext("保存失败");
            }

            @Override
            protected void f(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void g(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void k(BaseDownloadTask task) {
            }
        }).start();
    }

    /**
     * 上传图片到快录
     */
    @JavascriptInterface
    public void selectAndUploadPhotosToMoment(String momentId, String teamId, int selectNum) {
        // momentId is required, but teamId may be empty and is still sent. With selectNum 5 the
        // picker opens for multiple photos under request code 3008 and receives a request such as
        // {"momentId":"m1","teamId":"t1"}.
        if (activity == null || TextUtils.isEmpty(momentId)) {
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("momentId", momentId);
        request.addProperty("teamId", teamId);
        String photoUploadRequest = request.toString();
        PhotoPickerActivity.launchForResult(activity, 3008, true, selectNum, photoUploadRequest);
    }

    /**
     * 上传图片到图集
     */
    @JavascriptInterface
    public void selectAndUploadPhotosToTeamAlbum(String teamId, String teamAlbumId, int selectNum) {
        // Both ids are required here. The picker opens in multi-select mode under request code
        // 3009 with a request such as {"teamId":"t1","teamAlbumId":"a1"}.
        if (activity == null || TextUtils.isEmpty(teamId) || TextUtils.isEmpty(teamAlbumId)) {
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("teamId", teamId);
        request.addProperty("teamAlbumId", teamAlbumId);
        String photoUploadRequest = request.toString();
        PhotoPickerActivity.launchForResult(activity, 3009, true, selectNum, photoUploadRequest);
    }

    @JavascriptInterface
    public void selectSinglePhoto() {
        if (activity == null) {
            return;
        }
        // Request code 3007 opens the picker in single mode with count 0 and an empty request
        // string.
        PhotoPickerActivity.launchForResult(activity, 3007, false, 0, "");
    }

    /**
     * 分享图片
     */
    @JavascriptInterface
    public void shareImage(int sharePlatform, String imageJavaArray, String title, String description) {
        if (activity == null || TextUtils.isEmpty(imageJavaArray)) {
            return;
        }
        List<String> imageList = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        // Parses the same JSON string array as saveMultiImageToAlbum, and malformed input throws
        // here too.
        JsonElement jsonElement = jsonParser.parse(imageJavaArray);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            imageList.add(jsonArray.get(i).getAsString());
        }
        ShareManager.getInstance().shareImages(activity, sharePlatform, imageList, title, description);
    }

    /**
     * 分享文本
     */
    @JavascriptInterface
    public void shareText(int sharePlatform, String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        ShareManager.getInstance().shareText(activity, sharePlatform, text);
    }

    /**
     * 单纯的弹分享对话框
     */
    @JavascriptInterface
    public void shareToGetVip(String shareLink) {
        // Uses the application's top activity instead of the stored activity, so the dialog can
        // open even before setActivity. Non-Fragment activities get no dialog.
        Activity topActivity = DesignApplication.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }

        if (topActivity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) topActivity;
            InviteCodeShareDialog.show(fragmentActivity.getSupportFragmentManager());
        }
    }

    /**
     * 分享微信
     */
    @JavascriptInterface
    public void shareToWechat(String medeiaUrl, String title, String description) {
        if (activity == null || TextUtils.isEmpty(medeiaUrl)) {
            return;
        }
        // png, jpg and jpeg are shared as an image. mp4 is shared as a video whose thumbnail URL
        // comes from UrlUtils.buildVideoSnapshotUrl. Any other extension shares nothing.
        String fileExtension = StringUtils.getFileExtension(medeiaUrl);

        if (TextUtils.equals(fileExtension, "png") || TextUtils.equals(fileExtension, "jpg") || TextUtils.equals(fileExtension, "jpeg")) {
            UMImage image = new UMImage(activity, medeiaUrl);
            image.setTitle(title);
            image.setDescription(description);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(image)
                    .share();
        } else if (TextUtils.equals(fileExtension, "mp4")) {
            UMVideo video = new UMVideo(medeiaUrl);
            video.setThumb(new UMImage(activity, UrlUtils.buildVideoSnapshotUrl(medeiaUrl)));
            video.setTitle(title);
            video.setDescription(description);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(video)
                    .share();
        }
    }

    /**
     * 分享视频
     */
    @JavascriptInterface
    public void shareVideo(int sharePlatform, String url, String title, String description) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        ShareManager.getInstance().shareVideo(activity, sharePlatform, url, title, description);
    }

    /**
     * 分享网页
     */
    @JavascriptInterface
    public void shareWeb(int sharePlatform, String targeturl, String title, String thumbUrl, String description) {
        // Both the target URL and the title are required; thumbUrl and description may be empty.
        if (activity == null || TextUtils.isEmpty(targeturl) || TextUtils.isEmpty(title)) {
            return;
        }

        ShareManager.getInstance().shareWebPageWithRemoteThumb(activity, sharePlatform, targeturl, title, thumbUrl, description);
    }

    /**
     * 显示design的预览
     */
    @JavascriptInterface
    public void showDesignContentPreviewDialog(int type, String data) {
        if (activity == null || TextUtils.isEmpty(data)) {
            return;
        }

        DesignContent designContent = parseContent(type, data);
        if (designContent != null) {
            // The preview needs a FragmentActivity for its fragment manager; any other host shows
            // nothing.
            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                DesignContentPreviewDialog.show(fragmentActivity.getSupportFragmentManager(), designContent, 0, false, true, null);
            }
        }
    }

    private DesignContent parseContent(int type, String data) {
        DesignContent designContent = null;
        // Types 1 and 4 treat data as raw design JSON, wrap it in a DesignCollectContent with
        // collectId -1 and detail type 2, and skip Gson mapping. Unlike type 3, malformed JSON
        // here throws out of the method.
        if (1 == type || 4 == type) {

            DesignCollectContent collectContent = new DesignCollectContent();
            designContent = collectContent;
            collectContent.collectId = -1L;
            collectContent.type = 2; //js传过来的直接是design的json
            JsonParser jsonParser = new JsonParser();
            collectContent.detail = jsonParser.parse(data).getAsJsonObject();
            // typeId is copied from the converted design only when the conversion succeeds;
            // otherwise it keeps its default.
            DesignContent concreteContent = collectContent.detailToDesignContent();
            if (concreteContent != null) {
                collectContent.typeId = concreteContent.getConcreteID();
            }
        } else if (3 == type) {
            try {
                // Type 3 maps the JSON straight onto DesignTemplateContent. Any failure is caught
                // and leaves null, which makes both callers do nothing.
                Gson gson = new Gson();
                designContent = gson.fromJson(data, DesignTemplateContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return designContent;
    }

}
