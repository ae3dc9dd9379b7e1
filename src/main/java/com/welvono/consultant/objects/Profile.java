/*
 * Holds an expert name, a password and a list of servers, with Lombok getters and setters; the
 * constructor sets only the expert.
 */
package com.welvono.consultant.objects;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Profile {

    private String expert;
    private String password;
    private ArrayList<Server> servers;


    public Profile(String expert){
        this.expert = expert;
    }

}
