/*
 * Wraps a WebViewEx page in a title bar with back, refresh and close buttons, and acts as its
 * listener, turning page events and JS bridge calls into calls on a WebPageListener. The expected
 * order is construct, setListener, createView, setUrl and then showAndLoad. createView inflates
 * the skinned layout, loads the saved LoginInfo and registers the web view, but leaves the root
 * hidden. showAndLoad clears cookies, shows the root and loads the URL. Bridge requests for the
 * token, clipboard, migrate code and screenshot are answered by loading javascript: URLs back into
 * the same web view. firstPageUrl, recorded from the first finished page, decides whether back
 * navigates inside the web view or closes the page, and whether close is shown.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.api.ErrorCodes;
import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.api.auth.parser.LoginResultParser;
import com.netease.mpay.oversea.base.DisplayMode;
import com.netease.mpay.oversea.base.LoginError;
import com.netease.mpay.oversea.base.util.ClipboardUtil;
import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.base.util.PermissionUtil;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.local.storage.StoragePaths;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.task.ImageContent;
import com.netease.mpay.oversea.task.SaveImageTask;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.BitmapDrawables;
import com.netease.mpay.oversea.widget.Tips;

import java.io.File;
import java.io.FileOutputStream;

// 承载 WebViewEx 页面并处理其 JS 回调的 View
public class WebPageView implements WebViewExListener {

    /**
     * Receives the outcomes of the page; onClose comes both from the close and back buttons and
     * from the page's own closeWindow request.
     */
    public interface WebPageListener {
        void onLoginSuccess(LoginResult result);

        void onFailure(int code, LoginError error);

        void onVerifyCode(String code);

        void onClose();
    }

    private Activity activity;
    /**
     * URL treated as the start page; it stays null until the first onPageFinished and is reset
     * when back closes the page.
     */
    private String firstPageUrl;
    protected LoginInfo loginInfo;
    protected View rootView;
    private ImageView backButton;
    protected TextView titleView;
    private ImageView closeButton;
    protected WebViewEx webView;
    protected ProgressBar progressBar;
    protected WebPageListener listener;
    protected OrientationHelper orientationHelper;
    private String url;
    /**
     * Whether the back button is shown on the start page; on later pages it is always made
     * visible.
     */
    private boolean backVisible;

    /**
     * Defaults to failure with a null path, which early exits return unchanged.
     */
    private static class ScreenshotResult {
        boolean success;
        String path;
    }

    /**
     * Returns failure without drawing when the activity is gone, permission is missing or
     * DCIM/Camera cannot be created. Otherwise it renders the web view at its current size into an
     * RGB_565 bitmap, writes it as JPEG at quality 70 and broadcasts a media scan so the gallery
     * lists the file.
     */
    private ScreenshotResult takeScreenshot(WebView webView) {
        ScreenshotResult result = new ScreenshotResult();
        if (activity == null || activity.isFinishing() || !PermissionUtil.hasPermission(activity)) {
            return result;
        }
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            return result;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        webView.draw(new Canvas(bitmap));
        try {
            String prefix = GlobalConfig.getAppConfig().getGameId();
            // For a game id "g1" the name becomes "g1_" plus the timestamp plus ".jpg", and is
            // then sanitized.
            String fileName = prefix + "_" + PermissionUtil.timestamp() + ".jpg";
            fileName = sanitizeFileName(fileName);
            File imageFile = new File(saveDir, fileName);
            Logger.log("screenshot:" + imageFile.getName());
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            }
            String path = imageFile.getAbsolutePath();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
            activity.sendBroadcast(mediaScanIntent);
            result.success = true;
            result.path = path;
        } catch (Exception ignored) {
            result.success = false;
            result.path = null;
        } finally {
            // The bitmap is recycled whether or not the write succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Slashes and spaces become underscores so the game id cannot add a directory level; for
     * example "a b/c_1.jpg" becomes "a_b_c_1.jpg". A null name yields the current milliseconds
     * with no extension.
     */
    private String sanitizeFileName(String fileName) {
        if (fileName == null) {
            return "" + System.currentTimeMillis();
        }
        if (fileName.contains("/")) {
            fileName = fileName.replace("/", "_");
        }
        if (fileName.contains(" ")) {
            fileName = fileName.replace(" ", "_");
        }
        return fileName;
    }

    public WebPageView(Activity activity) {
        // The back button is shown on the start page by default.
        this(activity, true);
    }

    public WebPageView(Activity activity, boolean backVisible) {
        this.activity = activity;
        this.backVisible = backVisible;
    }

    /**
     * Hides the page behind the progress bar, then reports failure code 10001 shown as a toast.
     */
    private void notifyLoginError() {
        showLoading();
        if (listener != null) {
            listener.onFailure(10001, new LoginError(10001,
                    activity.getString(R.string.netease_mpay_oversea__user_center_login_error), DisplayMode.TOAST, null, null));
        }
    }

    public View createView(int layoutId, ViewGroup container) {
        // The login info read here later supplies the token for getSDKToken and the uid for
        // saveMigrateCode.
        loginInfo = new LoginInfoBuilder(activity, GlobalConfig.getAppConfig().getGameId()).open().getLoginInfo();
        rootView = SkinManager.getInstance().inflateSkinView(activity, layoutId, container, false);
        if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            // An OrientationHelper is created only when the landscape resource flag is set.
            orientationHelper = OrientationHelper.create(activity);
        }
        progressBar = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__loading));
        titleView = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        if (titleView != null) {
            titleView.setText("");
        }
        backButton = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back navigates inside the web view when possible; otherwise it resets
                    // firstPageUrl and closes through the listener.
                    if (!tryGoBack()) {
                        view.setVisibility(backVisible ? View.VISIBLE : View.GONE);
                        firstPageUrl = null;
                        closePage();
                    }
                }
            });
            backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        }
        ImageView refreshButton = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_refresh));
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reload();
                }
            });
        }
        closeButton = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_close));
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePage();
                }
            });
        }
        // The result is dereferenced without a check, so the layout must contain the web view id.
        webView = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__webview));
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // Registering this object as listener is what routes every callback below to this class.
        webView.registered(activity, SkinManager.getInstance().getBaseSkin().theme, new Config(landscape,
                "a2.6.0", GlobalConfig.getAppConfig().getLanguage()), GlobalConfig.getRuntimeConfig().getWebOptions(), this);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The root stays hidden until showAndLoad.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    public WebPageView setListener(WebPageListener webPageListener) {
        listener = webPageListener;
        return this;
    }

    public void closePage() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void alert(String message) {
        Tips.Factory.alert(activity, message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
    }

    /**
     * Goes back only when history exists and the current URL differs from the start page. On the
     * start page, or when either URL is unknown, it returns false so the caller closes instead.
     */
    public boolean tryGoBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                String currentUrl = webView.getUrl();
                Logger.log("url:" + currentUrl + ", mFirstPage:" + firstPageUrl);
                if (currentUrl != null && firstPageUrl != null && !currentUrl.equals(firstPageUrl)) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void closeWindow() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Precondition: setUrl has been called. Cookies are cleared before loading so a previous
     * session's cookies are not sent.
     */
    public void showAndLoad() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        clearCookies();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * INVISIBLE keeps the root's layout space while the progress bar covers it; used once a login
     * outcome arrives.
     */
    public void showLoading() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * API 21 and above removes cookies asynchronously with null callbacks and then flushes; older
     * versions go through CookieSyncManager. Any exception is only logged.
     */
    protected void clearCookies() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(activity);
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.createInstance(activity).sync();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void getSDKToken() {
        // The stored token is passed if present, otherwise an empty string, into the page's
        // setSdkToken call.
        String sdkToken = "";
        if (loginInfo != null) {
            if (!TextUtils.isEmpty(loginInfo.token)) {
                sdkToken = loginInfo.token;
            }
        }
        String jsUrlString = "javascript:NMOJSBridge.Common.setSdkToken(\"" + sdkToken + "\");";
        Logger.log("QA", "getSDKToken");
        if (webView != null) {
            webView.loadUrl(jsUrlString);
        } else {
            notifyLoginError();
        }
    }

    /**
     * An empty message is replaced with the default login error text. The listener receives the
     * raw code, while the LoginError carries the code converted by ErrorCodes.
     */
    @Override
    public void onError(int code, String message) {
        Logger.log("QA", "onError:" + "\n" + "code:" + code + "\n" + "message:" + message);
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.netease_mpay_oversea__user_center_login_error);
        }
        // Code 100 additionally wipes the stored login info and the runtime login state.
        if (code == 100) {
            new LoginInfoBuilder(activity, GlobalConfig.getAppConfig().getGameId()).open().clearLoginInfo();
            GlobalConfig.getRuntimeConfig().clearLoginState();
        }
        LoginError error = new LoginError(ErrorCodes.convert(code), message);
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    /**
     * A page whose URL differs from the recorded start shows close and back. Otherwise the URL
     * becomes the start and close is hidden, as is back when backVisible is false. Example:
     * loading A records A; moving to B shows close; going back to A hides it again.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (!TextUtils.isEmpty(firstPageUrl) && !firstPageUrl.equals(url)) {
            if (!backVisible) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else {
            firstPageUrl = url;
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            if (!backVisible && backButton != null) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * The bar hides at 80 or above, before the page finishes. For example, 45 shows it at 45 and
     * 85 hides it; a later value below 80 shows it again.
     */
    @Override
    public void onProgress(int newProgress) {
        Logger.log("QA", "onProgress " + newProgress);
        if (progressBar == null) {
            return;
        }
        if (newProgress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public final void onReady() {
        Logger.log("QA", "onReady");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onFailure(errorCode, new LoginError(errorCode, description));
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.log("QA", "onReceivedTitle:" + title);
        // The title is formatted before display.
        titleView.setText(BitmapDrawables.formatTitle(title));
    }

    /**
     * The page is hidden behind the spinner either way. An unparseable result reports failure
     * 10001 as a dialog; otherwise the parsed result goes to onLoginSuccess.
     */
    @Override
    public void onUserLogin(String data) {
        Logger.log("QA", "onUserLogin:" + data);
        LoginResult result = LoginResultParser.parse(data);
        showLoading();
        if (result == null) {
            if (listener != null) {
                listener.onFailure(10001, new LoginError(10001,
                        activity.getString(R.string.netease_mpay_oversea__user_center_login_error), DisplayMode.DIALOG, null, null));
            }
        } else {
            if (listener != null) {
                listener.onLoginSuccess(result);
            }
        }
    }

    @Override
    public void onVerify(String code) {
        if (listener != null) {
            listener.onVerifyCode(code);
        }
    }

    /**
     * The image is named from the game id plus a timestamp with ".png". With permission, a
     * SaveImageTask is started with the content, the uid (empty without login info) and a suffix
     * string. Success is reported with the full path as soon as the task starts; this call does
     * not wait for it. Without permission, failure is reported with just the file name.
     */
    @Override
    public void saveMigrateCode(String content) {
        final String prefix = GlobalConfig.getAppConfig().getGameId();
        final String fileName = prefix + "_" + PermissionUtil.timestamp() + ".png";
        if (PermissionUtil.hasPermission(activity)) {
            String dirPath = StoragePaths.getImageDir();
            final String path = new File(dirPath, fileName).getAbsolutePath();
            final String suffix = PermissionUtil.getString(activity, R.string.netease_mpay_oversea__login_inherit_suffix, prefix);
            final String info;
            if (loginInfo != null) {
                info = loginInfo.uid;
            } else {
                info = "";
            }
            SaveImageTask task = new SaveImageTask(fileName, dirPath, new ImageContent(content, info, suffix));
            task.start();
            if (webView == null) {
                notifyLoginError();
            } else {
                String jsUrlString = "javascript:" + "NMOJSBridgeCommon.prototype.setSavedStatus(true, \"" + path + "\");";
                webView.loadUrl(jsUrlString);
            }
        } else {
            String jsUrlString = "javascript:" + "NMOJSBridgeCommon.prototype.setSavedStatus(false, \"" + fileName + "\");";
            webView.loadUrl(jsUrlString);
        }
    }

    @Override
    public void saveToClipboard(String content) {
        // The clipboard result is passed back to the page as a boolean.
        boolean saved = ClipboardUtil.copy(activity, content);
        String jsUrlString = "javascript:" + "NMOJSBridgeCommon.prototype.setCopyStatus(" + saved + ");";
        webView.loadUrl(jsUrlString);
    }

    @Override
    public void screenShot() {
        // The screenshot outcome and path are reported through the same setSavedStatus bridge call
        // used for migrate codes.
        ScreenshotResult result = takeScreenshot(webView);
        Logger.log("QA", "screenshot:" + result.success + ",path = " + result.path);
        if (webView != null) {
            String jsUrlString = "javascript:" + "NMOJSBridgeCommon.prototype.setSavedStatus(" + result.success + ", \"" + result.path + "\");";
            webView.loadUrl(jsUrlString);
        } else {
            notifyLoginError();
        }
    }

    /**
     * URLs starting with a configured external scheme are handed to an ACTION_VIEW intent. It
     * returns true once the intent has started, and false if starting it throws, leaving the web
     * view to load the URL. Empty and unmatched URLs also return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String schema : GlobalConfig.getRuntimeConfig().getExternalSchemes()) {
            if (url.startsWith(schema)) {
                Logger.log("jump to " + schema);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final void toast(String message) {
        // Shows the page's message as a toast in this activity.
        Tips.Factory.toast(activity, message).show();
    }
}
