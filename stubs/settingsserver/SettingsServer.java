// Stand-in for the app's remote settings server (remote.AppSettingsLoader). It answers every GET
// with the settings file that the user gives, as JSON; settings.json beside it is an example.
// Run: java -cp target/classes settingsserver.SettingsServer <port> <settings file>
// and start the app with -Dsettings.server.url=http://localhost:<port>
package settingsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SettingsServer {

    /**
     * @param port 0 for any free port
     */
    public static HttpServer start(int port, final File settings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!settings.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(settings.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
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
