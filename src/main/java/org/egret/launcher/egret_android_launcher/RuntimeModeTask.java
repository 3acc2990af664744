package org.egret.launcher.egret_android_launcher;

/** Direct mode: the web view loads the game URL itself. */
class RuntimeModeTask implements Runnable {
    final NativeLauncher owner;
    final NativeLauncher launcher;

    RuntimeModeTask(NativeLauncher owner, NativeLauncher launcher) {
        this.owner = owner;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // gameUrl is read when the task runs, not when it is created.
        owner.webView.loadGame(owner.gameUrl, launcher);
    }
}
