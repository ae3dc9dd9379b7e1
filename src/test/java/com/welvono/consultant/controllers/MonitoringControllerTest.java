package com.welvono.consultant.controllers;

import com.formdev.flatlaf.FlatLightLaf;
import com.welvono.common.settings.ProgramSettings;
import com.welvono.common.settings.SettingsManager;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.DialogCheckStudy;
import com.welvono.consultant.views.custom.PanelMonitoring;
import com.welvono.consultant.views.custom.StyleAndPalette;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.programs.M30Bin;
import stubs.smart.SmartServer;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Real-time monitoring ("Контроль РВ") as the queue window joins MonitoringController, against the
 * smart server stand-in and the Holter program stand-ins (runs under Xvfb). Recordings of
 * stubs/data/smart, 6 packs each: 1017 (bad feeling in pack 2, critical in pack 4) and 1018.
 */
class MonitoringControllerTest {
    /**
     * The basedir property is used when it is set; otherwise the repository root is taken as two
     * levels above the working directory.
     */
    private static final File REPO = new File(System.getProperty("basedir", "../.."));
    /**
     * Relative to the working directory; setRealtime points the saved Holter path at this copy
     * before every apply.
     */
    private static final File HOLTER = new File("monitoring/holter");

    /** A worker of a server the expert is logged in to (the CGM login itself is not part of this job). */
    static class Worker extends ClientWorker {
        /**
         * Volatile, because the test thread writes it while other threads may call isConnected.
         */
        volatile boolean online;

        Worker(Server server) {
            super(server, null);
        }

        @Override
        public boolean isConnected() {
            return online;
        }
    }

    private SmartServer smart;
    private SettingsManager settings;
    private StudyQueueController queue;

    @BeforeAll
    static void programFolder() throws Exception {
        FlatLightLaf.setup();
        StyleAndPalette.setUiManagerDefaults();
        // Deleting first gives every run a fresh copy, so files left from an earlier run cannot
        // satisfy a wait.
        FileUtils.deleteDirectory(HOLTER);
        FileUtils.copyDirectory(new File(REPO, "stubs/programs"), HOLTER);
        // The copied programs are marked executable so the queue window can start them as
        // processes.
        new File(HOLTER, "HView.exe").setExecutable(true);
        new File(HOLTER, "obrhol.exe").setExecutable(true);
        File experts = new File("monitoring/experts");
        experts.mkdirs();
        // The SmartServer is given this experts folder; the login and password here must match the
        // Expert built in openQueueWindow.
        Files.writeString(new File(experts, "EXP-7.properties").toPath(), "login=Doctor\npassword=pw+7/\n");
    }

    @BeforeEach
    void openQueueWindow() throws Exception {
        smart = new SmartServer(new File(REPO, "stubs/data/smart"), new File("monitoring/experts"));
        // Port 0 lets the server take any free port, which getPort reports for the Server's
        // smart-server port.
        smart.start(InetAddress.getByName("127.0.0.7"), 0);
        Server server = new Server();
        server.setName("Облако");
        server.setIp("127.0.0.7");
        server.setSmartServerPort(String.valueOf(smart.getPort()));
        Expert expert = new Expert();
        expert.setId("EXP-7");
        expert.setPassword("pw+7/");
        server.setSelectedExpert(expert);
        Worker worker = new Worker(server);
        ApplicationContext context = new ApplicationContext();
        settings = context.getBean(SettingsManager.class);
        // The setting is saved off while the controller is built; it is switched on only after
        // worker.online is set, through setRealtime, which then also calls queue.update.
        setRealtime(false);
        // invokeAndWait, so queue is assigned before the next setRealtime tests it for null.
        SwingUtilities.invokeAndWait(() -> queue = new StudyQueueController(List.of(worker), context));
        worker.online = true;
        setRealtime(true);
    }

    @AfterEach
    void close() throws Exception {
        // Switching off before destroyView, so the queue window drops its rows and connection
        // before the window is destroyed.
        setRealtime(false);
        SwingUtilities.invokeAndWait(queue::destroyView);
        Thread.sleep(500); // the server answers the close before it stops
        smart.close();
    }

    /** Settings > "Подключаться к серверу контроля РВ", saved; the queue window applies it. */
    private void setRealtime(boolean on) throws Exception {
        // The object from getProgramSettings is edited and passed back to saveSettings; the Holter
        // path is written on every call so it always names the fresh copy.
        ProgramSettings edited = settings.getProgramSettings();
        edited.getConsultantSection().setConnectToRealtimeServer(on);
        edited.getConsultantSection().setHolterPath(HOLTER.getAbsolutePath());
        settings.saveSettings(edited);
        // Null during the first call in openQueueWindow, since JUnit gives every test a new
        // instance; then only the saved settings change.
        if (queue != null) {
            // The queue window applies saved settings only when update runs, and update runs on
            // the event thread.
            SwingUtilities.invokeAndWait(queue::update);
        }
    }

