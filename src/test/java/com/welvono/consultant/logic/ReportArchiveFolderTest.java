/*
 * Builds a study folder on disk and checks the file name ZipWorker.archiveStudyWithReport gives
 * the report archive when Pacient.dta has no DB_Path. It tries this first with no [DB] section and
 * then with one. The name comes from a little-endian double in uid.dta. Once that file is deleted,
 * the call must throw ClentWorkerException and leave files it did not make in temp alone.
 */
package com.welvono.consultant.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.objects.Measurement;

/** Sending a Holter conclusion: without [DB] DB_Path the report archive is named after the TDateTime in uid.dta (bytes 6..13). */
class ReportArchiveFolderTest {

    @Test
    void folderNameComesFromTheUidTimestamp() throws Exception {
        File study = new File("uid-study");
        FileUtils.deleteDirectory(study);
        FileUtils.writeStringToFile(new File(study, "Pacient.dta"), "[Common]\nbpreg=0\n", "windows-1251");
        // Fourteen bytes in little-endian order, so the double written at offset 6 fills exactly
        // bytes 6 to 13 and the leading bytes stay zero.
        ByteBuffer uid = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        // A TDateTime keeps whole days in its integer part and the time of day as a fraction of
        // 86400 seconds, so 10:15 adds 36900 / 86400.
        uid.putDouble(6, 46038 + (10 * 3600 + 15 * 60) / 86400d); // 16.01.2026 10:15:00
        FileUtils.writeByteArrayToFile(new File(study, "uid.dta"), uid.array());
        Measurement measurement = new Measurement(1);
        measurement.setStudyDir(study);

        assertEquals("160126101500.zip", ZipWorker.archiveStudyWithReport(measurement, 0).getName());

        // a [DB] section without DB_Path: the same name
        FileUtils.writeStringToFile(new File(study, "Pacient.dta"), "[DB]\nMeasurementID=1\n[Common]\nbpreg=0\n", "windows-1251");
        assertEquals("160126101500.zip", ZipWorker.archiveStudyWithReport(measurement, 0).getName());

        // no name at all: the archive is refused and the temp folder keeps what it holds
        new File(study, "uid.dta").delete();
        // Archives are written under temp/ in the working directory; a file put there beforehand
        // must survive the refused call, which delete() returning true confirms.
        File other = new File("temp/other.zip");
        FileUtils.touch(other);
        assertThrows(ClentWorkerException.class, () -> ZipWorker.archiveStudyWithReport(measurement, 0));
        assertTrue(other.delete());
    }
}
