/*
 * Robolectric tests of the tz demo MainActivity under OnlyApplication, checking the requests
 * TzServer records. They cover startup, the buttons, payment through TanZiPayActivity's methods, a
 * refused order, debug mode, the broadcast-answered plugin and exit. setUp resets the static flags
 * and answers, builds the activity and waits for its first LEVELCHANGE request, so each test
 * starts after the startup requests. Payment outcomes land in a list through the test's own
 * PayListener.
 */
package com.tz.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.app.miyu.game.SplashActivity;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tz.sdk.ceshi.MainActivity;
import com.tz.sdk.ceshi.OnlyApplication;
import com.tz.sdk.listener.PayListener;
import com.tz.sdk.net.UrlManager;
import com.tz.sdk.view.TanZiPayActivity;
import com.unionpay.UPPayAssistEx;
import com.wxpay.WxPayPlugin;

import java.util.ArrayList;
import java.util.List;

import org.egret.launcher.xiyou.miyugame.guopan.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;
import standin.TzServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = OnlyApplication.class)
public class TzScreenTest {
    private MainActivity activity;
    /**
     * Filled in call order, so its size tells how many pay answers have arrived.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PayListener recorder = new PayListener() {
        public void onPaySuccess() {
            outcomes.add("success");
        }

        public void onPayCancel() {
            outcomes.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.device();
        TzServer.start();
        SdkServer.requests.clear();
        TzServer.debug = false;
        UrlManager.isDebug = 0;
        // 6001 makes a PayTask payment end in cancel; the pay test switches to 9000 for success.
        PayTask.resultStatus = "6001";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until("login and reports", () -> TzServer.received(Manager.LEVELCHANGE).size() >= 1);
    }

    /**
     * Takes, and removes, the oldest intent the main activity started that has not yet been read.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the pay screen for an order, as MainActivity's pay does, with a listener of the test's. */
    private TanZiPayActivity payScreen(String amount) {
        // nanoTime keeps each order id distinct; amount is the only value the tests vary, with an
        // empty one for the refusal case.
        Manager.pay(activity, "cp" + System.nanoTime(), "3", "瘦西湖", "10033", "SDK测试", "15", "工会名称", "12",
                "60元宝", "60元宝送30元宝", 0, amount, "扩展参数", recorder);
        // The screen is built from the intent that pay started, as the system would build it.
        return Robolectric.buildActivity(TanZiPayActivity.class, nextStarted()).setup().get();
    }

    /**
     * Clicks every Button in the tree whose text equals text, not just the first.
     */
    private static void clickText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void payWith(TanZiPayActivity screen, String method) throws Exception {
        clickText(screen.getWindow().getDecorView(), method);
    }

