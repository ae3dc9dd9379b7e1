/*
 * Drives the settings window that SettingsController opens, using its components on the event
 * thread. It checks that values saved through a SettingsManager are shown, that OK stores the
 * edits and Cancel drops them, and that the ECP doctor table is kept in step with
 * res/ecpdoctors.json while an EcpStandIn answers on 127.0.0.6. Clicks that open modal windows are
 * queued with invokeLater, and the opened window is found by polling Window.getWindows. onEdt
 * rethrows failures from the event thread on the test thread. Windows and files the tests leave
 * behind are removed after each test.
 */
package com.welvono.consultant.controllers;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.welvono.common.settings.ProgramSettings;
import com.welvono.common.settings.SettingsManager;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.consultant.views.SettingsView;
import com.welvono.consultant.views.SoftwareChangesDialog;
import com.welvono.consultant.views.custom.StyleAndPalette;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ecp.EcpStandIn;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

/** The settings window as the servers and queue windows open it (runs under Xvfb). */
class SettingsControllerTest {
    /**
     * Counts calls to main.update; the first test expects one per closed settings window, whether
     * closed by OK or by Cancel.
     */
    private final AtomicInteger updates = new AtomicInteger();
    /**
     * The controller passed to every SettingsController; it has no view and only counts updates.
     */
    private final Controller main = new Controller() {
        public JFrame getView() { return null; }
        public void update() { updates.incrementAndGet(); }
        public void destroyView() { }
    };

    @BeforeAll
    static void startedProgram() {
        // The changes dialog's version label is built from these two static fields.
        MainApp.version = "3.2.0";
        MainApp.buildDate = "01.12.2024";
        FlatLightLaf.setup();
        StyleAndPalette.setUiManagerDefaults();
    }

