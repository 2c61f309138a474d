/* Stand-in of the host platform's history-model revise result: the revised versions to persist. */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionReviseResultBo {
    private final ReturnDataBo returnDataBo;

    public HisVersionReviseResultBo(DynamicObject[] returnData) {
        this.returnDataBo = new ReturnDataBo(returnData);
    }

    public ReturnDataBo getReturnDataBo() {
        return returnDataBo;
    }

    public static class ReturnDataBo {
        private final DynamicObject[] returnData;

        ReturnDataBo(DynamicObject[] returnData) {
            this.returnData = returnData;
        }

        public DynamicObject[] getReturnData() {
            return returnData;
        }
    }
}
