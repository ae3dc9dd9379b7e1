/*
 * Checkbox whose look-and-feel icons are replaced by 24 by 24 images painted in code for normal,
 * rollover and pressed, selected, rollover-selected, disabled and disabled-selected states.
 * setIcons resolves the border, focus-border and background colours from the fields, falling back
 * to palette entries when a field is null. It then draws each state image, several of them layered
 * on an earlier one. setBackground and the two-colour setIcons store their values and redraw every
 * image, so the icons stay matched to the current colours.
 */
package com.welvono.consultant.views.custom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import static com.welvono.consultant.views.custom.StyleAndPalette.blue637FAD;
import static com.welvono.consultant.views.custom.StyleAndPalette.componentsPalette;
import static com.welvono.consultant.views.custom.StyleAndPalette.settingsPalette;
import static com.welvono.consultant.views.custom.StyleAndPalette.white9A9A9A;
import static com.welvono.consultant.views.custom.StyleAndPalette.whiteC3C3C3;
import static com.welvono.consultant.views.custom.StyleAndPalette.whiteEFEFEF;
import static com.welvono.consultant.views.custom.StyleAndPalette.whiteFFFFFF;

public class CustomJCheckBox extends JCheckBox {
    /**
     * Null means the palette default is used at drawing time.
     */
    private Color boxBorderColor = null;
    private Color boxFocusedBorderColor = null;
    /**
     * Background remembered so the square behind each icon matches the component, instead of the
     * palette background.
     */
    private Color back = null;

    public CustomJCheckBox() {
        setIcons();
    }

    /**
     * Every call redraws all six state images with the new colour painted behind the box.
     */
    @Override
    public void setBackground(Color back) {
        super.setBackground(back);
        this.back = back;
        setIcons();
    }

    public CustomJCheckBox(String text) {
        super(text);
    }

    public CustomJCheckBox(String text, Color boxBorderColor, Color boxFocusedBorderColor) {
        super(text);
        this.boxBorderColor = boxBorderColor;
        this.boxFocusedBorderColor = boxFocusedBorderColor;

        setIcons();
    }

    /**
     * Passing null for either colour reverts that colour to its palette default on this redraw.
     */
    public void setIcons(Color boxBorderColor, Color boxFocusedBorderColor) {
        this.boxBorderColor = boxBorderColor;
        this.boxFocusedBorderColor = boxFocusedBorderColor;
        setIcons();
    }

    public void setIcons() {
        final Color boxBorderColor;

        if (this.boxBorderColor != null) {
            boxBorderColor = this.boxBorderColor;
        } else {
            boxBorderColor = componentsPalette.get("CheckBox.border");
        }

        final Color boxFocusedBorderColor;

        if (this.boxFocusedBorderColor != null) {
            boxFocusedBorderColor = this.boxFocusedBorderColor;
        } else {
            boxFocusedBorderColor = componentsPalette.get("CheckBox.rolloverBorder");
        }

        final Color back;
        if (this.back != null) {
            back = this.back;
        } else {
            back = settingsPalette.get("background");
        }

        // Normal state: fills the whole 24 by 24 square with the background, draws a white 18 by
        // 18 rounded box at (2, 2), then a 2-pixel border around it at (1, 1) with size 20.
        final BufferedImage normalImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D normalGraphics = normalImage.createGraphics();
        normalGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        normalGraphics.setStroke(new BasicStroke(2));
        normalGraphics.setPaint(back);
        normalGraphics.fillRect(0, 0, 24, 24);
        normalGraphics.setPaint(whiteFFFFFF);
        normalGraphics.fillRoundRect(2, 2, 18, 18, 6, 6);
        normalGraphics.setPaint(boxBorderColor);
        normalGraphics.drawRoundRect(1, 1, 20, 20, 6, 6);
        super.setIcon(new ImageIcon(normalImage));

        // Rollover state: a copy of the normal image with an inner ring in the focus colour at
        // alpha 150 (about 59 percent opacity) and a solid outer ring; the same image also serves
        // as the pressed icon.
        final BufferedImage rolloverImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D rolloverGraphics = rolloverImage.createGraphics();
        rolloverGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        rolloverGraphics.setStroke(new BasicStroke(2));
        rolloverGraphics.drawImage(normalImage, 0, 0, null);
        rolloverGraphics.setPaint(new Color(boxFocusedBorderColor.getRed(), boxFocusedBorderColor.getGreen(),
                boxFocusedBorderColor.getBlue(), 150));
        rolloverGraphics.drawRoundRect(2, 2, 18, 18, 6, 6);
        rolloverGraphics.setPaint(boxFocusedBorderColor);
        rolloverGraphics.drawRoundRect(1, 1, 20, 20, 6, 6);
        ImageIcon rolloverIcon = new ImageIcon(rolloverImage);
        super.setRolloverIcon(rolloverIcon);
        super.setPressedIcon(rolloverIcon);

        final BufferedImage selectedImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D selectedGraphics = selectedImage.createGraphics();
        selectedGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        selectedGraphics.drawImage(normalImage, 0, 0, null);
        selectedGraphics.setPaint(blue637FAD);
        selectedGraphics.setStroke(new BasicStroke(2));
        // Check mark from (6, 11) down to (10, 16) and up to (17, 6), drawn with a 2-pixel stroke.
        selectedGraphics.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        super.setSelectedIcon(new ImageIcon(selectedImage));

        final BufferedImage rolloverSelectedImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D rolloverSelectedGraphics = rolloverSelectedImage.createGraphics();
        rolloverSelectedGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Built from the rollover image rather than the normal one, so hovering over a checked box
        // shows both the focus rings and the check.
        rolloverSelectedGraphics.drawImage(rolloverImage, 0, 0, null);
        rolloverSelectedGraphics.setPaint(blue637FAD);
        rolloverSelectedGraphics.setStroke(new BasicStroke(2));
        rolloverSelectedGraphics.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);

        super.setRolloverSelectedIcon(new ImageIcon(rolloverSelectedImage));

        final BufferedImage disabledImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D disabledGraphics = disabledImage.createGraphics();
        disabledGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The disabled image is drawn from scratch, not from the normal image: a light grey box
        // filled at (1, 1) with size 20, and a grey border.
        disabledGraphics.setPaint(back);
        disabledGraphics.fillRect(0, 0, 24, 24);
        disabledGraphics.setPaint(whiteEFEFEF);
        disabledGraphics.fillRoundRect(1, 1, 20, 20, 6, 6);
        disabledGraphics.setStroke(new BasicStroke(2));
        disabledGraphics.setPaint(whiteC3C3C3);
        disabledGraphics.drawRoundRect(1, 1, 20, 20, 6, 6);
        super.setDisabledIcon(new ImageIcon(disabledImage));

        final BufferedImage disabledSelectedImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D disabledSelectedGraphics = disabledSelectedImage.createGraphics();
        disabledSelectedGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Disabled-selected state: the disabled image plus the same check mark in a darker grey
        // instead of blue.
        disabledSelectedGraphics.drawImage(disabledImage, 0, 0, null);
        disabledSelectedGraphics.setPaint(white9A9A9A);
        disabledSelectedGraphics.setStroke(new BasicStroke(2));
        disabledSelectedGraphics.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);

        super.setDisabledSelectedIcon(new ImageIcon(disabledSelectedImage));
    }
}
