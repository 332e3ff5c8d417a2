/*
 * Plain JUnit tests of the AppTools helpers: phone, amount and password checks, money and date
 * formatting, and the interest calculator, each with boundary inputs. The date checks pin the
 * default time zone and restore it afterwards, because the formatting follows it.
 */
package com.rd.gjd.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TimeZone;

/** The rules in AppTools that can be wrong: input checks, money/date formatting, the calculator. */
public class AppToolsTest {

	@Test
	public void checks() {
		assertTrue(AppTools.chekPhone("13812345678"));
		// Ten digits, one too few; the next case has the right length but does not start with 1.
		assertFalse(AppTools.chekPhone("1381234567"));
		assertFalse(AppTools.chekPhone("23812345678"));
		assertTrue(AppTools.checkPoint("12.34"));
		assertTrue(AppTools.checkPoint("100"));
		// More than two decimals, a trailing dot and a sign are all refused.
		assertFalse(AppTools.checkPoint("12.345"));
		assertFalse(AppTools.checkPoint("1."));
		assertFalse(AppTools.checkPoint("-5"));
		assertTrue(AppTools.checkPwd2("abc12345"));
		assertFalse(AppTools.checkPwd2("12345678"));
		assertFalse(AppTools.checkPwd2("abcdefgh"));
		assertFalse(AppTools.checkPwd2("ab12"));
		// 17 characters, one over the upper limit; "ab12" is under the lower one.
		assertFalse(AppTools.checkPwd2("abc1234567890abcd"));
	}

	@Test
	public void formatting() {
		assertEquals("12,345.60", AppTools.textMoney("12345.6"));
		assertEquals("0.00", AppTools.textMoney(null));
		// textMoney1 drops trailing zeros, whereas textMoney always shows two decimals.
		assertEquals("100,000", AppTools.textMoney1("100000.00"));
		assertEquals("2,500.5", AppTools.textMoney1("2500.50"));
		assertEquals("0.5", AppTools.piontTo0(".5"));
		assertEquals("0", AppTools.piontTo0(""));
		assertEquals("138****5678", AppTools.hideMiddleChar("13812345678", 3, 4));
		assertEquals("a****f", AppTools.hideMiddleChar("abcdef"));
		// With only two characters, only the last one is masked.
		assertEquals("a*", AppTools.hideMiddleChar("ab"));

		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			// Seconds, not milliseconds.
			long t = 1433125230L; // 2015-06-01 10:20:30 +08:00, in seconds
			assertEquals("2015-06-01", AppTools.timestampToDate1(t));
			assertEquals("2015年06月01日", AppTools.timestampToDate4(t));
			assertEquals("2015-06-01 10:20", AppTools.timestampToDate7(t));
			assertEquals("2015", AppTools.timestampToDate9(t));
			assertEquals("06", AppTools.timestampToDate10(t));
			assertEquals("2015-06-01 10:20:30", AppTools.timestampToDate11(t));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void calculate() {
		// 10000 at 12 %/year for 12 months
		assertEquals(1200.00, AppTools.calculate("12", "12", "10000", 3, false, 0), 0.001);
		// Simple interest: 10000 × 12 % × 12/12 = 1200, the same for modes 3 and 2.
		assertEquals(1200.00, AppTools.calculate("12", "12", "10000", 2, false, 0), 0.001);
		// 661.85 is twelve equal monthly payments at 1 % a month, less the 10000 principal.
		assertEquals(661.85, AppTools.calculate("12", "12", "10000", 0, false, 0), 0.001);
		// 650 is 1 % a month on a balance falling by 10000/12 each month: 100 × (12 + 11 + … +
		// 1)/12 = 650.
		assertEquals(650.00, AppTools.calculate("12", "12", "10000", 1, false, 0), 0.001);
		// 30 days, and an award on top
		assertEquals(98.63, AppTools.calculate("12", "30", "10000", 0, true, 0), 0.001);
		// The award of 50 is added on top of the 1200.
		assertEquals(1250.00, AppTools.calculate("12", "12", "10000", 3, false, 50), 0.001);
		// An amount that cannot be read gives 0 instead of throwing.
		assertEquals(0.0, AppTools.calculate("12", "12", ".", 3, false, 0), 0.001);
	}
}
