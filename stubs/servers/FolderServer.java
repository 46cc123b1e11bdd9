/*
 * Stand-in for the app's own servers (launch-data API, update APK host, release API), which can't
 * be had here. An HTTP server on 127.0.0.1 that answers GET http://HOST/PATH?QUERY with the file
 * FOLDER/HOST/PATH (query ignored), or 404. It makes itself the JVM's HTTP proxy, so the app
 * reaches it through its own URLs.
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FolderServer {
    public static HttpServer serve(File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File file = new File(folder, uri.getHost() + uri.getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
