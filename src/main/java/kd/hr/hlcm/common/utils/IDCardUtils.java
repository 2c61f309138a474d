/*
 * Checks identity card numbers only for rule CN01 and returns true for any other rule. An
 * 18-character number must be 17 digits followed by a digit or X, carry a strictly valid birth
 * date from 1900 up to today, and end with the weighted check character. A 15-character number
 * needs only digits and a valid 19yy birth date.
 */
package kd.hr.hlcm.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * 证件号码校验
 */
public class IDCardUtils {

    /**
     * 中国居民身份证
     */
    private static final String RULE_CN_ID_CARD = "CN01";

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static final DateTimeFormatter BIRTH_FORMAT =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IDCardUtils() {
    }

    /**
     * 按规则校验证件号码。CN01：18位（17位数字+校验码，出生日期有效，ISO 7064 MOD 11-2校验码）
     * 或15位旧号码（全数字，出生日期19yyMMdd有效）。其他规则不校验。
     *
     * @param countryId 国家（未使用）
     * @param rule 校验规则
     * @param number 证件号码
     * @return 是否有效
     */
    public static boolean validIdentityCardNo(Long countryId, String rule, String number) {
        if (!RULE_CN_ID_CARD.equals(rule)) {
            return true;
        }
        if (number == null) {
            return false;
        }
        // Trimming and upper-casing let a lower-case x and surrounding spaces pass.
        String no = number.trim().toUpperCase();
        if (no.length() == 18) {
            return no.matches("\\d{17}[\\dX]") && isBirthDate(no.substring(6, 14))
                    && no.charAt(17) == checkCode(no);
        }
        if (no.length() == 15) {
            return no.matches("\\d{15}") && isBirthDate("19" + no.substring(6, 12));
        }
        return false;
    }

    private static char checkCode(String no) {
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (no.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and summed, and the sum mod 11
        // picks the check character: a sum of 24 leaves remainder 2, which gives X.
        return CHECK_CODES[sum % 11];
    }

    private static boolean isBirthDate(String text) {
        try {
            LocalDate birth = LocalDate.parse(text, BIRTH_FORMAT);
            return birth.getYear() >= 1900 && !birth.isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
