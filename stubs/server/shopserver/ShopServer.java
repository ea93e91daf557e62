// Stands in for the shop's server: HTTP front (POST api/v1/..., the game page, images) over the in-memory Shop.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenleren.interestingsale.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Every POST under /api/v1/ goes to {@link Shop#call}; the reply is always HTTP 200 with a JSON
 * body. GET serves the stand-in game page, other *.html pages and a grey PNG for every image.
 */
public class ShopServer {

    private static final String GAME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>猜拳游戏</title></head>"
            + "<body><h1>猜拳游戏</h1><p>本页代替商城服务器上的猜拳游戏页面，游戏本身不在本地重建。</p></body></html>";
    private static final String WEB_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动页面</title></head>"
            + "<body><h1>活动页面</h1><p>本页代替商城服务器上的活动页面：%s</p></body></html>";
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mN4RyJgGNUwqmH4agAAkxvKH09ekeIAAAAASUVORK5CYII=");

    private final HttpServer http;
    private final Shop shop;

    private ShopServer(HttpServer http, Shop shop) {
        this.http = http;
        this.shop = shop;
    }

    /** Starts on the port of AppConfig.baseUrl. */
    public static ShopServer start() {
        return start(URI.create(AppConfig.baseUrl).getPort());
    }

    public static ShopServer start(int port) {
        try {
            final Shop shop = new Shop("http://127.0.0.1:" + port + "/");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", exchange -> serve(shop, exchange));
            http.start();
            return new ShopServer(http, shop);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The verification code waiting for this mobile (null once used for a login or never asked for). */
    public String lastCode(String mobile) {
        return shop.lastCode(mobile);
    }

    /** Stands in for the payment notice of WeChat Pay: unpaid order 10 becomes 20. */
    public void pay(int orderId) {
        shop.pay(orderId);
    }

    /** Stands in for the shop shipping a paid order: 20 becomes 30. */
    public void ship(int orderId) {
        shop.ship(orderId);
    }

    /** Runs the server alone: optional argument = port (default: the port of AppConfig.baseUrl). */
    public static void main(String[] args) throws InterruptedException {
        ShopServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("shop server listening on " + server.http.getAddress());
        Thread.currentThread().join();
    }

    private static void serve(Shop shop, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/v1/")) {
            String reply = shop.call(path.substring("/api/v1/".length()), read(exchange.getRequestBody()));
            send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/game/roshambo/index.html")) {
            send(exchange, 200, "text/html; charset=utf-8", GAME_PAGE.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".html")) {
            send(exchange, 200, "text/html; charset=utf-8", String.format(WEB_PAGE, path).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", IMAGE);
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
