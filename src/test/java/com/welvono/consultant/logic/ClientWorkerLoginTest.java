/*
 * Runs ClientWorker.connect against a local CGM server loaded from property files, with the client
 * configuration written under Servers/ and parsed by MainApp. Each test first writes a fresh data
 * tree, then calls start() and only then server(), because server() needs the expert port chosen
 * by the running CGM server. The tests cover a normal login followed by event polling, a refused
 * password, syncing the expert's name back into DATA.xml, following a redirect into Server.ini,
 * and billing activation. After each test the CGM server is stopped if it was ever created.
 */
package com.welvono.consultant.logic;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.welvono.common.signature.Signature;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;

import stubs.cgm.CgmServer;

/** The login to a CGM server: ClientWorker.connect on a Servers/ entry as MainApp reads it, against the CGM stand-in on 127.0.0.3. */
class ClientWorkerLoginTest {
    /**
     * Both this folder and Servers/ are relative to the working directory, so the tests share them
     * on disk and clear them before every run.
     */
    private final File data = new File("cgm-login/data");
    private CgmServer cgm;

    @BeforeEach
    void data() throws Exception {
        // Removing the whole cgm-login tree and Servers/ stops files left by an earlier test, such
        // as a rewritten Server.ini, from leaking into the next test.
        FileUtils.deleteDirectory(data.getParentFile());
        FileUtils.deleteDirectory(new File("Servers"));
        // Sets up one expert E1, one sender, one patient, billing account doc linked to E1, and
        // study 1, which ties the three together and is waiting for E1.
        write("experts/E1.properties", "login=Иванов И.И.\npassword=secret1\nzone=Кардиология\ndescription=ФД\nphone=7999\nrole=0\n");
        write("senders/D1.properties", "name=ФАП Лесное\nzone=\ndescription=\nphone=\nrole=0\nskype=\n");
        write("patients/101.properties", "name=Сидоров П.И.\n");
        write("billing/doc.properties", "password=billpass\nexpert=E1\nsiteUserId=12\nfam=Иванов\nname=Иван\npname=Иванович\n");
        write("studies/1/study.properties", "expert=E1\nsender=D1\nobjectId=101\ntype=0\nregistered=160126101500\n");
    }

    @AfterEach
    void stop() {
        // cgm stays null when a test fails before calling start(), so the guard avoids a
        // NullPointerException in cleanup.
        if (cgm != null) {
            cgm.stop();
        }
    }

    private void write(String path, String text) throws Exception {
        FileUtils.writeStringToFile(new File(data, path), text, UTF_8);
    }

    private void start() throws Exception {
        // The expert port is passed as 0 and the real port is read back in server(); the items
        // port is fixed at 5002, which the login test expects the server to report.
        cgm = new CgmServer(data, "127.0.0.3", 0, 5002);
        cgm.start();
    }

