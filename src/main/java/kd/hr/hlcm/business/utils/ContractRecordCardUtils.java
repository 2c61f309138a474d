/*
 * Builds the card lists on a contract file view: it loads hlcm_contract records related to the
 * view's current contract, opens a read-only embedded form for each, and creates a matching
 * lazy-loaded panel. Three entry points gather the records: the chain of earlier and later
 * contracts (getFutureCon, then getHisCon), the contracts whose main contract is the current one,
 * and the current main contract itself. Each passes its array to showCard and then
 * creatRecordFlexes with tag "1" for the history list or any other tag for the other list. Both
 * methods build the same panel keys, a prefix plus a 1-based index, so the form for record N opens
 * in panel N. When nothing is found, a no-data panel is shown instead.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 *
 * description: 封装 历史签署情况卡片列表的工具类
 *
 */
public class ContractRecordCardUtils {
    private static final Log LOGGER = LogFactory.getLog(ContractRecordCardUtils.class);

    /**
     * Shared instance returned by getInstance; the class has no instance fields, so every caller
     * uses the same object.
     */
    private static final ContractRecordCardUtils CONTRACT_RECORD_CARD_UTILS = new ContractRecordCardUtils();

    /**
     * Container that receives the card panels when the tag is "1"; any other tag uses the key on
     * the next line.
     */
    private static final String LAB_FLEXLIST = "flexlistsub";
    private static final String LAB_OTHERFLEX_LIST = "otherflexlistsub";
    /**
     * Prefix of the per-card panel keys in the history list, e.g. the third card's panel is
     * createFlex3; the next constant plays the same role for the other list.
     */
    private static final String TAG_NEWFLEX_PER = "createFlex";
    private static final String TAG_OTHERNEWFLEX_PER = "createOtherFlex";

    /**
     * Fields loaded for every card: showCard reads the display fields, getHisCon follows
     * oldcontract and getFutureCon reads boid.
     */
    public static final String CONTRACT_RECORD_SELECT_PROPERTIES = "number,maincontract,actualenddate,oldcontract,period,periodtype,actualsigncompany,contractstatus,contracttype,startdate,enddate,boid";
    /**
     * Newest first, so card 1 shows the most recently created record.
     */
    public static final String CONTRACT_RECORD_ORDER = "createtime desc";

    /**
     * No-data panel of the other list, also toggled by showMainContractList because both fill the
     * same list.
     */
    public static final String FLEX_NODATAO_THER = "nodataother";
    public static final String FLEX_NODATA_HIS = "nodatahis";

    public static ContractRecordCardUtils getInstance() {
        return CONTRACT_RECORD_CARD_UTILS;
    }

