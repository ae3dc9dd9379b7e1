/*
 * Lays out a dialog for finding doctors: a SNILS field with a search button on top, a status line
 * over a single-selection list of EcpDoctor results, and Add and Cancel buttons at the bottom. The
 * dialog holds no behaviour of its own. Lombok's @Getter exposes every component, so a controller
 * can wire the search, fill doctorsModel, show progress in lblStatus and react to the buttons.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomDialog;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;
import com.welvono.network.integration.ecp.EcpDoctor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import lombok.Getter;

/** "Добавление врача": search the ECP by SNILS, pick a doctor from the result list, add or cancel. */
@Getter
public class AddEcpDoctorDialog extends CustomDialog {

    private final JTextField tfSnils = new JTextField(14);
    private final JButton btnSearch = new JButton("Найти");
    /**
     * Starts as a single space rather than empty, so the label keeps one text line's height and
     * the layout doesn't jump when a status is set later.
     */
    private final JLabel lblStatus = new JLabel(" ");
    /**
     * The list reads this model directly, so adding to or clearing it is what updates the visible
     * results.
     */
    private final DefaultListModel<EcpDoctor> doctorsModel = new DefaultListModel<>();
    private final JList<EcpDoctor> listDoctors = new JList<>(doctorsModel);
    private final JButton btnAdd = new JBlueButton();
    private final JButton btnCancel = new JButton("Отмена");

    public AddEcpDoctorDialog(Window owner) {
        super(owner);
        setTitle("Добавление врача");

        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel lblSnils = new JLabel("СНИЛС");
        lblSnils.setFont(StyleAndPalette.robotoPlane);
        search.add(lblSnils);
        search.add(tfSnils);
        search.add(btnSearch);

        listDoctors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Renders each doctor as last name, first name and patronymic. When medStaffList is not
        // empty, the first entry's section profile follows after a dash. A null patronymic becomes
        // nothing, leaving a trailing space before any dash.
        listDoctors.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                EcpDoctor d = (EcpDoctor) value;
                String text = d.getLastName() + " " + d.getFirstName() + " " + (d.getPatronymic() != null ? d.getPatronymic() : "")
                        + (d.getMedStaffList().isEmpty() ? "" : " — " + d.getMedStaffList().get(0).getLpuSectionProfileName());
                // Handing the built string to the default renderer keeps its standard selection
                // colours, font and focus border.
                return super.getListCellRendererComponent(list, text, index, selected, focused);
            }
        });
        JScrollPane scroll = new JScrollPane(listDoctors);
        // A fixed preferred size lets pack() size the dialog around a 460 by 160 pixel list,
        // whatever the number of results.
        scroll.setPreferredSize(new Dimension(460, 160));

        JPanel center = new JPanel(new BorderLayout(0, 6));
        center.add(lblStatus, BorderLayout.NORTH);
        center.add(scroll, BorderLayout.CENTER);

        btnAdd.setText("Добавить");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnAdd);
        buttons.add(btnCancel);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(search, BorderLayout.NORTH);
        content.add(center, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        pack();
        // Centring comes after pack so the final size is known; the dialog is centred on owner.
        setLocationRelativeTo(owner);
    }
}
