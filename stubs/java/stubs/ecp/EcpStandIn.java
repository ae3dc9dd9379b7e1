package stubs.ecp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the ECP (the regional MIS) that the settings' "Добавить врача" asks through
 * network.integration.ecp.Ecp: {@code GET /ecp/doctors?snils=<SNILS>} answers a JSON array of the
 * doctors of <folder>/doctors.json whose SNILS has the same digits (an empty array if none).
 * Run: {@code java -cp <test classes and classpath> stubs.ecp.EcpStandIn <host> <port> <folder>}.
 */
public class EcpStandIn implements AutoCloseable {
    private final HttpServer server;
    private final File doctorsFile;

    public EcpStandIn(File folder, String host, int port) throws IOException {
        this.doctorsFile = new File(folder, "doctors.json");
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/ecp/doctors", this::doctors);
        server.start();
    }

    private void doctors(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String snils = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("snils=")) {
                snils = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8).replaceAll("\\D", "");
            }
        }
        JSONArray found = new JSONArray();
        JSONArray all = new JSONArray(Files.readString(doctorsFile.toPath(), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) {
            JSONObject doctor = all.getJSONObject(i);
            if (!snils.isEmpty() && doctor.getString("snils").replaceAll("\\D", "").equals(snils)) {
                found.put(doctor);
            }
        }
        byte[] body = found.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new EcpStandIn(new File(args[2]), args[0], Integer.parseInt(args[1]));
        System.out.println("ECP stand-in on " + args[0] + ":" + args[1] + " serving " + new File(args[2], "doctors.json").getAbsolutePath());
    }
}
