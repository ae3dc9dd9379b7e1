/*
 * Scroll-bar UI with a fully rounded thumb and optional fixed track and thumb colours, applied
 * over FlatLaf's after its defaults load. The hover and pressed thumb shades are derived from the
 * thumb colour.
 */
package com.welvono.consultant.views.custom.uis;

import com.formdev.flatlaf.ui.FlatScrollBarUI;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Scroll bar with a track and a rounded thumb in given colours. Without colours (as the UIManager
 * default) it keeps the look and feel's colours until setTrack is called.
 */
public class CustomFlatScrollBarUI extends FlatScrollBarUI {
    private Color track;
    private Color thumb;

    public CustomFlatScrollBarUI(Color track, Color thumb) {
        this.track = track;
        this.thumb = thumb;
    }

    /**
     * Used through the ScrollBarUI default with both colours null, so only the rounded thumb
     * differs from FlatLaf.
     */
    public static ComponentUI createUI(JComponent c) {
        return new CustomFlatScrollBarUI(null, null);
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super so the look and feel's own arc doesn't replace it; a value far above the
        // bar width makes the thumb ends fully round.
        thumbArc = 999;
        if (track != null) {
            trackColor = track;
        }
        if (thumb != null) {
            thumbColor = thumb;
            hoverThumbColor = thumb.brighter();
            pressedThumbColor = thumb.darker();
        }
    }

    public void setTrack(Color track) {
        this.track = track;
        trackColor = track;
        // Repaints only once installed; before installUI the scrollbar field is null, and
        // installDefaults applies the stored track colour then.
        if (scrollbar != null) {
            scrollbar.repaint();
        }
    }
}
