/*
 * Runs GameActivity under Robolectric against the local SdkServer and LauncherServer, the channel
 * SDK classes and RuntimePlayer. Each test checks what reaches the web view, the runtime, the two
 * servers and the channel. setUp clears the static state these tests read, so each test starts as
 * if in a new process. start builds the activity, then startGame or startRuntime waits with
 * Host.until, which runs the main looper until the page or the runtime is up. jsCall acts as the
 * game page calling into the app, and decrypt reads back the encrypted usage report held in
 * VersionController.lastReport.
 */
package org.egret.launcher.egret_android_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flamingo.sdk.access.GPApiFactory;
import com.ralberen.game.lib.util.SplashDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.launcher.versioncontroller1_0.VersionController;
import org.egret.launcher.xiyou.miyugame.GameActivity;
import org.egret.runtime.player.RuntimePlayer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LauncherServer;
import standin.SdkServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /** The report key's private half, which only a test holds. */
    private static final String REPORT_PRIVATE_KEY = "30820276020100300d06092a864886f70d0101010500048202603082025c020a666caeb9c2000c498fa578b9b6a44dbab4af3b030482e0873abbb9285f0820a849d4fbdc838b50898bc10802ceb2405fed95d42f5ed4c61cad292172f2b79f18be09a6a0db2ad12050c2cdd5d565639ef624bb1ae4b7aba91bb52c5b2e7cade522cb956e0c2ffe5e01ab1c297036a736e5f564c880ed0dc4729a784830b0b625d96ecce44df3d1db2cdbdb4ad85c0509ab449e84506fd3fb53fd0f1b8ccd85ec62a4f43deb09313df584c28a4e092c458ee723e9bd6f53a2e3f82545ed2105836a770cad9599c5449495b63959503ef11f469a7f8ed7bc4c65f7a6b1886933d7e9b43c0d9ab3cce83217ed689178ccf9e1085b4afa68bbbef00447dabe3a5439e483d14df40a687a3ce8eeff6a3e7c26ca94a078c16e632003bc852238928232b1d2ff11f80e6886b02e9e91f579860644c8f392937ce76a1fb1ff151ec8702d7915ed06c8f35abdb15c2001ecb441116317bab890703bae40051cafa9b59fec0eab1a226a1db883b4d063ed5ddb3a000f78f883393ee55fb5925b03d7cc3c6428d3218a185fe0a526a412b8c0fbf6084842694540694d73f322c42c9b4c74a9e032cc20ea64008d83d71ea6840f4e5fdf6b3ebcbe9a603e90013df14346901fd127444295734305cae91eaa343e51ab3d177972dfb1db0ad7462cb350fcb48473167ef3dbe376fe937a5e7400df29008cc4584ad299ef58095b8ed80bcfaa4cac49a71e8bcce70494b537d0e7b9404519b3e27c1f2eecff46fa79a223385029983225eca44fe2b63ab516887520b994be8b0f2efcbf248a92439a660f5349e0476f1b37167f4233f1bd2bfa8ce8245a0d727dd07886c91535c0";
    /**
     * Path of the runtime-info request, the only path infoRequests counts.
     */
    private static final String INFO = "/microclient/api/public/pubGetInfo";

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private FrameLayout root;
    private EgretWebView webView;

    @Before
    public void setUp() throws Exception {
        // Sets the Android id before any activity is built, so code that reads it during onCreate
        // finds a value.
        Host.device();
        SdkServer.start();
        LauncherServer.start();
        // Cleared after the servers start, so requests recorded by an earlier test in the same JVM
        // are not counted here.
        SdkServer.requests.clear();
        LauncherServer.requests.clear();
        // Every LauncherServer switch goes back to its normal reply, so only the tests that set
        // one see its effect.
        LauncherServer.runtimeMode = false;
        LauncherServer.unavailable = false;
        LauncherServer.badInfo = false;
        LauncherServer.abiMissing = false;
        GPApiFactory.payments.clear();
        GPApiFactory.playerInfos.clear();
        GPApiFactory.loginAnswer = 0;
        // Tests wait for RuntimePlayer.current or lastReport to become non-null, so both must
        // start as null or the waits would end at once.
        RuntimePlayer.current = null;
        VersionController.lastReport = null;
        // a new process: the loader starts over
        for (String name : new String[] {"appContext", "runtimeVersion"}) {
            // getDeclaredField throws if NativeLoader has no field by this name, which fails setUp
            // and therefore every test.
            Field field = NativeLoader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Collects the parameters of each runtime-info request. It iterates while holding the request
     * list's own monitor and returns a new list, so callers never touch the server's list.
     */
    private static List<Map<String, String>> infoRequests() {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (LauncherServer.requests) {
            for (SdkServer.Posted posted : LauncherServer.requests) {
                if (posted.path.equals(INFO)) {
                    list.add(posted.params);
                }
            }
        }
        return list;
    }

    /**
     * Storage permission is granted before setup runs the activity's create and resume steps.
     * Without it the activity asks for the permission instead, which is the case
     * deniedStoragePermissionShowsToast drives.
     */
    private void start(boolean storagePermission) {
        if (storagePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The root layout's id comes from the R class of the guopan package, not from this test's
        // package.
        root = activity.findViewById(org.egret.launcher.xiyou.miyugame.guopan.R.id.rootLayout);
        webView = activity.launcher.webView;
    }

    /**
     * Last URL given to loadUrl on the web view. This includes javascript: URLs, which is how
     * answers to the page, such as goLogin, are observed.
     */
    private String loaded() {
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    private void startGame() throws Exception {
        start(true);
        Host.until("game page", () -> (LauncherServer.HOST + "/game/index.html").equals(loaded()));
    }

    private void startRuntime() throws Exception {
        LauncherServer.runtimeMode = true;
        start(true);
        // Both parts must hold: the player exists, and the web view has been taken out of the root
        // layout.
        Host.until("runtime started", () -> RuntimePlayer.current != null && root.indexOfChild(webView) < 0);
    }

    /** The game's page calls the app, as its JavaScript does through ExternalInterface. */
    private void jsCall(String type, String param) throws Exception {
        // Uses reflection because the bridge is registered under "ExternalInterface" and its class
        // is not visible to this test. setAccessible lets invoke work even when that class is not
        // public.
        Object bridge = shadowOf((WebView) webView).getJavascriptInterface("ExternalInterface");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, type, param);
    }

    private static JSONObject decrypt(String report) throws Exception {
        // Maps the URL-safe Base64 alphabet ('-' and '_') back to '+' and '/' before decoding.
        byte[] bytes = Base64.decode(report.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        // The private key is PKCS#8 DER written as hex; hex turns it into bytes.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(hex(REPORT_PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted separately and the plaintexts are joined in order. A
        // 256-byte report gives two blocks, at offsets 0 and 128. A length that is not a multiple
        // of 128 makes doFinal fail on the last block.
        for (int i = 0; i < bytes.length; i += 128) {
            out.write(cipher.doFinal(bytes, i, 128));
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /**
     * Reads two hex digits per byte. "a7" parses to 167, and the cast to byte makes it -89. A
     * trailing odd digit is ignored.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void startShowsLoadingImageInitialisesSdkAndRequestsRuntimeInfo() throws Exception {
        start(true);
        // Right after setup the web view is child 0 and the loading image sits above it as child
        // 1.
        assertEquals(webView, root.getChildAt(0));
        assertTrue(root.getChildAt(1) instanceof ImageView);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        Host.until("activation and runtime info", () -> !SdkServer.received("/activate").isEmpty()
                && infoRequests().size() == 1);
        assertEquals("YOUR_EGRET_RUNTIME_TOKEN", infoRequests().get(0).get("token"));
        // Runs the looper, in both real and looper time, for a little over two seconds, then
        // checks that the loading image has been removed.
        Host.idleFor(2100);
        assertEquals(null, activity.launcher.loadingView);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
        Host.until("splash closed", () -> !splash.isShowing());
    }

    @Test
    public void deniedStoragePermissionShowsToast() throws Exception {
        start(false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a denial under request code 1110, the code the activity is expected to have
        // asked with. The toast follows, and no runtime info is ever requested.
        activity.onRequestPermissionsResult(1110, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("No permission to write files", ShadowToast.getTextOfLatestToast());
        assertTrue(infoRequests().isEmpty());
    }

    @Test
    public void directModeLoadsTheGameUrlInTheWebView() throws Exception {
        startGame();
        assertEquals(null, RuntimePlayer.current);
    }

    @Test
    public void runtimeModeDownloadsAndStartsTheRuntime() throws Exception {
        LauncherServer.runtimeMode = true;
        start(true);
        Host.until("welcome page", () -> (LauncherServer.HOST + "/game/welcome.html").equals(loaded()));
        Host.until("runtime started", () -> RuntimePlayer.current != null && root.indexOfChild(webView) < 0);
        String files = activity.getFilesDir().getAbsolutePath();
        assertTrue(new File(files + "/egret-dex.jar").exists());
        assertTrue(new File(files + "/lib/libegret.so").exists());
        assertEquals(LauncherServer.HOST + "/game/index.html", RuntimePlayer.current.gameUrl);
        assertEquals(null, activity.launcher.loadingView);
        assertTrue(root.indexOfChild(RuntimePlayer.current.view) >= 0);
    }

    @Test
    public void unreachableServerIsRetriedEverySecond() throws Exception {
        LauncherServer.unavailable = true;
        start(true);
        // With the server unavailable, two or more info requests show that a retry happened.
        // Clearing the flag afterwards shows the next retry succeeds and the game loads.
        Host.until("a retry", () -> infoRequests().size() >= 2);
        LauncherServer.unavailable = false;
        Host.until("game page", () -> (LauncherServer.HOST + "/game/index.html").equals(loaded()));
    }

    @Test
    public void badRuntimeInfoOpensTheStartupPage() throws Exception {
        LauncherServer.badInfo = true;
        start(true);
        Host.until("startup page", () -> "file:///android_asset/startup/index.html".equals(loaded()));
    }

    @Test
    public void callLoginBarLogsInAndAnswersGoLogin() throws Exception {
        startGame();
        jsCall("callLoginBar", "");
        Host.until("goLogin", () -> loaded().startsWith("javascript:goLogin("));
        // The goLogin argument is a quoted JavaScript string. Wrapping it as {"a":argument} lets
        // JSONObject unescape it, and the resulting text is then parsed again as the login object.
        String argument = loaded().substring("javascript:goLogin(".length(), loaded().length() - 1);
        JSONObject login = new JSONObject(new JSONObject("{\"a\":" + argument + "}").getString("a"));
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), login.getString("userid"));
    }

    @Test
    public void callPayPopOrdersAndBuysThroughTheChannel() throws Exception {
        startGame();
        jsCall("callLoginBar", "");
        Host.until("goLogin", () -> loaded().startsWith("javascript:goLogin("));
        // A parameter that is not JSON is sent first. The single /pay request asserted below shows
        // that it produced no order.
        jsCall("callPayPop_miy", "not json");
        jsCall("callPayPop_miy", "{\"orderId\":\"cp1\",\"amount\":650,\"productId\":\"p6\",\"productDesc\":\"60 gold\",\"productName\":\"60元宝\","
                + "\"roleId\":\"r1\",\"roleName\":\"悟空\",\"serverId\":\"s1\",\"serverName\":\"一区\"}");
        // GPApiFactory.payAnswer stays at 3, so buy answers unpaid and the app shows its failure
        // toast.
        Host.until("pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SdkServer.received("/pay").size());
        Map<String, String> order = SdkServer.received("/pay").get(0);
        assertEquals("cp1", order.get("cporderid"));
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), order.get("userid"));
        // The page's amount of 650 reaches the channel as 6.5, that is, divided by 100.
        assertEquals(6.5f, GPApiFactory.payments.get(0).mItemPrice, 0);
        assertEquals("60 gold", GPApiFactory.payments.get(0).mPaymentDes);
    }

    @Test
    public void reportDataSendsTypesOneToFourOnly() throws Exception {
        startGame();
        // Report types 1 to 4 are sent, plus 7 as a type outside that range.
        for (int type : new int[] {1, 2, 3, 4, 7}) {
            jsCall("reportData", "{\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"悟空\","
                    + "\"level\":\"9\",\"reportType\":" + type + "}");
        }
        Host.until("reports", () -> SdkServer.received("/gameInfo").size() >= 4);
        // Waits a further 300 ms after four reports arrive, so a fifth report, if one were sent,
        // would have time to show up.
        Host.idleFor(300);
        // The server's actions are sorted, so arrival order does not matter. Channel types keep
        // their order: type 1 gives 102, 2 gives 100, 3 gives 101 and 4 gives 103.
        assertEquals(Arrays.asList("2", "3", "4", "5"), Host.reportedActions());
        assertEquals(Arrays.asList(102, 100, 101, 103), Host.channelReportTypes());
    }

    @Test
    public void exitGameAndBackCloseTheScreenThroughTheChannel() throws Exception {
        startGame();
        // GPApiFactory.exits is static and setUp does not reset it, so the test reads it first and
        // expects an increase of exactly two.
        int exits = GPApiFactory.exits;
        jsCall("exitGame", "");
        Host.until("closed", () -> activity.isFinishing());
        // Builds a second activity so the back key can be tested on a screen that is not
        // finishing.
        start(true);
        activity.onBackPressed();
        Host.until("closed", () -> activity.isFinishing());
        assertEquals(exits + 2, GPApiFactory.exits);
    }

    @Test
    public void pauseAndResumeReachTheRuntimeAndTheUsageReport() throws Exception {
        startRuntime();
        // A call made through the runtime before pausing should appear in the pause report's call
        // counts.
        RuntimePlayer.current.call("callLoginBar", "");
        controller.pause();
        assertTrue(RuntimePlayer.current.paused);
        JSONObject paused = decrypt(VersionController.lastReport);
        assertEquals("pause", paused.getString("event"));
        assertEquals(1, paused.getJSONObject("calls").getInt("callLoginBar"));
        // a new intent and a restart leave the runtime paused until the screen resumes
        controller.newIntent(new android.content.Intent()).stop().restart();
        assertTrue(RuntimePlayer.current.paused);
        assertEquals("pause", decrypt(VersionController.lastReport).getString("event"));
        controller.resume();
        assertFalse(RuntimePlayer.current.paused);
        assertEquals("resume", decrypt(VersionController.lastReport).getString("event"));
    }

    @Test
    public void callExternalInterfaceReachesThePageOrTheRuntime() throws Exception {
        startGame();
        // In page mode the value reaches the page as a javascript: URL. startRuntime then builds a
        // second activity in runtime mode, where the same call goes to the player instead.
        activity.launcher.callExternalInterface("onShare", "ok");
        assertTrue(loaded().contains("egret.ExternalInterface.invokeCallback('onShare','ok')"));
        startRuntime();
        activity.launcher.callExternalInterface("onShare", "ok");
        assertEquals(Arrays.asList("onShare:ok"), RuntimePlayer.current.received);
    }

    @Test
    public void usageReportIsEncryptedJsonWithVersionsAndToken() throws Exception {
        startGame();
        // The report is produced asynchronously after start, so the test waits for it before
        // decrypting.
        Host.until("report", () -> VersionController.lastReport != null);
        JSONObject report = decrypt(VersionController.lastReport);
        assertEquals("Launcher", report.getString("data"));
        assertEquals("5.2.1", report.getString("runtimeVersion"));
        assertEquals("0.1.2", report.getString("frameworkVersion"));
        assertEquals("YOUR_EGRET_RUNTIME_TOKEN", report.getString("token"));
        assertEquals("org.egret.launcher.xiyou.miyugame.guopan", report.getString("packageName"));
    }

    @Test
    public void usageReportIsSentWhenTheVersionReplyNamesNoLibraryForThisAbi() throws Exception {
        // The version reply names no library for this ABI, yet the start report is still expected.
        LauncherServer.abiMissing = true;
        startGame();
        Host.until("report", () -> VersionController.lastReport != null);
        assertEquals("start", decrypt(VersionController.lastReport).getString("event"));
    }
}
