/*
 * Builds the server selection window. The window shows a heading and a vertically scrolling list
 * container that starts empty. Below the list are a row holding btnConnect and btnCancel and a
 * right-aligned version label at the very bottom. initComponents lays out the tree and packs it,
 * and then the constructor sets the title and styles the vertical scroll bar and lblVersion from
 * StyleAndPalette. Lombok getters expose every component, so callers fill pnlSelectServer with
 * entries, set the version text and attach button behavior.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

@Getter
public class ServersView extends CustomFrame {

    /**
     * initComponents must run first, because the styling calls below dereference scrollPane1 and
     * lblVersion, which are null before it.
     */
    public ServersView() {
        initComponents();
        setTitle("Серверы");

        // Gives the vertical bar a CustomFlatScrollBarUI built from the archive palette's
        // background color and blue637FAD. The horizontal bar is never shown, so only the vertical
        // one is styled.
        scrollPane1.getVerticalScrollBar().setUI(new CustomFlatScrollBarUI(StyleAndPalette.archivePalette.get("background"), StyleAndPalette.blue637FAD));

        lblVersion.setForeground(StyleAndPalette.white666666);
        // deriveFont returns a new 11-point Font based on robotoPlane, and the shared font itself
        // is left unchanged.
        lblVersion.setFont(StyleAndPalette.robotoPlane.deriveFont(11f));
    }

    private void initComponents() {
        pnlServers = new JPanel();
        panel5 = new JPanel();
        lblServers = new JLabel();
        scrollPane1 = new JScrollPane();
        pnlSelectServer = new JPanel();
        panel1 = new JPanel();
        panel2 = new JPanel();
        lblVersion = new JLabel();
        panel4 = new JPanel();
        btnConnect = new JBlueButton();
        hSpacer2 = new JPanel(null);
        btnCancel = new JButton();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== pnlServers ========
        {
            // The 80-pixel side margins leave 600 - 160 = 440 pixels of the preferred width for
            // the heading and the list, and the 36-pixel top margin sits above the heading.
            pnlServers.setBorder(new EmptyBorder(36, 80, 0, 80));
            pnlServers.setPreferredSize(new Dimension(600, 400));
            // pack uses the preferred 600 by 400. As the CENTER child of a BorderLayout, the panel
            // gets no enforcement of these minimum and maximum sizes from that layout.
            pnlServers.setMaximumSize(new Dimension(32967, 400));
            pnlServers.setMinimumSize(new Dimension(600, 300));
            pnlServers.setLayout(new BoxLayout(pnlServers, BoxLayout.Y_AXIS));

            //======== panel5 ========
            {
                // Capping the heading row at 17 pixels high lets the vertical box give the spare
                // height to scrollPane1.
                panel5.setMaximumSize(new Dimension(32767, 17));
                panel5.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- lblServers ----
                lblServers.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0430\u043c");
                lblServers.setHorizontalAlignment(SwingConstants.CENTER);
                panel5.add(lblServers);
            }
            pnlServers.add(panel5);

            //======== scrollPane1 ========
            {
                scrollPane1.setBorder(new EmptyBorder(22, 0, 0, 0));
                // Only vertical scrolling is offered: entries added to pnlSelectServer stack
                // downward in its Y_AXIS box, and a scroll bar appears once they exceed the
                // visible height.
                scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

                //======== pnlSelectServer ========
                {
                    pnlSelectServer.setLayout(new BoxLayout(pnlSelectServer, BoxLayout.Y_AXIS));
                }
                // pnlSelectServer starts empty, and callers add rows to it through
                // getPnlSelectServer().
                scrollPane1.setViewportView(pnlSelectServer);
            }
            pnlServers.add(scrollPane1);
        }
        contentPane.add(pnlServers, BorderLayout.CENTER);

        //======== panel1 ========
        {
            // The bottom strip puts the buttons in CENTER and the version label in SOUTH beneath
            // them.
            panel1.setLayout(new BorderLayout());

            //======== panel2 ========
            {
                panel2.setMaximumSize(new Dimension(32767, 40));
                panel2.setMinimumSize(new Dimension(30, 40));
                panel2.setPreferredSize(new Dimension(300, 40));
                // A right-aligned flow with a 4-pixel horizontal gap and an 18-pixel vertical gap:
                // 18 pixels above the 20-pixel label use 38 of the row's 40 pixels.
                panel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 18));

                //---- lblVersion ----
                lblVersion.setVerticalTextPosition(SwingConstants.BOTTOM);
                lblVersion.setMaximumSize(new Dimension(300, 20));
                lblVersion.setMinimumSize(new Dimension(300, 20));
                // No text is set here; callers supply it. The fixed 300-pixel box combined with
                // right alignment keeps the text flush right.
                lblVersion.setPreferredSize(new Dimension(300, 20));
                lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
                panel2.add(lblVersion);
            }
            panel1.add(panel2, BorderLayout.SOUTH);

            //======== panel4 ========
            {
                panel4.setMaximumSize(new Dimension(32767, 60));
                // The 20-pixel top border plus the 40-pixel buttons make up the row's 60-pixel
                // preferred height.
                panel4.setBorder(new EmptyBorder(20, 0, 0, 0));
                panel4.setMinimumSize(new Dimension(290, 60));
                panel4.setPreferredSize(new Dimension(300, 60));
                // A centered flow with no gaps places btnConnect, hSpacer2 and btnCancel side by
                // side, 140 + 20 + 140 = 300 pixels wide.
                panel4.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                //---- btnConnect ----
                btnConnect.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f");
                btnConnect.setMaximumSize(new Dimension(140, 40));
                btnConnect.setPreferredSize(new Dimension(140, 40));
                btnConnect.setForeground(Color.white);
                // btnConnect gets white text on RGB 96, 124, 169 here, while btnCancel, a plain
                // JButton, keeps its look-and-feel defaults.
                btnConnect.setBackground(new Color(96, 124, 169));
                btnConnect.setMinimumSize(new Dimension(140, 40));
                panel4.add(btnConnect);

                //---- hSpacer2 ----
                hSpacer2.setPreferredSize(new Dimension(20, 10));
                hSpacer2.setMaximumSize(new Dimension(20, 32767));
                panel4.add(hSpacer2);

                //---- btnCancel ----
                btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                btnCancel.setPreferredSize(new Dimension(140, 40));
                btnCancel.setMaximumSize(new Dimension(140, 40));
                btnCancel.setMinimumSize(new Dimension(140, 40));
                panel4.add(btnCancel);
            }
            panel1.add(panel4, BorderLayout.CENTER);
        }
        contentPane.add(panel1, BorderLayout.SOUTH);
        // The preferred content is 600 wide and 400 + 100 = 500 high, the 100 coming from the
        // 60-pixel button row plus the 40-pixel version row. Packing happens before centering so
        // that the placement uses this size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel pnlServers;
    private JPanel panel5;
    private JLabel lblServers;
    private JScrollPane scrollPane1;
    private JPanel pnlSelectServer;
    private JPanel panel1;
    private JPanel panel2;
    private JLabel lblVersion;
    private JPanel panel4;
    private JBlueButton btnConnect;
    private JPanel hSpacer2;
    private JButton btnCancel;
}
