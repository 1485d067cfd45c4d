// Stand-in for the video platform server the app talks to (HTTPS /msp/mobile/<name>, the push server /sys.do and the
// media gateway /mag/<name> and its streams (see Stream) over plain HTTP). It answers from data.json and from what it
// is sent; see Api.
// Start: java -cp stubs/target/classes platformserver.PlatformServer [port]   (prints the HTTPS port, then serves)
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {
    private static final char[] PASS = "platform".toCharArray();
    private static SSLContext ssl;
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;
    private final XmppServer xmpp;
    private final Api api;

    private PlatformServer(HttpsServer https, HttpServer http, ExecutorService pool, XmppServer xmpp, Api api) {
        this.https = https;
        this.http = http;
        this.pool = pool;
        this.xmpp = xmpp;
        this.api = api;
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with fresh state read from the data file. */
    @SuppressWarnings("unchecked")
    public static PlatformServer start(int port) {
        try {
            Api api = new Api((Map<String, Object>) Json.parse(readData()));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-server");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", ex -> serve(api, ex));
                s.setExecutor(pool);
                s.start();
            }
            api.port = https.getAddress().getPort();
            api.magPort = http.getAddress().getPort();
            XmppServer xmpp = new XmppServer(sslContext(), api::isPushDevice);
            api.xmppPort = xmpp.getPort();
            return new PlatformServer(https, http, pool, xmpp, api);
        } catch (Exception e) {
            throw new IllegalStateException("platform server failed to start", e);
        }
    }

    /** The HTTPS port (platform and push server). */
    public int getPort() {
        return https.getAddress().getPort();
    }

    /** The plain HTTP port of the media gateway (/mag/...), also named in the login reply. */
    public int getMagPort() {
        return http.getAddress().getPort();
    }

    /** The push server's XMPP side (its port is what sys.do pushserveraddr names). */
    public XmppServer getXmppServer() {
        return xmpp;
    }

    /** Pushes a message of the data file to every logged-in push device, as the platform does for a new alarm; returns how many got it. */
    public int pushMessage(String msgId) {
        String[] m = api.pushText(msgId);
        return m == null ? 0 : xmpp.sendNotification(null, "8700", m[0], m[1], m[2]);
    }

    /** The code shown on the last captcha picture served (what a user reads off it). */
    public String lastCaptcha() {
        return api.lastCaptcha;
    }

    /** Sets the version getNewVersionInfo offers and serves, and whether it is a forced update (1). */
    public void setLatestVersion(String latest, int forceUpdate) {
        api.setLatestVersion(latest, forceUpdate);
    }

    public void stop() {
        xmpp.stop();
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static void serve(Api api, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = new LinkedHashMap<>();
            parse(q, ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parse(q, body);
            String name = path.startsWith("/msp/mobile/") ? path.substring(12) : path.startsWith("/") ? path.substring(1) : path;
            Api.Reply r = api.handle(name, q, body, ex.getLocalAddress().getAddress().getHostAddress());
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parse(Map<String, String> q, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
    }

    /** data.json from the class path, else -Dplatformserver.data, else the stubs source folder (for runs from the repo). */
    private static String readData() throws IOException {
        InputStream in = PlatformServer.class.getResourceAsStream("/platformserver/data.json");
        if (in == null) {
            String rel = "stubs/src/main/resources/platformserver/data.json";
            for (String f : new String[]{System.getProperty("platformserver.data", ""), rel, "../" + rel, "src/main/resources/platformserver/data.json"})
                if (!f.isEmpty() && new File(f).isFile()) { in = new FileInputStream(f); break; }
        }
        if (in == null) throw new IOException("platformserver/data.json not found");
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A self-signed key made once per JVM with the JDK's keytool (the app's HTTP client trusts any certificate). */
    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl != null) return ssl;
        File store = File.createTempFile("platformserver", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "platform", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream i = Files.newInputStream(store.toPath())) {
            ks.load(i, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ssl = ctx;
    }
}
