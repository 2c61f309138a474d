/*
 * Gives callers a single answer from the contract module's extension points. Each public method
 * builds a proxy through HRPlugInProxyFactory from a default implementation and an SDK interface
 * name, runs the given PluginCall with callReplaceIfPresent, and reduces the returned list. Switch
 * checks and the cancel check take the first element, with true as the fallback; attachment
 * lookups take the first element and fall back to the input URL; template keyword maps are merged.
 * A new proxy is built on every call.
 */
package kd.hr.hlcm.business.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginCall;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.proxy.impl.CancelValidate;
import kd.hr.hlcm.business.domian.proxy.impl.DefaultHLCMSwitchService;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMAttachmentService;
import kd.hr.hlcm.business.domian.proxy.impl.HLCMTemplateService;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;
import kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService;
import kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService;
import kd.sdk.hr.hlcm.business.domain.validator.ICancelValidate;

/**
 * @Description 人事合同内部插件代理工具类
 */
public class ProxyUtils {

	/**
	 * 预校验取消操作是否需要驳回验证
	 * 取第一个插件返回结果，无结果时默认需要验证。
	 *
	 * @param cancelValidate 当前位置判断是否需要验证
	 * @return true：不需要验证
	 */
	public static boolean isCancel(PluginCall<ICancelValidate, Boolean> cancelValidate) {
		HRPluginProxy<ICancelValidate> pluginProxy =
			HRPlugInProxyFactory.create(new CancelValidate(), ICancelValidate.class,
				"kd.sdk.hr.hlcm.business.domain.validator.ICancelValidate", null);
		List<Boolean> cancelProxyResult = pluginProxy.callReplaceIfPresent(cancelValidate);
		// An empty result counts as "validation needed", so isCancel returns false in that case.
		boolean isNeedValidate = cancelProxyResult.stream().findFirst().orElse(true);
		return !isNeedValidate;
	}

    /**
     * These four switches all go through isNeed, so each defaults to true when the result list is
     * empty.
     */
    public static boolean isFreshPersonInfo(DynamicObject signBill) {
		return isNeed(service -> service.isRefreshPersonInfo(signBill));
    }

	public static boolean isInitNeedCheckUseDate() {
		return isNeed(IHLCMSwitchService::isInitNeedCheckUseDate);
	}

	public static boolean isNewNeedCheckUseDate() {
		return isNeed(IHLCMSwitchService::isNewNeedCheckUseDate);
	}

	public static boolean isEntryEntitySingleSelect() {
		return isNeed(IHLCMSwitchService::isEntryEntitySingleSelect);
	}

	private static boolean isNeed(final PluginCall<IHLCMSwitchService, Boolean> isNeed) {
		HRPluginProxy<IHLCMSwitchService> pluginProxy =
			HRPlugInProxyFactory.create(new DefaultHLCMSwitchService(), IHLCMSwitchService.class,
				"kd.sdk.hr.hlcm.business.domain.switchs.IHLCMSwitchService", null);
		List<Boolean> switchResult = pluginProxy.callReplaceIfPresent(isNeed);
		// Only the first element is used; any further results are ignored.
		return switchResult.stream().findFirst().orElse(true);
	}

	/**
	 * 附件预览，获取真实的预览URL
	 *
	 * @param attachmentUrl 历史附件地址
	 * @return 附件真实预览地址
	 */
	public static String attachmentPreviewRealUrl(String attachmentUrl) {
		// A null or empty URL is returned unchanged without building a proxy.
		if (HRStringUtils.isEmpty(attachmentUrl)) {
			return attachmentUrl;
		}
		return attachmentRealUrl(attachmentUrl, service -> service.getRealPreviewUrl(attachmentUrl));
	}

	/**
	 * 附件下载，获取真实的下载URL
	 *
	 * @param attachmentUrl 历史附件地址
	 * @return 附件真实下载地址
	 */
	public static String attachmentDownloadRealUrl(String attachmentUrl) {
		if (HRStringUtils.isEmpty(attachmentUrl)) {
			return attachmentUrl;
		}
		return attachmentRealUrl(attachmentUrl, service -> service.getRealDownloadUrl(attachmentUrl));
	}

	public static Map<String, String> getKeyWordRepMapWithCust(PluginCall<IHLCMTemplateService, Map<String,String>> getCustKeyWord) {
		HRPluginProxy<IHLCMTemplateService> pluginProxy = HRPlugInProxyFactory.create(new HLCMTemplateService(), IHLCMTemplateService.class,
				"kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService", null);
		List<Map<String, String>> proxyResult = pluginProxy.callReplaceIfPresent(getCustKeyWord);

		// An empty result list gives an empty map.
		Map<String, String> resMap = new HashMap<>();
		for (Map<String, String> map : proxyResult)
		{
			// Maps are merged in list order, so a later map overwrites an earlier one's value for
			// the same key.
			resMap.putAll(map);
		}
		return resMap;
	}

	private static String attachmentRealUrl(String attachmentUrl,
										   PluginCall<IHLCMAttachmentService, String> attachmentService) {
		HRPluginProxy<IHLCMAttachmentService> pluginProxy =
			HRPlugInProxyFactory.create(new HLCMAttachmentService(), IHLCMAttachmentService.class,
				"kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService", null);
		List<String> urlProxyResult = pluginProxy.callReplaceIfPresent(attachmentService);
		// Falls back to the original URL when the result list is empty.
		return urlProxyResult.stream().findFirst().orElse(attachmentUrl);
	}

}
