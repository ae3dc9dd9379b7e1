package stubs.cgm;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the CGM server of the telemedicine network (the server the expert workstation logs
 * in to and that devices send their studies to), written from the client code: ClientWorker and
 * ServerApi. It listens on an expert port (ExpertSession) and an items port (ItemsSession; 5002
 * is also the port of the -4 expert-data sync) and a device port (DeviceSession, ServerApi's device
 * calls), on its host and on every other address of this machine that an expert or device has moved to.
 *
 * Data folder (UTF-8 .properties files):
 * <pre>
 * experts/&lt;id&gt;.properties     login, password, zone, description, phone, role[, movedTo=&lt;address&gt;]
 * senders/&lt;id&gt;.properties     name, zone, description, phone, role, skype[, login, password, movedTo: a device]
 * patients/&lt;objectId&gt;.properties  name, birthDate (dd.MM.yyyy), gender, address
 * billing/&lt;login&gt;.properties  password, expert (id), siteUserId, fam, name, pname
 * studies/&lt;id&gt;/study.properties  expert, sender, objectId, type (0 ECG, 1/9/11 Holter, 2 BP, 5 Holter+BP),
 *                               processType, priority, registered (ddMMyyHHmmss)
 * studies/&lt;id&gt;/study.zip       what commands 14 and 17 serve
 * studies/&lt;id&gt;/received/       what experts sent back (written by the server)
 * updates/&lt;path&gt;               files of command 51, e.g. M30_CONSULTANT_LINUX_64/release.json
 * </pre>
 * Billing accounts are never active on start: only activateBilling switches one on.
 */
public class CgmServer {
    final CgmStore store;
    private final String host;
    private int expertPort;
    private int itemsPort;
    private int devicePort;
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    /** Port 0 takes a free port (see getExpertPort/getItemsPort); the -4 sync needs items port 5002. */
    public CgmServer(File dataDir, String host, int expertPort, int itemsPort) {
        this.store = new CgmStore(dataDir);
        this.host = host;
        this.expertPort = expertPort;
        this.itemsPort = itemsPort;
    }

    public synchronized void start() throws IOException {
        stopped = false;
        store.load();
        Set<String> addresses = new LinkedHashSet<>();
        addresses.add(host);
        addresses.addAll(store.movedAddresses());
        for (String address : addresses) {
            expertPort = listen(address, expertPort, socket -> new ExpertSession(this, socket));
            itemsPort = listen(address, itemsPort, socket -> new ItemsSession(this, socket));
            devicePort = listen(address, devicePort, socket -> new DeviceSession(this, socket));
        }
    }

    public synchronized void stop() {
        stopped = true;
        for (ServerSocket listener : listeners) {
            try {
                listener.close();
            } catch (IOException ignored) {
            }
        }
        listeners.clear();
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
    }

    public int getExpertPort() {
        return expertPort;
    }

    public int getItemsPort() {
        return itemsPort;
    }

    /** The port of devices (ServerApi's device calls, DeviceSession); 0 (the default) takes a free port. */
    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    boolean isStopped() {
        return stopped;
    }

    /** Switches the billing account on: the billing check then answers "active". */
    public void activateBilling(String billingLogin) {
        store.activeBilling.add(billingLogin);
    }

    /**
     * Puts a study into the expert's queue (as a device send does) and returns its measurement id;
     * a logged-in expert gets it at once. type: 0 ECG (zip for command 17), 1/9/11 Holter, 2 BP,
     * 5 Holter+BP (zip for command 14).
     */
    public int addStudy(String expertId, String senderId, int objectId, int type, File zip) throws IOException {
        return store.addStudy(expertId, senderId, objectId, type, 0, 0,
                new SimpleDateFormat("ddMMyyHHmmss").format(new Date()), Files.readAllBytes(zip.toPath())).id;
    }

    /** As above, from the first sender and the first patient of the data folder. */
    public int addStudy(String expertId, int type, File zip) throws IOException {
        return addStudy(expertId, store.ids("senders")[0], Integer.parseInt(store.ids("patients")[0]), type, zip);
    }

    /** waiting, delivered, arrived (19), taken (15), finished (7) or cancelled (50); null if unknown. */
    public String state(int measurementId) {
        CgmStore.Study study = store.study(measurementId);
        return study == null ? null : CgmStore.STATES[study.state];
    }

    /** The archive of the last conclusion (items 32/64), or null. */
    public byte[] conclusion(int measurementId) throws IOException {
        return store.received(measurementId, "conclusion.zip");
    }

    /** The text of the last decision (items 15/63), or null. */
    public String decision(int measurementId) throws IOException {
        return text(store.received(measurementId, "decision.txt"));
    }

    /** The files last attached (items 66), or null. */
    public byte[] files(int measurementId) throws IOException {
        return store.received(measurementId, "files.bin");
    }

    /** The result code of the finish message (expert port 7), or null if the study was not finished. */
    public Integer finishResult(int measurementId) throws IOException {
        byte[] finish = store.received(measurementId, "finish.properties");
        return finish == null ? null : Integer.valueOf(props(finish).getProperty("result"));
    }

    public boolean cancelled(int measurementId) throws IOException {
        return store.received(measurementId, "cancel") != null;
    }

    /** Puts a file where command 51 finds it, e.g. "M30_CONSULTANT_LINUX_64/release.json". */
    public void putUpdateFile(String path, byte[] data) throws IOException {
        File file = new File(store.dir, "updates/" + path);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), data);
    }

    /** A finish message: -5 passes the study on to the expert named in data, any other result closes it. */
    void finish(CgmStore.Study study, int result, byte[] data) throws IOException {
        String text = new String(data, Wire.CP1251);
        synchronized (study) {
            if (result == -5 && store.expert(text.trim()) != null) {
                study.props.setProperty("expert", text.trim());
                store.save(study);
                study.holder = null;
                study.state = 0;
                return;
            }
            Properties finish = new Properties();
            finish.setProperty("result", String.valueOf(result));
            finish.setProperty("data", text);
            CgmStore.write(new File(study.dir, "received/finish.properties"), finish);
            if (study.state < 4) {
                study.state = 4;
            }
        }
    }

    private int listen(String address, int port, Function<Socket, Runnable> session) throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        listeners.add(listener);
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    sockets.add(socket);
                    Thread worker = new Thread(() -> {
                        try {
                            session.apply(socket).run();
                        } finally {
                            sockets.remove(socket);
                        }
                    }, "cgm-session");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "cgm-listen-" + address + ":" + listener.getLocalPort());
        thread.setDaemon(true);
        thread.start();
        return listener.getLocalPort();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static Properties props(byte[] bytes) throws IOException {
        Properties props = new Properties();
        props.load(new java.io.StringReader(new String(bytes, StandardCharsets.UTF_8)));
        return props;
    }

    /** Args: [dataDir [host [expertPort [itemsPort [devicePort]]]]], by default stubs/data/cgm 127.0.0.1 5001 5002 5003. */
    public static void main(String[] args) throws Exception {
        CgmServer server = new CgmServer(new File(args.length > 0 ? args[0] : "stubs/data/cgm"),
                args.length > 1 ? args[1] : "127.0.0.1",
                args.length > 2 ? Integer.parseInt(args[2]) : 5001,
                args.length > 3 ? Integer.parseInt(args[3]) : 5002);
        server.setDevicePort(args.length > 4 ? Integer.parseInt(args[4]) : 5003);
        server.start();
        System.out.println("CGM server stand-in: expert port " + server.getExpertPort() + ", items port "
                + server.getItemsPort() + ", device port " + server.getDevicePort() + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }
}
