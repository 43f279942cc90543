package me.onehome.map.reactnative;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an HTTP server on this machine answering every request with a set status and body. */
public class TestServer implements AutoCloseable {
    /**
     * The handler thread appends while the test thread reads, which is why a copy-on-write list is
     * used.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Volatile, so the handler thread sees status and body written by the test thread.
     */
    public volatile int status = 200;
    public volatile String body = "";

    public TestServer() throws IOException {
        // Port 0 asks the OS for a free port; url() reads the chosen port back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            String query = exchange.getRequestURI().getRawQuery();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // The raw query is recorded when there is one; otherwise the body is used, read as
            // ISO-8859-1 so each byte becomes one char.
            String text = query != null ? query : in.toString("ISO-8859-1");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + (type != null && type.startsWith("multipart") ? text : URLDecoder.decode(text, "UTF-8")));
            byte[] out = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count of the body, not its char count.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
