/*
 * Keeps the start date, end date and period of an entry row consistent: when one of them changes,
 * it derives another and writes it through the data model given at construction.
 * calcContractDurationRelatedFields is the entry point. It ignores unrelated or cleared
 * properties. A period or unit change moves the end date from the start date, or the start date
 * from the end date when there is no start. A start date change moves the end date when the period
 * is positive, or recomputes the period. An end date change fills only an empty or zero period.
 * Both directions count ranges inclusively: a range covers whole days including both ends, and the
 * period is measured in whole days plus one.
 */
package kd.hr.hlcm.business.utils;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import kd.bos.armor.core.util.AssertUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.enums.DateTimeUnitEnum;

/**
 * @description 协议期限分录，计算工具类
 */
public class ContractDurationCalculateEntryHelper {

    
    private static final Log LOGGER = LogFactory.getLog(ContractDurationCalculateEntryHelper.class);

    /**
     * 周天数
     */
    private static final int WEEK_DAYS = 7;
    /**
     * 年天数
     */
    private static final int YEAR_DAYS = 365;

    /**
     * 月天数
     */
    private static final int MONTH_DAYS = 30;
    /**
     * 合同期限保留小数位
     */
    private static final int PERIOD_SCALE = 1;
    /**
     * 需要计算的属性名称集合
     */
    private static final HashSet<String> PROPERTY_NAMESET_NEEDCALC = Sets.newHashSet("entryperiod", "entrystartdate", "entryperiodunit","entryenddate");

    /**
     * Values are read from the passed row, but results are written through this model by field
     * name only, with no row index.
     */
    private IDataModel model;

    
    public ContractDurationCalculateEntryHelper(IDataModel model) {
        this.model = model;
    }

    /**
     * 计算2个日期字段和合同期限字段相关性，自行判断是否需要计算，由使用方直接调用方法即可
     *
     */
    public void calcContractDurationRelatedFields(DynamicObject dynamicObject,String propertyNameChanged) {
        // Changes to any other property are ignored.
        if (!PROPERTY_NAMESET_NEEDCALC.contains(propertyNameChanged)) {
            return;
        }
        boolean isPropertyChangedEmpty = HRObjectUtils.isEmpty(dynamicObject.get(propertyNameChanged));
        // Clearing a field triggers no recalculation, so the other two fields keep their values.
        if (isPropertyChangedEmpty) {
            return;
        }
        // 根据变化的字段计算相关字段
        switch (propertyNameChanged) {
            case "entryenddate":
                // An end date change uses the START_DATE case, which can only recompute the
                // period. It never moves the start date.
                periodDateFieldChanged(dynamicObject,CalculateFieldEnum.START_DATE);
                break;
            case "entrystartdate":
                // A start date change uses the END_DATE case, which moves the end date, or derives
                // the period when there is none.
                periodDateFieldChanged(dynamicObject,CalculateFieldEnum.END_DATE);
                break;
            case "entryperiod":
            case "entryperiodunit":
                periodChanged(dynamicObject);
                break;
            default:
                break;

        }

    }

    /**
     * 合同期限字段 变化
     */
    private void periodChanged(DynamicObject dynamicObject) {
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        boolean isEmptyStartDateAndEndDate = HRObjectUtils.isEmpty(startDate) && HRObjectUtils.isEmpty(endDate);
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");
        // Without at least one date and a non-zero period there is nothing to derive from.
        if (isEmptyStartDateAndEndDate || HRObjectUtils.isEmpty(period) || BigDecimal.ZERO.compareTo(period) == 0) {
            return;
        }
        // When both dates are set, the start date wins and the end date is recomputed.
        if (!HRObjectUtils.isEmpty(startDate)) {
            calculateStartDateOrEndDate(dynamicObject, CalculateFieldEnum.END_DATE);
        } else {
            calculateStartDateOrEndDate(dynamicObject, CalculateFieldEnum.START_DATE);
        }
    }



