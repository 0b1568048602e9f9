/*
 * Part of the local stand-in server (stubs/server): stands in for the app's own servers.
 * - api.questionnaire.example, api.host.example, api.surveysync.example: POST getQuestionList
 *   (rows of <stateDir or dataDir>/surveys.json visible to the user whose sub is sent),
 *   getLatestVersion (from settings.json in the state dir, else surveys.json's top level),
 *   syncQnrData and syncData (store what they get under <stateDir>/synced/, answer success).
 * - api.imagestore.example: POST uploadQuestionnaireImage (multipart field "image"; stored under
 *   <stateDir>/images/, answered with its public URL as plain text) and GET of that URL.
 * - maps.google.com (plain HTTP): GET /maps/api/staticmap answers a plain PNG of the asked size.
 */
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

final class Api {

    private static final Set<String> API_HOSTS =
            Set.of("api.questionnaire.example", "api.host.example", "api.surveysync.example");
    private static final String IMAGE_HOST = "api.imagestore.example";
    private static final String MAP_HOST = "maps.google.com";
    private static final int MAP_MAX_SIZE = 640;

    private final Path dataDir;
    private final Path stateDir;
    private final Cognito cognito;
    private final AtomicInteger syncedCount;
    private final AtomicInteger imageCount;

    Api(Path dataDir, Path stateDir, Cognito cognito) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        this.cognito = cognito;
        Files.createDirectories(stateDir.resolve("synced"));
        Files.createDirectories(stateDir.resolve("images"));
        syncedCount = new AtomicInteger(count(stateDir.resolve("synced")));
        imageCount = new AtomicInteger(count(stateDir.resolve("images")));
    }

    void handle(HttpExchange exchange, String host) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (API_HOSTS.contains(host) && method.equals("POST")) {
            switch (path) {
                case "/getQuestionList": questionList(exchange); return;
                case "/getLatestVersion": latestVersion(exchange); return;
                case "/syncQnrData": sync(exchange, "syncQnrData"); return;
                case "/syncData": sync(exchange, "syncData"); return;
                default: break;
            }
        } else if (host.equals(IMAGE_HOST)) {
            if (method.equals("POST") && path.equals("/uploadQuestionnaireImage")) {
                uploadImage(exchange);
                return;
            } else if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/images/")) {
                Path file = stateDir.resolve("images").resolve(path.substring("/images/".length())).normalize();
                if (file.getParent().equals(stateDir.resolve("images").normalize()) && Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    StandInServer.send(exchange, 200, StandInServer.contentType(body, file.toString()), body);
                    return;
                }
            }
        } else if (host.equals(MAP_HOST) && method.equals("GET") && path.equals("/maps/api/staticmap")) {
            staticMap(exchange);
            return;
        }
        StandInServer.send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- surveys and version ----

    private void questionList(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.readForm(exchange);
        String username = cognito.usernameForSub(form.get("sub"));
        if (username == null) {
            StandInServer.note("unknown sub " + form.get("sub"));
            StandInServer.sendJson(exchange, 403, Map.of("error", "Unknown user"));
            return;
        }
        List<Object> rows = new ArrayList<>();
        Object surveys = surveysFile().get("surveys");
        if (surveys instanceof List) {
            for (Object item : (List<?>) surveys) {
                Map<?, ?> entry = (Map<?, ?>) item;
                Object users = entry.get("users");
                if (users == null || (users instanceof List && ((List<?>) users).contains(username))) {
                    rows.add(entry.get("row"));
                }
            }
        }
        StandInServer.note("user " + username + " rows " + rows.size());
        StandInServer.sendJson(exchange, 200, rows);
    }

    private void latestVersion(HttpExchange exchange) throws IOException {
        StandInServer.readBody(exchange);
        Path settingsFile = stateDir.resolve("settings.json");
        Map<String, Object> settings = Files.exists(settingsFile)
                ? Json.parseObject(Files.readString(settingsFile)) : surveysFile();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("latestVersion", settings.get("latestVersion"));
        answer.put("forceUpdate", settings.containsKey("forceUpdate") ? settings.get("forceUpdate") : false);
        StandInServer.sendJson(exchange, 200, answer);
    }

    /** The surveys file of the state dir when a test put one there, else the shipped one. */
    private Map<String, Object> surveysFile() throws IOException {
        Path file = stateDir.resolve("surveys.json");
        if (!Files.exists(file)) {
            file = dataDir.resolve("surveys.json");
        }
        return Json.parseObject(Files.readString(file));
    }

    // ---- sync ----

    private void sync(HttpExchange exchange, String endpoint) throws IOException {
        Map<String, String> form = StandInServer.readForm(exchange);
        if (cognito.usernameForSub(form.get("sub")) == null) {
            StandInServer.note("unknown sub " + form.get("sub"));
            StandInServer.sendJson(exchange, 403, Map.of("error", "Unknown user"));
            return;
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("endpoint", endpoint);
        stored.put("receivedAt", Instant.now().toString());
        for (Map.Entry<String, String> field : form.entrySet()) {
            Object value = field.getValue();
            if (field.getKey().equals("survey")) {
                try {
                    value = Json.parse(field.getValue());
                } catch (IllegalArgumentException e) {
                    value = field.getValue();
                }
            }
            stored.put(field.getKey(), value);
        }
        String name = String.format("%04d-%s%s.json", syncedCount.incrementAndGet(), endpoint,
                form.containsKey("surveyID") ? "-" + safeName(form.get("surveyID")) : "");
        Path file = stateDir.resolve("synced").resolve(name);
        StandInServer.writeFile(file, Json.write(stored).getBytes(StandardCharsets.UTF_8));
        StandInServer.note("stored synced/" + name);
        StandInServer.sendJson(exchange, 200, Map.of("success", true));
    }

    // ---- image store ----

    private void uploadImage(HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.readBody(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Part image = null;
        for (Part part : multipart(body, contentType)) {
            if ("image".equals(part.name)) {
                image = part;
            }
        }
        if (image == null || image.data.length == 0) {
            StandInServer.send(exchange, 400, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = String.format("%04d-%s", imageCount.incrementAndGet(),
                safeName(image.filename != null ? image.filename : "image"));
        String type = StandInServer.contentType(image.data, name);
        if (type.startsWith("image/") && !name.contains(".")) {
            name += "." + type.substring("image/".length()).replace("jpeg", "jpg");
        }
        StandInServer.writeFile(stateDir.resolve("images").resolve(name), image.data);
        String url = "https://" + IMAGE_HOST + "/images/" + name;
        StandInServer.note("stored images/" + name);
        StandInServer.send(exchange, 200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
    }

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = null;
        if (contentType != null && contentType.contains("boundary=")) {
            boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
            boundary = boundary.replace("\"", "");
        } else if (text.startsWith("--")) {
            boundary = text.substring(2, text.indexOf("\r\n"));
        }
        List<Part> parts = new ArrayList<>();
        if (boundary == null) {
            return parts;
        }
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", partStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? partStart : headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String header : text.substring(partStart, headersEnd).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    part.name = headerParameter(header, "name");
                    part.filename = headerParameter(header, "filename");
                }
            }
            part.data = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    private static String headerParameter(String header, String name) {
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.startsWith(name + "=")) {
                String value = trimmed.substring(name.length() + 1);
                value = value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- static map ----

    private void staticMap(HttpExchange exchange) throws IOException {
        // Only size and scale are read, and the answer is a single solid-colour image with no map
        // on it, whereas the Google Static Maps API draws the requested map from center, zoom,
        // markers and its other parameters.
        int width = 320;
        int height = 240;
        int scale = 1;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            try {
                if (name.equals("size") && value.contains("x")) {
                    width = Integer.parseInt(value.substring(0, value.indexOf('x')).trim());
                    height = Integer.parseInt(value.substring(value.indexOf('x') + 1).trim());
                } else if (name.equals("scale")) {
                    scale = Integer.parseInt(value.trim());
                }
            } catch (NumberFormatException e) {
                StandInServer.send(exchange, 400, "text/plain", "bad size".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        // Each side is clamped to 1..640 and doubled only when scale is exactly 2, which matches
        // the Static Maps API's standard 640-pixel limit; any other scale counts as 1 here. For
        // example, size=800x300&scale=2 gives 640*2 = 1280 by 300*2 = 600.
        width = Math.max(1, Math.min(width, MAP_MAX_SIZE)) * (scale == 2 ? 2 : 1);
        height = Math.max(1, Math.min(height, MAP_MAX_SIZE)) * (scale == 2 ? 2 : 1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xC8, 0xE6, 0xC9));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.note("map " + width + "x" + height);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- helpers ----

    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
    }

    private static int count(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return (int) files.count();
        }
    }
}
