/*
 * Robolectric tests of the third tab: the saved worker's name, ID card number and phone, logging
 * out, changing the password and editing the name. tab3 logs in and opens the tab. The tests then
 * check screens, toasts and what the server now returns. The password test also confirms on the
 * server that only the new password logs in.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaria.utils.MD5Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tab 3 (个人中心): the worker's data, log out, password and name. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	static MainTabActivity tab3() throws Exception {
		MainTabActivity tabs = Screens.login();
		// Index 2 selects the third tab.
		Screens.tab(tabs, 2, R.id.lv_order);
		return tabs;
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String submit(Activity screen, String old, String password, String again) throws Exception {
		Screens.type(screen, R.id.et_register_password, old);
		Screens.type(screen, R.id.et_register_password2, password);
		Screens.type(screen, R.id.et_register_password3, again);
		return Screens.toastAfter(screen, R.id.btn_register);
	}

	@Test
	public void showsTheSavedWorkerAndLogsOut() throws Exception {
		MainTabActivity tabs = tab3();
		assertEquals("张师傅", shown(tabs, R.id.ed_name));
		assertEquals("110101199001011234", shown(tabs, R.id.edit_idcardcode));
		assertEquals(Screens.PHONE, shown(tabs, R.id.ed_tel));
		ImageView icon = (ImageView) tabs.findViewById(R.id.im_icon);
		// The avatar view must show an image before logging out is tried.
		Screens.shows(icon);
		Screens.click(tabs, R.id.btn_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(Screens.next(tabs) instanceof Activity_Login);
	}

	@Test
	public void changesThePassword() throws Exception {
		MainTabActivity tabs = tab3();
		Screens.click(tabs, R.id.xiugai);
		Activity screen = Screens.next(tabs);
		// Each failing entry is tried in turn: an empty old password, a short new one, a
		// mismatched repeat, and a wrong old password.
		assertEquals("请输入密码", submit(screen, "", "654321", "654321"));
		assertEquals("密码不得少于6位", submit(screen, "123456", "65432", "65432"));
		assertEquals("两次密码输入不正确，请确认", submit(screen, "123456", "654321", "654320"));
		assertEquals("原密码有误", submit(screen, "111111", "654321", "654321"));
		// None of the refusals closes the screen; only the successful change does.
		assertFalse(screen.isFinishing());
		assertEquals("修改成功", submit(screen, "123456", "654321", "654321"));
		assertTrue(screen.isFinishing());
		String login = "w_login=" + Screens.PHONE + "&w_password=";
		// The MD5 hex of each password is sent as w_password. The new password logs in with flag
		// 1, and the old one now gets flag 0.
		assertTrue(Screens.server("workerLogin", login + MD5Manager.getMd5Code("654321")).startsWith("{\"flag\":1"));
		assertTrue(Screens.server("workerLogin", login + MD5Manager.getMd5Code("123456")).startsWith("{\"flag\":0"));
	}

	@Test
	public void editsTheName() throws Exception {
		MainTabActivity tabs = tab3();
		Screens.click(tabs, R.id.ll_info);
		Activity edit = Screens.next(tabs);
		assertEquals("张师傅", shown(edit, R.id.ed_tel));
		Screens.type(edit, R.id.ed_tel, "刘师傅");
		assertEquals("修改成功", Screens.toastAfter(edit, R.id.btn_exit));
		assertTrue(Screens.server("mobileWorkerInfo", "w_id=1").contains("\"w_name\":\"刘师傅\""));
		// Leaving the tab and coming back reloads the personal data, which must show the new name
		// and a non-empty phone.
		Screens.tab(tabs, 0, R.id.lv_zhengzai);
		Screens.tab(tabs, 2, R.id.lv_order);
		assertEquals("刘师傅", shown(tabs, R.id.ed_name));
		assertNotEquals("", shown(tabs, R.id.ed_tel));
	}
}
