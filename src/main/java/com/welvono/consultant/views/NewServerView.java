/*
 * Builds a two-column Swing form that collects a new server's settings on the left and a user
 * account's data on the right, with Cancel and Save buttons centred underneath. The constructor
 * runs initComponents, which creates and nests every component, and only then customModify, which
 * replaces the documents of the address, port, proxy and phone fields with filtering ones and ties
 * the server id field to the address field. Picking an entry in the server type combo box runs
 * cbServerTypeActionPerformed, which shows or hides the login and password block and resizes the
 * dialog to match. Nothing here reads the entered values or handles the buttons; every component
 * is exposed through a Lombok-generated getter so that other code can do that.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import lombok.Getter;

/**
 * Relies on CustomDialog for getContentPane, setTitle, pack, setSize, getOwner and
 * setLocationRelativeTo, all called on this instance during construction or from the combo box
 * handler.
 */
public class NewServerView extends CustomDialog {

    /**
     * Construction order matters: customModify dereferences tfServerAddrerss, tfServerPort,
     * tfServerProxy, tfExpertPhone and tfServerId. Those fields are still null until
     * initComponents has assigned them, so swapping the two calls would throw a
     * NullPointerException.
     */
    public NewServerView() {
        initComponents();
        customModify();
    }

    /**
     * Adds the behaviour that the layout code does not set up: the dialog title, a placeholder
     * hint, four input filters and one listener. Each filter is an anonymous DefaultStyledDocument
     * that overrides insertString and silently drops text it rejects, without beeping or showing a
     * message. Removing text is never filtered.
     */
    private void customModify() {
        setTitle("Новый сервер");

        // A client property only shows up when the installed look and feel honours this key.
        // Otherwise it is ignored. The hint is not part of the document, so neither the filter nor
        // the id listener ever sees it.
        tfServerAddrerss.putClientProperty("JTextField.placeholderText", "0.0.0.0");
        // Only lets digits and dots through, in the shape of an IPv4 address
        tfServerAddrerss.setDocument(new DefaultStyledDocument(){
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // This branch handles strings longer than one character, which normally come from
                // a paste or from setText. Swing routes setText through remove and then
                // insertString, so values set from code are filtered too. A zero-length string
                // skips this branch and is dropped by the single-character test below.
                if (str.length() > 1) {
                    // String.split removes trailing empty parts, so "10.0." splits into two parts,
                    // ["10","0"], and "..." gives an empty array. In the empty case the test below
                    // fails, control falls through to the single-character rule, and that rule
                    // rejects "..." as well.
                    String[] parts = str.split("\\.");
                    if (parts.length > 0) {
                        for (int i = 0; i < Math.min(parts.length, 4); i++) {
                            if (parts[i].matches("\\d+") && parts[i].length() <= 3) {
                                continue;
                            }
                            // One bad part rejects the whole pasted string, and nothing is
                            // inserted. For example, "1..2" splits into "1", "" and "2"; the empty
                            // middle part fails the digit test. "1234" is a single part of four
                            // digits and fails the length test.
                            return;
                        }
                        // This branch checks only the pasted string and not the text already in
                        // the field. So pasting "168" right after "192" yields "192168".
                        super.insertString(offs, str, a);
                        // This return keeps an accepted paste from also reaching the
                        // single-character rule and being inserted a second time.
                        return;
                    }
                }
                // A typed digit is accepted when the field holds fewer than 3 characters or its
                // last 3 characters include a dot. This caps each group at three digits. Worked
                // through: "192" plus "1" is refused because the tail "192" has no dot; "192."
                // plus "1" is accepted because its tail "92." has one; "192.16" plus "8" is
                // accepted because its tail ".16" does. A typed dot needs a non-empty field, a
                // last character that is not a dot, and fewer than three dots so far. Every test
                // looks at the end of the whole text, not at the caret offset.
                if ((str.matches("\\d+") && (tfServerAddrerss.getText().substring(Math.max(0, tfServerAddrerss.getText().length() - 3)).contains(".") || tfServerAddrerss.getText().length() < 3)) ||
                        (str.matches("\\.") &&
                                !tfServerAddrerss.getText().substring(Math.max(0, tfServerAddrerss.getText().length() - 1)).contains(".") &&
                                tfServerAddrerss.getText().chars().filter(c -> c=='.').count() < 3 &&
                                tfServerAddrerss.getText().length() > 0)) {
                    super.insertString(offs, str, a);
                }
            }
        });
        // The listener is attached after setDocument on purpose. Attaching it first would leave it
        // on the document that was just replaced, and it would then never fire.
        tfServerAddrerss.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }

            // All three DocumentListener callbacks route here, so inserts, removals and attribute
            // changes all rebuild the id in the same way.
            void update() {
                tfServerId.setText("serverId"+tfServerAddrerss.getText());
            }
        });

        // The port field accepts only all-digit strings, and only while it holds fewer than five
        // characters before the insert. Typing therefore stops at five digits: "65535" takes no
        // sixth digit. The length is measured before inserting, so a pasted digit run goes in
        // whole whenever the field held fewer than five characters.
        tfServerPort.setDocument(new DefaultStyledDocument(){
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str.matches("\\d+") && tfServerPort.getText().length() < 5) {
                    super.insertString(offs, str, a);
                }
            }
        });
        tfServerProxy.setDocument(new DefaultStyledDocument(){
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str.matches("\\d+")) {
                    super.insertString(offs, str, a);
                }
            }
        });
        tfExpertPhone.setDocument(new DefaultStyledDocument(){
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // Typing stops at 11 digits. The length is taken before the insert, so a pasted
                // run of digits into a field holding 10 characters goes in whole. For example,
                // pasting "123" there gives 13 digits.
                if (str.matches("\\d+") && tfExpertPhone.getText().length() < 11) {
                    super.insertString(offs, str, a);
                }
            }
        });
    }

    /**
     * Runs for every action event from cbServerType, including re-selecting the current entry. The
     * credentials block and the dialog height are therefore always recomputed from the current
     * selection rather than toggled.
     */
    private void cbServerTypeActionPerformed(ActionEvent e) {
        // When pnlServerCredentials is hidden, BoxLayout gives it zero size. The rows below it in
        // the left column close up over the space it took, 98 pixels.
        pnlServerCredentials.setVisible(Objects.equals(cbServerType.getSelectedItem(), "Биллинговый"));
        // Objects.equals returns false when getSelectedItem() is null, so a combo box with no
        // selection takes the else branch. That branch hides the block and keeps the smaller
        // height. The literal must match the model entry exactly, character for character.
        if(Objects.equals(cbServerType.getSelectedItem(), "Биллинговый")){
            // The 670-pixel height is 95 pixels above the 575 used otherwise, which leaves room
            // for the 98-pixel credentials block. setSize overrides whatever pack chose, and the
            // width stays at 1000 in both branches.
            setSize(1000, 670);
        } else {
            setSize(1000, 575);
        }

    }

    /**
     * Creates every component first and configures them afterwards, so no block below sees a null
     * field. The nesting is: content pane, dialogPane, a vertical contentPanel (title row, spacer,
     * two-column panel2), then buttonBar at the bottom. The only behaviour wired here is the combo
     * box action listener.
     */
    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        panel1 = new JPanel();
        lblTitle = new JLabel();
        vSpacer1 = new JPanel(null);
        panel2 = new JPanel();
        panel3 = new JPanel();
        panel18 = new JPanel();
        label15 = new JLabel();
        vSpacer18 = new JPanel(null);
        panel4 = new JPanel();
        label2 = new JLabel();
        hSpacer2 = new JPanel(null);
        tfServerName = new JTextField();
        vSpacer2 = new JPanel(null);
        panel5 = new JPanel();
        label3 = new JLabel();
        hSpacer3 = new JPanel(null);
        tfServerAddrerss = new JTextField();
        vSpacer3 = new JPanel(null);
        panel20 = new JPanel();
        label18 = new JLabel();
        hSpacer13 = new JPanel(null);
        tfServerId = new JTextField();
        vSpacer13 = new JPanel(null);
        panel6 = new JPanel();
        label4 = new JLabel();
        hSpacer4 = new JPanel(null);
        cbServerType = new JComboBox<>();
        vSpacer4 = new JPanel(null);
        pnlServerCredentials = new JPanel();
        panel19 = new JPanel();
        label16 = new JLabel();
        hSpacer15 = new JPanel(null);
        tfServerLogin = new JTextField();
        vSpacer15 = new JPanel(null);
        pnlServerPassword = new JPanel();
        label17 = new JLabel();
        hSpacer16 = new JPanel(null);
        tfServerPassword = new JPasswordField();
        vSpacer14 = new JPanel(null);
        panel7 = new JPanel();
        label5 = new JLabel();
        hSpacer5 = new JPanel(null);
        tfServerPort = new JTextField();
        vSpacer5 = new JPanel(null);
        panel8 = new JPanel();
        label6 = new JLabel();
        hSpacer6 = new JPanel(null);
        cbServerDefaultState = new JComboBox<>();
        vSpacer7 = new JPanel(null);
        panel9 = new JPanel();
        label7 = new JLabel();
        hSpacer7 = new JPanel(null);
        tfServerProxy = new JTextField();
        vSpacer17 = new JPanel(null);
        panel10 = new JPanel();
        panel16 = new JPanel();
        label13 = new JLabel();
        vSpacer12 = new JPanel(null);
        panel17 = new JPanel();
        label14 = new JLabel();
        hSpacer14 = new JPanel(null);
        tfExpertId = new JTextField();
        vSpacer11 = new JPanel(null);
        panel11 = new JPanel();
        label8 = new JLabel();
        hSpacer8 = new JPanel(null);
        tfExpertLogin = new JTextField();
        vSpacer6 = new JPanel(null);
        panel12 = new JPanel();
        label9 = new JLabel();
        hSpacer9 = new JPanel(null);
        tfExpertPassword = new JPasswordField();
        vSpacer8 = new JPanel(null);
        panel13 = new JPanel();
        label10 = new JLabel();
        hSpacer10 = new JPanel(null);
        tfExpertDescription = new JTextField();
        vSpacer9 = new JPanel(null);
        panel14 = new JPanel();
        label11 = new JLabel();
        hSpacer11 = new JPanel(null);
        tfExpertPhone = new JTextField();
        vSpacer10 = new JPanel(null);
        panel15 = new JPanel();
        label12 = new JLabel();
        hSpacer12 = new JPanel(null);
        cbExpertRole = new JComboBox<>();
        vSpacer16 = new JPanel(null);
        buttonBar = new JPanel();
        btnCancel = new JButton();
        hSpacer1 = new JPanel(null);
        btnSave = new JBlueButton();

        //======== this ========
        Container contentPane = getContentPane();
        // BorderLayout lets dialogPane fill the whole content pane, so its border and preferred
        // size set the packed size of the dialog.
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            // The side padding is 78 pixels each. At the preferred width of 1000 this leaves 1000
            // - 156 = 844 pixels, which GridLayout later splits into two columns of 422 pixels.
            dialogPane.setBorder(new EmptyBorder(27, 78, 30, 78));
            // The preferred 575-pixel height equals the height that cbServerTypeActionPerformed
            // sets when the credentials block is hidden, which is how the block starts out.
            dialogPane.setPreferredSize(new Dimension(1000, 575));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // A vertical BoxLayout stacks the title row, a spacer and the two-column panel.
                // Each child's maximum size decides whether it may grow taller.
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //======== panel1 ========
                {
                    panel1.setPreferredSize(new Dimension(90, 17));
                    panel1.setMinimumSize(new Dimension(90, 17));
                    // Preferred, minimum and maximum heights are all equal, which pins the title
                    // row to 17 pixels. A maximum width of 32767 still lets it stretch across the
                    // dialog. The same pattern sizes every row and spacer below.
                    panel1.setMaximumSize(new Dimension(32767, 17));
                    // A centred FlowLayout with no gaps keeps the title horizontally centred at
                    // any width.
                    panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- lblTitle ----
                    lblTitle.setText("Новый сервер");
                    panel1.add(lblTitle);
                }
                contentPanel.add(panel1);

                //---- vSpacer1 ----
                vSpacer1.setOpaque(false);
                // A fixed 23-pixel gap separates the title from the two columns. This spacer's
                // width does not matter, because the maximum width lets the BoxLayout stretch it.
                vSpacer1.setPreferredSize(new Dimension(10, 23));
                vSpacer1.setMinimumSize(new Dimension(12, 23));
                vSpacer1.setMaximumSize(new Dimension(32767, 23));
                contentPanel.add(vSpacer1);

                //======== panel2 ========
                {
                    // One row and two columns give the server column and the user column equal
                    // widths, whatever their contents prefer.
                    panel2.setLayout(new GridLayout(1, 2));

                    //======== panel3 ========
                    {
                        // A vertical BoxLayout stacks the left column's rows. Rows with a fixed
                        // maximum height keep it, and leftover height goes to the final spacer.
                        panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));

                        //======== panel18 ========
                        {
                            panel18.setPreferredSize(new Dimension(90, 17));
                            panel18.setMinimumSize(new Dimension(90, 17));
                            panel18.setMaximumSize(new Dimension(32767, 17));
                            // FlowLayout also puts its horizontal gap at the container's edge.
                            // With right alignment the 133-pixel label therefore ends 167 pixels
                            // from the right: 167 + 133 = 300. That lines the heading's left edge
                            // up with the left edge of the 300-pixel fields below.
                            panel18.setLayout(new FlowLayout(FlowLayout.RIGHT, 167, 0));

                            //---- label15 ----
                            label15.setText("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0421\u0435\u0440\u0432\u0435\u0440\u0430");
                            label15.setPreferredSize(new Dimension(133, 17));
                            label15.setMinimumSize(new Dimension(133, 17));
                            label15.setMaximumSize(new Dimension(133, 17));
                            panel18.add(label15);
                        }
                        panel3.add(panel18);

                        //---- vSpacer18 ----
                        vSpacer18.setOpaque(false);
                        vSpacer18.setPreferredSize(new Dimension(10, 21));
                        vSpacer18.setMinimumSize(new Dimension(12, 21));
                        vSpacer18.setMaximumSize(new Dimension(32767, 21));
                        panel3.add(vSpacer18);

                        //======== panel4 ========
                        {
                            // Every field row is pinned at 40 pixels high. A minimum width of 0
                            // lets the GridLayout column shrink below the row's natural width.
                            panel4.setPreferredSize(new Dimension(0, 40));
                            panel4.setMinimumSize(new Dimension(0, 40));
                            panel4.setMaximumSize(new Dimension(32767, 40));
                            panel4.setOpaque(false);
                            // Right alignment with zero gaps puts the 300-pixel field flush
                            // against the column's right edge. The 6-pixel spacer sits directly
                            // left of it and the label left of that, so all labels end at the same
                            // x position.
                            panel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label2 ----
                            label2.setText("\u0418\u043c\u044f \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                            label2.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label2.setForeground(new Color(0x949494));
                            label2.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel4.add(label2);

                            //---- hSpacer2 ----
                            hSpacer2.setPreferredSize(new Dimension(6, 10));
                            hSpacer2.setMinimumSize(new Dimension(6, 12));
                            hSpacer2.setMaximumSize(new Dimension(6, 32767));
                            hSpacer2.setOpaque(false);
                            panel4.add(hSpacer2);

                            //---- tfServerName ----
                            tfServerName.setPreferredSize(new Dimension(300, 40));
                            tfServerName.setMinimumSize(new Dimension(300, 40));
                            tfServerName.setMaximumSize(new Dimension(300, 40));
                            panel4.add(tfServerName);
                        }
                        panel3.add(panel4);

                        //---- vSpacer2 ----
                        vSpacer2.setPreferredSize(new Dimension(1, 10));
                        vSpacer2.setMaximumSize(new Dimension(32767, 10));
                        vSpacer2.setOpaque(false);
                        vSpacer2.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer2);

                        //======== panel5 ========
                        {
                            panel5.setPreferredSize(new Dimension(0, 40));
                            panel5.setMinimumSize(new Dimension(0, 40));
                            panel5.setMaximumSize(new Dimension(32767, 40));
                            panel5.setOpaque(false);
                            panel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label3 ----
                            label3.setText("\u0410\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                            label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label3.setForeground(new Color(0x949494));
                            label3.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel5.add(label3);

                            //---- hSpacer3 ----
                            hSpacer3.setPreferredSize(new Dimension(6, 10));
                            hSpacer3.setMinimumSize(new Dimension(6, 12));
                            hSpacer3.setMaximumSize(new Dimension(6, 32767));
                            hSpacer3.setOpaque(false);
                            panel5.add(hSpacer3);

                            //---- tfServerAddrerss ----
                            tfServerAddrerss.setPreferredSize(new Dimension(300, 40));
                            tfServerAddrerss.setMinimumSize(new Dimension(300, 40));
                            tfServerAddrerss.setMaximumSize(new Dimension(300, 40));
                            panel5.add(tfServerAddrerss);
                        }
                        panel3.add(panel5);

                        //---- vSpacer3 ----
                        vSpacer3.setPreferredSize(new Dimension(1, 10));
                        vSpacer3.setMaximumSize(new Dimension(32767, 10));
                        vSpacer3.setOpaque(false);
                        vSpacer3.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer3);

                        //======== panel20 ========
                        {
                            panel20.setPreferredSize(new Dimension(0, 40));
                            panel20.setMinimumSize(new Dimension(0, 40));
                            panel20.setMaximumSize(new Dimension(32767, 40));
                            panel20.setOpaque(false);
                            panel20.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label18 ----
                            label18.setText("Id \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                            label18.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label18.setForeground(new Color(0x949494));
                            label18.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel20.add(label18);

                            //---- hSpacer13 ----
                            hSpacer13.setPreferredSize(new Dimension(6, 10));
                            hSpacer13.setMinimumSize(new Dimension(6, 12));
                            hSpacer13.setMaximumSize(new Dimension(6, 32767));
                            hSpacer13.setOpaque(false);
                            panel20.add(hSpacer13);

                            //---- tfServerId ----
                            tfServerId.setPreferredSize(new Dimension(300, 40));
                            tfServerId.setMinimumSize(new Dimension(300, 40));
                            tfServerId.setMaximumSize(new Dimension(300, 40));
                            panel20.add(tfServerId);
                        }
                        panel3.add(panel20);

                        //---- vSpacer13 ----
                        vSpacer13.setPreferredSize(new Dimension(1, 10));
                        vSpacer13.setMaximumSize(new Dimension(32767, 10));
                        vSpacer13.setOpaque(false);
                        vSpacer13.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer13);

                        //======== panel6 ========
                        {
                            panel6.setPreferredSize(new Dimension(0, 40));
                            panel6.setMinimumSize(new Dimension(0, 40));
                            panel6.setMaximumSize(new Dimension(32767, 40));
                            panel6.setOpaque(false);
                            panel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label4 ----
                            label4.setText("\u0422\u0438\u043f \u0441\u0435\u0440\u0432\u0435\u0440\u0430");
                            label4.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label4.setForeground(new Color(0x949494));
                            label4.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel6.add(label4);

                            //---- hSpacer4 ----
                            hSpacer4.setPreferredSize(new Dimension(6, 10));
                            hSpacer4.setMinimumSize(new Dimension(6, 12));
                            hSpacer4.setMaximumSize(new Dimension(6, 32767));
                            hSpacer4.setOpaque(false);
                            panel6.add(hSpacer4);

                            //---- cbServerType ----
                            cbServerType.setPreferredSize(new Dimension(300, 40));
                            cbServerType.setMinimumSize(new Dimension(300, 40));
                            cbServerType.setMaximumSize(new Dimension(300, 40));
                            // The model's entries are the values compared against the literal in
                            // cbServerTypeActionPerformed.
                            cbServerType.setModel(new DefaultComboBoxModel<>(new String[] {
                                "\u041e\u0431\u044b\u0447\u043d\u044b\u0439",
                                "\u0411\u0438\u043b\u043b\u0438\u043d\u0433\u043e\u0432\u044b\u0439"
                            }));
                            // The listener is added after the model is set, so the handler first
                            // runs on a later selection and not during construction. Until then
                            // the credentials block keeps the hidden state and 575-pixel height
                            // set up here.
                            cbServerType.addActionListener(e -> cbServerTypeActionPerformed(e));
                            panel6.add(cbServerType);
                        }
                        panel3.add(panel6);

                        //---- vSpacer4 ----
                        vSpacer4.setPreferredSize(new Dimension(1, 10));
                        vSpacer4.setMaximumSize(new Dimension(32767, 10));
                        vSpacer4.setOpaque(false);
                        vSpacer4.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer4);

                        //======== pnlServerCredentials ========
                        {
                            pnlServerCredentials.setOpaque(false);
                            // The credentials block starts hidden. Only
                            // cbServerTypeActionPerformed makes it visible.
                            pnlServerCredentials.setVisible(false);
                            pnlServerCredentials.setPreferredSize(new Dimension(0, 98));
                            pnlServerCredentials.setMinimumSize(new Dimension(0, 98));
                            // The fixed 98-pixel height is exactly its contents: two 39-pixel rows
                            // and two 10-pixel spacers, 39 + 10 + 39 + 10 = 98.
                            pnlServerCredentials.setMaximumSize(new Dimension(32767, 98));
                            pnlServerCredentials.setLayout(new BoxLayout(pnlServerCredentials, BoxLayout.Y_AXIS));

                            //======== panel19 ========
                            {
                                // These rows are 39 pixels high instead of the usual 40, which
                                // keeps the block's contents summing to its fixed 98 pixels.
                                panel19.setPreferredSize(new Dimension(380, 39));
                                panel19.setMinimumSize(new Dimension(380, 39));
                                panel19.setMaximumSize(new Dimension(32767, 39));
                                panel19.setOpaque(false);
                                panel19.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label16 ----
                                label16.setText("\u041b\u043e\u0433\u0438\u043d");
                                label16.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label16.setForeground(new Color(0x949494));
                                label16.setHorizontalAlignment(SwingConstants.RIGHT);
                                panel19.add(label16);

                                //---- hSpacer15 ----
                                hSpacer15.setPreferredSize(new Dimension(6, 10));
                                hSpacer15.setMinimumSize(new Dimension(6, 12));
                                hSpacer15.setMaximumSize(new Dimension(6, 32767));
                                hSpacer15.setOpaque(false);
                                panel19.add(hSpacer15);

                                //---- tfServerLogin ----
                                tfServerLogin.setPreferredSize(new Dimension(300, 39));
                                tfServerLogin.setMinimumSize(new Dimension(300, 39));
                                tfServerLogin.setMaximumSize(new Dimension(300, 39));
                                // Only the two credentials fields set a font and a foreground
                                // colour explicitly. The other inputs keep the look and feel
                                // defaults.
                                tfServerLogin.setFont(new Font("Roboto", Font.PLAIN, 12));
                                tfServerLogin.setForeground(new Color(0x333333));
                                panel19.add(tfServerLogin);
                            }
                            pnlServerCredentials.add(panel19);

                            //---- vSpacer15 ----
                            vSpacer15.setPreferredSize(new Dimension(1, 10));
                            vSpacer15.setMaximumSize(new Dimension(32767, 10));
                            vSpacer15.setOpaque(false);
                            pnlServerCredentials.add(vSpacer15);

                            //======== pnlServerPassword ========
                            {
                                pnlServerPassword.setPreferredSize(new Dimension(380, 39));
                                pnlServerPassword.setMinimumSize(new Dimension(380, 39));
                                pnlServerPassword.setMaximumSize(new Dimension(32767, 39));
                                pnlServerPassword.setOpaque(false);
                                pnlServerPassword.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                                //---- label17 ----
                                label17.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                                label17.setFont(new Font("Roboto", Font.PLAIN, 12));
                                label17.setForeground(new Color(0x949494));
                                label17.setHorizontalAlignment(SwingConstants.RIGHT);
                                pnlServerPassword.add(label17);

                                //---- hSpacer16 ----
                                hSpacer16.setPreferredSize(new Dimension(6, 10));
                                hSpacer16.setMinimumSize(new Dimension(6, 12));
                                hSpacer16.setMaximumSize(new Dimension(6, 32767));
                                hSpacer16.setOpaque(false);
                                pnlServerPassword.add(hSpacer16);

                                //---- tfServerPassword ----
                                tfServerPassword.setPreferredSize(new Dimension(300, 39));
                                tfServerPassword.setMinimumSize(new Dimension(300, 39));
                                tfServerPassword.setMaximumSize(new Dimension(300, 39));
                                tfServerPassword.setFont(new Font("Roboto", Font.PLAIN, 12));
                                tfServerPassword.setForeground(new Color(0x333333));
                                pnlServerPassword.add(tfServerPassword);
                            }
                            pnlServerCredentials.add(pnlServerPassword);

                            //---- vSpacer14 ----
                            vSpacer14.setPreferredSize(new Dimension(1, 10));
                            vSpacer14.setMaximumSize(new Dimension(32767, 10));
                            vSpacer14.setOpaque(false);
                            pnlServerCredentials.add(vSpacer14);
                        }
                        panel3.add(pnlServerCredentials);

                        //======== panel7 ========
                        {
                            panel7.setPreferredSize(new Dimension(0, 40));
                            panel7.setMinimumSize(new Dimension(0, 40));
                            panel7.setMaximumSize(new Dimension(32767, 40));
                            panel7.setOpaque(false);
                            panel7.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label5 ----
                            label5.setText("\u041f\u043e\u0440\u0442");
                            label5.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label5.setForeground(new Color(0x949494));
                            label5.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel7.add(label5);

                            //---- hSpacer5 ----
                            hSpacer5.setPreferredSize(new Dimension(6, 10));
                            hSpacer5.setMinimumSize(new Dimension(6, 12));
                            hSpacer5.setMaximumSize(new Dimension(6, 32767));
                            hSpacer5.setOpaque(false);
                            panel7.add(hSpacer5);

                            //---- tfServerPort ----
                            tfServerPort.setPreferredSize(new Dimension(300, 40));
                            tfServerPort.setMinimumSize(new Dimension(300, 40));
                            tfServerPort.setMaximumSize(new Dimension(300, 40));
                            panel7.add(tfServerPort);
                        }
                        panel3.add(panel7);

                        //---- vSpacer5 ----
                        vSpacer5.setPreferredSize(new Dimension(1, 10));
                        vSpacer5.setMaximumSize(new Dimension(32767, 10));
                        vSpacer5.setOpaque(false);
                        vSpacer5.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer5);

                        //======== panel8 ========
                        {
                            panel8.setPreferredSize(new Dimension(0, 40));
                            panel8.setMinimumSize(new Dimension(0, 40));
                            panel8.setMaximumSize(new Dimension(32767, 40));
                            panel8.setOpaque(false);
                            panel8.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label6 ----
                            label6.setText("\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e");
                            label6.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label6.setForeground(new Color(0x949494));
                            label6.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel8.add(label6);

                            //---- hSpacer6 ----
                            hSpacer6.setPreferredSize(new Dimension(6, 10));
                            hSpacer6.setMinimumSize(new Dimension(6, 12));
                            hSpacer6.setMaximumSize(new Dimension(6, 32767));
                            hSpacer6.setOpaque(false);
                            panel8.add(hSpacer6);

                            //---- cbServerDefaultState ----
                            cbServerDefaultState.setPreferredSize(new Dimension(300, 40));
                            cbServerDefaultState.setMinimumSize(new Dimension(300, 40));
                            cbServerDefaultState.setMaximumSize(new Dimension(300, 40));
                            // No listener is attached to this combo box here. Its selection
                            // matters only to code that reads it through its getter.
                            cbServerDefaultState.setModel(new DefaultComboBoxModel<>(new String[] {
                                "\u0412\u043a\u043b\u044e\u0447\u0435\u043d",
                                "\u0412\u044b\u043a\u043b\u044e\u0447\u0435\u043d"
                            }));
                            panel8.add(cbServerDefaultState);
                        }
                        panel3.add(panel8);

                        //---- vSpacer7 ----
                        vSpacer7.setPreferredSize(new Dimension(1, 10));
                        vSpacer7.setMaximumSize(new Dimension(32767, 10));
                        vSpacer7.setOpaque(false);
                        vSpacer7.setMinimumSize(new Dimension(9, 9));
                        panel3.add(vSpacer7);

                        //======== panel9 ========
                        {
                            panel9.setPreferredSize(new Dimension(0, 40));
                            panel9.setMinimumSize(new Dimension(0, 40));
                            panel9.setMaximumSize(new Dimension(32767, 40));
                            panel9.setOpaque(false);
                            panel9.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label7 ----
                            label7.setText("\u041f\u0440\u043e\u043a\u0441\u0438");
                            label7.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label7.setForeground(new Color(0x949494));
                            label7.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel9.add(label7);

                            //---- hSpacer7 ----
                            hSpacer7.setPreferredSize(new Dimension(6, 10));
                            hSpacer7.setMinimumSize(new Dimension(6, 12));
                            hSpacer7.setMaximumSize(new Dimension(6, 32767));
                            hSpacer7.setOpaque(false);
                            panel9.add(hSpacer7);

                            //---- tfServerProxy ----
                            tfServerProxy.setPreferredSize(new Dimension(300, 40));
                            tfServerProxy.setMinimumSize(new Dimension(300, 40));
                            tfServerProxy.setMaximumSize(new Dimension(300, 40));
                            panel9.add(tfServerProxy);
                        }
                        panel3.add(panel9);

                        //---- vSpacer17 ----
                        vSpacer17.setMinimumSize(new Dimension(12, 20));
                        vSpacer17.setPreferredSize(new Dimension(10, 20));
                        panel3.add(vSpacer17);
                    }
                    panel2.add(panel3);

                    //======== panel10 ========
                    {
                        // The user column uses the same vertical BoxLayout and row pattern as the
                        // server column, so rows on both sides line up at the same heights.
                        panel10.setLayout(new BoxLayout(panel10, BoxLayout.Y_AXIS));

                        //======== panel16 ========
                        {
                            panel16.setPreferredSize(new Dimension(90, 17));
                            panel16.setMinimumSize(new Dimension(90, 17));
                            panel16.setMaximumSize(new Dimension(32767, 17));
                            // This heading uses the same edge-gap rule as the server heading: a
                            // 147-pixel gap plus a 153-pixel label again equals the 300-pixel
                            // field width.
                            panel16.setLayout(new FlowLayout(FlowLayout.RIGHT, 147, 0));

                            //---- label13 ----
                            label13.setText("Данные пользователя");
                            label13.setPreferredSize(new Dimension(153, 17));
                            label13.setMinimumSize(new Dimension(153, 17));
                            label13.setMaximumSize(new Dimension(153, 17));
                            panel16.add(label13);
                        }
                        panel10.add(panel16);

                        //---- vSpacer12 ----
                        vSpacer12.setOpaque(false);
                        vSpacer12.setPreferredSize(new Dimension(10, 21));
                        vSpacer12.setMinimumSize(new Dimension(12, 21));
                        vSpacer12.setMaximumSize(new Dimension(32767, 21));
                        panel10.add(vSpacer12);

                        //======== panel17 ========
                        {
                            panel17.setPreferredSize(new Dimension(0, 40));
                            panel17.setMinimumSize(new Dimension(0, 40));
                            panel17.setMaximumSize(new Dimension(32767, 40));
                            panel17.setOpaque(false);
                            panel17.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label14 ----
                            label14.setText("ID");
                            label14.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label14.setForeground(new Color(0x949494));
                            label14.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel17.add(label14);

                            //---- hSpacer14 ----
                            hSpacer14.setPreferredSize(new Dimension(6, 10));
                            hSpacer14.setMinimumSize(new Dimension(6, 12));
                            hSpacer14.setMaximumSize(new Dimension(6, 32767));
                            hSpacer14.setOpaque(false);
                            panel17.add(hSpacer14);

                            //---- tfExpertId ----
                            tfExpertId.setPreferredSize(new Dimension(300, 40));
                            tfExpertId.setMinimumSize(new Dimension(300, 40));
                            tfExpertId.setMaximumSize(new Dimension(300, 40));
                            panel17.add(tfExpertId);
                        }
                        panel10.add(panel17);

                        //---- vSpacer11 ----
                        vSpacer11.setPreferredSize(new Dimension(1, 10));
                        vSpacer11.setMaximumSize(new Dimension(32767, 10));
                        vSpacer11.setOpaque(false);
                        vSpacer11.setMinimumSize(new Dimension(9, 9));
                        panel10.add(vSpacer11);

                        //======== panel11 ========
                        {
                            panel11.setPreferredSize(new Dimension(0, 40));
                            panel11.setMinimumSize(new Dimension(0, 40));
                            panel11.setMaximumSize(new Dimension(32767, 40));
                            panel11.setOpaque(false);
                            panel11.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label8 ----
                            label8.setText("\u041b\u043e\u0433\u0438\u043d");
                            label8.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label8.setForeground(new Color(0x949494));
                            label8.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel11.add(label8);

                            //---- hSpacer8 ----
                            hSpacer8.setPreferredSize(new Dimension(6, 10));
                            hSpacer8.setMinimumSize(new Dimension(6, 12));
                            hSpacer8.setMaximumSize(new Dimension(6, 32767));
                            hSpacer8.setOpaque(false);
                            panel11.add(hSpacer8);

                            //---- tfExpertLogin ----
                            tfExpertLogin.setPreferredSize(new Dimension(300, 40));
                            tfExpertLogin.setMinimumSize(new Dimension(300, 40));
                            tfExpertLogin.setMaximumSize(new Dimension(300, 40));
                            panel11.add(tfExpertLogin);
                        }
                        panel10.add(panel11);

                        //---- vSpacer6 ----
                        vSpacer6.setPreferredSize(new Dimension(1, 10));
                        vSpacer6.setMaximumSize(new Dimension(32767, 10));
                        vSpacer6.setOpaque(false);
                        vSpacer6.setMinimumSize(new Dimension(9, 9));
                        panel10.add(vSpacer6);

                        //======== panel12 ========
                        {
                            panel12.setPreferredSize(new Dimension(0, 40));
                            panel12.setMinimumSize(new Dimension(0, 40));
                            panel12.setMaximumSize(new Dimension(32767, 40));
                            panel12.setOpaque(false);
                            panel12.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label9 ----
                            label9.setText("\u041f\u0430\u0440\u043e\u043b\u044c");
                            label9.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label9.setForeground(new Color(0x949494));
                            label9.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel12.add(label9);

                            //---- hSpacer9 ----
                            hSpacer9.setPreferredSize(new Dimension(6, 10));
                            hSpacer9.setMinimumSize(new Dimension(6, 12));
                            hSpacer9.setMaximumSize(new Dimension(6, 32767));
                            hSpacer9.setOpaque(false);
                            panel12.add(hSpacer9);

                            //---- tfExpertPassword ----
                            tfExpertPassword.setPreferredSize(new Dimension(300, 40));
                            tfExpertPassword.setMinimumSize(new Dimension(300, 40));
                            tfExpertPassword.setMaximumSize(new Dimension(300, 40));
                            panel12.add(tfExpertPassword);
                        }
                        panel10.add(panel12);

                        //---- vSpacer8 ----
                        vSpacer8.setPreferredSize(new Dimension(1, 10));
                        vSpacer8.setMaximumSize(new Dimension(32767, 10));
                        vSpacer8.setOpaque(false);
                        vSpacer8.setMinimumSize(new Dimension(9, 9));
                        panel10.add(vSpacer8);

                        //======== panel13 ========
                        {
                            panel13.setPreferredSize(new Dimension(0, 40));
                            panel13.setMinimumSize(new Dimension(0, 40));
                            panel13.setMaximumSize(new Dimension(32767, 40));
                            panel13.setOpaque(false);
                            panel13.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label10 ----
                            label10.setText("\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435");
                            label10.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label10.setForeground(new Color(0x949494));
                            label10.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel13.add(label10);

                            //---- hSpacer10 ----
                            hSpacer10.setPreferredSize(new Dimension(6, 10));
                            hSpacer10.setMinimumSize(new Dimension(6, 12));
                            hSpacer10.setMaximumSize(new Dimension(6, 32767));
                            hSpacer10.setOpaque(false);
                            panel13.add(hSpacer10);

                            //---- tfExpertDescription ----
                            tfExpertDescription.setPreferredSize(new Dimension(300, 40));
                            tfExpertDescription.setMinimumSize(new Dimension(300, 40));
                            tfExpertDescription.setMaximumSize(new Dimension(300, 40));
                            panel13.add(tfExpertDescription);
                        }
                        panel10.add(panel13);

                        //---- vSpacer9 ----
                        vSpacer9.setPreferredSize(new Dimension(1, 10));
                        vSpacer9.setMaximumSize(new Dimension(32767, 10));
                        vSpacer9.setOpaque(false);
                        vSpacer9.setMinimumSize(new Dimension(9, 9));
                        panel10.add(vSpacer9);

                        //======== panel14 ========
                        {
                            panel14.setPreferredSize(new Dimension(0, 40));
                            panel14.setMinimumSize(new Dimension(0, 40));
                            panel14.setMaximumSize(new Dimension(32767, 40));
                            panel14.setOpaque(false);
                            panel14.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label11 ----
                            label11.setText("\u0422\u0435\u043b\u0435\u0444\u043e\u043d");
                            label11.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label11.setForeground(new Color(0x949494));
                            label11.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel14.add(label11);

                            //---- hSpacer11 ----
                            hSpacer11.setPreferredSize(new Dimension(6, 10));
                            hSpacer11.setMinimumSize(new Dimension(6, 12));
                            hSpacer11.setMaximumSize(new Dimension(6, 32767));
                            hSpacer11.setOpaque(false);
                            panel14.add(hSpacer11);

                            //---- tfExpertPhone ----
                            tfExpertPhone.setPreferredSize(new Dimension(300, 40));
                            tfExpertPhone.setMinimumSize(new Dimension(300, 40));
                            tfExpertPhone.setMaximumSize(new Dimension(300, 40));
                            panel14.add(tfExpertPhone);
                        }
                        panel10.add(panel14);

                        //---- vSpacer10 ----
                        vSpacer10.setPreferredSize(new Dimension(1, 10));
                        vSpacer10.setMaximumSize(new Dimension(32767, 10));
                        vSpacer10.setOpaque(false);
                        vSpacer10.setMinimumSize(new Dimension(9, 9));
                        panel10.add(vSpacer10);

                        //======== panel15 ========
                        {
                            panel15.setPreferredSize(new Dimension(0, 40));
                            panel15.setMinimumSize(new Dimension(0, 40));
                            panel15.setMaximumSize(new Dimension(32767, 40));
                            panel15.setOpaque(false);
                            panel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

                            //---- label12 ----
                            label12.setText("\u0420\u043e\u043b\u044c");
                            label12.setFont(new Font("Roboto", Font.PLAIN, 12));
                            label12.setForeground(new Color(0x949494));
                            label12.setHorizontalAlignment(SwingConstants.RIGHT);
                            panel15.add(label12);

                            //---- hSpacer12 ----
                            hSpacer12.setPreferredSize(new Dimension(6, 10));
                            hSpacer12.setMinimumSize(new Dimension(6, 12));
                            hSpacer12.setMaximumSize(new Dimension(6, 32767));
                            hSpacer12.setOpaque(false);
                            panel15.add(hSpacer12);

                            //---- cbExpertRole ----
                            cbExpertRole.setPreferredSize(new Dimension(300, 40));
                            cbExpertRole.setMinimumSize(new Dimension(300, 40));
                            cbExpertRole.setMaximumSize(new Dimension(300, 40));
                            // The model holds nine role entries. No listener is attached, so the
                            // selection is only read through the getter.
                            cbExpertRole.setModel(new DefaultComboBoxModel<>(new String[] {
                                "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442 \u0430\u043c\u0431\u0443\u043b\u0430\u0442\u043e\u0440\u0438\u0438",
                                "\u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442 \u0447\u0430\u0441\u0442\u043d\u044b\u0439",
                                "\u0410\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440",
                                "\u0426\u0418\u0422\u041e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                "\u0426\u0418\u0422\u041e \u0442\u043e\u043b\u044c\u043a\u043e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442",
                                "\u0426\u0418\u0422\u041e \u041a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433",
                                "\u0426\u0418\u0422\u041e \u0442\u043e\u043b\u044c\u043a\u043e \u041a\u0430\u0440\u0434\u0438\u043e\u043b\u043e\u0433",
                                "\u041d\u0415-\u0426\u0418\u0422\u041e \u0424\u0443\u043d\u043a\u0446\u0438\u043e\u043d\u0430\u043b\u0438\u0441\u0442"
                            }));
                            panel15.add(cbExpertRole);
                        }
                        panel10.add(panel15);

                        //---- vSpacer16 ----
                        panel10.add(vSpacer16);
                    }
                    panel2.add(panel10);
                }
                contentPanel.add(panel2);
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(BorderFactory.createEmptyBorder());
                // FlowLayout follows component orientation. With right-to-left orientation, the
                // first component added ends up rightmost.
                buttonBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                // Centre alignment with zero gaps keeps the two 140-pixel buttons and the 20-pixel
                // spacer as one centred 300-pixel group.
                buttonBar.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- btnCancel ----
                btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                btnCancel.setPreferredSize(new Dimension(140, 40));
                btnCancel.setMinimumSize(new Dimension(140, 40));
                btnCancel.setMaximumSize(new Dimension(140, 40));
                // btnCancel is added first, so under right-to-left orientation it appears on the
                // right and btnSave on the left. No action listener is attached to either button
                // here.
                buttonBar.add(btnCancel);

                //---- hSpacer1 ----
                hSpacer1.setPreferredSize(new Dimension(20, 10));
                hSpacer1.setMinimumSize(new Dimension(20, 12));
                hSpacer1.setMaximumSize(new Dimension(20, 32767));
                hSpacer1.setOpaque(false);
                buttonBar.add(hSpacer1);

                //---- btnSave ----
                btnSave.setText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c");
                btnSave.setPreferredSize(new Dimension(140, 40));
                btnSave.setMinimumSize(new Dimension(140, 40));
                btnSave.setMaximumSize(new Dimension(140, 40));
                buttonBar.add(btnSave);
            }
            // The button bar sits in the SOUTH region and so keeps its preferred height. The
            // CENTER content takes the rest of the height.
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog from preferred sizes while the credentials block is still hidden.
        // BoxLayout gives that block no size, so the initial layout matches the smaller state.
        pack();
        // Positioning runs after pack so that centring on the owner uses the final packed size.
        // With no owner, the dialog is centred on the screen.
        setLocationRelativeTo(getOwner());
    }

    @Getter
    private JPanel dialogPane;
    @Getter
    private JPanel contentPanel;
    @Getter
    private JPanel panel1;
    @Getter
    private JLabel lblTitle;
    /**
     * The vSpacer and hSpacer panels are created with a null layout and exist only to reserve
     * fixed gaps. They carry no content.
     */
    @Getter
    private JPanel vSpacer1;
    @Getter
    private JPanel panel2;
    @Getter
    private JPanel panel3;
    @Getter
    private JPanel panel18;
    @Getter
    private JLabel label15;
    @Getter
    private JPanel vSpacer18;
    @Getter
    private JPanel panel4;
    @Getter
    private JLabel label2;
    @Getter
    private JPanel hSpacer2;
    @Getter
    private JTextField tfServerName;
    @Getter
    private JPanel vSpacer2;
    @Getter
    private JPanel panel5;
    @Getter
    private JLabel label3;
    @Getter
    private JPanel hSpacer3;
    /**
     * Address input whose document is replaced in customModify with the digit-and-dot filter.
     * Reading it through getText returns only text that passed that filter.
     */
    @Getter
    private JTextField tfServerAddrerss;
    @Getter
    private JPanel vSpacer3;
    @Getter
    private JPanel panel20;
    @Getter
    private JLabel label18;
    @Getter
    private JPanel hSpacer13;
    /**
     * Holds "serverId" followed by the address text, and is kept up to date by the address field's
     * document listener.
     */
    @Getter
    private JTextField tfServerId;
    @Getter
    private JPanel vSpacer13;
    @Getter
    private JPanel panel6;
    @Getter
    private JLabel label4;
    @Getter
    private JPanel hSpacer4;
    /**
     * Its action events drive cbServerTypeActionPerformed. Selecting an entry from code with
     * setSelectedItem also shows or hides the credentials block and resizes the dialog.
     */
    @Getter
    private JComboBox<String> cbServerType;
    @Getter
    private JPanel vSpacer4;
    /**
     * Its visibility is the only layout state that changes after construction; the server type
     * handler switches it together with the dialog height.
     */
    @Getter
    private JPanel pnlServerCredentials;
    @Getter
    private JPanel panel19;
    @Getter
    private JLabel label16;
    @Getter
    private JPanel hSpacer15;
    @Getter
    private JTextField tfServerLogin;
    @Getter
    private JPanel vSpacer15;
    @Getter
    private JPanel pnlServerPassword;
    @Getter
    private JLabel label17;
    @Getter
    private JPanel hSpacer16;
    /**
     * Being a JPasswordField, its content is read with getPassword, which returns a char array
     * rather than a String.
     */
    @Getter
    private JPasswordField tfServerPassword;
    @Getter
    private JPanel vSpacer14;
    @Getter
    private JPanel panel7;
    @Getter
    private JLabel label5;
    @Getter
    private JPanel hSpacer5;
    /**
     * This field holds only digits, at most five when typed, because of the filter set in
     * customModify. It may be empty.
     */
    @Getter
    private JTextField tfServerPort;
    @Getter
    private JPanel vSpacer5;
    @Getter
    private JPanel panel8;
    @Getter
    private JLabel label6;
    @Getter
    private JPanel hSpacer6;
    /**
     * Plain two-entry selection with no behaviour attached here.
     */
    @Getter
    private JComboBox<String> cbServerDefaultState;
    @Getter
    private JPanel vSpacer7;
    @Getter
    private JPanel panel9;
    @Getter
    private JLabel label7;
    @Getter
    private JPanel hSpacer7;
    /**
     * This field holds only digits because of the filter set in customModify, and its length is
     * unlimited. It may be empty.
     */
    @Getter
    private JTextField tfServerProxy;
    @Getter
    private JPanel vSpacer17;
    @Getter
    private JPanel panel10;
    @Getter
    private JPanel panel16;
    @Getter
    private JLabel label13;
    @Getter
    private JPanel vSpacer12;
    @Getter
    private JPanel panel17;
    @Getter
    private JLabel label14;
    @Getter
    private JPanel hSpacer14;
    @Getter
    private JTextField tfExpertId;
    @Getter
    private JPanel vSpacer11;
    @Getter
    private JPanel panel11;
    @Getter
    private JLabel label8;
    @Getter
    private JPanel hSpacer8;
    @Getter
    private JTextField tfExpertLogin;
    @Getter
    private JPanel vSpacer6;
    @Getter
    private JPanel panel12;
    @Getter
    private JLabel label9;
    @Getter
    private JPanel hSpacer9;
    /**
     * Like tfServerPassword, its content is read with getPassword as a char array.
     */
    @Getter
    private JPasswordField tfExpertPassword;
    @Getter
    private JPanel vSpacer8;
    @Getter
    private JPanel panel13;
    @Getter
    private JLabel label10;
    @Getter
    private JPanel hSpacer10;
    @Getter
    private JTextField tfExpertDescription;
    @Getter
    private JPanel vSpacer9;
    @Getter
    private JPanel panel14;
    @Getter
    private JLabel label11;
    @Getter
    private JPanel hSpacer11;
    /**
     * This field holds only digits, at most 11 when typed, because of the filter set in
     * customModify. It may be empty.
     */
    @Getter
    private JTextField tfExpertPhone;
    @Getter
    private JPanel vSpacer10;
    @Getter
    private JPanel panel15;
    @Getter
    private JLabel label12;
    @Getter
    private JPanel hSpacer12;
    /**
     * The role selection, with nine entries and no behaviour attached in this class.
     */
    @Getter
    private JComboBox<String> cbExpertRole;
    @Getter
    private JPanel vSpacer16;
    @Getter
    private JPanel buttonBar;
    /**
     * Cancel button with no behaviour attached here. Code that uses the dialog reaches it through
     * this getter.
     */
    @Getter
    private JButton btnCancel;
    @Getter
    private JPanel hSpacer1;
    /**
     * A JBlueButton rather than a plain JButton. Like Cancel, it has no listener here, so saving
     * is handled entirely by whoever attaches one through this getter.
     */
    @Getter
    private JBlueButton btnSave;
}
