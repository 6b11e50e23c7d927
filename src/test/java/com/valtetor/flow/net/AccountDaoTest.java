/*
 * Checks SMS login against the replacement server. getCode makes the server issue a code, which
 * the test reads back with lastSmsCode; a different code must then be refused with "no" and the
 * issued one accepted.
 */
package com.valtetor.flow.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtetor.flow.TestServer;

import flowserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

	@Test
	public void smsLoginTakesOnlyTheCodeTheServerIssued() {
		ReplacementServer server = TestServer.start();
		AccountDao dao = new AccountDao();
		String phone = "18900000002";

		assertTrue(dao.getCode(phone).contains("ok"));
		String code = server.lastSmsCode(phone);
		// Picks a code that surely differs from the issued one: 000001 when the server issued
		// 000000, otherwise 000000.
		String wrong = code.equals("000000") ? "000001" : "000000";

		assertEquals("no", dao.login(phone, wrong));
		assertTrue(dao.login(phone, code).contains("ok"));
	}
}
