// Stand-in server: replaces, on this machine, the servers the app talks to (phone settings, account and
// search APIs, the content delivery API, the TV product, sign-in, subscription and support backends).
// It listens on 127.0.0.1 only, on the port given by the system property "standin.port" (0 or unset:
// any free port), keeps its state while it runs, and answers from the data files in stubs/server/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInServer {
    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on the port that "standin.port" names (any free port when unset). */
    public static StandInServer start() throws IOException {
        int port = Integer.getInteger("standin.port", 0);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(server);
        standIn.handle("/settings.json", new SettingsApi(standIn.url()));
        AccountApi accounts = new AccountApi();
        standIn.handle("/v1/", accounts);
        standIn.handle("/editions/sign-up", accounts);
        ContentApi content = new ContentApi();
        standIn.handle("/spaces/", content);
        standIn.handle("/search/", new SearchApi(content));
        TvProductApi.register(standIn, TvCustomerApi.register(standIn));
        standIn.handle("/images/", new ImagesApi());
        standIn.handle("/media/", new MediaApi());
        standIn.handle("/ads/", new AdsApi());
        standIn.handle("/api/v2/requests.json", new SupportApi());
        server.start();
        return standIn;
    }

    /** Base URL of this server, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds the handler that answers the requests under the given path. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start();
        System.out.println("stand-in server at " + standIn.url());
    }
}
