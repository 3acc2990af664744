/*
 * Robolectric tests of the demo MainActivity against SdkServer's recorded requests and
 * GPApiFactory's scripted channel answers. They cover activation, login, splash, updates, payment,
 * role reports, exit, the download helper and a failed request. Both keep their state in statics,
 * so setUp clears the recorded requests and payments and resets the scripted answers before each
 * test. Tests act through button clicks, then wait with Host.until for the expected requests,
 * dialogs or toasts.
 */
package com.example.miyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.flamingo.sdk.access.GPApiFactory;
import com.ralberen.game.lib.callback.MiYuGameCallback;
import com.ralberen.game.lib.down.DownloadFileCallback;
import com.ralberen.game.lib.down.DownloadFileUtils;
import com.ralberen.game.lib.net.NetAsyncTask;
import com.ralberen.game.lib.util.InitDialog;
import com.ralberen.game.lib.util.SplashDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.egret.launcher.xiyou.miyugame.guopan.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.device();
        SdkServer.start();
        SdkServer.requests.clear();
        // Offers version 0 with no file, so start finds nothing newer and shows no update dialog.
        SdkServer.offerVersion(0, null);
        GPApiFactory.payments.clear();
        GPApiFactory.playerInfos.clear();
        // 0 is the answer that succeeds for both; the pay test relies on pay's 3 ending in the
        // failure toast before setting 0 for success.
        GPApiFactory.payAnswer = 3;
        GPApiFactory.loginAnswer = 0;
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One /version request marks a finished login round; the login and account-change test
        // counts rounds the same way.
        Host.until("login", () -> SdkServer.received("/version").size() >= 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startInitialisesShowsSplashAndLogsIn() throws Exception {
        start();
        // Only the first activation request is inspected; its channel depends on the
        // tz_channeltype metadata, which the refusal test removes.
        Map<String, String> activation = SdkServer.received("/activate").get(0);
        assertEquals("1001", activation.get("gameid"));
        assertEquals("guopan", activation.get("channel"));
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), SdkServer.received("/login").get(0).get("uid"));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog);
        assertTrue(splash.isShowing());
        // The splash must close on its own; no click is made.
        Host.until("splash closed", () -> !splash.isShowing());
        // flag 0: no update dialog
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof InitDialog));
    }

    @Test
    public void refusedActivationShowsTheServersMessage() throws Exception {
        // Removing tz_channeltype from the package's metadata before the activity is built leaves
        // activation without a channel, which the server refuses with a message naming it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("tz_channeltype");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until("refusal", () -> ShadowDialog.getLatestDialog() instanceof InitDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.fuse19_title)).getText().toString());
        assertEquals("缺少参数 channel", ((TextView) dialog.findViewById(R.id.fuse19_msg)).getText().toString());
        // A refused activation still goes on to log in.
        Host.until("login", () -> SdkServer.received("/login").size() >= 1);
    }

    @Test
    public void loginAndChangeAccountButtonsLogInAgain() throws Exception {
        start();
        click(R.id.login);
        // Each login, whether from the login or the change button, adds one /version request: 1
        // after start, 2 after login, 3 after change.
        Host.until("second login", () -> SdkServer.received("/version").size() >= 2);
        click(R.id.change);
        Host.until("account change", () -> SdkServer.received("/version").size() >= 3);
        List<Map<String, String>> logins = SdkServer.received("/login");
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), logins.get(logins.size() - 1).get("uid"));
        click(R.id.createsub);
        Host.until("report", () -> SdkServer.received("/gameInfo").size() == 1);
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), SdkServer.received("/gameInfo").get(0).get("userid"));

        // Answer 1 makes the next login fail, which shows as a toast.
        GPApiFactory.loginAnswer = 1;
        click(R.id.change);
        Host.until("failed login", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payOrdersFromTheServerThenBuysThroughTheChannel() throws Exception {
        start();
        click(R.id.pay);
        // With pay answer 3 the channel's answer ends in the failure toast, yet the order has
        // still reached both /pay and the channel.
        Host.until("pay answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Map<String, String> order = SdkServer.received("/pay").get(0);
        assertEquals(GPApiFactory.getGPApi().getLoginUin(), order.get("userid"));
        assertEquals(1, GPApiFactory.payments.size());
        // GPApiFactory.payments holds what reached the channel: one payment with an SO serial, a
        // description and a price of 0.01.
        assertTrue(GPApiFactory.payments.get(0).mSerialNumber.startsWith("SO"));
        assertEquals("购买游戏币", GPApiFactory.payments.get(0).mPaymentDes);
        assertEquals(0.01f, GPApiFactory.payments.get(0).mItemPrice, 0);

        GPApiFactory.payAnswer = 0;
        click(R.id.pay);
        Host.until("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payBeforeLoginIsRefusedByTheServer() throws Exception {
        // created only: the order goes out before the login answer sets the user id
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        click(R.id.pay);
        Host.until("pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The order went out with an empty userid, and nothing was handed on to the channel.
        assertEquals("", SdkServer.received("/pay").get(0).get("userid"));
        assertTrue(GPApiFactory.payments.isEmpty());
        // Waits until the login round also completes.
        Host.until("login", () -> SdkServer.received("/version").size() >= 1);
    }

    @Test
    public void exitGoesThroughTheChannel() throws Exception {
        start();
        // The exit count rises at once on click, so no wait is needed.
        int before = GPApiFactory.exits;
        click(R.id.exit);
        assertEquals(before + 1, GPApiFactory.exits);
    }

    @Test
    public void roleReportsGoToTheServerAndTheChannel() throws Exception {
        start();
        for (int id : new int[] {R.id.selectsub, R.id.createsub, R.id.entersub, R.id.changesub, R.id.exitsub}) {
            click(id);
        }
        Host.until("reports", () -> SdkServer.received("/gameInfo").size() == 5);
        // The server sees actions 1 to 5 in click order, while the channel gets four typed reports
        // for the five clicks.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), Host.reportedActions());
        assertEquals(Arrays.asList(102, 100, 101, 103), Host.channelReportTypes());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndDownloadsIt() throws Exception {
        // A seeded Random makes the 300001 bytes the same on each run.
        byte[] apk = new byte[300001];
        new java.util.Random(7).nextBytes(apk);
        // Offering version 2 with the apk, in place of setUp's version 0, makes start show the
        // update dialog.
        SdkServer.offerVersion(2, apk);
        start();
        Host.until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof InitDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) update.findViewById(R.id.fuse19_title)).getText().toString());
        // OK starts the download, shown by a dialog with an update_progress view; when it ends,
        // the activity finishes and starts the install intent.
        update.findViewById(R.id.fuse19_btn_ok).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_progress));
        Host.until("install", () -> activity.isFinishing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must match the offered bytes exactly.
        File file = new File(Environment.getExternalStorageDirectory() + "/Update/update2.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void downloadRangesAddUpToTheWholeFile() throws Exception {
        byte[] data = new byte[1000];
        new java.util.Random(3).nextBytes(data);
        SdkServer.offerVersion(9, data);
        File dir = Files.createTempDirectory("down").toFile();
        // Single-element arrays let the anonymous callback store its result; a success stores the
        // property, an error the exception, which then fails the size check.
        Object[] size = new Object[1];
        // downloadFile completes before returning, as the checks right after it rely on; the
        // reported size and the read total must both be 1000.
        DownloadFileUtils download = new DownloadFileUtils(SdkServer.HOST + "/files/a.bin", dir.getPath(), "a.bin", 3,
                new DownloadFileCallback() {
                    public void downloadSuccess(Object property) {
                        size[0] = property;
                    }

                    public void downloadError(Exception e, String errorMessage) {
                        size[0] = e;
                    }
                });
        download.downloadFile();
        // Comparing with 1000L requires the success property to be the byte count as a Long.
        assertEquals(1000L, size[0]);
        assertEquals(1000L, download.getTotalReadSize());
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(dir, "a.bin").toPath())));
    }

    @Test
    public void failedRequestEndsInTheFailureCallback() throws Exception {
        String[] outcome = new String[1];
        // A path SdkServer does not serve must end in onMiYuGameFailure, not in success or cancel.
        new NetAsyncTask(RuntimeEnvironment.getApplication(), SdkServer.HOST + "/missing", new ArrayList<>(),
                new MiYuGameCallback() {
                    public void onMiYuGameSucess(String result) {
                        outcome[0] = "success";
                    }

                    public void onMiYuGameFailure() {
                        outcome[0] = "failure";
                    }

                    public void onMiYuGameCancel() {
                        outcome[0] = "cancel";
                    }
                }).execute();
        Host.until("answer", () -> outcome[0] != null);
        assertEquals("failure", outcome[0]);
    }
}
