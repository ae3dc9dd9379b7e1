package com.welvono.consultant.views;

import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.custom.ClickedPanel;
import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.CustomJCheckBox;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;
import com.welvono.consultant.views.custom.uis.CustomJRadioButton;
import java.awt.CardLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

// Settings dialog; customModify applies the custom fonts, colours, scroll bar tracks
// and button groups to the dialog's controls.
public class SettingsView extends CustomDialog {

    /**
     * The constructor runs the generated layout first and the styling second. customModify
     * dereferences the control fields, so calling it before initComponents would throw a
     * NullPointerException on the first label.
     */
    public SettingsView(Window parent) {
        super(parent);
        initComponents();
        customModify();
    }

    /**
     * This method only restyles and groups existing controls. Each background set below must come
     * before any line that reads it back with getBackground().
     */
    private void customModify() {
        setTitle("Настройки");
        // label2 is the font source for the other section headers. It has to be set before the
        // copies that follow, or they would pick up label2's previous font.
        label2.setFont(StyleAndPalette.robotoMedium);
        // These headers copy label2's font rather than naming robotoMedium again. Changing
        // label2's font here therefore changes all of them.
        label3.setFont(label2.getFont());
        label4.setFont(label2.getFont());

        label5.setFont(label2.getFont());
        label6.setFont(label2.getFont());
        label7.setFont(label2.getFont());
        label12.setFont(label2.getFont());
        label30.setFont(label2.getFont());

        label15.setFont(label2.getFont());
        label16.setFont(label2.getFont());
        label130.setFont(label2.getFont());
        label18.setFont(label2.getFont());
        // Hint labels use the plain font in the grey secondary colour. The same pair is applied to
        // label8 through label14 further down.
        label28.setForeground(StyleAndPalette.white666666);
        label28.setFont(StyleAndPalette.robotoPlane);
        label29.setForeground(StyleAndPalette.white666666);
        label29.setFont(StyleAndPalette.robotoPlane);

        // The integration checkboxes get a transparent background so the row panels behind them
        // show through.
        chEcpIntegration.setBackground(StyleAndPalette.transparent);
        chGitSmpIntegration.setBackground(StyleAndPalette.transparent);
        chAdisIntegration.setBackground(StyleAndPalette.transparent);
        chOdiiIntegration.setBackground(StyleAndPalette.transparent);
        chTmrisIntegration.setBackground(StyleAndPalette.transparent);
        chIclIntegration.setBackground(StyleAndPalette.transparent);
        chRmisIntegration.setBackground(StyleAndPalette.transparent);
        chMedWorkntegration.setBackground(StyleAndPalette.transparent);
        chPolyclinicRuIntegration.setBackground(StyleAndPalette.transparent);
        chHematologyIntegration.setBackground(StyleAndPalette.transparent);
        chPraktikaIntegration.setBackground(StyleAndPalette.transparent);

        // The menu column and its scroll pane share the "Menu.background" palette entry. The
        // content pages use "background".
        menuScroll.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
        pnlMenu.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
        // Each pane's background is set here because the vertical scroll bar track below is read
        // back from it. The casts there throw ClassCastException if a bar's UI is not a
        // CustomFlatScrollBarUI.
        scrollPane8.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane7.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane3.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane4.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane5.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane1.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane2.setBackground(StyleAndPalette.settingsPalette.get("background"));

        // Light and dark theme become mutually exclusive. The group is a local variable, but
        // ButtonGroup.add stores it in each button's model, so it stays in effect for the dialog's
        // lifetime.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(rbLightTheme);
        buttonGroup.add(rbDarkTheme);

        ((CustomFlatScrollBarUI) scrollPane8.getVerticalScrollBar().getUI()).setTrack(scrollPane8.getBackground());
        ((CustomFlatScrollBarUI) scrollPane7.getVerticalScrollBar().getUI()).setTrack(scrollPane7.getBackground());
        ((CustomFlatScrollBarUI) scrollPane3.getVerticalScrollBar().getUI()).setTrack(scrollPane3.getBackground());
        ((CustomFlatScrollBarUI) scrollPane4.getVerticalScrollBar().getUI()).setTrack(scrollPane4.getBackground());
        ((CustomFlatScrollBarUI) scrollPane5.getVerticalScrollBar().getUI()).setTrack(scrollPane5.getBackground());
        ((CustomFlatScrollBarUI) scrollPane2.getVerticalScrollBar().getUI()).setTrack(scrollPane2.getBackground());
        ((CustomFlatScrollBarUI) scrollPane1.getVerticalScrollBar().getUI()).setTrack(scrollPane1.getBackground());

        // The settings pages are cards of pnlContent. This cast requires that panel's layout to be
        // a CardLayout, otherwise it throws ClassCastException. contentLayout stays null until
        // this line runs.
        contentLayout = (CardLayout) pnlContent.getLayout();

        // This adds 15 px of padding on all four sides between the menu viewport and its contents.
        menuScroll.setViewportBorder(new EmptyBorder(15, 15, 15, 15));

        // These are the hint labels of the ECP integration page, given the same secondary style as
        // label28 and label29.
        label8.setForeground(StyleAndPalette.white666666);
        label8.setFont(StyleAndPalette.robotoPlane);
        label9.setForeground(StyleAndPalette.white666666);
        label9.setFont(StyleAndPalette.robotoPlane);
        label11.setForeground(StyleAndPalette.white666666);
        label11.setFont(StyleAndPalette.robotoPlane);
        label10.setForeground(StyleAndPalette.white666666);
        label10.setFont(StyleAndPalette.robotoPlane);
        label13.setForeground(StyleAndPalette.white666666);
        label13.setFont(StyleAndPalette.robotoPlane);
        label14.setForeground(StyleAndPalette.white666666);
        label14.setFont(StyleAndPalette.robotoPlane);
        // The doctors scroll pane and its table share the page background. The next line reads
        // this colour back for the scroll bar track.
        scrollEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        ((CustomFlatScrollBarUI) scrollEcpDoctors.getVerticalScrollBar().getUI()).setTrack(scrollEcpDoctors.getBackground());
        tableEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        // The back button on the ECP page is an SVG icon on the page background.
        btnEcpBack.setIconPath("icons/arrow_back.svg");
        btnEcpBack.setBackground(StyleAndPalette.settingsPalette.get("background"));
        // The back button borrows the rollover and pressed colours of pnlEcpShow, so the row that
        // opens the page and the button that leaves it highlight alike. pnlEcpShow must be a
        // ClickedPanel, or the cast throws ClassCastException.
        btnEcpBack.setSelectedBackground(((ClickedPanel) pnlEcpShow).getRolloverBackground());
        btnEcpBack.setPressedBackground(((ClickedPanel) pnlEcpShow).getPressedBackground());
        // This uses a corner radius of 6. Swing's default border and content fill are switched
        // off, so only the colours set above are used for this button.
        btnEcpBack.setRadius(6);
        btnEcpBack.setBorderPainted(false);
        btnEcpBack.setContentAreaFilled(false);

        // Global and local update sources are mutually exclusive. Like the theme group, this group
        // is kept alive through the buttons' models.
        ButtonGroup bgUpdateSource = new ButtonGroup();
        bgUpdateSource.add(rbUpdateSourceGlobal);
        bgUpdateSource.add(rbUpdateSourceLocal);

        // The three grid types form one exclusive choice. Selecting one deselects the other two.
        ButtonGroup bgGridType = new ButtonGroup();
        bgGridType.add(rbGridType1);
        bgGridType.add(rbGridType2);
        bgGridType.add(rbGridType3);
    }

