/*
 * Builds study zips in the layouts the server sends, unpacks them with ZipWorker into Measurement
 * objects, and stores the ECG studies in the M25 database through Hibernate. The stored studies
 * are read back to compare leads, samples, diagnoses, doctors and addresses. Holter studies are
 * unpacked into a temporary folder. Archives for sending are built from a study folder under temp/
 * in the working directory, and their entry names are compared.
 */
package com.welvono.consultant.logic;

import com.welvono.common.model.objects.StudyObject;
import com.welvono.consultant.controllers.helpers.StudyHelper;
import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.model.m25db.managers.M25StudyManager;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.DiagnosisManager;
import com.welvono.model.managers.MedAddressManager;
import com.welvono.model.managers.MedPersonalManager;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The study formats of ZipWorker (the zips the server sends and the archives sent back) and the local
 * study database the ECG studies go into.
 */
public class ZipWorkerTest {

    /**
     * Pacient.dta and report.rtf are written in this code page.
     */
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};

    @TempDir
    File dir;

    /** The program folder (working directory) gets the database settings the program ships with. */
    @BeforeAll
    static void programFolder() throws IOException {
        // basedir falls back to ../.. when the property is unset; the copy goes to res/ under the
        // working directory.
        FileUtils.copyFile(new File(System.getProperty("basedir", "../.."), "dist/res/m25db.properties"),
                new File("res/m25db.properties"));
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out, UTF_8)) {
            // The TreeMaps passed in give the entries in sorted name order.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** DATA.bin: 12 named leads, then frames of 12 samples (lead i of frame f = f + 100 * i). */
    static byte[] dataBin(int frames) {
        // 200 bytes covers the header: 2 + 12 × (1 + name + 4 + 5) = 149 bytes for these names;
        // for 1000 frames of 12 two-byte samples the result is 149 + 24000 = 24149 bytes.
        ByteBuffer bb = ByteBuffer.allocate(200 + frames * 24).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 12);
        for (String lead : LEADS) {
            bb.put((byte) lead.length()).put(lead.getBytes(UTF_8)).putInt(1).put(new byte[5]);
        }
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < 12; i++) bb.putShort((short) (f + 100 * i));
        }
        // Copying up to the position drops the unused rest of the 200-byte header reserve.
        return Arrays.copyOf(bb.array(), bb.position());
    }

    /** An ECG study zip as the server sends it (items command 17). */
    public static byte[] ecgStudyZip(int objectId, String doctor, String diagnosis2) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        entries.put(objectId + "/data.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><TekFrequency>500</TekFrequency>"
                + "<TekAmplitude>50</TekAmplitude><Doctor>" + doctor + "</Doctor><Otdel>Поликлиника 2</Otdel>"
                + "<Area>Участок 7</Area><TimeID>150125103000</TimeID><Birthdate>01.02.1960</Birthdate><Gender>М</Gender>"
                + "</Data>").getBytes(UTF_8));
        // The folder under Measurements carries the same TimeID as the top data.xml.
        entries.put(objectId + "/Measurements/150125103000/data.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>"
                + "<Diagnose1>3</Diagnose1><DiagnoseText1>Ишемия</DiagnoseText1><Diagnose2>40</Diagnose2>"
                + "<DiagnoseText2>" + diagnosis2 + "</DiagnoseText2><Strok>6</Strok><Amplitude>50</Amplitude><RegNum>DEV-17</RegNum><SNILS>123-456-789 00</SNILS>"
                + "</Data>").getBytes(UTF_8));
        entries.put(objectId + "/Measurements/150125103000/data.bin", dataBin(1000));
        return zip(entries);
    }

    /** The same zip with its entries renamed. */
    static byte[] renamed(byte[] zip, UnaryOperator<String> name) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // On a ZipInputStream, readAllBytes reads only the current entry.
                entries.put(name.apply(e.getName()), in.readAllBytes());
            }
        }
        return zip(entries);
    }

    static long count(String entity) {
        // HQL count over an entity name, in the session M25SessionSingleton holds.
        return M25SessionSingleton.getInstance().getSession()
                .createQuery("select count(*) from " + entity, Long.class).getSingleResult();
    }

    static StudyObject linkAndStore(StudyObject study) throws Exception {
        // Diagnoses, referring doctor and address are linked before the write, so the study refers
        // to rows that exist or are about to be created.
        StudyHelper.linkDiagnoses(new DiagnosisManager(), study);
        StudyHelper.linkFromDoctor(new MedPersonalManager(), study);
        StudyHelper.linkMedAddress(new MedAddressManager(), study);
        M25HibernateUtil.write(study, true);
        return study;
    }

    @Test
    void ecgStudyIsReadIntoTheDatabase() throws Exception {
        Measurement m = new Measurement(9001);
        m.setObjectId(55);
        m.setPriority(Measurement.PROCESS_CRITICAL_PRIORITY);
        m.setSenderName("ФАП Озёрный");
        ZipWorker.unpackMeasurement(ecgStudyZip(55, "Петров Пётр Петрович", "Контроль терапии"), m, "srv");
        // SNILS and gender from the data.xml files reach the Measurement itself; gender "М" gives
        // 1.
        assertEquals("123-456-789 00", m.getSnils());
        assertEquals(1, m.getGender());

        StudyObject stored = linkAndStore(m.getStudy());
        M25SessionSingleton.getInstance().closeSession(true);
        List<StudyObject> read = new M25StudyManager().read(Map.of("id", "=" + stored.getId()), false);
        assertEquals(1, read.size());
        StudyObject study = read.get(0);
        assertEquals(12, study.getMainECG().getLeadsCount());
        assertEquals(500, study.getMainECG().getFrequency());
        assertEquals(22, study.getMainECG().getEcgType());
        assertEquals(2, study.getMainECG().getGroupLeadsCount());
        // 1000 frames at TekFrequency 500 give 2 seconds.
        assertEquals(2, study.getMainECG().getLengthSeconds());
        assertEquals("DEV-17", study.getMainECG().getDeviceNumber());
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, study.getMainECG().getLeads());
        assertEquals(1000, study.getMainECG().getEcgData().size());
        // Samples become microvolts as value × 1000 / amplitude: lead V6 of frame 999 holds 999 +
        // 1100 = 2099, so 2099 × 1000 / 50 = 41980.
        assertEquals((999 + 1100) * 1000 / 50, study.getMainECG().getEcgData().get(999)[11], "µV of lead V6, last frame");
        // The critical priority set on the Measurement is stored as cito 5.
        assertEquals(5, study.getCito());
        assertEquals("ФАП Озёрный", study.getSource());
        assertEquals(4L, study.getDiagnosis1().getId(), "server code 3");
        assertEquals("Контроль терапии", study.getDiagnosis2().getName());
        assertTrue(study.getDiagnosis2().getId() > 23, "a diagnosis beyond the server codes gets an id of its own");
        assertEquals("Петров", study.getFromDoctor().getLastName());
        assertEquals("Поликлиника 2", study.getMedAddress().getName());
        assertEquals("Участок 7", study.getMedAddress().getChildAddress().get(0).getName());
        // Both filters given at once must find the same single study.
        assertEquals(read, new M25StudyManager().read(Map.of("inputDateTime", "= '" + study.getInputDateTime().getTime() + "'",
                "id", "=" + stored.getId()), true), "the studies are found by their date as epoch millis");
    }

    @Test
    void ecgDataOutsideAMeasurementsFolderIsRead() throws Exception {
        Measurement m = new Measurement(9004);
        m.setObjectId(58);
        // The data.bin is still found when its folder is renamed from Measurements to Rec.
        ZipWorker.unpackMeasurement(renamed(ecgStudyZip(58, "Петров Пётр Петрович", "Контроль"), n -> n.replace("Measurements", "Rec")), m, "srv");
        assertEquals(1000, m.getStudy().getMainECG().getEcgData().size());
    }

    @Test
    void storedDiagnosesDoctorsAndAddressesAreReused() throws Exception {
        // nanoTime makes the doctor's name and the diagnosis text unique, so rows left in the
        // database by earlier runs cannot match.
        String doctor = "Доктор" + System.nanoTime();
        Measurement first = new Measurement(9002);
        first.setObjectId(56);
        ZipWorker.unpackMeasurement(ecgStudyZip(56, doctor, "Диагноз " + doctor), first, "srv");
        linkAndStore(first.getStudy());
        M25SessionSingleton.getInstance().closeSession(true);
        // Row counts after the first study; storing the second must add none.
        long diagnoses = count("DiagnosisObject"), doctors = count("MedPersonalObject"), addresses = count("MedAddressObject");

        // the full name matches the stored row of that last name with blank first name and patronymic
        Measurement second = new Measurement(9003);
        second.setObjectId(57);
        ZipWorker.unpackMeasurement(ecgStudyZip(57, doctor + " Анна Сергеевна", "Диагноз " + doctor), second, "srv");
        StudyObject stored = linkAndStore(second.getStudy());
        M25SessionSingleton.getInstance().closeSession(true);

        assertEquals(diagnoses, count("DiagnosisObject"));
        assertEquals(doctors, count("MedPersonalObject"));
        assertEquals(addresses, count("MedAddressObject"));
        assertEquals(first.getStudy().getFromDoctor().getId(), stored.getFromDoctor().getId());
        assertEquals(first.getStudy().getMedAddress().getId(), stored.getMedAddress().getId());
        assertEquals(first.getStudy().getDiagnosis2().getId(), stored.getDiagnosis2().getId());
        // The area under the address is reused as well, not added as a second child.
        assertEquals(1, stored.getMedAddress().getChildAddress().size());
    }

    /** A Holter or blood-pressure study zip (items command 14): files of study folder <folder>, device number 300 + n. */
    static byte[] holterZip(int objectId, String folder, int measurementId, int type, int n) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        String path = objectId + "/" + folder + "/";
        // CRLF lines in windows-1251, with the measurement id in the [DB] section.
        entries.put(path + "Pacient.dta", ("[Police]\r\nFIO=Иванов Иван\r\n[DB]\r\nMeasurementID=" + measurementId + "\r\n").getBytes(CP1251));
        entries.put(path + "uid.dta", new byte[]{1, 0, 0, 0, 1, (byte) (44 + n), 0, 0, 0, 0, 0, 0, 0, 0});
        entries.put(path + "data.xml", ("<Data><Type>" + type + "</Type><Birthdate>03.04.1950</Birthdate><Gender>0</Gender></Data>").getBytes(UTF_8));
        entries.put(path + "ad.bpw", new byte[]{7, 7, 7});
        return zip(entries);
    }

    @Test
    void holterZipWithBackslashNamesIsUnpacked() throws Exception {
        Measurement m = new Measurement(43);
        m.setObjectId(55);
        // Entry names with backslash separators must still give a study folder under dir with
        // Pacient.dta in it.
        ZipWorker.unpackHolterMeasurement(renamed(holterZip(55, "petrov", 43, 1, 2), n -> n.replace('/', '\\')), m, dir.getPath());
        assertTrue(new File(m.getStudyDir(), "Pacient.dta").isFile());
    }

    static File studyFolder(File dir, String pacientDta) throws IOException {
        File study = new File(dir, "study");
        FileUtils.writeStringToFile(new File(study, "Pacient.dta"), pacientDta, CP1251);
        FileUtils.writeStringToFile(new File(study, "report.rtf"), "{\\rtf1 Заключение}", CP1251);
        FileUtils.writeStringToFile(new File(study, "statistic.xml"), "<Statistic/>", UTF_8);
        FileUtils.writeByteArrayToFile(new File(study, "ad.bpw"), new byte[]{1, 2});
        FileUtils.writeByteArrayToFile(new File(study, "hol.dta"), new byte[]{3});
        return study;
    }

    static List<String> names(File zip) throws IOException {
        try (ZipFile zf = new ZipFile(zip)) {
            return zf.stream().map(ZipEntry::getName).sorted().toList();
        }
    }

    @Test
    void archivesForSendingAreBuiltFromTheStudyFolder() throws Exception {
        Measurement m = new Measurement(78);
        m.setSenderId("S-5");
        // DB_Path names the archive and its top folder; viewad=1 lets the blood-pressure study be
        // archived.
        m.setStudyDir(studyFolder(dir, "[DB]\r\nDB_Path=150125103000\r\n[Common]\r\nbpreg=1\r\nviewad=1\r\n"));

        File withReport = ZipWorker.archiveStudyWithReport(m, 0);
        // Mode 0 gives temp/<DB_Path>.zip holding only ad.bpw, report.rtf and statistic.xml, with
        // paths joined by the platform separator.
        assertEquals(new File("temp/150125103000.zip").getAbsoluteFile(), withReport);
        String p = "150125103000" + File.separatorChar;
        assertEquals(List.of(p + "ad.bpw", p + "report.rtf", p + "statistic.xml"), names(withReport));
        // Building it also writes ECGAtRestFlag=1 into the study's own Pacient.dta.
        assertTrue(FileUtils.readFileToString(new File(m.getStudyDir(), "Pacient.dta"), CP1251).contains("ECGAtRestFlag=1"));

        File full = ZipWorker.archiveStudyWithReport(m, 1);
        // Mode 1 adds hol.dta and Pacient.dta, the latter under a lower-case name.
        assertEquals(List.of(p + "ad.bpw", p + "hol.dta", p + "pacient.dta", p + "report.rtf", p + "statistic.xml"), names(full));

        // archiveStudy names the file after the sender id and adds d78.bpw, d plus measurement id
        // 78; it uses '/' separators and keeps Pacient.dta's case.
        File bp = ZipWorker.archiveStudy(m);
        assertEquals(new File("temp/archS-5.zip").getAbsoluteFile(), bp);
        assertEquals(List.of("150125103000/Pacient.dta", "150125103000/ad.bpw", "150125103000/d78.bpw", "150125103000/hol.dta",
                "150125103000/report.rtf", "150125103000/statistic.xml"), names(bp));
    }

    @Test
    void anUnviewedBloodPressureStudyIsNotArchived() throws Exception {
        Measurement m = new Measurement(79);
        m.setStudyDir(studyFolder(dir, "[DB]\r\nDB_Path=150125103001\r\n[Common]\r\nbpreg=1\r\nviewad=0\r\n"));
        // bpreg=1 with viewad=0 refuses the archive with this message.
        ClentWorkerException e = assertThrows(ClentWorkerException.class, () -> ZipWorker.archiveStudyWithReport(m, 0));
        assertEquals("АД исследование не просмотрено!", e.getMessage());
    }
}
