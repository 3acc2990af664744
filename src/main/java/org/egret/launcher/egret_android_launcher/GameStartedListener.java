/*
 * Called by the native player once the game runs; the view changes are posted with runOnUiThread
 * because this callback may arrive off the UI thread. It removes the web view, hides the loading
 * image and reports GameStarted at progress 100.
 */
package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

/** The game has started: the loading image and the welcome web view go. */
class GameStartedListener implements INativePlayer.INativeInterface {
    final NativeLauncher launcher;

    GameStartedListener(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void callback(String message) {
        ((NativeActivity) launcher.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launcher.container.removeView(launcher.webView);
                launcher.hideLoadingView();
                launcher.notifyLoadProgress(NativeLauncher.GameStarted, 100);
            }
        });
    }
}
