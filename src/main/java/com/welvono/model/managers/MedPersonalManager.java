/*
 * Passes reads and writes of medical staff to M25HibernateUtil, and every write commits at once.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;

import java.util.List;
import java.util.Map;

/**
 * Medical staff of the local database.
 */
public class MedPersonalManager {

    public List<MedPersonalObject> read(Map<String, String> criteria) {
        return M25HibernateUtil.read(MedPersonalObject.class, criteria);
    }

    public void write(MedPersonalObject person) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        M25HibernateUtil.write(person, true);
    }

    /**
     * Closes the one session shared by all managers, so it also ends any unfinished work another
     * manager left on it.
     */
    public void closeSession(boolean commit) {
        M25SessionSingleton.getInstance().closeSession(commit);
    }
}
