/*
 * Stand-in for the web, which these machines cannot reach: a small HTTP server that the JVM uses
 * as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT). It serves
 * ROOT/HOST/PATH from a folder, with the dot segments of PATH removed (/a/b/../c is /a/c), a
 * folder's index.html for a folder, as text/html, and 404 for anything else. Run:
 * java -cp target/caterbook.jar webstub.WebServer ROOT [PORT]; it prints the port it listens on
 * (a free one when PORT is 0 or missing).
 * Plain sockets rather than com.sun.net.httpserver, which refuses a proxy request for a bare host
 * ("GET http://host HTTP/1.1") as it has no path.
 */
package webstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebServer {

    /** Listens on localhost:port (a free port for 0) and answers in the background. */
    public static ServerSocket start(File root, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(root, client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        return server;
    }

    private static void serve(File root, Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            String host = null;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toLowerCase().startsWith("host:")) {
                    host = h.substring(5).trim().replaceFirst(":.*", "");
                }
            }
            URI uri = URI.create(request[1]).normalize();
            if (uri.getHost() != null) {
                host = uri.getHost();
            }
            File file = new File(new File(root, String.valueOf(host)), uri.getPath());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            OutputStream out = s.getOutputStream();
            if (host == null || !file.isFile()) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            }
            out.flush();
        } catch (RuntimeException | IOException e) {
            // a broken request gets no answer
        }
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getLocalPort());
        Thread.currentThread().join();
    }
}
