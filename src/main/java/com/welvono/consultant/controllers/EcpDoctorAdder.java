/*
 * Wires the dialog's buttons in the constructor; after that all work happens in listeners on the
 * Swing thread, so the dialog waits on the network look-up and the file writes. search fills the
 * dialog's list. add reads the whole doctors file, gives the doctor one more than the largest
 * number in it and writes the file back. delete removes an entry by that number, so the number is
 * the key linking a table row to its file entry.
 */
package com.welvono.consultant.controllers;

import com.welvono.consultant.views.AddEcpDoctorDialog;
import com.welvono.network.cgm.CgmClient;
import com.welvono.network.integration.ecp.Ecp;
import com.welvono.network.integration.ecp.EcpDoctor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the "Добавить врача" dialog: looks doctors up in the ECP by SNILS through the server
 * profile, appends the chosen one to res/ecpdoctors.json (windows-1251) with the profile's server
 * id and a new number, and adds its row, with a delete button, to the settings' doctors table.
 */
public class EcpDoctorAdder {
    private static final Logger logger = LoggerFactory.getLogger(EcpDoctorAdder.class);
    /**
     * A relative path, resolved against the program's working folder.
     */
    private static final File ECP_DOCTORS_FILE = new File("res/ecpdoctors.json");

    private final AddEcpDoctorDialog dialog;
    private final JTable table;
    private final Ecp ecp;
    private final CgmClient cgm;

    public EcpDoctorAdder(AddEcpDoctorDialog dialog, JTable table, Ecp ecp, CgmClient cgm) {
        this.dialog = dialog;
        this.table = table;
        this.ecp = ecp;
        this.cgm = cgm;
        // Enter in the SNILS field searches as well.
        dialog.getBtnSearch().addActionListener(e -> search());
        dialog.getTfSnils().addActionListener(e -> search());
        dialog.getBtnAdd().addActionListener(e -> add());
        dialog.getBtnCancel().addActionListener(e -> dialog.dispose());
    }

    private void search() {
        // Cleared first, so a failed look-up leaves an empty list rather than the results of a
        // previous search.
        dialog.getDoctorsModel().clear();
        try {
            // Surrounding spaces of the typed SNILS are dropped before the look-up.
            List<EcpDoctor> doctors = ecp.findDoctorsBySnils(cgm, dialog.getTfSnils().getText().trim());
            doctors.forEach(dialog.getDoctorsModel()::addElement);
            dialog.getLblStatus().setText(doctors.isEmpty() ? "Врач не найден" : "Найдено врачей: " + doctors.size());
            if (!doctors.isEmpty()) {
                // The first match is preselected, so Add works without a click on the list.
                dialog.getListDoctors().setSelectedIndex(0);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            dialog.getLblStatus().setText("Ошибка обращения к ЕЦП: " + e.getMessage());
        }
    }

    private void add() {
        EcpDoctor doctor = dialog.getListDoctors().getSelectedValue();
        // Add with nothing selected only shows a hint; the dialog stays open.
        if (doctor == null) {
            dialog.getLblStatus().setText("Выберите врача");
            return;
        }
        try {
            // A missing file counts as an empty list, so the first doctor gets number 1.
            JSONArray doctors = ECP_DOCTORS_FILE.exists()
                    ? new JSONArray(FileUtils.readFileToString(ECP_DOCTORS_FILE, "windows-1251")) : new JSONArray();
            // The largest existing number plus one: with entries numbered 1, 4 and 2 the new
            // doctor gets 5. Gaps left by deletions are not reused.
            int number = 0;
            for (int i = 0; i < doctors.length(); i++) {
                number = Math.max(number, doctors.getJSONObject(i).getInt("number"));
            }
            // Sets the fields on the selected list item itself, before it is serialized.
            doctor.setServerId(cgm.getServerId());
            doctor.setNumber(number + 1);
            // Jackson writes the doctor to JSON text, which org.json parses again so it can be
            // appended to the array; the keys follow EcpDoctor's properties.
            doctors.put(new JSONObject(new ObjectMapper().writeValueAsString(doctor)));
            FileUtils.writeStringToFile(ECP_DOCTORS_FILE, doctors.toString(), "windows-1251");
        } catch (IOException | RuntimeException e) {
            logger.error(e.getMessage(), e);
            dialog.getLblStatus().setText("Не удалось сохранить врача: " + e.getMessage());
            return;
        }
        // Each row gets its own button object; delete later finds the row by that identity,
        // because row positions shift.
        JButton delete = new JButton();
        delete.addActionListener(e -> delete(doctor, delete));
        // The patronymic and its space are left out when it is null.
        String fio = doctor.getLastName() + " " + doctor.getFirstName() + (doctor.getPatronymic() != null ? " " + doctor.getPatronymic() : "");
        ((DefaultTableModel) table.getModel()).addRow(new Object[]{fio, doctor.getSnils(), doctor.getPersonId(),
                doctor.getMedStaffList().get(0).getLpuSectionProfileName(), doctor.getMedStaffList().get(0).getLpuSectionProfileId(), delete});
        // Closes only after both the file and the table row are updated.
        dialog.dispose();
    }

    /** The same as the delete buttons of the rows the settings window fills. */
    private void delete(EcpDoctor doctor, JButton button) {
        // Option 0 is "Да"; "Нет" and closing the dialog (-1) both leave everything as it is.
        if (JOptionPane.showOptionDialog(table, "Вы уверены что хотите удалить врача?", "Удаление", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, new Object[]{"Да", "Нет"}, 0) != 0) {
            return;
        }
        try {
            // A missing file or a parse error is logged, and the table row below is removed
            // anyway.
            JSONArray doctors = new JSONArray(FileUtils.readFileToString(ECP_DOCTORS_FILE, "windows-1251"));
            for (int i = 0; i < doctors.length(); i++) {
                // Only the first entry with the doctor's number is removed.
                if (doctors.getJSONObject(i).getInt("number") == doctor.getNumber()) {
                    doctors.remove(i);
                    FileUtils.writeStringToFile(ECP_DOCTORS_FILE, doctors.toString(), "windows-1251");
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.error(e.getMessage(), e);
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Column 5 holds the row's button, and the identity test finds the row wherever it is
            // now.
            if (model.getValueAt(row, 5) == button) {
                model.removeRow(row);
                return;
            }
        }
    }
}
