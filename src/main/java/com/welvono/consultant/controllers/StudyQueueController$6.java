package com.welvono.consultant.controllers;

import com.welvono.consultant.views.custom.SvgJButton;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

@SuppressWarnings("ALL")
class StudyQueueController$6 extends MouseAdapter {
   final StudyQueueController this$0;

   StudyQueueController$6(StudyQueueController controller) {
      this.this$0 = controller;
   }

   public void mouseClicked(MouseEvent event) {
      // getComponentAt only finds the direct child under the point. A click on an SvgJButton is
      // left to that button; any other click restores the window and closes the notification.
      if (!(this.this$0.notification.getComponentAt(event.getPoint()) instanceof SvgJButton)) {
         this.this$0.view.setState(0);
         this.this$0.view.toFront();
         this.this$0.notification.dispose();
      }

   }
}
