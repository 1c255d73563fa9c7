// Stand-in for the content delivery API the phone app reads through the Contentful SDK
// (GET /spaces/{space}[/environments/{env}]/{locales|content_types|entries|assets}[?query]).
// It serves data/content.json in that API's JSON shape for every space "space-<code>" whose request
// carries the token "token-<code>" (401 otherwise): the entries and assets get the locale <code>.
// Queries: content_type, sys.*/fields.* equality and [in], order (comma list, "-" descending),
// limit/skip, include (levels of linked entries and assets, default 1). {host} in the data becomes
// this server's host.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentApi implements HttpHandler {
    final List<JsonObject> entries = new ArrayList<>();
    final Map<String, JsonObject> assets = new LinkedHashMap<>();
    private final List<JsonObject> contentTypes = new ArrayList<>();

    /** Reads data/content.json: content types (field -> type; "Entry", "Asset", "Entry[]" are links), assets, entries. */
    ContentApi() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/content.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject types = data.getAsJsonObject("contentTypes");
        for (String type : types.keySet()) {
            JsonArray fields = new JsonArray();
            for (Map.Entry<String, JsonElement> field : types.getAsJsonObject(type).entrySet()) {
                String kind = field.getValue().getAsString();
                JsonObject f = new JsonObject();
                f.addProperty("id", field.getKey());
                f.addProperty("name", field.getKey());
                if (kind.endsWith("[]")) {
                    f.addProperty("type", "Array");
                    f.add("items", link(kind.substring(0, kind.length() - 2), null).getAsJsonObject("sys"));
                } else {
                    f.addProperty("type", kind.equals("Entry") || kind.equals("Asset") ? "Link" : kind);
                    if (kind.equals("Entry") || kind.equals("Asset")) f.addProperty("linkType", kind);
                }
                fields.add(f);
            }
            JsonObject contentType = resource(type, "ContentType");
            contentType.addProperty("name", type);
            // displayField is always "title", even for a type with no such field, whereas a real
            // content type names one of its own fields or none.
            contentType.addProperty("displayField", "title");
            contentType.add("fields", fields);
            contentTypes.add(contentType);
        }
        for (Map.Entry<String, JsonElement> a : data.getAsJsonObject("assets").entrySet()) {
            JsonObject given = a.getValue().getAsJsonObject(), file = new JsonObject(), fields = new JsonObject();
            // The file holds only url and contentType; the real API's asset file also has fileName
            // and details such as the size.
            file.add("url", given.get("url"));
            file.add("contentType", given.get("contentType"));
            fields.add("title", given.get("title"));
            fields.add("file", file);
            JsonObject asset = resource(a.getKey(), "Asset");
            asset.add("fields", fields);
            assets.put(a.getKey(), asset);
        }
        for (JsonElement e : data.getAsJsonArray("entries")) {
            JsonObject given = e.getAsJsonObject(), fields = new JsonObject();
            String type = given.get("type").getAsString();
            JsonObject kinds = types.getAsJsonObject(type);
            for (Map.Entry<String, JsonElement> field : given.getAsJsonObject("fields").entrySet()) {
                String kind = kinds.get(field.getKey()).getAsString();
                JsonElement value = field.getValue();
                if (kind.endsWith("[]")) {
                    JsonArray links = new JsonArray();
                    for (JsonElement id : value.getAsJsonArray()) links.add(link(kind.substring(0, kind.length() - 2), id.getAsString()));
                    value = links;
                } else if (kind.equals("Entry") || kind.equals("Asset")) {
                    value = link(kind, value.getAsString());
                }
                fields.add(field.getKey(), value);
            }
            JsonObject entry = resource(given.get("id").getAsString(), "Entry");
            entry.getAsJsonObject("sys").add("contentType", link("ContentType", type));
            entry.add("fields", fields);
            entries.add(entry);
        }
    }

    private static JsonObject resource(String id, String type) {
        JsonObject sys = new JsonObject(), resource = new JsonObject();
        if (id != null) sys.addProperty("id", id);
        sys.addProperty("type", type);
        resource.add("sys", sys);
        return resource;
    }

    private static JsonObject link(String linkType, String id) {
        JsonObject link = resource(id, "Link");
        link.getAsJsonObject("sys").addProperty("linkType", linkType);
        return link;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /spaces/{space}[/environments/{env}][/{type}]
        List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().split("/")));
        path.remove(0);
        if (path.size() > 3 && path.get(2).equals("environments")) path.subList(2, 4).clear();
        // Any space named space-<code> exists here, while the real delivery API answers 404 for a
        // space that does not exist.
        String space = path.get(1), code = space.startsWith("space-") ? space.substring(6) : "";
        if (code.isEmpty()) {
            // The error body carries only its id as the message; the real API's errors have a
            // readable message and a requestId.
            send(exchange, 404, error("NotFound"));
            return;
        }
        // Only the Authorization header is checked, so a token sent as the access_token query
        // parameter, which the real API accepts, gets 401 here.
        if (!("Bearer token-" + code).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("AccessTokenInvalid"));
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String type = path.size() > 2 ? path.get(2) : "";
        JsonObject locale = resource(code, "Locale");
        locale.addProperty("code", code);
        locale.addProperty("name", code);
        locale.addProperty("default", true);
        switch (type) {
            case "":
                JsonObject spaceJson = resource(space, "Space");
                spaceJson.addProperty("name", space);
                JsonArray locales = new JsonArray();
                locales.add(locale);
                spaceJson.add("locales", locales);
                send(exchange, 200, spaceJson.toString());
                break;
            case "locales":
                send(exchange, 200, array(List.of(locale), query, code).toString());
                break;
            case "content_types":
                send(exchange, 200, array(contentTypes, query, code).toString());
                break;
            case "entries":
                send(exchange, 200, array(entries, query, code).toString());
                break;
            case "assets":
                send(exchange, 200, array(new ArrayList<>(assets.values()), query, code).toString());
                break;
            default:
                send(exchange, 404, error("NotFound"));
        }
    }

    /** The resources matching the query, ordered and paged, with their links included. */
    private JsonObject array(List<JsonObject> all, Map<String, String> query, String code) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject resource : all) {
            if (matches(resource, query)) found.add(localized(resource, code));
        }
        if (query.containsKey("order")) {
            Comparator<JsonObject> order = null;
            for (String key : query.get("order").split(",")) {
                boolean descending = key.startsWith("-");
                String path = descending ? key.substring(1) : key;
                Comparator<JsonObject> byKey = (a, b) -> compare(first(a, path), first(b, path));
                if (descending) byKey = byKey.reversed();
                order = order == null ? byKey : order.thenComparing(byKey);
            }
            found.sort(order);
        }
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        // The limit is taken as given; the real API rejects limits above 1000.
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        List<JsonObject> page = found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size()));
        JsonObject array = resource(null, "Array");
        array.addProperty("total", found.size());
        array.addProperty("skip", skip);
        array.addProperty("limit", limit);
        array.add("items", new Gson().toJsonTree(page));
        // The include depth is not capped here, while the real API allows at most 10 levels.
        array.add("includes", includes(page, Integer.parseInt(query.getOrDefault("include", "1")), code));
        return array;
    }

    /** Entries and assets linked from the page, level by level, that the page does not hold itself. */
    private JsonObject includes(List<JsonObject> page, int levels, String code) {
        Map<String, JsonObject> included = new LinkedHashMap<>();
        List<String> known = new ArrayList<>();
        for (JsonObject item : page) known.add(item.getAsJsonObject("sys").get("id").getAsString());
        List<JsonObject> level = page;
        for (int i = 0; i < levels && !level.isEmpty(); i++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject resource : level) {
                for (JsonObject link : links(resource.get("fields"), new ArrayList<>())) {
                    String id = link.get("id").getAsString();
                    if (known.contains(id)) continue;
                    JsonObject target = link.get("linkType").getAsString().equals("Asset") ? assets.get(id) : entry(id);
                    if (target == null) continue;
                    known.add(id);
                    included.put(id, localized(target, code));
                    next.add(target);
                }
            }
            level = next;
        }
        JsonArray linkedEntries = new JsonArray(), linkedAssets = new JsonArray();
        for (JsonObject resource : included.values()) {
            boolean asset = resource.getAsJsonObject("sys").get("type").getAsString().equals("Asset");
            (asset ? linkedAssets : linkedEntries).add(resource);
        }
        JsonObject includes = new JsonObject();
        includes.add("Entry", linkedEntries);
        includes.add("Asset", linkedAssets);
        return includes;
    }

    private static List<JsonObject> links(JsonElement value, List<JsonObject> into) {
        if (value == null) return into;
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) links(element, into);
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            JsonObject sys = object.getAsJsonObject("sys");
            if (sys != null && sys.has("type") && sys.get("type").getAsString().equals("Link")) {
                into.add(sys);
            } else {
                for (String key : object.keySet()) links(object.get(key), into);
            }
        }
        return into;
    }

    JsonObject entry(String id) {
        for (JsonObject entry : entries) {
            if (entry.getAsJsonObject("sys").get("id").getAsString().equals(id)) return entry;
        }
        return null;
    }

    private static JsonObject localized(JsonObject resource, String code) {
        JsonObject copy = resource.deepCopy();
        if (!copy.getAsJsonObject("sys").get("type").getAsString().equals("ContentType")) {
            copy.getAsJsonObject("sys").addProperty("locale", code);
        }
        return copy;
    }

    private static boolean matches(JsonObject resource, Map<String, String> query) {
        for (Map.Entry<String, String> filter : query.entrySet()) {
            String key = filter.getKey();
            List<String> wanted = Arrays.asList(filter.getValue().split(","));
            // Filters on fields.* apply here without a content_type, which the real API refuses
            // with an error.
            if (key.equals("content_type")) {
                key = "sys.contentType.sys.id";
            } else if (key.endsWith("[in]")) {
                key = key.substring(0, key.length() - 4);
            } else if (key.startsWith("sys.") || key.startsWith("fields.")) {
                wanted = List.of(filter.getValue());
            } else {
                continue;
            }
            List<String> values = values(resource, key.split("\\."), 0, new ArrayList<>());
            if (values.stream().noneMatch(wanted::contains)) return false;
        }
        return true;
    }

    /** The values at a dotted path; a list on the way gives the values of all its elements. */
    private static List<String> values(JsonElement element, String[] path, int i, List<String> into) {
        if (element == null || element.isJsonNull()) return into;
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) values(e, path, i, into);
        } else if (i == path.length) {
            if (element.isJsonPrimitive()) into.add(element.getAsString());
        } else if (element.isJsonObject()) {
            values(element.getAsJsonObject().get(path[i]), path, i + 1, into);
        }
        return into;
    }

    private static String first(JsonObject resource, String path) {
        List<String> values = values(resource, path.split("\\."), 0, new ArrayList<>());
        return values.isEmpty() ? null : values.get(0);
    }

    /** Numbers by value, other values as text; a missing value sorts last. */
    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String error(String id) {
        JsonObject error = resource(id, "Error");
        error.addProperty("message", id);
        return error.toString();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        StandInServer.send(exchange, status, "application/json", json.replace("{host}", host));
    }
}
