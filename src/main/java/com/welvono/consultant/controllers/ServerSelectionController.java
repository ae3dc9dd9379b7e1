/*
 * Shows one checkbox row per configured server, each with a button for picking its expert, and
 * connects the checked servers on a background thread when Connect is pressed. Rows are built in
 * the order of the servers list, so the checkbox at index i always belongs to servers.get(i), and
 * both connect loops rely on that pairing. A connect run first saves each server's active flag
 * from its checkbox. It then connects the checked servers, stopping for a login dialog on
 * billing-type servers, and sorts them into successes and failures. With at least one success, the
 * shared sessions list goes to a new StudyQueueController and this window closes; with none, the
 * window stays open for another try.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.SettingsManager;
import com.welvono.common.signature.Signature;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ClientWorker;
import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.ExpertsView;
import com.welvono.consultant.views.LogView;
import com.welvono.consultant.views.ProgressFrame;
import com.welvono.consultant.views.ServersView;
import com.welvono.consultant.views.custom.CustomJCheckBox;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSelectionController implements Controller {
    private static final Logger logger = LoggerFactory.getLogger(ServerSelectionController.class);
    private final ServersView serversView;
    private final List<Server> servers;
    /**
     * One checkbox per server, appended by addServerRow; the connect thread reads selection from
     * these boxes, not from the Server objects.
     */
    private final List<JCheckBox> serverCheckBoxes = new ArrayList<>();
    /**
     * Refilled on each connect run with a ClientWorker per server, and the same list object is
     * handed to StudyQueueController.
     */
    private final List<ClientWorker> sessions = new ArrayList<>();
    private final ApplicationContext context;

    /**
     * buildView ends with setVisible(true), so constructing the controller also shows its window.
     */
    public ServerSelectionController(List<Server> servers, ApplicationContext context) {
        this.serversView = new ServersView();
        this.servers = servers;
        this.context = context;
        buildView();
    }

    private void buildView() {
        servers.forEach(this::addServerRow);
        serversView.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Focus is requested in windowOpened because a component can take focus only after
                // its window is displayable.
                serversView.getBtnConnect().requestFocus();
            }
        });
        // One connect at a time: the button is off while a connect thread runs, and comes back when
        // nothing connected and the window stays for a retry.
        serversView.getBtnConnect().addActionListener(event -> serversView.getBtnConnect().setEnabled(false));
        // All connection work runs on a new thread, so the sleep, the login wait and connect
        // never block the event thread. Every UI change from here goes through invokeLater.
        serversView.getBtnConnect().addActionListener(event -> new Thread(() -> {
            // ---СТАВИМ ИНДИКАТОР НАЧАЛА ПОДКЛЮЧЕНИЯ---
            ProgressFrame progressFrame = new ProgressFrame();
            // The frame is built on the worker thread but only shown or hidden through
            // invokeLater.
            progressFrame.setTitle("Подключение...");
            progressFrame.getPnlCircle().setVisible(true);
            progressFrame.getPnlAnimatedCircle().setVisible(true);
            progressFrame.getBtnCancel().setVisible(false);
            SwingUtilities.invokeLater(() -> progressFrame.setVisible(true));
            try {
                // A fixed two-second pause keeps the progress frame up before any work starts; an
                // interrupt only cuts the pause short.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            // Clearing matters when a failed run re-enabled the button, so workers from the
            // earlier run are not carried into the next one.
            sessions.clear();
            // меняем состояние Server.Active по чекбоксам и сохраняем в ini конфиге
            for (int i = 0; i < serverCheckBoxes.size(); i++) {
                // Every server is saved, checked or not, so its ini file holds the checkbox state
                // even for servers that are not connected; a failed save is only logged and the
                // loop goes on.
                Server server = servers.get(i);
                if (serverCheckBoxes.get(i).isSelected()) server.setActive(1);
                else server.setActive(0);
                try {
                    server.getServerIniFile().save();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            List<Server> successServers = new ArrayList<>();
            // Both lists hold checked servers only. An unchecked server lands in neither list but
            // still gets an unconnected ClientWorker in sessions, so sessions ends up with one
            // worker per server, in servers order.
            List<Server> failedServers = new ArrayList<>();
            // main loop: connecting to active servers
            for (int i = 0; i < serverCheckBoxes.size(); i++) {
                // if server.Active = 1 then connect
                if (serverCheckBoxes.get(i).isSelected()) {
                    Server server = servers.get(i);
                    logger.info("connection to: " + server.getName() + "...");
                    // if type = 1 then need authorize
                    if (server.getType() == Server.SERVER_BILLING_TYPE) {
                        // A fresh lock for each billing server: this thread waits on it below, and
                        // the Enter or Cancel listener notifies it, so connecting pauses until the
                        // dialog is answered.
                        final Object lock = new Object();
                        LogView authorizationView = new LogView();
                        authorizationView.setTitle("Авторизация: " + server.getName());
                        authorizationView.getTfPassword().addKeyListener(new KeyAdapter() {
                            @Override
                            public void keyTyped(KeyEvent e) {
                                // Enter typed in the password field clicks the Enter button, so
                                // the login goes through the same listener as a mouse click.
                                if ((e.getID() == KeyEvent.KEY_TYPED) && (e.getKeyChar() == KeyEvent.VK_ENTER)) {
                                    authorizationView.getBtnEnter().doClick();
                                }
                                super.keyTyped(e);
                            }
                        });
                        // Cancel wakes the thread without touching the credentials, so the attempt
                        // still runs with whatever billing login and password the server already
                        // holds.
                        authorizationView.getBtnCancel().addActionListener(e -> {
                            synchronized (lock) {
                                lock.notify();
                            }
                            authorizationView.dispose();
                        });
                        authorizationView.getBtnEnter().addActionListener(e -> {
                            // The credentials are stored on the server before notify, so
                            // connectServer reads the newly typed values once the wait returns.
                            server.setBillingLogin(authorizationView.getTfLogin().getText());
                            server.setBillingPass(String.valueOf(authorizationView.getTfPassword().getPassword()));
                            synchronized (lock) {
                                lock.notify();
                            }
                            authorizationView.dispose();
                        });
                        SwingUtilities.invokeLater(() -> {
                            // The progress frame is hidden while the login dialog is up and shown
                            // again after the wait returns.
                            progressFrame.setVisible(false);
                            authorizationView.setVisible(true);
                            authorizationView.toFront();
                        });
                        // wait for lock.notify() in either button (Cancel or Enter) ActionListeners
                        synchronized (lock) {
                            try {
                                // wait releases the lock while blocked, which lets the button
                                // listener take it on the event thread and call notify.
                                lock.wait();
                                SwingUtilities.invokeLater(() -> progressFrame.setVisible(true));
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // ---основной блок подключения---
                    try {
                        // connectServer adds its worker to sessions before connecting, so a failed
                        // server still leaves a worker there.
                        connectServer(server);
                        // These in-memory flags are not saved again, because the ini files were
                        // written before the connect loop.
                        server.setActive(1); // после попытки подключения отмечаем успех
                        successServers.add(server);
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        // Only a ServerException gets its own dialog; any other failure, such as a
                        // ConnectException, is logged here and shows up only in the summary below.
                        if (e instanceof ServerException) {
                            SwingUtilities.invokeLater(
                                    () -> showDialogOnView(server.getName() + ": " + e.getMessage(), "Ошибка",
                                            JOptionPane.ERROR_MESSAGE));
                        }
                        server.setActive(0); // после попытки подключения отмечаем неуспех
                        failedServers.add(server); // добавляем в список неудачных
                    }
                } else sessions.add(new ClientWorker(servers.get(i), context.getBean(Signature.class)));
            }
            // For example, with three servers checked and two failing, the queue window opens and
            // a dialog names those two; with all three failing, the else branch keeps this window
            // open.
            if (successServers.size() > 0) {
                // The controller is built on the worker thread, but its view is made visible
                // through invokeLater.
                StudyQueueController studyQueueController = new StudyQueueController(sessions, context);
                SwingUtilities.invokeLater(() -> studyQueueController.getStudyQueueView().setVisible(true));
                // если есть неудачные подключения
                if (failedServers.size() > 0) {
                    StringBuilder failedList = new StringBuilder();
                    for (Server server : failedServers) {
                        // Each failed server adds a line such as "-name;", followed by a newline.
                        failedList.append("-").append(server.getName()).append(";\n");
                    }
                    // The dialog's parent is the study queue view, because serversView is disposed
                    // just after.
                    SwingUtilities.invokeLater(() -> showDialog(studyQueueController
                                    .getStudyQueueView(),
                            "Не удалось подключиться к серверам:\n" + failedList + "Проверьте конфигурацию и доступ.",
                            "Ошибка", JOptionPane.ERROR_MESSAGE));
                }
                // Queued after the calls above, so on the event thread the queue view is shown
                // before this window and the progress frame are disposed.
                SwingUtilities.invokeLater(() -> {
                    progressFrame.dispose();
                    serversView.dispose();
                });
            } else {
                SwingUtilities.invokeLater(() -> {
                    progressFrame.dispose();
                    showDialogOnView("Не удалось подключиться ни к одному серверу. " +
                            "Проверьте конфигурацию и доступ.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    // Re-enabling Connect lets the user change the checkboxes or experts and try
                    // again.
                    serversView.getBtnConnect().setEnabled(true);
                    serversView.setVisible(true);
                });
            }
            // !main loop
        }).start());
        serversView.getBtnCancel().setText("Настройки");
        // The second button is relabelled and opens settings instead of cancelling, passing this
        // controller and the shared context.
        serversView.getBtnCancel().addActionListener(event -> new SettingsController(this, context.getBean(SettingsManager.class), context,null));
        serversView.getCloseButton().addActionListener(e -> {
            serversView.dispose();
            // Closing the server window ends the whole application, not just this frame.
            System.exit(0);
        });
        // Version and build date come from static fields on MainApp.
        serversView.getLblVersion().setText("Версия " + MainApp.version + " от " + MainApp.buildDate);
        serversView.setVisible(true);
    }

    public ServersView getServersView() {
        return serversView;
    }

    /**
     * No-op: the window is disposed by the connect and close paths instead.
     */
    @Override
    public void destroyView() {
    }

    /**
     * No-op: this controller has nothing to refresh.
     */
    @Override
    public void update() {
    }

    private void showDialog(Window parent, String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    /**
     * Parents dialogs to the server window so they appear over it.
     */
    private void showDialogOnView(String message, String title, int messageType) {
        showDialog(serversView, message, title, messageType);
    }

    private void addServerRow(Server server) {
        // The label uses the expert's login, an empty string if that login is null, or a
        // placeholder when no expert is chosen.
        String expertName;
        if (server.getSelectedExpert() != null) {
            expertName = server.getSelectedExpert().getLogin() != null ? server.getSelectedExpert().getLogin() : "";
        } else {
            expertName = "врач не выбран";
        }
        CustomJCheckBox cb = new CustomJCheckBox(server.getName() + ": " + expertName);
        cb.setFont(StyleAndPalette.robotoPlane);
        cb.setIconTextGap(10);
        // A server without a chosen expert starts unchecked and disabled, whatever its saved
        // active flag.
        cb.setSelected(server.getActive() == 1 && server.getSelectedExpert() != null); // только если server.Active =
        // 1
        cb.setEnabled(server.getSelectedExpert() != null);
        serverCheckBoxes.add(cb);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(0, 0, 0, 8));
        // Rows are a fixed 40 pixels high but can stretch to any width.
        panel.setPreferredSize(new Dimension(390, 40));
        panel.setMinimumSize(panel.getPreferredSize());
        panel.setMaximumSize(new Dimension(32000, 40));
        panel.add(cb, BorderLayout.CENTER);
        // Empty 10-pixel panel, used as a spacer under the checkbox.
        JPanel bott = new JPanel();
        bott.setPreferredSize(new Dimension(10, 10));
        panel.add(bott, BorderLayout.SOUTH);
        SvgJButton b = new SvgJButton();
        b.setIconPath("icons/doctor.svg");
        // Alpha 0 makes the icon button's background fully transparent.
        b.setBackground(new Color(0, 0, 0, 0));
        b.setPreferredSize(new Dimension(20, 20));
        b.setOpaque(true);
        b.setBorderPainted(false);
        panel.add(b, BorderLayout.EAST);
        // Each click builds a new ExpertsView and fills its table from server.getExperts(),
        // turning null zone, phone and description into empty strings.
        b.addActionListener(event -> {
            ExpertsView expertsView = new ExpertsView();
            for (Expert expert : server.getExperts()) {
                String zone = expert.getZone() != null ? expert.getZone() : "";
                String phoneNumber = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                String description = expert.getDescription() != null ? expert.getDescription() : "";
                // Column 5 holds the Expert object itself, so the OK handler can read it back from
                // the model.
                Object[] expertRow = {expert.getId(), expert.getLogin(), zone, phoneNumber, description, expert};
                ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(expertRow);
            }
            TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(((DefaultTableModel) expertsView.getExpertsTable().getModel()));
            // The first toggle sorts ascending by column 1, the login.
            sorter.toggleSortOrder(1);
            expertsView.getExpertsTable().setRowSorter(sorter);
            // OK becomes enabled once a selection event reports a first index of 0 or more.
            expertsView.getExpertsTable().getSelectionModel().addListSelectionListener(e -> expertsView.getOkButton().setEnabled(e.getFirstIndex() >= 0));
            expertsView.getCloseButton().addActionListener(e -> expertsView.dispose());
            //Фильтрация таблицы врачей
            expertsView.getTfFioSearch().getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    filterExperts();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filterExperts();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filterExperts();
                }

                // Rebuilds the model from the full expert list on every edit, keeping experts
                // whose login contains the text, ignoring case; an empty field matches every
                // expert.
                private void filterExperts() {
                    String filterText = expertsView.getTfFioSearch().getText();
                    ((DefaultTableModel) expertsView.getExpertsTable().getModel()).setRowCount(0);
                    for (Expert expert : server.getExperts()) {
                        if (expert.getLogin().toLowerCase().contains(filterText.toLowerCase())) {
                            String zone = expert.getZone() != null ? expert.getZone() : "";
                            String phoneNumber = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
                            String description = expert.getDescription() != null ? expert.getDescription() : "";
                            Object[] expertRow = {expert.getId(), expert.getLogin(), zone, phoneNumber, description,
                                    expert};
                            ((DefaultTableModel) expertsView.getExpertsTable().getModel()).addRow(expertRow);
                        }
                    }
                }
            });
            expertsView.getOkButton().addActionListener(e -> {
                int selectedRow = expertsView.getExpertsTable().getSelectedRow();
                if (selectedRow >= 0) {
                    // The table's getValueAt takes a view row, so this reads the id of the row as
                    // sorted and filtered on screen.
                    String selectedId = (String) expertsView.getExpertsTable().getValueAt(selectedRow, 0);
                    Expert selectedExpert = null;
                    for (int i = 0; i < expertsView.getExpertsTable().getModel().getRowCount(); i++) {
                        // The model is then searched for that id to fetch the Expert in column 5;
                        // if two rows share an id, the first one in model order wins.
                        if (expertsView.getExpertsTable().getModel().getValueAt(i, 0).equals(selectedId)) {
                            selectedExpert = (Expert) expertsView.getExpertsTable().getModel().getValueAt(i, 5);
                            break;
                        }
                    }
                    if (selectedExpert == null) return;
                    server.setSelectedExpert(selectedExpert);
                    String selectedExpertName;
                    if (server.getSelectedExpert() != null) {
                        selectedExpertName = server.getSelectedExpert().getLogin() != null ? server.getSelectedExpert().getLogin() : "";
                    } else {
                        selectedExpertName = "врач не выбран";
                    }
                    cb.setText(server.getName() + ": " + selectedExpertName);
                    // The box is checked only if the server's saved flag was active, and it
                    // becomes enabled now that an expert is set.
                    cb.setSelected(server.getActive() == 1); //только если server.Active = 1
                    cb.setEnabled(true);
                    expertsView.dispose();
                }
            });
            expertsView.setVisible(true);
        });
        // Rows are appended in call order, which keeps the panel in step with servers and
        // serverCheckBoxes.
        serversView.getPnlSelectServer().add(panel);
    }

    /**
     * The worker is added before connect, so it remains in sessions even when connect throws.
     */
    private void connectServer(Server server) throws ServerException, ConnectException {
        // A new worker is made on each call, using the Signature bean from the shared context.
        ClientWorker session = new ClientWorker(server, context.getBean(Signature.class));
        sessions.add(session);
        session.connect();
    }

    @Override
    public JFrame getView() {
        // Returns the single ServersView built in the constructor.
        return getServersView();
    }
}
