/*
 * Lombok data holder for a profile's account; CgmClient.save copies its fields back to the expert.
 */
package com.welvono.network.cgm.auth;

import lombok.Data;

/**
 * The account as the wire protocol names it: guid (the expert or device id, sent plain), password
 * (the login text, sent encrypted) and key (the cipher key, i.e. the expert's password).
 */
@Data
public class CgmAccount {
    private String guid;
    private String password;
    private String key;
    private String zone;
    private String description;

    /**
     * Renames the credentials into wire terms: id becomes guid, login becomes password and
     * password becomes key. Zone and description stay null until set.
     */
    public CgmAccount(CgmCredentials credentials) {
        guid = credentials.getId();
        password = credentials.getLogin();
        key = credentials.getPassword();
    }
}
