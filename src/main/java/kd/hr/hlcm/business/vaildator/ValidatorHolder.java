/*
 * Collects validators through the chainable addValidator and applies them to the single bill given
 * at construction when startValidate is called. The isImportType flag, fixed at construction,
 * decides whether one failure stops the run.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 校验器持有容器：按加入顺序执行校验器
 */
public class ValidatorHolder {

    private final DynamicObject signObj;

    private final boolean isImportType;

    private final List<AbstractErrorMsgSignValidator> validators = new ArrayList<>();

    public ValidatorHolder(DynamicObject signObj) {
        // Defaults to non-import mode.
        this(signObj, false);
    }

    public ValidatorHolder(DynamicObject signObj, boolean isImportType) {
        this.signObj = signObj;
        this.isImportType = isImportType;
    }

    public ValidatorHolder addValidator(AbstractErrorMsgSignValidator validator) {
        validators.add(validator);
        return this;
    }

    public DynamicObject getSignObj() {
        return signObj;
    }

    /**
     * 执行校验：导入类型收集全部错误信息并以“;”拼接，否则返回第一条错误信息；全部通过返回""
     */
    public String startValidate() {
        List<String> errorMsgs = new ArrayList<>();
        for (AbstractErrorMsgSignValidator validator : validators) {
            String errorMsg = validator.realValidate(signObj);
            if (HRStringUtils.isEmpty(errorMsg)) {
                continue;
            }
            // Outside import mode, validators after a failing one are not run. For example, with A
            // passing, B returning x and C returning y, the result is x, or x;y in import mode.
            // With no validators the result is an empty string.
            if (!isImportType) {
                return errorMsg;
            }
            errorMsgs.add(errorMsg);
        }
        return String.join(";", errorMsgs);
    }
}
