package com.welvono.consultant.views.custom.uis;

import com.formdev.flatlaf.ui.FlatRootPaneUI;
import com.formdev.flatlaf.ui.FlatTitlePane;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

/**
 * FlatLaf root pane whose title-bar close button is reachable, so windows can add their own
 * listeners to it.
 */
public class CustomFlatRootPaneUI extends FlatRootPaneUI {

    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatRootPaneUI();
    }

    @Override
    protected FlatTitlePane createTitlePane() {
        return new CustomTitlePane(rootPane);
    }

    public JButton getCloseButton() {
        return titlePane instanceof CustomTitlePane ? ((CustomTitlePane) titlePane).getCloseButton() : null;
    }

    private static class CustomTitlePane extends FlatTitlePane {
        CustomTitlePane(JRootPane rootPane) {
            super(rootPane);
        }

        JButton getCloseButton() {
            return closeButton;
        }
    }
}
