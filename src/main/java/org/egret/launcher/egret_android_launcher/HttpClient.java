/*
 * Runs a form-encoded POST on a new thread for each call and passes the outcome to a
 * NativeCallback on the main looper. The code is the only reliable success signal: a 200 is
 * rewritten to 0, an exception sets 1, and any other status is passed through unchanged.
 */
package org.egret.launcher.egret_android_launcher;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs on a background thread. The callback, on the UI thread, gets (response body, 0) on
 * success and ("", the HTTP code, or 1 when no answer came) on failure.
 */
class HttpClient {

    static void post(final String url, final String body, final NativeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" unless a 200 body is read completely.
                String result = "";
                // Assigned on both paths: from getResponseCode in the try block, and 1 in the
                // catch block.
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The body is sent as given, so callers must already have form-encoded it.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // Example: a 404 reply gives "" with code 404, a 201 gives "" with code 201,
                    // and a 200 gives the body with code 0.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, read);
                        }
                        in.close();
                        result = bytes.toString("UTF-8");
                        code = 0;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while reading a 200 body also ends as code 1 with "", because
                    // result is assigned only after the read finishes.
                    code = 1;
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final String answer = result;
                final int answerCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(answer, answerCode);
                    }
                });
            }
        }).start();
    }
}
