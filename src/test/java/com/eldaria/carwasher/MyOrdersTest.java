/*
 * Robolectric tests of the second tab, which lists finished orders, lists cancelled ones after
 * rb_3, and opens their details. The tests reach the tab through Screens.tab and check row text,
 * detail text, status and rating drawables, and toasts. Two tests cover edge paths: switching
 * lists with no network, and a refresh still pending when the activity is recreated, which passes
 * as long as nothing throws.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Tab 2 (我的订单): the finished and the cancelled orders and their details. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	@Test
	public void listsFinishedThenCancelledOrders() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = Screens.rows(Screens.tab(tabs, 1, R.id.lv_order), 2);
		assertEquals("标准洗车\n孙先生\n京C24680\n2026-11-30 14:00\n", Screens.row(list, 0));
		assertEquals("精洗\n王先生\n京A12345\n2026-11-29 08:00\n", Screens.row(list, 1));
		// rb_3 switches to cancelled orders, replacing the two finished rows with one.
		tabs.findViewById(R.id.rb_3).performClick();
		Screens.rows(list, 1);
		assertEquals("标准洗车\n赵女士\n京B67890\n2026-11-28 16:00\n", Screens.row(list, 0));
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		// The second account has no finished orders, so opening the tab raises the empty-list
		// toast and leaves the adapter empty.
		MainTabActivity tabs = Screens.login("13900139000");
		ShadowToast.reset();
		ListView list = Screens.tab(tabs, 1, R.id.lv_order);
		Screens.waitFor(() -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void finishedOrderDetailsShowPhotosRatingAndComment() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = Screens.rows(Screens.tab(tabs, 1, R.id.lv_order), 2);
		shadowOf(list).performItemClick(0);
		Activity rated = Screens.next(tabs);
		Screens.waitFor(() -> Screens.text(rated).contains("订单编号: XC20261130003"), 5000);
		String text = Screens.text(rated);
		assertTrue(text, text.contains("完成时间: 2026-11-30 14:40"));
		assertTrue(text, text.contains("用户评价: 洗得干净 服务热情 准时到达"));
		// A rated order shows the star drawable for its score and the done state, and every photo
		// view must display an image.
		assertEquals(R.drawable.star45, Screens.drawable(rated.getWindow().getDecorView(), R.id.star));
		assertEquals(R.drawable.doneorder, Screens.drawable(rated.getWindow().getDecorView(), R.id.state));
		for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.imageView1 }) {
			Screens.shows((ImageView) rated.findViewById(id));
		}
		shadowOf(list).performItemClick(1);
		Activity unrated = Screens.next(tabs);
		Screens.waitFor(() -> Screens.text(unrated).contains("订单编号: XC20261129004"), 5000);
		// An order without a rating hides the star view entirely.
		assertEquals(View.GONE, unrated.findViewById(R.id.star).getVisibility());
	}

	@Test
	public void cancelledOrderDetails() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = Screens.tab(tabs, 1, R.id.lv_order);
		Screens.rows(list, 2);
		tabs.findViewById(R.id.rb_3).performClick();
		shadowOf(Screens.rows(list, 1)).performItemClick(0);
		Activity info = Screens.next(tabs);
		assertTrue(info instanceof Activity_OrderInfo);
		Screens.waitFor(() -> Screens.text(info).contains("订单编号: XC20261128005"), 5000);
		// Cancelled orders open the same detail screen as current ones, with the cancelled state
		// drawable.
		assertEquals(R.drawable.cancleorder, Screens.drawable(info.getWindow().getDecorView(), R.id.state));
	}

	@Test
	public void switchingTabsOfflineShowsNoneOfTheOtherTabsOrders() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = Screens.rows(Screens.tab(tabs, 1, R.id.lv_order), 2);
		// Clearing the active network info makes the network check fail before rb_3 is pressed.
		shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("无网络连接", Screens.toastAfter(tabs, R.id.rb_3));
		// The list must empty rather than keep showing the finished orders.
		Screens.rows(list, 0);
	}

	@Test
	public void aRefreshStillWaitingWhenTheScreenIsRebuiltIsDropped() throws Exception {
		MainTabActivity tabs = Screens.login();
		Screens.rows(Screens.tab(tabs, 1, R.id.lv_order), 2);
		Screens.pull(tabs);
		// The activity is rebuilt while the pull's request is still outstanding. Idling afterwards
		// lets the late reply arrive, and the test fails only if handling it throws.
		tabs.recreate();
		shadowOf(tabs.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
