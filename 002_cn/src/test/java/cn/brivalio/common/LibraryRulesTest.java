/*
 * Plain JUnit tests, with no Android runtime, that pin down boundary cases: lengths and characters
 * accepted by AccountUtil, the id lookups of the shared type enums and their fallbacks, and how
 * BrivaLioCallbackListener uses up its static listeners.
 */
package cn.brivalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.brivalio.common.util.AccountUtil;
import cn.brivalio.platform.BrivaLioCallbackListener;

import com.dorrevik.smartng.common.type.AccountType;
import com.dorrevik.smartng.common.type.GenderType;
import com.dorrevik.smartng.common.type.PayChannelType;
import com.dorrevik.smartng.common.type.ProcessStatusType;
import com.dorrevik.smartng.common.type.RankType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Rules of the SDK's plain library parts: account formats, the enums' lookups and the one-shot
 * listeners.
 */
public class LibraryRulesTest {

	@Test
	public void usernameAndPasswordFormats() {
		// Lengths 4 and 14 pass while 3 and 15 fail, so usernames run from 4 to 14 characters; an
		// underscore or null is refused.
		assertTrue(AccountUtil.isAvailableUsername("abcd"));
		assertTrue(AccountUtil.isAvailableUsername("ab12cd34ef56gh"));
		assertFalse(AccountUtil.isAvailableUsername("abc"));
		assertFalse(AccountUtil.isAvailableUsername("ab12cd34ef56ghi"));
		assertFalse(AccountUtil.isAvailableUsername("ab_cd"));
		assertFalse(AccountUtil.isAvailableUsername(null));
		// Passwords run from 6 to 16 characters: lengths 6 and 16 pass, and 5 and 17 fail.
		assertTrue(AccountUtil.isAvailablePassword("123456"));
		assertTrue(AccountUtil.isAvailablePassword("1234567890abcdef"));
		assertFalse(AccountUtil.isAvailablePassword("12345"));
		assertFalse(AccountUtil.isAvailablePassword("1234567890abcdefg"));
	}

	@Test
	public void emailPhoneAndAccountType() {
		// An address with no dotted part after the @ is refused.
		assertTrue(AccountUtil.isEmail("player@example.com"));
		assertFalse(AccountUtil.isEmail("player@example"));
		// A mobile number needs 11 digits, and its second digit matters: 138... passes while
		// 128... and a 10-digit number fail.
		assertTrue(AccountUtil.isPhoneNum("13812345678"));
		assertFalse(AccountUtil.isPhoneNum("12812345678"));
		assertFalse(AccountUtil.isPhoneNum("1381234567"));
		// getAccountType classifies by these checks and gives null when the text fits none of
		// them, as "p!" does.
		assertEquals(AccountType.EMAIL, AccountUtil.getAccountType("player@example.com"));
		assertEquals(AccountType.MOBILE_NUMBER, AccountUtil.getAccountType("13812345678"));
		assertEquals(AccountType.USERNAME, AccountUtil.getAccountType("player1"));
		assertNull(AccountUtil.getAccountType("p!"));
	}

	@Test
	public void enumsLookUpByIdWithTheirOwnFallback() {
		// AccountType gives null both for an id it lacks, such as 4, and for null.
		assertEquals(AccountType.MOBILE_NUMBER, AccountType.getById(3));
		assertNull(AccountType.getById(4));
		assertNull(AccountType.getById(null));
		assertEquals(GenderType.UNKNOWN, GenderType.getById(0));
		assertNull(GenderType.getById(3));
		// PayChannelType ids have gaps: 10, 22 and 23 resolve, while 8 gives null.
		assertEquals(PayChannelType.YEEPAY_JW, PayChannelType.getById(10));
		assertEquals(PayChannelType.WANGYI, PayChannelType.getById(23));
		assertEquals(PayChannelType.ALIPAY_WEB, PayChannelType.getById(22));
		assertNull(PayChannelType.getById(8));
		// RankType differs from the enums above: an unknown id such as 7, or null, falls back to
		// ORDINARY instead of null.
		assertEquals(RankType.DIAMOND, RankType.getById(6));
		assertEquals(RankType.ORDINARY, RankType.getById(7));
		assertEquals(RankType.ORDINARY, RankType.getById(null));
		// ProcessStatusType's lookup is reached through a constant, and an unknown or null id
		// falls back to ON_PROCESS.
		assertEquals(ProcessStatusType.BAD, ProcessStatusType.SUCCESS.getById(2));
		assertEquals(ProcessStatusType.ON_PROCESS, ProcessStatusType.SUCCESS.getById(9));
		assertEquals(ProcessStatusType.ON_PROCESS, ProcessStatusType.BAD.getById(null));
	}

	@Test
	public void listenersFireOnce() {
		final List<String> calls = new ArrayList<String>();
		// The process listener fires only for the first finishProcess; the second call finds it
		// used up and adds nothing.
		BrivaLioCallbackListener.setProcessListener(ticket -> calls.add("process " + ticket));
		BrivaLioCallbackListener.finishProcess(1);
		BrivaLioCallbackListener.finishProcess(2);
		// Setting a second result listener before any callback replaces the first, so only
		// "latest" runs, and only for the first callback.
		BrivaLioCallbackListener.setResultListener((ticket, result) -> calls.add("result " + ticket + " " + result));
		BrivaLioCallbackListener.setResultListener((ticket, result) -> calls.add("latest " + ticket + " " + result));
		BrivaLioCallbackListener.resultCallback(3, "u1");
		BrivaLioCallbackListener.resultCallback(4, "u2");
		assertEquals("[process 1, latest 3 u1]", calls.toString());
	}
}
