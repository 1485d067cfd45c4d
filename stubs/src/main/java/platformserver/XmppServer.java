// Part of the platform server stand-in (see PlatformServer): the push server's XMPP side. It speaks the plain client stream,
// STARTTLS (required), the legacy jabber:iq:auth login of a device registered through sys.do, and sends notification IQs
// (androidpn:iq:notification) to the logged-in devices when asked.
package platformserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class XmppServer {
    private final ServerSocket server;
    private final SSLContext ssl;
    private final Predicate<String> knownDevice;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private int packetId;

    XmppServer(SSLContext ssl, Predicate<String> knownDevice) throws IOException {
        this.ssl = ssl;
        this.knownDevice = knownDevice;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    Thread st = new Thread(s, "xmpp-session");
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Sends a notification IQ to every session logged in as user (all sessions if user is null); returns how many got it. */
    public synchronized int sendNotification(String user, String apiKey, String title, String message, String ext) {
        int n = 0;
        for (Session s : sessions) {
            if (s.user == null || (user != null && !user.equalsIgnoreCase(s.user))) continue;
            String id = "push" + (++packetId);
            if (s.write("<iq type=\"set\" id=\"" + id + "\" to=\"" + s.user + "@127.0.0.1/SYS\"><notification xmlns=\"androidpn:iq:notification\">"
                    + "<id>" + id + "</id><apiKey>" + esc(apiKey) + "</apiKey><title>" + esc(title) + "</title><message>" + esc(message)
                    + "</message><uri></uri><ext>" + esc(ext) + "</ext></notification></iq>")) n++;
        }
        return n;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) s.close();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*['\"]([^'\"]*)['\"]").matcher(tag);
        return m.find() ? m.group(1) : "";
    }

    private final class Session implements Runnable {
        private Socket socket;
        private Reader in;
        private Writer out;
        private boolean tls;
        volatile String user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            streams();
        }

        private void streams() throws IOException {
            in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized boolean write(String s) {
            try {
                out.write(s);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            sessions.add(this);
            StringBuilder buf = new StringBuilder();
            char[] chunk = new char[4096];
            try {
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.append(chunk, 0, n);
                    String element;
                    while ((element = next(buf)) != null) {
                        if (!handle(element)) {
                            buf.setLength(0);
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        /** Cuts the next complete top-level piece (stream header, end of stream or element) off buf, or null if incomplete. */
        private String next(StringBuilder buf) {
            int start = 0;
            while (start < buf.length() && Character.isWhitespace(buf.charAt(start))) start++;
            buf.delete(0, start);
            if (buf.length() == 0 || buf.charAt(0) != '<') return null;
            int gt = buf.indexOf(">");
            if (gt < 0) return null;
            String head = buf.substring(0, gt + 1);
            int end;
            if (head.startsWith("<?") || head.startsWith("<stream:stream") || head.startsWith("</") || head.endsWith("/>")) {
                end = gt + 1;
            } else {
                Matcher m = Pattern.compile("^<([\\w:.-]+)").matcher(head);
                if (!m.find()) return null;
                // A piece ends at the first closing tag with its name, because no XML parsing is
                // done, so a nested child with the same name ends it early; an XMPP server parses
                // the stream as XML.
                int close = buf.indexOf("</" + m.group(1) + ">");
                if (close < 0) return null;
                end = close + m.group(1).length() + 3;
            }
            String element = buf.substring(0, end);
            buf.delete(0, end);
            return element;
        }

        /** Answers one piece; false when the stream was replaced (TLS) so the pending text must be dropped. */
        private boolean handle(String e) throws IOException {
            if (e.startsWith("<stream:stream")) {
                write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
                        + " id=\"" + Integer.toHexString(System.identityHashCode(this)) + "\" from=\"127.0.0.1\" version=\"1.0\">"
                        + (tls ? "<stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>"
                        : "<stream:features><starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"><required/></starttls></stream:features>"));
            } else if (e.startsWith("</stream:stream")) {
                write("</stream:stream>");
                close();
            } else if (e.startsWith("<starttls")) {
                write("<proceed xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
                SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(socket, "127.0.0.1", socket.getPort(), true);
                s.setUseClientMode(false);
                s.startHandshake();
                socket = s;
                tls = true;
                streams();
                return false;
            } else if (e.startsWith("<iq")) {
                String head = e.substring(0, e.indexOf('>') + 1), id = attr(head, "id"), type = attr(head, "type");
                if (type.equals("result") || type.equals("error")) return true;
                if (!tls) {
                    write("<iq type=\"error\" id=\"" + id + "\"><error code=\"403\" type=\"auth\"><forbidden xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                } else if (e.contains("jabber:iq:auth")) {
                    Matcher m = Pattern.compile("<username>([^<]*)</username>").matcher(e);
                    String name = m.find() ? m.group(1) : "";
                    // Only the user name is checked against the registered devices and any
                    // password or digest is accepted, whereas legacy iq-auth servers verify the
                    // password.
                    if (!knownDevice.test(name)) {
                        write("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\"><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                    } else if (type.equals("get")) {
                        write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username>" + name
                                + "</username><password/><resource/></query></iq>");
                    } else {
                        user = name;
                        write("<iq type=\"result\" id=\"" + id + "\"/>");
                    }
                } else if (e.contains("jabber:iq:roster")) {
                    write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:roster\"/></iq>");
                } else {
                    // Any other get or set IQ gets an empty result, whereas XMPP servers answer a
                    // namespace they don't support with a service-unavailable error.
                    write("<iq type=\"result\" id=\"" + id + "\"/>");
                }
            }
            return true;
        }
    }
}
