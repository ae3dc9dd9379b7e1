/*
 * Carries one measurement record: sender and patient details, the current, previous and basic
 * studies with their amplitudes, ECG id and date lists, and a study directory. The constructor
 * sets only id; every other field starts at 0 or null and is filled through the Lombok setters.
 */
package com.welvono.consultant.objects;

import com.welvono.common.model.objects.StudyObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class Measurement {

    /**
     * Two groups of codes: process types 0 and 1, and priorities rising from normal at 0 to
     * critical at 3.
     */
    public static final int PROCESS_DIAGNOSIS_TYPE = 0;
    public static final int PROCESS_CONSULTATION_TYPE = 1;

    public static final int PROCESS_NORMAL_PRIORITY = 0;
    public static final int PROCESS_MINOR_PRIORITY = 1;
    public static final int PROCESS_MAJOR_PRIORITY = 2;
    public static final int PROCESS_CRITICAL_PRIORITY = 3;

    @Getter @Setter int id;
    @Getter @Setter int objectId;
    @Getter @Setter int priority;
    @Getter @Setter int processType;

    /**
     * The code and the enum are separate fields, and nothing here keeps them consistent.
     */
    @Getter @Setter int measurementTypeCode;
    @Getter @Setter MeasurementType measurementType;

    @Getter @Setter int idInSession;
    @Getter @Setter Date registrationDate;

    @Getter @Setter String senderId;
    @Getter @Setter String senderName;
    @Getter @Setter String senderZone;
    @Getter @Setter String senderPhone;
    @Getter @Setter String senderSkype;
    @Getter @Setter String senderDescription;
    @Getter @Setter int senderRole;

    @Getter @Setter String patientName;
    @Getter @Setter String workPlace;
    @Getter @Setter String homeAddress;
    @Getter @Setter String cardNum;
    @Getter @Setter String insuranceNum;
    @Getter @Setter String snils;
    @Getter @Setter Date birthDate;
    @Getter @Setter int gender;

    @Getter @Setter String comment;

    @Getter @Setter StudyObject study;
    @Getter @Setter StudyObject previousStudy;
    @Getter @Setter StudyObject basicStudy;

    @Getter @Setter int studyAmplitude;
    @Getter @Setter int previousStudyAmplitude;
    @Getter @Setter int basicStudyAmplitude;

    @Getter @Setter ArrayList<Integer> ecgIdList;
    @Getter @Setter ArrayList<Date> ecgDateList;

    @Getter @Setter File studyDir;

    /**
     * After new Measurement(5), priority and processType are both 0, matching
     * PROCESS_NORMAL_PRIORITY and PROCESS_DIAGNOSIS_TYPE, until they are set.
     */
    public Measurement(int id) {
        this.id = id;
    }

}
