/*
 * Run on the UI thread by showLoadingComplete; reports the loadingGame stage at 100 to the view's
 * launcher.
 */
package org.egret.launcher.egretwebview;

class LoadingDoneRunnable implements Runnable {
    final EgretWebView webView;

    LoadingDoneRunnable(EgretWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.launcher.notifyLoadProgress( "loadingGame", 100);
    }
}
