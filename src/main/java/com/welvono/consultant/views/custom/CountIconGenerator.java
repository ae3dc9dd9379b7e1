/*
 * Renders an icon image with an optional count badge from the SVG resource icons/esn2.svg, using
 * SVG Salamander. On the first call, the resource URI and a single SVGIcon are cached in static
 * fields that every caller shares. Each call loads a fresh SVGUniverse. For a positive count it
 * shows the rect element, sizes the rect and positions the text by count range, and appends the
 * number. The result is painted into a new ARGB image of the icon's size.
 */
package com.welvono.consultant.views.custom;

import com.kitfox.svg.SVGException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.Text;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountIconGenerator {

    private static final Logger logger = LoggerFactory.getLogger(CountIconGenerator.class);

    private static URI iconUri = null;
    private static SVGIcon frameIcon = null;

    public static Image getCountIcon(int newSessionsCount) {
        if (iconUri == null) {
            // A missing resource returns a 1 by 1 transparent image instead of throwing; iconUri
            // stays null, so the lookup is retried on the next call.
            if (CountIconGenerator.class.getClassLoader().getResource("icons/esn2.svg") == null) {
                return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            }
            try {
                iconUri = Objects.requireNonNull(CountIconGenerator.class.getClassLoader().getResource("icons/esn2.svg")).toURI();
            } catch (URISyntaxException e) {
                logger.error(e.getMessage(), e);
                return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            }
        }

        if (frameIcon == null) {
            // Built once; later calls only swap the universe it renders from.
            frameIcon = new SVGIcon();
            frameIcon.setSvgURI(iconUri);
            frameIcon.setAntiAlias(true);
        }

        try {
            if (newSessionsCount > 0) {
                // A fresh universe per call means each call edits an unmodified copy of the file,
                // so digits and layout from an earlier count are not carried over.
                SVGUniverse svgUniverse = new SVGUniverse();
                svgUniverse.loadSVG(iconUri.toURL());
                svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("visibility", AnimationElement.AT_XML,
                        "visible");
                // Three tiers: counts 1 to 10 use a 20-wide rect at x 12; counts 11 to 99 use a
                // 24-wide rect at x 8; counts of 100 and up use a 30-wide rect at x 2. For
                // example, 42 falls in the middle tier.
                if (newSessionsCount < 11) {
                    svgUniverse.getDiagram(iconUri).getElement("text").setAttribute("x", AnimationElement.AT_XML, "17.3");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("x", AnimationElement.AT_XML, "12");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("width", AnimationElement.AT_XML, "20");
                } else if (newSessionsCount < 100) {
                    svgUniverse.getDiagram(iconUri).getElement("text").setAttribute("x", AnimationElement.AT_XML, "11");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("x", AnimationElement.AT_XML, "8");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("width", AnimationElement.AT_XML, "24");
                } else {
                    svgUniverse.getDiagram(iconUri).getElement("text").setAttribute("x", AnimationElement.AT_XML, "3.5");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("x", AnimationElement.AT_XML, "2");
                    svgUniverse.getDiagram(iconUri).getElement("rect").setAttribute("width", AnimationElement.AT_XML, "30");
                }

                Text text = (Text) svgUniverse.getDiagram(iconUri).getElement("text");

                // The shown text is capped at "999", so a count of 1500 renders as 999 in the
                // widest tier.
                if (newSessionsCount < 1000) {
                    text.appendText(String.valueOf(newSessionsCount));
                } else {
                    text.appendText("999");
                }
                // Rebuilding from the root applies the changed attributes and appended text to the
                // render tree before painting.
                svgUniverse.getDiagram(iconUri).getRoot().build();

                frameIcon.setSvgUniverse(svgUniverse);

            } else {
                // A count of zero or less reloads the file unchanged, so the rect keeps whatever
                // visibility the file itself declares.
                SVGUniverse svgUniverse = new SVGUniverse();
                svgUniverse.loadSVG(iconUri.toURL());

                frameIcon.setSvgUniverse(svgUniverse);
            }
        } catch (SVGException | IOException e) {
            // After an error, the method still paints frameIcon in its current state, so the
            // caller always receives an image.
            logger.error(e.getMessage(), e);
        }

        BufferedImage image = new BufferedImage(frameIcon.getIconWidth(), frameIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D newG = image.createGraphics();
        newG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The new JPanel serves only as the component argument that paintIcon requires.
        frameIcon.paintIcon(new JPanel(), newG, 0, 0);
        return image;
    }
}
