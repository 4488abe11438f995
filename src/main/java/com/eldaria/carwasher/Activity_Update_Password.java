/*
 * Lets a logged-in worker change their password. onCreate adds the activity to App's list, binds
 * the views and wires the click handlers. onClick copies the three fields into member fields and
 * validates them, then updatepassword posts the worker id with the old and new values to the
 * server. updatepassword overwrites two of those member fields in place, so it relies on onClick
 * refilling them right before each call. The flag in the server's reply decides whether the screen
 * closes or only shows a message.
 */
package com.eldaria.carwasher;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MD5Manager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

//修改密码 
public class Activity_Update_Password extends Activity implements View.OnClickListener {
	LinearLayout ll_bg;
	ImageView im_back;
	EditText et_register_password;
	EditText et_register_password2;
	EditText et_register_password3;
	Button btn_register;
	private String member_old_password; // 会员旧密码
	private String member_password; // 会员密码
	private String member_new_password;// 会员新密码
	/**
	 * Holds the confirmed new password, which updatepassword replaces with its encoded form before
	 * sending.
	 */
	private String member_final_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Added to the shared activities list that App holds.
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_update_password);
		findViews();
		init();
		listners();
	}

	void findViews() {
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		im_back = (ImageView) findViewById(R.id.im_back);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);
		et_register_password3 = (EditText) findViewById(R.id.et_register_password3);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	void init() {
		int top = MyWindowUtil.getTop(this);
		// The root layout's top padding comes from MyWindowUtil.getTop, so content starts below
		// that offset.
		ll_bg.setPadding(0, top, 0, 0);
	}

	void listners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_register:
			member_old_password = et_register_password.getText().toString()
					.trim();
			member_password = et_register_password2.getText().toString().trim();
			member_new_password = et_register_password3.getText().toString()
					.trim();

			// The fields are checked in order: empty first, then fewer than six characters after
			// trimming. The first failed check shows a toast and stops, so a four-character old
			// password never reaches the match check.
			if (member_old_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
				return;
			}
			if (member_old_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
				return;
			}
			if (member_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
				return;
			}
			if (member_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
				return;
			}
			if (member_new_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
				return;
			}
			if (member_new_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
				return;
			}
			// The second and third fields must match exactly before the new value is handed on.
			if (!member_password.equals(member_new_password)) {
				Mytoast.show(Activity_Update_Password.this, "两次密码输入不正确，请确认");
				return;
			}
			member_final_password = member_new_password;
			updatepassword();

			break;

		default:
			break;
		}

	}

	void updatepassword() {
		// With no network, only a toast is shown and nothing is encoded, so a retry re-reads the
		// raw inputs.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			// 访问服务器
			String w_id = LocalDateManager.getUserID(this);
			// Both passwords are replaced in place by the output of MD5Manager.getMd5Code. Because
			// onClick re-reads the fields before each call, a second attempt never encodes an
			// already encoded value.
			member_final_password = MD5Manager
					.getMd5Code(member_final_password);
			member_old_password = MD5Manager.getMd5Code(member_old_password);
			// The loading dialog is stopped in both the error and the response callback.
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://server.example:8080/xc/api/WorkerPassword.shtml",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_Update_Password.this,
									"网络不给力");
						}

						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							// 1 原密码正确，修改成功
							// 0 修改失败
							// -1 参数丢失
							// -3 原密码有误
							ResultManager mManager = new ResultManager(response);
							// Flag 1 shows a success toast and closes the screen. Flags 0, -1 and
							// -3 each show their own toast and leave the screen open. Any other
							// flag produces no visible result.
							switch (mManager.getFlag()) {
							case 1:
								Mytoast.show(Activity_Update_Password.this,
										"修改成功");
								finish();
								break;

							case 0:
								Mytoast.show(Activity_Update_Password.this,
										"修改失败");
								break;
							case -1:
								Mytoast.show(Activity_Update_Password.this,
										"参数丢失");
								break;
							case -3:
								Mytoast.show(Activity_Update_Password.this,
										"原密码有误");
								break;
							}

						}
					}, new OkHttpClientManager.Param("w_id", w_id), new OkHttpClientManager.Param("w_password",
							member_final_password), new OkHttpClientManager.Param("w_password_old",
							member_old_password));
		}
	}
}
