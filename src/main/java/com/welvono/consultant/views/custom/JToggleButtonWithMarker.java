/*
 * Adds a small filled circle, drawn over the normal toggle button painting, to a JToggleButton
 * when the marker is switched on and a position is set; the marker itself does not depend on the
 * selection state.
 */
package com.welvono.consultant.views.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;

public class JToggleButtonWithMarker extends JToggleButton {

    private Color markerColor = StyleAndPalette.redEC5C5C;
    private int markerDiameter = 5;
    /**
     * Top-left corner of the marker in the button's own coordinates; null suppresses the marker
     * whatever drawMarker holds.
     */
    private Point position;
    private boolean drawMarker = false;

    public JToggleButtonWithMarker() {
    }

    public JToggleButtonWithMarker(String text) {
        super(text);
    }

    public Color getMarkerColor() {
        return markerColor;
    }

    /**
     * Unlike setDrawMarker, this setter and those for diameter and position do not repaint, so
     * their effect appears only at the next repaint.
     */
    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    public int getMarkerDiameter() {
        return markerDiameter;
    }

    public void setMarkerDiameter(int markerDiameter) {
        this.markerDiameter = markerDiameter;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean isDrawMarker() {
        return drawMarker;
    }

    public void setDrawMarker(boolean drawMarker) {
        this.drawMarker = drawMarker;
        // Repainting here lets the marker appear or vanish as soon as it is switched.
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (drawMarker && position != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(markerColor);
            // Equal arc width, arc height and size draw a circle, e.g. diameter 5 at (10, 4)
            // covers x 10 to 15 and y 4 to 9.
            g2d.fillRoundRect(position.x, position.y, markerDiameter, markerDiameter, markerDiameter, markerDiameter);
        }
    }
}
