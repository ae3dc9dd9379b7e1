/*
 * Maps the diagnosis table: a short name and a longer text, limited by the column lengths to 1024
 * and 4096 characters. The id has no generator, so it must be set before the entity is persisted.
 */
package com.welvono.common.model.objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Diagnosis of the local study database. Ids 1..23 are the server's diagnosis codes + 1 (1 = "Обследование"),
 * so the id is assigned; DiagnosisManager gives id-less ones the next free id.
 */
@Entity
@Table(name = "diagnosis")
@Getter @Setter
public class DiagnosisObject {

    @Id
    private Long id;

    @Column(length = 1024)
    private String name;

    @Column(length = 4096)
    private String text;

    /**
     * JPA needs a no-arg constructor; it is protected so that application code goes through the
     * public one.
     */
    protected DiagnosisObject() {
    }

    /**
     * Leaves the id null, to be set before the object is written.
     */
    public DiagnosisObject(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
