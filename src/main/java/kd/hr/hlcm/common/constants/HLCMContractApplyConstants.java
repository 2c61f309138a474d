package kd.hr.hlcm.common.constants;

import java.util.Collections;
import java.util.List;

/**
 * 合同申请常量：跨业务校验的人员变动类型（变动类型主键）
 */
public interface HLCMContractApplyConstants {

    /**
     * 离职
     */
    List<String> QUITE_NUMBERS = Collections.singletonList("1010");

    /**
     * 调动
     */
    List<String> TRANSFER_NUMBERS = Collections.singletonList("1020");

    /**
     * 退休
     */
    List<String> RETIRE_NUMBERS = Collections.singletonList("1030");
}
