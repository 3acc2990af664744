/*
 * Posted by EgretViewClient after a page finishes; it casts the view to EgretWebView and marks it
 * ready, which turns on progress reports.
 */
package org.egret.launcher.egretwebview;

import android.webkit.WebView;

class PageFinishedRunnable implements Runnable {
    final EgretViewClient client;
    final WebView view;

    PageFinishedRunnable(EgretViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        ((EgretWebView)view).markReady();
    }
}
