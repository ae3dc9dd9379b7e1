package com.welvono.consultant.controllers;

import com.welvono.consultant.views.LogView;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

@SuppressWarnings("ALL")
class StudyQueueController$3 extends KeyAdapter {
   final LogView view;

   StudyQueueController$3(StudyQueueController controller, LogView view) {
      this.view = view;
   }

   public void keyTyped(KeyEvent event) {
      // 400 is KeyEvent.KEY_TYPED, and '\n' is the Enter character, so Enter clicks the Enter
      // button.
      if (event.getID() == 400) {
         char keyChar = event.getKeyChar();
         if (keyChar == '\n') {
            view.getBtnEnter().doClick();
         }
      }

      super.keyTyped(event);
   }
}
