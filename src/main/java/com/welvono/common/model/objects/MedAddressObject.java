/*
 * Maps the med_address table with a self-referencing many-to-many link stored in
 * med_address_child, from parent_id to child_id. Children load eagerly, and so do their own
 * children, so reading one address loads its whole subtree.
 */
package com.welvono.common.model.objects;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Address of a medical organisation: a department with its child addresses (areas). The children are written
 * before their parent, so only their ids are stored with it.
 */
@Entity
@Table(name = "med_address")
@Getter @Setter
public class MedAddressObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    /**
     * No cascade is set, so saving a parent writes only the link rows and never inserts or updates
     * a child.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "med_address_child", joinColumns = @JoinColumn(name = "parent_id"),
            inverseJoinColumns = @JoinColumn(name = "child_id"))
    private List<MedAddressObject> childAddress = new ArrayList<>();

    /**
     * Required by JPA only.
     */
    protected MedAddressObject() {
    }

    public MedAddressObject(String name) {
        this.name = name;
    }
}
