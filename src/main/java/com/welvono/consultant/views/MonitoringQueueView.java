/*
 * Builds a resizable window with a scroll pane in the centre and an empty, right-aligned button
 * bar along the bottom. The scroll pane's viewport holds panelForPanels, a vertical BoxLayout
 * panel whose only child at construction is pnlEmpty, a transparent panel with one centred label.
 * The constructor applies the title, the scroll bar look and the white background only after
 * initComponents has built the components. Lombok generates a getter and setter for every field,
 * and those accessors are how other code reaches these components.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MonitoringQueueView extends CustomFrame {
    private JPanel dialogPane;
    private JScrollPane contentPanel;
    private JPanel panelForPanels;
    private JPanel pnlEmpty;
    private JLabel label1;
    private JPanel buttonBar;

    public MonitoringQueueView() {
        initComponents();
        setTitle("Контроль ЭКГ в реальном времени");
        // Turning off the vertical scroll bar's opacity stops it from filling its own background,
        // so the panel behind it shows through.
        contentPanel.getVerticalScrollBar().setOpaque(false);
        panelForPanels.setBackground(StyleAndPalette.whiteFFFFFF);

        setResizable(true);
    }

    private void initComponents() {
        dialogPane = new JPanel();
        contentPanel = new JScrollPane();
        panelForPanels = new JPanel();
        pnlEmpty = new JPanel();
        label1 = new JLabel();
        buttonBar = new JPanel();

        // pack() below sizes the frame from the children's preferred sizes, which are dialogPane
        // at 1000x440 and buttonBar at 32 high. This minimum also stops the frame from being
        // dragged smaller than 1000x567 once it is resizable.
        setMinimumSize(new Dimension(1000, 567));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(15, 30, 0, 36));
            // Inner width 1000 - 30 - 36 = 934 matches contentPanel's preferred width below.
            dialogPane.setPreferredSize(new Dimension(1000, 440));
            dialogPane.setMinimumSize(new Dimension(995, 420));
            dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.X_AXIS));

            //======== contentPanel ========
            {
                contentPanel.setPreferredSize(new Dimension(934, 440));

                //======== panelForPanels ========
                {
                    panelForPanels.setBorder(null);
                    panelForPanels.setLayout(new BoxLayout(panelForPanels, BoxLayout.Y_AXIS));

                    //======== pnlEmpty ========
                    {
                        pnlEmpty.setOpaque(false);
                        pnlEmpty.setLayout(new BorderLayout());

                        //---- label1 ----
                        label1.setText("В настоящее время нет исследований в реальном времени!");
                        label1.setHorizontalAlignment(SwingConstants.CENTER);
                        pnlEmpty.add(label1, BorderLayout.CENTER);
                    }
                    // pnlEmpty is the first and only child here, and any later child of
                    // panelForPanels is stacked below it by the Y_AXIS BoxLayout.
                    panelForPanels.add(pnlEmpty);
                }
                contentPanel.setViewportView(panelForPanels);
            }
            dialogPane.add(contentPanel);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);

        //======== buttonBar ========
        {
            buttonBar.setBorder(new EmptyBorder(20, 0, 30, 36));
            buttonBar.setPreferredSize(new Dimension(656, 32));
            buttonBar.setMinimumSize(new Dimension(656, 32));
            buttonBar.setMaximumSize(new Dimension(32767, 32));
            // A RIGHT FlowLayout with zero gaps would line up any buttons against the right border
            // inset of 36. Nothing is added to the bar in this class.
            buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        }
        contentPane.add(buttonBar, BorderLayout.SOUTH);
        pack();
        // When getOwner() returns null, Swing centres the window on the screen instead of over an
        // owner.
        setLocationRelativeTo(getOwner());
    }
}
