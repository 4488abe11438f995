/*
 * Shows the details of one finished order fetched from the server by the "o_id" extra of the
 * launching intent. onCreate sets up the layout, binds the views, starts the request and then
 * wires the back button. getorderinfo checks connectivity, shows a loading dialog and posts the id
 * asynchronously. On a success flag, the callback parses the JSON with Gson and fills the text
 * rows, the order state icon and the avatar. It also loads six order photos into img1 to img6,
 * sets the rating star image and writes the review text.
 */
package com.eldaria.carwasher;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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

public class Activity_OrderDoneInfo extends Activity implements View.OnClickListener{
	private ImageView im_back,star;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3,img4,img5,img6;
	private TextView tv_name,tv_tel,tv_carcode,tv_carcolor,tv_time
	,tv_type,tv_address,tv_money,pinglun;	
	private TextView tv_code;
	private TextView time_done;
	private TextView time_check;
	private ImageView state;
	private ImageView imageView1;//头像
	private LinearLayout ll_title,line1,line2;
	private List<Map<String, Object>> list;
	/**
	 * Every imageLoader field holds the same ImageLoader returned by getInstance, so they differ
	 * only in which view and options each call passes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoader imageLoader1 = ImageLoader.getInstance();
	private ImageLoader imageLoader2 = ImageLoader.getInstance();
	private ImageLoader imageLoader3 = ImageLoader.getInstance();
	private ImageLoader imageLoader4 = ImageLoader.getInstance();
	private ImageLoader imageLoader5 = ImageLoader.getInstance();
	private ImageLoader imageLoader6 = ImageLoader.getInstance();

	private DisplayImageOptions options,options1,options2,options3,options4,
	options5,options6;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdoneinfo);
		this.getActionBar().hide();
		ll_title=(LinearLayout) findViewById(R.id.ll_title);
		// The value from MyWindowUtil.getTop becomes the title bar's top padding, so the title
		// content is shifted down by that many pixels.
		int top= MyWindowUtil.getTop(this);
		ll_title.setPadding(0, top, 0, 0);
		// findViews must run before init, because the response callback started by init writes
		// into these view fields.
		findViews();
		init();
		listeners();
		
	}

	void findViews(){
		im_back=(ImageView) findViewById(R.id.im_back);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		img1=(ImageView) findViewById(R.id.img1);
		img2=(ImageView) findViewById(R.id.img2);
		img3=(ImageView) findViewById(R.id.img3);
		img4=(ImageView) findViewById(R.id.img4);
		img5=(ImageView) findViewById(R.id.img5);
		img6=(ImageView) findViewById(R.id.img6);
		star=(ImageView) findViewById(R.id.star);
		tv_name=(TextView) findViewById(R.id.tv_name);
		state=(ImageView) findViewById(R.id.state);
		tv_carcode=(TextView) findViewById(R.id.tv_carcode);
		tv_carcolor=(TextView) findViewById(R.id.tv_carcolor);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_tel=(TextView) findViewById(R.id.tv_tel);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_code=(TextView) findViewById(R.id.tv_code);
		time_done=(TextView) findViewById(R.id.time_done);
		time_check=(TextView) findViewById(R.id.time_check);
		pinglun=(TextView) findViewById(R.id.pinglun);
		line1=(LinearLayout) findViewById(R.id.line1);
		line2=(LinearLayout) findViewById(R.id.line2);
	}
	
	void init(){
		getorderinfo();
	}
	
	void listeners(){
		im_back.setOnClickListener(this);
	}
	
	
	class MyAdapter extends BaseAdapter{
		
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
			View view=convertView;
			return view;
		}
		class Holder{
			
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; it closes this screen and returns to the previous
		// activity.
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	void getorderinfo() {
		  
		// Without a network this only shows a toast. No request is sent and the views keep their
		// layout defaults.
		if (!NetWorkStatus
				.isNetworkAvailable(Activity_OrderDoneInfo.this)) {
			Mytoast.show(Activity_OrderDoneInfo.this,
					"无网络连接");
			
		} else {
			// getStringExtra returns null when the extra is absent, and that value is sent
			// unchanged as the o_id parameter.
			String o_id= getIntent().getStringExtra("o_id");
			// The dialog is opened before the request, and both onError and onResponse stop it as
			// their first step.
			LoadDialog.start(Activity_OrderDoneInfo.this);
			String url = "http://carwash.example:8080/xc/api/mobileServiceOrderInfo.shtml";
			OkHttpClientManager.postAsyn(url,
					new OkHttpClientManager.ResultCallback<String>() {
						
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_OrderDoneInfo.this,
									"网络不给力");
						}
						 
						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response);
							  
							// Flags -1 and 0 only show a toast, and 1 fills the screen. Any other
							// flag falls to default and leaves the views untouched.
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(Activity_OrderDoneInfo.this,
										"网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_OrderDoneInfo.this,
										"暂无记录");
								break;
							case 1:
								// Gson parses into untyped maps, so every JSON number becomes a
								// Double and the nested "map" object becomes another Map. That is
								// why o_state and e_level are read as Double.
								Gson gson = new Gson();
								Map<String , Object> maplist=gson.fromJson(manager.getData(),
										new TypeToken<Map<String, Object>>() {
								}.getType());
								 
                        Map<String , Object> map2=(Map<String, Object>) maplist.get("map");
                        
                        // Each toString call requires the key to be present and non-null in the
                        // nested map; otherwise a NullPointerException ends the callback here.
                        tv_carcode.setText("车牌号: "+map2.get("o_carcode").toString());
                        tv_code.setText("订单编号: "+map2.get("o_code").toString());
                        tv_name.setText(map2.get("m_name").toString());
                        tv_tel.setText(map2.get("m_phone").toString());
                        tv_time.setText("订单时间: "+map2.get("o_time_str").toString());
                        tv_type.setText("洗车方式: "+map2.get("t_name").toString());
                        tv_address.setText("洗车地址: "+map2.get("o_address").toString());
                        tv_money.setText("洗车金额: "+map2.get("o_price").toString()+"元");
                        tv_carcolor.setText("车身颜色: "+map2.get("o_carcolor").toString());
                        
                        // Concatenating with an empty string turns a missing or JSON-null value
                        // into the text "null". That case is caught by the equals("null") branch,
                        // while an empty string is caught by isEmpty. Both leave only the label.
                        String f_time=""+map2.get("f_time_str");
                        
                        if (TextUtils.isEmpty(f_time)) {
                        	
                        	 time_done.setText("完成时间: ");
						}else if (f_time.equals("null")) {
							 time_done.setText("完成时间: ");
						}else {
							time_done.setText("完成时间: "+map2.get("f_time_str"));
						}
                        
                 
                        
                        String m_photo1;
                        m_photo1= map2.get("f_pic1")+"";
                        // Backslashes in the stored relative path become forward slashes before it
                        // is appended to the server base path. For example, "upload\a.jpg" becomes
                        // ".../xc/upload/a.jpg".
                        m_photo1 = m_photo1.replace("\\", "/");
                        String path1 = "http://carwash.example:8080/xc/"+m_photo1;
						// f_pic1 to f_pic3 fill img1 to img3, and e_pic1 to e_pic3 further down
						// fill img4 to img6.
						imageLoader1.displayImage(path1, img1, options1);
                        
						String m_photo2;
						m_photo2= map2.get("f_pic2")+"";
						m_photo2 = m_photo2.replace("\\", "/");
                        String path2 = "http://carwash.example:8080/xc/"+m_photo2;
						imageLoader2.displayImage(path2, img2, options2);
						
						
						String m_photo3;
						m_photo3= map2.get("f_pic3")+"";
						m_photo3 = m_photo3.replace("\\", "/");
                        String path3 = "http://carwash.example:8080/xc/"+m_photo3;
						imageLoader3.displayImage(path3, img3, options3);
						
						
						
						String m_photo;
						m_photo= map2.get("m_photo")+"";
						m_photo = m_photo.replace("\\", "/");
                        String path = "http://carwash.example:8080/xc/"+m_photo;
						// m_photo is the avatar shown in imageView1, built the same way as the
						// order photos.
						imageLoader.displayImage(path, imageView1, options);
						
						// The state is a Double and is truncated to an int. -1, 1 and 2 select
						// three different drawables, and any other value keeps the image from the
						// layout.
						double os= (Double) map2.get("o_state");
						int ostate = (int) os;
						if (ostate==-1) {
							state.setImageResource(R.drawable.cancleorder);
						}else if (ostate==1) {
							state.setImageResource(R.drawable.noworder);
						}else if (ostate==2) {
							state.setImageResource(R.drawable.doneorder);
						}
						
						
						
						 String date_time=""+map2.get("e_date_str");
                        
                        if (TextUtils.isEmpty(date_time)) {
                        	
                        	 time_check.setText("确认时间: ");
						}else if (date_time.equals("null")) {
							 time_check.setText("确认时间: ");
						}else {
							time_check.setText("确认时间: "+map2.get("e_date_str"));
						}
                        
						String m_photo4;
						m_photo4= map2.get("e_pic1")+"";
						m_photo4 = m_photo4.replace("\\", "/");
                        String path4 = "http://carwash.example:8080/xc/"+m_photo4;
						imageLoader4.displayImage(path4, img4, options4);
						
						String m_photo5;
						m_photo5= map2.get("e_pic2")+"";
						m_photo5 = m_photo5.replace("\\", "/");
                        String path5 = "http://carwash.example:8080/xc/"+m_photo5;
						imageLoader5.displayImage(path5, img5, options5);
						
						String m_photo6;
						m_photo6= map2.get("e_pic3")+"";
						m_photo6 = m_photo6.replace("\\", "/");
                        String path6 = "http://carwash.example:8080/xc/"+m_photo6;
						imageLoader6.displayImage(path6, img6, options6);
			
						//评价
						if (map2.get("e_level") instanceof Double) {
							double score = (Double) map2.get("e_level");
							if (score==5) {
								star.setImageResource(R.drawable.star5);
							}else if (score==4.5) {
								star.setImageResource(R.drawable.star45);
							}else if (score==4) {
								star.setImageResource(R.drawable.star4);
							}else if (score==3.5) {
								star.setImageResource(R.drawable.star35);
							}else if (score==3) {
								star.setImageResource(R.drawable.star3);
							}else if (score==2.5) {
								star.setImageResource(R.drawable.star25);
							}else if (score==2) {
								star.setImageResource(R.drawable.star2);
							}else if (score==1.5) {
								star.setImageResource(R.drawable.star15);
							}else if (score==1) {
								star.setImageResource(R.drawable.star1);
							}else if (score==0.5) {
								star.setImageResource(R.drawable.star05);
							}
							
						}else {
							star.setVisibility(View.GONE);
						}
						
						
						//评价内容
						String e_content=map2.get("e_content") == null ? "" : ""+map2.get("e_content");
						
						
						// String.split drops trailing empty pieces. For example, "a,b," gives two
						// elements, not three.
						String[] spStr = e_content.split(","); 
						
						String ret1="";
						String ret2="";
						String ret3="";

					// Each read is wrapped on its own, so a review with fewer than three
					// comma-separated pieces leaves the missing ones as empty strings instead of
					// failing.
					try {
						ret1 = spStr[0];
					} catch (Exception e) {
					}
						
					try {
						ret2 = spStr[1];
					} catch (Exception e) {
					}

					try {
						ret3 = spStr[2];
					} catch (Exception e) {
					}

						
						
						// Only the first three pieces are kept, joined by single spaces. For
						// example, "clean,fast" becomes "clean fast " and "a,b,c,d" becomes "a b
						// c".
						e_content=ret1+" "+ret2+" "+ret3;
						pinglun.setText("用户评价: "+e_content);
						break;
					default:
						break;
					}
				}
			}
			
,new OkHttpClientManager.Param("o_id",o_id));
	}
	}
	
}
