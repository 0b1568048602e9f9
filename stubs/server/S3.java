/*
 * Part of the local stand-in server (stubs/server): a stand-in of Amazon S3 for the bucket the
 * app uploads to (survey-manager). PUT, GET, HEAD and DELETE of objects by bucket and key, in
 * virtual-host style (<bucket>.s3.amazonaws.com, <bucket>.s3-ap-south-1.amazonaws.com, ...) and
 * path style (s3.amazonaws.com/<bucket>/<key>, ...). Objects are plain files under
 * <stateDir>/s3/<bucket>/<key>, seeded at start from <dataDir>/s3/. Writes must carry the access
 * key that the "keys" stand-in library gives the app.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves object PUT, GET, HEAD and DELETE from plain files under the state dir's s3 folder, taking
 * the bucket from a virtual-host name or otherwise from the first path segment. Seed files are
 * copied in at start without overwriting files already there. Unlike Amazon S3, any bucket name is
 * accepted without having to exist, a request with no key gets 400 instead of a listing, and query
 * strings are ignored, so multipart uploads and Range reads are not handled as S3 handles them.
 */
final class S3 {

    static final String ACCESS_KEY = "SMLOCALACCESSKEY";
    private static final Pattern VIRTUAL_HOST = Pattern.compile("^(.+?)\\.s3[.-].*amazonaws\\.com$");

    private final Path root;

    S3(Path dataDir, Path stateDir) throws IOException {
        root = stateDir.resolve("s3").toAbsolutePath().normalize();
        Files.createDirectories(root);
        Path seed = dataDir.resolve("s3");
        if (Files.isDirectory(seed)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(seed)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path file : files) {
                Path target = root.resolve(seed.relativize(file).toString());
                if (!Files.exists(target)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
    }

    static boolean isS3Host(String host) {
        return host.endsWith(".amazonaws.com")
                && (host.startsWith("s3.") || host.startsWith("s3-") || VIRTUAL_HOST.matcher(host).matches());
    }

    void handle(HttpExchange exchange, String host) throws IOException {
        exchange.getResponseHeaders().set("x-amz-request-id", UUID.randomUUID().toString().replace("-", ""));
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        String bucket;
        String key;
        Matcher virtual = VIRTUAL_HOST.matcher(host);
        if (virtual.matches() && !host.startsWith("s3.") && !host.startsWith("s3-")) {
            bucket = virtual.group(1);
            key = path;
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        Path file = root.resolve(bucket).resolve(key).normalize();
        if (bucket.isEmpty() || key.isEmpty() || !file.startsWith(root.resolve(bucket))) {
            error(exchange, 400, "InvalidRequest", "Only object requests are served here.", key);
            return;
        }
        String method = exchange.getRequestMethod();
        // Only the access key in the Authorization header is checked, and only for PUT and DELETE;
        // unlike S3, neither the request signature nor any chunk signature is ever verified.
        if ((method.equals("PUT") || method.equals("DELETE")) && !signedWithKnownKey(exchange)) {
            StandInServer.readBody(exchange);
            error(exchange, 403, "InvalidAccessKeyId",
                    "The AWS Access Key Id you provided does not exist in our records.", key);
            return;
        }
        switch (method) {
            case "PUT": {
                byte[] body = StandInServer.readBody(exchange);
                if (isChunked(exchange)) {
                    body = decodeChunks(body);
                }
                StandInServer.writeFile(file, body);
                exchange.getResponseHeaders().set("ETag", etag(body));
                StandInServer.send(exchange, 200, null, null);
                break;
            }
            case "GET":
            case "HEAD": {
                if (!Files.isRegularFile(file)) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.", key);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("ETag", etag(body));
                exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        ZonedDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC)));
                // The content type is guessed from the stored bytes and key, unlike S3, which
                // returns the Content-Type given at upload; user metadata is not kept either.
                StandInServer.send(exchange, 200, StandInServer.contentType(body, key), body);
                break;
            }
            case "DELETE":
                Files.deleteIfExists(file);
                StandInServer.send(exchange, 204, null, null);
                break;
            default:
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
        }
    }

    private static boolean signedWithKnownKey(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null
                && (authorization.contains("Credential=" + ACCESS_KEY + "/")
                    || authorization.startsWith("AWS " + ACCESS_KEY + ":"));
    }

    private static boolean isChunked(HttpExchange exchange) {
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-"))
                || (encoding != null && encoding.contains("aws-chunked"))
                || exchange.getRequestHeaders().containsKey("x-amz-decoded-content-length");
    }

    /** Decodes "<hex>;chunk-signature=...\r\n<data>\r\n" chunks up to the empty one. */
    static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = indexOf(body, pos);
            if (lineEnd < 0) {
                throw new IllegalArgumentException("bad aws-chunked body");
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.ISO_8859_1);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] body, int from) {
        for (int i = from; i + 1 < body.length; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String key)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><Key>" + key.replace("&", "&amp;").replace("<", "&lt;")
                + "</Key><RequestId>" + exchange.getResponseHeaders().getFirst("x-amz-request-id")
                + "</RequestId></Error>";
        StandInServer.send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
