/* Stand-in for the game SDK's server (https://sdk.gamehost.example, reached through stubs/hosts on 127.0.0.2:443): a plain replacement, not the real server. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Answers from what is posted: result 1 with the fields each caller reads, or result 0 with a msg
 * naming the first needed field that is missing or empty.
 */
public final class SdkServer {
    /** One request as it arrived. */
    public static final class Posted {
        public final String path;
        public final Map<String, String> params;

        Posted(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public static final String HOST = "https://sdk.gamehost.example";
    public static final List<Posted> requests = Collections.synchronizedList(new ArrayList<Posted>());
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private static final AtomicInteger orders = new AtomicInteger();
    private static HttpsServer server;
    private static volatile int offeredVersionCode;
    private static volatile byte[] offeredFile;

    /** The answer to one posted request. */
    public interface Handler {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    static {
        handlers.put("/activate", new Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return ok();
            }
        });
        handlers.put("/login", new Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return ok().put("userid", p.get("uid")).put("sessionid", UUID.randomUUID().toString());
            }
        });
        handlers.put("/pay", new Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return ok().put("orderid", "SO" + System.currentTimeMillis() + orders.incrementAndGet());
            }
        });
        handlers.put("/gameInfo", new Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                return ok();
            }
        });
        handlers.put("/version", new Handler() {
            public JSONObject answer(Map<String, String> p) throws Exception {
                JSONObject data = new JSONObject().put("flag", 0);
                if (offeredFile != null && offeredVersionCode > Integer.parseInt(p.get("versioncode"))) {
                    data.put("flag", 1).put("version_code", offeredVersionCode)
                            .put("url", HOST + "/files/update" + offeredVersionCode + ".apk");
                }
                return ok().put("data", data);
            }
        });
    }

    private static final Map<String, String[]> needed = new ConcurrentHashMap<String, String[]>();

    static {
        needed.put("/activate", new String[] {"deviceid", "gameid", "channel"});
        needed.put("/login", new String[] {"uid", "token", "gameid", "channel"});
        needed.put("/pay", new String[] {"userid", "cporderid", "productprice", "gameid"});
        needed.put("/gameInfo", new String[] {"userid", "serverid", "action", "gameid"});
        needed.put("/version", new String[] {"versioncode", "gameid"});
    }

    private SdkServer() {
    }

    /** Starts the server once; a second start in the same JVM does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        secure(server);
        serve(server, new Router() {
            public void route(HttpExchange exchange) throws Exception {
                SdkServer.route(exchange);
            }
        });
    }

    /** Serves TLS with the self-signed certificate in the trust store (stubs/standin.jks). */
    static void secure(HttpsServer server) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), "standin".toCharArray());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    }

    /** Where a stand-in server sends each request. */
    interface Router {
        void route(HttpExchange exchange) throws Exception;
    }

    /** Serves every path through the router, a failure answering 500, and starts the server. */
    static void serve(HttpServer server, final Router router) {
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    router.route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, e.toString().getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Adds a path that other stand-ins answer on this server. */
    public static synchronized void addHandler(String path, String[] neededFields, Handler handler) {
        handlers.put(path, handler);
        needed.put(path, neededFields);
    }

    /** A test's own call: the server offers this newer version, serving the file as its download. */
    public static void offerVersion(int versionCode, byte[] file) {
        offeredVersionCode = versionCode;
        offeredFile = file;
    }

    /** The requests that came to a path, oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Posted posted : requests) {
                if (posted.path.equals(path)) {
                    list.add(posted.params);
                }
            }
        }
        return list;
    }

    /** Result 0 with a msg naming the first needed field that is missing or empty, or null. */
    public static JSONObject refuse(Map<String, String> params, String[] fields) throws Exception {
        for (String field : fields) {
            String value = params.get(field);
            if (value == null || value.length() == 0) {
                return new JSONObject().put("result", 0).put("msg", "缺少参数 " + field);
            }
        }
        return null;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 1);
    }

    private static void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange);
            return;
        }
        Handler handler = handlers.get(path);
        if (handler == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        requests.add(new Posted(path, params));
        JSONObject answer = refuse(params, needed.get(path));
        if (answer == null) {
            answer = handler.answer(params);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, 200, answer.toString().getBytes("UTF-8"));
    }

    /** Serves the offered file, whole or one byte range of it. */
    private static void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = offeredFile;
        if (file == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(exchange, 200, file);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-");
        int start = Integer.parseInt(bounds[0]);
        int end = Math.min(Integer.parseInt(bounds[1]), file.length - 1);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(file, start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        send(exchange, 206, part);
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String text = new String(body, "UTF-8");
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }
}
