/*
 * Builds a dialog for entering a doctor's name and a password typed twice, with Cancel and Save at
 * the bottom. A hidden underlined link-style delete button sits under the fields.
 * createUIComponents is called from initComponents before any other component exists, because it
 * creates btnDelete with its own painting, cursor handling and underlined font. initComponents
 * then stacks the rows in a vertical BoxLayout and sizes every row to the same 376-pixel inner
 * width. Save starts disabled and the delete row starts hidden. Lombok generates getters only, so
 * outside code can reach each component but cannot replace it.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

@Getter
public class NewUserView extends CustomDialog {
    private JPanel dialogPane;
    private JPanel contentPanel;
    private JPanel panel1;
    private JLabel lblTitle;
    private JPanel vSpacer1;
    private JPanel panel2;
    private JLabel label2;
    private JPanel hSpacer2;
    private JTextField tfName;
    private JPanel vSpacer2;
    private JPanel panel3;
    private JLabel label3;
    private JPanel hSpacer3;
    private JPasswordField tfPassword;
    private JPanel vSpacer4;
    private JPanel panel4;
    private JLabel label4;
    private JPanel hSpacer4;
    private JPasswordField tfPassword2;
    private JPanel vSpacer5;
    private JPanel pnlBtnDelete;
    private JButton btnDelete;
    private JPanel vSpacer3;
    private JPanel buttonBar;
    private JButton btnCancel;
    private JPanel hSpacer1;
    private JBlueButton btnSave;

    /**
     * The owner goes to CustomDialog, and initComponents ends with
     * setLocationRelativeTo(getOwner()), which centres the dialog over that window.
     */
    public NewUserView(Window owner) {
        super(owner);
        initComponents();
        setTitle("Новый пользователь");
    }

    private void createUIComponents() {
        // Draws only the text, in a colour for its state. With the content area and border turned
        // off in initComponents, it renders as a text link.
        btnDelete = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                // Drawing on a copy keeps the rendering hint, paint and font changes out of the
                // caller's Graphics, and dispose() at the end releases the copy.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Rollover is excluded while the button is pressed, so the pressed colour wins
                // when the mouse is both over the button and held down. A selected button that
                // isn't hovered also takes the darker colour.
                if (this.getModel().isRollover() && !this.getModel().isPressed()) {
                    g2.setPaint(StyleAndPalette.blue476591);
                } else if (this.getModel().isPressed() || this.getModel().isSelected()) {
                    g2.setPaint(StyleAndPalette.blue2B4C76);
                } else {
                    g2.setPaint(StyleAndPalette.white9A9A9A);
                }

                // This check comes after the state colours so that a disabled button is always
                // grey, whatever its rollover or pressed state.
                if (!this.isEnabled()) {
                    g2.setPaint(StyleAndPalette.whiteC3C3C3);
                }

                g2.setFont(super.getFont());
                FontMetrics fm = g2.getFontMetrics();
                // The baseline sits 3 pixels above the font height, so a font 15 pixels high draws
                // at y = 12. The text starts at x = 0, so it is left-aligned within the 135-pixel
                // button rather than centred.
                int y_pos = fm.getHeight() - 3;
                g2.drawString(this.getText(), 0, y_pos);
                g2.dispose();
            }
        };

        btnDelete.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Inside the anonymous MouseAdapter this resolves to the dialog's setCursor, not
                // the button's. The button's own hand cursor is set in initComponents.
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Restoring the default cursor on exit keeps the hand cursor set on mouseEntered
                // from staying on the whole dialog.
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // The underline is added to a copy of the 12-point font's attributes and a new font is
        // derived from them. paintComponent reads this font through getFont, so the drawn text
        // comes out underlined.
        Font font = StyleAndPalette.robotoMedium.deriveFont(12f);
        @SuppressWarnings("unchecked")
        Map<TextAttribute, Object> map = (Map<TextAttribute, Object>) font.getAttributes();
        map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        btnDelete.setFont(font.deriveFont(map));
    }

    private void initComponents() {
        // Must run first: btnDelete is created only here and is configured further down.
        createUIComponents();

        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        lblTitle = new JLabel();
        // A JPanel with a null layout keeps only the sizes set on it, so these panels act purely
        // as fixed gaps.
        vSpacer1 = new JPanel(null);
        panel2 = new JPanel();
        label2 = new JLabel();
        hSpacer2 = new JPanel(null);
        tfName = new JTextField();
        vSpacer2 = new JPanel(null);
        panel3 = new JPanel();
        label3 = new JLabel();
        hSpacer3 = new JPanel(null);
        tfPassword = new JPasswordField();
        vSpacer4 = new JPanel(null);
        panel4 = new JPanel();
        label4 = new JLabel();
        hSpacer4 = new JPanel(null);
        tfPassword2 = new JPasswordField();
        vSpacer5 = new JPanel(null);
        pnlBtnDelete = new JPanel();
        // vSpacer3 gets no sizes, so it keeps a component's default maximum and can stretch. As
        // the last child of the vertical BoxLayout it can take up leftover height below the delete
        // row.
        vSpacer3 = new JPanel(null);
        buttonBar = new JPanel();
        btnCancel = new JButton();
        hSpacer1 = new JPanel(null);
        btnSave = new JBlueButton();

        //======== dialogPane ========
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // Inner width is 506 - 55 - 75 = 376, which is exactly label 70 + spacer 6 + field 300 in
        // each input row, and the two buttons and spacer fit inside it.
        dialogPane.setBorder(new EmptyBorder(47, 55, 40, 75));
        dialogPane.setPreferredSize(new Dimension(506, 447));
        dialogPane.setMinimumSize(new Dimension(506, 447));
        dialogPane.setLayout(new BorderLayout());

        //======== contentPanel ========
        {
            // The fixed rows add up to 17 + 26 + 40 + 10 + 40 + 10 + 40 + 35 + 20 = 238 pixels of
            // height before vSpacer3.
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

            //======== panel1 ========
            {
                panel1.setPreferredSize(new Dimension(132, 17));
                panel1.setMinimumSize(new Dimension(132, 17));
                panel1.setMaximumSize(new Dimension(32767, 17));
                panel1.setOpaque(false);
                panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- lblTitle ----
                lblTitle.setText("Новый пользователь");
                panel1.add(lblTitle);
            }
            contentPanel.add(panel1);

            //----  vSpacer1 ----
            {
                vSpacer1.setMinimumSize(new Dimension(12, 26));
                vSpacer1.setPreferredSize(new Dimension(10, 26));
                vSpacer1.setMaximumSize(new Dimension(32767, 26));
                vSpacer1.setOpaque(false);
            }
            contentPanel.add(vSpacer1);

            //======== panel2 ========
            {
                // Capping the height at 40 stops the BoxLayout from stretching the row vertically,
                // while the width may still grow. FlowLayout's zero gaps leave hSpacer2 as the
                // only space between the label and the field.
                panel2.setMaximumSize(new Dimension(32767, 40));
                panel2.setOpaque(false);
                panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                //---- label2 ----
                label2.setText("Имя врача");
                label2.setPreferredSize(new Dimension(70, 40));
                label2.setMinimumSize(new Dimension(70, 40));
                label2.setFont(new Font("Roboto", Font.PLAIN, 12));
                label2.setForeground(new Color(0x949494));
                // The label keeps its text against its right edge, so the caption ends 6 pixels
                // from the field across all three rows.
                label2.setHorizontalAlignment(SwingConstants.RIGHT);
                panel2.add(label2);

                //----  hSpacer2 ----
                {
                    hSpacer2.setPreferredSize(new Dimension(6, 10));
                    hSpacer2.setMinimumSize(new Dimension(6, 12));
                    hSpacer2.setMaximumSize(new Dimension(6, 32767));
                    hSpacer2.setOpaque(false);
                }
                panel2.add(hSpacer2);

                //---- tfName ----
                tfName.setPreferredSize(new Dimension(300, 40));
                tfName.setMinimumSize(new Dimension(300, 40));
                tfName.setMaximumSize(new Dimension(300, 40));
                panel2.add(tfName);
            }
            contentPanel.add(panel2);

            //----  vSpacer2 ----
            vSpacer2.setMaximumSize(new Dimension(32767, 10));
            vSpacer2.setPreferredSize(new Dimension(1, 10));
            vSpacer2.setOpaque(false);
            contentPanel.add(vSpacer2);

            //======== panel3 ========
            {
                panel3.setMaximumSize(new Dimension(32767, 40));
                panel3.setOpaque(false);
                panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                //---- label3 ----
                label3.setText("Пароль");
                label3.setPreferredSize(new Dimension(70, 40));
                label3.setMinimumSize(new Dimension(70, 40));
                label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                label3.setForeground(new Color(0x949494));
                label3.setHorizontalAlignment(SwingConstants.RIGHT);
                panel3.add(label3);

                //----  hSpacer3 ----
                {
                    hSpacer3.setPreferredSize(new Dimension(6, 10));
                    hSpacer3.setMinimumSize(new Dimension(6, 12));
                    hSpacer3.setMaximumSize(new Dimension(6, 32767));
                    hSpacer3.setOpaque(false);
                }
                panel3.add(hSpacer3);

                //---- tfPassword ----
                tfPassword.setPreferredSize(new Dimension(300, 40));
                tfPassword.setMinimumSize(new Dimension(300, 40));
                tfPassword.setMaximumSize(new Dimension(300, 40));
                panel3.add(tfPassword);
            }
            contentPanel.add(panel3);

            //----  vSpacer4 ----
            vSpacer4.setMaximumSize(new Dimension(32767, 10));
            vSpacer4.setPreferredSize(new Dimension(1, 10));
            vSpacer4.setOpaque(false);
            contentPanel.add(vSpacer4);

            //======== panel4 ========
            {
                panel4.setMaximumSize(new Dimension(32767, 40));
                panel4.setOpaque(false);
                panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                //---- label4 ----
                label4.setText("<html><head><meta charset=utf-8><style type=text/css>body {font-size: 10px; font-family: Roboto, Verdana, Arial; letter-spacing: 0.02em;} p {line-height: 140%; margin: 0 0 2px 0;} </style></head><body><p>Повторите</p><p align=right>пароль</p></body></html>");
                label4.setPreferredSize(new Dimension(70, 40));
                label4.setMinimumSize(new Dimension(70, 40));
                label4.setFont(new Font("Roboto", Font.PLAIN, 12));
                label4.setForeground(new Color(0x949494));
                label4.setHorizontalAlignment(SwingConstants.RIGHT);
                panel4.add(label4);

                //----  hSpacer4 ----
                {
                    hSpacer4.setPreferredSize(new Dimension(6, 10));
                    hSpacer4.setMinimumSize(new Dimension(6, 12));
                    hSpacer4.setMaximumSize(new Dimension(6, 32767));
                    hSpacer4.setOpaque(false);
                }
                panel4.add(hSpacer4);

                //---- tfPassword2 ----
                tfPassword2.setPreferredSize(new Dimension(300, 40));
                tfPassword2.setMinimumSize(new Dimension(300, 40));
                tfPassword2.setMaximumSize(new Dimension(300, 40));
                panel4.add(tfPassword2);
            }
            contentPanel.add(panel4);

            //----  vSpacer5 ----
            {
                // This 35-pixel gap separates the input rows from the delete link row.
                vSpacer5.setPreferredSize(new Dimension(1, 35));
                vSpacer5.setOpaque(false);
                vSpacer5.setMinimumSize(new Dimension(12, 35));
                vSpacer5.setMaximumSize(new Dimension(32767, 35));
            }
            contentPanel.add(vSpacer5);

            //======== pnlBtnDelete ========
            {
                // The panel's fixed size matches the 135x20 button, so the FlowLayout neither
                // stretches nor shifts the link.
                pnlBtnDelete.setMaximumSize(new Dimension(135, 20));
                pnlBtnDelete.setPreferredSize(new Dimension(135, 20));
                pnlBtnDelete.setMinimumSize(new Dimension(135, 20));
                // The dialog opens without the delete link, although the button inside is fully
                // built and its listener attached.
                pnlBtnDelete.setVisible(false);
                pnlBtnDelete.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- btnDelete ----
                btnDelete.setText("Удалить пользователя");
                btnDelete.setOpaque(false);
                // With the content area, opacity and border all turned off, only the text drawn by
                // the custom paintComponent is visible.
                btnDelete.setContentAreaFilled(false);
                btnDelete.setMinimumSize(new Dimension(135, 20));
                btnDelete.setMaximumSize(new Dimension(135, 20));
                btnDelete.setPreferredSize(new Dimension(135, 20));
                btnDelete.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                btnDelete.setBorderPainted(false);
                pnlBtnDelete.add(btnDelete);
            }
            contentPanel.add(pnlBtnDelete);

            //---- vSpacer3 ----
            contentPanel.add(vSpacer3);
        }
        dialogPane.add(contentPanel, BorderLayout.CENTER);

        //======== buttonBar ========
        {
            buttonBar.setBorder(new EmptyBorder(25, 0, 0, 0));
            // With right-to-left orientation, FlowLayout places the first-added component at the
            // right. btnCancel therefore ends up rightmost and btnSave to its left. Inside the
            // 376-pixel width the buttons span 140 + 20 + 140 = 300 pixels, so Save runs from x 76
            // to 216 and Cancel from 236 to 376.
            buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

            //---- btnCancel ----
            btnCancel.setText("Отмена");
            btnCancel.setPreferredSize(new Dimension(140, 40));
            btnCancel.setMinimumSize(new Dimension(140, 40));
            btnCancel.setMaximumSize(new Dimension(140, 40));
            buttonBar.add(btnCancel);

            //----  hSpacer1 ----
            {
                hSpacer1.setPreferredSize(new Dimension(20, 10));
                hSpacer1.setMinimumSize(new Dimension(20, 12));
                hSpacer1.setMaximumSize(new Dimension(20, 32767));
                hSpacer1.setOpaque(false);
            }
            buttonBar.add(hSpacer1);

            //---- btnSave ----
            btnSave.setText("Сохранить");
            btnSave.setPreferredSize(new Dimension(140, 40));
            btnSave.setMinimumSize(new Dimension(140, 40));
            btnSave.setMaximumSize(new Dimension(140, 40));
            // Save starts disabled, and nothing in this class enables it.
            btnSave.setEnabled(false);
            buttonBar.add(btnSave);
        }
        dialogPane.add(buttonBar, BorderLayout.SOUTH);
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack() takes the dialog size from dialogPane's preferred size of 506x447 plus whatever
        // decorations the window adds.
        pack();
        setLocationRelativeTo(getOwner());
    }
}
