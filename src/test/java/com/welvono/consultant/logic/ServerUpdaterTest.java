package com.welvono.consultant.logic;

import com.welvono.consultant.MainApp;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.update.server.Server;
import com.welvono.network.update.server.UpdateServerClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.cgm.CgmServer;
import stubs.update.UpdateServerStandIn;

import javax.swing.SwingUtilities;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.LongConsumer;

import static org.junit.jupiter.api.Assertions.*;

/** Update checks from the global update server and from the local CGM server, and their rules. */
class ServerUpdaterTest {
    /**
     * Only an os.arch containing "aarch" selects the ARM names below; every other architecture
     * gets the 64-bit Linux ones.
     */
    private static final boolean ARM = System.getProperty("os.arch").contains("aarch");
    private static final String OS = ARM ? "linux_aarch64" : "linux_64";
    private static final String OSDIR = ARM ? "M30_CONSULTANT_LINUX_AARCH_64" : "M30_CONSULTANT_LINUX_64";
    /**
     * Start of the question asked when a newer release is found; the tests append the version and
     * date it must name.
     */
    private static final String LATEST = "question: Доступно новое обновление версии ";

    /**
     * Relative to the working directory, which is the program folder of the checks run inside this
     * JVM.
     */
    private final File lastCheck = new File("res/lastecg.properties");
    private boolean lastCheckExisted;

    @BeforeEach
    void noteLastCheck() {
        // Remembered so the cleanup deletes the file only when a test here created it, keeping one
        // that was there before.
        lastCheckExisted = lastCheck.exists();
    }

    /** The checks in this JVM write the date of the last check; the program folder is shared with other tests. */
    @AfterEach
    void dropLastCheck() {
        if (!lastCheckExisted) {
            lastCheck.delete();
        }
    }

    @Test
    void globalNewerReleaseIsDownloadedAndUpdaterStarted() throws Exception {
        File program = programFolder("global-newer");
        File files = new File(program, "server-files");
        files.mkdirs();
        // 3.10.0 must win over 3.2.9, so versions are compared part by part as numbers; compared
        // as text, "3.2.9" would come after "3.10.0".
        String newer = "m30consultant_" + OS + "_v3_10_0_d06_11_2024.zip";
        UpdateServerStandIn.writeArchive(new File(files, "m30consultant_" + OS + "_v3_2_9_d05_11_2024.zip"));
        UpdateServerStandIn.writeArchive(new File(files, newer));
        try (UpdateServerStandIn server = new UpdateServerStandIn(files, "127.0.0.1", 0)) {
            address(program, server.getPort());
            Run run = run(program, "global", "3.2.0", "yes");
            // Exit 0 rather than UpdateCheckRun's 3 means the check never returned: after the
            // "yes" answer the program ended the JVM itself.
            assertEquals(0, run.exit, run.out);
            assertTrue(run.out.contains(LATEST + "3.10.0 от 06.11.2024"), run.out);
            // Also proves the archive was downloaded into temp/ under its server name.
            assertUpdaterStarted(program, newer, "3.2.0");
        }
    }

    @Test
    void localNewerReleaseIsDownloadedAndUpdaterStarted() throws Exception {
        File program = programFolder("local-newer");
        // The release on the local server is newer than the 3.2.7 run below, so it must be offered
        // and installed.
        CgmServer cgm = localServer(program, "4.0.0");
        try {
            Run run = run(program, "local", "3.2.7", "yes");
            assertEquals(0, run.exit, run.out);
            assertTrue(run.out.contains(LATEST + "4.0.0 от 01.12.2024"), run.out);
            assertUpdaterStarted(program, "m30consultant_" + OS + "_v4_0_0_d01_12_2024.zip", "3.2.7");
        } finally {
            cgm.stop();
        }
    }

