/*
 * Runs the consultant's main window. It builds the queue table and its controls, starts one daemon
 * reader thread per connected worker, and turns the servers' events into table rows on the Swing
 * thread. Opening a row handles the study on its own thread: it downloads the study, runs the
 * matching viewer program and, when the viewer leaves a result, sends it and finishes the study.
 * Deleting a row cancels the study on the server. The servers window reconnects workers on a
 * background thread, and the realtime queues are handled by MonitoringController.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.callbacks.UICallbackHandler;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.controllers.helpers.StudyHelper;
import com.welvono.consultant.jnalib.BpLabLibrary;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Measurement;
import com.welvono.consultant.objects.MeasurementType;
import com.welvono.consultant.objects.Notification;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.objects.WindowAlerter;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.StudyQueueView;
import com.welvono.consultant.views.custom.CountIconGenerator;
import com.welvono.consultant.views.custom.CustomJCheckBox;
import com.welvono.consultant.views.custom.JToggleButtonWithMarker;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.managers.DiagnosisManager;
import com.welvono.model.managers.MedAddressManager;
import com.welvono.model.managers.MedPersonalManager;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main window: the queue of studies that the connected servers deliver. One reader thread per
 * connected worker is the only reader of its main connection; every write on that connection is
 * made while holding the worker's monitor, so int pairs never interleave.
 */
public class StudyQueueController implements Controller {
    private static final Logger logger = LoggerFactory.getLogger(StudyQueueController.class);
    /**
     * Checked after each event read, so liveness checks come no more often than every 30 seconds.
     */
    private static final long PING_PERIOD = 30 * 1000;
    // model columns 8 and 9 carry the worker and the Measurement of a row, out of sight
    private static final int WORKER_COLUMN = 8;
    private static final int MEASUREMENT_COLUMN = 9;

    StudyQueueView view;
    /**
     * Created on the first new study and then reused, with only its text replaced.
     */
    Notification notification;
    /**
     * Order matters: connectServers pairs check box i of the servers window with sessions.get(i).
     */
    private final List<ClientWorker> sessions;
    private final ApplicationContext context;
    private final SettingsManager settingsManager;
    private final UICallback callback;
    private final MonitoringController monitoringController;
    /**
     * The current reader of each worker. A thread that finds it is no longer the mapped one stops,
     * which is how a reader is retired without interrupting it.
     */
    private final Map<ClientWorker, Thread> readers = new ConcurrentHashMap<>();
    /**
     * Measurements whose study thread is running; a concurrent set, because the event thread adds
     * and the study threads remove.
     */
    private final Set<Measurement> openedStudies = ConcurrentHashMap.newKeySet();
    /**
     * Written by exit on the event thread and read by the reader threads, hence volatile.
     */
    private volatile boolean running = true;
    /**
     * Whether MonitoringController's queues are connected, as last applied by update.
     */
    private boolean realtimeConnected = false;
    /**
     * Incremented on the event thread only.
     */
    private int finishedCount = 0;
    /**
     * The icon currently in the tray; each showTrayIcon replaces it.
     */
    private TrayIcon trayIcon;

    public StudyQueueController(List<ClientWorker> sessions, ApplicationContext context) {
        // the callers may pass an immutable list
        this.sessions = new ArrayList<>(sessions);
        this.context = context;
        this.settingsManager = context.getBean(SettingsManager.class);
        this.view = new StudyQueueView();
        // Everything below calls the proxy, never QueueUiCallback directly, so dialogs open on the
        // event thread whichever thread asks for them.
        this.callback = (UICallback) Proxy.newProxyInstance(StudyQueueController.class.getClassLoader(),
                new Class[]{UICallback.class}, new UICallbackHandler(new QueueUiCallback()));
        // Shares the same window, callback proxy and settings.
        this.monitoringController = new MonitoringController(view, callback, settingsManager);
        // Runs before any reader starts, so the hidden columns, sorter and listeners are in place
        // when the first row arrives.
        buildView();
        // workers of servers that were not ticked or failed stay offline until the servers button
        // connects them
        for (ClientWorker worker : this.sessions) {
            if (worker.isConnected()) {
                startReader(worker);
            }
        }
        // Shows the marker at once if any worker started offline.
        updateServersMarker();
        // realtimeConnected starts false, so this connects the realtime queues at start-up when
        // the setting is on.
        update();
    }

    public StudyQueueView getStudyQueueView() {
        return view;
    }

    @Override
    public JFrame getView() {
        return view;
    }

    @Override
    public void destroyView() {
        view.dispose();
    }

