/*
 * Stand-in for the two servers the app talks to and that can't be had here: the SCV customer and
 * loyalty API (under /scv/) and the postcode look-up service (under /postcode/). It serves both on
 * one localhost port from the small data files in stubs/server/data and keeps what the app changes
 * (customers, cards, push tokens, reset requests) in memory until it stops.
 *
 * Start: StandInServer PORT [DATA_DIR]. The app is pointed at it with the system properties
 * scv.host=http://127.0.0.1:PORT/scv/ and postcode.host=http://127.0.0.1:PORT/postcode/.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.selbevel.lebistrotpierre.BuildConfig;

public class StandInServer {

    private static final String[] REQUIRED = {"EMAIL", "FNAME", "LNAME", "MOBILE", "PASSWORD", "DOB", "POSTAL_POSTCODE"};

    private final Gson gson = new Gson();
    private final Path data;
    private final String host;
    private final HttpServer server;

    // State: customers by key (without their password), passwords by key, card -> customer key
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> cardOwners = new HashMap<>();
    private final Set<String> cardStock = new HashSet<>();
    private final JsonArray interactions;
    public final Map<String, JsonObject> pushTokens = new HashMap<>();
    public final List<String> resetRequests = new ArrayList<>();
    /** Headers of the last request by method and path ("PUT customer/C1001"). */
    public final Map<String, Map<String, List<String>>> lastHeaders = new HashMap<>();
    private int nextKey = 2000;
    private long nextDigitalCard = 9000000001L;

    public StandInServer(int port, Path data) throws IOException {
        this.data = data;
        this.host = "http://127.0.0.1:" + port + "/";
        interactions = read("interactions.json").getAsJsonArray();
        for (JsonElement card : read("cards.json").getAsJsonArray()) {
            cardStock.add(card.getAsString());
        }
        for (JsonElement element : read("customers.json").getAsJsonArray()) {
            JsonObject customer = element.getAsJsonObject();
            String key = customer.get("KEYS").getAsJsonArray().get(0).getAsString();
            passwords.put(key, customer.remove("PASSWORD").getAsString());
            customers.put(key, customer);
            for (JsonElement card : customer.get("CARDS").getAsJsonArray()) {
                cardOwners.put(card.getAsString(), key);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scv/", this::scv);
        server.createContext("/postcode/", this::postcode);
        server.createContext("/files/", this::file);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StandInServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data")).start();
        System.out.println("Stand-in servers on http://127.0.0.1:" + port + "/ (scv/, postcode/)");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{host}", host));
    }

    // ---- SCV API ----

    private synchronized void scv(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((BuildConfig.SCV_USER + ":" + BuildConfig.SCV_PASS).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, error(401, "Unauthorised"));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/scv/".length());
        String method = exchange.getRequestMethod();
        lastHeaders.put(method + " " + path, new HashMap<>(exchange.getRequestHeaders()));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 0;
        JsonObject body = method.equals("GET") ? new JsonObject()
                : JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        reply(exchange, route(method, path.split("/"), body, limit));
    }

    private JsonObject route(String method, String[] p, JsonObject body, int limit) throws IOException {
        String first = p[0];
        if (method.equals("GET") && first.equals("venues")) {
            return ok(200, "VENUES", read("venues.json"));
        }
        if (method.equals("GET") && first.equals("storage") && p.length == 2 && p[1].equals("menus")) {
            return ok(200, "MENUS", read("menus.json"));
        }
        if (first.equals("loyalty") && p.length == 2 && p[1].equals("rewards")) {
            return ok(200, "REWARDS", limited(milestones(Integer.MAX_VALUE), limit));
        }
        if (first.equals("loyalty") && p.length == 3 && p[2].equals("available")) {
            String card = p[1];
            if (!cardStock.contains(card)) return error(404, "Card not found");
            if (cardOwners.containsKey(card)) return error(409, "Card already registered");
            return ok(200, null, null);
        }
        if (first.equals("loyalty") && p.length == 2) {
            return cardInfo(p[1]);
        }
        if (first.equals("customers") && method.equals("POST")) {
            return createCustomer(body);
        }
        if (first.equals("customer") && p.length == 2 && p[1].equals("login")) {
            String key = findCustomer(body, "USERNAME");
            if (key == null || !passwords.get(key).equals(string(body, "PASSWORD"))) return error(404, "Customer not found");
            return ok(200, "INFO", customers.get(key));
        }
        if (first.equals("customer") && p.length == 2 && p[1].equals("reset")) {
            String key = findCustomer(body, "USERNAME");
            if (key == null) return error(404, "Customer not found");
            resetRequests.add(string(body, "USERNAME"));
            return ok(200, null, null);
        }
        JsonObject customer = p.length > 1 && first.equals("customer") ? customers.get(p[1]) : null;
        if (customer == null) {
            return error(404, "Not found");
        }
        String key = p[1];
        if (p.length == 2 && method.equals("GET")) {
            return ok(200, "INFO", customer);
        }
        if (p.length == 2 && method.equals("PUT")) {
            String password = string(body, "PASSWORD");
            body.remove("PASSWORD");
            body.remove("KEYS");
            body.remove("CARDS");
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                customer.add(field.getKey(), field.getValue());
            }
            if (password != null) passwords.put(key, password);
            return ok(200, "KEY", gson.toJsonTree(key));
        }
        if (p.length == 3 && p[2].equals("loyalty") && method.equals("POST")) {
            return assignCard(key, customer, body);
        }
        if (p.length == 3 && p[2].equals("push") && method.equals("POST")) {
            pushTokens.put(key, body);
            return ok(200, null, null);
        }
        if (p.length == 5 && p[2].equals("loyalty") && key.equals(cardOwners.get(p[3]))) {
            if (p[4].equals("rewards")) {
                JsonArray offers = milestones(points(p[3]));
                if (offers.size() == 0) return error(404, "No rewards");
                return ok(200, "REWARDS", limited(offers, limit));
            }
            if (p[4].equals("interactions")) {
                JsonArray list = cardInteractions(p[3]);
                List<JsonElement> sorted = new ArrayList<>();
                list.forEach(sorted::add);
                sorted.sort(Comparator.comparing((JsonElement i) -> string(i.getAsJsonObject(), "TIMESTAMP")).reversed());
                JsonArray newest = new JsonArray();
                sorted.forEach(newest::add);
                return ok(200, "INTERACTIONS", limited(newest, limit));
            }
        }
        return error(404, "Not found");
    }

    private JsonObject createCustomer(JsonObject body) {
        for (String field : REQUIRED) {
            if (string(body, field) == null || string(body, field).isEmpty()) {
                return error(400, field + " is required");
            }
        }
        for (JsonObject other : customers.values()) {
            if (string(body, "EMAIL").equalsIgnoreCase(string(other, "EMAIL")) || string(body, "MOBILE").equals(string(other, "MOBILE"))) {
                return error(409, "A customer with this email or mobile already exists");
            }
        }
        String key = "C" + (nextKey++);
        passwords.put(key, string(body, "PASSWORD"));
        body.remove("PASSWORD");
        JsonArray keys = new JsonArray();
        keys.add(key);
        body.add("KEYS", keys);
        body.add("CARDS", new JsonArray());
        customers.put(key, body);
        return ok(201, "KEY", gson.toJsonTree(key));
    }

    private JsonObject assignCard(String key, JsonObject customer, JsonObject body) {
        String card = string(body, "card");
        boolean digital = !body.has("digitalCard") || body.get("digitalCard").getAsInt() == 1;
        if (digital) {
            do {
                card = String.valueOf(nextDigitalCard++);
            } while (cardStock.contains(card) || cardOwners.containsKey(card));
        } else if (card == null || !cardStock.contains(card)) {
            return error(404, "Card not found");
        } else if (cardOwners.containsKey(card)) {
            return error(409, "Card already registered");
        }
        cardOwners.put(card, key);
        customer.get("CARDS").getAsJsonArray().add(card);
        return ok(201, "CARD", gson.toJsonTree(card));
    }

    private JsonObject cardInfo(String card) {
        if (!cardStock.contains(card) && !cardOwners.containsKey(card)) {
            return error(404, "Card not found");
        }
        double spend = 0;
        for (JsonElement i : cardInteractions(card)) {
            spend += i.getAsJsonObject().get("SPEND").getAsDouble();
        }
        JsonObject info = new JsonObject();
        info.addProperty("KEY", card);
        info.addProperty("STATUS", cardOwners.containsKey(card) ? "ACTIVE" : "UNREGISTERED");
        info.addProperty("POINTS", points(card));
        info.addProperty("CURRENCY", spend);
        return ok(200, "INFO", info);
    }

    private JsonArray cardInteractions(String card) {
        JsonArray list = new JsonArray();
        for (JsonElement i : interactions) {
            if (card.equals(string(i.getAsJsonObject(), "CARD"))) list.add(i);
        }
        return list;
    }

    private int points(String card) {
        int points = 0;
        for (JsonElement i : cardInteractions(card)) {
            points += i.getAsJsonObject().get("POINTS").getAsInt();
        }
        return points;
    }

    /** The milestones whose POINTSREQUIRED the points reach, in SORTORDER. */
    private JsonArray milestones(int points) {
        try {
            List<JsonElement> all = new ArrayList<>();
            read("milestones.json").getAsJsonArray().forEach(all::add);
            all.sort(Comparator.comparingInt((JsonElement m) -> m.getAsJsonObject().get("SORTORDER").getAsInt()));
            JsonArray reached = new JsonArray();
            for (JsonElement m : all) {
                if (m.getAsJsonObject().get("POINTSREQUIRED").getAsInt() <= points) reached.add(m);
            }
            return reached;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String findCustomer(JsonObject body, String field) {
        String name = string(body, field);
        for (Map.Entry<String, JsonObject> c : customers.entrySet()) {
            if (name != null && (name.equalsIgnoreCase(string(c.getValue(), "USERNAME")) || name.equalsIgnoreCase(string(c.getValue(), "EMAIL")))) {
                return c.getKey();
            }
        }
        return null;
    }

    // ---- Postcode service ----

    private void postcode(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/postcode/".length());
        String key = query(exchange.getRequestURI().getRawQuery()).get("api_key");
        JsonObject reply = new JsonObject();
        int status;
        JsonElement results = read("postcodes.json").getAsJsonObject().get(path.replaceFirst("^postcodes/", "").replace(" ", "").toUpperCase());
        if (!BuildConfig.POSTCODE_API_KEY.equals(key)) {
            status = 401;
            reply.addProperty("code", 4010);
            reply.addProperty("message", "Invalid Key");
        } else if (!path.startsWith("postcodes/") || results == null) {
            status = 404;
            reply.addProperty("code", 4040);
            reply.addProperty("message", "Postcode Not Found");
        } else {
            status = 200;
            reply.addProperty("code", 2000);
            reply.addProperty("message", "Success");
            reply.add("result", results);
        }
        send(exchange, status, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Documents the data links to (menus, booking pages, images) ----

    private void file(HttpExchange exchange) throws IOException {
        Path file = data.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
    }

    // ---- Helpers ----

    private static JsonObject ok(int code, String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CODE", code);
        if (name != null) reply.add(name, value);
        return reply;
    }

    private static JsonObject error(int code, String detail) {
        JsonObject reply = ok(code, null, null);
        reply.addProperty("DETAIL", detail);
        return reply;
    }

    private static JsonArray limited(JsonArray list, int limit) {
        if (limit <= 0 || list.size() <= limit) return list;
        JsonArray first = new JsonArray();
        for (int i = 0; i < limit; i++) first.add(list.get(i));
        return first;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, reply.get("CODE").getAsInt(), "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
