// Stand-in for the Zendesk Support SDK (zendesk.support.Support; the SDK is not served): its request
// provider sends a new request to the help centre's requests API (POST <url>/api/v2/requests.json, the URL
// given to Zendesk.init, or the system property "app.host") with the identity's name and e-mail, and answers
// on the main thread.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public ProviderStore provider() {
        return zendesk == null ? null : new ProviderStore();
    }

    public class ProviderStore {
        public RequestProvider requestProvider() {
            return new RequestProvider();
        }
    }

    public class RequestProvider {
        public void createRequest(CreateRequest request, ZendeskCallback<Request> callback) {
            String url = zendesk.getUrl().replaceAll("/$", "") + "/api/v2/requests.json";
            String body = body(request, zendesk.getIdentity()).toString();
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Only Content-Type is set, so this stub sends no credentials, unlike the
                    // Zendesk SDK, which sends its requests with an access token it obtains for
                    // the identity.
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        String reason = connection.getResponseMessage();
                        main.post(() -> callback.onError(new ErrorResponse(status, reason)));
                        return;
                    }
                    JsonObject answer = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
                    Request created = new Request(answer.getAsJsonObject("request").get("id").getAsString());
                    main.post(() -> callback.onSuccess(created));
                } catch (Exception e) {
                    main.post(() -> callback.onError(new ErrorResponse(0, String.valueOf(e.getMessage()))));
                }
            }).start();
        }
    }

    private static JsonObject body(CreateRequest request, AnonymousIdentity identity) {
        JsonObject requester = new JsonObject();
        if (identity != null) {
            requester.addProperty("name", identity.name);
            requester.addProperty("email", identity.email);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("body", request.getDescription());
        JsonArray fields = new JsonArray();
        if (request.getCustomFields() != null) {
            for (CustomField field : request.getCustomFields()) {
                JsonObject f = new JsonObject();
                f.addProperty("id", field.id);
                f.addProperty("value", String.valueOf(field.value));
                fields.add(f);
            }
        }
        JsonObject r = new JsonObject();
        r.add("requester", requester);
        r.addProperty("subject", request.getSubject());
        r.add("comment", comment);
        r.add("custom_fields", fields);
        JsonObject root = new JsonObject();
        root.add("request", r);
        return root;
    }
}