    /**
     * Called by the settings window on OK and Cancel: applies the saved settings that are not read
     * live, i.e. the realtime connection.
     */
    @Override
    public void update() {
        // Reads the last saved settings; a Cancel in the settings window leaves them as they were,
        // so this then changes nothing.
        boolean realtime = settingsManager.getLastSavedProgramSettings().getConsultantSection().isConnectToRealtimeServer();
        // Acts only on a change: the setting on while disconnected connects, the setting off while
        // connected disconnects, and equal states do nothing.
        if (realtime && !realtimeConnected) {
            monitoringController.connectQueues(sessions);
        } else if (!realtime && realtimeConnected) {
            monitoringController.disconnectQueues();
            // disconnectQueues also removes the placeholder of the realtime card
            view.getRealtimePanels().add(view.getPnlEmpty());
            view.getPnlEmpty().setVisible(true);
            view.getRealtimePanels().revalidate();
            view.getRealtimePanels().repaint();
            // The realtime card is no longer usable, so the window moves to the study queue.
            if (view.getTbtRealtimeQueueTab().isSelected()) {
                view.getTbtStudyQueueTab().doClick();
            }
        }
        // The tab is disabled whenever the setting is off, including at start-up.
        if (!realtime) {
            view.getTbtRealtimeQueueTab().setEnabled(false);
        }
        realtimeConnected = realtime;
    }

    private void buildView() {
        JTable table = view.getTableStudy();
        // Column 9 is removed first; removing 8 first would shift column 9 down to index 8. Only
        // the view drops them, and the model keeps their values.
        table.removeColumn(table.getColumnModel().getColumn(MEASUREMENT_COLUMN));
        table.removeColumn(table.getColumnModel().getColumn(WORKER_COLUMN));
        // Rows can now be sorted and filtered, so every view row index must go through
        // convertRowIndexToModel before the model is read.
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(view.getStudyQueueTableModel());
        table.setRowSorter(sorter);

        // tabs: a button's name is the name of its card
        ButtonGroup tabs = new ButtonGroup();
        // Grouped so that only one tab is selected at a time.
        for (JToggleButtonWithMarker tab : view.getMenus()) {
            tabs.add(tab);
            tab.addActionListener(e -> {
                view.getContentLayout().show(view.getCardPanel(), tab.getName());
                if (tab == view.getTbtRealtimeQueueTab()) {
                    // The realtime tab's marker is cleared once the user opens it.
                    tab.setDrawMarker(false);
                    tab.repaint();
                }
            });
        }

        // search over the queue rows
        view.getTfSearch().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }

