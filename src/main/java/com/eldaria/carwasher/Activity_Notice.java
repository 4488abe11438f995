/*
 * Fetches the first page of messages for the signed-in worker and shows each message's content and
 * time in a list. onCreate hides the action bar, pads the title bar and calls init, which starts
 * the request in getlist. getlist posts the worker id from LocalDateManager with page "1". On a
 * success flag the response data is parsed with Gson and its "list" entry becomes the list field.
 * A new MyAdapter then renders that field, which it reads directly.
 */
package com.eldaria.carwasher;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Notice extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private ListView lv_notice;
	/**
	 * Rows keyed by "msg_content" and "msg_time_str"; replaced by each response and read by
	 * MyAdapter without a copy.
	 */
	private List<Map<String, Object>> list;
	private LinearLayout ll_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_notice);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, top, 0, 0);
		findViews();
		init();
		listeners();
	}

	/**
	 * 查找id
	 */
	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_notice = (ListView) findViewById(R.id.lv_notice);
	}

	/**
	 * 初始化
	 */
	void init() {
		getlist();
	}

	/**
	 * 监听
	 */
	void listeners() {
		im_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		}
	}

	void getlist() {
		// Returning before LoadDialog.start means no dialog is left open when offline.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Mytoast.show(this, "无网络连接");
			return;
		}
		// Only the first page is ever requested here.
		String page = "1";
		String w_id = LocalDateManager.getUserID(this);
		LoadDialog.start(this);
		OkHttpClientManager.postAsyn("http://server.example:8080/xc/api/workerGetMessageforList.shtml", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadDialog.stop();
				L.e(e.toString());
				Mytoast.show(Activity_Notice.this, "网络不给力");
			}

			@Override
			public void onResponse(String response) {
				// list is reset to an empty list before the flag is checked; only flag 1 fills it
				// and attaches an adapter.
				list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				LoadDialog.stop();
				L.i(response.toString());
				ResultManager manager = new ResultManager(response);
				switch (manager.getFlag()) {
				case -1:
					Mytoast.show(Activity_Notice.this, "网络不给力");
					break;
				case 1:
					Gson gson = new Gson();
					// Gson turns a JSON array into a List and each JSON object into a Map, so the
					// cast holds when "list" is an array of objects.
					map = gson.fromJson(manager.getData(), new TypeToken<Map<String, Object>>() {
					}.getType());
					list = (List<Map<String, Object>>) map.get("list");
					// The adapter is attached only after list is assigned, because getCount reads
					// the field immediately.
					lv_notice.setAdapter(new MyAdapter());

					break;
				case 0:
					Mytoast.show(Activity_Notice.this, "查询无结果");
					break;
				case -2:
					Mytoast.show(Activity_Notice.this, "查询错误");
					break;

				default:
					break;
				}
			}
		}, new OkHttpClientManager.Param("w_id", w_id), new OkHttpClientManager.Param("page", page));

	}

	/**
	 * Reads the outer list field rather than keeping its own copy of the rows.
	 */
	class MyAdapter extends BaseAdapter// ListView适配器
	{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated and its TextViews are looked up only when no recycled view is
			// offered. A reused view gets its cached Holder back from the tag.
			View view = convertView;
			Holder holder = null;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_notice, parent, false);
				holder = new Holder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Both values are cast to String, so each row needs string values under these two
			// keys.
			holder.title.setText((String) list.get(position).get("msg_content"));
			holder.tv_time.setText((String) list.get(position).get("msg_time_str"));
			return view;
		}



		/**
		 * Holds one row's two TextViews so a recycled row skips findViewById.
		 */
		class Holder {
			public TextView title;
			public TextView tv_time;
		}
	}
}
