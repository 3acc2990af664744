/*
 * Loads a URL in the web view when run on the UI thread, skipping it once the view has been
 * destroyed; used for progress reports.
 */
package org.egret.launcher.egretwebview;

class LoadUrlIfActiveRunnable implements Runnable {
    final EgretWebView webView;
    final String url;

    LoadUrlIfActiveRunnable(EgretWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        if (!webView.destroyed) {
            webView.loadUrl(url);
        }
    }
}
