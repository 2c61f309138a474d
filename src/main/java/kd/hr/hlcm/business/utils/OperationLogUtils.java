package kd.hr.hlcm.business.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.log.service.LogServiceImpl;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * @Description 人事合同系统日志工具类
 */
public class OperationLogUtils {
	/**
	 * 写入系统日志
	 *
	 * @deprecated 已过期，请使用{@code writeLog( FormShowParameter showParameter, String opKey, String opName, MultiLangEnumBridge opDescription, String... args)} 写日志，详见第三个参数。
	 *
	 * @param showParameter 表单显示参数
	 * @param opName 操作名称
	 * @param opDescription 操作描述
	 */
	@Deprecated
	public static void writeLog(final FormShowParameter showParameter, final String opName, final String opDescription) {
		// 业务对象编码
		String entityTypeId = OperationLogUtils.getEntityTypeId(showParameter);

		// 业务应用ID
		String bizAppId = StringUtils.isBlank(showParameter.getCheckRightAppId()) ? BizAppServiceHelp.getAppIdByFormNum(entityTypeId) : AppMetadataCache.getAppInfo(showParameter.getCheckRightAppId()).getId();

		// 设置系统日志参数
		AppLogInfo appLogInfo = new AppLogInfo();
		// This overload records a plain-text description with no operation key and no argument
		// formatting.
		appLogInfo.setBizAppID(bizAppId);
		appLogInfo.setBizObjID(entityTypeId);
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDescription);

		// 写入系统日志
        ILogService logService = new LogServiceImpl();
		logService.addLog(appLogInfo);
	}

	/**
     * 写入系统日志
     *
     * @param showParameter 表单显示参数
     * @param opKey 操作编号
     * @param opName 操作名称
	 * @param opDescription  操作描述的多语言集合
	 * @param args 操作描述参数，不定长字符串。
     */
    public static void writeLog(final FormShowParameter showParameter, final String opKey, final String opName, final MultiLangEnumBridge opDescription, final String... args) {
		// 业务对象编码
		String entityTypeId = getEntityTypeId(showParameter);

		// 业务应用ID
		String bizAppId = StringUtils.isBlank(showParameter.getCheckRightAppId()) ? BizAppServiceHelp.getAppIdByFormNum(entityTypeId) : AppMetadataCache.getAppInfo(showParameter.getCheckRightAppId()).getId();

		// 写入日志
		writeLog(bizAppId, entityTypeId, opKey, opName, opDescription, args);
	}

	/**
     * 写入系统日志
     *
     * @param appId 业务应用ID
     * @param entityNum 业务对象编码
     * @param opKey 操作编号
     * @param opName 操作名称
     * @param opDescription 操作描述的多语言集合
	 * @param args 操作描述参数，不定长字符串。
     */
	public static void writeLog(final String appId, final String entityNum, final String opKey, final String opName , final MultiLangEnumBridge opDescription, final String... args) {
		// The operation key and name are recorded together. The multi-language description is
		// filled with args.
		OpLogAppInfo opLogAppInfo = new OpLogAppInfo();
		opLogAppInfo.setBizAppID(appId);
		opLogAppInfo.setBizObjID(entityNum);
		opLogAppInfo.setOpName(opKey, opName);
        opLogAppInfo.setOpDesc(opDescription, args);
        ILogService logService = new LogServiceImpl();
		logService.addLog(opLogAppInfo);
	}

	/**
	 * @Description 获取实体类型ID
	 * @param showParameter 表单显示参数
	 * @return 实体类型ID
	 */
	public static String getEntityTypeId(final FormShowParameter showParameter) {
		// entityTypeId处理
		String entityTypeId;

		// 列表界面使用listShowParameter的billFormId获取entityTypeId
		if (showParameter instanceof ListShowParameter) {
			// For list views, the bill form's entity type is used, because the list's own formId
			// does not name the business object.
			final String formId = ((ListShowParameter) showParameter).getBillFormId();

			// listShowParameter的billFormId为空时使用formId获取entityTypeId
			if (StringUtils.isBlank(formId)) {
				// If no bill form is set, the list's own formId is used as the entity number.
				entityTypeId = showParameter.getFormId();
			} else {
				entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
			}
		} else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {
			// 移动端表单、单据使用formConfig的entityTypeId获取属性
			entityTypeId = showParameter.getFormConfig().getEntityTypeId();
		} else {
			// Any other parameter type falls back to its formId.
			entityTypeId = showParameter.getFormId();
		}

		return entityTypeId;
	}

}
