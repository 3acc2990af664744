/*
 * Makes the owner's web view load the stored URL, passing the separately held launcher; both
 * NativeLauncher references are kept exactly as given.
 */
package org.egret.launcher.egret_android_launcher;

/** Loads the given page in the launcher's web view. */
class OpenGameTask implements Runnable {
    final NativeLauncher owner;
    final String url;
    final NativeLauncher launcher;

    OpenGameTask(NativeLauncher owner, String url, NativeLauncher launcher) {
        this.owner = owner;
        this.url = url;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        owner.webView.loadGame(url, launcher);
    }
}
