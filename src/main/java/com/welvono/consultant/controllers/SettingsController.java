/*
 * Runs the settings window: the constructor copies stored values from the program settings
 * sections into the matching SettingsView controls, then bindListeners attaches handlers that
 * write later changes straight back into those same section objects. Nothing reaches disk until OK
 * or Apply, which save the program settings through the settings manager and write the per-server
 * ECP map to res/ecpxml.json; OK and Cancel both call update on the main controller and dispose
 * the window. The ECP page, opened by clicking its panel, reloads doctors and per-server fields
 * from JSON files on each visit, attaches that visit's listeners, and detaches them again through
 * its back button. Update checks and archive installs run on new threads through a ServerUpdater
 * whose UI callbacks reach the inner DialogCallback.
 */
package com.welvono.consultant.controllers;

import com.welvono.common.settings.ProgramSettings;
import com.welvono.common.settings.SettingsManager;
import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.common.settings.sections.OthersSection;
import com.welvono.common.settings.sections.PrinterSection;
import com.welvono.common.settings.sections.UpdateSection;
import com.welvono.common.settings.sections.ViewECGSection;
import com.welvono.consultant.MainApp;
import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.callbacks.UICallbackHandler;
import com.welvono.consultant.context.ApplicationContext;
import com.welvono.consultant.logic.ServerUpdater;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.objects.ServerEcpSettings;
import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.consultant.views.ProgressDialog;
import com.welvono.consultant.views.SettingsView;
import com.welvono.consultant.views.SoftwareChangesDialog;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.network.cgm.CgmClient;
import com.welvono.network.cgm.auth.CgmCredentials;
import com.welvono.network.cgm.server.ServerApi;
import com.welvono.network.integration.ecp.Ecp;
import com.welvono.network.integration.ecp.EcpDoctor;
import com.welvono.network.update.server.UpdateServerClient;
import com.github.rjeschke.txtmark.Processor;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsController {
    private static final Logger logger = LoggerFactory.getLogger(SettingsController.class);

    /**
     * Owner of the parent window; its update() runs when the dialog closes through OK or Cancel.
     */
    private final Controller mainController;
    private final SettingsView view;
    private final SettingsManager settingsManager;
    /**
     * Shared settings object. The section fields below are taken from it once, and every handler
     * mutates those section objects in place, so saving programSettings persists all edits made so
     * far.
     */
    private final ProgramSettings programSettings;
    private final ConsultantSection consultantSection;
    private final OthersSection othersSection;
    private final UpdateSection updateSection;
    private final PrinterSection printerSection;
    private final ViewECGSection viewEcgSection;
    private final ApplicationContext applicationContext;
    /**
     * Servers for the ECP page; may be null, in which case the constructor disables the
     * integrations menu.
     */
    private final List<Server> servers;
    /**
     * Runs update checks and archive installs; built once in the constructor with a callback proxy
     * over DialogCallback.
     */
    private final ServerUpdater updater;
    /**
     * Per-server ECP settings file, read on each visit to the ECP page and rewritten by OK, Apply
     * and the ECP back button.
     */
    private final File ecpXmlFile = new File("res/ecpxml.json");
    /**
     * Server id to its ECP field values; cleared and reloaded from ecpXmlFile on each visit to the
     * ECP page, then edited by that page's document listeners.
     */
    private final Map<String, ServerEcpSettings> serverEcpSettings = new HashMap<>();
    /**
     * The ECP page's server listener; leaving the page removes it alone, not the combo's own.
     */
    private ItemListener cbServersListener;

    /**
     * Builds the view over the main controller's window, fills the controls from the stored
     * settings, attaches the write-back handlers, wires the side menu and shows the dialog.
     */
    public SettingsController(Controller mainController, SettingsManager settingsManager, ApplicationContext applicationContext, List<Server> servers) {
        view = new SettingsView(mainController.getView());

        this.mainController = mainController;
        this.settingsManager = settingsManager;
        this.applicationContext = applicationContext;
        this.servers = servers;
        
        programSettings = settingsManager.getProgramSettings();
        consultantSection = programSettings.getConsultantSection();
        updateSection = programSettings.getUpdateSection();
        othersSection = programSettings.getOthersSection();
        printerSection = programSettings.getPrinterSection();
        viewEcgSection = programSettings.getViewECGSection();
        // The updater reports to the user only through the UICallback interface, here a dynamic
        // proxy whose handler wraps a DialogCallback bound to this view.
        updater = new ServerUpdater((UICallback) Proxy.newProxyInstance(
                StudyQueueController.class.getClassLoader(),
                new Class[]{UICallback.class},
                new UICallbackHandler(new DialogCallback())),
                MainApp.version,
                new UpdateServerClient(10000, 1, 0),
                new ServerApi(120000, 1, 0));

        // заполнение элементов
        if (othersSection.getTheme() == 0) {
            // Theme 0 selects light; any other stored value, not only 1, shows dark.
            view.getRbLightTheme().setSelected(true);
        } else {
            view.getRbDarkTheme().setSelected(true);
        }
        // Each check box mirrors one boolean of a section; its handler in bindListeners writes the
        // other way.
        view.getChChooseTactics().setSelected(consultantSection.isChooseTactics());
        view.getChFullAreaForwarding().setSelected(consultantSection.isFullAreaForwarding());
        view.getChAutoReceive().setSelected(consultantSection.isAutoReceive());
        view.getChPreviousEcgFullScreen().setSelected(consultantSection.isPreviousEcgFullScreen());
        view.getChDeleteStudyAfterSending().setSelected(consultantSection.isDeleteStudyAfterSending());
        view.getChUseClassifier().setSelected(programSettings.getViewECGSection().isUseClassifier());
        view.getChDontUseECP().setSelected(consultantSection.isUseECP());
        view.getChDisableSoundNotification().setSelected(consultantSection.isDisableSoundNotification());
        view.getChSingleEcgReceiveSignal().setSelected(consultantSection.isSingleEcgReceiveSignal());
        view.getChPrintQTcExplanation().setSelected(consultantSection.isPrintQTcExplanation());
        // Checked only when both the rohmine and the debug flags are set; its handler sets both
        // flags to the same value, so either flag alone shows as unchecked.
        view.getChRohmine().setSelected(programSettings.getOthersSection().isRohmineDb() && programSettings.getOthersSection().isDebugMode());
        view.getTfHolterPath().setText(consultantSection.getHolterPath());
        view.getTfBPLabPath().setText(consultantSection.getBpLabPath());
        view.getChEcpIntegration().setSelected(consultantSection.isEcp());
        view.getChGitSmpIntegration().setSelected(consultantSection.isGitSmp());
        view.getChAdisIntegration().setSelected(consultantSection.isAdis());
        view.getChOdiiIntegration().setSelected(consultantSection.isOdii());
        view.getChTmrisIntegration().setSelected(consultantSection.isTmris());
        view.getChIclIntegration().setSelected(consultantSection.isIcl());
        view.getChRmisIntegration().setSelected(consultantSection.isRmis());
        view.getChMedWorkntegration().setSelected(consultantSection.isMedWork());
        view.getChPolyclinicRuIntegration().setSelected(consultantSection.isPolyclinicRu());
        view.getChHematologyIntegration().setSelected(consultantSection.isHematology());
        view.getChPraktikaIntegration().setSelected(consultantSection.isPraktika());
        view.getChConnectToRealtimeServer().setSelected(consultantSection.isConnectToRealtimeServer());
        view.getChDisableCriticalSoundNotification().setSelected(consultantSection.isDisableCriticalSoundNotification());
        view.getChDisableBadFeelingSoundNotification().setSelected(consultantSection.isDisableBadFeelingSoundNotification());
        
        // The stored integer is used directly as a list index; JComboBox throws
        // IllegalArgumentException for an index below -1 or at or past the item count, so the
        // stored frequency must fit the combo's items.
        view.getCbUpdateFreq().setSelectedIndex(updateSection.getUpdatingFreq());
        view.getChUpdateChecking().setSelected(updateSection.isUpdateChecking());
        // The frequency box is usable only while update checking is on; the checking handler
        // toggles it the same way.
        view.getCbUpdateFreq().setEnabled(updateSection.isUpdateChecking());
        // Two radio buttons mirror two separate flags; the shared source handler later writes both
        // flags from the buttons together.
        view.getRbUpdateSourceGlobal().setSelected(updateSection.isServerChecking());
        view.getRbUpdateSourceLocal().setSelected(updateSection.isCgmServerChecking());

        if (viewEcgSection.getGrid() == 0) {
            // Grid 0 and 1 pick the first two buttons; any other value selects the third, whose
            // handler stores 2.
            view.getRbGridType1().setSelected(true);
        } else if (viewEcgSection.getGrid() == 1) {
            view.getRbGridType2().setSelected(true);
        } else {
            view.getRbGridType3().setSelected(true);
        }

        // Only ever selects; a false flag relies on the box starting unchecked in the view.
        if (viewEcgSection.isUseLastViewSettings()) {
            view.getCbUseLastViewSet().setSelected(true);
        }

        // Stored scales 1 to 4 select the same index; anything else, such as 0 or 7, selects index
        // 0, which the handler stores back as 0.
        if (viewEcgSection.getScale() == 1) {
            view.getCbViewScale().setSelectedIndex(1);
        } else if (viewEcgSection.getScale() == 2) {
            view.getCbViewScale().setSelectedIndex(2);
        } else if (viewEcgSection.getScale() == 3) {
            view.getCbViewScale().setSelectedIndex(3);
        } else if (viewEcgSection.getScale() == 4) {
            view.getCbViewScale().setSelectedIndex(4);
        } else {
            view.getCbViewScale().setSelectedIndex(0);
        }

        // Only speeds 0 to 4 change the selection; any other stored speed leaves the combo at the
        // index the view started with.
        if (viewEcgSection.getSpeed() == 3) {
            view.getCbViewSpeed().setSelectedIndex(3);
        } else if (viewEcgSection.getSpeed() == 4) {
            view.getCbViewSpeed().setSelectedIndex(4);
        } else if (viewEcgSection.getSpeed() == 0) {
            view.getCbViewSpeed().setSelectedIndex(0);
        } else if (viewEcgSection.getSpeed() == 1) {
            view.getCbViewSpeed().setSelectedIndex(1);
        } else if (viewEcgSection.getSpeed() == 2) {
            view.getCbViewSpeed().setSelectedIndex(2);
        }

        // RR/HR values 0 to 2 pick the same index and any other value picks 3.
        if (viewEcgSection.getRrhr() == 0) {
            view.getCbViewRrHr().setSelectedIndex(0);
        } else if (viewEcgSection.getRrhr() == 1) {
            view.getCbViewRrHr().setSelectedIndex(1);
        } else if (viewEcgSection.getRrhr() == 2) {
            view.getCbViewRrHr().setSelectedIndex(2);
        } else {
            view.getCbViewRrHr().setSelectedIndex(3);
        }

        view.getCbViewRrHr().setSelectedIndex(viewEcgSection.getRrhr());
        view.getCbAntialias().setSelected(viewEcgSection.isAntialias());
        view.getCbRememberDecisionDialogPosition().setSelected(viewEcgSection.isRememberDecisionDialogPosition());

        view.getCbPrintRecommendations().setSelected(printerSection.isPrintRecommendations());
        view.getCbPrintDynamic().setSelected(printerSection.isPrintDynamic());
        view.getCbPrintDoctorSignature().setSelected(printerSection.isDoctorSignature());
        // A stored signature equal, ignoring case, to this fixed caption leaves the text field as
        // the view built it; any other text, an empty one included, is copied in.
        if (!printerSection.getSignatureText().equalsIgnoreCase("подпись врача")) {
            view.getTfPrintDoctorSignature().setText(printerSection.getSignatureText());
        }
        // The signature text is editable only while the signature box is checked; its handler
        // keeps the two in step.
        view.getTfPrintDoctorSignature().setEnabled(printerSection.isDoctorSignature());
        view.getCbPrintMedArea().setSelected(printerSection.isPrintMedAddressInGridHeader());

        // The printer scale holds real percentages: 50, 100, 200 and 400 map to indexes 1 to 4 and
        // any other value to index 0, which the handler saves as 25. A stored 75 therefore shows
        // as index 0 and is rewritten as 25 only once this combo fires an action.
        if (printerSection.getScale() == 50) {
            view.getCbPrintScale().setSelectedIndex(1);
        } else if (printerSection.getScale() == 100) {
            view.getCbPrintScale().setSelectedIndex(2);
        } else if (printerSection.getScale() == 200) {
            view.getCbPrintScale().setSelectedIndex(3);
        } else if (printerSection.getScale() == 400) {
            view.getCbPrintScale().setSelectedIndex(4);
        } else {
            view.getCbPrintScale().setSelectedIndex(0);
        }

        // Speeds are compared as floats; 12.5 is exactly representable, so a stored 12.5f matches
        // index 2. 5, 10 and 25 take indexes 0, 1 and 3, and every other speed falls to index 4,
        // which the handler saves as 50.
        if (printerSection.getSpeed() == 5) {
            view.getCbPrintSpeed().setSelectedIndex(0);
        } else if (printerSection.getSpeed() == 10) {
            view.getCbPrintSpeed().setSelectedIndex(1);
        } else if (printerSection.getSpeed() == 12.5f) {
            view.getCbPrintSpeed().setSelectedIndex(2);
        } else if (printerSection.getSpeed() == 25) {
            view.getCbPrintSpeed().setSelectedIndex(3);
        } else {
            view.getCbPrintSpeed().setSelectedIndex(4);
        }

        // The same mapping as the main print speed, applied to the additional speed.
        if (printerSection.getAdditionalSpeed() == 5) {
            view.getCbPrintAddSpeed().setSelectedIndex(0);
        } else if (printerSection.getAdditionalSpeed() == 10) {
            view.getCbPrintAddSpeed().setSelectedIndex(1);
        } else if (printerSection.getAdditionalSpeed() == 12.5f) {
            view.getCbPrintAddSpeed().setSelectedIndex(2);
        } else if (printerSection.getAdditionalSpeed() == 25) {
            view.getCbPrintAddSpeed().setSelectedIndex(3);
        } else {
            view.getCbPrintAddSpeed().setSelectedIndex(4);
        }

        // RR/HR, grid type and decision are stored as raw combo indexes and restored the same way,
        // under the same range rule as the update frequency.
        view.getCbPrintRrHr().setSelectedIndex(printerSection.getRrhr());
        view.getCbPrintFilter().setSelected(printerSection.isEcgFilter());
        view.getCbPrintAlbumOrientation().setSelected(printerSection.isAlbumPageOrientation());
        view.getCbPrintGridType().setSelectedIndex(printerSection.getGridType());
        view.getCbPrintDecision().setSelectedIndex(printerSection.getDecision());

        // Bound only after the fill: JComboBox fires action events from setSelectedIndex, so
        // binding earlier would run handlers such as the print-scale one during the fill and
        // overwrite an unmatched stored value.
        bindListeners();

        // Groups the side-menu toggles so only one stays selected.
        ButtonGroup group = new ButtonGroup();

        for (JToggleButton button : view.getMenus()) {
            button.addActionListener(event -> {
                // The card name is the button name with html tags removed; a button named
                // "<html>Print</html>" shows the card "Print".
                String s = button.getName().replaceAll("<html>", "").replaceAll("</html>", "");
                view.getContentLayout().show(view.getPnlContent(), s);
            });

            group.add(button);
        }

        // A null server list only disables the integrations menu; the other pages work without
        // servers.
        if (servers == null) {
            view.getTbtIntegrationMenu().setEnabled(false);
        }
        view.getLblVersion().setText("Версия " + MainApp.version + " от " + MainApp.buildDate);
        // Shown last, after every control and handler is in place.
        view.setVisible(true);
    }

    /**
     * Attaches the write-back handlers. Most only change an in-memory section field; the path
     * choosers, update actions and theme buttons act at once, and OK, Apply and Cancel decide what
     * is saved and when the dialog closes.
     */
    private void bindListeners() {
        // Each handler reads the state from the event source and writes it to one section field;
        // nothing goes to disk until OK or Apply.
        view.getChChooseTactics().addActionListener(e -> consultantSection.setChooseTactics(((JCheckBox) e.getSource()).isSelected()));
        view.getChFullAreaForwarding().addActionListener(e -> consultantSection.setFullAreaForwarding(((JCheckBox) e.getSource()).isSelected()));
        view.getChAutoReceive().addActionListener(e -> consultantSection.setAutoReceive(((JCheckBox) e.getSource()).isSelected()));
        view.getChPreviousEcgFullScreen().addActionListener(e -> consultantSection.setPreviousEcgFullScreen(((JCheckBox) e.getSource()).isSelected()));
        view.getChDeleteStudyAfterSending().addActionListener(e -> consultantSection.setDeleteStudyAfterSending(((JCheckBox) e.getSource()).isSelected()));
        view.getChUseClassifier().addActionListener(e -> programSettings.getViewECGSection().setUseClassifier(((JCheckBox) e.getSource()).isSelected()));
        view.getChDontUseECP().addActionListener(e -> consultantSection.setUseECP(((JCheckBox) e.getSource()).isSelected()));
        view.getChDisableSoundNotification().addActionListener(e -> consultantSection.setDisableSoundNotification(((JCheckBox) e.getSource()).isSelected()));
        view.getChSingleEcgReceiveSignal().addActionListener(e -> consultantSection.setSingleEcgReceiveSignal(((JCheckBox) e.getSource()).isSelected()));
        view.getChPrintQTcExplanation().addActionListener(e -> consultantSection.setPrintQTcExplanation(((JCheckBox) e.getSource()).isSelected()));
        // One box drives two flags, matching the AND used when it is filled.
        view.getChRohmine().addActionListener(e -> {
            programSettings.getOthersSection().setRohmineDb(((JCheckBox) e.getSource()).isSelected());
            programSettings.getOthersSection().setDebugMode(((JCheckBox) e.getSource()).isSelected());
        });
        view.getChEcpIntegration().addActionListener(e -> consultantSection.setEcp(((JCheckBox) e.getSource()).isSelected()));
        view.getChGitSmpIntegration().addActionListener(e -> consultantSection.setGitSmp(((JCheckBox) e.getSource()).isSelected()));
        view.getChOdiiIntegration().addActionListener(e -> consultantSection.setOdii(((JCheckBox) e.getSource()).isSelected()));
        view.getChAdisIntegration().addActionListener(e -> consultantSection.setAdis(((JCheckBox) e.getSource()).isSelected()));
        view.getChTmrisIntegration().addActionListener(e -> consultantSection.setTmris(((JCheckBox) e.getSource()).isSelected()));
        view.getChPraktikaIntegration().addActionListener(e -> consultantSection.setPraktika(((JCheckBox) e.getSource()).isSelected()));
        view.getChIclIntegration().addActionListener(e -> consultantSection.setIcl(((JCheckBox) e.getSource()).isSelected()));
        view.getChRmisIntegration().addActionListener(e -> consultantSection.setRmis(((JCheckBox) e.getSource()).isSelected()));
        view.getChMedWorkntegration().addActionListener(e -> consultantSection.setMedWork(((JCheckBox) e.getSource()).isSelected()));
        view.getChPolyclinicRuIntegration().addActionListener(e -> consultantSection.setPolyclinicRu(((JCheckBox) e.getSource()).isSelected()));
        view.getChHematologyIntegration().addActionListener(e -> consultantSection.setHematology(((JCheckBox) e.getSource()).isSelected()));
        view.getChConnectToRealtimeServer().addActionListener(e -> consultantSection.setConnectToRealtimeServer(((JCheckBox) e.getSource()).isSelected()));
        view.getChDisableBadFeelingSoundNotification().addActionListener(e -> consultantSection.setDisableBadFeelingSoundNotification(((JCheckBox) e.getSource()).isSelected()));
        view.getChDisableCriticalSoundNotification().addActionListener(e -> consultantSection.setDisableCriticalSoundNotification(((JCheckBox) e.getSource()).isSelected()));
        
        // The chosen absolute path is stored first and then read back from the section, so the
        // text field shows what the section holds.
        view.getBtnHolterPath().addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Расположение \"МИОКАРД-ХОЛТЕР\"");
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = fileChooser.showOpenDialog(view);
            // Cancelling keeps the old path.
            if (result == JFileChooser.APPROVE_OPTION) {
                consultantSection.setHolterPath(fileChooser.getSelectedFile().getAbsolutePath());
                view.getTfHolterPath().setText(consultantSection.getHolterPath());
            }
        });
        view.getBtnBPLabPath().addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Расположение \"BPLab\"");
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = fileChooser.showOpenDialog(view);
            if (result == JFileChooser.APPROVE_OPTION) {
                consultantSection.setBpLabPath(fileChooser.getSelectedFile().getAbsolutePath());
                view.getTfBPLabPath().setText(consultantSection.getBpLabPath());
            }
        });
        view.getBtnCheckUpdate().addActionListener(e -> {
            // Runs off the Swing event thread so the dialog stays responsive; as a daemon thread
            // it does not keep the JVM alive. The server-or-local choice is read when the button
            // is pressed, so a just-changed source button already applies.
            Thread checkThread = new Thread(() -> {
                if (updateSection.isServerChecking()) {
                    updater.checkForUpdates(true);
                } else {
                    updater.checkLocalUpdates(null, true);
                }
            });
            checkThread.setName("Check Update");
            checkThread.setDaemon(true);
            checkThread.start();
        });
        // The change-list handler is attached only if the version panel is visible at this moment;
        // a later visibility change does not add it.
        if (view.getPnlUpdateVersion().isVisible()) {
            view.getBtnChangeList().addActionListener(e -> showChangesDialog());
        }
        view.getCbUpdateFreq().addActionListener(e -> updateSection.setUpdatingFreq(view.getCbUpdateFreq().getSelectedIndex()));
        view.getChUpdateChecking().addActionListener(e -> {
            updateSection.setUpdateChecking(((JCheckBox) e.getSource()).isSelected());
            view.getCbUpdateFreq().setEnabled(((JCheckBox) e.getSource()).isSelected());
        });
        view.getBtnUpdateFromFile().addActionListener(e -> {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Выберите архив обновления");
            fileChooser.setFileFilter(new FileNameExtensionFilter("Архив обновления", "zip", "update"));
            // Folders cannot be picked as the archive.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            int result = fileChooser.showDialog(view, "Выбрать");
            // Cancel or close leaves everything unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                // Installation runs on a plain, non-daemon thread, given the archive's absolute
                // path.
                Thread thread = new Thread(() -> updater.runUpdater(fileChooser.getSelectedFile().getAbsolutePath()));
                thread.start();
            }
        });
        // One handler for both source buttons writes both flags each time, so after either click
        // the two flags match the buttons.
        ActionListener checkUpdateSourceListener = e -> {
            updateSection.setServerChecking(view.getRbUpdateSourceGlobal().isSelected());
            updateSection.setCgmServerChecking(view.getRbUpdateSourceLocal().isSelected());
        };
        view.getRbUpdateSourceGlobal().addActionListener(checkUpdateSourceListener);
        view.getRbUpdateSourceLocal().addActionListener(checkUpdateSourceListener);
        // OK saves program settings, then the ECP map, then lets the main controller refresh
        // before the window closes.
        view.getBtnOk().addActionListener(e -> {
            settingsManager.saveSettings(programSettings);
            saveServerEcpSettings(serverEcpSettings, ecpXmlFile);
            mainController.update();
            view.dispose();
        });
        // Apply saves the same two things but keeps the dialog open and does not call update.
        view.getBtnApply().addActionListener(e -> {
            settingsManager.saveSettings(programSettings);
            saveServerEcpSettings(serverEcpSettings, ecpXmlFile);
        });
        // Cancel writes nothing to disk, yet the section objects keep any edits made while the
        // dialog was open, since the handlers changed them in place.
        view.getBtnCancel().addActionListener(e -> {
            mainController.update();
            view.dispose();
        });
        // Each click opens the ECP page, which reloads its data and adds its listeners anew.
        view.getPnlEcpShow().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showEcpSettings();
            }
        });
        // The theme is applied at once to the palette and this view, besides being stored as 0 for
        // light and 1 for dark.
        view.getRbLightTheme().addActionListener(e -> {
            othersSection.setTheme(0);
            StyleAndPalette.setLightTheme();
            view.updateThemeColors();
        });
        view.getRbDarkTheme().addActionListener(e -> {
            othersSection.setTheme(1);
            StyleAndPalette.setDarkTheme();
            view.updateThemeColors();
        });
        view.getRbGridType1().addActionListener(e -> viewEcgSection.setGrid(0));
        view.getRbGridType2().addActionListener(e -> viewEcgSection.setGrid(1));
        view.getRbGridType3().addActionListener(e -> viewEcgSection.setGrid(2));
        view.getCbUseLastViewSet().addActionListener(e -> viewEcgSection.setUseLastViewSettings(view.getCbUseLastViewSet().isSelected()));
        // Index n stores scale n for 0 to 3 and the default branch stores 4, the reverse of the
        // fill for values 1 to 4.
        view.getCbViewScale().addActionListener(e -> {
            switch (view.getCbViewScale().getSelectedIndex()) {
                case 0:
                    viewEcgSection.setScale(0);
                    break;
                case 1:
                    viewEcgSection.setScale(1);
                    break;
                case 2:
                    viewEcgSection.setScale(2);
                    break;
                case 3:
                    viewEcgSection.setScale(3);
                    break;
                default:
                    viewEcgSection.setScale(4);
            }
        });
        // Index n stores speed n for 0 to 3 and the default branch stores 4, matching the fill for
        // 0 to 4.
        view.getCbViewSpeed().addActionListener(e -> {
            switch (view.getCbViewSpeed().getSelectedIndex()) {
                case 0:
                    viewEcgSection.setSpeed(0);
                    break;
                case 1:
                    viewEcgSection.setSpeed(1);
                    break;
                case 2:
                    viewEcgSection.setSpeed(2);
                    break;
                case 3:
                    viewEcgSection.setSpeed(3);
                    break;
                default:
                    viewEcgSection.setSpeed(4);
            }
        });
        view.getCbViewRrHr().addActionListener(e -> viewEcgSection.setRrhr(view.getCbViewRrHr().getSelectedIndex()));
        view.getCbAntialias().addActionListener(e -> viewEcgSection.setAntialias(view.getCbAntialias().isSelected()));
        view.getCbRememberDecisionDialogPosition().addActionListener(e -> viewEcgSection.setRememberDecisionDialogPosition(view.getCbRememberDecisionDialogPosition().isSelected()));

        view.getCbPrintRecommendations().addActionListener(e -> printerSection.setPrintRecommendations(((JCheckBox) e.getSource()).isSelected()));
        view.getCbPrintDynamic().addActionListener(e -> printerSection.setPrintDynamic(((JCheckBox) e.getSource()).isSelected()));
        view.getCbPrintDoctorSignature().addActionListener(e -> {
            printerSection.setDoctorSignature(((JCheckBox) e.getSource()).isSelected());
            view.getTfPrintDoctorSignature().setEnabled(((JCheckBox) e.getSource()).isSelected());
        });
        // Every change to the signature field, each keystroke and each setText included, copies
        // the full text into the printer section.
        view.getTfPrintDoctorSignature().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                updateSignatureText();
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                updateSignatureText();
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                updateSignatureText();
            }

            private void updateSignatureText() {
                printerSection.setSignatureText(view.getTfPrintDoctorSignature().getText());
            }
        });
        view.getCbPrintMedArea().addActionListener(e -> printerSection.setPrintMedAddressInGridHeader(((JCheckBox) e.getSource()).isSelected()));
        view.getCbPrintAlbumOrientation().addActionListener(e -> printerSection.setAlbumPageOrientation(((JCheckBox) e.getSource()).isSelected()));
        // Index to percent: 0 to 25, 1 to 50, 2 to 100, 3 to 200 and any other to 400, the reverse
        // of the fill above.
        view.getCbPrintScale().addActionListener(e -> {
            switch (view.getCbPrintScale().getSelectedIndex()) {
                case 0:
                    printerSection.setScale(25);
                    break;
                case 1:
                    printerSection.setScale(50);
                    break;
                case 2:
                    printerSection.setScale(100);
                    break;
                case 3:
                    printerSection.setScale(200);
                    break;
                default:
                    printerSection.setScale(400);
            }
        });
        // Index to speed: 5, 10, 12.5, 25 and 50 for indexes 0 to 4; the fill above uses the same
        // table in reverse.
        view.getCbPrintSpeed().addActionListener(e -> {
            switch (view.getCbPrintSpeed().getSelectedIndex()) {
                case 0:
                    printerSection.setSpeed(5);
                    break;
                case 1:
                    printerSection.setSpeed(10);
                    break;
                case 2:
                    printerSection.setSpeed(12.5f);
                    break;
                case 3:
                    printerSection.setSpeed(25);
                    break;
                default:
                    printerSection.setSpeed(50);
            }
        });
        // Same table as the main print speed, for the additional speed.
        view.getCbPrintAddSpeed().addActionListener(e -> {
            switch (view.getCbPrintAddSpeed().getSelectedIndex()) {
                case 0:
                    printerSection.setAdditionalSpeed(5);
                    break;
                case 1:
                    printerSection.setAdditionalSpeed(10);
                    break;
                case 2:
                    printerSection.setAdditionalSpeed(12.5f);
                    break;
                case 3:
                    printerSection.setAdditionalSpeed(25);
                    break;
                default:
                    printerSection.setAdditionalSpeed(50);
            }
        });
        view.getCbPrintFilter().addActionListener(e -> printerSection.setEcgFilter(((JCheckBox) e.getSource()).isSelected()));
        // Stored as raw indexes, matching how the fill restores them.
        view.getCbPrintRrHr().addActionListener(e -> printerSection.setRrhr(view.getCbPrintRrHr().getSelectedIndex()));
        view.getCbPrintGridType().addActionListener(e -> printerSection.setGridType(view.getCbPrintGridType().getSelectedIndex()));
        view.getCbPrintDecision().addActionListener(e -> printerSection.setDecision(view.getCbPrintDecision().getSelectedIndex()));
    }

    /**
     * Renders changes.md from the working directory as HTML in the changes dialog. A missing file
     * or a read error leaves the body empty, so the dialog still opens with the version line and
     * the styled empty page.
     */
    private void showChangesDialog() {
        SoftwareChangesDialog dialog = new SoftwareChangesDialog(view);
        dialog.getLblVersion().setText("Версия " + MainApp.version + " от " + MainApp.buildDate);
        File changesFile = new File("changes.md");
        String html = "";
        if (changesFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(changesFile);
                // txtmark turns the markdown into an HTML fragment with its default configuration.
                html = Processor.process(fis, com.github.rjeschke.txtmark.Configuration.DEFAULT);
                fis.close();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        // Wraps the Processor.process result in a fixed page with inline CSS and a utf-8 meta tag.
        dialog.getTextArea1().setText("<html><head><meta charset=\"utf-8\">" +
                "<style type=\"text/css\">" +
                "body {font-size: 10px; font-family: Roboto, Verdana, Arial; letter-spacing: 0.02em;} " +
                "ul {line-height: 140%; margin: 0px 0px 0px 10px;} " +
                "li {content: '2B24'; margin: 0px 0px 10px 4px;} " +
                "</style></head><body>" + html + "</body></html>");
        dialog.setVisible(true);
    }

    /**
     * Opens the ECP page: reloads doctors and per-server settings from disk, fills the fields and
     * doctor table for the current server, and attaches this visit's listeners before swapping the
     * page in.
     */
    private void showEcpSettings() {
        // Rebuilt from the file on each visit, so the map starts from what was last saved.
        serverEcpSettings.clear();
        List<EcpDoctor> ecpDoctors = new ArrayList<>();
        // Read fresh each visit; the same list feeds the table filler and the delete handlers of
        // this visit.
        File ecpDoctorsFile = new File("res/ecpdoctors.json");
        if (ecpDoctorsFile.exists()) {
            try {
                // The file is decoded as windows-1251 and parsed as a JSON array; each element is
                // re-serialized and mapped to EcpDoctor by Jackson. An IOException, Jackson
                // mapping errors included, is logged and ends the loop, keeping the doctors read
                // before it.
                org.json.JSONArray ecpDoctorsArray = new org.json.JSONArray(org.apache.commons.io.FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                ObjectMapper mapper = new ObjectMapper();
                for (int i = 0; i < ecpDoctorsArray.length(); i++) {
                    EcpDoctor doctor = mapper.readValue(ecpDoctorsArray.getJSONObject(i).toString(), EcpDoctor.class);
                    ecpDoctors.add(doctor);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        // An absent or empty file leaves the map empty. Each element becomes a ServerEcpSettings
        // keyed by its server id, so a server id listed twice keeps the later element.
        if (ecpXmlFile.exists() && ecpXmlFile.length() > 0) {
            try {
                org.json.JSONArray ecpSettingsArray = new org.json.JSONArray(org.apache.commons.io.FileUtils.readFileToString(ecpXmlFile, "windows-1251"));
                ObjectMapper mapper = new ObjectMapper();
                for (int i = 0; i < ecpSettingsArray.length(); i++) {
                    ServerEcpSettings settings = mapper.readValue(ecpSettingsArray.getJSONObject(i).toString(), ServerEcpSettings.class);
                    serverEcpSettings.put(settings.getServerId(), settings);
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }


        // With several servers a selector is used; with exactly one the selector rows are hidden
        // and that server is used directly; with none neither branch runs and the fields keep
        // their text.
        if (servers.size() > 1) {
            // A new model each visit replaces the combo's old items with the current server list.
            DefaultComboBoxModel<Server> cbServersModel = new DefaultComboBoxModel<>();
            for (Server server : servers) {
                cbServersModel.addElement(server);
            }
            view.getCbServers().setModel(cbServersModel);
            // On a selection change the table is cleared and the fields and rows are refilled for
            // the selected server, with empty text where the map has no entry. The handler runs
            // for both the deselect and the select event of one switch, each time with the new
            // item already selected.
            view.getCbServers().addItemListener(cbServersListener = e -> {
                ((DefaultTableModel) view.getTableEcpDoctors().getModel()).setRowCount(0);
                if (view.getCbServers().getSelectedItem() != null) {
                    Server selectedServer = (Server) view.getCbServers().getSelectedItem();
                    view.getTfEcpXmlType().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getXmlType() : "");
                    view.getTfEcpXmlId().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getXmlId() : "");
                    view.getTfIdLpu().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getLpu() : "");
                    view.getTfEcpServiceId().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getServiceId() : "");
                    view.getTfEcpReferralType().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getReferralType() : "");
                    fillDoctorTable(view.getTableEcpDoctors(), ecpDoctors, ecpDoctorsFile, selectedServer.getServerId());
                }
            });

            // Add reads the model's selection at click time and does nothing with none selected.
            view.getBtnAddEcpDoctor().addActionListener(e -> {
                if (cbServersModel.getSelectedItem() != null) {
                    addEcpDoctor(view.getTableEcpDoctors(), ((Server) cbServersModel.getSelectedItem()));
                }
            });
            // Initial fill for the current selection. The document listeners are attached only
            // below, so these setText calls write nothing into the map; on later switches they are
            // attached, and the item handler's setText calls pass through them and land under the
            // newly selected server.
            if (view.getCbServers().getSelectedItem() != null) {
                Server selectedServer = (Server) view.getCbServers().getSelectedItem();
                view.getTfEcpXmlType().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getXmlType() : "");
                view.getTfEcpXmlId().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getXmlId() : "");
                view.getTfIdLpu().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getLpu() : "");
                view.getTfEcpServiceId().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getServiceId() : "");
                view.getTfEcpReferralType().setText(serverEcpSettings.get(selectedServer.getServerId()) != null ? serverEcpSettings.get(selectedServer.getServerId()).getReferralType() : "");
                fillDoctorTable(view.getTableEcpDoctors(), ecpDoctors, ecpDoctorsFile, selectedServer.getServerId());
            }
        } else if (servers.size() == 1) {
            // Single server: the same fill keyed by that server's id.
            view.getTfEcpXmlType().setText(serverEcpSettings.get(servers.get(0).getServerId()) != null ? serverEcpSettings.get(servers.get(0).getServerId()).getXmlType() : "");
            view.getTfEcpXmlId().setText(serverEcpSettings.get(servers.get(0).getServerId()) != null ? serverEcpSettings.get(servers.get(0).getServerId()).getXmlId() : "");
            view.getTfIdLpu().setText(serverEcpSettings.get(servers.get(0).getServerId()) != null ? serverEcpSettings.get(servers.get(0).getServerId()).getLpu() : "");
            view.getTfEcpServiceId().setText(serverEcpSettings.get(servers.get(0).getServerId()) != null ? serverEcpSettings.get(servers.get(0).getServerId()).getServiceId() : "");
            view.getTfEcpReferralType().setText(serverEcpSettings.get(servers.get(0).getServerId()) != null ? serverEcpSettings.get(servers.get(0).getServerId()).getReferralType() : "");
            // The selector rows are hidden and the doctor panel shown, since there is nothing to
            // choose.
            view.getPnlLblServersCb().setVisible(false);
            view.getSpacerEcpServers().setVisible(false);
            view.getPnlServersComboBox().setVisible(false);
            fillDoctorTable(view.getTableEcpDoctors(), ecpDoctors, ecpDoctorsFile, servers.get(0).getServerId());
            view.getPnlDoctors().setVisible(true);
            // Add targets the one server.
            view.getBtnAddEcpDoctor().addActionListener(e -> addEcpDoctor(view.getTableEcpDoctors(), servers.get(0)));
        }

        // Each ECP text field gets its own listener that copies the whole text into the current
        // server's map entry on every document change.
        DocumentListener xmlTypeDocListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSettings();
            }

            // Resolves the target server: the single server, else the combo selection; with no
            // servers or no selection the edit is not recorded. An existing entry has just this
            // field replaced; otherwise a new entry holds only this field and the server id.
            // Example: typing into XML type for server id s2 with no entry creates an entry with
            // id s2, that type, and the other fields unset.
            private void updateSettings() {
                Server server;
                if (servers.size() == 1) {
                    server = servers.get(0);
                } else if (servers.size() > 0 && view.getCbServers().getSelectedItem() != null) {
                    server = (Server) view.getCbServers().getSelectedItem();
                } else {
                    return;
                }
                if (serverEcpSettings.containsKey(server.getServerId())) {
                    serverEcpSettings.get(server.getServerId()).setXmlType(view.getTfEcpXmlType().getText());
                } else {
                    ServerEcpSettings settings = new ServerEcpSettings();
                    settings.setXmlType(view.getTfEcpXmlType().getText());
                    settings.setServerId(server.getServerId());
                    serverEcpSettings.put(server.getServerId(), settings);
                }
            }
        };
        view.getTfEcpXmlType().getDocument().addDocumentListener(xmlTypeDocListener);

        DocumentListener xmlIdDocListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSettings();
            }

            // Same server resolution as the XML type listener, writing the XML id.
            private void updateSettings() {
                Server server;
                if (servers.size() == 1) {
                    server = servers.get(0);
                } else if (servers.size() > 0 && view.getCbServers().getSelectedItem() != null) {
                    server = (Server) view.getCbServers().getSelectedItem();
                } else {
                    return;
                }

                if (serverEcpSettings.containsKey(server.getServerId())) {
                    serverEcpSettings.get(server.getServerId()).setXmlId(view.getTfEcpXmlId().getText());
                } else {
                    ServerEcpSettings settings = new ServerEcpSettings();
                    settings.setXmlId(view.getTfEcpXmlId().getText());
                    settings.setServerId(server.getServerId());
                    serverEcpSettings.put(server.getServerId(), settings);
                }

            }
        };
        view.getTfEcpXmlId().getDocument().addDocumentListener(xmlIdDocListener);

        DocumentListener lpuDocListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSettings();
            }

            // Same server resolution as the XML type listener, writing the LPU id.
            private void updateSettings() {
                Server server;
                if (servers.size() == 1) {
                    server = servers.get(0);
                } else if (servers.size() > 0 && view.getCbServers().getSelectedItem() != null) {
                    server = (Server) view.getCbServers().getSelectedItem();
                } else {
                    return;
                }

                if (serverEcpSettings.containsKey(server.getServerId())) {
                    serverEcpSettings.get(server.getServerId()).setLpu(view.getTfIdLpu().getText());
                } else {
                    ServerEcpSettings settings = new ServerEcpSettings();
                    settings.setLpu(view.getTfIdLpu().getText());
                    settings.setServerId(server.getServerId());
                    serverEcpSettings.put(server.getServerId(), settings);
                }

            }
        };
        view.getTfIdLpu().getDocument().addDocumentListener(lpuDocListener);

        DocumentListener serviceIdDocListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSettings();
            }

            // Same server resolution as the XML type listener, writing the service id.
            private void updateSettings() {
                Server server;
                if (servers.size() == 1) {
                    server = servers.get(0);
                } else if (servers.size() > 0 && view.getCbServers().getSelectedItem() != null) {
                    server = (Server) view.getCbServers().getSelectedItem();
                } else {
                    return;
                }

                if (serverEcpSettings.containsKey(server.getServerId())) {
                    serverEcpSettings.get(server.getServerId()).setServiceId(view.getTfEcpServiceId().getText());
                } else {
                    ServerEcpSettings settings = new ServerEcpSettings();
                    settings.setServiceId(view.getTfEcpServiceId().getText());
                    settings.setServerId(server.getServerId());
                    serverEcpSettings.put(server.getServerId(), settings);
                }

            }
        };
        view.getTfEcpServiceId().getDocument().addDocumentListener(serviceIdDocListener);

        DocumentListener referralTypeDocListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSettings();
            }

            // Same server resolution as the XML type listener, writing the referral type.
            private void updateSettings() {
                Server server;
                if (servers.size() == 1) {
                    server = servers.get(0);
                } else if (servers.size() > 0 && view.getCbServers().getSelectedItem() != null) {
                    server = (Server) view.getCbServers().getSelectedItem();
                } else {
                    return;
                }

                if (serverEcpSettings.containsKey(server.getServerId())) {
                    serverEcpSettings.get(server.getServerId()).setReferralType(view.getTfEcpReferralType().getText());
                } else {
                    ServerEcpSettings settings = new ServerEcpSettings();
                    settings.setReferralType(view.getTfEcpReferralType().getText());
                    settings.setServerId(server.getServerId());
                    serverEcpSettings.put(server.getServerId(), settings);
                }

            }
        };
        view.getTfEcpReferralType().getDocument().addDocumentListener(referralTypeDocListener);

        // Each visit to the ECP page adds its listeners again, so leaving the page saves the ECP
        // fields and then strips the page's own, this one included. Without this, a second visit
        // would run every handler twice and write each field change into the map twice.
        view.getBtnEcpBack().addActionListener(e -> {
            saveServerEcpSettings(serverEcpSettings, ecpXmlFile);
            // Returns to the integrations list by swapping panel visibility.
            view.getPnlEcpIntegrations().setVisible(false);
            view.getIntegrationsPanel().setVisible(true);
            for (ActionListener listener : view.getBtnEcpBack().getActionListeners()) {
                view.getBtnEcpBack().removeActionListener(listener);
            }
            // One add-doctor handler is added per visit, so all are removed here.
            for (ActionListener listener : view.getBtnAddEcpDoctor().getActionListeners()) {
                view.getBtnAddEcpDoctor().removeActionListener(listener);
            }
            // With one server no item listener is assigned on this visit, so the field may be null
            // or hold one already removed; either way removeItemListener leaves the combo's
            // listeners unchanged.
            view.getCbServers().removeItemListener(cbServersListener);
            view.getTfEcpXmlId().getDocument().removeDocumentListener(xmlIdDocListener);
            view.getTfEcpXmlType().getDocument().removeDocumentListener(xmlTypeDocListener);
            view.getTfIdLpu().getDocument().removeDocumentListener(lpuDocListener);
            view.getTfEcpServiceId().getDocument().removeDocumentListener(serviceIdDocListener);
            view.getTfEcpReferralType().getDocument().removeDocumentListener(referralTypeDocListener);
        });

        // The page is switched in last, once its fields and listeners are ready.
        view.getIntegrationsPanel().setVisible(false);
        view.getPnlEcpIntegrations().setVisible(true);
    }

    /**
     * Rebuilds the doctor table for one server: rows are cleared, then one row is added per doctor
     * whose server id equals serverId, in list order, with a delete button in column 5. Each
     * doctor needs a non-null server id and at least one med-staff entry, since the first entry
     * supplies the profile columns.
     */
    private void fillDoctorTable(JTable tableEcpDoctors, List<EcpDoctor> ecpDoctors, File ecpDoctorsFile, String serverId) {
        ((DefaultTableModel) tableEcpDoctors.getModel()).setRowCount(0);
        for (EcpDoctor doctor : ecpDoctors) {
            if (doctor.getServerId().equals(serverId)) {
                // The button object identifies its row later; JButton equality is identity, so the
                // delete handler finds its own row even after other rows moved.
                JButton button = new JButton();
                button.addActionListener(e -> {
                    // Option 0 is the first button, "Да"; "Нет" returns 1 and closing the dialog
                    // returns -1, both of which skip the delete.
                    if (JOptionPane.showOptionDialog(view, "Вы уверены что хотите удалить врача?", "Удаление", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0) == 0) {
                        org.json.JSONArray ecpDoctorsArray;
                        try {
                            // Re-read at click time, so deletes made earlier in this visit are
                            // already gone from the array.
                            ecpDoctorsArray = new org.json.JSONArray(org.apache.commons.io.FileUtils.readFileToString(ecpDoctorsFile, "windows-1251"));
                        } catch (IOException e2) {
                            // If the file cannot be read, only the table row is removed; the file
                            // and the in-memory list stay as they were.
                            logger.error(e2.getMessage(), e2);
                            for (int i = 0; i < tableEcpDoctors.getModel().getRowCount(); i++) {
                                if (tableEcpDoctors.getModel().getValueAt(i, 5).equals(button)) {
                                    ((DefaultTableModel) tableEcpDoctors.getModel()).removeRow(i);
                                    return;
                                }
                            }
                            return;
                        }
                        for (int i = 0; i < ecpDoctorsArray.length(); i++) {
                            org.json.JSONObject doctorObject = ecpDoctorsArray.getJSONObject(i);
                            // Doctors are matched by the number field, first match only; if no
                            // element has this number, nothing is removed from file, list or
                            // table.
                            if (doctorObject.getInt("number") == doctor.getNumber()) {
                                if (ecpDoctorsFile.exists()) {
                                    try {
                                        // The matched element is removed and the whole array
                                        // rewritten in windows-1251, keeping the other entries in
                                        // order.
                                        ecpDoctorsArray.remove(i);
                                        org.apache.commons.io.FileUtils.writeStringToFile(ecpDoctorsFile, ecpDoctorsArray.toString(), "windows-1251");
                                    } catch (IOException ex) {
                                        logger.error(ex.getMessage(), ex);
                                    }
                                }
                                // The row is removed even if the file step above threw, so the
                                // table and the file can then disagree. The list the table is
                                // refilled from on a server switch loses the doctor too.
                                ecpDoctors.remove(doctor);
                                for (int row = 0; row < tableEcpDoctors.getModel().getRowCount(); row++) {
                                    if (tableEcpDoctors.getModel().getValueAt(row, 5).equals(button)) {
                                        ((DefaultTableModel) tableEcpDoctors.getModel()).removeRow(row);
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                });
                // Name parts are joined with single spaces and null parts skipped: last X, first
                // null, patronymic Z gives "X Z", while last X, first Y, patronymic null gives "X
                // Y " with a trailing space.
                String fio = "";
                fio += doctor.getLastName() != null ? doctor.getLastName() + " " : "";
                fio += doctor.getFirstName() != null ? doctor.getFirstName() + " " : "";
                fio += doctor.getPatronymic() != null ? doctor.getPatronymic() : "";
                // Columns: name, SNILS, person id, profile name and profile id from the first
                // med-staff entry, then the delete button.
                Object[] row = new Object[]{fio, doctor.getSnils(), doctor.getPersonId(), doctor.getMedStaffList().get(0).getLpuSectionProfileName(), doctor.getMedStaffList().get(0).getLpuSectionProfileId(), button};
                ((DefaultTableModel) tableEcpDoctors.getModel()).addRow(row);
            }
        }
    }

    /**
     * Writes the whole map as a JSON array, one object per server in HashMap iteration order. An
     * empty map writes nothing, so the file keeps its earlier content. Each value goes through
     * Jackson to a string and then into an org.json object; an entry that fails to serialize is
     * logged and left out while the rest are still written.
     */
    private void saveServerEcpSettings(Map<String, ServerEcpSettings> serverEcpSettings, File ecpXmlFile) {
        if (serverEcpSettings.size() > 0) {
            ObjectMapper settingsMapper = new ObjectMapper();
            org.json.JSONArray settingsArray = new org.json.JSONArray();
            for (Map.Entry<String, ServerEcpSettings> entry : serverEcpSettings.entrySet()) {
                try {
                    settingsArray.put(new org.json.JSONObject(settingsMapper.writeValueAsString(entry.getValue())));
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
            try {
                org.apache.commons.io.FileUtils.writeStringToFile(ecpXmlFile, settingsArray.toString(), "windows-1251");
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Opens the add-doctor dialog for one server. A CGM client is built from the server's address,
     * its selected expert's id and password and the server id, and handed with the dialog, the
     * table and the Ecp bean to EcpDoctorAdder before the dialog is shown. The server needs a
     * selected expert.
     */
    private void addEcpDoctor(JTable tableEcpDoctors, Server server) {
        AddEcpDoctorDialog dialog = new AddEcpDoctorDialog(view);
        CgmCredentials credentials = new CgmCredentials();
        credentials.setId(server.getSelectedExpert().getId());
        credentials.setPassword(server.getSelectedExpert().getPassword());
        CgmClient cgm = new CgmClient(server.getIp(), credentials, 5000, server.getServerId());
        new EcpDoctorAdder(dialog, tableEcpDoctors, applicationContext.getBean(Ecp.class), cgm);
        dialog.setVisible(true);
    }

    /**
     * Swing side of the updater's UI callback, with every dialog parented to the settings view.
     * The progress methods act on the last progress dialog it opened.
     */
    class DialogCallback implements UICallback {

        /**
         * Set by each showProgressDialog; null until the first one.
         */
        ProgressDialog progressDialog;

        /**
         * Private, yet callable from the enclosing class, which creates the instance for the
         * updater proxy.
         */
        private DialogCallback() {}

        @Override
        public void showInfoDialog(int type, String message) {
            // The title follows the JOptionPane message type: error and warning get their own
            // titles, every other type, information and plain included, the notification title.
            String title;
            switch (type) {
                case JOptionPane.ERROR_MESSAGE:
                    title = "Ошибка";
                    break;
                case JOptionPane.WARNING_MESSAGE:
                    title = "Предупреждение";
                    break;
                default:
                    title = "Уведомление";
                    break;
            }
            JOptionPane.showMessageDialog(view, message, title, type);
        }

        @Override
        public void showQuestionDialog(int type, String title, String message, Boolean[] answer) {
            // The answer array doubles as the monitor: answer[0] becomes true only for the first
            // option, "Да", and false for "Нет" or closing; notify then wakes one thread waiting
            // on the same array, if any.
            synchronized (answer) {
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
            JOptionPane.showMessageDialog(view, "Неизвестная ошибка", "Ошибка", JOptionPane.ERROR_MESSAGE);
        }

        @Override
        public void showProgressDialog(String message, int maxProgress, Runnable cancelTask) {
            progressDialog = new ProgressDialog(view);
            progressDialog.setTitle(message);
            // maxProgress -1 selects the indeterminate circle; any other value becomes the bar
            // maximum, advanced by addProgressIteration.
            if (maxProgress != -1) {
                progressDialog.getProgressBar().setMaximum(maxProgress);
                progressDialog.getPnlProgressBar().setVisible(true);
            } else {
                progressDialog.getPnlCircle().setVisible(true);
                progressDialog.getPnlAnimatedCircle().setVisible(true);
            }
            // Without a cancel task the cancel button is hidden and closing the window is ignored;
            // with one, both the button and closing the window run the task and then dispose.
            if (cancelTask == null) {
                progressDialog.getBtnCancel().setVisible(false);
                progressDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public final void windowClosing(WindowEvent e) {
                        // без задачи отмены закрытие окна ничего не делает
                    }
                });
            } else {
                progressDialog.getBtnCancel().addActionListener(e -> {
                    cancelTask.run();
                    progressDialog.dispose();
                });
                progressDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        cancelTask.run();
                        progressDialog.dispose();
                    }
                });
            }
            progressDialog.setVisible(true);
        }

        @Override
        public void addProgressIteration() {
            // Does nothing before any progress dialog was opened; otherwise adds one to the bar
            // value, so with a maximum of 10, three calls show 3 of 10.
            if (progressDialog != null) {
                progressDialog.getProgressBar().setValue(progressDialog.getProgressBar().getValue() + 1);
            }
        }

        @Override
        public void closeProgressDialog() {
            // Disposes the dialog but keeps the reference until the next showProgressDialog
            // replaces it.
            if (progressDialog != null) {
                progressDialog.dispose();
            }
        }
    }
}
