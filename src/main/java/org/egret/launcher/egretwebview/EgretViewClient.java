/*
 * Routes navigation and resource loading for the game page. Links that do not start with http are
 * handed to other apps through a VIEW intent. Outside runtime mode, requests under the game URL's
 * folder are served from the app's assets, first from a folder named by the game version and then
 * from game. In runtime mode the network is used. Page-finish is deferred through a Handler to
 * PageFinishedRunnable, which marks the view ready.
 */
package org.egret.launcher.egretwebview;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.InputStream;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.egret_android_launcher.ToastUtil;

public class EgretViewClient extends WebViewClient {
    private Context context;
    private EgretWebView webView;
    /**
     * Starts true, so interception stays off until setInRuntimeMode(false) is called on the view.
     */
    private boolean runtimeMode = true;

    public EgretViewClient(Context context, EgretWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void setRuntimeMode(boolean runtimeMode) {
        this.runtimeMode = runtimeMode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handle = false;

        //url跳转，对于非http协议，通过打开对应的app进行处理
        if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
                //这种情况出现，基本上没有对应的activity来处理这里的URL
            }

            // The URL is reported handled even when no activity could open it, so the web view
            // does not try to load it itself.
            handle = true;
        }

        return handle;
    }

    /**
     * Returns the game URL up to and including its last slash, with any query removed first; for
     * example a/b/index.html?x=1 gives a/b/. Without a launcher it returns an empty string.
     */
    private String getBaseUrl() {
        NativeLauncher launcher = webView.getNativeLauncher();
        if (launcher == null) {
            return "";
        }

        String startUrl = launcher.getGameUrl();
        // Removing the query first keeps a slash inside the query from being taken as the end of
        // the folder.
        if (startUrl.contains("?")) {
            startUrl = startUrl.substring(0, startUrl.indexOf("?"));
        }
        return startUrl.substring(0, startUrl.lastIndexOf("/") + 1);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        //运行模式下，不介入url拦截
        if (runtimeMode) {
            return null;
        }

        NativeLauncher launcher = webView.getNativeLauncher();
        if (launcher == null) {
            return null;
        }

        //拦截所有对相对url的访问，定向读取主程序包内的资源
        WebResourceResponse response = null;
        AssetManager assets = context.getAssets();

        String startUrl = launcher.getGameUrl();
        String baseUrl = getBaseUrl();
        // The start page itself is left to the default loader; only the resources it references
        // are served from assets.
        if (url.equals(startUrl)) {
            return null;
        }

        if (!url.startsWith(baseUrl)) {
            return null;
        }

        InputStream is = null;
        // The part after the base URL becomes the asset path; for example base a/ and url
        // a/res/x.png give res/x.png.
        String path = url.substring(baseUrl.length());
        try {
            String folderName = launcher.getGameVersion();
            // Without a version folder nothing is served from assets, and the request goes ahead
            // normally.
            if (folderName != null) {
                is = assets.open(folderName + File.separator + path);
            } else {
                return null;
            }
        } catch (Exception ex1) {
            //读取失败时回退到 game 目录
            try {
                is = assets.open("game" + File.separator + path);
            } catch (Exception ex2) {
                is = null;
            }
        }
        finally {
            // Runs on every exit path. A stream found in either folder becomes the response, with
            // the MIME type guessed from the path's extension; an unknown extension gives a null
            // type.
            if(is != null) {
                try{
                    String ext = MimeTypeMap.getFileExtensionFromUrl(path.toLowerCase());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    response = new WebResourceResponse(mimeType, "UTF-8", is);
                }catch(Exception e){
                }
            }
        }

        // Null here means neither asset folder had the file, and the web view fetches the URL
        // itself.
        return response;
    }

    /**
     * The new Handler posts to this thread's queue, so markReady runs only after the current
     * callback returns.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        //通过发布消息，推迟到下一次消息循环再标记页面就绪
        new Handler().post(new PageFinishedRunnable(this, view));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The error toast is shown only in runtime mode; in asset mode load errors are ignored
        // here.
        if (runtimeMode) {
            ToastUtil.show("Startup url is not set or non-existent");
        }
    }
}
