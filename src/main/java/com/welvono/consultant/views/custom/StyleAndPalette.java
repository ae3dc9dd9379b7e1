/*
 * Holds the application's shared fonts, fixed colours and four mutable palette maps, and switches
 * the FlatLaf theme. The static initialiser fills the palettes with light values, so they are
 * usable before any theme call. setLightTheme and setDarkTheme refill the same map instances
 * before installing the look and feel, so code reading the maps at paint time sees the new colours
 * after FlatLaf's updateUI. setUiManagerDefaults must run before windows are built for the custom
 * root-pane and scroll-bar UIs to be picked up.
 */
package com.welvono.consultant.views.custom;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.welvono.consultant.views.custom.uis.CustomFlatRootPaneUI;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Fonts, named colours and the four palettes (settings, archive, components, base frame) of the
 * light and the dark theme. The named colours keep their RGB in either theme; the palettes change.
 */
public class StyleAndPalette {

    /**
     * Loaded during class initialisation; a missing or unreadable font file falls back to a
     * logical font named Roboto.
     */
    public static Font robotoPlane = loadFont("Roboto-Regular", Font.PLAIN, 13f);
    public static Font robotoMedium = loadFont("Roboto-Medium", Font.PLAIN, 13f);
    public static Font robotoBold = loadFont("Roboto-Bold", Font.BOLD, 13f);

    public static Color white666666 = new Color(0x666666);
    public static Color black333333 = new Color(0x333333);
    public static Color black484848 = new Color(0x484848);
    public static Color white9A9A9A = new Color(0x9A9A9A);
    public static Color whiteC3C3C3 = new Color(0xC3C3C3);
    public static Color whiteEFEFEF = new Color(0xEFEFEF);
    public static Color whiteFFFFFF = new Color(0xFFFFFF);
    public static Color blue637FAD = new Color(0x637FAD);
    public static Color blue476591 = new Color(0x476591);
    public static Color blue2B4C76 = new Color(0x2B4C76);
    public static Color redEC5C5C = new Color(0xEC5C5C);
    public static Color orangeDC7E49 = new Color(0xDC7E49);
    public static Color orangeF9F1EA = new Color(0xF9F1EA);
    /**
     * Alpha 0 makes this colour fully transparent, whatever the RGB values are.
     */
    public static Color transparent = new Color(0, 0, 0, 0);

    /**
     * final fixes only the map references; the entries are replaced on every theme switch, so a
     * colour cached from a map goes stale.
     */
    public static final Map<String, Color> settingsPalette = new HashMap<>();
    public static final Map<String, Color> archivePalette = new HashMap<>();
    public static final Map<String, Color> componentsPalette = new HashMap<>();
    public static final Map<String, Color> baseFramePalette = new HashMap<>();

    static {
        fillPalettes(false);
    }

    /**
     * Reads /fonts/<name>.ttf from the classpath and derives the requested size. The style
     * argument is used only in the fallback; a loaded font keeps the face of its file, so the bold
     * file supplies the bold. Any failure is swallowed, and AWT substitutes a default face when no
     * font named Roboto is installed.
     */
    private static Font loadFont(String name, int style, float size) {
        try (InputStream in = StyleAndPalette.class.getResourceAsStream("/fonts/" + name + ".ttf")) {
            if (in != null) {
                return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(size);
            }
        } catch (Exception ignored) {
        }
        // The float size is truncated for the Font constructor: 13f becomes 13 points.
        return new Font("Roboto", style, (int) size);
    }

    /**
     * Overwrites the entries in place, so both branches must set the same keys; otherwise a value
     * from the other theme would stay behind.
     */
    private static void fillPalettes(boolean dark) {
        settingsPalette.put("background", new Color(dark ? 0x2B2B2B : 0xFFFFFF));
        settingsPalette.put("Menu.background", new Color(dark ? 0x323232 : 0xF5F6F8));
        settingsPalette.put("Menu.button.backgroundSelected", new Color(dark ? 0x8C9DB8 : 0xE3E8F0));
        settingsPalette.put("Menu.button.foreground", new Color(dark ? 0xDDDDDD : 0x333333));

        archivePalette.put("background", new Color(dark ? 0x2B2B2B : 0xFFFFFF));
        archivePalette.put("foreground", new Color(dark ? 0xDDDDDD : 0x333333));
        archivePalette.put("grid", new Color(dark ? 0x3F3F3F : 0xE4E4E4));
        archivePalette.put("Navigations.pageButtons.background", new Color(dark ? 0x3C3C3C : 0xEDEDED));
        archivePalette.put("Navigations.pageButtons.foreground", new Color(dark ? 0xBBBBBB : 0x666666));

        componentsPalette.put("Table.selectedBackground", new Color(dark ? 0x3C4A5E : 0xDCE4F0));
        componentsPalette.put("Button.pressedBackground", new Color(dark ? 0x4A4A4A : 0xE0E0E0));
        componentsPalette.put("CheckBox.border", new Color(dark ? 0x6B6B6B : 0xC3C3C3));
        // The rollover border uses the same fixed blue in both themes.
        componentsPalette.put("CheckBox.rolloverBorder", blue637FAD);

        baseFramePalette.put("background", new Color(dark ? 0x2B2B2B : 0xFFFFFF));
    }

    public static void setLightTheme() {
        fillPalettes(false);
        // The anonymous subclass reports window-decoration support, so FlatLaf draws its own title
        // bar. Without it, CustomFlatRootPaneUI has no title pane and getCloseButton returns null.
        setTheme(new FlatLightLaf() {
            @Override
            public boolean getSupportsWindowDecorations() {
                return true;
            }
        });
    }

    public static void setDarkTheme() {
        fillPalettes(true);
        setTheme(new FlatDarkLaf() {
            @Override
            public boolean getSupportsWindowDecorations() {
                return true;
            }
        });
    }

    private static void setTheme(FlatLaf laf) {
        // setup installs the look and feel; updateUI then refreshes the component trees of all
        // open windows, so the switch shows at once.
        FlatLaf.setup(laf);
        FlatLaf.updateUI();
    }

    /**
     * Installs the project's root-pane UI (title bar with a reachable close button) and scroll-bar
     * UI as defaults, and the Roboto font. Developer defaults
     * survive later look-and-feel changes.
     */
    public static void setUiManagerDefaults() {
        // These keys map UI class IDs to class names; Swing calls each class's static createUI for
        // every new root pane and scroll bar.
        UIManager.put("RootPaneUI", CustomFlatRootPaneUI.class.getName());
        UIManager.put("ScrollBarUI", CustomFlatScrollBarUI.class.getName());
        UIManager.put("defaultFont", robotoPlane);
    }
}
