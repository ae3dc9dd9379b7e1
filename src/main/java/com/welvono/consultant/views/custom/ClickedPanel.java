/*
 * Panel that acts as a clickable surface by changing its background with mouse state. A mouse
 * listener records pressed and rollover flags and repaints. paintComponent then picks the
 * background from those flags, with pressed taking priority over rollover, and lets JPanel fill
 * it. The three colours default to palette values, and the setters can replace them. The icon is
 * only stored and exposed here.
 */
package com.welvono.consultant.views.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

import static com.welvono.consultant.views.custom.StyleAndPalette.componentsPalette;
import static com.welvono.consultant.views.custom.StyleAndPalette.settingsPalette;

public class ClickedPanel extends JPanel {
    @Getter
    @Setter
    private boolean isRollover = false;
    @Getter
    @Setter
    private boolean isPressed = false;

    @Getter
    @Setter
    private Color usualBackground = settingsPalette.get("background");
    /**
     * The pressed palette colour brightened by 3 per channel and capped at 255, e.g. (200, 200,
     * 254) becomes (203, 203, 255); the palette is read when each instance is created.
     */
    @Getter
    @Setter
    private Color rolloverBackground =
            new Color(
                    (Math.min(componentsPalette.get("Button.pressedBackground").getRed() + 3, 255)),
                    (Math.min(componentsPalette.get("Button.pressedBackground").getGreen() + 3, 255)),
                    (Math.min(componentsPalette.get("Button.pressedBackground").getBlue() + 3, 255)));
    /**
     * The same palette colour darkened by 10 per channel and floored at 0, e.g. (5, 120, 200)
     * becomes (0, 110, 190).
     */
    @Getter
    @Setter
    private Color pressedBackground =
            new Color(
                    (Math.max(componentsPalette.get("Button.pressedBackground").getRed() - 10, 0)),
                    (Math.max(componentsPalette.get("Button.pressedBackground").getGreen() - 10, 0)),
                    (Math.max(componentsPalette.get("Button.pressedBackground").getBlue() - 10, 0)));

    @Setter
    @Getter
    private Icon icon;

    public ClickedPanel() {
        super();

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                isPressed = true;
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                isPressed = false;
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                isRollover = true;
                // While the button is held, the pressed colour wins anyway, so entering or exiting
                // only updates the flag; the repaint on release then shows the correct rollover
                // state.
                if (!isPressed) {
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                isRollover = false;
                if (!isPressed) {
                    repaint();
                }
            }
        });
    }

    @Override
    protected void paintComponent(Graphics graphics) {

        // The colour is chosen at paint time, so changing any colour field takes effect on the
        // next repaint; super.paintComponent fills the panel with it when the panel is opaque.
        if (isPressed) {
            super.setBackground(pressedBackground);
        } else if (isRollover) {
            super.setBackground(rolloverBackground);
        } else {
            super.setBackground(usualBackground);
        }

        super.paintComponent(graphics);
    }
}
