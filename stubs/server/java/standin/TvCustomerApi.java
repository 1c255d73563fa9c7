// Stand-in for the TV app's sign-in and subscription backends: the public API's OAuth device codes
// (POST /oauth/codes/ hands out a code; GET /oauth/codes/{code} answers 404 until the code is activated, then
// the token) with the activation page a person or a test uses (/activate?code=&email=, a form without them);
// the customers API (authenticate 200 token / 202 magic link sent / 401, account check 200/404, subscriber
// check with the customer / 404, the signed-in user at /me, purchase / free account / restore answering the
// customer with its token and an X-User-Id header, or 402 / 404); and the magic link's status
// (/customers/magic_link/status?email= 404 until /customers/magic_link/open?email= is visited).
// Customers are seeded from data/tv/customers.json (with their lists, which TvProductApi answers to their
// token); customers, codes and tokens are kept while it runs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TvCustomerApi {
    /** Purchases the store has made (purchase token -> store product id). The store stands in UNPAID: only tests add one. */
    public static final Map<String, String> storePurchases = new ConcurrentHashMap<>();

    private final Map<String, JsonObject> customers = new ConcurrentHashMap<>();   // by e-mail
    private final Map<String, String> codes = new ConcurrentHashMap<>();           // code -> e-mail once activated, "" before
    private final Map<String, String> tokens = new ConcurrentHashMap<>();          // access token -> e-mail
    private final Map<String, Boolean> magicLinks = new ConcurrentHashMap<>();      // e-mail -> link opened
    private final SecureRandom random = new SecureRandom();
    private int nextId = 900;

    static TvCustomerApi register(StandInServer server) throws IOException {
        TvCustomerApi api = new TvCustomerApi();
        server.handle("/oauth/codes", api::codes);
        server.handle("/activate", api::activate);
        server.handle("/customers/", api::customers);
        server.handle("/me", ex -> {
            JsonObject c = api.signedIn(ex);
            send(ex, c == null ? 401 : 200, c == null ? null : api.view(c, false));
        });
        return api;
    }

    /** The customer whose token the request carries ("Authorization: Bearer <token>"), or null. */
    JsonObject signedIn(HttpExchange ex) {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        return tokens.containsKey(auth) ? customers.get(tokens.get(auth)) : null;
    }

    private TvCustomerApi() throws IOException {
        for (JsonElement c : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/tv/customers.json"))).getAsJsonArray())
            customers.put(c.getAsJsonObject().get("email").getAsString(), c.getAsJsonObject());
    }

    private synchronized void codes(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        if (ex.getRequestMethod().equals("POST") && path.equals("/oauth/codes")) {
            String code = "";
            for (int i = 0; i < 6; i++) code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
            codes.put(code, "");
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            send(ex, 200, body);
        } else {
            String email = codes.get(path.substring(path.lastIndexOf('/') + 1));
            send(ex, email == null || email.isEmpty() ? 404 : 200, email == null || email.isEmpty() ? null : token(email));
        }
    }

    /** The activation page: a signed-up person enters the TV's code with their e-mail. */
    private synchronized void activate(HttpExchange ex) throws IOException {
        Map<String, String> q = ContentApi.query(ex.getRequestURI().getRawQuery());
        String code = q.getOrDefault("code", "").trim().toUpperCase(), email = q.get("email");
        if (!q.containsKey("code")) {
            StandInServer.send(ex, 200, "text/html", "<form action=\"/activate\">Code <input name=\"code\"> E-mail <input name=\"email\"> <button>Activate</button></form>");
        } else if (!codes.containsKey(code) || email == null || !customers.containsKey(email)) {
            StandInServer.send(ex, 404, "text/plain", "Unknown code or e-mail");
        } else {
            codes.put(code, email);
            StandInServer.send(ex, 200, "text/plain", "Activated: the TV is signed in as " + email);
        }
    }

    private synchronized void customers(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = ContentApi.query(ex.getRequestURI().getRawQuery());
        JsonObject body = ex.getRequestMethod().equals("POST")
                ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        JsonObject customer = customers.get(body.has("email") ? body.get("email").getAsString() : q.getOrDefault("email", ""));
        switch (path) {
            case "/customers/authenticate":
                if (customer == null) send(ex, 401, null);
                else if (!body.has("password") || body.get("password").isJsonNull()) { magicLinks.put(customer.get("email").getAsString(), false); send(ex, 202, new JsonObject()); }
                else send(ex, customer.get("password").equals(body.get("password")) ? 200 : 401, customer.get("password").equals(body.get("password")) ? token(customer.get("email").getAsString()) : null);
                break;
            case "/customers/account":
                send(ex, customer == null ? 404 : 200, customer == null ? null : new JsonObject());
                break;
            case "/customers/subscription":
                send(ex, customer == null ? 404 : 200, customer == null ? null : view(customer, true));
                break;
            case "/customers/magic_link/open":
                if (customer != null) magicLinks.replace(customer.get("email").getAsString(), true);
                StandInServer.send(ex, customer == null ? 404 : 200, "text/plain", customer == null ? "Unknown e-mail" : "Signed in");
                break;
            case "/customers/magic_link/status":
                boolean opened = customer != null && magicLinks.getOrDefault(customer.get("email").getAsString(), false);
                send(ex, opened ? 200 : 404, opened ? token(customer.get("email").getAsString()) : null);
                break;
            case "/customers/purchase":
                purchase(ex, body, customer, q.getOrDefault("product_id", "1"));
                break;
            case "/customers/restore":
                String purchaseToken = billing(body, "purchase_token");
                JsonObject holder = customers.values().stream().filter(c -> purchaseToken.equals(c.has("purchase_token") ? c.get("purchase_token").getAsString() : null)).findFirst().orElse(null);
                if (!storePurchases.containsKey(purchaseToken)) send(ex, 402, null);
                else if (holder == null) send(ex, 404, null);
                else withToken(ex, holder);
                break;
            default:
                send(ex, 404, null);
        }
    }

    /** A paid plan (the store must know its purchase, else 402) or, with no billing, a free account; 401 for another's e-mail. */
    private void purchase(HttpExchange ex, JsonObject body, JsonObject customer, String productId) throws IOException {
        String purchaseToken = billing(body, "purchase_token");
        if (!purchaseToken.isEmpty() && !storePurchases.containsKey(purchaseToken)) { send(ex, 402, null); return; }
        if (customer != null && !customer.get("password").equals(body.get("password"))) { send(ex, 401, null); return; }
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("id", nextId++);
            customer.add("email", body.get("email"));
            customer.add("password", body.get("password"));
            customer.add("name", body.has("name") ? body.get("name") : body.get("email"));
            customer.add("products", new JsonArray());
            customers.put(body.get("email").getAsString(), customer);
        }
        if (!purchaseToken.isEmpty()) {
            customer.addProperty("purchase_token", purchaseToken);
            customer.getAsJsonArray("products").add(Long.parseLong(productId));
        }
        withToken(ex, customer);
    }

    private void withToken(HttpExchange ex, JsonObject customer) throws IOException {
        JsonObject answer = view(customer, false);
        answer.add("o_auth_token", token(customer.get("email").getAsString()));
        ex.getResponseHeaders().set("X-User-Id", customer.get("id").getAsString());
        send(ex, 200, answer);
    }

    private static String billing(JsonObject body, String key) {
        JsonObject billing = body.has("billing") && body.get("billing").isJsonObject() ? body.getAsJsonObject("billing") : null;
        return billing != null && billing.has(key) ? billing.get(key).getAsString() : "";
    }

    private JsonObject token(String email) {
        String access = UUID.randomUUID().toString();
        tokens.put(access, email);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", 7200);
        return token;
    }

    private JsonObject view(JsonObject customer, boolean withProducts) {
        JsonObject view = new JsonObject();
        view.add("email", customer.get("email"));
        view.add("name", customer.get("name"));
        if (withProducts) view.add("products", customer.get("products"));
        return view;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        StandInServer.send(ex, status, "application/json", body == null ? "" : body.toString());
    }
}
