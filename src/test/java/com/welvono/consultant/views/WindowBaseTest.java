package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import com.formdev.flatlaf.FlatLightLaf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs under Xvfb: the title bar of every window comes from the defaults set at start-up. */
class WindowBaseTest {

    @BeforeAll
    static void lookAndFeel() {
        FlatLightLaf.setup(new FlatLightLaf() {
            @Override
            public boolean getSupportsWindowDecorations() {
                return true;
            }
        });
        StyleAndPalette.setUiManagerDefaults();
    }

    @Test
    void closeButtonOfCustomFrameReachesWindowClosing() throws Exception {
        AtomicInteger closing = new AtomicInteger();
        AtomicInteger clicked = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            ExpertsView view = new ExpertsView();
            JButton close = view.getCloseButton();
            assertNotNull(close);
            close.addActionListener(e -> clicked.incrementAndGet());
            view.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closing.incrementAndGet();
                }
            });
            view.setVisible(true);
            // the theme switch of the settings window builds a new title bar: the listener goes with it
            StyleAndPalette.setDarkTheme();
            view.getCloseButton().doClick();
            StyleAndPalette.setLightTheme();
            view.dispose();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, clicked.get());
        assertEquals(1, closing.get());
    }

    @Test
    void closingLogViewActsAsCancel() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            LogView view = new LogView();
            view.getBtnCancel().addActionListener(e -> cancelled.set(true));
            view.setVisible(true);
            view.getCloseButton().doClick();
            view.dispose();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(cancelled.get());
    }
}
