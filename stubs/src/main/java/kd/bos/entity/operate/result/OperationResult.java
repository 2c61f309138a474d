/* Stand-in of the host platform's OperationResult: success, the pks that passed and the error messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean needWfAssignPersons;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Records a failure of one pk: the whole operation then reports no success. */
    public void addError(Object pk, String msg) {
        success = false;
        errors.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pk;
            }

            @Override
            public String getMessage() {
                return msg;
            }
        });
    }
}
