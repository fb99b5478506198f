// Stand-in for the ad service that the home screen asks for more apps (a server not rebuilt here):
// a small HTTP server on 127.0.0.1 that answers HttpServiceHandler's POST with the apps of a file.
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class AdService {

    /**
     * Serves the apps of appsFile (a JSON array of {id, nm, ic}) under the given cache number, and the
     * icon.png beside it as every app's icon. Returns the server's address, host:port.
     */
    public static String start(String appsFile, final int cache) throws IOException {
        Path path = Paths.get(appsFile);
        final String apps = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        final byte[] icon = Files.readAllBytes(path.resolveSibling("icon.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String address = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/mobile_application/adService/ad/v1.0/script/get.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = Arrays.asList(form.split("&")).contains("cache=" + cache) ? "{\"success\":0}"
                    : "{\"success\":1,\"cache\":" + cache + ",\"url\":\"http://" + address + "/icons/\",\"apps\":" + apps + "}";
            send(exchange, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> send(exchange, "image/png", icon));
        server.start();
        return address;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
