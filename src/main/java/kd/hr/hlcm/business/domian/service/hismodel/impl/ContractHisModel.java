/*
 * Creates contract versions in two ways. Archived sign bills go to GenContractService, while
 * imported contracts are grouped by protocol type and saved through ContractHisHelper one group at
 * a time.
 */
package kd.hr.hlcm.business.domian.service.hismodel.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.abs.GenContractService;
import kd.hr.hlcm.business.domian.service.hismodel.helper.ContractHisHelper;

/**
 * 合同历史版本服务实现
 */
public class ContractHisModel implements IContractHisModel {
    private static final Log LOGGER = LogFactory.getLog(ContractHisModel.class);

    @Override
    public void hisVersionChange(DynamicObject[] signBills) {
        // Null or empty input returns without building the service.
        if (signBills == null || signBills.length == 0) {
            return;
        }
        // init must receive the bills before genContract runs.
        new GenContractService().init(signBills).genContract();
    }

    /**
     * Contracts are saved per protocol type, each under its own contract entity; the first response that is not
     * "200" stops the save with its message. The answer lists the versions of every type: with several types, under
     * the entity they share and the last type's event.
     */
    @Override
    public HisResponse<VersionChangeRespData> hisVersionSave(DynamicObject[] contracts) {
        // LinkedHashMap keeps the groups in the order each type first appears. String.valueOf
        // turns a null type into the key "null", which groupingBy needs because it rejects null
        // keys. Example: types A, B, A give a group A of two contracts and a group B of one, saved
        // A first.
        Map<String, List<DynamicObject>> byType = Stream.of(contracts).collect(
            Collectors.groupingBy(dy -> String.valueOf(dy.getString("protocoltype")), LinkedHashMap::new,
                Collectors.toList()));
        HisResponse<VersionChangeRespData> response = null;
        List<DynamicObject> saved = new ArrayList<>(contracts.length);
        for (Map.Entry<String, List<DynamicObject>> entry : byType.entrySet()) {
            response = ContractHisHelper.getInstance()
                .callHisModel(entry.getValue().toArray(new DynamicObject[0]), entry.getKey());
            LOGGER.info("hisVersionSave protocoltype|{},code|{}", entry.getKey(), response.getCode());
            // A failure throws KDBizException, so later groups are never sent.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
            // Collects the new versions across groups in group order.
            saved.addAll(Arrays.asList(response.getData().getNewDynamicObjects()));
        }
        // With one group the helper's response is returned unchanged. With no contracts no call is
        // made, and null is returned.
        if (byType.size() < 2) {
            return response;
        }
        return new HisResponse<>(response.getCode(), response.getErrorMessage(), new VersionChangeRespData(
            response.getData().getEventId(), "hlcm_contractsource", saved.toArray(new DynamicObject[0])));
    }
}
