package com.welvono.consultant.controllers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

@SuppressWarnings("ALL")
class StudyQueueController$4 extends MouseAdapter {
   final StudyQueueController this$0;

   StudyQueueController$4(StudyQueueController controller) {
      this.this$0 = controller;
   }

   public void mouseClicked(MouseEvent event) {
      // State 0 is Frame.NORMAL, so a minimized window is restored before being brought to front.
      this.this$0.view.setState(0);
      this.this$0.view.toFront();
   }
}