    /**
     * 合同开始日期，合同结束日期 变化
     */
    private void periodDateFieldChanged(DynamicObject dynamicObject,CalculateFieldEnum calculateField) {
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        switch (calculateField) {
            case START_DATE:
                // The end date is non-empty here because the caller checked it. An existing
                // non-zero period is kept unchanged.
                if (!HRObjectUtils.isEmpty(startDate) && (HRObjectUtils.isEmpty(period) || period.compareTo(BigDecimal.ZERO) == 0)) {
                    calculateContractDurationAndSetVal(dynamicObject);
                }

                break;
            case END_DATE:
                // Only a positive period moves the end date. A zero, empty or negative period
                // instead derives the period from both dates when an end date exists.
                if (!HRObjectUtils.isEmpty(period) && period.compareTo(BigDecimal.ZERO) > 0) {
                    calculateStartDateOrEndDate(dynamicObject, calculateField);
				} else if (Objects.nonNull(endDate)){
                        calculateContractDurationAndSetVal(dynamicObject);
                } else {
                    LOGGER.info("period|{}", period);
                }
                break;
            default:
                break;

        }

    }

    /**
     * 合同期限与开始日期 或者 合同期限与结束日期，确定另一个日期
     *
     * @param calculateField 需要计算的日期字段
     */
    private void calculateStartDateOrEndDate(DynamicObject dynamicObject, CalculateFieldEnum calculateField) {
        // The unit is stored as an ordinal. The EMPTY unit, or an empty period, leaves both dates
        // untouched.
        int periodUnit = dynamicObject.getInt("entryperiodunit");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal period = dynamicObject.getBigDecimal("entryperiod");

        if (unitEnumByOrdinal != DateTimeUnitEnum.EMPTY && calculateField != CalculateFieldEnum.EMPTY && !HRObjectUtils.isEmpty(period)) {
            Date startDate = dynamicObject.getDate("entrystartdate");
            Date endDate = dynamicObject.getDate("entryenddate");
            Date secondDate;
            String field;
            switch (calculateField) {
                case START_DATE:
                    secondDate = endDate;
                    //设置开始日期的值
                    field = "entrystartdate";
                    break;
                case END_DATE:
                    secondDate = startDate;
                    field = "entryenddate";
                    break;
                default:
                    return;
            }
            // secondDate is the known date, and the result replaces the other one.
            Date firstDate = getCalculatedDate(unitEnumByOrdinal, period, secondDate, calculateField);

            model.setValue(field, firstDate);
       }
    }

