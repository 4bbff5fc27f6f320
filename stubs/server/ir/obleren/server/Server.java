// Stands in for the app's PHP backend: starts the in-process replacement on a loopback port.
package ir.obleren.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class Server {

    public static final String URL_PROPERTY = "obleren.server.url";

    private static String url;
    private static Store store;
    private static volatile Api api;

    private Server() {
    }

    /**
     * Starts the server once (per class loader) on an ephemeral loopback port, points the app's
     * server-address setting at it and returns the base URL, ending in /fitness/.
     */
    public static synchronized String start() {
        if (url == null) {
            try {
                // Without it every answer waits for a delayed ACK (about 40 ms a request).
                if (System.getProperty("sun.net.httpserver.nodelay") == null) {
                    System.setProperty("sun.net.httpserver.nodelay", "true");
                }
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                reset();
                http.createContext("/fitness/", exchange -> api.handle(exchange));
                // The dispatcher thread takes the daemon flag of the thread that starts it, so it never keeps the JVM up.
                Thread starter = new Thread(http::start, "server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                url = "http://127.0.0.1:" + http.getAddress().getPort() + "/fitness/";
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("server replacement did not start", e);
            }
        }
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** The live data, for tests (e.g. to give a test user a subscription). */
    public static synchronized Store store() {
        start();
        return store;
    }

    /** Puts the seed data back, for tests that changed the state. */
    public static synchronized void reset() {
        store = Store.load();
        api = new Api(store);
    }
}
