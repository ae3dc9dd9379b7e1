/*
 * Adds a small filled circle, drawn over the normal button painting, to a JButton when the marker
 * is switched on and a position is set.
 */
package com.welvono.consultant.views.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class JButtonWithMarker extends JButton{
  
  private Color markerColor = StyleAndPalette.redEC5C5C;
  private int markerDiameter = 5;
  /**
   * Top-left corner of the marker in the button's own coordinates; while it is null no marker is
   * drawn even with drawMarker on.
   */
  private Point position;
  private boolean drawMarker = false;
  
  public Color getMarkerColor() {
    return markerColor;
  }
  
  public void setMarkerColor(Color markerColor) {
    this.markerColor = markerColor;
    repaint();
  }
  
  public int getMarkerDiameter() {
    return markerDiameter;
  }
  
  /**
   * Unlike setMarkerColor, this setter and the two below do not repaint, so the change shows only
   * at the next repaint.
   */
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
  }
  
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (drawMarker && position != null) {
      Graphics2D g2d = (Graphics2D)g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setColor(markerColor);
      // Arc width and height equal to the diameter turn the rounded rectangle into a circle, e.g.
      // diameter 5 at (10, 4) fills a 5-pixel disc spanning x 10 to 15.
      g2d.fillRoundRect(position.x, position.y, markerDiameter, markerDiameter, markerDiameter, markerDiameter);
    }
  }
}
