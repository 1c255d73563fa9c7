// Stand-in for the phone settings host (SettingsLoader, GET /settings.json): serves data/settings.json, with
// {base} replaced by this server's URL (content host, each locale's search URL) and {ip} by the caller's address.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class SettingsApi implements HttpHandler {
    private final String base;

    SettingsApi(String base) {
        this.base = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/settings.json")), StandardCharsets.UTF_8);
        StandInServer.send(exchange, 200, "application/json", json.replace("{base}", base)
                .replace("{ip}", exchange.getRemoteAddress().getAddress().getHostAddress()));
    }
}