    /** The program folder is shared with other tests: leave no window and none of the files written here. */
    @AfterEach
    void closeWindowsAndFiles() throws Exception {
        // Disposed on the event thread; every window is included, hidden ones too, so no window
        // reaches the next test.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        for (String file : new String[]{"res/settings.json", "res/ecpdoctors.json", "res/ecpxml.json", "changes.md"}) {
            new File(file).delete();
        }
    }

    @Test
    void loadsSavedValuesOkSavesAndCancelDiscards() throws Exception {
        SettingsManager manager = new SettingsManager();
        ProgramSettings saved = manager.getProgramSettings();
        saved.getViewECGSection().setScale(4);
        saved.getViewECGSection().setRrhr(3);
        saved.getViewECGSection().setGrid(0);
        saved.getPrinterSection().setScale(400);
        saved.getPrinterSection().setAdditionalSpeed(12.5f);
        saved.getPrinterSection().setGridType(3);
        saved.getPrinterSection().setDecision(2);
        saved.getUpdateSection().setUpdatingFreq(3);
        saved.getConsultantSection().setAutoReceive(false);
        // Saved before the window opens, so the window has to load these values.
        manager.saveSettings(saved);

        SettingsView view = open(manager, null);
        File holter = new File("holter-folder").getAbsoluteFile();
        holter.mkdirs();
        onEdt(() -> {
            // The indices follow the saved values: scale 400 shows as print index 4, additional
            // speed 12.5 as index 2, and grid 0 selects rbGridType1.
            assertEquals(4, view.getCbViewScale().getSelectedIndex());
            assertEquals(3, view.getCbViewRrHr().getSelectedIndex());
            assertTrue(view.getRbGridType1().isSelected());
            assertEquals(4, view.getCbPrintScale().getSelectedIndex());
            assertEquals(2, view.getCbPrintAddSpeed().getSelectedIndex());
            assertEquals(3, view.getCbPrintGridType().getSelectedIndex());
            assertEquals(2, view.getCbPrintDecision().getSelectedIndex());
            assertEquals(3, view.getCbUpdateFreq().getSelectedIndex());
            // With servers passed as null, the integration toggle is disabled.
            assertFalse(view.getTbtIntegrationMenu().isEnabled());
            // Flips autoReceive from the saved false to true; after OK the stored value must be
            // true.
            view.getChAutoReceive().doClick();
            // Print speed index 2 is stored as 12.5, as asserted after OK.
            view.getCbPrintSpeed().setSelectedIndex(2);
            // The theme is switched at once, before OK, as the dark check on the current look and
            // feel shows.
            view.getRbDarkTheme().doClick();
            assertTrue(((FlatLaf) UIManager.getLookAndFeel()).isDark());
            // The click is queued because JFileChooser's dialog is modal and would block this
            // onEdt call until the dialog closed.
            SwingUtilities.invokeLater(view.getBtnHolterPath()::doClick);
            return null;
        });
        // The chooser's dialog is found by searching each window's component tree for a
        // JFileChooser.
        Window chooserDialog = waitWindow(w -> find(w, JFileChooser.class) != null);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class);
            chooser.setSelectedFile(holter);
            // approveSelection closes the dialog as if the approve button had been pressed, so the
            // chosen folder reaches the Holter path field.
            chooser.approveSelection();
            return null;
        });
        waitClosed(chooserDialog);
        // The real change list from dist is copied into the working directory; the dialog is
        // expected to show its content.
        FileUtils.copyFile(new File(System.getProperty("basedir"), "dist/changes.md"), new File("changes.md"));
        SwingUtilities.invokeLater(view.getBtnChangeList()::doClick);
        SoftwareChangesDialog changes = (SoftwareChangesDialog) waitWindow(w -> w instanceof SoftwareChangesDialog);
        onEdt(() -> {
            assertEquals("Версия 3.2.0 от 01.12.2024", changes.getLblVersion().getText());
            String html = changes.getTextArea1().getText();
            // getText returns the HTML, while the document text is the plain text, so both
            // headings and list items and the rendered wording are checked.
            String text = changes.getTextArea1().getDocument().getText(0, changes.getTextArea1().getDocument().getLength());
            assertTrue(html.contains("<h1>") && html.contains("<li>") && text.contains("Список изменений программы."), html);
            changes.getOkButton().doClick();
            return null;
        });
        waitClosed(changes);
        onEdt(() -> {
            assertEquals(holter.getPath(), view.getTfHolterPath().getText());
            view.getBtnOk().doClick();
            return null;
        });
        waitClosed(view);
        // A new SettingsManager reads what was written, so this proves OK stored the edits and did
        // not only change memory.
        ProgramSettings stored = new SettingsManager().getLastSavedProgramSettings();
        assertTrue(stored.getConsultantSection().isAutoReceive());
        assertEquals(holter.getPath(), stored.getConsultantSection().getHolterPath());
        assertEquals(12.5f, stored.getPrinterSection().getSpeed());
        // Theme 1 stands for the dark theme clicked above.
        assertEquals(1, stored.getOthersSection().getTheme());
        assertEquals(4, stored.getViewECGSection().getScale());
        assertEquals(1, updates.get());

        // A second window on the same manager, this time closed with Cancel.
        SettingsView second = open(manager, null);
        onEdt(() -> {
            assertTrue(second.getChAutoReceive().isSelected());
            second.getChAutoReceive().doClick();
            second.getRbLightTheme().doClick();
            second.getBtnCancel().doClick();
            return null;
        });
        waitClosed(second);
        // Both the open manager and a new one still report true, so Cancel neither saved the
        // unticked box nor changed the manager's last saved settings.
        assertTrue(manager.getLastSavedProgramSettings().getConsultantSection().isAutoReceive());
        assertTrue(new SettingsManager().getLastSavedProgramSettings().getConsultantSection().isAutoReceive());
        // Cancel also calls main.update, giving two calls in total.
        assertEquals(2, updates.get());
    }

    @Test
    void ecpDoctorAddedAndDeletedInFileAndTable() throws Exception {
        File doctors = new File("res/ecpdoctors.json");
        // Two doctors in windows-1251: only the first has the server's serverId, so the table
        // shows one row.
        FileUtils.writeStringToFile(doctors, "[{\"serverId\":\"serverIdEcp\",\"number\":4,\"lastName\":\"Петров\",\"firstName\":\"Пётр\","
                + "\"patronymic\":null,\"snils\":\"111-111-111 11\",\"personId\":\"1\",\"medStaffList\":[{\"lpuSectionProfileName\":\"Терапия\","
                + "\"lpuSectionProfileId\":\"97\"}]},{\"serverId\":\"other\",\"number\":7,\"lastName\":\"Другой\",\"snils\":\"2\","
                + "\"medStaffList\":[{\"lpuSectionProfileName\":\"X\"}]}]", "windows-1251");
        // Removed so the ecpxml.json read at the end can only come from this window's OK.
        new File("res/ecpxml.json").delete();
        Expert expert = new Expert();
        expert.setId("E1");
        expert.setLogin("doctor");
        expert.setPassword("pw");
        Server server = new Server();
        server.setName("ЕЦП-сервер");
        server.setIp("127.0.0.6");
        server.setServerId("serverIdEcp");
        server.setSelectedExpert(expert);

        // Try-with-resources closes the EcpStandIn only after the settings window has closed.
        try (EcpStandIn ecp = new EcpStandIn(new File(System.getProperty("basedir"), "stubs/data/ecp"), "127.0.0.6", 5000)) {
            SettingsView view = open(new SettingsManager(), List.of(server));
            onEdt(() -> {
                // The integration toggle is opened, then a click on pnlEcpShow brings up the
                // doctor table.
                view.getTbtIntegrationMenu().doClick();
                view.getPnlEcpShow().dispatchEvent(new MouseEvent(view.getPnlEcpShow(), MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, false));
                assertEquals(1, view.getTableEcpDoctors().getRowCount());
                // The LPU id typed here is expected in ecpxml.json after OK.
                view.getTfIdLpu().setText("ЛПУ-12");
                // Queued because the add dialog is waited for from the test thread.
                SwingUtilities.invokeLater(view.getBtnAddEcpDoctor()::doClick);
                return null;
            });
            AddEcpDoctorDialog dialog = (AddEcpDoctorDialog) waitWindow(w -> w instanceof AddEcpDoctorDialog);
            onEdt(() -> {
                dialog.getTfSnils().setText("123-456-789 64");
                // A search by SNILS returns exactly one doctor, who is then added.
                dialog.getBtnSearch().doClick();
                assertEquals(1, dialog.getDoctorsModel().size());
                dialog.getBtnAdd().doClick();
                return null;
            });
            waitClosed(dialog);
            JTable table = view.getTableEcpDoctors();
            JSONArray file = new JSONArray(FileUtils.readFileToString(doctors, "windows-1251"));
            // The new doctor is appended as a third entry with this server's id and number 8,
            // above both existing numbers 4 and 7.
            assertEquals(3, file.length());
            assertEquals("Смирнов", file.getJSONObject(2).getString("lastName"));
            assertEquals("serverIdEcp", file.getJSONObject(2).getString("serverId"));
            assertEquals(8, file.getJSONObject(2).getInt("number"));
            assertEquals(2, file.getJSONObject(2).getJSONArray("medStaffList").length());
            // Row 1 is the new doctor: column 0 holds the full name and column 3 the profile.
            assertEquals("Смирнов Олег Игоревич", onEdt(() -> table.getValueAt(1, 0)));
            assertEquals("Кардиология", onEdt(() -> table.getValueAt(1, 3)));

            // Deleting row 1 and then row 0 empties the table; the file keeps only the other
            // server's doctor, number 7.
            deleteRow(table, 1);
            deleteRow(table, 0);
            file = new JSONArray(FileUtils.readFileToString(doctors, "windows-1251"));
            assertEquals(1, file.length());
            assertEquals(7, file.getJSONObject(0).getInt("number"));
            assertEquals(0, (int) onEdt(table::getRowCount));

            onEdt(() -> {
                view.getBtnOk().doClick();
                return null;
            });
            waitClosed(view);
        }
        // Written by OK: the typed LPU id together with the server's id.
        JSONArray ecpXml = new JSONArray(FileUtils.readFileToString(new File("res/ecpxml.json"), "windows-1251"));
        assertEquals("ЛПУ-12", ecpXml.getJSONObject(0).getString("lpu"));
        assertEquals("serverIdEcp", ecpXml.getJSONObject(0).getString("serverId"));
    }

    @Test
    void aDeletedEcpDoctorStaysDeletedAfterTheServerIsSwitched() throws Exception {
        // One doctor for server s1 and one for s2; the table first shows s1's doctor.
        FileUtils.writeStringToFile(new File("res/ecpdoctors.json"), "[{\"serverId\":\"s1\",\"number\":1,\"lastName\":\"Петров\","
                + "\"medStaffList\":[{}]},{\"serverId\":\"s2\",\"number\":2,\"lastName\":\"Другой\",\"medStaffList\":[{}]}]", "windows-1251");
        Server first = new Server();
        first.setName("Первый");
        first.setServerId("s1");
        Server second = new Server();
        second.setName("Второй");
        second.setServerId("s2");
        SettingsView view = open(new SettingsManager(), List.of(first, second));
        onEdt(() -> {
            view.getTbtIntegrationMenu().doClick();
            view.getPnlEcpShow().dispatchEvent(new MouseEvent(view.getPnlEcpShow(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false));
            return null;
        });
        JTable table = view.getTableEcpDoctors();
        // After the delete, selecting s2 and then s1 again rebuilds the table, which must not
        // bring the deleted row back.
        deleteRow(table, 0);
        onEdt(() -> {
            view.getCbServers().setSelectedIndex(1);
            view.getCbServers().setSelectedIndex(0);
            return null;
        });
        assertEquals(0, (int) onEdt(table::getRowCount));
    }

    /** Clicks the row's delete button (as the table's click forwarder does) and answers "Да". */
    private static void deleteRow(JTable table, int row) throws Exception {
        // Column 5 of each row holds the row's delete JButton as its value.
        JButton delete = onEdt(() -> (JButton) table.getValueAt(row, 5));
        int rows = onEdt(table::getRowCount);
        // Queued so the test thread can wait for the question dialog that the click opens.
        SwingUtilities.invokeLater(delete::doClick);
        Window question = waitWindow(w -> w instanceof Dialog && "Удаление".equals(((Dialog) w).getTitle()));
        onEdt(() -> {
            // Every button labelled Да anywhere in the dialog is clicked.
            for (AbstractButton b : findAll(question, AbstractButton.class)) {
                if ("Да".equals(b.getText())) {
                    b.doClick();
                }
            }
            return null;
        });
        waitClosed(question);
        // Exactly one row fewer than before the click.
        assertEquals(rows - 1, (int) onEdt(table::getRowCount));
    }

    private SettingsView open(SettingsManager manager, List<Server> servers) throws Exception {
        // The controller is built on the event thread, and its window is then found by type.
        SwingUtilities.invokeLater(() -> new SettingsController(main, manager, new ApplicationContext(), servers));
        return (SettingsView) waitWindow(w -> w instanceof SettingsView);
    }

    /**
     * Up to 600 tries 50 ms apart, about 30 s; the first showing match in Window.getWindows order
     * is returned.
     */
    static Window waitWindow(Predicate<Window> match) throws Exception {
        for (int i = 0; i < 600; i++) {
            Window found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && match.test(w)) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    static void waitClosed(Window window) throws Exception {
        // Polls isShowing on the event thread with the same 30 s limit, then fails if the window
        // still shows.
        for (int i = 0; i < 600 && onEdt(window::isShowing); i++) {
            Thread.sleep(50);
        }
        assertFalse(onEdt(window::isShowing));
    }

    /**
     * Catches everything on the event thread and rethrows it on the calling thread: Exceptions as
     * they are, anything else as an Error, so a failed assertion inside fails the test.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                error.set(e);
            }
        });
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        } else if (error.get() != null) {
            throw (Error) error.get();
        }
        return result.get();
    }

    static <T extends Component> T find(Component root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Walks the tree depth-first, root before children in component order; find returns the first
     * hit, or null when there is none.
     */
    static <T extends Component> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }
}
