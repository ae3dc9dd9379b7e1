package com.welvono.consultant.controllers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class StudyQueueController$a$1 extends WindowAdapter {
    /**
     * Closing is not handled here; the window's default close operation still applies.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
    }
}