            private void filter() {
                String text = view.getTfSearch().getText();
                // Filters on server name, id in session, sender, patient, id and registration
                // date. The quoted text is matched literally, case-insensitively with Unicode case
                // folding, so "ив" also matches "Иванов". Empty text removes the filter.
                sorter.setRowFilter(text.isEmpty() ? null
                        : RowFilter.regexFilter("(?iu)" + Pattern.quote(text), 0, 1, 2, 3, 4, 7));
            }
        });

        // a double click opens the study, a right click selects the row and shows the menu for it
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // Only a left double click on a row opens a study; clicks below the last row give
                // -1 and are ignored.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && row >= 0) {
                    openStudy(table.convertRowIndexToModel(row));
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                showTableMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showTableMenu(e);
            }

            // the menu's trigger is the press on some systems and the release on others
            private void showTableMenu(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (e.isPopupTrigger() && row >= 0) {
                    // The row is selected first, so the menu's delete acts on the row under the
                    // mouse.
                    table.setRowSelectionInterval(row, row);
                    view.getTableMenu().show(table, e.getX(), e.getY());
                }
            }
        });
        view.getBtnDelete().addActionListener(e -> {
            // a button inside a popup menu does not close the menu
            view.getTableMenu().setVisible(false);
            // With nothing selected the delete does nothing.
            if (table.getSelectedRow() >= 0) {
                deleteStudy(table.convertRowIndexToModel(table.getSelectedRow()));
            }
        });

        // A new settings window on each click, given this controller so it can call update when it
        // closes.
        view.getBtnSettings().addActionListener(e -> new SettingsController(this, settingsManager, context, getServers()));
        view.getBtnServers().addActionListener(e -> showServersView());
        // Started without waiting; a failure is reported by startProgram.
        view.getBtnArchive().addActionListener(e -> startProgram(new ProcessBuilder(new File("m30.exe").getAbsolutePath(), "-pt", "2")));
        view.getBtnArchiveHolter().addActionListener(e -> {
            String holterPath = settingsManager.getLastSavedProgramSettings().getConsultantSection().getHolterPath();
            // A null or empty path means the Holter folder was never chosen.
            if (holterPath == null || holterPath.isEmpty()) {
                callback.showError("Путь до программы \"Миокард Холтер\" не найден!");
                return;
            }
            // HView is started with the Holter folder as its working folder.
            ProcessBuilder pb = new ProcessBuilder(holterPath + File.separator + "HView.exe");
            pb.directory(new File(holterPath));
            startProgram(pb);
        });
        view.getCloseButton().addActionListener(e -> exit());
        // The window icon shows the queue length, starting at 0.
        view.setIconImage(CountIconGenerator.getCountIcon(0));
    }

    /**
     * Servers in sessions order, the order the settings window receives them in.
     */
    private List<Server> getServers() {
        List<Server> servers = new ArrayList<>();
        sessions.forEach(worker -> servers.add(worker.getServer()));
        return servers;
    }

    /**
     * Catches IOException and SecurityException from start alike; the message names the command's
     * first element, the program path.
     */
    private void startProgram(ProcessBuilder pb) {
        try {
            pb.start();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            callback.showError("Не удаётся открыть программу " + pb.command().get(0));
        }
    }

    // ---------------------------------------------------------------- reading the servers' events

    private void startReader(ClientWorker worker) {
        // A daemon thread, so readers never keep the program running on their own.
        Thread reader = new Thread(() -> readEvents(worker), "Queue " + worker.getServer().getName());
        reader.setDaemon(true);
        // Registered before start, so the loop's first check that it is the mapped reader already
        // passes.
        readers.put(worker, reader);
        reader.start();
    }

    private void readEvents(ClientWorker worker) {
        long lastPing = System.currentTimeMillis();
        try {
            // Stops on exit, when this thread was replaced or removed from readers, or when the
            // worker is no longer connected.
            while (running && readers.get(worker) == Thread.currentThread() && worker.isConnected()) {
                Integer event = worker.readEvent();
                // A null event ends reading and is treated like a lost connection.
                if (event == null) {
                    break;
                }
                if (event == Server.MEASUREMENT_WITH_PRIORITY || event == Server.MEASUREMENT_SPECIFICALLY) {
                    Measurement measurement;
                    // Taken under the worker's monitor, so no other thread's exchange with the
                    // server runs while the measurement is read.
                    synchronized (worker) {
                        measurement = worker.readMeasurement(event);
                    }
                    if (measurement != null) {
                        // Rows are added on the event thread; a null measurement adds nothing.
                        SwingUtilities.invokeLater(() -> addStudy(worker, measurement));
                    }
                } else if (event != 0) {
                    logger.info("StudyQueueController: event " + event + " of " + worker.getServer().getName() + " is not handled");
                }
                // the socket reader never sees a closed link, only a failed write does
                if (System.currentTimeMillis() - lastPing > PING_PERIOD) {
                    // isAlive writes on the connection, so it holds the monitor like every other
                    // write.
                    synchronized (worker) {
                        if (!worker.isAlive()) {
                            break;
                        }
                    }
                    lastPing = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            logger.error(worker.getServer().getName() + ": " + e.getMessage(), e);
        }
        // remove with the thread as value succeeds only for the still-registered reader. After
        // connectServers has removed it, or after exit, the disconnect and marker update are left
        // to them.
        if (running && readers.remove(worker, Thread.currentThread())) {
            worker.disconnect();
            SwingUtilities.invokeLater(this::updateServersMarker);
        }
    }

    /**
     * The row fills the model's ten columns; the worker and the Measurement go into the two hidden
     * ones.
     */
    private void addStudy(ClientWorker worker, Measurement m) {
        // A missing registration date shows as an empty cell.
        String registrationDate = m.getRegistrationDate() != null
                ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(m.getRegistrationDate()) : "";
        view.getStudyQueueTableModel().addRow(new Object[]{worker.getServer().getName(), m.getIdInSession(),
                m.getSenderName(), m.getPatientName(), m.getId(), m.getPriority(), m.getMeasurementType(),
                registrationDate, worker, m});
        // The window icon shows the new row count.
        view.setIconImage(CountIconGenerator.getCountIcon(view.getStudyQueueTableModel().getRowCount()));
        showNewStudyNotification(worker.getServer().getName() + ": " + m.getSenderName());
    }

    private void removeStudy(Measurement m) {
        DefaultTableModel model = view.getStudyQueueTableModel();
        // Walks backwards, so removing a row does not shift rows that are still to be checked;
        // every row holding this Measurement is removed.
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            if (model.getValueAt(i, MEASUREMENT_COLUMN) == m) {
                model.removeRow(i);
            }
        }
        view.setIconImage(CountIconGenerator.getCountIcon(model.getRowCount()));
        // The tray icon is rebuilt only if one is already shown, so its tooltip count follows the
        // queue.
        if (trayIcon != null) {
            showTrayIcon(new MouseAdapter() {
                // Restores and raises the window when the tray icon is clicked.
                public void mouseClicked(MouseEvent event) {
                    // Restores the window from minimized and raises it above other windows.
                    StudyQueueController.this.view.setState(Frame.NORMAL);
                    StudyQueueController.this.view.toFront();
                }
            });
        }
    }

    private void showNewStudyNotification(String text) {
        // Read on each new study, so a saved settings change applies to the next one.
        ConsultantSection consultantSection = settingsManager.getLastSavedProgramSettings().getConsultantSection();
        // The sound is off when either the mute toggle or the setting says so; the tray icon,
        // notification and flash still happen.
        if (!view.getTbtMute().isSelected() && !consultantSection.isDisableSoundNotification()) {
            // playSignal blocks for each play
            new Thread(() -> StudyHelper.playSignal(consultantSection.isSingleEcgReceiveSignal() ? 2 : 0), "Signal").start();
        }
        // Replaces the tray icon so its tooltip shows the new count.
        showTrayIcon(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A minimized window is restored before being brought to front.
                StudyQueueController.this.view.setState(Frame.NORMAL);
                StudyQueueController.this.view.toFront();
            }
        });
        try {
            // Built on the first study only; later studies reuse the window and replace its text.
            if (notification == null) {
                CompoundBorder border = null;
                // Borrows the search field's outer border when it is compound; otherwise the
                // notification gets a null border.
                if (view.getTfSearch().getBorder() instanceof CompoundBorder) {
                    border = new CompoundBorder(((CompoundBorder) view.getTfSearch().getBorder()).getOutsideBorder(), new EmptyBorder(7, 7, 7, 7));
                }
                notification = new Notification(view.getIconImage(), "Новое исследование!", text, border);
                notification.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent event) {
                        // getComponentAt only finds the direct child under the point. A click on an SvgJButton is
                        // left to that button; any other click restores the window and closes the notification.
                        if (!(StudyQueueController.this.notification.getComponentAt(event.getPoint()) instanceof SvgJButton)) {
                            StudyQueueController.this.view.setState(Frame.NORMAL);
                            StudyQueueController.this.view.toFront();
                            StudyQueueController.this.notification.dispose();
                        }

                    }
                });
            } else {
                notification.getLblText().setText(text);
            }
            // The bottom right corner, above the taskbar inset: on a 1920x1080 screen a 300x100
            // notification with a 40-pixel bottom inset is placed at (1620, 940).
            notification.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width - notification.getPreferredSize().width,
                    Toolkit.getDefaultToolkit().getScreenSize().height - notification.getPreferredSize().height
                            - notification.getToolkit().getScreenInsets(notification.getGraphicsConfiguration()).bottom);
            notification.setVisible(true);
        } catch (RuntimeException e) {
            // a display without translucent windows cannot show the toast; the row is there anyway
            logger.error(e.getMessage(), e);
        }
        // Flashes the window as well, even when the notification could not be shown.
        new WindowAlerter().flash(view);
    }

    private void showTrayIcon(MouseListener listener) {
        // Without tray support no icon is ever made, so trayIcon stays null.
        if (!SystemTray.isSupported()) {
            return;
        }
        SystemTray tray = SystemTray.getSystemTray();
        // The old icon is removed first, so there is only ever one in the tray.
        if (trayIcon != null) {
            tray.remove(trayIcon);
        }
        // The tooltip carries the current number of queued rows.
        trayIcon = new TrayIcon(view.getIconImage(), "Миокард-12 Консультант (" + view.getStudyQueueTableModel().getRowCount() + ")");
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(listener);
        try {
            // A failed add is logged and trayIcon still points at the icon that was not added.
            tray.add(trayIcon);
        } catch (AWTException e) {
            logger.error(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- a study: open, conclude, delete

    private void openStudy(int modelRow) {
        // Both values are read on the event thread, before the study thread starts.
        ClientWorker worker = (ClientWorker) view.getStudyQueueTableModel().getValueAt(modelRow, WORKER_COLUMN);
        Measurement m = (Measurement) view.getStudyQueueTableModel().getValueAt(modelRow, MEASUREMENT_COLUMN);
        // a study already being viewed is not opened twice
        if (!openedStudies.add(m)) {
            return;
        }
        new Thread(() -> {
            try {
                processStudy(worker, m);
            } finally {
                // Removed even after a failure, so the study can be opened again.
                openedStudies.remove(m);
            }
        }, "Study " + m.getId()).start();
    }

    /**
     * Downloads the study, shows it in its viewer and, once the viewer has left a conclusion, sends
     * it back and finishes the study.
     */
    private void processStudy(ClientWorker worker, Measurement m) {
        ConsultantSection consultantSection = settingsManager.getLastSavedProgramSettings().getConsultantSection();
        // A missing Holter folder is treated as an empty path.
        String holterPath = consultantSection.getHolterPath() != null ? consultantSection.getHolterPath() : "";
        // Holter and blood pressure studies need the Holter folder, so the method ends before
        // anything is sent to the server.
        if (m.getMeasurementType() != MeasurementType.STANDARD && holterPath.isEmpty()) {
            callback.showError("Путь до программы \"Миокард Холтер\" не найден!");
            return;
        }
        synchronized (worker) {
            // sendStop is a write, so it goes out under the monitor.
            worker.sendStop(m.getIdInSession());
        }
        int result = 0;
        // -1 shows a spinner, and a null task means the dialog has no cancel button.
        callback.showProgressDialog("Загрузка исследования...", -1, null);
        try {
            switch (m.getMeasurementType()) {
                case STANDARD -> {
                    // Downloads the ECG and links it to the local reference rows before the study
                    // is written.
                    worker.loadEcgData(m);
                    StudyHelper.linkDiagnoses(new DiagnosisManager(), m.getStudy());
                    StudyHelper.linkFromDoctor(new MedPersonalManager(), m.getStudy());
                    StudyHelper.linkMedAddress(new MedAddressManager(), m.getStudy());
                    // The study is written before the viewer starts, because viewEcg passes the
                    // database id that this write assigns.
                    M25HibernateUtil.write(m.getStudy(), true);
                    // Closed before the viewer, which blocks this thread until the program exits.
                    callback.closeProgressDialog();
                    File decision = viewEcg(worker, m);
                    if (decision != null) {
                        // The result file is sent by name and content; the returned code decides
                        // below whether the study is finished.
                        result = worker.sendStudyFromConsultant(m, decision.getName(), FileUtils.readFileToByteArray(decision));
                    }
                }
                case HOLTER, HOLTER_BLOOD_PRESSURE -> {
                    worker.loadMeasurementFromZip(m, holterPath);
                    callback.closeProgressDialog();
                    // HView as MonitoringController starts it, without the portion mode
                    ProcessBuilder pb = new ProcessBuilder(holterPath + File.separator + "HView.exe",
                            "/P\"" + m.getStudyDir().getAbsolutePath() + File.separator + "\"");
                    pb.directory(new File(holterPath));
                    // Blocks until HView exits.
                    pb.start().waitFor();
                    // report.rtf is the sign that a report was made; without it nothing is sent
                    // and the row stays in the queue.
                    if (new File(m.getStudyDir(), "report.rtf").exists()) {
                        result = worker.sendSignedStudy(m, false, 0, callback, null);
                    }
                }
                case BLOOD_PRESSURE -> {
                    worker.loadMeasurement(m, holterPath);
                    callback.closeProgressDialog();
                    // bplib is loaded from the BPLab folder when BpLabLibrary is first touched
                    if (consultantSection.getBpLabPath() != null && System.getProperty("jna.library.path") == null) {
                        System.setProperty("jna.library.path", consultantSection.getBpLabPath());
                    }
                    // The file is named from the measurement id: id 42 opens d42.bpw in the study
                    // folder.
                    BpLabLibrary.instance.OpenBpwFile(new File(m.getStudyDir(), "d" + m.getId() + ".bpw").getAbsolutePath());
                    // The study is sent only when ad.bpw exists in the study folder.
                    if (new File(m.getStudyDir(), "ad.bpw").exists()) {
                        result = worker.sendStudyByInitials(m, false, callback, null);
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            logger.error(e.getMessage(), e);
            callback.closeProgressDialog();
            callback.showError(worker.getServer().getName() + ": " + e.getMessage());
            return;
        }
        callback.closeProgressDialog();
        // Only a result of 1 finishes the study; any other value leaves the row in the queue for
        // another attempt.
        if (result == 1) {
            synchronized (worker) {
                worker.finishStudy(m.getIdInSession(), Server.OK, null);
            }
            SwingUtilities.invokeLater(() -> {
                removeStudy(m);
                // The counter changes on the event thread only.
                view.getLblConsultationFinishedCount().setText(String.valueOf(++finishedCount));
            });
        }
    }

    /**
     * Runs the ECG program on the study stored in the local database and returns the conclusion
     * file it leaves, or null when it was closed without one.
     */
    private File viewEcg(ClientWorker worker, Measurement m) throws Exception {
        // Writes the server parameters to a JSON file for the viewer program and waits for that
        // program to exit.
        File tempDir = StudyHelper.createTempDir();
        JSONObject serverParams = StudyHelper.buildServerParams(worker.getServer());
        serverParams.put("measurementId", m.getId());
        // For measurement id 42 the files are study42.json and decision42.txt in the temporary
        // folder.
        File paramsFile = new File(tempDir, "study" + m.getId() + ".json");
        FileUtils.writeStringToFile(paramsFile, serverParams.toString(), StandardCharsets.UTF_8);
        File decision = new File(tempDir, "decision" + m.getId() + ".txt");
        // An old decision file is deleted first, so a file left by an earlier run is never taken
        // as the new result.
        FileUtils.deleteQuietly(decision);
        try {
            new ProcessBuilder(new File("m30.exe").getAbsolutePath(), "-pt", "1", "-sid", String.valueOf(m.getStudy().getId()),
                    "-sp", paramsFile.getAbsolutePath(), "-res", decision.getAbsolutePath()).start().waitFor();
        } finally {
            // The parameters file is deleted even when the program fails to start.
            FileUtils.deleteQuietly(paramsFile);
        }
        // The decision file is kept; its content is read by processStudy.
        return decision.exists() ? decision : null;
    }

    private void deleteStudy(int modelRow) {
        // Read on the event thread before the cancel thread starts.
        ClientWorker worker = (ClientWorker) view.getStudyQueueTableModel().getValueAt(modelRow, WORKER_COLUMN);
        Measurement m = (Measurement) view.getStudyQueueTableModel().getValueAt(modelRow, MEASUREMENT_COLUMN);
        new Thread(() -> {
            try {
                synchronized (worker) {
                    // The cancel goes out under the monitor, and the row is removed only when it
                    // succeeds.
                    worker.cancelStudy(m.getIdInSession(), m.getId());
                }
                SwingUtilities.invokeLater(() -> removeStudy(m));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // Reported through the proxy, since this runs off the event thread.
                callback.showError(worker.getServer().getName() + ": " + e.getMessage());
            }
        }, "Cancel " + m.getId()).start();
    }

    // ---------------------------------------------------------------- servers: expert, login, (re)connect

    private void updateServersMarker() {
        // The servers button is marked while at least one worker is offline.
        view.getBtnServers().setDrawMarker(sessions.stream().anyMatch(worker -> !worker.isConnected()));
        view.getBtnServers().repaint();
    }

    private String serverRowText(Server server) {
        // Shows "врач не выбран" when no expert is chosen, and an empty login when the expert has
        // none.
        return server.getName() + ": " + (server.getSelectedExpert() != null
                ? (server.getSelectedExpert().getLogin() != null ? server.getSelectedExpert().getLogin() : "") : "врач не выбран");
    }

    /**
     * A row per server: ticked = connected. "Подключиться" connects the ticked servers that are not
     * connected or whose expert changed, and logs out of the unticked ones.
     */
    private void showServersView() {
        ServersView serversView = new ServersView();
        List<JCheckBox> checkBoxes = new ArrayList<>();
        Set<ClientWorker> changedExperts = new HashSet<>();
        for (ClientWorker worker : sessions) {
            Server server = worker.getServer();
            // Check boxes are added in sessions order; connectServers relies on index i matching.
            CustomJCheckBox cb = new CustomJCheckBox(serverRowText(server));
            cb.setFont(StyleAndPalette.robotoPlane);
            cb.setIconTextGap(10);
            // A tick means connected now.
            cb.setSelected(worker.isConnected());
            // A server can be ticked only once an expert is chosen.
            cb.setEnabled(server.getSelectedExpert() != null);
            checkBoxes.add(cb);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(0, 0, 0, 8));
            panel.setPreferredSize(new Dimension(390, 40));
            panel.setMaximumSize(new Dimension(32000, 40));
            panel.add(cb, BorderLayout.CENTER);
            SvgJButton b = new SvgJButton();
            b.setIconPath("icons/doctor.svg");
            b.setBackground(new Color(0, 0, 0, 0));
            b.setPreferredSize(new Dimension(20, 20));
            b.setBorderPainted(false);
            // Choosing a different expert enables the check box and marks a connected worker for
            // reconnection.
            b.addActionListener(event -> chooseExpert(server, () -> {
                cb.setText(serverRowText(server));
                cb.setEnabled(true);
                if (worker.isConnected()) {
                    changedExperts.add(worker);
                }
            }));
            panel.add(b, BorderLayout.EAST);
            serversView.getPnlSelectServer().add(panel);
        }
        serversView.getBtnConnect().addActionListener(event -> {
            serversView.dispose();
            // Runs on its own thread, because a billing login waits for the user and connecting
            // does network I/O.
            new Thread(() -> connectServers(checkBoxes, changedExperts), "Connect").start();
        });
        serversView.getBtnCancel().addActionListener(event -> serversView.dispose());
        serversView.getCloseButton().addActionListener(event -> serversView.dispose());
        serversView.getLblVersion().setText("Версия " + MainApp.version + " от " + MainApp.buildDate);
        serversView.setLocationRelativeTo(view);
        serversView.setVisible(true);
    }

    private void chooseExpert(Server server, Runnable onChosen) {
        ExpertsView expertsView = new ExpertsView();
        // Фильтрация таблицы врачей
        DocumentListener filter = new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                this.filterExperts();
            }

            public void removeUpdate(DocumentEvent event) {
                this.filterExperts();
            }

            public void changedUpdate(DocumentEvent event) {
                this.filterExperts();
            }

            /**
             * Clears the table and refills it from server.getExperts(). The login match is a case-sensitive
             * substring test, so empty text lists everyone; a null login throws.
             */
            private void filterExperts() {
                String filterText = expertsView.getTfFioSearch().getText();
                ((DefaultTableModel)expertsView.getExpertsTable().getModel()).setRowCount(0);
                Iterator<Expert> iterator = server.getExperts().iterator();

                while(iterator.hasNext()) {
                    Expert expert = iterator.next();
                    if (expert.getLogin().contains(filterText)) {
                        String zone = expert.getZone() != null ? expert.getZone() : "";
                        String phoneNumber = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                        String description = expert.getDescription() != null ? expert.getDescription() : "";
                        Object[] expertRow = new Object[]{expert.getId(), expert.getLogin(), zone, phoneNumber, description, expert};
                        ((DefaultTableModel)expertsView.getExpertsTable().getModel()).addRow(expertRow);
                    }
                }

            }
        };
        // Fills the table once before anything is typed.
        filter.changedUpdate(null);
        expertsView.getTfFioSearch().getDocument().addDocumentListener(filter);
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>((DefaultTableModel) expertsView.getExpertsTable().getModel());
        // The first toggle sorts ascending by login.
        sorter.toggleSortOrder(1);
        expertsView.getExpertsTable().setRowSorter(sorter);
        expertsView.getExpertsTable().getSelectionModel().addListSelectionListener(e -> expertsView.getOkButton().setEnabled(e.getFirstIndex() >= 0));
        expertsView.getCloseButton().addActionListener(e -> expertsView.dispose());
        expertsView.getOkButton().addActionListener(e -> {
            int selectedRow = expertsView.getExpertsTable().getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            // Model column 5 holds the Expert; the view row is converted because the table is
            // sorted.
            Expert selected = (Expert) expertsView.getExpertsTable().getModel().getValueAt(
                    expertsView.getExpertsTable().convertRowIndexToModel(selectedRow), 5);
            // An identity test: picking the expert already chosen changes nothing and marks no
            // reconnection.
            if (selected != server.getSelectedExpert()) {
                server.setSelectedExpert(selected);
                onChosen.run();
            }
            expertsView.dispose();
        });
        expertsView.setTitle("Сервер: " + server.getName());
        expertsView.setVisible(true);
    }

    private void connectServers(List<JCheckBox> checkBoxes, Set<ClientWorker> changedExperts) {
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i < checkBoxes.size(); i++) {
            // Relies on checkBoxes following sessions order.
            ClientWorker worker = sessions.get(i);
            Server server = worker.getServer();
            // Ticked and offline connects, ticked, online and with a changed expert reconnects,
            // and unticked only disconnects.
            boolean connect = checkBoxes.get(i).isSelected() && (!worker.isConnected() || changedExperts.contains(worker));
            if ((!checkBoxes.get(i).isSelected() || connect) && worker.isConnected()) {
                // Removed from readers first, so the old reader's cleanup skips the disconnect;
                // the disconnect itself holds the monitor like every write.
                readers.remove(worker);
                synchronized (worker) {
                    worker.disconnect();
                }
                // The worker's rows leave the queue, since their studies belong to the closed
                // connection.
                SwingUtilities.invokeLater(() -> removeStudies(worker));
            }
            // The tick is stored as 1 or 0.
            server.setActive(checkBoxes.get(i).isSelected() ? 1 : 0);
            // as the servers window does: the ticks and the chosen expert stay for the next start
            try {
                server.getServerIniFile().save();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            // Billing servers need a login first; cancelling it skips connecting this server.
            if (!connect || (server.getType() == Server.SERVER_BILLING_TYPE && !billingLogin(server))) {
                continue;
            }
            callback.showProgressDialog("Подключение...", -1, null);
            try {
                synchronized (worker) {
                    worker.connect();
                }
                // The new reader replaces the removed one in readers, so a still-running old
                // thread sees it is no longer mapped and stops.
                startReader(worker);
                if (realtimeConnected) {
                    // A newly connected worker joins the realtime queues if they are connected.
                    monitoringController.connectQueues(List.of(worker));
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // Failures are collected and shown in a single message at the end.
                failed.append(server.getName()).append(": ").append(e.getMessage()).append("\n");
            }
            callback.closeProgressDialog();
        }
        SwingUtilities.invokeLater(this::updateServersMarker);
        if (failed.length() > 0) {
            callback.showError("Не удалось подключиться к серверам:\n" + failed);
        }
    }

    private void removeStudies(ClientWorker worker) {
        DefaultTableModel model = view.getStudyQueueTableModel();
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            // Walks backwards, because removeStudy deletes rows while the loop runs.
            if (model.getValueAt(i, WORKER_COLUMN) == worker) {
                removeStudy((Measurement) model.getValueAt(i, MEASUREMENT_COLUMN));
            }
        }
    }

    /**
     * Billing login of a type 1 server; waits for the user. False when cancelled.
     */
    private boolean billingLogin(Server server) {
        // Used for a wait/notify handshake between this thread and the dialog's buttons.
        final Object lock = new Object();
        // An array, so the listener can set it; the write happens before the notify under the same
        // monitor, so this thread sees it after waking.
        final boolean[] entered = {false};
        LogView logView = new LogView();
        logView.setTitle("Авторизация: " + server.getName());
        logView.getTfPassword().addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent event) {
                // '\n' is the Enter character, so Enter clicks the Enter button.
                if (event.getID() == KeyEvent.KEY_TYPED) {
                    char keyChar = event.getKeyChar();
                    // Enter in the password field clicks the Enter button.
                    if (keyChar == '\n') {
                        logView.getBtnEnter().doClick();
                    }
                }

                super.keyTyped(event);
            }
        });
        logView.getBtnEnter().addActionListener(e -> {
            // The typed login and password are stored on the server before this thread is woken.
            server.setBillingLogin(logView.getTfLogin().getText());
            server.setBillingPass(String.valueOf(logView.getTfPassword().getPassword()));
            entered[0] = true;
            synchronized (lock) {
                lock.notify();
            }
            logView.dispose();
        });
        // Cancel wakes the thread without setting entered, so the login counts as cancelled.
        logView.getBtnCancel().addActionListener(e -> {
            synchronized (lock) {
                lock.notify();
            }
            logView.dispose();
        });
        // The lock is held while the dialog is queued and until wait releases it, and the buttons
        // need the lock to notify, so no notify can come before the wait.
        synchronized (lock) {
            SwingUtilities.invokeLater(() -> {
                logView.setVisible(true);
                logView.toFront();
            });
            try {
                // Returns on the first wake-up; entered then tells Enter from Cancel.
                lock.wait();
            } catch (InterruptedException e) {
                // An interrupted wait counts as cancelled.
                return false;
            }
        }
        return entered[0];
    }

    // ---------------------------------------------------------------- leaving

    private void exit() {
        // Cleared first, so the readers' cleanup skips its own disconnect.
        running = false;
        for (ClientWorker worker : sessions) {
            if (worker.isConnected()) {
                worker.disconnect();
            }
        }
        monitoringController.disconnectQueues();
        if (trayIcon != null) {
            SystemTray.getSystemTray().remove(trayIcon);
        }
        view.dispose();
        // Ends the process, daemon threads included.
        System.exit(0);
    }

    /**
     * The queue window's own dialogs: messages over the queue window and the progress of loading
     * and sending a study.
     */
    class QueueUiCallback implements UICallback {

        /**
         * The dialog most recently shown; closeProgressDialog and addProgressIteration act on this
         * one only.
         */
        ProgressDialog progressDialog;

        @Override
        public void showInfoDialog(int type, String message) {
            // The title follows the message type: 0 gives "Ошибка", 2 "Предупреждение" and any
            // other type "Уведомление".
            String title = type == JOptionPane.ERROR_MESSAGE ? "Ошибка"
                    : type == JOptionPane.WARNING_MESSAGE ? "Предупреждение" : "Уведомление";
            JOptionPane.showMessageDialog(view, message, title, type);
        }

        @Override
        public void showQuestionDialog(int type, String title, String message, Boolean[] answer) {
            // Runs on the event thread, and the asking thread holds this monitor until it waits,
            // so this block starts only once that thread is waiting.
            synchronized (answer) {
                // Option 0 is "Да"; "Нет" and closing the dialog (-1) both give false.
                answer[0] = JOptionPane.showOptionDialog(view, message, title, JOptionPane.YES_NO_OPTION, type, null, new Object[]{"Да", "Нет"}, 0) == 0;
                answer.notify();
            }
        }

        @Override
        public void showError(String error) {
            JOptionPane.showMessageDialog(view, error, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }

        @Override
        public void showError() {
            showError("Неизвестная ошибка");
        }

        @Override
        public void showProgressDialog(String message, int maxProgress, Runnable cancelTask) {
            // A new dialog on each call, owned by the queue window.
            ProgressDialog dialog = new ProgressDialog(view);
            progressDialog = dialog;
            dialog.setTitle(message);
            // -1 shows the spinner panels; any other value is used as the bar's maximum.
            if (maxProgress != -1) {
                dialog.getProgressBar().setMaximum(maxProgress);
                dialog.getPnlProgressBar().setVisible(true);
            } else {
                dialog.getPnlCircle().setVisible(true);
                dialog.getPnlAnimatedCircle().setVisible(true);
            }
            if (cancelTask == null) {
                dialog.getBtnCancel().setVisible(false);
                dialog.addWindowListener(new WindowAdapter() {
                    /**
                     * Closing is not handled here; the window's default close operation still applies.
                     */
                    @Override
                    public final void windowClosing(WindowEvent e) {
                    }
                });
            } else {
                // The cancel button and the window's close both run the task and then close the
                // dialog.
                dialog.getBtnCancel().addActionListener(e -> {
                    cancelTask.run();
                    dialog.dispose();
                });
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        cancelTask.run();
                        dialog.dispose();
                    }
                });
            }
            dialog.setVisible(true);
        }

        @Override
        public void addProgressIteration() {
            // Does nothing before the first dialog has been shown.
            if (progressDialog != null) {
                progressDialog.getProgressBar().setValue(progressDialog.getProgressBar().getValue() + 1);
            }
        }

        @Override
        public void closeProgressDialog() {
            // Disposes the latest dialog; calling it again disposes the same dialog again.
            if (progressDialog != null) {
                progressDialog.dispose();
            }
        }
    }
}
