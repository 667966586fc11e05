/*
 * Wraps an inflated WebView in a LinearLayout, configures it once in the constructor and forwards
 * page events to a single OnActiveWebViewListener. Callers use thin null-guarded wrappers for
 * loading, history, cache and lifecycle. They must call setParentActivity before file picking or
 * the JavaScript bridge can reach an activity. File uploads run in two halves: ChromeClient stores
 * the page's callback and starts a chooser for result, and the stored callbacks are then read and
 * cleared through the getter and reset methods. Navigation to two special schemes is handed to
 * other apps instead of being loaded.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.web.JsInterface;

import java.lang.reflect.Method;

public class ActiveWebView extends LinearLayout {
    private WebView mContentWebView;
    private JsInterface mJsInterface;
    /**
     * Host activity used to start the file chooser for result; it is null until setParentActivity
     * is called, and while it is null picking does nothing.
     */
    private FragmentActivity mActivity;
    /**
     * Pending upload callbacks: the openFileChooser overloads fill the single-Uri form and
     * onShowFileChooser fills the array form; each stays set until its matching reset method is
     * called.
     */
    private ValueCallback<Uri> mUploadCallBack;
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    private OnActiveWebViewListener mListener;

    public ActiveWebView(@NonNull Context context) {
        this(context, null);
    }

    public ActiveWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first so the WebView with id webv_content exists before it is looked
        // up and configured.
        inflate(context, R.layout.view_active_web, this);
        mContentWebView = findViewById(R.id.webv_content);
        // Cookie acceptance is process-wide in CookieManager, so this affects every WebView in the
        // app, not only this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        fixedAccessibilityInjectorException();

        WebSettings webSettings = mContentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // The string from PhoneUtil replaces the WebView's default user agent entirely rather than
        // being appended to it.
        String userAgent = PhoneUtil.getUserAgent();
        webSettings.setUserAgentString(userAgent);

        // Compatibility mode lets an HTTPS page load some insecure subresources such as images
        // while still blocking others such as scripts.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mContentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //处理文件上传
        mContentWebView.setWebChromeClient(new ChromeClient());
        //处理跳转和错误
        mContentWebView.setWebViewClient(new ViewClient());
        // The bridge is created here, so it is never null afterwards; setParentActivity supplies
        // its activity later, and pages reach it under the name bkDesign.
        mJsInterface = new JsInterface();
        mContentWebView.addJavascriptInterface(mJsInterface, "bkDesign");
    }

    private void fixedAccessibilityInjectorException() {
    }

    private boolean isAccessibilityEnabled() {
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled();
    }

    private void setAccessibilityEnabled(boolean enabled) {
        final AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        try {
            Method method = am.getClass().getDeclaredMethod("setAccessibilityState", boolean.class);
            method.setAccessible(true);
            method.invoke(am, enabled);
            method.setAccessible(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setOnActiveWebViewListener(OnActiveWebViewListener listener) {
        mListener = listener;
    }

    /**
     * Also forwards the activity to the JavaScript bridge; after construction the null check on
     * mJsInterface always passes.
     */
    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
        if (mJsInterface != null) {
            mJsInterface.attachActivity(activity);
        }
    }

    /**
     * Empty or null URLs are ignored instead of being passed to WebView.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mContentWebView != null) {
            mContentWebView.loadUrl(url);
        }
    }

    /**
     * The body is encoded with the platform default charset, which is UTF-8 on Android; a null
     * body or empty URL makes this a no-op, while an empty string still posts an empty body.
     */
    public void postUrl(String url, String postData) {
        if (TextUtils.isEmpty(url) || postData == null) {
            return;
        }
        if (mContentWebView != null) {
            mContentWebView.postUrl(url, postData.getBytes());
        }
    }

    /**
     * Releases the audio focus requested in pause; both calls use a null listener, so the abandon
     * matches that request.
     */
    public void resume() {
        if (mContentWebView != null) {
            mContentWebView.onResume();

            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        }
    }

    public void destroy() {
        if (mContentWebView != null) {
            mContentWebView.destroy();
        }
    }

    public void pause() {
        if (mContentWebView != null) {
            mContentWebView.onPause();

            //获得焦点停止其它播放器
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Requests transient focus at most ten times: each refusal increments i and the loop
            // stops when i reaches 10, so ten refusals in a row leave focus unobtained without any
            // error.
            int i = 0;
            while (am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                i++;
                if (i >= 10) {
                    break;
                }
            }
        }
    }

    public boolean canGoBack() {
        if (mContentWebView != null) {
            return mContentWebView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (mContentWebView != null) {
            mContentWebView.goBack();
        }
    }

    public void clearCache() {
        if (mContentWebView != null) {
            mContentWebView.clearCache(true);
        }
    }

    /**
     * Runs the given script in the current page; the result handed to the callback is discarded,
     * and empty input is ignored.
     */
    public void callJsMethod(final String fullString) {
        if (!TextUtils.isEmpty(fullString) && mContentWebView != null) {
            mContentWebView.evaluateJavascript(fullString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    public ValueCallback<Uri> getUploadCallBack() {
        return mUploadCallBack;
    }

    public ValueCallback<Uri[]> getUploadCallBackAboveL() {
        return mUploadCallBackAboveL;
    }

    /**
     * Clears the stored callback so a later chooser result is not delivered to one that has
     * already been answered.
     */
    public void resetUploadCallBack() {
        this.mUploadCallBack = null;
    }

    public void resetUploadCallBackAboveL() {
        this.mUploadCallBackAboveL = null;
    }

    /**
     * Reports page titles to the listener and captures upload callbacks before opening the
     * chooser.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mListener != null) {
                mListener.onReceivedWebTitle(title);
            }
        }

        /**
         * The three openFileChooser overloads override nothing; older WebView versions look them
         * up by name, and each stores the callback and then opens the same chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadCallBack = uploadMsg;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadCallBack = uploadMsg;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadCallBack = uploadMsg;
            showFileChooser();
        }

        /**
         * Returning true tells WebView the app now owns filePathCallback and will answer it;
         * fileChooserParams is not consulted, since the chooser always asks for images.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallBackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }

        private void showFileChooser() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); //Intent.ACTION_GET_CONTENT
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            // With no parent activity nothing is launched, and the callback the caller stored
            // stays pending.
            if (mActivity != null) {
                mActivity.startActivityForResult(chooserIntent, Const.REQUEST_CODE_FILE_CHOOSER);
            }
        }
    }

    private class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mListener != null) {
                mListener.onWebPageFinished(url);
            }
        }

        /**
         * Returns true only when one of the two special schemes is handed to another app; every
         * other URL, and any launch that throws, returns false so the WebView loads the URL
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            try {
                if (url.startsWith("androidchineseallh5://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // required; CLEAR_TASK also wipes the task the target activity starts in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    BaseApplication.getDefaultApplication().startActivity(intent);
                    return true;
                } else if(url.startsWith("weixin://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Started from the WebView's own context, without the task flags used for the
                    // other scheme.
                    view.getContext().startActivity(i);
                    return true;
                }
            } catch (Exception e) {
                // An exception, for example no installed app handling the scheme, falls back to
                // letting the WebView try the URL.
                return false;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate and stops the load; the listener is told only
            // afterwards and cannot let the load continue.
            handler.cancel();
            if (mListener != null) {
                mListener.onReceivedWebSslError(error);
            }
        }
    }

    /**
     * Callbacks from the WebView clients: a finished load with its URL, a received title, and an
     * SSL error after its load has already been cancelled.
     */
    public interface OnActiveWebViewListener {
        void onWebPageFinished(String url);
        void onReceivedWebTitle(String title);
        void onReceivedWebSslError(SslError error);
    }

}