    /**
     * 根据合同期限和已知日期，推算另一个日期
     */
    public Date getCalculatedDate(DateTimeUnitEnum periodUnit, BigDecimal period, Date secondDate,
                                     CalculateFieldEnum calculateField) {
        AssertUtil.notNull(periodUnit, "periodUnit cannot be null!");
        AssertUtil.notNull(period, "period cannot be null!");
        AssertUtil.notNull(secondDate, "secondDate cannot be null!");
        // The -1 day makes the range inclusive. For END_DATE, 2024-01-01 plus 1 year is
        // 2025-01-01, less one day gives 2024-12-31. For START_DATE the period is negated and the
        // offset becomes +1: 2024-12-31 less 1 year is 2023-12-31, plus one day gives 2024-01-01.
        int offsetDay = -1;
        switch (calculateField) {
            case START_DATE:
                period = BigDecimal.ZERO.subtract(period);
                offsetDay = 0 - offsetDay;
                break;
            case END_DATE:
                break;
            default:
                throw new KDBizException("CalculateFieldEnum is incorrect!");
        }
        Date firstDate;
        // intValue truncates toward zero, so a negated -1.5 splits into -1 and -0.5, and both
        // parts keep the sign.
        int periodIntegerPart = period.intValue();
        BigDecimal periodFractionalPart = period.subtract(new BigDecimal(periodIntegerPart));
        switch (periodUnit) {
            case YEAR:
                Date dateYearResult = HRDateTimeUtils.addYear(secondDate, periodIntegerPart);
                // A half year is six calendar months (counting back, from the day after the end:
                // 2024-06-30 less 0.5 year starts 2024-01-01), and any other fraction rounded
                // days: 1.2 years is one year plus 73 days.
                if (periodFractionalPart.abs().compareTo(new BigDecimal("0.5")) == 0) {
                    // Going forward, no day is added first and the -1 offset stays: 2024-01-01
                    // plus 1.5 years is 2025-01-01, then 2025-07-01, then 2025-06-30. Going back,
                    // the +1 day is applied before the months and the offset is then cleared, so
                    // it is not applied twice.
                    firstDate = HRDateTimeUtils.addMonth(HRDateTimeUtils.addDay(dateYearResult, Math.max(offsetDay, 0)), periodFractionalPart.signum() * 6);
                    offsetDay = Math.min(offsetDay, 0);
				} else {
					int remainderYearDays = periodFractionalPart.multiply(new BigDecimal(YEAR_DAYS))
							.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    firstDate = HRDateTimeUtils.addDay(dateYearResult, remainderYearDays);
				}
                break;
            case MONTH:
                Date dateMonthResult = HRDateTimeUtils.addMonth(secondDate, periodIntegerPart);

                // 2024-01-01 plus 2.5 months is 2024-03-01, plus 15 days (0.5 times 30) is
                // 2024-03-16, less one day gives 2024-03-15.
                int remainderMonthDays = periodFractionalPart.multiply(BigDecimal.valueOf(MONTH_DAYS))
                    .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                firstDate =HRDateTimeUtils.addDay(dateMonthResult, remainderMonthDays);
                break;
            case WEEK:
				// Weeks convert the whole period to days and round away from zero. For 1.1 weeks,
				// 7.7 becomes 8 days, so 2024-01-01 gives 2024-01-09, then 2024-01-08.
				int weekResult = period.multiply(new BigDecimal(WEEK_DAYS)).setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, weekResult);
                break;
            case DAY:
                // A fractional day count is rounded away from zero, so 2.3 becomes 3.
                int dayResult = period.setScale(0, BigDecimal.ROUND_UP).intValue();
                firstDate = HRDateTimeUtils.addDay(secondDate, dayResult);
                break;
            default:
                throw new KDBizException("periodUnit is incorrect!");

        }
        return HRDateTimeUtils.addDay(firstDate, offsetDay);
    }

    /**
     * Divides the inclusive day count by a fixed length for each unit (365, 30 or 7) and rounds
     * half up to one decimal. For example, a dateDiff of 364 gives 365 days, which is 1.0 year, or
     * 12.2 months.
     */
    private void calculateContractDurationAndSetVal(DynamicObject dynamicObject) {
        int periodUnit = dynamicObject.getInt("entryperiodunit");
        Date startDate = dynamicObject.getDate("entrystartdate");
        Date endDate = dynamicObject.getDate("entryenddate");
        DateTimeUnitEnum unitEnumByOrdinal = DateTimeUnitEnum.getUnitEnumByOrdinal(periodUnit);
        BigDecimal calculatedPeriod;
        switch (unitEnumByOrdinal) {
            case YEAR:
				calculatedPeriod = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(YEAR_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
				break;

            case MONTH:
				calculatedPeriod = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(MONTH_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
				break;

            case WEEK:
				calculatedPeriod = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1L)).divide(BigDecimal.valueOf(WEEK_DAYS), PERIOD_SCALE, BigDecimal.ROUND_HALF_UP);
				break;

            case DAY:
                // Days are not divided, so the result is the whole inclusive day count.
                calculatedPeriod = BigDecimal.valueOf(HRDateTimeUtils.dateDiff("d", startDate, endDate)).add(BigDecimal.valueOf(1L));
                break;
            default:
                // An EMPTY unit leaves the period as it was.
                return;
        }
        // An end date on or before the day before the start gives zero or less, and is stored as
        // 0.
        if (BigDecimal.ZERO.compareTo(calculatedPeriod) >= 0) {
            model.setValue("entryperiod", BigDecimal.ZERO);
		} else {
			model.setValue("entryperiod", calculatedPeriod);
		}
    }


    /**
     * EMPTY makes calculateStartDateOrEndDate do nothing and makes getCalculatedDate throw.
     */
    public enum CalculateFieldEnum {
        /**
         * 空
         */
        EMPTY,

        /**
         * 开始日期
         */
        START_DATE,

        /**
         * 结束日期
         */
        END_DATE;

    }

}
