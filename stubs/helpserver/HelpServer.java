// Stand-in for the help and house-ad server. It serves the files of a folder that the user gives
// (help pages and their images, the house-ad and badge configs) with an ETag each, and answers 304
// when the If-None-Match of a GET or HEAD request still matches.
// Run: java -cp target/classes helpserver.HelpServer <port> <folder>
package helpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class HelpServer {

    /**
     * @param port 0 for any free port
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                CRC32 crc = new CRC32();
                crc.update(body);
                String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + body.length + "\"";
                exchange.getResponseHeaders().set("ETag", etag);
                if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    exchange.sendResponseHeaders(304, -1);
                } else {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                    boolean head = "HEAD".equals(exchange.getRequestMethod());
                    exchange.sendResponseHeaders(200, head ? -1 : body.length);
                    if (!head) {
                        exchange.getResponseBody().write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args[1]));
        System.out.println("Serving " + args[1] + " at http://localhost:" + port + "/");
    }
}
