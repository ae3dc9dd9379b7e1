/*
 * Builds a frame with a full-name search field, a read-only single-selection table of experts and
 * an OK button. Callers fill the table model, filter it from tfFioSearch, listen to selection to
 * enable OK, and read the model's hidden sixth column to get the chosen object.
 */
package com.welvono.consultant.views;

import com.welvono.consultant.views.custom.CustomFrame;
import com.welvono.consultant.views.custom.JBlueButton;
import com.welvono.consultant.views.custom.StyleAndPalette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import lombok.Getter;

/**
 * Window for choosing an expert of a server. The table model holds id, ФИО, zone, phone,
 * description and the Expert object; the last column is kept out of view. The OK button starts
 * disabled, callers enable it on selection.
 */
@Getter
public class ExpertsView extends CustomFrame {
    private final JTable expertsTable;
    private final JButton okButton;
    private final JTextField tfFioSearch;

    public ExpertsView() {
        // The model has six columns but the view shows five; model index 5 stays readable through
        // getValueAt on the model.
        DefaultTableModel model = new DefaultTableModel(
                new Object[]{"ID", "ФИО", "Зона", "Телефон", "Описание", "Expert"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell is editable, so a double click selects a row instead of starting a cell
                // editor.
                return false;
            }
        };
        expertsTable = new JTable(model);
        // removeColumn only drops the column from the view's column model; the data stays in
        // DefaultTableModel and must be read from the model, not the table.
        expertsTable.removeColumn(expertsTable.getColumnModel().getColumn(5));
        expertsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fixed column order keeps the visible view indices 0 to 4 equal to the model indices.
        expertsTable.getTableHeader().setReorderingAllowed(false);
        expertsTable.setRowHeight(26);
        expertsTable.setFont(StyleAndPalette.robotoPlane);

        tfFioSearch = new JTextField(30);
        tfFioSearch.setFont(StyleAndPalette.robotoPlane);
        JLabel lblSearch = new JLabel("Поиск по ФИО:");
        lblSearch.setFont(StyleAndPalette.robotoPlane);
        JPanel pnlSearch = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        pnlSearch.setBorder(new EmptyBorder(16, 12, 12, 12));
        pnlSearch.add(lblSearch);
        pnlSearch.add(tfFioSearch);

        JScrollPane scrollPane = new JScrollPane(expertsTable);
        scrollPane.setBorder(new EmptyBorder(0, 12, 0, 12));

        okButton = new JBlueButton();
        okButton.setText("OK");
        okButton.setPreferredSize(new Dimension(160, 40));
        // Disabled from the start so OK can't fire with no expert chosen; the caller is
        // responsible for enabling it.
        okButton.setEnabled(false);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 16));
        pnlButtons.add(okButton);

        getContentPane().add(pnlSearch, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        setMinimumSize(new Dimension(700, 450));
        pack();
        // Passing null centres the frame on the screen; this comes after pack so the final size is
        // used.
        setLocationRelativeTo(null);
    }
}