    @Test
    void noneFoundOnEitherSource() throws Exception {
        File program = programFolder("local-older");
        CgmServer cgm = localServer(program, "3.1.9");
        try {
            Run run = run(program, "local", "3.2.0", "yes");
            // 3 is UpdateCheckRun's code for a check that came back, as it must when 3.1.9 on the
            // server is older than the running 3.2.0.
            assertEquals(3, run.exit, run.out);
            // The progress dialog must close before the info dialog appears.
            assertTrue(run.out.indexOf("\nclose") < run.out.indexOf("info 1: Текущая версия является последней"), run.out);
            assertFalse(run.out.contains("question"), run.out);
        } finally {
            cgm.stop();
        }

        // The update server holds the very version that runs, and an equal version is not newer,
        // so nothing is offered.
        File files = new File(programFolder("global-older"), "server-files");
        files.mkdirs();
        UpdateServerStandIn.writeArchive(new File(files, "m30consultant_" + OS + "_v3_2_0_d05_11_2024.zip"));
        try (UpdateServerStandIn server = new UpdateServerStandIn(files, "127.0.0.1", 0)) {
            // "." is this JVM's working directory, where the in-process ServerUpdater reads
            // res/updateserver.properties; the finally block deletes it so later tests do not
            // inherit the port.
            address(new File("."), server.getPort());
            // In-process, the global check reports info type 2, where the local one above reported
            // type 1.
            assertEquals(List.of("progress: Проверка сервера обновлений...", "close", "info 2: Текущая версия является последней"),
                    check(new UpdateServerClient(10000, 1, 0), "3.2.0"));
        } finally {
            new File("res/updateserver.properties").delete();
        }
    }

