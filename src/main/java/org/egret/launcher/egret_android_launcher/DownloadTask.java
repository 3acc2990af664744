/*
 * Background job that fetches a runtime file over HTTP into the loader's cache directory, then
 * calls NativeLoader.copyLocalFile to place it under name. A bad status, an I/O error or a failed
 * copy all lead to the same catch, which deletes the cached file. The result is posted to the main
 * looper, so callback runs on the UI thread.
 */
package org.egret.launcher.egret_android_launcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a runtime file to cacheDir + fileName, then copies it into place as name. The
 * callback, on the UI thread, gets "success", or "failed" with no partial file left behind.
 */
class DownloadTask implements Runnable {
    final String url;
    final String fileName;
    final NativeCallback callback;
    final String name;

    DownloadTask(String url, String fileName, NativeCallback callback, String name) {
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void run() {
        // cacheDir is joined to fileName by plain concatenation, so it must end with a path
        // separator.
        File file = new File(NativeLoader.cacheDir + fileName);
        String result = "success";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Only 200 is accepted; any other status, including a redirect that HttpURLConnection
            // does not follow, fails here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The output is closed before the copy so that all bytes are on disk when
            // copyLocalFile reads them.
            out.close();
            in.close();
            connection.disconnect();
            if (!NativeLoader.copyLocalFile(NativeLoader.cacheDir + fileName, name)) {
                throw new Exception("copy failed: " + name);
            }
        } catch (Exception e) {
            Log.e("NativeLoader", "download failed: " + url);
            e.printStackTrace();
            // Also runs when only the copy failed, so a fully downloaded cache file is removed as
            // well.
            file.delete();
            result = "failed";
        }
        final String answer = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code is 0 for both outcomes, so callers must check the text to tell success
                // from failure.
                callback.onCallback(answer, 0);
            }
        });
    }
}
