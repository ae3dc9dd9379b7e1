/*
 * Checks for newer program releases and installs them, using one of two sources: a remote update
 * server that lists archive files, or a configured local server that publishes a release.json in a
 * folder per OS and architecture. Both check paths record today's date in a properties file and
 * compare the found version with the running version parsed in the constructor. They then ask the
 * user through UICallback while the calling thread blocks on the shared userAnswer array, and
 * download the archive into the temp directory. runUpdater extracts updater.jar from that archive,
 * starts it as a separate process with the install directory, launcher path, current version,
 * archive path and backups folder, then exits the JVM.
 */
package com.welvono.consultant.logic;

import com.welvono.consultant.callbacks.UICallback;
import com.welvono.network.cgm.CgmClient;
import com.welvono.network.cgm.auth.CgmCredentials;
import com.welvono.network.cgm.server.CgmLoadFileListener;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.update.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUpdater {

    private static final Logger log = LoggerFactory.getLogger(ServerUpdater.class);
    private final UICallback uiCallback;
    /**
     * Components of the running version, compared field by field against found releases and
     * rejoined as "major.minor.patch" when passed to the updater.
     */
    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;
    /**
     * Relative to the working directory; its absolute path is the last argument handed to the
     * updater process, and ensureBackupsDirectory creates it before launch.
     */
    private final File backupsDirectory = new File("backups");
    /**
     * One-element array used both as the monitor and the answer slot: null means unanswered. The
     * checking thread waits on this array after showing the question, so whatever handles the
     * dialog must store TRUE or FALSE in element 0 and call notify on this same array.
     */
    private final Boolean[] userAnswer = new Boolean[]{null};
    private final Server updateServer;
    /**
     * Fully qualified because its simple name clashes with the imported update-server Server type.
     */
    private final com.welvono.network.cgm.server.Server cgmServer;
    /**
     * Computed once from os.name, e.g. "Windows 10" gives true. It selects the file-name filters,
     * the folder on the local server and the way the updater is launched.
     */
    private static final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

    /**
     * programVersion must have at least three dot-separated integers, e.g. "2.5.13" gives 2, 5 and
     * 13; fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
     * NumberFormatException.
     */
    public ServerUpdater(UICallback uiCallback, String programVersion, Server updateServer, com.welvono.network.cgm.server.Server cgmServer) {
        this.uiCallback = uiCallback;
        this.majorVersion = Integer.parseInt(programVersion.split("\\.")[0]);
        this.minorVersion = Integer.parseInt(programVersion.split("\\.")[1]);
        this.patchVersion = Integer.parseInt(programVersion.split("\\.")[2]);

        this.updateServer = updateServer;
        this.cgmServer = cgmServer;
    }

    /**
     * Проверка наличия обновлений на web-cервере
     *
     * @param needMessage Выводить сообщения о наличии или отсутствии обновлений
     */
    public void checkForUpdates(boolean needMessage) {
        // The date is saved before connecting, so it is recorded even when the check fails or is
        // cancelled.
        saveLastCheckDate();
        // An indeterminate dialog (-1). Its cancel action stops network activity and disconnects,
        // which makes the blocking connect or listing below return, after which isConnected
        // decides the outcome.
        uiCallback.showProgressDialog("Проверка сервера обновлений...", -1, () -> {
            updateServer.networkStop();
            try {
                updateServer.disconnect();
            } catch (NetworkException e) {
                log.error(e.getMessage(), e);
            }
        });
        try {
            String updateFile = null;

            try {
                // Failures here are only logged (plus an error for network failures when
                // needMessage), leaving updateFile null. An UpdaterException meaning no matching
                // files ends up as the "latest version" message if the connection is still up.
                updateServer.connect();
                updateFile = findLatestUpdate();
            }
            catch (UpdaterException | NetworkException e) {
                if (needMessage && e instanceof NetworkException)
                    uiCallback.showError("Ошибка подключения к серверу обновлений");
                log.error(e.getMessage(), e);
            }
            // False after a failed connect or a cancel, in which case only the dialog is closed.
            if (updateServer.isConnected()) {
                // Disconnects before asking the user, because the question can wait indefinitely;
                // the connection is reopened only if the user agrees.
                updateServer.disconnect();
                uiCallback.closeProgressDialog();

                if (updateFile == null) {
                    if (needMessage)
                        uiCallback.showInfoDialog(JOptionPane.WARNING_MESSAGE,
                                "Текущая версия является последней");
                    return;
                }

                // Cleared before taking the monitor so an answer left from an earlier check cannot
                // be read as this one's.
                userAnswer[0] = null;
                synchronized (userAnswer) {
                    // The file name is the last backslash-separated segment with ".update" and
                    // ".zip" removed. A name containing "_v2_6_0_d" followed by the date parts
                    // yields version "2.6.0", and the underscores of the date part become dots.
                    String name = updateFile.split("\\\\")[updateFile.split("\\\\").length - 1]
                            .replace(".update", "").replace(".zip", "");

                    String version = name.split("_v")[1].split("_d")[0].replaceAll("_", ".");
                    String previewDate = name.split("_v")[1].split("_d")[1].replaceAll("_", ".");

                    uiCallback.showQuestionDialog(JOptionPane.INFORMATION_MESSAGE, "Обновление",
                            "Доступно новое обновление версии " +
                                    version + " от " + previewDate + ". Обновить программу?", userAnswer);
                    try {
                        // wait releases the monitor so the dialog side can set the answer and
                        // notify. After an interrupt the answer normally stays null and the update
                        // is skipped.
                        userAnswer.wait();
                    } catch (InterruptedException e) {
                        log.error(e.getMessage(), e);
                        if (needMessage)
                            uiCallback.showError();
                    }
                    if (Boolean.TRUE.equals(userAnswer[0])) {
                        // A second connect, needed because of the disconnect before the question;
                        // if it fails the user gets a warning and nothing is downloaded.
                        updateServer.connect();
                        if (!updateServer.isConnected()) {
                            uiCallback.closeProgressDialog();
                            uiCallback.showInfoDialog(JOptionPane.WARNING_MESSAGE,"Сервер недоступен!");
                            return;
                        }

                        // On success runUpdater ends the JVM, so nothing after this line runs in
                        // that case.
                        String path = downloadFromServer(updateFile);
                        runUpdater(path);
                    }
                }
            } else {
                uiCallback.closeProgressDialog();
            }
        } catch (UpdaterException | NetworkException | IOException e) {
            if (e instanceof NetworkException)
                uiCallback.showError("Ошибка подключения к серверу обновлений");
            else
                uiCallback.showError(e.getMessage());
            log.error(e.getMessage(), e);
            uiCallback.closeProgressDialog();
        }
    }

    /**
     * Поиск файла обновления на сервере
     *
     * @return String -- путь к файлу на сервере
     * @throws UpdaterException Ошибка при обновлении
     */
    private String findLatestUpdate() throws UpdaterException, NetworkException {

        // An empty listing throws, and checkForUpdates only logs that.
        String[] serverFiles = updateServer.getServerFiles();

        if (serverFiles.length == 0)
            throw new UpdaterException("! The server does not contain updates !");

        //Определяем архитектуру ОС, на которой запущена текущая версия программы (32/64 бит)
        String arch = System.getProperty("os.arch");

        log.info("Updater: checkWeb(): OS " + System.getProperty("os.name") + " " + arch);

        // Отбираем файлы обновлений, подходящие для текущей ОС и архитектуры
        List<String> targetFiles = new ArrayList<>();

        // Each name must contain the program marker and "linux" (or "win" on Windows) and an
        // allowed extension before the architecture tests. The tests run in order and the first
        // match wins, e.g. os.arch "amd64" accepts only "linux_64", "aarch64" accepts
        // "linux_aarch64", and "x86" or "i386" accepts "linux_32" or "linux_86".
        for (String fileName : serverFiles) {
            if(!isWindows){
                if (!fileName.contains("m30consultant") || (!fileName.contains(".zip") && !fileName.contains(".update")) || !fileName.contains("linux")) {
                    continue;
                }
                if (arch.contains("64") && !arch.contains("aarch") && fileName.contains("linux_64")) {
                    targetFiles.add(fileName);
                } else if (arch.contains("64") && arch.contains("aarch") && fileName.contains("linux_aarch64")) {
                    targetFiles.add(fileName);
                } else if ((arch.contains("32") || arch.contains("86")) && !arch.contains("aarch") && (fileName.contains("linux_32") || fileName.contains("linux_86"))) {
                    targetFiles.add(fileName);
                } else if (arch.contains("32") && arch.contains("aarch") && fileName.contains("linux_aarch32")) {
                    targetFiles.add(fileName);
                } else if (arch.contains("arm") && fileName.contains("linux_arm")) {
                    targetFiles.add(fileName);
                }
            } else{
                // On Windows only ".update" archives qualify, never ".zip". "amd64" accepts
                // "win_64", and "x86" accepts "win_32" or "win_86".
                if (!fileName.contains("m30consultant") || !fileName.contains(".update") || !fileName.contains("win")) {
                    continue;
                }
                if (arch.contains("64") && fileName.contains("win_64")) {
                    targetFiles.add(fileName);
                } else if ((arch.contains("32") || arch.contains("86")) && (fileName.contains("win_32") || fileName.contains("win_86"))) {
                    targetFiles.add(fileName);
                }
            }

        }

        // Files exist but none fits this OS and architecture; this is handled like an empty
        // server.
        if (targetFiles.size() == 0)
            throw new UpdaterException("! The server does not contain updates !");

        // Сортировка по убыванию версии
        targetFiles.sort((o1, o2) -> {
            String name = o1.split("\\\\")[o1.split("\\\\").length -1].replace(".update", "").replace(".zip", "");

            int currentMajor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[0]);
            int currentMinor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[1]);
            int currentPatch = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[2]);

            name = o2.split("\\\\")[o2.split("\\\\").length -1].replace(".update", "").replace(".zip", "");

            int nextMajor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[0]);
            int nextMinor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[1]);
            int nextPatch = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[2]);

            if (currentMajor > nextMajor)
                return -1;
            if (currentMajor == nextMajor && currentMinor > nextMinor)
                return -1;
            if (currentMajor == nextMajor && currentMinor == nextMinor && currentPatch > nextPatch)
                return -1;
            if (currentMajor == nextMajor && currentMinor == nextMinor && currentPatch == nextPatch)
                return 0;

            return 1;
        });

        // After the descending sort the first entry is the highest version among the matching
        // files.
        String foundFile = targetFiles.get(0);

        String name = foundFile.split("\\\\")[foundFile.split("\\\\").length -1].replace(".update", "").replace(".zip", "");

        int foundMajor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[0]);
        int foundMinor = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[1]);
        int foundPatch = Integer.parseInt(name.split("_v")[1].split("_d")[0].split("_")[2]);

        // Returns the file only when it is strictly newer than the running version. With 2.5.13
        // running, 2.5.13 yields null and 2.6.0 or 3.0.0 is returned.
        if (foundMajor > majorVersion)
            return foundFile;
        if (foundMajor == majorVersion && foundMinor > minorVersion)
            return foundFile;
        if (foundMajor == majorVersion && foundMinor == minorVersion && foundPatch > patchVersion)
            return foundFile;

        return null;
    }

    public void checkLocalUpdates(com.welvono.consultant.objects.Server selectedServer, boolean needMessage) {
        // Holding this object's monitor serializes local checks, so two calls cannot swap the
        // shared cgmServer profile or userAnswer under each other.
        synchronized (this) {
            CgmClient cgmClient;
            if (selectedServer != null) {
                CgmCredentials cgmCredentials = new CgmCredentials();
                cgmCredentials.setId(selectedServer.getSelectedExpert().getId());
                cgmCredentials.setLogin(selectedServer.getSelectedExpert().getLogin());
                cgmCredentials.setPassword(selectedServer.getSelectedExpert().getPassword());

                String serverId = "serverId" + selectedServer.getIp().replaceAll("\\.", "");

                cgmClient = new CgmClient(selectedServer.getIp(), cgmCredentials, Integer.parseInt(selectedServer.getPort()), serverId);

            } else {
                cgmClient = CgmClient.defaultProfile();
            }
            cgmServer.setProfile(cgmClient);

            saveLastCheckDate();

            // One-element array so the cancel lambda can set the flag that the code below tests
            // after the download returns.
            boolean[] stopChecking = {false};

            // The dialog appears only when needMessage is true; its cancel action stops network
            // activity, which should make downloadReleaseInfo return, and marks the check as
            // stopped.
            if (needMessage) uiCallback.showProgressDialog("Проверка локального сервера...", -1, () -> {
                cgmServer.networkStop();
                stopChecking[0] = true;
            });

            try {
                org.json.JSONObject releaseInfo = downloadReleaseInfo();
                if (releaseInfo == null) {
                    // After a cancel, a null result comes from the stop rather than an empty
                    // server, so the check ends without any message.
                    if (stopChecking[0]) {
                        uiCallback.closeProgressDialog();
                        return;
                    }
                    uiCallback.closeProgressDialog();
                    if (needMessage) {
                        uiCallback.showInfoDialog(JOptionPane.WARNING_MESSAGE, "Локальный сервер не содержит файлов обновлений!");
                    }
                } else {
                    if (stopChecking[0]) {
                        uiCallback.closeProgressDialog();
                        return;
                    }

                    // A release.json without version, date or file ends the check here with no
                    // prompt and no message.
                    if (!releaseInfo.has("version") || !releaseInfo.has("date") || !releaseInfo.has("file"))
                        return;

                    String fileName = releaseInfo.getString("file");

                    // The version field must be "x.y.z" with integer parts, or the exception goes
                    // to the generic catch below.
                    int foundMajor = Integer.parseInt(releaseInfo.getString("version").split("\\.")[0]);
                    int foundMinor = Integer.parseInt(releaseInfo.getString("version").split("\\.")[1]);
                    int foundPatch = Integer.parseInt(releaseInfo.getString("version").split("\\.")[2]);

                    // The three nested tests amount to "found is strictly newer". With 2.5.13
                    // running, 2.5.14 passes all three, 2.5.13 fails the patch test, 2.4.99 fails
                    // the minor test and 3.0.0 passes through the major comparisons.
                    if (foundMajor >= majorVersion) {
                        if (foundMajor > majorVersion || foundMinor >= minorVersion) {
                            if (foundMajor > majorVersion || foundMinor > minorVersion || foundPatch > patchVersion) {
                                userAnswer[0] = null;
                                synchronized (userAnswer) {
                                    uiCallback.closeProgressDialog();
                                    uiCallback.showQuestionDialog(JOptionPane.INFORMATION_MESSAGE, "Обновление",
                                            "Доступно новое обновление версии " +
                                                    releaseInfo.getString("version") + " от " + releaseInfo.getString("date") + ". Обновить программу?", userAnswer);
                                    try {
                                        userAnswer.wait();
                                    } catch (InterruptedException e) {
                                        log.error(e.getMessage(), e);
                                        if (needMessage)
                                            uiCallback.showError();
                                        return;
                                    }
                                    if (Boolean.TRUE.equals(userAnswer[0])) {
                                        // Downloads the named file from the same OS folder, then
                                        // launches the updater, which exits the JVM on success.
                                        runUpdater(downloadUpdateFile(fileName));
                                    }
                                }
                                // Returns whether the user agreed or declined, so the "latest
                                // version" message is never shown after the question.
                                return;
                            }
                        }
                    }

                    uiCallback.closeProgressDialog();
                    if (needMessage) {
                        uiCallback.showInfoDialog(JOptionPane.INFORMATION_MESSAGE, "Текущая версия является последней");
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                uiCallback.closeProgressDialog();
                if (needMessage) {
                    uiCallback.showError(e.getMessage());
                }
            } finally {
                // Runs on every exit path, including the early returns, so the connection is
                // stopped even after a cancel or an error.
                cgmServer.networkStop();
            }
        }
    }

    /**
     * Maps the OS and os.arch to a folder on the local server, testing in order with the first
     * match winning, e.g. "amd64" on Linux gives the LINUX_64 folder and "x86" on Windows the
     * WIN_32 folder. A Linux arch such as "i386" matches none of the Linux cases and falls through
     * to the generic folder.
     */
    private String getUpdatePathForOs() {
        String arch = System.getProperty("os.arch");

        log.info("Updater: getCgmServerUpdatePathByOS(): OS " + System.getProperty("os.name") + " " + arch);

        if(!isWindows){
            if (arch.contains("64") && !arch.contains("aarch")) {
                return "M30_CONSULTANT_LINUX_64";
            } else if (arch.contains("64") && arch.contains("aarch")) {
                return "M30_CONSULTANT_LINUX_AARCH_64";
            } else if (arch.contains("32") && arch.contains("aarch")) {
                return "M30_CONSULTANT_LINUX_AARCH_32";
            } else if (arch.contains("arm")) {
                return "M30_CONSULTANT_LINUX_ARM";
            }
        } else{
            if (arch.contains("64")) {
                return "M30_CONSULTANT_WIN_64";
            } else if (arch.contains("32") || arch.contains("86")) {
                return "M30_CONSULTANT_WIN_32";
            }
        }
        return "M30";
    }

    private org.json.JSONObject downloadReleaseInfo() throws NetworkException {

        // Fetched from the OS folder with no progress listener; a null or empty result means the
        // server has no release for this platform.
        byte[] jsonArray = cgmServer.downloadUpdateFile(getUpdatePathForOs() + "/release.json", null);
        if (jsonArray == null || jsonArray.length == 0) return null;

        // Decoded as UTF-8. Malformed JSON throws org.json's runtime JSONException, which the
        // generic catch in checkLocalUpdates reports.
        return new org.json.JSONObject(new String(jsonArray, StandardCharsets.UTF_8));
    }

    /**
     * Загрузка файла обновления с локального сервера в папку temp
     *
     * @param filename    Имя файла
     * @throws UpdaterException Ошибка при обновлении
     * @return String путь к временно созданному файлу обновления
     */
    private String downloadUpdateFile(String filename) throws UpdaterException, IOException, NetworkException {

        // Same temp-file handling as downloadFromServer: the name is resolved inside temp, and any
        // existing file is deleted and recreated empty before writing.
        File tempDir = getTempDirectory();
        if (tempDir == null) throw new UpdaterException("Ошибка временных файлов!");
        File file = resolveTempFile(tempDir, filename);

        if (file.exists()) {
            if (!file.delete()) {
                log.error("! Can't delete temp file: " + file.getAbsolutePath() + " !");
                throw new UpdaterException("Ошибка временных файлов!");
            }
        }

        if (!file.createNewFile()) {
            log.error("! Can't create temp file: " + file.getAbsolutePath() + " !");
            throw new UpdaterException("Ошибка временных файлов!");
        }

        // startLoad sets the dialog's maximum in whole KiB, e.g. 5,000,000 bytes gives 4882.
        // loadPortion adds one step per whole KiB of the reported bytesLoaded, so 3072 gives three
        // steps and 1000 gives none.
        byte[] data = cgmServer.downloadUpdateFile(getUpdatePathForOs() + "/" + filename, new CgmLoadFileListener() {
            @Override
            public void startLoad(int foundFileLen) {
                int downloadFileKb = (int) Math.floor(foundFileLen / 1024f);
                uiCallback.showProgressDialog("Загрузка...", downloadFileKb, null);
            }

            @Override
            public void loadPortion(long bytesLoaded) {
                long downloadedKb = bytesLoaded / 1024;
                for (long i = 0; downloadedKb - i > 0; i++) {
                    uiCallback.addProgressIteration();
                }
            }
        });
        // The whole download is held in memory as one byte array before it is written to disk.
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);

        return file.getAbsolutePath();
    }

    /**
     * Expects a zip archive containing an entry named exactly "updater.jar". The temp directory is
     * created if missing, and failure ends in the error dialog below.
     */
    public void runUpdater(String pathToUpdaterFile) {
        try {
            File tempUpdaterDir = new File("temp");
            if (!tempUpdaterDir.exists()) {
                if (!tempUpdaterDir.mkdir()) {
                    log.error("! Can't create temp directory !");
                    throw new UpdaterException();
                }
            }
            // Extracted to a fixed path, so each run replaces the previous updater.jar.
            File updateRunner = new File(tempUpdaterDir.getAbsolutePath() + "/updater.jar");
            byte[] buffer = new byte[1024];
            try {
                // Entries are scanned in order and only the top-level "updater.jar" is copied, in
                // 1 KiB chunks until read returns no more bytes for that entry. break stops the
                // scan once it is found; if no entry matches, the loop ends without writing the
                // file.
                try (ZipInputStream zin = new ZipInputStream(new FileInputStream(pathToUpdaterFile))) {
                    ZipEntry entry;
                    while ((entry = zin.getNextEntry()) != null) {
                        if (entry.getName().equals("updater.jar")) {
                            try (FileOutputStream fout = new FileOutputStream(updateRunner)) {
                                int c;
                                while ((c = zin.read(buffer)) > 0)
                                    fout.write(buffer, 0, c);
                            }
                            zin.closeEntry();
                            zin.close();
                            break;
                        }
                        zin.closeEntry();
                    }
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw new UpdaterException("Неизвестная ошибка!");
            }

            // Must succeed before launching, because the backups path is passed to the updater; a
            // failure aborts with the error dialog.
            ensureBackupsDirectory();

            String osRunScriptPath;

            // Quoted because on Windows it becomes part of a single command string; the Linux
            // branch passes the launcher path as a separate unquoted argument instead.
            if (isWindows) {
                osRunScriptPath = "\"" + new File("m30consultant.exe").getAbsolutePath() + "\"";
            } else {
                osRunScriptPath = "\"" + new File("m30consultant.run").getAbsolutePath() + "\"";
            }

            ProcessBuilder updaterLauncher;

            if (isWindows) {
                // Ключи для запуска апдейтера с windows
                String updaterCmd;
                // Prefers the bundled JRE next to the program and otherwise relies on "java" being
                // on the PATH.
                File jre_java=new File("jre/bin/java.exe");
                if(isWindows&&jre_java.exists())
                     updaterCmd=String.format("\"%s\" -jar \"%s\" \"%s\" %s %s \"%s\" \"%s\"",
                         jre_java.getAbsolutePath(),
                        updateRunner.getAbsolutePath(),
                        System.getProperty("user.dir"),
                        osRunScriptPath,
                        majorVersion + "." + minorVersion + "." + patchVersion,
                        pathToUpdaterFile,
                        backupsDirectory.getAbsolutePath());
                else updaterCmd=String.format("\"%s\" -jar \"%s\" \"%s\" %s %s \"%s\" \"%s\"",
                    "java",
                    updateRunner.getAbsolutePath(),
                    System.getProperty("user.dir"),
                    osRunScriptPath,
                    majorVersion + "." + minorVersion + "." + patchVersion,
                    pathToUpdaterFile,
                    backupsDirectory.getAbsolutePath());

                // The updater command is escaped for a PowerShell single-quoted argument: single
                // quotes are doubled and double quotes backslash-escaped. Start-Process then runs
                // cmd.exe /c with that command elevated via -Verb runAs, and -Wait keeps
                // PowerShell alive until it ends.
                String startApprdLauncher=String.format("\"Start-Process cmd.exe -ArgumentList '/c \\\"%s\\\"'\" -Verb runAs -Wait",updaterCmd.replace("'","''").replace("\"","\\\""));

                String powershell="\"C:\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe\"";

                // Запуск скрипта с правами администратора, через powershell
                log.info("Running updater as admin: " + powershell + " -command " + startApprdLauncher);

                // Wrapped in cmd /c; inheritIO is set here, but the log redirection below replaces
                // it whenever the log file can be created.
                updaterLauncher = new ProcessBuilder("cmd.exe", "/c", powershell + " -command " + startApprdLauncher);
                updaterLauncher.redirectErrorStream(true);
                updaterLauncher.inheritIO();
            } else {
                // Java lookup order: bundled jre/bin/java, then the path read from a "java_path"
                // file with line breaks removed if that file exists, then plain "java" from the
                // PATH.
                String java = "java";
                File jre_java = new File("jre/bin/java");
                if (jre_java.exists()) {
                    java = jre_java.getAbsolutePath();
                } else {
                    File temp = new File("java_path");
                    if (temp.exists()) {
                        String path = org.apache.commons.io.FileUtils.readFileToString(temp, StandardCharsets.UTF_8).replaceAll("\n", "").replaceAll("\r", "");
                        File jdk_java = new File(path);
                        if (jdk_java.exists()) java = jdk_java.getAbsolutePath();
                    }
                }
                // Arguments in the same order as on Windows: working directory, launcher, current
                // version, archive path, backups directory.
                updaterLauncher = new ProcessBuilder(java, "-jar", updateRunner.getAbsolutePath(),
                        System.getProperty("user.dir"), new File("m30consultant.run").getAbsolutePath(),
                        majorVersion + "." + minorVersion + "." + patchVersion, pathToUpdaterFile,
                        backupsDirectory.getAbsolutePath());

                log.info("start updater " + String.join(" ", updaterLauncher.command()));
            }
            // The log is deleted and recreated empty on each launch. Only when creation succeeds
            // are stdout, stderr and stdin all pointed at it; otherwise the earlier IO settings
            // stay.
            File logFile = new File("log/updater.log");
            boolean logExists = false;
            if (logFile.exists()) {
                try {
                    org.apache.commons.io.FileUtils.forceDelete(logFile);
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
            try {
                logExists = logFile.createNewFile();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            if (logExists) {
                updaterLauncher.redirectOutput(logFile);
                updaterLauncher.redirectError(logFile);
                updaterLauncher.redirectInput(logFile);
            }
            // start does not wait for the process; System.exit then ends this JVM immediately,
            // leaving the updater running on its own.
            updaterLauncher.start();

            System.exit(0);
        } catch (IOException | UpdaterException e) {
            log.error(e.getMessage(), e);
            uiCallback.closeProgressDialog();
            uiCallback.showError("Не удалось запустить установщик обновлений!");
        }
    }

    /**
     * Загрузка файла обновления в папку temp
     *
     * @param filename    имя файла обновления на сервере
     * @throws UpdaterException Ошибка при обновлении
     * @return String путь к временно созданному файлу обновления
     */
    private String downloadFromServer(String filename) throws UpdaterException, IOException, NetworkException {

        // The name comes from the server listing and is confined to the temp directory by
        // resolveTempFile; an existing file is deleted and recreated before writing.
        File tempDir = getTempDirectory();
        if (tempDir == null) throw new UpdaterException("Ошибка временных файлов!");
        File file = resolveTempFile(tempDir, filename);

        if (file.exists()) {
            if (!file.delete()) {
                log.error("! Can't delete temp file: " + file.getAbsolutePath() + " !");
                throw new UpdaterException("Ошибка временных файлов!");
            }
        }

        if (!file.createNewFile()) {
            log.error("! Can't create temp file: " + file.getAbsolutePath() + " !");
            throw new UpdaterException("Ошибка временных файлов!");
        }

        // The server-reported size sets the dialog maximum in whole KiB, e.g. 1,048,576 bytes
        // gives 1024 steps.
        long foundFileLen = updateServer.getFileLen(filename);
        int downloadFileKb = (int) Math.floor(foundFileLen / 1024f);
        uiCallback.showProgressDialog("Загрузка...", downloadFileKb, null);

        // The callback adds one progress step per whole KiB in each reported count, and the loaded
        // bytes are written in one call once loadFile returns.
        org.apache.commons.io.FileUtils.writeByteArrayToFile(file, updateServer.loadFile(filename, downloadedBytes -> {
            long downloadedCurrentKb = downloadedBytes / 1024;
            for (long i = 0; downloadedCurrentKb - i > 0; i++) {
                uiCallback.addProgressIteration();
            }
        }));

        return file.getAbsolutePath();
    }

    private File resolveTempFile(File tempDir, String filename) throws IOException, UpdaterException {
        // The canonical-path check rejects names that resolve outside temp, e.g. "../x.update".
        // The appended separator stops a sibling such as "temp2" from passing the prefix test.
        File file = new File(tempDir.getAbsolutePath() + File.separator + filename);
        if (!file.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
            log.error("! Invalid update file name: " + filename + " !");
            throw new UpdaterException("Ошибка временных файлов!");
        }
        return file;
    }

    private File getTempDirectory() {
        // Relative to the working directory. null signals that it could not be created, and both
        // download methods turn that into UpdaterException.
        File tempDir = new File("temp");
        if (!tempDir.exists()) {
            if (!tempDir.mkdir()) {
                return null;
            }
        }
        return tempDir;
    }

    private void ensureBackupsDirectory() throws UpdaterException {
        // A plain file named "backups" is deleted and replaced by a directory; each failing step
        // throws with its own message.
        if (!backupsDirectory.exists()) {
            if (!backupsDirectory.mkdir()) {
                throw new UpdaterException("Не удалось создать папку backups в рабочей директории");
            }
        } else if (!backupsDirectory.isDirectory()) {
            if (!backupsDirectory.delete()) {
                throw new UpdaterException("Не удалось удалить файл backups из рабочей директории");
            }
            if (!backupsDirectory.mkdir()) {
                throw new UpdaterException("Не удалось создать папку backups в рабочей директории");
            }
        }
    }

    private void saveLastCheckDate() {
        // Existing keys are loaded first so only lastCheckingDate is replaced. If reading fails,
        // the error is logged and the file is rewritten with whatever was loaded.
        Properties properties = new Properties();
        String fileLocationAndName = "res/lastecg.properties";
        if (new File(fileLocationAndName).exists()) {
            try {
                FileInputStream propInput = new FileInputStream(fileLocationAndName);
                properties.load(propInput);
                propInput.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

        try (OutputStream propOutput = new FileOutputStream(fileLocationAndName)) {
            // Stored as dd.MM.yyyy in local time. Write failures, including a missing res
            // directory, are only logged and never reach the caller.
            properties.setProperty("lastCheckingDate", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
            properties.store(propOutput, null);
            propOutput.flush();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }
}
