/* Stand-in of the host platform's history-model controller: a plain version store on the in-memory store. */
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hoststub.Events;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.api.HrApiResponse;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /**
     * Writes each object as a version of the entity: a new id where none, the boid of the stored record with
     * that id (else its own id) where none; per boid the version written last becomes the current one.
     */
    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        String entity = param.getEntityNumber();
        Store store = Store.get();
        Map<Long, DynamicObject> newest = new LinkedHashMap<>();
        List<DynamicObject> written = new ArrayList<>();
        for (DynamicObject dy : param.getHisDyns()) {
            if (dy.getLong("id") == 0L) {
                dy.set("id", store.newId());
            }
            if (dy.getLong("boid") == 0L) {
                DynamicObject stored = store.live(entity, dy.getPkValue());
                long boid = stored == null ? 0L : stored.getLong("boid");
                dy.set("boid", boid == 0L ? dy.getLong("id") : boid);
            }
            dy.set("iscurrentversion", Boolean.TRUE);
            dy.set("datastatus", "1");
            store.save(entity, dy);
            newest.put(dy.getLong("boid"), dy);
            written.add(dy);
        }
        for (Map.Entry<Long, DynamicObject> e : newest.entrySet()) {
            for (DynamicObject old : store.find(entity, new QFilter[]{new QFilter("boid", "=", e.getKey()),
                new QFilter("id", "!=", e.getValue().getPkValue()), new QFilter("iscurrentversion", "=", "1")})) {
                DynamicObject c = Store.copy(old);
                c.set("iscurrentversion", Boolean.FALSE);
                c.set("datastatus", "2");
                store.save(entity, c);
            }
        }
        Events.record("hisVersionChange", entity, written.size());
        DynamicObject[] out = written.toArray(new DynamicObject[0]);
        return new HisResponse<>("200", null, new VersionChangeRespData(store.newId(), entity, out));
    }

    /** The revised versions come back as they were given. */
    public HrApiResponse<HisVersionReviseResultBo> reviseVersion(HisVersionReviseParamBo param) {
        return HrApiResponse.success(new HisVersionReviseResultBo(param.getReviseDys()));
    }

    /** Deletes every version of the business objects. */
    public void deleteBo(HisBaseBo param) {
        for (DynamicObject rec : Store.get().find(param.getEntityNumber(),
            new QFilter[]{new QFilter("boid", "in", param.getBoIdList())})) {
            Store.get().delete(param.getEntityNumber(), rec.getPkValue());
        }
    }
}
