/* Stand-in of the host platform's OperationServiceHelper: save and delete write the store; other operations answer success and are recorded. */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import hoststub.Events;
import hoststub.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
        OperateOption option) {
        Events.record("operation", operationKey, entityNumber, Arrays.asList(pks),
            option == null ? null : option.getVariables());
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject rec = Store.get().load(entityNumber, pk);
            if (rec == null) {
                result.addError(pk, "data not found: " + entityNumber + " " + pk);
                continue;
            }
            if ("delete".equals(operationKey)) {
                Store.get().delete(entityNumber, pk);
            } else if ("save".equals(operationKey)) {
                Store.get().save(entityNumber, rec);
            }
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
