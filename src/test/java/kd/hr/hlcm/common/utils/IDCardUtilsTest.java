/*
 * Tests validIdentityCardNo for type CN01 on 18- and 15-digit numbers, always with a null first
 * argument.
 */
package kd.hr.hlcm.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardUtilsTest {

    @Test
    public void cn01ChecksLengthBirthDateAndCheckDigit() {
        // The weighted sum of the first 17 digits is 190, and 190 mod 11 is 3, which maps to check
        // digit 9. So ...1239 passes and ...1238 fails. A lower-case x is accepted as check
        // character.
        assertTrue(IDCardUtils.validIdentityCardNo(null, "CN01", "110105199003071239"));
        assertTrue(IDCardUtils.validIdentityCardNo(null, "CN01", "11010519491231002x"));
        // wrong check digit
        assertFalse(IDCardUtils.validIdentityCardNo(null, "CN01", "110105199003071238"));
        // 30 February
        assertFalse(IDCardUtils.validIdentityCardNo(null, "CN01", "110105199002301231"));
        assertFalse(IDCardUtils.validIdentityCardNo(null, "CN01", "11010519900307123"));
        // old 15-digit numbers: digits and a valid 19yyMMdd birth date
        assertTrue(IDCardUtils.validIdentityCardNo(null, "CN01", "110105900307123"));
        assertFalse(IDCardUtils.validIdentityCardNo(null, "CN01", "110105900230123"));
    }
}
