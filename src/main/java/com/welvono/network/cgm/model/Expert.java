/*
 * Adds the server's live state of an expert (online flag, queue, counts, work hours and priority)
 * to the directory fields it inherits from ExpertRecord.
 */
package com.welvono.network.cgm.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** An expert of the server's list (command 37) with its state and queue. */
@Getter
@Setter
public class Expert extends ExpertRecord {
    private int type;
    private int state;
    /**
     * Lombok names this boolean's getter isOnline.
     */
    private boolean online;
    private int queueSize;
    private Date workStart;
    private Date workEnd;
    private int decisionCount;
    private int waitingCount;
    private int priority;
    private String comment;
}
