/*
 * Shows a three-tab bottom navigation built on FragmentTabHost, where each tab pairs the fragment
 * class, icon and label at the same array index. onCreate registers the activity with the App's
 * activity list, then calls findViews before init, because init uses the tab host that findViews
 * looks up. The tab host and this activity are held statically, so other code can switch tabs or
 * hide and show the tab bar through the static methods. onResume applies a one-shot tab request
 * from StringUtil.fragment, and the back key returns to the first tab or, from there, asks whether
 * to exit.
 */
package com.eldaria.carwasher;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eldaria.utils.StringUtil;

public class MainTabActivity extends FragmentActivity {
	// 定义FragmentTabHost对象
	private static FragmentTabHost mTabHost;

	/**
	 * The tab titles also serve as tab tags, so toFragement and onResume select tabs by these
	 * strings.
	 */
	public static final String Tab1 = "正在接单";
	public static final String Tab2 = "我的订单";
	public static final String Tab3 = "个人中心";
	// 定义数组来存放Fragment界面
	private Class<?> fragmentArray[] = { FragmentPage1.class,
			FragmentPage2.class, FragmentPage3.class };

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.tab_zhengzai,
			R.drawable.tab_dan, R.drawable.tab_geren };
	// Tab选项卡的文字
	private String mTextviewArray[] = { Tab1, Tab2, Tab3 };

	public static Activity mainTabActivity;

	/**
	 * Holds the tag of the selected tab, written by the tab-change listener and read by onKeyDown;
	 * it starts as Tab1 because the first added tab is shown first.
	 */
	String Tag = Tab1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplication();
		// Registering here lets exitApplication close this activity along with the others in the
		// list.
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.main_tab_layout);
		findViews();
		init();
	}

	/**
	 * 初始化组件
	 */
	void findViews() {
		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setLongClickable(true);
	}

	/**
	 * 初始化数据
	 */

	void init() {
		mainTabActivity = this;
		// setup has to run before any addTab call; R.id.realtabcontent is the container that
		// receives the selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// The listener is set again on each loop pass, and only the last one stays attached.
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				public void onTabChanged(String tabId) {
					// 记录当前选中的Tab
					Tag = tabId;

					mTabHost.getTabWidget();
					if (Tab1.equals(Tag)) {
					} else if (Tab2.equals(Tag)) {

					} else if (Tab3.equals(Tag)) {

					}
				}
			});
			
		}
		mTabHost.getTabWidget().setDividerDrawable(R.color.black);

	}

	

	public static void toFragement(String tag) {

		mTabHost.setCurrentTabByTag(tag);

	}
	public static void TabWidgetHide(){
		mTabHost.getTabWidget().setVisibility(View.GONE);
	}
	public static void TabWidgetShow(){
		mTabHost.getTabWidget().setVisibility(View.VISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// A value of 1 to 3 selects that tab and resets the field to 0, so the same switch is
			// not repeated on the next resume; for example, 2 selects Tab2. Any other value leaves
			// the current tab unchanged.
			switch (StringUtil.fragment) {
			case 1:
				mTabHost.setCurrentTabByTag(Tab1);
				StringUtil.fragment = 0;
				break;
			case 2:
				mTabHost.setCurrentTabByTag(Tab2);
				StringUtil.fragment = 0;
				break;
			case 3:
				mTabHost.setCurrentTabByTag(Tab3);
				StringUtil.fragment = 0;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		// With a null parent, the inflated indicator view gets no layout params from a parent
		// view.
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On any tab other than the first, back switches to Tab1 instead of leaving.
			if (!(Tag.equals(Tab1))) {
				toFragement(Tab1);
				return false;
			} else {
				new AlertDialog.Builder(this)
						.setTitle("警告")
						.setMessage("是否离开小蚂蚁洗车_洗车工端")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										App app = (App) MainTabActivity.this
												.getApplication();
										// Confirming passes the registered activity list to
										// exitApplication.
										app.exitApplication(app.activities);
									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				return true;
			}
		}
		// Keys other than back fall through to the default handling.
		return super.onKeyDown(keyCode, event);}

}
