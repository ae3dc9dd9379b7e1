/*
 * Builds a small always-on-top dialog, owned by another window, that lays out three items left to
 * right: a connection icon with a caption, a coloured count with a two-line caption above it, and
 * the text 05:00 with a two-line caption above it. The constructor first creates and lays out
 * every label and panel, then loads an SVG resource from the classpath into the icon label. All
 * texts are fixed values set at construction, and this class offers no method to change them
 * afterwards.
 */
package com.welvono.consultant.views;

import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Минимизированный вид
 *
 * @Property panel1 основная  @Property lblConnectionIcon иконка подключения @Property label1 статус лейбл
 * @Property panel2 внутреняя @Property label2 лейбл с числом новых сообщений @Property label3 статус сообщения
 * @Property panel3 внутреняя @Property label4 таймер обращения  @Property label5 статус обращений
 */
public class CollapsedView extends JDialog {
    /**
     * Outer panel that fills the content pane; every other component ends up inside it.
     */
    private JPanel panel1;
    private JLabel lblConnectionIcon;
    private JLabel label1;
    private JPanel panel2;
    private JLabel label2;
    private JLabel label3;
    private JPanel panel3;
    private JLabel label4;
    private JLabel label5;

    /**
     * Order matters: initComponents creates lblConnectionIcon, so customModify must run after it
     * or it would dereference a null field.
     */
    public CollapsedView(Window owner) {
        super(owner);
        initComponents();
        customModify();
    }

    /**
     * Resolves the classpath resource connection/green.svg to a URI and installs it as an SVGIcon
     * on lblConnectionIcon, with anti-aliasing and a fresh SVGUniverse of its own rather than a
     * shared one.
     */
    private void customModify() {
        URI svgFile = null;
        try {
            // If the resource is absent, getResource returns null and requireNonNull throws
            // NullPointerException out of the constructor; a URISyntaxException is only printed,
            // and svgFile stays null when passed to the icon.
            svgFile = Objects.requireNonNull(getClass().getClassLoader().getResource("connection/green.svg")).toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        SVGIcon icon = new SVGIcon();
        icon.setSvgURI(svgFile);
        icon.setAntiAlias(true);
        icon.setSvgUniverse(new SVGUniverse());
        lblConnectionIcon.setIcon(icon);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        lblConnectionIcon = new JLabel();
        label1 = new JLabel();
        panel2 = new JPanel();
        label2 = new JLabel();
        label3 = new JLabel();
        panel3 = new JPanel();
        label4 = new JLabel();
        label5 = new JLabel();

        //======== this ========
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // DISPOSE_ON_CLOSE releases the dialog when it is closed, so showing it again needs a new
        // instance; always-on-top keeps it above other windows.
        setAlwaysOnTop(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== panel1 ========
        {
            panel1.setBorder(new EmptyBorder(16, 16, 16, 16));
            // With zero gaps, all spacing comes from the borders: 16 px around the whole row, 8 px
            // before label1 and 20 px on each side of panel2.
            panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            //---- lblConnectionIcon ----
            lblConnectionIcon.setPreferredSize(new Dimension(10, 10));
            panel1.add(lblConnectionIcon);

            //---- label1 ----
            label1.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d");
            label1.setBorder(new EmptyBorder(0, 8, 0, 0));
            label1.setFont(new Font("Roboto", Font.PLAIN, 12));
            panel1.add(label1);

            //======== panel2 ========
            {
                panel2.setBorder(new EmptyBorder(0, 20, 0, 20));
                panel2.setLayout(new BorderLayout());

                //---- label2 ----
                label2.setText("5");
                // The 10 px top inset separates the number from the caption placed above it in
                // NORTH.
                label2.setBorder(new EmptyBorder(10, 0, 0, 0));
                label2.setFont(new Font("Roboto", Font.PLAIN, 18));
                label2.setHorizontalAlignment(SwingConstants.CENTER);
                // The count and its caption share this colour; the panel3 labels keep the default
                // foreground.
                label2.setForeground(new Color(0xfc3737));
                panel2.add(label2, BorderLayout.CENTER);

                //---- label3 ----
                label3.setText("<html><div style='text-align: center;'>\u043d\u043e\u0432\u044b\u0445<br>\u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439</div></html>");
                label3.setBorder(BorderFactory.createEmptyBorder());
                label3.setFont(new Font("Roboto", Font.PLAIN, 12));
                label3.setHorizontalAlignment(SwingConstants.CENTER);
                label3.setForeground(new Color(0xfc3737));
                panel2.add(label3, BorderLayout.NORTH);
            }
            panel1.add(panel2);

            //======== panel3 ========
            {
                panel3.setBorder(BorderFactory.createEmptyBorder());
                panel3.setLayout(new BorderLayout());

                //---- label4 ----
                label4.setText("05:00");
                label4.setBorder(new EmptyBorder(10, 0, 0, 0));
                label4.setFont(new Font("Roboto", Font.PLAIN, 18));
                label4.setHorizontalAlignment(SwingConstants.CENTER);
                panel3.add(label4, BorderLayout.CENTER);

                //---- label5 ----
                label5.setText("<html><div style='text-align: center;'>\u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0435 \u043a<br>\u0441\u0435\u0440\u0432\u0435\u0440\u0443 \u0447\u0435\u0440\u0435\u0437</div></html>");
                label5.setBorder(BorderFactory.createEmptyBorder());
                label5.setFont(new Font("Roboto", Font.PLAIN, 12));
                label5.setHorizontalAlignment(SwingConstants.CENTER);
                panel3.add(label5, BorderLayout.NORTH);
            }
            panel1.add(panel3);
        }
        contentPane.add(panel1, BorderLayout.CENTER);
        // pack must come before setLocationRelativeTo so the dialog is centred over its owner
        // using its final size; with a null owner Swing centres it on the screen.
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }
}
