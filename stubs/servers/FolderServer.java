/*
 * Stand-in for the app's own servers (launch-data API, update APK host, release API), which can't
 * be had here. An HTTPS server on 127.0.0.1 that answers GET https://HOST/PATH?QUERY with the file
 * FOLDER/HOST/PATH (query ignored), or 404. Its certificate, made by the JDK's keytool, names each
 * HOST folder there at the start. It makes itself the JVM's HTTPS proxy and only trusted server, so
 * the app reaches it through its own URLs. Like a device with the app's target SDK, it has no
 * cleartext HTTP.
 */
package servers;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FolderServer {
    public static HttpsServer serve(File folder) throws Exception {
        File keys = new File(Files.createTempDirectory("stand").toFile(), "keys.p12");
        String hosts = Arrays.stream(folder.listFiles(File::isDirectory)).map(f -> "dns:" + f.getName()).collect(Collectors.joining(","));
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=stand-in",
                "-ext", "SAN=" + hosts, "-keystore", keys.getPath(), "-storepass", "stand-in").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance(keys, "stand-in".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "stand-in".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        tls.createSSLEngine(); // sets up the JDK's TLS before Robolectric puts Conscrypt first, which lacks some curves

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            File file = new File(folder, host + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> tunnel(proxy, server.getAddress().getPort())).start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        return server;
    }

    /** Answers each CONNECT, whatever host it names, with a tunnel to the HTTPS server. */
    private static void tunnel(ServerSocket proxy, int port) {
        while (true) {
            try {
                Socket client = proxy.accept();
                Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
                InputStream in = client.getInputStream();
                for (int crlf = 0, c; crlf < 4 && (c = in.read()) >= 0; ) {
                    crlf = c == '\r' || c == '\n' ? crlf + 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                new Thread(() -> copy(client, server)).start();
                new Thread(() -> copy(server, client)).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed
        }
    }
}
