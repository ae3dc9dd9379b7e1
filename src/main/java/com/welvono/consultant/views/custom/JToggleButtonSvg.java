/*
 * Builds a toggle button whose normal, selected, pressed and disabled icons are SVG files loaded
 * from the classpath, drawn over a rounded background chosen from the model state. setIconPath and
 * setSelectedIconPath load the icons as given; setSelectedIconColor and setEnabled(false) load a
 * separate copy of the SVG and change the stroke or fill of the element whose id equals the file
 * name. Both read the stored paths at call time, so the paths must be set before the color is set
 * or the button is disabled. paintComponent fills the background and then lets the superclass
 * paint the icon and text on top.
 */
package com.welvono.consultant.views.custom;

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
import java.util.Objects;

import javax.swing.JToggleButton;

public class JToggleButtonSvg extends JToggleButton {
    /**
     * Path of the normal icon relative to the classpath root, as passed to
     * ClassLoader.getResource; it is also the source of the faded disabled icon.
     */
    private String iconPath;
    private String selectedIconPath;
    private int radius = 0;
    private Color selectedIconColor = Color.red;
    /**
     * When null, paintComponent fills no background at all and only the superclass painting
     * remains.
     */
    private Color selectedBackground = Color.gray;
    /**
     * Null pressed or rollover colors fall back to derived shades of selectedBackground in
     * paintComponent.
     */
    private Color pressedBackground = null;
    private Color rolloverBackground = null;

