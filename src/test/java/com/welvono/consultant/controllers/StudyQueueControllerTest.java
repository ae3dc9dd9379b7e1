package com.welvono.consultant.controllers;

import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.settings.SettingsManager;
import com.welvono.common.signature.Signature;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.controllers.helpers.StudyHelper;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.model.managers.MedAddressManager;
import com.formdev.flatlaf.FlatLightLaf;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.cgm.CgmServer;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The start windows for each Servers/ layout and the queue window's study jobs, against the CGM
 * stand-in on 127.0.0.8 and the m30.exe stand-in in the program folder (the working directory).
 */
class StudyQueueControllerTest {
    private static final String HOST = "127.0.0.8";
    /**
     * nanoTime makes the department name unique per run, so the lookup by name in the local
     * database finds only this run's department.
     */
    private static final String DEPARTMENT = "Поликлиника " + System.nanoTime();
    private static File data;
    private static CgmServer cgm;

    @BeforeAll
    static void startStandIns() throws Exception {
        // the look and feel as MainApp.main installs it before the first window
        FlatLightLaf.setup(new FlatLightLaf() {
            @Override
            public boolean getSupportsWindowDecorations() {
                return true;
            }
        });
        StyleAndPalette.setUiManagerDefaults();
        // Made absolute and emptied first, so the server sees only the experts, sender and patient
        // written below.
        data = new File("cgm-data").getAbsoluteFile();
        FileUtils.deleteDirectory(data);
        for (String expert : new String[]{"E1", "E2", "E3"}) {
            // Three experts, E1 to E3, each with login DoctorE<n>, a matching password and role 0.
            write("experts/" + expert + ".properties", "login=Doctor" + expert + "\npassword=pw" + expert + "\nrole=0\n");
        }
        write("senders/S1.properties", "name=FAP Ivanovka\nzone=z\ndescription=d\nphone=1\nrole=0\nskype=\n");
        write("patients/7.properties", "name=Petrov P.P.\nbirthDate=01.01.1960\ngender=1\naddress=\n");
        // The expert port it reports through getExpertPort is written into every Server.ini.
        cgm = new CgmServer(data, HOST, 0, 0);
        cgm.start();
        FileUtils.copyFile(new File(System.getProperty("basedir"), "dist/res/m25db.properties"), new File("res/m25db.properties"));
    }

    @AfterAll
    static void stop() throws Exception {
        // Queue windows are closed first, which logs their workers out, and only then is the
        // server stopped.
        closeQueueWindows();
        cgm.stop();
        FileUtils.deleteDirectory(new File("Servers"));
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    void startOpensTheWindowOfEachServersLayout() throws Exception {
        // An empty Servers folder makes start show the servers window.
        FileUtils.deleteDirectory(new File("Servers"));
        new File("Servers").mkdirs();
        assertStartShows(ServersView.class);

        server("Main", "E1");
        server("Cloud", "E2", "E3");
        // the servers window connects only the ticked server
        ServersView choice = (ServersView) assertStartShows(ServersView.class);
        onEdt(() -> {
            box(choice, "Cloud").setSelected(false);
            // a second click while the first one connects starts no second connect
            choice.getBtnConnect().doClick();
            choice.getBtnConnect().doClick();
        });
        StudyQueueView queue = (StudyQueueView) shown(StudyQueueView.class);
        cgm.addStudy("E1", 0, ecgZip("Участок 1"));
        waitFor(() -> rows(queue) == 1);
        // The marker is drawn because Cloud was left unticked and stays offline.
        assertTrue(queue.getBtnServers().isDrawMarker()); // Cloud stays offline
        // Even after the double click on connect, exactly one queue window shows.
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof StudyQueueView).count());

