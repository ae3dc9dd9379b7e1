package com.welvono.consultant.views;
import com.welvono.consultant.views.custom.ClickedPanel;
import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class SettingsView extends CustomDialog {

    private final List<JToggleButton> menus = new ArrayList<>();
    private JToggleButton tbtReceivingMenu;
    private JToggleButton tbtViewMenu;
    private JToggleButton tbtSendingMenu;
    private JToggleButton tbtPrintingMenu;
    private JToggleButton tbtRealtimeMenu;
    private JToggleButton tbtIntegrationMenu;
    private JToggleButton tbtUpdateMenu;
    private JToggleButton tbtOthersMenu;
    private JPanel panel1;
    private JPanel pnlEcpShow;
    private JScrollPane scrollEcpDoctors;
    private JTable tableEcpDoctors;
    private JButton btnChangeList;
    private JButton btnInstallBackup;

    // <editor-fold desc="Инициализация Custom UI компонентов для данной формы">
    private void createUIComponents() {
        pnlEcpShow = new ClickedPanel();

        final SVGIcon icon;
        try {
            URI uri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/arrowRight.svg")).toURI();
            (icon = new SVGIcon()).setSvgURI(uri);
            icon.setAntiAlias(true);
            icon.setSvgUniverse(new SVGUniverse());
            // The icon gets its own SVGUniverse, so this stroke change is made on a diagram loaded
            // into that universe only. getElement returns the element with id "arrow", so the file
            // must contain one.
            icon.getSvgUniverse().getDiagram(uri).getElement("arrow").setAttribute("stroke", 1, "#9A9A9A");
            ((ClickedPanel) pnlEcpShow).setIcon(icon);
        } catch (URISyntaxException | SVGElementException e) {
            e.printStackTrace();
        }

        //код для цветных кнопок меню
        tbtReceivingMenu = getColoredJbt("Прием");
        tbtSendingMenu = getColoredJbt("Отправка");
        tbtViewMenu = getColoredJbt("Просмотр");
        tbtRealtimeMenu = getColoredJbt("Контроль РВ");
        tbtIntegrationMenu = getColoredJbt("Интеграция с МИС");
        tbtUpdateMenu = getColoredJbt("Обновление");
        tbtOthersMenu = getColoredJbt("Другие настройки");
        tbtPrintingMenu = getColoredJbt("Вывод на печать");

        btnChangeList = getSpecButton();
        btnInstallBackup = getSpecButton();

        DefaultTableModel model = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are read-only, so a click never starts an editor and the delete buttons
                // are reached only through the mouse listener below.
                return false;
            }
        };
        // There are six columns. The indices 0 to 5 used for widths and renderers below depend on
        // this order, and the last, unnamed column holds the delete buttons.
        model.setColumnIdentifiers(new Object[]{"ФИО", "СНИЛС", "Person ID", "Профиль отделения", "LPUSectionProfile ID", ""});
        model.addTableModelListener(e -> { //подгонка размера и обновление панели под изменения в количестве строк в таблице
            // The listener is added before tableEcpDoctors is assigned on line 99, but it reads
            // the field only when a model event fires. Height is a 35 px header plus 35 px per
            // row, capped at 175 (header plus four rows): 2 rows give 105, 5 rows would give 210
            // and are held at 175.
            if ( tableEcpDoctors.getRowCount() * 35 + 35 <= 175 ) {
                scrollEcpDoctors.setPreferredSize(new Dimension(760, tableEcpDoctors.getRowCount() * 35 + 35));
            } else {
                scrollEcpDoctors.setPreferredSize(new Dimension(760, 175));
            }
            // An empty table hides the scroll pane, and revalidate on panel1 lets the surrounding
            // layout shrink or grow with it.
            scrollEcpDoctors.setVisible(tableEcpDoctors.getRowCount() > 0);
            panel1.revalidate();
            panel1.repaint();
        });
        tableEcpDoctors = new JTable(model);

        //отрисовка заголовка таблицы со списком ЭЦП
        tableEcpDoctors.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer(){ //рисуем шрифт и цвет
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focused, int row, int column ) {
                super.getTableCellRendererComponent( t, value, sel, focused, row, column );
                setFont(StyleAndPalette.robotoBold.deriveFont(13f));
                setForeground(StyleAndPalette.white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(new EmptyBorder(0,0,0,0));
                return this;
            }
        });
        tableEcpDoctors.addMouseListener(new MouseAdapter() { //обработчик, который кликает по кнопке в ячейке таблицы (удаление доктора)
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int column = tableEcpDoctors.getColumnModel().getColumnIndexAtX(e.getX());
                // This row lookup only holds while every row has the same height, set to 35 on
                // line 132; y = 80 gives 80 / 35 = 2, the third row. A click below the last row
                // yields an index past getRowCount and is dropped by the bounds check.
                int row = e.getY()/tableEcpDoctors.getRowHeight();

                if( row < tableEcpDoctors.getRowCount() && row >= 0 && column < tableEcpDoctors.getColumnCount() && column >= 0 ) {
                    Object value = tableEcpDoctors.getValueAt(row, column);
                    // Column 5 holds real JButton objects that the renderer only paints, so they
                    // never receive mouse events themselves. doClick fires the listeners attached
                    // to that button.
                    if( value instanceof JButton) {
                        ((JButton)value).doClick();
                    }
                }
            }
        });
        // The 17 px bottom border sits inside the 35 px header height set on the next line.
        tableEcpDoctors.getTableHeader().setBorder(new EmptyBorder(0,0,17,0));
        tableEcpDoctors.getTableHeader().setPreferredSize(new Dimension(760, 35));
        tableEcpDoctors.setShowGrid(false);
        tableEcpDoctors.setCellSelectionEnabled(false);
        tableEcpDoctors.setRowHeight(35);
        tableEcpDoctors.setGridColor(new Color(196, 196, 196));
        tableEcpDoctors.setIntercellSpacing(new Dimension(0, 0));
        tableEcpDoctors.setFillsViewportHeight(true);
        // Clearing the preferred size lets the table take its height from its rows inside the
        // scroll pane.
        tableEcpDoctors.setPreferredSize(null);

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
        tableEcpDoctors.getColumnModel().getColumn(5).setPreferredWidth(30);

        //в последней колонке таблицы (строка с крестиком - удаление из таблицы) прозрачная кнопка с svg крестиком
        URI fileName = null;
        try {
            // A missing resource makes requireNonNull throw an unchecked exception that is not
            // caught here. A URISyntaxException leaves fileName null.
            fileName = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/delete.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        SVGIcon svgIcon = new SVGIcon();
        svgIcon.setSvgURI(fileName);
        svgIcon.setAntiAlias(true);
        DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focused, int row, int column ) {
                setHorizontalAlignment(SwingConstants.CENTER);
                if ( column == 5) {
                    // Every value placed in column 5 must be a non-null JButton, or this cast or
                    // the next call throws during painting.
                    final JButton button = (JButton) value;
                    button.setContentAreaFilled(false);
                    button.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3));
                    button.setIcon(svgIcon);
                    return button;
                }
                return this;
            }
        };
        tableEcpDoctors.getColumnModel().getColumn(5).setCellRenderer(renderer2);
    }

    private JButton getSpecButton() {
        final JButton button = new JButton(){ //рисуем текст на собственном обработчике paintComponent
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The checks run in order: rollover without press, then idle, then pressed or
                // selected. Disabled overrides all three.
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
                // super.paintComponent is not called, so only the text is drawn, with its baseline
                // 3 px above the font height.
                g2.drawString(getText(),0,g2.getFontMetrics().getHeight()-3);
            }
        };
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
                Graphics2D g2 = (Graphics2D) g;
                // The rounded fill is painted before super.paintComponent, so text draws on top of
                // it. setContentAreaFilled(false) on line 239 keeps the look and feel from filling
                // over it.
                if ( !getModel().isPressed() && !getModel().isSelected() && !getModel().isRollover()){
                    g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.background"));
                    super.setForeground(StyleAndPalette.settingsPalette.get("Menu.button.foreground"));
                } else {
                    g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
                    super.setForeground(StyleAndPalette.black333333);
                }
                g2.fillRoundRect(0, 0, this.getSize().width, this.getSize().height, 4, 4);

                super.paintComponent(g);
            }
        };
        button.setContentAreaFilled(false);

        button.setName(text);
        button.setFont(StyleAndPalette.robotoPlane.deriveFont(20f));
        // Every toggle button made here is collected in menus, in creation order.
        menus.add(button);
        return button;
    }
    // </editor-fold>

    public void updateThemeColors() {
        customModify();
    }

}
