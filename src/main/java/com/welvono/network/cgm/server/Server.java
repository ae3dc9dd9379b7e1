/*
 * Declares what a CGM client asks of its server: patient creation and lookup, study and Holter
 * uploads, decisions, measurement status and files, expert lists, archive rows and update
 * downloads. setProfile hands over the CgmClient profile. Payloads go in and out mostly as raw
 * byte arrays, so their layout is agreed between caller and implementation. Network calls report
 * failure as NetworkException; setProfile, networkStop, itemsPortIsBusy and the getServerId and
 * getZone getters declare none.
 */
package com.welvono.network.cgm.server;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.welvono.network.cgm.CgmClient;
import com.welvono.network.cgm.model.Expert;
import com.welvono.network.cgm.model.Patient;
import com.welvono.network.exceptions.NetworkException;
import com.welvono.network.tools.measurement.Measurement;

/** The calls of a CGM server. */
public interface Server {
    void setProfile(CgmClient profile);

    long createServerPatient(byte[] data) throws NetworkException;

    List<Patient> getObjectByDescription(byte[] data) throws NetworkException;

    String[] getObjectByRemoteID(String id) throws NetworkException;

    byte[] getECGsPack(long objId, Date studyDate) throws NetworkException;

    List<Expert> getExperts(boolean filter) throws NetworkException;

    Expert getExpertStatus(String expertID) throws NetworkException;

    void sendUnsentStudies(byte[] data) throws NetworkException;

    byte[] sendStudy(byte[] data, Measurement measurement, String description, int patientId, Patient patient,
                     long processID, boolean asyncMode, String decisionType) throws NetworkException;

    /**
     * The same upload as the overload above, without a decision type.
     */
    byte[] sendStudy(byte[] data, Measurement measurement, String description, int patientId, Patient patient,
                     long processID, boolean asyncMode) throws NetworkException;

    void sendHolStudy(byte[] data, Measurement measurement, String description, int patientId, Patient patient,
                      long processID, boolean asyncMode) throws NetworkException;

    byte[] sendPackStudies(byte[] data) throws NetworkException;

    /**
     * Fetches decisions for several studies in one call, returned as a map keyed by Long.
     */
    Map<Long, byte[]> getStudyDecisions(long[] ids) throws NetworkException;

    boolean sendDecision(long entryID, byte[] data) throws NetworkException;

    boolean sendDecisionExtra(long entryID, byte[] decision, byte[] extraProperties) throws NetworkException;

    boolean sendFileToMeasurement(long measurementId, byte[] data) throws NetworkException;

    MeasurementStatus getMeasurementStatus(long measurementId) throws NetworkException;

    byte[] getHolFilesZip(String remoteID, String[] files) throws NetworkException;

    byte[] getHolMeasurementFilesListXml(String remoteID) throws NetworkException;

    void stopProcess(long processID) throws NetworkException;

    void networkStop();

    void checkConnection() throws NetworkException;

    boolean itemsPortIsBusy();

    String getServerId();

    String getZone();

    void removeProfile() throws NetworkException;

    byte[] getAdditionalProp(byte[] data) throws NetworkException;

    byte[] getNetworkArchiveRows(byte[] data) throws NetworkException;

    /**
     * Progress of the download goes to the listener while the file arrives.
     */
    byte[] downloadUpdateFile(String url, CgmLoadFileListener listener) throws NetworkException;
}
