/*
 * Drives the application's Swing views on the event dispatch thread under FlatLaf's light look,
 * with window decorations forced on. The tests check that the custom title-bar close button
 * reaches windowClosing listeners, also after a theme switch, and that closing LogView presses its
 * cancel button. They also check that the server form keeps a full address and port, that a
 * monitoring row shows its name, and that the count icon still comes back as an Image when its
 * resource is missing. Counters are written on the dispatch thread, and an empty invokeAndWait
 * runs before they are read.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CountIconGenerator;
import com.welvono.consultant.views.custom.PanelMonitoring;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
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

/** Runs under Xvfb: the title bar of every window and the views built here take the defaults set at start-up. */
class WindowBaseTest {

    /**
     * Runs once before all tests of the class, so every view built below sees this look and feel.
     */
    @BeforeAll
    static void lookAndFeel() {
        // The anonymous subclass answers true to getSupportsWindowDecorations, so FlatLaf treats
        // its own window decorations as available whatever desktop the tests run on.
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
        // Atomics because the lambdas run on the dispatch thread and may only capture effectively
        // final variables; they also make the counts visible to the test thread.
        AtomicInteger closing = new AtomicInteger();
        AtomicInteger clicked = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            ExpertsView view = new ExpertsView();
            JButton close = view.getCloseButton();
            assertNotNull(close);
            // Counting the button's own action events lets the test tell a click that never
            // happened from one that never reached windowClosing.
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
            // The button is looked up again after the switch; the assertions below still expect
            // the listener added to the earlier button and windowClosing to fire exactly once
            // each.
            view.getCloseButton().doClick();
            // The look and feel is shared by the whole class, so the light theme is restored for
            // the tests that follow.
            StyleAndPalette.setLightTheme();
            view.dispose();
        });
        // An empty task queued after the first one runs only after any events the click posted, so
        // both counters have settled when they are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, clicked.get());
        assertEquals(1, closing.get());
    }

    @Test
    void closingLogViewActsAsCancel() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            LogView view = new LogView();
            // Only the cancel button is observed, so the test passes exactly when the close
            // button's click ends up firing it.
            view.getBtnCancel().addActionListener(e -> cancelled.set(true));
            view.setVisible(true);
            view.getCloseButton().doClick();
            view.dispose();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(cancelled.get());
    }

    @Test
    void newServerFieldsTakeAFullAddressAndPort() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            NewServerView view = new NewServerView();
            // setText inserts the whole address at once, so any length limit shorter than a full
            // dotted IPv4 address would show up here.
            view.getTfServerAddrerss().setText("192.168.100.1");
            assertEquals("192.168.100.1", view.getTfServerAddrerss().getText());
            for (char digit : "50001".toCharArray()) {
                // replaceSelection goes through the document's insert path, as typed keys do, so
                // any input filter on the field sees each of the five digits separately.
                view.getTfServerPort().replaceSelection(String.valueOf(digit));
            }
            assertEquals("50001", view.getTfServerPort().getText());
            view.dispose();
        });
    }

    @Test
    void monitoringRowShowsTheNameItIsGiven() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PanelMonitoring row = new PanelMonitoring();
            // setName is the component's name property; the row must copy it into the text field
            // returned by getTxtFio.
            row.setName("Иванов Иван Иванович");
            assertEquals("Иванов Иван Иванович", row.getTxtFio().getText());
        });
    }

    @Test
    void countIconWithoutItsPictureIsAnEmptyImage() throws Exception {
        ClassLoader app = getClass().getClassLoader();
        // A child loader that hides every resource under icons/ and defines its own copy of a
        // class, so that copy's resource lookups go through this loader and find nothing.
        var withoutIcons = new ClassLoader(app) {
            @Override
            public URL getResource(String name) {
                return name.startsWith("icons/") ? null : super.getResource(name);
            }

            Class<?> copy(Class<?> type) throws IOException {
                // The class bytes are read through the parent loader and defined here, while
                // classes the copy refers to still come from the parent, because loading delegates
                // upward first.
                byte[] bytes = app.getResourceAsStream(type.getName().replace('.', '/') + ".class").readAllBytes();
                return defineClass(type.getName(), bytes, 0, bytes.length);
            }
        };
        // The copy is a different class from CountIconGenerator, so its static getCountIcon is
        // reached by reflection, with a null target and a count of 1.
        Object icon = withoutIcons.copy(CountIconGenerator.class).getMethod("getCountIcon", int.class).invoke(null, 1);
        // instanceof also fails on a null result, so both a missing image and a wrong type fail
        // the test.
        assertTrue(icon instanceof Image);
    }
}
