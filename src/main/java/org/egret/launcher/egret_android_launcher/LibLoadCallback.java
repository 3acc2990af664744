/*
 * Forwards the lib load's answer to the launcher: exactly "success" reports success under "lib";
 * any other result reports failure.
 */
package org.egret.launcher.egret_android_launcher;

class LibLoadCallback implements NativeCallback {
    final NativeLauncher launcher;

    LibLoadCallback(NativeLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onCallback(String result, int code) {
        if (result.equals("success"))
            launcher.onLoadSuccess("lib");
        else
            launcher.onLoadFailed("lib");
    }
}
