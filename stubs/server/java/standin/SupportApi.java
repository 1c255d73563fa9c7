// Stand-in for the help centre's requests API (Zendesk Support): POST /api/v2/requests.json keeps the new
// request ({request: {requester: {name, email}, subject, comment: {body}, custom_fields}}) with an id and
// answers it (201), or 422 when the requester's e-mail, the subject or the body is missing;
// GET /api/v2/requests.json lists the requests kept, in the order received.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class SupportApi implements HttpHandler {
    private final JsonArray requests = new JsonArray();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            JsonObject all = new JsonObject();
            all.add("requests", requests);
            StandInServer.send(ex, 200, "application/json", all.toString());
            return;
        }
        JsonObject request = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("request");
        if (request == null || !request.getAsJsonObject("requester").has("email") || !request.has("subject")
                || !request.getAsJsonObject("comment").has("body")) {
            StandInServer.send(ex, 422, "application/json", "{\"error\":\"RecordInvalid\"}");
            return;
        }
        request.addProperty("id", requests.size() + 1);
        requests.add(request);
        JsonObject answer = new JsonObject();
        answer.add("request", request);
        StandInServer.send(ex, 201, "application/json", answer.toString());
    }
}
