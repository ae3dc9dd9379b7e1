/*
 * Extends FlatLaf's root-pane UI with a title pane that exposes its close button and carries a
 * window's own close listeners across look-and-feel changes. uninstallUI stores every close-button
 * listener that FlatLaf itself did not add in a client property of the root pane. installUI,
 * running on the new UI after a theme switch, adds those listeners to the new close button. Only
 * listeners added to the button survive this way.
 */
package com.welvono.consultant.views.custom.uis;

import com.formdev.flatlaf.ui.FlatRootPaneUI;
import com.formdev.flatlaf.ui.FlatTitlePane;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;

/**
 * FlatLaf root pane whose title-bar close button is reachable, so windows can add their own
 * listeners to it. A look-and-feel change (the theme) builds a new title bar: the windows' own
 * listeners move to its close button.
 */
public class CustomFlatRootPaneUI extends FlatRootPaneUI {

    /**
     * Client-property key on the JRootPane; the array lives there from the old UI's uninstall
     * until the new UI's install.
     */
    private static final String CLOSE_LISTENERS = "CustomFlatRootPaneUI.closeListeners";

    /**
     * Swing calls this through the RootPaneUI default; each root pane gets its own instance
     * because the UI holds that pane's title pane.
     */
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatRootPaneUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Null when no CustomTitlePane was created; stored listeners are then left in the client
        // property untouched.
        JButton closeButton = getCloseButton();
        Object listeners = ((JRootPane) c).getClientProperty(CLOSE_LISTENERS);
        if (closeButton != null && listeners instanceof ActionListener[]) {
            for (ActionListener listener : (ActionListener[]) listeners) {
                closeButton.addActionListener(listener);
            }
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Keeps only listeners that were not on the button when the title pane was built, so
        // FlatLaf's own close handler isn't added a second time to the new button.
        if (titlePane instanceof CustomTitlePane) {
            List<ActionListener> own = ((CustomTitlePane) titlePane).ownListeners;
            ((JRootPane) c).putClientProperty(CLOSE_LISTENERS, Arrays.stream(getCloseButton().getActionListeners())
                    .filter(listener -> !own.contains(listener)).toArray(ActionListener[]::new));
        }
        super.uninstallUI(c);
    }

    @Override
    protected FlatTitlePane createTitlePane() {
        return new CustomTitlePane(rootPane);
    }

    public JButton getCloseButton() {
        return titlePane instanceof CustomTitlePane ? ((CustomTitlePane) titlePane).getCloseButton() : null;
    }

    private static class CustomTitlePane extends FlatTitlePane {
        // FlatLaf's own listeners of the close button, which a new title bar has again
        final List<ActionListener> ownListeners;

        CustomTitlePane(JRootPane rootPane) {
            super(rootPane);
            // Snapshot taken right after FlatTitlePane's constructor, before any window can add
            // its own listeners.
            ownListeners = Arrays.asList(closeButton.getActionListeners());
        }

        JButton getCloseButton() {
            return closeButton;
        }
    }
}
