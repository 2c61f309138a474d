/* Stand-in of the host platform's CodeRuleInfo: one numbering rule, read from a bos_coderule record of the store. */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleInfo {
    private final DynamicObject rule;

    public CodeRuleInfo(DynamicObject rule) {
        this.rule = rule;
    }

    public boolean isUpdateRecover() {
        return rule.getBoolean("updaterecover");
    }
}
