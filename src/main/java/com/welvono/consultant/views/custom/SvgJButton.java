/*
 * Builds the button's icons from an SVG file on the classpath, optionally recolouring one element,
 * and paints its own rounded background beneath the standard button painting. setIconPath rebuilds
 * the normal icon with iconColor and the rollover and pressed icons with selectedIconColor.
 * Colours therefore take effect whether they are set before or after the path. Every icon gets its
 * own SVGUniverse, so recolouring one icon's diagram never alters another's.
 */
package com.welvono.consultant.views.custom;

import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Button with an SVG classpath icon that can be recoloured (the element whose id is the file base
 * name gets the colour on its stroke or fill, as in JToggleButtonSvg) and a background painted by
 * the button itself: hover, pressed or normal, with rounded corners.
 */
public class SvgJButton extends JButtonWithMarker {
    private String iconPath;
    private Color iconColor;
    private Color selectedIconColor;
    private Color selectedBackground;
    private Color pressedBackground;
    /**
     * Arc width and height of the rounded background; 0 gives square corners.
     */
    private int radius = 0;

    public SvgJButton() {
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
        SVGIcon icon = createIcon(iconColor);
        if (icon != null) {
            setIcon(icon);
        }
        // Rebuilds the rollover and pressed icons for the new path, using the colour already
        // stored.
        setSelectedIconColor(selectedIconColor);
    }

    public void setIconColor(Color iconColor) {
        this.iconColor = iconColor;
        SVGIcon icon = createIcon(iconColor);
        if (icon != null) {
            setIcon(icon);
        }
    }

    public void setSelectedIconColor(Color selectedIconColor) {
        this.selectedIconColor = selectedIconColor;
        // With a null colour no icon is built, so the previous rollover and pressed icons stay in
        // place.
        SVGIcon icon = selectedIconColor == null ? null : createIcon(selectedIconColor);
        if (icon != null) {
            setRolloverIcon(icon);
            setPressedIcon(icon);
        }
    }

    public void setSelectedBackground(Color selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setPressedBackground(Color pressedBackground) {
        this.pressedBackground = pressedBackground;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Returns the icon of iconPath recoloured in color (as is when color is null), or null if the resource is missing. */
    private SVGIcon createIcon(Color color) {
        // A null path or a resource that isn't found gives null, and the calling setter then keeps
        // the icon it had.
        URL url = iconPath == null ? null : getClass().getClassLoader().getResource(iconPath);
        if (url == null) {
            return null;
        }
        URI svgFile;
        try {
            svgFile = url.toURI();
        } catch (URISyntaxException e) {
            return null;
        }
        SVGIcon icon = new SVGIcon();
        icon.setSvgUniverse(new SVGUniverse());
        icon.setSvgURI(svgFile);
        icon.setAntiAlias(true);
        if (color != null) {
            // The element id is the file name without directories and without everything from its
            // first dot: "icons/close.svg" gives "close", and "a.b.svg" gives "a".
            String id = iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0];
            SVGElement element = icon.getSvgUniverse().getDiagram(svgFile).getElement(id);
            if (element != null) {
                // Writes the colour as lowercase #rrggbb with alpha dropped; for example,
                // Color(99, 127, 173) gives "#637fad".
                String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
                try {
                    // Recolours stroke when a stroke presentation value is found for the element;
                    // otherwise it recolours fill. The XML attribute is set when present and added
                    // when absent.
                    String attr = element.getPresAbsolute("stroke") != null ? "stroke" : "fill";
                    if (element.hasAttribute(attr, AnimationElement.AT_XML)) {
                        element.setAttribute(attr, AnimationElement.AT_XML, hex);
                    } else {
                        element.addAttribute(attr, AnimationElement.AT_XML, hex);
                    }
                } catch (SVGException e) {
                    // A failed recolour is only printed; the icon is still returned and drawn
                    // without the new colour.
                    e.printStackTrace();
                }
            }
        }
        return icon;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color back = getBackground();
        // Pressed takes precedence over rollover, since a held button is also rolled over. Without
        // a matching colour, the component's own background is painted.
        if ((getModel().isPressed() || getModel().isArmed()) && pressedBackground != null) {
            back = pressedBackground;
        } else if (getModel().isRollover() && selectedBackground != null) {
            back = selectedBackground;
        }
        if (back != null) {
            g2.setColor(back);
            // Fills the whole bounds before super.paintComponent draws the icon and text on top.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
        }
        super.paintComponent(g);
    }
}
