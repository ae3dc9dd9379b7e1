package stubs.smart;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the real-time monitoring ("smart") server that the expert workstation reaches at
 * SmartServerPort of a server's ini. One port serves HTTP and websockets (MockWebServer):
 * ws /monitoring/queue?ExpertAuth=..    START, DATA, EVENT, STOP of every running recording;
 * ws /monitoring/portion?id=..&ExpertAuth=..  the study's new packs (code 0), events (code 2),
 *                                       then STOP (code 1);
 * GET /monitoring?id=..&ExpertAuth=..   the study recorded so far as a zip.
 * ExpertAuth is Base64("expertId:password"), checked against the experts of the CGM server
 * stand-in: the password in {experts folder}/{expertId}.properties (stubs/data/cgm/experts).
 * Recordings: one folder per study id in the data folder, a finished Holter study (hol.dta,
 * tmhn.dta, h_Posl.dta, split into equal packs) plus recording.json (patient, per-pack values,
 * events). advance() moves every recording one pack on; after its last pack a recording stops and
 * starts again on the next advance.
 */
public class SmartServer {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private final MockWebServer server = new MockWebServer();
    private final File expertsDir;
    private final Map<String, Recording> recordings = new TreeMap<>();
    private final List<WebSocket> queues = new ArrayList<>();
    private final Map<WebSocket, Recording> studySockets = new HashMap<>();

    static class Recording {
        String id;
        File dir;
        JSONObject json;
        int packs;
        int pos;          // packs recorded so far
        boolean running = true;
        long started = System.currentTimeMillis();
    }

