/*
 * Matches import rows to employment files one at a time. Each ErManQueryParam becomes equality
 * filters on employee number and department number, plus whichever of position, standard position
 * and job number are present. The first matching file is converted into an ErManQueryResult. Rows
 * without a match are logged and left out, so callers must check the map for each param. The param
 * object is the key, so lookups depend on its equals and hashCode.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;

/**
 * 导入工具
 */
public class HLCMImportUtils {
    private static final Log LOGGER = LogFactory.getLog(HLCMImportUtils.class);

    private HLCMImportUtils() {
    }

    /**
     * 按工号、部门编码及岗位/标准岗位/职位编码查询人事业务档案；查不到的参数不在结果中，结果以参数本身为键
     */
    public static Map<ErManQueryParam, ErManQueryResult> queryInitErManFile(List<ErManQueryParam> params) {
        // One helper is reused for every row, but each param still costs a separate query.
        HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hspm_ermanfile");
        Map<ErManQueryParam, ErManQueryResult> result = new HashMap<>(params.size());
        for (ErManQueryParam param : params) {
            List<QFilter> filters = new ArrayList<>(4);
            filters.add(new QFilter("person.number", "=", param.getEmpNumber()));
            filters.add(new QFilter("adminorg.number", "=", param.getDeptNumber()));
            // A null or empty optional number adds no filter. A row with none of them is narrowed
            // only by employee and department.
            addNumberFilter(filters, "position.number", param.getPositionNumber());
            addNumberFilter(filters, "stdposition.number", param.getStdPositionNumber());
            addNumberFilter(filters, "job.number", param.getJobNumber());
            DynamicObject erManFile = erManFileHelper.queryOne("id,postype,laborreltype.laborreltypecls,labrelstatusprd",
                filters.toArray(new QFilter[0]));
            if (erManFile == null) {
                LOGGER.info("queryInitErManFile not found|{}", param);
                continue;
            }
            // A zero class id gives an empty list rather than a one-element list holding zero.
            long laborRelTypeClsId = erManFile.getLong("laborreltype.laborreltypecls.id");
            result.put(param, new ErManQueryResult(erManFile.getLong("id"), erManFile.getLong("postype.id"),
                laborRelTypeClsId == 0L ? Collections.emptyList() : Collections.singletonList(laborRelTypeClsId),
                erManFile.getLong("labrelstatusprd.id")));
        }
        return result;
    }

    /**
     * Adds an equality filter only when the number is non-null and non-empty.
     */
    private static void addNumberFilter(List<QFilter> filters, String field, String number) {
        if (number != null && !number.isEmpty()) {
            filters.add(new QFilter(field, "=", number));
        }
    }
}