    /**
     * This field is assigned only in customModify from pnlContent's layout. It is used to switch
     * between the settings pages.
     */
    private CardLayout contentLayout;
    private final List<JToggleButton> menus = new ArrayList<>();

    private JPanel panel3;
    private JScrollPane menuScroll;
    private JPanel pnlMenu;
    private JPanel panel162;
    private JToggleButton tbtReceivingMenu;
    private JPanel vSpacer63;
    private JPanel panel161;
    private JToggleButton tbtViewMenu;
    private JPanel vSpacer65;
    private JPanel panel158;
    private JToggleButton tbtSendingMenu;
    private JPanel vSpacer64;
    private JPanel panel164;
    private JToggleButton tbtPrintingMenu;
    private JPanel vSpacer66;
    private JPanel panel160;
    private JToggleButton tbtRealtimeMenu;
    private JPanel vSpacer62;
    private JPanel panel157;
    private JToggleButton tbtIntegrationMenu;
    private JPanel vSpacer54;
    private JPanel panel156;
    private JToggleButton tbtUpdateMenu;
    private JPanel vSpacer55;
    private JPanel panel159;
    private JToggleButton tbtOthersMenu;
    private JPanel vSpacer53;
    private JPanel dialogPane;
    private JPanel pnlContent;
    private JScrollPane scrollPane1;
    private JPanel panel5;
    private JPanel contentLeftPanel2;
    private JPanel panel30;
    private JLabel label6;
    private JPanel vSpacer21;
    private JPanel panel34;
    private CustomJCheckBox chAutoReceive;
    private JPanel vSpacer22;
    private JPanel panel33;
    private CustomJCheckBox chDisableSoundNotification;
    private JPanel vSpacer23;
    private JPanel panel32;
    private CustomJCheckBox chSingleEcgReceiveSignal;
    private JPanel vSpacer25;
    private JPanel panel35;
    private CustomJCheckBox chPreviousEcgFullScreen;
    private JPanel vSpacer26;
    private JPanel panel36;
    private CustomJCheckBox chPrintQTcExplanation;
    private JPanel vSpacer27;
    private JScrollPane scrollPane7;
    private JPanel panel49;
    private JPanel contentLeftPanel4;
    private JPanel panel50;
    private JLabel label16;
    private JPanel vSpacer4;
    private JPanel panel51;
    private CustomJCheckBox cbUseLastViewSet;
    private JPanel vSpacer5;
    private JPanel panel54;
    private CustomJCheckBox cbRememberDecisionDialogPosition;
    private JPanel vSpacer8;
    private JPanel panel152;
    private JLabel label124;
    private JComboBox<String> cbViewScale;
    private JPanel vSpacer80;
    private JPanel panel163;
    private JLabel label125;
    private JComboBox<String> cbViewSpeed;
    private JPanel vSpacer115;
    private JPanel panel207;
    private JLabel label126;
    private JComboBox<String> cbViewRrHr;
    private JPanel vSpacer47;
    private JPanel panel53;
    private CustomJCheckBox cbAntialias;
    private JPanel vSpacer46;
    private JPanel panel52;
    private JLabel label17;
    private CustomJRadioButton rbGridType1;
    private CustomJRadioButton rbGridType2;
    private CustomJRadioButton rbGridType3;
    private JScrollPane scrollPane2;
    private JPanel panel11;
    private JPanel contentLeftPanel;
    private JPanel panel37;
    private JLabel label2;
    private JPanel vSpacer3;
    private JPanel panel40;
    private CustomJCheckBox chChooseTactics;
    private JPanel vSpacer24;
    private JPanel panel31;
    private CustomJCheckBox chDontUseECP;
    private JPanel vSpacer12;
    private JPanel panel38;
    private CustomJCheckBox chFullAreaForwarding;
    private JPanel vSpacer14;
    private JPanel panel47;
    private CustomJCheckBox chUseClassifier;
    private JPanel vSpacer13;
    private JPanel panel41;
    private CustomJCheckBox chDeleteStudyAfterSending;
    private JScrollPane scrollPane8;
    private JPanel panel24;
    private JPanel contentLeftPanel5;
    private JPanel panel39;
    private JLabel label18;
    private JPanel vSpacer51;
    private JPanel panel101;
    private JLabel label110;
    private JComboBox<String> cbPrintScale;
    private JPanel vSpacer72;
    private JPanel panel102;
    private JLabel label111;
    private JComboBox<String> cbPrintSpeed;
    private JPanel vSpacer97;
    private JPanel panel149;
    private JLabel label112;
    private JComboBox<String> cbPrintRrHr;
    private JPanel vSpacer99;
    private JPanel panel188;
    private JLabel label113;
    private JComboBox<String> cbPrintAddSpeed;
    private JPanel vSpacer98;
    private JPanel panel195;
    private JLabel label116;
    private JComboBox<String> cbPrintGridType;
    private JPanel vSpacer101;
    private JPanel panel196;
    private JLabel label117;
    private JComboBox<String> cbPrintDecision;
    private JPanel vSpacer107;
    private JPanel panel58;
    private CustomJCheckBox cbPrintFilter;
    private JPanel vSpacer100;
    private JPanel panel59;
    private CustomJCheckBox cbPrintAlbumOrientation;
    private JPanel vSpacer102;
    private JPanel panel61;
    private CustomJCheckBox cbPrintRecommendations;
    private JPanel vSpacer103;
    private JPanel panel62;
    private CustomJCheckBox cbPrintDynamic;
    private JPanel vSpacer104;
    private JPanel panel63;
    private CustomJCheckBox cbPrintMedArea;
    private JPanel vSpacer105;
    private JPanel panel203;
    private CustomJCheckBox cbPrintDoctorSignature;
    private JPanel hSpacer4;
    private JTextField tfPrintDoctorSignature;
    private JPanel vSpacer106;
    private JScrollPane scrollPane6;
    private JPanel panel25;
    private JPanel contentLeftPanel3;
    private JPanel panel28;
    private JLabel label15;
    private JPanel vSpacer34;
    private JPanel panel26;
    private CustomJCheckBox chConnectToRealtimeServer;
    private JPanel vSpacer36;
    private JPanel panel27;
    private CustomJCheckBox chDisableBadFeelingSoundNotification;
    private JPanel vSpacer38;
    private JPanel panel29;
    private CustomJCheckBox chDisableCriticalSoundNotification;
    private JPanel vSpacer42;
    private JScrollPane scrollPane3;
    private JPanel panel12;
    private JPanel panel4;
    private JPanel integrationsPanel;
    private JPanel panel1;
    private JLabel label5;
    private JPanel vSpacer30;
    private JPanel pnlEcpShow;
    private CustomJCheckBox chEcpIntegration;
    private JPanel vSpacer19;
    private JPanel panel2;
    private CustomJCheckBox chGitSmpIntegration;
    private JPanel vSpacer39;
    private JPanel panel42;
    private CustomJCheckBox chOdiiIntegration;
    private JPanel vSpacer40;
    private JPanel panel45;
    private CustomJCheckBox chPraktikaIntegration;
    private JPanel vSpacer43;
    private JPanel panel44;
    private CustomJCheckBox chTmrisIntegration;
    private JPanel vSpacer41;
    private JPanel panel43;
    private CustomJCheckBox chAdisIntegration;
    private JPanel vSpacer44;
    private JPanel panel46;
    private CustomJCheckBox chIclIntegration;
    private JPanel vSpacer45;
    private JPanel panel48;
    private CustomJCheckBox chRmisIntegration;
    private JPanel vSpacer48;
    private JPanel panel57;
    private CustomJCheckBox chMedWorkntegration;
    private JPanel vSpacer50;
    private JPanel panel55;
    private CustomJCheckBox chPolyclinicRuIntegration;
    private JPanel vSpacer49;
    private JPanel panel56;
    private CustomJCheckBox chHematologyIntegration;
    private JPanel vSpacer20;
    private JPanel pnlEcpIntegrations;
    private JPanel panel21;
    private SvgJButton btnEcpBack;
    private JPanel panel9;
    private JPanel pnlLblServersCb2;
    private JLabel label12;
    private JPanel vSpacer35;
    private JPanel pnlLblServersCb;
    private JLabel label8;
    private JPanel pnlServersComboBox;
    private JComboBox<Server> cbServers;
    private JPanel spacerEcpServers;
    private JPanel pnlDoctors;
    private JPanel panel10;
    private JLabel label30;
    private JPanel vSpacer37;
    private JScrollPane scrollEcpDoctors;
    private JTable tableEcpDoctors;
    private JPanel vSpacer31;
    private JPanel panel108;
    private JButton btnAddEcpDoctor;
    private JPanel vSpacer32;
    private JPanel panel19;
    private JLabel label9;
    private JLabel label10;
    private JLabel label11;
    private JPanel panel20;
    private JTextField tfIdLpu;
    private JPanel hSpacer5;
    private JTextField tfEcpXmlType;
    private JPanel hSpacer3;
    private JTextField tfEcpXmlId;
    private JPanel vSpacer33;
    private JPanel panel23;
    private JLabel label13;
    private JLabel label14;
    private JPanel panel22;
    private JTextField tfEcpReferralType;
    private JPanel hSpacer6;
    private JTextField tfEcpServiceId;
    private JScrollPane scrollPane4;
    private JPanel panel13;
    private JPanel panel90;
    private JPanel panel18;
    private JLabel label7;
    private JPanel vSpacer29;
    private JPanel pnlUpdateVersion;
    private JLabel lblVersion;
    private JPanel panel98;
    private JButton btnChangeList;
    private JPanel pnlInstallBackup;
    private JButton btnInstallBackup;
    private JPanel vSpacer28;
    private JPanel panel99;
    private JButton btnCheckUpdate;
    private JPanel panel95;
    private JButton btnUpdateFromFile;
    private JPanel panel97;
    private CustomJCheckBox chUpdateChecking;
    private JPanel vSpacer73;
    private JPanel panel94;
    private JComboBox<String> cbUpdateFreq;
    private JPanel vSpacer74;
    private JPanel panel77;
    private JLabel label130;
    private CustomJRadioButton rbUpdateSourceGlobal;
    private CustomJRadioButton rbUpdateSourceLocal;
    private JScrollPane scrollPane5;
    private JPanel panel14;
    private JPanel panel15;
    private JPanel panel16;
    private JLabel label4;
    private JPanel vSpacer17;
    private JPanel panel17;
    private CustomJCheckBox chRohmine;
    private JPanel vSpacer6;
    private JPanel panel113;
    private JLabel label67;
    private CustomJRadioButton rbLightTheme;
    private CustomJRadioButton rbDarkTheme;
    private JPanel panel6;
    private JLabel label3;
    private JPanel vSpacer7;
    private JPanel panel7;
    private JPanel panel136;
    private JLabel label28;
    private JPanel pnlArea2;
    private JPanel pnlAreaTf2;
    private JTextField tfHolterPath;
    private JPanel hSpacer39;
    private JButton btnHolterPath;
    private JPanel vSpacer67;
    private JPanel panel8;
    private JPanel panel147;
    private JLabel label29;
    private JPanel pnlArea3;
    private JPanel pnlAreaTf3;
    private JTextField tfBPLabPath;
    private JPanel hSpacer40;
    private JButton btnBPLabPath;
    private JPanel buttonBar;
    private JBlueButton btnOk;
    private JPanel hSpacer1;
    private JButton btnCancel;
    private JPanel hSpacer2;
    private JButton btnApply;
}
