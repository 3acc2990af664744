/*
 * Chrome client attached to each EgretWebView; its only override hands JavaScript alerts to the
 * default WebChromeClient handling.
 */
package org.egret.launcher.egretwebview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class EgretChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
