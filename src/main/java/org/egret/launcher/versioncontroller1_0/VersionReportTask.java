/*
 * Sends one form-encoded POST of a prepared body, unless the task was built as disabled. The
 * target URL is obtained by passing encodedUrl to VersionController.d. Every exception is
 * swallowed and the response body is never read, so the caller learns nothing of the outcome.
 */
package org.egret.launcher.versioncontroller1_0;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class VersionReportTask implements Runnable {
    final String encodedUrl;
    final String body;
    final boolean disabled;

    VersionReportTask(boolean disabled, String encodedUrl, String body) {
        this.disabled = disabled;
        this.encodedUrl = encodedUrl;
        this.body = body;
    }

    @Override
    public void run() {
        if (!this.disabled) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(VersionController.d(this.encodedUrl)).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", "" + this.body.length());
                // The Host header is set explicitly instead of being taken from the URL.
                connection.setRequestProperty("HOST", "plugin-check.egret.com");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(this.body.getBytes());
                out.close();
                // Asking for the response code makes the request complete before disconnect; the
                // value is discarded.
                connection.getResponseCode();
            } catch (Exception e) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }
    }
}
