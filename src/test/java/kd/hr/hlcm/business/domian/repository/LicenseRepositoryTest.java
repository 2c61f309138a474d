package kd.hr.hlcm.business.domian.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import hoststub.FormViews;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hlcm.business.service.PermissionServiceTest;

/**
 * Checks that each licence call refuses under the loaded data. The form check reports a no-licence
 * error to the view and returns false, and the form-level check answers FORBIDDEN. Person checks
 * give a refusal message named after the bill's protocol type.
 */
public class LicenseRepositoryTest {

    @Test
    public void everyLicenceCallRefuses() throws Exception {
        PermissionServiceTest.load(9000L);
        FormViews.clear();
        IFormView view = (IFormView) FormViews.open("hlcm_contractapplynew:501", IFormView.class);
        assertFalse(LicenseRepository.getInstance().verifyCertCount(view, "hlcm_contractapplynew"));
        assertTrue(FormViews.report().toString().contains("error: No licence"));
        assertEquals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(),
            LicenseRepository.getInstance().verifyCertCountForForm("hlcm_contractapplynew").get("infoType"));

        DynamicObject bill = Store.get().load("hlcm_contractapplynew", 501L);
        // The message starts with the business name of the protocol type: type 1 gives the new
        // labour contract text, and setting protocoltype to 2 switches it to the employment
        // agreement text.
        assertTrue(LicenseRepository.getInstance().checkPersonLicenses(bill).startsWith("劳动合同新签"));
        bill.set("protocoltype", "2");
        assertTrue(LicenseRepository.getInstance().checkPersonLicenses(bill).startsWith("用工协议新签"));

        Map<Long, Map<String, Object>> batch = LicenseRepository.getInstance().batchCheckPersonLicenses(Arrays.asList(1L, 3L));
        assertEquals(2, batch.size());
        assertEquals(Boolean.FALSE, batch.get(3L).get("result"));
    }
}
