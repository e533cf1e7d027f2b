// Stand-in for the analytics server, which can't be had here: an HTTP server on loopback that
// takes the uploaded JSON arrays of events, keeps and prints the events, and answers 200, or 400
// for a body that is not a JSON array.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Collector {
    private final HttpServer mServer;
    private final List<String> mEvents = new ArrayList<>();

    /** Listens on the host and port of the upload URL. */
    public Collector(String uploadUrl) throws IOException {
        URI uri = URI.create(uploadUrl);
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext(uri.getPath(), this::handle);
        mServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        try {
            JSONArray events = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < events.length(); i++) {
                System.out.println("collector received: " + events.get(i));
                synchronized (mEvents) {
                    mEvents.add(events.get(i).toString());
                }
            }
        } catch (JSONException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public List<String> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
