/*
 * Exercises the contract form helpers in two ways. Some tests call them directly on a view that
 * FormViews opens over formhelpers.json; others go through HostRunner, whose output map is
 * serialized and matched as JSON text. The checks cover record-card lists, entry-row duration
 * fields, date arithmetic per period unit, period-type resets, template preview and download
 * links, attachment copying and naming, the other-agreement flag and operation logs. Tests that
 * open views reset the store and clear FormViews first, because FormViews returns the same view
 * again for the same ref.
 */
package kd.hr.hlcm.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import hoststub.FormViews;
import hoststub.Store;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.business.utils.ContractDurationCalculateEntryHelper.CalculateFieldEnum;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;
import kd.hr.hlcm.example.HostRunner;

public class FormHelpersTest {

    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    private static String data() throws Exception {
        return new String(Files.readAllBytes(Paths.get("example/data/formhelpers.json")), StandardCharsets.UTF_8);
    }

    /**
     * Fails with the runner's error text when the output holds an error key. Otherwise it returns
     * the whole output as JSON, so callers match fragments of it with contains or a regex.
     */
    private static String run(String cls, String method, String... args) throws Exception {
        Map<String, Object> out = HostRunner.run(data(), cls, method, args);
        assertTrue(String.valueOf(out.get("error")), !out.containsKey("error"));
        return JSON.toJSONString(out);
    }

    @Test
    public void recordCardsShowMainHistoryAndOwnNoDataPanel() throws Exception {
        // FormViews.open reuses one view per ref, so a view left over from another test would add
        // its recorded states to this report.
        Store.reset().loadJson(data());
        FormViews.clear();
        IFormView view = (IFormView) FormViews.open("hlcm_contract:602", IFormView.class);
        ContractRecordCardUtils.getInstance().showHisCardList(view, null);
        ContractRecordCardUtils.getInstance().showOtherHisCardList(view, null);
        ContractRecordCardUtils.getInstance().showMainContractList(view, null);
        // The report lists, per opened view, the states set on its controls and each form shown.
        // Keys without recorded data are left out.
        String report = JSON.toJSONString(FormViews.report());
        assertTrue(report, report.contains("\"nodatahis\":{\"visible\":false}"));
        assertTrue(report, report.contains("\"nodataother\":{\"visible\":false}"));
        assertTrue(report, report.contains("\"formId\":\"hlcm_contracthiscard\""));
        // FS-601 and LC-600 are the contract numbers passed to the shown cards, and
        // createOtherFlex1 is the container one card opens into.
        assertTrue(report, report.contains("\"contractNumber\":\"FS-601\""));
        assertTrue(report, report.contains("\"targetKey\":\"createOtherFlex1\""));
        assertTrue(report, report.contains("\"contractNumber\":\"LC-600\""));

        // no other contracts: the other tab's own no-data panel
        String other = run("ContractRecordCardUtils", "showOtherHisCardList", "view:hlcm_contract:602", "null");
        assertTrue(other, other.contains("\"nodataother\":{\"visible\":true}"));
        // Only the other tab's panel is touched, so nodatahis must not appear at all.
        assertTrue(other, !other.contains("nodatahis"));
    }

    @Test
    public void editingEntryRowComputesEndOrStartDate() throws Exception {
        // Each run sets one field on the view's current row and records what the helper writes
        // back. #1 selects row 1 and no suffix selects row 0. Keys look like
        // entryentity[0].entryenddate.
        String forward = run("ContractDurationCalculateEntryHelper", "calcContractDurationRelatedFields",
            "view:hlcm_contractapplybase:501", "entrystartdate", "2024-01-01");
        assertTrue(forward, forward.contains("\"entryentity[0].entryenddate\":\"2024-06-30\""));
        // Backward direction: a 0.5 period on row 1 gives its start date 2024-01-01.
        String back = run("ContractDurationCalculateEntryHelper", "calcContractDurationRelatedFields",
            "view:hlcm_contractapplybase:501#1", "entryperiod", "0.5");
        assertTrue(back, back.contains("\"entryentity[1].entrystartdate\":\"2024-01-01\""));
        // Setting row 1's start to 2024-01-01 gives the period 0.5, closing the loop with the
        // previous run.
        String period = run("ContractDurationCalculateEntryHelper", "calcContractDurationRelatedFields",
            "view:hlcm_contractapplybase:501#1", "entrystartdate", "2024-01-01");
        assertTrue(period, period.contains("\"entryentity[1].entryperiod\":0.5"));
    }

