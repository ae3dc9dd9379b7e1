/*
 * Carries an expert's id, login and password from DATA.xml into a CgmAccount.
 */
package com.welvono.network.cgm.auth;

import lombok.Data;

/** What the program knows of an expert: the expert id, the login (Name of DATA.xml) and the password. */
@Data
public class CgmCredentials {
    private String id;
    private String login;
    private String password;
}
