/*
 * Checks that SettingsManager keeps the editable settings copy apart from the last saved one,
 * using res/settings.json in the working directory.
 */
package com.welvono.common.settings;

import com.welvono.consultant.context.ApplicationContext;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class SettingsManagerTest {

    @Test
    void editedCopyIsKeptApartUntilSavedThenReadBack() {
        // Deleting the file forces the first-run path, so the test can check the defaults the
        // context writes.
        new File("res/settings.json").delete();
        ApplicationContext context = new ApplicationContext();
        SettingsManager manager = context.getBean(SettingsManager.class);
        assertTrue(new File("res/settings.json").isFile(), "defaults are written on first run");
        assertEquals("подпись врача", manager.getLastSavedProgramSettings().getPrinterSection().getSignatureText());

        ProgramSettings edited = manager.getProgramSettings();
        edited.getPrinterSection().setSpeed(12.5f);
        edited.getOthersSection().setTheme(1);
        edited.getConsultantSection().setHolterPath("/opt/holter");
        assertEquals(25f, manager.getLastSavedProgramSettings().getPrinterSection().getSpeed(), "cancelled edits stay out");
        // A new SettingsManager reads from disk, so theme 0 there shows the unsaved edit never
        // reached the file.
        assertEquals(0, new SettingsManager().getLastSavedProgramSettings().getOthersSection().getTheme());

        manager.saveSettings(edited);
        assertEquals(12.5f, manager.getLastSavedProgramSettings().getPrinterSection().getSpeed());
        // Changing the edited object after saving must leave the saved copy alone, so saveSettings
        // must not keep the caller's object.
        edited.getPrinterSection().setSpeed(50f);
        assertEquals(12.5f, manager.getLastSavedProgramSettings().getPrinterSection().getSpeed(), "edits after Применить stay out until saved");
        // A fresh manager confirms that all three edited sections and an untouched default were
        // written to the file.
        ProgramSettings read = new SettingsManager().getLastSavedProgramSettings();
        assertEquals(12.5f, read.getPrinterSection().getSpeed());
        assertEquals(1, read.getOthersSection().getTheme());
        assertEquals("/opt/holter", read.getConsultantSection().getHolterPath());
        assertEquals("подпись врача", read.getPrinterSection().getSignatureText());
    }
}
