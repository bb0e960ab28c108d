// A stand-in for the app's content server (networking/RestApi), for tests and local runs.
// It answers every RestApi endpoint from the catalogue in a data folder (default stubs/data):
// config.json (app config and Google API key), books/*.json (one ApiBook per file), imprint.html
// and files/** (images, video). "{base}" in the data becomes http://127.0.0.1:<port>.
// Signed endpoints check the app's Authorization header against the shared secret (the app's
// R.string.api_key, "local-api-key" unless given): a missing or wrong signature gets 401.
// Run: java -cp <gson jar>:<classes> contentstub.ContentServer <port> [data folder]
package contentstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String BOOK = "/api/v1/books/";
    private static final String SEARCH = "/api/v1/search/recipes/";
    private static final String COLLECTION = "/collections/";
    /** The ApiBookBase keys: what the books list shows of each book. */
    private static final String[] OVERVIEW = {"id", "title", "subtitle", "isbn", "lastUpdated", "image",
            "arDataSourceAndroid", "inAppPurchaseAndroidId"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final File dataDir;
    private final String base;
    private final String secret;

    private ContentServer(HttpServer server, File dataDir, String secret) {
        this.server = server;
        this.dataDir = dataDir;
        this.secret = secret;
        this.base = "http://127.0.0.1:" + port();
    }

    /** Starts serving dataDir on 127.0.0.1:port; port 0 picks a free port (see {@link #port()}). */
    public static ContentServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, "local-api-key");
    }

    public static ContentServer start(int port, File dataDir, String secret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ContentServer contentServer = new ContentServer(server, dataDir, secret);
        server.createContext("/", contentServer::handle);
        server.start();
        return contentServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value of "{base}" in the data. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <port> [data folder, default stubs/data]");
            System.exit(2);
        }
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        ContentServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Content server on " + server.baseUrl() + " serving " + data.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange, exchange.getRequestURI().getPath());
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api/AppConfig")) {
            json(exchange, config().get("appConfig"));
        } else if (path.equals("/imprint")) {
            send(exchange, 200, HTML, text(new File(dataDir, "imprint.html")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            file(exchange, new File(dataDir, path.substring(1)));
        } else if (path.matches(COLLECTION + "\\d+\\.zip")) {
            collection(exchange, book(Integer.parseInt(path.substring(COLLECTION.length(), path.length() - 4))));
        } else if (!path.startsWith("/api/")) {
            notFound(exchange);
        } else if (!signed(exchange)) {
            send(exchange, 401, "text/plain; charset=utf-8", "Not authorized".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/AppConfig/googleApiKey")) {
            json(exchange, config().get("googleApiKey"));
        } else if (path.equals(BOOK + "list")) {
            JsonArray list = new JsonArray();
            for (JsonObject book : books()) {
                JsonObject overview = new JsonObject();
                for (String key : OVERVIEW) {
                    if (book.has(key)) {
                        overview.add(key, book.get(key));
                    }
                }
                list.add(overview);
            }
            json(exchange, list);
        } else if (path.matches(BOOK + "\\d+")) {
            JsonObject book = book(Integer.parseInt(path.substring(BOOK.length())));
            if (book == null) {
                send(exchange, 400, "text/plain; charset=utf-8", "Unknown book".getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, book);
            }
        } else if (path.startsWith(SEARCH)) {
            json(exchange, search(path.substring(SEARCH.length())));
        } else {
            notFound(exchange);
        }
    }

    /**
     * Whether the header "gu <app>:<signature>:<nonce>:<timestamp>" carries the HMAC-SHA256 (Base64)
     * of lowercase(app + urlencode(requested URL) + timestamp + nonce) under the shared secret. The
     * app signs a search term URL-encoded (space as %20), not as the path segment it sends.
     */
    private boolean signed(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = header == null || !header.startsWith("gu ") ? new String[0] : header.substring(3).split(":");
        if (parts.length != 4) {
            return false;
        }
        try {
            String path = exchange.getRequestURI().getPath();
            String uri = (base + (path.startsWith(SEARCH) ? SEARCH + URLEncoder.encode(path.substring(SEARCH.length()),
                    "UTF-8").replace("+", "%20") : exchange.getRequestURI().getRawPath())
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery())).toLowerCase(Locale.ROOT);
            String message = (parts[0] + URLEncoder.encode(uri, "UTF-8") + parts[3] + parts[2]).toLowerCase(Locale.ROOT);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8))).equals(parts[1]);
        } catch (Exception e) {
            return false;
        }
    }

    /** ApiRecipeOverviewItems of all recipes whose title contains term, ignoring case. */
    private JsonArray search(String term) throws IOException {
        String needle = term.toLowerCase(Locale.ROOT);
        JsonArray hits = new JsonArray();
        for (JsonObject book : books()) {
            for (JsonElement element : book.getAsJsonArray("recipes")) {
                JsonObject recipe = element.getAsJsonObject();
                String title = recipe.get("title").getAsString();
                if (title.toLowerCase(Locale.ROOT).contains(needle)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("recipeTitle", title);
                    item.addProperty("recipeId", recipe.get("recipeID").getAsString());
                    item.add("recipeImage", recipe.get("recipeImage"));
                    JsonArray bookIds = new JsonArray();
                    bookIds.add(book.get("id"));
                    item.add("booksIds", bookIds);
                    hits.add(item);
                }
            }
        }
        return hits;
    }

    /** The book's image-recognition collection: one entry "<imageRecognitionId>.png" per page, from files/pages/. */
    private void collection(HttpExchange exchange, JsonObject book) throws IOException {
        if (book == null) {
            notFound(exchange);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonElement page : book.getAsJsonArray("arImages")) {
                String name = page.getAsJsonObject().get("imageRecognitionId").getAsString() + ".png";
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File(dataDir, "files/pages/" + name).toPath()));
                zip.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            notFound(exchange);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".html") ? HTML : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private JsonObject config() throws IOException {
        return parse(new File(dataDir, "config.json"));
    }

    /** All books, read from books/*.json in file-name order. */
    private List<JsonObject> books() throws IOException {
        File[] files = new File(dataDir, "books").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no books folder in " + dataDir);
        }
        Arrays.sort(files);
        List<JsonObject> books = new ArrayList<>();
        for (File file : files) {
            books.add(parse(file));
        }
        return books;
    }

    private JsonObject book(int id) throws IOException {
        for (JsonObject book : books()) {
            if (book.get("id").getAsInt() == id) {
                return book;
            }
        }
        return null;
    }

    private JsonObject parse(File file) throws IOException {
        return new JsonParser().parse(text(file)).getAsJsonObject();
    }

    /** A data file's text with "{base}" replaced by this server's address. */
    private String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
