/*
 * Shows the signed-in worker's orders in two tabs that the server fills. onViewCreated pads the
 * title bar, finds the views and wires the listeners. Each onResume and each pull-to-refresh calls
 * init. init reads the checked radio button into `type`, recolours the tab underlines and calls
 * getlist. getlist posts location, user id and `type` asynchronously, and its callback replaces
 * the shared `list` field and resets the adapter. MyAdapter and the row-click listener both index
 * into that field, and a tapped row opens a detail screen chosen by the current tab.
 */
package com.eldaria.carwasher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwasher.lbs.LBSManager;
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

public class FragmentPage2 extends Fragment implements View.OnClickListener {
	private RadioGroup rg_1;
	private ListView lv_order;
	private RadioButton rb_2;
	private RadioButton rb_3;
	/**
	 * Holds "3" while rb_2 is checked and "-1" while rb_3 is, and is sent as the "type" request
	 * parameter. If neither button is checked it keeps its previous value, which may still be
	 * null.
	 */
	private String type;
	/**
	 * Holds the rows from the last response, replaced as a whole on every tab switch and response.
	 * Positions in the ListView index straight into it.
	 */
	private List<Map<String, Object>> list;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Bitmap> bitmapList;

	private String order_id;

	private LinearLayout ll_title;
	private SwipeRefreshLayout mSwipeLayout;
	private View view2;
	private View view3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(getActivity());
		ll_title.setPadding(0, top, 0, 0);
		findviews(view);
		listners();
	}

	void findviews(View view) {
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		rg_1 = (RadioGroup) view.findViewById(R.id.rg_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		lv_order = (ListView) view.findViewById(R.id.lv_order);
		view2 = view.findViewById(R.id.view2);
		view3 = view.findViewById(R.id.view3);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		super.onResume();
		init();
		// The listener is set again on every resume, replacing the previous one, so only one
		// refresh handler is ever active.
		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Waits 1000 ms and then reloads. isAdded guards init, which needs
						// getResources and getActivity from an attached fragment. The spinner is
						// cleared after that delay whether or not the request has finished.
						new Handler().postDelayed(new Runnable() {
									public void run() {
										if (isAdded()) {
											init();
										}

										mSwipeLayout.setRefreshing(false);
									}
								}, 1000);
					}
				});
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setDistanceToTriggerSync(400);
		mSwipeLayout.setProgressBackgroundColor(R.color.bg_gray);
		mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}

	void init() {
		// When neither button is checked, the underlines are left as they are, yet a fetch still
		// runs with the old `type`.
		if (rb_2.isChecked() == true) {
			type = "3";
			view2.setBackgroundColor(getResources()
					.getColor(R.color.maincolor));
			view3.setBackgroundColor(getResources().getColor(R.color.white));
		} else if (rb_3.isChecked() == true) {
			type = "-1";
			view3.setBackgroundColor(getResources()
					.getColor(R.color.maincolor));
			view2.setBackgroundColor(getResources().getColor(R.color.white));
		}
		getlist();
	}

	void listners() {
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);

		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gson maps JSON numbers inside an Object-typed map to Double, so o_id arrives as,
				// say, 17.0. The int cast drops the fraction, which gives the extra "17". A
				// missing o_id would throw on unboxing.
				double p_id_f = (Double) list.get(position).get("o_id");
				int p_id_i = (int) p_id_f;
				String o_id_s = p_id_i + "";
				// The target screen depends on the tab at tap time: rb_2 opens
				// Activity_OrderDoneInfo and rb_3 opens Activity_OrderInfo.
				if (rb_2.isChecked() == true) {
					Intent intent1 = new Intent();
					intent1.putExtra("o_id", o_id_s);
					intent1.setClass(getActivity(), Activity_OrderDoneInfo.class);
					startActivity(intent1);
				} else if (rb_3.isChecked() == true) {
					Intent intent = new Intent();
					intent.putExtra("o_id", o_id_s);
					intent.setClass(getActivity(), Activity_OrderInfo.class);
					startActivity(intent);
				}

			}
		});

		// Switching tabs only sets `type` and empties the list, so the old tab's rows vanish at
		// once. The fetch for the new tab comes from onClick, which the same tap also fires.
		rg_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb_2:
					type = "3";
					view2.setBackgroundColor(getResources().getColor(
							R.color.maincolor));
					view3.setBackgroundColor(getResources().getColor(
							R.color.white));
					break;
				case R.id.rb_3:
					type = "-1";
					view3.setBackgroundColor(getResources().getColor(
							R.color.maincolor));
					view2.setBackgroundColor(getResources().getColor(
							R.color.white));
					break;
				}
				list = new ArrayList<Map<String, Object>>();
				lv_order.setAdapter(new MyAdapter());
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The checked-change listener clears the list and onClick starts the reload. Both run on a
		// tap, and the list ends up filled only when the response arrives.
		switch (v.getId()) {
		case R.id.rb_2:
			type = "3";
			getlist();
			break;
		case R.id.rb_3:
			type = "-1";
			getlist();
			break;
		default:
			break;
		}
	}

	void getlist() {
		// With no network only a toast is shown, and the current list stays on screen.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(), "无网络连接");// 提示用户无网络连接
		} else {
			// Two separate LBSManager instances supply longitude and latitude, and both are sent
			// as strings.
			String c_long = new LBSManager(getActivity()).getLong();
			String c_lat = new LBSManager(getActivity()).getLat();
			String w_id = LocalDateManager.getUserID(getActivity());

			// The loading dialog opened here is closed in both onError and onResponse, so each
			// outcome ends it.
			LoadDialog.start(getActivity());
			OkHttpClientManager
					.postAsyn(
							"http://carwash.example:8080/xc/api/mobileWorkerOrderList.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									// 访问失败的回调
									// 关闭动画
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(getActivity(), "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									// The list is emptied before the flag is checked, so every
									// non-success flag leaves an empty list on screen.
									list = new ArrayList<Map<String, Object>>();
									lv_order.setAdapter(new MyAdapter());
									Map<String, Object> map = new HashMap<String, Object>();
									// 成功返回
									// 关闭动画
									LoadDialog.stop();

									// 解析数据
									L.i(response.toString());
									ResultManager rs = new ResultManager(
											response);
									// ResultManager's flag picks the outcome: -2 gives a
									// query-error toast, -1 a generic network toast, 0 a no-orders
									// toast and 1 fills the list. Any other value silently leaves
									// the list empty.
									switch (rs.getFlag()) {
									case -2:
										// 查询失败
										Mytoast.show(getActivity(), "查询错误");
										break;
									case -1:
										// 其他错误
										Mytoast.show(getActivity(), "网络不给力");
										break;
									case 0:
										// 返回null
										Mytoast.show(getActivity(), "暂无订单");
										break;
									case 1:
										// 查询成功
										Gson gson = new Gson();
										// The data string is parsed as a generic map whose "list"
										// entry is cast to a list of maps. If that key is absent
										// `list` becomes null, and getCount then reports 0 rows.
										map = gson
												.fromJson(rs.getData(),
														new TypeToken<Map<String, Object>>() {
														}.getType());
										list = (List<Map<String, Object>>) map
												.get("list");
										lv_order.setAdapter(new MyAdapter());
										break;
									default:
										break;
									}

								}
							}

							, new OkHttpClientManager.Param("c_lat", c_lat), new OkHttpClientManager.Param("c_long",
									c_long),
							new OkHttpClientManager.Param("w_id", w_id), new OkHttpClientManager.Param("type", type));
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0. The click listener reads `list` directly, so
			// neither value is used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each new row is inflated once and its four TextViews are cached in the view's tag.
			// Recycled rows reuse the cached views instead of searching for them again.
			Holder holder = null;
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_order, parent, false);
				holder = new Holder();
				holder.tv_wash = (TextView) convertView
						.findViewById(R.id.tv_wash);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_carcode = (TextView) convertView
						.findViewById(R.id.tv_carcode);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each value is cast to String. A non-string JSON value under these keys would throw
			// ClassCastException while the row is drawn.
			Map<String, Object> m = list.get(position);

			String tv_wash = (String) m.get("t_name");
			holder.tv_wash.setText(tv_wash);

			String tv_name = (String) m.get("m_name");
			holder.tv_name.setText(tv_name);

			String tv_carcode = (String) m.get("m_carcode");
			holder.tv_carcode.setText(tv_carcode);

			String tv_time = (String) m.get("o_time_str");
			holder.tv_time.setText(tv_time);

			// Builds the same integer-string id as the click handler. `order_id` is overwritten on
			// every bind, so it holds the id of whichever row was drawn last.
			double oid = (Double) m.get("o_id");
			int o = (int) oid;
			String o_id = o + "";
			order_id = o_id;
			
			return convertView;
		}

		class Holder {
			public TextView tv_wash;
			public TextView tv_name;
			public TextView tv_carcode;
			public TextView tv_time;

		}
	}

}
