/*
 * Builds a fixed-size progress dialog owned by another window. A single column holds two indicator
 * sections stacked above btnCancel: a thin bar with a percentage label under it, and a
 * CircleAnimatedPanel. Both sections start hidden, and each component is a field with a
 * Lombok-generated getter, so calling code chooses which section to show, drives the bar and wires
 * btnCancel. The bar keeps the label in step by itself, because each setValue call rewrites the
 * label text. Construction builds the component tree, packs it and centers the window on its
 * owner.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CircleAnimatedPanel;
import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import lombok.Getter;

/**
 * Lombok generates a public getter for each field below, such as getProgressBar(), getPnlCircle()
 * and getBtnCancel(). Code outside this class reaches the components through these getters.
 */
@Getter
public class ProgressDialog extends CustomDialog {

    /**
     * initComponents runs before setModal and has already packed and placed the window by the time
     * it returns. The owner handed to super is the window that the final setLocationRelativeTo
     * call centers on.
     */
    public ProgressDialog(Window owner) {
        super(owner);
        initComponents();
        setModal(true);
    }

    /**
     * Must run before anything in initComponents touches progressBar, because the bar is the only
     * component not created among the new calls there. It is a JProgressBar subclass whose
     * setValue also refreshes label1.
     */
    private void createUIComponents() {
        progressBar = new JProgressBar() {
            @Override
            public void setValue(int n) {
                // super.setValue runs first so that getValue below returns the value after the
                // model has clamped it into the minimum-to-maximum range. For example,
                // setValue(150) with the default maximum of 100 is stored as 100, and the label
                // shows 100%.
                super.setValue(n);
                // The float cast stops integer division from truncating: a value of 1 with a
                // maximum of 3 gives 0.333 times 100, which rounds to 33 and reads 33%. The
                // formula reads label1, which is assigned later in initComponents, so setValue is
                // meant to be called only after construction. With a maximum of 0, the clamped
                // value is also 0, 0f/0 is NaN, and Math.round(NaN) returns 0.
                label1.setText(Math.round((float) progressBar.getValue() / progressBar.getMaximum() * 100) + "%");
            }
        };
    }

