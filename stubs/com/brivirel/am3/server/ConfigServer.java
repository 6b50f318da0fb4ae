// Stand-in for the in-app messages server (com.brivirel.am3): it serves the config of a data file
// that the user gives, packed as ConfigClient reads it (10 bytes, then a zip of the file,
// AES-encrypted with the app's secret), and it records the service posts (app and session starts,
// device info, statistics ...). The creatives' images are served from the data file's folder as
// <url>/files/<name>. Plain JDK only, so it also runs on its own:
//   java -cp target/classes com.brivirel.am3.server.ConfigServer <port> <secret> <config.json> [<server-data.json>]
// and the app is pointed at it with the system property am3.server=http://localhost:<port>.
package com.brivirel.am3.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {

    private final HttpServer server;
    private final SecretKeySpec key;
    private final File configFile;
    private final File serverDataFile;
    private final List<String> posts = new CopyOnWriteArrayList<>();

    /**
     * Port 0 takes a free port. The files are read on each request, so they may be edited while
     * the server runs. The server-data file (a JSON object, may be null) answers "serverData"
     * requests.
     */
    public ConfigServer(int port, String secret, File configFile, File serverDataFile) throws IOException {
        this.key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES");
        this.configFile = configFile;
        this.serverDataFile = serverDataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/uploads/content/live/", this::serveConfig);
        server.createContext("/frontend", this::servePost);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), args[1], new File(args[2]),
                args.length > 3 ? new File(args[3]) : null);
        System.out.println("serving " + server.getUrl());
    }

    /**
     * The value for the system property am3.server.
     */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * The decrypted service posts, oldest first: JSON objects that name their service.
     */
    public List<String> getPosts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        if (!configFile.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] junk = new byte[10];
            new SecureRandom().nextBytes(junk);
            packed.write(junk);
            try (ZipOutputStream zip = new ZipOutputStream(packed)) {
                zip.putNextEntry(new ZipEntry("config.json"));
                zip.write(Files.readAllBytes(configFile.toPath()));
                zip.closeEntry();
            }
            respond(exchange, crypt(Cipher.ENCRYPT_MODE, packed.toByteArray()));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(configFile.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            respond(exchange, Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private void servePost(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String post = new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
            posts.add(post);
            System.out.println("am3 post: " + post);
            String answer = "{\"am_error\":0";
            if (post.contains("\"serverData\"") && serverDataFile != null) {
                answer += ",\"am_data\":" + new String(Files.readAllBytes(serverDataFile.toPath()), StandardCharsets.UTF_8);
            }
            answer += "}";
            respond(exchange, Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, answer.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    /**
     * AES/ECB with PKCS#7 padding, which the JDK names PKCS5Padding for AES.
     */
    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
