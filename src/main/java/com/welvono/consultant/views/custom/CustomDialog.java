/*
 * Base for dialogs: modal and non-resizable, with platform decorations removed so the root pane
 * draws its own frame-style title bar, and with a BorderLayout content pane.
 */
package com.welvono.consultant.views.custom;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JRootPane;

public class CustomDialog extends JDialog {

    protected CustomDialog() {
        this(null);
    }

    protected CustomDialog(Window owner) {
        super(owner);
        setModal(true);
        setUndecorated(true);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());

        this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
    }
}
