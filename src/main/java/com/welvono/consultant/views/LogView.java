/*
 * Builds the login window: login and password fields stacked in a four-row grid, Enter and Cancel
 * buttons beneath, and a fixed size. A controller reaches the fields and buttons through the
 * Lombok getters. The title-bar close is routed to Cancel, so the controller's Cancel listener
 * handles both ways of leaving.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

/**
 * Billing login window. Closing it from the title bar acts as the Cancel button, so whoever waits
 * for Enter or Cancel is always released.
 */
@Getter
public class LogView extends CustomFrame {
    private final JTextField tfLogin = new JTextField(20);
    private final JPasswordField tfPassword = new JPasswordField(20);
    private final JButton btnEnter = new JBlueButton();
    private final JButton btnCancel = new JButton("Отмена");

    public LogView() {
        // Four rows in one column (label, field, label, field) with 4-pixel vertical gaps.
        JPanel fields = new JPanel(new GridLayout(4, 1, 0, 4));
        fields.setBorder(new EmptyBorder(24, 40, 8, 40));
        fields.add(label("Логин"));
        fields.add(tfLogin);
        fields.add(label("Пароль"));
        fields.add(tfPassword);

        btnEnter.setText("Войти");
        btnEnter.setPreferredSize(new Dimension(120, 36));
        btnCancel.setPreferredSize(new Dimension(120, 36));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 16));
        buttons.add(btnEnter);
        buttons.add(btnCancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // doClick fires btnCancel's action listeners as a real press would, so a close
                // from the title bar runs exactly the Cancel handling.
                btnCancel.doClick();
            }
        });
        pack();
        // Called after pack, so the frame is fixed at its packed size.
        setResizable(false);
        setLocationRelativeTo(null);
    }

    /**
     * Shared caption style for both field labels: the Roboto regular font in grey 666666.
     */
    private static JLabel label(String text) {
        JLabel label = new JLabel(text);
        label.setFont(StyleAndPalette.robotoPlane);
        label.setForeground(StyleAndPalette.white666666);
        return label;
    }
}
