/*
 * Shows the basic details of one order identified by the "o_id" extra of the launching intent.
 * onCreate sets up the layout, binds the views, starts an asynchronous request through
 * getorderinfo, wires the back button and then builds the avatar display options. A success
 * response is parsed with Gson into nested maps, which fill the text rows, the state icon and the
 * avatar. Unlike the finished-order screen, it loads no order photos, rating or review.
 */
package com.eldaria.carwasher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.List;
import java.util.Map;

public class Activity_OrderInfo extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private TextView tv_name, tv_tel, tv_carcode, tv_carcolor, tv_time, tv_type,
			tv_address, tv_money;
	private TextView tv_code;
	private ImageView state;
	private ImageView imageView1;// 头像
	private LinearLayout ll_title;
	private List<Map<String, Object>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		this.getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// The value from MyWindowUtil.getTop becomes the title bar's top padding.
		int top = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, top, 0, 0);
		// findViews must come before init, because the response callback writes into these view
		// fields.
		findViews();
		init();
		listeners();
		// The options are built only after init has already issued the request. The response
		// callback reads this field when it loads the avatar, with the noimage1 drawable handed to
		// ImageLoaderManager.
		options = ImageLoaderManager.setImageLoder(imageLoader, this,
				R.drawable.noimage1);
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		state = (ImageView) findViewById(R.id.state);
		tv_carcode = (TextView) findViewById(R.id.tv_carcode);
		tv_carcolor = (TextView) findViewById(R.id.tv_carcolor);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_code = (TextView) findViewById(R.id.tv_code);
	}

	void init() {
		getorderinfo();
	}

	void listeners() {
		im_back.setOnClickListener(this);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 20;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			return view;
		}

		class Holder {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		default:
			break;
		}
	}

	void getorderinfo() {

		// Without a network this only shows a toast and sends nothing.
		if (!NetWorkStatus.isNetworkAvailable(Activity_OrderInfo.this)) {
			Mytoast.show(Activity_OrderInfo.this, "无网络连接");

		} else {
			String o_id = getIntent().getStringExtra("o_id");
			// The loading dialog opened here is stopped first in both onError and onResponse.
			LoadDialog.start(Activity_OrderInfo.this);
			String url = "http://carwash.example:8080/xc/api/mobileServiceOrderInfo.shtml";
			OkHttpClientManager.postAsyn(url,
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_OrderInfo.this, "网络不给力");
						}

						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response);

							// Flags -1 and 0 produce a toast only, and 1 fills the screen. Other
							// values change nothing.
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(Activity_OrderInfo.this, "网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_OrderInfo.this, "暂无记录");
								break;
							case 1:
								// Gson maps untyped JSON numbers to Double and nested objects to
								// Map, which the casts on "map" and "o_state" rely on.
								Gson gson = new Gson();
								Map<String, Object> maplist = gson.fromJson(
										manager.getData(),
										new TypeToken<Map<String, Object>>() {
										}.getType());

								Map<String, Object> map2 = (Map<String, Object>) maplist
										.get("map");

								// The toString calls require each of these keys to hold a non-null
								// value; a missing one throws and the remaining views stay
								// unfilled.
								tv_carcode.setText("车牌号: "
										+ map2.get("o_carcode").toString());
								tv_code.setText("订单编号: "
										+ map2.get("o_code").toString());
								tv_name.setText(map2.get("m_name").toString());
								tv_tel.setText(map2.get("m_phone").toString());
								tv_time.setText("订单时间: "
										+ map2.get("o_time_str").toString());
								tv_type.setText("洗车方式: "
										+ map2.get("t_name").toString());
								tv_address.setText("洗车地址: "
										+ map2.get("o_address").toString());
								tv_money.setText("洗车金额: "
										+ map2.get("o_price").toString() + "元");
								tv_carcolor.setText("车身颜色: "
										+ map2.get("o_carcolor").toString());

								// The state is truncated to an int. -1, 1 and 2 each select a
								// drawable, and any other value keeps the layout's image.
								double os = (Double) map2.get("o_state");
								int ostate = (int) os;
								if (ostate == -1) {
									state.setImageResource(R.drawable.cancleorder);
								} else if (ostate == 1) {
									state.setImageResource(R.drawable.noworder);
								} else if (ostate == 2) {
									state.setImageResource(R.drawable.doneorder);
								}

								String m_photo;
								m_photo = map2
										.get("m_photo") + "";
								// Backslashes in the stored path become forward slashes, so
								// "img\p.png" is requested as ".../xc/img/p.png".
								m_photo = m_photo.replace("\\", "/");
								String path = "http://carwash.example:8080/xc/"
										+ m_photo;
								imageLoader.displayImage(path, imageView1,
										options);

								break;
							default:
								break;
							}
						}
					}

					, new OkHttpClientManager.Param("o_id", o_id));
		}
	}

}
