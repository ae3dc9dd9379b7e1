/*
 * Builds a resizable Swing window with a top bar, a bottom bar and a centre area. The top bar
 * holds two tab toggles, a search field and three icon buttons. The centre is a `CardLayout` with
 * two cards: a read-only study table and a vertical stack of realtime panels. The bottom bar holds
 * a counter label and two archive buttons. The constructor runs `initComponents`, which calls
 * `createUIComponents` first for the custom-painted buttons, creates and lays out every component,
 * then packs the frame. It then runs `customModify`, which applies palette colours and installs
 * the table model, per-column renderers, widths and resize listeners. No action listeners are
 * attached to any button here; other code reaches the components, the table model, the card layout
 * and the tab list through the Lombok getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.objects.MeasurementType;
import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.JToggleButtonSvg;
import com.welvono.consultant.views.custom.JToggleButtonWithMarker;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.SvgJButton;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;
import com.kitfox.svg.SVGElementException;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import lombok.Getter;

public class StudyQueueView extends CustomFrame {

  /**
   * Order matters. `initComponents` must create every component before `customModify` styles them,
   * and `contentLayout` can only be read once `cardPanel` has its `CardLayout`.
   */
  public StudyQueueView() {
    initComponents();
    customModify();
    // The cast holds because `initComponents` gives `cardPanel` a `new CardLayout()`; replacing
    // that layout would make this line throw `ClassCastException`.
    contentLayout = (CardLayout) cardPanel.getLayout();
    setResizable(true);
    setAutoRequestFocus(false);
  }

  /**
   * Declared `final` but assigned in the constructor after the init calls. Any code run from
   * `initComponents` or `customModify` still sees it as `null`.
   */
  @Getter private final CardLayout contentLayout;
  /**
   * Assigned in `customModify`, not at declaration, so the getter returns `null` until the
   * constructor has finished.
   */
  @Getter private DefaultTableModel studyQueueTableModel;
  /**
   * Instance initializers run before the constructor body whatever their textual position. The
   * list therefore already exists when `getColoredTbt` appends to it during `initComponents`; it
   * ends up holding the study tab first, then the realtime tab.
   */
  @Getter private final List<JToggleButtonWithMarker> menus = new ArrayList<>();

  @Override
  public void setTitle(String title) {
    // Keeps only the text before the first opening parenthesis; for example "Queue (3)" becomes
    // "Queue " with its trailing space kept. A title without a parenthesis passes through
    // unchanged, and `title` must not be `null` because `contains` is called on it.
    if (title.contains("(")) {
      super.setTitle(title.substring(0, title.indexOf("(")));
    } else {
      super.setTitle(title);
    }
  }

  /** Custom modify components after init */
  @SuppressWarnings("unchecked")
  private void customModify() {
    // Goes through the overridden `setTitle` above, so any parenthesised suffix would be cut.
    setTitle("Входящие вызовы");
    // Sets placeholder hint text through a client property key that the FlatLaf look and feel
    // reads; other look and feels ignore the property.
    tfSearch.putClientProperty("JTextField.placeholderText", "Поиск...");
    dialogPane.setBackground(StyleAndPalette.settingsPalette.get("background"));
    pnlEmpty.setBackground(StyleAndPalette.settingsPalette.get("background"));
    lbl.setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
    lblConsultationFinishedCount.setFont(StyleAndPalette.robotoMedium.deriveFont(12f));

    realtimePanels.setBackground(StyleAndPalette.settingsPalette.get("background"));
    // The 6-pixel right gap in the viewport border keeps the realtime panels clear of the custom
    // scroll bar.
    scrollPane2.setViewportBorder(new EmptyBorder(0, 0, 0, 6));
    scrollPane2
        .getVerticalScrollBar()
        .setUI(
            new CustomFlatScrollBarUI(
                StyleAndPalette.settingsPalette.get("background"), StyleAndPalette.blue637FAD));
    scrollPane2.setBackground(StyleAndPalette.settingsPalette.get("background"));
    // This fixed 15-pixel right border replaces the empty border set in `initComponents`. Unlike
    // the study `scrollPane`, it is never adjusted when the scroll bar appears.
    scrollPane2.setBorder(new EmptyBorder(0, 0, 0, 15));

    // Every cell reports non-editable, so double-clicking a row never opens an editor; rows can
    // only be changed through the model's own methods.
    studyQueueTableModel =
        new DefaultTableModel() {
          @Override
          public boolean isCellEditable(int row, int column) {
            return false;
          }
        };
    // Ten columns are declared, but only indexes 0 to 7 get renderers, header renderers and widths
    // below. Columns 8 and 9 keep the table defaults.
    String[] columnNames = {
      "Сервер",
      "№ в сессии",
      "Источник",
      "Вызов",
      "№ на сервере",
      "Приоритет",
      "ЭКГ",
      "Дата регистрации",
      "ClientWorker",
      "Measurement"
    };
    studyQueueTableModel.setColumnIdentifiers(columnNames);

    // `setModel` rebuilds the table's columns from the identifiers above, so every `getColumn(i)`
    // call below must come after this line. A later `setColumnIdentifiers` call on this model
    // would rebuild the columns again and drop the renderers and widths set here.
    tableStudy.setModel(studyQueueTableModel);
    tableStudy.setBackground(StyleAndPalette.settingsPalette.get("background"));

    // Only the 36-pixel height matters here; the header width follows the table's column model.
    tableStudy.getTableHeader().setPreferredSize(new Dimension(0, 36));
    tableStudy.getTableHeader().setBorder(new EmptyBorder(0, 0, 0, 0));
    // The background is set before `super.installUI`, so the look and feel sees a non-UIResource
    // colour already installed and keeps it instead of overwriting it with its default.
    tableStudy
        .getTableHeader()
        .setUI(
            new BasicTableHeaderUI() {
              @Override
              public void installUI(JComponent component) {
                component.setBackground(StyleAndPalette.settingsPalette.get("background"));
                super.installUI(component);
              }
            });

    // Horizontal grid lines are off because each cell renderer below draws its own 1-pixel bottom
    // border in the grid colour.
    tableStudy.setShowHorizontalLines(false);
    tableStudy.setGridColor(StyleAndPalette.archivePalette.get("grid"));
    tableStudy.setSelectionBackground(StyleAndPalette.componentsPalette.get("Table.selectedBackground"));

    scrollPane.setBackground(StyleAndPalette.settingsPalette.get("background"));
    scrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 6));
    scrollPane
        .getVerticalScrollBar()
        .setUI(
            new CustomFlatScrollBarUI(
                StyleAndPalette.settingsPalette.get("background"), StyleAndPalette.blue637FAD));
    // The right border toggles with scroll bar visibility. It is 0 while the bar is shown and 15
    // while hidden, matching the initial border from `initComponents`, so the table's right edge
    // stays at the same place either way.
    scrollPane
        .getVerticalScrollBar()
        .addComponentListener(
            new ComponentAdapter() {
              @Override
              public void componentShown(ComponentEvent e) {
                scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
              }

              @Override
              public void componentHidden(ComponentEvent e) {
                scrollPane.setBorder(new EmptyBorder(0, 0, 0, 15));
              }
            });

    // One renderer instance is shared by columns 1, 4 and 7. This works because the table asks for
    // one cell at a time and the state is reset on every call.
    DefaultTableCellRenderer centerRenderer =
        new DefaultTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(
              JTable table,
              Object value,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column) {
            // Passes `false` for `hasFocus` so the focused cell never gets the look and feel's
            // focus border; the border is replaced on the following lines anyway.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
            setForeground(StyleAndPalette.black333333);
            // A new bottom-only border is built on every call from the table's current grid
            // colour, so changing that colour later still shows up in the cell lines.
            setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
            setHorizontalAlignment(SwingConstants.CENTER);
            return this;
          }
        };

    // Shared by the text columns 2 and 3; identical to `centerRenderer` except for left alignment.
    DefaultTableCellRenderer leftRenderer =
        new DefaultTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(
              JTable table,
              Object value,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column) {
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
            setForeground(StyleAndPalette.black333333);
            setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
            setHorizontalAlignment(SwingConstants.LEFT);
            return this;
          }
        };

    // The first column adds a 10-pixel left inset inside the bottom line so its text aligns with
    // the header cell, whose renderer also uses a 10-pixel left inset.
    tableStudy.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
        setForeground(StyleAndPalette.black333333);
        setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()), new EmptyBorder(0, 10, 0, 0)));
        setHorizontalAlignment(SwingConstants.LEFT);
        return this;
      }
    });
    tableStudy.getColumnModel().getColumn(1).setCellRenderer(centerRenderer);
    tableStudy.getColumnModel().getColumn(2).setCellRenderer(leftRenderer);
    tableStudy.getColumnModel().getColumn(3).setCellRenderer(leftRenderer);
    tableStudy.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);

    // markers and colors

    URI uri = null;
    try {
      uri = Objects.requireNonNull(getClass().getClassLoader().getResource("icons/marker.svg")).toURI();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

    // Both icons load the same file but each gets its own `SVGUniverse`, so each holds its own
    // copy of the diagram and recolouring one leaves the other untouched.
    SVGIcon markerIconGreen = new SVGIcon();
    markerIconGreen.setSvgURI(uri);
    markerIconGreen.setAntiAlias(true);
    markerIconGreen.setSvgUniverse(new SVGUniverse());
    SVGIcon markerIconRed = new SVGIcon();
    markerIconRed.setSvgURI(uri);
    markerIconRed.setAntiAlias(true);
    markerIconRed.setSvgUniverse(new SVGUniverse());
    try {
      // Expects the SVG to contain an element with id "marker". `getRGB` includes an alpha byte of
      // 255, so the hex string always has eight digits; for example `0x02c366` gives "ff02c366",
      // and `substring(2)` leaves "02c366", giving the fill "#02c366".
      markerIconGreen.getSvgUniverse().getDiagram(uri).getElement("marker")
        .setAttribute("fill", AnimationElement.AT_XML, '#' + Integer.toHexString(new Color(0x02c366).getRGB()).substring(2));
      markerIconRed.getSvgUniverse().getDiagram(uri).getElement("marker")
        .setAttribute("fill", AnimationElement.AT_XML, '#' + Integer.toHexString(new Color(0xec5c5c).getRGB()).substring(2));
    } catch (SVGElementException e) {
      e.printStackTrace();
    }
    // Priority column: the cell value must be non-null because `equals` is called on it.
    tableStudy.getColumnModel().getColumn(5).setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
        setForeground(StyleAndPalette.black333333);
        // Compares against an autoboxed `Integer` 3. Only an `Integer` equal to 3 gets the red
        // marker and the first label; any other value, including a `Long` 3 or a `String` "3",
        // falls to the green marker and the second label.
        if (value.equals(3)) {
          setValue("высокий");
          setIcon(markerIconRed);
        } else {
          setValue("плановый");
          setIcon(markerIconGreen);
        }
        setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
        setHorizontalAlignment(SwingConstants.LEFT);
        return this;
      }
    });

    // Measurement column: maps the four known `MeasurementType` constants to display labels. Any
    // other non-null value gets the fallback label, and a `null` cell value would throw because
    // `equals` is called on it.
    tableStudy.getColumnModel().getColumn(6).setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        setFont(StyleAndPalette.robotoPlane.deriveFont(12f));
        setForeground(StyleAndPalette.black333333);
        if (value.equals(MeasurementType.STANDARD)) {
          setValue("Стандартная");
        } else if(value.equals(MeasurementType.HOLTER)) {
          setValue("Холтер");
        } else if(value.equals(MeasurementType.BLOOD_PRESSURE)) {
          setValue("АД");
        } else if(value.equals(MeasurementType.HOLTER_BLOOD_PRESSURE)) {
          setValue("Холтер + АД");
        } else {
          setValue("Неизвестный тип");
        }
        setBorder(new MatteBorder(0, 0, 1, 0, table.getGridColor()));
        setHorizontalAlignment(SwingConstants.LEFT);
        return this;
      }
    });

    // Column 7 reuses the centred renderer and gets no special formatting, so it shows the
    // `toString` of whatever object the model holds.
    tableStudy.getColumnModel().getColumn(7).setCellRenderer(centerRenderer);

    // Header renderers use the bold 13-point font and a grey foreground with no border, unlike the
    // body cells, which have a bottom line.
    DefaultTableCellRenderer leftHeaderRenderer =
        new DefaultTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(
              JTable table,
              Object value,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column) {
            // Header renderers pass `hasFocus` through unchanged, unlike the body renderers, but
            // then replace the border, so no focus border shows.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setFont(StyleAndPalette.robotoBold.deriveFont(13f));
            setForeground(StyleAndPalette.white9A9A9A);
            setHorizontalAlignment(SwingConstants.LEFT);
            setBorder(new EmptyBorder(0, 0, 0, 0));
            return this;
          }
        };
    DefaultTableCellRenderer centerHeaderRenderer =
        new DefaultTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(
              JTable table,
              Object value,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setFont(StyleAndPalette.robotoBold.deriveFont(13f));
            setForeground(StyleAndPalette.white9A9A9A);
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(new EmptyBorder(0, 0, 0, 0));
            return this;
          }
        };

    // Column 0's header renderer adds the same 10-pixel left inset as its body cells.
    tableStudy.getColumnModel().getColumn(0).setHeaderRenderer(new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setFont(StyleAndPalette.robotoBold.deriveFont(13f));
        setForeground(StyleAndPalette.white9A9A9A);
        setHorizontalAlignment(SwingConstants.LEFT);
        setBorder(new EmptyBorder(0, 10, 0, 0));
        return this;
      }
    });
    tableStudy.getColumnModel().getColumn(1).setHeaderRenderer(centerHeaderRenderer);
    tableStudy.getColumnModel().getColumn(2).setHeaderRenderer(leftHeaderRenderer);
    tableStudy.getColumnModel().getColumn(3).setHeaderRenderer(leftHeaderRenderer);
    tableStudy.getColumnModel().getColumn(4).setHeaderRenderer(centerHeaderRenderer);
    tableStudy.getColumnModel().getColumn(5).setHeaderRenderer(leftHeaderRenderer);
    tableStudy.getColumnModel().getColumn(6).setHeaderRenderer(leftHeaderRenderer);
    tableStudy.getColumnModel().getColumn(7).setHeaderRenderer(centerHeaderRenderer);

    // Fixed min and max widths cover columns 0, 1 and 4 to 7. The text columns 2 and 3 are sized
    // by the frame's resize listener below.
    tableStudy.getColumnModel().getColumn(0).setMaxWidth(110);
    tableStudy.getColumnModel().getColumn(0).setMinWidth(80);
    tableStudy.getColumnModel().getColumn(1).setMaxWidth(120);
    tableStudy.getColumnModel().getColumn(1).setMinWidth(92);
    tableStudy.getColumnModel().getColumn(4).setMaxWidth(150);
    tableStudy.getColumnModel().getColumn(4).setMinWidth(98);
    tableStudy.getColumnModel().getColumn(5).setMaxWidth(160);
    tableStudy.getColumnModel().getColumn(5).setMinWidth(100);
    tableStudy.getColumnModel().getColumn(6).setMaxWidth(140);
    tableStudy.getColumnModel().getColumn(6).setMinWidth(78);
    tableStudy.getColumnModel().getColumn(7).setMinWidth(120);
    tableStudy.getColumnModel().getColumn(7).setMaxWidth(140);

    // On each frame resize, columns 2 and 3 get the same maximum and preferred width, computed
    // from the frame width (not the table width).
    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Takes the larger of 17 percent of the width and half of what exceeds 820 pixels. At 1000
        // pixels that is max(170, 90) = 170; at 1600 it is max(272, 390) = 390. The second term
        // wins above roughly 1242 pixels.
        int width =
            Math.max(
                (int)(e.getComponent().getSize().width * 0.17),
                (e.getComponent().getSize().width - 820) / 2);
        StudyQueueView.this.tableStudy.getColumnModel().getColumn(2).setMaxWidth(width);
        StudyQueueView.this.tableStudy.getColumnModel().getColumn(2).setPreferredWidth(width);
        StudyQueueView.this.tableStudy.getColumnModel().getColumn(3).setMaxWidth(width);
        StudyQueueView.this.tableStudy.getColumnModel().getColumn(3).setPreferredWidth(width);
      }
    });

    // The header is wrapped in a non-opaque `BorderLayout` panel and set as the scroll pane's
    // column header view, so the header fills the width and the area around it shows the parent
    // background.
    JPanel headerPanel = new JPanel(new BorderLayout());
    headerPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    headerPanel.add(tableStudy.getTableHeader(), BorderLayout.CENTER);
    headerPanel.setOpaque(false);
    scrollPane.setColumnHeaderView(headerPanel);

    // Selected and pressed states share one background colour; the icon switches between grey and
    // dark.
    btnSettings.setSelectedBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    btnSettings.setPressedBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    btnSettings.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
    btnSettings.setIconColor(StyleAndPalette.white9A9A9A);
    btnSettings.setSelectedIconColor(StyleAndPalette.black484848);

    btnServers.setSelectedBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    btnServers.setPressedBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    btnServers.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
    btnServers.setIconColor(StyleAndPalette.white9A9A9A);
    btnServers.setSelectedIconColor(StyleAndPalette.black484848);

    panel2.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
    // The mute toggle uses the menu background when selected, so only rollover and press show the
    // highlight colour.
    tbtMute.setRolloverBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    tbtMute.setPressedBackground(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
    tbtMute.setSelectedBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
    tbtMute.setBackground(StyleAndPalette.settingsPalette.get("Menu.background"));
  }

  /**
   * Called first in `initComponents`, so these three fields hold their custom-painted instances
   * before the layout code configures them and adds them to containers.
   */
  private void createUIComponents() {
    btnDelete = getSpecButton();
    tbtStudyQueueTab = getColoredTbt("Очередь исследований");
    tbtRealtimeQueueTab = getColoredTbt("Контроль РВ");
  }

  /**
   * Builds a tab toggle that paints its own background, registers it in `menus` and returns it.
   * The same string becomes the button text and the component name.
   */
  private JToggleButtonWithMarker getColoredTbt(String name) {
    JToggleButtonWithMarker tab =
        new JToggleButtonWithMarker(name) {
          private final Font medium = StyleAndPalette.robotoMedium.deriveFont(16f);
          private final Font plane = StyleAndPalette.robotoPlane.deriveFont(16f);
          @Override
          protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // Pressed, selected and hovered states all get the highlight colour and the medium
            // font; otherwise the tab gets the menu colour and the plain font.
            if (getModel().isPressed() || getModel().isSelected() || getModel().isRollover()) {
              g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.button.backgroundSelected"));
              // Compares by identity against the cached font so `setFont` runs only when the font
              // actually changes. Calling it on every paint would keep triggering revalidation and
              // repaint from inside painting.
              if(super.getFont()!=medium) {
                super.setFont(medium);
              }
            } else {
              g2.setPaint(StyleAndPalette.settingsPalette.get("Menu.background"));
              if(super.getFont()!=plane) {
                super.setFont(plane);
              }
            }
            // Fills the full bounds first, then `super.paintComponent` draws the text and marker
            // on top; content area filling is off, so the look and feel does not paint over this
            // fill.
            g2.fillRect(0, 0, getSize().width, getSize().height);
            super.paintComponent(g);
          }
        };
    tab.setContentAreaFilled(false);
    tab.setName(name);
    tab.setForeground(StyleAndPalette.black333333);
    menus.add(tab);
    return tab;
  }

  /**
   * Builds a plain button that paints its own background per state; used as the row menu's delete
   * item.
   */
  private JButton getSpecButton() {
    return new JButton() {
      @Override
      protected void paintComponent(Graphics g) {
        // Paints on a copy of the graphics context so the antialiasing hint is not left on the `g`
        // later passed to `super.paintComponent`; the copy is disposed after the fill.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (getModel().isRollover() && !getModel().isPressed()) {
          g2d.setPaint(StyleAndPalette.componentsPalette.get("Table.selectedBackground"));
        } else if (getModel().isPressed()) {
          // The pressed colour is the selection colour with each channel lowered by 15 and clamped
          // at 0. For example, (200, 220, 240) becomes (185, 205, 225), and a channel of 10
          // becomes 0.
          g2d.setPaint(
              new Color(
                  Math.max(0, StyleAndPalette.componentsPalette.get("Table.selectedBackground").getRed() - 15),
                  Math.max(0, StyleAndPalette.componentsPalette.get("Table.selectedBackground").getGreen() - 15),
                  Math.max(0, StyleAndPalette.componentsPalette.get("Table.selectedBackground").getBlue() - 15)));
        } else {
          g2d.setPaint(StyleAndPalette.whiteFFFFFF);
        }
        // The fill is inset 3 pixels on each side, so a 250-pixel button shows a 244-pixel-wide
        // coloured area.
        g2d.fillRect(3, 0, getSize().width - 6, getSize().height);
        g2d.dispose();
        super.paintComponent(g);
      }
    };
  }

  /**
   * Creates every component, sets sizes, borders and layouts, assembles the containers, then packs
   * and centres the frame. Colours, fonts and table structure are applied afterwards by
   * `customModify`.
   */
  private void initComponents() {
    createUIComponents();

    dialogPane = new JPanel();
    contentPanel = new JPanel();
    panel2 = new JPanel();
    // The spacers are `JPanel`s with no layout manager.
    hSpacer9 = new JPanel(null);
    tfSearch = new JTextField();
    hSpacer1 = new JPanel(null);
    tbtMute = new JToggleButtonSvg();
    btnSettings = new SvgJButton();
    btnServers = new SvgJButton();
    cardPanel = new JPanel();
    scrollPane = new JScrollPane();
    tableStudy = new JTable();
    scrollPane2 = new JScrollPane();
    realtimePanels = new JPanel();
    pnlEmpty = new JPanel();
    label1 = new JLabel();
    buttonBar = new JPanel();
    panel1 = new JPanel();
    panel4 = new JPanel();
    lbl = new JLabel();
    lblConsultationFinishedCount = new JLabel();
    panel3 = new JPanel();
    btnArchive = new JBlueButton();
    hSpacer6 = new JPanel(null);
    btnArchiveHolter = new JBlueButton();
    tableMenu = new JPopupMenu();

    //======== this ========
    setMinimumSize(new Dimension(1000, 570));
    // The frame keeps a minimum size of 1000 by 570, so the top bar's fixed-width pieces always
    // fit.
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      // The 28-pixel bottom inset leaves space below the button bar.
      dialogPane.setBorder(new EmptyBorder(0, 0, 28, 0));
      dialogPane.setPreferredSize(new Dimension(1000, 580));
      dialogPane.setMinimumSize(new Dimension(1000, 193));
      dialogPane.setLayout(new BorderLayout());

      //======== contentPanel ========
      {
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BorderLayout());

        //======== panel2 ========
        {
          // Caps the top bar at 51 pixels high: the 50-pixel buttons plus the 1-pixel bottom line
          // of its matte border.
          panel2.setMaximumSize(new Dimension(1000000, 51));
          panel2.setMinimumSize(new Dimension(0, 51));
          panel2.setBorder(new CompoundBorder(
            new MatteBorder(0, 0, 1, 0, new Color(0x9a9a9a)),
            new EmptyBorder(0, 0, 0, 57)));
          panel2.setPreferredSize(new Dimension(640, 51));
          panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));

          //---- tbtStudyQueueTab ----
          tbtStudyQueueTab.setText("\u041e\u0447\u0435\u0440\u0435\u0434\u044c \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0439");
          tbtStudyQueueTab.setMaximumSize(new Dimension(280, 50));
          tbtStudyQueueTab.setMinimumSize(new Dimension(280, 50));
          tbtStudyQueueTab.setPreferredSize(new Dimension(280, 50));
          // The study tab starts selected, matching the card that `CardLayout` shows first,
          // because `scrollPane` is added to `cardPanel` first.
          tbtStudyQueueTab.setSelected(true);
          tbtStudyQueueTab.setPosition(new Point(232, 14));
          tbtStudyQueueTab.setBorder(null);
          panel2.add(tbtStudyQueueTab);

          //---- tbtRealtimeQueueTab ----
          tbtRealtimeQueueTab.setText("\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u0420\u0412");
          tbtRealtimeQueueTab.setMaximumSize(new Dimension(200, 50));
          tbtRealtimeQueueTab.setMinimumSize(new Dimension(200, 50));
          tbtRealtimeQueueTab.setPreferredSize(new Dimension(200, 50));
          tbtRealtimeQueueTab.setBorder(null);
          tbtRealtimeQueueTab.setPosition(new Point(152, 14));
          panel2.add(tbtRealtimeQueueTab);

          //---- hSpacer9 ----
          hSpacer9.setOpaque(false);
          // With no maximum size set, this spacer can grow without limit in the X-axis box, so it
          // absorbs the spare width and pushes the search field and icon buttons to the right.
          panel2.add(hSpacer9);

          //---- tfSearch ----
          tfSearch.setMaximumSize(new Dimension(220, 40));
          tfSearch.setMinimumSize(new Dimension(220, 40));
          tfSearch.setPreferredSize(new Dimension(220, 40));
          panel2.add(tfSearch);

          //---- hSpacer1 ----
          hSpacer1.setMaximumSize(new Dimension(10, 32767));
          // A fixed 10-pixel gap between the search field and the icon buttons.
          hSpacer1.setMinimumSize(new Dimension(10, 40));
          hSpacer1.setPreferredSize(new Dimension(10, 40));
          hSpacer1.setOpaque(false);
          panel2.add(hSpacer1);

          //---- tbtMute ----
          tbtMute.setMaximumSize(new Dimension(50, 50));
          tbtMute.setMinimumSize(new Dimension(50, 50));
          tbtMute.setPreferredSize(new Dimension(50, 50));
          tbtMute.setIconTextGap(0);
          // The toggle shows one icon path unselected and the other once selected.
          tbtMute.setIconPath("icons/alert_on.svg");
          tbtMute.setSelectedIconPath("icons/alert_off.svg");
          tbtMute.setBorder(null);
          tbtMute.setContentAreaFilled(false);
          panel2.add(tbtMute);

          //---- btnSettings ----
          btnSettings.setMaximumSize(new Dimension(50, 50));
          btnSettings.setMinimumSize(new Dimension(50, 50));
          btnSettings.setPreferredSize(new Dimension(50, 50));
          btnSettings.setIconTextGap(0);
          btnSettings.setIconPath("icons/settings.svg");
          btnSettings.setBorder(null);
          btnSettings.setContentAreaFilled(false);
          panel2.add(btnSettings);

          //---- btnServers ----
          btnServers.setMaximumSize(new Dimension(50, 50));
          btnServers.setMinimumSize(new Dimension(50, 50));
          btnServers.setPreferredSize(new Dimension(50, 50));
          btnServers.setIconTextGap(0);
          btnServers.setIconPath("icons/doctor.svg");
          btnServers.setBorder(null);
          btnServers.setContentAreaFilled(false);
          btnServers.setPosition(new Point(33, 11));
          btnServers.setDrawMarker(true);
          panel2.add(btnServers);
        }
        contentPanel.add(panel2, BorderLayout.PAGE_START);

        //======== cardPanel ========
        {
          // The 45-pixel left inset matches the button bar's left inset, so the table and the
          // bottom controls line up.
          cardPanel.setBorder(new EmptyBorder(20, 45, 0, 36));
          cardPanel.setOpaque(false);
          cardPanel.setLayout(new CardLayout());

          //======== scrollPane ========
          {
            // Starts with the 15-pixel right border that the scroll bar listener in `customModify`
            // uses for the hidden-bar state.
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 15));
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportBorder(null);
            scrollPane.setOpaque(false);

            //---- tableStudy ----
            tableStudy.setModel(new DefaultTableModel());
            // The font and foreground set here are overridden for every cell by the renderers
            // installed in `customModify`.
            tableStudy.setFont(new Font("Roboto", Font.PLAIN, 12));
            tableStudy.setForeground(new Color(0x333333));
            tableStudy.setRowHeight(35);
            tableStudy.setFillsViewportHeight(true);
            // Single selection means at most one row is selected at a time.
            tableStudy.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tableStudy.setShowVerticalLines(false);
            tableStudy.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setViewportView(tableStudy);
          }
          // The card key is the same escaped string as the text set on `tbtStudyQueueTab`, so the
          // card can be shown through `contentLayout` using that tab's text.
          cardPanel.add(scrollPane, "\u041e\u0447\u0435\u0440\u0435\u0434\u044c \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0439");

          //======== scrollPane2 ========
          {
            scrollPane2.setBorder(BorderFactory.createEmptyBorder());
            scrollPane2.setOpaque(false);
            scrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            //======== realtimePanels ========
            {
              realtimePanels.setBorder(null);
              // Realtime panels stack vertically. `pnlEmpty` with its centred label is the only
              // child added here.
              realtimePanels.setLayout(new BoxLayout(realtimePanels, BoxLayout.Y_AXIS));

              //======== pnlEmpty ========
              {
                pnlEmpty.setLayout(new BorderLayout());

                //---- label1 ----
                label1.setText("\u0412 \u043d\u0430\u0441\u0442\u043e\u044f\u0449\u0435\u0435 \u0432\u0440\u0435\u043c\u044f \u043d\u0435\u0442 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u0439 \u0432 \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u043c \u0432\u0440\u0435\u043c\u0435\u043d\u0438!");
                label1.setHorizontalAlignment(SwingConstants.CENTER);
                pnlEmpty.add(label1, BorderLayout.CENTER);
              }
              realtimePanels.add(pnlEmpty);
            }
            scrollPane2.setViewportView(realtimePanels);
          }
          // Like the first card, the key repeats the escaped text set on `tbtRealtimeQueueTab`.
          cardPanel.add(scrollPane2, "\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c \u0420\u0412");
        }
        contentPanel.add(cardPanel, BorderLayout.CENTER);
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);

      //======== buttonBar ========
      {
        // The 57-pixel right inset matches the top bar's right inset.
        buttonBar.setBorder(new EmptyBorder(15, 45, 0, 57));
        buttonBar.setOpaque(false);
        buttonBar.setLayout(new BorderLayout());

        //======== panel1 ========
        {
          panel1.setLayout(new BorderLayout());

          //======== panel4 ========
          {
            panel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

            //---- lbl ----
            lbl.setText("\u041e\u043f\u0438\u0441\u0430\u043d\u043e \u0437\u0430 \u0441\u0435\u0430\u043d\u0441:");
            panel4.add(lbl);

            //---- lblConsultationFinishedCount ----
            lblConsultationFinishedCount.setText("0");
            // The counter starts at "0" as a plain string; nothing in this class updates it.
            panel4.add(lblConsultationFinishedCount);
          }
          panel1.add(panel4, BorderLayout.SOUTH);
        }
        buttonBar.add(panel1, BorderLayout.WEST);

        //======== panel3 ========
        {
          panel3.setBorder(new EmptyBorder(15, 0, 0, 0));
          panel3.setOpaque(false);
          panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

          //---- btnArchive ----
          btnArchive.setText("\u0410\u0440\u0445\u0438\u0432");
          btnArchive.setPreferredSize(new Dimension(140, 40));
          btnArchive.setForeground(Color.white);
          btnArchive.setBackground(new Color(0x607ca9));
          btnArchive.setMaximumSize(new Dimension(140, 40));
          btnArchive.setMinimumSize(new Dimension(140, 40));
          panel3.add(btnArchive);

          //---- hSpacer6 ----
          hSpacer6.setPreferredSize(new Dimension(25, 10));
          hSpacer6.setMinimumSize(new Dimension(25, 12));
          hSpacer6.setMaximumSize(new Dimension(25, 32767));
          panel3.add(hSpacer6);

          //---- btnArchiveHolter ----
          btnArchiveHolter.setText("\u0410\u0440\u0445\u0438\u0432 \u0441\u0443\u0442\u043e\u0447\u043d\u044b\u0445 \u042d\u041a\u0413");
          btnArchiveHolter.setPreferredSize(new Dimension(200, 40));
          btnArchiveHolter.setForeground(Color.white);
          btnArchiveHolter.setBackground(new Color(0x607ca9));
          btnArchiveHolter.setMaximumSize(new Dimension(200, 40));
          btnArchiveHolter.setMinimumSize(new Dimension(200, 40));
          panel3.add(btnArchiveHolter);
        }
        buttonBar.add(panel3, BorderLayout.EAST);
      }
      dialogPane.add(buttonBar, BorderLayout.PAGE_END);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // `pack` sizes the frame from the preferred sizes, mainly the 1000 by 580 `dialogPane`, but
    // never below the minimum size set earlier.
    pack();
    // Centres on the owner; when `getOwner` returns `null`, the frame is centred on the screen.
    setLocationRelativeTo(getOwner());

    //---- btnDelete ----
    btnDelete.setText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
    // `btnDelete` is configured after `pack` because it is never part of the frame layout; it only
    // lives inside `tableMenu`.
    btnDelete.setHorizontalAlignment(SwingConstants.LEFT);
    btnDelete.setMargin(new Insets(0, 11, 0, 0));
    btnDelete.setFont(new Font("Roboto", Font.PLAIN, 12));
    btnDelete.setForeground(new Color(0x333333));
    btnDelete.setBackground(Color.white);
    btnDelete.setPreferredSize(new Dimension(250, 36));
    btnDelete.setMinimumSize(new Dimension(250, 36));
    btnDelete.setMaximumSize(new Dimension(250, 36));
    btnDelete.setBorderPainted(false);
    // Borders and content filling are off, so only the custom `paintComponent` from
    // `getSpecButton` draws its background.
    btnDelete.setContentAreaFilled(false);
    tableMenu.add(btnDelete);
  }

  /**
   * Lombok generates a public getter for each of these component fields, so other classes work
   * with the components directly.
   */
  @Getter private JPanel dialogPane;
  @Getter private JPanel contentPanel;
  @Getter private JPanel panel2;
  @Getter private JToggleButtonWithMarker tbtStudyQueueTab;
  @Getter private JToggleButtonWithMarker tbtRealtimeQueueTab;
  @Getter private JPanel hSpacer9;
  @Getter private JTextField tfSearch;
  @Getter private JPanel hSpacer1;
  @Getter private JToggleButtonSvg tbtMute;
  @Getter private SvgJButton btnSettings;
  @Getter private SvgJButton btnServers;
  @Getter private JPanel cardPanel;
  @Getter private JScrollPane scrollPane;
  @Getter private JTable tableStudy;
  @Getter private JScrollPane scrollPane2;
  @Getter private JPanel realtimePanels;
  @Getter private JPanel pnlEmpty;
  @Getter private JLabel label1;
  @Getter private JPanel buttonBar;
  @Getter private JPanel panel1;
  @Getter private JPanel panel4;
  @Getter private JLabel lbl;
  @Getter private JLabel lblConsultationFinishedCount;
  @Getter private JPanel panel3;
  @Getter private JBlueButton btnArchive;
  @Getter private JPanel hSpacer6;
  @Getter private JBlueButton btnArchiveHolter;
  @Getter private JPopupMenu tableMenu;
  @Getter private JButton btnDelete;

}
