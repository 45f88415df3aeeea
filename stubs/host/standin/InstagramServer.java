// Stand-in for Instagram's server, which can't be reached here. It serves the posts and media kept in
// a folder that it is given:
//   p/<code>.json        a public post, answered to /p/<code>/?__a=1
//   private/<code>.json  a private post, answered only to a request whose Cookie holds a sessionid,
//                        refused with 403 otherwise
//   media/<path>         the bytes of /media/<path>
// In a post's JSON, ${host} stands for the host and port that the request used, so media URLs point
// back at this server. An unknown post or file gets 404. It listens on this machine only.
// Start: java stubs/host/standin/InstagramServer.java FOLDER [PORT]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class InstagramServer {
    private final HttpServer server;

    public InstagramServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        // Only the path is read, so ?__a=1, any other query or none at all gets the same JSON;
        // Instagram answers a bare post link with its web page instead.
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/p/")) {
            String code = path.substring(3).replace("/", "");
            File post = new File(folder, "p/" + code + ".json");
            File hidden = new File(folder, "private/" + code + ".json");
            if (!post.isFile() && hidden.isFile()) {
                // Any cookie named sessionid passes, whatever its value; Instagram accepts only a
                // live session.
                if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
                    send(exchange, 403, new byte[0]);
                    return;
                }
                post = hidden;
            }
            if (!post.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            String json = new String(Files.readAllBytes(post.toPath()), StandardCharsets.UTF_8)
                    .replace("${host}", exchange.getRequestHeaders().getFirst("Host"));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        } else {
            File media = new File(folder, path);
            if (path.startsWith("/media/") && media.isFile()) {
                send(exchange, 200, Files.readAllBytes(media.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    private static boolean hasSession(String cookie) {
        if (cookie == null) {
            return false;
        }
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sessionid=")) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        InstagramServer server = new InstagramServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " on port " + server.port());
    }
}
