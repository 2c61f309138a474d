/*
 * Tests the sign-bill validators against validate.json, which is read once before all tests. It
 * covers manual, batch, import and weak-confirm validator holders, protocol tips, unusable base
 * data, entry-row and probation rules, cancel-protocol checks and clashing contract numbers. Most
 * tests go through HostRunner and read its result key, where an empty string means the bill
 * passed. Others reload Store from edited JSON and call repositories and validators directly.
 * Those tests replace the shared store, so each one loads exactly what it needs.
 */
package kd.hr.hlcm.business.vaildator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.entity.NoticeEntity;
import kd.hr.hlcm.example.HostRunner;

public class SignBillValidationTest {

    /**
     * Shared file text. Tests that edit data parse their own copy, so this string stays as read.
     */
    private static String data;

    @BeforeClass
    public static void readData() throws Exception {
        data = new String(Files.readAllBytes(Paths.get("example/data/validate.json")), StandardCharsets.UTF_8);
    }

    /**
     * Stops the test with the runner's error text if there is one; otherwise it returns the result
     * entry, whose type depends on the method called.
     */
    private static Object run(String clazz, String method, String... args) throws Exception {
        Map<String, Object> out = HostRunner.run(data, clazz, method, args);
        assertFalse(String.valueOf(out.get("error")), out.containsKey("error"));
        return out.get("result");
    }

