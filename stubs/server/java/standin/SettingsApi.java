// Stand-in for the phone settings host (SettingsLoader, GET /settings.json): serves data/settings.json, with
// {base} replaced by this server's URL (content host, each locale's search URL) and {ip} by the caller's address.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsApi implements HttpHandler {
    /** Values tests put in place of the data file's "android" settings, e.g. "maintenance" to "true". */
    public static final Map<String, String> overrides = new ConcurrentHashMap<>();

    private final String base;

    SettingsApi(String base) {
        this.base = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/settings.json")), StandardCharsets.UTF_8);
        if (!overrides.isEmpty()) {
            JsonObject settings = JsonParser.parseString(json).getAsJsonObject();
            overrides.forEach((key, value) -> settings.getAsJsonObject("android").add(key, JsonParser.parseString(value)));
            json = settings.toString();
        }
        StandInServer.send(exchange, 200, "application/json", json.replace("{base}", base)
                .replace("{ip}", exchange.getRemoteAddress().getAddress().getHostAddress()));
    }
}
