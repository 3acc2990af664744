/*
 * Handles the end of the controller jar download: on a "success" result it marks the jar ready on
 * the shared VersionLoader and, once the native library is also ready, forwards the pending data
 * and records the new version.
 */
package org.egret.launcher.egret_android_launcher;

import android.util.Log;

class JarCallback implements NativeCallback {
    final VersionCallback parent;
    final String version;

    JarCallback(VersionCallback parent, String version) {
        this.parent = parent;
        this.version = version;
    }

    @Override
    public void onCallback(String result, int code) {
        // Any other result leaves jarReady unchanged, and this callback does nothing further.
        if (result.equals("success")) {
            parent.owner.jarReady = true;
            Log.d("version controller", "jar");
            // The jar and library downloads can finish in either order, so both flags are checked
            // and whichever callback arrives second does the handoff.
            if (parent.owner.jarReady && parent.owner.soReady) {
                parent.owner.sendData(parent.dataKey, parent.dataValue);
                parent.owner.writeFile(parent.versionFile, version);
            }
        }
    }
}
