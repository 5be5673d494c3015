// Stand-in for the wallpaper server (themecdn), which can't be had here. It lists the images
// of stubs/server/<f>/ and serves each one scaled: "large" to the device size, "thumb" small.
// From the project's root: java stubs/server/WallpaperServer.java PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WallpaperServer {
    private static final File FOLDERS = new File("stubs/server");
    private static final String THUMB_SIZE = "160x160";
    private static final String IMAGES = "/image/";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("wallpaper server on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/wallpapersv2.php", WallpaperServer::list);
        server.createContext(IMAGES, WallpaperServer::image);
        server.start();
        return server;
    }

    private static void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        File[] images = new File(FOLDERS, query.get("f")).listFiles((dir, name) -> name.endsWith(".png"));
        images = images == null ? new File[0] : images;
        Arrays.sort(images);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + IMAGES + query.get("f") + "/";
        StringBuilder wp = new StringBuilder();
        for (File image : images) {
            String url = base + image.getName() + "?size=";
            wp.append(wp.length() == 0 ? "" : ",").append("{\"large\":\"").append(url).append(query.get("ds"))
                    .append("\",\"thumb\":\"").append(url).append(THUMB_SIZE).append("\"}");
        }
        send(exchange, "application/json", ("{\"count\":" + images.length + ",\"wp\":[" + wp + "]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        String[] size = query(exchange).get("size").split("x");
        BufferedImage source = ImageIO.read(new File(FOLDERS, exchange.getRequestURI().getPath().substring(IMAGES.length())));
        BufferedImage scaled = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(source, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        // as a plain stream, so that a desktop JDK's URL.getContent() answers an InputStream as Android's does
        send(exchange, "application/octet-stream", png.toByteArray());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
