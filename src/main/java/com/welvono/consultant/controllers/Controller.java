/*
 * Lets the settings window reach whichever main window opened it: its frame, a refresh after the
 * settings close, and disposal.
 */
package com.welvono.consultant.controllers;

import javax.swing.JFrame;

/** A controller of a main window (servers window, study queue); the settings window talks to it. */
public interface Controller {

    JFrame getView();

    /** Re-reads what may have changed after the settings window closed. */
    void update();

    void destroyView();
}
