/*
 * Builds a blue FlatLaf button with white Roboto Medium text and shades of blue for the normal,
 * hover, pressed, focused and disabled states. The constructor writes its colors into the global
 * UIManager button keys, installs a FlatButtonUI while they are in place, then writes the earlier
 * values back so other buttons keep the theme's colors. A custom border picks its color from the
 * button model each time it is painted.
 */
package com.welvono.consultant.views.custom;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;

import javax.swing.JButton;
import javax.swing.UIManager;

public class JBlueButton extends JButton{
  
  public JBlueButton() {
    setForeground(StyleAndPalette.whiteFFFFFF);
    setBackground(StyleAndPalette.blue637FAD);
    setFont(StyleAndPalette.robotoMedium.deriveFont(16f));
    
    // store current button colors, to restore them later
    final Color pressedBackground = UIManager.getColor("Button.pressedBackground");
    final Color hoverBackground   = UIManager.getColor("Button.hoverBackground");
    final Color background = UIManager.getColor("Button.background");
    final Color focusedBackground = UIManager.getColor("Button.focusedBackground");
    final Color disabledBackground = UIManager.getColor("Button.disabledBackground");

    // set custom button colors
    UIManager.put("Button.pressedBackground", StyleAndPalette.blue2B4C76);
    UIManager.put("Button.hoverBackground", StyleAndPalette.blue476591);
    UIManager.put("Button.background", StyleAndPalette.blue637FAD);
    UIManager.put("Button.focusedBackground", StyleAndPalette.blue637FAD);
    UIManager.put("Button.disabledBackground", StyleAndPalette.blue637FAD);
    // setUI installs the UI, which reads the button colors from UIManager at this moment, so it
    // must stay between the writes and the restore; moved after the restore, the button would get
    // the theme's colors.
    this.setUI(FlatButtonUI.createUI(this));
    
    // restore previous button colors
    UIManager.put("Button.pressedBackground", pressedBackground);
    UIManager.put("Button.hoverBackground", hoverBackground);
    UIManager.put("Button.background", background);
    UIManager.put("Button.focusedBackground", focusedBackground);
    UIManager.put("Button.disabledBackground", disabledBackground);
    
    // flat button border following the button state
    setBorder(new FlatButtonBorder() {
      @Override
      protected Paint getBorderColor(Component c) {
        Color color = null;
        // getModel() here is the enclosing button's model, not one taken from the parameter c.
        // Pressed or armed is tested before rollover, so holding the mouse on the button shows the
        // darkest blue rather than the hover shade.
        if (getModel().isPressed() || getModel().isArmed()) {
          color = StyleAndPalette.blue2B4C76;
        } else if (getModel().isRollover()) {
          color = StyleAndPalette.blue476591;
        } else {
          color = StyleAndPalette.blue637FAD;
        }
        return color;
      }
    });
  }
}