    /**
     * Builds the helper with a null view, calls getCalculatedDate, and formats the result as text
     * like 2024-12-31.
     */
    private static String calc(DateTimeUnitEnum unit, String period, String date, CalculateFieldEnum field)
        throws Exception {
        Date d = new ContractDurationCalculateEntryHelper(null).getCalculatedDate(unit, new BigDecimal(period),
            Store.parseDate(date), field);
        return HRDateTimeUtils.formatDate(d);
    }

    @Test
    public void calculatedDatesCountBothEndsInEveryUnit() throws Exception {
        // Each expectation counts the given date as a day of the period: one year from 2024-01-01
        // ends on 2024-12-31, not 2025-01-01, and going back one year from 2024-12-31 starts on
        // 2024-01-01.
        assertEquals("2024-12-31", calc(DateTimeUnitEnum.YEAR, "1", "2024-01-01", CalculateFieldEnum.END_DATE));
        assertEquals("2024-01-01", calc(DateTimeUnitEnum.YEAR, "1", "2024-12-31", CalculateFieldEnum.START_DATE));
        assertEquals("2025-06-30", calc(DateTimeUnitEnum.YEAR, "1.5", "2024-01-01", CalculateFieldEnum.END_DATE));
        // Mirror of the line above: 1.5 years back from 2024-06-30 starts on 2023-01-01.
        assertEquals("2023-01-01", calc(DateTimeUnitEnum.YEAR, "1.5", "2024-06-30", CalculateFieldEnum.START_DATE));
        // The extra 0.2 of a year matches 73 days (0.2 × 365). 2025-01-01 plus 73 days is
        // 2025-03-15, and counting both ends gives 2025-03-14.
        assertEquals("2025-03-14", calc(DateTimeUnitEnum.YEAR, "1.2", "2024-01-01", CalculateFieldEnum.END_DATE));
        // Two months reach 2024-03-01. The half month then ends on 03-15, fifteen days counting
        // both ends.
        assertEquals("2024-03-15", calc(DateTimeUnitEnum.MONTH, "2.5", "2024-01-01", CalculateFieldEnum.END_DATE));
        // A part day becomes a whole day. 1.1 weeks is 7.7 days and ends on the eighth day; 2.3
        // days ends on the third.
        assertEquals("2024-01-08", calc(DateTimeUnitEnum.WEEK, "1.1", "2024-01-01", CalculateFieldEnum.END_DATE));
        assertEquals("2024-01-03", calc(DateTimeUnitEnum.DAY, "2.3", "2024-01-01", CalculateFieldEnum.END_DATE));
        // Three days back from 2024-01-31 covers the 29th, 30th and 31st.
        assertEquals("2024-01-29", calc(DateTimeUnitEnum.DAY, "3", "2024-01-31", CalculateFieldEnum.START_DATE));
    }

    @Test
    public void periodTypeChangeResetsTheGivenRow() throws Exception {
        Store.reset().loadJson(data());
        FormViews.clear();
        IFormView view = (IFormView) FormViews.open("hlcm_contractapplybase:501", IFormView.class);
        // The view was opened without #n, so its current row is 0. Passing row 1 explicitly checks
        // that the helper uses the given row, and the last assert checks that row 0 is left alone.
        ContractSignUtils.updateEntryEndDateControlMustByPeriodType(view,
            view.getModel().getEntryRowEntity("entryentity", 1), 1, true);
        String report = JSON.toJSONString(FormViews.report());
        assertTrue(report, report.contains("\"entryentity[1].entryperiodunit\":\"0\""));
        // enable[1] is the key setEnable records for row 1.
        assertTrue(report, report.contains("\"enable[1]\":false"));
        assertTrue(report, !report.contains("entryentity[0]"));
    }

    @Test
    public void templateVersionAttachmentIsPreviewedAndDownloaded() throws Exception {
        // Both arguments name the same ref, which FormViews.open maps to a single view.
        String preview = run("ContractTplService", "contractpreview", "view:hlcm_contract:602", "view:hlcm_contract:602");
        // The path is URL-encoded, with %2F for / and + for a space. The link must therefore end
        // in /hlcm/tpl/other agreement.v1.docx, with the file name's inner dots kept.
        assertTrue(preview, preview.matches(".*\"urls\":\\[\"[^\"]*preview\\.do\\?path=[^\"]*%2Fhlcm%2Ftpl%2Fother\\+agreement\\.v1\\.docx\".*"));
        String download = run("ContractTplService", "contractdownload", "view:hlcm_contract:602", "view:hlcm_contract:602");
        assertTrue(download, download.matches(".*\"download\",\"[^\"]*download\\.do\\?path=[^\"]*%2Fhlcm%2Ftpl%2Fother\\+agreement\\.v1\\.docx\".*"));
    }

