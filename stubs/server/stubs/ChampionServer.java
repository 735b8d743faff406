/*
 * Replacement for the two servers that ChampionsService calls and that can't be reached here: the
 * champion data service (its versions list and champion lists) and the image server (each
 * champion's face under the current version and its loading splash). It serves the made-up
 * champions of stubs/server/champions.tsv over plain http on this machine, draws their images
 * itself, and answers 404 to any other path, version, region or key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ChampionServer {
    private static final Pattern CHAMPIONS = Pattern.compile("/api/lol/static-data/(na|br)/v1.2/champion");
    private static final Pattern FACE = Pattern.compile("/cdn/([^/]+)/img/champion/([^/]+)\\.png");
    private static final Pattern SPLASH = Pattern.compile("/cdn/img/champion/loading/([^/]+)_0\\.jpg");

    /** Each champion's row of the data file by its key: id, key, name, title na, title br. */
    private final Map<String, String[]> champions = new LinkedHashMap<>();
    private final HttpServer server;
    private volatile String version = "5.2.1";

    /**
     * Starts on a free port of 127.0.0.1 and points the app's settings at it.
     */
    public ChampionServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/champions.tsv"))) {
            if (!line.startsWith("#")) {
                String[] fields = line.split("\t");
                champions.put(fields[1], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("quiz.api.scheme", "http");
        System.setProperty("quiz.api.host", address);
        System.setProperty("quiz.image.host", address);
    }

    /** The current version: the first of the versions list, and the one faces are served under. */
    public void setVersion(String version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher champion = CHAMPIONS.matcher(path);
        Matcher face = FACE.matcher(path);
        Matcher splash = SPLASH.matcher(path);
        if (path.equals("/api/lol/static-data/br/v1.2/versions")) {
            send(exchange, "application/json", ("[\"" + version + "\",\"5.1.1\"]").getBytes(StandardCharsets.UTF_8));
        } else if (champion.matches()) {
            int title = champion.group(1).equals("na") ? 3 : 4;
            StringBuilder data = new StringBuilder();
            for (String[] fields : champions.values()) {
                data.append(data.length() == 0 ? "" : ",").append(String.format(
                        "\"%2$s\":{\"id\":%1$s,\"key\":\"%2$s\",\"name\":\"%3$s\",\"title\":\"%4$s\"}",
                        fields[0], fields[1], fields[2], fields[title]));
            }
            String json = "{\"type\":\"champion\",\"version\":\"" + version + "\",\"data\":{" + data + "}}";
            send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (face.matches() && face.group(1).equals(version) && champions.containsKey(face.group(2))) {
            send(exchange, "image/png", image("png", 120, 120, face.group(2) + version));
        } else if (splash.matches() && champions.containsKey(splash.group(1))) {
            send(exchange, "image/jpeg", image("jpg", 308, 560, splash.group(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** A solid image whose colour follows the seed, so that each champion and version differ. */
    private static byte[] image(String format, int width, int height, String seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Unlike the image server, which returns each champion's artwork, every picture here is
        // one flat colour; its hue is the low eight bits of the seed's hash over 255, so only 256
        // hues exist and two seeds can share one.
        int colour = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
