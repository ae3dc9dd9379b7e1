/*
 * Holds the settings tree that SettingsManager writes to JSON and reads back. Each field is one
 * section object created with its defaults, so a fresh instance is a complete default
 * configuration, and Jackson fills it through the getters and setters Lombok generates.
 */
package com.welvono.common.settings;

import com.welvono.common.settings.sections.ConsultantSection;
import com.welvono.common.settings.sections.OthersSection;
import com.welvono.common.settings.sections.PrinterSection;
import com.welvono.common.settings.sections.UpdateSection;
import com.welvono.common.settings.sections.ViewECGSection;
import lombok.Data;

/** All program settings, one live object per section. */
@Data
public class ProgramSettings {
    private ConsultantSection consultantSection = new ConsultantSection();
    private OthersSection othersSection = new OthersSection();
    private PrinterSection printerSection = new PrinterSection();
    private UpdateSection updateSection = new UpdateSection();
    private ViewECGSection viewECGSection = new ViewECGSection();
}
