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

/**
 * Check box that draws its own 24×24 icon for every state. It uses the given border colours, or
 * palette defaults when they are null.
 */
public class CustomJCheckBox extends JCheckBox {
    private Color boxBorderColor = null;
    private Color boxFocusedBorderColor = null;
    private Color back = null;

    public CustomJCheckBox() {
        setIcons();
    }

    /**
     * Icons are redrawn on every background change, because the area around the box is filled with
     * this colour.
     */
    @Override
    public void setBackground(Color back) {
        super.setBackground(back);
        this.back = back;
        setIcons();
    }

    /**
     * Unlike the other constructors, this one does not call setIcons itself.
     */
    public CustomJCheckBox(String text) {
        super(text);
    }

    public CustomJCheckBox(String text, Color boxBorderColor, Color boxFocusedBorderColor) {
        super(text);
        this.boxBorderColor = boxBorderColor;
        this.boxFocusedBorderColor = boxFocusedBorderColor;

        setIcons();
    }

    public void setIcons(Color boxBorderColor, Color boxFocusedBorderColor) {
        this.boxBorderColor = boxBorderColor;
        this.boxFocusedBorderColor = boxFocusedBorderColor;
        setIcons();
    }

    /**
     * The icons build on each other: normal is drawn under selected, rollover under
     * rollover-selected, and disabled under disabled-selected. That order must hold.
     */
    public void setIcons() {
        final BufferedImage normalImage;
        final BufferedImage tmpNormalImage;
        final Graphics2D g24;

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

        // The whole 24×24 is filled with the background so the corners outside the rounded box
        // blend in. The 2 px stroke centred on the 20×20 outline at (1,1) covers x 0–2 and 20–22,
        // framing the white 18×18 fill at (2,2).
        tmpNormalImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g24 = tmpNormalImage.createGraphics();
        g24.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g24.setStroke(new BasicStroke(2));
        g24.setPaint(back);
        g24.fillRect(0, 0, 24, 24);
        g24.setPaint(whiteFFFFFF);
        g24.fillRoundRect(2, 2, 18, 18, 6, 6);
        g24.setPaint(boxBorderColor);
        g24.drawRoundRect(1, 1, 20, 20, 6, 6);
        normalImage = tmpNormalImage;
        super.setIcon(new ImageIcon(normalImage));

        final BufferedImage rolloverImage;
        final BufferedImage tmpRolloverImage;
        final Graphics2D g22;

        tmpRolloverImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g22 = tmpRolloverImage.createGraphics();
        g22.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g22.setStroke(new BasicStroke(2));
        g22.drawImage(normalImage, 0, 0, null);
        // Rollover adds an inner ring at alpha 150 of 255, about 59% opaque, plus the
        // full-strength focused colour on the outer outline.
        g22.setPaint(new Color(boxFocusedBorderColor.getRed(), boxFocusedBorderColor.getGreen(),
                boxFocusedBorderColor.getBlue(), 150));
        g22.drawRoundRect(2, 2, 18, 18, 6, 6);
        g22.setPaint(boxFocusedBorderColor);
        g22.drawRoundRect(1, 1, 20, 20, 6, 6);
        rolloverImage = tmpRolloverImage;
        ImageIcon rolloverIcon = new ImageIcon(rolloverImage);
        super.setRolloverIcon(rolloverIcon);
        // Pressing shows the same icon as hovering.
        super.setPressedIcon(rolloverIcon);

        final BufferedImage selectedImage;
        final BufferedImage tmpSelectedImage;
        final Graphics2D g25;

        tmpSelectedImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g25 = tmpSelectedImage.createGraphics();
        g25.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g25.drawImage(normalImage, 0, 0, null);
        g25.setPaint(blue637FAD);
        g25.setStroke(new BasicStroke(2));
        // The check mark (6,11)→(10,16)→(17,6) is repeated in the selected, rollover-selected and
        // disabled-selected icons, so change all three together.
        g25.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        selectedImage = tmpSelectedImage;
        super.setSelectedIcon(new ImageIcon(selectedImage));

        final BufferedImage selectedImage2;
        final BufferedImage tmpSelectedImage2;
        final Graphics2D g23;

        tmpSelectedImage2 = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g23 = tmpSelectedImage2.createGraphics();
        g23.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Starting from the rollover image keeps the highlighted border when a checked box is
        // hovered.
        g23.drawImage(rolloverImage, 0, 0, null);
        g23.setPaint(blue637FAD);
        g23.setStroke(new BasicStroke(2));
        g23.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        selectedImage2 = tmpSelectedImage2;

        super.setRolloverSelectedIcon(new ImageIcon(selectedImage2));

        final BufferedImage disabledImage;
        final BufferedImage tmpDisabledImage;
        final Graphics2D g27;

        tmpDisabledImage = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g27 = tmpDisabledImage.createGraphics();
        g27.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Unlike the normal icon, the grey fill covers the full 20×20 under the border.
        g27.setPaint(back);
        g27.fillRect(0, 0, 24, 24);
        g27.setPaint(whiteEFEFEF);
        g27.fillRoundRect(1, 1, 20, 20, 6, 6);
        g27.setStroke(new BasicStroke(2));
        g27.setPaint(whiteC3C3C3);
        g27.drawRoundRect(1, 1, 20, 20, 6, 6);
        disabledImage = tmpDisabledImage;
        super.setDisabledIcon(new ImageIcon(disabledImage));

        final BufferedImage disabledImage2;
        final BufferedImage tmpDisabledImage2;
        final Graphics2D g28;

        tmpDisabledImage2 = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        g28 = tmpDisabledImage2.createGraphics();
        g28.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g28.drawImage(disabledImage, 0, 0, null);
        g28.setPaint(white9A9A9A);
        g28.setStroke(new BasicStroke(2));
        // The disabled check mark is grey rather than blue.
        g28.drawPolyline(new int[]{6, 10, 17}, new int[]{11, 16, 6}, 3);
        disabledImage2 = tmpDisabledImage2;

        super.setDisabledSelectedIcon(new ImageIcon(disabledImage2));
    }
}
