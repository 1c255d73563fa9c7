// Stand-in for the TV app's product API: a product's collections (the browse rows), collections and their
// items, videos, and search over names, as pages in the paged-list JSON shape
// ({count, total, _links, _embedded: {<key>: [...]}}) with item images under /images/ (ImagesApi); and the
// video player host that redirects a file's URL (/player.valrebex.com/<path> answers 302 to /files/<path>).
// The signed-in user's lists: GET /products/<id>/me/<continue-watching|my-list|purchases> answers {items: <page>}
// from the lists of the customer whose token the request carries (TvCustomerApi), 401 without a valid token.
// Each video's JSON also links its offline download under /downloads/<id>/: an HLS master playlist with two
// variants (64 and 256 kbit/s, three (or the video's "segments") 2 s segments of bitrate × 2 s / 8 bytes each,
// each sent after the video's "download_delay_ms"), an English WebVTT subtitle file and a playback licence. A video with a "status"
// (403, 404) answers that status.
// Data: stubs/server/data/tv/catalog.json. Links point at the host the request was sent to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TvProductApi {
    private static final Path DATA = Paths.get("stubs/server/data/tv");
    private static final Pattern PATH = Pattern.compile("/(products|collections|videos)/(\\d+)(/(collections|items|search|me/[a-z-]+))?");

    private final Map<Long, JsonObject> products = new HashMap<>();
    private final Map<Long, JsonObject> collections = new HashMap<>();
    private final Map<Long, JsonObject> videos = new HashMap<>();
    private final TvCustomerApi customers;

    private TvProductApi(TvCustomerApi customers) throws IOException {
        this.customers = customers;
        JsonObject catalog = JsonParser.parseString(Files.readString(DATA.resolve("catalog.json"))).getAsJsonObject();
        index(catalog, "products", products);
        index(catalog, "collections", collections);
        index(catalog, "videos", videos);
    }

    private static void index(JsonObject catalog, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : catalog.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
    }

    static void register(StandInServer server, TvCustomerApi customers) throws IOException {
        TvProductApi api = new TvProductApi(customers);
        for (String path : new String[]{"/products/", "/collections/", "/videos/"}) server.handle(path, api::answer);
        server.handle("/downloads/", api::download);
        server.handle("/player.valrebex.com/", exchange -> {
            exchange.getResponseHeaders().set("Location", base(exchange) + "/files/" + exchange.getRequestURI().getPath().substring("/player.valrebex.com/".length()));
            StandInServer.send(exchange, 302, "text/plain", "");
        });
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        JsonObject v = m.matches() && m.group(1).equals("videos") ? videos.get(Long.parseLong(m.group(2))) : null;
        if (v != null && v.has("status")) {
            StandInServer.send(exchange, v.get("status").getAsInt(), "application/json", "{\"message\":\"Not available\"}");
            return;
        }
        JsonObject customer = customers.signedIn(exchange);
        if (m.matches() && m.group(4) != null && m.group(4).startsWith("me/") && customer == null) {
            StandInServer.send(exchange, 401, "application/json", "{\"message\":\"Sign in first\"}");
            return;
        }
        JsonElement body = m.matches() ? route(m.group(1), Long.parseLong(m.group(2)), m.group(4), ContentApi.query(exchange.getRequestURI().getRawQuery()), base(exchange), customer) : null;
        if (body == null) StandInServer.send(exchange, 404, "application/json", "{\"message\":\"Not found\"}");
        else StandInServer.send(exchange, 200, "application/json", body.toString());
    }

    private JsonElement route(String kind, long id, String sub, Map<String, String> q, String base, JsonObject customer) {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(q.getOrDefault("per_page", "50"));
        if (kind.equals("videos") && sub == null) return videos.containsKey(id) ? video(videos.get(id), base) : null;
        if (kind.equals("collections")) {
            JsonObject c = collections.get(id);
            if (c == null) return null;
            if (sub == null) return collection(c, base);
            if (sub.equals("items")) return page(items(c.getAsJsonArray("items"), base), "items", page, perPage, base + "/collections/" + id + "/items");
            return null;
        }
        JsonObject p = products.get(id);
        if (p == null || sub == null) return null;
        if (sub.equals("collections")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement c : p.getAsJsonArray("collections")) rows.add(collection(collections.get(c.getAsLong()), base));
            return page(rows, "collections", page, perPage, base + "/products/" + id + "/collections");
        }
        if (sub.startsWith("me/")) return userList(customer, sub.substring(3), base, base + "/products/" + id + "/" + sub);
        if (sub.equals("search")) {
            boolean wantVideos = "video".equals(q.get("type"));
            String text = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : (wantVideos ? videos : collections).values()) {
                if (o.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) found.add(wantVideos ? video(o, base) : collection(o, base));
            }
            found.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            return page(found, wantVideos ? "videos" : "collections", page, perPage, base + "/products/" + id + "/search");
        }
        return null;
    }

    /** The signed-in customer's list of that name, from the customer's "lists" (empty when it has none). */
    private JsonObject userList(JsonObject customer, String name, String base, String self) {
        JsonObject lists = customer.has("lists") ? customer.getAsJsonObject("lists") : new JsonObject();
        JsonObject list = new JsonObject();
        list.add("items", page(items(lists.has(name) ? lists.getAsJsonArray(name) : new JsonArray(), base), "items", 1, 50, self));
        return list;
    }

    private static final Pattern DOWNLOAD = Pattern.compile("/downloads/(\\d+)/(master\\.m3u8|(\\d+)\\.m3u8|(\\d+)/\\d+\\.ts|en\\.vtt|license)");

    private void download(HttpExchange exchange) throws IOException {
        Matcher m = DOWNLOAD.matcher(exchange.getRequestURI().getPath());
        JsonObject v = m.matches() ? videos.get(Long.parseLong(m.group(1))) : null;
        if (v == null) {
            StandInServer.send(exchange, 404, "text/plain", "");
        } else if (m.group(2).equals("master.m3u8")) {
            StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000\n64000.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=256000\n256000.m3u8\n");
        } else if (m.group(3) != null) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
            for (int i = 0, n = v.has("segments") ? v.get("segments").getAsInt() : 3; i < n; i++) playlist.append("#EXTINF:2.0,\n").append(m.group(3)).append('/').append(i).append(".ts\n");
            StandInServer.send(exchange, 200, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString());
        } else if (m.group(4) != null) {
            try {
                Thread.sleep(v.has("download_delay_ms") ? v.get("download_delay_ms").getAsLong() : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Each segment is the variant's bitrate × 2 s / 8 bytes of zeros (64000 gives 16000
            // bytes), so players can only count these bytes. Real MPEG-TS data is 188-byte packets
            // that each begin with a 0x47 sync byte, and that is what a real player decodes.
            byte[] segment = new byte[Integer.parseInt(m.group(4)) * 2 / 8];
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            exchange.sendResponseHeaders(200, segment.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(segment);
            }
        } else if (m.group(2).equals("en.vtt")) {
            StandInServer.send(exchange, 200, "text/vtt", "WEBVTT\n\n00:00.000 --> 00:02.000\n" + v.get("name").getAsString() + "\n");
        } else {
            // The licence ignores the request body and answers fixed JSON for any video that
            // exists. A Widevine licence server instead takes the player's licence challenge and
            // answers with a binary licence.
            StandInServer.send(exchange, 200, "application/json", "{\"video_id\":" + m.group(1) + ",\"expires_in\":2592000}");
        }
    }

    private List<JsonObject> items(JsonArray refs, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement ref : refs) {
            String[] r = ref.getAsString().split("/");
            long id = Long.parseLong(r[1]);
            list.add(r[0].equals("video") ? video(videos.get(id), base) : collection(collections.get(id), base));
        }
        return list;
    }

    private static JsonObject page(List<JsonObject> all, String key, int page, int perPage, String self) {
        int from = Math.min(all.size(), (page - 1) * perPage), to = Math.min(all.size(), from + perPage);
        JsonArray items = new JsonArray();
        all.subList(from, to).forEach(items::add);
        JsonObject links = new JsonObject();
        links.add("self", link(self + "?page=" + page));
        if (to < all.size()) links.add("next", link(self + "?page=" + (page + 1)));
        JsonObject embedded = new JsonObject();
        embedded.add(key, items);
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        result.addProperty("total", all.size());
        result.add("_links", links);
        result.add("_embedded", embedded);
        return result;
    }

    private static JsonObject collection(JsonObject c, String base) {
        JsonObject o = common(c, "collection", base + "/collections/" + c.get("id").getAsLong(), base);
        o.addProperty("slug", c.get("slug").getAsString());
        o.addProperty("is_featured", c.has("is_featured") && c.get("is_featured").getAsBoolean());
        o.addProperty("items_count", c.getAsJsonArray("items").size());
        o.getAsJsonObject("_links").add("items", link(base + "/collections/" + c.get("id").getAsLong() + "/items"));
        return o;
    }

    private static JsonObject video(JsonObject v, String base) {
        JsonObject o = common(v, "video", base + "/videos/" + v.get("id").getAsLong(), base);
        o.addProperty("short_description", v.get("short_description").getAsString());
        JsonObject duration = new JsonObject();
        duration.addProperty("seconds", v.get("seconds").getAsLong());
        o.add("duration", duration);
        o.addProperty("is_live_stream", v.has("is_live_stream") && v.get("is_live_stream").getAsBoolean());
        if (v.has("live_status")) o.addProperty("live_status", v.get("live_status").getAsString());
        String downloads = base + "/downloads/" + v.get("id").getAsLong();
        JsonObject file = new JsonObject(), fileLinks = new JsonObject(), subtitle = new JsonObject(), subtitleLinks = new JsonObject();
        fileLinks.add("source", link(downloads + "/master.m3u8"));
        file.addProperty("format", "hls");
        file.add("_links", fileLinks);
        subtitle.addProperty("id", v.get("id").getAsLong() * 10 + 1);
        subtitle.addProperty("label", "English");
        subtitle.addProperty("language", "en");
        subtitleLinks.add("vtt", link(downloads + "/en.vtt"));
        subtitle.add("_links", subtitleLinks);
        JsonObject embedded = new JsonObject(), widevine = new JsonObject(), widevineLinks = new JsonObject(), drm = new JsonObject();
        embedded.add("files", new JsonArray());
        embedded.getAsJsonArray("files").add(file);
        embedded.add("subtitles", new JsonArray());
        embedded.getAsJsonArray("subtitles").add(subtitle);
        o.add("_embedded", embedded);
        widevineLinks.add("license", link(downloads + "/license"));
        widevine.add("_links", widevineLinks);
        drm.add("widevine", widevine);
        o.add("drm", drm);
        return o;
    }

    private static JsonObject common(JsonObject from, String type, String self, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", from.get("id").getAsLong());
        o.addProperty("name", from.get("name").getAsString());
        if (from.has("description")) o.addProperty("description", from.get("description").getAsString());
        JsonObject thumbnail = new JsonObject();
        String image = base + "/images/" + type + "-" + from.get("id").getAsLong() + ".png";
        for (String size : new String[]{"small", "medium", "large", "source"}) thumbnail.addProperty(size, image);
        o.add("thumbnail", thumbnail);
        JsonObject links = new JsonObject();
        links.add("self", link(self));
        o.add("_links", links);
        return o;
    }

    private static JsonObject link(String href) {
        JsonObject o = new JsonObject();
        o.addProperty("href", href);
        return o;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }
}
