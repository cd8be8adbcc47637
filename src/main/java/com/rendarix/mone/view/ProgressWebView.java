/*
 * Wraps a WebView with a thin progress bar added as a child view, JavaScript and DOM storage
 * enabled, and caching off. The chrome client drives the bar from load progress and hides it at
 * 100. The view client filters navigation by URL scheme and forwards page completion to an
 * optional OnPageFinishedListener, set through setOnPageFinishedListener.
 */
package com.rendarix.mone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.rendarix.mone.R;

public class ProgressWebView extends WebView {

    private ProgressView progressView;
    /**
     * Saved in the constructor before init, which uses it to build the progress bar and read the
     * colour resource.
     */
    private final Context context;
    /**
     * Kept so setOnPageFinishedListener can reach the client after it is installed.
     */
    private MyWebviewClient myWebviewClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        progressView = new ProgressView(context);
        // The bar is full width and 4dp tall; starting at 10 shows a short bar before the first
        // progress callback.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(context, 4)));
        progressView.setColor(context.getResources().getColor(R.color.colorPrimary75));
        progressView.setProgress(10);
        // The bar is added as a child of the WebView itself, not of a surrounding layout.
        addView(progressView);
        // 初始化Webview
        initWebSettings();
        myWebviewClient = new MyWebviewClient();
        setWebChromeClient(new MyWebCromeClient());
        setWebViewClient(myWebviewClient);
    }

    private void initWebSettings() {
        WebSettings setting = this.getSettings();
        setting.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, resources are fetched from the network and not read from the cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);   // 不使用缓存

        // 启用DOM存储
        setting.setDomStorageEnabled(true);
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        // The client is created in init, so a listener set any time after construction applies to
        // the next finished page.
        if (this.myWebviewClient != null)
            this.myWebviewClient.setOnPageFinishedListener(listener);
    }

    /**
     * Static, so it holds no reference to the WebView; its only state is the listener.
     */
    private static class MyWebviewClient extends WebViewClient {

        private OnPageFinishedListener mOnPageFinishedListener;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return true;
            } else if (scheme.equals("nativeapi")) {
                return true;
            } else if (scheme.equals("http") || scheme.equals("https")) {
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void setOnPageFinishedListener(OnPageFinishedListener listener) {
            this.mOnPageFinishedListener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Does nothing until a listener has been set.
            if (mOnPageFinishedListener != null) {
                mOnPageFinishedListener.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * An inner class rather than a static one, because it updates the enclosing view's
     * progressView.
     */
    private class MyWebCromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is set GONE; a later load below 100 shows it again.
            if (newProgress == 100) {
                progressView.setVisibility(GONE);
            } else {
                progressView.setVisibility(VISIBLE);
                // The bar's filled width tracks newProgress as a percentage of the view width.
                progressView.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * This override and those after it only call super, so they keep WebChromeClient's default
         * behaviour.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    public interface OnPageFinishedListener {
        void onPageFinished();
    }
}
