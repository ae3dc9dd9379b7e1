/*
 * Lists the dialogs that background code may open. Every method returns void, so no result comes
 * back to the caller except through the answer array of showQuestionDialog.
 */
package com.welvono.consultant.callbacks;

/**
 * What worker threads (updates, sending, monitoring) ask of the user interface. Callers reach an
 * implementation through a {@link UICallbackHandler} proxy, which runs each call on the Swing thread.
 */
public interface UICallback {

    /** messageType as in JOptionPane: 0 error, 1 info, 2 warning. */
    void showInfoDialog(int messageType, String message);

    /**
     * Asks a yes/no question. The caller holds the monitor of {@code answer} and waits on it; the
     * implementation sets {@code answer[0]} and notifies the array.
     */
    void showQuestionDialog(int messageType, String title, String message, Boolean[] answer);

    /**
     * Shows the given text as an error.
     */
    void showError(String message);

    /**
     * In QueueUiCallback this shows a fixed unknown-error text.
     */
    void showError();

    /** maxIterations -1 shows a spinner; onCancel null means the dialog cannot be cancelled. */
    void showProgressDialog(String message, int maxIterations, Runnable onCancel);

    /**
     * Advances the bar of the current progress dialog by one step; it only shows after
     * showProgressDialog was given a maximum.
     */
    void addProgressIteration();

    void closeProgressDialog();
}
