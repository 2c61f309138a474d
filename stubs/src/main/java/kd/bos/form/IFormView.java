/* Stand-in of the host platform's IFormView: a form view; the runner's one is hoststub.FormViews. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    /** The control of that key, null where the form has none. */
    <T extends Control> T getControl(String key);

    IFormView getViewNoPlugin(String pageId);

    IPageCache getPageCache();

    void openUrl(String url);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void createControlIndex(List<Control> controls);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Runs an operation of the form on its loaded data. */
    OperationResult invokeOperation(String operationKey, OperateOption option);
}
