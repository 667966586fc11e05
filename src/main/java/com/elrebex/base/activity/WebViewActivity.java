/*
 * Hosts an in-app web page and bridges it to native features by calling Hybrid.* JavaScript
 * functions. launchActivity packs the URL, title visibility, token flag, optional POST body and an
 * extra JSON string into the intent. onCreate and onNewIntent both hand those extras to
 * parseAndApplyDatas, which loads the page and shows a loading dialog; the dialog is dismissed
 * when the page finishes, on an SSL error, or on pause. Photo picks that come back through
 * onActivityResult are either encoded as a data URI for the page or uploaded to the server, and
 * the outcome is reported to the page through JavaScript. mExtraData is kept from loading until
 * onWebPageFinished, which may forward it to the team page.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.ActiveWebView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.UrlUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.OnActiveWebViewListener
{
    private TitleBar mTitleBar;         //标题条
    private ActiveWebView mActiveWebView;       //主WebView
    /**
     * Raw JSON from EXTRA_DATAS of the latest intent, read in onWebPageFinished after each page
     * load; null when the extra was not supplied.
     */
    private String mExtraData;

    @Override
    protected int getStateBarColor() {
        return -1;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    /**
     * 启动内置webview的方法
     * @param context 上下文
     * @param title webview的title
     * @param url 网页的地址
     * @param showTitleBar 是否显示TitleBar
     * @param appendTokenToUrl 是否将Token加到Url中进行访问
     * @param postData post请求数据
     * @param extraData 额外数据
     */
    public static void launchActivity(Context context, String title, String url, boolean showTitleBar, boolean appendTokenToUrl, String postData, String extraData)
    {
        //跳转到内置浏览器
        Intent intent = new Intent(context, WebViewActivity.class);
        // These keys must match the ones read in parseAndApplyDatas; if one is missing, its
        // default applies: title bar shown, no token, plain GET.
        intent.putExtra("EXTRA_WEB_TITLE", title);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", showTitleBar);
        intent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", appendTokenToUrl);
        // Empty POST data is left out, so the activity reads null and loads with loadUrl rather
        // than postUrl; empty extra data is likewise left out, so mExtraData stays null.
        if (!TextUtils.isEmpty(postData))
        {
            intent.putExtra("EXTRA_WEB_POSTDATA", postData);
        }

        if (!TextUtils.isEmpty(extraData))
        {
            intent.putExtra("EXTRA_DATAS", extraData);
        }


        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 启动内置webview(显示title)
     * @param context 上下文
     * @param title webview的title
     * @param url 网页的地址
     */
    public static void launchActivity(Context context, String title, String url)
    {
        // Shows the title bar, appends no token and passes empty post and extra data, so both are
        // left out of the intent and the page loads with a GET.
        launchActivity(context, title, url, true, false, "", "");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mTitleBar = findViewById(R.id.titlebar);
        mActiveWebView = findViewById(R.id.customv_active_webview);
        // The parent activity and this listener are set before parseAndApplyDatas starts the load,
        // so that load's callbacks reach onWebPageFinished and onReceivedWebSslError.
        mActiveWebView.setParentActivity(this);
        mActiveWebView.setOnActiveWebViewListener(this);
        parseAndApplyDatas();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that parseAndApplyDatas, which reads getIntent(), applies
        // the new extras instead of those from the first launch.
        setIntent(intent);
        parseAndApplyDatas();
    }

    /**
     * 处理并使用intent中的数据
     */
    private void parseAndApplyDatas()
    {
        if (getIntent() == null)
        {
            return;
        }

        String webUrl = getIntent().getStringExtra("EXTRA_WEB_URL");
        // Without a URL there is nothing to show, so the activity closes itself and skips the
        // loading dialog.
        if (TextUtils.isEmpty(webUrl))
        {
            finish();
            return;
        }

        boolean appendTokenToUrl = getIntent().getBooleanExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", false);

        //处理内置webview的url
        String postData = getIntent().getStringExtra("EXTRA_WEB_POSTDATA");
        // With a POST body the page is requested through postUrl; otherwise loadUrl does a GET. In
        // both cases the token is added through UrlUtil only when the flag was set.
        if (TextUtils.isEmpty(postData))
        {
            mActiveWebView.loadUrl(appendTokenToUrl ? UrlUtil.appendTokenToUrl(webUrl) : webUrl);
        }
        else
        {
            mActiveWebView.postUrl(appendTokenToUrl ? UrlUtil.appendTokenToUrl(webUrl) : webUrl, postData);
        }

        //处理title
        boolean showTitleBar = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_TITLEBAR", true);
        // The title bar is visible when the extra is absent, and the title text is set only when
        // the bar is shown.
        mTitleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        if (showTitleBar)
        {
            String webTitle = getIntent().getStringExtra("EXTRA_WEB_TITLE");
            mTitleBar.setTitle(webTitle);
        }

        // Replaced on every intent, so a new intent without the extra clears the data a previous
        // one sent.
        mExtraData = getIntent().getStringExtra("EXTRA_DATAS");

        // Shown after the load has started; onWebPageFinished, onReceivedWebSslError or onPause
        // dismisses it.
        ProgressUtils.showLoadingDialog(this, "", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Const.REQUEST_CODE_FILE_CHOOSER == requestCode)
        {
            //选择文件
            Uri result = (RESULT_OK == resultCode) ? data.getData() : null;
            // The file chooser callback held by the web view gets null on cancel or no data, and a
            // one-element Uri array on success, and is then reset through the web view. Nothing is
            // sent if no callback is pending.
            if (mActiveWebView != null && mActiveWebView.getUploadCallBackAboveL() != null)
            {
                if (result == null)
                {
                    mActiveWebView.getUploadCallBackAboveL().onReceiveValue(null);
                }
                else
                {
                    mActiveWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                }
                mActiveWebView.resetUploadCallBackAboveL();
            }
        }
        else if (Const.REQUEST_CODE_GET_SINGLE_PHOTO == requestCode)
        {
            //选择照片
            if (resultCode != RESULT_OK)
            {
                // A cancelled pick sends nothing to the page, so selectPhotoCallback is not
                // called.
                return;
            }

            //选择照片成功
            ArrayList<String> selectedImagePaths = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if (selectedImagePaths == null || selectedImagePaths.isEmpty())
            {
                return;
            }

            // Only the first returned path is used, even if several were selected.
            handleSelectPhoto(selectedImagePaths.get(0));
        }
        else if (Const.REQUEST_CODE_GET_PHOTOS_FOR_MOMENT == requestCode || Const.REQUEST_CODE_GET_PHOTOS_FOR_TEAMALBUM == requestCode)
        {
            //上传照片到动态(3008)或团队相册(3009)
            if (resultCode != RESULT_OK)
            {
                return;
            }

            List<String> selectedImagePaths = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String extraData = data.getStringExtra("EXTRA_DATAS");
            // The picker result must carry both a non-empty photo list and the EXTRA_DATAS JSON;
            // otherwise nothing is uploaded and the page gets no completion callback.
            if (selectedImagePaths == null || selectedImagePaths.isEmpty() || TextUtils.isEmpty(extraData))
            {
                return;
            }

            if (Const.REQUEST_CODE_GET_PHOTOS_FOR_MOMENT == requestCode)
            {
                handlePhotosForMoment(selectedImagePaths, extraData);
            }
            else if (Const.REQUEST_CODE_GET_PHOTOS_FOR_TEAMALBUM == requestCode)
            {
                handlePhotosForTeamAlbum(selectedImagePaths, extraData);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through the web history first and leaves the activity only when there is no
        // page to return to.
        if (mActiveWebView != null && mActiveWebView.canGoBack())
        {
            mActiveWebView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mActiveWebView != null)
        {
            mActiveWebView.pause();
        }
        // Dismissing here keeps the dialog from staying on screen while the activity is paused.
        ProgressUtils.dismissLoadingDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mActiveWebView != null)
        {
            mActiveWebView.resume();
        }
    }

    /**
     * 选择照片完成
     * 选择完成照片后
     * 把图片转成base64返回给h5
     * @param imagePath
     */
    private void handleSelectPhoto(String imagePath)
    {
        // Stays empty when encoding fails, so the page then gets {"photo":""}.
        String photoBase64 = "";
        String imageExtension = StringUtil.getExtensionName(imagePath);
        //将图片转成base64
        String base64 = ImageUtil.imageToBase64(imagePath);
        if (!TextUtils.isEmpty(base64))
        {
            // The MIME subtype is the file extension, with "jpg" mapped to "jpeg"; for a "png"
            // extension the value begins "data:image/png;base64,".
            photoBase64 = "data:image/" + (TextUtils.equals(imageExtension, "jpg") ? "jpeg" : imageExtension) + ";base64," + base64;
        }

        //返回选择后的图片base64地址
        JsonObject jsonDatas = new JsonObject();
        jsonDatas.addProperty("photo", photoBase64);
        if (mActiveWebView != null)
        {
            // JsonObject.toString gives an object literal that serves directly as the JS argument,
            // e.g. Hybrid.selectPhotoCallback({"photo":"data:image/jpeg;base64,..."}).
            mActiveWebView.callJsMethod(String.format("Hybrid.selectPhotoCallback(%s)", jsonDatas));
        }
    }

    /**
     * 处理上传到动态的照片
     * @param selectedImagePaths
     * @param extraData
     */
    private void handlePhotosForMoment(List<String> selectedImagePaths, String extraData)
    {
        // -1 marks a missing id; a parse exception from malformed extraData is caught and leaves
        // both ids at -1.
        long momentId = -1L;
        long teamId = -1L;
        try {
            JsonObject jsonData = new JsonParser().parse(extraData).getAsJsonObject();
            if (jsonData != null) {
                if (jsonData.has("momentId")) {
                    momentId = jsonData.get("momentId").getAsLong();
                }
                if (jsonData.has("teamId")) {
                    teamId = jsonData.get("teamId").getAsLong();
                }
            }
        }catch (Exception e)
        {

        }

        // Only momentId is required; teamId may still be -1, and that is what gets passed to the
        // upload.
        if (momentId == -1)
        {
            return;
        }

        // Final copies so the anonymous listener can put the ids in the success payload.
        final long finalMomentId = momentId;
        final long finalTeamId = teamId;

        //上传照片
        ProgressUtils.showLoadingDialog(this, getString(R.string.uploading), 0);
        // onCompleted and onError both dismiss the uploading dialog.
        Api.getInstance().uploadPhotosToMoment(momentId, teamId, selectedImagePaths).subscribe(new ApiListener<BaseListResponse<String>>()
        {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ProgressUtils.dismissLoadingDialog();
                if (mActiveWebView != null)
                {
                    // Failures are reported with code -100 and the exception message; a null
                    // message reaches the page as the text "null" through toJsString.
                    int errorCode = -100;
                    String errMsg = e.getMessage();
                    String jsonData = "";
                    String js = String.format("Hybrid.uploadToMomentComplete(%s, %s, %s)",
                            errorCode, toJsString(errMsg), toJsString(jsonData));
                    mActiveWebView.callJsMethod(js);
                }
            }

            @Override
            public void onResponse(BaseListResponse<String> response) {
                if (response == null)
                {
                    return;
                }

                String jsonData = "";		//返回给网页端的数据，上传完成回调
                // On success the payload is {"momentId":m,"teamId":t,"photoList":[keys]}; on
                // failure it stays empty, but the page still gets ret and msg.
                if(response.isSucceed())
                {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("momentId", finalMomentId);
                    jsonObject.addProperty("teamId", finalTeamId);
                    JsonArray jsonArray = new JsonArray();
                    List<String> photoKeyList = response.getResultList().getList();
                    // A null or empty key list still yields "photoList":[].
                    if (photoKeyList != null && !photoKeyList.isEmpty())
                    {
                        for(String key : photoKeyList)
                        {
                            jsonArray.add(key);
                        }
                    }

                    jsonObject.add("photoList", jsonArray);
                    jsonData = jsonObject.toString();
                }

                if (mActiveWebView != null)
                {
                    int errorCode = response.getRet();
                    String errMsg = response.getMsg();
                    // The payload goes in as a quoted JS string, not an object, e.g.
                    // Hybrid.uploadToMomentComplete(ret, "msg",
                    // "{\"momentId\":5,\"teamId\":7,\"photoList\":[\"k1\"]}"), so the page must
                    // parse it.
                    String js = String.format("Hybrid.uploadToMomentComplete(%s, %s, %s)",
                            errorCode, toJsString(errMsg), toJsString(jsonData));
                    mActiveWebView.callJsMethod(js);
                }
            }
        });
    }

    /**
     * 处理上传到团队相册的照片
     * @param selectedImagePaths
     * @param extraData
     */
    private void handlePhotosForTeamAlbum(List<String> selectedImagePaths, String extraData)
    {
        // Unlike the moment upload, both ids are required here, and a parse failure leaves them at
        // -1, which stops the upload.
        long teamId = -1;
        long teamAlbumId = -1;
        try {
            JsonObject jsonData = new JsonParser().parse(extraData).getAsJsonObject();
            if (jsonData != null) {
                if (jsonData.has("teamId")) {
                    teamId = jsonData.get("teamId").getAsLong();
                }
                if (jsonData.has("teamAlbumId")) {
                    teamAlbumId = jsonData.get("teamAlbumId").getAsLong();
                }
            }
        }catch (Exception e)
        {

        }

        if (teamId == -1 || teamAlbumId == -1)
        {
            return;
        }

        final long finalTeamId = teamId;
        final long finalTeamAlbumId = teamAlbumId;

        //上传照片
        ProgressUtils.showLoadingDialog(this, getString(R.string.uploading), 0);
        Api.getInstance().uploadPhotosToTeamAlbum(teamId, teamAlbumId, selectedImagePaths).subscribe(new ApiListener<BaseResponse>()
        {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ProgressUtils.dismissLoadingDialog();
                if (mActiveWebView != null)
                {
                    // Same error convention as the moment upload: code -100, the exception message
                    // and an empty payload string.
                    int errorCode = -100;
                    String errMsg = e.getMessage();
                    String jsonData = "";
                    String js = String.format("Hybrid.uploadToTeamAlbumComplete(%s, %s, %s)",
                            errorCode, toJsString(errMsg), toJsString(jsonData));
                    mActiveWebView.callJsMethod(js);
                }
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response == null)
                {
                    return;
                }

                String jsonData = "";		//返回给网页端的数据，上传完成回调
                // The success payload carries only teamId and teamAlbumId, because BaseResponse
                // returns no photo keys.
                if(response.isSucceed())
                {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("teamId", finalTeamId);
                    jsonObject.addProperty("teamAlbumId", finalTeamAlbumId);
                    jsonData = jsonObject.toString();
                }

                if (mActiveWebView != null)
                {
                    int errorCode = response.getRet();
                    String errMsg = response.getMsg();
                    String js = String.format("Hybrid.uploadToTeamAlbumComplete(%s, %s, %s)",
                            errorCode, toJsString(errMsg), toJsString(jsonData));
                    mActiveWebView.callJsMethod(js);
                }
            }
        });
    }

    /**
     * 将文本转换为JS字符串字面量
     * @param value 文本
     * @return JS字符串字面量
     */
    private static String toJsString(String value)
    {
        // JsonPrimitive.toString wraps the text in double quotes and escapes quotes, backslashes
        // and control characters, so it can sit inside a JS call; say a"b becomes "say a\"b".
        // String.valueOf turns null into the text "null".
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    @Override
    public void onReceivedWebSslError(SslError error) {
        // Only the loading dialog is handled here; the page load itself is left to the web view.
        ProgressUtils.dismissLoadingDialog();
    }

    /**
     * Page titles are ignored, so the title bar keeps the title from the intent.
     */
    @Override
    public void onReceivedWebTitle(String title) {

    }

    @Override
    public void onWebPageFinished(String url) {
        // Skips the dialog and JS work while the activity is finishing.
        if(!isFinishing())
        {
            ProgressUtils.dismissLoadingDialog();
            //判断是否需要调用JS方法告诉H5,APP传递的参数
            if (url.startsWith(UrlUtil.getTeamUrl()) && !TextUtils.isEmpty(mExtraData))
            {
                //调用JS方法告诉H5,APP传递的参数
                int type = -1;
                String content = null;
                try
                {
                    // Expected form is {"type":1,"content":"..."}; malformed JSON, a missing key
                    // or a wrong type leaves type -1 or content null, and nothing is sent.
                    JsonObject jsonData = new JsonParser().parse(mExtraData).getAsJsonObject();

                    if(jsonData.has("type"))
                    {
                        type = jsonData.get("type").getAsInt();
                    }

                    if(jsonData.has("content"))
                    {
                        content = jsonData.get("content").getAsString();
                    }
                }
                catch (Exception e)
                {

                }

                // Type 1 calls setInviteCode and type 2 calls setShareTeamInfo, with content as a
                // JS string literal; other types are ignored. mExtraData is not cleared, so each
                // finished page under the team URL gets it again.
                if (mActiveWebView != null && type != -1 && !TextUtils.isEmpty(content))
                {
                    if (1 == type)
                    {
                        //设置邀请码
                        mActiveWebView.callJsMethod(String.format("Hybrid.setInviteCode(%s)", toJsString(content)));
                    }
                    else if (2 == type)
                    {
                        //设置团队分享信息
                        mActiveWebView.callJsMethod(String.format("Hybrid.setShareTeamInfo(%s)", toJsString(content)));
                    }
                }
            }
        }
    }
}
