// Stand-in for the phone account API (TmApi under /v1/) and the newsletter sign-up (POST /editions/sign-up).
// Accounts (seeded from data/accounts.json), auth tokens, subscriptions and saved videos are kept in memory
// while the server runs. Failures: 400 missing or empty fields, 401 bad or empty credentials or no "Authorization: token <t>",
// 402 purchase the store does not know, 404 unknown id, 409 e-mail taken.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi implements HttpHandler {
    /** Purchases the store has made (purchase token -> product id). The store stands in UNPAID: only tests add one. */
    public static final Map<String, String> storePurchases = new ConcurrentHashMap<>();

    private final JsonObject plans;
    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> subscriptions = new ArrayList<>();
    private final List<JsonObject> saves = new ArrayList<>();
    private final List<JsonObject> signUps = new ArrayList<>();
    private int savesMade;

    AccountApi() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/accounts.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        plans = data.getAsJsonObject("plans");
        for (JsonElement account : data.getAsJsonArray("accounts")) addAccount(account.getAsJsonObject());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        JsonObject body = method.equals("POST") ? bodyOf(ex) : new JsonObject();
        String[] part = path.split("/");  // "", "v1", collection, id
        String id = part.length > 3 ? part[3] : null;
        if (path.equals("/editions/sign-up")) {
            if (!body.has("email")) { send(ex, 400, null); return; }
            signUps.removeIf(s -> s.get("email").equals(body.get("email")));
            signUps.add(body);
            send(ex, 200, body);
        } else if (path.equals("/v1/users") && method.equals("POST")) {
            if (blank(body, "email") || blank(body, "password") && blank(body, "facebookUserId")) send(ex, 400, null);
            else if (find(accounts, "email", body.get("email").getAsString()) != null) send(ex, 409, null);
            else send(ex, 201, user(addAccount(body), true));
        } else if (path.equals("/v1/users/login") && method.equals("POST")) {
            String key = body.has("facebookUserId") ? "facebookUserId" : "email";
            String secret = key.equals("email") ? "password" : "facebookUserAccessToken";
            JsonObject account = blank(body, key) || blank(body, secret) ? null : find(accounts, key, body.get(key).getAsString());
            boolean ok = account != null && account.has(secret) && account.get(secret).equals(body.get(secret));
            send(ex, ok ? 200 : 401, ok ? user(account, true) : null);
        } else if (part.length == 4 && part[2].equals("users") && method.equals("GET")) {
            JsonObject account = find(accounts, "_id", id);
            send(ex, account == null ? 404 : 200, account == null ? null : user(account, false));
        } else if (path.equals("/v1/subscriptions/verify") && method.equals("POST")) {
            verify(ex, body, signedIn(ex));
        } else if (part.length == 4 && part[2].equals("subscriptions") && method.equals("GET")) {
            JsonObject subscription = find(subscriptions, "gpToken", id);
            send(ex, subscription == null ? 404 : 200, subscription);
        } else if (path.startsWith("/v1/saved-videos")) {
            savedVideos(ex, method, id, signedIn(ex));
        } else {
            send(ex, 404, null);
        }
    }

    private void verify(HttpExchange ex, JsonObject body, JsonObject account) throws IOException {
        String token = body.has("purchaseToken") ? body.get("purchaseToken").getAsString() : "";
        // A purchase just made is sent by its token alone: its product is the one the store recorded.
        String product = body.has("productId") ? body.get("productId").getAsString() : storePurchases.getOrDefault(token, "");
        if (account == null) { send(ex, 401, null); return; }
        if (!product.equals(storePurchases.get(token)) || !plans.has(product)) { send(ex, 402, null); return; }
        JsonObject subscription = find(subscriptions, "gpToken", token);
        if (subscription == null) {
            Instant now = Instant.now();
            subscription = new JsonObject();
            subscription.addProperty("_id", "s" + (subscriptions.size() + 1));
            subscription.addProperty("planId", product);
            subscription.addProperty("createdAt", now.toString());
            subscription.addProperty("currentPeriodEnd", now.plus(plans.get(product).getAsLong(), ChronoUnit.DAYS).toString());
            subscription.addProperty("gpToken", token);
            subscriptions.add(subscription);
        }
        account.add("subscription", subscription);
        send(ex, 200, subscription);
    }

    private void savedVideos(HttpExchange ex, String method, String videoId, JsonObject account) throws IOException {
        if (account == null) { send(ex, 401, null); return; }
        String locale = query(ex, "locale");
        JsonArray list = new JsonArray();
        JsonObject saved = null;
        for (JsonObject s : saves) {
            if (!s.get("userId").equals(account.get("_id")) || !s.get("locale").getAsString().equals(locale)) continue;
            list.add(view(s));
            if (s.get("videoId").getAsString().equals(videoId)) saved = s;
        }
        if (videoId == null && method.equals("GET")) {
            send(ex, 200, list);
        } else if (videoId != null && method.equals("POST")) {
            if (saved == null) {
                saved = new JsonObject();
                saved.addProperty("_id", "sv" + ++savesMade);
                saved.add("userId", account.get("_id"));
                saved.addProperty("videoId", videoId);
                saved.addProperty("locale", locale);
                saved.addProperty("createdAt", Instant.now().toString());
                saves.add(saved);
                send(ex, 201, view(saved));
            } else {
                send(ex, 200, view(saved));
            }
        } else if (videoId != null && method.equals("DELETE")) {
            send(ex, saved != null && saves.remove(saved) ? 200 : 404, null);
        } else {
            send(ex, 405, null);
        }
    }

    private JsonObject addAccount(JsonObject fields) {
        JsonObject account = fields.deepCopy();
        account.addProperty("_id", "u" + (accounts.size() + 1));
        account.addProperty("authToken", UUID.randomUUID().toString());
        account.addProperty("createdAt", Instant.now().toString());
        account.addProperty("level", "member");
        accounts.add(account);
        return account;
    }

    /** The account's user record as the API shows it: no secrets, the token only to its owner at sign-in. */
    private static JsonObject user(JsonObject account, boolean withToken) {
        JsonObject user = account.deepCopy();
        for (String key : new String[]{"password", "facebookUserId", "facebookUserAccessToken", "facebook", "locale"}) user.remove(key);
        if (!withToken) user.remove("authToken");
        return user;
    }

    private static JsonObject view(JsonObject save) {
        JsonObject copy = save.deepCopy();
        copy.remove("locale");
        return copy;
    }

    private JsonObject signedIn(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("token ") ? find(accounts, "authToken", header.substring(6)) : null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        return null;
    }

    private static String query(HttpExchange ex, String name) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return "";
    }

    /** Whether the body lacks the field or holds it empty. */
    private static boolean blank(JsonObject body, String key) {
        return !body.has(key) || body.get(key).isJsonNull() || body.get(key).getAsString().isEmpty();
    }

    private static JsonObject bodyOf(HttpExchange ex) throws IOException {
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        StandInServer.send(ex, status, "application/json", body == null ? "" : new Gson().toJson(body));
    }
}
