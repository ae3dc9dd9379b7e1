/*
 * Loads the settings file once in the constructor; when the file is missing or unreadable it falls
 * back to defaults and writes them out. Copies are made by a Jackson convertValue round trip, so
 * the held object and each copy handed out share no section objects. Every public method
 * synchronizes on the manager, which keeps the held reference and the file write consistent across
 * threads.
 */
package com.welvono.common.settings;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the program settings in res/settings.json of the program folder. Readers use the last saved
 * settings; the settings window edits a copy that becomes the last saved one when saved.
 */
public class SettingsManager {

    private static final Logger logger = LoggerFactory.getLogger(SettingsManager.class);

    private final File file = new File("res", "settings.json");
    /**
     * Keys that the section classes lack are ignored, and keys missing from the file keep the
     * field defaults, so a partial file still loads.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private ProgramSettings lastSaved;

    public SettingsManager() {
        if (file.isFile()) {
            try {
                lastSaved = mapper.readValue(file, ProgramSettings.class);
            } catch (IOException e) {
                logger.error("Cannot read {}, defaults are used", file, e);
            }
        }
        // Covers both a missing file and a failed read; the defaults are written out so the file
        // exists on the next start.
        if (lastSaved == null) {
            lastSaved = new ProgramSettings();
            saveSettings(lastSaved);
        }
    }

    /**
     * Returns the held object itself, not a copy, so a caller who changes it changes the live
     * settings without writing them.
     */
    public synchronized ProgramSettings getLastSavedProgramSettings() {
        return lastSaved;
    }

    /** An editable copy of the last saved settings. */
    public synchronized ProgramSettings getProgramSettings() {
        // A serialize-deserialize round trip, so edits to the result never reach lastSaved.
        return mapper.convertValue(lastSaved, ProgramSettings.class);
    }

    public synchronized void saveSettings(ProgramSettings settings) {
        // a copy, so that further edits of the settings window's object are not saved until saved again
        lastSaved = mapper.convertValue(settings, ProgramSettings.class);
        try {
            // Creates the res folder if it is absent. A write failure is only logged; lastSaved
            // has already been replaced, so the in-memory settings change anyway.
            file.getParentFile().mkdirs();
            mapper.writerWithDefaultPrettyPrinter().writeValue(file, settings);
        } catch (IOException e) {
            logger.error("Cannot write {}", file, e);
        }
    }
}
