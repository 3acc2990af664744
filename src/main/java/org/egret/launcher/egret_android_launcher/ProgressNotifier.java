/*
 * Delivers one progress event to the activity's progressCallback. NativeActivity posts it with
 * runOnUiThread, so the callback runs on the UI thread.
 */
package org.egret.launcher.egret_android_launcher;

class ProgressNotifier implements Runnable {
    final NativeActivity activity;
    final String event;
    final int total;

    ProgressNotifier(NativeActivity activity, String event, int total) {
        this.activity = activity;
        this.event = event;
        this.total = total;
    }
    
    @Override
    public void run() {
        this.activity.progressCallback.onCallback(event, total);
    }
}
