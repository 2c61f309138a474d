/* Stand-in of the host platform's history-model change result: the entity and the versions written. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {
    private final Long eventId;
    private final String entityNumber;
    private final DynamicObject[] newDynamicObjects;

    public VersionChangeRespData(Long eventId, String entityNumber, DynamicObject[] newDynamicObjects) {
        this.eventId = eventId;
        this.entityNumber = entityNumber;
        this.newDynamicObjects = newDynamicObjects;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public DynamicObject[] getNewDynamicObjects() {
        return newDynamicObjects;
    }
}
