/*
 * Removes the loading view from the container and clears the field, so a second run finds null and
 * does nothing.
 */
package org.egret.launcher.egret_android_launcher;

/** The loading image leaves the container. */
class HideLoadingViewTask implements Runnable {
    final NativeLauncher launcher;

    HideLoadingViewTask(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        if (launcher.loadingView != null) {
            launcher.container.removeView(launcher.loadingView);
            launcher.loadingView = null;
        }
    }
}
