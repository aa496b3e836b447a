package cellservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cell-location service that the app asks (R.string.gsm_lookup_url), which can't
 * be had here. A small HTTP server on this machine's loopback: GET /cell?mcc=&mnc=&lac=&cid=
 * answers "latitude,longitude,range" (range in whole metres) from a CSV file whose lines are
 * "mcc,mnc,lac,cid,latitude,longitude,range", and 404 "not found" for a cell the file lacks.
 * Run: java -cp target/classes cellservice.CellServer cells.csv [port, 18085 by default]
 */
public class CellServer {

    public static HttpServer start(File csv, int port) throws IOException {
        final Map<String, String> cells = new HashMap<>();
        for (String line : Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split(",");
            if (fields.length == 7)
                cells.put(fields[0] + "," + fields[1] + "," + fields[2] + "," + fields[3],
                        fields[4] + "," + fields[5] + "," + fields[6]);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cell", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String rawQuery = exchange.getRequestURI().getRawQuery();
                for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    if (nameValue.length == 2)
                        query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
                String answer = cells.get(query.get("mcc") + "," + query.get("mnc") + ","
                        + query.get("lac") + "," + query.get("cid"));
                byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18085);
    }
}
