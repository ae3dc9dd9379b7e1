/*
 * Builds a settings dialog with a column of eight toggle buttons on the left, a CardLayout of
 * eight scrollable settings pages in the centre, and OK, cancel and apply buttons along the
 * bottom. The constructor runs initComponents, which first calls createUIComponents to make the
 * custom-painted toggles, two text-only buttons, the clickable ECP row panel and the doctor table,
 * then creates and nests every other control and packs the window. customModify then restyles the
 * built controls from StyleAndPalette and keeps pnlContent's CardLayout, and updateThemeColors
 * reruns it. No action listeners are attached here; Lombok's @Getter generates a getter for every
 * field.
 */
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
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import lombok.Getter;

// Settings dialog; customModify applies the custom fonts, colours, scroll bar tracks
// and button groups to the dialog's controls.
@Getter
public class SettingsView extends CustomDialog {

    /**
     * The order of these calls matters. initComponents assigns every component field, and
     * customModify reads those fields, casts pnlEcpShow to ClickedPanel and takes pnlContent's
     * layout, so calling customModify first would hit null fields. The menus list is already
     * non-null when initComponents runs, because field initializers run after the superclass
     * constructor returns and before the rest of this body.
     */
    public SettingsView(Window parent) {
        super(parent);
        initComponents();
        customModify();
    }

    /**
     * Reads fonts and colours from StyleAndPalette at call time, so a second call picks up
     * whatever the palette then holds. Several settings here replace values made earlier in
     * initComponents, such as pnlMenu's white background and the 0x666666 foreground of label28
     * and label29. The palette values win only because this method runs after initComponents.
     */
    private void customModify() {
        // The title is set again on every call, including each call made through
        // updateThemeColors.
        setTitle("Настройки");
        // label2 is styled first because every following header label copies label2.getFont(). If
        // this line moved below them, they would get whatever font label2 had before.
        label2.setFont(StyleAndPalette.robotoMedium);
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
        // These two grey captions head the two program-path rows built near the end of
        // initComponents. label29's row, panel8, starts hidden, so its styling only shows once
        // that row is made visible.
        label28.setForeground(StyleAndPalette.white666666);
        label28.setFont(StyleAndPalette.robotoPlane);
        label29.setForeground(StyleAndPalette.white666666);
        label29.setFont(StyleAndPalette.robotoPlane);

        // Each integration check box gets the palette's transparent colour as its background, so
        // the row panel behind it shows through. This includes the ClickedPanel pnlEcpShow that
        // holds chEcpIntegration. What the transparent value resolves to is defined in
        // StyleAndPalette.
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

        // Palette colours are looked up by string key on each call. The menu column uses the
        // Menu.background key, while every settings page's scroll pane uses the background key, so
        // the two areas can differ. These background calls must come before the scroll-bar lines
        // below, which pass each pane's current background to setTrack.
        menuScroll.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
        pnlMenu.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
        scrollPane8.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane7.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane3.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane4.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane5.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane6.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane1.setBackground(StyleAndPalette.settingsPalette.get("background"));
        scrollPane2.setBackground(StyleAndPalette.settingsPalette.get("background"));

        // The ButtonGroup makes the two theme radio buttons mutually exclusive, so selecting one
        // deselects the other. Each call of customModify builds a fresh group object and adds the
        // same two buttons to it.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(rbLightTheme);
        buttonGroup.add(rbDarkTheme);

        ((CustomFlatScrollBarUI) scrollPane8.getVerticalScrollBar().getUI()).setTrack(scrollPane8.getBackground());
        ((CustomFlatScrollBarUI) scrollPane7.getVerticalScrollBar().getUI()).setTrack(scrollPane7.getBackground());
        ((CustomFlatScrollBarUI) scrollPane3.getVerticalScrollBar().getUI()).setTrack(scrollPane3.getBackground());
        ((CustomFlatScrollBarUI) scrollPane4.getVerticalScrollBar().getUI()).setTrack(scrollPane4.getBackground());
        ((CustomFlatScrollBarUI) scrollPane5.getVerticalScrollBar().getUI()).setTrack(scrollPane5.getBackground());
        ((CustomFlatScrollBarUI) scrollPane6.getVerticalScrollBar().getUI()).setTrack(scrollPane6.getBackground());
        ((CustomFlatScrollBarUI) scrollPane2.getVerticalScrollBar().getUI()).setTrack(scrollPane2.getBackground());
        ((CustomFlatScrollBarUI) scrollPane1.getVerticalScrollBar().getUI()).setTrack(scrollPane1.getBackground());

        // initComponents gives pnlContent a CardLayout. Keeping it in contentLayout lets other
        // code switch pages by card name without casting again. Replacing pnlContent's layout with
        // another type would make this cast throw ClassCastException.
        contentLayout = (CardLayout) pnlContent.getLayout();

        // The 15 px empty viewport border pads the menu column on all four sides, so the 60 px
        // toggle rows do not touch the scroll pane's edges.
        menuScroll.setViewportBorder(new EmptyBorder(15, 15, 15, 15));

        // label8 through label14 are the captions in the ECP block: the server selector caption
        // and the captions over the identifier and type text fields. They share the grey
        // foreground and plain font used for label28 and label29.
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
        // scrollEcpDoctors follows the same order as the other scroll panes: the background is set
        // first, because the next line hands that background to the scroll bar UI as its track
        // colour. The cast there requires the installed scroll bar UI to be a
        // CustomFlatScrollBarUI; any other UI would throw ClassCastException.
        scrollEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        ((CustomFlatScrollBarUI) scrollEcpDoctors.getVerticalScrollBar().getUI()).setTrack(scrollEcpDoctors.getBackground());
        // createUIComponents calls setFillsViewportHeight(true) on the table, so this background
        // also covers the empty viewport area below the last row, not only the rows themselves.
        tableEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        // The back button is an SvgJButton. Its icon comes from a resource path string, and the
        // remaining calls set its base colour, rounded corner radius and painting flags.
        btnEcpBack.setIconPath("icons/arrow_back.svg");
        btnEcpBack.setBackground(StyleAndPalette.settingsPalette.get("background"));
        // The rollover and pressed colours are copied from pnlEcpShow, so the back button reacts
        // with the same colours as the clickable ECP row. Both casts need pnlEcpShow to still be
        // the ClickedPanel that createUIComponents assigned.
        btnEcpBack.setSelectedBackground(((ClickedPanel) pnlEcpShow).getRolloverBackground());
        btnEcpBack.setPressedBackground(((ClickedPanel) pnlEcpShow).getPressedBackground());
        btnEcpBack.setRadius(6);
        // Border and content-area painting were already switched off for btnEcpBack in
        // initComponents. These calls repeat that on every run of customModify, including theme
        // updates.
        btnEcpBack.setBorderPainted(false);
        btnEcpBack.setContentAreaFilled(false);

        // The update-source pair is grouped the same way as the theme pair. Nothing in this class
        // selects either button, so both start unselected until code outside this class sets one.
        ButtonGroup bgUpdateSource = new ButtonGroup();
        bgUpdateSource.add(rbUpdateSourceGlobal);
        bgUpdateSource.add(rbUpdateSourceLocal);

        // The three grid-type radio buttons share one group, so at most one can be selected. As
        // with the other groups, none is selected here.
        ButtonGroup bgGridType = new ButtonGroup();
        bgGridType.add(rbGridType1);
        bgGridType.add(rbGridType2);
        bgGridType.add(rbGridType3);
    }


