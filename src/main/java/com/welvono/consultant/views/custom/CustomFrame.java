/*
 * Base frame that draws its own title bar through the root pane instead of platform decorations
 * and by default ignores close requests. Its window icon is set by rasterising icons/esn.svg when
 * that resource exists. getCloseButton reaches the title bar's close button only when the root
 * pane uses CustomFlatRootPaneUI.
 */
package com.welvono.consultant.views.custom;

import com.welvono.consultant.views.custom.uis.CustomFlatRootPaneUI;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class CustomFrame extends JFrame {

    protected CustomFrame() {
        super();

        setUndecorated(true);
        getContentPane().setLayout(new BorderLayout());

        this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

        // Close requests do nothing unless a window listener acts on them.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // The resource is looked up through the runtime class's loader, which for a subclass is
        // the subclass's own loader.
        if (this.getClass().getClassLoader().getResource("icons/esn.svg") != null) {
            URI uri = null;
            try {
                uri = Objects.requireNonNull(this.getClass().getClassLoader().getResource("icons/esn.svg")).toURI();
            } catch (URISyntaxException ignored) {
            }

            SVGIcon frameIcon = new SVGIcon();

            frameIcon.setSvgURI(uri);
            frameIcon.setAntiAlias(true);

            // The image is sized from the SVG's own width and height, and the icon is drawn once
            // into it.
            BufferedImage image = new BufferedImage(frameIcon.getIconWidth(), frameIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D newG = image.createGraphics();
            newG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            frameIcon.paintIcon(new JPanel(), newG, 0, 0);

            setIconImage(image);
        }
    }

    public JButton getCloseButton() {
        if (this.getRootPane().getUI() instanceof CustomFlatRootPaneUI) {
            return ((CustomFlatRootPaneUI) getRootPane().getUI()).getCloseButton();
        }
        // Returns null when any other root pane UI is installed, so callers must check before
        // using the result.
        return null;
    }
}
