/*
 * Runs ServerApi, on device and expert profiles, against a CgmServer started once for the class
 * from a data folder the test rebuilds: experts E1–E3, senders D1–D2 and patient 101, with E3 and
 * D2 marked as moved to 127.0.0.9. The tests create and search patients, list experts, and send
 * every kind of study until it reaches a ClientWorker logged in as E1. They also store decisions
 * and files, fetch Holter data, and follow redirects. A few tests point the device port at
 * fakeDevice, a one-connection socket that replays scripted int answers, to reach error and
 * connection-closing paths.
 */
package com.welvono.network.cgm.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welvono.common.signature.Signature;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.MeasurementType;
import com.welvono.consultant.objects.Server;
import com.welvono.network.cgm.CgmClient;
import com.welvono.network.cgm.ProfileType;
import com.welvono.network.cgm.auth.CgmCredentials;
import com.welvono.network.cgm.model.Expert;
import com.welvono.network.cgm.model.Patient;
import com.welvono.network.exceptions.ExpertNotFoundException;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.tools.measurement.Measurement;

import stubs.cgm.CgmServer;

/** The device-side calls of the CGM client library: ServerApi through CgmClient profiles against the CGM stand-in's device and items ports on 127.0.0.1. */
class ServerApiTest {
    /**
     * Patient XML, zip contents and reply texts are all encoded and decoded with this charset,
     * which is also the encoding the patient XML declares.
     */
    private static final Charset CP1251 = Charset.forName("windows-1251");
    /**
     * Relative to the working directory; start deletes and rewrites it, so every run begins from
     * the same accounts.
     */
    private static final File DATA = new File("serverapi/data");
    /**
     * An archive with the single entry 101/data.xml, built once; callers pass ECG.clone(), so
     * whatever ServerApi does to the array it gets leaves the shared bytes unchanged.
     */
    private static final byte[] ECG = zip("101/data.xml", "<ECG/>");
    /**
     * Static and started once, so patients, studies and decisions written by one test stay visible
     * to the tests after it.
     */
    private static CgmServer cgm;

    @BeforeAll
    static void start() throws Exception {
        // Cleared first, so studies and received files written into the folder by an earlier run
        // do not carry over.
        FileUtils.deleteDirectory(DATA);
        // E1 shares its zone with sender D1, and its login and password are the ones the
        // expert-side calls and the ClientWorker login use.
        write("experts/E1.properties", "login=Иванов И.И.\npassword=secret1\nzone=Кардиология\ndescription=ФД\nphone=7999\nworkStart=08:00\n");
        // E2's state 1, comment and priority 2 are read back by
        // expertDirectoryListsDetailsZoneAndStatus.
        write("experts/E2.properties", "login=Петрова А.С.\npassword=secret2\nzone=Неврология\nstate=1\ncomment=В отпуске\npriority=2\n");
        // E3 and D2 carry movedTo, and CgmServer.start also binds every moved address, which the
        // redirect test relies on.
        write("experts/E3.properties", "login=Орлов\npassword=secret3\nzone=Терапия\nmovedTo=127.0.0.9\n");
        write("senders/D1.properties", "name=ФАП Лесное\nzone=Кардиология\nlogin=ecg1\npassword=devpass\n");
        write("senders/D2.properties", "name=ФАП Полевое\nlogin=ecg2\npassword=devpass2\nmovedTo=127.0.0.9\n");
        write("patients/101.properties", "name=Сидоров П.И.\n");
        cgm = new CgmServer(DATA, "127.0.0.1", 0, 0);
        cgm.start();
    }

    @AfterAll
    static void stop() {
        cgm.stop();
    }

    /**
     * Written as UTF-8, the encoding CgmServer reads its property files in.
     */
    private static void write(String path, String text) throws Exception {
        FileUtils.writeStringToFile(new File(DATA, path), text, UTF_8);
    }

    /**
     * Builds a fresh CgmClient on every call, so a host or port that a redirect changes on one
     * profile never leaks into another call; the login port follows the profile type.
     */
    private static CgmClient profile(String id, String login, String password, ProfileType type) {
        CgmCredentials credentials = new CgmCredentials();
        credentials.setId(id);
        credentials.setLogin(login);
        credentials.setPassword(password);
        CgmClient profile = new CgmClient("127.0.0.1", credentials,
                type == ProfileType.DEVICE ? cgm.getDevicePort() : cgm.getExpertPort(), "serverId127001");
        profile.setProfileType(type);
        profile.setItemsPort(cgm.getItemsPort());
        return profile;
    }

