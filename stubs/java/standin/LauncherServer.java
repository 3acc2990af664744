/* Stand-in for the launcher's server (https://cloud.egret.com, reached through stubs/hosts on 127.0.0.1:443): a plain replacement, not the real server. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Holds one game: answers a token with its runtime info, and serves the runtime files that the
 * info names (a jar, and the library zipped) and the game's pages. The game runs in the web view
 * (direct mode) unless a test switches it to runtime mode.
 */
public final class LauncherServer {
    public static final String HOST = "https://cloud.egret.com";
    public static final List<SdkServer.Posted> requests = Collections.synchronizedList(new ArrayList<SdkServer.Posted>());
    /** A test's own calls: runtime mode, no answer (HTTP 503), or runtime info that can't be read. */
    public static volatile boolean runtimeMode;
    public static volatile boolean unavailable;
    public static volatile boolean badInfo;
    /** A test's own call: the runtime version reply names no library path for any ABI. */
    public static volatile boolean abiMissing;

    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static final String jarPath;
    private static final String libPath;
    private static HttpsServer server;

    static {
        try {
            jarPath = "/runtime/" + put(zip("runtime.txt", "org.egret.runtime.player.RuntimePlayer"), ".jar");
            libPath = "/runtime/" + put(zip("libegret.so", "stand-in runtime library"), ".zip");
            String page = "<html><body><script>ExternalInterface.call('callLoginBar', '')</script></body></html>";
            files.put("/game/index.html", page.getBytes("UTF-8"));
            files.put("/game/welcome.html", "<html><body>loading</body></html>".getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private LauncherServer() {
    }

    /** Starts the server once; a second start in the same JVM does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        SdkServer.secure(server);
        SdkServer.serve(server, new SdkServer.Router() {
            public void route(HttpExchange exchange) throws Exception {
                LauncherServer.route(exchange);
            }
        });
    }

    private static void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (files.containsKey(path)) {
            SdkServer.send(exchange, 200, files.get(path));
            return;
        }
        Map<String, String> params = SdkServer.parseForm(SdkServer.readAll(exchange.getRequestBody()));
        requests.add(new SdkServer.Posted(path, params));
        JSONObject answer;
        if (unavailable) {
            SdkServer.send(exchange, 503, new byte[0]);
            return;
        } else if (path.equals("/microclient/api/public/pubGetInfo")) {
            answer = runtimeInfo(params.get("token"));
        } else if (path.equals("/microclient/api/public/pubLatestRtDataVer")) {
            JSONObject msg = new JSONObject().put("f_version", "1.0.0").put("f_jar_path", jarPath);
            if (!abiMissing) {
                msg.put("f_armeabi_path", libPath).put("f_v7a_path", libPath).put("f_x86_path", libPath);
            }
            answer = new JSONObject().put("ret", 1).put("msg", msg);
        } else {
            SdkServer.send(exchange, 404, new byte[0]);
            return;
        }
        SdkServer.send(exchange, 200, answer.toString().getBytes("UTF-8"));
    }

    private static JSONObject runtimeInfo(String token) throws Exception {
        if (token == null || token.length() == 0) {
            return new JSONObject().put("ret", 0).put("msg", "token is empty");
        }
        if (badInfo) {
            return new JSONObject().put("ret", 1).put("msg", new JSONObject());
        }
        JSONObject msg = new JSONObject()
                .put("gameUrl", HOST + "/game/index.html")
                .put("runtimeVer", "5.2.1")
                .put("gameVer", "1.0.0")
                .put("isClearCache", "0")
                .put("armeabi", libPath)
                .put("v7a", libPath)
                .put("x86", libPath)
                .put("jar", jarPath)
                .put("gameWelcomeUrl", HOST + "/game/welcome.html")
                .put("mode", runtimeMode ? 1 : 0)
                .put("nativeRender", "0");
        return new JSONObject().put("ret", 1).put("token", token).put("msg", msg);
    }

    /** Keeps a file under the MD5 of its content, as the launcher's cache expects. */
    private static String put(byte[] content, String extension) throws Exception {
        StringBuilder name = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            name.append(String.format("%02x", b & 0xff));
        }
        name.append(extension);
        files.put("/runtime/" + name, content);
        return name.toString();
    }

    private static byte[] zip(String entry, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry zipEntry = new ZipEntry(entry);
        zipEntry.setTime(0);
        zip.putNextEntry(zipEntry);
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
