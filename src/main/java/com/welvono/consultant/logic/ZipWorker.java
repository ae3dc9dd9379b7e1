/*
 * Packs study folders from disk into zip archives, and turns received zip buffers back into study
 * folders or into a filled Measurement. The two archive methods stage copies under temp in the
 * working directory and name the archive folder from Pacient.dta, or from uid.dta when that gives
 * no name. unpackHolterMeasurement and prepareBpwFile write an archive's files into a folder under
 * hol. unpackMeasurement reads one buffer in three passes: the root data.xml, then a nested
 * data.xml, then data.bin signals and probes.xml, and each pass relies on objects the earlier one
 * created. The XML parsers and parseDataBin fill the Measurement and its StudyObject in place, and
 * a lazily built static study manager holding a Hibernate session is shared by the study parsers.
 */
package com.welvono.consultant.logic;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.consultant.ini.IniFile;
import com.welvono.consultant.datetime.DeviceDateTime;
import com.welvono.consultant.datetime.UidTimestampFields;
import com.welvono.consultant.exceptions.ClentWorkerException;
import com.welvono.consultant.network.exceptions.DataParseException;
import com.welvono.consultant.objects.Measurement;
import com.welvono.model.m25db.managers.M25StudyManager;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.StudyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Only static members are used and no instance is created; the shared static state is TIME_FORMAT,
 * LEAD_NAMES and the lazily built studyManager, seen by every caller.
 */
public class ZipWorker {
    private final static Logger log = LoggerFactory.getLogger(ZipWorker.class);

    /**
     * Layout for folder names and TimeID values: two digits each for day, month, year, hour,
     * minute and second, with no separators. archiveStudyWithReport builds names in this layout by
     * hand, while unpackMeasurement and parseRootDataXml parse and format with this instance, so
     * both sides must keep the same pattern. The one instance is shared by all static methods.
     */
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("ddMMyyHHmmss");
    /**
     * parseDataBin stores a lead's position in this list as its lead byte, so "AVR" becomes 3 and
     * "V1" becomes 6. A name not in the list gives indexOf -1, which is stored as byte -1. Numeric
     * lead names never reach this list.
     */
    private final static String[] LEAD_NAMES = new String[]{"I", "II", "III", "AVR", "AVL", "AVF", "V1", "V2", "V3", "V4", "V5", "V6", "CS2", "SM5", "IS", "D", "A", "J", "V7", "V8", "V9"};

