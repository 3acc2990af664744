/*
 * Posted by invokeCallback to load a script URL on the view's thread; unlike the progress
 * runnable, it runs even after destroy.
 */
package org.egret.launcher.egretwebview;

class LoadUrlTask implements Runnable {
    final EgretWebView webView;
    final String url;

    LoadUrlTask(EgretWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
