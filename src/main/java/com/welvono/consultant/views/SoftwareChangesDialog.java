/*
 * Builds a modal dialog that shows a version label above a read-only HTML text pane in a
 * vertically scrolling area, with one OK button that closes it. The constructor first builds and
 * lays out the whole component tree in initComponents, then customModify applies fonts to the
 * label and text pane. The label starts with the placeholder "text" and the text pane starts
 * empty. The Lombok getters expose every component so content can be filled in after construction.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

import static com.welvono.consultant.views.custom.StyleAndPalette.robotoPlane;

public class SoftwareChangesDialog extends CustomDialog {

    @Getter
    private JPanel dialogPane;
    @Getter
    private JPanel contentPanel;
    @Getter
    private JPanel vSpacer1;
    @Getter
    private JPanel panel7;
    @Getter
    private JLabel lblVersion;
    @Getter
    private JPanel vSpacer2;
    @Getter
    private JPanel panel1;
    @Getter
    private JScrollPane scrollPane1;
    @Getter
    private JTextPane textArea1;
    @Getter
    private JPanel buttonBar;
    @Getter
    private JBlueButton okButton;

    /**
     * Order matters: customModify uses lblVersion and textArea1, which stay null until
     * initComponents assigns them, so swapping these calls would throw a NullPointerException.
     */
    public SoftwareChangesDialog(Window owner) {
        super(owner);
        initComponents();

        customModify();
    }

    private void customModify() {
        // deriveFont(float) keeps robotoPlane's family and style and only changes the point size,
        // giving the label 13 pt and the body 12 pt; this replaces whatever font the look and feel
        // gave them.
        lblVersion.setFont(robotoPlane.deriveFont(13f));

        textArea1.setFont(robotoPlane.deriveFont(12f));
    }

    /**
     * Only listener on the OK button; disposing a modal dialog also returns control to whoever
     * called setVisible(true) on it.
     */
    private void okButton(ActionEvent e) {
        dispose();
    }

    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        vSpacer1 = new JPanel(null);
        panel7 = new JPanel();
        lblVersion = new JLabel();
        vSpacer2 = new JPanel(null);
        panel1 = new JPanel();
        scrollPane1 = new JScrollPane();
        textArea1 = new JTextPane();
        buttonBar = new JPanel();
        okButton = new JBlueButton();

        //======== this ========
        setModal(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            // pack later sizes the window around this 400 by 391 panel; the dialog cannot be
            // resized afterwards because CustomDialog makes it non-resizable.
            dialogPane.setPreferredSize(new Dimension(400, 391));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Side insets of 38 leave 400 − 2·12 − 2·38 = 300 pixels of width, which matches
                // the scroll pane's 300-pixel preferred width below.
                contentPanel.setBorder(new EmptyBorder(0, 38, 0, 38));
                // Stacks four rows top to bottom: spacer, label row, spacer, text row; the maximum
                // heights set on the first three keep BoxLayout from stretching them vertically.
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //---- vSpacer1 ----
                vSpacer1.setPreferredSize(new Dimension(10, 20));
                vSpacer1.setOpaque(false);
                // With minimum, preferred and maximum heights all 20, this is a fixed 20-pixel
                // gap; the 32767 maximum width lets it span the full row.
                vSpacer1.setMaximumSize(new Dimension(32767, 20));
                vSpacer1.setMinimumSize(new Dimension(12, 20));
                contentPanel.add(vSpacer1);

                //======== panel7 ========
                {
                    // Caps the label row at 17 pixels high so extra vertical space goes elsewhere.
                    panel7.setMaximumSize(new Dimension(32767, 17));
                    // Left-aligned flow with zero gaps pins the label to the left edge of the
                    // 300-pixel content column.
                    panel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- lblVersion ----
                    lblVersion.setText("text");
                    lblVersion.setBackground(new Color(0x333333));
                    panel7.add(lblVersion);
                }
                contentPanel.add(panel7);

                //---- vSpacer2 ----
                vSpacer2.setPreferredSize(new Dimension(10, 14));
                vSpacer2.setMinimumSize(new Dimension(12, 14));
                vSpacer2.setMaximumSize(new Dimension(32767, 14));
                contentPanel.add(vSpacer2);

                //======== panel1 ========
                {
                    panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //======== scrollPane1 ========
                    {
                        scrollPane1.setPreferredSize(new Dimension(300, 220));
                        scrollPane1.setMinimumSize(new Dimension(300, 220));
                        // With horizontal scrolling disabled, the text pane is laid out at the
                        // viewport width, so long lines wrap and only vertical scrolling is
                        // offered.
                        scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                        // Removing both borders, together with the non-opaque text pane, drops the
                        // usual framed look around the text.
                        scrollPane1.setBorder(BorderFactory.createEmptyBorder());
                        scrollPane1.setViewportBorder(BorderFactory.createEmptyBorder());
                        scrollPane1.setMaximumSize(new Dimension(32767, 220));

                        //---- textArea1 ----
                        textArea1.setEditable(false);
                        // Text later passed to setText is parsed as HTML, so markup such as
                        // paragraphs and lists is rendered instead of shown as raw tags.
                        textArea1.setContentType("text/html");
                        textArea1.setMinimumSize(new Dimension(300, 8));
                        textArea1.setBorder(BorderFactory.createEmptyBorder());
                        textArea1.setAlignmentX(0.0F);
                        textArea1.setOpaque(false);
                        scrollPane1.setViewportView(textArea1);
                    }
                    panel1.add(scrollPane1);
                }
                contentPanel.add(panel1);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                // Insets of 26 above and 30 below set the spacing around the button; the flow
                // layout centres it horizontally.
                buttonBar.setBorder(new EmptyBorder(26, 90, 30, 90));
                buttonBar.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- okButton ----
                okButton.setText("OK");
                okButton.setPreferredSize(new Dimension(220, 40));
                okButton.addActionListener(e -> okButton(e));
                buttonBar.add(okButton);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack must run after the tree is complete so sizes come from the final preferred sizes.
        // Centring comes after pack so it uses the packed size, and with a null owner the dialog
        // is centred on the screen.
        pack();
        setLocationRelativeTo(getOwner());
    }
}