    public SmartServer(File dataDir, File expertsDir) throws IOException {
        this.expertsDir = expertsDir;
        for (File dir : Objects.requireNonNull(dataDir.listFiles(f -> new File(f, "recording.json").isFile()))) {
            Recording r = new Recording();
            r.id = dir.getName();
            r.dir = dir;
            r.json = new JSONObject(Files.readString(new File(dir, "recording.json").toPath()));
            r.packs = r.json.getJSONArray("packs").length();
            recordings.put(r.id, r);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return SmartServer.this.dispatch(request);
            }
        });
    }

    public void start(InetAddress address, int port) throws IOException {
        server.start(address, port);
    }

    public int getPort() {
        return server.getPort();
    }

    public void close() throws IOException {
        server.shutdown();
    }

    /** The raw query value: ExpertAuth is Base64 and reaches us without URL-encoding ('+' stays '+'). */
    private static String param(String path, String name) {
        int q = path.indexOf('?');
        if (q < 0) return null;
        for (String kv : path.substring(q + 1).split("&")) {
            if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        }
        return null;
    }

    private boolean authorized(String expertAuth) {
        try {
            String[] idPassword = new String(Base64.getDecoder().decode(expertAuth), StandardCharsets.UTF_8).split(":", 2);
            Properties expert = new Properties();
            try (Reader in = Files.newBufferedReader(new File(expertsDir, idPassword[0] + ".properties").toPath())) {
                expert.load(in);
            }
            return idPassword[1].equals(expert.getProperty("password"));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String endpoint = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        if (!authorized(param(path, "ExpertAuth"))) {
            return new MockResponse().setResponseCode(401);
        }
        if (endpoint.equals("/monitoring/queue")) {
            return new MockResponse().withWebSocketUpgrade(new Listener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    synchronized (SmartServer.this) {
                        queues.add(ws);
                        for (Recording r : recordings.values()) {
                            if (r.running) {
                                ws.send(queueMessage(r, 0));
                                if (r.pos > 0) ws.send(queueMessage(r, 1));
                            }
                        }
                    }
                }
            });
        }
        Recording r = recordings.get(param(path, "id"));
        if (r == null) {
            return new MockResponse().setResponseCode(404);
        }
        if (endpoint.equals("/monitoring") && request.getMethod().equals("GET")) {
            try {
                return new MockResponse().setBody(new Buffer().write(zip(r)));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        if (endpoint.equals("/monitoring/portion")) {
            return new MockResponse().withWebSocketUpgrade(new Listener() {
                @Override
                public void onOpen(WebSocket ws, Response response) {
                    synchronized (SmartServer.this) {
                        if (!r.running) {
                            ws.send("{\"code\":1,\"data\":{}}");
                            return;
                        }
                        studySockets.put(ws, r);
                        for (Object e : r.json.getJSONArray("events")) {
                            if (((JSONObject) e).getInt("pack") < r.pos) ws.send(eventMessage(r, (JSONObject) e, 2, false));
                        }
                    }
                }
            });
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Moves every recording one pack on and tells the connected clients. */
    public synchronized void advance() {
        for (Recording r : recordings.values()) {
            if (!r.running) {
                r.running = true;
                r.pos = 0;
                r.started = System.currentTimeMillis();
                queues.forEach(ws -> ws.send(queueMessage(r, 0)));
                continue;
            }
            int pack = r.pos++;
            queues.forEach(ws -> ws.send(queueMessage(r, 1)));
            String packMessage = packMessage(r, pack);
            studySockets.forEach((ws, sr) -> { if (sr == r) ws.send(packMessage); });
            for (Object e : r.json.getJSONArray("events")) {
                if (((JSONObject) e).getInt("pack") == pack) {
                    queues.forEach(ws -> ws.send(eventMessage(r, (JSONObject) e, 3, true)));
                    studySockets.forEach((ws, sr) -> { if (sr == r) ws.send(eventMessage(r, (JSONObject) e, 2, false)); });
                }
            }
            if (r.pos == r.packs) {
                r.running = false;
                queues.forEach(ws -> ws.send(new JSONObject().put("code", 2).put("data", new JSONObject().put("id", r.id)).toString()));
                studySockets.forEach((ws, sr) -> { if (sr == r) ws.send("{\"code\":1,\"data\":{}}"); });
            }
        }
    }

    /** START (0) or DATA (1): the patient, the values of the last pack and the seconds recorded. */
    private String queueMessage(Recording r, int code) {
        JSONObject data = new JSONObject(r.json, "surname", "name", "patronymic", "birthYear", "deviceNum");
        JSONObject values = r.json.getJSONArray("packs").getJSONObject(Math.max(r.pos - 1, 0));
        values.keySet().forEach(k -> data.put(k, values.get(k)));
        data.put("id", r.id).put("recordLen", (long) r.pos * r.json.getInt("packSeconds"));
        return new JSONObject().put("code", code).put("data", data).toString();
    }

    private String eventMessage(Recording r, JSONObject e, int code, boolean withId) {
        long at = r.started + 1000L * (e.getInt("pack") + 1) * r.json.getInt("packSeconds");
        JSONObject data = new JSONObject().put("event", e.getInt("event")).put("dateTime", DATE_FORMAT.format(new Date(at)));
        if (withId) data.put("id", r.id);
        return new JSONObject().put("code", code).put("data", data).toString();
    }

    private byte[] slice(Recording r, String file, int from, int to) throws IOException {
        byte[] all = Files.readAllBytes(new File(r.dir, file).toPath());
        int size = all.length / r.packs;
        return Arrays.copyOfRange(all, from * size, to * size);
    }

    private String packMessage(Recording r, int pack) {
        try {
            JSONObject data = new JSONObject().put("packNumber", pack)
                    .put("ecgData", Base64.getEncoder().encodeToString(slice(r, "tmhn.dta", pack, pack + 1)))
                    .put("progressionData", Base64.getEncoder().encodeToString(slice(r, "h_Posl.dta", pack, pack + 1)));
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The study as recorded so far: its files, the ECG and progression data cut at the current pack. */
    private byte[] zip(Recording r) throws IOException {
        int pos = r.running ? r.pos : r.packs;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : Objects.requireNonNull(r.dir.listFiles(File::isFile))) {
                if (f.getName().equals("recording.json")) continue;
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (f.getName().equals("tmhn.dta") || f.getName().equals("h_Posl.dta")) {
                    bytes = slice(r, f.getName(), 0, pos);
                } else if (f.getName().equals("hol.dta")) {
                    bytes[4] = (byte) pos;
                    bytes[5] = (byte) (pos >> 8);
                }
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Pings and other client texts are ignored; a client close is echoed with its own code. */
    private class Listener extends WebSocketListener {
        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            forget(ws);
            ws.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            forget(ws);
        }

        private void forget(WebSocket ws) {
            synchronized (SmartServer.this) {
                queues.remove(ws);
                studySockets.remove(ws);
            }
        }
    }

    /** args: [port (8080)] [data folder (stubs/data/smart)] [seconds per pack (30)] [experts folder (stubs/data/cgm/experts)] [host (127.0.0.1)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/smart");
        long seconds = args.length > 2 ? Long.parseLong(args[2]) : 30;
        File experts = new File(args.length > 3 ? args[3] : "stubs/data/cgm/experts");
        SmartServer s = new SmartServer(data, experts);
        String host = args.length > 4 ? args[4] : "127.0.0.1";
        s.start(InetAddress.getByName(host), port);
        System.out.println("smart server stand-in on " + host + ":" + s.getPort() + ", recordings " + s.recordings.keySet());
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                s.advance();
            }
        }, seconds * 1000, seconds * 1000);
    }
}
