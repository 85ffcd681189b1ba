/*
 * Stand-in for the app's servers (the resource server res_server and the feedback form at
 * feedback_url). JDK only, run as a single source file:
 *
 *     java stubs/server/StubServer.java [port] [folder] [feedback file]
 *
 * (defaults 8765, stubs/server/files, target/feedback.log). On 127.0.0.1 it answers GET with the
 * files of the folder (the wallpaper list wallpapers.json, thumbnails, videos, images) and
 * records each POST to /feedback, its form fields one "name=value" a line, to the feedback file
 * and its output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/files").toAbsolutePath().normalize();
        Path feedback = Paths.get(args.length > 2 ? args[2] : "target/feedback.log").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())
                        && exchange.getRequestURI().getPath().equals("/feedback")) {
                    recordFeedback(exchange, feedback);
                } else {
                    serveFile(exchange, folder);
                }
            } catch (IOException e) {
                System.out.println("StubServer: " + e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + folder
                + ", feedback to " + feedback);
    }

    private static void serveFile(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            System.out.println("404 " + exchange.getRequestURI());
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        System.out.println("200 " + exchange.getRequestURI());
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void recordFeedback(HttpExchange exchange, Path feedback) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder record = new StringBuilder("feedback " + new Date() + "\n");
        for (String field : body.split("&")) {
            if (!field.isEmpty()) {
                String[] pair = field.split("=", 2);
                record.append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append('=')
                        .append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "")
                        .append('\n');
            }
        }
        System.out.print(record);
        Files.createDirectories(feedback.getParent());
        Files.write(feedback, record.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
