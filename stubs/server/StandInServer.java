/*
 * Local stand-in server for every remote host the app and the AWS SDKs call: the Cognito user
 * pool (Cognito.java), S3 (S3.java), the app's own API, image store and static map (Api.java).
 * It runs in its own JVM and answers on 127.0.0.1:443 (HTTPS, certificate from the keystore that
 * build/standins.sh makes) and 127.0.0.1:80 (plain HTTP, for the static map, through a small
 * front that takes request lines as clients send them); the run maps the
 * host names to 127.0.0.1 with a hosts file. It keeps its state as plain files in the state dir
 * and logs each request (and each code it makes) to stdout.
 *
 * Usage: java -cp target/server StandInServer <dataDir> <stateDir> [keystore.p12]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String KEYSTORE_PASSWORD = "changeit";

    /** What a part tells about the request in hand, added to its log line. */
    private static final ThreadLocal<String> NOTE = new ThreadLocal<>();

    private final Cognito cognito;
    private final S3 s3;
    private final Api api;

    StandInServer(Path dataDir, Path stateDir) throws IOException {
        Files.createDirectories(stateDir);
        cognito = new Cognito(dataDir, stateDir);
        s3 = new S3(dataDir, stateDir);
        api = new Api(dataDir, stateDir, cognito);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 2) {
            System.err.println("usage: StandInServer <dataDir> <stateDir> [keystore.p12]");
            System.exit(2);
        }
        Path keystore = Paths.get(args.length > 2 ? args[2] : "target/standin/server.p12");
        StandInServer server = new StandInServer(Paths.get(args[0]), Paths.get(args[1]));

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", exchange -> server.handle(exchange, "https"));
        https.setExecutor(Executors.newFixedThreadPool(16));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        http.createContext("/", exchange -> server.handle(exchange, "http"));
        http.setExecutor(Executors.newFixedThreadPool(4));

        https.start();
        http.start();
        plainFront(new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1")), http.getAddress().getPort());
        log("READY https 127.0.0.1:443 http 127.0.0.1:80");
    }

    /**
     * Port 80 takes a request line as a client sends it: HttpServer answers 400 to characters
     * that a URI may not hold raw, such as the '|' of the static map's URL, so each connection's
     * request line has them escaped and is then handed to the plain server on its own port, one
     * request a connection.
     */
    private static void plainFront(ServerSocket front, int port) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client, port)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        acceptor.start();
    }

    private static void relay(Socket client, int port) {
        try (Socket c = client; Socket backend = new Socket("127.0.0.1", port)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
                line.write(b);
            }
            String[] parts = line.toString(StandardCharsets.ISO_8859_1).trim().split(" ");
            if (parts.length > 1) {
                StringBuilder target = new StringBuilder();
                for (char ch : parts[1].toCharArray()) {
                    target.append("\"<>\\^`{|}".indexOf(ch) >= 0 || ch > '~' ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
                }
                parts[1] = target.toString();
            }
            OutputStream out = backend.getOutputStream();
            out.write((String.join(" ", parts) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the answer has been sent and the connection closed
                }
            }).start();
            backend.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Sends each request to the part that stands in for its host, then logs it. */
    private void handle(HttpExchange exchange, String scheme) throws IOException {
        String host = host(exchange);
        NOTE.remove();
        try {
            if (host.startsWith("cognito-idp.")) {
                cognito.handle(exchange);
            } else if (S3.isS3Host(host)) {
                s3.handle(exchange, host);
            } else {
                api.handle(exchange, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure answers 500 with a plain-text body, unlike S3, which sends its errors as
            // an XML document.
            if (exchange.getResponseCode() == -1) {
                send(exchange, 500, "text/plain", ("error " + e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            String op = NOTE.get();
            log("REQ " + exchange.getRequestMethod() + " " + scheme + "://" + host
                    + exchange.getRequestURI() + (op != null ? " " + op : "")
                    + " -> " + exchange.getResponseCode());
            exchange.close();
        }
    }

    static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon > 0 ? host.substring(0, colon) : host).toLowerCase();
    }

    static void note(String text) {
        NOTE.set(text);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** Sends a whole answer; a HEAD request gets the headers only. */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean noBody = body == null || body.length == 0 || status == 204
                || exchange.getRequestMethod().equals("HEAD");
        if (noBody) {
            if (exchange.getRequestMethod().equals("HEAD") && body != null && body.length > 0) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            }
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        send(exchange, status, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Reads an application/x-www-form-urlencoded body, as Volley sends it. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Guesses a content type from a file's first bytes, then from its name. */
    static String contentType(byte[] data, String name) {
        if (startsWith(data, 0x89, 'P', 'N', 'G')) {
            return "image/png";
        } else if (startsWith(data, 0xFF, 0xD8, 0xFF)) {
            return "image/jpeg";
        } else if (startsWith(data, 'G', 'I', 'F', '8')) {
            return "image/gif";
        } else if (startsWith(data, 'R', 'I', 'F', 'F') && data.length > 12
                && new String(data, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP")) {
            return "image/webp";
        } else if (startsWith(data, '%', 'P', 'D', 'F')) {
            return "application/pdf";
        }
        String guess = java.net.URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }

    private static boolean startsWith(byte[] data, int... prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((data[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** Writes a file through a temporary one, so a reader never sees half of it. */
    static void writeFile(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(temp, data);
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }
}
