package kd.hr.hlcm.common.constants;

import java.util.Collection;
import java.util.Collections;

import com.google.common.collect.Lists;

import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 人事合同通用常量
 */
public interface HLCMBaseConstants {

    /**
     * 不可终止的签署单处理状态：已终止、已归档
     */
    Collection<String> HANDLE_STATUSLIST = Collections.unmodifiableList(Lists.newArrayList(
            HandleStatusEnum.PROCESSEND.getCombKey(), HandleStatusEnum.ARCHIVE.getCombKey()));
}
