/*
 * Stand-in for the app store's details server, which can't be had here. It runs beside the app on
 * loopback and answers the app's details request (POST with the package in "ids") from a plain
 * data file, laid out as PlayMarketApi.getAppDetails reads it. A package that is not in the file
 * gets an answer without details, so the app treats it as a side-store app.
 *
 * Data file: one app a line, tab-separated: package, category, stars, votes, current version,
 * update date ("MMMM d, yyyy"), size, then one column per what's-new line. Lines starting with #
 * are comments. The file is read again for every request.
 *
 * Start: java stubs/store/store/StoreServer.java PORT DATA_FILE
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StoreServer {

    public static final String PATH = "/store/xhr/getdoc";

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one) until stopped.
     */
    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ids = "";
            for (String param : body.split("&")) {
                String[] pair = param.split("=", 2);
                if (pair.length == 2 && pair[0].equals("ids")) {
                    ids = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
            byte[] answer = (")]}'\n" + answer(ids, data)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    static String answer(String apkPackage, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 7 || !f[0].equals(apkPackage)) {
                continue;
            }
            StringBuilder whatsNew = new StringBuilder();
            for (int i = 7; i < f.length; i++) {
                whatsNew.append(i > 7 ? "," : "").append(quote(f[i]));
            }
            StringBuilder doc = new StringBuilder("[").append(quote(f[0]));
            for (int i = 1; i < 14; i++) {
                doc.append(",null");
            }
            doc.append(",[[").append(quote(f[1])).append(",").append(quote("/store/apps/category/" + f[1])).append("]]")
                    .append(",null,").append(Double.parseDouble(f[2])).append(",").append(Integer.parseInt(f[3]))
                    .append(",{").append(quote(f[0])).append(":[null,null,").append(quote(f[5]))
                    .append(",null,").append(quote(f[6])).append(",null,null,").append(quote(f[4]))
                    .append(",null,null,null,[").append(whatsNew).append("]]}]");
            return "[[\"getdoc\",\"ok\",[" + doc + "]]]";
        }
        return "[[\"getdoc\",\"none\"]]";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Store stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
