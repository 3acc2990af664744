/*
 * Forwards the runtime's load-failure call to the launcher as progress -1 of -1, whatever message
 * the runtime passes with it.
 */
package org.egret.launcher.egret_android_launcher;

import org.egret.runtime.launcherInterface.INativePlayer;

/** The runtime could not load the game page. */
class LoadFailedListener implements INativePlayer.INativeInterface {
    final NativeLauncher launcher;

    LoadFailedListener(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void callback(String message) {
        launcher.reportRuntimeProgress(-1, -1);
    }
}