    @Test
    void failedConnectionClosesTheProgressDialog() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket gives a port number on which nothing listens, so
        // the connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        address(new File("."), closedPort);
        try {
            // Here the error is reported before the progress dialog closes, the reverse of the
            // not-found order.
            assertEquals(List.of("progress: Проверка сервера обновлений...", "error: Ошибка подключения к серверу обновлений", "close"),
                    check(new UpdateServerClient(2000, 1, 0), "3.2.0"));
        } finally {
            new File("res/updateserver.properties").delete();
        }
    }

    /** MainApp.main checks at start when its period has passed: daily across a new year, monthly from a late day of a month. */
    @Test
    void startupCheckIsDueWhenItsPeriodHasPassed() throws Exception {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // The empty settings object leaves the default period, and a check dated a year back is
        // due under it.
        assertTrue(checkedAtStart("{}", yearAgo));

        // the same day of the month before, or of the one before that when the month before is too short
        Calendar monthAgo = Calendar.getInstance();
        // Calendar.add clamps to the end of a short month: on 31 March, one month back gives the
        // end of February, whose day differs, so the 31 January two months back is used instead.
        monthAgo.add(Calendar.MONTH, -1);
        if (monthAgo.get(Calendar.DATE) != Calendar.getInstance().get(Calendar.DATE)) {
            monthAgo = Calendar.getInstance();
            monthAgo.add(Calendar.MONTH, -2);
        }
        assertTrue(checkedAtStart("{\"updateSection\":{\"updatingFreq\":3}}", monthAgo));
    }

    /** Starts the program in a folder of its own until it opens its start window; true when it checked for updates first. */
    private static boolean checkedAtStart(String settings, Calendar lastCheck) throws Exception {
        // programFolder wipes and recreates update-startup, so each call starts from just the
        // files written here.
        File program = programFolder("startup");
        write(new File(program, "res/settings.json"), settings);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        write(new File(program, "res/lastecg.properties"), "lastCheckingDate=" + format.format(lastCheck.getTime()) + "\n");
        // The update server points at a port already closed, so the check at start reaches no
        // server; the result still depends only on the date being rewritten.
        try (ServerSocket closed = new ServerSocket(0)) {
            address(program, closed.getLocalPort());
        }
        File log = new File(program, "run.log");
        // A separate JVM with this test's classpath, the program folder as working directory and
        // all output in run.log.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                MainApp.class.getName()).directory(program).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // Polls for up to 600 × 100 ms = 60 s until the log shows the start window, then stops
            // the process whatever happened.
            for (int i = 0; i < 600 && !Files.readString(log.toPath()).contains("MainApp: start()"); i++) {
                Thread.sleep(100);
            }
        } finally {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
        assertTrue(Files.readString(log.toPath()).contains("MainApp: start()"), Files.readString(log.toPath()));
        // A check rewrites lastCheckingDate in dd.MM.yyyy form; the date written above is never
        // today, so today's date in the file means the check ran.
        return Files.readString(new File(program, "res/lastecg.properties").toPath()).contains(format.format(new Date()));
    }

    @Test
    void newestFileOfThisOsAndArchIsOfferedWhenNewer() throws Exception {
        // Only names with the m30consultant prefix and this OS and architecture tag count: the
        // other_ entry is passed over despite its v9_9_9.
        Server files = new ListingServer(
                "m30consultant_win_64_v3_4_0_d01_02_2025.update", "m30consultant_win_32_v3_3_0_d01_01_2025.update",
                "m30consultant_win_64_v3_9_0_d01_03_2025.zip", "m30consultant_linux_64_v3_2_10_d05_11_2024.zip",
                "m30consultant_linux_64_v3_10_0_d06_11_2024.update", "m30consultant_linux_aarch64_v4_0_0_d07_11_2024.zip",
                "m30consultant_linux_86_v3_3_1_d08_11_2024.zip", "m30consultant_linux_arm_v3_5_0_d09_11_2024.zip",
                "other_linux_64_v9_9_9_d01_01_2025.zip");
        // os.arch is JVM-wide, so it is put back in the finally block for the tests that follow.
        String arch = System.getProperty("os.arch");
        try {
            // On Linux amd64 the linux_64 entries are 3.2.10 (.zip) and 3.10.0 (.update); 3.10.0
            // is expected, so both endings count there.
            assertOffer(files, ServerUpdater.class, "amd64", "3.2.9", "3.10.0 от 06.11.2024");
            assertOffer(files, ServerUpdater.class, "amd64", "3.10.0", null);
            // aarch64, i386 and arm map to the linux_aarch64, linux_86 and linux_arm tags.
            assertOffer(files, ServerUpdater.class, "aarch64", "3.2.0", "4.0.0 от 07.11.2024");
            assertOffer(files, ServerUpdater.class, "i386", "3.2.0", "3.3.1 от 08.11.2024");
            assertOffer(files, ServerUpdater.class, "arm", "3.2.0", "3.5.0 от 09.11.2024");
            // As on Windows, win_64 holds 3.4.0 (.update) and 3.9.0 (.zip) and 3.4.0 is expected,
            // so a .zip is passed over there; x86 maps to win_32.
            Class<?> onWindows = loadedOn("Windows 10");
            assertOffer(files, onWindows, "amd64", "3.2.0", "3.4.0 от 01.02.2025");
            assertOffer(files, onWindows, "x86", "3.2.0", "3.3.0 от 01.01.2025");
            assertOffer(files, onWindows, "amd64", "3.4.0", null);
        } finally {
            System.setProperty("os.arch", arch);
        }
    }

    private static void assertOffer(Server files, Class<?> updaterClass, String arch, String version, String offered) throws Exception {
        System.setProperty("os.arch", arch);
        List<String> events = check(updaterClass, files, version);
        // Only the last recorded event is compared; the message names the arch and version of a
        // failing case.
        assertEquals(offered == null ? "info 2: Текущая версия является последней" : LATEST + offered + ". Обновить программу?",
                events.get(events.size() - 1), arch + " " + version);
    }

    private static List<String> check(Server updateServer, String version) throws Exception {
        return check(ServerUpdater.class, updateServer, version);
    }

    /** checkForUpdates(true) answered "no", as the settings window calls it. */
    private static List<String> check(Class<?> updaterClass, Server updateServer, String version) throws Exception {
        // Answers "no", so no download starts; ListingServer throws if a file's length or content
        // is asked for.
        UpdateCheckRun.Recorder recorder = new UpdateCheckRun.Recorder(false);
        // Built by reflection because updaterClass may come from loadedOn's loader, where
        // ServerUpdater is a different type from the one compiled here; the first constructor is
        // taken as the four-argument one.
        Object updater = updaterClass.getConstructors()[0].newInstance(recorder.proxy(), version, updateServer, new ServerApi(120000, 1, 0));
        updaterClass.getMethod("checkForUpdates", boolean.class).invoke(updater, true);
        // invokeAndWait with an empty task returns only after every event already queued on the
        // Swing thread has run, so callbacks posted there are recorded before the list is copied.
        SwingUtilities.invokeAndWait(() -> { });
        return new ArrayList<>(recorder.events);
    }

    /** ServerUpdater as loaded on another OS (it reads os.name once, when loaded). */
    private static Class<?> loadedOn(String osName) throws Exception {
        String name = ServerUpdater.class.getName();
        ClassLoader parent = ServerUpdater.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.startsWith(name)) {
                    return super.loadClass(className, resolve);
                }
                // Holding the class-loading lock and checking findLoadedClass first keeps this
                // loader from defining a class twice, which defineClass rejects.
                synchronized (getClassLoadingLock(className)) {
                    Class<?> c = findLoadedClass(className);
                    if (c == null) {
                        try {
                            byte[] b = parent.getResourceAsStream(className.replace('.', '/') + ".class").readAllBytes();
                            c = defineClass(className, b, 0, b.length);
                        } catch (IOException e) {
                            throw new ClassNotFoundException(className, e);
                        }
                    }
                    return c;
                }
            }
        };
        String saved = System.getProperty("os.name");
        System.setProperty("os.name", osName);
        try {
            // initialize=true runs the static initializer now, while os.name holds the substituted
            // value; the finally block restores it right after.
            return Class.forName(name, true, loader);
        } finally {
            System.setProperty("os.name", saved);
        }
    }

    /** An update server holding files of these names (content is not asked for). */
    private static class ListingServer implements Server {
        private final String[] names;
        private boolean connected;
        ListingServer(String... names) { this.names = names; }
        /**
         * connect and disconnect only flip the flag that isConnected reports.
         */
        public void connect() { connected = true; }
        public void disconnect() { connected = false; }
        public boolean isConnected() { return connected; }
        public void networkStop() { }
        public String[] getServerFiles() { return names; }
        public long getFileLen(String fileName) { throw new UnsupportedOperationException(); }
        public byte[] loadFile(String fileName, LongConsumer onChunk) { throw new UnsupportedOperationException(); }
    }

    private static void assertUpdaterStarted(File program, String archive, String version) throws Exception {
        File record = new File(program, "updater-args.txt");
        // Waits up to 200 × 100 ms = 20 s for the record of the updater's arguments to appear in
        // the program folder.
        for (int i = 0; i < 200 && !record.exists(); i++) {
            Thread.sleep(100);
        }
        List<String> args = Files.readAllLines(record.toPath());
        // Expected order: program folder, launcher m30consultant.run, the version being replaced,
        // the downloaded archive in temp/, and the backups folder, all as canonical paths.
        assertEquals(List.of(program.getCanonicalPath(), new File(program, "m30consultant.run").getCanonicalPath(), version,
                new File(program, "temp/" + archive).getCanonicalPath(), new File(program, "backups").getCanonicalPath()), args);
        assertTrue(new File(program, "temp/updater.jar").isFile());
    }

    /** A CGM server stand-in on 127.0.0.6 (items port 5002) with a release in OSDIR, and the profile of it in Servers/. */
    private static CgmServer localServer(File program, String version) throws IOException {
        File data = new File(program, "cgm-data");
        write(new File(data, "experts/E1.properties"), "login=doctor\npassword=pw\n");
        // The expert port is read back below through getExpertPort for Server.ini.
        CgmServer cgm = new CgmServer(data, "127.0.0.6", 0, 5002);
        cgm.start();
        // For version 4.0.0 this gives m30consultant_<OS>_v4_0_0_d01_12_2024.zip, the file
        // release.json names.
        String archive = "m30consultant_" + OS + "_v" + version.replace('.', '_') + "_d01_12_2024.zip";
        cgm.putUpdateFile(OSDIR + "/release.json", ("{\"version\":\"" + version + "\",\"date\":\"01.12.2024\",\"file\":\"" + archive + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        // The archive is built in the program folder only for its bytes and deleted after upload,
        // so the run must download it from the server.
        File zip = new File(program, archive);
        UpdateServerStandIn.writeArchive(zip);
        cgm.putUpdateFile(OSDIR + "/" + archive, Files.readAllBytes(zip.toPath()));
        zip.delete();
        write(new File(program, "Servers/Local/Server.ini"), "[START]\nServerIP=127.0.0.6\nServerPort=" + cgm.getExpertPort() + "\nServerId=serverIdLocal\n");
        // Same login and password as the server's experts/E1.properties.
        write(new File(program, "Servers/Local/Experts/E1/DATA.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Expert><Name>doctor</Name><Password>pw</Password><Zone/><TextDescription/><PhoneNumber/><Role>0</Role></Expert>");
        return cgm;
    }

    private static File programFolder(String name) throws IOException {
        // Canonical, since it becomes the child JVM's working directory and is compared with
        // canonical paths.
        File program = new File("update-" + name).getCanonicalFile();
        org.apache.commons.io.FileUtils.deleteDirectory(program);
        new File(program, "res").mkdirs();
        new File(program, "log").mkdirs();
        // java_path names the JVM that runs these tests.
        write(new File(program, "java_path"), System.getProperty("java.home") + "/bin/java");
        return program;
    }

    private static void address(File program, int port) throws IOException {
        write(new File(program, "res/updateserver.properties"), "host=127.0.0.1\nport=" + port + "\n");
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so nested paths such as Servers/Local/Experts/E1 can be
        // written directly.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private record Run(int exit, String out) { }

    private static Run run(File program, String source, String version, String answer) throws Exception {
        // Headless because the Recorder replaces every dialog; output and errors share run.log.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), UpdateCheckRun.class.getName(), source, version, answer)
                .directory(program).redirectErrorStream(true).redirectOutput(new File(program, "run.log")).start();
        // A child still running after 60 s fails the test; exitValue is read only once it has
        // ended.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new Run(process.exitValue(), Files.readString(new File(program, "run.log").toPath()));
    }
}
