package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the collect and upload servers (not reachable here), reached as the HTTP proxy of
 * collect.example and upload.example: it logs each collect request, stores each uploaded file and
 * answers with the URL at which it serves that file back.
 */
public class StandInServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = new byte[0];
        int code = 200;
        if (uri.getPath().equals("/collect.gif")) {
            String data = method.equals("GET") ? uri.getRawQuery() : new String(body, StandardCharsets.UTF_8);
            System.out.println("collect server: " + method + " " + data);
        } else if (uri.getPath().equals("/upload") && method.equals("POST")) {
            String name = "/files/" + (files.size() + 1);
            files.put(name, filePart(body, exchange.getRequestHeaders().getFirst("Content-Type")));
            answer = ("http://" + exchange.getRequestHeaders().getFirst("Host") + name).getBytes(StandardCharsets.UTF_8);
            System.out.println("upload server: stored " + files.get(name).length + " bytes at " + name);
        } else if (files.containsKey(uri.getPath())) {
            answer = files.get(uri.getPath());
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // The content of the first part of a multipart/form-data body.
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return Arrays.copyOfRange(body, start, end);
    }
}
