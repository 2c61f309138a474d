/*
 * Exercises the contract signing service against example/data/sign.json. Beginning signing
 * generates a PDF or Word file from each bill's template, the employee signs and a callback stores
 * the signed file, and the company callback archives the bill. Completing or abandoning signing
 * updates bills and activities. Most tests call the service through HostRunner, which reports
 * "result", "view", "changes", "host" or "error" entries; others load the Store and call
 * ISignManageService or ArchiveTemplate directly. Generated files are located through the
 * attachment file service and opened with PDFBox or Apache POI to check the text filled in from
 * the bill.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import hoststub.Events;
import hoststub.FormViews;
import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.common.template.ArchiveTemplate;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.example.HostRunner;

public class SignManageServiceImplTest {
    private static final String BILL = "hlcm_contractapplybase";

    /**
     * The raw JSON is passed on unchanged; tests that need different bills parse and edit it
     * themselves.
     */
    private static String data() throws Exception {
        return new String(Files.readAllBytes(Paths.get("example/data/sign.json")), StandardCharsets.UTF_8);
    }

    /**
     * Fails the test with the host's error text when one is reported, then returns the whole
     * output so that tests can read the view or host entries as well as the result.
     */
    private static Map<String, Object> run(String method, String... args) throws Exception {
        Map<String, Object> out = HostRunner.run(data(), "SignManageServiceImpl", method, args);
        assertFalse(String.valueOf(out.get("error")), out.containsKey("error"));
        return out;
    }

    /**
     * Reads the stored bill after a run, so assertions see what the service saved.
     */
    private static DynamicObject bill(long id) {
        return Store.get().load(BILL, id);
    }

    /**
     * Maps a stored document path to a local file so its content or size can be read.
     */
    private static File file(String path) {
        return FileServiceFactory.getAttachmentFileService().localFile(path);
    }

    @Test
    public void beginSignGeneratesPdfAndWordWithTheBillsValues() throws Exception {
        // Bill 601 uses a PDF template and bill 602 a Word template, so one call covers both
        // output formats.
        run("batchBeginSign", "[601,602]");
        DynamicObject electronic = bill(601);
        assertEquals("1", electronic.getString("signstatus"));
        assertEquals("1", electronic.getString("empsignstatus"));
        assertEquals("0", electronic.getString("signmode"));
        String pdf = electronic.getDynamicObjectCollection("entryentity").get(0).getString("presigndocurl");
        // The file name is built from the employee name, the contract number and the template
        // name.
        assertTrue(pdf.endsWith("Li Lei-LC-601-Labour contract.pdf"));
        try (PDDocument doc = Loader.loadPDF(file(pdf))) {
            String text = new PDFTextStripper().getText(doc);
            // The extracted text must contain values taken from bill 601: the contract number, the
            // employee name with number, and the start date.
            assertTrue(text, text.contains("LABOUR CONTRACT LC-601") && text.contains("Li Lei (E001)")
                && text.contains("from 2024-04-01"));
        }
        String word = bill(602).getDynamicObjectCollection("entryentity").get(0).getString("presigndocurl");
        assertTrue(word.endsWith(".docx"));
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file(word)))) {
            String text = new XWPFWordExtractor(doc).getText();
            // No "${" placeholder may remain in the Word text, which shows that every keyword was
            // replaced.
            assertTrue(text, text.contains("Contract entry: LC-602") && !text.contains("${"));
        }
        // Beginning signing also moves activity 6101 to process status "2" and sends exactly one
        // message.
        assertEquals("2", Store.get().load("hlcm_activity", 6101L).getString("processstatus"));
        assertEquals(1, Events.all().get("message").size());
    }

    @Test
    public void aBillRefusedWhenSigningBeginsIsNotListedAsChanged() throws Exception {
        JSONObject data = JSON.parseObject(data(), Feature.OrderedField);
        // Without a contract template in its first entry, bill 601 cannot have its keywords
        // replaced.
        data.getJSONArray(BILL).getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).remove("contracttemplate");
        Map<String, Object> out = HostRunner.run(data.toJSONString(), "SignManageServiceImpl", "batchBeginSign", "[601]");
        // The refusal is returned in the result under the bill id; the empty changes map and the
        // unchanged billstatus "B" show that nothing was written.
        assertEquals("替换关键字生成合同失败。", ((Map<?, ?>) out.get("result")).get("601"));
        assertEquals(new HashMap<>(), out.get("changes"));
        assertEquals("B", bill(601).getString("billstatus"));
    }

    @Test
    public void employeeSignsAndTheCallbackStoresTheSignedFile() throws Exception {
        // The first argument names the open view and the second names the bill; signing assigns an
        // electronic contract number starting with "EC", and the view is pointed at the sign page
        // for that number.
        Map<String, Object> out = run("empBatchSign", "view:" + BILL + ":603", BILL + ":603");
        String contractNo = bill(603).getDynamicObjectCollection("entryentity").get(0).getString("contractno");
        assertTrue(contractNo.startsWith("EC"));
        assertTrue(String.valueOf(out.get("view")).contains("/sign/" + contractNo));

        run("empSignComplete", BILL + ":603");
        DynamicObject signed = bill(603);
        DynamicObject entry = signed.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("3", signed.getString("signstatus"));
        assertEquals("3", entry.getString("entryempsignstatus"));
        assertTrue(entry.getBoolean("isdone"));
        // The signed file becomes the bill's signfile and matches the entry's document path; its
        // size equals that of example/data/sign-signed.pdf, which shows the signed copy was
        // stored.
        assertEquals(entry.getString("presigndocurl"), signed.getString("signfile"));
        assertEquals(new File("example/data/sign-signed.pdf").length(), file(signed.getString("signfile")).length());
        // The bill moves on to activity instance 6033, instance 6032 is marked completed, and one
        // attachment is recorded in the empsignnotify panel.
        assertEquals(6033L, signed.getLong("activityins.id"));
        assertEquals("COMPLETED", Store.get().load("hlcm_activityins", 6032L).getString("taskstatus"));
        assertEquals(1, Store.get().find("bos_attachment", new kd.bos.orm.query.QFilter[]{
            new kd.bos.orm.query.QFilter("fattachmentpanel", "=", "empsignnotify")}).size());
    }

    @Test
    public void viewContractPreviewsTheBillThePageIsOpenedWith() throws Exception {
        // The id in the page parameters selects the bill: 605 gets a preview link for its
        // contract, while 603 gets a tip message in its place.
        assertTrue(String.valueOf(run("viewContract", "view:" + BILL + ":605?id=605").get("view"))
            .contains("/preview/EC-605"));
        assertTrue(String.valueOf(run("viewContract", "view:" + BILL + ":603?id=603").get("view"))
            .contains("tip: 电子合同生成中，请稍后重试。"));
    }

    @Test
    public void anotherPersonsBillIsNotFoundAndLeavesNoTransactionOpen() throws Exception {
        // Bill 999 does not belong to the current person, so the host call and the direct
        // empInfoConfirm call both report the same not-found message.
        Map<String, Object> out = HostRunner.run(data(), "SignManageServiceImpl", "loadCurUserSignBill", "999");
        assertEquals("未找到合同单据。", out.get("error"));
        try {
            ISignManageService.getInstance().empInfoConfirm("999", bill(601));
            fail();
        } catch (KDBizException e) {
            assertEquals("未找到合同单据。", e.getMessage());
        }
        // After those refusals, a new required transaction must still roll back a save made inside
        // it, so the probe record must not be loadable afterwards.
        TXHandle tx = TX.required();
        DynamicObject probe = new DynamicObject("hlcm_probe");
        Store.get().save("hlcm_probe", probe);
        tx.markRollback();
        tx.close();
        assertNull(Store.get().load("hlcm_probe", probe.getPkValue()));
    }

    @Test
    public void companyCallbackArchivesTheBillWithItsContractVersion() throws Exception {
        // The callback finds the bill by the electronic contract number EC-603 and returns
        // nothing.
        assertEquals(null, run("companySignNotify", "EC-603").get("result"));
        DynamicObject archived = bill(603);
        assertEquals("4", archived.getString("handlestatus"));
        assertEquals("3", archived.getString("compsignstatus"));
        // Archiving sets the handle status to "4" and the company sign status to "3", clears the
        // activity instance and creates one contract source record for LC-603.
        assertNull(archived.get("activityins"));
        assertEquals(1, Store.get().find("hlcm_contractsource", new kd.bos.orm.query.QFilter[]{
            new kd.bos.orm.query.QFilter("number", "=", "LC-603")}).size());
    }

    @Test
    public void companyCallbackOnAnArchivedBillStoresTheSignedFile() throws Exception {
        JSONObject data = JSON.parseObject(data(), Feature.OrderedField);
        JSONObject archived = data.getJSONArray(BILL).getJSONObject(2);
        // Marking bill 603 as already archived, with an old document path, checks that the
        // callback still stores the signed file.
        archived.put("handlestatus", "4");
        archived.getJSONArray("entryentity").getJSONObject(0).put("presigndocurl", "/files/old-603.pdf");
        assertNull(HostRunner.run(data.toJSONString(), "SignManageServiceImpl", "companySignNotify", "EC-603").get("error"));
        DynamicObject entry = bill(603).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("3", entry.getString("entrycompsignstatus"));
        // The entry's document path is replaced by the bill's signfile, and that file exists
        // locally.
        assertEquals(bill(603).getString("signfile"), entry.getString("presigndocurl"));
        assertTrue(file(entry.getString("presigndocurl")).exists());
    }

    @Test
    public void completeSignArchivesAndArchiveTemplateRefusesAnArchivedBill() throws Exception {
        // An empty result map means bill 602 completed without errors.
        assertEquals(new HashMap<>(), run("batchCompleteSign", "[602]").get("result"));
        assertEquals("4", bill(602).getString("handlestatus"));
        assertEquals("C", bill(602).getString("billstatus"));
        // ArchiveTemplate validation returns messages by bill id: 602, now archived, is refused as
        // already archived, and the message for 603 says signing is already complete.
        Map<Long, String> errors = new ArchiveTemplate().validate(new DynamicObject[]{bill(602), bill(603)});
        assertEquals("检测到当前业务处理状态为已归档，不可再次归档。", errors.get(602L));
        assertTrue(errors.get(603L).contains("已完成签署"));
    }

    @Test
    public void abandonTerminatesOnlyTheBillsInProcess() throws Exception {
        // The host records one terminate operation on hlcm_contractapplyhandle for bills 601, 602
        // and 603, with the third argument passed as terminateReason.
        Map<String, Object> out = run("abandonSignProcess", "[7001]", "[\"1\"]", "5");
        assertEquals("[[terminate, hlcm_contractapplyhandle, [601, 602, 603], {terminateReason=5}]]",
            String.valueOf(((Map<?, ?>) out.get("host")).get("operation")));
        ISignManageService service = ISignManageService.getInstance();
        // A bill may begin signing when its activity status is E_TO_LAUNCH; a null status returns
        // false.
        assertTrue(service.isAbleBeginSign(ActivityStatusEnum.E_TO_LAUNCH));
        assertFalse(service.isAbleBeginSign(null));
    }

    @Test
    public void exportRowsCarryTheErrorAndTheDialogNamesTheEmployee() throws Exception {
        // The service is called directly here, so the Store must be loaded with the sign data
        // first.
        Store.reset().loadJson(data());
        ISignManageService service = ISignManageService.getInstance();
        List<HRExportHeadObject> heads = service.getMulSelectConfirmExcelHead("hlcm_contractapplyend");
        // The fourth export column is the bill number.
        assertEquals("billno", heads.get(3).getKey());
        Map<Object, String> errors = new HashMap<>();
        errors.put(603L, "bad");
        // Only 603 has an error: its row is marked "否", with the message as its reason and its
        // task status, while 604 has no error and is marked "是".
        List<Map<String, Object>> rows = service.applyBillPreValidateExportData(new Object[]{603L, 604L}, errors,
            "hlcm_contractapplyend");
        assertEquals(Arrays.asList("否", "bad", "待员工签署"),
            Arrays.asList(rows.get(0).get("islegal"), rows.get(0).get("reason"), rows.get(0).get("taskstatus")));
        assertEquals("是", rows.get(1).get("islegal"));

        IFormView view = (IFormView) FormViews.open(BILL + ":603", IFormView.class);
        // The confirmation dialog names the bill's employee; invoking save through the template
        // returns null, and the dialog text is read from the form view report.
        new ArchiveTemplate().singleOkCancelBox(view, 603L, null);
        assertNull(new ArchiveTemplate().invokeOperation(view, "save", new Object[]{603L}));
        assertTrue(String.valueOf(FormViews.report()).contains("确认归档后，Li Lei签署的合同将自动归档"));

        // Under the electronic employee-sign form, the archive permission check returns a message
        // that names the missing permission.
        view.getFormShowParameter().setFormId("hlcm_electric_esign");
        assertEquals("无“员工签署”的“确认归档”权限，请联系管理员。", service.permissionValidate(view, "archive", "确认归档"));
    }
}
