// Stand-in for the bug tracker server that the app uploads to, on the JDK's com.sun.net.httpserver:
// PUT /posts keeps a voice clip, POST /posts a picture with its overlays, GET /posts lists the uploads
// of the device in the "did" header, and /files/ serves the pictures.
// Run: java stubs/tracker/com/calmetro/tracker/TrackerServer.java PORT DIR
package com.calmetro.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackerServer {
    private static final Pattern OVERLAY = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern TEXT = Pattern.compile("\"data\":\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"");

    /** Every upload taken, in order: its form fields (files by name) with "method" and "did". */
    public final List<Map<String, String>> uploads = new ArrayList<>();
    private final HttpServer server;
    private final File dir;

    public TrackerServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/posts", this::posts);
        server.createContext("/files/", this::files);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void posts(HttpExchange ex) throws IOException {
        String did = String.valueOf(ex.getRequestHeaders().getFirst("did"));
        String method = ex.getRequestMethod();
        if (method.equals("GET")) {
            StringBuilder list = new StringBuilder();
            for (int i = uploads.size() - 1; i >= 0; i--) {
                Map<String, String> u = uploads.get(i);
                if (u.get("method").equals("POST") && u.get("did").equals(did)) {
                    String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + u.get("source");
                    list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(u.get("job_id"))
                            .append("\",\"url\":\"").append(url).append("\",\"thumb\":\"").append(url)
                            .append("\",\"text\":\"").append(u.get("text")).append("\",\"timestamp\":")
                            .append(u.get("timestamp")).append('}');
                }
            }
            answer(ex, 200, "{\"error\":0,\"data\":[" + list + "]}");
            return;
        }
        if (!method.equals("PUT") && !method.equals("POST")) {
            answer(ex, 405, "{\"error\":1}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        byte[] file = parseForm(ex, form);
        if (file == null || form.get("job_id") == null) {
            answer(ex, 200, "{\"error\":1}");
            return;
        }
        String name = form.get("job_id") + "-" + form.get("page") + (method.equals("PUT") ? "-" + form.get("index") + ".mp3" : ".png");
        Files.write(new File(dir, name).toPath(), file);
        form.put("source", name);
        form.put("method", method);
        form.put("did", did);
        form.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        Matcher overlay = OVERLAY.matcher(String.valueOf(form.get("data")));
        while (overlay.find()) {
            Matcher t = TEXT.matcher(overlay.group());
            if (overlay.group().contains("\"type\":0") && t.find()) {
                text.append(text.length() > 0 ? " " : "").append(t.group(1));
            }
        }
        form.put("text", text.toString());
        uploads.add(form);
        answer(ex, 200, method.equals("PUT") ? "{\"error\":0}"
                : "{\"error\":0,\"data\":{\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name + "\"}}");
    }

    /** Reads a multipart/form-data body: text fields into form, and returns the bytes of "source". */
    private static byte[] parseForm(HttpExchange ex, Map<String, String> form) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] source = null;
        for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = FIELD.matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            String value = part.substring(end + 4, part.lastIndexOf("\r\n"));
            if (name.group(1).equals("source")) {
                source = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return source;
    }

    private void files(HttpExchange ex) throws IOException {
        File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            answer(ex, 404, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png" : "audio/mpeg");
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("tracker on http://127.0.0.1:" + server.port() + "/ keeping files in " + args[1]);
    }
}
