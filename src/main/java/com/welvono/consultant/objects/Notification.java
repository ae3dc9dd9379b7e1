/*
 * Shows a small always-on-top popup window drawn as a rounded rectangle on a transparent window.
 * The popup has a header row (logo, fixed text and a close button), a title line and a body line.
 * The constructor builds the whole layout. Showing it with setVisible(true) starts a one-shot
 * 10-second timer that disposes the window, and dispose stops that timer, so either the close
 * button or the timeout ends the popup.
 */
package com.welvono.consultant.objects;

import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class Notification extends JWindow {

    /**
     * Body-text label, exposed so callers can change the text after construction.
     */
    private final JLabel lblText;
    /**
     * Holds the header label with the logo and fixed text, not the label that shows the title
     * argument.
     */
    private final JLabel lblTitle;
    /**
     * Created on the first setVisible(true) and reused on later shows; null until then.
     */
    private Timer timer;

    public Notification(Image logo, String title, String text, Border border) {

        // A fully transparent window background lets the corners outside the panel's rounded
        // rectangle show through.
        setBackground(new Color(0, 0, 0, 0));
        setAlwaysOnTop(true);
        setPreferredSize(new Dimension(400, 140));
        setSize(getPreferredSize());

        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // Paints on a copy of the Graphics, so the paint change doesn't carry into
                // super.paintComponent.
                Graphics2D graphics = (Graphics2D) g.create();
                graphics.setPaint(StyleAndPalette.archivePalette.get("background"));
                // Inset 1 px on each side with 6 px arcs; the panel is non-opaque, so
                // super.paintComponent draws the children without clearing this fill.
                graphics.fillRoundRect(1, 1, getSize().width - 2, getSize().height - 2, 6, 6);
                graphics.dispose();
                super.paintComponent(g);
            }
        };
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        if(border != null) {
            panel.setBorder(border);
        }
        getContentPane().add(panel, BorderLayout.CENTER);

        SvgJButton closeButton = new SvgJButton();
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setPreferredSize(new Dimension(30, 35));
        // Sets no icon path when the SVG isn't on the classpath, so the button has no icon.
        if(getClass().getClassLoader().getResource("icons/winclose.svg") != null) {
            closeButton.setIconPath("icons/winclose.svg");
        }
        closeButton.setSelectedBackground(StyleAndPalette.archivePalette.get("Navigations.pageButtons.background"));
        // Darkens each channel by 10, e.g. (240, 240, 240) becomes (230, 230, 230); a channel
        // below 10 would go negative and the Color constructor would throw.
        closeButton.setPressedBackground(new Color(StyleAndPalette.archivePalette.get("Navigations.pageButtons.background").getRed() - 10,
                StyleAndPalette.archivePalette.get("Navigations.pageButtons.background").getGreen() - 10,
                StyleAndPalette.archivePalette.get("Navigations.pageButtons.background").getBlue() - 10));
        closeButton.setBackground(StyleAndPalette.archivePalette.get("background"));
        closeButton.setIconColor(StyleAndPalette.archivePalette.get("Navigations.pageButtons.foreground"));
        closeButton.addActionListener(event -> dispose());

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        northPanel.setOpaque(false);
        lblTitle = new JLabel("\u041c\u0438\u043e\u043a\u0430\u0440\u0434-12 \u041a\u043e\u043d\u0441\u0443\u043b\u044c\u0442\u0430\u043d\u0442",
                new ImageIcon(logo), JLabel.LEADING);
        lblTitle.setFont(StyleAndPalette.robotoMedium.deriveFont(16f));
        lblTitle.setIconTextGap(10);
        lblTitle.setForeground(StyleAndPalette.archivePalette.get("foreground"));
        northPanel.add(lblTitle);
        // Caps the header at 45 px high so the vertical BoxLayout doesn't stretch it.
        northPanel.setMaximumSize(new Dimension(400, 45));
        northPanel.setBorder(new EmptyBorder(0, 8, 0, 0));
        // In the horizontal BoxLayout this transparent filler takes the spare width and pushes the
        // close button to the right edge.
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        northPanel.add(filler);
        northPanel.add(closeButton);
        panel.add(northPanel);

        // This local shadows the field of the same name, so getLblTitle never returns this label.
        JLabel lblTitle = new JLabel(title);
        lblTitle.setForeground(StyleAndPalette.archivePalette.get("foreground"));
        lblTitle.setFont(StyleAndPalette.robotoMedium.deriveFont(15f));
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        // Capped at 30 px high; the uncapped text panel below takes the remaining height.
        titlePanel.setMaximumSize(new Dimension(400, 30));
        titlePanel.setOpaque(false);
        titlePanel.add(lblTitle);
        panel.add(titlePanel);

        lblText = new JLabel(text);
        lblText.setForeground(StyleAndPalette.archivePalette.get("foreground"));
        lblText.setFont(StyleAndPalette.robotoPlane);
        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        textPanel.setOpaque(false);
        textPanel.add(lblText);
        panel.add(textPanel);

        // Lays out the children; the window keeps the 400x140 preferred size set above.
        pack();
    }

    @Override
    public void setVisible(boolean isVisible) {
        if(isVisible) {
            toFront();
            if(timer == null) {
                // One-shot 10 000 ms timer; Swing runs its action on the event dispatch thread.
                timer = new Timer(10 * 1000, event -> {
                    dispose();
                });
                timer.setRepeats(false);
                timer.setInitialDelay(10 * 1000);
            }
            timer.start();
        }
        super.setVisible(isVisible);
    }

    /**
     * Stops the timer first, so closing with the button leaves no pending timer that would dispose
     * the window again.
     */
    @Override
    public void dispose() {
        // the timer exists only once the window has been shown
        if (timer != null) {
            timer.stop();
        }
        super.dispose();
    }

    public JLabel getLblText() {
        return lblText;
    }

    public JLabel getLblTitle() {
        return lblTitle;
    }
}
