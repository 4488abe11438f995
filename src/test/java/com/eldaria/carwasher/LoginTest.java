/*
 * Robolectric tests of the login screen. A successful login saves the worker, bad entries are
 * refused locally with a toast, and refusals from the server are shown without saving anything.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eldaria.carwasher.net.LocalDateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static String submit(Activity login, String phone, String password) throws Exception {
		Screens.type(login, R.id.ed_mobile, phone);
		Screens.type(login, R.id.ed_passwords, password);
		// Returns the text of the toast raised by pressing the login button.
		return Screens.toastAfter(login, R.id.btn_login);
	}

	@Test
	public void loginSavesTheWorkerAndOpensTheMainTabs() throws Exception {
		MainTabActivity tabs = Screens.login();
		assertEquals("1", LocalDateManager.getUserID(tabs));
		assertEquals("张师傅", LocalDateManager.getUserName(tabs));
		assertTrue(Screens.text(tabs).contains("正在接单"));
	}

	@Test
	public void entriesAreCheckedBeforeTheServerIsAsked() throws Exception {
		Activity login = Screens.start();
		assertEquals("请输入手机号", submit(login, "", "123456"));
		// A ten-digit number, and an eleven-digit one that does not start with 1, both fail the
		// mobile check.
		assertEquals("请输入正确的手机号", submit(login, "1380013800", "123456"));
		assertEquals("请输入正确的手机号", submit(login, "23800138000", "123456"));
		assertEquals("请输入密码", submit(login, Screens.PHONE, ""));
		assertEquals("密码不得少于6位", submit(login, Screens.PHONE, "12345"));
		// The local checks never leave the login screen.
		assertFalse(login.isFinishing());
	}

	@Test
	public void theServerRefusesAWrongPasswordAndAnUnknownAccount() throws Exception {
		Activity login = Screens.start();
		assertEquals("对不起密码错误", submit(login, Screens.PHONE, "654321"));
		assertEquals("该帐号不存在,请注册后登录", submit(login, "13811112222", "123456"));
		// After both refusals no w_id has been saved, so ifLogin stays false.
		assertFalse(LocalDateManager.ifLogin(login));
	}
}
