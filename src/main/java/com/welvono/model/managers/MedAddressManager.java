/*
 * Passes reads and writes of medical addresses to M25HibernateUtil over the shared session.
 * Writing with commit false lets a caller store several addresses and decide once:
 * closeSession(true) commits them all, while closeSession(false) rolls back an active transaction,
 * and both close the session.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;

import java.util.List;
import java.util.Map;

/**
 * Addresses of medical organisations in the local database, each with its child addresses.
 */
public class MedAddressManager {

    public List<MedAddressObject> read(Map<String, String> criteria) {
        return M25HibernateUtil.read(MedAddressObject.class, criteria);
    }

    /**
     * Stores the address with the links to its children, which are stored first; commit ends the transaction now,
     * otherwise closeSession(true) does.
     */
    public void write(MedAddressObject address, boolean commit) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        M25HibernateUtil.write(address, commit);
    }

    public void closeSession(boolean commit) {
        M25SessionSingleton.getInstance().closeSession(commit);
    }
}
