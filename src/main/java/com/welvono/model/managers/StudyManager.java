package com.welvono.model.managers;

import com.welvono.common.model.objects.StudyObject;

import java.util.List;
import java.util.Map;

/**
 * Studies of the local database.
 */
public interface StudyManager {

    /**
     * Studies whose properties meet the condition fragments (property → fragment written after it);
     * closeSession closes the shared session after reading.
     */
    List<StudyObject> read(Map<String, String> criteria, boolean closeSession) throws Exception;
}
