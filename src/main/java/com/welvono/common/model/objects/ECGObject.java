/*
 * Maps one row of the ecg table. The id comes from the database identity column on insert, so it
 * stays null until the entity is persisted. The constructor fills only the recording header.
 * deviceNumber, breath and the samples are set afterwards through the Lombok setters.
 */
package com.welvono.common.model.objects;

import java.util.ArrayList;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * One ECG recording: lead indices (0-based), sampling frequency and the samples in µV, one int[] per frame.
 */
@Entity
@Table(name = "ecg")
@Getter @Setter
public class ECGObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private int ecgType;
    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date inputDateTime;
    private int leadsCount;
    private int groupLeadsCount;
    private int lengthSeconds;
    private int frequency;
    private byte[] leads;
    private int aht;
    private int breath;
    private String deviceNumber;
    @Lob
    private ArrayList<int[]> ecgData;

    /**
     * Required by JPA only.
     */
    protected ECGObject() {
    }

    public ECGObject(int ecgType, Date inputDateTime, int leadsCount, int groupLeadsCount, int lengthSeconds,
                     int frequency, byte[] leads, int aht) {
        this.ecgType = ecgType;
        this.inputDateTime = inputDateTime;
        this.leadsCount = leadsCount;
        this.groupLeadsCount = groupLeadsCount;
        this.lengthSeconds = lengthSeconds;
        this.frequency = frequency;
        this.leads = leads;
        this.aht = aht;
    }
}
