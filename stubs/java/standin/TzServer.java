/* Stand-in for the second SDK's server (https://tzsdk.gamehost.example, on SdkServer's 127.0.0.2:443): a plain replacement, not the real server. */
package standin;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Answers the SDK's posts by their protocol: result 1 with the fields the callers read, or result
 * 0 with a msg when a needed field is missing. A test may set debug mode: an order is then
 * answered with debug 1 and a notify_url, which this server answers too.
 */
public final class TzServer {
    public static final String HOST = "https://tzsdk.gamehost.example";
    /** A test's own call: orders are answered in debug mode. */
    public static volatile boolean debug;

    private TzServer() {
    }

    /** Starts SdkServer, which serves this server's paths too. */
    public static void start() throws Exception {
        SdkServer.start();
        SdkServer.addHandler("/api", new String[] {"protocol"}, new SdkServer.Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return TzServer.answer(p);
            }
        });
        SdkServer.addHandler("/notify", new String[] {"orderid", "cporderid"}, new SdkServer.Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return SdkServer.ok();
            }
        });
    }

    /** The requests of one protocol, oldest first. */
    public static java.util.List<Map<String, String>> received(int protocol) {
        java.util.List<Map<String, String>> list = new java.util.ArrayList<Map<String, String>>();
        for (Map<String, String> params : SdkServer.received("/api")) {
            if (String.valueOf(protocol).equals(params.get("protocol"))) {
                list.add(params);
            }
        }
        return list;
    }

    static JSONObject answer(Map<String, String> p) throws Exception {
        int protocol = Integer.parseInt(p.get("protocol"));
        String[] needed;
        if (protocol == 10001 || protocol == 10002) {
            needed = new String[] {"deviceid", "gameid"};
        } else if (protocol >= 10003 && protocol <= 10006) {
            needed = new String[] {"userid", "serverid", "roleid", "action"};
        } else {
            needed = new String[] {"userid", "cporderid", "amount"};
        }
        JSONObject refusal = SdkServer.refuse(p, needed);
        if (refusal != null) {
            return refusal;
        }
        JSONObject ok = SdkServer.ok();
        if (protocol == 10002) {
            return ok.put("userid", "tz" + Math.abs(p.get("deviceid").hashCode())).put("token", UUID.randomUUID().toString());
        }
        if (protocol < 10011) {
            return ok;
        }
        String orderid = "TZ" + System.currentTimeMillis();
        if (debug) {
            return ok.put("debug", 1).put("orderid", orderid).put("notify_url", HOST + "/notify");
        }
        ok.put("debug", 0).put("orderid", orderid);
        switch (protocol) {
            case 10011:
                return ok.put("order_info", "out_trade_no=\"" + orderid + "\"&total_fee=\"" + p.get("amount") + "\"")
                        .put("sign", UUID.randomUUID().toString()).put("sign_type", "RSA").put("sign_key", "");
            case 10012:
                return ok.put("tn", orderid);
            case 10013:
                return ok.put("token_id", UUID.randomUUID().toString());
            case 10021:
                return ok.put("RetCode", "0000").put("RetMsg", "OK").put("MerchOrderId", p.get("cporderid"))
                        .put("OrderId", orderid).put("Amount", p.get("amount"));
            default:
                return new JSONObject().put("result", 0).put("msg", "unknown protocol " + protocol);
        }
    }
}
