/*
 * Starts a game runtime that is downloaded on demand. loadRuntime first looks for a bundled config
 * asset, decoded natively. Without one, it checks the storage-write permission and posts the token
 * to the runtime-info endpoint. Either JSON answer goes to checkRuntimeVersion. Depending on the
 * answer it does one of three things: opens the game page directly in the web view, reuses the
 * runtime recorded in shared preferences, or fetches the jar and the ABI's native library through
 * NativeLoader. The results of that fetch arrive in onLoadSuccess and onLoadFailed. startGame only
 * creates the NativePlayer once runtimeLoaded is set. initViews must run before any progress is
 * reported, because webView is used directly.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class NativeLauncher {
    /** *******************变量区***********************/

    public static final String RequestingRuntime = "requestingRuntime";
    /**
     * These names are sent through notifyLoadProgress, both to the activity's callback and to the
     * web view.
     */
    public static final String LoadingRuntime = "loadingRuntime";
    public static final String LoadRuntimeFailed = "loadRuntimeFailed";
    public static final String LoadingGame = "loadingGame";
    public static final String GameStarted = "gameStarted";
    public static final String RetryRequestingRuntime = "retryRequestingRuntime";
    private final String frameworkVersion = "0.1.2";
    private final String configFileName = "egret.mc";
    private String serverUrl = "https://cloud.egret.com";
    /**
     * Computed once from serverUrl when the instance is created.
     */
    private final String runtimeInfoUrl = serverUrl + "/microclient/api/public/pubGetInfo";
    /**
     * The preferences hold the last fully loaded runtime version plus the game version and URL.
     * They are used to skip downloads and as the fallback when loading fails.
     */
    private final String prefsName = "LauncherData";
    private final String versionKey = "version";
    private final String gameVersionKey = "gameVersion";
    private final String gameUrlKey = "gameUrl";
    static String logTag = "Egret Launcher";
    /**
     * Combined by OR with clearCacheFlag in startGame, so either a caller or the server can ask
     * for a cache clear.
     */
    public int clearGameCache = 0;
    public int closeLoadingViewAutomatically = 1; //是否自动关闭loading界面，默认自动
    public int logLevel = 0;
    String gameUrl = "";
    EgretWebView webView = null;
    private NativePlayer nativePlayer = null;

    Context context = null;
    FrameLayout container = null;

    private String egretDir = ""; //下载缓存目录
    /**
     * Set to 1 by the server's isClearCache flag, and reset to 0 when the stored game version
     * already matches.
     */
    private int clearCacheFlag = 0;
    private String gameVersion = "";
    private String jarUrl = "";
    private String armeabiUrl = "";
    private String v7aUrl = "";
    private String x86Url = "";
    private String gameWelcomeUrl = "";

    /**
     * The jar and library states must both leave 0 before onLoadSuccess or onLoadFailed act. The
     * outcome is decided only once both files have reported.
     */
    private int jarLoadState = 0; // 0:未加载， 1：加载成功，-1：加载失败
    private int libLoadState = 0;
    private int loadingDelay = 0;
    private String token = "";
    private boolean nativeRenderAllowed = true;
    /**
     * Passed to NativePlayer as a "YES"/"NO" string.
     */
    private String nativeRenderFlag = "NO";
    private VersionLoader runtimeSession;
    ImageView loadingView = null;
    private boolean runtimeLoaded = false; //runtime是否加载成功
    private boolean isDirectMode = false; //是否直接加载runtime
    private boolean configEnabled = true;
    private String[] requiredPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private String runtimeVersion = "";

    static {
        System.loadLibrary("launcher");
    }

    public NativeLauncher(Context context) {
        // mkdir creates only the last directory level. NativeLoader.init then calls mkdirs and
        // keeps only the first context and launcher it is given.
        this.egretDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.egret/";
        File temp = new File(egretDir);
        temp.mkdir();
        NativeLoader.init(context, egretDir, this);
        this.context = context;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    /**
     * A resId of 0 or less shows nothing. With a delay of 0 or less no timer is set, and the view
     * stays until hideLoadingViewAfter or the game-start listener removes it.
     */
    private void showLoadingView(int resId, int delay) {
        if (resId > 0) {
            loadingView = new ImageView(context);
            loadingView.setBackgroundResource(resId);
            FrameLayout.LayoutParams loadingParam = new FrameLayout.LayoutParams(-1, -1);
            container.addView(loadingView, loadingParam);

            if (delay <= 0) {
                loadingDelay = 0;
            } else {
                loadingDelay = delay;
            }

            if (loadingDelay > 0) {
                this.hideLoadingViewAfter(loadingDelay);
            }

        }
    }

    /**
     * Once a delay has been set, only a call with exactly that delay schedules the hide. For
     * example, with loadingDelay 3000, a call with 500 does nothing and a call with 3000 hides the
     * view after 3 s. With no delay, any call schedules the hide.
     */
    public void hideLoadingViewAfter(long milliseconds) {
        if (loadingView != null) {
            DelayedHideTask task = new DelayedHideTask(this);
            if (loadingDelay == 0)
                this.container.postDelayed(task, milliseconds);
            else if (milliseconds == loadingDelay)
                this.container.postDelayed(task, milliseconds);
        }
    }

    /**
     * 加载runtime
     *
     * @param token
     */

    public void loadRuntime(String token) {
        // A bundled config wins: the token, the permission check and the network request are all
        // skipped.
        if (tryLoadAssetConfig())
            return;
        Log.d(logTag, "load runtime ");
        Log.d(logTag, "token: " + (token != null && token.length() > 0 ? "<set>" : "<empty>"));
        this.token = token;

        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and later the permission is requested at run time. The answer comes back
            // to NativeActivity with request code 1110, and NativeActivity then calls
            // requestRuntimeInfo.
            if (context.checkSelfPermission(requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //弹出动态权限申请弹框,在onRequestPermissionsResult回调里将调用requestRuntimeInfo，
                ((NativeActivity) context).requestPermissions(requiredPermissions, 1110);
                return;
            }
        } else {
            // Below API 23 only the install-time grant is checked. A missing grant shows a toast
            // and stops loading.
            if (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("No permission to write files");
                return;
            }
        }

        requestRuntimeInfo();
    }

    /**
     * Returns true only when the config asset exists and its decoded contents were passed to
     * checkRuntimeVersion. It returns false when configs are disabled or the asset is absent. It
     * also returns false after an exception, which additionally reports LoadRuntimeFailed.
     */
    private boolean tryLoadAssetConfig() {

        if (!configEnabled) {
            return false;
        }
        // The cast requires the context to be a NativeActivity.
        NativeCallback progressCallback = ((NativeActivity) this.context).getProgressCallback();
        try {
            String[] filenames = this.context.getAssets().list("");
            for (String filename : filenames) {
                if (filename.equals(configFileName)) {
                    InputStream is = this.context.getAssets().open(configFileName);
                    byte[] buffer;
                    try {
                        // The buffer is sized by available(), and the whole asset is read in one
                        // call.
                        buffer = new byte[is.available()];
                        is.read(buffer);
                    } finally {
                        is.close();
                    }
                    String result = new String(NativeLoader.decodeInfoJson(buffer));
                    // updated is 0, so a bundled config takes the same path as a fresh server
                    // answer.
                    checkRuntimeVersion(result, 0, progressCallback, this);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            progressCallback.onCallback(LoadRuntimeFailed, 0);
        }
        return false;
    }

    public void requestRuntimeInfo() {
        this.notifyLoadProgress(RequestingRuntime, 0);
        // The token is sent as a form field, and RuntimeInfoHandler processes the reply.
        HttpClient.post(runtimeInfoUrl, "token=" + token, new RuntimeInfoHandler(this, this));
    }

    public void startRuntime(boolean clearCache) {
        startGame(clearCache, "", 30);
    }

    public void startRuntime(boolean clearCache, long timeout) {
        startGame(clearCache, "", timeout);
    }

    /**
     * Does nothing but log unless runtimeLoaded is set. A non-empty manifest is appended as a
     * query: "g" with "v=2" becomes "g?v=2", and "g?a=1" becomes "g?a=1&v=2".
     */
    public void startGame(boolean clearCache, String gameManifest, long timeout) {
        if (this.runtimeLoaded) {
            this.registerLoadFailedListener();
            if (gameManifest.length() > 0) {
                if (this.gameUrl.contains("?"))
                    this.gameUrl += "&" + gameManifest;
                else
                    this.gameUrl += "?" + gameManifest;
            }
            // Both flags are 0 or 1, so the OR asks the player to clear its cache if either one is
            // set.
            this.createNativePlayer(this.gameUrl, this.clearGameCache | this.clearCacheFlag, clearCache, this.nativeRenderFlag, timeout);
        } else {
            Log.e(logTag, "runtime is not loaded");
        }
    }

    /**
     * The activity gets the raw value, but LoadingGame always reaches the web view as 100.
     */
    public void notifyLoadProgress(String event, int total) {
        ((NativeActivity) this.context).reportProgress(event, total);
        if (event.equals(LoadingGame)) {
            webView.reportProgress(event, 100);
        } else {
            webView.reportProgress(event, total);
        }
    }

    /**
     * Parses the info, then picks a path. Direct mode hands control to the web view without
     * fetching runtime files. A first check (updated 0) with a game URL compares versions and
     * downloads if needed. A failed parse ends in the fallback at the bottom, and so does any
     * other case.
     */
    final void checkRuntimeVersion(String versionInfo, int updated, NativeCallback progressCallback, NativeLauncher launcher) {
        boolean infoIsOk = this.parseRuntimeInfo(versionInfo);
        if (infoIsOk) {
            this.webView.setInRuntimeMode(!this.isDirectMode);
            // Builds a JSON member list that starts with a comma, such as
            // ,"runtimeVersion":"1.0","frameworkVersion":"0.1.2","token":"t", by string
            // concatenation.
            String param = ",\"runtimeVersion\":\"" + runtimeVersion + "\",\"frameworkVersion\":\"" + frameworkVersion + "\",\"token\":\"" + token + "\"";
            if (this.isDirectMode) {
                ((NativeActivity) this.context).runOnUiThread(new RuntimeModeTask(this, launcher));
                runtimeSession = new VersionLoader("Launcher", param, this.context);
                return;
            }
            if (updated == 0 && gameUrl.length() > 0) {
                this.openGameView(gameWelcomeUrl, progressCallback);
                runtimeSession = new VersionLoader("Launcher", param, this.context);

                SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                String version = prefs.getString(versionKey, "");
                String gameVer = prefs.getString(gameVersionKey, "");
                // The server's clear-cache request is dropped when the stored game version already
                // matches.
                if (gameVer.equals(gameVersion))
                    this.clearCacheFlag = 0;
                // The runtime is unchanged, so nothing is downloaded. Only a changed game version
                // or URL is written back, and progress jumps to 100.
                if (version.equals(runtimeVersion)) {
                    Log.d(logTag, "version not change " + runtimeVersion);
                    this.runtimeLoaded = true;
                    if (!gameVer.equals(gameVersion)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(gameVersionKey, gameVersion);
                        editor.putString(gameUrlKey, gameUrl);
                        editor.commit();
                    }
                    this.reportRuntimeProgress(100, 100);
                    this.hideWebViewLater();
                    return;
                }
                // Only the first call takes effect. loadRuntimeFile builds the bundled asset names
                // from these values.
                NativeLoader.setVersionInfo(runtimeVersion, NativeLoader.getAbi());
                JarLoadCallback jarCallback = new JarLoadCallback(this);
                LibLoadCallback libCallback = new LibLoadCallback(this);
                // The jar and the library load independently. Each callback records its own state
                // in jarLoadState or libLoadState.
                NativeLoader.loadRuntimeFile(this.jarUrl, "egret-dex.jar", jarCallback, true);

                String lib = "";
                String abi = NativeLoader.getAbi();
                // getAbi only ever returns one of these three values, so lib is always set from
                // the server's URLs.
                switch (abi) {
                    case "armeabi":
                        lib = this.armeabiUrl;
                        break;
                    case "armeabi-v7a":
                        lib = this.v7aUrl;
                        break;
                    case "x86":
                        lib = this.x86Url;
                        break;
                }
                NativeLoader.loadRuntimeFile(lib, "libegret.so", libCallback, true);
                return;
            }
        }

        // Fallback: report the failure, and accept a previously stored runtime if one was
        // recorded. The game URL is restored from preferences and the bundled startup page is
        // opened.
        Log.e(logTag, "check runtime version failed");
        this.reportRuntimeProgress(-1, -1);
        SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String version = prefs.getString(versionKey, "");
        // A stored version string of two or more characters counts as a usable earlier runtime.
        if (version.length() > 1) this.runtimeLoaded = true;
        gameUrl = prefs.getString(gameUrlKey, "");
        this.openGameView("file:///android_asset/startup/index.html", progressCallback);
        this.hideWebViewLater();
    }

    /**
     * A tag containing "jar" marks the jar. Any other tag counts as the library. The runtime
     * version is saved only after both files succeed. If the other file had already failed, the
     * stored runtime is used instead.
     */
    void onLoadSuccess(String tag) {
        Log.d(logTag, "load success " + tag);
        if (tag.contains("jar"))
            this.jarLoadState = 1;
        else
            this.libLoadState = 1;

        if (this.jarLoadState == 0 || this.libLoadState == 0) return;
        if (this.jarLoadState == 1 && this.libLoadState == 1) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putString(versionKey, this.runtimeVersion);
            editor.putString(gameVersionKey, this.gameVersion);
            editor.putString(gameUrlKey, this.gameUrl);
            editor.commit();

            this.runtimeLoaded = true;
            this.hideWebViewLater();
        } else {
            this.reportRuntimeProgress(-1, -1);
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String version = prefs.getString(versionKey, "");
            if (version.length() > 1) this.runtimeLoaded = true;
            this.hideWebViewLater();
        }
    }

    /**
     * Waits until both files have reported. Any failure after that falls back to the stored
     * runtime.
     */
    void onLoadFailed(String tag) {
        Log.d(logTag, "load failed " + tag);
        if (tag.contains("jar"))
            this.jarLoadState = -1;
        else
            this.libLoadState = -1;

        if (this.jarLoadState == 0 || this.libLoadState == 0) return;


        this.reportRuntimeProgress(-1, -1);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String version = prefs.getString(versionKey, "");
        if (version.length() > 1) this.runtimeLoaded = true;
        this.hideWebViewLater();

    }

    /**
     * A jar value of -1 signals failure. Otherwise the two percentages are averaged, e.g. (100 +
     * 100) / 2 = 100.
     */
    void reportRuntimeProgress(int jar, int lib) {
        if (jar == -1)
            this.notifyLoadProgress(LoadRuntimeFailed, 0);
        else // -1 failed, otherwise progress
            this.notifyLoadProgress(LoadingRuntime, (jar + lib) / 2);

    }
    /** *******************私有函数*******************/

    /**
     * 解析服务器返回的runtime信息，只有解析出错时返回false
     *
     * @param response
     * @return
     */

    private boolean parseRuntimeInfo(String response) {
        try {
            JSONObject respJson = new JSONObject(response);
            if (respJson.getString("ret").equals("1")) {
                // The server can replace the token that is sent on later requests.
                if (respJson.has("token")) this.token = respJson.getString("token");

                JSONObject msg = respJson.getJSONObject("msg");
                this.gameUrl = msg.getString("gameUrl");
                this.runtimeVersion = msg.getString("runtimeVer");
                this.gameVersion = msg.getString("gameVer");
                if (msg.getString("isClearCache").equals("1")) this.clearCacheFlag = 1;
                this.armeabiUrl = toAbsoluteUrl(msg.getString("armeabi"));
                this.v7aUrl = toAbsoluteUrl(msg.getString("v7a"));
                this.x86Url = toAbsoluteUrl(msg.getString("x86"));
                this.jarUrl = toAbsoluteUrl(msg.getString("jar"));
                this.gameWelcomeUrl = msg.getString("gameWelcomeUrl");
                // mode 1 means runtime mode. Any other value loads the game directly in the web
                // view.
                this.isDirectMode = (msg.getInt("mode") != 1);
                if (msg.getString("nativeRender").equals("1") && this.nativeRenderAllowed)
                    this.nativeRenderFlag = "YES";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The web view goes in at index 0, so it sits beneath the loading image added later. This must
     * run before loading starts, because progress reports and checkRuntimeVersion use webView and
     * container.
     */
    final public void initViews(FrameLayout layout) {

        this.webView = new EgretWebView(this.context);
        layout.addView(this.webView, 0);
        this.container = layout;
        ToastUtil.init(this.context, container);

    }

    public void initViews(FrameLayout layout, int progressViewId, int delayMilSeconds) {
        this.initViews(layout);
        showLoadingView(progressViewId, delayMilSeconds);
    }

    public void createNativePlayer(String url, int clearCache, boolean clearFlag, String nativeRender, long timeout) {
        nativePlayer = new NativePlayer(this.context, url, clearCache, this.container, clearFlag, frameworkVersion, logLevel, nativeRender, gameVersion, timeout);
    }

    public void setPlayerActive(boolean active) {
        if (nativePlayer != null) {
            nativePlayer.setActive(active);
        }
    }

    private void openGameView(String url, NativeCallback callback) {
        // closeLoadingViewAutomatically chooses which player event counts as the game having
        // started.
        NativePlayer.addListener(closeLoadingViewAutomatically == 1 ? "@egretGameStarted" : "@egretCustomGameStarted", new GameStartedListener(this));
        ((NativeActivity) this.context).runOnUiThread(new OpenGameTask(this, url, this));
    }

    final void hideLoadingView() {
        ((NativeActivity) this.context).runOnUiThread(new HideLoadingViewTask(this));
    }

    private void hideWebViewLater() {
        webView.hideLater();
    }

    void pauseRuntime() {
        if (nativePlayer != null) {
            nativePlayer.pause();
        }
        if (runtimeSession != null) {
            runtimeSession.pauseApp();
        }
    }

    void resumeRuntime() {
        if (nativePlayer != null) {
            nativePlayer.resume();
        }
        if (runtimeSession != null) {
            runtimeSession.resumeApp();
        }
    }

    /**
     * Names containing "|" or "@" are rejected. Registration only takes effect before the player
     * exists; after that the call is silently ignored.
     */
    public void setExternalInterface(String name, INativePlayer.INativeInterface listener) {
        if (!name.contains("|") && !name.contains("@")) {
            if (nativePlayer == null) {
                NativePlayer.addListener(name, listener);
            }
        } else {
            Log.w(logTag, "function name (" + name + ") have illegal character");
        }
    }

    public void callExternalInterface(String name, String value) {
        // Direct mode routes calls to the web view. Otherwise they go to the player, and are
        // dropped if no player exists yet.
        if (isDirectMode) {
            webView.invokeCallback(name, value);
        } else if (nativePlayer != null) {
            nativePlayer.callExternalInterface(name, value);
        }
    }

    private void registerLoadFailedListener() {
        NativePlayer.addListener("@loadGameHtmlFailed", new LoadFailedListener(this));
    }

    // 相对路径补全为服务器地址
    private String toAbsoluteUrl(String url) {
        // A relative path gets the server prefix: "/files/a.jar" becomes serverUrl +
        // "/files/a.jar".
        return !url.startsWith("http://") && !url.startsWith("https://") ? serverUrl + url : url;
    }

    /**
     * Must be called before the runtime info is parsed for it to have any effect.
     */
    public void disableNativeRender() {
        this.nativeRenderAllowed = false;
    }

    /**
     * Must be called before loadRuntime for it to have any effect.
     */
    public void disableConfig() {
        this.configEnabled = false;
    }

}