        // the experts window of the single server connects the chosen expert
        FileUtils.deleteDirectory(new File("Servers/Main"));
        ExpertsView experts = (ExpertsView) assertStartShows(ExpertsView.class);
        onEdt(() -> {
            JTable table = experts.getExpertsTable();
            for (int row = 0; row < table.getRowCount(); row++) {
                // E3's row is selected by matching column 0; a study later sent to E3 shows in the
                // queue, which proves E3 connected.
                if ("E3".equals(table.getValueAt(row, 0))) table.setRowSelectionInterval(row, row);
            }
            experts.getOkButton().doClick();
        });
        StudyQueueView cloud = (StudyQueueView) shown(StudyQueueView.class);
        cgm.addStudy("E3", 0, ecgZip("Участок 1"));
        waitFor(() -> rows(cloud) == 1);

        // One server with one expert opens the queue window directly.
        FileUtils.deleteDirectory(new File("Servers"));
        server("Main", "E1");
        assertStartShows(StudyQueueView.class);

        // a billing server: the billing login typed in LogView passes the stand-in's billing check
        write("billing/bill1.properties", "password=billpass\nexpert=E1\nsiteUserId=12\nfam=Ivanov\nname=Ivan\npname=I\n");
        cgm.activateBilling("bill1");
        File ini = new File("Servers/Main/Server.ini");
        // Rewriting ServerType from 2 to 1 in Server.ini makes start show LogView.
        FileUtils.writeStringToFile(ini, FileUtils.readFileToString(ini, StandardCharsets.UTF_8).replace("ServerType=2", "ServerType=1"), StandardCharsets.UTF_8);
        LogView logView = (LogView) assertStartShows(LogView.class);
        onEdt(() -> {
            logView.getTfLogin().setText("bill1");
            logView.getTfPassword().setText("billpass");
            logView.getBtnEnter().doClick();
        });
        shown(StudyQueueView.class);
        // Reset to one plain server before parseServersDir is checked.
        FileUtils.deleteDirectory(new File("Servers"));
        server("Main", "E1");

        // SNILS of the expert is read from the Person element of DATA.xml
        Method parse = MainApp.class.getDeclaredMethod("parseServersDir", File.class);
        parse.setAccessible(true);
        Expert expert = ((List<Server>) parse.invoke(null, new File("Servers"))).get(0).getExperts().get(0);
        assertEquals("123-456-789 00", expert.getSnils());

