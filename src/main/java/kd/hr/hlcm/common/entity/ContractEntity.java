/*
 * Mutable holder that pairs one DynamicObject row with its check outcome, message and a dealing
 * flag. The no-argument constructor leaves all fields null or false, and the three-argument one
 * leaves dealing false.
 */
package kd.hr.hlcm.common.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 初始化合同行：数据、校验结果（0未定 1通过 2失败）、提示、是否处理中（用于循环引用判断）
 */
public class ContractEntity {

    private DynamicObject dy;

    /**
     * Kept as a string code rather than a number or enum, so callers compare text.
     */
    private String isValid;

    private String msg;

    private boolean dealing;

    public ContractEntity() {
    }

    public ContractEntity(DynamicObject dy, String isValid, String msg) {
        this.dy = dy;
        this.isValid = isValid;
        this.msg = msg;
    }

    public DynamicObject getDy() {
        return dy;
    }

    public void setDy(DynamicObject dy) {
        this.dy = dy;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isDealing() {
        return dealing;
    }

    public void setDealing(boolean dealing) {
        this.dealing = dealing;
    }
}
