/*
 * Maps the study table and ties a study to its ECGs and its reference data. The main and
 * additional ECGs belong to the study: persist, merge and remove all cascade to them, and the
 * additional ones are linked through the study_additional_ecg table. Diagnoses, the referring
 * doctor and the address are shared rows with no cascade, so they must already exist when the
 * study is written.
 */
package com.welvono.common.model.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A study of the local database: its main ECG, additional ECGs (probes), diagnoses, referring doctor and address.
 */
@Entity
@Table(name = "study")
@Getter @Setter
public class StudyObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored as a number column through EpochMillis, so millisecond precision survives; a Date of
     * 1500 ms after the epoch is written as 1500.
     */
    @Convert(converter = EpochMillis.class)
    private Date inputDateTime;
    private Long serverId;
    private int constitution;
    private int cito;
    private int apmType;
    private String consultant;
    private String source;
    @Lob
    private String integrationFileName;

    @ManyToOne
    private DiagnosisObject diagnosis1;
    @ManyToOne
    private DiagnosisObject diagnosis2;
    @ManyToOne
    private MedPersonalObject fromDoctor;
    @ManyToOne
    private MedAddressObject medAddress;

    /**
     * CascadeType.ALL: writing or deleting the study writes or deletes its main ECG too.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private ECGObject mainECG;
    /**
     * The ECG list starts empty, and every ECG added to it is persisted together with the study.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "study_additional_ecg")
    private List<ECGObject> additionalECG = new ArrayList<>();

    protected StudyObject() {
    }

    /**
     * The ECGs, doctor and address are left for the setters.
     */
    public StudyObject(Date inputDateTime, DiagnosisObject diagnosis1, DiagnosisObject diagnosis2) {
        this.inputDateTime = inputDateTime;
        this.diagnosis1 = diagnosis1;
        this.diagnosis2 = diagnosis2;
    }

    /**
     * The input date is kept as epoch milliseconds, the form the study look-ups compare it with.
     */
    public static class EpochMillis implements AttributeConverter<Date, Long> {

        @Override
        public Long convertToDatabaseColumn(Date date) {
            // Null stays null, so an unset date is stored as SQL NULL.
            return date == null ? null : date.getTime();
        }

        @Override
        public Date convertToEntityAttribute(Long millis) {
            // The reverse of the method above; a NULL column gives a null Date.
            return millis == null ? null : new Date(millis);
        }
    }
}
