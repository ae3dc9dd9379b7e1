/*
 * Plain set of flags and paths for the consultant part of the settings, read and written by
 * Jackson through the accessors @Data generates. Every boolean defaults to false and both paths to
 * null, so a key missing from the file switches its feature off.
 */
package com.welvono.common.settings.sections;

import lombok.Data;

/** Receiving, sending, real-time control and MIS integration settings of the expert workstation. */
@Data
public class ConsultantSection {
    private boolean chooseTactics;
    private boolean fullAreaForwarding;
    private boolean autoReceive;
    private boolean previousEcgFullScreen;
    private boolean deleteStudyAfterSending;
    private boolean useECP;
    private boolean disableSoundNotification;
    private boolean singleEcgReceiveSignal;
    private boolean printQTcExplanation;
    private boolean ecp;
    private boolean gitSmp;
    private boolean adis;
    private boolean odii;
    private boolean tmris;
    private boolean praktika;
    private boolean icl;
    private boolean rmis;
    private boolean medWork;
    private boolean polyclinicRu;
    private boolean hematology;
    private boolean connectToRealtimeServer;
    private boolean disableCriticalSoundNotification;
    private boolean disableBadFeelingSoundNotification;
    /** Folder holding obrhol.exe and HView.exe; null until chosen. */
    private String holterPath;
    /**
     * Null until set; when present, StudyQueueController uses it as the JNA library path before
     * loading the BPLab library.
     */
    private String bpLabPath;
}
