/*
 * Robolectric tests for the first tab, driven through the Screens helper. Each test starts from
 * Screens.login and checks text, row drawables, toasts or server replies. Asynchronous results are
 * awaited with Screens.waitFor, with a 5000 ms limit. The tests cover the status toggle, opening
 * an order, starting a wash, pull-to-refresh, a refresh that finds nothing, and the back-key path
 * that ends with every registered activity closing.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Tab 1 (正在接单): the worker's status and the current orders. */
@RunWith(RobolectricTestRunner.class)
public class CurrentOrdersTest {
	private static ListView list(Activity tabs) throws Exception {
		// The default login account is expected to hold two current orders.
		return Screens.rows((ListView) tabs.findViewById(R.id.lv_zhengzai), 2);
	}

	private static int control(ListView list, int position) {
		// Returns the drawable id on a row's start control, which changes from startwash to
		// stopwash once that order is started.
		return Screens.drawable(list.getChildAt(position), R.id.start);
	}

	/** Presses and releases the back key. */
	private static void back(Activity activity) {
		// A down event and an up event are both sent, as a real key press does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screens.idle();
	}

	@Test
	public void showsStatusOrdersDistanceAndControls() throws Exception {
		MainTabActivity tabs = Screens.login();
		assertEquals("正在接单", ((TextView) tabs.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("我要休息", ((TextView) tabs.findViewById(R.id.tv_status)).getText().toString());
		ListView list = list(tabs);
		assertEquals("标准洗车\n王先生\n京A12345\n朝阳区建国路88号\n5.0KM\n", Screens.row(list, 0));
		assertEquals("精洗\n赵女士\n京B67890\n海淀区中关村大街1号\n12.0KM\n", Screens.row(list, 1));
		// The two rows show different controls, so each row reflects the state of its own order.
		assertEquals(R.drawable.startwash, control(list, 0));
		assertEquals(R.drawable.stopwash, control(list, 1));
	}

	@Test
	public void tappingAnOrderOpensItsOwnDetails() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = list(tabs);
		shadowOf(list).performItemClick(0);
		Activity info = Screens.next(tabs);
		assertTrue(info instanceof Activity_OrderInfo);
		Screens.waitFor(() -> Screens.text(info).contains("订单编号: XC20261201001"), 5000);
		assertTrue(Screens.text(info).contains("车牌号: 京A12345"));
		assertTrue(Screens.text(info).contains("洗车金额: 30元"));
	}

	@Test
	public void switchesBetweenTakingOrdersAndResting() throws Exception {
		MainTabActivity tabs = Screens.login();
		TextView status = (TextView) tabs.findViewById(R.id.tv_status);
		TextView title = (TextView) tabs.findViewById(R.id.tv_title);
		// The first click switches the worker to resting, which the server record confirms as
		// w_state 0; the second click switches back.
		status.performClick();
		Screens.waitFor(() -> title.getText().toString().equals("正在休息"), 5000);
		assertEquals("我要接单", status.getText().toString());
		assertTrue(Screens.server("mobileWorkerInfo", "w_id=1").contains("\"w_state\":0"));
		status.performClick();
		Screens.waitFor(() -> title.getText().toString().equals("正在接单"), 5000);
		assertEquals("我要休息", status.getText().toString());
	}

	@Test
	public void startingAWashRefreshesTheList() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = list(tabs);
		// Earlier toasts are cleared, so the wait below can only match a toast raised by this
		// click.
		ShadowToast.reset();
		list.getChildAt(0).findViewById(R.id.start).performClick();
		Screens.waitFor(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// After a successful start the list reloads with the same two rows, and the first row now
		// shows the stop control.
		Screens.waitFor(() -> list.getChildCount() == 2 && control(list, 0) == R.drawable.stopwash, 5000);
		assertEquals("{\"flag\":0,\"data\":{}}", Screens.server("WokerorderStart", "o_id=1"));
	}

	@Test
	public void pullingDownRefreshesTheList() throws Exception {
		MainTabActivity tabs = Screens.login();
		ListView list = list(tabs);
		// The order is started on the server directly, so only a refresh can bring the change into
		// the list.
		Screens.server("WokerorderStart", "o_id=1");
		Screens.pull(tabs);
		shadowOf(tabs.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> list.getChildCount() == 2 && control(list, 0) == R.drawable.stopwash, 5000);
	}

	@Test
	public void aRefreshThatFindsNoOrdersEmptiesTheList() throws Exception {
		MainTabActivity tabs = Screens.login("13900139000");
		ListView list = Screens.rows((ListView) tabs.findViewById(R.id.lv_zhengzai), 1);
		// A multipart finish request with one photo is posted straight to the server for order 6,
		// the single order of the second account, so the next refresh finds no orders.
		RequestBody photo = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("o_id", "6")
				.addFormDataPart("f_pic1", "1.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[] { 1 })).build();
		new OkHttpClient().newCall(new Request.Builder().url("http://carwash.example:8080/xc/api/WorkerFinishedOrder.shtml")
				.post(photo).build()).execute();
		ShadowToast.reset();
		Screens.pull(tabs);
		shadowOf(tabs.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()), 5000);
		Screens.rows(list, 0);
	}

	@Test
	public void backKeyReturnsToTab1ThenAsksBeforeClosingEverything() throws Exception {
		MainTabActivity tabs = Screens.login();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Switching to the third tab first makes the first back press change tabs rather than ask
		// to exit.
		MainTabActivity.toFragement(MainTabActivity.Tab3);
		back(tabs);
		assertEquals(MainTabActivity.Tab1, host.getCurrentTabTag());
		back(tabs);
		assertFalse("closed before the answer", tabs.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button confirms the exit. After it, every activity in App.activities must
		// be finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		for (Activity activity : ((App) tabs.getApplication()).activities) {
			assertTrue(activity + " still open", activity.isFinishing());
		}
	}
}