    @Test
    public void signedBillAttachmentsAreCopiedToItsContract() throws Exception {
        String out = run("AttachmentUtils", "signAttachmentToContract", "[\"hlcm_contractapplybase:501\"]");
        // The copied attachments must point at record 700 with bill type hlcm_contract, and both
        // named attachments of bill 501 must appear.
        assertTrue(out, out.contains("\"finterid\":\"700\""));
        assertTrue(out, out.contains("\"fattachmentname\":\"501-scan\""));
        assertTrue(out, out.contains("\"fattachmentname\":\"501-paper\""));
        assertTrue(out, out.contains("\"fbilltype\":\"hlcm_contract\""));
    }

    @Test
    public void cancelBillEntryAttachmentsAreCopiedOnce() throws Exception {
        // OrderedField keeps the file's key order while the parsed copy is edited in place.
        JSONObject data = JSON.parseObject(data(), Feature.OrderedField);
        // Adds a current-version contract 611 and a cancel bill 511. The bill's old contract is
        // 600, and its one entry row names FS-602. A signing attachment is then attached to that
        // cancel bill.
        data.getJSONArray("hlcm_contract").add(JSON.parseObject("{\"id\": 611, \"number\": \"JC-511\","
            + " \"protocoltype\": \"1\", \"iscurrentversion\": \"1\"}"));
        data.getJSONArray("hlcm_contractapplybase").add(JSON.parseObject("{\"id\": 511, \"contractnumber\": \"JC-511\","
            + " \"protocoltype\": \"1\", \"businesstype\": \"4\", \"issignprotocol\": true, \"oldcontract\": {\"id\": 600,"
            + " \"_entity\": \"hlcm_contract\"}, \"entryentity\": [{\"id\": 5111, \"entrycontractnumber\": \"FS-602\","
            + " \"entrycontracttype\": {\"id\": 31, \"_entity\": \"hbss_contracttypes\", \"group\": {\"id\": 1030}}}]}"));
        data.getJSONArray("bos_attachment").add(JSON.parseObject("{\"id\": 911, \"finterid\": \"511\", \"fbilltype\": \"hlcm_contractapplycancel\","
            + " \"fattachmentpanel\": \"attachmentpanel\", \"ffileid\": \"/hlcm/sign/511.pdf\", \"FNUMBER\": \"att-911\"}"));
        // Keeps only the changes map, so the counts below measure what this one run wrote.
        String out = JSON.toJSONString(HostRunner.run(data.toJSONString(), "AttachmentUtils", "signAttachmentToContract",
            "[\"hlcm_contractapplybase:511\"]").get("changes"));
        // Counts occurrences: splitting with limit -1 keeps trailing empty parts, so n matches
        // always give n + 1 parts. Exactly one copy must carry finterid 602.
        assertEquals(out, 1, out.split("\"finterid\":\"602\"", -1).length - 1);
        assertTrue(out, out.contains("\"finterid\":\"600\""));
    }

    @Test
    public void uploadFormKnowsBillsSigningOtherAgreements() throws Exception {
        // Bill 502 signs other agreements and 501 does not; the result key carries the boolean.
        assertTrue(run("SignUploadUtil", "isHasOtherFs", "hlcm_contractapplybase:502").contains("\"result\":true"));
        assertTrue(run("SignUploadUtil", "isHasOtherFs", "hlcm_contractapplybase:501").contains("\"result\":false"));
    }

    @Test
    public void writtenAttachmentKeepsDottedNameAndLastExtension() throws Exception {
        // The arguments are panel key, bill type, record id, stored file path, file name and the
        // text null.
        String out = run("AttachmentUtils", "writeAttachment", "attachmentpanel", "hlcm_contract", "700",
            "/hlcm/sign/501-scan.pdf", "contract.v2.final.pdf", "null");
        // Only the last dot splits the name from the extension, so contract.v2.final stays whole
        // and pdf has no dot.
        assertTrue(out, out.contains("\"fattachmentname\":\"contract.v2.final\""));
        assertTrue(out, out.contains("\"fextname\":\"pdf\""));
    }

    @Test
    public void operationLogEntryIsWritten() throws Exception {
        // The arguments are the form's show parameters as JSON, the operation key and the
        // description. The log entry is recorded under oplog with app hlcm and the form's entity.
        String out = run("OperationLogUtils", "writeLog", "{\"formId\":\"hlcm_contract\"}", "view", "查看合同");
        assertTrue(out, out.contains("\"oplog\""));
        assertTrue(out, out.contains("\"app\":\"hlcm\",\"entity\":\"hlcm_contract\""));
        assertTrue(out, out.contains("\"description\":\"查看合同\""));
    }
}
