/*
 * Validates a phone number and password typed by a worker, then posts them with the device's
 * coordinates to the worker login endpoint. onCreate registers the activity in the application's
 * activity list, hides the action bar and runs findViews, init and listeners in that order.
 * onClick stores the trimmed inputs in fields that Login and its callback later read. On a success
 * flag the login name and returned data are stored through SPUtils and MainTabActivity replaces
 * this screen.
 */
package com.eldaria.carwasher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaria.carwasher.lbs.LBSManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MD5Manager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

public class Activity_Login extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_mobile, ed_passwords;
	private Button btn_login;
	private LinearLayout ll_bg;
	/**
	 * Filled by onClick from the trimmed text fields; Login overwrites member_password with its
	 * MD5 digest before sending.
	 */
	private String member_login, member_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_login);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		// Shifts the whole layout down by the top inset that MyWindowUtil.getTop reports.
		int top = MyWindowUtil.getTop(this);
		ll_bg.setPadding(0, top, 0, 0);
		// listeners dereferences the views found here, so calling it first would throw a
		// NullPointerException.
		findViews();
		init();
		listeners();
	}

	/**
	 * 查找id
	 */
	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_passwords = (EditText) findViewById(R.id.ed_passwords);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	/**
	 * 初始化
	 */
	void init() {

	}

	/**
	 * 监听
	 */
	void listeners() {
		im_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_login:
			member_login = ed_mobile.getText().toString().trim();
			member_password = ed_passwords.getText().toString().trim();
			// Input of only spaces trims to length 0 and is treated as empty.
			if (member_login.length() < 1) {
				Mytoast.show(this, "请输入手机号");
				return;
			}
			// Both checks must pass, and the empty branch lets only that case continue; a 10-digit
			// entry fails on length whatever isMobile says.
			if (member_login.length() >= 11 && StringUtil.isMobile(member_login)) {
				
			}else{
				Mytoast.show(this, "请输入正确的手机号");
				return;
			}
			if (member_password.length() < 1) {
				Mytoast.show(this, "请输入密码");
				return;
			}
			// Exactly 6 characters passes; "12345" is rejected.
			if (member_password.length() < 6) {
				Mytoast.show(this, "密码不得少于6位");
				return;
			}
			Login();
			break;

		default:
			break;
		}
	}

	void Login() {
		// With no network only a toast is shown and nothing is sent.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			// Each tap re-reads the plain password in onClick, so a retry is hashed once, not
			// twice.
			member_password = MD5Manager.getMd5Code(member_password);
			String w_lat = new LBSManager(this).getLat();
			String w_long = new LBSManager(this).getLong();
			// The dialog is stopped first in both onError and onResponse, so it closes on every
			// outcome.
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://server.example:8080/xc/api/workerLogin.shtml", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_Login.this, "网络不给力");
				}

				@Override
				public void onResponse(String response) {
					LoadDialog.stop();
					L.i(response.toString());
					ResultManager manager = new ResultManager(response);
					// Flag 1 means success, 0 a wrong password, -2 an unknown account and -1 a
					// network failure; any other flag is ignored silently.
					switch (manager.getFlag()) {
					case -1:
						Mytoast.show(Activity_Login.this, "网络不给力");
						break;
					case 1:
						Mytoast.show(Activity_Login.this, "登陆成功");
						// Finishing after starting MainTabActivity keeps Back from returning to
						// the login form.
						SPUtils.put(Activity_Login.this, "remembered_login_name", member_login);
						SPUtils.put(Activity_Login.this, "userinfo", manager.getData());
						startActivity(new Intent(Activity_Login.this, MainTabActivity.class));
						finish();
						break;
					case 0:
						Mytoast.show(Activity_Login.this, "对不起密码错误");
						break;
					case -2:
						Mytoast.show(Activity_Login.this, "该帐号不存在,请注册后登录");
						break;

					default:
						break;
					}
				}
			}, new OkHttpClientManager.Param("w_login", member_login), new OkHttpClientManager.Param("w_password", member_password), new OkHttpClientManager.Param("w_long", w_long), new OkHttpClientManager.Param("w_lat", w_lat));
		}
	}
}
