// Stand-in for the phone app's hosted search (GET /search/{locale}?q=..&start=..&size=..): searches the
// videos, courses, series, authors and topics of data/content.json (every word of q in their texts,
// case-insensitive) and answers a page of them in the "hits" shape, with found = all matches.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchApi implements HttpHandler {
    private static final Set<String> SEARCHED = Set.of("video", "course", "series", "author", "topic");
    private final ContentApi content;

    SearchApi(ContentApi content) {
        this.content = content;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentApi.query(exchange.getRequestURI().getRawQuery());
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : content.entries) {
            String type = entry.getAsJsonObject("sys").getAsJsonObject("contentType").getAsJsonObject("sys").get("id").getAsString();
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, JsonElement> field : entry.getAsJsonObject("fields").entrySet()) {
                if (field.getValue().isJsonPrimitive()) text.append(field.getValue().getAsString().toLowerCase(Locale.ROOT)).append(' ');
            }
            boolean all = !words[0].isEmpty();
            for (String word : words) all &= text.indexOf(word) >= 0;
            if (all && SEARCHED.contains(type)) found.add(entry);
        }
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        JsonArray hit = new JsonArray();
        for (JsonObject entry : found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()))) {
            JsonObject fields = entry.getAsJsonObject("fields"), hitFields = new JsonObject(), one = new JsonObject();
            hitFields.addProperty("title", text(fields, "title", "name"));
            hitFields.addProperty("subtitle", text(fields, "subtitle"));
            hitFields.addProperty("description", text(fields, "description", "bio", "collectionDescription"));
            for (String orientation : new String[]{"landscape", "portrait", "square"}) {
                hitFields.addProperty(orientation + "_thumbnail", thumbnail(fields, orientation));
            }
            one.add("id", entry.getAsJsonObject("sys").get("id"));
            one.add("fields", hitFields);
            hit.add(one);
        }
        JsonObject hits = new JsonObject(), body = new JsonObject();
        hits.addProperty("found", found.size());
        hits.addProperty("start", start);
        hits.add("hit", hit);
        body.add("hits", hits);
        ContentApi.send(exchange, 200, body.toString());
    }

    private static String text(JsonObject fields, String... keys) {
        for (String key : keys) {
            if (fields.has(key)) return fields.get(key).getAsString();
        }
        return "";
    }

    /** The protocol-relative URL of the first image field named after the orientation, "" if none. */
    private String thumbnail(JsonObject fields, String orientation) {
        for (String key : fields.keySet()) {
            JsonElement value = fields.get(key);
            if (key.toLowerCase(Locale.ROOT).contains(orientation) && value.isJsonObject()) {
                JsonObject asset = content.assets.get(value.getAsJsonObject().getAsJsonObject("sys").get("id").getAsString());
                if (asset != null && asset.getAsJsonObject("fields").getAsJsonObject("file").get("contentType").getAsString().startsWith("image/")) {
                    return asset.getAsJsonObject("fields").getAsJsonObject("file").get("url").getAsString().replaceFirst("^https?:", "");
                }
            }
        }
        return "";
    }
}
