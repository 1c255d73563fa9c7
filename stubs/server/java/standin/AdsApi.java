// Stand-in for the ad server's tracking beacons: GET /ads/<ad id>/track?event=<tag> records the event for
// that ad (answered 204); GET /ads/<ad id>/events lists the events recorded for it, in the order received.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdsApi implements HttpHandler {
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        List<String> received = events.computeIfAbsent(path[2], ad -> new ArrayList<>());
        synchronized (received) {
            if (path.length > 3 && path[3].equals("track")) {
                received.add(ContentApi.query(ex.getRequestURI().getRawQuery()).getOrDefault("event", ""));
                StandInServer.send(ex, 204, "text/plain", "");
            } else {
                StandInServer.send(ex, 200, "application/json", new Gson().toJson(received));
            }
        }
    }
}
