/*
 * Screen where the logged-in worker edits their display name and avatar. onCreate binds the views,
 * and init fills them from the user info cached by LocalDateManager. Tapping the avatar opens a
 * full-screen popup to take or pick a photo. The result goes through onActivityResult into
 * Photoget.toPhotoZoom, which later sends a message to handler, and handler stores the new local
 * file in path. Confirming posts the name, id and old photo path to the worker-update API, adding
 * the new file only when path is non-empty. On flag 1 the reply data replaces the cached
 * "userinfo" and init runs again so the screen shows the refreshed values.
 */
package com.eldaria.carwasher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.views.CircleImageView;
import com.eldaria.utils.views.LoadDialog;
import com.eldaria.utils.views.Photoget;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Personal_Update extends Activity implements View.OnClickListener{
	
	private ImageView im_back;//返回
	private CircleImageView im_icon;//头像
	private EditText ed_tel;//姓名
	private LinearLayout ll_1,ll_title;
	private Button btn_exit;//确定
	private List<Map<String, Object>> list;
	private String m_id;//用户id
	/**
	 * Local file of the newly cropped avatar. It stays empty until handler gets what == 0, and
	 * whether it is empty decides if updateinfo uploads a file.
	 */
	private String path = "";
	/**
	 * Set in init from LocalDateManager.getIconPath only when the cached "info" map has entries.
	 * Both request branches send it as w_photo_old.
	 */
	private String w_photo_old = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public static Activity personal_info;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_update);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// The action bar is hidden, and the custom title bar takes its top padding from
		// MyWindowUtil.getTop.
		int wh = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, wh, 0, 0);
		findViews();
		init();
		listeners();
		
		//图片载入配置
		options = ImageLoaderManager.setImageLoder(imageLoader, Activity_Personal_Update.this, R.drawable.noimage1);
	}
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		im_icon = (CircleImageView) findViewById(R.id.im_icon);
		ed_tel= (EditText) findViewById(R.id.ed_tel);
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}
	/**
	 * Parses the cached user JSON with Gson into a map and reads its nested "info" map. The avatar
	 * fields load only when that map has entries, but m_id and the name field are always
	 * refreshed. After a successful update this runs again and reads the cache that onResponse has
	 * just overwritten.
	 */
	void init(){
		Map<String, Object> userinfomap = new HashMap<String, Object>();
		Map<String, Object> userinfomap1 = new HashMap<String, Object>();
		String userinfostring = LocalDateManager.getUserInfo(this);
		Gson gson = new Gson();
		try {
			userinfomap = gson.fromJson(userinfostring, new TypeToken<Map<String, Object>>(){}.getType());
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
		try {
			userinfomap1 = (Map<String, Object>) userinfomap.get("info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The old icon path and network icon are loaded only if "info" has at least one entry.
		if (userinfomap1.size() > 0) {
			
			String picPathOld = LocalDateManager.getIconPath(this);
			w_photo_old = picPathOld;
			String w_iphoto = LocalDateManager.getIconNetPath(this);
			// A null icon URL, or one of length 0 or 1, is skipped, so im_icon keeps whatever it
			// already shows.
			if(w_iphoto != null && w_iphoto.length() >1)
				imageLoader.displayImage(w_iphoto, im_icon,options);
		}
		
		m_id = LocalDateManager.getUserID(this);
		
		String wname = LocalDateManager.getUserName(this);
		ed_tel.setText(wname);
	}
	void listeners(){
		im_back.setOnClickListener(this);
		im_icon.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.im_icon:
			//选择照片
			PopupWindow pop=new PopupWindow(Activity_Personal_Update.this);
			View view = getLayoutInflater().inflate(R.layout.my_pop, null);
			final Button btn_tack_photo = (Button) view.findViewById(R.id.btn_tack_photos);
			final Button btn_select_photo = (Button) view.findViewById(R.id.btn_select_photos);
			
			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle2);
			btn_tack_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拍照
					Photoget.takephoto(Activity_Personal_Update.this);
					pop.dismiss();
				}
			});
			btn_select_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选择照片
					Photoget.getphoto(Activity_Personal_Update.this);
					pop.dismiss();
				}
			});
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			// Focusable and outside-touchable, so a tap outside or the back key closes it.
			// showAtLocation uses im_icon only to reach the window and pins the content to the
			// bottom.
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT); 
			pop.setContentView(view);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);
			pop.setBackgroundDrawable(new ColorDrawable(0x88000000));//设置弹出后背景颜色
			pop.showAtLocation(im_icon, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_exit:
			updateinfo();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded with its requestCode and data, whatever resultCode is.
		// Photoget.toPhotoZoom decides what to do and reports back through handler.
		Photoget.toPhotoZoom(requestCode, data, Activity_Personal_Update.this,handler);
	}
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				String path = LocalDateManager.getIconPath(Activity_Personal_Update.this);
				File f = new File(path);
				imageLoader.displayImage("file://" + f.getAbsolutePath(), im_icon);
				Activity_Personal_Update.this.path = path;
			}
		}
		
	};
	/**
	 * Sends the name from ed_tel along with w_id and w_photo_old. The loading dialog started here
	 * is stopped in onError, in onResponse, and in the IOException catch.
	 */
	void updateinfo(){//更新数据
		if(!NetWorkStatus.isNetworkAvailable(Activity_Personal_Update.this)){
			Mytoast.show(this, "无网络连接");
		}else {
			String w_id = LocalDateManager.getUserID(Activity_Personal_Update.this);
			String ed_tels = ed_tel.getText().toString();//姓名
			LoadDialog.start(this);
			
			// The two branches differ only in attaching the avatar file under key "w_photo". The
			// parameters and flag handling are the same in both.
			if (path.length() > 0) {//上传新头像
				File file = new File(path);
				File[] files = { file };
				String[] fileKeys = { "w_photo" };
				OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
				try {
					okHttpClientManager._postAsyn("http://carwash.example:8080/xc/api/mobileWorkerUpdate.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(Activity_Personal_Update.this, "网络不给力");
								}
								@Override
								public void onResponse(String response) {
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager rm = new ResultManager(
											response);
									// Flags -1 and 0 only show a toast. Flag 1 stores rm.getData()
									// under "userinfo" and reruns init. Any other flag just leaves
									// the dialog stopped.
									switch (rm.getFlag()) {
									case -1:
										Mytoast.show(Activity_Personal_Update.this, "网络不给力");
										break;
									case 0:
										Mytoast.show(Activity_Personal_Update.this, "暂无记录");
										break;
									case 1:
										Mytoast.show(Activity_Personal_Update.this, "修改成功");
									    SPUtils.put(Activity_Personal_Update.this, "userinfo", rm.getData());//更新缓存
										init();
										break;
									default:
										break;
									}
								}
							}, files, fileKeys,
							new OkHttpClientManager.Param("w_name", ed_tels),
							new OkHttpClientManager.Param("w_id", w_id),
							new OkHttpClientManager.Param("w_photo_old", w_photo_old));
				} catch (IOException e1) {
					// Covers an IOException thrown by _postAsyn itself, so the dialog started
					// above is stopped here too.
					e1.printStackTrace();
					LoadDialog.stop();
					Mytoast.show(Activity_Personal_Update.this, "网络不给力");
				}
			}else {
				// No new avatar was chosen, so the static postAsyn sends form parameters only.
				OkHttpClientManager.postAsyn("http://carwash.example:8080/xc/api/mobileWorkerUpdate.shtml",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request,
									Exception e) {
								LoadDialog.stop();
								L.e(e.toString());
								Mytoast.show(Activity_Personal_Update.this, "网络不给力");
							}
							@Override
							public void onResponse(String response) {
								LoadDialog.stop();
								L.i(response.toString());
								ResultManager rm = new ResultManager(
										response);
								switch (rm.getFlag()) {
								case -1:
									Mytoast.show(Activity_Personal_Update.this, "网络不给力");
									break;
								case 0:
									Mytoast.show(Activity_Personal_Update.this, "暂无记录");
									break;
								case 1:
									Mytoast.show(Activity_Personal_Update.this, "修改成功");
								    SPUtils.put(Activity_Personal_Update.this, "userinfo", rm.getData());//更新缓存
									init();
									break;
								default:
									break;
								}
							}
						}, new OkHttpClientManager.Param("w_name", ed_tels),
						new OkHttpClientManager.Param("w_id", w_id),
						new OkHttpClientManager.Param("w_photo_old", w_photo_old));
			}
		}
	}
	
	/**
	 * An adapter that reports 20 rows, returns null items with id 0, and hands back convertView
	 * unchanged from getView.
	 */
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
			return convertView;
		}
		class Holder{
			
		}
	}
}
