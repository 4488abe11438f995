/*
 * Screen where a worker takes up to three completion photos for an order and uploads them with the
 * o_id passed in the launching Intent. Each image slot opens a camera-only popup. Slot 2 opens
 * only after slot 1 has a photo, and slot 3 only after slot 2. The tapped slot sets type, and
 * onActivityResult uses it to send the Photoget.toPhotoZoom result to that slot's handler. The
 * handler shows the photo and records it in path1, path2 or path3. On confirm, one to three files
 * are posted under f_pic1 to f_pic3. On flag 1 StringUtil.fragment becomes 2, MainTabActivity
 * starts and this screen finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.eldaria.utils.views.Photoget;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Activity_TakePhoto extends Activity implements View.OnClickListener{
	
	private ImageView im_back;//返回
	private ImageView image1;//图片1
	private ImageView image2;//图片2
	private ImageView image3;//图片3
	private LinearLayout ll_1,ll_title;
	private Button btn_exit;//确定
	private List<Map<String, Object>> list;
	private String m_id;//用户id
	/**
	 * Holds "1", "2" or "3" for the slot tapped last and keeps it until the next tap. It is null
	 * before any tap, and then onActivityResult forwards nothing.
	 */
	private String type;
	/**
	 * An empty value means that slot has no photo yet. Slot gating, the upload check and the
	 * number of files sent all depend on these three paths.
	 */
	private String path1 = "";
	private String path2 = "";
	private String path3 = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public static Activity personal_info;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takephoto);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int wh = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, wh, 0, 0);
		findViews();
		init();
		listeners();
		
	}
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}
	void init(){
		
	}
	void listeners(){
		im_back.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_exit:
			uploadphotos();
			break;
		case R.id.image1:
			// type is set before the popup opens so the later camera result is sent to slot 1's
			// handler.
			type = "1";
			//选择照片
			PopupWindow pop=new PopupWindow(Activity_TakePhoto.this);
			View view = getLayoutInflater().inflate(R.layout.my_pop, null);
			final Button btn_tack_photo = (Button) view.findViewById(R.id.btn_tack_photos);
			final Button btn_select_photo = (Button) view.findViewById(R.id.btn_select_photos);
			// The gallery button is hidden, so photos for this screen come only from the camera.
			btn_select_photo.setVisibility(View.GONE);
			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle2);
			btn_tack_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拍照
					Photoget.takephoto(Activity_TakePhoto.this);
					pop.dismiss();
				}
			});
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT); 
			pop.setContentView(view);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);
			pop.setBackgroundDrawable(new ColorDrawable(0x88000000));//设置弹出后背景颜色
			pop.showAtLocation(image1, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.image2:
			// Slot 2 responds only after slot 1 holds a path. Until then a tap does nothing.
			if(path1 != ""){
				type = "2";
				//选择照片
				PopupWindow pop2=new PopupWindow(Activity_TakePhoto.this);
				View view2 = getLayoutInflater().inflate(R.layout.my_pop, null);
				final Button btn_tack_photo2 = (Button) view2.findViewById(R.id.btn_tack_photos);
				final Button btn_select_photo2 = (Button) view2.findViewById(R.id.btn_select_photos);
				btn_select_photo2.setVisibility(View.GONE);
				Button btn_cancle2 = (Button) view2.findViewById(R.id.btn_cancle2);
				btn_tack_photo2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍照
						Photoget.takephoto(Activity_TakePhoto.this);
						pop2.dismiss();
					}
				});
				btn_cancle2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop2.dismiss();
					}
				});
				pop2.setWidth(LayoutParams.MATCH_PARENT);
				pop2.setHeight(LayoutParams.MATCH_PARENT); 
				pop2.setContentView(view2);
				pop2.setFocusable(true);
				pop2.setOutsideTouchable(true);
				pop2.setAnimationStyle(-1);
				pop2.setBackgroundDrawable(new ColorDrawable(0x88000000));//设置弹出后背景颜色
				pop2.showAtLocation(image2, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.image3:
			// In the same way, slot 3 waits for slot 2's photo.
			if(path2 != ""){
				type = "3";
				//选择照片
				PopupWindow pop3=new PopupWindow(Activity_TakePhoto.this);
				View view3 = getLayoutInflater().inflate(R.layout.my_pop, null);
				final Button btn_tack_photo3 = (Button) view3.findViewById(R.id.btn_tack_photos);
				final Button btn_select_photo3 = (Button) view3.findViewById(R.id.btn_select_photos);
				btn_select_photo3.setVisibility(View.GONE);
				Button btn_cancle3 = (Button) view3.findViewById(R.id.btn_cancle2);
				btn_tack_photo3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍照
						Photoget.takephoto(Activity_TakePhoto.this);
						pop3.dismiss();
					}
				});
				btn_cancle3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop3.dismiss();
					}
				});
				pop3.setWidth(LayoutParams.MATCH_PARENT);
				pop3.setHeight(LayoutParams.MATCH_PARENT); 
				pop3.setContentView(view3);
				pop3.setFocusable(true);
				pop3.setOutsideTouchable(true);
				pop3.setAnimationStyle(-1);
				pop3.setBackgroundDrawable(new ColorDrawable(0x88000000));//设置弹出后背景颜色
				pop3.showAtLocation(image3, Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch passes its slot number and matching handler. For example, after tapping
		// image2 type is "2", so handler1 gets slot 2 and fills image2 and path2.
		if(type == "1"){
			Photoget.toPhotoZoom(requestCode, data, Activity_TakePhoto.this,handler,1);
		}else if (type == "2") {
			Photoget.toPhotoZoom(requestCode, data, Activity_TakePhoto.this,handler1,2);
		}else if (type == "3") {
			Photoget.toPhotoZoom(requestCode, data, Activity_TakePhoto.this,handler2,3);
		}
	}
	/**
	 * On what == 0 the cropped file path comes from the message's "path" extra. The photo is shown
	 * in image1 and stored in path1.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				String path = msg.getData().getString("path");
				
				File f = new File(path);
				imageLoader.displayImage("file://" + f.getAbsolutePath(), image1);
				Activity_TakePhoto.this.path1 = path;
			}
		}
		
	};
	/**
	 * Handles slot 2 the same way, filling image2 and path2.
	 */
	public Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				String path = msg.getData().getString("path");
				File f = new File(path);
				imageLoader.displayImage("file://" + f.getAbsolutePath(), image2);
				Activity_TakePhoto.this.path2 = path;
			}
		}
		
	};
	/**
	 * Handles slot 3 the same way, filling image3 and path3.
	 */
	public Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				String path = msg.getData().getString("path");
				File f = new File(path);
				imageLoader.displayImage("file://" + f.getAbsolutePath(), image3);
				Activity_TakePhoto.this.path3 = path;
			}
		}
		
	};
	/**
	 * Needs a network connection and at least path1. Otherwise it only shows a toast and sends
	 * nothing.
	 */
	void uploadphotos(){//上传完成照片
		if(!NetWorkStatus.isNetworkAvailable(Activity_TakePhoto.this)){
			Mytoast.show(this, "无网络连接");
		}else {
			if (path1 == "") {
				Mytoast.show(this, "请选择至少一张照片");
			}else {
				String o_id = getIntent().getStringExtra("o_id");
				LoadDialog.start(this);
				// File objects are made for all three paths, but only those placed in the arrays
				// below are sent.
				File file1 = new File(path1);
				File file2 = new File(path2);
				File file3 = new File(path3);
				File[] files; 
				String[] fileKeys ;
				// The file count follows the first empty path. For example, with path1 and path2
				// set and path3 empty, two files go out under f_pic1 and f_pic2.
				if (path2 == "") {
					files = new File[]{ file1 };
					fileKeys = new String[]{ "f_pic1" };
				}else if (path3 == "") {
					files = new File[]{ file1,file2 };
					fileKeys = new String[]{ "f_pic1","f_pic2" };
				}else {
					files = new File[]{ file1,file2,file3 };
					fileKeys = new String[]{ "f_pic1","f_pic2","f_pic3" };
				}
				OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
				try {
					okHttpClientManager._postAsyn("http://carwash.example:8080/xc/api/WorkerFinishedOrder.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(Activity_TakePhoto.this, "网络不给力");
								}
								@Override
								public void onResponse(String response) {
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager rm = new ResultManager(response);
									// Flags -2, -1 and 0 each show their own toast and keep the
									// user here. Flag 1 toasts, sets StringUtil.fragment, opens
									// MainTabActivity and finishes. Other flags only stop the
									// dialog.
									switch (rm.getFlag()) {
									case -2:
										Mytoast.show(Activity_TakePhoto.this, "异常");
										break;
									case -1:
										Mytoast.show(Activity_TakePhoto.this, "参数丢失");
										break;
									case 0:
										Mytoast.show(Activity_TakePhoto.this, "上传失败");
										break;
									case 1:
										Mytoast.show(Activity_TakePhoto.this, "上传成功");
										StringUtil.fragment = 2;
									    startActivity(new Intent(Activity_TakePhoto.this,MainTabActivity.class));
									    finish();
										break;
									default:
										break;
									}
								}
							}, files, fileKeys,new OkHttpClientManager.Param("o_id", o_id));
				} catch (IOException e1) {
					// Covers an IOException thrown by _postAsyn itself, stopping the dialog and
					// showing the network toast.
					e1.printStackTrace();
					LoadDialog.stop();
					Mytoast.show(Activity_TakePhoto.this, "网络不给力");
				}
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