    @Test
    public void startInitialisesSplashesLogsInReportsAndShowsMd5() throws Exception {
        // Startup sends INIT once and starts the splash with across set; once built, the splash
        // finishes by itself.
        assertEquals(1, TzServer.received(Manager.INIT).size());
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("across", false));
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Host.until("splash closed", splashScreen::isFinishing);
        String userid = TzServer.received(Manager.LOGIN).get(0).get("deviceid");
        // The LOGIN request carries the deviceid, and ENTERGAME carries a user id with the tz
        // prefix.
        assertEquals("9774d56d682e549c", userid);
        Host.until("reports", () -> TzServer.received(Manager.CREATEROLE).size() == 1
                && TzServer.received(Manager.ENTERGAME).size() == 1);
        assertTrue(TzServer.received(Manager.ENTERGAME).get(0).get("userid").startsWith("tz"));
        String md5 = ((TextView) activity.findViewById(R.id.tv_md5)).getText().toString();
        // The label must show the APK md5 as 32 lowercase hex digits.
        assertTrue(md5, md5.matches("APK包md5: [0-9a-f]{32}"));
    }

    @Test
    public void buttonsSendTheirRequests() throws Exception {
        for (int id : new int[] {R.id.btn_init, R.id.btn_sp, R.id.btn_login, R.id.btn_createRole, R.id.btn_into,
                R.id.btn_change, R.id.btn_exitSub}) {
            activity.findViewById(id).performClick();
        }
        // Counts include startup's requests: INIT goes from 1 to 2 through btn_init, and
        // CREATEROLE from 1 to 3, so two of the clicks send CREATEROLE.
        Host.until("requests", () -> TzServer.received(Manager.INIT).size() == 2
                && TzServer.received(Manager.LOGIN).size() == 2
                && TzServer.received(Manager.CREATEROLE).size() == 3
                && TzServer.received(Manager.ENTERGAME).size() == 3
                && TzServer.received(Manager.LEVELCHANGE).size() == 3
                && TzServer.received(Manager.EXITGAME).size() == 1);
        // The only intent checked here is a splash start.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void payScreenSendsEachMethodsOrderToItsService() throws Exception {
        activity.findViewById(R.id.btn_pay).performClick();
        Intent pay = nextStarted();
        assertEquals(TanZiPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay button's intent carries the amount 0.01 and a tz user id.
        assertEquals("0.01", pay.getStringExtra("amount"));
        assertTrue(pay.getStringExtra("userid").startsWith("tz"));

        // Each method runs on a fresh screen; under 6001 and the other plugins' defaults, all
        // three end in cancel.
        payWith(payScreen("0.01"), "支付宝");
        Host.until("alipay answer", () -> outcomes.size() == 1);
        assertTrue(PayTask.lastOrder.contains("total_fee=\"0.01\""));
        payWith(payScreen("0.01"), "银联");
        Host.until("unionpay answer", () -> outcomes.size() == 2);
        assertTrue(UPPayAssistEx.lastTn.startsWith("TZ"));
        payWith(payScreen("0.01"), "微信");
        Host.until("wechat answer", () -> outcomes.size() == 3);
        assertEquals(36, WxPayPlugin.lastTokenId.length());
        assertEquals(List.of("cancel", "cancel", "cancel"), outcomes);
        // Each of the three methods sent exactly one request, under protocols 10011, 10012 and
        // 10013.
        for (int protocol : new int[] {10011, 10012, 10013}) {
            assertEquals(1, TzServer.received(protocol).size());
        }

        PayTask.resultStatus = "9000";
        TanZiPayActivity paid = payScreen("0.01");
        payWith(paid, "支付宝");
        Host.until("paid", () -> outcomes.size() == 4);
        assertEquals("success", outcomes.get(3));
        // A success also finishes the pay screen.
        assertTrue(paid.isFinishing());
    }

    @Test
    public void refusedOrderShowsTheServersMessage() throws Exception {
        // An empty amount is refused with a toast naming amount, and the listener hears nothing.
        payWith(payScreen(""), "支付宝");
        Host.until("refusal", () -> "缺少参数 amount".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void debugModeSendsTheDebugNotice() throws Exception {
        // With debug set, the order brings a debug notice toast and one /notify request to
        // SdkServer, while UrlManager.isDebug stays 0.
        TzServer.debug = true;
        payWith(payScreen("0.01"), "微信");
        Host.until("debug notice", () -> "Is debug model".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SdkServer.received("/notify").size());
        assertEquals(0, UrlManager.isDebug);
    }

    @Test
    public void payecoAnswersByBroadcast() throws Exception {
        TanZiPayActivity screen = payScreen("0.01");
        payWith(screen, "易联");
        // Peeking leaves the plugin intent queued for the getNextStartedActivity call below.
        Host.until("payeco plugin", () -> shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()
                .equals(PayecoPluginLoadingActivity.class.getName()));
        Intent plugin = shadowOf(screen).getNextStartedActivity();
        // The plugin is told which broadcast to answer on; building it sends a request containing
        // OrderId, and the broadcast reply ends in cancel and finishes the screen.
        assertEquals("com.merchant.demo.broadcast", plugin.getStringExtra("Broadcast"));
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
        assertTrue(PayecoPluginLoadingActivity.lastReq.contains("\"OrderId\""));
        Host.until("payeco answer", () -> outcomes.size() == 1);
        assertEquals("cancel", outcomes.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitAsksThenReportsAndCloses() throws Exception {
        activity.findViewById(R.id.btn_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sends one EXITGAME report and finishes the activity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("exit report", () -> TzServer.received(Manager.EXITGAME).size() == 1);
        assertTrue(activity.isFinishing());
    }
}
