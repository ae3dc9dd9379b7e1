/*
 * Draws a rotating 210-degree blue arc as a busy indicator. Making the panel visible starts a
 * Swing Timer that fires every 55 ms. Each tick advances phase and repaints. paintComponent draws
 * only while that timer runs, so the panel is blank once it is hidden and the timer stops.
 */
package com.welvono.consultant.views.custom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class CircleAnimatedPanel extends JPanel implements ActionListener {

    private Timer timer;

    /**
     * phase cycles through 0 to 10; line is both the stroke width and the inset from each edge.
     */
    private int phase = 0;
    private int line = 5;

    public CircleAnimatedPanel() {
        this.setOpaque(false);
        super.setSize(new Dimension(210, 210));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        phase++;
        phase = phase % 11;
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {

        if (timer != null && timer.isRunning()) {

            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Shrinking by twice the stroke width (line << 1 = 10) and offsetting by line keeps
            // the thick stroke inside the panel bounds.
            int height = this.getSize().height - (line << 1);
            int width = this.getSize().width - (line << 1);
            g2.setPaint(new Color(0x2187ff));
            g2.setStroke(new BasicStroke(
                    line, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            // Start angle by phase: phases 0 to 7 step down 45 degrees each (360, 315, … 45);
            // phase 8 stays at 45; phase 9 gives 45 − 20 = 25; phase 10 gives 5; then phase 0
            // jumps back to 360.
            graphics.drawArc(line, line, width, height,
                    360 - 45 * Math.min(phase, 7) - Math.max(0, 20 *
                            ((phase - 8) % 8)), 210);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            // Created lazily once and reused across later show and hide cycles.
            if (timer == null) {
                timer = new Timer(55, this);
            }
            timer.start();
        } else if (timer != null) {
            timer.stop();
        }
    }
}