    /**
     * 描述：显示其他合同卡片列表
     *
     * @param contractFileView 合同档案视图
     * @param dataRule         数据规则
     */
    public void showOtherHisCardList(IFormView contractFileView, QFilter dataRule) {
        // 当前合同单据的主键
        Long fid = contractFileView.getModel().getDataEntity().getLong("boid");
        // 查询主合同等于当前合同的其他合同
        QFilter mainContractQFilter = new QFilter("maincontract", "=", fid);
        // 只查询其他合同
        QFilter otherFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey());
        // 只看当前版本
        QFilter isCurrentVersionQfilter = new QFilter("iscurrentversion", "=", "1");
        // 只查询初始化完成的合同卡片
        QFilter initStatusQfilter = new QFilter("initstatus", "=", "2");
        // dataRule is applied together with the four fixed filters, so a record must match all
        // five to get a card.
        DynamicObject[] queryResult = CommonRepository.queryDynamicObjectByFilters("hlcm_contract", CONTRACT_RECORD_SELECT_PROPERTIES,
                new QFilter[]{mainContractQFilter, otherFilter, isCurrentVersionQfilter, initStatusQfilter, dataRule}
                , CONTRACT_RECORD_ORDER, -1);
        // A null or empty result leaves the list unbuilt and only shows the no-data panel.
        if (queryResult != null && queryResult.length > 0) {
            showCard(contractFileView, queryResult, "2");
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATAO_THER);
            creatRecordFlexes(contractFileView, queryResult.length, "2");
        } else {
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATAO_THER);
        }
    }


    /**
     * 描述：显示历史卡片列表
     *
     * @param contractFileView 合同档案视图
     * @param dataRule         数据规则
     */
    public void showHisCardList(IFormView contractFileView, QFilter dataRule) {


        DynamicObject dataEntity = contractFileView.getModel().getDataEntity();
        // 本步骤需要查询出当前合同的
        // 1. 之前合同的链 --->  存储在要同档案中的oldcontract 字段算起
        // 2. 将来合同的链 --> 存储在新的老合同字段,从数据版本可以看到
        DynamicObject oldContract = dataEntity.getDynamicObject("oldcontract");
        // Filled in two passes: later contracts furthest-first, then earlier ones nearest-first.
        // For a chain A→B→C→D→E viewed from C the list is [E, D, B, A]; C itself is never added.
        List<DynamicObject> preContracts = new ArrayList<>(16);
        // Must run before getHisCon, since both append to the same list and the card order follows
        // it.
        getFutureCon(dataRule, dataEntity, preContracts);
        getHisCon(dataRule, oldContract, preContracts);
        DynamicObject[] queryResult = preContracts.toArray(new DynamicObject[0]);
        if (queryResult.length > 0) {
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATA_HIS);
            showCard(contractFileView, queryResult, "1");
            creatRecordFlexes(contractFileView, queryResult.length, "1");
        } else {
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATA_HIS);
        }
    }

    /**
     * 以oldcontract 为主键追溯所有的oldcontract
     * @param dataRule
     * @param oldContract
     * @param preContracts
     */
    public void getHisCon(QFilter dataRule, DynamicObject oldContract, List<DynamicObject> preContracts) {
        // Each step reloads the predecessor by id. It is added only if it also matches dataRule,
        // but the walk goes on through it, so a filtered-out link does not cut off older
        // contracts.
        while (!HRObjectUtils.isEmpty(oldContract)) {
            Object pkValue = oldContract.getPkValue();
            QFilter idFilter = new QFilter("id", "=", pkValue);
            DynamicObject queryDB = HLCMCommonRepository.queryDynamicObject("hlcm_contract", CONTRACT_RECORD_SELECT_PROPERTIES, idFilter);
            if(HLCMCommonRepository.exist("hlcm_contract", idFilter, dataRule)){
                preContracts.add(queryDB);
            }
            // The next link comes from the freshly loaded record, not the object passed in, so
            // each step reads oldcontract from the query result.
            oldContract = queryDB.getDynamicObject("oldcontract");
        }
    }

    /***
     * 描述 追溯所有未来合同
     * @param dataRule
     * @param dataEntity
     * @param preContracts
     */
    public void getFutureCon(QFilter dataRule, DynamicObject dataEntity, List<DynamicObject> preContracts) {
        // Holds successors nearest-first until the walk ends, then gets reversed into
        // preContracts.
        List<DynamicObject> tmpList = new ArrayList<>(10);
        //未来合同是正向追，
        while (!HRObjectUtils.isEmpty(dataEntity)) {
            long boid = dataEntity.getLong("boid");
            // Looks for the contract whose oldcontract points at the current boid, limited to
            // iscurrentversion "1" and datastatus "1".
            QFilter oldConFilter = new QFilter("oldcontract.id", "=", boid).and("iscurrentversion", "=", "1")
                    .and("datastatus", "=", "1");
            DynamicObject queryDB = HLCMCommonRepository.queryDynamicObject("hlcm_contract", CONTRACT_RECORD_SELECT_PROPERTIES, oldConFilter);
            // As in getHisCon, a successor outside dataRule is skipped but still used to look for
            // the next one.
            if(HLCMCommonRepository.exist("hlcm_contract", oldConFilter, dataRule)){
                tmpList.add(queryDB);
            }
            // Moves to the successor just found; the loop ends once the query yields an object
            // that HRObjectUtils.isEmpty treats as empty.
            dataEntity = queryDB;
        }

        //这里需要反序处理
        if (!CollectionUtils.isEmpty(tmpList)) {
            // Walks tmpList backwards, so with successors [D, E] found in that order, E is
            // appended before D.
            for (int i = tmpList.size() - 1; i >= 0; i--) {
                preContracts.add(tmpList.get(i));
            }
        }
    }

    /**
     * 描述：显示主合同
     *
     * @param contractFileView 合同档案视图
     * @param dataRule         数据规则
     */
    public void showMainContractList(IFormView contractFileView, QFilter dataRule) {
        // Returns without touching the view, so the no-data panel keeps whatever visibility it
        // already had.
        DynamicObject mainContract = contractFileView.getModel().getDataEntity().getDynamicObject("maincontract");
        if (HRObjectUtils.isEmpty(mainContract)) {
            return;
        }
        // Matches on number, not id, so every current-version record sharing that number gets a
        // card.
        QFilter mainContractNumberQFilter = new QFilter("number", "=", mainContract.getString("number"));
        QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] queryResult = CommonRepository.queryDynamicObjectByFilters("hlcm_contract", CONTRACT_RECORD_SELECT_PROPERTIES,
                new QFilter[]{mainContractNumberQFilter, isCurrentVersionQFilter, dataRule},
                CONTRACT_RECORD_ORDER, -1);
        if (queryResult != null && queryResult.length > 0) {
            contractFileView.setVisible(Boolean.FALSE, FLEX_NODATAO_THER);
            showCard(contractFileView, queryResult, "2");
            creatRecordFlexes(contractFileView, queryResult.length, "2");
        } else {
            contractFileView.setVisible(Boolean.TRUE, FLEX_NODATAO_THER);
        }

    }

    /**
     * 描述：创建记录卡片
     *
     * @param contractFileView       合同档案视图
     * @param createFlexRecordCount  创建卡片数量
     * @param targetFillTabTag       标签ID
     */
    public void creatRecordFlexes(IFormView contractFileView, int createFlexRecordCount,
                                  String targetFillTabTag) {

        // Tag "1" picks the history container; every other value picks the other-list container.
        String flexListTag = HRStringUtils.equals(targetFillTabTag, "1") ? LAB_FLEXLIST : LAB_OTHERFLEX_LIST;
        Container flexList = ((Container) contractFileView.getControl(flexListTag));

        // Builds design-time metadata holding one inner panel per record, keyed so it lines up
        // with the targets used by showCard.
        FlexPanelAp outerFlexPanel = createOuterFlexPanel(flexListTag, targetFillTabTag, createFlexRecordCount);

        // 生成运行时控件
        Container rt = (Container) outerFlexPanel.buildRuntimeControl();
        // The inner runtime controls are taken out of the built container and added to the
        // existing list control.
        List<Control> runtimeItems = rt.getItems();

        // 往视图中添加控件
        flexList.getItems().addAll(runtimeItems);
        // 更新视图

        contractFileView.createControlIndex(flexList.getItems());
        contractFileView.updateControlMetadata(flexListTag, outerFlexPanel.createControl());
    }


    /**
     * The outer panel takes the list's own key, so updateControlMetadata replaces that control's
     * metadata with this panel.
     */
    private FlexPanelAp createOuterFlexPanel(String flexListTag, String targetFillTabTag, int createFlexRecordCount) {
        String newFlexPer = HRStringUtils.equals(targetFillTabTag, "1") ? TAG_NEWFLEX_PER : TAG_OTHERNEWFLEX_PER;
        FlexPanelAp outerFlexPanel = new FlexPanelAp();
        outerFlexPanel.setKey(flexListTag);
        outerFlexPanel.setName(new LocaleString(flexListTag));
        // 设置懒加载，在没点展开时不再向前端发数据，减少性能开销
        outerFlexPanel.setLazyLoad(true);
        Style style = new Style();
        Margin margin = new Margin();
        // Leaves 20px below the whole list of cards.
        margin.setBottom("20px");
        style.setMargin(margin);
        outerFlexPanel.setStyle(style);

        List<ControlAp<?>> items = outerFlexPanel.getItems();
        // Starts at 1 to match showCard's 1-based keys; a count of 0 gives an outer panel with no
        // inner panels.
        for (int index = 1; index <= createFlexRecordCount; index++) {
            // 构建新增卡片
            FlexPanelAp innerFlexPanel = createInnerFlexPanel(newFlexPer, index);
            items.add(innerFlexPanel);
        }
        return outerFlexPanel;
    }


    private FlexPanelAp createInnerFlexPanel(String newFlexPer, int index) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        // e.g. prefix createOtherFlex and index 2 give createOtherFlex2.
        String key = newFlexPer + index;
        flexPanelAp.setKey(key);
        // 设置懒加载，在没点展开时不再向前端发数据，减少性能开销
        flexPanelAp.setLazyLoad(true);
        return flexPanelAp;
    }

    /**
     * 描述：展示历史卡片和其他信息卡片
     *
     * @param contractFileView 合同档案视图
     * @param contractFileArr  生成卡片查询结果
     * @param targetFillTabTag 目标填充标签
     */
    public void showCard(IFormView contractFileView, DynamicObject[] contractFileArr, String targetFillTabTag) {
        // 循环合同，生成卡片
        String newFlexPer = HRStringUtils.equals(targetFillTabTag, "1") ? TAG_NEWFLEX_PER : TAG_OTHERNEWFLEX_PER;
        // Runs index 1 to length inclusive; the record for each card is read at index - 1.
        IntStream.range(1, contractFileArr.length + 1)
                .forEach((index) -> {
                    // 填充对应卡片的值
                    String targetKey = newFlexPer.concat(index + "");
                    FormShowParameter formShowParameter = new FormShowParameter();
                    OpenStyle openStyle = formShowParameter.getOpenStyle();
                    // Opens the card form inside the panel whose key matches the one
                    // creatRecordFlexes builds.
                    openStyle.setTargetKey(targetKey);
                    openStyle.setShowType(ShowType.InContainer);

                    formShowParameter.setStatus(OperationStatus.VIEW);
                    // 设置请求的页面
                    if (HRStringUtils.equals(targetFillTabTag, "1")) {
                        formShowParameter.setFormId("hlcm_contracthiscard");
                        formShowParameter.setCustomParam("contracttype", contractFileView.getModel().getValue("contracttype"));
                    } else {
                        formShowParameter.setFormId("hlcm_contractotherhis");
                    }
                    DynamicObject dataEntity = contractFileArr[index - 1];
                    DynamicObject periodType = dataEntity.getDynamicObject("periodtype");
                    Date startDate = dataEntity.getDate("startdate");
                    Date endDate = dataEntity.getDate("enddate");
                    // Missing dates are passed as empty strings rather than left out.
                    String startDateFormat = "";
                    String endDateFormat = "";
                    if (!HRObjectUtils.isEmpty(startDate)) {
                        startDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract", "startdate", startDate);
                    }

                    if (!HRObjectUtils.isEmpty(endDate)) {
                        endDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract", "enddate", endDate);
                    }

                    formShowParameter.setCustomParam("startdate", startDateFormat);
                    formShowParameter.setCustomParam("enddate", endDateFormat);
                    if (!HRObjectUtils.isEmpty(periodType)) {
                        formShowParameter.setCustomParam("periodtype", periodType.getString("name"));
                        Object periodTypeId = periodType.getPkValue();
                        // "--" is passed for period only when the period type is not the fixed
                        // type and no actual end date exists; otherwise no period parameter is
                        // set.
                        if (!HRObjectUtils.equals(periodTypeId, Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId()))
                                && HRObjectUtils.isEmpty(dataEntity.getDate("actualenddate"))) {
                            formShowParameter.setCustomParam("period", "--");
                        }
                    }

                    DynamicObject signCompany = dataEntity.getDynamicObject("actualsigncompany");
                    DynamicObject contractType = dataEntity.getDynamicObject("contracttype");

                    // 合同编号
                    formShowParameter.setCustomParam("contractNumber", dataEntity.getString("number"));
                    // 合同状态
                    String contractStatus = ComboUtils.getComboOptionLocaleName(dataEntity, "contractstatus");
                    String contractStatusCode = dataEntity.getString("contractstatus");
                    formShowParameter.setCustomParam("contractstatus", contractStatus);
                    formShowParameter.setCustomParam("contractStatusCode", contractStatusCode);
                    // 合同类别
                    formShowParameter.setCustomParam("contracttype", HRObjectUtils.isEmpty(contractType) ? org.apache.commons.lang3.StringUtils.EMPTY : contractType.getString("name"));
                    // 签署主体
                    formShowParameter.setCustomParam("actualsigncompany", HRObjectUtils.isEmpty(signCompany) ? org.apache.commons.lang3.StringUtils.EMPTY : signCompany.getString("name"));
                    // 实际结束日期
                    Date actualEndDate = dataEntity.getDate("actualenddate");
                    // The actualenddate parameter is set only when the record has one.
                    if (!HRObjectUtils.isEmpty(actualEndDate)) {
                        String actualEndDateFormat = HRInteDateTimeUtil.formatDate("hlcm_contract", "actualenddate", actualEndDate);
                        formShowParameter.setCustomParam("actualenddate", actualEndDateFormat);
                    }
                    // 显示卡片
                    contractFileView.setVisible(Boolean.TRUE, targetKey);
                    contractFileView.showForm(formShowParameter);
                });
    }


}