    @Test
    void rowsFollowTheRunningStudies() throws Exception {
        // The first advance sends each recording's first pack, which creates a row for both 1017
        // and 1018 in that order.
        smart.advance();
        waitFor(() -> ids().equals(List.of("1017", "1018")));
        assertEquals(69, onEdt(() -> row("1017").getPulse()));
        smart.advance();
        // 1018's pack is the last message of the advance: none is in flight when the setting goes off
        waitFor(() -> row("1017").getSendTime() == 60 && row("1018").getSendTime() == 60);
        assertEquals(76, onEdt(() -> row("1017").getPulse()));
        assertFalse(onEdt(() -> queue.view.getPnlEmpty().isVisible()));

        // Switching off empties the rows and puts the empty-panel placeholder back inside the
        // real-time container.
        setRealtime(false);
        waitFor(() -> ids().isEmpty() && queue.view.getPnlEmpty().isVisible()
                && queue.view.getPnlEmpty().getParent() == queue.view.getRealtimePanels());
        // Switching back on rebuilds both rows from the server.
        setRealtime(true);
        waitFor(() -> ids().size() == 2);

        // Advances three to six: after the sixth, last pack of each 6-pack recording, both rows
        // are removed and the placeholder shows again.
        for (int i = 0; i < 4; i++) {
            smart.advance();
        }
        waitFor(() -> ids().isEmpty() && queue.view.getPnlEmpty().isVisible());
    }

    /** The alert sounds as the settings have it by default; with no sound device it still shows. */
    @Test
    void eventsShowTheirAlertOnTheRow() throws Exception {
        smart.advance();
        waitFor(() -> ids().size() == 2);
        // Pack 2 of 1017 carries the bad-feeling event, so its alert panel appears; 1018 has no
        // event and keeps its panel hidden.
        smart.advance();
        smart.advance();
        waitFor(() -> row("1017").getPanel27().isVisible());
        assertTrue(onEdt(() -> row("1017").getLblEmergText().getText().contains("Плохое самочувствие!")));
        assertFalse(onEdt(() -> row("1018").getPanel27().isVisible()));
        // Advances four and five; 1017's pack 4 holds the critical event, which replaces the alert
        // text.
        smart.advance();
        smart.advance();
        waitFor(() -> row("1017").getLblEmergText().getText().contains("Критическая ситуация!"));
    }

    @Test
    void portionModeFeedsTheHolterViewer() throws Exception {
        File log = new File(HOLTER, "HView.log");
        // Removed so that a log from an earlier run cannot satisfy the waits below.
        log.delete();
        smart.advance();
        smart.advance();
        // row("1017") is checked for null first; two packs sent give a send time of 60, and
        // packCount later expects 2.
        waitFor(() -> row("1017") != null && row("1017").getSendTime() == 60);
        DialogCheckStudy dialog = chooseMode("1017");
        // invokeLater lets the test thread go on polling while the click is handled on the event
        // thread.
        SwingUtilities.invokeLater(() -> dialog.getBtn30Sec().doClick());

        // the study so far is unpacked, analysed and open in HView before new packs are taken
        waitFor(() -> log.exists() && read(log).contains("listening"));
        File dir = new File("temp/portion_1017");
        // HView gets a /P option naming the portion folder with a trailing separator, followed by
        // /O and an /X option.
        assertTrue(read(log).startsWith("[/P\"" + dir.getAbsolutePath() + File.separator + "\"] [/O] [/X"));
        assertEquals(2, packCount(dir));
        for (int i = 0; i < 4; i++) {
            smart.advance();
        }
        waitFor(() -> read(log).contains("Finish"));

        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // match count: exactly four NewPortion messages, one per later advance.
        assertEquals(4, read(log).split("message 21: \\{\"Type\":\"NewPortion\"}", -1).length - 1);
        assertTrue(read(log).contains("message 17: {\"Type\":\"Finish\"}"));
        assertEquals(6, packCount(dir));
        // Once all six packs are in, the files unpacked into the portion folder reach the full
        // size of the recording's data files.
        assertEquals(Files.size(REPO.toPath().resolve("stubs/data/smart/1017/tmhn.dta")), new File(dir, "tmhn.dta").length());
        assertEquals(Files.size(REPO.toPath().resolve("stubs/data/smart/1017/h_Posl.dta")), new File(dir, "h_Posl.dta").length());
        assertTrue(read(new File(dir, "fanh.tmp")).startsWith("packs=6 "));
        JSONArray events = new JSONObject(read(new File(dir, "Events.dta"))).getJSONArray("rows");
        // Events come out in pack order: the bad-feeling event of pack 2 first, then the critical
        // event of pack 4.
        assertEquals("BAD_FEELING_EVENT", events.getJSONObject(0).getString("type"));
        assertEquals("CRITICAL_EVENT", events.getJSONObject(1).getString("type"));
        assertEquals(1, events.getJSONObject(1).getInt("number"));
    }

