/*
 * Stand-in for the servers that the library (com.mirinix.tillrolllib) talks to and that can't be had here:
 * the upload server (RestClient, <base>/scannerui: DoConnect, GetUpdateDescriptor, GetResource, SendData,
 * SendImage, SendBinary, DoDisconnect), Barcoo's product search (RestClient, <base>/search/select), the push
 * gateway (HomeInteractorImpl, <base>/endpoints/), and the article API and survey counter whose addresses
 * hh.raw hands out (<base>/articles/, <base>/survey/<hhid>/). The app is pointed at it with the system
 * property tillroll.server=<base>, e.g. http://127.0.0.1:8080.
 *
 * Start: java stubs/server/src/standin/StandInServer.java [port] [dataDir] [receivedDir]
 * (defaults 8080, stubs/server/data, stubs/server/received).
 * The resources are the files in dataDir (.htm, .jsn, .xml, .shp, .raw); pages/ holds the web pages that
 * hh.raw links to, products.csv (code;title) feeds the article API and Barcoo, and surveys.csv
 * (hhid;survey;open|closed) the survey counter. ${base} and ${hhid} in served files are replaced when served.
 * What the app sends is kept under receivedDir/<hhid>/<comid>/<filename>, the push token in
 * receivedDir/<hhid>/push-token.txt.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    /** The descriptor group of each resource kind; the library fetches the "hh" entry as hh.raw. */
    private static final Map<String, String> GROUPS = Map.of("htm", "html", "jsn", "html", "xml", "cfg", "shp", "cfg", "raw", "hh");

    private final HttpServer server;
    private final Path data;
    private final Path received;
    /** Open sessions: each comid that DoConnect handed out and DoDisconnect has not closed, with its hhid. */
    private final Map<String, String> openComIds = new ConcurrentHashMap<>();
    private final AtomicInteger sessionCount = new AtomicInteger();

    /** Starts listening on 127.0.0.1 at port (0 takes a free one). */
    public StandInServer(int port, Path data, Path received) throws IOException {
        this.data = data;
        this.received = received;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scannerui/", this::upload);
        server.createContext("/search/select", this::barcoo);
        server.createContext("/articles", this::articles);
        server.createContext("/survey/", this::survey);
        server.createContext("/endpoints", this::push);
        server.createContext("/pages/", exchange -> reply(exchange, 200, "text/html; charset=utf-8",
                served(exchange, null, data.resolve("pages").resolve(fileName(exchange.getRequestURI().getPath())))));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"),
                Paths.get(args.length > 2 ? args[2] : "stubs/server/received"));
        System.out.println("Stand-in server listening at " + server.getBaseUrl());
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String call = fileName(exchange.getRequestURI().getPath());
        String comId = query.getOrDefault("comid", "");
        String hhid = query.get("hhid");
        if (call.equals("DoConnect")) {
            comId = System.currentTimeMillis() + "_" + sessionCount.incrementAndGet();
            openComIds.put(comId, hhid);
            reply(exchange, 200, TEXT, comId);
        } else if (hhid == null || !hhid.equals(openComIds.get(comId))) {
            reply(exchange, 403, TEXT, "No open session " + comId + " for household " + hhid);
        } else if (call.equals("DoDisconnect")) {
            openComIds.remove(comId);
            reply(exchange, 200, TEXT, "OK");
        } else if (call.equals("GetUpdateDescriptor")) {
            reply(exchange, 200, JSON, descriptor(exchange, hhid));
        } else if (call.equals("GetResource")) {
            reply(exchange, 200, TEXT, served(exchange, hhid, data.resolve(fileName(query.getOrDefault("name", "")))));
        } else if (call.equals("SendData") || call.equals("SendImage") || call.equals("SendBinary")) {
            Path folder = Files.createDirectories(received.resolve(fileName(hhid)).resolve(fileName(comId)));
            Files.write(folder.resolve(fileName(query.getOrDefault("filename", call))), exchange.getRequestBody().readAllBytes());
            reply(exchange, 200, TEXT, "OK");
        } else {
            reply(exchange, 404, TEXT, "No call " + call);
        }
    }

    /** Every resource file with its group, a version that changes with its content, and its MD5. */
    private String descriptor(HttpExchange exchange, String hhid) throws IOException {
        try (Stream<Path> files = Files.list(data)) {
            StringBuilder resources = new StringBuilder();
            for (Path file : files.sorted().collect(Collectors.toList())) {
                String name = file.getFileName().toString();
                String group = GROUPS.get(name.substring(name.lastIndexOf('.') + 1));
                if (group == null || !Files.isRegularFile(file)) {
                    continue;
                }
                String md5 = md5(served(exchange, hhid, file));
                resources.append(resources.length() == 0 ? "" : ",").append(String.format(
                        "{\"name\":\"%s\",\"group\":\"%s\",\"version\":\"%s\",\"checksum\":\"%s\"}", name, group, md5.substring(0, 8), md5));
            }
            return "{\"resources\":[" + resources + "]}";
        }
    }

    /** Barcoo's form: GET /search/select?q=<code>&fq=pins:<symbology>. */
    private void barcoo(HttpExchange exchange) throws IOException {
        String title = table("products.csv").get(query(exchange).get("q"));
        reply(exchange, 200, JSON, title == null ? "{\"response\":{\"numFound\":0,\"docs\":[]}}"
                : "{\"response\":{\"numFound\":1,\"docs\":[{\"title\":" + quote(title) + "}]}}");
    }

    /** The article API: GET /articles/?q=<code>&type=<symbology>[&prefix=<shop prefix>]; a shop's own code is its prefix and code. */
    private void articles(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Map<String, String> products = table("products.csv");
        String title = products.getOrDefault(query.getOrDefault("prefix", "") + query.get("q"), products.get(query.get("q")));
        reply(exchange, 200, JSON, "{\"response\":{\"numFound\":" + (title == null ? "0}}" : "1,\"title\":" + quote(title) + "}}"));
    }

    /** The survey counter: GET /survey/<hhid>/ counts the household's open surveys. */
    private void survey(HttpExchange exchange) throws IOException {
        String hhid = exchange.getRequestURI().getPath().split("/")[2];
        long open = rows("surveys.csv").stream().filter(row -> row[0].equals(hhid) && row[2].equals("open")).count();
        reply(exchange, 200, JSON, "{\"response\":{\"count\":" + open + "}}");
    }

    /** The push gateway: POST /endpoints/ with {"hhid","country","deviceID","deviceToken","deviceType"}. */
    private void push(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String hhid = field(body, "hhid");
        String token = field(body, "deviceToken");
        if (hhid == null || token == null) {
            reply(exchange, 400, TEXT, "hhid and deviceToken expected");
            return;
        }
        Files.writeString(Files.createDirectories(received.resolve(fileName(hhid))).resolve("push-token.txt"), token);
        reply(exchange, 200, JSON, "{}");
    }

    /** The file's text with ${base} (this server as the client addressed it) and ${hhid} filled in. */
    private static String served(HttpExchange exchange, String hhid, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        return Files.readString(file).replace("${base}", "http://" + exchange.getRequestHeaders().getFirst("Host"))
                .replace("${hhid}", hhid == null ? "" : hhid);
    }

    private Map<String, String> table(String name) throws IOException {
        Map<String, String> table = new HashMap<>();
        for (String[] row : rows(name)) {
            table.put(row[0], row[1]);
        }
        return table;
    }

    private List<String[]> rows(String name) throws IOException {
        return Files.readAllLines(data.resolve(name)).stream().filter(line -> !line.isBlank())
                .map(line -> line.split(";")).collect(Collectors.toList());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The last part of a path, so that no name that a client sends reaches outside its folder. */
    private static String fileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1).replace("..", "");
    }

    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A null body answers 404. */
    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