        // an expert whose DATA.xml lacks an element, or has a Role that is not a number, is left out
        FileUtils.writeStringToFile(new File("Servers/Main/Experts/E8/DATA.xml"), "<Expert><Name>DoctorE8</Name></Expert>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File("Servers/Main/Experts/E9/DATA.xml"), "<Expert><Name>DoctorE9</Name><Password>pw</Password>"
                + "<Zone/><TextDescription/><PhoneNumber/><Role>Кардиолог</Role></Expert>", StandardCharsets.UTF_8);
        // Only E1 remains, so both incomplete experts, E8 and E9, were left out of the list.
        assertEquals(List.of(expert), ((List<Server>) parse.invoke(null, new File("Servers"))).get(0).getExperts());
    }

    @Test
    void studiesArriveAreConcludedDeletedAndTheWindowLogsOut() throws Exception {
        // The queue window runs m30.exe from the working directory, so it is copied there and
        // marked executable.
        FileUtils.copyFile(new File(System.getProperty("basedir"), "stubs/programs/m30.exe"), new File("m30.exe"));
        new File("m30.exe").setExecutable(true);
        // server() returns only the Queue server; the worker is connected before the controller is
        // built.
        ClientWorker worker = new ClientWorker(server("Queue", "E2").get(0), new ApplicationContext().getBean(Signature.class));
        worker.connect();
        ApplicationContext context = new ApplicationContext();
        StudyQueueController controller = new StudyQueueController(List.of(worker), context);
        StudyQueueView view = controller.getStudyQueueView();
        onEdt(() -> view.setVisible(true));

        // two ECGs of one department, new to the local database, with different areas: both open at once
        int area2 = cgm.addStudy("E2", 0, ecgZip("Участок 2"));
        int ecg = cgm.addStudy("E2", 0, ecgZip("Участок 1"));
        waitFor(() -> rows(view) == 2);
        openFirstRow(view);
        // Each double click takes the first row out of the queue; the count goes from 2 to 1 to 0.
        waitFor(() -> rows(view) == 1);
        // Column 3 holds the patient name from patients/7.properties.
        assertEquals("Petrov P.P.", view.getStudyQueueTableModel().getValueAt(0, 3));
        int[] shown = new int[3];
        onEdt(() -> {
            // "petrov" finds "Petrov P.P.", so the search ignores case; "Sidorov" finds nothing
            // and an empty search shows the row again.
            view.getTfSearch().setText("petrov");
            shown[0] = view.getTableStudy().getRowCount();
            view.getTfSearch().setText("Sidorov");
            shown[1] = view.getTableStudy().getRowCount();
            view.getTfSearch().setText("");
            shown[2] = view.getTableStudy().getRowCount();
        });
        assertArrayEquals(new int[]{1, 0, 1}, shown);
        openFirstRow(view);
        waitFor(() -> rows(view) == 0);
        assertEquals(1, cgm.finishResult(area2));
        assertEquals(1, cgm.finishResult(ecg));
        // The department is stored in the local database with both areas as children.
        assertEquals(2, new MedAddressManager().read(Map.of("name", "= '" + DEPARTMENT + "'")).get(0).getChildAddress().size());
        assertEquals("decision" + ecg + ".txt", cgm.decision(ecg));
        // Read as UTF-8 bytes from the server's received folder, which has to hold the conclusion
        // text.
        assertTrue(new String(Files.readAllBytes(new File(data, "studies/" + ecg + "/received/decision-extra.bin").toPath()),
                StandardCharsets.UTF_8).contains("Синусовый ритм"));
        assertTrue(FileUtils.readFileToString(new File("m30.log"), StandardCharsets.UTF_8).contains("[-sid]"));
        // The finished-count label counts both ECG studies.
        assertEquals("2", view.getLblConsultationFinishedCount().getText());

        // blood pressure: unpacked into the Holter folder, opened through bplib found in the program folder,
        // where the native library path points (-Djna.library.path=. as the README starts the program)
        File holter = new File("holter-folder").getAbsoluteFile();
        FileUtils.deleteDirectory(holter);
        for (String program : new String[]{"HView.exe", "obrhol.exe", "HViewControl.java"}) {
            FileUtils.copyFileToDirectory(new File(System.getProperty("basedir"), "stubs/programs/" + program), holter);
        }
        new File(holter, "HView.exe").setExecutable(true);
        new File(holter, "obrhol.exe").setExecutable(true);
        // gcc builds libbplib.so in the working directory from bplib.c; exit code 0 is required,
        // so gcc must be installed.
        assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", "libbplib.so",
                new File(System.getProperty("basedir"), "stubs/bplib/bplib.c").getPath()).inheritIO().start().waitFor());
        SettingsManager settings = context.getBean(SettingsManager.class);
        settings.getLastSavedProgramSettings().getConsultantSection().setHolterPath(holter.getPath());
        // With no BP path, bplib is looked up in the program folder.
        settings.getLastSavedProgramSettings().getConsultantSection().setBpLabPath(null);
        settings.saveSettings(settings.getLastSavedProgramSettings());
        // the archive buttons start the ECG program in archive mode and HView of the Holter folder
        FileUtils.deleteQuietly(new File("m30.log"));
        onEdt(() -> {
            view.getBtnArchive().doClick();
            view.getBtnArchiveHolter().doClick();
        });
        waitFor(() -> new File("m30.log").exists() && FileUtils.readFileToString(new File("m30.log"), StandardCharsets.UTF_8).contains("[-pt] [2]"));
        waitFor(() -> new File(holter, "HView.log").exists());
        // The second addStudy argument is 2 for this blood-pressure zip, 1 for the Holter zip and
        // 0 for ECGs.
        int bp = cgm.addStudy("E2", 2, bpZip());
        waitFor(() -> rows(view) == 1);
        openFirstRow(view);
        waitFor(() -> rows(view) == 0);
        assertEquals(1, cgm.finishResult(bp));
        // bplib.log names the recording as d<id>.bpw; for a study id of 12 that is d12.bpw.
        assertTrue(FileUtils.readFileToString(new File("bplib.log"), StandardCharsets.UTF_8).contains("d" + bp + ".bpw"));
        // ISO-8859-1 maps every byte to one char, so contains works on binary conclusion data.
        assertTrue(new String(cgm.conclusion(bp), StandardCharsets.ISO_8859_1).contains("BP01/d" + bp + ".bpw"));

        // Holter: unpacked into the Holter folder, viewed in HView, its report.rtf goes back
        int hol = cgm.addStudy("E2", 1, holterZip());
        waitFor(() -> rows(view) == 1);
        openFirstRow(view);
        waitFor(() -> rows(view) == 0);
        assertEquals(1, cgm.finishResult(hol));
        assertTrue(new String(cgm.conclusion(hol), StandardCharsets.ISO_8859_1).contains("report.rtf"));
        // Two ECGs, the blood-pressure study and the Holter study give four finished.
        assertEquals("4", view.getLblConsultationFinishedCount().getText());

        // "Удалить" of the row menu cancels the right-clicked study, not the one selected before
        int waiting = cgm.addStudy("E2", 0, ecgZip("Участок 1"));
        int deleted = cgm.addStudy("E2", 0, ecgZip("Участок 1"));
        waitFor(() -> rows(view) == 2);
        onEdt(() -> {
            JTable table = view.getTableStudy();
            // Column 4 holds the study id; the other row is selected, then a right press with
            // popup trigger lands on the row that is to be deleted.
            int row = String.valueOf(deleted).equals(String.valueOf(table.getValueAt(0, 4))) ? 0 : 1;
            table.setRowSelectionInterval(1 - row, 1 - row);
            Rectangle cell = table.getCellRect(row, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            view.getBtnDelete().doClick();
        });
        waitFor(() -> rows(view) == 1);
        assertTrue(cgm.cancelled(deleted));
        assertFalse(cgm.cancelled(waiting));

        // the servers button: unticking the server logs out, ticking it again logs in with a new reader
        for (boolean tick : new boolean[]{false, true}) {
            onEdt(() -> view.getBtnServers().doClick());
            ServersView servers = (ServersView) shown(ServersView.class);
            onEdt(() -> {
                box(servers, "Queue").setSelected(tick);
                servers.getBtnConnect().doClick();
            });
            // the marker on the servers button shows an offline server once the connect thread is done
            waitFor(() -> worker.isConnected() == tick && view.getBtnServers().isDrawMarker() != tick);
        }
        // The study left waiting in the queue shows again after the new login.
        waitFor(() -> rows(view) == 1);
        close(view);
        assertFalse(worker.isConnected());
        // the session has ended, so the study that was in the queue waits for the expert again
        waitFor(() -> "waiting".equals(cgm.state(waiting)));
    }

    @Test
    void aStoredDepartmentTakesTheStoredAreaItNamesOnce() throws Exception {
        // Two areas are stored first, then a department holding only area 1; closeSession ends
        // this write session.
        MedAddressManager manager = new MedAddressManager();
        MedAddressObject area1 = new MedAddressObject("Участок " + System.nanoTime());
        MedAddressObject area2 = new MedAddressObject("Участок " + System.nanoTime());
        manager.write(area1, false);
        manager.write(area2, false);
        MedAddressObject department = new MedAddressObject("Отделение " + System.nanoTime());
        department.getChildAddress().add(area1);
        manager.write(department, true);
        manager.closeSession(true);
        // a study of the stored department that names the stored area 2 anew
        department.getChildAddress().add(new MedAddressObject(area2.getName()));
        StudyObject study = new StudyObject(new Date(), null, null);
        study.setMedAddress(department);
        StudyHelper.linkMedAddress(manager, study);
        List<MedAddressObject> areas = study.getMedAddress().getChildAddress();
        assertEquals(2, areas.size());
        // linkMedAddress links the named area to the stored area 2 instead of adding a new record,
        // and the list stays at two.
        assertEquals(area2.getId(), areas.get(1).getId());
    }

    /**
     * Every window is cleared before startApplication runs with a fresh context, so the window
     * found afterwards comes from this start.
     */
    private Window assertStartShows(Class<? extends Window> type) throws Exception {
        closeQueueWindows();
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        Method start = MainApp.class.getDeclaredMethod("startApplication", ApplicationContext.class);
        start.setAccessible(true);
        start.invoke(null, new ApplicationContext());
        return shown(type);
    }

    /**
     * Each pass keeps the last matching showing window in Window.getWindows order; polling stops
     * once one is found.
     */
    private Window shown(Class<? extends Window> type) throws Exception {
        Window[] shown = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (w.isShowing() && type.isInstance(w)) shown[0] = w;
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Leaves every queue window shown by the close button, which logs its workers out. */
    private static void closeQueueWindows() throws Exception {
        for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof StudyQueueView) close((StudyQueueView) w);
    }

    /** The close button of the queue window; its System.exit is refused. */
    private static void close(StudyQueueView view) throws Exception {
        // The current manager is kept so it can be put back in finally.
        SecurityManager none = System.getSecurityManager();
        // Every permission is allowed except exit, which throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The SecurityException from System.exit is raised on the event thread, so
            // invokeAndWait rethrows it wrapped and the catch below takes it.
            onEdt(() -> view.getCloseButton().doClick());
        } catch (Exception expectedExit) {
            // System.exit refused at the end of the close
        } finally {
            System.setSecurityManager(none);
        }
    }

    /** The checkbox of a server's row in a servers window. */
    private static JCheckBox box(ServersView servers, String server) {
        // Each row of getPnlSelectServer is a container; its checkbox text starts with "<server>:
        // ".
        for (Component row : servers.getPnlSelectServer().getComponents()) {
            for (Component c : ((Container) row).getComponents()) {
                if (c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith(server + ": ")) return (JCheckBox) c;
            }
        }
        throw new AssertionError("no row of " + server);
    }

    /** Servers/<name> with a Server.ini for the stand-in and one expert folder per id. */
    private static List<Server> server(String name, String... experts) throws Exception {
        File dir = new File("Servers/" + name);
        // CRLF lines in a [START] section, with the server active and the first given expert as
        // DefaultExpert.
        FileUtils.writeStringToFile(new File(dir, "Server.ini"), "[START]\r\nServerIP=" + HOST + "\r\nServerPort="
                + cgm.getExpertPort() + "\r\nServerType=2\r\nServerActive=1\r\nDefaultExpert=" + experts[0] + "\r\n", StandardCharsets.UTF_8);
        for (String expert : experts) {
            // laid out as objects.Expert writes it: no text between the elements
            FileUtils.writeStringToFile(new File(dir, "Experts/" + expert + "/DATA.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Expert><Name>Doctor" + expert + "</Name><Password>pw" + expert + "</Password><Zone/><TextDescription/>"
                    + "<PhoneNumber/><Role>0</Role><Person><Data><SNILS>123-456-789 00</SNILS></Data></Person></Expert>", StandardCharsets.UTF_8);
        }
        Method parse = MainApp.class.getDeclaredMethod("parseServersDir", File.class);
        parse.setAccessible(true);
        // The whole Servers folder is parsed, and only the server with the given name is kept.
        List<Server> servers = (List<Server>) parse.invoke(null, new File("Servers"));
        servers.removeIf(s -> !s.getName().equals(name));
        return servers;
    }

    /**
     * A standard ECG as the device sends it: root data.xml naming this run's department and the area, one
     * measurement with data.xml and 12 leads of DATA.bin.
     */
    private static File ecgZip(String area) throws Exception {
        String measurement = "7/Measurements/161226101010/";
        // 2 + 12 * 13 + 500 * 24 = 12158 bytes: a lead count, room for 12 lead headers and 500
        // frames of 12 shorts.
        ByteBuffer bin = ByteBuffer.allocate(2 + 12 * 13 + 500 * 24).order(ByteOrder.LITTLE_ENDIAN);
        bin.putShort((short) 12);
        for (int lead = 1; lead <= 12; lead++) {
            byte[] name = String.valueOf(lead).getBytes(StandardCharsets.US_ASCII);
            // One lead header: a length byte, the ASCII lead number, an int 0 and 5 zero bytes,
            // which is 11 bytes for leads 1 to 9 and 12 for 10 to 12.
            bin.put((byte) name.length).put(name).putInt(0).put(new byte[5]);
        }
        // The headers use 2 + 135 = 137 bytes, leaving 12021; 500 full frames of 24 bytes fit,
        // lead i holding i * 10, and the 21 unused bytes are cut off by copyOf below.
        while (bin.remaining() >= 24) {
            for (int lead = 0; lead < 12; lead++) bin.putShort((short) (lead * 10));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            entry(out, "7/data.xml", ("<ROOT><TekFrequency>500</TekFrequency><TimeID>161226101010</TimeID><Otdel>" + DEPARTMENT
                    + "</Otdel><Area>" + area + "</Area></ROOT>").getBytes(StandardCharsets.UTF_8));
            entry(out, measurement + "data.xml", "<ROOT><Frequency>500</Frequency></ROOT>".getBytes());
            entry(out, measurement + "data.bin", Arrays.copyOf(bin.array(), bin.position()));
        }
        // Every call overwrites cgm-data/ecg.zip with the new content.
        File file = new File(data, "ecg.zip");
        Files.write(file.toPath(), zip.toByteArray());
        return file;
    }

    /** A blood-pressure study: Pacient.dta, uid.dta and the recording data.bpw of one study folder. */
    private static File bpZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The Pacient.dta lines are CRLF and encoded in windows-1251.
            entry(out, "7/Measurements/BP01/Pacient.dta", "[Police]\r\nFIO=Petrov P.P.\r\n[DB]\r\nDB_Path=BP01\r\nMeasurementID=\r\n".getBytes("windows-1251"));
            entry(out, "7/Measurements/BP01/uid.dta", new byte[]{0, 0, 0, 0, 0, 1});
            entry(out, "7/Measurements/BP01/data.bpw", "BPW recording".getBytes());
        }
        File file = new File(data, "bp.zip");
        Files.write(file.toPath(), zip.toByteArray());
        return file;
    }

    /** A Holter study as ZipWorkerTest.holterZip builds it: Pacient.dta (with its [Common] section), uid.dta, data.xml. */
    private static File holterZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            entry(out, "7/petrov/Pacient.dta", "[Police]\r\nFIO=Petrov P.P.\r\n[DB]\r\nDB_Path=HOL01\r\n[Common]\r\nbpreg=0\r\n".getBytes("windows-1251"));
            entry(out, "7/petrov/uid.dta", new byte[]{1, 0, 0, 0, 1, 45, 0, 0});
            entry(out, "7/petrov/data.xml", "<Data><Type>1</Type><Birthdate>01.01.1960</Birthdate><Gender>1</Gender></Data>".getBytes());
        }
        File file = new File(data, "holter.zip");
        Files.write(file.toPath(), zip.toByteArray());
        return file;
    }

    private static void entry(ZipOutputStream out, String name, byte[] bytes) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    private static void write(String path, String text) throws Exception {
        FileUtils.writeStringToFile(new File(data, path), text, StandardCharsets.UTF_8);
    }

    /** A double click on the first row, as the user opens a study. */
    private static void openFirstRow(StudyQueueView view) throws Exception {
        onEdt(() -> {
            JTable table = view.getTableStudy();
            Rectangle cell = table.getCellRect(0, 0, true);
            // Click count 2 with button 1, 5 pixels inside the first cell, as a double click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
        });
    }

    private static int rows(StudyQueueView view) throws Exception {
        // An array carries the row count out of the Runnable run on the event thread.
        int[] rows = new int[1];
        onEdt(() -> rows[0] = view.getStudyQueueTableModel().getRowCount());
        return rows[0];
    }

    private static void onEdt(Runnable r) throws Exception {
        // An exception thrown by r comes back from invokeAndWait wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(Callable condition) throws Exception {
        // A 30 s deadline; the condition runs on the test thread, and conditions that read Swing
        // state go through onEdt themselves.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    /**
     * This interface lets conditions return a plain boolean and throw checked exceptions.
     */
    private interface Callable {
        boolean call() throws Exception;
    }
}
