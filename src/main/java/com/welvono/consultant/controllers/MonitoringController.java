/*
 * Shows real-time monitoring studies that arrive over a WebSocket queue from each connected
 * server, and lets the user open one study either as growing portions or in a live viewer. Queue
 * messages go through handleQueueMessage into fillPanel, which keeps one PanelMonitoring per study
 * id and one ClientWorker per panel. Clicking a panel opens a dialog. Its portion choice opens a
 * second socket and downloads and unpacks a study archive. Each new portion is appended to that
 * archive, the external analysis program is rerun, and a local viewer process is started or told
 * over TCP. A single daemon executor thread runs connection attempts, archive loading and portion
 * handling in order, and userActionPending blocks new clicks while a session runs.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.controllers.helpers.StudyHelper;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.MonitoringData;
import com.welvono.consultant.objects.Notification;
import com.welvono.consultant.objects.WindowAlerter;
import com.welvono.consultant.views.DialogCheckStudy;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.consultant.views.custom.PanelMonitoring;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringController {
    /**
     * Read once at class load; it chooses between the executable launch and the Java jar launch in
     * the online-viewer branch.
     */
    private static final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");

    static final Logger LOG = LoggerFactory.getLogger(MonitoringController.class);
    /**
     * SimpleDateFormat is not thread-safe, but it is parsed only inside tasks on the single
     * executor thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    final StudyQueueView queueView;

    private final SettingsManager settings;

    /**
     * Keyed by the study id from queue messages; both this map and clientByPanel are cleared
     * together in disconnectQueues.
     */
    private final Map<String, PanelMonitoring> panelsByStudyId = new ConcurrentHashMap<>();

    private final ObjectMapper mapper = new ObjectMapper();

    final UICallback callback;

    /**
     * One open queue socket per server connection; whether it is empty decides if the realtime tab
     * is enabled.
     */
    final Map<ClientWorker, WebSocket> queueSockets = new ConcurrentHashMap<>();

    /**
     * Remembers which server connection delivered a panel, so the dialog actions open their
     * sockets against the same server.
     */
    private final Map<PanelMonitoring, ClientWorker> clientByPanel = new ConcurrentHashMap<>();

    /**
     * A single thread, so queued tasks never overlap, and a daemon thread, so it does not keep the
     * JVM alive on exit. The 5 s retry sleep and the 3 s sleeps after viewer messages also hold
     * back every later task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = Executors.defaultThreadFactory().newThread(r);
        thread.setName("Monitoring Thread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Shared by all queue and portion sockets and by the archive download; reads may take up to 45
     * s before failing.
     */
    private final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .build();

    /**
     * The one viewer process shared by every portion session; openHolterView only notifies it
     * while it is alive, otherwise it starts a new one.
     */
    private Process holterProcess;

    /**
     * Created on the first tray notification and reused afterwards, with only its icon and text
     * updated.
     */
    private Notification notification;

    /**
     * Set when a dialog action starts, and checked by panel clicks so that a second session cannot
     * be opened. It is cleared when a portion socket closes with 1001 or fails before connecting,
     * or when the online viewer thread ends.
     */
    private boolean userActionPending = false;

    /**
     * Messages to the viewer are UTF-8 JSON, each preceded by a 4-byte little-endian length header
     * built in the constructor.
     */
    private final byte[] newPortionMessage = "{\"Type\":\"NewPortion\"}".getBytes(StandardCharsets.UTF_8);
    private final byte[] newPortionHeader;
    private final byte[] finishMessage = "{\"Type\":\"Finish\"}".getBytes(StandardCharsets.UTF_8);
    private final byte[] finishHeader;

    public MonitoringController(StudyQueueView studyQueueView, UICallback callback, SettingsManager settings) {
        this.settings = settings;
        this.queueView = studyQueueView;
        this.callback = callback;
        // Builds the length prefixes once. Example: the NewPortion JSON is 21 bytes, so its header
        // is 21, 0, 0, 0, and the Finish JSON is 17 bytes, giving 17, 0, 0, 0.
        ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(newPortionMessage.length);
        // Copied before the buffer is cleared and reused, so the next putInt does not overwrite
        // the NewPortion header.
        newPortionHeader = Arrays.copyOf(buf.array(), Integer.BYTES);
        buf.clear();
        buf.putInt(finishMessage.length);
        // Uses the buffer's own array directly; nothing writes to buf after this.
        finishHeader = buf.array();
    }

    /**
     * Opens a queue socket only for clients that are already connected. Passing false means the
     * first failure shows an error instead of retrying.
     */
    public void connectQueues(List<ClientWorker> connectedClients) {
        for (ClientWorker worker : connectedClients) {
            if (worker.isConnected()) {
                connectQueueSocket(worker, false);
            }
        }
    }

    /**
     * Closing with 1000 rather than 1005 keeps onClosing from starting a reconnect. The panels and
     * maps are then dropped, so later queue messages start fresh panels.
     */
    public void disconnectQueues() {
        queueSockets.values().forEach(s -> s.close(1000, "User break connection!"));
        queueView.getRealtimePanels().removeAll();
        queueSockets.clear();
        panelsByStudyId.clear();
        clientByPanel.clear();
    }

    /**
     * Event codes sent inside queue and portion messages; MEDICINE_EVENT shows no alert in either
     * handler.
     */
    private enum MonitoringEvent {
        CRITICAL_EVENT(0),
        BAD_FEELING_EVENT(1),
        MEDICINE_EVENT(2);

        public final int code;
        MonitoringEvent(int code) {
            this.code = code;
        }

        /**
         * Scans the constants in a linear search. Any unmatched code falls back to CRITICAL_EVENT,
         * so an unknown code such as 7 is alerted as critical.
         */
        public static MonitoringEvent byCode(int code) {
            for (MonitoringEvent value : values()) {
                if (code == value.code) {
                    return value;
                }
            }
            return MonitoringEvent.CRITICAL_EVENT;
        }
    }

    /**
     * Changes the tab marker only while the realtime tab is not selected; the tab in view is
     * neither marked nor cleared.
     */
    private void setRealtimeMarker(boolean visible) {
        if (!queueView.getTbtRealtimeQueueTab().isSelected()) {
            queueView.getTbtRealtimeQueueTab().setDrawMarker(visible);
        }
    }

    /**
     * Dispatches on the numeric queue code: 3 is an event, 2 is a stop, and any other code, such
     * as 0 for start or 1 for data, is parsed into MonitoringData and passed to fillPanel. A
     * non-numeric code or malformed JSON ends in the catch and is only logged.
     */
    public void handleQueueMessage(String dataStr, String messageType, String id, ClientWorker client) {
        try {
            if (Integer.parseInt(messageType) == QueueSocketInputMessage.EVENT.code) {
                JSONObject json = new JSONObject(dataStr);
                // Events without both fields are dropped silently. The date is required here but
                // is not used further on this path.
                if (!json.has("dateTime") || !json.has("event")) return;
                // BAD_FEELING_EVENT has no break, but it falls only into default, which breaks, so
                // the two alert cases never mix.
                switch (MonitoringEvent.byCode(json.getInt("event"))) {
                    case CRITICAL_EVENT:
                        showCriticalEvent(id);
                        setRealtimeMarker(true);
                        break;
                    case BAD_FEELING_EVENT:
                        showBadFeelingEvent(id);
                        setRealtimeMarker(true);
                    default:
                        break;
                }
                return;
            }
            if (Integer.parseInt(messageType) == QueueSocketInputMessage.STOP.code) {
                LOG.info("MonitoringController: parseQueueMessage(): {}", "id " + id + " STOP code " + dataStr);
                // The stop message is keyed by the id inside its data, while fillPanel registers
                // panels by the id passed in; both come from the same data object when onMessage
                // calls this.
                MonitoringData data = mapper.readValue(dataStr, MonitoringData.class);
                PanelMonitoring panel = panelsByStudyId.get(data.getId());
                // Removing the panel first makes the isEmpty checks in the later EDT task see the
                // stop, and a later message with this id would create a new panel.
                panelsByStudyId.remove(data.getId());
                if (panel == null) {
                    LOG.error("MonitoringController: parseQueueMessage(): {}", "id " + id + " STOP code " + dataStr  + ", panel NOT FOUND");
                    return;
                }
                // Listeners are removed at once, so the stopped row can no longer open a dialog
                // before the EDT removes it.
                for (MouseListener ml : panel.getMouseListeners()) {
                    panel.removeMouseListener(ml);
                }
                // Component changes are queued to the Swing event thread because this method runs
                // on the socket's thread.
                SwingUtilities.invokeLater(() -> {
                    queueView.getRealtimePanels().remove(panel);
                    queueView.getRealtimePanels().revalidate();
                    queueView.getRealtimePanels().repaint();
                    queueView.getPnlEmpty().setVisible(panelsByStudyId.isEmpty());
                    if (panelsByStudyId.isEmpty()) {
                        setRealtimeMarker(false);
                    }
                });
                return;
            }
            // START and DATA messages, and any other code, end up here; a parse failure is logged
            // by the catch below.
            MonitoringData data = mapper.readValue(dataStr, MonitoringData.class);
            fillPanel(data, messageType, id, client);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Reuses or creates the study's panel, then updates its fields on the EDT. A null data object
     * does nothing.
     */
    public void fillPanel(MonitoringData data, String messageType, String id, ClientWorker client) {
        try {
            if (data != null) {
                PanelMonitoring panel;
                // A new panel is registered in both maps before any UI work, so a following
                // message for the same id finds it.
                if (panelsByStudyId.containsKey(id)) {
                    panel = panelsByStudyId.get(id);
                } else {
                    panel = new PanelMonitoring();
                    LOG.info("MonitoringController: fillPanel(): {}", "new study id " + id);
                    queueView.getPnlEmpty().setVisible(false);
                    clientByPanel.put(panel, client);
                    panelsByStudyId.put(id, panel);
                    panel.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            // Clicks are ignored while another dialog session is running. The
                            // panel's current background is saved so the dialog can restore it
                            // after the orange highlight.
                            if (!userActionPending) {
                                Color bColor = panel.getPanel25().getBackground();
                                panel.getPanel25().setBackground(StyleAndPalette.orangeF9F1EA);
                                showStudyCheckDialog(panel, bColor);
                            }
                        }
                    });
                }
                // Only the START message carries the patient name and birth year; later messages
                // update only the measurements.
                if (Integer.parseInt(messageType) == QueueSocketInputMessage.START.code) {
                    panel.setFio(data.getSurname() + " " + data.getName() + " " + data.getPatronymic());
                    panel.setAge(data.getBirthYear());
                }
                SwingUtilities.invokeLater(() -> {
                    // The panel joins the visible list only once: on a non-START message with a
                    // positive record length while it still has no parent. For example, START
                    // followed by DATA with recordLen 0 keeps it hidden until a DATA message with
                    // recordLen 30 arrives. That first display also marks the tab and raises a
                    // tray notification.
                    if (Integer.parseInt(messageType) != QueueSocketInputMessage.START.code && data.getRecordLen() > 0 && panel.getParent() == null) {
                        queueView.getRealtimePanels().add(panel);
                        queueView.getRealtimePanels().revalidate();
                        queueView.getRealtimePanels().repaint();
                        setRealtimeMarker(true);
                        showTrayNotification("Новое исследование в режиме РВ!");
                    }
                    // The remaining setters run on every qualifying message, even when the panel
                    // is still hidden.
                    panel.setTxtServer("Сервер: " + client.getServer().getName());
                    panel.setSendTime(data.getRecordLen());
                    panel.setPulse(data.getHeartRate());
                    panel.setPQ(data.getPQ());
                    panel.setVE(data.getVE());
                    panel.setSE(data.getSE());
                    panel.setPauses(data.getPauses());
                    panel.setLeadAVR(data.getLeadAVR());
                    panel.setLeadAVL(data.getLeadAVL());
                    panel.setLeadAVF(data.getLeadAVF());
                    panel.setLeadI(data.getLeadI());
                    panel.setLeadII(data.getLeadII());
                    panel.setLeadIII(data.getLeadIII());
                    panel.setLeadV1(data.getLeadV1());
                    panel.setLeadV2(data.getLeadV2());
                    panel.setLeadV3(data.getLeadV3());
                    panel.setLeadV4(data.getLeadV4());
                    panel.setLeadV5(data.getLeadV5());
                    panel.setLeadV6(data.getLeadV6());
                    panel.setId(data.getId());
                    // Events carried inside a data message raise the same alerts as separate event
                    // messages, but they leave the tab marker unchanged.
                    if (data.getEvent() != null) {
                        switch (MonitoringEvent.byCode(data.getEvent())) {
                            case CRITICAL_EVENT:
                                showCriticalEvent(id);
                                break;
                            case BAD_FEELING_EVENT:
                                showBadFeelingEvent(id);
                            default:
                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Resolves a classpath resource into an SVGIcon. A missing resource throws
     * NullPointerException from requireNonNull, and the callers' catch blocks handle it.
     */
    private SVGIcon loadSvgIcon(String path) {
        URI uri = null;
        try {
            uri = Objects.requireNonNull(getClass().getClassLoader().getResource(path)).toURI();
        } catch (URISyntaxException e) {
            LOG.error(e.getMessage(), e);
        }
        SVGIcon icon = new SVGIcon();
        // A fresh SVGUniverse per icon keeps the fill change in showCriticalEvent or
        // showBadFeelingEvent to this icon's own diagram.
        icon.setSvgUniverse(new SVGUniverse());
        icon.setSvgURI(uri);
        icon.setAntiAlias(true);
        return icon;
    }

    /**
     * Shows the choice dialog for a study and wires its two buttons. Closing the window without
     * choosing only restores the panel's background.
     */
    private void showStudyCheckDialog(PanelMonitoring panel, Color bColor) {
        DialogCheckStudy chStudy = new DialogCheckStudy(queueView);
        chStudy.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        chStudy.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                panel.getPanel25().setBackground(bColor);
            }
        });
        // The portion choice hands the work to the executor. userActionPending stays true until
        // the portion socket closes with 1001 or fails before connecting.
        chStudy.getBtn30Sec().addActionListener(g -> {
            panel.getPanel25().setBackground(bColor);
            chStudy.dispose();
            userActionPending = true;
            // A panel with no recorded client leaves userActionPending true, because no socket is
            // opened to clear it.
            if (clientByPanel.containsKey(panel) && clientByPanel.get(panel) != null) {
                executor.execute(() -> connectPortionSocket(clientByPanel.get(panel), panel.getId()));
            }
        });
        // The online choice launches an external viewer. The viewer gets a realtime WebSocket
        // address that carries the expert credentials as Base64 of "id:password".
        chStudy.getBtnOnline().addActionListener(g -> {
            panel.getPanel25().setBackground(bColor);
            chStudy.dispose();
            userActionPending = true;
            // a thread of its own: the viewer may stay open for long, and the queue and portion work
            // goes on on the executor meanwhile
            new Thread(() -> {
                if (clientByPanel.containsKey(panel)) {
                    ClientWorker client = clientByPanel.get(panel);
                    if (client != null && client.isConnected()) {
                        String ip = client.getServer().getIp();
                        String smartServerPort = client.getServer().getSmartServerPort();
                        String userPassword = client.getServer().getSelectedExpert().getId() + ":" + client.getServer().getSelectedExpert().getPassword();
                        String encodeUserPassword = Base64.getEncoder().encodeToString(userPassword.getBytes());
                        String uriStr = "ws://" + ip + ":" + smartServerPort + "/monitoring/realtime?id=" + panel.getId() + "&ExpertAuth=" + encodeUserPassword;
                        LOG.info("open m30 for online: " + "ws://" + ip + ":" + smartServerPort + "/monitoring/realtime?id=" + panel.getId() + "&ExpertAuth=***");
                        // The viewer's port comes from StudyHelper.findFreePort with 7000 as the
                        // argument.
                        int viewerPort = StudyHelper.findFreePort(7000);
                        // The record length is passed as an int, so for example a send time of
                        // 12.9 becomes 12.
                        String programStartCommand = "m30.exe -pt 4 -pp " + viewerPort + " -uri " + uriStr + " -rl " + ((int)panel.getSendTime());
                        try {
                            // On Windows the command string is run as an executable. waitFor
                            // blocks this thread until the viewer exits.
                            if (isWindows) {
                                Runtime.getRuntime().exec(programStartCommand).waitFor();
                            } else {
                                // Elsewhere the Java executable path is read from a file named
                                // java_path in the working directory, and each failure shows its
                                // own error.
                                File programInfo = new File("java_path");
                                if (programInfo.exists()) {
                                    File javaFile = new File(FileUtils.readFileToString(programInfo, StandardCharsets.UTF_8));
                                    if (javaFile.exists()) {
                                        // the viewer takes the study as m30.exe does; an argument list, since the
                                        // address holds '&'
                                        ProcessBuilder pb = new ProcessBuilder(javaFile.getAbsolutePath(), "-jar", "m30.bin", "-pt", "3",
                                                "-pp", String.valueOf(viewerPort), "-uri", uriStr, "-rl", String.valueOf((int) panel.getSendTime()));
                                        pb.start().waitFor();
                                    } else {
                                        SwingUtilities.invokeLater(() -> callback.showError("Не удаётся открыть программу " + MainApp.programName + " для режима онлайн-мониторинга, Java не найдена по указанному пути!"));
                                    }
                                } else {
                                    SwingUtilities.invokeLater(() -> callback.showError("Не удаётся открыть программу " + MainApp.programName + " для режима онлайн-мониторинга, путь до Java не указан!"));
                                }
                            }
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                            SwingUtilities.invokeLater(() -> callback.showError("\"Не удаётся открыть программу \\\"Миокард-12\\\" для режима онлайн-мониторинга!\""));
                        }
                    }
                }
                // the rows take clicks again once the viewer has closed or could not start
                userActionPending = false;
            }).start();
        });
        chStudy.setVisible(true);
    }

    /**
     * Opens the per-study portion socket. The listener holds the unpacked study directory and
     * viewer port for this session, and it drives download, analysis, appending and viewer
     * notification through the shared executor.
     */
    public void connectPortionSocket(ClientWorker client, String id) {
        String ip = client.getServer().getIp();
        String smartServerPort = client.getServer().getSmartServerPort();
        String userPassword = client.getServer().getSelectedExpert().getId() + ":" + client.getServer().getSelectedExpert().getPassword();
        String encodeUserPassword = Base64.getEncoder().encodeToString(userPassword.getBytes());
        String url = "ws://" + ip + ":" + smartServerPort + "/monitoring/portion?id=" + id + "&ExpertAuth=" + encodeUserPassword;
        LOG.info("MonitoringController: connectToMonitoringPortionSocket(): " + "ws://" + ip + ":" + smartServerPort + "/monitoring/portion?id=" + id + "&ExpertAuth=***");
        Request request = new Request.Builder()
                .url(url)
                .build();

        // The socket is not stored anywhere; it is closed from its own callbacks or from the
        // viewer-exit thread in startHolterView.
        httpClient.newWebSocket(request, new WebSocketListener() {
            // Null until loadHolterArchive succeeds; while it is null or missing, incoming
            // portions are skipped.
            private File studyDir;
            private boolean connected = false;
            private Integer holterPort;

            @Override
            public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                LOG.info("connection with webSocket is closed + {}", reason);
                // 1001 is the code this class uses when the viewer exits, the viewer fails to
                // start, analysis fails, or the first connect fails. Only that code ends the
                // session and re-enables panel clicks.
                if (code == 1001) {
                    connected = false;
                    userActionPending = false;
                }
            }

            @Override
            public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                LOG.info("connection with WebSocket is successfully + {}", response);
                connected = true;
                executor.execute(() -> {
                    if (studyDir == null || !studyDir.exists()) {
                        callback.showProgressDialog("Подготовка...", -1, null);
                        studyDir = loadHolterArchive(client, id);
                        openHolterView(webSocket);
                        callback.closeProgressDialog();
                    }
                });
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                if (studyDir == null || !studyDir.exists()) {
                    executor.execute(() -> {
                        if (studyDir == null || !studyDir.exists()) {
                            callback.showProgressDialog("Подготовка...", -1, null);
                            studyDir = loadHolterArchive(client, id);
                            callback.closeProgressDialog();
                        }
                    });
                }
                executor.execute(() -> {
                    if (studyDir != null && studyDir.exists()) {
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // Portion-socket codes differ from queue codes: 0 is data, 2 is an
                            // event, and any other code, including 1, ends the session.
                            if (!jsonObject.has("code")) {
                                LOG.error("MonitoringController: portion socket on message(): unknown message: {}", text);
                                return;
                            }
                            // A data message must hold base64 progression and ECG blocks and a
                            // pack number. After a successful append, the analysis is rerun and
                            // the viewer refreshed.
                            if (jsonObject.getInt("code") == PortionSocketInputMessage.DATA.code) {
                                if (!jsonObject.has("data") || !(jsonObject.get("data") instanceof JSONObject)) {
                                    LOG.error("MonitoringController: portion socket on message(): unknown message: {}", text);
                                    return;
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                String progression = data.getString("progressionData");
                                String ecg = data.getString("ecgData");
                                int packNumber = data.getInt("packNumber");
                                byte[] progressionBytes = Base64.getDecoder().decode(progression);
                                byte[] ecgBytes = Base64.getDecoder().decode(ecg);
                                // The ECG bytes are appended to tmhn.dta and the progression bytes
                                // to h_Posl.dta.
                                if (savePortion(studyDir, ecgBytes, progressionBytes,  packNumber)) {
                                    openHolterView(webSocket);
                                } else {
                                    LOG.error("MonitoringController: savePortion() failed");
                                    callback.showError("Ошибка при сохранении новой порции данных!");
                                }
                            } else if (jsonObject.getInt("code") == PortionSocketInputMessage.EVENT.code) {
                                if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    MonitoringEvent event = MonitoringEvent.byCode(data.getInt("event"));
                                    LOG.error("MonitoringController: portion socket on message(): event " + event);
                                    // The event time must match the dd.MM.yyyy HH:mm:ss pattern,
                                    // or ParseException lands in the catch below.
                                    writeEvent(studyDir, DATE_FORMAT.parse(data.getString("dateTime")), event);
                                }
                            } else {
                                // Clearing connected first means a later failure on this socket
                                // shows an error instead of reconnecting.
                                connected = false;
                                stopHolter();
                            }
                        } catch (Exception e) {
                            LOG.error("MonitoringController: portion socket on message(): parse message error: {}", text);
                            LOG.error(e.getMessage(), e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
                LOG.info("connection with webSocket is interrupted + {}", response);
                LOG.info("try reconnect with WebSocket");

                // A socket that never opened shows an error and frees the panels. One that had
                // opened reconnects with a new listener, whose onOpen downloads the archive again,
                // because its studyDir starts null.
                if (!connected) {
                    callback.showError("Соединение c сервером контроля РВ не установлено");
                    userActionPending = false;
                    webSocket.close(1001, null);
                } else {
                    connectPortionSocket(client, id);
                }
            }

            // Sends Finish only to a live viewer whose port is known; otherwise there is nothing
            // to stop.
            private void stopHolter() {
                if (holterProcess != null && holterProcess.isAlive()) {
                    if (holterPort != null) {
                        sendFinish(holterPort);
                    }
                }
            }

            // Runs after the first load and after each saved portion. A successful analysis either
            // notifies the running viewer or starts a new one. A failed analysis or a failed start
            // closes the socket with 1001, which ends the session.
            private void openHolterView(WebSocket webSocket) {
                if (analyzeByHolter(studyDir)) {
                    if (holterProcess != null && holterProcess.isAlive()) {
                        if (holterPort != null) {
                            if (!sendNewPortion(holterPort)) {
                                callback.showError("Ошибка работы с программой \"Миокард Холтер\"!");
                            }
                        }
                    } else {
                        holterPort = startHolterView(studyDir, webSocket);
                        // A start counts as failed when no live process was recorded or no port
                        // came back; the port is reset so that no later message is sent to it.
                        if (holterProcess == null || !holterProcess.isAlive() || holterPort == null) {
                            holterPort = null;
                            callback.showError("Ошибка при запуске программы \"Миокард Холтер\"!");
                            webSocket.close(1001, "User break connection!");
                        }
                    }
                } else {
                    callback.showError("Ошибка при обработке данных!");
                    webSocket.close(1001, null);
                }
            }
        });
    }

    /**
     * Opens a queue socket on the executor. checkTry marks a retry: it waits 5 s first, and a
     * later failure of that socket reconnects again instead of showing an error.
     */
    public void connectQueueSocket(ClientWorker client, boolean checkTry) {
        executor.execute(() -> {
            if (checkTry) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    //ignore
                }
            }
            // Without a configured port no request is built; the user sees an error and no retry
            // is scheduled.
            if (client.getServer().getSmartServerPort() == null) {
                callback.showError("Соединение c сервером контроля РВ \"" + client.getServer().getName() + "\" не установлено, отсуствуют настройки порта");
                return;
            }
            String ip = client.getServer().getIp();
            String smartServerPort = client.getServer().getSmartServerPort();
            String userPassword = client.getServer().getSelectedExpert().getId() + ":" + client.getServer().getSelectedExpert().getPassword();
            String encodeUserPassword = Base64.getEncoder().encodeToString(userPassword.getBytes());
            LOG.info("MonitoringController: connectToMonitoringQueueServer(): " + "ws://" + ip + ":" + smartServerPort + "/monitoring/queue?ExpertAuth=***");
            Request request = new Request.Builder()
                    .url("ws://" + ip + ":" + smartServerPort + "/monitoring/queue?ExpertAuth=" + encodeUserPassword)
                    .build();
            client.setWebSocket(httpClient.newWebSocket(request, new WebSocketListener() {
                // Starts false for the first attempt, so a first failure reports an error. After
                // any successful open it becomes true, so later drops keep retrying.
                private boolean reconnectOnFailure = checkTry;
                // Sends a ping every 20 s while the socket is open; onClosed interrupts it.
                private Thread pingThread;

                @Override
                public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                    super.onClosing(webSocket, code, reason);
                    LOG.info("connection with webSocket is closing + {}", reason);
                    // The two-argument remove only drops the entry if it still maps to this
                    // socket, so a newer socket for the same client stays registered.
                    queueSockets.remove(client, webSocket);
                    queueView.getTbtRealtimeQueueTab().setEnabled(!queueSockets.isEmpty());
                    LOG.info("close queue socket: try reconnect with WebSocket " + reconnectOnFailure);
                    // Reconnects only for 1005, which a close frame without a status code
                    // produces; the 1000 sent by disconnectQueues does not trigger it.
                    if (code == 1005 && reconnectOnFailure) {
                        connectQueueSocket(client, true);
                    }
                }

                @Override
                public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                    super.onClosed(webSocket, code, reason);
                    LOG.info("connection with webSocket is closed + {}", reason);
                    queueSockets.remove(client, webSocket);
                    queueView.getTbtRealtimeQueueTab().setEnabled(!queueSockets.isEmpty());
                    try {
                        if (pingThread != null) {
                            pingThread.interrupt();
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }

                @Override
                public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                    // From here on, a drop of this connection retries every 5 s instead of giving
                    // up.
                    reconnectOnFailure = true;
                    queueSockets.put(client, webSocket);
                    queueView.getTbtRealtimeQueueTab().setEnabled(!queueSockets.isEmpty());
                    LOG.info("connection with WebSocket is successfully + {}", response);
                    // The loop tests the thread's own liveness, which stays true while it runs; it
                    // ends only through the InterruptedException return. Send failures are ignored
                    // and the loop keeps pinging.
                    pingThread = new Thread(() -> {
                        while (pingThread.isAlive()) {
                            try {
                                Thread.sleep(20000);
                                webSocket.send("{\"ping\":1}");
                            } catch (InterruptedException e) {
                                // interrupted from onClosed: stop pinging
                                return;
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });
                    pingThread.setDaemon(true);
                    pingThread.start();
                    super.onOpen(webSocket, response);
                }

                @Override
                public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                    super.onMessage(webSocket, text);
                    JSONObject jsonObject = new JSONObject(text);
                    LOG.info("QueueSocket: new message: {}", jsonObject);
                    handleQueueMessage(jsonObject.getJSONObject("data").toString(), jsonObject.get("code").toString(),
                            jsonObject.getJSONObject("data").getString("id"), client);
                }

                @Override
                public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
                    super.onFailure(webSocket, t, response);
                    LOG.info("connection with webSocket is interrupted + {}", response);
                    LOG.info("failure queue socket: try reconnect with WebSocket " + reconnectOnFailure);
                    if (reconnectOnFailure) {
                        connectQueueSocket(client, true);
                    } else {
                        callback.showError("Соединение c сервером контроля РВ \"" + client.getServer().getName() + "\" не установлено");
                        webSocket.close(1001, null);
                        queueView.getTbtRealtimeQueueTab().setEnabled(!queueSockets.isEmpty());
                    }
                }
            }));
        });
    }

    /**
     * Downloads the study archive over HTTP and unpacks it into temp/portion_<id>, replacing any
     * earlier copy. It returns the directory, or null on an unsuccessful response, an empty body,
     * a temp-dir problem, a path check failure or any exception.
     */
    private File loadHolterArchive(ClientWorker client, String id) {
        String ip = client.getServer().getIp();
        String smartServerPort = client.getServer().getSmartServerPort();
        String userPassword = client.getServer().getSelectedExpert().getId() + ":" + client.getServer().getSelectedExpert().getPassword();
        String encodeUserPassword = Base64.getEncoder().encodeToString(userPassword.getBytes());
        LOG.info("MonitoringController: loadHolterStudyArchive(): " + "http://" + ip + ":" + smartServerPort + "/monitoring?id=" + id + "&ExpertAuth=***");
        Request request = new Request.Builder()
                .url("http://" + ip + ":" + smartServerPort + "/monitoring?id=" + id + "&ExpertAuth=" + encodeUserPassword)
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LOG.error(response.message());
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                // The whole archive is read into memory before it is unpacked.
                byte[] archiveBytes = body.source().readByteArray();

                File tempDir = getTempDir();
                if (archiveBytes.length > 0 && tempDir != null && tempDir.exists() && tempDir.isDirectory()) {

                    // The id comes from the server. The path check below rejects ids that resolve
                    // outside the temp directory, such as ones containing "..".
                    File studyDir = new File(tempDir.getAbsolutePath() + File.separator + "portion_" + id);
                    if (!isInsideDir(tempDir, studyDir)) {
                        LOG.error("MonitoringController: loadHolterStudyArchive(): study dir is outside of temp dir " + studyDir.getAbsolutePath());
                        return null;
                    }
                    // A leftover directory or file from an earlier session is removed, so the new
                    // archive starts with clean counters and files.
                    if (studyDir.exists()) {
                        if (studyDir.isDirectory()) {
                            FileUtils.deleteDirectory(studyDir);
                        } else {
                            FileUtils.forceDelete(studyDir);
                        }
                    }
                    if (!studyDir.mkdir()) {
                        LOG.error("MonitoringController: loadHolterStudyArchive(): failed to create study dir " + studyDir.getAbsolutePath());
                        return null;
                    }

                    byte[] buffer = new byte[1024];

                    // Each entry is buffered fully, then written only if its resolved path stays
                    // inside the study directory. Entries that would land outside are logged and
                    // skipped, and the other entries still load.
                    ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(archiveBytes));
                    ZipEntry zipEntry = zis.getNextEntry();
                    while (zipEntry != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            baos.write(buffer, 0, len);
                        }
                        File entryFile = new File(studyDir.getAbsolutePath() + File.separator + zipEntry.getName());
                        if (isInsideDir(studyDir, entryFile)) {
                            FileUtils.writeByteArrayToFile(entryFile, baos.toByteArray());
                        } else {
                            LOG.error("MonitoringController: loadHolterStudyArchive(): skip archive entry outside of study dir " + zipEntry.getName());
                        }
                        zipEntry = zis.getNextEntry();
                    }

                    LOG.info("MonitoringController: loadHolterStudyArchive(): success");
                    return studyDir;
                }
            }

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        LOG.info("MonitoringController: loadHolterStudyArchive(): fail");
        return null;
    }

    /**
     * Compares canonical paths, with a trailing separator added to the directory. Example: with
     * dir /app/temp, /app/temp/x passes, /app/temp2/x fails because "/app/temp/" is not its
     * prefix, and /app/temp itself fails too.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Returns quietly where the system tray is unsupported. Otherwise it replaces every tray icon
     * with a fresh one whose tooltip shows the queue row count, then shows the popup and flashes
     * the window.
     */
    private void showTrayNotification(String message) {
        if (!SystemTray.isSupported()) {
            return;
        }
        SystemTray tray = SystemTray.getSystemTray();
        TrayIcon trayIcon = new TrayIcon(queueView.getIconImage(), "Миокард-12 Консультант (" + queueView.getStudyQueueTableModel().getRowCount() + ")");
        trayIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                queueView.setState(StudyQueueView.NORMAL);
                queueView.toFront();
            }
        });
        trayIcon.setImageAutoSize(true);

        // Removing all existing icons first keeps one icon in the tray however many notifications
        // arrive.
        for (TrayIcon trayIc : tray.getTrayIcons()) {
            tray.remove(trayIc);
        }

        try {
            tray.add(trayIcon);
            // The popup is built once, taking its outer border from the search field when that
            // border is a CompoundBorder. Clicks on its SvgJButton are left to the button; any
            // other click restores the main window and disposes the popup.
            if (notification == null) {
                CompoundBorder fBorder = null;
                if (queueView.getTfSearch().getBorder() instanceof CompoundBorder) {
                    fBorder = new CompoundBorder(((CompoundBorder) queueView.getTfSearch().getBorder()).getOutsideBorder(), new EmptyBorder(7, 7, 7, 7));
                }
                notification = new Notification(queueView.getIconImage(), "Новое событие!", "Контроль РВ: " + message, fBorder);
                notification.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (!(notification.getComponentAt(e.getPoint()) instanceof SvgJButton)) {
                            queueView.setState(StudyQueueView.NORMAL);
                            queueView.toFront();
                            notification.dispose();
                        }
                    }
                });
            } else {
                notification.getLblTitle().setIcon(new ImageIcon(queueView.getIconImage()));
                notification.getLblText().setText("Контроль РВ: " + message);
            }
            // Places the popup at the bottom-right corner of the screen, raised by the bottom
            // screen inset so it sits above the taskbar.
            notification.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width - notification.getPreferredSize().width,
                    Toolkit.getDefaultToolkit().getScreenSize().height - notification.getPreferredSize().height - notification.getToolkit().getScreenInsets(notification.getGraphicsConfiguration()).bottom);
            notification.setVisible(true);
            WindowAlerter alert = new WindowAlerter();
            alert.flash(queueView);
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always notifies, and beeps unless disabled in settings. The panel alert is then replaced by
     * the red critical one, unless it already shows the critical text, so a critical event
     * overrides a bad-feeling one.
     */
    private void showCriticalEvent(String id) {
        showTrayNotification("Критическая ситуация!");
        if (!settings.getLastSavedProgramSettings().getConsultantSection().isDisableCriticalSoundNotification()) {
            StudyHelper.playSignal(1);
        }
        // The panel lookup is outside the try, so it needs a panel registered for this id.
        if (panelsByStudyId.get(id).getPanel27().isVisible()) {
            if (panelsByStudyId.get(id).getLblEmergText().getText().contains("Критическая ситуация")) {
                return;
            }
        }
        try {
            SVGIcon icon = loadSvgIcon("icons/emergencyTriangle.svg");
            try {
                URI uri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/emergencyTriangle.svg")).toURI();
                SVGDiagram diagram = icon.getSvgUniverse().getDiagram(uri);
                SVGElement vector = diagram.getElement("Vector");
                // getRGB gives ARGB, and dropping the first two hex digits leaves RRGGBB. For
                // example, opaque red 0xFFFF0000 becomes "ffff0000", then "#ff0000".
                vector.setAttribute("fill", AnimationElement.AT_XML, "#" + Integer.toHexString(StyleAndPalette.redEC5C5C.getRGB()).substring(2));
            } catch (SVGElementException | URISyntaxException e) {
                LOG.error(e.getMessage(), e);
            }
            panelsByStudyId.get(id).getLblEmerg().setIcon(icon);
            panelsByStudyId.get(id).getLblEmergText().setForeground(StyleAndPalette.redEC5C5C);
            panelsByStudyId.get(id).getLblEmergText().setText("<html><p align=center>Критическая ситуация!</p></html>");
            panelsByStudyId.get(id).getPanel27().setVisible(true);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Works like showCriticalEvent with orange, but any visible alert, including a critical one,
     * is left in place, so a critical alert is never downgraded.
     */
    private void showBadFeelingEvent(String id) {
        showTrayNotification("Плохое самочувствие!");
        if (!settings.getLastSavedProgramSettings().getConsultantSection().isDisableBadFeelingSoundNotification()) {
            StudyHelper.playSignal(1);
        }
        if (panelsByStudyId.get(id).getPanel27().isVisible()) {
            return;
        }
        try {
            SVGIcon icon = loadSvgIcon("icons/emergencyTriangle.svg");
            try {
                URI uri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/emergencyTriangle.svg")).toURI();
                SVGDiagram diagram = icon.getSvgUniverse().getDiagram(uri);
                SVGElement vector = diagram.getElement("Vector");
                vector.setAttribute("fill", AnimationElement.AT_XML, "#" + Integer.toHexString(StyleAndPalette.orangeDC7E49.getRGB()).substring(2));
            } catch (SVGElementException | URISyntaxException e) {
                LOG.error(e.getMessage(), e);
            }
            panelsByStudyId.get(id).getLblEmerg().setIcon(icon);
            panelsByStudyId.get(id).getLblEmergText().setForeground(StyleAndPalette.orangeDC7E49);
            panelsByStudyId.get(id).getLblEmergText().setText("<html><p align=center>Плохое самочувствие!</p></html>");
            panelsByStudyId.get(id).getPanel27().setVisible(true);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Runs the analysis executable from the configured program directory on the study directory
     * and waits for it. Success needs exit code 0 and a non-empty fanh.tmp in the study directory.
     * An empty path setting shows an error instead.
     */
    private boolean analyzeByHolter(File studyDir) {
        ConsultantSection consultantSection = settings.getLastSavedProgramSettings().getConsultantSection();
        if (consultantSection.getHolterPath() != null && !consultantSection.getHolterPath().isEmpty()) {
            Process proc = null;
            try {
                LOG.info("MonitoringController: analyzeByObrHolExe():" + consultantSection.getHolterPath() + File.separator + "obrhol.exe " + studyDir.getAbsolutePath() + File.separator + " /T");
                // The directory argument ends with a separator and is passed as one argument, so
                // paths with spaces stay intact.
                ProcessBuilder pb = new ProcessBuilder(consultantSection.getHolterPath() + File.separator + "obrhol.exe",
                        studyDir.getAbsolutePath() + File.separator, "/T");
                pb.directory(new File(consultantSection.getHolterPath()));
                proc = pb.start();
                int exitValue = proc.waitFor();
                File fanh = new File(studyDir.getAbsolutePath() + File.separator + "fanh.tmp");
                return exitValue == 0 && fanh.exists() && fanh.length() > 0;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            } finally {
                // destroy runs after waitFor or after an exception, so it ends a process left
                // running only when something failed.
                if (proc != null) {
                    proc.destroy();
                }
            }
            return false;
        } else {
            LOG.error("MonitoringController: runHolterForPortionMonitoring(): holter path is empty!");
            callback.showError("Путь до программы \"Миокард Холтер\" не найден!");
            return false;
        }
    }

    /**
     * Appends one portion to the study files, using a pack counter kept in hol.dta to skip
     * repeats. It creates missing files first. It returns true when the portion is saved or
     * already present, and false on any file error.
     */
    private boolean savePortion(File studyDir, byte[] tmhnBytes, byte[] hPoslBytes, int packNumber) {
        LOG.info("MonitoringController: savePortion(): " + studyDir.getAbsolutePath() + ", pack number " + packNumber);

        File f_tmhn = new File(studyDir.getAbsolutePath() + File.separator + "tmhn.dta");
        if (!f_tmhn.exists()) {
            try {
                if (!f_tmhn.createNewFile()) {
                    LOG.error("Failed save portion to " + f_tmhn.getAbsolutePath() + ": cant create file");
                    return false;
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                return false;
            }
        }
        File f_hol = new File(studyDir.getAbsolutePath() + File.separator + "hol.dta");
        if (!f_hol.exists()) {
            try {
                if (!f_hol.createNewFile()) {
                    LOG.error("Failed save portion to " + f_hol.getAbsolutePath() + ": cant create file");
                    return false;
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                return false;
            }
        }

        File f_hPosl = new File(studyDir.getAbsolutePath() + File.separator + "h_Posl.dta");
        if (!f_hPosl.exists()) {
            try {
                if (!f_hPosl.createNewFile()) {
                    LOG.error("Failed save portion to " + f_hPosl.getAbsolutePath() + ": cant create file");
                    return false;
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                return false;
            }
        }

        try {
            ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The counter is a little-endian short at byte offset 4 of hol.dta. In a freshly
            // created empty file the read returns nothing, so the bytes stay zero and the counter
            // starts at 0.
            RandomAccessFile f = new RandomAccessFile(f_hol, "rw");
            byte[] bb = new byte[2];
            f.seek(4);
            f.read(bb);
            buffer.clear();
            buffer.put(bb[0]);
            buffer.put(bb[1]);
            short val = buffer.getShort(0);

            // A portion is skipped once the counter is past its pack number. Example: with counter
            // 3, pack 2 is skipped since 3 ≥ 3, while pack 3 raises the counter to 4 and is
            // appended. Packs are never reordered; a pack arriving after a gap is still appended
            // and counted.
            if (val >= packNumber + 1) {
                LOG.info("MonitoringController: savePortion(): skip pack number " + packNumber);
                f.close();
                return true;
            }

            val += 1;
            buffer.clear();
            buffer.putShort(val);
            f.seek(4);
            f.write(buffer.array());
            f.close();

            // The counter is written before the appends, so a failed append leaves that pack
            // counted but missing.
            Files.write(f_hPosl.toPath(), hPoslBytes, StandardOpenOption.APPEND);
            Files.write(f_tmhn.toPath(), tmhnBytes, StandardOpenOption.APPEND);
            LOG.info("MonitoringController: savePortion(): save pack number " + packNumber);
            return true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return false;

    }

    /**
     * Uses a directory named temp relative to the working directory. A plain file with that name
     * is deleted and replaced by a directory. It returns null if either step fails.
     */
    private File getTempDir() {
        File tempDir = new File("temp");
        if (!tempDir.exists()) {
            if (!tempDir.mkdir()) {
                LOG.error("Temp dir creation fail");
                return null;
            }
        } else if (!tempDir.isDirectory()) {
            if (!tempDir.delete()) {
                LOG.error("Temp dir delete fail");
                return null;
            }
            if (!tempDir.mkdir()) {
                LOG.error("Temp dir creation fail");
                return null;
            }
        }
        return tempDir;
    }

    /**
     * Starts the viewer program on the study directory with a TCP port for later notifications. It
     * records the process in holterProcess and returns the port, or null when the path setting is
     * empty or the start throws.
     */
    private Integer startHolterView(File studyDir, WebSocket webSocket) {
        ConsultantSection consultantSection = settings.getLastSavedProgramSettings().getConsultantSection();
        if (consultantSection.getHolterPath() != null && !consultantSection.getHolterPath().isEmpty()) {
            // The port comes from StudyHelper.findFreePort with 6500 as the argument, and the
            // viewer is given it with /X.
            int freePort = StudyHelper.findFreePort(6500);
            ProcessBuilder pb = new ProcessBuilder(consultantSection.getHolterPath() + File.separator + "HView.exe",
                    "/P\"" + studyDir.getAbsolutePath() + File.separator + "\"", "/O", "/X" + freePort);
            pb.directory(new File(consultantSection.getHolterPath()));
            try {
                Process viewProcess = pb.start();
                // A daemon watcher waits for the viewer to exit and then closes the portion socket
                // with 1001, which ends the session through onClosed.
                Thread waitResThread = new Thread(() -> {
                    try {
                        viewProcess.waitFor();
                    } catch (Exception e) {
                        LOG.error(e.getMessage(), e);
                    }
                    webSocket.close(1001, "User break connection!");
                });
                waitResThread.setDaemon(true);
                waitResThread.start();
                holterProcess = viewProcess;
                return freePort;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        } else {
            LOG.error("MonitoringController: runHolterForPortionMonitoring(): holter path is empty!");
            callback.showError("Путь до программы \"Миокард Холтер\" не найден!");
        }
        return null;
    }

    /**
     * Opens a fresh localhost connection to the viewer, writes the length header and then the JSON
     * body, and returns false if connecting or writing fails.
     */
    private boolean sendNewPortion(int holterPort) {
        try (Socket holView = new Socket("127.0.0.1", holterPort)) {
            holView.getOutputStream().write(newPortionHeader);
            holView.getOutputStream().write(newPortionMessage);
            // Holds the connection for 3 s before try-with-resources closes it. On the executor
            // thread this also delays every queued task.
            Thread.sleep(3000);
            return true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Same framing and 3 s hold as sendNewPortion, with the Finish message.
     */
    private boolean sendFinish(int holterPort) {
        try (Socket holView = new Socket("127.0.0.1", holterPort)) {
            holView.getOutputStream().write(finishHeader);
            holView.getOutputStream().write(finishMessage);
            Thread.sleep(3000);
            return true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Appends an event to Events.dta in the study directory, which holds a JSON object with a rows
     * array. The file is created empty when missing, and an empty or row-less file starts a new
     * array.
     */
    public void writeEvent(File studyDir, Date date, MonitoringEvent event) {
        LOG.info("MonitoringStudyService: writeEvent(): save event " + event + " for study " + studyDir.getAbsolutePath());
        File eventFile = new File(studyDir, "Events.dta");
        if (!eventFile.exists()) {
            try {
                if (!eventFile.createNewFile()) {
                    LOG.error("MonitoringStudyService: writeEvent() Cant create " + eventFile.getAbsolutePath());
                    return;
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                return;
            }
        }
        try {
            JSONObject eventObj;
            if (eventFile.length() > 0) {
                eventObj = new JSONObject(FileUtils.readFileToString(eventFile, StandardCharsets.UTF_8));
            } else {
                eventObj = new JSONObject();
            }
            JSONArray events = null;
            // Starting at -1 makes the first event number 0. Otherwise the new number is one above
            // the largest existing one; for rows 0, 3 and 1 the next is 4.
            int i = -1;
            if (eventObj.has("rows") && eventObj.get("rows") instanceof JSONArray) {
                events = eventObj.getJSONArray("rows");
            }
            if (events == null) {
                events = new JSONArray();
            } else { //find the largest number
                for (int j = 0; j < events.length(); j++) {
                    int num = events.getJSONObject(j).getInt("number");
                    if (num > i) {
                        i = num;
                    }
                }
            }
            JSONObject eventNew = new JSONObject();
            eventNew.put("number", i + 1);
            eventNew.put("dataTime", date);
            eventNew.put("type", event);
            events.put(eventNew);
            eventObj.put("rows", events);
            FileUtils.writeStringToFile(eventFile, eventObj.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Codes on the queue socket; they are numbered independently of PortionSocketInputMessage, so
     * 2 means STOP here but EVENT on the portion socket.
     */
    private enum QueueSocketInputMessage {
        START(0),
        DATA(1),
        STOP(2),
        EVENT(3);

        public final int code;
        QueueSocketInputMessage(final int code) {
            this.code = code;
        }
    }

    /**
     * Codes on the portion socket. In onMessage only DATA and EVENT are matched; STOP and any
     * unknown code take the branch that finishes the viewer.
     */
    private enum PortionSocketInputMessage {
        DATA(0),
        STOP(1),
        EVENT(2);

        public final int code;

        PortionSocketInputMessage(final int code) {
            this.code = code;
        }
    }
}
