/*
 * Sets up the login page's WebView and routes everything it reports to one WebViewExListener.
 * registered(..) applies the script and storage options, appends the SDK's part to the user agent,
 * takes the background from the theme, and installs a WebViewClient and WebChromeClient that
 * forward page events straight to the listener. It also adds a JsBridge under BRIDGE_NAME, whose
 * methods the page's script calls and which repost each call to the main thread before the
 * listener sees it. registered must run before the first load, because a bridge added later shows
 * up in the script only after the page is loaded again.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.oversea.channel.GlobalConfig;

/**
 * The login page's WebView: registered(..) hands its page events and the calls of its script to a WebViewExListener.
 */
public class WebViewEx extends WebView {

    /**
     * The name under which the page's script finds the bridge, e.g. NMOJSBridgeNative.onUserLogin(json).
     */
    public static final String BRIDGE_NAME = "NMOJSBridgeNative";

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call appends config.toUserAgent() to the current string, so calling it twice on one
     * view adds the SDK part twice.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void registered(Activity activity, Resources.Theme theme, Config config, GlobalConfig.WebOptions options,
                           final WebViewExListener listener) {
        WebSettings settings = getSettings();
        // When options.javaScriptEnabled is false the page's script does not run, so no bridge
        // call ever reaches the listener.
        settings.setJavaScriptEnabled(options.javaScriptEnabled);
        settings.setDomStorageEnabled(options.domStorageEnabled);
        settings.setUserAgentString(settings.getUserAgentString() + config.toUserAgent());
        TypedValue background = new TypedValue();
        // The background is set only when the theme's colorBackground resolves, through
        // references, to a color value; a drawable or a missing attribute leaves the WebView's own
        // background.
        if (theme != null && theme.resolveAttribute(android.R.attr.colorBackground, background, true)
                && background.type >= TypedValue.TYPE_FIRST_COLOR_INT && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // background.data holds the ARGB color when type is one of the color int types.
            setBackgroundColor(background.data);
        }
        // Each method only forwards, so the listener's answer to shouldOverrideUrlLoading decides:
        // true keeps the WebView from loading the url, false lets it load.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return listener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // errorCode is one of WebViewClient's ERROR_ constants and description is the
                // WebView's text for it.
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                listener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        });
        // The same listener backs both clients and the bridge, so it receives page events and
        // script calls alike, all on the main thread.
        addJavascriptInterface(new JsBridge(activity, listener), BRIDGE_NAME);
    }

    /**
     * What the page's script calls. The script runs on a thread of its own, so each call goes on to the listener on the
     * main thread.
     */
    public static class JsBridge {
        /**
         * Its runOnUiThread is what moves each call off the script's thread.
         */
        private final Activity activity;
        private final WebViewExListener listener;

        JsBridge(Activity activity, WebViewExListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @JavascriptInterface
        public void onReady() {
            // The script's call returns as soon as this is posted, before the listener runs, so
            // the script gets nothing back and cannot tell how the listener handled it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }

        @JavascriptInterface
        public void onUserLogin(final String data) {
            // Parameters are final so the posted Runnable can capture them; the listener gets them
            // unchanged.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUserLogin(data);
                }
            });
        }

        @JavascriptInterface
        public void onError(final int code, final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code, message);
                }
            });
        }

        @JavascriptInterface
        public void onVerify(final String code) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onVerify(code);
                }
            });
        }

        @JavascriptInterface
        public void getSDKToken() {
            // Like every bridge method this returns void, so anything the listener produces for
            // getSDKToken has to reach the page some other way.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.getSDKToken();
                }
            });
        }

        @JavascriptInterface
        public void saveMigrateCode(final String content) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.saveMigrateCode(content);
                }
            });
        }

        @JavascriptInterface
        public void saveToClipboard(final String content) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.saveToClipboard(content);
                }
            });
        }

        /**
         * These only relay the request; showing the alert or toast, taking the screenshot and
         * closing the window are left to the listener.
         */
        @JavascriptInterface
        public void screenShot() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.screenShot();
                }
            });
        }

        @JavascriptInterface
        public void alert(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.alert(message);
                }
            });
        }

        @JavascriptInterface
        public void toast(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.toast(message);
                }
            });
        }

        @JavascriptInterface
        public void closeWindow() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.closeWindow();
                }
            });
        }
    }
}