    // <editor-fold desc="Инициализация Custom UI компонентов для данной формы">
    private void createUIComponents() {
        // initComponents calls this method before constructing any other field, so it may only
        // configure objects it creates itself. The listeners made here can refer to fields such as
        // scrollEcpDoctors and panel1 because they run later. pnlEcpShow must be a ClickedPanel,
        // since the icon code below and customModify both cast it.
        pnlEcpShow = new ClickedPanel();

        try {
            // The arrow icon is loaded from the classpath. If the resource is missing,
            // requireNonNull throws NullPointerException, which the catch below does not cover, so
            // building the dialog fails. A URISyntaxException or SVGElementException is only
            // printed, and the panel is left without this icon.
            URI uri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/arrowRight.svg")).toURI();
            final SVGIcon icon = new SVGIcon();
            icon.setSvgURI(uri);
            icon.setAntiAlias(true);
            // The icon gets its own new SVGUniverse. The diagram for uri is therefore loaded into
            // that universe, and the stroke change on the next line applies to this icon's copy
            // rather than to a diagram loaded through another universe.
            icon.setSvgUniverse(new SVGUniverse());
            // getDiagram loads the SVG into the icon's universe on first use. The element with id
            // arrow then has its stroke set to a fixed grey. The recolouring happens once here;
            // customModify does not repeat it on theme updates.
            icon.getSvgUniverse().getDiagram(uri).getElement("arrow").setAttribute("stroke", 1, "#9A9A9A");
            ((ClickedPanel) pnlEcpShow).setIcon(icon);
        } catch (URISyntaxException | SVGElementException e) {
            // On failure only the stack trace is printed and construction continues. pnlEcpShow
            // already exists at this point, so initComponents can still configure it.
            e.printStackTrace();
        }

        //код для цветных кнопок меню
        tbtReceivingMenu = getColoredJbt("Прием");
        // Each getColoredJbt call also appends its toggle to menus, so the list holds
        // tbtReceivingMenu, tbtSendingMenu, tbtViewMenu, tbtRealtimeMenu, tbtIntegrationMenu,
        // tbtUpdateMenu, tbtOthersMenu and tbtPrintingMenu in that creation order. That order
        // differs from the top-to-bottom order in which initComponents places them. The text
        // passed here also becomes each button's component name.
        tbtSendingMenu = getColoredJbt("Отправка");
        tbtViewMenu = getColoredJbt("Просмотр");
        tbtRealtimeMenu = getColoredJbt("Контроль РВ");
        tbtIntegrationMenu = getColoredJbt("Интеграция с МИС");
        tbtUpdateMenu = getColoredJbt("Обновление");
        tbtOthersMenu = getColoredJbt("Другие настройки");
        tbtPrintingMenu = getColoredJbt("Вывод на печать");

        // Both buttons paint only their text (see getSpecButton). initComponents later sets their
        // text, sizes and the flags that stop border and content-area painting.
        btnChangeList = getSpecButton();
        btnInstallBackup = getSpecButton();

        // isCellEditable returning false blocks every cell editor, including the button column, so
        // a click never starts an edit. Clicks are left to the table's mouse listener below.
        DefaultTableModel model = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // The model has six columns. The last column, index 5, has an empty header; its renderer
        // casts each value to JButton and the mouse listener clicks JButton values, so that
        // column's values must be buttons.
        model.setColumnIdentifiers(new Object[]{"ФИО", "СНИЛС", "Person ID", "Профиль отделения", "LPUSectionProfile ID", ""});
        // Every model change reruns this sizing, whether rows are inserted, deleted or updated.
        // scrollEcpDoctors and panel1 are assigned later in initComponents, so the model must not
        // fire before initComponents finishes, or these reads would throw NullPointerException.
        model.addTableModelListener(e -> { //подгонка размера и обновление панели под изменения в количестве строк в таблице
            // The listener is added before tableEcpDoctors is assigned, but it reads
            // the field only when a model event fires. Height is a 35 px header plus 35 px per
            // row, capped at 175 (header plus four rows): 2 rows give 105, 5 rows would give 210
            // and are held at 175.
            if ( tableEcpDoctors.getRowCount() * 35 + 35 <= 175 ) {
                // The width stays at 760 in both branches; only the height follows the row count.
                scrollEcpDoctors.setPreferredSize(new Dimension(760, tableEcpDoctors.getRowCount() * 35 + 35));
            } else {
                scrollEcpDoctors.setPreferredSize(new Dimension(760, 175));
            }
            // With zero rows the scroll pane is hidden, and pnlDoctors' BoxLayout gives an
            // invisible child no space. initComponents also starts it hidden, so it first appears
            // after rows are added.
            scrollEcpDoctors.setVisible(tableEcpDoctors.getRowCount() > 0);
            // revalidate marks panel1 and its ancestors invalid and queues a new layout, so the
            // scroll pane's new preferred size and visibility take effect. repaint then redraws
            // the area.
            panel1.revalidate();
            panel1.repaint();
        });
        // The table is built on the model only after the listener is attached, so every later
        // model change reaches the sizing code.
        tableEcpDoctors = new JTable(model);

        //отрисовка заголовка таблицы со списком ЭЦП
        tableEcpDoctors.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer(){ //рисуем шрифт и цвет
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focused, int row, int column ) {
                // super is called for its effect on this label, such as setting the text from
                // value. The font, colour, left alignment and empty border are then forced on
                // every call, so every header cell looks the same whatever the selection or focus.
                super.getTableCellRendererComponent( t, value, sel, focused, row, column );
                setFont(StyleAndPalette.robotoBold.deriveFont(13f));
                setForeground(StyleAndPalette.white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(new EmptyBorder(0,0,0,0));
                return this;
            }
        });
        // A renderer's component is only painted, never placed in the table, so a JButton shown in
        // a cell never receives mouse events itself. This listener finds the clicked cell and
        // calls doClick on the button stored there, which runs that button's action listeners.
        tableEcpDoctors.addMouseListener(new MouseAdapter() { //обработчик, который кликает по кнопке в ячейке таблицы (удаление доктора)
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // getColumnIndexAtX returns -1 when x lies outside every column. The bounds check
                // below rejects that value.
                int column = tableEcpDoctors.getColumnModel().getColumnIndexAtX(e.getX());
                // This row lookup only holds while every row has the same height, set to 35 below;
                // y = 80 gives 80 / 35 = 2, the third row. A click below the last row
                // yields an index past getRowCount and is dropped by the bounds check.
                int row = e.getY()/tableEcpDoctors.getRowHeight();

                // All four bounds are tested before getValueAt, because an index out of range
                // would throw. For example, a click at y = 120 with two rows gives row 3, which
                // fails the row < getRowCount test and is ignored.
                if( row < tableEcpDoctors.getRowCount() && row >= 0 && column < tableEcpDoctors.getColumnCount() && column >= 0 ) {
                    // Every column is looked up, but only a JButton value triggers an action.
                    // Clicks on the five text columns do nothing.
                    Object value = tableEcpDoctors.getValueAt(row, column);
                    if( value instanceof JButton) {
                        ((JButton)value).doClick();
                    }
                }
            }
        });
        // The 17 px bottom empty border sits inside the header's fixed 35 px height, leaving 18 px
        // for the header text. The sizing listener counts the whole 35 px as the header.
        tableEcpDoctors.getTableHeader().setBorder(new EmptyBorder(0,0,17,0));
        tableEcpDoctors.getTableHeader().setPreferredSize(new Dimension(760, 35));
        tableEcpDoctors.setShowGrid(false);
        tableEcpDoctors.setCellSelectionEnabled(false);
        // The 35 px row height matches the 35 px per row used by the sizing listener and the
        // divisor in the mouse listener. Changing it here alone would size the scroll pane wrongly
        // and map clicks to the wrong rows.
        tableEcpDoctors.setRowHeight(35);
        tableEcpDoctors.setGridColor(new Color(196, 196, 196));
        // Zero intercell spacing makes the cells touch, so each cell's 1 px bottom line from the
        // renderers joins into one unbroken divider under each row.
        tableEcpDoctors.setIntercellSpacing(new Dimension(0, 0));
        tableEcpDoctors.setFillsViewportHeight(true);
        // Clearing the preferred size lets JTable compute it from its rows and columns again, so
        // the table's height grows with the model.
        tableEcpDoctors.setPreferredSize(null);

        // One renderer instance serves columns 0 to 4. Each call sets the font to the plain face
        // at 11 points, a dark foreground, left alignment and a 1 px bottom line in whiteC3C3C3,
        // combined with an inner empty border of zero insets.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focused, int row, int column ) {
                super.getTableCellRendererComponent( t, value, sel, focused, row, column );
                setFont(StyleAndPalette.robotoPlane.deriveFont(11f));
                setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3), new EmptyBorder(0,0,0,0)));
                setForeground(StyleAndPalette.black333333);
                setHorizontalAlignment(SwingConstants.LEFT);
                return this;
            }
        };
        // The preferred widths are 220, 100, 110, 200, 120 and 30, which total 780 px. Under
        // JTable's default auto-resize mode, these widths are proportions that get fitted to the
        // table's actual width inside the viewport.
        tableEcpDoctors.getColumnModel().getColumn(0).setPreferredWidth(220);
        tableEcpDoctors.getColumnModel().getColumn(0).setCellRenderer(renderer);
        tableEcpDoctors.getColumnModel().getColumn(1).setPreferredWidth(100);
        tableEcpDoctors.getColumnModel().getColumn(1).setCellRenderer(renderer);
        tableEcpDoctors.getColumnModel().getColumn(2).setPreferredWidth(110);
        tableEcpDoctors.getColumnModel().getColumn(2).setCellRenderer(renderer);
        tableEcpDoctors.getColumnModel().getColumn(3).setPreferredWidth(200);
        tableEcpDoctors.getColumnModel().getColumn(3).setCellRenderer(renderer);
        tableEcpDoctors.getColumnModel().getColumn(4).setPreferredWidth(120);
        tableEcpDoctors.getColumnModel().getColumn(4).setCellRenderer(renderer);
        // Column 5 keeps the 30 px preferred width but gets the text renderer only at the end of
        // this method, where it receives the button renderer instead.
        tableEcpDoctors.getColumnModel().getColumn(5).setPreferredWidth(30);

        //в последней колонке таблицы (строка с крестиком - удаление из таблицы) прозрачная кнопка с svg крестиком
        URI deleteIconUri = null;
        try {
            // A missing resource makes requireNonNull throw an unchecked exception that is not
            // caught here. A URISyntaxException leaves deleteIconUri null.
            deleteIconUri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/delete.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Every row's button draws this single SVGIcon, since the renderer below sets the same
        // instance on each JButton it returns.
        SVGIcon svgIcon = new SVGIcon();
        svgIcon.setSvgURI(deleteIconUri);
        svgIcon.setAntiAlias(true);
        // Unlike the other renderers, this one does not call super, so it shows no text for the
        // value. It is installed only on column 5, where it restyles the cell's JButton and
        // returns that button as the painted component. A value that is not a JButton throws
        // ClassCastException there, and a null value throws NullPointerException at the first
        // setter.
        DefaultTableCellRenderer deleteButtonRenderer = new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focused, int row, int column ) {
                // The alignment only affects the fallback path, where the renderer returns itself
                // for a column other than 5.
                setHorizontalAlignment(SwingConstants.CENTER);
                if ( column == 5) {
                    final JButton button = (JButton) value;
                    button.setContentAreaFilled(false);
                    button.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3));
                    button.setIcon(svgIcon);
                    return button;
                }
                return this;
            }
        };
        tableEcpDoctors.getColumnModel().getColumn(5).setCellRenderer(deleteButtonRenderer);
    }

    /**
     * Builds a button that draws only its text. paintComponent never calls super, so no
     * look-and-feel background or icon is painted. initComponents also turns off border and
     * content-area painting on both buttons made here. The colour depends on the button model's
     * state, with disabled taking priority.
     */
    private JButton getSpecButton() {
        final JButton button = new JButton(){ //рисуем текст на собственном обработчике paintComponent
            @Override
            protected void paintComponent(Graphics g) {
                // Drawing happens on a copy of the Graphics, so the antialiasing hint and paint
                // set here do not leak into later painting. dispose at the end releases the copy.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The colour is chosen in order. Hovered and not pressed gives blue476591.
                // Otherwise, neither pressed nor selected gives black333333. Otherwise, meaning
                // pressed, or selected while not hovered, gives blue2B4C76. A disabled button then
                // overrides all three with whiteC3C3C3, so a disabled hovered button still draws
                // grey.
                if ( getModel().isRollover() && !getModel().isPressed() ) {
                    g2.setPaint(StyleAndPalette.blue476591);
                } else if ( !getModel().isPressed() && !getModel().isSelected() ) {
                    g2.setPaint(StyleAndPalette.black333333);
                } else {
                    g2.setPaint(StyleAndPalette.blue2B4C76);
                }
                if(! isEnabled()) {
                    g2.setPaint(StyleAndPalette.whiteC3C3C3);
                }
                // The text is drawn at x 0 with its baseline at the font height minus 3. For
                // example, a font whose metrics report a height of 16 puts the baseline at y 13.
                // Alignment and insets do not move it, because the text is drawn by hand.
                g2.drawString(getText(),0,g2.getFontMetrics().getHeight()-3);
                g2.dispose();
            }
        };
        // Inside this adapter, setCursor resolves to the enclosing dialog's method, not the
        // button's. So while the pointer is over the button the whole dialog shows a hand cursor,
        // and leaving the button restores the default cursor for the dialog.
        button.addMouseListener(new MouseAdapter() { //на onEnter курсор станет рукой, на onExit - курсор по умолчанию
            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        return button;
    }

    private JToggleButton getColoredJbt(final String text) {
        final JToggleButton button = new JToggleButton(text){
            @Override
            protected void paintComponent(Graphics g) {
                // g is cast rather than copied, so the paint set below is still active when
                // super.paintComponent runs on the same Graphics.
                Graphics2D g2 = (Graphics2D) g;
                // The rounded fill is painted before super.paintComponent, so text draws on top of
                // it. setContentAreaFilled(false) below keeps the look and feel from filling
                // over it.
                if ( !getModel().isPressed() && !getModel().isSelected() && !getModel().isRollover()){
                    // The idle state (not pressed, selected or hovered) uses the palette's menu
                    // background and menu foreground. Any of those three states switches to the
                    // selected background with black333333 text. The colours are read on every
                    // paint, so a palette change shows on the next repaint without calling
                    // customModify.
                    g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.background"));
                    // The foreground is set before super.paintComponent draws the text, so the
                    // label colour always matches the fill chosen on this pass.
                    super.setForeground(StyleAndPalette.settingsPalette.get("Menu.button.foreground"));
                } else {
                    g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
                    super.setForeground(StyleAndPalette.black333333);
                }
                // The fill covers the button's full current size, with corner arcs 4 px wide and
                // high.
                g2.fillRoundRect(0, 0, this.getSize().width, this.getSize().height, 4, 4);

                super.paintComponent(g);
            }
        };
        // With content-area filling off, the look and feel does not paint its own background over
        // the rounded fill drawn in paintComponent.
        button.setContentAreaFilled(false);

        // The component name keeps the constructor text even after initComponents replaces the
        // visible text with setText, so getName and getText can differ.
        button.setName(text);
        // initComponents never sets a font on these toggles, so this 20-point face is the one they
        // keep.
        button.setFont(StyleAndPalette.robotoPlane.deriveFont(20f));
        // menus is the only list of the eight toggles; its order is the order of the getColoredJbt
        // calls in createUIComponents.
        menus.add(button);
        return button;
    }
    // </editor-fold>

    public void updateThemeColors() {
        // Reruns every step of customModify and re-reads the palette. Besides colours and fonts,
        // this builds three new ButtonGroups, re-reads contentLayout and resets the title and
        // btnEcpBack's icon path and radius. Colours chosen inside paintComponent methods read the
        // palette on each paint and do not depend on this call.
        customModify();
    }


	/**
	 * Builds the whole component tree from the top down. It instantiates every field first, then
	 * configures and nests them block by block, puts the menu column in the content pane's WEST,
	 * the card area in CENTER and the button bar in SOUTH, and finally packs and positions the
	 * dialog. createUIComponents must run first, because blocks below configure objects it made,
	 * such as the eight toggles, pnlEcpShow and tableEcpDoctors.
	 */
	private void initComponents() {
		createUIComponents();
		// Every other field is created before any is configured, so a block may refer to a
		// component from a later block. For example, label9.setLabelFor(tfIdLpu) runs before
		// tfIdLpu's own block.
		panel3 = new JPanel();
		menuScroll = new JScrollPane();
		pnlMenu = new JPanel();
		panel162 = new JPanel();
		// JPanel(null) makes a panel with no layout manager. These vSpacer and hSpacer panels hold
		// no children and act only as gaps through their preferred, minimum and maximum sizes.
		vSpacer63 = new JPanel(null);
		panel161 = new JPanel();
		vSpacer65 = new JPanel(null);
		panel158 = new JPanel();
		vSpacer64 = new JPanel(null);
		panel164 = new JPanel();
		vSpacer66 = new JPanel(null);
		panel160 = new JPanel();
		vSpacer62 = new JPanel(null);
		panel157 = new JPanel();
		vSpacer54 = new JPanel(null);
		panel156 = new JPanel();
		vSpacer55 = new JPanel(null);
		panel159 = new JPanel();
		vSpacer53 = new JPanel(null);
		dialogPane = new JPanel();
		pnlContent = new JPanel();
		scrollPane1 = new JScrollPane();
		panel5 = new JPanel();
		contentLeftPanel2 = new JPanel();
		panel30 = new JPanel();
		label6 = new JLabel();
		vSpacer21 = new JPanel(null);
		panel34 = new JPanel();
		chAutoReceive = new CustomJCheckBox();
		vSpacer22 = new JPanel(null);
		panel33 = new JPanel();
		chDisableSoundNotification = new CustomJCheckBox();
		vSpacer23 = new JPanel(null);
		panel32 = new JPanel();
		chSingleEcgReceiveSignal = new CustomJCheckBox();
		vSpacer25 = new JPanel(null);
		panel35 = new JPanel();
		chPreviousEcgFullScreen = new CustomJCheckBox();
		vSpacer26 = new JPanel(null);
		panel36 = new JPanel();
		chPrintQTcExplanation = new CustomJCheckBox();
		vSpacer27 = new JPanel(null);
		scrollPane7 = new JScrollPane();
		panel49 = new JPanel();
		contentLeftPanel4 = new JPanel();
		panel50 = new JPanel();
		label16 = new JLabel();
		vSpacer4 = new JPanel(null);
		panel51 = new JPanel();
		cbUseLastViewSet = new CustomJCheckBox();
		vSpacer5 = new JPanel(null);
		panel54 = new JPanel();
		cbRememberDecisionDialogPosition = new CustomJCheckBox();
		vSpacer8 = new JPanel(null);
		panel152 = new JPanel();
		label124 = new JLabel();
		cbViewScale = new JComboBox<>();
		vSpacer80 = new JPanel(null);
		panel163 = new JPanel();
		label125 = new JLabel();
		cbViewSpeed = new JComboBox<>();
		vSpacer115 = new JPanel(null);
		panel207 = new JPanel();
		label126 = new JLabel();
		cbViewRrHr = new JComboBox<>();
		vSpacer47 = new JPanel(null);
		panel53 = new JPanel();
		cbAntialias = new CustomJCheckBox();
		vSpacer46 = new JPanel(null);
		panel52 = new JPanel();
		label17 = new JLabel();
		rbGridType1 = new CustomJRadioButton();
		rbGridType2 = new CustomJRadioButton();
		rbGridType3 = new CustomJRadioButton();
		scrollPane2 = new JScrollPane();
		panel11 = new JPanel();
		contentLeftPanel = new JPanel();
		panel37 = new JPanel();
		label2 = new JLabel();
		vSpacer3 = new JPanel(null);
		panel40 = new JPanel();
		chChooseTactics = new CustomJCheckBox();
		vSpacer24 = new JPanel(null);
		panel31 = new JPanel();
		chDontUseECP = new CustomJCheckBox();
		vSpacer12 = new JPanel(null);
		panel38 = new JPanel();
		chFullAreaForwarding = new CustomJCheckBox();
		vSpacer14 = new JPanel(null);
		panel47 = new JPanel();
		chUseClassifier = new CustomJCheckBox();
		vSpacer13 = new JPanel(null);
		panel41 = new JPanel();
		chDeleteStudyAfterSending = new CustomJCheckBox();
		scrollPane8 = new JScrollPane();
		panel24 = new JPanel();
		contentLeftPanel5 = new JPanel();
		panel39 = new JPanel();
		label18 = new JLabel();
		vSpacer51 = new JPanel(null);
		panel101 = new JPanel();
		label110 = new JLabel();
		cbPrintScale = new JComboBox<>();
		vSpacer72 = new JPanel(null);
		panel102 = new JPanel();
		label111 = new JLabel();
		cbPrintSpeed = new JComboBox<>();
		vSpacer97 = new JPanel(null);
		panel149 = new JPanel();
		label112 = new JLabel();
		cbPrintRrHr = new JComboBox<>();
		vSpacer99 = new JPanel(null);
		panel188 = new JPanel();
		label113 = new JLabel();
		cbPrintAddSpeed = new JComboBox<>();
		vSpacer98 = new JPanel(null);
		panel195 = new JPanel();
		label116 = new JLabel();
		cbPrintGridType = new JComboBox<>();
		vSpacer101 = new JPanel(null);
		panel196 = new JPanel();
		label117 = new JLabel();
		cbPrintDecision = new JComboBox<>();
		vSpacer107 = new JPanel(null);
		panel58 = new JPanel();
		cbPrintFilter = new CustomJCheckBox();
		vSpacer100 = new JPanel(null);
		panel59 = new JPanel();
		cbPrintAlbumOrientation = new CustomJCheckBox();
		vSpacer102 = new JPanel(null);
		panel61 = new JPanel();
		cbPrintRecommendations = new CustomJCheckBox();
		vSpacer103 = new JPanel(null);
		panel62 = new JPanel();
		cbPrintDynamic = new CustomJCheckBox();
		vSpacer104 = new JPanel(null);
		panel63 = new JPanel();
		cbPrintMedArea = new CustomJCheckBox();
		vSpacer105 = new JPanel(null);
		panel203 = new JPanel();
		cbPrintDoctorSignature = new CustomJCheckBox();
        hSpacer4 = new JPanel(null);
		tfPrintDoctorSignature = new JTextField();
		vSpacer106 = new JPanel(null);
		scrollPane6 = new JScrollPane();
		panel25 = new JPanel();
		contentLeftPanel3 = new JPanel();
		panel28 = new JPanel();
		label15 = new JLabel();
		vSpacer34 = new JPanel(null);
		panel26 = new JPanel();
		chConnectToRealtimeServer = new CustomJCheckBox();
		vSpacer36 = new JPanel(null);
		panel27 = new JPanel();
		chDisableBadFeelingSoundNotification = new CustomJCheckBox();
		vSpacer38 = new JPanel(null);
		panel29 = new JPanel();
		chDisableCriticalSoundNotification = new CustomJCheckBox();
		vSpacer42 = new JPanel(null);
		scrollPane3 = new JScrollPane();
		panel12 = new JPanel();
		panel4 = new JPanel();
		integrationsPanel = new JPanel();
		panel1 = new JPanel();
		label5 = new JLabel();
		vSpacer30 = new JPanel(null);
		chEcpIntegration = new CustomJCheckBox();
		vSpacer19 = new JPanel(null);
		panel2 = new JPanel();
		chGitSmpIntegration = new CustomJCheckBox();
		vSpacer39 = new JPanel(null);
		panel42 = new JPanel();
		chOdiiIntegration = new CustomJCheckBox();
		vSpacer40 = new JPanel(null);
		panel45 = new JPanel();
		chPraktikaIntegration = new CustomJCheckBox();
		vSpacer43 = new JPanel(null);
		panel44 = new JPanel();
		chTmrisIntegration = new CustomJCheckBox();
		vSpacer41 = new JPanel(null);
		panel43 = new JPanel();
		chAdisIntegration = new CustomJCheckBox();
		vSpacer44 = new JPanel(null);
		panel46 = new JPanel();
		chIclIntegration = new CustomJCheckBox();
		vSpacer45 = new JPanel(null);
		panel48 = new JPanel();
		chRmisIntegration = new CustomJCheckBox();
		vSpacer48 = new JPanel(null);
		panel57 = new JPanel();
		chMedWorkntegration = new CustomJCheckBox();
		vSpacer50 = new JPanel(null);
		panel55 = new JPanel();
		chPolyclinicRuIntegration = new CustomJCheckBox();
		vSpacer49 = new JPanel(null);
		panel56 = new JPanel();
		chHematologyIntegration = new CustomJCheckBox();
		vSpacer20 = new JPanel(null);
		pnlEcpIntegrations = new JPanel();
		panel21 = new JPanel();
		btnEcpBack = new SvgJButton();
		panel9 = new JPanel();
		pnlLblServersCb2 = new JPanel();
		label12 = new JLabel();
		vSpacer35 = new JPanel(null);
		pnlLblServersCb = new JPanel();
		label8 = new JLabel();
		pnlServersComboBox = new JPanel();
		cbServers = new JComboBox<>();
		spacerEcpServers = new JPanel(null);
		pnlDoctors = new JPanel();
		panel10 = new JPanel();
		label30 = new JLabel();
		vSpacer37 = new JPanel(null);
		scrollEcpDoctors = new JScrollPane();
		vSpacer31 = new JPanel(null);
		panel108 = new JPanel();
		btnAddEcpDoctor = new JButton();
		vSpacer32 = new JPanel(null);
		panel19 = new JPanel();
		label9 = new JLabel();
		label10 = new JLabel();
		label11 = new JLabel();
		panel20 = new JPanel();
		tfIdLpu = new JTextField();
		hSpacer5 = new JPanel(null);
		tfEcpXmlType = new JTextField();
		hSpacer3 = new JPanel(null);
		tfEcpXmlId = new JTextField();
		vSpacer33 = new JPanel(null);
		panel23 = new JPanel();
		label13 = new JLabel();
		label14 = new JLabel();
		panel22 = new JPanel();
		tfEcpReferralType = new JTextField();
		hSpacer6 = new JPanel(null);
		tfEcpServiceId = new JTextField();
		scrollPane4 = new JScrollPane();
		panel13 = new JPanel();
		panel90 = new JPanel();
		panel18 = new JPanel();
		label7 = new JLabel();
		vSpacer29 = new JPanel(null);
		pnlUpdateVersion = new JPanel();
		lblVersion = new JLabel();
		panel98 = new JPanel();
		pnlInstallBackup = new JPanel();
		vSpacer28 = new JPanel(null);
		panel99 = new JPanel();
		btnCheckUpdate = new JButton();
		panel95 = new JPanel();
		btnUpdateFromFile = new JButton();
		panel97 = new JPanel();
		chUpdateChecking = new CustomJCheckBox();
		vSpacer73 = new JPanel(null);
		panel94 = new JPanel();
		cbUpdateFreq = new JComboBox<>();
		vSpacer74 = new JPanel(null);
		panel77 = new JPanel();
		label130 = new JLabel();
		rbUpdateSourceGlobal = new CustomJRadioButton();
		rbUpdateSourceLocal = new CustomJRadioButton();
		scrollPane5 = new JScrollPane();
		panel14 = new JPanel();
		panel15 = new JPanel();
		panel16 = new JPanel();
		label4 = new JLabel();
		vSpacer17 = new JPanel(null);
		panel17 = new JPanel();
		chRohmine = new CustomJCheckBox();
		vSpacer6 = new JPanel(null);
		panel113 = new JPanel();
		label67 = new JLabel();
		rbLightTheme = new CustomJRadioButton();
		rbDarkTheme = new CustomJRadioButton();
		panel6 = new JPanel();
		label3 = new JLabel();
		vSpacer7 = new JPanel(null);
		panel7 = new JPanel();
		panel136 = new JPanel();
		label28 = new JLabel();
		pnlArea2 = new JPanel();
		pnlAreaTf2 = new JPanel();
		tfHolterPath = new JTextField();
		hSpacer39 = new JPanel(null);
		btnHolterPath = new JButton();
		vSpacer67 = new JPanel(null);
		panel8 = new JPanel();
		panel147 = new JPanel();
		label29 = new JLabel();
		pnlArea3 = new JPanel();
		pnlAreaTf3 = new JPanel();
		tfBPLabPath = new JTextField();
		hSpacer40 = new JPanel(null);
		btnBPLabPath = new JButton();
		buttonBar = new JPanel();
		btnOk = new JBlueButton();
		hSpacer1 = new JPanel(null);
		btnCancel = new JButton();
		hSpacer2 = new JPanel(null);
		btnApply = new JButton();

		//======== this ========
		setMinimumSize(new Dimension(1100, 700));
		// The content pane uses BorderLayout, and only three regions are filled: WEST for the
		// menu, CENTER for the pages and SOUTH for the buttons.
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== panel3 ========
		{
			// Only the 260 px width of this preferred size matters. BorderLayout's WEST region
			// stretches the panel to the content pane's full height, so the 0 height is ignored.
			panel3.setPreferredSize(new Dimension(260, 0));
			panel3.setLayout(new BorderLayout());

			//======== menuScroll ========
			{
				menuScroll.setBorder(BorderFactory.createEmptyBorder());
				// Horizontal scrolling is turned off, so the menu column stays 260 px wide. The
				// vertical bar keeps the default as-needed policy and appears only when the rows
				// are taller than the column.
				menuScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

				//======== pnlMenu ========
				{
					// This white background is replaced by the palette's menu colour when
					// customModify runs.
					pnlMenu.setBackground(Color.white);
					pnlMenu.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
					// The rows stack vertically: eight 60 px rows plus eight 4 px spacers give 8 ×
					// 60 + 8 × 4 = 512 px. The column scrolls when it is shorter than that.
					pnlMenu.setLayout(new BoxLayout(pnlMenu, BoxLayout.Y_AXIS));

					//======== panel162 ========
					{
						// Each row panel is non-opaque, so pnlMenu's background shows around the
						// rounded toggle.
						panel162.setOpaque(false);
						// The unbounded maximum width lets BoxLayout stretch the row to the
						// column's width, while the 60 px maximum height stops it growing taller.
						panel162.setMaximumSize(new Dimension(2147483647, 60));
						panel162.setLayout(new BorderLayout());

						//---- tbtReceivingMenu ----
						tbtReceivingMenu.setText("\u041f\u0440\u0438\u0435\u043c");
						// Left alignment plus the 19 px empty border indents every menu label by
						// the same amount. The empty border replaces the look-and-feel border and
						// still supplies its insets, even though setBorderPainted(false) stops any
						// border from being drawn.
						tbtReceivingMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtReceivingMenu.setBorderPainted(false);
						tbtReceivingMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtReceivingMenu.setMinimumSize(new Dimension(0, 60));
						// In a BorderLayout CENTER slot the maximum size is ignored and the toggle
						// fills its row panel. The row panel's 60 px maximum height is what fixes
						// the toggle's height.
						tbtReceivingMenu.setMaximumSize(new Dimension(301, 60));
						// tbtReceivingMenu is the only toggle started as selected. Meanwhile
						// CardLayout shows the first card added to pnlContent, scrollPane1, until
						// show is called.
						tbtReceivingMenu.setSelected(true);
						panel162.add(tbtReceivingMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel162);

					//---- vSpacer63 ----
					vSpacer63.setPreferredSize(new Dimension(10, 4));
					// Only the 4 px height matters for the gap between rows. In this vertical
					// BoxLayout the spacer's width is capped at its 10 px maximum and has no
					// visible effect.
					vSpacer63.setMinimumSize(new Dimension(12, 4));
					vSpacer63.setMaximumSize(new Dimension(10, 4));
					vSpacer63.setOpaque(false);
					pnlMenu.add(vSpacer63);

					//======== panel161 ========
					{
						panel161.setOpaque(false);
						panel161.setMaximumSize(new Dimension(2147483647, 60));
						panel161.setLayout(new BorderLayout());

						//---- tbtViewMenu ----
						tbtViewMenu.setText("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440");
						tbtViewMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtViewMenu.setBorderPainted(false);
						tbtViewMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtViewMenu.setMinimumSize(new Dimension(0, 60));
						tbtViewMenu.setMaximumSize(new Dimension(301, 60));
						// This row is configured like the first, but without setSelected, so it
						// starts unselected.
						panel161.add(tbtViewMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel161);

					//---- vSpacer65 ----
					vSpacer65.setPreferredSize(new Dimension(10, 4));
					vSpacer65.setMinimumSize(new Dimension(12, 4));
					vSpacer65.setMaximumSize(new Dimension(10, 4));
					vSpacer65.setOpaque(false);
					pnlMenu.add(vSpacer65);

					//======== panel158 ========
					{
						panel158.setOpaque(false);
						panel158.setMaximumSize(new Dimension(2147483647, 60));
						panel158.setLayout(new BorderLayout());

						//---- tbtSendingMenu ----
						tbtSendingMenu.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430");
						tbtSendingMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtSendingMenu.setBorderPainted(false);
						tbtSendingMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtSendingMenu.setMinimumSize(new Dimension(0, 60));
						tbtSendingMenu.setMaximumSize(new Dimension(301, 60));
						panel158.add(tbtSendingMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel158);

					//---- vSpacer64 ----
					vSpacer64.setPreferredSize(new Dimension(10, 4));
					vSpacer64.setMinimumSize(new Dimension(12, 4));
					vSpacer64.setMaximumSize(new Dimension(10, 4));
					vSpacer64.setOpaque(false);
					pnlMenu.add(vSpacer64);

					//======== panel164 ========
					{
						panel164.setOpaque(false);
						panel164.setMaximumSize(new Dimension(2147483647, 60));
						panel164.setLayout(new BorderLayout());

						//---- tbtPrintingMenu ----
						tbtPrintingMenu.setText("\u0412\u044b\u0432\u043e\u0434 \u043d\u0430 \u043f\u0435\u0447\u0430\u0442\u044c");
						tbtPrintingMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtPrintingMenu.setBorderPainted(false);
						tbtPrintingMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtPrintingMenu.setMinimumSize(new Dimension(0, 60));
						tbtPrintingMenu.setMaximumSize(new Dimension(301, 60));
						panel164.add(tbtPrintingMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel164);

					//---- vSpacer66 ----
					vSpacer66.setPreferredSize(new Dimension(10, 4));
					vSpacer66.setMinimumSize(new Dimension(12, 4));
					vSpacer66.setMaximumSize(new Dimension(10, 4));
					vSpacer66.setOpaque(false);
					pnlMenu.add(vSpacer66);

					//======== panel160 ========
					{
						panel160.setOpaque(false);
						panel160.setMaximumSize(new Dimension(2147483647, 60));
						panel160.setLayout(new BorderLayout());

						//---- tbtRealtimeMenu ----
						tbtRealtimeMenu.setText("\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u0420\u0412");
						tbtRealtimeMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtRealtimeMenu.setBorderPainted(false);
						tbtRealtimeMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtRealtimeMenu.setMinimumSize(new Dimension(0, 60));
						tbtRealtimeMenu.setMaximumSize(new Dimension(301, 60));
						panel160.add(tbtRealtimeMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel160);

					//---- vSpacer62 ----
					vSpacer62.setPreferredSize(new Dimension(10, 4));
					vSpacer62.setMinimumSize(new Dimension(12, 4));
					vSpacer62.setMaximumSize(new Dimension(10, 4));
					vSpacer62.setOpaque(false);
					pnlMenu.add(vSpacer62);

					//======== panel157 ========
					{
						panel157.setOpaque(false);
						panel157.setMaximumSize(new Dimension(2147483647, 60));
						panel157.setLayout(new BorderLayout());

						//---- tbtIntegrationMenu ----
						tbtIntegrationMenu.setText("\u0418\u043d\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u044f \u0441 \u041c\u0418\u0421");
						tbtIntegrationMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtIntegrationMenu.setBorderPainted(false);
						tbtIntegrationMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtIntegrationMenu.setMinimumSize(new Dimension(0, 60));
						tbtIntegrationMenu.setMaximumSize(new Dimension(301, 60));
						panel157.add(tbtIntegrationMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel157);

					//---- vSpacer54 ----
					vSpacer54.setPreferredSize(new Dimension(10, 4));
					vSpacer54.setMinimumSize(new Dimension(12, 4));
					vSpacer54.setMaximumSize(new Dimension(10, 4));
					vSpacer54.setOpaque(false);
					pnlMenu.add(vSpacer54);

					//======== panel156 ========
					{
						panel156.setOpaque(false);
						panel156.setMaximumSize(new Dimension(2147483647, 60));
						panel156.setLayout(new BorderLayout());

						//---- tbtUpdateMenu ----
						tbtUpdateMenu.setText("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");
						tbtUpdateMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtUpdateMenu.setBorderPainted(false);
						tbtUpdateMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtUpdateMenu.setMinimumSize(new Dimension(0, 60));
						tbtUpdateMenu.setMaximumSize(new Dimension(301, 60));
						panel156.add(tbtUpdateMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel156);

					//---- vSpacer55 ----
					vSpacer55.setPreferredSize(new Dimension(10, 4));
					vSpacer55.setMinimumSize(new Dimension(12, 4));
					vSpacer55.setMaximumSize(new Dimension(10, 4));
					vSpacer55.setOpaque(false);
					pnlMenu.add(vSpacer55);

					//======== panel159 ========
					{
						panel159.setOpaque(false);
						panel159.setMaximumSize(new Dimension(2147483647, 60));
						panel159.setLayout(new BorderLayout());

						//---- tbtOthersMenu ----
						tbtOthersMenu.setText("\u0414\u0440\u0443\u0433\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
						tbtOthersMenu.setHorizontalAlignment(SwingConstants.LEFT);
						tbtOthersMenu.setBorderPainted(false);
						tbtOthersMenu.setBorder(new EmptyBorder(0, 19, 0, 0));
						tbtOthersMenu.setMinimumSize(new Dimension(0, 60));
						tbtOthersMenu.setMaximumSize(new Dimension(301, 60));
						panel159.add(tbtOthersMenu, BorderLayout.CENTER);
					}
					pnlMenu.add(panel159);

					//---- vSpacer53 ----
					vSpacer53.setPreferredSize(new Dimension(10, 4));
					vSpacer53.setMinimumSize(new Dimension(12, 4));
					vSpacer53.setMaximumSize(new Dimension(10, 4));
					vSpacer53.setOpaque(false);
					pnlMenu.add(vSpacer53);
				}
				// pnlMenu becomes the scroll pane's viewport view, so the menu column scrolls as a
				// whole.
				menuScroll.setViewportView(pnlMenu);
			}
			panel3.add(menuScroll, BorderLayout.CENTER);
		}
		contentPane.add(panel3, BorderLayout.WEST);

		//======== dialogPane ========
		{
			// The compound border draws a 1 px grey line on the left edge, separating the pages
			// from the menu column. Inside it, the padding is 30 px top, 20 px left, 0 bottom and
			// 30 px right.
			dialogPane.setBorder(new CompoundBorder(
					new MatteBorder(0, 1, 0, 0, new Color(0xacacac)),
					new EmptyBorder(30, 20, 0, 30)));
			dialogPane.setLayout(new BorderLayout());

			//======== pnlContent ========
			{
				// CardLayout shows one child at a time, chosen by the string each card is added
				// under. Its preferred size is the largest card's, which is what pack sizes the
				// centre area from.
				pnlContent.setLayout(new CardLayout());

				//======== scrollPane1 ========
				{
					// The empty border removes the scroll pane's outline, so the page blends into
					// dialogPane's padding.
					scrollPane1.setBorder(BorderFactory.createEmptyBorder());

					//======== panel5 ========
					{
						panel5.setLayout(new BorderLayout());

						//======== contentLeftPanel2 ========
						{
							contentLeftPanel2.setMaximumSize(new Dimension(450, 600));
							contentLeftPanel2.setMinimumSize(new Dimension(450, 600));
							// The receiving page's column lays out its rows top to bottom. panel5
							// places it in BorderLayout WEST, which gives the column its preferred
							// width rather than stretching it across the page.
							contentLeftPanel2.setLayout(new BoxLayout(contentLeftPanel2, BoxLayout.Y_AXIS));

							//======== panel30 ========
							{
								// Each settings row is a FlowLayout panel with no gaps and a 24 px
								// maximum height, so the vertical BoxLayout cannot stretch rows
								// taller when the page has extra space.
								panel30.setMaximumSize(new Dimension(32767, 24));
								panel30.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label6 ----
								label6.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0440\u0438\u0435\u043c\u0430");
								panel30.add(label6);
							}
							contentLeftPanel2.add(panel30);

							//---- vSpacer21 ----
							vSpacer21.setPreferredSize(new Dimension(10, 11));
							vSpacer21.setMinimumSize(new Dimension(12, 11));
							vSpacer21.setMaximumSize(new Dimension(454, 11));
							vSpacer21.setOpaque(false);
							contentLeftPanel2.add(vSpacer21);

							//======== panel34 ========
							{
								panel34.setMaximumSize(new Dimension(32767, 24));
								panel34.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chAutoReceive ----
								chAutoReceive.setText("\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043f\u0440\u0438\u0435\u043c");
								// The empty border removes the check box's default border insets,
								// so its box lines up with the page header's left edge.
								chAutoReceive.setBorder(BorderFactory.createEmptyBorder());
								chAutoReceive.setPreferredSize(new Dimension(300, 26));
								// Inside a FlowLayout row only the preferred size counts. The
								// minimum and maximum set here do not affect placement while the
								// check box sits in panel34.
								chAutoReceive.setMinimumSize(new Dimension(180, 26));
								chAutoReceive.setMaximumSize(new Dimension(300, 26));
								panel34.add(chAutoReceive);
							}
							contentLeftPanel2.add(panel34);

							//---- vSpacer22 ----
							vSpacer22.setPreferredSize(new Dimension(10, 9));
							vSpacer22.setMaximumSize(new Dimension(32767, 9));
							vSpacer22.setMinimumSize(new Dimension(12, 9));
							vSpacer22.setOpaque(false);
							contentLeftPanel2.add(vSpacer22);

							//======== panel33 ========
							{
								panel33.setMaximumSize(new Dimension(32767, 24));
								panel33.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chDisableSoundNotification ----
								chDisableSoundNotification.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a\u043e\u0432\u043e\u0435 \u043e\u043f\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435");
								chDisableSoundNotification.setBorder(BorderFactory.createEmptyBorder());
								chDisableSoundNotification.setPreferredSize(new Dimension(300, 26));
								chDisableSoundNotification.setMinimumSize(new Dimension(180, 26));
								chDisableSoundNotification.setMaximumSize(new Dimension(300, 26));
								panel33.add(chDisableSoundNotification);
							}
							contentLeftPanel2.add(panel33);

							//---- vSpacer23 ----
							vSpacer23.setPreferredSize(new Dimension(10, 9));
							vSpacer23.setMaximumSize(new Dimension(32767, 9));
							vSpacer23.setMinimumSize(new Dimension(12, 9));
							vSpacer23.setOpaque(false);
							contentLeftPanel2.add(vSpacer23);

							//======== panel32 ========
							{
								panel32.setMaximumSize(new Dimension(32767, 24));
								panel32.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chSingleEcgReceiveSignal ----
								chSingleEcgReceiveSignal.setText("\u041e\u0434\u043d\u043e\u043a\u0440\u0430\u0442\u043d\u044b\u0439 \u0441\u0438\u0433\u043d\u0430\u043b \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u042d\u041a\u0413");
								chSingleEcgReceiveSignal.setBorder(BorderFactory.createEmptyBorder());
								chSingleEcgReceiveSignal.setMaximumSize(new Dimension(300, 26));
								chSingleEcgReceiveSignal.setMinimumSize(new Dimension(180, 26));
								chSingleEcgReceiveSignal.setPreferredSize(new Dimension(300, 26));
								panel32.add(chSingleEcgReceiveSignal);
							}
							contentLeftPanel2.add(panel32);

							//---- vSpacer25 ----
							vSpacer25.setMaximumSize(new Dimension(12, 20));
							vSpacer25.setMinimumSize(new Dimension(12, 20));
							vSpacer25.setPreferredSize(new Dimension(10, 20));
							vSpacer25.setOpaque(false);
							contentLeftPanel2.add(vSpacer25);

							//======== panel35 ========
							{
								panel35.setMaximumSize(new Dimension(32767, 24));
								panel35.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chPreviousEcgFullScreen ----
								chPreviousEcgFullScreen.setText("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f \u042d\u041a\u0413 \u0432\u043e \u0432\u0435\u0441\u044c \u044d\u043a\u0440\u0430\u043d");
								chPreviousEcgFullScreen.setBorder(BorderFactory.createEmptyBorder());
								chPreviousEcgFullScreen.setPreferredSize(new Dimension(300, 26));
								chPreviousEcgFullScreen.setMinimumSize(new Dimension(180, 26));
								chPreviousEcgFullScreen.setMaximumSize(new Dimension(300, 26));
								panel35.add(chPreviousEcgFullScreen);
							}
							contentLeftPanel2.add(panel35);

							//---- vSpacer26 ----
							vSpacer26.setPreferredSize(new Dimension(10, 9));
							vSpacer26.setMaximumSize(new Dimension(32767, 9));
							vSpacer26.setMinimumSize(new Dimension(12, 9));
							vSpacer26.setOpaque(false);
							contentLeftPanel2.add(vSpacer26);

							//======== panel36 ========
							{
								panel36.setMaximumSize(new Dimension(32767, 24));
								panel36.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chPrintQTcExplanation ----
								chPrintQTcExplanation.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u043f\u043e\u044f\u0441\u043d\u0435\u043d\u0438\u044f QTc \u0411\u0430\u0437\u0435\u0442\u0442\u0430");
								chPrintQTcExplanation.setBorder(BorderFactory.createEmptyBorder());
								chPrintQTcExplanation.setPreferredSize(new Dimension(300, 26));
								chPrintQTcExplanation.setMaximumSize(new Dimension(300, 26));
								chPrintQTcExplanation.setMinimumSize(new Dimension(180, 26));
								panel36.add(chPrintQTcExplanation);
							}
							contentLeftPanel2.add(panel36);

							//---- vSpacer27 ----
							vSpacer27.setPreferredSize(new Dimension(10, 9));
							vSpacer27.setMinimumSize(new Dimension(12, 9));
							vSpacer27.setOpaque(false);
							// BoxLayout gives an invisible child zero size, so this hidden spacer
							// adds no gap after the last row.
							vSpacer27.setVisible(false);
							contentLeftPanel2.add(vSpacer27);
						}
						panel5.add(contentLeftPanel2, BorderLayout.WEST);
					}
					// panel5, not the column itself, is the viewport view, so the column stays at
					// the top left of the scrollable area.
					scrollPane1.setViewportView(panel5);
				}
				// The constraint string is the card's name. CardLayout.show must be passed exactly
				// this string to bring the page forward.
				pnlContent.add(scrollPane1, "\u041f\u0440\u0438\u0435\u043c");

				//======== scrollPane7 ========
				{
					scrollPane7.setBorder(BorderFactory.createEmptyBorder());

					//======== panel49 ========
					{
						panel49.setLayout(new BorderLayout());

						//======== contentLeftPanel4 ========
						{
							// Unlike the receiving page, this column goes into BorderLayout CENTER
							// (see below), so it is stretched to panel49's full width, and its
							// rows can widen with the dialog.
							contentLeftPanel4.setMaximumSize(new Dimension(32767, 600));
							contentLeftPanel4.setMinimumSize(new Dimension(454, 600));
							contentLeftPanel4.setLayout(new BoxLayout(contentLeftPanel4, BoxLayout.Y_AXIS));

							//======== panel50 ========
							{
								panel50.setMaximumSize(new Dimension(32767, 24));
								panel50.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label16 ----
								label16.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430");
								label16.setMaximumSize(new Dimension(454, 17));
								label16.setMinimumSize(new Dimension(454, 17));
								panel50.add(label16);
							}
							contentLeftPanel4.add(panel50);

							//---- vSpacer4 ----
							vSpacer4.setPreferredSize(new Dimension(10, 11));
							vSpacer4.setMinimumSize(new Dimension(12, 11));
							vSpacer4.setMaximumSize(new Dimension(454, 11));
							vSpacer4.setOpaque(false);
							contentLeftPanel4.add(vSpacer4);

							//======== panel51 ========
							{
								panel51.setMaximumSize(new Dimension(32767, 24));
								panel51.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbUseLastViewSet ----
								cbUseLastViewSet.setText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0435\u0433\u043e \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430");
								cbUseLastViewSet.setBorder(BorderFactory.createEmptyBorder());
								// A 4 px gap separates the check box icon from its text. The same
								// gap is used for the other check boxes on this page that set it.
								cbUseLastViewSet.setIconTextGap(4);
								cbUseLastViewSet.setMinimumSize(new Dimension(142, 26));
								cbUseLastViewSet.setMaximumSize(new Dimension(3000, 26));
								panel51.add(cbUseLastViewSet);
							}
							contentLeftPanel4.add(panel51);

							//---- vSpacer5 ----
							vSpacer5.setPreferredSize(new Dimension(10, 11));
							vSpacer5.setMinimumSize(new Dimension(12, 11));
							vSpacer5.setMaximumSize(new Dimension(454, 11));
							vSpacer5.setOpaque(false);
							contentLeftPanel4.add(vSpacer5);

							//======== panel54 ========
							{
								panel54.setMaximumSize(new Dimension(32767, 24));
								panel54.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbRememberDecisionDialogPosition ----
								cbRememberDecisionDialogPosition.setText("\u0417\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u0442\u044c \u0440\u0430\u0441\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043e\u043a\u043d\u0430 \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0437\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
								cbRememberDecisionDialogPosition.setBorder(BorderFactory.createEmptyBorder());
								cbRememberDecisionDialogPosition.setIconTextGap(4);
								cbRememberDecisionDialogPosition.setMinimumSize(new Dimension(142, 26));
								cbRememberDecisionDialogPosition.setMaximumSize(new Dimension(3000, 26));
								panel54.add(cbRememberDecisionDialogPosition);
							}
							contentLeftPanel4.add(panel54);

							//---- vSpacer8 ----
							vSpacer8.setPreferredSize(new Dimension(10, 11));
							vSpacer8.setMinimumSize(new Dimension(12, 11));
							vSpacer8.setMaximumSize(new Dimension(454, 11));
							vSpacer8.setOpaque(false);
							contentLeftPanel4.add(vSpacer8);

							//======== panel152 ========
							{
								// The 58 px height fits an 18 px caption in NORTH above a 40 px
								// combo box: 18 + 40 = 58. The combo sits in WEST, so it keeps its
								// preferred 400 px width instead of stretching.
								panel152.setMinimumSize(new Dimension(400, 58));
								panel152.setPreferredSize(new Dimension(400, 58));
								panel152.setOpaque(false);
								panel152.setMaximumSize(new Dimension(2147483647, 58));
								panel152.setLayout(new BorderLayout());

								//---- label124 ----
								label124.setText("\u041c\u0430\u0441\u0448\u0442\u0430\u0431");
								// As the NORTH child, the caption gets its preferred 18 px height
								// and is stretched to the panel's width, so its 58 px preferred
								// width has no effect.
								label124.setPreferredSize(new Dimension(58, 18));
								label124.setMinimumSize(new Dimension(58, 18));
								label124.setMaximumSize(new Dimension(58, 18));
								panel152.add(label124, BorderLayout.NORTH);

								//---- cbViewScale ----
								cbViewScale.setMaximumSize(new Dimension(400, 40));
								cbViewScale.setMinimumSize(new Dimension(400, 40));
								cbViewScale.setPreferredSize(new Dimension(400, 40));
								// Each combo box gets its own DefaultComboBoxModel. So cbViewScale
								// and cbPrintScale, which list the same five entries, keep
								// separate selections. A model built from a non-empty array starts
								// with its first entry selected.
								cbViewScale.setModel(new DefaultComboBoxModel<>(new String[] {
									"40 \u043c\u043c/\u043c\u0412",
									"20 \u043c\u043c/\u043c\u0412",
									"10 \u043c\u043c/\u043c\u0412",
									"5 \u043c\u043c/\u043c\u0412",
									"2.5 \u043c\u043c/\u043c\u0412"
								}));
								panel152.add(cbViewScale, BorderLayout.WEST);
							}
							contentLeftPanel4.add(panel152);

							//---- vSpacer80 ----
							vSpacer80.setMaximumSize(new Dimension(32767, 11));
							vSpacer80.setMinimumSize(new Dimension(9, 11));
							vSpacer80.setPreferredSize(new Dimension(9, 11));
							vSpacer80.setOpaque(false);
							contentLeftPanel4.add(vSpacer80);

							//======== panel163 ========
							{
								panel163.setMinimumSize(new Dimension(400, 58));
								panel163.setPreferredSize(new Dimension(400, 58));
								panel163.setOpaque(false);
								panel163.setMaximumSize(new Dimension(2147483647, 58));
								panel163.setLayout(new BorderLayout());

								//---- label125 ----
								label125.setText("\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c");
								label125.setPreferredSize(new Dimension(59, 18));
								label125.setMinimumSize(new Dimension(59, 18));
								label125.setMaximumSize(new Dimension(59, 18));
								panel163.add(label125, BorderLayout.NORTH);

								//---- cbViewSpeed ----
								cbViewSpeed.setMaximumSize(new Dimension(400, 40));
								cbViewSpeed.setMinimumSize(new Dimension(400, 40));
								cbViewSpeed.setPreferredSize(new Dimension(400, 40));
								// The same five speed entries also appear in cbPrintSpeed and
								// cbPrintAddSpeed on the printing page, each in its own model.
								cbViewSpeed.setModel(new DefaultComboBoxModel<>(new String[] {
									"5 \u043c\u043c/\u0441\u0435\u043a",
									"10 \u043c\u043c/\u0441\u0435\u043a",
									"12.5 \u043c\u043c/\u0441\u0435\u043a",
									"25 \u043c\u043c/\u0441\u0435\u043a",
									"50 \u043c\u043c/\u0441\u0435\u043a"
								}));
								panel163.add(cbViewSpeed, BorderLayout.WEST);
							}
							contentLeftPanel4.add(panel163);

							//---- vSpacer115 ----
							vSpacer115.setMaximumSize(new Dimension(32767, 11));
							vSpacer115.setMinimumSize(new Dimension(9, 11));
							vSpacer115.setPreferredSize(new Dimension(9, 11));
							vSpacer115.setOpaque(false);
							contentLeftPanel4.add(vSpacer115);

							//======== panel207 ========
							{
								panel207.setMinimumSize(new Dimension(400, 58));
								panel207.setPreferredSize(new Dimension(400, 58));
								panel207.setOpaque(false);
								panel207.setMaximumSize(new Dimension(2147483647, 58));
								panel207.setLayout(new BorderLayout());

								//---- label126 ----
								label126.setText("\u0427\u0421\u0421/RR");
								label126.setPreferredSize(new Dimension(48, 18));
								label126.setMinimumSize(new Dimension(48, 18));
								label126.setMaximumSize(new Dimension(48, 18));
								panel207.add(label126, BorderLayout.NORTH);

								//---- cbViewRrHr ----
								cbViewRrHr.setMaximumSize(new Dimension(400, 40));
								cbViewRrHr.setMinimumSize(new Dimension(400, 40));
								cbViewRrHr.setPreferredSize(new Dimension(400, 40));
								// Four entries; cbPrintRrHr on the printing page has the same four
								// in a separate model.
								cbViewRrHr.setModel(new DefaultComboBoxModel<>(new String[] {
									"\u041d\u0435 \u043f\u0435\u0447\u0430\u0442\u0430\u0442\u044c",
									"RR",
									"\u0427\u0421\u0421",
									"\u0427\u0421\u0421/RR"
								}));
								panel207.add(cbViewRrHr, BorderLayout.WEST);
							}
							contentLeftPanel4.add(panel207);

							//---- vSpacer47 ----
							vSpacer47.setPreferredSize(new Dimension(10, 11));
							vSpacer47.setMaximumSize(new Dimension(32767, 11));
							vSpacer47.setMinimumSize(new Dimension(12, 11));
							vSpacer47.setOpaque(false);
							contentLeftPanel4.add(vSpacer47);

							//======== panel53 ========
							{
								panel53.setMaximumSize(new Dimension(32767, 24));
								panel53.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbAntialias ----
								cbAntialias.setText("\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435");
								cbAntialias.setBorder(BorderFactory.createEmptyBorder());
								cbAntialias.setIconTextGap(4);
								cbAntialias.setMinimumSize(new Dimension(142, 26));
								cbAntialias.setMaximumSize(new Dimension(3000, 26));
								panel53.add(cbAntialias);
							}
							contentLeftPanel4.add(panel53);

							//---- vSpacer46 ----
							vSpacer46.setPreferredSize(new Dimension(10, 11));
							vSpacer46.setMaximumSize(new Dimension(32767, 11));
							vSpacer46.setMinimumSize(new Dimension(12, 11));
							vSpacer46.setOpaque(false);
							contentLeftPanel4.add(vSpacer46);

							//======== panel52 ========
							{
								// panel52 uses a GridLayout of four rows with 10 px gaps. At its
								// 126 px maximum height, each row gets (126 − 3 × 10) / 4 = 24 px,
								// the same as a settings row elsewhere.
								panel52.setMaximumSize(new Dimension(32767, 126));
								panel52.setOpaque(false);
								panel52.setLayout(new GridLayout(4, 1, 0, 10));

								//---- label17 ----
								label17.setText("\u0422\u0438\u043f \u0441\u0435\u0442\u043a\u0438 \u043d\u0430 \u0433\u0440\u0430\u0444\u0438\u043a\u0430\u0445 \u042d\u041a\u0413");
								panel52.add(label17);

								//---- rbGridType1 ----
								rbGridType1.setText("\u0420\u0430\u0437\u0440\u0435\u0436\u0435\u043d\u043d\u0430\u044f \u0441\u0435\u0442\u043a\u0430");
								panel52.add(rbGridType1);

								//---- rbGridType2 ----
								rbGridType2.setText("\u0421\u0430\u043d\u0442\u0438\u043c\u0435\u0442\u0440\u043e\u0432\u0430\u044f \u0441\u0435\u0442\u043a\u0430");
								panel52.add(rbGridType2);

								//---- rbGridType3 ----
								rbGridType3.setText("\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u0430\u044f \u0441\u0435\u0442\u043a\u0430");
								panel52.add(rbGridType3);
							}
							contentLeftPanel4.add(panel52);
						}
						// CENTER stretches contentLeftPanel4 to the viewport's width, as described
						// at its declaration block.
						panel49.add(contentLeftPanel4, BorderLayout.CENTER);
					}
					scrollPane7.setViewportView(panel49);
				}
				pnlContent.add(scrollPane7, "\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440");

				//======== scrollPane2 ========
				{
					scrollPane2.setBorder(BorderFactory.createEmptyBorder());

					//======== panel11 ========
					{
						panel11.setLayout(new BorderLayout());

						//======== contentLeftPanel ========
						{
							// The sending page follows the same pattern as the view page: a
							// vertical column placed in BorderLayout CENTER, so it fills panel11's
							// width.
							contentLeftPanel.setMaximumSize(new Dimension(32767, 600));
							contentLeftPanel.setMinimumSize(new Dimension(454, 600));
							contentLeftPanel.setLayout(new BoxLayout(contentLeftPanel, BoxLayout.Y_AXIS));

							//======== panel37 ========
							{
								panel37.setMaximumSize(new Dimension(32767, 24));
								panel37.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label2 ----
								label2.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
								label2.setMaximumSize(new Dimension(454, 17));
								label2.setMinimumSize(new Dimension(454, 17));
								panel37.add(label2);
							}
							contentLeftPanel.add(panel37);

							//---- vSpacer3 ----
							vSpacer3.setPreferredSize(new Dimension(10, 11));
							vSpacer3.setMinimumSize(new Dimension(12, 11));
							vSpacer3.setMaximumSize(new Dimension(454, 11));
							vSpacer3.setOpaque(false);
							contentLeftPanel.add(vSpacer3);

							//======== panel40 ========
							{
								panel40.setMaximumSize(new Dimension(32767, 24));
								panel40.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chChooseTactics ----
								chChooseTactics.setText("\u0412\u044b\u0431\u0438\u0440\u0430\u0442\u044c \u0442\u0430\u043a\u0442\u0438\u043a\u0443");
								chChooseTactics.setBorder(BorderFactory.createEmptyBorder());
								chChooseTactics.setIconTextGap(4);
								chChooseTactics.setPreferredSize(new Dimension(300, 26));
								chChooseTactics.setMinimumSize(new Dimension(142, 26));
								chChooseTactics.setMaximumSize(new Dimension(300, 26));
								panel40.add(chChooseTactics);
							}
							contentLeftPanel.add(panel40);

							//---- vSpacer24 ----
							vSpacer24.setPreferredSize(new Dimension(10, 9));
							vSpacer24.setMaximumSize(new Dimension(32767, 9));
							vSpacer24.setMinimumSize(new Dimension(12, 9));
							vSpacer24.setOpaque(false);
							contentLeftPanel.add(vSpacer24);

							//======== panel31 ========
							{
								panel31.setMaximumSize(new Dimension(32767, 24));
								panel31.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chDontUseECP ----
								chDontUseECP.setText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u042d\u0426\u041f");
								chDontUseECP.setBorder(BorderFactory.createEmptyBorder());
								chDontUseECP.setMaximumSize(new Dimension(300, 26));
								chDontUseECP.setMinimumSize(new Dimension(180, 26));
								chDontUseECP.setPreferredSize(new Dimension(300, 26));
								panel31.add(chDontUseECP);
							}
							contentLeftPanel.add(panel31);

							//---- vSpacer12 ----
							vSpacer12.setPreferredSize(new Dimension(10, 9));
							vSpacer12.setMaximumSize(new Dimension(32767, 9));
							vSpacer12.setMinimumSize(new Dimension(12, 9));
							vSpacer12.setOpaque(false);
							contentLeftPanel.add(vSpacer12);

							//======== panel38 ========
							{
								panel38.setMaximumSize(new Dimension(32767, 24));
								panel38.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chFullAreaForwarding ----
								chFullAreaForwarding.setText("\u041f\u0435\u0440\u0435\u0430\u0434\u0440\u0435\u0441\u0430\u0446\u0438\u044f \u043f\u043e \u0432\u0441\u0435\u043c\u0443 \u0443\u0447\u0430\u0441\u0442\u043a\u0443");
								chFullAreaForwarding.setBorder(BorderFactory.createEmptyBorder());
								chFullAreaForwarding.setIconTextGap(4);
								chFullAreaForwarding.setPreferredSize(new Dimension(300, 26));
								// The minimum width is larger than the other check boxes' 142 or
								// 180 px, but inside panel38's FlowLayout only the 300 px
								// preferred width is used.
								chFullAreaForwarding.setMinimumSize(new Dimension(239, 26));
								chFullAreaForwarding.setMaximumSize(new Dimension(300, 26));
								panel38.add(chFullAreaForwarding);
							}
							contentLeftPanel.add(panel38);

							//---- vSpacer14 ----
							vSpacer14.setPreferredSize(new Dimension(10, 9));
							vSpacer14.setMaximumSize(new Dimension(32767, 9));
							vSpacer14.setMinimumSize(new Dimension(12, 9));
							vSpacer14.setOpaque(false);
							contentLeftPanel.add(vSpacer14);

							//======== panel47 ========
							{
								panel47.setMaximumSize(new Dimension(32767, 24));
								panel47.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chUseClassifier ----
								chUseClassifier.setText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c \u043a\u043b\u0430\u0441\u0441\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0438\u0439 \u0434\u043b\u044f \u0437\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f");
								chUseClassifier.setBorder(BorderFactory.createEmptyBorder());
								chUseClassifier.setIconTextGap(4);
								chUseClassifier.setMinimumSize(new Dimension(239, 26));
								chUseClassifier.setMaximumSize(new Dimension(396, 26));
								panel47.add(chUseClassifier);
							}
							contentLeftPanel.add(panel47);

							//---- vSpacer13 ----
							vSpacer13.setPreferredSize(new Dimension(10, 9));
							vSpacer13.setMaximumSize(new Dimension(32767, 9));
							vSpacer13.setMinimumSize(new Dimension(12, 9));
							vSpacer13.setOpaque(false);
							// This spacer, panel41 and the check box inside panel41 all start
							// hidden. BoxLayout gives them no space, so the sending page ends
							// after the classifier row.
							vSpacer13.setVisible(false);
							contentLeftPanel.add(vSpacer13);

							//======== panel41 ========
							{
								panel41.setMaximumSize(new Dimension(32767, 24));
								// Making panel41 visible alone would still not show its check box,
								// because chDeleteStudyAfterSending is hidden separately a few
								// lines below. Both need setVisible(true).
								panel41.setVisible(false);
								panel41.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chDeleteStudyAfterSending ----
								chDeleteStudyAfterSending.setText("\u0423\u0434\u0430\u043b\u044f\u0442\u044c \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0435 \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438");
								chDeleteStudyAfterSending.setBorder(BorderFactory.createEmptyBorder());
								chDeleteStudyAfterSending.setIconTextGap(4);
								chDeleteStudyAfterSending.setPreferredSize(new Dimension(300, 26));
								chDeleteStudyAfterSending.setMinimumSize(new Dimension(338, 26));
								chDeleteStudyAfterSending.setMaximumSize(new Dimension(300, 26));
								chDeleteStudyAfterSending.setVisible(false);
								panel41.add(chDeleteStudyAfterSending);
							}
							contentLeftPanel.add(panel41);
						}
						panel11.add(contentLeftPanel, BorderLayout.CENTER);
					}
					scrollPane2.setViewportView(panel11);
				}
				// This card holds the sending page; as with every card, the string key must match
				// the one passed to CardLayout.show.
				pnlContent.add(scrollPane2, "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430");

				//======== scrollPane8 ========
				{
					scrollPane8.setBorder(BorderFactory.createEmptyBorder());

					//======== panel24 ========
					{
						panel24.setLayout(new BorderLayout());

						//======== contentLeftPanel5 ========
						{
							// The printing page column is fixed at 450 × 600 for layouts that read
							// those bounds, but as the WEST child of panel24 it takes its
							// preferred width.
							contentLeftPanel5.setMaximumSize(new Dimension(450, 600));
							contentLeftPanel5.setMinimumSize(new Dimension(450, 600));
							contentLeftPanel5.setLayout(new BoxLayout(contentLeftPanel5, BoxLayout.Y_AXIS));

							//======== panel39 ========
							{
								panel39.setMaximumSize(new Dimension(32767, 24));
								panel39.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label18 ----
								label18.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0435\u0447\u0430\u0442\u0438");
								panel39.add(label18);
							}
							contentLeftPanel5.add(panel39);

							//---- vSpacer51 ----
							vSpacer51.setPreferredSize(new Dimension(10, 11));
							vSpacer51.setMinimumSize(new Dimension(12, 11));
							vSpacer51.setMaximumSize(new Dimension(454, 11));
							vSpacer51.setOpaque(false);
							contentLeftPanel5.add(vSpacer51);

							//======== panel101 ========
							{
								panel101.setMinimumSize(new Dimension(400, 58));
								// Every caption-and-combo block on this page has the same 58 px
								// layout as the view page: an 18 px caption in NORTH over a 40 px
								// combo in WEST.
								panel101.setPreferredSize(new Dimension(400, 58));
								panel101.setOpaque(false);
								panel101.setMaximumSize(new Dimension(2147483647, 58));
								panel101.setLayout(new BorderLayout());

								//---- label110 ----
								label110.setText("\u041c\u0430\u0441\u0448\u0442\u0430\u0431");
								label110.setPreferredSize(new Dimension(58, 18));
								label110.setMinimumSize(new Dimension(58, 18));
								label110.setMaximumSize(new Dimension(58, 18));
								panel101.add(label110, BorderLayout.NORTH);

								//---- cbPrintScale ----
								cbPrintScale.setMaximumSize(new Dimension(400, 40));
								cbPrintScale.setMinimumSize(new Dimension(400, 40));
								cbPrintScale.setPreferredSize(new Dimension(400, 40));
								cbPrintScale.setModel(new DefaultComboBoxModel<>(new String[] {
									"40 \u043c\u043c/\u043c\u0412",
									"20 \u043c\u043c/\u043c\u0412",
									"10 \u043c\u043c/\u043c\u0412",
									"5 \u043c\u043c/\u043c\u0412",
									"2.5 \u043c\u043c/\u043c\u0412"
								}));
								panel101.add(cbPrintScale, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel101);

							//---- vSpacer72 ----
							vSpacer72.setMaximumSize(new Dimension(32767, 10));
							vSpacer72.setMinimumSize(new Dimension(9, 10));
							vSpacer72.setPreferredSize(new Dimension(9, 10));
							// vSpacer72, vSpacer97 and vSpacer99 give 10 px gaps between the first
							// four combo blocks, slightly tighter than the 11 px gaps on the view
							// page.
							contentLeftPanel5.add(vSpacer72);

							//======== panel102 ========
							{
								panel102.setMinimumSize(new Dimension(400, 58));
								panel102.setPreferredSize(new Dimension(400, 58));
								panel102.setOpaque(false);
								panel102.setMaximumSize(new Dimension(2147483647, 58));
								panel102.setLayout(new BorderLayout());

								//---- label111 ----
								label111.setText("\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c");
								label111.setPreferredSize(new Dimension(59, 18));
								label111.setMinimumSize(new Dimension(59, 18));
								label111.setMaximumSize(new Dimension(59, 18));
								panel102.add(label111, BorderLayout.NORTH);

								//---- cbPrintSpeed ----
								cbPrintSpeed.setMaximumSize(new Dimension(400, 40));
								cbPrintSpeed.setMinimumSize(new Dimension(400, 40));
								cbPrintSpeed.setPreferredSize(new Dimension(400, 40));
								cbPrintSpeed.setModel(new DefaultComboBoxModel<>(new String[] {
									"5 \u043c\u043c/\u0441\u0435\u043a",
									"10 \u043c\u043c/\u0441\u0435\u043a",
									"12.5 \u043c\u043c/\u0441\u0435\u043a",
									"25 \u043c\u043c/\u0441\u0435\u043a",
									"50 \u043c\u043c/\u0441\u0435\u043a"
								}));
								panel102.add(cbPrintSpeed, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel102);

							//---- vSpacer97 ----
							vSpacer97.setMaximumSize(new Dimension(32767, 10));
							vSpacer97.setMinimumSize(new Dimension(9, 10));
							vSpacer97.setPreferredSize(new Dimension(9, 10));
							contentLeftPanel5.add(vSpacer97);

							//======== panel149 ========
							{
								panel149.setMinimumSize(new Dimension(400, 58));
								panel149.setPreferredSize(new Dimension(400, 58));
								panel149.setOpaque(false);
								panel149.setMaximumSize(new Dimension(2147483647, 58));
								panel149.setLayout(new BorderLayout());

								//---- label112 ----
								label112.setText("\u0427\u0421\u0421/RR");
								label112.setPreferredSize(new Dimension(48, 18));
								label112.setMinimumSize(new Dimension(48, 18));
								label112.setMaximumSize(new Dimension(48, 18));
								panel149.add(label112, BorderLayout.NORTH);

								//---- cbPrintRrHr ----
								cbPrintRrHr.setMaximumSize(new Dimension(400, 40));
								cbPrintRrHr.setMinimumSize(new Dimension(400, 40));
								cbPrintRrHr.setPreferredSize(new Dimension(400, 40));
								cbPrintRrHr.setModel(new DefaultComboBoxModel<>(new String[] {
									"\u041d\u0435 \u043f\u0435\u0447\u0430\u0442\u0430\u0442\u044c",
									"RR",
									"\u0427\u0421\u0421",
									"\u0427\u0421\u0421/RR"
								}));
								panel149.add(cbPrintRrHr, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel149);

							//---- vSpacer99 ----
							vSpacer99.setMaximumSize(new Dimension(32767, 10));
							vSpacer99.setMinimumSize(new Dimension(9, 10));
							vSpacer99.setPreferredSize(new Dimension(9, 10));
							contentLeftPanel5.add(vSpacer99);

							//======== panel188 ========
							{
								panel188.setMinimumSize(new Dimension(400, 58));
								panel188.setPreferredSize(new Dimension(400, 58));
								panel188.setOpaque(false);
								panel188.setMaximumSize(new Dimension(2147483647, 58));
								panel188.setLayout(new BorderLayout());

								//---- label113 ----
								label113.setText("\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u043f\u0440\u043e\u0431");
								label113.setMinimumSize(new Dimension(95, 18));
								label113.setMaximumSize(new Dimension(95, 18));
								label113.setPreferredSize(new Dimension(95, 18));
								panel188.add(label113, BorderLayout.NORTH);

								//---- cbPrintAddSpeed ----
								cbPrintAddSpeed.setMaximumSize(new Dimension(400, 40));
								cbPrintAddSpeed.setMinimumSize(new Dimension(400, 40));
								cbPrintAddSpeed.setPreferredSize(new Dimension(400, 40));
								// Same five entries as cbPrintSpeed, but in an independent model,
								// so the two selections do not affect each other.
								cbPrintAddSpeed.setModel(new DefaultComboBoxModel<>(new String[] {
									"5 \u043c\u043c/\u0441\u0435\u043a",
									"10 \u043c\u043c/\u0441\u0435\u043a",
									"12.5 \u043c\u043c/\u0441\u0435\u043a",
									"25 \u043c\u043c/\u0441\u0435\u043a",
									"50 \u043c\u043c/\u0441\u0435\u043a"
								}));
								panel188.add(cbPrintAddSpeed, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel188);

							//---- vSpacer98 ----
							vSpacer98.setMaximumSize(new Dimension(32767, 10));
							vSpacer98.setMinimumSize(new Dimension(9, 10));
							vSpacer98.setPreferredSize(new Dimension(9, 10));
							vSpacer98.setOpaque(false);
							contentLeftPanel5.add(vSpacer98);

							//======== panel195 ========
							{
								panel195.setMinimumSize(new Dimension(400, 58));
								panel195.setPreferredSize(new Dimension(400, 58));
								panel195.setOpaque(false);
								panel195.setMaximumSize(new Dimension(2147483647, 58));
								panel195.setLayout(new BorderLayout());

								//---- label116 ----
								label116.setText("\u0422\u0438\u043f \u0441\u0435\u0442\u043a\u0438");
								label116.setMaximumSize(new Dimension(61, 18));
								label116.setMinimumSize(new Dimension(61, 18));
								label116.setPreferredSize(new Dimension(61, 18));
								panel195.add(label116, BorderLayout.NORTH);

								//---- cbPrintGridType ----
								cbPrintGridType.setMaximumSize(new Dimension(400, 40));
								cbPrintGridType.setMinimumSize(new Dimension(400, 40));
								cbPrintGridType.setPreferredSize(new Dimension(400, 40));
								// The printing grid type is a four-entry combo box, separate from
								// the three rbGridType radio buttons on the view page. Each
								// control has its own state.
								cbPrintGridType.setModel(new DefaultComboBoxModel<>(new String[] {
									"\u0411\u0435\u0437 \u0441\u0435\u0442\u043a\u0438",
									"\u0420\u0430\u0437\u0440\u0435\u0436\u0435\u043d\u0430\u044f",
									"\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u043d\u0430\u044f",
									"\u041f\u043b\u043e\u0442\u043d\u0430\u044f"
								}));
								panel195.add(cbPrintGridType, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel195);

							//---- vSpacer101 ----
							vSpacer101.setMaximumSize(new Dimension(32767, 14));
							vSpacer101.setMinimumSize(new Dimension(9, 14));
							vSpacer101.setPreferredSize(new Dimension(9, 14));
							vSpacer101.setOpaque(false);
							contentLeftPanel5.add(vSpacer101);

							//======== panel196 ========
							{
								panel196.setMinimumSize(new Dimension(400, 58));
								panel196.setPreferredSize(new Dimension(400, 58));
								panel196.setOpaque(false);
								panel196.setMaximumSize(new Dimension(2147483647, 58));
								panel196.setLayout(new BorderLayout());

								//---- label117 ----
								label117.setText("\u0417\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435");
								label117.setMaximumSize(new Dimension(61, 18));
								label117.setMinimumSize(new Dimension(61, 18));
								label117.setPreferredSize(new Dimension(61, 18));
								panel196.add(label117, BorderLayout.NORTH);

								//---- cbPrintDecision ----
								cbPrintDecision.setMaximumSize(new Dimension(400, 40));
								cbPrintDecision.setMinimumSize(new Dimension(400, 40));
								cbPrintDecision.setPreferredSize(new Dimension(400, 40));
								// Three entries, so the combo's selected index runs from 0 to 2.
								cbPrintDecision.setModel(new DefaultComboBoxModel<>(new String[] {
									"\u041d\u0430 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0435\u0439 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0435",
									"\u0421\u0440\u0430\u0437\u0443 \u043f\u043e\u0441\u043b\u0435 \u0433\u0440\u0430\u0444\u0438\u043a\u043e\u0432",
									"\u041d\u0435 \u043f\u0435\u0447\u0430\u0442\u0430\u0442\u044c"
								}));
								panel196.add(cbPrintDecision, BorderLayout.WEST);
							}
							contentLeftPanel5.add(panel196);

							//---- vSpacer107 ----
							vSpacer107.setMaximumSize(new Dimension(32767, 14));
							vSpacer107.setMinimumSize(new Dimension(9, 14));
							vSpacer107.setPreferredSize(new Dimension(9, 14));
							vSpacer107.setOpaque(false);
							contentLeftPanel5.add(vSpacer107);

							//======== panel58 ========
							{
								// The check box rows on this page are 25 px high and non-opaque,
								// so the page background shows between rows.
								panel58.setOpaque(false);
								panel58.setMaximumSize(new Dimension(32767, 25));
								panel58.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbPrintFilter ----
								cbPrintFilter.setText("\u0424\u0438\u043b\u044c\u0442\u0440");
								// Zero margins remove the check box's inner padding, so its box
								// starts at the row's left edge, in line with the combos above.
								cbPrintFilter.setMargin(new Insets(0, 0, 0, 0));
								panel58.add(cbPrintFilter);
							}
							contentLeftPanel5.add(panel58);

							//---- vSpacer100 ----
							vSpacer100.setMaximumSize(new Dimension(32767, 10));
							vSpacer100.setMinimumSize(new Dimension(9, 10));
							vSpacer100.setPreferredSize(new Dimension(9, 10));
							vSpacer100.setOpaque(false);
							contentLeftPanel5.add(vSpacer100);

							//======== panel59 ========
							{
								panel59.setOpaque(false);
								panel59.setMaximumSize(new Dimension(32767, 25));
								panel59.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbPrintAlbumOrientation ----
								cbPrintAlbumOrientation.setText("\u0410\u043b\u044c\u0431\u043e\u043c\u043d\u0430\u044f \u043e\u0440\u0438\u0435\u043d\u0442\u0430\u0446\u0438\u044f");
								cbPrintAlbumOrientation.setMargin(new Insets(0, 0, 0, 0));
								panel59.add(cbPrintAlbumOrientation);
							}
							contentLeftPanel5.add(panel59);

							//---- vSpacer102 ----
							vSpacer102.setMaximumSize(new Dimension(32767, 10));
							vSpacer102.setMinimumSize(new Dimension(9, 10));
							vSpacer102.setPreferredSize(new Dimension(9, 10));
							vSpacer102.setOpaque(false);
							contentLeftPanel5.add(vSpacer102);

							//======== panel61 ========
							{
								panel61.setOpaque(false);
								panel61.setMaximumSize(new Dimension(32767, 25));
								panel61.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbPrintRecommendations ----
								cbPrintRecommendations.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0430\u0446\u0438\u0438");
								cbPrintRecommendations.setMargin(new Insets(0, 0, 0, 0));
								panel61.add(cbPrintRecommendations);
							}
							contentLeftPanel5.add(panel61);

							//---- vSpacer103 ----
							vSpacer103.setMaximumSize(new Dimension(32767, 10));
							vSpacer103.setMinimumSize(new Dimension(9, 10));
							vSpacer103.setPreferredSize(new Dimension(9, 10));
							vSpacer103.setOpaque(false);
							contentLeftPanel5.add(vSpacer103);

							//======== panel62 ========
							{
								panel62.setOpaque(false);
								panel62.setMaximumSize(new Dimension(32767, 25));
								panel62.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbPrintDynamic ----
								cbPrintDynamic.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u0434\u0438\u043d\u0430\u043c\u0438\u043a\u0443");
								cbPrintDynamic.setMargin(new Insets(0, 0, 0, 0));
								panel62.add(cbPrintDynamic);
							}
							contentLeftPanel5.add(panel62);

							//---- vSpacer104 ----
							vSpacer104.setMaximumSize(new Dimension(32767, 10));
							vSpacer104.setMinimumSize(new Dimension(9, 10));
							vSpacer104.setPreferredSize(new Dimension(9, 10));
							vSpacer104.setOpaque(false);
							contentLeftPanel5.add(vSpacer104);

							//======== panel63 ========
							{
								panel63.setOpaque(false);
								panel63.setMaximumSize(new Dimension(32767, 25));
								panel63.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbPrintMedArea ----
								cbPrintMedArea.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u043e\u043a \u0432 \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043a\u0435 \u0433\u0440\u0430\u0444\u0438\u043a\u0430");
								cbPrintMedArea.setMargin(new Insets(0, 0, 0, 0));
								panel63.add(cbPrintMedArea);
							}
							contentLeftPanel5.add(panel63);

							//---- vSpacer105 ----
							vSpacer105.setMaximumSize(new Dimension(32767, 14));
							vSpacer105.setMinimumSize(new Dimension(9, 14));
							vSpacer105.setPreferredSize(new Dimension(9, 14));
							vSpacer105.setOpaque(false);
							contentLeftPanel5.add(vSpacer105);

							//======== panel203 ========
							{
								panel203.setMaximumSize(new Dimension(32767, 40));
								panel203.setOpaque(false);
								// The signature row is laid out left to right: the check box, a 20
								// px gap, then the text field.
								panel203.setLayout(new BoxLayout(panel203, BoxLayout.X_AXIS));

								//---- cbPrintDoctorSignature ----
								cbPrintDoctorSignature.setText("\u041f\u0435\u0447\u0430\u0442\u0430\u0442\u044c \u043f\u043e\u0434\u043f\u0438\u0441\u044c \u0432\u0440\u0430\u0447\u0430");
								cbPrintDoctorSignature.setMargin(new Insets(0, 0, 0, 0));
								panel203.add(cbPrintDoctorSignature);

								//---- hSpacer4 ----
								hSpacer4.setPreferredSize(new Dimension(20, 10));
								// hSpacer4 sets no maximum, so it keeps the default unbounded
								// maximum and is the one part of this row that BoxLayout can
								// widen. The check box and the text field stay at their sizes.
								hSpacer4.setOpaque(false);
								panel203.add(hSpacer4);

								//---- tfPrintDoctorSignature ----
								tfPrintDoctorSignature.setPreferredSize(new Dimension(362, 40));
								tfPrintDoctorSignature.setMaximumSize(new Dimension(362, 40));
								// The text field's minimum, preferred and maximum sizes are all
								// 362 × 40, so BoxLayout can neither stretch nor shrink it.
								tfPrintDoctorSignature.setMinimumSize(new Dimension(362, 40));
								panel203.add(tfPrintDoctorSignature);
							}
							contentLeftPanel5.add(panel203);

							//---- vSpacer106 ----
							vSpacer106.setMaximumSize(new Dimension(32767, 20));
							vSpacer106.setMinimumSize(new Dimension(9, 20));
							vSpacer106.setPreferredSize(new Dimension(9, 20));
							vSpacer106.setOpaque(false);
							contentLeftPanel5.add(vSpacer106);
						}
						// As the WEST child, contentLeftPanel5 takes its preferred width and
						// leaves the rest of panel24 empty.
						panel24.add(contentLeftPanel5, BorderLayout.WEST);
					}
					scrollPane8.setViewportView(panel24);
				}
				pnlContent.add(scrollPane8, "\u0412\u044b\u0432\u043e\u0434 \u043d\u0430 \u043f\u0435\u0447\u0430\u0442\u044c");

				//======== scrollPane6 ========
				{
					scrollPane6.setBorder(BorderFactory.createEmptyBorder());

					//======== panel25 ========
					{
						panel25.setLayout(new BorderLayout());

						//======== contentLeftPanel3 ========
						{
							// The real-time page column is fixed at 500 × 600, wider than the 450
							// px receiving and printing columns.
							contentLeftPanel3.setMaximumSize(new Dimension(500, 600));
							contentLeftPanel3.setMinimumSize(new Dimension(500, 600));
							contentLeftPanel3.setLayout(new BoxLayout(contentLeftPanel3, BoxLayout.Y_AXIS));

							//======== panel28 ========
							{
								panel28.setMaximumSize(new Dimension(32767, 24));
								panel28.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label15 ----
								label15.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044f \u0432 \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u043c \u0432\u0440\u0435\u043c\u0435\u043d\u0438");
								panel28.add(label15);
							}
							contentLeftPanel3.add(panel28);

							//---- vSpacer34 ----
							vSpacer34.setPreferredSize(new Dimension(10, 12));
							vSpacer34.setMinimumSize(new Dimension(12, 12));
							vSpacer34.setMaximumSize(new Dimension(454, 12));
							vSpacer34.setOpaque(false);
							contentLeftPanel3.add(vSpacer34);

							//======== panel26 ========
							{
								panel26.setMaximumSize(new Dimension(32767, 24));
								panel26.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chConnectToRealtimeServer ----
								chConnectToRealtimeServer.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0442\u044c\u0441\u044f \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443 \u043a\u043e\u043d\u0442\u0440\u043e\u043b\u044f \u0420\u0412");
								chConnectToRealtimeServer.setBorder(BorderFactory.createEmptyBorder());
								panel26.add(chConnectToRealtimeServer);
							}
							contentLeftPanel3.add(panel26);

							//---- vSpacer36 ----
							vSpacer36.setPreferredSize(new Dimension(12, 10));
							vSpacer36.setMaximumSize(new Dimension(32767, 10));
							vSpacer36.setOpaque(false);
							contentLeftPanel3.add(vSpacer36);

							//======== panel27 ========
							{
								panel27.setMaximumSize(new Dimension(32767, 24));
								panel27.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chDisableBadFeelingSoundNotification ----
								chDisableBadFeelingSoundNotification.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a\u043e\u0432\u043e\u0435 \u043e\u043f\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0435 \u043e \u043f\u043b\u043e\u0445\u043e\u043c \u0441\u0430\u043c\u043e\u0447\u0443\u0432\u0441\u0442\u0432\u0438\u0438");
								chDisableBadFeelingSoundNotification.setBorder(BorderFactory.createEmptyBorder());
								panel27.add(chDisableBadFeelingSoundNotification);
							}
							contentLeftPanel3.add(panel27);

							//---- vSpacer38 ----
							vSpacer38.setPreferredSize(new Dimension(12, 10));
							vSpacer38.setMaximumSize(new Dimension(32767, 10));
							vSpacer38.setOpaque(false);
							contentLeftPanel3.add(vSpacer38);

							//======== panel29 ========
							{
								panel29.setMaximumSize(new Dimension(32767, 24));
								panel29.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chDisableCriticalSoundNotification ----
								chDisableCriticalSoundNotification.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a\u043e\u0432\u043e\u0435 \u043e\u043f\u043e\u0432\u0435\u0449\u0435\u043d\u0438\u0438 \u043e \u043a\u0440\u0438\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0439 \u0441\u0438\u0442\u0443\u0430\u0446\u0438\u0438");
								chDisableCriticalSoundNotification.setBorder(BorderFactory.createEmptyBorder());
								panel29.add(chDisableCriticalSoundNotification);
							}
							contentLeftPanel3.add(panel29);

							//---- vSpacer42 ----
							vSpacer42.setPreferredSize(new Dimension(10, 9));
							vSpacer42.setMinimumSize(new Dimension(12, 9));
							vSpacer42.setOpaque(false);
							// Hidden like the last spacer on the receiving page, so no trailing
							// gap follows the final row.
							vSpacer42.setVisible(false);
							contentLeftPanel3.add(vSpacer42);
						}
						panel25.add(contentLeftPanel3, BorderLayout.WEST);
					}
					scrollPane6.setViewportView(panel25);
				}
				pnlContent.add(scrollPane6, "\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u0420\u0412");

				//======== scrollPane3 ========
				{
					scrollPane3.setBorder(BorderFactory.createEmptyBorder());
					// Both scroll-bar policies are NEVER, so this page never shows scroll bars,
					// whatever panel12's size. customModify still styles this pane's vertical
					// scroll bar, which exists even when it is not shown.
					scrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
					scrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

					//======== panel12 ========
					{
						// The 20 px bottom padding keeps the last integration row clear of the
						// page's bottom edge.
						panel12.setBorder(new EmptyBorder(0, 0, 20, 0));
						panel12.setLayout(new BorderLayout());

						//======== panel4 ========
						{
							panel4.setBackground(new Color(0x99ff99));
							// panel4 stacks the integration list above pnlEcpIntegrations. Because
							// the second panel starts hidden, only the list takes space at first.
							panel4.setLayout(new BoxLayout(panel4, BoxLayout.Y_AXIS));

							//======== integrationsPanel ========
							{
								integrationsPanel.setLayout(new BoxLayout(integrationsPanel, BoxLayout.Y_AXIS));

								//======== panel1 ========
								{
									// This 20 px header row is the panel that the doctor-table
									// sizing listener revalidates when the table's row count
									// changes.
									panel1.setMaximumSize(new Dimension(32767, 20));
									panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

									//---- label5 ----
									label5.setText("\u0418\u043d\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u044f \u0441 \u041c\u0418\u0421");
									panel1.add(label5);
								}
								integrationsPanel.add(panel1);

								//---- vSpacer30 ----
								vSpacer30.setOpaque(false);
								vSpacer30.setMaximumSize(new Dimension(32767, 9));
								vSpacer30.setMinimumSize(new Dimension(12, 9));
								vSpacer30.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer30);

								//======== pnlEcpShow ========
								{
									// The ECP row has the same 450 × 30 minimum and 30 px height
									// as the other integration rows, but it is the ClickedPanel
									// made in createUIComponents. It is non-opaque, so the page
									// background shows behind it.
									pnlEcpShow.setMinimumSize(new Dimension(450, 30));
									pnlEcpShow.setBorder(BorderFactory.createEmptyBorder());
									pnlEcpShow.setMaximumSize(new Dimension(2147483647, 30));
									pnlEcpShow.setOpaque(false);
									pnlEcpShow.setLayout(new BorderLayout());

									//---- chEcpIntegration ----
									chEcpIntegration.setText("\u0415\u0426\u041f");
									// The check box in WEST takes only its preferred width, which
									// leaves the rest of the row to the panel itself.
									pnlEcpShow.add(chEcpIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(pnlEcpShow);

								//---- vSpacer19 ----
								vSpacer19.setOpaque(false);
								vSpacer19.setMaximumSize(new Dimension(32767, 9));
								vSpacer19.setMinimumSize(new Dimension(12, 9));
								vSpacer19.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer19);

								//======== panel2 ========
								{
									// Each other integration row follows the same pattern: a 30 px
									// high BorderLayout panel with its check box in WEST and an
									// unbounded maximum width.
									panel2.setMinimumSize(new Dimension(450, 30));
									panel2.setBorder(BorderFactory.createEmptyBorder());
									panel2.setMaximumSize(new Dimension(2147483647, 30));
									panel2.setLayout(new BorderLayout());

									//---- chGitSmpIntegration ----
									chGitSmpIntegration.setText("\u0413\u0418\u0422: \u0421\u041c\u041f");
									panel2.add(chGitSmpIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel2);

								//---- vSpacer39 ----
								vSpacer39.setOpaque(false);
								vSpacer39.setMaximumSize(new Dimension(32767, 9));
								vSpacer39.setMinimumSize(new Dimension(12, 9));
								vSpacer39.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer39);

								//======== panel42 ========
								{
									panel42.setMinimumSize(new Dimension(450, 30));
									panel42.setBorder(BorderFactory.createEmptyBorder());
									panel42.setMaximumSize(new Dimension(2147483647, 30));
									panel42.setLayout(new BorderLayout());

									//---- chOdiiIntegration ----
									chOdiiIntegration.setText("\u041e\u0414\u0418\u0418");
									panel42.add(chOdiiIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel42);

								//---- vSpacer40 ----
								vSpacer40.setOpaque(false);
								vSpacer40.setMaximumSize(new Dimension(32767, 9));
								vSpacer40.setMinimumSize(new Dimension(12, 9));
								vSpacer40.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer40);

								//======== panel45 ========
								{
									panel45.setMinimumSize(new Dimension(450, 30));
									panel45.setBorder(BorderFactory.createEmptyBorder());
									panel45.setMaximumSize(new Dimension(2147483647, 30));
									panel45.setLayout(new BorderLayout());

									//---- chPraktikaIntegration ----
									chPraktikaIntegration.setText("\u041c\u0418\u0421 \u041f\u0420\u0410\u041a\u0422\u0418\u041a\u0410");
									panel45.add(chPraktikaIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel45);

								//---- vSpacer43 ----
								vSpacer43.setOpaque(false);
								vSpacer43.setMaximumSize(new Dimension(32767, 9));
								vSpacer43.setMinimumSize(new Dimension(12, 9));
								vSpacer43.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer43);

								//======== panel44 ========
								{
									panel44.setMinimumSize(new Dimension(450, 30));
									panel44.setBorder(BorderFactory.createEmptyBorder());
									panel44.setMaximumSize(new Dimension(2147483647, 30));
									panel44.setLayout(new BorderLayout());

									//---- chTmrisIntegration ----
									chTmrisIntegration.setText("\u0422\u041c\u0420\u0418\u0421");
									panel44.add(chTmrisIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel44);

								//---- vSpacer41 ----
								vSpacer41.setOpaque(false);
								vSpacer41.setMaximumSize(new Dimension(32767, 9));
								vSpacer41.setMinimumSize(new Dimension(12, 9));
								vSpacer41.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer41);

								//======== panel43 ========
								{
									panel43.setMinimumSize(new Dimension(450, 30));
									panel43.setBorder(BorderFactory.createEmptyBorder());
									panel43.setMaximumSize(new Dimension(2147483647, 30));
									panel43.setLayout(new BorderLayout());

									//---- chAdisIntegration ----
									chAdisIntegration.setText("\u0410\u0414\u0418\u0421");
									panel43.add(chAdisIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel43);

								//---- vSpacer44 ----
								vSpacer44.setOpaque(false);
								vSpacer44.setMaximumSize(new Dimension(32767, 9));
								vSpacer44.setMinimumSize(new Dimension(12, 9));
								vSpacer44.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer44);

								//======== panel46 ========
								{
									panel46.setMinimumSize(new Dimension(450, 30));
									panel46.setBorder(BorderFactory.createEmptyBorder());
									panel46.setMaximumSize(new Dimension(2147483647, 30));
									panel46.setLayout(new BorderLayout());

									//---- chIclIntegration ----
									chIclIntegration.setText("\u0418\u0418\u0421\u041c\u041f (ICL)");
									panel46.add(chIclIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel46);

								//---- vSpacer45 ----
								vSpacer45.setOpaque(false);
								vSpacer45.setMaximumSize(new Dimension(32767, 9));
								vSpacer45.setMinimumSize(new Dimension(12, 9));
								vSpacer45.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer45);

								//======== panel48 ========
								{
									panel48.setMinimumSize(new Dimension(450, 30));
									panel48.setBorder(BorderFactory.createEmptyBorder());
									panel48.setMaximumSize(new Dimension(2147483647, 30));
									panel48.setLayout(new BorderLayout());

									//---- chRmisIntegration ----
									chRmisIntegration.setText("\u0420\u041c\u0418\u0421");
									panel48.add(chRmisIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel48);

								//---- vSpacer48 ----
								vSpacer48.setOpaque(false);
								vSpacer48.setMaximumSize(new Dimension(32767, 9));
								vSpacer48.setMinimumSize(new Dimension(12, 9));
								vSpacer48.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer48);

								//======== panel57 ========
								{
									panel57.setMinimumSize(new Dimension(450, 30));
									panel57.setBorder(BorderFactory.createEmptyBorder());
									panel57.setMaximumSize(new Dimension(2147483647, 30));
									panel57.setLayout(new BorderLayout());

									//---- chMedWorkntegration ----
									chMedWorkntegration.setText("MEDWORK");
									panel57.add(chMedWorkntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel57);

								//---- vSpacer50 ----
								vSpacer50.setOpaque(false);
								vSpacer50.setMaximumSize(new Dimension(32767, 9));
								vSpacer50.setMinimumSize(new Dimension(12, 9));
								vSpacer50.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer50);

								//======== panel55 ========
								{
									panel55.setMinimumSize(new Dimension(450, 30));
									panel55.setBorder(BorderFactory.createEmptyBorder());
									panel55.setMaximumSize(new Dimension(2147483647, 30));
									panel55.setLayout(new BorderLayout());

									//---- chPolyclinicRuIntegration ----
									chPolyclinicRuIntegration.setText("\u041f\u041e\u041b\u0418\u041a\u041b\u0418\u041d\u0418\u041a\u0410 \u0420\u0423");
									panel55.add(chPolyclinicRuIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel55);

								//---- vSpacer49 ----
								vSpacer49.setOpaque(false);
								vSpacer49.setMaximumSize(new Dimension(32767, 9));
								vSpacer49.setMinimumSize(new Dimension(12, 9));
								vSpacer49.setPreferredSize(new Dimension(10, 9));
								integrationsPanel.add(vSpacer49);

								//======== panel56 ========
								{
									panel56.setMinimumSize(new Dimension(450, 30));
									panel56.setBorder(BorderFactory.createEmptyBorder());
									panel56.setMaximumSize(new Dimension(2147483647, 30));
									panel56.setLayout(new BorderLayout());

									//---- chHematologyIntegration ----
									chHematologyIntegration.setText("\u041d\u0418\u0418 \u0413\u0415\u041c\u0410\u0422\u041e\u041b\u041e\u0413\u0418\u0418");
									panel56.add(chHematologyIntegration, BorderLayout.WEST);
								}
								integrationsPanel.add(panel56);

								//---- vSpacer20 ----
								vSpacer20.setOpaque(false);
								// This last spacer sets no maximum, so it keeps the default
								// unbounded maximum and can absorb any extra height that BoxLayout
								// gives integrationsPanel.
								vSpacer20.setMinimumSize(new Dimension(12, 11));
								vSpacer20.setPreferredSize(new Dimension(10, 11));
								integrationsPanel.add(vSpacer20);
							}
							panel4.add(integrationsPanel);

							//======== pnlEcpIntegrations ========
							{
								// The 20 px right padding keeps the ECP fields away from the
								// page's right edge.
								pnlEcpIntegrations.setBorder(new EmptyBorder(0, 0, 0, 20));
								// Starts hidden, so BoxLayout gives it no space until it is made
								// visible.
								pnlEcpIntegrations.setVisible(false);
								pnlEcpIntegrations.setLayout(new BorderLayout());

								//======== panel21 ========
								{
									// panel21 is a 30 px wide strip on the left of the ECP block.
									// In its NORTH slot, btnEcpBack gets its preferred 20 px
									// height and the strip's full 30 px width.
									panel21.setMinimumSize(new Dimension(30, 0));
									panel21.setMaximumSize(new Dimension(30, 2147483647));
									panel21.setPreferredSize(new Dimension(30, 30));
									panel21.setLayout(new BorderLayout());

									//---- btnEcpBack ----
									btnEcpBack.setMaximumSize(new Dimension(20, 20));
									btnEcpBack.setMinimumSize(new Dimension(20, 20));
									btnEcpBack.setPreferredSize(new Dimension(20, 20));
									btnEcpBack.setBorder(BorderFactory.createEmptyBorder());
									btnEcpBack.setContentAreaFilled(false);
									btnEcpBack.setBorderPainted(false);
									// Here the hand cursor is set on btnEcpBack itself, so only
									// the button changes the cursor. This differs from
									// getSpecButton, whose listener changes the whole dialog's
									// cursor.
									btnEcpBack.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
									panel21.add(btnEcpBack, BorderLayout.NORTH);
								}
								pnlEcpIntegrations.add(panel21, BorderLayout.WEST);

								//======== panel9 ========
								{
									// The 3 px top padding lowers the ECP block slightly beside
									// the back button column.
									panel9.setBorder(new EmptyBorder(3, 0, 0, 0));
									panel9.setLayout(new BoxLayout(panel9, BoxLayout.Y_AXIS));

									//======== pnlLblServersCb2 ========
									{
										pnlLblServersCb2.setMaximumSize(new Dimension(32767, 20));
										pnlLblServersCb2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

										//---- label12 ----
										label12.setText("\u0418\u043d\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u044f \u0441 \u0415\u0426\u041f");
										label12.setMaximumSize(new Dimension(120, 20));
										pnlLblServersCb2.add(label12);
									}
									panel9.add(pnlLblServersCb2);

									//---- vSpacer35 ----
									vSpacer35.setPreferredSize(new Dimension(10, 16));
									vSpacer35.setMaximumSize(new Dimension(454, 16));
									vSpacer35.setOpaque(false);
									panel9.add(vSpacer35);

									//======== pnlLblServersCb ========
									{
										pnlLblServersCb.setMaximumSize(new Dimension(32767, 20));
										pnlLblServersCb.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

										//---- label8 ----
										label8.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0435\u0440\u0432\u0435\u0440");
										pnlLblServersCb.add(label8);
									}
									panel9.add(pnlLblServersCb);

									//======== pnlServersComboBox ========
									{
										pnlServersComboBox.setMaximumSize(new Dimension(32767, 40));
										pnlServersComboBox.setBorder(BorderFactory.createEmptyBorder());
										pnlServersComboBox.setMinimumSize(new Dimension(350, 40));
										pnlServersComboBox.setPreferredSize(new Dimension(350, 40));
										pnlServersComboBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

										//---- cbServers ----
										cbServers.setMinimumSize(new Dimension(350, 40));
										cbServers.setPreferredSize(new Dimension(350, 40));
										cbServers.setMaximumSize(new Dimension(32767, 40));
										pnlServersComboBox.add(cbServers);
									}
									panel9.add(pnlServersComboBox);

									//---- spacerEcpServers ----
									spacerEcpServers.setMaximumSize(new Dimension(32767, 18));
									spacerEcpServers.setPreferredSize(new Dimension(10, 18));
									panel9.add(spacerEcpServers);

									//======== pnlDoctors ========
									{
										// pnlDoctors stacks the doctor table, the add button and
										// the rows of identifier fields vertically.
										pnlDoctors.setLayout(new BoxLayout(pnlDoctors, BoxLayout.Y_AXIS));

										//======== panel10 ========
										{
											panel10.setMaximumSize(new Dimension(32767, 20));
											panel10.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- label30 ----
											label30.setText("\u0412\u0440\u0430\u0447\u0438, \u043e\u043f\u0438\u0441\u044b\u0432\u0430\u044e\u0449\u0438\u0435 \u042d\u041a\u0413 \u043d\u0430 \u0434\u0430\u043d\u043d\u043e\u043c \u0440\u0430\u0431\u043e\u0447\u0435\u043c \u043c\u0435\u0441\u0442\u0435");
											panel10.add(label30);
										}
										pnlDoctors.add(panel10);

										//---- vSpacer37 ----
										vSpacer37.setMaximumSize(new Dimension(32767, 10));
										pnlDoctors.add(vSpacer37);

										//======== scrollEcpDoctors ========
										{
											// Here the scroll pane gets an 840 × 180 maximum and
											// an 840 × 40 preferred size. The table's model
											// listener replaces the preferred size on each change
											// with 760 px wide and at most 175 px high, which
											// stays under this maximum.
											scrollEcpDoctors.setMaximumSize(new Dimension(840, 180));
											scrollEcpDoctors.setBorder(BorderFactory.createEmptyBorder());
											scrollEcpDoctors.setPreferredSize(new Dimension(840, 40));
											scrollEcpDoctors.setMinimumSize(new Dimension(17, 40));
											// Starts hidden; the model listener shows it only once
											// the table has at least one row.
											scrollEcpDoctors.setVisible(false);
											// Adding the JTable as the viewport view lets it
											// install its header into the scroll pane's
											// column-header area, so the header stays fixed above
											// scrolling rows.
											scrollEcpDoctors.setViewportView(tableEcpDoctors);
										}
										pnlDoctors.add(scrollEcpDoctors);

										//---- vSpacer31 ----
										vSpacer31.setMaximumSize(new Dimension(32767, 18));
										vSpacer31.setPreferredSize(new Dimension(10, 18));
										pnlDoctors.add(vSpacer31);

										//======== panel108 ========
										{
											panel108.setMaximumSize(new Dimension(32767, 40));
											panel108.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- btnAddEcpDoctor ----
											btnAddEcpDoctor.setText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432\u0440\u0430\u0447\u0430");
											// The add button has a fixed 180 × 40 size.
											btnAddEcpDoctor.setPreferredSize(new Dimension(180, 40));
											btnAddEcpDoctor.setMinimumSize(new Dimension(180, 40));
											btnAddEcpDoctor.setMaximumSize(new Dimension(180, 40));
											panel108.add(btnAddEcpDoctor);
										}
										pnlDoctors.add(panel108);

										//---- vSpacer32 ----
										vSpacer32.setMaximumSize(new Dimension(32767, 20));
										vSpacer32.setPreferredSize(new Dimension(10, 20));
										pnlDoctors.add(vSpacer32);

										//======== panel19 ========
										{
											panel19.setMaximumSize(new Dimension(32767, 20));
											panel19.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- label9 ----
											label9.setText("\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u041b\u041f\u0423");
											// The caption widths line up with the fields below.
											// label9's 210 px equals tfIdLpu's 180 px plus
											// hSpacer5's 30 px; label10's 180 px equals
											// tfEcpXmlType's 150 px plus hSpacer3's 30 px.
											// label11's 320 px sits over tfEcpXmlId's 330 px.
											label9.setMaximumSize(new Dimension(210, 20));
											label9.setMinimumSize(new Dimension(210, 20));
											label9.setPreferredSize(new Dimension(210, 20));
											// setLabelFor ties the caption to its text field for
											// accessibility and mnemonic focus. The same is done
											// for label10, label11, label13 and label14.
											label9.setLabelFor(tfIdLpu);
											panel19.add(label9);

											//---- label10 ----
											label10.setText("\u0422\u0438\u043f XML-\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
											label10.setMaximumSize(new Dimension(180, 20));
											label10.setMinimumSize(new Dimension(180, 20));
											label10.setPreferredSize(new Dimension(180, 20));
											label10.setLabelFor(tfEcpXmlType);
											panel19.add(label10);

											//---- label11 ----
											label11.setText("\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0448\u0430\u0431\u043b\u043e\u043d\u0430 XML-\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
											label11.setMaximumSize(new Dimension(320, 20));
											label11.setMinimumSize(new Dimension(320, 20));
											label11.setPreferredSize(new Dimension(320, 20));
											label11.setLabelFor(tfEcpXmlId);
											panel19.add(label11);
										}
										pnlDoctors.add(panel19);

										//======== panel20 ========
										{
											panel20.setMaximumSize(new Dimension(2147483647, 40));
											panel20.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- tfIdLpu ----
											tfIdLpu.setMaximumSize(new Dimension(180, 40));
											tfIdLpu.setMinimumSize(new Dimension(180, 40));
											tfIdLpu.setPreferredSize(new Dimension(180, 40));
											panel20.add(tfIdLpu);

											//---- hSpacer5 ----
											hSpacer5.setMinimumSize(new Dimension(30, 12));
											hSpacer5.setMaximumSize(new Dimension(30, 32767));
											hSpacer5.setPreferredSize(new Dimension(30, 10));
											panel20.add(hSpacer5);

											//---- tfEcpXmlType ----
											tfEcpXmlType.setMaximumSize(new Dimension(150, 40));
											tfEcpXmlType.setMinimumSize(new Dimension(150, 40));
											tfEcpXmlType.setPreferredSize(new Dimension(150, 40));
											panel20.add(tfEcpXmlType);

											//---- hSpacer3 ----
											hSpacer3.setMinimumSize(new Dimension(30, 12));
											hSpacer3.setMaximumSize(new Dimension(30, 32767));
											hSpacer3.setPreferredSize(new Dimension(30, 10));
											panel20.add(hSpacer3);

											//---- tfEcpXmlId ----
											tfEcpXmlId.setMaximumSize(new Dimension(330, 40));
											tfEcpXmlId.setMinimumSize(new Dimension(330, 40));
											tfEcpXmlId.setPreferredSize(new Dimension(330, 40));
											panel20.add(tfEcpXmlId);
										}
										pnlDoctors.add(panel20);

										//---- vSpacer33 ----
										vSpacer33.setMaximumSize(new Dimension(32767, 16));
										vSpacer33.setPreferredSize(new Dimension(10, 16));
										pnlDoctors.add(vSpacer33);

										//======== panel23 ========
										{
											panel23.setMaximumSize(new Dimension(32767, 20));
											panel23.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- label13 ----
											label13.setText("\u0422\u0438\u043f \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f");
											// The same alignment holds on this row: label13's 210
											// px covers tfEcpReferralType's 180 px plus hSpacer6's
											// 30 px.
											label13.setMaximumSize(new Dimension(210, 20));
											label13.setMinimumSize(new Dimension(210, 20));
											label13.setPreferredSize(new Dimension(210, 20));
											label13.setLabelFor(tfEcpReferralType);
											panel23.add(label13);

											//---- label14 ----
											label14.setText("\u041d\u043e\u043c\u0435\u0440 \u0443\u0441\u043b\u0443\u0433\u0438");
											label14.setMaximumSize(new Dimension(180, 20));
											label14.setMinimumSize(new Dimension(180, 20));
											label14.setPreferredSize(new Dimension(180, 20));
											label14.setLabelFor(tfEcpServiceId);
											panel23.add(label14);
										}
										pnlDoctors.add(panel23);

										//======== panel22 ========
										{
											panel22.setMaximumSize(new Dimension(2147483647, 40));
											panel22.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

											//---- tfEcpReferralType ----
											tfEcpReferralType.setMaximumSize(new Dimension(180, 40));
											tfEcpReferralType.setMinimumSize(new Dimension(180, 40));
											tfEcpReferralType.setPreferredSize(new Dimension(180, 40));
											panel22.add(tfEcpReferralType);

											//---- hSpacer6 ----
											hSpacer6.setMinimumSize(new Dimension(30, 12));
											hSpacer6.setMaximumSize(new Dimension(30, 32767));
											hSpacer6.setPreferredSize(new Dimension(30, 10));
											panel22.add(hSpacer6);

											//---- tfEcpServiceId ----
											tfEcpServiceId.setMinimumSize(new Dimension(150, 40));
											// Inside panel22's FlowLayout only the 330 px
											// preferred width is used, so the 150 px minimum does
											// not apply.
											tfEcpServiceId.setMaximumSize(new Dimension(330, 40));
											tfEcpServiceId.setPreferredSize(new Dimension(330, 40));
											panel22.add(tfEcpServiceId);
										}
										pnlDoctors.add(panel22);
									}
									panel9.add(pnlDoctors);
								}
								pnlEcpIntegrations.add(panel9, BorderLayout.CENTER);
							}
							panel4.add(pnlEcpIntegrations);
						}
						panel12.add(panel4, BorderLayout.NORTH);
					}
					scrollPane3.setViewportView(panel12);
				}
				// The integration page is added under its own card key; CardLayout.show must be
				// passed this exact string.
				pnlContent.add(scrollPane3, "\u0418\u043d\u0442\u0435\u0433\u0440\u0430\u0446\u0438\u044f \u0441 \u041c\u0418\u0421");

				//======== scrollPane4 ========
				{
					scrollPane4.setBorder(BorderFactory.createEmptyBorder());

					//======== panel13 ========
					{
						panel13.setLayout(new BorderLayout());

						//======== panel90 ========
						{
							// panel90 is non-opaque, so the update page shows scrollPane4's
							// background, which customModify sets.
							panel90.setOpaque(false);
							panel90.setLayout(new BoxLayout(panel90, BoxLayout.Y_AXIS));

							//======== panel18 ========
							{
								panel18.setMaximumSize(new Dimension(32767, 20));
								panel18.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label7 ----
								label7.setText("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");
								panel18.add(label7);
							}
							panel90.add(panel18);

							//---- vSpacer29 ----
							vSpacer29.setOpaque(false);
							vSpacer29.setMaximumSize(new Dimension(32767, 11));
							vSpacer29.setMinimumSize(new Dimension(12, 11));
							vSpacer29.setPreferredSize(new Dimension(10, 11));
							panel90.add(vSpacer29);

							//======== pnlUpdateVersion ========
							{
								// The version row is fixed at 35 px high and holds only
								// lblVersion.
								pnlUpdateVersion.setMaximumSize(new Dimension(32767, 35));
								pnlUpdateVersion.setOpaque(false);
								pnlUpdateVersion.setPreferredSize(new Dimension(460, 35));
								pnlUpdateVersion.setMinimumSize(new Dimension(389, 35));
								pnlUpdateVersion.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- lblVersion ----
								lblVersion.setText("\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f ...");
								pnlUpdateVersion.add(lblVersion);
							}
							panel90.add(pnlUpdateVersion);

							//======== panel98 ========
							{
								// FlowLayout starts its row at the top, so the 22 px button sits
								// at the top of this 32 px row with 10 px free below it.
								panel98.setMaximumSize(new Dimension(32767, 32));
								panel98.setMinimumSize(new Dimension(114, 32));
								panel98.setPreferredSize(new Dimension(164, 32));
								panel98.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- btnChangeList ----
								btnChangeList.setText("C\u043f\u0438\u0441\u043e\u043a \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0439");
								// Border and content-area painting are turned off, and
								// getSpecButton's paintComponent draws only the text, so this
								// button looks like a coloured text link.
								btnChangeList.setBorderPainted(false);
								btnChangeList.setContentAreaFilled(false);
								btnChangeList.setPreferredSize(new Dimension(164, 22));
								btnChangeList.setMaximumSize(new Dimension(164, 22));
								btnChangeList.setMinimumSize(new Dimension(164, 22));
								btnChangeList.setHorizontalAlignment(SwingConstants.LEFT);
								panel98.add(btnChangeList);
							}
							panel90.add(panel98);

							//======== pnlInstallBackup ========
							{
								pnlInstallBackup.setMinimumSize(new Dimension(114, 32));
								pnlInstallBackup.setPreferredSize(new Dimension(164, 32));
								pnlInstallBackup.setBorder(new EmptyBorder(0, 0, 4, 0));
								pnlInstallBackup.setMaximumSize(new Dimension(32767, 32));
								// The install-backup row starts hidden, so the vertical BoxLayout
								// gives it no space until it is shown.
								pnlInstallBackup.setVisible(false);
								pnlInstallBackup.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- btnInstallBackup ----
								btnInstallBackup.setText("\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u043a \u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0435\u0439 \u0432\u0435\u0440\u0441\u0438\u0438");
								btnInstallBackup.setBorderPainted(false);
								btnInstallBackup.setContentAreaFilled(false);
								btnInstallBackup.setMaximumSize(new Dimension(250, 22));
								btnInstallBackup.setMinimumSize(new Dimension(250, 22));
								btnInstallBackup.setPreferredSize(new Dimension(250, 22));
								btnInstallBackup.setHorizontalAlignment(SwingConstants.LEFT);
								pnlInstallBackup.add(btnInstallBackup);
							}
							panel90.add(pnlInstallBackup);

							//---- vSpacer28 ----
							vSpacer28.setMaximumSize(new Dimension(32767, 26));
							vSpacer28.setMinimumSize(new Dimension(12, 26));
							vSpacer28.setPreferredSize(new Dimension(10, 26));
							panel90.add(vSpacer28);

							//======== panel99 ========
							{
								// The 55 px row holds a 40 px button at its top, leaving 15 px
								// below it as a gap.
								panel99.setMaximumSize(new Dimension(32767, 55));
								panel99.setMinimumSize(new Dimension(240, 55));
								panel99.setPreferredSize(new Dimension(240, 55));
								panel99.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- btnCheckUpdate ----
								btnCheckUpdate.setText("\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f");
								btnCheckUpdate.setPreferredSize(new Dimension(240, 40));
								btnCheckUpdate.setMaximumSize(new Dimension(240, 40));
								btnCheckUpdate.setMinimumSize(new Dimension(240, 40));
								panel99.add(btnCheckUpdate);
							}
							panel90.add(panel99);

							//======== panel95 ========
							{
								// The 80 px height leaves 40 px below the 40 px button, because
								// FlowLayout starts its row at the top.
								panel95.setBorder(BorderFactory.createEmptyBorder());
								panel95.setMaximumSize(new Dimension(32767, 80));
								panel95.setOpaque(false);
								panel95.setMinimumSize(new Dimension(240, 80));
								panel95.setPreferredSize(new Dimension(240, 80));
								panel95.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- btnUpdateFromFile ----
								btnUpdateFromFile.setText("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0438\u0437 \u0444\u0430\u0439\u043b\u0430");
								btnUpdateFromFile.setPreferredSize(new Dimension(240, 40));
								btnUpdateFromFile.setMaximumSize(new Dimension(240, 40));
								btnUpdateFromFile.setMinimumSize(new Dimension(240, 40));
								panel95.add(btnUpdateFromFile);
							}
							panel90.add(panel95);

							//======== panel97 ========
							{
								panel97.setOpaque(false);
								panel97.setMaximumSize(new Dimension(32767, 30));
								panel97.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chUpdateChecking ----
								chUpdateChecking.setText("\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u0438 \u0441\u0442\u0430\u0440\u0442\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b");
								// The zero left margin lines the check box up with the buttons
								// above; the other three sides keep 3 px.
								chUpdateChecking.setMargin(new Insets(3, 0, 3, 3));
								panel97.add(chUpdateChecking);
							}
							panel90.add(panel97);

							//---- vSpacer73 ----
							vSpacer73.setMaximumSize(new Dimension(32767, 15));
							vSpacer73.setOpaque(false);
							vSpacer73.setPreferredSize(new Dimension(10, 15));
							vSpacer73.setMinimumSize(new Dimension(12, 15));
							panel90.add(vSpacer73);

							//======== panel94 ========
							{
								panel94.setOpaque(false);
								panel94.setBorder(BorderFactory.createEmptyBorder());
								panel94.setMaximumSize(new Dimension(32767, 40));
								panel94.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- cbUpdateFreq ----
								cbUpdateFreq.setModel(new DefaultComboBoxModel<>(new String[] {
									"\u041a\u0430\u0436\u0434\u044b\u0439 \u0440\u0430\u0437",
									"\u0420\u0430\u0437 \u0432 \u0434\u0435\u043d\u044c",
									"\u0420\u0430\u0437 \u0432 \u043d\u0435\u0434\u0435\u043b\u044e",
									"\u0420\u0430\u0437 \u0432 \u043c\u0435\u0441\u044f\u0446"
								}));
								// cbUpdateFreq is 240 × 40, the same size as the two update
								// buttons above it. Its model lists four entries, and the first is
								// selected by default.
								cbUpdateFreq.setMaximumSize(new Dimension(240, 40));
								cbUpdateFreq.setMinimumSize(new Dimension(240, 40));
								cbUpdateFreq.setPreferredSize(new Dimension(240, 40));
								panel94.add(cbUpdateFreq);
							}
							panel90.add(panel94);

							//---- vSpacer74 ----
							vSpacer74.setMaximumSize(new Dimension(32767, 30));
							vSpacer74.setOpaque(false);
							vSpacer74.setPreferredSize(new Dimension(10, 30));
							vSpacer74.setMinimumSize(new Dimension(12, 30));
							panel90.add(vSpacer74);

							//======== panel77 ========
							{
								panel77.setOpaque(false);
								// panel77 uses a GridLayout of three rows with 10 px gaps. At its
								// fixed 106 px height, each row gets (106 − 2 × 10) / 3 = 28 px.
								// The 2 px left over is split, 1 px above and 1 px below.
								panel77.setMaximumSize(new Dimension(32767, 106));
								panel77.setMinimumSize(new Dimension(153, 106));
								panel77.setPreferredSize(new Dimension(153, 106));
								panel77.setLayout(new GridLayout(3, 1, 0, 10));

								//---- label130 ----
								label130.setText("\u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439");
								panel77.add(label130);

								//---- rbUpdateSourceGlobal ----
								rbUpdateSourceGlobal.setText("\u0413\u043b\u043e\u0431\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440");
								panel77.add(rbUpdateSourceGlobal);

								//---- rbUpdateSourceLocal ----
								rbUpdateSourceLocal.setText("\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440");
								panel77.add(rbUpdateSourceLocal);
							}
							panel90.add(panel77);
						}
						// WEST keeps the update column at its preferred width, with the rest of
						// panel13 left empty.
						panel13.add(panel90, BorderLayout.WEST);
					}
					scrollPane4.setViewportView(panel13);
				}
				pnlContent.add(scrollPane4, "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");

				//======== scrollPane5 ========
				{
					scrollPane5.setBorder(BorderFactory.createEmptyBorder());

					//======== panel14 ========
					{
						panel14.setLayout(new BorderLayout());

						//======== panel15 ========
						{
							// panel15 stacks the remaining settings, the theme choice and the
							// program-path rows vertically.
							panel15.setLayout(new BoxLayout(panel15, BoxLayout.Y_AXIS));

							//======== panel16 ========
							{
								panel16.setMaximumSize(new Dimension(32767, 20));
								panel16.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- label4 ----
								label4.setText("\u0414\u0440\u0443\u0433\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
								panel16.add(label4);
							}
							panel15.add(panel16);

							//---- vSpacer17 ----
							vSpacer17.setPreferredSize(new Dimension(10, 11));
							vSpacer17.setMinimumSize(new Dimension(12, 11));
							vSpacer17.setMaximumSize(new Dimension(454, 11));
							vSpacer17.setOpaque(false);
							panel15.add(vSpacer17);

							//======== panel17 ========
							{
								panel17.setMaximumSize(new Dimension(32767, 30));
								panel17.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//---- chRohmine ----
								chRohmine.setText("\u0417\u0430\u043c\u0435\u043d\u0438\u0442\u044c \u0442\u0435\u043a\u0443\u0449\u0443\u044e \u0431\u0430\u0437\u0443 \u0431\u0430\u0437\u043e\u0439 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f \u0420\u041e\u0425\u041c\u0418\u041d\u042d");
								chRohmine.setBorder(BorderFactory.createEmptyBorder());
								chRohmine.setMinimumSize(new Dimension(180, 36));
								panel17.add(chRohmine);
							}
							panel15.add(panel17);

							//---- vSpacer6 ----
							vSpacer6.setOpaque(false);
							vSpacer6.setPreferredSize(new Dimension(10, 20));
							vSpacer6.setMaximumSize(new Dimension(32767, 20));
							vSpacer6.setMinimumSize(new Dimension(12, 20));
							panel15.add(vSpacer6);

							//======== panel113 ========
							{
								panel113.setMaximumSize(new Dimension(32767, 92));
								panel113.setOpaque(false);
								// panel113 uses a GridLayout of three rows with 10 px gaps. At its
								// 92 px maximum height, each row gets (92 − 2 × 10) / 3 = 24 px.
								panel113.setLayout(new GridLayout(3, 1, 0, 10));

								//---- label67 ----
								label67.setText("\u0426\u0432\u0435\u0442\u043e\u0432\u0430\u044f \u0441\u0445\u0435\u043c\u0430");
								panel113.add(label67);

								//---- rbLightTheme ----
								rbLightTheme.setText("\u0421\u0432\u0435\u0442\u043b\u0430\u044f");
								// The theme buttons are non-opaque, so the page background shows
								// behind them.
								rbLightTheme.setOpaque(false);
								panel113.add(rbLightTheme);

								//---- rbDarkTheme ----
								rbDarkTheme.setText("\u0422\u0435\u043c\u043d\u0430\u044f");
								rbDarkTheme.setOpaque(false);
								panel113.add(rbDarkTheme);
							}
							panel15.add(panel113);

							//======== panel6 ========
							{
								panel6.setOpaque(false);
								panel6.setMaximumSize(new Dimension(32767, 17));
								panel6.setLayout(new BorderLayout());

								//---- label3 ----
								label3.setText("\u041f\u0443\u0442\u044c \u043a \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044b\u043c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430\u043c");
								label3.setMaximumSize(new Dimension(454, 17));
								label3.setMinimumSize(new Dimension(454, 17));
								panel6.add(label3, BorderLayout.CENTER);

								//---- vSpacer7 ----
								vSpacer7.setOpaque(false);
								vSpacer7.setPreferredSize(new Dimension(10, 20));
								vSpacer7.setMaximumSize(new Dimension(32767, 20));
								vSpacer7.setMinimumSize(new Dimension(12, 20));
								// vSpacer7 goes in panel6's NORTH, so the gap above this header is
								// part of the same panel rather than a separate child of panel15.
								panel6.add(vSpacer7, BorderLayout.NORTH);
							}
							panel15.add(panel6);

							//======== panel7 ========
							{
								panel7.setOpaque(false);
								panel7.setMaximumSize(new Dimension(32767, 63));
								// panel7 wraps the path row in a FlowLayout, so panel136 keeps its
								// preferred size instead of being stretched by panel15's
								// BoxLayout.
								panel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//======== panel136 ========
								{
									panel136.setMaximumSize(new Dimension(454, 63));
									panel136.setMinimumSize(new Dimension(454, 58));
									panel136.setOpaque(false);
									panel136.setLayout(new BorderLayout());

									//---- label28 ----
									label28.setText("\u041c\u0438\u043e\u043a\u0430\u0440\u0434-\u0425\u043e\u043b\u0442\u0435\u0440");
									label28.setHorizontalTextPosition(SwingConstants.LEFT);
									label28.setForeground(new Color(0x666666));
									panel136.add(label28, BorderLayout.NORTH);

									//======== pnlArea2 ========
									{
										pnlArea2.setOpaque(false);
										pnlArea2.setBorder(BorderFactory.createEmptyBorder());
										pnlArea2.setMaximumSize(new Dimension(454, 32767));
										pnlArea2.setMinimumSize(new Dimension(454, 36));
										pnlArea2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

										//======== pnlAreaTf2 ========
										{
											// pnlAreaTf2 is non-opaque, and a non-opaque JPanel
											// does not paint its background, so the white set here
											// is not drawn.
											pnlAreaTf2.setBackground(Color.white);
											pnlAreaTf2.setMinimumSize(new Dimension(300, 36));
											pnlAreaTf2.setOpaque(false);
											pnlAreaTf2.setLayout(new BoxLayout(pnlAreaTf2, BoxLayout.X_AXIS));

											//---- tfHolterPath ----
											tfHolterPath.setPreferredSize(new Dimension(290, 40));
											// The field is read-only: the user cannot type into
											// it, so its text can only be set by code.
											tfHolterPath.setEditable(false);
											tfHolterPath.setMargin(new Insets(3, 20, 3, 8));
											tfHolterPath.setBackground(Color.white);
											tfHolterPath.setMaximumSize(new Dimension(290, 40));
											tfHolterPath.setMinimumSize(new Dimension(290, 40));
											pnlAreaTf2.add(tfHolterPath);
										}
										pnlArea2.add(pnlAreaTf2);

										//---- hSpacer39 ----
										hSpacer39.setPreferredSize(new Dimension(20, 10));
										hSpacer39.setOpaque(false);
										hSpacer39.setMinimumSize(new Dimension(20, 12));
										hSpacer39.setMaximumSize(new Dimension(20, 32767));
										pnlArea2.add(hSpacer39);

										//---- btnHolterPath ----
										btnHolterPath.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
										// The path row totals 290 + 20 + 90 = 400 px (field, gap
										// and button), which fits inside pnlArea2's 454 px minimum
										// width.
										btnHolterPath.setPreferredSize(new Dimension(90, 40));
										btnHolterPath.setBackground(Color.white);
										btnHolterPath.setMinimumSize(new Dimension(90, 40));
										btnHolterPath.setMaximumSize(new Dimension(98, 40));
										pnlArea2.add(btnHolterPath);
									}
									panel136.add(pnlArea2, BorderLayout.SOUTH);
								}
								panel7.add(panel136);
							}
							panel15.add(panel7);

							//---- vSpacer67 ----
							vSpacer67.setMinimumSize(new Dimension(12, 11));
							vSpacer67.setMaximumSize(new Dimension(32767, 11));
							vSpacer67.setOpaque(false);
							vSpacer67.setPreferredSize(new Dimension(10, 11));
							panel15.add(vSpacer67);

							//======== panel8 ========
							{
								panel8.setOpaque(false);
								panel8.setMaximumSize(new Dimension(32767, 63));
								// The BPlab row starts hidden, so only the first path row takes
								// space until panel8 is shown.
								panel8.setVisible(false);
								panel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

								//======== panel147 ========
								{
									panel147.setMaximumSize(new Dimension(454, 63));
									panel147.setMinimumSize(new Dimension(400, 58));
									panel147.setPreferredSize(new Dimension(600, 58));
									panel147.setOpaque(false);
									panel147.setLayout(new BorderLayout());

									//---- label29 ----
									label29.setText("BPlab");
									label29.setHorizontalTextPosition(SwingConstants.LEFT);
									label29.setForeground(new Color(0x666666));
									panel147.add(label29, BorderLayout.NORTH);

									//======== pnlArea3 ========
									{
										pnlArea3.setOpaque(false);
										pnlArea3.setBorder(BorderFactory.createEmptyBorder());
										pnlArea3.setMaximumSize(new Dimension(454, 32767));
										pnlArea3.setMinimumSize(new Dimension(454, 36));
										pnlArea3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

										//======== pnlAreaTf3 ========
										{
											pnlAreaTf3.setBackground(Color.white);
											pnlAreaTf3.setMinimumSize(new Dimension(300, 36));
											pnlAreaTf3.setOpaque(false);
											pnlAreaTf3.setLayout(new BoxLayout(pnlAreaTf3, BoxLayout.X_AXIS));

											//---- tfBPLabPath ----
											tfBPLabPath.setPreferredSize(new Dimension(290, 40));
											tfBPLabPath.setEditable(false);
											tfBPLabPath.setMargin(new Insets(3, 20, 3, 8));
											tfBPLabPath.setBackground(Color.white);
											tfBPLabPath.setMaximumSize(new Dimension(290, 40));
											tfBPLabPath.setMinimumSize(new Dimension(290, 40));
											pnlAreaTf3.add(tfBPLabPath);
										}
										pnlArea3.add(pnlAreaTf3);

										//---- hSpacer40 ----
										hSpacer40.setPreferredSize(new Dimension(20, 10));
										hSpacer40.setOpaque(false);
										hSpacer40.setMinimumSize(new Dimension(20, 12));
										hSpacer40.setMaximumSize(new Dimension(20, 32767));
										pnlArea3.add(hSpacer40);

										//---- btnBPLabPath ----
										btnBPLabPath.setText("\u0412\u044b\u0431\u0440\u0430\u0442\u044c");
										btnBPLabPath.setPreferredSize(new Dimension(90, 40));
										btnBPLabPath.setBackground(Color.white);
										btnBPLabPath.setMinimumSize(new Dimension(90, 40));
										btnBPLabPath.setMaximumSize(new Dimension(98, 40));
										pnlArea3.add(btnBPLabPath);
									}
									panel147.add(pnlArea3, BorderLayout.SOUTH);
								}
								panel8.add(panel147);
							}
							panel15.add(panel8);
						}
						panel14.add(panel15, BorderLayout.WEST);
					}
					scrollPane5.setViewportView(panel14);
				}
				// The last card added. CardLayout keeps the cards in the order they were added, so
				// this one follows the update page.
				pnlContent.add(scrollPane5, "\u0414\u0440\u0443\u0433\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
			}
			dialogPane.add(pnlContent, BorderLayout.CENTER);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);

		//======== buttonBar ========
		{
			// A 1 px grey line across the top separates the buttons from the pages. The padding is
			// 20 px top and bottom and 30 px right, so the buttons end in line with dialogPane's
			// 30 px right padding.
			buttonBar.setBorder(new CompoundBorder(
					new MatteBorder(1, 0, 0, 0, new Color(0xacacac)),
					new EmptyBorder(20, 0, 20, 30)));
			// TRAILING aligns the row to the end edge of the bar, which is the right edge in
			// left-to-right orientation. The row is 3 × 140 + 2 × 20 = 460 px wide.
			buttonBar.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));

			//---- btnOk ----
			btnOk.setText("\u041e\u041a");
			btnOk.setPreferredSize(new Dimension(140, 40));
			btnOk.setForeground(Color.white);
			// btnOk, a JBlueButton, gets white text on a blue background, which sets it apart from
			// the other two buttons.
			btnOk.setBackground(new Color(0x607ca9));
			buttonBar.add(btnOk);

			//---- hSpacer1 ----
			hSpacer1.setPreferredSize(new Dimension(20, 10));
			// hSpacer1 and hSpacer2 have a 20 px preferred width, giving a 20 px gap between
			// neighbouring buttons in the FlowLayout.
			buttonBar.add(hSpacer1);

			//---- btnCancel ----
			btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
			btnCancel.setPreferredSize(new Dimension(140, 40));
			// Fonts are requested by family name. If no Roboto font is available, java.awt.Font
			// falls back to the logical Dialog font, so the button still shows text at 14 points.
			btnCancel.setFont(new Font("Roboto", Font.PLAIN, 14));
			buttonBar.add(btnCancel);

			//---- hSpacer2 ----
			hSpacer2.setPreferredSize(new Dimension(20, 10));
			buttonBar.add(hSpacer2);

			//---- btnApply ----
			btnApply.setText("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");
			btnApply.setPreferredSize(new Dimension(140, 40));
			btnApply.setFont(new Font("Roboto", Font.PLAIN, 14));
			buttonBar.add(btnApply);
		}
		contentPane.add(buttonBar, BorderLayout.SOUTH);
		// pack must follow every add, because it sizes the window from the finished tree's
		// preferred sizes. Window enforces the 1100 × 700 minimum set at the top, so the packed
		// size is never smaller than that.
		pack();
		// Positioning runs after pack so it can centre using the final size. With a null owner,
		// setLocationRelativeTo centres the dialog on the screen.
		setLocationRelativeTo(getOwner());
	}

    /**
     * Stays null until customModify runs at the end of the constructor, and is reassigned on every
     * updateThemeColors call.
     */
    private CardLayout contentLayout;
    /**
     * The list is initialised at its declaration so it exists before createUIComponents appends to
     * it. It ends up holding the eight menu toggles in the order they were created.
     */
    private final List<JToggleButton> menus = new ArrayList<>();

    private JPanel panel3;
    private JScrollPane menuScroll;
    private JPanel pnlMenu;
    private JPanel panel162;
    /**
     * The declared type is JToggleButton, but the object is the anonymous subclass from
     * getColoredJbt, which paints its own rounded background.
     */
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
    /**
     * The three grid-type buttons are joined in one ButtonGroup by customModify, not here; a fresh
     * group is made on each call.
     */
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
    /**
     * Declared as JPanel but assigned a ClickedPanel in createUIComponents. customModify's casts
     * and the icon code require it to stay a ClickedPanel.
     */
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
    /**
     * Styled in two places: initComponents sets its sizes and cursor, and customModify sets its
     * icon path, colours and radius.
     */
    private SvgJButton btnEcpBack;
    private JPanel panel9;
    private JPanel pnlLblServersCb2;
    private JLabel label12;
    private JPanel vSpacer35;
    private JPanel pnlLblServersCb;
    private JLabel label8;
    private JPanel pnlServersComboBox;
    /**
     * Typed for Server items, so reading the selected item gives a Server object rather than a
     * string.
     */
    private JComboBox<Server> cbServers;
    private JPanel spacerEcpServers;
    private JPanel pnlDoctors;
    private JPanel panel10;
    private JLabel label30;
    private JPanel vSpacer37;
    /**
     * The model listener on tableEcpDoctors controls this scroll pane's preferred size and
     * visibility.
     */
    private JScrollPane scrollEcpDoctors;
    /**
     * Assigned in createUIComponents, before scrollEcpDoctors exists. Its model's listener,
     * renderers and mouse handler are all attached there.
     */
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
    /**
     * Built by getSpecButton, so only its text is painted, in a colour that depends on the
     * button's state.
     */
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
    /**
     * Grouped with rbUpdateSourceLocal by customModify, so at most one update source can be
     * selected.
     */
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
    /**
     * rbLightTheme and rbDarkTheme are paired in a ButtonGroup by customModify.
     */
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
    /**
     * JBlueButton supplies the OK button's look; initComponents sets its text, size and colours.
     */
    private JBlueButton btnOk;
    private JPanel hSpacer1;
    private JButton btnCancel;
    private JPanel hSpacer2;
    private JButton btnApply;
}
