/*
 * Loads studies through ClientWorker from a local CGM server: one ECG study as a parsed object,
 * and one Holter study unpacked into a local folder. Before each test, two study zips built by
 * ZipWorkerTest helpers are written into the server's data tree. The server is then started and a
 * Server object is filled in directly with the items port and selected expert, so no login
 * happens. The Holter test loads the same study twice, the second time with the server stopped, to
 * show that the unpacked folder is reused.
 */
package com.welvono.consultant.logic;

import com.welvono.common.signature.Signature;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.Server;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;

import stubs.cgm.CgmServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** Opening a study: the study zips the CGM stand-in serves (items commands 17 and 14) loaded through ClientWorker, on 127.0.0.5. */
class ClientWorkerStudyTest {
    /**
     * Both folders are relative to the working directory and are wiped through their shared parent
     * before each test.
     */
    private final File data = new File("cgm-study/data");
    private final File holter = new File("cgm-study/Holter");
    private CgmServer cgm;
    private ClientWorker worker;

    @BeforeEach
    void start() throws Exception {
        FileUtils.deleteDirectory(data.getParentFile());
        FileUtils.writeStringToFile(new File(data, "experts/E1.properties"),
                "login=Иванов И.И.\npassword=secret1\nzone=\ndescription=Кардиолог Иванов\nphone=\nrole=0\n", UTF_8);
        // Study 41 has type 0 and an ECG zip; study 42 has type 1 and a Holter zip. Both point to
        // object 55.
        study(41, 0, ZipWorkerTest.ecgStudyZip(55, "Петров Пётр Петрович", "Контроль терапии"));
        study(42, 1, ZipWorkerTest.holterZip(55, "petrov", 42, 1, 1));
        // mkdirs returns false if the folder already exists, so this assertion also confirms the
        // wipe above worked.
        assertTrue(holter.mkdirs());
        // Both ports are given as 0, and only the items port is read back, since loading needs
        // nothing else.
        cgm = new CgmServer(data, "127.0.0.5", 0, 0);
        cgm.start();
        Expert expert = new Expert();
        expert.setId("E1");
        expert.setLogin("Иванов И.И.");
        expert.setPassword("secret1");
        expert.setDescription("Кардиолог Иванов");
        Server server = new Server();
        server.setIp("127.0.0.5");
        // The Server is configured by hand with the items port, server id and selected expert,
        // because loading only needs these and does not go through connect.
        server.setItemsDataPort(String.valueOf(cgm.getItemsPort()));
        server.setServerId("srv");
        server.setSelectedExpert(expert);
        worker = new ClientWorker(server, new Signature());
    }

    private void study(int id, int type, byte[] zip) throws Exception {
        FileUtils.writeStringToFile(new File(data, "studies/" + id + "/study.properties"),
                "expert=E1\nsender=D1\nobjectId=55\ntype=" + type + "\nregistered=150125103000\n", UTF_8);
        FileUtils.writeByteArrayToFile(new File(data, "studies/" + id + "/study.zip"), zip);
    }

    @AfterEach
    void stop() {
        cgm.stop();
    }

    /**
     * objectId 55 and the type code must match the study.properties written by study(), so the
     * request refers to the study the server holds.
     */
    private static Measurement measurement(int id, int typeCode) {
        Measurement m = new Measurement(id);
        m.setObjectId(55);
        m.setMeasurementTypeCode(typeCode);
        return m;
    }

    @Test
    void ecgStudyArrivesAsAStudyObject() throws Exception {
        Measurement m = worker.loadEcgData(measurement(41, 0));
        assertEquals(12, m.getStudy().getMainECG().getLeadsCount());
        assertEquals(1000, m.getStudy().getMainECG().getEcgData().size());
        // The consultant field is expected to equal the selected expert's description, not the
        // login.
        assertEquals("Кардиолог Иванов", m.getStudy().getConsultant());
        assertEquals("Петров", m.getStudy().getFromDoctor().getLastName());
    }

    @Test
    void holterStudyIsUnpackedIntoTheHolterFolderOnce() throws Exception {
        // a study folder whose [DB] section has no MeasurementID is passed over
        FileUtils.writeStringToFile(new File(holter, "hol/other/Pacient.dta"), "[DB]\r\nDB_Path=HOL01\r\n", UTF_8);
        // Unpacking goes into a folder under hol inside holter.getPath(), and the patient name and
        // gender are read from the unpacked study.
        Measurement m = worker.loadMeasurementFromZip(measurement(42, 1), holter.getPath());
        assertEquals(new File(holter, "hol/petrov301").getCanonicalFile(), m.getStudyDir().getCanonicalFile());
        assertEquals("Иванов Иван", m.getPatientName());
        assertEquals(0, m.getGender());

        // With the server stopped, the second load can succeed only by finding the unpacked folder
        // again from the local files.
        cgm.stop();
        Measurement again = worker.loadMeasurementFromZip(measurement(42, 1), holter.getPath());
        assertEquals(m.getStudyDir().getCanonicalFile(), again.getStudyDir().getCanonicalFile(), "the unpacked study is reused");
    }
}
