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
     * Stores the address and its children; commit ends the transaction now, otherwise closeSession(true) does.
     */
    public void write(MedAddressObject address, boolean commit) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        copyIds(M25HibernateUtil.write(address, commit), address);
    }

    private static void copyIds(MedAddressObject stored, MedAddressObject address) {
        if (stored == address) return;
        address.setId(stored.getId());
        for (int i = 0; i < address.getChildAddress().size() && i < stored.getChildAddress().size(); i++) {
            copyIds(stored.getChildAddress().get(i), address.getChildAddress().get(i));
        }
    }

    public void closeSession(boolean commit) {
        M25SessionSingleton.getInstance().closeSession(commit);
    }
}
