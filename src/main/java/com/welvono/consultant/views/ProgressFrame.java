/*
 * Builds a standalone progress window with the same content as the owned dialog: a hidden
 * bar-and-percentage section and a hidden CircleAnimatedPanel section, stacked in a fixed
 * 300-pixel column above btnCancel. It takes no owner and sets no modality. Its content pane is a
 * horizontal box rather than a BorderLayout. Lombok getters expose each component, so callers
 * reveal a section, push values into the bar, which rewrites its own label, and attach behavior to
 * btnCancel.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CircleAnimatedPanel;
import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import lombok.Getter;

/**
 * Lombok generates a public getter for each field below; callers use these to reach the bar, the
 * two sections and btnCancel.
 */
@Getter
public class ProgressFrame extends CustomFrame {

    /**
     * initComponents leaves the frame fully built, packed and positioned, so a caller only needs
     * to make it visible.
     */
    public ProgressFrame() {
        initComponents();
    }

    /**
     * Has to be the first step of initComponents because progressBar is not created anywhere else.
     * Later configuration calls on the bar would fail on a null field.
     */
    private void createUIComponents() {
        progressBar = new JProgressBar() {
            @Override
            public void setValue(int n) {
                // The parent call stores the value clamped to the model's range, so getValue below
                // sees the stored number and not the argument. For example, setValue(-5) stores 0.
                super.setValue(n);
                // The value is converted to float before dividing so that the division does not
                // truncate: 45 of 60 gives 0.75, which becomes 75%. label1 is created later in
                // initComponents, so this runs only once construction is done. A maximum of 0
                // forces a value of 0, giving NaN, which Math.round turns into 0%.
                label1.setText(Math.round((float) progressBar.getValue() / progressBar.getMaximum() * 100) + "%");
            }
        };
    }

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

        Container contentPane = getContentPane();
        // dialogPane is the only child of this horizontal box. Its maximum width is the sum of its
        // children's maxima, 50 + 300 + 50 = 400, so on a wider frame the box cannot stretch it
        // past that.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));

        //======== dialogPane ========
        {
            dialogPane.setBorder(BorderFactory.createEmptyBorder());
            dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.X_AXIS));

            //---- hSpacer1 ----
            hSpacer1.setOpaque(false);
            // The width stays fixed at 50 pixels while the height may grow to 32767, which keeps
            // the column horizontally placed as the frame gets taller.
            hSpacer1.setMaximumSize(new Dimension(50, 32767));
            hSpacer1.setPreferredSize(new Dimension(50, 10));
            hSpacer1.setMinimumSize(new Dimension(50, 12));
            dialogPane.add(hSpacer1);

            //======== contentPanel ========
            {
                // Equal minimum, preferred and maximum sizes lock the column at 300 by 190 under
                // BoxLayout.
                contentPanel.setPreferredSize(new Dimension(300, 190));
                contentPanel.setMinimumSize(new Dimension(300, 190));
                contentPanel.setMaximumSize(new Dimension(300, 190));
                contentPanel.setBorder(BorderFactory.createEmptyBorder());
                contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

                //======== pnlProgressBar ========
                {
                    pnlProgressBar.setOpaque(false);
                    // Starts invisible, as does pnlCircle, so neither indicator shows until a
                    // caller turns one on through its getter.
                    pnlProgressBar.setVisible(false);
                    pnlProgressBar.setLayout(new BoxLayout(pnlProgressBar, BoxLayout.Y_AXIS));

                    //---- vSpacer1 ----
                    vSpacer1.setMinimumSize(new Dimension(12, 50));
                    // The spacer, the bar, another spacer, the label row and a final spacer have
                    // preferred heights of 50, 6, 18, 22 and 25, which add up to 121 pixels.
                    vSpacer1.setPreferredSize(new Dimension(10, 50));
                    pnlProgressBar.add(vSpacer1);

                    //---- progressBar ----
                    progressBar.setPreferredSize(new Dimension(300, 6));
                    // Fixed at 300 by 6 pixels, so the bar spans the column and stays thin.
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
                        // A zero-gap centered flow puts label1 in the middle of its 300-pixel row.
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
                    pnlCircle.setVisible(false);
                    // The section measures 20 + 52 + 33 = 105 pixels of preferred height in total.
                    pnlCircle.setLayout(new BoxLayout(pnlCircle, BoxLayout.Y_AXIS));

                    //---- vSpacer5 ----
                    vSpacer5.setOpaque(false);
                    vSpacer5.setMinimumSize(new Dimension(12, 20));
                    vSpacer5.setPreferredSize(new Dimension(10, 20));
                    pnlCircle.add(vSpacer5);

                    //---- pnlAnimatedCircle ----
                    pnlAnimatedCircle.setPreferredSize(new Dimension(52, 52));
                    // The equal minimum, preferred and maximum sizes stop the box from resizing
                    // the 52 by 52 animation.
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
                    // The 220-pixel button sits centered in the 300-pixel row. Its behavior is
                    // wired by callers through getBtnCancel().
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
        contentPane.add(dialogPane);
        // Packing comes first so that the centering below uses the final size. A frame has no
        // owner, so getOwner() is null here, and a null argument centers the window on the screen.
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
