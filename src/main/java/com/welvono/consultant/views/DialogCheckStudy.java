/*
 * Builds a mode-choice dialog, on top of CustomDialog, with two fixed-size buttons on a fixed
 * 500x260 panel. All components are created and laid out once in the constructor, and the panels,
 * buttons and spacer are exposed through Lombok-generated getters. This class attaches no action
 * listeners, so callers wire the buttons through those getters.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

/**
 * Всплывающее окошко выбора режима
 *
 * @Property panel1 основная панель
 * @Property panel2 внутренняя панель @Property btnOnline кнопка онлайн @Property vSpacer1 пустое пространство
 * @Property btn30Sec кнопка для просмотра 30 секунд
 */
public class DialogCheckStudy extends CustomDialog {

    @Getter
    private JPanel panel1;
    @Getter
    private JPanel panel2;
    @Getter
    private JButton btnOnline;
    @Getter
    private JPanel vSpacer1;
    @Getter
    private JButton btn30Sec;

    public DialogCheckStudy(Window owner) {
        super(owner);
        initComponents();
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        panel1 = new JPanel();
        panel2 = new JPanel();
        btnOnline = new JButton();
        // A null-layout panel used only as empty space between the two buttons.
        vSpacer1 = new JPanel(null);
        btn30Sec = new JButton();

        //======== this ========
        setTitle("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));

        //======== panel1 ========
        {
            // The borders take 268 px horizontally and 125 px vertically from 500x260, leaving a
            // 232x135 centre area, exactly one button width.
            panel1.setBorder(new EmptyBorder(50, 134, 75, 134));
            panel1.setPreferredSize(new Dimension(500, 260));
            panel1.setMinimumSize(new Dimension(500, 260));
            panel1.setLayout(new BorderLayout());

            //======== panel2 ========
            {
                // The 704 px preferred and 32767 px maximum widths have no effect in panel1's
                // CENTER, where BorderLayout stretches panel2 to the space left after the borders.
                panel2.setPreferredSize(new Dimension(704, 100));
                panel2.setMaximumSize(new Dimension(32767, 100));
                panel2.setMinimumSize(new Dimension(476, 100));
                // With panel2 at 232 px wide, FlowLayout's usable row width is 232 minus two 5 px
                // gaps, 222, so each item after the first starts a new row: button, 10 px spacer,
                // button, stacked in 5+40+5+10+5+40 = 105 px of the 135 px height.
                panel2.setLayout(new FlowLayout());

                //---- btnOnline ----
                btnOnline.setText("\u041e\u043d\u043b\u0430\u0439\u043d");
                btnOnline.setMaximumSize(new Dimension(232, 40));
                btnOnline.setMinimumSize(new Dimension(232, 40));
                btnOnline.setPreferredSize(new Dimension(232, 40));
                panel2.add(btnOnline);

                //---- vSpacer1 ----
                vSpacer1.setPreferredSize(new Dimension(240, 10));
                vSpacer1.setMinimumSize(new Dimension(12, 20));
                vSpacer1.setMaximumSize(new Dimension(32767, 20));
                panel2.add(vSpacer1);

                //---- btn30Sec ----
                btn30Sec.setText("\u041f\u043e 30 \u0441\u0435\u043a");
                btn30Sec.setMinimumSize(new Dimension(232, 40));
                btn30Sec.setMaximumSize(new Dimension(232, 40));
                btn30Sec.setPreferredSize(new Dimension(232, 40));
                panel2.add(btn30Sec);
            }
            panel1.add(panel2, BorderLayout.CENTER);
        }
        contentPane.add(panel1);
        // pack sizes the window to panel1's fixed preferred 500x260 plus any frame insets, and
        // must run before centring over the owner.
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

}
