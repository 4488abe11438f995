/*
 * Checks that the notice control on the first tab opens Activity_Notice, listing the worker's two
 * notices with the newest first.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	@Test
	public void tab1NoticeControlListsTheWorkersNotices() throws Exception {
		MainTabActivity tabs = Screens.login();
		Screens.click(tabs, R.id.im_notice);
		Activity notices = Screens.next(tabs);
		assertTrue(notices instanceof Activity_Notice);
		// The text of each row is its message followed by its time.
		ListView list = Screens.rows((ListView) notices.findViewById(R.id.lv_notice), 2);
		assertEquals("您有一个新订单，请及时处理\n2026-12-01 09:31\n", Screens.row(list, 0));
		assertEquals("本周末洗车工培训，请准时参加\n2026-11-28 12:00\n", Screens.row(list, 1));
	}
}
