/*
 * Decides whether a contract application carries a signing entry outside the standard contract
 * category, and uses that answer to size a pop-up form. setHeight calls isHasOtherFs, which reads
 * the bill's own fields or reloads the bill by id when those fields are missing. setHeight then
 * fixes the form height only when no such entry exists, and passes the answer on as a custom
 * parameter.
 */
package kd.hr.hlcm.business.utils;

import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.StyleCss;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

public class SignUploadUtil {

	private static final Log LOGGER = LogFactory.getLog(SignUploadUtil.class);

	/**
	 * 是否有非标准协议
	 */
	public static boolean isHasOtherFs(DynamicObject dyn) {
		// Any failure, including the reload or a missing field, is logged and reported as false.
		try {
			DataEntityPropertyCollection properties = dyn.getDataEntityType().getProperties();
			// A bill loaded without these three fields is replaced by a full copy of the
			// application bill, read by its id.
			if (!properties.containsKey("protocoltype") || !properties.containsKey("issignprotocol")
					|| !properties.containsKey("issignother")) {
				dyn = CommonRepository.queryById("hlcm_contractapplybase", null, dyn.getLong("id"));
			}
			String protocolType = dyn.getString("protocoltype");
			// Gives false unless the protocol type is the contract key and at least one of
			// issignother or issignprotocol is set.
			if (!ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
					|| (!dyn.getBoolean("issignother") && !dyn.getBoolean("issignprotocol"))) {
				return false;
			}
			DynamicObjectCollection dys = dyn.getDynamicObjectCollection("entryentity");
			if (dys != null && dys.size() > 0) {
				// Gives true as soon as one entry's contract-type group id differs from the
				// standard contract category id; an empty or missing entry collection gives false.
				Optional<DynamicObject> optional = dys.stream()
						.filter(val -> !Objects.equals(ContractTypeCatEnum.CON.getPkId(),
								val.get("entrycontracttype.group.id")))
						.findAny();
				return optional.isPresent();
			} else {
				return false;
			}
		} catch (Exception e) {
			LOGGER.error("isHasOtherFs ex", e);
			return false;
		}

	}

	/**
	 * Creates the open style and its inline CSS when they are absent, so the height can be set on
	 * objects the form parameter holds.
	 */
	public static void setHeight(FormShowParameter formShowParameter, DynamicObject dyn) {
		OpenStyle style = formShowParameter.getOpenStyle();
		if(style==null) {
			style = new OpenStyle();
			formShowParameter.setOpenStyle(style);
		}
		StyleCss cssValue = style.getInlineStyleCss();
		if(cssValue==null) {
			cssValue = new StyleCss();
			style.setInlineStyleCss(cssValue);
		}
		boolean isHasOtherFs = isHasOtherFs(dyn);
		if (!isHasOtherFs(dyn)) {

			// The form is shrunk to 330px only when there are no non-standard entries; otherwise
			// the existing height is left as it is.
			cssValue.setHeight("330px");
		}
		formShowParameter.setCustomParam("isHasOtherFs", isHasOtherFs);
	}

}
