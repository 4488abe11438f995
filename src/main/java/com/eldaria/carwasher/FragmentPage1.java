/*
 * Shows a car-wash worker's home tab: whether the worker is resting or taking orders, a button to
 * switch between the two, and the list of the worker's current wash orders. Each resume, and each
 * pull-to-refresh, runs a chain of requests: the worker info request sets state_i and the header
 * texts, and only when it succeeds is the order list fetched into the list field and shown through
 * MyAdapter. The state button sends the opposite of state_i to the server and then fetches the
 * info again. Each order row can start a wash on the server or open the photo screen to finish
 * one.
 */
package com.eldaria.carwasher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwasher.lbs.LBSManager;
import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.CircleImageView;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields below are shared by all the network callbacks. state_i and list are written by the
 * responses and read later by the click handlers and the adapter, so they only hold meaningful
 * data after a successful response.
 */
public class FragmentPage1 extends Fragment implements View.OnClickListener { 
	private LinearLayout ll_title;
	private TextView tv_title,tv_status;
	private ImageView im_notice;
	private ListView lv_zhengzai;
	
	/**
	 * Set only from the server's w_state field, in the info responses. Before the first response
	 * it is 0, so the first tap on tv_status would request state 1.
	 */
	private int state_i;//0正在休息 1正在接单
	/**
	 * Sent as the w_state parameter by changestate. onClick sets it to "1" or "0". When state_i is
	 * neither 0 nor 1, onClick leaves it unchanged, which is null before any tap.
	 */
	private String w_state;//修改后的状态
	public static final int GetcCity = 0X65;
	/**
	 * Starts null and is replaced as a whole on each order-list response. It holds Gson-parsed
	 * JSON objects, so numeric values arrive as Double and are cast before use.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Overwritten by every MyAdapter.getView call, so it holds the id of the row bound most
	 * recently.
	 */
	private String order_id;
	private SwipeRefreshLayout mSwipeLayout;
	/******图片请求**/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment1, container, false);
		     
	}
	
	/**
	 * findViews must run before listeners, because listeners attaches handlers to the views it
	 * looks up.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//为状态栏留出顶部空间
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(getActivity());
		ll_title.setPadding(0, top, 0, 0);
		findViews(view);
		listeners();
		options = ImageLoaderManager.setImageLoder(imageLoader,getActivity(),R.drawable.noimage1);
		
	}

	/**
	 * Looks up the views that listeners, the adapter and the response handlers write to. ll_title
	 * is looked up a second time here, after onViewCreated has already padded it.
	 */
	void findViews(View view) {
	
		
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		im_notice = (ImageView) view.findViewById(R.id.im_notice);
		lv_zhengzai  = (ListView) view.findViewById(R.id.lv_zhengzai);
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		super.onResume();
		// Refetches the state and orders on every resume, so returning from the order detail or
		// photo screens shows the server's current data.
		init();
		
		
		
		// A new listener replaces the previous one on each resume, so only one refresh handler is
		// ever attached.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
			// The Handler is created on the UI thread, so the Runnable runs there one second
			// later. The spinner is stopped after that fixed delay, whether or not the requests
			// have finished.
			new	Handler().postDelayed(new Runnable() {
			 
					@Override
					public void run() {
					// After the fragment is detached, getActivity returns null, and the network
					// helpers and dialogs all take that activity, so init is skipped.
					if (isAdded()) {
						init();
					}

						// 更新完后调用该方法结束刷新
						mSwipeLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});

		// 设置下拉刷新的按钮的颜色
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 设置下拉刷新按钮距离起始位置的距离
		mSwipeLayout.setDistanceToTriggerSync(400);
		// 设置下拉刷新按钮的背景颜色
		mSwipeLayout.setProgressBackgroundColor(R.color.bg_gray);
		// 设置下拉刷新按钮的大小
		mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
		
	}
	
	/**
	 * Only entry point for loading data: the order list is fetched inside the success branch of
	 * getpersonalinfo, not here.
	 */
	void init(){
		getpersonalinfo();
	
	}
	
	void listeners() {
		im_notice.setOnClickListener(this);
		tv_status.setOnClickListener(this);
		// MyAdapter.getItem returns null, so the click handler reads the row data directly from
		// list by position.
		lv_zhengzai.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position,
					long id) {
					Intent intent = new Intent();
				    // Gson gives o_id as a Double, so it is narrowed and turned into text. For
				    // example, 12.0 becomes 12, then "12", which is passed to the detail screen as
				    // a String extra.
				    intent.putExtra("o_id", (int) (double) (Double) list.get(position).get("o_id") + "");
				    intent.setClass(getActivity(), Activity_OrderInfo.class);
				    startActivity(intent);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.tv_status://切换状态
			   // Requests the opposite of the last state the server reported.
			   if(state_i==0)
			   {
				   w_state="1";
			   }
			   else if(state_i==1)
			   {
				   w_state="0";
			   }
			   // The labels and state_i are not changed here. They change only after the server
			   // confirms, in changestate's callbacks.
			   changestate();
			
			break;
			case R.id.im_notice://通知
				Intent intent = new Intent(getActivity(),Activity_Notice.class);
				 startActivity(intent);	
			break;
		}
	}
	//获取正在洗车列表
	void getlist() {
		// Performs the same order-list request that getpersonalinfo chains, but on flag 0 it shows
		// a different "no results" text.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(), "无网络连接");
		} else {
			String c_lat = new LBSManager(getActivity()).getLat();
			String c_long = new LBSManager(getActivity()).getLong();
			String w_id = LocalDateManager.getUserID(getActivity());
			String type = "1";
			LoadDialog.start(getActivity());
			OkHttpClientManager
					.postAsyn(
							"http://server.example:8080/xc/api/mobileWorkerOrderList.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(getActivity(), "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									// The list is cleared and the empty adapter attached before
									// the flag is checked, so old rows disappear even when the
									// server reports no results or an error.
									list = new ArrayList<Map<String, Object>>();
									lv_zhengzai.setAdapter(new MyAdapter());
									Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager manager = new ResultManager(
											response);
									int flag = manager.getFlag();
									switch (flag) {
									case 1:
										Gson gson = new Gson();
										// The payload is parsed as a generic map. The list under
										// "list" is made of Gson maps whose numbers are Doubles,
										// which is what MyAdapter's casts expect.
										map = gson
												.fromJson(
														manager.getData(),
														new TypeToken<Map<String, Object>>() {
														}.getType());
										 list = map.get("list");
									    lv_zhengzai.setAdapter(new MyAdapter());
										break;
									case 0:
										Mytoast.show(getActivity(), "查询无结果");
										break;
									case -2:
										Mytoast.show(getActivity(), "查询错误");
										break;
									case -1:
										Mytoast.show(getActivity(), "网络不给力");
										break;
									default:
										break;
									}

								}
							},
							new OkHttpClientManager.Param("c_lat", c_lat),
							new OkHttpClientManager.Param("c_long", c_long),
							new OkHttpClientManager.Param("w_id", w_id), new OkHttpClientManager.Param("type", type));
		}
	}
	//开始洗车
		void startwash(String o_id) {
			// Marks order o_id as started. On success it reruns init, so the row's icon switches
			// once the server reports the new o_state.
			if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
				Mytoast.show(getActivity(), "无网络连接");
			} else {
				LoadDialog.start(getActivity());
				OkHttpClientManager
						.postAsyn(
								"http://server.example:8080/xc/api/WokerorderStart.shtml",
								new OkHttpClientManager.ResultCallback<String>() {
									@Override
									public void onError(Request request, Exception e) {
										LoadDialog.stop();
										L.e(e.toString());
										Mytoast.show(getActivity(), "网络不给力");
									}

									@Override
									public void onResponse(String response) {
										LoadDialog.stop();
										L.i(response.toString());
										ResultManager manager = new ResultManager(
												response);
										int flag = manager.getFlag();
										switch (flag) {
										case 1:
											Mytoast.show(getActivity(), "接单成功");	
											// Reloads both the state and the order list, not just
											// the single row.
											init();
											break;
										case 0:
											Mytoast.show(getActivity(), "查询无结果");
											break;
										case -2:
											Mytoast.show(getActivity(), "查询错误");
											break;
										case -1:
											Mytoast.show(getActivity(), "网络不给力");
											break;
										default:
											break;
										}

									}
								},
								new OkHttpClientManager.Param("o_id", o_id));
			}
		}
	//接单休息切换
	void changestate() {
		// Makes two requests: the first posts w_state and sets tv_status from the state the server
		// echoes back. Only the follow-up info request sets state_i and tv_title. If that second
		// request fails, state_i keeps its old value, and the next tap sends the same w_state
		// again.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(), "无网络连接");
		} else {
			String w_id = LocalDateManager.getUserID(getActivity());
			LoadDialog.start(getActivity());
			OkHttpClientManager
					.postAsyn(
							"http://server.example:8080/xc/api/WorkerState.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(getActivity(), "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
									Map<String, Object> map1 = new HashMap<String, Object>();
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager manager = new ResultManager(
											response);
									int flag = manager.getFlag();
									switch (flag) {
									case 1:
										Gson gson = new Gson();
										map = gson
												.fromJson(
														manager.getData(),
														new TypeToken<Map<String, Object>>() {
														}.getType());
										// The "info" object is read as a map. A response without
										// it makes map1 null, and the next line would fail.
										map1 = (Map<String, Object>) map
												.get("info");
										double s_te = (Double) map1
												.get("w_state");
										// The server's number comes through Gson as a Double. For
										// example, 1.0 narrows to 1, which selects the "rest"
										// label.
										int state = (int) s_te;
										if (state == 0) {
											tv_status.setText("我要接单");
										} else if (state == 1) {
											tv_status.setText("我要休息");
							
										}
										
										//重新获取个人信息以刷新状态
										OkHttpClientManager
										.postAsyn(
												"http://server.example:8080/xc/api/mobileWorkerInfo.shtml",
												new OkHttpClientManager.ResultCallback<String>() {
													@Override
													public void onError(Request request, Exception e) {
														// The loading dialog was already stopped when the
														// first response arrived, so this is a repeat stop
														// on the error path.
														LoadDialog.stop();
														L.e(e.toString());
														Mytoast.show(getActivity(), "网络不给力");
													}

													@Override
													public void onResponse(String response) {
														Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
														Map<String, Object> map1 = new HashMap<String, Object>();
														LoadDialog.stop();
														L.i(response.toString());
														ResultManager manager = new ResultManager(
																response);
														int flag = manager.getFlag();
														switch (flag) {
														case 1:
															Gson gson = new Gson();
															map = gson
																	.fromJson(
																			manager.getData(),
																			new TypeToken<Map<String, Object>>() {
																			}.getType());
															map1 = (Map<String, Object>) map
																	.get("info");
															double state_dou = (Double) map1.get("w_state");
															// This is the value the next onClick reads to choose
															// which state to request.
															state_i = (int) state_dou;
														if(state_i==0){
															//正在休息
															 tv_status.setText("我要接单");
															 tv_title.setText("正在休息");
														}
														else if(state_i==1){
															//正在接单
															 tv_status.setText("我要休息");
															 tv_title.setText("正在接单");
														}
														else{
					
														  // Any w_state other than 0 or 1 shows an error label
														  // and leaves tv_title as it was.
														  tv_status.setText("状态错误");
														}
										
															break;
														case -2:
															Mytoast.show(getActivity(), "更改失败");
															break;
														case -1:
															Mytoast.show(getActivity(), "网络不给力");
															break;
														default:
															break;
														}

													}
												},
												new OkHttpClientManager.Param("w_id", w_id));
										
								
										break;
									case 0:
										Mytoast.show(getActivity(), "更改失败");
										break;
									case -2:
										Mytoast.show(getActivity(), "更改失败");
										break;
									case -1:
										Mytoast.show(getActivity(), "网络不给力");
										break;
									default:
										break;
									}

								}
							},
							new OkHttpClientManager.Param("w_state", w_state),
							new OkHttpClientManager.Param("w_id", w_id));
		}
	}
	//获取个人信息
	void getpersonalinfo() {
		// Main loader, called by init. It fetches the worker info with the worker id, then the
		// orders near the current location reported by LBSManager. The location is read before the
		// first request, and the later request uses those values.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(), "无网络连接");
		} else {
			String w_id = LocalDateManager.getUserID(getActivity());
			String c_lat = new LBSManager(getActivity()).getLat();
			String c_long = new LBSManager(getActivity()).getLong();
			LoadDialog.start(getActivity());
			OkHttpClientManager
					.postAsyn(
							"http://server.example:8080/xc/api/mobileWorkerInfo.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(getActivity(), "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
									Map<String, Object> map1 = new HashMap<String, Object>();
									// The single loading dialog started above is stopped here. The
									// nested order request below does not start a new one.
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager manager = new ResultManager(
											response);
									int flag = manager.getFlag();
									switch (flag) {
									case 1:
										Gson gson = new Gson();
										map = gson
												.fromJson(
														manager.getData(),
														new TypeToken<Map<String, Object>>() {
														}.getType());
										map1 = (Map<String, Object>) map
												.get("info");
										double state_dou = (Double) map1.get("w_state");
										// Updated on every successful info response. onClick
										// depends on it to decide the toggle direction.
										state_i = (int) state_dou;
									if(state_i==0){
										//正在休息
										 tv_status.setText("我要接单");
										 tv_title.setText("正在休息");
									}
									else if(state_i==1){
										//正在接单
										 tv_status.setText("我要休息");
										 tv_title.setText("正在接单");
									}
									else{
										 // Unknown states leave tv_title unchanged and still go on
										 // to load the order list.
										 tv_status.setText("状态错误");
									}
									
									//获取正在洗车列表
									OkHttpClientManager
									.postAsyn(
											"http://server.example:8080/xc/api/mobileWorkerOrderList.shtml",
											new OkHttpClientManager.ResultCallback<String>() {
												@Override
												public void onError(Request request, Exception e) {
													LoadDialog.stop();
													L.e(e.toString());
													Mytoast.show(getActivity(), "网络不给力");
												}

												@Override
												public void onResponse(String response) {
													// As in getlist, the list is reset and rebound
													// before parsing, so a failed or empty answer leaves
													// an empty list on screen.
													list = new ArrayList<Map<String, Object>>();
													lv_zhengzai.setAdapter(new MyAdapter());
													Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
													LoadDialog.stop();
													L.i(response.toString());
													ResultManager manager = new ResultManager(
															response);
													int flag = manager.getFlag();
													switch (flag) {
													case 1:
														Gson gson = new Gson();
														map = gson
																.fromJson(
																		manager.getData(),
																		new TypeToken<Map<String, Object>>() {
																		}.getType());
														 list = map.get("list");
													    lv_zhengzai.setAdapter(new MyAdapter());
														break;
													case 0:
														// Flag 0 means the worker has no orders, which is
														// not treated as an error.
														Mytoast.show(getActivity(), "暂无订单");
														break;
													case -2:
														Mytoast.show(getActivity(), "查询错误");
														break;
													case -1:
														Mytoast.show(getActivity(), "网络不给力");
														break;
													default:
														break;
													}

												}
											},
											new OkHttpClientManager.Param("c_lat", c_lat),
											new OkHttpClientManager.Param("c_long", c_long),
											new OkHttpClientManager.Param("w_id", w_id), new OkHttpClientManager.Param("type", "1"));
									break;
									case -2:
										Mytoast.show(getActivity(), "更改失败");
										break;
									case -1:
										Mytoast.show(getActivity(), "网络不给力");
										break;
									default:
										break;
									}

								}
							},
							new OkHttpClientManager.Param("w_id", w_id));
		}
	}
	
	/**
	 * Reads the fragment's list field at call time. Each response attaches a new adapter, which
	 * makes the ListView rebind from scratch rather than relying on notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list is assigned before every setAdapter call, so it is non-null whenever this
			// adapter is attached.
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
			Holder holder;
			View view = convertView;
			// View-holder pattern: the child views are looked up only when a row is first
			// inflated, and recycled rows reuse the Holder kept in the view's tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_zhengzai, parent, false);
				holder = new Holder();
				holder.tv_wash = (TextView) view.findViewById(R.id.tv_wash);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_carcode = (TextView) view.findViewById(R.id.tv_carcode);
				holder.tv_address = (TextView) view
						.findViewById(R.id.tv_address);
				holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
				holder.start = (ImageView) view.findViewById(R.id.start);
				holder.im_icon = (CircleImageView) view.findViewById(R.id.im_icon);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			String m_photo;
			Map<String, Object> map = list.get(position);
			// Appending "" turns a missing photo into the text "null" instead of throwing.
			m_photo=map.get("m_photo")+"";
			// Backslashes in the stored path become slashes before the server prefix is added. For
			// example, img\a.jpg becomes img/a.jpg.
			m_photo = m_photo.replace("\\", "/");
			String path = "http://server.example:8080/xc/"+m_photo;
			imageLoader.displayImage(path,holder.im_icon);
			
			String tv_wash;
			tv_wash = (String) map.get("t_name");
			holder.tv_wash.setText(tv_wash);
			
			String tv_name;
			tv_name = (String) map.get("m_name");
		    holder.tv_name.setText(tv_name);

			String tv_carcode;
			tv_carcode = (String) map.get("m_carcode");
			holder.tv_carcode.setText(tv_carcode);
			
			String tv_address;
			tv_address = (String) map.get("o_address");
			holder.tv_address.setText(tv_address);
			
			double dis =  (Double) map.get("distance");
			// Math.round returns a long, but it is stored as a double, so 3.6 km shows as "4.0KM".
			double tv_distance=Math.round(dis); 
			holder.tv_distance.setText(tv_distance+ "KM");
		
			// o_state chooses the button: 0 shows the start icon, 1 shows the stop icon, and any
			// other value hides the button.
			double states = (Double) map.get("o_state");
			final int s =  (int) states;
	
			double oid = (Double) map.get("o_id");
			final int o =  (int) oid;
			
			// Final copies let each row's click listener keep its own order id and state,
			// independent of the shared order_id field.
			final String o_id = o+"";
			order_id = o_id;
			if (s == 0) {
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setImageResource(R.drawable.startwash);
			} else if (s == 1) {
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setImageResource(R.drawable.stopwash);
			} else {
				holder.start.setVisibility(View.GONE);
			}

			// Attached on every bind because recycled views would otherwise keep the previous
			// row's listener and order id.
			holder.start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A hidden button cannot be clicked, so the else branch is reached only for
					// o_state 1. It opens the photo screen with the order id to finish the wash.
					if (s == 0) {
						//开始洗车
						startwash(o_id);
					} else {
						//结束洗车
						Intent intent = new Intent();
					    intent.putExtra("o_id", o_id);
					    intent.setClass(getActivity(), Activity_TakePhoto.class);
					    startActivity(intent);
					}

				}
			});

			return view;
		}

		/**
		 * Caches the row's child views. One Holder is created per inflated row view.
		 */
		class Holder {
			public TextView tv_wash;
			public TextView tv_name;
			public TextView tv_carcode;
			public TextView tv_address;
			public TextView tv_distance;
			public ImageView start;
			public CircleImageView im_icon;
		}
	}
}
