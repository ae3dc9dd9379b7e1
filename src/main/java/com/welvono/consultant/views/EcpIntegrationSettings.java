package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import lombok.Generated;

public class EcpIntegrationSettings extends CustomDialog {

    public EcpIntegrationSettings(Window owner) {
        super(owner);
        initComponents();
        setTitle("Интеграция с ЕЦП");
        label1.setFont(StyleAndPalette.robotoMedium);
        label2.setForeground(StyleAndPalette.white666666);
        label2.setFont(StyleAndPalette.robotoPlane);

        label3.setForeground(StyleAndPalette.white666666);
        label3.setFont(StyleAndPalette.robotoPlane);

        label5.setForeground(StyleAndPalette.white666666);
        label5.setFont(StyleAndPalette.robotoPlane);

        scrollEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
        ((CustomFlatScrollBarUI) scrollEcpDoctors.getVerticalScrollBar().getUI()).setTrack(scrollEcpDoctors.getBackground());
        tableEcpDoctors.setBackground(StyleAndPalette.settingsPalette.get("background"));
    }

    private void createUIComponents() {

        DefaultTableModel tableEcpDoctorsModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        tableEcpDoctorsModel.setColumnIdentifiers(
                new Object[]{
                        "ФИО",
                        "СНИЛС",
                        "Person ID",
                        "Профиль отделения",
                        "LPUSectionProfile ID",
                        ""
                }
        );

        tableEcpDoctorsModel.addTableModelListener(event -> {
            if (tableEcpDoctors.getPreferredSize().height <= 180)
                scrollEcpDoctors.setPreferredSize(new Dimension(840, tableEcpDoctors.getRowCount() * 35 + 40));

            scrollEcpDoctors.setVisible(tableEcpDoctors.getRowCount() > 0);
            panel1.revalidate();
            panel1.repaint();
        });

        tableEcpDoctors = new JTable(tableEcpDoctorsModel);

        tableEcpDoctors.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setFont(StyleAndPalette.robotoBold.deriveFont((float) 13));
                setForeground(StyleAndPalette.white9A9A9A);
                setHorizontalAlignment(SwingConstants.LEFT);
                setBorder(new EmptyBorder(0, 0, 0, 0));
                return this;
            }
        });

        // Cell buttons are not editable, so clicks are forwarded to them manually
        tableEcpDoctors.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                int column = tableEcpDoctors.getColumnModel().getColumnIndexAtX(e.getX());
                int row = e.getY() / tableEcpDoctors.getRowHeight();

                if (row < tableEcpDoctors.getRowCount() && row >= 0 && column < tableEcpDoctors.getColumnCount() && column >= 0) {
                    Object value = tableEcpDoctors.getValueAt(row, column);

                    if (value instanceof JButton)
                        ((JButton) value).doClick();
                }
            }
        });

        tableEcpDoctors.getTableHeader().setBorder(new EmptyBorder(0, 0, 17, 0));
        tableEcpDoctors.getTableHeader().setPreferredSize(new Dimension(840, 40));
        tableEcpDoctors.setShowGrid(false);
        tableEcpDoctors.setCellSelectionEnabled(false);
        tableEcpDoctors.setRowHeight(35);
        tableEcpDoctors.setGridColor(new Color(0xC4C4C4));
        tableEcpDoctors.setIntercellSpacing(new Dimension(0, 0));
        tableEcpDoctors.setFillsViewportHeight(true);
        tableEcpDoctors.setPreferredSize(null);

        DefaultTableCellRenderer defaultColumnRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setFont(StyleAndPalette.robotoPlane.deriveFont((float) 11));
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3),
                        new EmptyBorder(0, 0, 0, 0) //отступ
                ));
                setForeground(StyleAndPalette.black333333);
                setHorizontalAlignment(SwingConstants.LEFT);

                return this;
            }
        };

        tableEcpDoctors.getColumnModel().getColumn(0).setPreferredWidth(240);
        tableEcpDoctors.getColumnModel().getColumn(0).setCellRenderer(defaultColumnRenderer);

        tableEcpDoctors.getColumnModel().getColumn(1).setPreferredWidth(110);
        tableEcpDoctors.getColumnModel().getColumn(1).setCellRenderer(defaultColumnRenderer);

        tableEcpDoctors.getColumnModel().getColumn(2).setPreferredWidth(130);
        tableEcpDoctors.getColumnModel().getColumn(2).setCellRenderer(defaultColumnRenderer);

        tableEcpDoctors.getColumnModel().getColumn(3).setPreferredWidth(220);
        tableEcpDoctors.getColumnModel().getColumn(3).setCellRenderer(defaultColumnRenderer);

        tableEcpDoctors.getColumnModel().getColumn(4).setPreferredWidth(140);
        tableEcpDoctors.getColumnModel().getColumn(4).setCellRenderer(defaultColumnRenderer);

        tableEcpDoctors.getColumnModel().getColumn(5).setPreferredWidth(30);

        java.net.URI uriDeleteIcon = null;
        try {
            uriDeleteIcon = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/delete.svg")).toURI();
        } catch (URISyntaxException error) {
            error.printStackTrace();
        }

        SVGIcon svgiconDeleteIcon = new SVGIcon();
        svgiconDeleteIcon.setSvgURI(uriDeleteIcon);
        svgiconDeleteIcon.setAntiAlias(true);

        DefaultTableCellRenderer customColumnRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean selected,
                    boolean focused,
                    int row,
                    int column
            ) {

                setHorizontalAlignment(SwingConstants.CENTER);

                if (column == 5) {

                    JButton button = (JButton) value;

                    button.setContentAreaFilled(false);
                    button.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, StyleAndPalette.whiteC3C3C3));
                    button.setIcon(svgiconDeleteIcon);

                    return button;
                }

                return this;
            }
        };

        tableEcpDoctors.getColumnModel().getColumn(5).setCellRenderer(customColumnRenderer);

    }

    private void initComponents() {

//		JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        createUIComponents();

        dialogPane = new JPanel();
        panel1 = new JPanel();
        pnlLblServersCb = new JPanel();
        label4 = new JLabel();
        pnlServersComboBox = new JPanel();
        cbServers = new JComboBox();
        vSpacer30 = new JPanel(null);
        pnlDoctors = new JPanel();
        panel2 = new JPanel();
        label1 = new JLabel();
        vSpacer27 = new JPanel(null);
        scrollEcpDoctors = new JScrollPane();
        vSpacer28 = new JPanel(null);
        panel108 = new JPanel();
        btnAddEcpDoctor = new JButton();
        vSpacer29 = new JPanel(null);
        panel4 = new JPanel();
        label5 = new JLabel();
        label2 = new JLabel();
        label3 = new JLabel();
        panel3 = new JPanel();
        tfIdLpu = new JTextField();
        hSpacer5 = new JPanel(null);
        tfEcpXmlType = new JTextField();
        hSpacer3 = new JPanel(null);
        tfEcpXmlId = new JTextField();
        buttonBar = new JPanel();
        btnOk = new JBlueButton();

        //======== this ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(30, 50, 30, 30));
            dialogPane.setMinimumSize(new Dimension(940, 530));
            dialogPane.setPreferredSize(new Dimension(940, 530));
            dialogPane.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setBorder(new EmptyBorder(0, 0, 30, 20));
                panel1.setMinimumSize(new Dimension(840, 470));
                panel1.setPreferredSize(new Dimension(840, 470));
                panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

                //======== pnlLblServersCb ========
                {
                    pnlLblServersCb.setMaximumSize(new Dimension(32767, 20));
                    pnlLblServersCb.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- label4 ----
                    label4.setText("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0435\u0440\u0432\u0435\u0440");
                    pnlLblServersCb.add(label4);
                }
                panel1.add(pnlLblServersCb);

                //======== pnlServersComboBox ========
                {
                    pnlServersComboBox.setMaximumSize(new Dimension(32767, 44));
                    pnlServersComboBox.setBorder(new EmptyBorder(4, 0, 0, 0));
                    pnlServersComboBox.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- cbServers ----
                    cbServers.setMinimumSize(new Dimension(350, 40));
                    cbServers.setPreferredSize(new Dimension(350, 40));
                    cbServers.setMaximumSize(new Dimension(32767, 40));
                    pnlServersComboBox.add(cbServers);
                }
                panel1.add(pnlServersComboBox);

                //---- vSpacer30 ----
                vSpacer30.setMaximumSize(new Dimension(32767, 16));
                vSpacer30.setPreferredSize(new Dimension(10, 16));
                vSpacer30.setMinimumSize(new Dimension(12, 16));
                panel1.add(vSpacer30);

                //======== pnlDoctors ========
                {
                    pnlDoctors.setLayout(new BoxLayout(pnlDoctors, BoxLayout.Y_AXIS));

                    //======== panel2 ========
                    {
                        panel2.setMaximumSize(new Dimension(32767, 20));
                        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- label1 ----
                        label1.setText("\u0412\u0440\u0430\u0447\u0438, \u043e\u043f\u0438\u0441\u044b\u0432\u0430\u044e\u0449\u0438\u0435 \u042d\u041a\u0413 \u043d\u0430 \u0434\u0430\u043d\u043d\u043e\u043c \u0440\u0430\u0431\u043e\u0447\u0435\u043c \u043c\u0435\u0441\u0442\u0435");
                        panel2.add(label1);
                    }
                    pnlDoctors.add(panel2);

                    //---- vSpacer27 ----
                    vSpacer27.setMaximumSize(new Dimension(32767, 20));
                    vSpacer27.setPreferredSize(new Dimension(10, 20));
                    pnlDoctors.add(vSpacer27);

                    //======== scrollEcpDoctors ========
                    {
                        scrollEcpDoctors.setMaximumSize(new Dimension(840, 180));
                        scrollEcpDoctors.setBorder(BorderFactory.createEmptyBorder());
                        scrollEcpDoctors.setPreferredSize(new Dimension(840, 40));
                        scrollEcpDoctors.setMinimumSize(new Dimension(17, 40));
                        scrollEcpDoctors.setVisible(false);
                        scrollEcpDoctors.setViewportView(tableEcpDoctors);
                    }
                    pnlDoctors.add(scrollEcpDoctors);

                    //---- vSpacer28 ----
                    vSpacer28.setMaximumSize(new Dimension(32767, 20));
                    vSpacer28.setPreferredSize(new Dimension(10, 20));
                    pnlDoctors.add(vSpacer28);

                    //======== panel108 ========
                    {
                        panel108.setMaximumSize(new Dimension(32767, 40));
                        panel108.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- btnAddEcpDoctor ----
                        btnAddEcpDoctor.setText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432\u0440\u0430\u0447\u0430");
                        btnAddEcpDoctor.setPreferredSize(new Dimension(180, 40));
                        btnAddEcpDoctor.setMinimumSize(new Dimension(180, 40));
                        btnAddEcpDoctor.setMaximumSize(new Dimension(180, 40));
                        panel108.add(btnAddEcpDoctor);
                    }
                    pnlDoctors.add(panel108);

                    //---- vSpacer29 ----
                    vSpacer29.setMaximumSize(new Dimension(32767, 30));
                    vSpacer29.setPreferredSize(new Dimension(10, 30));
                    pnlDoctors.add(vSpacer29);

                    //======== panel4 ========
                    {
                        panel4.setMaximumSize(new Dimension(32767, 20));
                        panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- label5 ----
                        label5.setText("\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u041b\u041f\u0423");
                        label5.setMaximumSize(new Dimension(210, 20));
                        label5.setMinimumSize(new Dimension(210, 20));
                        label5.setPreferredSize(new Dimension(210, 20));
                        label5.setLabelFor(tfIdLpu);
                        panel4.add(label5);

                        //---- label2 ----
                        label2.setText("\u0422\u0438\u043f XML-\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
                        label2.setMaximumSize(new Dimension(180, 20));
                        label2.setMinimumSize(new Dimension(180, 20));
                        label2.setPreferredSize(new Dimension(180, 20));
                        label2.setLabelFor(tfEcpXmlType);
                        panel4.add(label2);

                        //---- label3 ----
                        label3.setText("\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0448\u0430\u0431\u043b\u043e\u043d\u0430 XML-\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
                        label3.setMaximumSize(new Dimension(320, 20));
                        label3.setMinimumSize(new Dimension(320, 20));
                        label3.setPreferredSize(new Dimension(320, 20));
                        label3.setLabelFor(tfEcpXmlId);
                        panel4.add(label3);
                    }
                    pnlDoctors.add(panel4);

                    //======== panel3 ========
                    {
                        panel3.setMaximumSize(new Dimension(2147483647, 40));
                        panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        //---- tfIdLpu ----
                        tfIdLpu.setMaximumSize(new Dimension(180, 40));
                        tfIdLpu.setMinimumSize(new Dimension(180, 40));
                        tfIdLpu.setPreferredSize(new Dimension(180, 40));
                        panel3.add(tfIdLpu);

                        //---- hSpacer5 ----
                        hSpacer5.setMinimumSize(new Dimension(30, 12));
                        hSpacer5.setMaximumSize(new Dimension(30, 32767));
                        hSpacer5.setPreferredSize(new Dimension(30, 10));
                        panel3.add(hSpacer5);

                        //---- tfEcpXmlType ----
                        tfEcpXmlType.setMaximumSize(new Dimension(150, 40));
                        tfEcpXmlType.setMinimumSize(new Dimension(150, 40));
                        tfEcpXmlType.setPreferredSize(new Dimension(150, 40));
                        panel3.add(tfEcpXmlType);

                        //---- hSpacer3 ----
                        hSpacer3.setMinimumSize(new Dimension(30, 12));
                        hSpacer3.setMaximumSize(new Dimension(30, 32767));
                        hSpacer3.setPreferredSize(new Dimension(30, 10));
                        panel3.add(hSpacer3);

                        //---- tfEcpXmlId ----
                        tfEcpXmlId.setMaximumSize(new Dimension(330, 40));
                        tfEcpXmlId.setMinimumSize(new Dimension(330, 40));
                        tfEcpXmlId.setPreferredSize(new Dimension(330, 40));
                        panel3.add(tfEcpXmlId);
                    }
                    pnlDoctors.add(panel3);
                }
                panel1.add(pnlDoctors);
            }
            dialogPane.add(panel1, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                //---- btnOk ----
                btnOk.setText("\u041e\u041a");
                btnOk.setPreferredSize(new Dimension(140, 40));
                btnOk.setForeground(Color.white);
                btnOk.setBackground(new Color(96, 124, 169));
                btnOk.setFont(new Font("Roboto", Font.PLAIN, 14));
                buttonBar.add(btnOk);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
//		JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    @Generated
    public JPanel getDialogPane() {
        return dialogPane;
    }

    @Generated
    public JPanel getPanel1() {
        return panel1;
    }

    @Generated
    public JPanel getPnlLblServersCb() {
        return pnlLblServersCb;
    }

    @Generated
    public JLabel getLabel4() {
        return label4;
    }

    @Generated
    public JPanel getPnlServersComboBox() {
        return pnlServersComboBox;
    }

    @Generated
    public JComboBox getCbServers() {
        return cbServers;
    }

    @Generated
    public JPanel getVSpacer30() {
        return vSpacer30;
    }

    @Generated
    public JPanel getPnlDoctors() {
        return pnlDoctors;
    }

    @Generated
    public JPanel getPanel2() {
        return panel2;
    }

    @Generated
    public JLabel getLabel1() {
        return label1;
    }

    @Generated
    public JPanel getVSpacer27() {
        return vSpacer27;
    }

    @Generated
    public JScrollPane getScrollEcpDoctors() {
        return scrollEcpDoctors;
    }

    @Generated
    public JTable getTableEcpDoctors() {
        return tableEcpDoctors;
    }

    @Generated
    public JPanel getVSpacer28() {
        return vSpacer28;
    }

    @Generated
    public JPanel getPanel108() {
        return panel108;
    }

    @Generated
    public JButton getBtnAddEcpDoctor() {
        return btnAddEcpDoctor;
    }

    @Generated
    public JPanel getVSpacer29() {
        return vSpacer29;
    }

    @Generated
    public JPanel getPanel4() {
        return panel4;
    }

    @Generated
    public JLabel getLabel5() {
        return label5;
    }

    @Generated
    public JLabel getLabel2() {
        return label2;
    }

    @Generated
    public JLabel getLabel3() {
        return label3;
    }

    @Generated
    public JPanel getPanel3() {
        return panel3;
    }

    @Generated
    public JTextField getTfIdLpu() {
        return tfIdLpu;
    }

    @Generated
    public JPanel getHSpacer5() {
        return hSpacer5;
    }

    @Generated
    public JTextField getTfEcpXmlType() {
        return tfEcpXmlType;
    }

    @Generated
    public JPanel getHSpacer3() {
        return hSpacer3;
    }

    @Generated
    public JTextField getTfEcpXmlId() {
        return tfEcpXmlId;
    }

    @Generated
    public JPanel getButtonBar() {
        return buttonBar;
    }

    @Generated
    public JBlueButton getBtnOk() {
        return btnOk;
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel dialogPane;
    private JPanel panel1;
    private JPanel pnlLblServersCb;
    private JLabel label4;
    private JPanel pnlServersComboBox;
    private JComboBox cbServers;
    private JPanel vSpacer30;
    private JPanel pnlDoctors;
    private JPanel panel2;
    private JLabel label1;
    private JPanel vSpacer27;
    private JScrollPane scrollEcpDoctors;
    private JTable tableEcpDoctors;
    private JPanel vSpacer28;
    private JPanel panel108;
    private JButton btnAddEcpDoctor;
    private JPanel vSpacer29;
    private JPanel panel4;
    private JLabel label5;
    private JLabel label2;
    private JLabel label3;
    private JPanel panel3;
    private JTextField tfIdLpu;
    private JPanel hSpacer5;
    private JTextField tfEcpXmlType;
    private JPanel hSpacer3;
    private JTextField tfEcpXmlId;
    private JPanel buttonBar;
    private JBlueButton btnOk;

    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
