/*
 * Builds the user-facing messages that say which referenced base data on a contract bill can no
 * longer be used: the actual sign company, the contract type and the contract templates on the
 * entry rows, plus a separate check for a termination cause. Each check reloads the record by id
 * through its own HRBaseServiceHelper and tests its status and enable fields.
 * templateExpiredResult builds the template fragment, which both the form check and the
 * template-only validator wrap in the same sentence. An empty string return means nothing was
 * found unusable, and the class is used through one shared instance reached by getInstance.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @ClassName BasedataIsBanRepository
 * @Description：基础资料是否冻结存储
 */
public class BasedataIsBanRepository {

    private static final Log LOGGER = LogFactory.getLog(BasedataIsBanRepository.class);
    private static final BasedataIsBanRepository BASEDATA_IS_BAN_REPOSITORY = new BasedataIsBanRepository();
    private BasedataIsBanRepository() {
    }
    public static BasedataIsBanRepository getInstance() {
        return BASEDATA_IS_BAN_REPOSITORY;
    }

    /**
     * 基础资料冻结校验（实签单位、合同类型、合同模板）
     */
    public String isBasedataBanedFormValidate(DynamicObject dynamicObject) {
        // Stays empty unless a fragment is built. An exception anywhere in the try, including one
        // thrown from templateExpiredResult, is logged and the caller still receives an empty
        // string.
        String result = "";
        try {
            String errCompany = null;
            String errType = null;
            String errTemp = null;

            Long signcompanyId = dynamicObject.getLong("actualsigncompany.id");
            HRBaseServiceHelper signcompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
            DynamicObject signcompany = signcompanyHelper.queryOne(signcompanyId);
            // A sign company is usable only when status is "C" and enable is "1". Any other
            // combination adds its name to the message; one that is no longer stored is named
            // from the bill's reference, and none is chosen when the bill names none.
            if (signcompany == null) {
                errCompany = dynamicObject.getString("actualsigncompany.name");
            } else if (!(("C").equals(signcompany.getString("status")) && ("1").equals(signcompany.getString("enable")))) {
                errCompany = signcompany.getString("name");
                LOGGER.info("isBasedataBanedFormValidate.errCompany={0}", errCompany);
            }

            HRBaseServiceHelper contracttypesHelper = new HRBaseServiceHelper("hbss_contracttypes");
            Long contracttypeId = dynamicObject.getLong("contracttype.id");
            DynamicObject contracttype = contracttypesHelper.queryOne(contracttypeId);
            // Contract types are checked on enable alone; status is not read here. One that is no
            // longer stored is named from the bill's reference, as the sign company is.
            if (contracttype == null) {
                errType = dynamicObject.getString("contracttype.name");
            } else if (!("1").equals(contracttype.getString("enable"))) {
                errType = contracttype.getString("name");
                LOGGER.info("isBasedataBanedFormValidate.errType={0}", errType);
            }

            // Fragments are joined in a fixed order: company, then type, then templates. A '、' is
            // written only between two fragments, so none leads or trails. For example, a disabled
            // company X and a disabled template T give 【实签单位：X】、【合同模板：T】.
            StringBuilder resultStr = new StringBuilder();
            if (!HRStringUtils.isEmpty(errCompany)) {
                resultStr.append(ResManager.loadKDString("【实签单位：%s】", "BasedataIsBanRepository_1",
                        "hr-hlcm-business", new Object[] {errCompany}));
            }
            if (!HRStringUtils.isEmpty(errType)) {
                if (resultStr.length() > 0) {
                    resultStr.append('、');
                }
                resultStr.append(ResManager.loadKDString("【合同类型：%s】", "BasedataIsBanRepository_2",
                        "hr-hlcm-business", new Object[] {errType}));
            }
            String templateResult = templateExpiredResult(dynamicObject);
            if (!HRStringUtils.isEmpty(templateResult)) {
                if (resultStr.length() > 0) {
                    resultStr.append('、');
                }
                resultStr.append(templateResult);
            }
            // The outer resource string fills its %s with the joined fragments, so every unusable
            // item is reported in one sentence.
            if (resultStr.length() > 0) {
                result = ResManager.loadKDString("检测到当前所选择的%s不可使用，请重新选择。", "BasedataIsBanRepository_4",
                        "hr-hlcm-business", new Object[] {resultStr.toString()});
            }
        } catch (Exception exception) {
            LOGGER.error("BasedataIsBanRepository.isBasedataBanedFormValidate.error", exception);
        }
        return result;
    }

    /**
     * 终止原因失效校验
     */
    public String isBasedataBanedListValidate(Long id) {
        String result = "";

        try {
            HRBaseServiceHelper terminateHelper = new HRBaseServiceHelper("hlcm_terminatercause");

            DynamicObject terminate = terminateHelper.queryOne(id);
            // An enabled termination cause returns empty at once. Otherwise the message names the
            // cause, or gives its id when the cause is no longer stored.
            if (terminate != null && "1".equals(terminate.getString("enable"))) {
                return "";
            }
            result = ResManager.loadKDString("检测到当前所选择的终止原因“%s”已失效，请重新选择。",
                    "BasedataIsBanRepository_5", "hr-hlcm-business",
                    new Object[] {terminate == null ? id : terminate.getString("name")});
        } catch (Exception exception) {
            // Any failure is logged, and the method then returns the empty string, the same value
            // an enabled cause gives.
            LOGGER.error("BasedataIsBanRepository.isBasedataBanedFormValidate.error", exception);
        }
        return result;
    }

    /**
     * 模板失效校验器
     */
    public String isTemplateExpiredValidator(DynamicObject dynamicObject) {
        // Reuses the template fragment and wraps it in the same sentence as the form check, so a
        // bill whose loaded templates are all usable gets an empty string.
        String expiredResult = templateExpiredResult(dynamicObject);
        if (HRStringUtils.isEmpty(expiredResult)) {
            return "";
        }
        return ResManager.loadKDString("检测到当前所选择的%s不可使用，请重新选择。", "BasedataIsBanRepository_4",
                "hr-hlcm-business", new Object[] {expiredResult});
    }

    /**
     * 模板失效结果
     */
    public String templateExpiredResult(DynamicObject dynamicObject) {

        // Unlike the other checks, this method has no try block, so a failure while loading
        // entries or templates propagates to its caller.
        List<String> errTempList = new ArrayList<>();
        DynamicObjectCollection entryList = dynamicObject.getDynamicObjectCollection("entryentity");

        HRBaseServiceHelper templateHelper = new HRBaseServiceHelper("hlcm_contracttemplate");
        // Takes one id per entry row from each row's contracttemplate reference, so all templates
        // are fetched in a single load rather than one query per row.
        Object[] ids = entryList.stream()
                .map(entryentity -> entryentity.getLong("contracttemplate.id"))
                .toArray();
        DynamicObject[] templateObjects = templateHelper.loadDynamicObjectArray(ids);
        Arrays.stream(templateObjects).forEach(template -> {
            // Same rule as the sign company: a template is usable only when status is "C" and
            // enable is "1", and every other loaded template adds its name.
            if (!(("C").equals(template.getString("status")) && ("1").equals(template.getString("enable")))) {
                errTempList.add(template.getString("name"));
            }
        });
        if (errTempList.isEmpty()) {
            return "";
        }
        // Names are joined with '、', so if templates A and B are both disabled, the fragment
        // becomes 【合同模板：A、B】 once the resource string fills its %s.
        return ResManager.loadKDString("【合同模板：%s】", "BasedataIsBanRepository_3",
                "hr-hlcm-business", new Object[] {String.join("、", errTempList)});
    }

}