    @Test
    void onlineModeOutsideWindowsStartsTheViewerOnTheStudy() throws Exception {
        File log = new File("m30.log");
        log.delete();
        // With no java_path file, the first Online click must end in the error dialog.
        new File("java_path").delete();
        smart.advance();
        waitFor(() -> row("1017") != null);
        // no java_path: the error is shown, and the row can be opened again
        DialogCheckStudy first = chooseMode("1017");
        SwingUtilities.invokeLater(() -> first.getBtnOnline().doClick());
        // The error window is found by its title and disposed, so the row can be clicked again.
        Window error = shown(w -> w instanceof Dialog && "Ошибка".equals(((Dialog) w).getTitle()));
        SwingUtilities.invokeAndWait(error::dispose);

        // m30.bin as the README builds it from its stand-in, run by the java that java_path names
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, M30Bin.class.getName());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("m30.bin"), manifest)) {
            jar.putNextEntry(new JarEntry("stubs/programs/M30Bin.class"));
            jar.write(M30Bin.class.getResourceAsStream("M30Bin.class").readAllBytes());
        }
        // java_path names the java binary of the JVM running the tests.
        Files.writeString(new File("java_path").toPath(), new File(System.getProperty("java.home"), "bin/java").getPath());
        DialogCheckStudy second = chooseMode("1017");
        SwingUtilities.invokeLater(() -> second.getBtnOnline().doClick());
        // Waiting for the trailing newline makes sure the whole command line has been written, not
        // only part of it.
        waitFor(() -> log.exists() && read(log).endsWith("\n"));
        // The logged line is the argument list the program got: -pt 3, a numeric -pp, a ws URI to
        // the server's realtime path with the study id and ExpertAuth value, and -rl 30.
        assertTrue(read(log).matches("m30\\.bin -pt 3 -pp \\d+ -uri ws://127\\.0\\.0\\.7:" + smart.getPort()
                + "/monitoring/realtime\\?id=1017&ExpertAuth=RVhQLTc6cHcrNy8= -rl 30\n"), read(log));
    }

    /** Clicks the study's row and waits for the dialog that asks for the mode. */
    private DialogCheckStudy chooseMode(String id) throws Exception {
        // The row is looked up on the event thread; a MOUSE_CLICKED at (5,5) with click count 1 is
        // then queued with invokeLater so the test thread is not held while it is handled.
        PanelMonitoring row = onEdt(() -> row(id));
        SwingUtilities.invokeLater(() -> row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false)));
        return (DialogCheckStudy) shown(w -> w instanceof DialogCheckStudy);
    }

    /**
     * Polls Window.getWindows through waitFor for up to 60 s and keeps the first showing window
     * that matches.
     */
    private static Window shown(Predicate<Window> match) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && match.test(w)).findFirst().ifPresent(found::set);
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Reads the 16-bit little-endian value at offset 4 of hol.dta, low byte first; bytes 06 00
     * give 6 | 0 << 8 = 6, the value the assertions compare with pack counts.
     */
    private static int packCount(File dir) throws Exception {
        try (RandomAccessFile hol = new RandomAccessFile(new File(dir, "hol.dta"), "r")) {
            hol.seek(4);
            return hol.read() | hol.read() << 8;
        }
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Collects the ids of the PanelMonitoring rows in container order, skipping other components
     * such as the empty panel; callers run it on the event thread.
     */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Component c : queue.view.getRealtimePanels().getComponents()) {
            if (c instanceof PanelMonitoring) {
                ids.add(((PanelMonitoring) c).getId());
            }
        }
        return ids;
    }

    /**
     * Returns null when no row has the id; a chained getter then throws, and onEdt turns that into
     * null, which waitFor treats as not yet met.
     */
    private PanelMonitoring row(String id) {
        for (Component c : queue.view.getRealtimePanels().getComponents()) {
            if (c instanceof PanelMonitoring && id.equals(((PanelMonitoring) c).getId())) {
                return (PanelMonitoring) c;
            }
        }
        return null;
    }

    /**
     * Any Exception from the read is turned into a null result instead of reaching the caller.
     */
    private static <T> T onEdt(Callable<T> read) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(read.call());
            } catch (Exception e) {
                result.set(null);
            }
        });
        return result.get();
    }

    /** Polls the condition on the event thread for up to 60 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (Boolean.TRUE.equals(onEdt(condition))) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not met in 60 s");
    }
}