    /**
     * Creates every component first, then configures and nests them, with the nested blocks
     * mirroring the tree. Each add call appends, so the order of the adds is the on-screen order:
     * left to right in dialogPane, top to bottom in the vertical boxes.
     */
    private void initComponents() {
        createUIComponents();

        dialogPane = new JPanel();
        hSpacer1 = new JPanel(null);
        contentPanel = new JPanel();
        pnlProgressBar = new JPanel();
        vSpacer1 = new JPanel(null);
        vSpacer2 = new JPanel(null);
        panel1 = new JPanel();
        label1 = new JLabel();
        vSpacer3 = new JPanel(null);
        pnlCircle = new JPanel();
        vSpacer5 = new JPanel(null);
        pnlAnimatedCircle = new CircleAnimatedPanel();
        vSpacer6 = new JPanel(null);
        panel2 = new JPanel();
        btnCancel = new JBlueButton();
        vSpacer4 = new JPanel(null);
        hSpacer2 = new JPanel(null);

        setModal(true);
        Container contentPane = getContentPane();
        // Putting dialogPane in CENTER of a BorderLayout lets it fill the whole content area when
        // the window is resized.
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(BorderFactory.createEmptyBorder());
            // This horizontal box holds a 50-pixel spacer, the 300-pixel column and another
            // 50-pixel spacer, for a preferred width of 400.
            dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.X_AXIS));

            //---- hSpacer1 ----
            hSpacer1.setOpaque(false);
            // Minimum, preferred and maximum widths all pin the spacer at 50 pixels, while the
            // 32767 maximum height lets it stretch vertically.
            hSpacer1.setMaximumSize(new Dimension(50, 32767));
            hSpacer1.setPreferredSize(new Dimension(50, 10));
            hSpacer1.setMinimumSize(new Dimension(50, 12));
            dialogPane.add(hSpacer1);

            //======== contentPanel ========
            {
                // Minimum, preferred and maximum sizes are all 300 by 190, so BoxLayout never
                // stretches or shrinks the column when the window changes size.
                contentPanel.setPreferredSize(new Dimension(300, 190));
                contentPanel.setMinimumSize(new Dimension(300, 190));
                contentPanel.setMaximumSize(new Dimension(300, 190));
                contentPanel.setBorder(BorderFactory.createEmptyBorder());
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //======== pnlProgressBar ========
                {
                    pnlProgressBar.setOpaque(false);
                    // The section starts hidden, like pnlCircle below. A caller reveals whichever
                    // one it needs through getPnlProgressBar() or getPnlCircle().
                    pnlProgressBar.setVisible(false);
                    pnlProgressBar.setLayout(new BoxLayout(pnlProgressBar, BoxLayout.Y_AXIS));

                    //---- vSpacer1 ----
                    vSpacer1.setMinimumSize(new Dimension(12, 50));
                    // Preferred heights down this section are 50 for this spacer, 6 for the bar,
                    // 18, 22 for the label row and 25, which is 121 pixels in all.
                    vSpacer1.setPreferredSize(new Dimension(10, 50));
                    pnlProgressBar.add(vSpacer1);

                    //---- progressBar ----
                    progressBar.setPreferredSize(new Dimension(300, 6));
                    // Pinned to the column's full 300-pixel width and 6 pixels of height, so the
                    // bar does not grow when the section does.
                    progressBar.setMinimumSize(new Dimension(300, 6));
                    progressBar.setMaximumSize(new Dimension(300, 6));
                    pnlProgressBar.add(progressBar);

                    //---- vSpacer2 ----
                    vSpacer2.setPreferredSize(new Dimension(10, 18));
                    vSpacer2.setMinimumSize(new Dimension(12, 18));
                    vSpacer2.setMaximumSize(new Dimension(32767, 18));
                    pnlProgressBar.add(vSpacer2);

                    //======== panel1 ========
                    {
                        panel1.setPreferredSize(new Dimension(300, 22));
                        panel1.setMinimumSize(new Dimension(300, 22));
                        panel1.setMaximumSize(new Dimension(300, 22));
                        // A centered FlowLayout with zero gaps keeps label1 centered under the
                        // bar, whatever width its text takes.
                        panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                        //---- label1 ----
                        label1.setText("0%");
                        label1.setFont(new Font("Roboto", Font.PLAIN, 18));
                        label1.setForeground(new Color(0x333333));
                        panel1.add(label1);
                    }
                    pnlProgressBar.add(panel1);

                    //---- vSpacer3 ----
                    vSpacer3.setMinimumSize(new Dimension(12, 25));
                    vSpacer3.setPreferredSize(new Dimension(10, 25));
                    vSpacer3.setMaximumSize(new Dimension(32767, 25));
                    pnlProgressBar.add(vSpacer3);
                }
                contentPanel.add(pnlProgressBar);

                //======== pnlCircle ========
                {
                    pnlCircle.setOpaque(false);
                    // This section is 20 + 52 + 33 = 105 preferred pixels high, with the animated
                    // panel placed between the two spacers.
                    pnlCircle.setVisible(false);
                    pnlCircle.setLayout(new BoxLayout(pnlCircle, BoxLayout.Y_AXIS));

                    //---- vSpacer5 ----
                    vSpacer5.setOpaque(false);
                    vSpacer5.setMinimumSize(new Dimension(12, 20));
                    vSpacer5.setPreferredSize(new Dimension(10, 20));
                    pnlCircle.add(vSpacer5);

                    //---- pnlAnimatedCircle ----
                    pnlAnimatedCircle.setPreferredSize(new Dimension(52, 52));
                    // Pinned at 52 by 52, so the vertical box never stretches the animated panel.
                    pnlAnimatedCircle.setMinimumSize(new Dimension(52, 52));
                    pnlAnimatedCircle.setMaximumSize(new Dimension(52, 52));
                    pnlCircle.add(pnlAnimatedCircle);

                    //---- vSpacer6 ----
                    vSpacer6.setOpaque(false);
                    vSpacer6.setMaximumSize(new Dimension(32767, 33));
                    vSpacer6.setPreferredSize(new Dimension(10, 33));
                    vSpacer6.setMinimumSize(new Dimension(12, 33));
                    pnlCircle.add(vSpacer6);
                }
                contentPanel.add(pnlCircle);

                //======== panel2 ========
                {
                    panel2.setPreferredSize(new Dimension(300, 40));
                    panel2.setMinimumSize(new Dimension(300, 40));
                    panel2.setMaximumSize(new Dimension(300, 40));
                    panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

                    //---- btnCancel ----
                    btnCancel.setText("\u041e\u0442\u043c\u0435\u043d\u0430");
                    // No listener is attached here; behavior is supplied through getBtnCancel().
                    // The 220-pixel button is centered in the 300-pixel row by panel2's
                    // FlowLayout.
                    btnCancel.setPreferredSize(new Dimension(220, 40));
                    btnCancel.setMinimumSize(new Dimension(220, 40));
                    btnCancel.setMaximumSize(new Dimension(220, 40));
                    panel2.add(btnCancel);
                }
                contentPanel.add(panel2);

                //---- vSpacer4 ----
                vSpacer4.setOpaque(false);
                vSpacer4.setPreferredSize(new Dimension(10, 30));
                vSpacer4.setMaximumSize(new Dimension(32767, 30));
                vSpacer4.setMinimumSize(new Dimension(12, 30));
                contentPanel.add(vSpacer4);
            }
            dialogPane.add(contentPanel);

            //---- hSpacer2 ----
            hSpacer2.setOpaque(false);
            hSpacer2.setMaximumSize(new Dimension(50, 32767));
            hSpacer2.setPreferredSize(new Dimension(50, 10));
            hSpacer2.setMinimumSize(new Dimension(50, 12));
            dialogPane.add(hSpacer2);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the window from the preferred sizes above, a content area of about 400 by
        // 190. It has to come before setLocationRelativeTo, which centers the window using its
        // current size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel dialogPane;
    private JPanel hSpacer1;
    private JPanel contentPanel;
    private JPanel pnlProgressBar;
    private JPanel vSpacer1;
    private JProgressBar progressBar;
    private JPanel vSpacer2;
    private JPanel panel1;
    private JLabel label1;
    private JPanel vSpacer3;
    private JPanel pnlCircle;
    private JPanel vSpacer5;
    private CircleAnimatedPanel pnlAnimatedCircle;
    private JPanel vSpacer6;
    private JPanel panel2;
    private JBlueButton btnCancel;
    private JPanel vSpacer4;
    private JPanel hSpacer2;
}
