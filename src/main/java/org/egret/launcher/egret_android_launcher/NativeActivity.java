/*
 * Hosts the launcher in a full-screen activity with no title bar, with the window resizing for the
 * soft keyboard. onCreate builds the NativeLauncher. Pause, resume and the back key are forwarded
 * to it, and a granted storage-write permission resumes fetching the runtime info. The launcher's
 * progress events are posted to the UI thread and handed to progressCallback. Destroying the
 * activity also kills the process.
 */
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class NativeActivity extends Activity{

    final String logTag = NativeLauncher.logTag;
    protected NativeCallback progressCallback = null;//加载进度回调
    protected NativeLauncher launcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        launcher = new NativeLauncher(this);
    }

    /**
     * 在UI线程上把加载进度交给progressCallback
     */
    void reportProgress(String event, int step) {
        // Reports are dropped while progressCallback is still null.
        if (progressCallback != null) {
            runOnUiThread(new ProgressNotifier(this, event, step));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1110: 写文件权限的请求码
        if (requestCode == 1110 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An interrupted permission request delivers empty result arrays, so an empty array is
            // treated as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("No permission to write files");
            } else {
                // Picks up where loadRuntime stopped when it had to ask for the permission.
                launcher.requestRuntimeInfo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launcher != null) {
            launcher.pauseRuntime();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (launcher != null) {
            launcher.resumeRuntime();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");

        super.onDestroy();
        // Killing the process discards all static state, including the first-call-only settings in
        // NativeLoader. A fresh process starts with new values.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(logTag, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key marks the player active, then the event still goes on to the default
            // handling.
            if (launcher != null)
                launcher.setPlayerActive(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    NativeCallback getProgressCallback() {
        return progressCallback;
    }
}