    @SuppressWarnings("unchecked")
    private static String manual(String bill) throws Exception {
        // The manual holder's result is itself a map. Its result entry is the message: empty when
        // the bill passes, otherwise the first failure.
        return (String) ((Map<String, Object>) run("ContractSignValidatorFactory", "getManualValidatorHolder", bill))
            .get("result");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> holders(String method, String bills) throws Exception {
        // Returns one map per bill, in the order given. Each map has result and validators, the
        // names of the validators run.
        return (List<Map<String, Object>>) run("ContractSignValidatorFactory", method, bills);
    }

    @Test
    public void manualRenewPassesCleanAndReportsTheFirstFailure() throws Exception {
        // 701 passes every check. 702 to 705 each fail a different rule, and each expected text is
        // that bill's first failure.
        assertEquals("", manual("hlcm_contractapplyrenew:701"));
        // The renewed end date 2023-10-31 lies before the original's 2023-12-31, so the check that
        // it be later fails.
        assertEquals("合同计划结束日期“2023-10-31”必须晚于原合同的计划结束日期“2023-12-31”，请修改。",
            manual("hlcm_contractapplyrenew:702"));
        assertEquals("合同开始日期应早于或等于合同结束日期。", manual("hlcm_contractapplyrenew:703"));
        assertEquals("检测到当前所选择的【合同类型：Retired labour contract】不可使用，请重新选择。",
            manual("hlcm_contractapplyrenew:704"));
        // 705 fails because the same person has a pending new-sign bill, SQ-706.
        assertEquals("检测到Li Si已有进行中的劳动合同新签申请，单据编号为“SQ-706”，不可再发起劳动合同续签申请。",
            manual("hlcm_contractapplyrenew:705"));
    }

    @Test
    public void newSignReportsTheLicenceRefusal() throws Exception {
        String result = manual("hlcm_contractapplynew:708");
        // the new-sign label of a labour contract, then the licence server's refusal
        assertEquals("劳动合同新签: No licence: the licence server is not available.", result);
    }

    @Test
    public void protocolAndOtherAgreementBillsPass() throws Exception {
        assertEquals("", manual("hlcm_empprotocolterminate:721"));
        assertEquals("", manual("hlcm_otheragreements:741"));
    }

    @Test
    public void batchAddsTheManualChecksPerBill() throws Exception {
        List<Map<String, Object>> out = holders("getManualBatchValidatorHolder",
            "[\"hlcm_contractapplyrenew:701\",\"hlcm_contractapplyrenew:705\"]");
        assertEquals(2, out.size());
        // Per-bill results match the manual ones: 701 passes and 705 names SQ-706.
        assertEquals("", out.get(0).get("result"));
        assertTrue(String.valueOf(out.get(1).get("result")).contains("SQ-706"));
        List<?> validators = (List<?>) out.get(0).get("validators");
        // The last four names of 701's batch list are the checks the batch adds, in this order.
        assertEquals(Arrays.asList("IsIDCardValidator", "IsSignWayValidator", "ContractTypeCatValidator",
            "IsTplConTypeCatValidator"), validators.subList(validators.size() - 4, validators.size()));
    }

    @Test
    public void importCollectsEveryFailureJoinedBySemicolon() throws Exception {
        List<Map<String, Object>> out = holders("getImportValidatorHolderMap",
            "[\"hlcm_contractapplyrenew:701\",\"hlcm_contractapplyrenew:703\"]");
        assertEquals("", out.get(0).get("result"));
        // Import does not stop at the first failure. 703 yields three messages joined by
        // semicolons, starting with date order and naming SQ-701 in the third.
        String[] errors = String.valueOf(out.get(1).get("result")).split(";");
        assertEquals(3, errors.length);
        assertEquals("合同开始日期应早于或等于合同结束日期。", errors[0]);
        assertTrue(errors[2].contains("SQ-701"));
        // Index 19 is the twentieth validator in this bill's import list.
        assertEquals("IsOrgSameValidator", ((List<?>) out.get(1).get("validators")).get(19));
    }

    @Test
    public void importedProtocolStopChecksPendingProtocolsOnce() throws Exception {
        List<Map<String, Object>> out = holders("getImportValidatorHolderMap", "[\"hlcm_empprotocolterminate:721\"]");
        List<?> validators = (List<?>) out.get(0).get("validators");
        // Equal first and last positions mean the name is listed no more than once.
        assertEquals(validators.indexOf("IsProtocolToBeValueValidator"),
            validators.lastIndexOf("IsProtocolToBeValueValidator"));
        assertEquals("", out.get(0).get("result"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weakConfirmTakesTheFirstUnconfirmedCrossCheck() throws Exception {
        // Empty options confirm nothing, so the first cross check runs: the pending-quit check,
        // crossaction 1, which names LZ-0801 and asks whether to go on.
        Map<String, Object> quit = (Map<String, Object>) run("ContractSignValidatorFactory",
            "getValidatorHolderWeakConfirm", "hlcm_contractapplyrenew:705", "{}");
        assertEquals("1", quit.get("crossaction"));
        assertEquals("检测到Li Si已有进行中的离职事务，单据编号为“LZ-0801”，是否继续？", quit.get("result"));
        // With crossquiteactionId set, the quit check counts as confirmed. The retirement check,
        // crossaction 2, then runs alone and finds nothing.
        Map<String, Object> retire = (Map<String, Object>) run("ContractSignValidatorFactory",
            "getValidatorHolderWeakConfirm", "hlcm_contractapplyrenew:705", "{\"crossquiteactionId\":\"x\"}");
        assertEquals("2", retire.get("crossaction"));
        assertEquals(Collections.singletonList("IsCrossBillsRetireValidator"), retire.get("validators"));
        assertEquals("", retire.get("result"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submitTipsAreNotices() throws Exception {
        // Submit tips come back as NoticeEntity objects at notice level. Bill 721 gets one tip,
        // for the pending transfer DD-0802, and 741 gets none.
        List<NoticeEntity> tips = (List<NoticeEntity>) run("ContractProtocolValidatorFactory",
            "getManualTipNoticeEntitie", "hlcm_empprotocolterminate:721");
        assertEquals(1, tips.size());
        assertEquals("notice", tips.get(0).getLevel());
        assertEquals("检测到Wang Wu已有进行中的调动事务，单据编号为“DD-0802”，是否继续？", tips.get(0).getMessage());
        // emptyList equals any empty list, whatever its class.
        assertEquals(Collections.emptyList(),
            run("ContractProtocolValidatorFactory", "getManualTipNoticeEntitie", "hlcm_otheragreements:741"));
    }

    @Test
    public void unusableDataThatIsNoLongerStoredIsReported() throws Exception {
        // Edits the first renew bill in a parsed copy, setting sign company 49 named Closed and
        // contract type 12, then reloads the store from that copy.
        JSONObject changed = JSON.parseObject(data, Feature.OrderedField);
        JSONObject bill = changed.getJSONArray("hlcm_contractapplyrenew").getJSONObject(0);
        bill.put("actualsigncompany", JSON.parseObject("{\"id\": 49, \"_entity\": \"hbss_signcompany\", \"name\": \"Closed\"}"));
        bill.put("contracttype", JSON.parseObject("{\"id\": 12, \"_entity\": \"hbss_contracttypes\"}"));
        Store.reset().loadJson(changed.toJSONString());
        // Both unusable values appear in one message, sign company first.
        assertEquals("检测到当前所选择的【实签单位：Closed】、【合同类型：Retired labour contract】不可使用，请重新选择。",
            BasedataIsBanRepository.getInstance().isBasedataBanedFormValidate(
                Store.get().load("hlcm_contractapplyrenew", 701L)));
        // a termination cause that is gone
        assertEquals("检测到当前所选择的终止原因“63”已失效，请重新选择。",
            BasedataIsBanRepository.getInstance().isBasedataBanedListValidate(63L));
    }

    @Test
    public void importedEntryRowWithoutPeriodTypeIsSkipped() {
        // Only row 2 has a period type (1020) and a period (1). The message matches row 2, and row
        // 1, which has no type, raises nothing.
        Store.reset().loadJson("{\"hlcm_contractapplynew\": [{\"id\": 1, \"businesstype\": \"1\", \"issignother\": true,"
            + " \"entryentity\": [{\"entrycontractnumber\": \"QT-1\"}, {\"entrycontractnumber\": \"QT-2\", \"entryperiod\": 1,"
            + " \"entryperiodtype\": {\"id\": 1020, \"_entity\": \"hbss_contractperiodtype\"}}]}]}");
        assertEquals("分录行中合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。",
            new ImportEntryFixedValidator().realValidate(Store.get().load("hlcm_contractapplynew", 1L)));
    }

    @Test
    public void cancelProtocolChecks() throws Exception {
        // the original contract has no entry rows
        assertEquals("", run("CancelProtocolValidUtils", "isKDCloudSignValidate", "hlcm_contractapplycancel:731"));
        // 731 fails the initial-or-paper check with this message, while the electronic-sign and
        // must-input checks pass.
        assertEquals("仅支持非初始化，且为电子签署的数据电子签署解除协议。当前您可通过纸质签署的方式签订解除协议。",
            run("CancelProtocolValidUtils", "isInitOrPaperDataValidate", "hlcm_contractapplycancel:731"));
        assertEquals("", run("CancelProtocolValidUtils", "CancelProtocolMustInputValidate",
            "hlcm_contractapplycancel:731"));
    }

    @Test
    public void batchLookupFindsBillsByTheirEmploymentFilePerson() throws Exception {
        // Reloads the store so the person cleared below does not leak into other tests. The lookup
        // then has to reach the person through the bill's employment file.
        Store.reset().loadJson(data);
        DynamicObject bill = Store.get().load("hlcm_contractapplyrenew", 705L);
        bill.set("person", null);
        List<Object> info = ContractSignApplyRepository.getInstance().getInfoListByEmp(
            Collections.singletonList(bill)).get(bill);
        // Even with person null, the first list holds two bills and the second holds one.
        assertEquals(2, ((List<?>) info.get(0)).size());
        assertEquals(1, ((List<?>) info.get(1)).size());
    }

    @Test
    public void probationRuleCountsARecomputedPeriodInMonths() {
        // The dates 2024-01-01 to 2025-12-31 span 24 months.
        Store.reset().loadJson("{\"hlcm_contractapplynew\": [{\"id\": 1, \"empname\": \"A\", \"periodunit\": \"4\","
            + " \"period\": 1, \"probationperiod\": 1, \"probationunit\": \"1\", \"startdate\": \"2024-01-01\","
            + " \"enddate\": \"2025-12-31\", \"periodtype\": {\"id\": 1010, \"_entity\": \"hbss_contractperiodtype\"}}]}");
        DynamicObject bill = Store.get().load("hlcm_contractapplynew", 1L);
        assertEquals("", ContractSignApplyRepository.getInstance().isCheckContractPeriod(bill));
        bill.set("probationperiod", 3);
        // Probation 1 passes. Probation 3 is refused, and the message gives a two-month limit.
        assertTrue(ContractSignApplyRepository.getInstance().isCheckContractPeriod(bill).contains("试用期不得超过2个月"));
    }

    @Test
    public void entryNumbersSkipThePlaceholderAgainstOtherBills() {
        // Both bills hold the placeholder LDHT-20020231-00001 and QT-2. Only QT-2 must be
        // reported, so the placeholder is not compared across bills.
        Store.reset().loadJson("{\"hlcm_contractapplynew\": ["
            + "{\"id\": 1, \"contractnumber\": \"H-1\", \"issignother\": true, \"entryentity\": ["
            + "{\"entrycontractnumber\": \"LDHT-20020231-00001\"}, {\"entrycontractnumber\": \"QT-2\"}]},"
            + "{\"id\": 2, \"contractnumber\": \"H-2\", \"entryentity\": ["
            + "{\"entrycontractnumber\": \"LDHT-20020231-00001\"}, {\"entrycontractnumber\": \"QT-2\"}]}]}");
        DynamicObject bill = Store.get().load("hlcm_contractapplynew", 1L);
        assertEquals("分录合同编号“QT-2”系统中已存在，请修改。",
            ContractSignApplyRepository.getInstance().isExistsContractNumber(bill));
    }
}