    /**
     * A new ServerApi and profile on each call, logged in as device D1.
     */
    private static ServerApi device() {
        return new ServerApi(20000, 1, 0, profile("D1", "ecg1", "devpass", ProfileType.DEVICE));
    }

    private static ServerApi expert() {
        return new ServerApi(20000, 1, 0, profile("E1", "Иванов И.И.", "secret1", ProfileType.EXPERT));
    }

    /**
     * A device port on 127.0.0.1 that sends its first connection the answers (little-endian ints), then
     * reads until the client closes it and completes closed, or with dropMillis > 0 drops it after that time.
     */
    private static CgmClient fakeDevice(long dropMillis, CompletableFuture<Void> closed, int... answers) throws IOException {
        // A backlog of 1 and a single accept: each fake serves exactly one connection, so every
        // test builds its own.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // The listener is in the resource list too, so the port closes once that one
            // connection ends.
            try (listener; Socket socket = listener.accept()) {
                // Example: the answers 1, 1, 1, 4, 0 become 20 bytes, each int low byte first, so
                // 1 goes out as 01 00 00 00.
                ByteBuffer bytes = ByteBuffer.allocate(4 * answers.length).order(ByteOrder.LITTLE_ENDIAN);
                for (int answer : answers) {
                    bytes.putInt(answer);
                }
                // All answers go out at once, before anything is read, so they are already
                // buffered whatever the client sends first.
                socket.getOutputStream().write(bytes.array());
                if (dropMillis > 0) {
                    // Sleeping and then returning closes the socket in the middle of the exchange.
                    Thread.sleep(dropMillis);
                    return;
                }
                // Draining into a null stream reads until end of stream, that is, until the client
                // closes its side.
                socket.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (Exception e) {
                // the client reset the connection
            }
            // Also reached after a reset is caught above, but never after a timed drop, whose
            // return skips it.
            closed.complete(null);
        });
        // Daemon, so a fake the client never closes does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        CgmClient profile = profile("D1", "ecg1", "devpass", ProfileType.DEVICE);
        // Only the device port is redirected, while the items port still points at the CgmServer.
        profile.setDevicePort(listener.getLocalPort());
        return profile;
    }

    /**
     * An empty argument leaves its element empty, and patientsAreCreatedAndFound relies on that to
     * search by birth date alone; gender and address are the same for every patient built here.
     */
    private static byte[] patient(String name, String birthDate, String remoteId) {
        return ("<?xml version=\"1.0\" encoding=\"windows-1251\"?><Patient><Name>" + name + "</Name><BirthDate>" + birthDate
                + "</BirthDate><Gender>Ж</Gender><Address/><RemoteID>" + remoteId + "</RemoteID></Patient>").getBytes(CP1251);
    }

    /**
     * Even indexes are entry names and odd ones their contents; an odd count fails with
     * IllegalStateException, because the index error is caught below.
     */
    private static byte[] zip(String... nameAndContent) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so the archive's end records are written;
        // reading the bytes inside the try would give an unfinished archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndContent[i]));
                zip.write(nameAndContent[i + 1].getBytes(CP1251));
            }
        } catch (Exception e) {
            // Wrapping the checked exception lets zip be called from the static initializer of
            // ECG.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Sends ECG for patientId and returns the id ServerApi stores in the Measurement. With the
     * final argument true the call must return null, while the waiting send in the next test
     * passes false and gets the conclusion back.
     */
    private static long send(ServerApi api, int patientId) throws NetworkException {
        Measurement measurement = new Measurement();
        assertNull(api.sendStudy(ECG.clone(), measurement, "Жалоб нет", patientId, null, 0, true));
        return measurement.getMeasurementId();
    }

    @Test
    void patientsAreCreatedAndFound() throws Exception {
        // First patient, with a birth date and remote id R-77; the second, made by the expert
        // profile, has the same name and remote id but no birth date.
        long created = device().createServerPatient(patient("Орлова Н.В.", "05.06.1971", "R-77"));
        long second = expert().createServerPatient(patient("Орлова Н.В.", "", "R-77"));
        // Only the first patient has that birth date, so exactly one match is expected.
        List<Patient> found = expert().getObjectByDescription(patient("", "05.06.1971", ""));
        assertEquals(1, found.size());
        assertEquals(String.valueOf(created), found.get(0).getId());
        assertEquals("Орлова Н.В.", found.get(0).getName());
        // The birth date comes back as a Date, and formatting it with dd.MM.yyyy must give back
        // the text that was sent.
        assertEquals("05.06.1971", new SimpleDateFormat("dd.MM.yyyy").format(found.get(0).getBirthDate()));
        assertEquals("Ж", found.get(0).getGender());
        // Both ids come back for R-77, and assertArrayEquals also requires creation order.
        assertArrayEquals(new String[]{String.valueOf(created), String.valueOf(second)}, expert().getObjectByRemoteID("R-77"));
        // Bytes that are not patient XML must make createServerPatient throw.
        assertThrows(NetworkException.class, () -> device().createServerPatient("Орлова".getBytes(CP1251)));
    }

    @Test
    void expertDirectoryListsDetailsZoneAndStatus() throws Exception {
        // Written next to the data folder; addStudy reads the file's bytes into the study.
        File zip = new File("serverapi/e2.zip");
        FileUtils.writeByteArrayToFile(zip, ECG);
        // Queues one ECG study (type 0) from D1 for patient 101 with E2, which is where E2's
        // waiting count and queue size of 1 below come from.
        cgm.addStudy("E2", "D1", 101, 0, zip);
        List<Expert> experts = device().getExperts(false);
        // Ids come in E1, E2, E3 order.
        assertEquals(List.of("E1", "E2", "E3"), experts.stream().map(Expert::getId).toList());
        Expert first = experts.get(0);
        assertEquals(List.of("Иванов И.И.", "Кардиология", "ФД", "7999"),
                List.of(first.getName(), first.getZone(), first.getDescription(), first.getPhoneNumber()));
        assertEquals("08:00", new SimpleDateFormat("HH:mm").format(first.getWorkStart()));
        // State 1 and priority 2 come from E2's properties file, and waiting count and queue size
        // 1 from the study added above.
        assertEquals(List.of(1, 2, 1, 1), List.of(experts.get(1).getState(), experts.get(1).getPriority(),
                experts.get(1).getWaitingCount(), experts.get(1).getQueueSize()));
        assertEquals(List.of("E1"), device().getExperts(true).stream().map(Expert::getId).toList());

        Expert status = device().getExpertStatus("E2");
        assertEquals(List.of("E2", "В отпуске"), List.of(status.getId(), status.getComment()));
        // The decision count is 0 because no decision has been sent for E2's study.
        assertEquals(List.of(1, 0, 1, 2), List.of(status.getState(), status.getDecisionCount(), status.getWaitingCount(), status.getPriority()));
    }

    /** Every way of sending reaches the logged-in expert; the waiting send returns the conclusion the expert sends back. */
    @Test
    void sentStudiesReachTheExpertAndTheWaitingSendGetsTheConclusion() throws Exception {
        ServerApi device = device();
        // Two fresh patients, so the measurements of the waiting send and the unsent send, whose
        // ids the test never learns, can be told apart by object id.
        long waitingPatient = device.createServerPatient(patient("Кротов А.А.", "", ""));
        long unsentPatient = device.createServerPatient(patient("Лебедев Б.Б.", "", ""));
        long ecg = send(device, 101);
        Measurement holter = new Measurement();
        // The Holter study's id is read from holter once the call returns.
        device.sendHolStudy(zip("hol/Pacient.dta", "[Police]"), holter, "Холтер", 101, null, 0, true);
        // The reply is comma-separated text with one new measurement id per archive in the pack,
        // two here.
        String[] pack = new String(device().sendPackStudies(zip("101/a.zip", "a", "101/b.zip", "b")), CP1251).split(",");
        // The entry folder is the patient id, and the loop below waits for a measurement whose
        // object id is unsentPatient.
        device().sendUnsentStudies(zip(unsentPatient + "/c.zip", "c"));
        byte[] conclusion = "Синусовый ритм, ЧСС 72".getBytes(CP1251);
        // With false the send waits for the expert's answer, so it runs on its own thread and its
        // result is collected at the end.
        FutureTask<byte[]> waiting = new FutureTask<>(() -> device().sendStudy(ECG.clone(), new Measurement(), null, (int) waitingPatient, null, 0, false));
        new Thread(waiting).start();

        Server server = new Server();
        server.setIp("127.0.0.1");
        server.setPort(String.valueOf(cgm.getExpertPort()));
        com.welvono.consultant.objects.Expert e1 = new com.welvono.consultant.objects.Expert();
        e1.setId("E1");
        e1.setLogin("Иванов И.И.");
        e1.setPassword("secret1");
        server.setSelectedExpert(e1);
        // The expert side logs in through ClientWorker with E1's credentials on the expert port.
        ClientWorker worker = new ClientWorker(server, new Signature());
        worker.connect();
        Map<Integer, com.welvono.consultant.objects.Measurement> byId = new HashMap<>();
        Map<Integer, com.welvono.consultant.objects.Measurement> byPatient = new HashMap<>();
        // An overall limit of 30 s, checked on every pass before readEvent.
        long deadline = System.currentTimeMillis() + 30000;
        // Loops until all six studies are in: the two keyed by patient (waiting and unsent) and
        // the four with known measurement ids.
        while (!byPatient.containsKey((int) waitingPatient) || !byPatient.containsKey((int) unsentPatient)
                || !byId.keySet().containsAll(List.of((int) ecg, (int) holter.getMeasurementId(), Integer.valueOf(pack[0]), Integer.valueOf(pack[1])))) {
            assertTrue(System.currentTimeMillis() < deadline);
            Integer event = worker.readEvent();
            // Only events 6 and 17 are followed by readMeasurement here.
            if (event == 6 || event == 17) {
                com.welvono.consultant.objects.Measurement m = worker.readMeasurement(event);
                byId.put(m.getId(), m);
                byPatient.put(m.getObjectId(), m);
            }
        }
        // The plain send arrives as STANDARD and the Holter send as HOLTER.
        assertEquals(MeasurementType.STANDARD, byId.get((int) ecg).getMeasurementType());
        assertEquals(MeasurementType.HOLTER, byId.get((int) holter.getMeasurementId()).getMeasurementType());
        com.welvono.consultant.objects.Measurement m = byPatient.get((int) waitingPatient);
        assertEquals(List.of("ФАП Лесное", "Кротов А.А."), List.of(m.getSenderName(), m.getPatientName()));
        // Stop, conclusion and finish go, in that order, to the waiting patient's study.
        worker.sendStop(m.getIdInSession());
        // clone keeps the original array intact for the comparison with what the waiting send
        // returns.
        assertEquals(1, worker.sendStudyFromConsultant(m, "Заключение ЭКГ", conclusion.clone()));
        worker.finishStudy(m.getIdInSession(), Server.OK, null);
        // The device thread gets 30 s to receive exactly the conclusion bytes.
        assertArrayEquals(conclusion, waiting.get(30, TimeUnit.SECONDS));
        worker.disconnect();
    }

    @Test
    void decisionsFilesAndStatusAreStored() throws Exception {
        // A fresh ECG study for patient 101, whose id drives every call below.
        long id = send(device(), 101);
        ServerApi api = expert();
        assertTrue(api.sendDecision(id, "Норма".getBytes(CP1251)));
        // 99999 belongs to no study and is left out of the map, not mapped to null.
        Map<Long, byte[]> decisions = api.getStudyDecisions(new long[]{id, 99999});
        assertEquals(List.of(id), new ArrayList<>(decisions.keySet()));
        assertEquals("Норма", new String(decisions.get(id), CP1251));
        // The extra decision replaces the first one: the status below shows its conclusion and
        // properties.
        assertTrue(api.sendDecisionExtra(id, "Тахикардия".getBytes(CP1251), "ЧСС=102".getBytes(CP1251)));
        assertTrue(api.sendFileToMeasurement(id, new byte[]{1, 2, 3}));
        // files reads what the server stored among the study's received files.
        assertArrayEquals(new byte[]{1, 2, 3}, cgm.files((int) id));
        MeasurementStatus status = api.getMeasurementStatus(id);
        assertEquals(List.of(101, "waiting", "Тахикардия", "ЧСС=102"),
                List.of(status.getPatientId(), status.getMessage(), status.getConclusion(), status.getProperties()));
        // The date is only required to lie within a minute of now, because the test cannot know
        // the exact stamp.
        assertTrue(Math.abs(System.currentTimeMillis() - status.getDate().getTime()) < 60000);
        // The id goes in as text bytes, and the properties of the last decision come back.
        assertEquals("ЧСС=102", new String(api.getAdditionalProp(String.valueOf(id).getBytes()), CP1251));
        // An unknown id gives null rather than an exception.
        assertNull(api.getMeasurementStatus(99999));
    }

    @Test
    void holterFilesPackArchiveStopAndUpdateFile() throws Exception {
        ServerApi device = device();
        int patient = (int) device.createServerPatient(patient("Зайцева В.В.", "", ""));
        // Two entries under hol/; the 8 in the file list below is the byte length of "[Police]".
        byte[] holter = zip("hol/Pacient.dta", "[Police]", "hol/data.xml", "<Type>1</Type>");
        Measurement measurement = new Measurement();
        device.sendHolStudy(holter.clone(), measurement, "Холтер", patient, null, 0, true);
        String id = String.valueOf(measurement.getMeasurementId());
        String list = new String(device.getHolMeasurementFilesListXml(id), CP1251);
        assertTrue(list.contains("<File><Name>Pacient.dta</Name><Size>8</Size></File>"), list);
        // Asking for data.xml alone must give an archive with exactly that entry, named without
        // the hol/ folder.
        try (ZipInputStream files = new ZipInputStream(new ByteArrayInputStream(device.getHolFilesZip(id, new String[]{"data.xml"})))) {
            assertEquals("data.xml", files.getNextEntry().getName());
            assertEquals("<Type>1</Type>", new String(files.readAllBytes(), CP1251));
            assertNull(files.getNextEntry());
        }

        ServerApi api = expert();
        // The patient and the study's date must give back the uploaded Holter archive byte for
        // byte.
        assertArrayEquals(holter, api.getECGsPack(patient, api.getMeasurementStatus(Long.parseLong(id)).getDate()));
        // One row with the fields id, a 12-digit stamp, expert E1, sender D1, the patient, 1 and
        // waiting, separated by semicolons and ended by a newline.
        assertTrue(new String(api.getNetworkArchiveRows(String.valueOf(patient).getBytes()), CP1251).matches(id + ";\\d{12};E1;D1;" + patient + ";1;waiting\n"));
        // The first stop cancels the study, and a second stop on the already cancelled study must
        // not throw.
        device.stopProcess(Long.parseLong(id));
        assertEquals("cancelled", cgm.state(Integer.parseInt(id)));
        device.stopProcess(Long.parseLong(id));
        // The device can still log in after the stops.
        device.checkConnection();

        // Stored under the data folder's updates/ directory at the same path that
        // downloadUpdateFile asks for.
        cgm.putUpdateFile("M30_CONSULTANT_LINUX_64/release.json", "{\"version\":\"9.9.9\"}".getBytes(UTF_8));
        // loaded[0] records the announced total and loaded[1] adds up the portions; both must
        // equal the file's 19 bytes.
        long[] loaded = new long[2];
        byte[] release = api.downloadUpdateFile("M30_CONSULTANT_LINUX_64/release.json", new CgmLoadFileListener() {
            public void startLoad(int totalLength) {
                loaded[0] = totalLength;
            }

            public void loadPortion(long bytesRead) {
                loaded[1] += bytesRead;
            }
        });
        assertEquals("{\"version\":\"9.9.9\"}", new String(release, UTF_8));
        assertArrayEquals(new long[]{release.length, release.length}, loaded);
    }

    @Test
    void unknownExpertRefusedPasswordAndRedirects() throws Exception {
        // E9 has no properties file.
        assertThrows(ExpertNotFoundException.class, () -> device().getExpertStatus("E9"));
        // A wrong password for D1 is refused at login, and the message text is checked.
        NetworkException refused = assertThrows(NetworkException.class,
                () -> new ServerApi(20000, 1, 0, profile("D1", "ecg1", "wrong", ProfileType.DEVICE)).checkConnection());
        assertEquals("Ошибка авторизации (невалидный профайл)", refused.getMessage());

        CgmClient movedDevice = profile("D2", "ecg2", "devpass2", ProfileType.DEVICE);
        new ServerApi(20000, 1, 0, movedDevice).checkConnection();
        assertEquals("127.0.0.9", movedDevice.getHost());

        CgmClient movedExpert = profile("E3", "Орлов", "secret3", ProfileType.EXPERT);
        // Device port 1 on an expert profile; after the redirect it must hold the expert port,
        // which CgmServer also listens on at the moved address.
        movedExpert.setDevicePort(1);
        ServerApi api = new ServerApi(20000, 1, 0, movedExpert);
        // The first call after the redirect fails with the retry message while the profile is
        // updated; the retry on the same ServerApi then lists all three experts.
        NetworkException redirect = assertThrows(NetworkException.class, () -> api.getExperts(false));
        assertEquals("Данные сервера были обновлены, попробуйте снова!", redirect.getMessage());
        assertEquals(List.of("127.0.0.9", cgm.getExpertPort()), List.of(movedExpert.getHost(), movedExpert.getDevicePort()));
        assertEquals(3, api.getExperts(false).size());
    }

    /** A refused items login (an account the server does not know) frees the items port for the next call. */
    @Test
    void refusedItemsLoginFreesTheItemsPort() {
        // E9 is unknown to the server, so its items login is refused.
        assertThrows(NetworkException.class, () -> new ServerApi(20000, 1, 0, profile("E9", "Никто", "none", ProfileType.EXPERT)).getExperts(false));
        // The next expert call must finish within ten seconds and still list three experts.
        assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> expert().getExperts(false)).size());
    }

    /** A busy answer (-12) fails with its code at once instead of being read as new server settings. */
    @Test
    void busyAnswerFailsWithItsCode() throws Exception {
        // The fake answers -12 to the first int the client reads.
        ServerApi api = new ServerApi(2000, 1, 0, fakeDevice(0, new CompletableFuture<>(), -12));
        // The exception's code carries the answer -12 itself.
        assertEquals(-12, assertThrows(NetworkException.class, api::checkConnection).getCode());
    }

    @Test
    void packAndUnsentSendsCloseTheirConnection() throws Exception {
        CompletableFuture<Void> packClosed = new CompletableFuture<>();
        // The future completes only after the client closes its socket, because the fake drains
        // input until end of stream; 5 s bounds the wait.
        new ServerApi(20000, 1, 0, fakeDevice(0, packClosed, 1, 1, 1, 4, 0)).sendPackStudies(zip("101/a.zip", "a"));
        packClosed.get(5, TimeUnit.SECONDS);
        CompletableFuture<Void> unsentClosed = new CompletableFuture<>();
        new ServerApi(20000, 1, 0, fakeDevice(0, unsentClosed, 1, 1, 1, 4, 0)).sendUnsentStudies(zip("101/b.zip", "b"));
        unsentClosed.get(5, TimeUnit.SECONDS);
    }

    /** An empty reply blob is read as empty data. */
    @Test
    void emptyReplyIsRead() throws Exception {
        // Answers 1, 1, 1 and then 0, which is the length of the empty blob; the test passes if
        // the call returns without throwing.
        new ServerApi(20000, 1, 0, fakeDevice(0, new CompletableFuture<>(), 1, 1, 1, 0)).sendUnsentStudies(zip("101/c.zip", "c"));
    }

    /** A connection dropped during a Holter upload fails the send. */
    @Test
    void droppedHolterUploadFails() throws Exception {
        // After three answers the fake sleeps 500 ms and closes; 8 << 20 is 8,388,608 bytes, large
        // enough for the close to come during the upload.
        ServerApi api = new ServerApi(20000, 1, 0, fakeDevice(500, new CompletableFuture<>(), 1, 1, 1));
        assertThrows(NetworkException.class, () -> api.sendHolStudy(new byte[8 << 20], new Measurement(), null, 101, null, 0, true));
    }
}