    /** Writes Servers/Main (Server.ini + DATA.xml of expert E1) and reads it with MainApp's own reader. */
    @SuppressWarnings("unchecked")
    private Server server(String extraIni, String name, String password) throws Exception {
        // extraIni is appended to the START section, which lets the billing test add ServerType.
        // The port comes from the running CGM server, so start() must be called first.
        FileUtils.writeStringToFile(new File("Servers/Main/Server.ini"), "[START]\nServerIP=127.0.0.3\nServerPort="
                + cgm.getExpertPort() + "\nDefaultExpert=E1\n" + extraIni, UTF_8);
        // The name and password written here are the client's stored credentials; the tests vary
        // them to cause a refusal or a name sync.
        FileUtils.writeStringToFile(dataXml(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Expert><Name>" + name
                + "</Name><Password>" + password + "</Password><Zone>Кардиология</Zone><TextDescription/><PhoneNumber/><Role>0</Role></Expert>", UTF_8);
        // parseServersDir is private and static, so it is called through reflection with a null
        // receiver. get(0) works because Servers/ holds only the Main entry.
        Method parse = MainApp.class.getDeclaredMethod("parseServersDir", File.class);
        parse.setAccessible(true);
        return ((List<Server>) parse.invoke(null, new File("Servers"))).get(0);
    }

    private static File dataXml() {
        return new File("Servers/Main/Experts/E1/DATA.xml");
    }

    @Test
    void logsInAndReceivesTheWaitingStudy() throws Exception {
        start();
        Server server = server("", "Иванов И.И.", "secret1");
        ClientWorker worker = new ClientWorker(server, new Signature());
        worker.connect();
        assertTrue(worker.isConnected());
        assertEquals("5002", server.getItemsDataPort());

        Integer event = 0;
        // Events may not be ready right after connect, so the loop reads up to ten times and stops
        // at the first nonzero code.
        for (int i = 0; i < 10 && event == 0; i++) {
            event = worker.readEvent();
        }
        // With one study waiting for E1, the expected event is 6, and readMeasurement turns it
        // into study 1 with the sender and patient names filled in.
        assertEquals(6, event);
        Measurement measurement = worker.readMeasurement(event);
        assertEquals(1, measurement.getId());
        assertEquals("ФАП Лесное", measurement.getSenderName());
        assertEquals("Сидоров П.И.", measurement.getPatientName());
        worker.disconnect();
    }

    @Test
    void wrongPasswordIsRefusedAndTheSyncFails() throws Exception {
        start();
        Server server = server("", "Иванов И.И.", "wrong");
        String before = FileUtils.readFileToString(dataXml(), UTF_8);
        ServerException e = assertThrows(ServerException.class, () -> new ClientWorker(server, new Signature()).connect());
        assertEquals("! Server error: client is not authorized !", e.getMessage());
        // A refused login must leave DATA.xml unchanged, byte for byte.
        assertEquals(before, FileUtils.readFileToString(dataXml(), UTF_8));
    }

    @Test
    void changedLoginIsSyncedIntoDataXml() throws Exception {
        start();
        // The stored name differs from the login on the server, and the password still matches, so
        // connecting replaces the name in DATA.xml and loads the expert's zone.
        Server server = server("", "Старое имя", "secret1");
        new ClientWorker(server, new Signature()).connect();
        assertTrue(FileUtils.readFileToString(dataXml(), UTF_8).contains("<Name>Иванов И.И.</Name>"));
        assertEquals("Кардиология", server.getSelectedExpert().getZone());
    }

    @Test
    void redirectRewritesTheIniAndLogsInAtTheNewAddress() throws Exception {
        // Overwrites E1 before the server starts so that it carries movedTo. connect is expected
        // to follow it, connect at the new address and save that address into Server.ini.
        write("experts/E1.properties", "login=Иванов И.И.\npassword=secret1\nmovedTo=127.0.0.4\n");
        start();
        Server server = server("", "Иванов И.И.", "secret1");
        ClientWorker worker = new ClientWorker(server, new Signature());
        worker.connect();
        assertTrue(worker.isConnected());
        assertEquals("127.0.0.4", server.getIp());
        assertTrue(FileUtils.readFileToString(new File("Servers/Main/Server.ini"), UTF_8).contains("ServerIP=127.0.0.4"));
        worker.disconnect();
    }

    @Test
    void billingServerNeedsAnActiveAccount() throws Exception {
        start();
        // ServerType=1 makes the login go through the billing account. It is refused until
        // activateBilling, and then the full name is built from fam, name and pname.
        Server server = server("ServerType=1\n", "Иванов И.И.", "secret1");
        server.setBillingLogin("doc");
        server.setBillingPass("billpass");
        ServerException e = assertThrows(ServerException.class, () -> new ClientWorker(server, new Signature()).connect());
        assertEquals("Пользователь не активен. Подтвердите регистрацию на сайте.", e.getMessage());

        cgm.activateBilling("doc");
        ClientWorker worker = new ClientWorker(server, new Signature());
        worker.connect();
        assertEquals("Иванов Иван Иванович", server.getBillingName());
        worker.disconnect();
    }
}
