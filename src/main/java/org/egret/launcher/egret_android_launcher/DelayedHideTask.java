/*
 * Runnable that calls hideLoadingView on the launcher it was given; it holds no other state.
 */
package org.egret.launcher.egret_android_launcher;

class DelayedHideTask implements Runnable {
    final NativeLauncher launcher;

    DelayedHideTask(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        launcher.hideLoadingView();
    }
}
