/*
 * Reads studies matching column conditions from the local database, optionally closing the shared
 * session afterwards.
 */
package com.welvono.model.m25db.managers;

import com.welvono.common.model.objects.StudyObject;
import com.welvono.model.m25db.utils.M25HibernateUtil;
import com.welvono.model.m25db.utils.M25SessionSingleton;
import com.welvono.model.managers.StudyManager;

import java.util.List;
import java.util.Map;

public class M25StudyManager implements StudyManager {

    @Override
    public List<StudyObject> read(Map<String, String> criteria, boolean closeSession) {
        List<StudyObject> studies = M25HibernateUtil.read(StudyObject.class, criteria);
        // The results are fetched before the session closes; pass false to keep working on the
        // returned entities within the open session.
        if (closeSession) M25SessionSingleton.getInstance().closeSession(false);
        return studies;
    }
}