    public JToggleButtonSvg() {

    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public int getRadius()
    {
        return radius;
    }

    public Color getSelectedIconColor()
    {
        return selectedIconColor;
    }

    public Color getSelectedBackground()
    {
        return selectedBackground;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    /**
     * The recolored icon is built from selectedIconPath when one is set, otherwise from iconPath;
     * if the chosen resource is missing, only the stored color changes.
     */
    public void setSelectedIconColor(Color selectedIconColor)
    {
        this.selectedIconColor = selectedIconColor;
        URI SVGfile = null;
        String fileName = null;
        if (selectedIconPath != null) {
            if (getClass().getClassLoader().getResource(selectedIconPath) != null) {
                try {
                    SVGfile = Objects.requireNonNull(getClass().getClassLoader().getResource(selectedIconPath)).toURI();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // the SVG element id is expected to match the file name without extension
                fileName = selectedIconPath.split("/")[selectedIconPath.split("/").length - 1].split("\\.")[0];
            }
        } else if (iconPath != null) {
            if (getClass().getClassLoader().getResource(iconPath) != null) {
                try {
                    SVGfile = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // The element id comes from the last path segment up to its first dot, e.g.
                // "icons/home.svg" gives "home".
                fileName = iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0];
            }
        }
        if (SVGfile != null && fileName != null) {
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI(SVGfile);
            icon.setAntiAlias(true);
            try {
                // A new SVGUniverse per icon means the attribute change affects only this icon's
                // diagram, not diagrams loaded for the same URI by the plain icons.
                icon.setSvgUniverse(new SVGUniverse());
                // An element with a stroke is recolored by its stroke, otherwise by its fill. The
                // color is written as lowercase hex, e.g. red 255, green 0, blue 0 gives
                // "#ff0000".
                if (icon.getSvgUniverse().getDiagram(SVGfile).getElement(fileName).getPresAbsolute("stroke") != null) {
                    icon.getSvgUniverse().getDiagram(SVGfile).getElement(fileName).setAttribute("stroke", AnimationElement.AT_XML, String.format("#%02x%02x%02x",selectedIconColor.getRed(),selectedIconColor.getGreen(),selectedIconColor.getBlue()));
                } else {
                    icon.getSvgUniverse().getDiagram(SVGfile).getElement(fileName).setAttribute("fill", AnimationElement.AT_XML, String.format("#%02x%02x%02x",selectedIconColor.getRed(),selectedIconColor.getGreen(),selectedIconColor.getBlue()));
                }
            } catch (SVGException e) {
                e.printStackTrace();
            }
            // The recolored icon replaces whatever setSelectedIconPath set for both the selected
            // and pressed states.
            setSelectedIcon(icon);
            setPressedIcon(icon);
        }
    }

    public void setSelectedBackground(Color selectedBackground)
    {
        this.selectedBackground = selectedBackground;
    }

    /**
     * Loads the SVG unchanged. A later setSelectedIconColor call replaces these icons with a
     * recolored copy, and setting the path again replaces the recolored icons.
     */
    public void setSelectedIconPath(String selectedIconPath)
    {
        this.selectedIconPath = selectedIconPath;
        if (getClass().getClassLoader().getResource(selectedIconPath) != null) {
            URI SVGfile = null;
            try {
                SVGfile = Objects.requireNonNull(getClass().getClassLoader().getResource(selectedIconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI(SVGfile);
            icon.setAntiAlias(true);
            setSelectedIcon(icon);
            setPressedIcon(icon);
        }
    }

    public void setIconPath(String iconPath)
    {
        this.iconPath = iconPath;
        if (getClass().getClassLoader().getResource(iconPath) != null) {
            URI SVGfile = null;
            try {
                SVGfile = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI(SVGfile);
            icon.setAntiAlias(true);
            setIcon(
                    icon
            );
        }
    }

    public void setPressedBackground(Color pressedBackground)
    {
        this.pressedBackground = pressedBackground;
    }

    public void setRolloverBackground(Color rolloverBackground)
    {
        this.rolloverBackground = rolloverBackground;
    }

    /**
     * Order of the tests decides the color: rollover without a press wins over selected, selected
     * without a press wins over pressed or armed, and only an idle button uses the component
     * background.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (selectedBackground != null) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (getModel().isRollover() && !getModel().isPressed()) {
                if (rolloverBackground != null) {
                    g2.setColor(rolloverBackground);
                } else {
                    g2.setColor(selectedBackground);
                }
            } else if (getModel().isSelected() && !getModel().isPressed()) {
                g2.setColor(selectedBackground);
            } else if (getModel().isPressed() || getModel().isArmed()) {
                if (pressedBackground != null) {
                    g2.setColor(pressedBackground);
                } else {
                    // lighten the selected background when no pressed color is set
                    g2.setColor(new Color(Math.min(selectedBackground.getRed() + 20, 255),
                            Math.min(selectedBackground.getGreen() + 20, 255),
                            Math.min(selectedBackground.getBlue() + 20, 255)));
                }
            } else {
                g2.setColor(getBackground());
            }
            // The fill spans the whole component; radius 0 gives a plain rectangle.
            // super.paintComponent runs afterwards so the icon and text are drawn on top of this
            // fill.
            g2.fillRoundRect(0, 0, getSize().width, getSize().height, radius, radius);
        }
        super.paintComponent(g);
    }

    @Override
    public void setEnabled(boolean b) {
        // The disabled icon is built once, on the first disable while none is set; a later change
        // of iconPath does not rebuild it.
        if (!b && getDisabledIcon() == null && iconPath != null
                && getClass().getClassLoader().getResource(iconPath) != null) {
            URI SVGfile = null;
            try {
                SVGfile = Objects.requireNonNull(getClass().getClassLoader().getResource(iconPath)).toURI();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI(SVGfile);
            icon.setAntiAlias(true);
            try {
                icon.setSvgUniverse(new SVGUniverse());
                // Same element id rule as in setSelectedIconColor. addAttribute sets
                // stroke-opacity or fill-opacity to 0.3 so the disabled icon shows faded.
                if (icon.getSvgUniverse().getDiagram(SVGfile).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).getPresAbsolute("stroke") != null) {
                    icon.getSvgUniverse().getDiagram(SVGfile).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).addAttribute("stroke-opacity", AnimationElement.AT_XML, "0.3");
                } else {
                    icon.getSvgUniverse().getDiagram(SVGfile).getElement(iconPath.split("/")[iconPath.split("/").length - 1].split("\\.")[0]).addAttribute("fill-opacity", AnimationElement.AT_XML, "0.3");
                }
            } catch (SVGException e) {
                e.printStackTrace();
            }
            setDisabledIcon(icon);
        }
        // The icon is in place before the superclass switches state, so the first disabled repaint
        // already uses it.
        super.setEnabled(b);
    }
}
