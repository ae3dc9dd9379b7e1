/*
 * Helpers for study handling: they build a JSON block of server and selected-expert connection
 * data, prepare a local temp directory, probe for a free TCP port, play a short audio signal, and
 * match a study's diagnoses, referring doctor and referring organisation address against stored
 * records. The three link methods share one pattern. Each builds a map from field name to
 * condition text, reads matching records through the given manager and puts the first match into
 * the study. When nothing matches, it writes the study's own object and closes the manager's
 * session with true. Single quotes in names are doubled before they go into those condition
 * strings.
 */
package com.welvono.consultant.controllers.helpers;

import com.welvono.common.model.exceptions.MioObjectException;
import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.consultant.controllers.StudyQueueController;
import com.welvono.consultant.objects.Server;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.managers.DiagnosisManager;
import com.welvono.model.managers.MedAddressManager;
import com.welvono.model.managers.MedPersonalManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Timer;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyHelper {
    private final static Logger logger = LoggerFactory.getLogger(StudyHelper.class);

    //Генерация параметров сервера
    public static JSONObject buildServerParams(Server server) {
        // The server must have a selected expert, since every expert field reads it without a
        // check; expertSnils is put only when it is non-null, so the object holds six or seven
        // keys.
        JSONObject serverParams = new JSONObject();
        serverParams.put("serverName", server.getName());
        serverParams.put("serverId", server.getServerId());
        serverParams.put("serverIp", server.getIp());
        serverParams.put("expertLogin", server.getSelectedExpert().getLogin());
        serverParams.put("expertPass", server.getSelectedExpert().getPassword());
        serverParams.put("expertId", server.getSelectedExpert().getId());
        if (server.getSelectedExpert().getSnils() != null) {
            serverParams.put("expertSnils", server.getSelectedExpert().getSnils());
        }

        return serverParams;
    }

    //Создание временной директории
    public static File createTempDir() {
        // The relative path "temp" resolves against the process working directory; callers get
        // null on any failure and must check for it before use.
        File tmpDir = new File("temp");
        if (!tmpDir.exists()) {
            if (tmpDir.mkdir() == false) {
                logger.error("Temp dir creation fail");
                return null;
            }
        } else {
            // An existing directory is reused as it is, with its contents kept; only a plain file
            // named temp is deleted and replaced by a directory.
            if (!tmpDir.isDirectory()) {
                if (tmpDir.delete() == false) {
                    logger.error("Temp dir delete fail");
                    return null;
                }
                if (tmpDir.mkdir() == false) {
                    logger.error("Temp dir creation fail");
                    return null;
                }
            }
        }

        return tmpDir;
    }

    //Исскустственный таймаут с поиском свободного порта и не более 1 секунды
    public static int findFreePort(int serverPort) {
        // Each pass tries to bind serverPort while a single-shot one-second Swing timer runs; if
        // the pass has not finished when the timer fires, the timer closes the socket and marks
        // the attempt as not free.
        while (true) {
            ServerSocket[] socket = new ServerSocket[1];
            socket[0] = null;

            // One-element arrays act as mutable holders, because the timer lambda may only capture
            // effectively final locals.
            final boolean[] isFree = {true};
            final boolean[] isFinished = {false};
            // The timer action runs on the Swing event thread, so the flags are written from a
            // thread other than the one looping here.
            Timer timer = new Timer(1000, e -> {
                if (isFinished[0]) {
                    return;
                }
                //Время поиска истекло, завершаем цикл
                try {
                    if (socket[0] != null) {
                        socket[0].close();
                    }
                    isFree[0] = false;
                } catch (IOException ex) {
                    logger.info(ex.getMessage());
                    isFree[0] = false;
                }
            });
            timer.setRepeats(false);
            timer.start();

            try {
                // A successful bind shows the port is free; closing the socket right away releases
                // it, so the caller can bind the same port afterwards.
                socket[0] = new ServerSocket(serverPort);
                int port = socket[0].getLocalPort();
                if (port > 0) {
                    socket[0].close();
                }
            } catch (IOException e) {
                // порт занят, пробуем следующий
                if (++serverPort > 9999) {
                    serverPort = 1;
                }
                // Marking the pass finished makes a later timer action return at once without
                // touching isFree or the socket.
                isFinished[0] = true;

                continue;
            }
            // Marked finished before isFree is read, so a timer firing after this point has no
            // effect on this pass.
            isFinished[0] = true;

            // isFree can only be false here if the timer fired before the bind finished.
            if (isFree[0]) {
                break;
            }

            //smth wrong, timer runned out. Port not reached
            ++serverPort;
        }

        // The returned port was bound and then released; it is not held open for the caller.
        return serverPort;
    }

    /**
     * Plays sounds/signal.wav, waits 500 ms, then calls itself with playingCnt plus one until the
     * count is 2; -1 means one play only. E.g. a start of 0 plays three times (0, 1, 2), and a
     * start of 1 plays twice.
     */
    public static void playSignal(int playingCnt) {
        try {
            // With no sound device getClip throws IllegalArgumentException: the signal is left out and
            // the caller goes on.
            Clip clip = AudioSystem.getClip();
            // Each play has its own clip, closed once it has played, so repeated signals do not use up
            // the audio lines.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            try (AudioInputStream inputStream = AudioSystem.getAudioInputStream(
                StudyQueueController.class.getClassLoader().getResource("sounds/signal.wav"))) {
                clip.open(inputStream);
            }
            // Rewinding to frame 0 makes every play start from the beginning of the sound.
            clip.setFramePosition(0);
            clip.start();
            // Clip.start returns at once, so this pause spaces out the repeated signals and lets
            // each one be heard before the next starts.
            Thread.sleep(500);
            if (playingCnt == -1 || playingCnt == 2) {
                return;
            }
            playingCnt++;
            playSignal(playingCnt);
        } catch (UnsupportedAudioFileException | LineUnavailableException | IllegalArgumentException | IOException | InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    //Экранирование одинарных кавычек в значениях условий запроса
    private static String escapeQuotes(String value) {
        // E.g. O'Hara becomes O''Hara, so the value stays a single quoted literal inside the
        // condition text; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    //Связь исследования с диагнозами
    public static void linkDiagnoses(DiagnosisManager diagnosisManager, StudyObject study) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // A diagnosis without an id is looked up by exact name, and one with an id is looked up by
        // id. The first stored match replaces the study's object; with no match the study's own
        // object is written and the session is closed.
        if (study.getDiagnosis1() != null) {
            if (study.getDiagnosis1().getId() == null) {
                Map<String, String> params = new HashMap<>();
                params.put("name", " = '" + escapeQuotes(study.getDiagnosis1().getName()) + "'");
                List<DiagnosisObject> diagnosisList = diagnosisManager.read(params);
                if (diagnosisList.size() > 0) {
                    study.setDiagnosis1(diagnosisList.get(0));
                } else {
                    diagnosisManager.write(study.getDiagnosis1());
                    diagnosisManager.closeSession(true);
                }
            } else {
                Map<String, String> params = new HashMap<>();
                // The id is numeric, so the condition has no quotes, e.g. an id of 12 gives "=12".
                params.put("id", "=" + study.getDiagnosis1().getId());
                List<DiagnosisObject> diagnosisList = diagnosisManager.read(params);
                if (diagnosisList.size() > 0) {
                    study.setDiagnosis1(diagnosisList.get(0));
                } else {
                    diagnosisManager.write(study.getDiagnosis1());
                    diagnosisManager.closeSession(true);
                }
            }
        }
        // The second diagnosis goes through the same name-or-id lookup as the first.
        if (study.getDiagnosis2() != null) {
            if (study.getDiagnosis2().getId() == null) {
                Map<String, String> params = new HashMap<>();
                params.put("name", " = '" + escapeQuotes(study.getDiagnosis2().getName()) + "'");
                List<DiagnosisObject> diagnosisList = diagnosisManager.read(params);
                if (diagnosisList.size() > 0) {
                    study.setDiagnosis2(diagnosisList.get(0));
                } else {
                    diagnosisManager.write(study.getDiagnosis2());
                    diagnosisManager.closeSession(true);
                }
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("id", "=" + study.getDiagnosis2().getId());
                List<DiagnosisObject> diagnosisList = diagnosisManager.read(params);
                if (diagnosisList.size() > 0) {
                    study.setDiagnosis2(diagnosisList.get(0));
                } else {
                    diagnosisManager.write(study.getDiagnosis2());
                    diagnosisManager.closeSession(true);
                }
            }
            // Whichever branch ran, diagnosis2 is written and the session closed once more here;
            // diagnosis1 has no such trailing step.
            diagnosisManager.write(study.getDiagnosis2());
            diagnosisManager.closeSession(true);
        }
    }

    //Связь исследования с направившим врачом
    public static void linkFromDoctor(MedPersonalManager medPersonalManager, StudyObject study) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // With no referring doctor the study is left as it is and the manager is not touched.
        if (study.getFromDoctor() != null) {
            if (study.getFromDoctor().getId() == null) {
                Map<String, String> params = new HashMap<>();
                params.put("lastName", " = '" + escapeQuotes(study.getFromDoctor().getLastName()) + "'");
                // First name and patronymic match either the given value or an empty string. E.g.
                // last name A with first name B matches a stored doctor A whose first name is B or
                // blank.
                params.put("firstName", " in ('" + escapeQuotes(study.getFromDoctor().getFirstName()) + "','')");
                params.put("patronymic", " in ('" + escapeQuotes(study.getFromDoctor().getPatronymic()) + "','')");
                List<MedPersonalObject> objectList = medPersonalManager.read(params);
                if (objectList.isEmpty()) {
                    medPersonalManager.write(study.getFromDoctor());
                    medPersonalManager.closeSession(true);
                } else {
                    // On a match the stored doctor is adopted and nothing is written, so the
                    // session is not closed on this path.
                    study.setFromDoctor(objectList.get(0));
                }
            } else {
                // A doctor that already has an id is written straight away, without any lookup.
                medPersonalManager.write(study.getFromDoctor());
                medPersonalManager.closeSession(true);
            }
        }
    }

    //Связь исследования с адресом направившей медицинской организации
    public static void linkMedAddress(MedAddressManager medAddressManager, StudyObject study) throws MioObjectException, CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        if (study.getMedAddress() != null) {
            // A name made only of spaces returns early: nothing is read or written and the session
            // is not closed. The name must be non-null for this check.
            if (study.getMedAddress().getName().replaceAll(" ", "").isEmpty()) {
                return;
            }
            if (study.getMedAddress().getId() == null) {
                Map<String, String> params = new HashMap<>();
                params.put("name", " = '" + escapeQuotes(study.getMedAddress().getName()) + "'");
                List<MedAddressObject> parentList = medAddressManager.read(params);

                // With no stored parent of that name, the study's own address stays the parent and
                // gets written at the end.
                MedAddressObject parentAddress = study.getMedAddress();
                if (parentList.size() > 0) {
                    parentAddress = parentList.get(0);
                }

                // Each child without an id is matched by name against stored addresses and merged
                // into parentAddress's child list.
                if (study.getMedAddress().getChildAddress().size() > 0) {
                    for (MedAddressObject child : study.getMedAddress().getChildAddress()) {
                        MedAddressObject childAddress = child;
                        if (childAddress.getId() == null) {
                            // params is reused, and overwriting "name" makes the query match the
                            // child's name alone.
                            params.put("name", " = '" + escapeQuotes(childAddress.getName()) + "'");
                            List<MedAddressObject> childList = medAddressManager.read(params);
                            if (childList.size() > 0) {
                                // A list entry with an id matches the stored child by id value,
                                // and one without an id matches it by name; the matching entry
                                // takes the stored id.
                                boolean found = false;
                                for (MedAddressObject addr : parentAddress.getChildAddress()) {
                                    if (addr.getId() != null) {
                                        // Comparing longValue compares the numbers rather than the
                                        // Long references.
                                        if (addr.getId().longValue() == childList.get(0).getId().longValue()) {
                                            addr.setId(childList.get(0).getId());
                                            found = true;
                                            break;
                                        }
                                    } else {
                                        if (addr.getName().equals(childList.get(0).getName())) {
                                            addr.setId(childList.get(0).getId());
                                            found = true;
                                            break;
                                        }
                                    }
                                }

                                if (!found) {
                                    // When no entry matched, the stored child itself is appended
                                    // to the parent's children.
                                    parentAddress.getChildAddress().add(childList.get(0));
                                }
                            } else {
                                // An unknown child is written first; the id copied below into a
                                // same-named entry is whatever childAddress holds after this
                                // write.
                                medAddressManager.write(childAddress, true);
                                boolean found = false;
                                for (MedAddressObject addr : parentAddress.getChildAddress()) {
                                    if (addr.getName().equals(childAddress.getName())) {
                                        addr.setId(childAddress.getId());
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    parentAddress.getChildAddress().add(childAddress);
                                }
                            }
                        }
                    }
                }
                // The study now points at the stored parent when one was found, carrying the
                // merged children.
                study.setMedAddress(parentAddress);
            } else {
                // An address that already has an id is not looked up. Only its children without
                // ids are matched by name against stored addresses and merged into its own child
                // list.
                if (study.getMedAddress().getChildAddress().size() > 0) {
                    for (MedAddressObject child : study.getMedAddress().getChildAddress()) {
                        MedAddressObject childAddress = child;
                        if (childAddress.getId() == null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", " = '" + escapeQuotes(childAddress.getName()) + "'");
                            List<MedAddressObject> childList = medAddressManager.read(params);
                            if (childList.size() > 0) {
                                // As above: an entry that matches the stored child takes its id, and the
                                // stored child is added only when none does.
                                boolean found = false;
                                for (MedAddressObject addr : study.getMedAddress().getChildAddress()) {
                                    if (addr.getId() != null) {
                                        found |= addr.getId().longValue() == childList.get(0).getId().longValue();
                                    } else if (addr.getName().equals(childList.get(0).getName())) {
                                        addr.setId(childList.get(0).getId());
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    study.getMedAddress().getChildAddress().add(childList.get(0));
                                }
                            }
                        }
                    }
                }
            }

            // Only an address still without an id, i.e. a new parent, is written. The session is
            // closed on every path that passed the blank-name check.
            if (study.getMedAddress().getId() == null) {
                medAddressManager.write(study.getMedAddress(), true);
            }
            medAddressManager.closeSession(true);
        }
    }
}
