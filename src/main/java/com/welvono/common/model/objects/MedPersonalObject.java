/*
 * Maps the med_personal table: the three parts of a person's name, with a database-generated id
 * that stays null until the row is inserted. The protected no-arg constructor exists for JPA.
 */
package com.welvono.common.model.objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Medical staff member (the referring doctor of a study).
 */
@Entity
@Table(name = "med_personal")
@Getter @Setter
public class MedPersonalObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String firstName;
    private String patronymic;
    private String lastName;

    protected MedPersonalObject() {
    }

    public MedPersonalObject(String firstName, String patronymic, String lastName) {
        this.firstName = firstName;
        this.patronymic = patronymic;
        this.lastName = lastName;
    }
}
