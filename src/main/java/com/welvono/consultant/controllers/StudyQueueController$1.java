package com.welvono.consultant.controllers;

import com.welvono.consultant.objects.Expert;
import com.welvono.consultant.objects.Server;
import com.welvono.consultant.views.ExpertsView;

import java.util.Iterator;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

// Фильтрация таблицы врачей
class StudyQueueController$1 implements DocumentListener {
   final ExpertsView view;
   final Server server;

   /**
    * The controller argument is not kept.
    */
   StudyQueueController$1(StudyQueueController controller, ExpertsView view, Server server) {
      this.view = view;
      this.server = server;
   }

   public void insertUpdate(DocumentEvent event) {
      this.filterExperts();
   }

   public void removeUpdate(DocumentEvent event) {
      this.filterExperts();
   }

   public void changedUpdate(DocumentEvent event) {
      this.filterExperts();
   }

   /**
    * Clears the table and refills it from server.getExperts(). The login match is a case-sensitive
    * substring test, so empty text lists everyone; a null login throws.
    */
   private void filterExperts() {
      String filterText = this.view.getTfFioSearch().getText();
      ((DefaultTableModel)this.view.getExpertsTable().getModel()).setRowCount(0);
      Iterator<Expert> iterator = this.server.getExperts().iterator();

      while(iterator.hasNext()) {
         Expert expert = (Expert)iterator.next();
         if (expert.getLogin().contains(filterText)) {
            String zone = expert.getZone() != null ? expert.getZone() : "";
            String phoneNumber = expert.getPhoneNumber() != null ? expert.getPhoneNumber() : "";
            String description = expert.getDescription() != null ? expert.getDescription() : "";
            Object[] expertRow = new Object[]{expert.getId(), expert.getLogin(), zone, phoneNumber, description, expert};
            ((DefaultTableModel)this.view.getExpertsTable().getModel()).addRow(expertRow);
         }
      }

   }
}
