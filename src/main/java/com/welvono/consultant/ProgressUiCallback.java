/*
 * Shows updater messages and progress in a ProgressFrame. progressFrame holds the most recently
 * opened frame and is shared by all methods: showProgressDialog and showQuestionDialog replace it,
 * the message methods use it as the dialog parent and do nothing while it is null, and
 * addProgressIteration and closeProgressDialog act on it.
 */
package com.welvono.consultant;

import com.welvono.consultant.callbacks.UICallback;
import com.welvono.consultant.views.ProgressFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class ProgressUiCallback implements UICallback {

    /**
     * Null until the first progress or question window; closeProgressDialog disposes the frame but
     * keeps the reference.
     */
    ProgressFrame progressFrame;
    @Override
    public final void showInfoDialog(int dialogType, String description) {
      if (progressFrame == null) return;
      String title;
      // ERROR and WARNING get their own titles; information, plain and question types share the
      // default title.
      switch (dialogType) {
        case JOptionPane.ERROR_MESSAGE -> title = "Ошибка";
        case JOptionPane.WARNING_MESSAGE -> title = "Предупреждение";
        default -> title = "Уведомление";
      }
      JOptionPane.showMessageDialog(progressFrame, description, title, dialogType);

    }

    @Override
    public final void showQuestionDialog(int dialogType, String title, String message, Boolean[] answer) {
      // The lock on the answer array is held for the whole question, and notify wakes one thread
      // waiting on that array once answer[0] is set. "Да" is option index 0, equal to YES_OPTION,
      // so answer[0] is true only for it; closing the dialog returns CLOSED_OPTION (-1) and gives
      // false.
      synchronized (answer) {
        progressFrame = new ProgressFrame();
        progressFrame.setTitle(title);
        progressFrame.getPnlCircle().setVisible(true);
        progressFrame.getPnlAnimatedCircle().setVisible(true);
        progressFrame.getBtnCancel().setVisible(false);
        progressFrame.setVisible(true);
        answer[0] = JOptionPane.showOptionDialog(progressFrame, message, title,
                JOptionPane.YES_NO_OPTION, dialogType, null,
                new Object[]{"Да", "Нет"}, JOptionPane.YES_OPTION) == JOptionPane.YES_OPTION;
        progressFrame.dispose();
        answer.notify();
      }
    }

    @Override
    public final void showError(String message) {
      if (progressFrame == null) return;
      JOptionPane.showMessageDialog(progressFrame, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public final void showError() {
      if (progressFrame == null) return;
      JOptionPane.showMessageDialog(progressFrame, "Неизвестная ошибка", "Ошибка", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public final void showProgressDialog(String message, int maxIterations, Runnable onCancelRunnable) {
      progressFrame = new ProgressFrame();
      progressFrame.setTitle(message);
      // -1 selects the animated spinner with no bar; any other value becomes the bar maximum,
      // advanced one step per addProgressIteration.
      if (maxIterations != -1) {
        progressFrame.getProgressBar().setMaximum(maxIterations);
        progressFrame.getPnlProgressBar().setVisible(true);
      } else {
        progressFrame.getPnlCircle().setVisible(true);
        progressFrame.getPnlAnimatedCircle().setVisible(true);
      }
      // Without a cancel action the cancel button is hidden and the closing listener does nothing.
      // With one, both the button and the window close run the action first and then dispose the
      // frame.
      if (onCancelRunnable == null) {
        progressFrame.getBtnCancel().setVisible(false);
        progressFrame.addWindowListener(new WindowAdapter() {
          @Override
          public final void windowClosing(WindowEvent e) {
          }
        });
      } else {
        progressFrame.getBtnCancel().addActionListener((ActionEvent e) -> {
          onCancelRunnable.run();
          progressFrame.dispose();
        });
        progressFrame.addWindowListener(new WindowAdapter() {
          @Override
          public final void windowClosing(WindowEvent e) {
            onCancelRunnable.run();
            progressFrame.dispose();
          }
        });
      }
      progressFrame.setVisible(true);
    }

    @Override
    public final void addProgressIteration() {
      if (progressFrame != null) {
        // Adds exactly one step; the bar's model keeps the value at or below the maximum set in
        // showProgressDialog.
        progressFrame.getProgressBar().setValue(progressFrame.getProgressBar().getValue() + 1);
      }
    }

    @Override
    public final void closeProgressDialog() {
      if (progressFrame != null) {
        progressFrame.dispose();
      }
    }
  }
