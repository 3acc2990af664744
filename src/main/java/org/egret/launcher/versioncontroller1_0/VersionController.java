package org.egret.launcher.versioncontroller1_0;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The launcher's usage report: what the launcher hands in, with the app's package, encrypted
 * with the report key's public half and sent on a thread of its own.
 */
public final class VersionController {
    /** The report key's public half, hex X.509. */
    private static final String PUBLIC_KEY = "30819f300d06092a864886f70d010101050003818d0030818902818100a76c78e8267080c6f4ce1ca7312f1f5d7242f476cc5581fddc4eef4164cf9c43786601ea12f1712a4621183c909f615512abfce41f9d1b2ca0e4351d51258a62846378bbaa1f3dbfabfeb5bc8a1efbc0930b17fa1ced6fc4a4633ba92feb2d8c2bbc0899d5f8e6fff9c6d5e6bd1082d8b2e16bacd362b10e3e989165f3b6be830203010001";
    /** The report's address, stored hidden; it is not reproduced here. */
    private static final String REPORT_ADDRESS = "hidden-report-address";

    /** The report as last sent, encrypted. */
    public static volatile String lastReport = null;

    private static String packageName = "";
    private static String interfaceNames = "";
    private static final HashMap<String, Integer> interfaceCalls = new HashMap<String, Integer>();

    /** Reports the launcher's start: data names the sender, name holds its fields as JSON members. */
    public static void sendData(String data, String name, Context context) {
        // Kept for all later reports, so a pause or resume sent before the first start carries "".
        packageName = context.getPackageName();
        try {
            // name is spliced in raw after the data member, so it must be empty or begin with a
            // comma. For example, ",\"v\":1" gives {"data":"…","v":1}. Anything else fails the
            // parse, and no start report is sent.
            JSONObject report = new JSONObject("{\"data\":" + JSONObject.quote(data) + name + "}");
            send(report.put("event", "start"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pauseApp() {
        try {
            JSONObject calls;
            // Copying and clearing happen under one lock, so a call counted in between lands in
            // the next pause's report and is not lost.
            synchronized (interfaceCalls) {
                calls = new JSONObject(interfaceCalls);
                interfaceCalls.clear();
            }
            // interfaces is the "|"-joined name list set by NativePlayer. calls holds only the
            // names called since the last pause.
            send(new JSONObject().put("event", "pause").put("interfaces", interfaceNames).put("calls", calls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resumeApp() {
        try {
            send(new JSONObject().put("event", "resume"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Counts a call of one of the game's external interfaces, reported at the next pause. */
    public static void onExternalInterfaceCalled(String message) {
        synchronized (interfaceCalls) {
            Integer count = interfaceCalls.get(message);
            // The first call stores 1, and each later call adds one.
            interfaceCalls.put(message, count == null ? 1 : count + 1);
        }
    }

    public static void setExternalInterfaceNames(String names) {
        interfaceNames = names;
    }

    /** Reads a stored address. No decoding is done: it is given back as it is. */
    static String d(String stored) {
        return stored;
    }

    private static void send(JSONObject report) throws Exception {
        // Every report gets these two members, and they overwrite any members of the same name.
        report.put("packageName", packageName).put("time", System.currentTimeMillis());
        // Encryption runs on the calling thread; only the sending moves to a new thread.
        // lastReport is set even when the send later fails.
        String encrypted = RSAUtils.encryptBase64DataWithPublicKey(report.toString(), PUBLIC_KEY);
        lastReport = encrypted;
        new Thread(new VersionReportTask(false, REPORT_ADDRESS, "data=" + encrypted)).start();
    }
}
