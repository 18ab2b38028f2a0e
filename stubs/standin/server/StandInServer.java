package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the translation service, which can't be had here. It runs on this machine's loopback
 * address only and answers the endpoints that the app and the translation kit call, in the shapes
 * their clients parse, computed from each request. It does not translate.
 *
 * Point the clients at it with the Java system property {@code translator.server}, e.g.
 * {@code -Dtranslator.server=http://127.0.0.1:8099}. Start it alone with
 * {@code mvn -q exec:java -Dexec.mainClass=standin.server.StandInServer -Dexec.args=8099} (after a build).
 */
public class StandInServer {

    public static final String SETTING = "translator.server";

    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // endpoints
        server.createContext("/v3/texts/translate", new KitEndpoints());
        server.createContext("/v3/contributions", new KitEndpoints());
        server.start();
    }

    /** The base URL, without a trailing slash, for the {@code translator.server} setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in server at " + server.url() + " (-D" + SETTING + "=" + server.url() + ")");
    }
}