    /**
     * Архивируем текущее исследование в zip архив
     *
     * @param measurement исследование
     * @return файл zip архива
     * @throws ClentWorkerException
     */
    public static File archiveStudy(Measurement measurement) throws ClentWorkerException {
        // создадим bpw файл исследования
        File adBpwFile = new File(measurement.getStudyDir().getAbsolutePath() + "/ad.bpw");
        // Stages and zips a whole study folder. ad.bpw is copied inside the study folder as
        // d<id>.bpw, so id 42 gives d42.bpw. Every plain file of the folder is then copied into
        // temp/arch<senderId>, and each copy is stored in temp/arch<senderId>.zip under the folder
        // named by DB_Path. The bpw copy is made before Pacient.dta is checked, so it stays in the
        // study folder even when a later step fails.
        File bpwFile = new File(measurement.getStudyDir().getAbsolutePath() + "/d" + measurement.getId() + ".bpw");
        // Without ad.bpw nothing is created. Every failure in this method reaches the caller only
        // as ClentWorkerException, with the details written to the log.
        if (!adBpwFile.exists()) {
            log.error("! File " + adBpwFile.getAbsolutePath() + " doesn't exist !");
            throw new ClentWorkerException("Bpw файл исследования не найден!");
        } else {
            try {
                // копируем файл
                org.apache.commons.io.FileUtils.copyFile(adBpwFile, bpwFile);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw new ClentWorkerException("Ошибка упаковки файлов");
            }
        }

        // создаем директорию временных файлов
        File tempDir = new File("temp");
        // temp is resolved against the process working directory and is shared with
        // archiveStudyWithReport. It is created once when missing and never removed here.
        if (!tempDir.exists()) {
            if (!tempDir.mkdir()) {
                log.error("! Can't create temp directory !");
                throw new ClentWorkerException("Ошибка создания директории временных файлов");
            }
        }

        // создаем директорию архива
        File archiveDir = new File(tempDir.getAbsolutePath() + "/arch" + measurement.getSenderId());
        // A leftover folder or plain file with the staging name is removed first, so files from an
        // earlier run for the same sender cannot leak into the new archive. deleteDirectory
        // removes the whole tree, and delete removes a plain file.
        if (archiveDir.exists()) {
            if (archiveDir.isDirectory()) {
                try {
                    org.apache.commons.io.FileUtils.deleteDirectory(archiveDir);
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                    throw new ClentWorkerException("Ошибка создания директории временных файлов");
                }
            } else {
                if (!archiveDir.delete()) {
                    log.error("! Can't delete " + archiveDir.getAbsolutePath() + " directory !");
                    throw new ClentWorkerException("Ошибка создания директории временных файлов");
                }
            }
        }
        // mkdir creates only the last path level, which is enough because temp was ensured above.
        if (!archiveDir.mkdir()) {
            log.error("! Can't create " + archiveDir.getAbsolutePath() + " directory !");
            throw new ClentWorkerException("Ошибка создания директории временных файлов");
        }

        // Only plain files are copied and subfolders are skipped, so the staging folder is flat.
        // The d<id>.bpw copy made above is included.
        try {
            // копируем файлы исследовния в архивную директорию
            for (File f : Objects.requireNonNull(measurement.getStudyDir().listFiles())) {
                if (!f.isDirectory()) {
                    org.apache.commons.io.FileUtils.copyFile(f, new File(archiveDir, f.getName()));
                }
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new ClentWorkerException("Ошибка упаковки файлов");
        }

        // парсим файл pacient.dta для получения пути к базе данных исследования
        File pacientDta = new File(measurement.getStudyDir() + "/Pacient.dta");
        String dbPath = null;
        // Pacient.dta is read as an INI-style file in windows-1251. A missing file, a missing [DB]
        // section or a missing DB_Path key all end in ClentWorkerException; the last case is
        // caught by the null check below.
        if (pacientDta.exists()) {
            try {
                IniFile ini;
                if ((ini = new IniFile(pacientDta, Charset.forName("windows-1251"))).hasSection("DB")) {
                    dbPath = ini.getValue("DB", "DB_Path");
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw new ClentWorkerException("Ошибка упаковки: некорректный " + pacientDta.getAbsolutePath() + "!");
            }
        } else {
            throw new ClentWorkerException("Ошибка упаковки: отсутствует " + pacientDta.getAbsolutePath() + "!");
        }
        if (dbPath == null) {
            throw new ClentWorkerException("Ошибка упаковки: некорректный " + pacientDta.getAbsolutePath() + "!");
        }

        // The zip is written next to the staging folder as temp/arch<senderId>.zip, and
        // FileOutputStream overwrites any earlier one. Each entry is named DB_Path, a slash, then
        // the file name, so DB_Path x and file a.dta give the entry x/a.dta. Each file is read
        // whole and written as a single entry.
        File zipFile = new File(archiveDir.getAbsolutePath() + ".zip");
        // try-with-resources closes the stream, and closing writes the zip's central directory, so
        // the returned file is complete only after this block ends.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // упаковываем директорию исследования в архив
            if (archiveDir.listFiles() != null) {
                for (File f : Objects.requireNonNull(archiveDir.listFiles())) {
                    zos.putNextEntry(new ZipEntry(dbPath + "/" + f.getName()));
                    byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(f);
                    zos.write(data);
                    zos.closeEntry();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ClentWorkerException("Ошибка упаковки файлов");
        }

        return zipFile;
    }

    /**
     * Упаковать файлы текущего исследования в архив вместе с отчетом
     *
     * @param measurement исследвоание для упаковки
     * @param mode        режим архивации:
     *                    0 - минимальная упаковка
     *                    1 - полная упаковка
     * @return файл архива исследования
     * @throws ClentWorkerException
     */
    public static File archiveStudyWithReport(Measurement measurement, int mode) throws ClentWorkerException {

        // парсим файл pacient.dta для получения пути к базе данных исследования
        File pacientDta = new File(measurement.getStudyDir().getAbsolutePath() + "/Pacient.dta");
        // Builds a report archive. Pacient.dta must exist and have a [Common] section. Its
        // DB_Path, or a name derived from uid.dta, names the staging folder temp/<name>. Report,
        // PDF, decision, signature, statistics, device and bpw files are copied in when present,
        // and mode 1 also adds the remaining study files; the result is temp/<name>.zip. Any mode
        // other than 1 behaves like 0. Pacient.dta itself is rewritten before the archive is
        // built.
        if (!pacientDta.exists()) {
            log.error("! File " + pacientDta.getAbsolutePath() + " doesn't exist !");
            throw new ClentWorkerException("Файл " + pacientDta.getAbsolutePath() + " не найден!");
        }

        try {
            // Starts as an empty string rather than null, so the derived-name branch below runs
            // both when [DB] is absent and when DB_Path is empty; the same check also covers a
            // null from getValue.
            String dbPath = "";
            IniFile ini;
            if ((ini = new IniFile(pacientDta, Charset.forName("windows-1251"))).hasSection("DB")) {
                // если указан путь к БД в файле настроек
                dbPath = ini.getValue("DB", "DB_Path");
            }
            if (ini.hasSection("Common")) {
                // bpReg is parsed first, so it keeps its value when only viewad fails to parse.
                // bpreg 1 with a missing or non-numeric viewad therefore leaves viewab at 0 and is
                // refused. If bpreg itself fails, both stay 0 and archiving continues. bpreg 1
                // with viewad 1 also continues.
                int bpReg = 0;
                int viewab = 0;
                try {
                    // проверяем, есть ли АД исследование и просмотрено ли оно
                    bpReg = Integer.parseInt(ini.getValue("Common", "bpreg"));
                    viewab = Integer.parseInt(ini.getValue("Common", "viewad"));

                } catch (NumberFormatException ignored) {

                }

                if (bpReg > 0 && viewab == 0) {
                    // если есть АД исследование, но оно не просмотрено
                    throw new ClentWorkerException("АД исследование не просмотрено!");
                }
            } else {
                throw new ClentWorkerException("Ошибка обработки файла pacient.dta ");
            }
            // The flag is written into the study's own Pacient.dta and saved before any archive
            // work, so the change stays on disk even if a later step fails. In mode 1 the copied
            // pacient.dta carries it.
            ini.setValue("Common", "ECGAtRestFlag", "1");
            ini.save();

            if (dbPath == null || dbPath.isEmpty()) {
                // When there is no usable DB_Path, the folder name is derived from uid.dta
                // instead; a missing uid.dta ends in ClentWorkerException.
                File uidFile = new File(measurement.getStudyDir().getAbsolutePath() + "/uid.dta");
                if (uidFile.exists()) {
                    byte[] dta = org.apache.commons.io.FileUtils.readFileToByteArray(uidFile);

                    // Bytes 6 to 13 of uid.dta are read as one little-endian double and handed to
                    // DeviceDateTime.fromDouble. If the file ends before byte 14, copyOfRange pads
                    // the missing bytes with zeros.
                    ByteBuffer bb = ByteBuffer.allocate(8);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.put(Arrays.copyOfRange(dta, 6, 14));

                    DeviceDateTime dateTime = new DeviceDateTime();
                    // The same object is read through its UidTimestampFields view, and the day,
                    // month, year, hour, minute and second fields are taken after fromDouble has
                    // run.
                    UidTimestampFields fields = dateTime;
                    dateTime.fromDouble(bb.getDouble(0));

                    // имя директории в формате ddMMyyHHmmss
                    if (fields.day < 10) {
                        dbPath = "0" + fields.day;
                    } else {
                        dbPath = String.valueOf(fields.day);
                    }
                    if (fields.month < 10) {
                        dbPath = dbPath + "0" + fields.month;
                    } else {
                        dbPath = dbPath + fields.month;
                    }
                    if (fields.year % 100 < 10) {
                        dbPath = dbPath + "0" + (fields.year % 100);
                    } else {
                        dbPath = dbPath + (fields.year % 100);
                    }
                    if (fields.hour < 10) {
                        dbPath = dbPath + "0" + fields.hour;
                    } else {
                        dbPath = dbPath + fields.hour;
                    }
                    if (fields.minute < 10) {
                        dbPath = dbPath + "0" + fields.minute;
                    } else {
                        dbPath = dbPath + fields.minute;
                    }
                    if (fields.second < 10) {
                        dbPath = dbPath + "0" + fields.second;
                    } else {
                        dbPath = dbPath + fields.second;
                    }
                } else {
                    throw new ClentWorkerException("Ошибка упаковки: некорректный " + pacientDta.getAbsolutePath() + "!");
                }
            }

            // создаем директорию временных файлов
            File tempDir = new File("temp");
            if (!tempDir.exists()) {
                if (!tempDir.mkdir()) {
                    log.error("! Can't create temp directory !");
                    throw new ClentWorkerException("Ошибка создания директории временных файлов");
                }
            }

            // создаем директорию архива
            File archiveDir = new File(tempDir.getAbsolutePath() + "/" + dbPath);
            // The staging folder is named after the study and recreated empty, so two calls for
            // the same study share and reset it. Failures while deleting a folder fall through to
            // the IOException handler at the end.
            if (archiveDir.exists()) {
                if (archiveDir.isDirectory()) {
                    org.apache.commons.io.FileUtils.deleteDirectory(archiveDir);
                } else {
                    if (!archiveDir.delete()) {
                        log.error("! Can't delete " + archiveDir.getAbsolutePath() + " directory !");
                        throw new ClentWorkerException("Ошибка создания директории временных файлов");
                    }
                }
            }
            if (!archiveDir.mkdir()) {
                log.error("! Can't create " + archiveDir.getAbsolutePath() + " directory !");
                throw new ClentWorkerException("Ошибка создания директории временных файлов");
            }

            // копируем отчет
            File report = new File(measurement.getStudyDir().getAbsolutePath() + "/report.rtf");
            // This file and each optional file below are copied only when present. Missing ones
            // are skipped silently, so the archive contents depend on what the study folder holds.
            if (report.exists()) {
                org.apache.commons.io.FileUtils.copyFile(report, new File(archiveDir.getAbsolutePath() + "/report.rtf"));
            }

            // Any file whose name contains .pdf anywhere is copied, for example both r.pdf and
            // r.pdf.bak. This list-based copy runs in every mode.
            if (measurement.getStudyDir().listFiles() != null) {
                for (File pdfFile : Objects.requireNonNull(measurement.getStudyDir().listFiles())) {
                    if (pdfFile.getName().contains(".pdf")) {
                        org.apache.commons.io.FileUtils.copyFile(pdfFile, new File(archiveDir, pdfFile.getName()));
                    }
                }
            }

            // копируем json с решением
            File esnJson = new File(measurement.getStudyDir().getAbsolutePath() + "/esn_decision.json");
            if (esnJson.exists()) {
                org.apache.commons.io.FileUtils.copyFile(esnJson, new File(archiveDir.getAbsolutePath() + "/esn_decision.json"));
            }

            // копируем json с решением
            File ariadnaJson = new File(measurement.getStudyDir().getAbsolutePath() + "/ariadna_decision.json");
            if (ariadnaJson.exists()) {
                org.apache.commons.io.FileUtils.copyFile(ariadnaJson, new File(archiveDir.getAbsolutePath() + "/ariadna_decision.json"));
            }

            // копируем файл подписи
            File sign = new File(measurement.getStudyDir().getAbsolutePath() + "/sign.dta");
            if (sign.exists()) {
                org.apache.commons.io.FileUtils.copyFile(sign, new File(archiveDir.getAbsolutePath() + "/sign.dta"));
            }

            // копируем файл подписи
            File cert = new File(measurement.getStudyDir().getAbsolutePath() + "/cert.dta");
            if (cert.exists()) {
                org.apache.commons.io.FileUtils.copyFile(cert, new File(archiveDir.getAbsolutePath() + "/cert.dta"));
            }

            // копируем файл подписи
            File signAd = new File(measurement.getStudyDir().getAbsolutePath() + "/signad.dta");
            if (signAd.exists()) {
                org.apache.commons.io.FileUtils.copyFile(signAd, new File(archiveDir.getAbsolutePath() + "/signad.dta"));
            }

            // копируем файл подписи
            File certAd = new File(measurement.getStudyDir().getAbsolutePath() + "/certad.dta");
            if (certAd.exists()) {
                org.apache.commons.io.FileUtils.copyFile(certAd, new File(archiveDir.getAbsolutePath() + "/certad.dta"));
            }

            // копируем файл статистики
            File statistic = new File(measurement.getStudyDir().getAbsolutePath() + "/statistic.xml");
            if (statistic.exists()) {
                org.apache.commons.io.FileUtils.copyFile(statistic, new File(archiveDir.getAbsolutePath() + "/statistic.xml"));
            }

            // копируем файл сведений об устройстве
            File deviceInfo = new File(measurement.getStudyDir().getAbsolutePath() + "/device.info");
            if (deviceInfo.exists()) {
                org.apache.commons.io.FileUtils.copyFile(deviceInfo, new File(archiveDir.getAbsolutePath() + "/device.info"));
            }

            // копируем исследвоание ad.bpw
            File adBpw = new File(measurement.getStudyDir().getAbsolutePath() + "/ad.bpw");
            if (adBpw.exists()) {
                org.apache.commons.io.FileUtils.copyFile(adBpw, new File(archiveDir.getAbsolutePath() + "/ad.bpw"));
            }

            // Full mode adds Pacient.dta under the lowercase name pacient.dta, plus every other
            // plain file except the names below, compared without case. The excluded names were
            // either copied above, are this pacient.dta, or are left out of every archive
            // (filelist.dta, fdeb.tmp, fdeb2.tmp, tmh_h12.dta). PDFs and decision JSON files are
            // not excluded, so they are copied again onto the same targets.
            if (mode == 1) {
                // копируем файлы исследовния в архивную директорию
                org.apache.commons.io.FileUtils.copyFile(pacientDta, new File(archiveDir.getAbsolutePath() + "/pacient.dta"));
                for (File f : Objects.requireNonNull(measurement.getStudyDir().listFiles())) {
                    if (!f.isDirectory() &&
                            !f.getName().equalsIgnoreCase("signad.dta") &&
                            !f.getName().equalsIgnoreCase("sign.dta") &&
                            !f.getName().equalsIgnoreCase("certad.dta") &&
                            !f.getName().equalsIgnoreCase("cert.dta") &&
                            !f.getName().equalsIgnoreCase("device.info") &&
                            !f.getName().equalsIgnoreCase("report.rtf") &&
                            !f.getName().equalsIgnoreCase("fdeb.tmp") &&
                            !f.getName().equalsIgnoreCase("fdeb2.tmp") &&
                            !f.getName().equalsIgnoreCase("pacient.dta") &&
                            !f.getName().equalsIgnoreCase("filelist.dta") &&
                            !f.getName().equalsIgnoreCase("statistic.xml") &&
                            !f.getName().equalsIgnoreCase("tmh_h12.dta") &&
                            !f.getName().equalsIgnoreCase("ad.bpw")) {
                        org.apache.commons.io.FileUtils.copyFile(f, new File(archiveDir.getAbsolutePath() + "/" + f.getName()));
                    }
                }
            }

            File zipFile = new File(archiveDir.getAbsolutePath() + ".zip");
            // The zip is written next to the staging folder as temp/<name>.zip. Each entry name is
            // the staging folder name, the platform separator, then the file name: name/report.rtf
            // on Unix-like systems and name\report.rtf on Windows. The unpack methods in this
            // class split entry names on either separator.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
                // упаковываем директорию исследования в архив
                if (archiveDir.listFiles() != null) {
                    for (File f : Objects.requireNonNull(archiveDir.listFiles())) {
                        zos.putNextEntry(new ZipEntry(f.getParentFile().getName() + File.separatorChar + f.getName()));
                        byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(f);
                        zos.write(data);
                        zos.closeEntry();
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                throw new ClentWorkerException("Ошибка упаковки файлов");
            }

            return zipFile;
        } catch (IOException e) {
            // IOExceptions from reading or saving Pacient.dta, deleting the staging folder or
            // copying files end up here. The stack trace goes to standard error rather than to the
            // log.
            e.printStackTrace();
            throw new ClentWorkerException("Ошибка упаковки файлов");
        }
    }

    /**
     * Подготавливаем bpw файл по входному буфру байт
     *
     * @param bpwBuffer
     * @param measurement
     * @param hviewPath
     * @return
     * @throws DataParseException
     * @throws IOException
     */
    public static Measurement prepareBpwFile(byte[] bpwBuffer, Measurement measurement, String hviewPath) throws DataParseException, IOException {
        // The archive is unpacked into its hol folder first, because the target folder is known
        // only after unpackHolterMeasurement has set the study folder on the Measurement. The
        // returned object is the same Measurement that was passed in.
        measurement = unpackHolterMeasurement(bpwBuffer, measurement, hviewPath);

        File dataBpwFile = new File(measurement.getStudyDir().getAbsolutePath() + "/data.bpw");
        File adBpwFile = new File(measurement.getStudyDir().getAbsolutePath() + "/ad.bpw");
        File bpwFile = new File(measurement.getStudyDir().getAbsolutePath() + "/d" + measurement.getId() + ".bpw");
        // The d<id>.bpw copy is made only once and an existing one is never overwritten. data.bpw
        // is preferred when both sources exist, so for id 7 a folder holding both gets d7.bpw as a
        // copy of data.bpw.
        if ((dataBpwFile.exists() || adBpwFile.exists()) && !bpwFile.exists()) {
            if (dataBpwFile.exists()) {
                org.apache.commons.io.FileUtils.copyFile(dataBpwFile, bpwFile);
            } else if (adBpwFile.exists()) {
                org.apache.commons.io.FileUtils.copyFile(adBpwFile, bpwFile);
            } else {
                log.error("! Files " + dataBpwFile.getAbsolutePath() + " and " + adBpwFile.getAbsolutePath() + " doesn't exist !");
            }
        }

        return measurement;
    }

    /**
     * Writes a received holter zip into a study folder under hol and points the Measurement at it.
     * A first pass finds a demographics data.xml (any data.xml not at <objectId>/data.xml), a
     * Pacient.dta with a [Police] section, and uid.dta. A second pass writes the file entries,
     * flattened, into the folder. The folder path is the hol path plus the name of the folder
     * holding Pacient.dta plus the measurement number from uid.dta.
     */
    public static Measurement unpackHolterMeasurement(byte[] zipBuffer, Measurement measurement, String hviewPath) throws IOException, DataParseException {
        // проверим наличие HView.exe
        File hviewFile = new File(hviewPath);
        // The file at hviewPath must exist. holDir is that absolute path with a separator and hol
        // appended.
        if (!hviewFile.exists()) {
            throw new DataParseException("! HView.exe not found by the path: " + hviewPath + " !");
        }

        // получаем путь к директории с исследованиями
        File holDir = new File(hviewFile.getAbsolutePath() + File.separator + "hol");

        StringBuilder filePath = null;
        Integer measNum = null;
        byte[] buffer = new byte[1024];
        // The buffer is read twice, so the stream is created again for the second pass instead of
        // being reset.
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zipBuffer));
        ZipEntry ze = zin.getNextEntry();
        boolean dataXmlParsed = false;
        while (ze != null) {
            String[] filePathItems;
            // Entry names are split on forward slash when they contain one, and on backslash
            // otherwise, so a\b\Pacient.dta gives the parts a, b, Pacient.dta.
            if (ze.getName().contains("/")) {
                filePathItems = ze.getName().split("/");
            } else {
                filePathItems = ze.getName().split("\\\\");
            }
            // split returns an empty array only for a name made entirely of separators, for
            // example "/", and such entries are skipped.
            if (filePathItems.length == 0) {
                ze = zin.getNextEntry();
                continue;
            }

            // The entry at <objectId>/data.xml is the root file that unpackMeasurement uses, so it
            // is excluded here, and only another data.xml supplies birth date and gender. If the
            // Pacient.dta path and the measurement number are already known, the loop stops right
            // after this parse.
            if (ze.getName().toLowerCase().contains("data.xml") &&
                    !ze.getName().equalsIgnoreCase(measurement.getObjectId() + "\\data.xml") &&
                    !ze.getName().equalsIgnoreCase(measurement.getObjectId() + "/data.xml")) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
                parseDemographics(baos.toByteArray(), measurement);
                if (measNum != null && filePath != null) {
                    break;
                }
                dataXmlParsed = true;
            }

            // The last path part is compared without case, so PACIENT.DTA at any depth matches.
            // The content is first decoded as windows-1251; if an [Encoding] Code key says utf-8,
            // the same bytes are decoded again as UTF-8, so text comes out right in either
            // encoding.
            if (filePathItems[filePathItems.length - 1].equalsIgnoreCase("Pacient.dta")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
                // читаем файл
                byte[] data = baos.toByteArray();
                IniFile io = new IniFile(new String(data, "windows-1251"), StandardCharsets.UTF_8);
                if (io.hasKey("Encoding", "Code")) {
                    if (io.getValue("Encoding", "Code").equalsIgnoreCase("utf-8")) {
                        // читаем файл в utf-8
                        io = new IniFile(new String(data, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                    }
                }
                // Only a Pacient.dta with a [Police] section counts. The patient name comes from
                // FIO, falling back to Fam. The folder just above the file becomes the base of the
                // target path, so an entry x/p/Pacient.dta gives <hol>/p.
                if (io.hasSection("Police")) {
                    if (io.hasKey("Police", "FIO")) {
                        measurement.setPatientName(io.getValue("Police", "FIO"));
                    } else if (io.hasKey("Police", "Fam")) {
                        measurement.setPatientName(io.getValue("Police", "Fam"));
                    }

                    filePath = new StringBuilder(holDir.getAbsolutePath()).append(File.separator).append(filePathItems[filePathItems.length - 2]);
                    if (measNum != null && dataXmlParsed) {
                        break;
                    }
                }
            }

            // Bytes 2 to 5 of uid.dta form the measurement number. They are read big-endian
            // because that is ByteBuffer's default order, so the bytes 00 00 01 02 give 258.
            if (filePathItems[filePathItems.length - 1].equalsIgnoreCase("uid.dta")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
                // читаем файл
                byte[] data = baos.toByteArray();
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.put(data[2]);
                bb.put(data[3]);
                bb.put(data[4]);
                bb.put(data[5]);
                measNum = bb.getInt(0);

                if (dataXmlParsed && filePath != null) {
                    break;
                }
            }

            ze = zin.getNextEntry();
        }

        // Pacient.dta with a [Police] section and uid.dta are both required; the demographics
        // data.xml is optional.
        if (filePath == null || measNum == null) {
            throw new DataParseException("! Cant parse holter info files !");
        }

        // проверим директорию и создадим её при необходимости
        File fileDirectory = new File("" + filePath + measNum);
        if (!isInsideDirectory(holDir, fileDirectory)) {
            throw new DataParseException("! Invalid holter directory name: " + fileDirectory.getName() + " !");
        }
        // forceMkdirParent creates hol and any missing parents, and mkdir then makes the study
        // folder itself. An existing folder is reused, and files with the same names are
        // overwritten.
        if (!fileDirectory.exists()) {
            org.apache.commons.io.FileUtils.forceMkdirParent(fileDirectory);
            // пересоздаем
            if (!fileDirectory.mkdir()) {
                throw new DataParseException("! Cant create hol directory by the path: " + fileDirectory.getAbsolutePath() + " !");
            }
        }
        // распаковываем архив
        zin = new ZipInputStream(new ByteArrayInputStream(zipBuffer));
        ze = zin.getNextEntry();
        while (ze != null) {
            String[] filePathItems = ze.getName().contains("/") ? ze.getName().split("/") : ze.getName().split("\\\\"); // отрезаем всё, что перед файлом, чтоб не создавать там папки
            if (filePathItems.length == 0) {
                ze = zin.getNextEntry();
                continue;
            }
            // Only file entries at least two folders deep are written, so a/b/data.bpw is written
            // as data.bpw while a/data.bpw is skipped. All folder parts are dropped, so equally
            // named files from different folders overwrite one another, and the last one read
            // wins.
            if (!ze.isDirectory() && filePathItems.length > 2) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
                File buff = new File(fileDirectory.getAbsolutePath() + "/" + filePathItems[filePathItems.length - 1]);
                // Each target is checked against the study folder before it is written. An entry
                // that resolves elsewhere stops the unpack with DataParseException, and files
                // written before it stay on disk.
                if (!isInsideDirectory(fileDirectory, buff)) {
                    throw new DataParseException("! Invalid file name in archive: " + ze.getName() + " !");
                }
                org.apache.commons.io.FileUtils.writeByteArrayToFile(buff, baos.toByteArray());
            }

            ze = zin.getNextEntry();
        }

        // Besides the patient name, birth date and gender set in the first pass, the study folder
        // is the only Measurement state changed here.
        measurement.setStudyDir(fileDirectory);

        return measurement;
    }

    /**
     * Canonical paths are compared, so . and .. parts and symbolic links are resolved before the
     * check. A separator is appended to the base, so /x/hol2 does not match the base /x/hol, and
     * the base itself does not count as inside. getCanonicalPath may throw IOException, which
     * callers pass on.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Разбираем по заданному буфферу zip файл исследвоания и получаем его в виде объекта
     *
     * @param zipBuffer
     * @param measurement
     * @return
     * @throws IOException
     */
    public static Measurement unpackMeasurement(byte[] zipBuffer, Measurement measurement, String serverId) throws IOException, DataParseException, ParseException {
        // Builds a Measurement and its StudyObject from a received ECG study zip, reading the same
        // buffer in three passes: the root <objectId>/data.xml, then the first other data.xml,
        // then signals and extras. The order matters. The root file creates the main ECG and the
        // basic and previous studies that later passes fill, and the nested data.xml overrides
        // some root values. The study manager is created on first use.
        log.info("ZipWorker: unpackMeasurement()");
        if (studyManager == null) initStudyManager();

        byte[] buffer = new byte[1024];

        // A copy of the received buffer is written to temp.zip in the working directory, replacing
        // any earlier copy; all parsing below reads from memory.
        File tmpFile = new File("temp.zip");
        org.apache.commons.io.FileUtils.writeByteArrayToFile(tmpFile, zipBuffer);

        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zipBuffer), StandardCharsets.UTF_8);
        ZipEntry ze = zin.getNextEntry();

        // создаем объект исследования
        try {
            // The StudyObject is created before any XML is read because parseRootDataXml writes
            // through getStudy(). Both diagnoses start as the same placeholder object with id 1,
            // and the server id is the measurement id. Priority 3 gives cito 5 and every other
            // priority gives 0. A failure here is only logged.
            StudyObject studyObject = null;
            DiagnosisObject diagnosis = new DiagnosisObject("Обследование", "Обследование");
            diagnosis.setId(1L);
            studyObject = new StudyObject(new Date(), diagnosis, diagnosis);
            studyObject.setConstitution(0);
            studyObject.setServerId((long) measurement.getId());
            // выставляем цитошность, если цитовое исследование
            if (measurement.getPriority() == 3) {
                studyObject.setCito(5);
            } else {
                studyObject.setCito(0);
            }
            measurement.setStudy(studyObject);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        while (ze != null) {
            if (ze.getName().contains("result.xml")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
            }

            // Only an entry named exactly <objectId>/data.xml or <objectId>\data.xml, in any case,
            // is the root file. The pass stops after it, so a second match is never read.
            if (ze.getName().equalsIgnoreCase(measurement.getObjectId() + "\\data.xml") ||
                    ze.getName().equalsIgnoreCase(measurement.getObjectId() + "/data.xml")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }
                measurement = parseRootDataXml(baos.toByteArray(), measurement, serverId);
                break;
            }
            ze = zin.getNextEntry();
        }

        // парсим вложенный data xml файл исследования
        zin = new ZipInputStream(new ByteArrayInputStream(zipBuffer), StandardCharsets.UTF_8);
        ze = zin.getNextEntry();
        while (ze != null) {

            if (ze.getName().toLowerCase().contains("data.xml") &&
                    !ze.getName().equalsIgnoreCase(measurement.getObjectId() + "\\data.xml") &&
                    !ze.getName().equalsIgnoreCase(measurement.getObjectId() + "/data.xml")) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }

                log.info("ZipWorker: unpackMeasurement(): data xml path " + ze.getName().toLowerCase());
                log.info("path contains \\\\\\\\ " + ze.getName().toLowerCase().contains("\\\\\\\\")
                        + ", \\\\ " + ze.getName().toLowerCase().contains("\\\\")
                        + ", \\ " + ze.getName().toLowerCase().contains("\\"));
                String[] pathDirectories = null;
                // The name is split on backslash when it contains one, and on slash otherwise.
                // When data.xml sits at least two folders deep, the folder right above it is
                // parsed with TIME_FORMAT as the study input time. A folder name that does not
                // parse throws ParseException out of this method.
                if (ze.getName().toLowerCase().contains("\\")) {
                    pathDirectories = ze.getName().toLowerCase().split("\\\\");
                } else {
                    pathDirectories = ze.getName().toLowerCase().split("/");
                }
                log.info("ZipWorker: unpackMeasurement(): data xml path " + ze.getName().toLowerCase() + "\n" + Arrays.toString(pathDirectories));

                if (pathDirectories.length > 2) {
                    Date inputDateTime = TIME_FORMAT.parse(pathDirectories[pathDirectories.length - 2]);
                    measurement.getStudy().setInputDateTime(inputDateTime);
                }

                measurement = parseDataXml(baos.toByteArray(), measurement);
                break;
            }
            ze = zin.getNextEntry();
        }

        // парсим исследования сигналов ЭКГ
        zin = new ZipInputStream(new ByteArrayInputStream(zipBuffer), StandardCharsets.UTF_8);
        ze = zin.getNextEntry();
        while (ze != null) {
            String zeStr = ze.getName().toLowerCase();
            // When the nested data.xml gave an integration file name, the entry whose lowercase
            // name contains that name is decoded by TextUtils.bytesToString, and the decoded text
            // replaces the stored name.
            if (measurement.getStudy().getIntegrationFileName() != null &&
                    !measurement.getStudy().getIntegrationFileName().isEmpty() &&
                    zeStr.contains(measurement.getStudy().getIntegrationFileName().toLowerCase())) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }

                String text = com.welvono.common.utils.TextUtils.bytesToString(baos.toByteArray(), measurement.getStudy().getIntegrationFileName());
                measurement.getStudy().setIntegrationFileName(text);
            }
            // When a basic or previous study exists, a data.bin goes to the study whose input
            // time, formatted with TIME_FORMAT, names its folder; any other data.bin goes to the
            // main study. dataBinParsed stops a data.bin already read for the basic or previous
            // study from being read again as the main one, because its stream would already be
            // consumed.
            if (measurement.getBasicStudy() != null || measurement.getPreviousStudy() != null) {

                boolean dataBinParsed = false;
                if (measurement.getBasicStudy() != null) {
                    String subFolderName = TIME_FORMAT.format(measurement.getBasicStudy().getInputDateTime());
                    if (zeStr.contains(subFolderName + "\\data.bin") || zeStr.contains(subFolderName + "/data.bin")) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = zin.read(buffer);
                        while (len > 0) {
                            baos.write(buffer, 0, len);
                            len = zin.read(buffer);
                        }

                        // The signal is parsed into the ECGObject that parseBaseStudy prepared,
                        // with its Strok value as the third argument and the basic study's own
                        // amplitude; the previous study below works the same way.
                        ECGObject ecg = parseDataBin(baos.toByteArray(), measurement.getBasicStudy().getMainECG(),
                                measurement.getBasicStudy().getMainECG().getLeadsCount(), measurement.getBasicStudyAmplitude());
                        measurement.getBasicStudy().setMainECG(ecg);
                        dataBinParsed = true;
                    }
                }
                if (measurement.getPreviousStudy() != null) {
                    String subFolderName = TIME_FORMAT.format(measurement.getPreviousStudy().getInputDateTime());
                    if (zeStr.contains(subFolderName + "\\data.bin") || zeStr.contains(subFolderName + "/data.bin")) {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = zin.read(buffer);
                        while (len > 0) {
                            baos.write(buffer, 0, len);
                            len = zin.read(buffer);
                        }

                        ECGObject ecg = parseDataBin(baos.toByteArray(), measurement.getPreviousStudy().getMainECG(),
                                measurement.getPreviousStudy().getMainECG().getLeadsCount(), measurement.getPreviousStudyAmplitude());
                        measurement.getPreviousStudy().setMainECG(ecg);
                        dataBinParsed = true;
                    }
                }

                if (zeStr.contains("data.bin") && !dataBinParsed) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len = zin.read(buffer);
                    while (len > 0) {
                        baos.write(buffer, 0, len);
                        len = zin.read(buffer);
                    }

                    ECGObject ecg = parseDataBin(baos.toByteArray(), measurement.getStudy().getMainECG(), measurement.getStudy().getMainECG().getLeadsCount(), measurement.getStudyAmplitude());
                    measurement.getStudy().setMainECG(ecg);
                }
            } else {
                // Without a basic or previous study, every data.bin entry is parsed into the main
                // ECG, so when there are several the last one wins.
                if (ze.getName().toLowerCase().contains("data.bin")) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len = zin.read(buffer);
                    while (len > 0) {
                        baos.write(buffer, 0, len);
                        len = zin.read(buffer);
                    }

                    ECGObject ecg = parseDataBin(baos.toByteArray(), measurement.getStudy().getMainECG(), measurement.getStudy().getMainECG().getLeadsCount(), measurement.getStudyAmplitude());
                    measurement.getStudy().setMainECG(ecg);

                    // пробуем выставить дату файла
                    try {
                        // The input time comes from the path after the word measurements. For
                        // x/measurements/<12 digits>/data.bin, the remainder loses data.bin and
                        // every slash and backslash, leaving the 12 digits for TIME_FORMAT. If the
                        // word is missing or the rest does not parse, the current time is used
                        // instead.
                        String[] pathItems = ze.getName().toLowerCase().split("measurements");
                        // получаем строку с датой и временем файла
                        String dateStr = pathItems[1].replace("data.bin", "").replace("\\", "").replaceAll("/", "");
                        Date timeID = TIME_FORMAT.parse(dateStr);

                        measurement.getStudy().setInputDateTime(timeID);
                        measurement.getStudy().getMainECG().setInputDateTime(timeID);
                    } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                        log.error(e.getMessage(), e);
                        Date timeID = new Date();
                        measurement.getStudy().setInputDateTime(timeID);
                        measurement.getStudy().getMainECG().setInputDateTime(timeID);
                    }
                }
            }
            // Each probes.xml entry replaces the list of additional ECGs with the ones parsed from
            // it.
            if (ze.getName().toLowerCase().contains("probes.xml")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = zin.read(buffer);
                while (len > 0) {
                    baos.write(buffer, 0, len);
                    len = zin.read(buffer);
                }

                // парсим доп. ЭКГ исследования
                measurement.getStudy().setAdditionalECG(parseProbesXml(baos.toByteArray()));
            }

            ze = zin.getNextEntry();
        }

        // The sender name is copied to the study as its source after all passes are done.
        measurement.getStudy().setSource(measurement.getSenderName());

        return measurement;
    }

    /**
     * Парсреим файл data.bin и сохраняем в объект
     *
     * @param data
     * @param ecg
     * @param groupLeadsCount
     * @return
     */
    private static ECGObject parseDataBin(byte[] data, ECGObject ecg, int groupLeadsCount, int amplitude) {
        // Decodes a binary ECG block into the given ECGObject and returns that same object. It
        // starts with a little-endian 16-bit lead count. Each lead then has a one-byte name
        // length, the name, and a 9-byte record whose first 4 bytes are a little-endian type.
        // After the headers come frames holding one little-endian 16-bit sample per lead.
        // groupLeadsCount decides whether lead names are read and which ECG type and group count
        // are set.
        log.info("ZipWorker: parseDataBin()");

        // The header's lead count replaces whatever the ECGObject held; for example, bytes 0C 00
        // give 12.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(new byte[]{data[0], data[1]});
        ecg.setLeadsCount((int) bb.getShort(0)); // берем количество отведений

        int offset = 2;
        int leadsCount = ecg.getLeadsCount();
        ecg.setLeads(new byte[leadsCount]);
        byte[] leads = new byte[leadsCount];
        int lead;
        int type = 0;
        for (int i = 0; i < leadsCount; i++) {
            int flagsLen = data[offset];
            offset++;
            // Names are read unless groupLeadsCount is 4. A numeric name is a 1-based lead number,
            // so "7" is stored as 6; any other name stores its index in LEAD_NAMES. The name VX
            // switches groupLeadsCount to 4, so the remaining names are skipped and the fixed lead
            // order 0 to 11 is used.
            if (groupLeadsCount != 4) {
                // Читаем имя отведения
                String leadName = new String(Arrays.copyOfRange(data, offset, offset + flagsLen)).toUpperCase();
                if (leadName.equals("VX")) {
                    groupLeadsCount = 4;
                } else {
                    try {
                        lead = Integer.parseInt(leadName) - 1;
                        leads[i] = (byte) lead; // нумерация в файле с 1 - сдвигаем
                    } catch (NumberFormatException e) {
                        leads[i] = (byte) Arrays.asList(LEAD_NAMES).indexOf(leadName);
                    }
                }
            }
            // The name is skipped whether or not it was read, and then the 9-byte record is
            // skipped, so each lead header takes 1 + length + 9 bytes. Twelve leads with
            // 2-character names end the headers at offset 2 + 12 × 12 = 146.
            offset += flagsLen;
            // Читаем тип ЭКГ
            bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(Arrays.copyOfRange(data, offset, offset + 4));
            // Only the first lead with a non-zero type sets type; the types of later leads are
            // read and ignored.
            if (type == 0) {
                type = bb.getInt(0);
            }
            offset += 9;
        }
        // A VX file, or a caller passing 4, always gets the twelve leads 0 to 11, whatever lead
        // count the header declared.
        if (groupLeadsCount == 4) {
            ecg.setLeads(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        } else {
            ecg.setLeads(leads);
        }
        // The first matching rule sets the type. 6 leads per group with 12 or 6 leads gives 22 or
        // 15. Failing that, a header type of 6 does the same. 4 per group with 12 leads gives 23.
        // Any other combination keeps the type already on the object.
        if (groupLeadsCount == 6 && leadsCount == 12) {
            ecg.setEcgType(22);
        } else if (groupLeadsCount == 6 && leadsCount == 6) {
            ecg.setEcgType(15);
        } else if (type == 6 && leadsCount == 12) {
            ecg.setEcgType(22);
        } else if (type == 6 && leadsCount == 6) {
            ecg.setEcgType(15);
        } else if (groupLeadsCount == 4 && leadsCount == 12) {
            ecg.setEcgType(23);
        }

        // Читаем исследование
        short shortVal;
        ArrayList<int[]> dataArray = new ArrayList<int[]>();
        // Frames are leads.length values wide, which equals the header lead count, and start right
        // after the headers. Each sample is scaled as value × 1000 / amplitude with integer
        // division, so 250 with amplitude 100 gives 2500, and 7 with amplitude 300 gives 23.
        for (int i = offset; i < data.length; i += leads.length * 2) {
            int[] signals = new int[leads.length];
            for (int j = 0; j < leads.length; j++) {
                // bb is the 4-byte buffer left over from the header loop; only its first two bytes
                // are filled and read for each sample.
                bb.clear();
                bb.put(new byte[]{data[i + (j << 1)], data[i + (j << 1) + 1]});
                shortVal = bb.getShort(0);
                // переводим значение амплитуды
                int inMicroVolt = shortVal * 1000 / amplitude;
                signals[j] = inMicroVolt;
            }
            dataArray.add(signals);
        }

        //выставляем количество групп отведений
        if (groupLeadsCount == 0) {
            ecg.setGroupLeadsCount(1);
        } else {
            ecg.setGroupLeadsCount(ecg.getLeadsCount() / groupLeadsCount);
        }
        // выставляем длину исследования
        ecg.setLengthSeconds(dataArray.size() / ecg.getFrequency());
        // сохраняем данные
        ecg.setEcgData(dataArray);

        return ecg;
    }

    /**
     * Парсим на основе входного буфера xml файл доп. ЭКГ исследований, который содержит несколько ЭКГ сигналов
     *
     * @param data
     * @return
     */
    private static ArrayList<ECGObject> parseProbesXml(byte[] data) {
        // Parses probes.xml into a list of extra ECGs. The number of Data elements anywhere in the
        // document sets how many Probe1, Probe2 and so on are looked up. Each probe found takes
        // its parameters from its child elements, and each of its Data children is Base64-decoded
        // and passed to parseDataBin. Parser errors are logged, and the ECGs built so far are
        // returned.
        ArrayList<ECGObject> ecgList = new ArrayList<>();
        try {
            // читаем xml файл
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities and external DTD loading are switched off
            // before the received bytes are parsed; every XML parser in this class uses the same
            // three settings.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(data));
            int i = doc.getElementsByTagName("Data").getLength();

            // Defaults for a probe that lacks the matching children: 1 lead, 5 seconds, type 1,
            // 250 Hz, aht 0, amplitude 100, and a single lead byte 0.
            for (int probe = 1; probe <= i; probe++) {
                int leadsCount = 1;
                int time = 5;
                int type = 1;
                int frequency = 250;
                int aht = 0;
                byte[] leadByteArray = new byte[1];
                int amplitude = 100;

                if (doc.getElementsByTagName("Probe" + probe).getLength() > 0) {
                    Node probeNode = doc.getElementsByTagName("Probe" + probe).item(0);
                    // Strok is read in its own loop first, because the Ot1 case below needs the
                    // lead count wherever Strok sits among the children.
                    for (int temp = 0; temp < probeNode.getChildNodes().getLength(); temp++) {
                        if (probeNode.getChildNodes().item(temp).getNodeName().equalsIgnoreCase("Strok")) {
                            leadsCount = Integer.parseInt(probeNode.getChildNodes().item(temp).getTextContent());
                            break;
                        }
                    }
                    for (int temp = 0; temp < probeNode.getChildNodes().getLength(); temp++) {
                        String item = probeNode.getChildNodes().item(temp).getNodeName();
                        String itemVal = probeNode.getChildNodes().item(temp).getTextContent();
                        switch (item) {
                            // берем параметры ЭКГ из xml файла
                            case "LenghtECGSec":
                                // длина исследования в секундах
                                time = Integer.parseInt(itemVal);
                                break;
                            case "Type":
                                // тип исследования
                                type = Integer.parseInt(itemVal);
                                break;
                            case "Frequency":
                                // частота исследования
                                frequency = Integer.parseInt(itemVal);
                                break;
                            case "Neb":
                                aht = Integer.parseInt(itemVal);
                                break;
                            // Ot1 holds Base64 lead numbers, 1-based. If the lead count is still
                            // 1, it is recounted as the run of bytes before the first zero, with
                            // the first byte always counted, so the bytes 1, 2, 3, 0, 0 give 3
                            // leads. The first leadsCount numbers are kept minus one, so 1, 2, 3
                            // become 0, 1, 2.
                            case "Ot1":
                                // массив номеров отведений
                                byte[] leadByteArrayFromXml = Base64.getDecoder().decode(itemVal);
                                if (leadsCount == 1) {
                                    leadsCount = 0;
                                    for (int ind = 0; ind < leadByteArrayFromXml.length; ind++) {
                                        if (leadByteArrayFromXml[ind] != 0 || ind == 0) {
                                            leadsCount++;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                leadByteArray = new byte[leadsCount];
                                for (int h = 0; h < leadByteArray.length; h++) leadByteArray[h] = (byte) (leadByteArrayFromXml[h] - 1);
                                break;
                            case "Amplitude":
                                // берем амплитуду исследования
                                amplitude = Integer.parseInt(itemVal);
                                break;
                        }
                    }

                    // переводим тип исследования ЭКГ из xml во внутренний тип
                    int ecgType = -1;
                    // The XML type code is mapped to an internal ECG type, so 6 becomes 2 and 22
                    // becomes 20. A code not listed, including the default 1, leaves -1.
                    switch (type) {
                        case 6:
                            ecgType = 2;
                            break;
                        case 8:
                            ecgType = 5;
                            break;
                        case 10:
                            ecgType = 7;
                            break;
                        case 15:
                            ecgType = 9;
                            break;
                        case 22:
                            ecgType = 20;
                            break;
                        case 23:
                            ecgType = 21;
                            break;
                        case 9:
                            ecgType = 6;
                            break;
                        case 7:
                            ecgType = 4;
                            break;
                        case 16:
                            ecgType = 11;
                            break;
                        case 11:
                            ecgType = 10;
                            break;
                        case 21:
                            ecgType = 17;
                            break;
                        case 14:
                            ecgType = 8;
                            break;
                        case 24:
                            ecgType = 27;
                            break;
                        case 26:
                            ecgType = 29;
                            break;
                        case 17:
                            ecgType = 12;
                            break;
                        case 25:
                            ecgType = 28;
                            break;
                        case 20:
                            ecgType = 16;
                            break;
                        case 13:
                            ecgType = 3;
                            break;
                    }

                    // парсим данные исследвоания
                    for (int temp = 0; temp < probeNode.getChildNodes().getLength(); temp++) {
                        // One ECGObject is made per Data child, with the current time and 1 group.
                        // Newlines are removed before Base64 decoding, and the probe's lead count
                        // is passed as leads per group. If the ECGObject constructor throws
                        // MioObjectException, that block is logged and skipped.
                        if ("Data".equals(probeNode.getChildNodes().item(temp).getNodeName())) {
                            try {
                                // выставляем данные для последующего парсинга ЭКГ сигнала
                                ECGObject ecgObject = new ECGObject(ecgType, new Date(), leadsCount, 1, time,
                                        frequency, leadByteArray, aht);

                                // парсим сам сигнал
                                String ecgDataBuffer = probeNode.getChildNodes().item(temp).getTextContent().replaceAll("\n", "");
                                byte[] bufferData = Base64.getDecoder().decode(ecgDataBuffer);
                                ECGObject parsedEcg = parseDataBin(bufferData, ecgObject, leadsCount, amplitude);
                                ecgList.add(parsedEcg);
                            } catch (MioObjectException e) {
                                log.error(e.getMessage(), e);
                            }
                        }
                    }

                }
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
            log.error(e.getMessage(), e);
        }

        return ecgList;
    }

    /**
     * Парсим демографические данные пациента
     *
     * @param data
     * @param measurement
     * @return
     * @throws DataParseException
     */
    private static Measurement parseDemographics(byte[] data, Measurement measurement) throws DataParseException {
        // Reads only Birthdate, as day.month.four-digit year, and Gender into the Measurement and
        // returns it. Gender is 1 for a Cyrillic М, a Latin M or 1, in any case, and 0 for any
        // other text. Absent tags leave the fields unchanged. Parse failures become
        // DataParseException.
        try {
            // читаем xml файл
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(data));

            if (doc.getElementsByTagName("Birthdate").getLength() > 0) {
                measurement.setBirthDate(new SimpleDateFormat("dd.MM.yyyy").parse(doc.getElementsByTagName("Birthdate").item(0).getTextContent()));
            }

            if (doc.getElementsByTagName("Gender").getLength() > 0) {
                if (doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("М")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("M")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("1")) {
                    measurement.setGender(1);
                } else {
                    measurement.setGender(0);
                }
            }
        } catch (SAXException | IOException | ParseException | ParserConfigurationException e) {
            log.error(e.getMessage(), e);
            throw new DataParseException("! Can't parse root data xml file !");
        }

        return measurement;
    }

    /**
     * Парсим данные из основного data xml файла исследования
     *
     * @param data        данные для парсинга
     * @param measurement измерение с необходимой информацией
     * @return
     * @throws DataParseException
     */
    private static Measurement parseRootDataXml(byte[] data, Measurement measurement, String serverId) throws DataParseException {
        // Fills the Measurement from the root data.xml: frequency, amplitude, breath, patient and
        // referral details, input time, the parallel ECG id and date lists, and the basic and
        // previous studies when their ids are non-zero. It always replaces the main ECG with a
        // fresh empty one, so it must run before parseDataXml and parseDataBin use it.
        log.info("ZipWorker: parseRootDataXml()");
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(data));
            String data_xml_content = new String(data);

            // tek frequency
            int frequency = 250;
            // TekFrequency and TekAmplitude default to 250 and 100. The amplitude is stored on the
            // Measurement as parseDataBin's divisor, and the nested data.xml's Amplitude may
            // replace it.
            if (doc.getElementsByTagName("TekFrequency").getLength() > 0) {
                frequency = Integer.parseInt(doc.getElementsByTagName("TekFrequency").item(0).getTextContent());
            }
            // tek amplitude
            int amplitude = 100;
            if (doc.getElementsByTagName("TekAmplitude").getLength() > 0) {
                amplitude = Integer.parseInt(doc.getElementsByTagName("TekAmplitude").item(0).getTextContent());
            }
            measurement.setStudyAmplitude(amplitude);
            // The constructor gets type 0, the current time, 0 leads, 0 groups, 0 seconds, the
            // frequency, no lead bytes and 0, so every real value must come from later tags or
            // from data.bin.
            measurement.getStudy().setMainECG(new ECGObject(0, new Date(), 0, 0, 0, frequency, new byte[]{}, 0));
            // tek breath
            if (doc.getElementsByTagName("TekBreath").getLength() > 0) {
                measurement.getStudy().getMainECG().setBreath(Integer.parseInt(doc.getElementsByTagName("TekBreath").item(0).getTextContent()));
            }
            // constitution
            if (doc.getElementsByTagName("Constitution").getLength() > 0) {
                String constitution = doc.getElementsByTagName("Constitution").item(0).getTextContent();
                // Constitution text is compared in lowercase: гиперстеник gives 1, астеник gives
                // 2, and any other text gives 0.
                switch (constitution.toLowerCase()) {
                    case "гиперстеник":
                        measurement.getStudy().setConstitution(1);
                        break;
                    case "астеник":
                        measurement.getStudy().setConstitution(2);
                        break;
                    default:
                        measurement.getStudy().setConstitution(0);
                        break;
                }
            }
            // частота
            if (doc.getElementsByTagName("Frequency").getLength() > 0) {
                measurement.getStudy().getMainECG().setFrequency(Integer.parseInt(doc.getElementsByTagName("Frequency").item(0).getTextContent()));
            }
            // дата рождения пациента
            if (doc.getElementsByTagName("Birthdate").getLength() > 0) {
                measurement.setBirthDate(new SimpleDateFormat("dd.MM.yyyy").parse(doc.getElementsByTagName("Birthdate").item(0).getTextContent()));
            }
            // пол пациента
            if (doc.getElementsByTagName("Gender").getLength() > 0) {
                if (doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("М")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("M")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("1")) {
                    measurement.setGender(1);
                } else {
                    measurement.setGender(0);
                }
            }
            // данные направившего врача
            if (doc.getElementsByTagName("Doctor").getLength() > 0) {
                String doctor = doc.getElementsByTagName("Doctor").item(0).getTextContent();
                // The referring doctor text is split on single spaces and passed as second word,
                // third word, first word, so "A B C" gives B, C, A. Text made only of spaces is
                // ignored, and a double space produces an empty word that shifts the later parts.
                if (!doctor.replaceAll(" ", "").isEmpty()) {
                    String[] parts = doctor.split(" ");
                    MedPersonalObject medPersonalObject = new MedPersonalObject(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", parts.length > 0 ? parts[0] : "");
                    measurement.getStudy().setFromDoctor(medPersonalObject);
                }
            }
            // информация о подравделении
            if (doc.getElementsByTagName("Otdel").getLength() > 0) {
                // Otdel becomes the study address when it is not blank.
                String departmentName = doc.getElementsByTagName("Otdel").item(0).getTextContent();
                if (!departmentName.replaceAll(" ", "").isEmpty()) {
                    MedAddressObject address = new MedAddressObject(departmentName);
                    measurement.getStudy().setMedAddress(address);
                }
            }
            // информация об участке
            if (doc.getElementsByTagName("Area").getLength() > 0) {
                // Area is added as a child of the Otdel address when that address exists and has a
                // different name, is dropped when the names match, and becomes the address itself
                // when there is no Otdel.
                String areaName = doc.getElementsByTagName("Area").item(0).getTextContent();
                if (!areaName.replaceAll(" ", "").isEmpty()) {
                    MedAddressObject area = new MedAddressObject(areaName);
                    if (measurement.getStudy().getMedAddress() != null){
                        if (!measurement.getStudy().getMedAddress().getName().equals(area.getName())){
                            measurement.getStudy().getMedAddress().getChildAddress().add(area);
                        }
                    } else {
                        measurement.getStudy().setMedAddress(area);
                    }
                }
            }
            // номер карты обследования
            if (doc.getElementsByTagName("Card").getLength() > 0 && !doc.getElementsByTagName("Card").item(0).getTextContent().isEmpty()) {
                measurement.setCardNum(doc.getElementsByTagName("Card").item(0).getTextContent());
            }
            // место работы
            if (doc.getElementsByTagName("Work_Place").getLength() > 0 && !doc.getElementsByTagName("Work_Place").item(0).getTextContent().isEmpty()) {
                measurement.setWorkPlace(doc.getElementsByTagName("Work_Place").item(0).getTextContent());
            }
            // домашний адрес
            if (doc.getElementsByTagName("Address").getLength() > 0 && !doc.getElementsByTagName("Address").item(0).getTextContent().isEmpty()) {
                measurement.setHomeAddress(doc.getElementsByTagName("Address").item(0).getTextContent());
            }
            // СНИЛС
            if (doc.getElementsByTagName("SNILS").getLength() > 0 && !doc.getElementsByTagName("SNILS").item(0).getTextContent().isEmpty()) {
                measurement.setSnils(doc.getElementsByTagName("SNILS").item(0).getTextContent());
            }
            // номер страхового полиса
            if (doc.getElementsByTagName("MIP_ID_Num").getLength() > 0 && !doc.getElementsByTagName("MIP_ID_Num").item(0).getTextContent().isEmpty()) {
                measurement.setInsuranceNum(doc.getElementsByTagName("MIP_ID_Num").item(0).getTextContent());
            }
            // комментарий к исследвоанию
            if (doc.getElementsByTagName("CitoComment").getLength() > 0 && !doc.getElementsByTagName("CitoComment").item(0).getTextContent().isEmpty()) {
                measurement.setComment(doc.getElementsByTagName("CitoComment").item(0).getTextContent());
            }
            // время снятия данной ЭКГ
            if (doc.getElementsByTagName("TimeID").getLength() > 0) {
                // получаем строку с датой и временем файла
                String dateStr = doc.getElementsByTagName("TimeID").item(0).getTextContent();
                // TimeID, in TIME_FORMAT, sets the input time of both the main ECG and the study;
                // parseBaseStudy and parsePredStudy fall back to this time.
                Date timeID = TIME_FORMAT.parse(dateStr);
                measurement.getStudy().getMainECG().setInputDateTime(timeID);
                measurement.getStudy().setInputDateTime(timeID);
            }
            // список всех номеров ЭКГ записей
            if (doc.getElementsByTagName("ECGList").getLength() > 0) {
                // ECGList and ECGDateList are comma-separated and form parallel lists, where the
                // id at a position goes with the date at the same position: ids 5,9 with two dates
                // give 9 the second date. They are read before BaseECGID and PredECGID because the
                // study parsers look dates up in them.
                String listStr = doc.getElementsByTagName("ECGList").item(0).getTextContent();
                String[] ecgList = listStr.split(",");
                ArrayList<Integer> ecgIdList = new ArrayList<>();
                for (String ecg : ecgList) {
                    ecgIdList.add(Integer.parseInt(ecg));
                }
                measurement.setEcgIdList(ecgIdList);
            }
            // список дат снятия ЭКГ
            if (doc.getElementsByTagName("ECGDateList").getLength() > 0) {
                String listStr = doc.getElementsByTagName("ECGDateList").item(0).getTextContent();
                String[] ecgList = listStr.split(",");
                ArrayList<Date> ecgDateList = new ArrayList<>();
                for (String ecgDate : ecgList) {
                    // получаем строку с датой и временем файла
                    Date timeID = TIME_FORMAT.parse(ecgDate);
                    ecgDateList.add(timeID);
                }
                measurement.setEcgDateList(ecgDateList);
            }
            // проверяем, есть ли базовое исследование
            if (doc.getElementsByTagName("BaseECGID").getLength() > 0) {
                // An id of 0 means there is no basic study; PredECGID below follows the same rule.
                int baseEcgId = Integer.parseInt(doc.getElementsByTagName("BaseECGID").item(0).getTextContent());
                if (baseEcgId != 0) {
                    // парсим все данные базовой исследования
                    measurement = parseBaseStudy(doc, measurement, baseEcgId, serverId);
                }
            }
            // проверяем, есть ли предыдущая исследование
            if (doc.getElementsByTagName("PredECGID").getLength() > 0) {
                int predEcgId = Integer.parseInt(doc.getElementsByTagName("PredECGID").item(0).getTextContent());
                if (predEcgId != 0) {
                    // парсим все данные предыдущего исследования
                    measurement = parsePredStudy(doc, measurement, predEcgId, serverId);
                }
            }
        } catch (SAXException | IOException | MioObjectException | ParseException | ParserConfigurationException e) {
            log.error(e.getMessage(), e);
            throw new DataParseException("! Can't parse root data xml file !");
        }

        return measurement;
    }

    /**
     * Парсим основеное исследовние для текущего исследования
     *
     * @param document    xml доумент со всеми данными исследовнаий
     * @param measurement измерение с базовыми данными
     * @param baseEcgId   id базового исследовнаия
     * @return
     */
    private static Measurement parseBaseStudy(Document document, Measurement measurement, int baseEcgId, String serverId) {
        // Builds the basic study from Base-prefixed tags and stores it, with its amplitude, on the
        // Measurement. Frequency and amplitude default to 250 and 100. The apm type comes from
        // IVR, or else from the current study. The lead count comes from Strok, the same tag the
        // current study uses. Any exception is logged and the Measurement is returned without a
        // basic study.
        if (studyManager == null) initStudyManager();
        try {
            DiagnosisObject diagnosis = new DiagnosisObject("Обследование", "Обследование");
            diagnosis.setId(1L);
            StudyObject studyObject = new StudyObject(new Date(), diagnosis, diagnosis);
            studyObject.setServerId((long) baseEcgId);
            // частота базового исследваония
            int baseFrequency = 250;
            if (document.getElementsByTagName("BaseFrequency").getLength() > 0) {
                baseFrequency = Integer.parseInt(document.getElementsByTagName("BaseFrequency").item(0).getTextContent());
            }
            // тип базового исследования: из xml или берем тип текущего
            if (document.getElementsByTagName("IVR").getLength() > 0) {
                studyObject.setApmType(Integer.parseInt(document.getElementsByTagName("IVR").item(0).getTextContent()));
            } else {
                studyObject.setApmType(measurement.getStudy().getApmType());
            }
            // инициируем ЭКГ и частоту
            studyObject.setMainECG(new ECGObject(0, new Date(), 0, 0, 0, baseFrequency, new byte[]{}, 0));
            // base breath
            if (document.getElementsByTagName("BaseBreath").getLength() > 0) {
                studyObject.getMainECG().setBreath(Integer.parseInt(document.getElementsByTagName("BaseBreath").item(0).getTextContent()));
            }
            // количество строк базового исследвоания
            if (document.getElementsByTagName("Strok").getLength() > 0) {
                // This lead count is later passed to parseDataBin as leads per group, and
                // parseDataBin then replaces it with the count from the data.bin header.
                studyObject.getMainECG().setLeadsCount(Integer.parseInt(document.getElementsByTagName("Strok").item(0).getTextContent()));
            }

            // base amplitude
            int amplitude = 100;
            if (document.getElementsByTagName("BaseAmplitude").getLength() > 0) {
                amplitude = Integer.parseInt(document.getElementsByTagName("BaseAmplitude").item(0).getTextContent());
            }
            // The input time is the ECGDateList entry at baseEcgId's position in ECGList, so lists
            // 5,9,12 and id 12 give the third date. An unlisted id falls back to the current
            // study's input time. unpackMeasurement formats this time to find the study's data.bin
            // folder.
            int n = measurement.getEcgIdList().indexOf(baseEcgId);
            if (n != -1) {
                Date inputDate = measurement.getEcgDateList().get(n);
                studyObject.getMainECG().setInputDateTime(inputDate);
                studyObject.setInputDateTime(inputDate);
            } else {
                studyObject.getMainECG().setInputDateTime(measurement.getStudy().getInputDateTime());
                studyObject.setInputDateTime(measurement.getStudy().getInputDateTime());
            }
            // constitution
            studyObject.setConstitution(measurement.getStudy().getConstitution());

            // сохраняем данные
            measurement.setBasicStudy(studyObject);
            measurement.setBasicStudyAmplitude(amplitude);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return measurement;
    }

    /**
     * Shared study manager, set by initStudyManager the first time it is needed and then kept for
     * the life of the process.
     */
    private static StudyManager studyManager;

    /**
     * Loads the Hibernate properties (a missing properties file is only logged), builds the
     * session factory, puts one open session into M25SessionSingleton, and creates the
     * M25StudyManager. The session is opened here and never closed in this class.
     */
    private static void initStudyManager() {
        try {
            M25HibernateUtil.loadProperties();
        } catch (FileNotFoundException e) {
            log.error(e.getMessage(), e);
        }
        log.info("start create SessionFactory");
        SessionFactory sessionFactory = M25HibernateUtil.getSessionFactory();
        log.info("start create Session");
        M25SessionSingleton.getInstance().setSession(sessionFactory.openSession());
        log.info("end create Session");
        studyManager = new M25StudyManager();
    }

    /**
     * Looks up a study whose inputDateTime equals dateStamp using a criteria map from column name
     * to comparison text, so 1000 becomes = '1000'. Returns the first match, or null when there is
     * none. studyManager must already be set.
     */
    private static StudyObject findStudyByInputDateTime(Long dateStamp) throws Exception {
        HashMap<String, String> criteria = new HashMap<>();
        criteria.put("inputDateTime", "= '" + dateStamp + "'");
        List<StudyObject> result = studyManager.read(criteria, false);
        if (result.isEmpty())
            return null;
        return result.get(0);
    }

    /**
     * Парсим предыдущее исследовнаие исследовние для текущего исследования
     *
     * @param document    xml доумент со всеми данными исследовнаий
     * @param measurement измерение с базовыми данными
     * @param predEcgId   id предыдущего исследовнаия
     * @return
     */
    private static Measurement parsePredStudy(Document document, Measurement measurement, int predEcgId, String serverId) {
        // Builds the previous study the same way parseBaseStudy builds the basic one, but from
        // Pred-prefixed tags, and stores it with its amplitude. IVR and Strok are shared tags, so
        // both studies get the same apm type and lead count.
        if (studyManager == null) initStudyManager();
        try {
            DiagnosisObject diagnosis = new DiagnosisObject("Обследование", "Обследование");
            diagnosis.setId(1L);
            StudyObject studyObject = new StudyObject(new Date(), diagnosis, diagnosis);
            studyObject.setServerId((long) predEcgId);
            // частота предыдущего исследваония
            int predFrequency = 250;
            if (document.getElementsByTagName("PredFrequency").getLength() > 0) {
                predFrequency = Integer.parseInt(document.getElementsByTagName("PredFrequency").item(0).getTextContent());
            }
            // тип пердыдущиего исследования: из xml или берем тип текущего
            if (document.getElementsByTagName("IVR").getLength() > 0) {
                studyObject.setApmType(Integer.parseInt(document.getElementsByTagName("IVR").item(0).getTextContent()));
            } else {
                studyObject.setApmType(measurement.getStudy().getApmType());
            }
            // инициируем ЭКГ и частоту
            studyObject.setMainECG(new ECGObject(0, new Date(), 0, 0, 0, predFrequency, new byte[]{}, 0));
            // pred breath
            if (document.getElementsByTagName("PredBreath").getLength() > 0) {
                studyObject.getMainECG().setBreath(Integer.parseInt(document.getElementsByTagName("PredBreath").item(0).getTextContent()));
            }
            // количество строк предыдущего исследвоания
            if (document.getElementsByTagName("Strok").getLength() > 0) {
                studyObject.getMainECG().setLeadsCount(Integer.parseInt(document.getElementsByTagName("Strok").item(0).getTextContent()));
            }
            int amplitude = 100;
            if (document.getElementsByTagName("PredAmplitude").getLength() > 0) {
                amplitude = Integer.parseInt(document.getElementsByTagName("PredAmplitude").item(0).getTextContent());
            }
            // The same id-to-date lookup as for the basic study, so this time also names the
            // previous study's data.bin folder.
            int n = measurement.getEcgIdList().indexOf(predEcgId);
            if (n != -1) {
                Date inputDate = measurement.getEcgDateList().get(n);
                studyObject.getMainECG().setInputDateTime(inputDate);
                studyObject.setInputDateTime(inputDate);
            } else {
                studyObject.getMainECG().setInputDateTime(measurement.getStudy().getInputDateTime());
                studyObject.setInputDateTime(measurement.getStudy().getInputDateTime());
            }
            // constitution
            studyObject.setConstitution(measurement.getStudy().getConstitution());

            // сохраняем данные
            measurement.setPreviousStudy(studyObject);
            measurement.setPreviousStudyAmplitude(amplitude);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return measurement;
    }

    /**
     * Applies the nested data.xml on top of the values parseRootDataXml set, and needs the main
     * ECG that parseRootDataXml created. Frequency, Amplitude, address, doctor and patient tags
     * read here replace the root values. The integration file name, diagnoses, device number, ECG
     * type and the main ECG's lead count are read only here.
     */
    private static Measurement parseDataXml(byte[] data, Measurement measurement) throws DataParseException {
        log.info("ZipWorker: parseDataXml()");
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(data));
            String data_xml_content = new String(data);


            // apm type
            if (doc.getElementsByTagName("IVR").getLength() > 0) {
                // IVR sets the apm type here; a diagnosis id of 22 below sets it to 1 regardless.
                measurement.getStudy().setApmType(Integer.parseInt(doc.getElementsByTagName("IVR").item(0).getTextContent()));
            }

            // Both spellings of the tag are accepted, and the first one is checked first.
            if (doc.getElementsByTagName("ParusXmlFileName").getLength() > 0) {
                measurement.getStudy().setIntegrationFileName(doc.getElementsByTagName("ParusXmlFileName").item(0).getTextContent());
            } else if (doc.getElementsByTagName("ParusXMLFileName").getLength() > 0) {
                measurement.getStudy().setIntegrationFileName(doc.getElementsByTagName("ParusXMLFileName").item(0).getTextContent());
            }

            // diagnoses
            if (doc.getElementsByTagName("Diagnose1").getLength() > 0 &&
                    Long.parseLong(doc.getElementsByTagName("Diagnose1").item(0).getTextContent()) != 0) {
                // A Diagnose1 code of 0 means no diagnosis. The text comes from DiagnoseText1, or
                // is empty. The id is the code plus one only when that sum is at most 23, so code
                // 4 gives id 5 and code 23 leaves the id unset. Id 22, from code 21, also sets the
                // apm type to 1. Diagnose2 below follows the same rules.
                DiagnosisObject diagnosisObject = null;
                if (doc.getElementsByTagName("DiagnoseText1").getLength() > 0) {
                    diagnosisObject = new DiagnosisObject(doc.getElementsByTagName("DiagnoseText1").item(0).getTextContent(),
                            doc.getElementsByTagName("DiagnoseText1").item(0).getTextContent());
                } else {
                    diagnosisObject = new DiagnosisObject("", "");
                }
                if (Long.parseLong(doc.getElementsByTagName("Diagnose1").item(0).getTextContent()) + 1 <= 23) {
                    diagnosisObject.setId(Long.parseLong(doc.getElementsByTagName("Diagnose1").item(0).getTextContent()) + 1);
                }
                measurement.getStudy().setDiagnosis1(diagnosisObject);
                if (measurement.getStudy().getDiagnosis1().getId() != null && measurement.getStudy().getDiagnosis1().getId() == 22) {
                    measurement.getStudy().setApmType(1);
                }
            }
            if (doc.getElementsByTagName("Diagnose2").getLength() > 0 &&
                    Long.parseLong(doc.getElementsByTagName("Diagnose2").item(0).getTextContent()) != 0) {
                DiagnosisObject diagnosisObject = null;
                if (doc.getElementsByTagName("DiagnoseText2").getLength() > 0) {
                    diagnosisObject = new DiagnosisObject(doc.getElementsByTagName("DiagnoseText2").item(0).getTextContent(),
                            doc.getElementsByTagName("DiagnoseText2").item(0).getTextContent());
                } else {
                    diagnosisObject = new DiagnosisObject("", "");
                }
                if (Long.parseLong(doc.getElementsByTagName("Diagnose2").item(0).getTextContent()) + 1 <= 23) {
                    diagnosisObject.setId(Long.parseLong(doc.getElementsByTagName("Diagnose2").item(0).getTextContent()) + 1);
                }
                measurement.getStudy().setDiagnosis2(diagnosisObject);
                if (measurement.getStudy().getDiagnosis2().getId() != null && measurement.getStudy().getDiagnosis2().getId() == 22) {
                    measurement.getStudy().setApmType(1);
                }
            }
            // constitution
            if (doc.getElementsByTagName("Constitution").getLength() > 0) {
                String constitution = doc.getElementsByTagName("Constitution").item(0).getTextContent();
                switch (constitution.toLowerCase()) {
                    case "гиперстеник":
                        measurement.getStudy().setConstitution(1);
                        break;
                    case "астеник":
                        measurement.getStudy().setConstitution(2);
                        break;
                    default:
                        measurement.getStudy().setConstitution(0);
                        break;
                }
            }
            // частота
            if (doc.getElementsByTagName("Frequency").getLength() > 0) {
                measurement.getStudy().getMainECG().setFrequency(Integer.parseInt(doc.getElementsByTagName("Frequency").item(0).getTextContent()));
            }
            // серийный номер устройства
            if (doc.getElementsByTagName("RegNum").getLength() > 0) {
                measurement.getStudy().getMainECG().setDeviceNumber(doc.getElementsByTagName("RegNum").item(0).getTextContent());
            }
            // информация о подравделении
            if (doc.getElementsByTagName("Otdel").getLength() > 0) {
                String departmentName = doc.getElementsByTagName("Otdel").item(0).getTextContent();
                if (!departmentName.replaceAll(" ", "").isEmpty()) {
                    MedAddressObject address = new MedAddressObject(departmentName);
                    measurement.getStudy().setMedAddress(address);
                }
            }
            // информация об участке
            if (doc.getElementsByTagName("Area").getLength() > 0) {
                String areaName = doc.getElementsByTagName("Area").item(0).getTextContent();
                if (!areaName.replaceAll(" ", "").isEmpty()) {
                    MedAddressObject area = new MedAddressObject(areaName);
                    if (measurement.getStudy().getMedAddress() != null){
                        if (!measurement.getStudy().getMedAddress().getName().equals(area.getName())){
                            measurement.getStudy().getMedAddress().getChildAddress().add(area);
                        }
                    } else {
                        measurement.getStudy().setMedAddress(area);
                    }
                }
            }
            // данные направившего врача
            if (doc.getElementsByTagName("Doctor").getLength() > 0) {
                String doctor = doc.getElementsByTagName("Doctor").item(0).getTextContent();
                if (!doctor.replaceAll(" ", "").isEmpty()) {
                    String[] parts = doctor.split(" ");
                    MedPersonalObject medPersonalObject = new MedPersonalObject(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", parts.length > 0 ? parts[0] : "");
                    measurement.getStudy().setFromDoctor(medPersonalObject);
                }
            }
            // СНИЛС
            if (doc.getElementsByTagName("SNILS").getLength() > 0 && !doc.getElementsByTagName("SNILS").item(0).getTextContent().isEmpty()) {
                measurement.setSnils(doc.getElementsByTagName("SNILS").item(0).getTextContent());
            }
            // место работы
            if (doc.getElementsByTagName("Work_Place").getLength() > 0 && !doc.getElementsByTagName("Work_Place").item(0).getTextContent().isEmpty()) {
                measurement.setWorkPlace(doc.getElementsByTagName("Work_Place").item(0).getTextContent());
            }
            // номер страхового полиса
            if (doc.getElementsByTagName("MIP_ID_Num").getLength() > 0 && !doc.getElementsByTagName("MIP_ID_Num").item(0).getTextContent().isEmpty()) {
                measurement.setInsuranceNum(doc.getElementsByTagName("MIP_ID_Num").item(0).getTextContent());
            }
            // комментарий к исследвоанию
            if (doc.getElementsByTagName("CitoComment").getLength() > 0 && !doc.getElementsByTagName("CitoComment").item(0).getTextContent().isEmpty()) {
                measurement.setComment(doc.getElementsByTagName("CitoComment").item(0).getTextContent());
            }
            // номер карты обследования
            if (doc.getElementsByTagName("Card").getLength() > 0 && !doc.getElementsByTagName("Card").item(0).getTextContent().isEmpty()) {
                measurement.setCardNum(doc.getElementsByTagName("Card").item(0).getTextContent());
            }
            // дата рождения пациента
            if (doc.getElementsByTagName("Birthdate").getLength() > 0) {
                measurement.setBirthDate(new SimpleDateFormat("dd.MM.yyyy").parse(doc.getElementsByTagName("Birthdate").item(0).getTextContent()));
            }
            // пол пациента
            if (doc.getElementsByTagName("Gender").getLength() > 0) {
                if (doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("М")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("M")
                        || doc.getElementsByTagName("Gender").item(0).getTextContent().equalsIgnoreCase("1")) {
                    measurement.setGender(1);
                } else {
                    measurement.setGender(0);
                }
            }

            // ecg type and group leads count
            if (doc.getElementsByTagName("ECGType").getLength() > 0) {
                // ECGType sets the type and fixes leads per group at 6. Strok then sets the lead
                // count that unpackMeasurement passes to parseDataBin as its third argument, so
                // Strok 6 with a 12-lead data.bin gives type 22 and 2 groups.
                measurement.getStudy().getMainECG().setEcgType(Integer.parseInt(doc.getElementsByTagName("ECGType").item(0).getTextContent()));
                measurement.getStudy().getMainECG().setGroupLeadsCount(6);
            }
            // количество строк исследвоания
            if (doc.getElementsByTagName("Strok").getLength() > 0) {
                measurement.getStudy().getMainECG().setLeadsCount(Integer.parseInt(doc.getElementsByTagName("Strok").item(0).getTextContent()));
            }
            // амплитуда
            int amplitude = 100;
            // Amplitude defaults to 100 and replaces the root TekAmplitude as the main ECG's
            // scaling divisor.
            if (doc.getElementsByTagName("Amplitude").getLength() > 0) {
                amplitude = Integer.parseInt(doc.getElementsByTagName("Amplitude").item(0).getTextContent());
            }
            measurement.setStudyAmplitude(amplitude);
        } catch (SAXException | IOException | ParseException | ParserConfigurationException | MioObjectException e) {
            log.error(e.getMessage(), e);
            throw new DataParseException("! Can't parse root data xml file !");
        }
        return measurement;
    }

}
