/*
 * Radio button whose normal and selected icons are painted as concentric circles. Each icon has a
 * 16-pixel disc in the ring colour, topped by a 14-pixel disc in the parent's background that
 * leaves a 1-pixel ring. The selected icon adds an 8-pixel blue dot in the middle.
 */
package com.welvono.consultant.views.custom.uis;

import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Radio button drawing its own round box: a grey ring, a blue ring with a blue dot when selected.
 */
public class CustomJRadioButton extends JRadioButton {
    private static final int SIZE = 16;

    public CustomJRadioButton() {
        setIcon(new RadioIcon(false));
        setSelectedIcon(new RadioIcon(true));
        setRolloverSelectedIcon(new RadioIcon(true));
    }

    private static class RadioIcon implements Icon {
        private final boolean selected;

        RadioIcon(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy of the graphics so the hint and colours don't leak into the rest of
            // the button's painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(selected ? StyleAndPalette.blue637FAD : StyleAndPalette.whiteC3C3C3);
            g2.fillOval(x, y, SIZE, SIZE);
            // The inner disc is painted in the parent's background to cut out the ring; white is
            // used when the button has no parent.
            g2.setColor(c.getParent() != null ? c.getParent().getBackground() : StyleAndPalette.whiteFFFFFF);
            g2.fillOval(x + 1, y + 1, SIZE - 2, SIZE - 2);
            if (selected) {
                g2.setColor(StyleAndPalette.blue637FAD);
                // An offset of 4 and a size of 16 − 8 = 8 keep the dot centred, since 4 + 8 + 4 =
                // 16.
                g2.fillOval(x + 4, y + 4, SIZE - 8, SIZE - 8);
            }
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    }
}
