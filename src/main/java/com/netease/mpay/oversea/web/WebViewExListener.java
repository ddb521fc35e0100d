/*
 * Receives everything WebViewEx reports: page events forwarded from its WebViewClient and
 * WebChromeClient, then script calls relayed by its JsBridge, all on the main thread.
 */
package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The page's events and the calls its script makes through the JavaScript bridge.
 */
public interface WebViewExListener {

    /**
     * True keeps the WebView from loading url; false lets it load.
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onProgress(int newProgress);

    void onReceivedTitle(WebView view, String title);

    /**
     * From here on, each method answers the bridge call of the same name.
     */
    void onReady();

    void onUserLogin(String data);

    void onError(int code, String message);

    void onVerify(String code);

    void getSDKToken();

    void saveMigrateCode(String content);

    void saveToClipboard(String content);

    void screenShot();

    void alert(String message);

    void toast(String message);

    void closeWindow();
}
