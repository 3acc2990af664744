/*
 * Forwards the jar load's answer to the launcher: exactly "success" reports success under "jar";
 * any other result reports failure.
 */
package org.egret.launcher.egret_android_launcher;

class JarLoadCallback implements NativeCallback {
    final NativeLauncher launcher;

    JarLoadCallback(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onCallback(String result, int code) {
        if (result.equals("success"))
            launcher.onLoadSuccess("jar");
        else
            launcher.onLoadFailed("jar");
    }
}
