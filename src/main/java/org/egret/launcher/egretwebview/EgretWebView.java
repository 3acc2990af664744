/*
 * WebView that hosts the game page and links it with the native launcher. Construction sets
 * layout, file access, caching, JavaScript and a user-agent suffix, attaches the two clients and
 * exposes a bridge to page scripts under the name ExternalInterface. markReady, destroy and the
 * loading runnables use the launcher set by loadGame without a null check. Progress and callbacks
 * reach the page as javascript: URLs, moved to the UI thread where needed. Progress is dropped
 * until the page has finished loading.
 */
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.egret_android_launcher.NativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretWebView extends WebView {
    /**
     * 构造函数
     *
     * @param context
     */
    public EgretWebView(Context context) {
        super(context);

        init(context);
    }

    private Context context;

    private EgretChromeClient chromeClient;
    private EgretViewClient webViewClient;

    /**
     * Read by LoadUrlIfActiveRunnable, which skips its script once this is set.
     */
    boolean destroyed = false;
    NativeLauncher launcher;
    private ExternalInterfaceBridge jsBridge = null;

    @Override
    public void destroy() {
        // Asks the launcher to hide its loading view with no delay before the view is torn down.
        launcher.hideLoadingViewAfter(0);
        destroyed = true;
        super.destroy();
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;

        this.chromeClient = new EgretChromeClient();
        this.webViewClient = new EgretViewClient(context, this);

        //设置页面边距
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        this.setLayoutParams(layoutParams);

        //设置页面默认配置
        WebSettings settings = this.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        //UA标识
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + ";" + "EgretWebView");

        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(webViewClient);

        //接口定义，最终自动注入到html主页面
        jsBridge = new ExternalInterfaceBridge();
        // Page scripts call ExternalInterface.call(type, param) to reach the native interfaces
        // registered with NativePlayer.
        this.addJavascriptInterface(jsBridge, "ExternalInterface");
        destroyed = false;
    }

    public void setInRuntimeMode(boolean inRuntimeMode) {
        webViewClient.setRuntimeMode(inRuntimeMode);
    }

    /**
     * The launcher is stored right after loadUrl. Until it is set, EgretViewClient skips
     * interception and getBaseUrl returns an empty string.
     */
    public void loadGame(String url, NativeLauncher launcher) {
        this.loadUrl(url);
        this.launcher = launcher;
    }

    /**
     * Invoked by WebView on a background thread. A null type, a missing interface table or an
     * unregistered type is ignored, and a null param is passed on as an empty string.
     */
    private class ExternalInterfaceBridge {
        @JavascriptInterface
        public void call(String type, String param) {
            if (type == null) {
                return;
            }

            HashMap<String, INativePlayer.INativeInterface> interfaces = NativePlayer.getNativeInterfaces();
            if(interfaces == null) {
                return;
            }

            INativePlayer.INativeInterface callback = interfaces.get(type);
            if(callback == null) {
                return;
            }

            if (param == null) {
                param = "";
            }
            callback.callback(param);
        }
    }

    public NativeLauncher getNativeLauncher() {
        return launcher;
    }

    /**
     * Set by markReady once the page has finished loading; reportProgress drops updates until
     * then.
     */
    private boolean ready = false;

    /**
     * The welcome page has done its part: the game is reported loading. The page itself goes
     * when the game reports it started.
     */
    public void hideLater() {
        showLoadingComplete();
    }

    /**
     * Reports the loadingGame stage at 100 to the launcher on the UI thread. The cast requires the
     * view's context to be a NativeActivity.
     */
    public void showLoadingComplete() {
        ((NativeActivity)context).runOnUiThread(new LoadingDoneRunnable(this));
    }

    /**
     * Called through PageFinishedRunnable; asks the launcher to hide the loading view with a delay
     * of 500.
     */
    public void markReady() {
        ready = true;
        launcher.hideLoadingViewAfter( 500);
    }

    public void reportProgress(String type, int prog) {
        if (!ready) {
            return;
        }

        // Calls the page's progress hook only if it is defined; for example type game and 40 give
        // window.egretMiniAppLoadingProgress("game",40).
        String command = "javascript:window.egretMiniAppLoadingProgress&&window.egretMiniAppLoadingProgress(\"" + type + "\"," + prog + ")";
        ((NativeActivity)context).runOnUiThread(new LoadUrlIfActiveRunnable(this, command));
    }

    public void invokeCallback(String type, String param) {
        // Uses egret.ExternalInterface.invokeCallback when the egret global exists, and otherwise
        // calls a global function named by type with param; both values are placed inside single
        // quotes.
        String script = "var egret = egret;" +
                "if (egret) {" +
                "egret.ExternalInterface.invokeCallback('" + type + "','" + param + "');" +
                "} else {" + type + "('" + param + "');}";
        String command = "javascript:" + script;

        // WebView calls belong on the main thread, so calls from other threads post the command to
        // the view's queue.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.loadUrl(command);
        } else {
            this.post(new LoadUrlTask(this, command));
        }
    }
}
