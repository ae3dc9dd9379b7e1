/*
 * Reads diagnoses through M25HibernateUtil and writes each one in its own committed transaction.
 * Before writing, a diagnosis without an id gets the next free id above the server's range, found
 * with a max(id) query on the shared session.
 */
package com.welvono.model.managers;

import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;

import java.util.List;
import java.util.Map;

/**
 * Diagnoses of the local database. Ids up to 23 belong to the server's diagnosis codes (code + 1); a diagnosis
 * without an id gets the next id above them.
 */
public class DiagnosisManager {

    private static final long LAST_SERVER_ID = 23;

    public List<DiagnosisObject> read(Map<String, String> criteria) {
        return M25HibernateUtil.read(DiagnosisObject.class, criteria);
    }

    public void write(DiagnosisObject diagnosis) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        if (diagnosis.getId() == null) {
            Long max = M25SessionSingleton.getInstance().getSession()
                    .createQuery("select max(id) from DiagnosisObject", Long.class).getSingleResult();
            // An empty table (max is null) gives 24, a highest id of 10 still gives 24, and a
            // highest id of 40 gives 41, so ids made here never fall in 1 to 23.
            diagnosis.setId(Math.max(max == null ? 0 : max, LAST_SERVER_ID) + 1);
        }
        M25HibernateUtil.write(diagnosis, true);
    }

    public void closeSession(boolean commit) {
        M25SessionSingleton.getInstance().closeSession(commit);
    }
}
