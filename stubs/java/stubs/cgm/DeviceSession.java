package stubs.cgm;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Part of the CGM server stand-in (see CgmServer): one connection to the device port, the side
 * that devices (ServerApi with a DEVICE profile) talk to, plus the items-port commands that only
 * ServerApi sends (ItemsSession hands them to {@link #items}). A device is a sender whose record
 * has a login and a password (senders/&lt;id&gt;.properties), optionally movedTo.
 * <p>
 * Device port: version 1, the device id (-10 unknown, -23 + address JSON when its record has moved
 * to another address), the login encrypted with its password (-13 wrong), then until the client
 * closes: 10 new patient, 26/39 study (mode 1 waits for the expert's conclusion: message 4 expert,
 * 2 delivery states, 1 decision and 1 conclusion, or 3 when cancelled), 23 Holter study, 27/28 pack
 * of studies (a zip of study zips named &lt;objectId&gt;/...), 18 Holter files zip, 19 their list,
 * 24 stop (cancel) a study. A sent study goes to the first expert of the device's zone (else the
 * first expert) and is pushed to that expert as any stored study.
 * <p>
 * Patients are described by XML (windows-1251) with Name, BirthDate (dd.MM.yyyy), Gender, Address
 * and RemoteID (the device's own id); expert records may add state, comment, priority, workStart
 * and workEnd (HH:mm).
 */
final class DeviceSession implements Runnable {
    private static final String[][] FIELDS = {{"ID", null}, {"Name", "name"}, {"BirthDate", "birthDate"},
            {"Gender", "gender"}, {"Address", "address"}, {"RemoteID", "remoteId"}};
    private static final DateTimeFormatter REGISTERED = DateTimeFormatter.ofPattern("ddMMyyHHmmss");

    private final CgmServer server;
    private final CgmStore store;
    private final Socket socket;

    DeviceSession(CgmServer server, Socket socket) {
        this.server = server;
        this.store = server.store;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Wire wire = new Wire(socket)) {
            wire.writeInt(1);
            String id = new String(wire.readBlob(), Wire.CP1251);
            Properties device = store.sender(id);
            if (device == null) {
                wire.writeInt(-10);
                return;
            }
            if (redirected(server, device, wire, -23)) {
                return;
            }
            wire.writeInt(1);
            String key = device.getProperty("password", "");
            if (!device.getProperty("login", "").equals(new String(wire.readEnc(key), Wire.CP1251))) {
                wire.writeInt(-13);
                return;
            }
            wire.writeInt(1);
            while (!server.isStopped()) {
                Integer command = wire.poll();
                if (command != null && !command(wire, command, id, device, key)) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the device went away or sent what the stand-in cannot read
        }
    }

    /** Sends code and the address JSON when the account has moved to another address of this machine. */
    static boolean redirected(CgmServer server, Properties account, Wire wire, int code) throws IOException {
        String movedTo = account.getProperty("movedTo", "").trim();
        if (movedTo.isEmpty() || movedTo.equals(wire.socket.getLocalAddress().getHostAddress())) {
            return false;
        }
        wire.writeInt(code);
        wire.writeBlob(("{\"Address\":\"" + movedTo + "\",\"ExpertPort\":" + server.getExpertPort()
                + ",\"DevicePort\":" + server.getDevicePort() + "}").getBytes(UTF_8));
        return true;
    }

    private boolean command(Wire wire, int command, String id, Properties device, String key) throws IOException {
        switch (command) {
            case 10 -> newPatient(store, wire, key);
            case 26, 39 -> {
                wire.readInt();
                String description = new String(wire.readEnc(key), Wire.CP1251);
                int patientId = wire.readInt();
                wire.readInt();
                boolean wait = wire.readInt() == 1;
                String decisionType = command == 39 ? new String(wire.readEnc(key), UTF_8) : null;
                CgmStore.Study study = send(id, device, patientId, 0, wire.readEnc(key), description, decisionType);
                wire.writeInt(1);
                wire.writeInt(study.id);
                if (wait) {
                    await(wire, study, key);
                }
            }
            case 23 -> {
                int type = wire.readInt();
                String description = new String(wire.readBlob(), Wire.CP1251);
                int patientId = wire.readInt();
                wire.readInt();
                CgmStore.Study study = send(id, device, patientId, type, wire.readBlob(), description, null);
                wire.writeInt(1);
                wire.writeInt(study.id);
            }
            case 27, 28 -> {
                List<String> ids = new ArrayList<>();
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(wire.readEnc(key)), Wire.CP1251)) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        String name = entry.getName().replace('\\', '/');
                        if (!entry.isDirectory()) {
                            int objectId = Integer.parseInt(name.substring(0, name.indexOf('/')));
                            ids.add(String.valueOf(send(id, device, objectId, 0, in.readAllBytes(), "", null).id));
                        }
                    }
                }
                wire.writeEnc(key, String.join(",", ids));
            }
            case 18 -> {
                CgmStore.Study study = study(store, new String(wire.readEnc(key), Wire.CP1251));
                List<String> names = Arrays.asList(new String(wire.readEnc(key), Wire.CP1251).split(","));
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, byte[]> file : files(study).entrySet()) {
                        if (names.contains(file.getKey()) || String.join("", names).isBlank()) {
                            zip.putNextEntry(new ZipEntry(file.getKey()));
                            zip.write(file.getValue());
                        }
                    }
                }
                wire.writeBlob(bytes.toByteArray());
            }
            case 19 -> {
                CgmStore.Study study = study(store, new String(wire.readEnc(key), Wire.CP1251));
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?><Files>");
                for (Map.Entry<String, byte[]> file : files(study).entrySet()) {
                    xml.append("<File><Name>").append(escape(file.getKey())).append("</Name><Size>")
                            .append(file.getValue().length).append("</Size></File>");
                }
                wire.writeEnc(key, xml.append("</Files>").toString());
            }
            case 24 -> {
                CgmStore.Study study = store.study(wire.readInt());
                if (study == null || !id.equals(study.props.getProperty("sender")) || study.state >= 4) {
                    wire.writeInt(-20);
                    return true;
                }
                store.receive(study, "cancel", new byte[0]);
                study.state = 5;
                wire.writeInt(1);
            }
            default -> {
                wire.writeInt(-2);
                return false;
            }
        }
        return true;
    }

    /** A study from this device for the first expert of its zone (else the first expert). */
    private CgmStore.Study send(String device, Properties record, int patientId, int type, byte[] data,
                                String description, String decisionType) throws IOException {
        String[] experts = store.ids("experts");
        String expert = experts[0];
        for (int i = experts.length - 1; i >= 0; i--) {
            if (store.expert(experts[i]).getProperty("zone", "").equalsIgnoreCase(record.getProperty("zone", ""))) {
                expert = experts[i];
            }
        }
        CgmStore.Study study = store.addStudy(expert, device, patientId, type, 0, 0,
                LocalDateTime.now().format(REGISTERED), data);
        study.props.setProperty("description", description);
        if (decisionType != null) {
            study.props.setProperty("decisionType", decisionType);
        }
        store.save(study);
        return study;
    }

    /** Waiting mode: reports the expert, delivery and taking, then the decision and conclusion. */
    private void await(Wire wire, CgmStore.Study study, String key) throws IOException {
        String announced = null;
        int told = 1;
        while (!server.isStopped()) {
            if (!study.expert().equals(announced)) {
                announced = study.expert();
                told = 1;
                Properties expert = store.expert(announced);
                wire.writeInt(4);
                wire.writeEnc(key, "<?xml version=\"1.0\" encoding=\"windows-1251\"?><Expert><Type>1</Type><Name>"
                        + escape(expert.getProperty("login")) + "</Name><Zone>" + escape(expert.getProperty("zone"))
                        + "</Zone><TextDescription>" + escape(expert.getProperty("description")) + "</TextDescription><PhoneNumber>"
                        + escape(expert.getProperty("phone")) + "</PhoneNumber><Measurement><ID>" + study.id + "</ID></Measurement></Expert>");
            }
            int state = study.state;
            if (state == 5) {
                wire.writeInt(3);
                wire.writeEnc(key, "Исследование отменено");
                return;
            }
            if (state == 4) {
                byte[] decision = decision(store, study);
                byte[] expertName = text(store.received(study.id, "conclusion-expert.txt"));
                byte[] first = decision != null ? decision : expertName;
                if (first == null) {
                    wire.writeInt(3);
                    wire.writeEnc(key, "Заключение не получено");
                    return;
                }
                byte[] second = nonEmpty(store.received(study.id, "decision-extra.bin"));
                second = second != null ? second : nonEmpty(store.received(study.id, "conclusion.zip"));
                wire.writeInt(1);
                wire.writeBlob(Wire.crypt(first, key, 1));
                wire.writeInt(1);
                wire.writeBlob(Wire.crypt(second != null ? second : first, key, 1));
                return;
            }
            if (state > told && state < 4) {
                told = state;
                wire.writeInt(2);
                wire.writeEnc(key, state == 2 ? "ЭКГ доставлена эксперту" : "ЭКГ описывается экспертом");
            }
            wire.poll();
        }
    }

    /** The items-port commands of ServerApi; false when the command is none of them. */
    static boolean items(CgmServer server, Wire wire, int command, String key) throws IOException {
        CgmStore store = server.store;
        switch (command) {
            case 58 -> newPatient(store, wire, key);
            case 10 -> {
                Map<String, String> asked = fields(wire.readEnc(key));
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?><Objects>");
                int found = 0;
                for (String id : store.ids("patients")) {
                    Properties patient = store.patient(Integer.parseInt(id));
                    boolean match = asked != null;
                    for (int i = 1; match && i < FIELDS.length; i++) {
                        String value = asked.get(FIELDS[i][0]);
                        match = value.isEmpty() || value.equalsIgnoreCase(patient.getProperty(FIELDS[i][1], ""));
                    }
                    if (match) {
                        xml.append("<O").append(++found).append("><ID>").append(id).append("</ID><Name>")
                                .append(escape(patient.getProperty("name"))).append("</Name>");
                        for (int i = 2; i < FIELDS.length - 1; i++) {
                            String value = patient.getProperty(FIELDS[i][1], "");
                            if (!value.isEmpty()) {
                                xml.append('<').append(FIELDS[i][0]).append('>').append(escape(value))
                                        .append("</").append(FIELDS[i][0]).append('>');
                            }
                        }
                        xml.append("</O").append(found).append('>');
                    }
                }
                wire.writeEnc(key, found == 0 ? "" : xml.append("</Objects>").toString());
            }
            case 12 -> {
                String remoteId = new String(wire.readEnc(key), Wire.CP1251);
                List<String> ids = new ArrayList<>();
                for (String id : store.ids("patients")) {
                    if (remoteId.equals(store.patient(Integer.parseInt(id)).getProperty("remoteId"))) {
                        ids.add(id);
                    }
                }
                wire.writeEnc(key, String.join(",", ids));
            }
            case 13 -> {
                String[] path = new String(wire.readEnc(key), Wire.CP1251).split("/");
                byte[] zip = null;
                for (CgmStore.Study study : store.studies()) {
                    if (path[0].equals(study.props.getProperty("objectId"))
                            && path[path.length - 1].equals(study.props.getProperty("registered"))) {
                        zip = store.zip(study);
                    }
                }
                if (zip == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeBlob(Wire.crypt(zip, key, 1));
            }
            case 37 -> {
                String[] ids = store.ids("experts");
                wire.writeInt(ids.length);
                for (String id : ids) {
                    Properties expert = store.expert(id);
                    int[] counts = counts(store, id);
                    wire.writeEnc(key, id);
                    wire.writeEnc(key, expert.getProperty("login"));
                    wire.writeInt(number(expert, "role"));
                    wire.writeInt(number(expert, "state"));
                    wire.writeInt(store.online.contains(id) ? 1 : 0);
                    wire.writeInt(counts[0]);
                    wire.write(dateBytes(time(expert.getProperty("workStart"))));
                    wire.write(dateBytes(time(expert.getProperty("workEnd"))));
                    wire.writeInt(counts[2]);
                    wire.writeInt(counts[1]);
                    wire.writeInt(number(expert, "priority"));
                    wire.writeEnc(key, expert.getProperty("comment"));
                }
            }
            case 7 -> {
                List<Properties> asked = new ArrayList<>();
                for (byte[] id = wire.readEnc(key); id.length > 0; id = wire.readEnc(key)) {
                    asked.add(store.expert(new String(id, Wire.CP1251)));
                }
                wire.writeInt(asked.size());
                for (Properties expert : asked) {
                    Properties record = expert == null ? new Properties() : expert;
                    wire.writeEnc(key, record.getProperty("login"));
                    wire.writeEnc(key, record.getProperty("zone"));
                    wire.writeEnc(key, record.getProperty("description"));
                    wire.writeEnc(key, record.getProperty("phone"));
                }
            }
            case 28 -> {
                Properties account = store.account(new String(wire.readEnc(key), Wire.CP1251));
                if (account == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeEnc(key, account.getProperty("zone"));
            }
            case 9 -> {
                String id = new String(wire.readEnc(key), Wire.CP1251);
                Properties expert = store.expert(id);
                if (expert == null) {
                    wire.writeInt(-5);
                    return true;
                }
                int[] counts = counts(store, id);
                wire.writeInt(1);
                wire.writeEnc(key, id);
                wire.writeInt(number(expert, "state"));
                if (number(expert, "state") > 0) {
                    wire.writeEnc(key, expert.getProperty("comment"));
                }
                wire.writeInt(counts[2]);
                wire.writeInt(counts[1]);
                wire.writeInt(number(expert, "priority"));
            }
            case 31 -> {
                for (int count = wire.readInt(); count > 0; count--) {
                    CgmStore.Study study = store.study(wire.readInt());
                    writeEnc(wire, key, study == null ? null : decision(store, study));
                }
            }
            case 34 -> {
                CgmStore.Study study = store.study(wire.readInt());
                if (study == null) {
                    wire.writeInt(-5);
                    return true;
                }
                wire.writeInt(study.state);
                wire.write(Wire.crypt(dateBytes(date(study.props.getProperty("registered"))), key, 1));
                wire.writeInt(study.intProp("objectId"));
                wire.writeEnc(key, CgmStore.STATES[study.state]);
                writeEnc(wire, key, decision(store, study));
                writeEnc(wire, key, nonEmpty(store.received(study.id, "decision-extra.bin")));
            }
            case 52 -> {
                CgmStore.Study study = study(store, new String(wire.readEnc(key), Wire.CP1251));
                writeEnc(wire, key, study == null ? null : nonEmpty(store.received(study.id, "decision-extra.bin")));
            }
            case 57 -> {
                String filter = new String(wire.readEnc(key), Wire.CP1251).trim();
                StringBuilder rows = new StringBuilder();
                for (CgmStore.Study study : store.studies()) {
                    Properties p = study.props;
                    if (filter.isEmpty() || filter.equals(study.expert()) || filter.equals(p.getProperty("sender"))
                            || filter.equals(p.getProperty("objectId"))) {
                        rows.append(String.join(";", String.valueOf(study.id), p.getProperty("registered", ""),
                                study.expert(), p.getProperty("sender", ""), p.getProperty("objectId", ""),
                                p.getProperty("type", "0"), CgmStore.STATES[study.state])).append('\n');
                    }
                }
                wire.writeEnc(key, rows.toString());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Commands 10 (device) and 58 (items): stores the described patient and answers its object id. */
    private static void newPatient(CgmStore store, Wire wire, String key) throws IOException {
        Map<String, String> fields = fields(wire.readEnc(key));
        if (fields == null) {
            wire.writeInt(-1);
            return;
        }
        int id;
        synchronized (DeviceSession.class) {
            id = 1;
            for (String existing : store.ids("patients")) {
                id = Math.max(id, Integer.parseInt(existing) + 1);
            }
            Properties patient = new Properties();
            for (int i = 1; i < FIELDS.length; i++) {
                patient.setProperty(FIELDS[i][1], fields.get(FIELDS[i][0]));
            }
            CgmStore.write(new File(store.dir, "patients/" + id + ".properties"), patient);
        }
        wire.writeEnc(key, String.valueOf(id));
    }

    /** The patient fields of a description (missing ones empty), null if it is no XML. */
    private static Map<String, String> fields(byte[] xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(new String(xml, Wire.CP1251))));
            Map<String, String> fields = new TreeMap<>();
            for (String[] field : FIELDS) {
                org.w3c.dom.Node node = doc.getElementsByTagName(field[0]).item(0);
                fields.put(field[0], node == null ? "" : node.getTextContent().trim());
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    /** Studies of an expert: not finished, waiting for delivery, finished. */
    private static int[] counts(CgmStore store, String expert) {
        int[] counts = new int[3];
        for (CgmStore.Study study : store.studies()) {
            if (expert.equals(study.expert())) {
                counts[0] += study.state < 4 ? 1 : 0;
                counts[1] += study.state == 0 ? 1 : 0;
                counts[2] += study.state == 4 ? 1 : 0;
            }
        }
        return counts;
    }

    /** The files of a study: its own zip, then what the expert sent back, by file name. */
    private Map<String, byte[]> files(CgmStore.Study study) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        for (byte[] zip : new byte[][]{store.zip(study), store.received(study.id, "conclusion.zip")}) {
            if (zip == null) {
                continue;
            }
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), Wire.CP1251)) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    if (!entry.isDirectory()) {
                        String name = entry.getName().replace('\\', '/');
                        files.put(name.substring(name.lastIndexOf('/') + 1), in.readAllBytes());
                    }
                }
            }
        }
        return files;
    }

    /** The decision an expert sent for the study (items 15/63), windows-1251, or null. */
    private static byte[] decision(CgmStore store, CgmStore.Study study) throws IOException {
        return text(store.received(study.id, "decision.txt"));
    }

    private static CgmStore.Study study(CgmStore store, String id) {
        try {
            return store.study(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void writeEnc(Wire wire, String key, byte[] data) throws IOException {
        if (data == null) {
            wire.writeInt(0);
        } else {
            wire.writeBlob(Wire.crypt(data, key, 1));
        }
    }

    private static byte[] text(byte[] utf8) {
        return nonEmpty(utf8 == null ? null : new String(utf8, UTF_8).getBytes(Wire.CP1251));
    }

    private static byte[] nonEmpty(byte[] data) {
        return data == null || data.length == 0 ? null : data;
    }

    private static int number(Properties record, String key) {
        return Integer.parseInt(record.getProperty(key, "0").trim());
    }

    /** ddMMyyHHmmss as the protocol's 8-byte date: days since 1899-12-30, local time. */
    private static double date(String registered) {
        try {
            return Duration.between(LocalDateTime.of(1899, 12, 30, 0, 0), LocalDateTime.parse(registered, REGISTERED)).toMillis() / 86400000d;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** HH:mm as a time-only 8-byte date (the fraction of the day). */
    private static double time(String hhmm) {
        return hhmm == null || hhmm.isBlank() ? 0 : LocalTime.parse(hhmm.trim()).toSecondOfDay() / 86400d;
    }

    private static byte[] dateBytes(double value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
