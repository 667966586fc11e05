/*
 * Shows a web page in an ActiveWebView and passes results from native screens back into the page
 * by calling functions on its Hybrid object. start or startWithOptions pack the URL, title, flags,
 * optional POST body and optional JSON data into intent extras. onCreate and onNewIntent then call
 * loadPage, which loads the page, stores that JSON in extraDatas and shows a loading dialog.
 * onPageFinished hides the dialog and, on the team main page, passes an invite code or team share
 * info to the page. onActivityResult handles the file chooser, a single photo and the two photo
 * uploads, and each reports back through a Hybrid callback.
 */
package com.elrebex.design.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.design.R;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.ui.ActiveWebView;
import com.elrebex.design.ui.TitleBar;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.UrlUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseFragmentActivity implements ActiveWebView.WebViewListener
{
    @BindView(R.id.titlebar)
    TitleBar mTitleBar;
    @BindView(R.id.webview)
    ActiveWebView mActiveWebView;

    /**
     * JSON string from the EXTRA_DATAS extra, or null when that extra is absent. It is replaced on
     * each loadPage and read in onPageFinished for its "type" and "content" keys.
     */
    private String extraDatas;

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLightMode()
    {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        mActiveWebView.setParentActivity(this);
        mActiveWebView.setOnActiveWebViewListener(this);
        loadPage();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes loadPage read the new extras; without it getIntent
        // would still return the intent that first started the activity.
        setIntent(intent);
        loadPage();
    }

    @Override
    public void onPageStarted(String url)
    {

    }

    @Override
    public void onReceivedSslError(SslError error)
    {
        // The dialog is also closed on an SSL error, because onPageFinished may not arrive to
        // close it.
        LoadingDialogUtil.dismissLoading();
    }

    @Override
    public void onPageFinished(String url)
    {
        // Once the activity is finishing, neither the dialog nor the page is touched.
        if(isFinishing())
        {
            return;
        }

        LoadingDialogUtil.dismissLoading();

        // Data is injected only when the loaded URL begins with the team main URL and extra data
        // exists, so other pages ignore extraDatas.
        if(url.startsWith(UrlUtils.getTeamMainUrl()) && !TextUtils.isEmpty(extraDatas))
        {
            int type = -1;
            String content = null;
            try
            {
                JsonObject datasjsonObject = new JsonParser().parse(extraDatas).getAsJsonObject();
                type = datasjsonObject.has("type") ? datasjsonObject.get("type").getAsInt() : -1;
                content = datasjsonObject.has("content") ? datasjsonObject.get("content").getAsString() : null;
            }
            catch(Exception e)
            {
                // malformed data keeps the values read so far
            }

            // A missing "type" leaves -1 and a missing "content" leaves null, and either skips the
            // call; type values other than 1 and 2 are ignored.
            if(mActiveWebView != null && type != -1 && !TextUtils.isEmpty(content))
            {
                if(1 == type)
                {
                    // For example, content abc with type 1 runs Hybrid.setInviteCode('abc').
                    mActiveWebView.callJs(String.format("Hybrid.setInviteCode('%s')", escapeJs(content)));
                }
                else if(2 == type)
                {
                    mActiveWebView.callJs(String.format("Hybrid.setShareTeamInfo('%s')", escapeJs(content)));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // file chooser opened by the web page
        if(3006 == requestCode)
        {
            Uri result = null;
            if(Activity.RESULT_OK == resultCode)
            {
                // The chooser's Uri stays null when it is cancelled, and null is passed on to the
                // page's callback.
                result = data.getData();
            }

            if(mActiveWebView != null)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // On Lollipop and later the callback takes a Uri array, so one picked file
                    // becomes a one-element array and a cancel sends null.
                    if(mActiveWebView.getUploadCallBackAboveL() != null)
                    {
                        if(result == null)
                        {
                            mActiveWebView.getUploadCallBackAboveL().onReceiveValue(null);
                        }
                        else
                        {
                            mActiveWebView.getUploadCallBackAboveL().onReceiveValue(new Uri[]{result});
                        }
                        // The callback is cleared once it has been called, so a later result does
                        // not reach the same callback again.
                        mActiveWebView.clearUploadCallbackAboveL();
                    }
                }
                else
                {
                    if(mActiveWebView.getUploadCallBack() != null)
                    {
                        mActiveWebView.getUploadCallBack().onReceiveValue(result);
                        mActiveWebView.clearUploadCallback();
                    }
                }

            }

        }
        // single photo selected for the web page
        else if(3007 == requestCode)
        {
            if(Activity.RESULT_OK != resultCode)
            {
                return;
            }

            // Only the first path is sent, even when the list holds several.
            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if(photoPathList == null || photoPathList.isEmpty())
            {
                return;
            }

            sendPhotoCallback(photoPathList.get(0));
        }
        // photos selected for a moment or a team album
        else if(3008 == requestCode || 3009 == requestCode)
        {
            if(Activity.RESULT_OK != resultCode)
            {
                return;
            }

            ArrayList<String> photoPathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String extraData = data.getStringExtra("EXTRA_DATAS");

            // Uploads need both photos and the JSON extra data with the target ids; otherwise the
            // result is dropped and the page gets no callback.
            if(photoPathList == null || photoPathList.isEmpty() || TextUtils.isEmpty(extraData))
            {
                return;
            }

            if(3008 == requestCode)
            {
                uploadToMoment(photoPathList, extraData);
            }
            else if(3009 == requestCode)
            {
                uploadToTeamAlbum(photoPathList, extraData);
            }

        }

    }

    /**
     * Reads teamId and teamAlbumId from the JSON extra data and uploads the photos to that album.
     * The outcome is reported through Hybrid.uploadToTeamAlbumComplete(ret, msg, content).
     */
    private void uploadToTeamAlbum(List<String> photoPathList, String extraData)
    {
        long teamId = -1;
        long teamAlbumId = -1;

        try
        {
            JsonObject datasjsonObject = new JsonParser().parse(extraData).getAsJsonObject();
            teamId = datasjsonObject.has("teamId") ? datasjsonObject.get("teamId").getAsLong() : -1;
            teamAlbumId = datasjsonObject.has("teamAlbumId") ? datasjsonObject.get("teamAlbumId").getAsLong() : -1;
        }
        catch(Exception e)
        {
            // malformed data keeps the values read so far
        }

        // Both ids are required; if either key is missing its value stays -1 and nothing is
        // uploaded.
        if(teamId == -1 || teamAlbumId == -1)
        {
            return;
        }

        // These copies exist because teamId and teamAlbumId are reassigned inside the try block,
        // so they are not effectively final and the anonymous observer cannot capture them.
        long finalTeamId = teamId;
        long finalTeamAlbumId = teamAlbumId;

        LoadingDialogUtil.showLoading(this, getString(R.string.loading_tips), 0);
        ApiManager.getInstance().uploadTeamAlbumImages(teamId, teamAlbumId, photoPathList).subscribe(new BaseApiObserver<BaseResponse>()
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                LoadingDialogUtil.dismissLoading();

                if(mActiveWebView != null)
                {
                    // A failed request is reported with ret -100, the exception message, and empty
                    // content.
                    mActiveWebView.callJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
                }
            }

            @Override
            public void onSuccess(BaseResponse response)
            {
                if(response == null)
                {
                    return;
                }

                String content = "";
                // Content is filled only on success, e.g. {"teamId":5,"teamAlbumId":7}; on failure
                // the page receives the server's ret and msg with empty content.
                if(response.isSucceed())
                {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("teamId", finalTeamId);
                    jsonObject.addProperty("teamAlbumId", finalTeamAlbumId);
                    content = jsonObject.toString();
                }

                if(mActiveWebView != null)
                {
                    mActiveWebView.callJs(String.format("Hybrid.uploadToTeamAlbumComplete(%s, '%s', '%s')", response.getRet(), escapeJs(response.getMsg()), escapeJs(content)));
                }
            }

            @Override
            public void onComplete()
            {
                super.onComplete();
                // The dialog is closed in onComplete and in onError, which covers both ways the
                // request can end.
                LoadingDialogUtil.dismissLoading();
            }
        });

    }

    /**
     * Reads momentId and teamId from the JSON extra data and uploads the photos to that moment. It
     * reports the ids and the returned photo list through Hybrid.uploadToMomentComplete.
     */
    private void uploadToMoment(List<String> photoPathList, String extraData)
    {
        long momentId = -1;
        long teamId = -1;

        try
        {
            JsonObject datasjsonObject = new JsonParser().parse(extraData).getAsJsonObject();
            momentId = datasjsonObject.has("momentId") ? datasjsonObject.get("momentId").getAsLong() : -1;
            teamId = datasjsonObject.has("teamId") ? datasjsonObject.get("teamId").getAsLong() : -1;
        }
        catch(Exception e)
        {
            // malformed data keeps the values read so far
        }

        // Only momentId is required; a missing teamId stays -1 and is passed to the upload and
        // echoed back as is.
        if(momentId == -1)
        {
            return;
        }

        long finalMomentId = momentId;
        long finalTeamId = teamId;

        LoadingDialogUtil.showLoading(this, getString(R.string.loading_tips), 0);
        ApiManager.getInstance().uploadMomentImages(momentId, teamId, photoPathList).subscribe(new BaseApiObserver<BaseListResponse<String>>()
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                LoadingDialogUtil.dismissLoading();

                if(mActiveWebView != null)
                {
                    mActiveWebView.callJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", -100, escapeJs(e.getMessage()), ""));
                }
            }

            @Override
            public void onSuccess(BaseListResponse<String> response)
            {
                if(response == null)
                {
                    return;
                }

                String content = "";
                if(response.isSucceed())
                {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("momentId", finalMomentId);
                    jsonObject.addProperty("teamId", finalTeamId);
                    JsonArray photoArray = new JsonArray();
                    // The server's result strings become the photoList array; a null or empty list
                    // gives an empty array, e.g. {"momentId":3,"teamId":-1,"photoList":[]}.
                    List<String> resultList = response.getResultList().getList();
                    if(resultList != null && !resultList.isEmpty())
                    {
                        for(String photoResult : resultList)
                        {
                            photoArray.add(photoResult);
                        }
                    }
                    jsonObject.add("photoList", photoArray);
                    content = jsonObject.toString();
                }

                if(mActiveWebView != null)
                {
                    mActiveWebView.callJs(String.format("Hybrid.uploadToMomentComplete(%s, '%s', '%s')", response.getRet(), escapeJs(response.getMsg()), escapeJs(content)));
                }
            }

            @Override
            public void onComplete()
            {
                super.onComplete();
                LoadingDialogUtil.dismissLoading();
            }
        });

    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value)
    {
        if(value == null)
        {
            return null;
        }
        // The backslash is replaced first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null value returns null, which
        // String.format then prints as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Encodes the file as a data URI and passes it to Hybrid.selectPhotoCallback inside a JSON
     * object. The photo value is an empty string when encoding gives nothing.
     */
    private void sendPhotoCallback(String photoPath)
    {
        String fileExt = StringUtils.getFileExtension(photoPath);

        String photoData = "";
        String encodePhotoData = BitmapUtils.encodeFileToBase64(photoPath);
        if(!TextUtils.isEmpty(encodePhotoData))
        {
            // A jpg extension is written as the jpeg MIME subtype, and any other extension is used
            // as is; an extension of png gives data:image/png;base64, followed by the encoded
            // bytes.
            photoData = "data:image/" + (TextUtils.equals(fileExt, "jpg") ? "jpeg" : fileExt);
            photoData += ";base64,";
            photoData += encodePhotoData;
        }

        JsonObject params = new JsonObject();
        params.addProperty("photo", photoData);

        if(mActiveWebView != null)
        {
            // params is a JSON object, so it goes in as an object literal with no quoting or
            // escaping.
            mActiveWebView.callJs(String.format("Hybrid.selectPhotoCallback(%s)", params));
        }
    }

    private void loadPage()
    {
        if(getIntent() == null)
        {
            return;
        }

        String url = getIntent().getStringExtra("EXTRA_WEB_URL");
        if(TextUtils.isEmpty(url))
        {
            // With no URL there is nothing to show, so the activity closes itself.
            finish();
            return;
        }

        // 添加参数到url中
        boolean appendTokenToUrl = getIntent().getBooleanExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", false);

        // postData为空使用get请求
        String postData = getIntent().getStringExtra("EXTRA_WEB_POSTDATA");
        if(TextUtils.isEmpty(postData))
        {
            // The same URL handling is used for GET and POST, and only the method of loading
            // differs.
            mActiveWebView.loadUrl(appendTokenToUrl ? UrlUtils.appendUserParams(url) : url);
        }
        else
        {
            mActiveWebView.postUrl(appendTokenToUrl ? UrlUtils.appendUserParams(url) : url, postData);
        }

        boolean showTitleBar = getIntent().getBooleanExtra("EXTRA_WEB_SHOW_TITLEBAR", true);
        // The title bar is shown unless the caller explicitly passes false, and the title is set
        // only when the bar is visible.
        mTitleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);

        if(showTitleBar)
        {
            String title = getIntent().getStringExtra("EXTRA_WEB_TITLE");
            mTitleBar.setTitle(title);
        }

        extraDatas = getIntent().getStringExtra("EXTRA_DATAS");

        // The dialog shown here is closed by onPageFinished, onReceivedSslError or onPause.
        LoadingDialogUtil.showLoading(this, "", 0);
    }

    @Override
    public void onBackPressed()
    {
        // Back first steps through the web view's history and leaves the activity only when no
        // earlier page is left.
        if(mActiveWebView != null && mActiveWebView.canGoBack())
        {
            mActiveWebView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    public static void start(Context context, String title, String url)
    {
        // Defaults: title bar shown, no user params appended, GET request and no extra data.
        startWithOptions(context, title, url, true, false, "", "");
    }

    public static void startWithOptions(Context context, String title, String url, boolean showTitleBar, boolean appendTokenToUrl, String postData, String datas)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_TITLE", title);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", showTitleBar);
        intent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", appendTokenToUrl);
        // Empty postData and datas are not stored, so loadPage reads null for them, which means a
        // GET request and no injected data.
        if(!TextUtils.isEmpty(postData))
        {
            intent.putExtra("EXTRA_WEB_POSTDATA", postData);
        }

        if(!TextUtils.isEmpty(datas))
        {
            intent.putExtra("EXTRA_DATAS", datas);
        }

        if(!(context instanceof Activity))
        {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(mActiveWebView != null)
        {
            mActiveWebView.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(mActiveWebView != null)
        {
            mActiveWebView.onPause();
        }

        // Pausing closes any loading dialog still showing, so it does not stay on screen while the
        // activity is in the background.
        LoadingDialogUtil.dismissLoading();
    }
}
