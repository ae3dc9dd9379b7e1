package com.welvono.consultant.controllers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

@SuppressWarnings("ALL")
class StudyQueueController$5 extends MouseAdapter {
   final StudyQueueController this$0;

   StudyQueueController$5(StudyQueueController controller) {
      this.this$0 = controller;
   }

   public void mouseClicked(MouseEvent event) {
      // Restores the window from minimized (state 0) and raises it above other windows.
      this.this$0.view.setState(0);
      this.this$0.view.toFront();
   }
}
