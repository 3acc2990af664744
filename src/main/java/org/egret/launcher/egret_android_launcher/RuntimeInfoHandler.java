package org.egret.launcher.egret_android_launcher;

/**
 * The runtime info's answer: checked against the runtime in use, or a retry reported when the
 * request failed.
 */
class RuntimeInfoHandler implements NativeCallback {
    final NativeLauncher owner;
    final NativeLauncher launcher;

    RuntimeInfoHandler(NativeLauncher owner, NativeLauncher launcher) {
        this.owner = owner;
        this.launcher = launcher;
    }

    @Override
    public void onCallback(String result, int code) {
        // A positive code (an HTTP failure, or 1 for no answer) or an empty body asks for a retry.
        // Only code 0 with a body goes on to the version check.
        if (code > 0 || result.length() == 0) {
            owner.notifyLoadProgress(NativeLauncher.RetryRequestingRuntime, 0);
            return;
        }
        // owner.context must be a NativeActivity, or this cast throws.
        owner.checkRuntimeVersion(result, 0, ((NativeActivity) owner.context).getProgressCallback(), launcher);
    }
}
