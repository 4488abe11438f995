/*
 * Runs a splash screen that sends the user to the main tabs if a login is stored, and to the login
 * screen otherwise. The route fires after about 3 seconds or on a skip tap, whichever comes first.
 * onCreate registers the activity with App, goes full screen and starts location tracking through
 * LBSManager. onResume starts a background timer that polls `flag`. The shared `flag` field makes
 * sure only one path navigates and finishes the activity; the timer thread, handler, skip tap and
 * back key all use it.
 */
package com.eldaria.carwasher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaria.carwasher.lbs.LBSManager;
import com.eldaria.carwasher.net.LocalDateManager;

public class MainActivity extends Activity implements View.OnClickListener {
    private TextView tv_skip;
    private ImageView im_welcome;
    /**
     * Holds 0 until a route is taken or the app is exiting, then 1. It is written on the UI thread
     * and polled from the timer thread.
     */
    int flag = 0;

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread's looper.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-checks the flag because a skip tap can land between the timer's last poll and
            // this message. Without the check, the route would open twice.
            if (flag == 1) {
                return;
            }
            flag = 1;
            boolean b = LocalDateManager.ifLogin(MainActivity.this);
            if (b == true) {
                Intent intent1 = new Intent(MainActivity.this, MainTabActivity.class);
                startActivity(intent1);
            } else {
                Intent intent = new Intent(MainActivity.this, Activity_Login.class);
                startActivity(intent);
            }
            MainActivity.this.finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        // Registering here lets exitApplication reach this activity when the back key is pressed.
        app.activities.add(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        findViews();
        init();
        listeners();
    }

    private void findViews() {
        im_welcome = (ImageView) findViewById(R.id.im_welcome);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
    }

    private void init() {
        new LBSManager(MainActivity.this).StartLBS();
    }

    private void listeners() {
        tv_skip.setOnClickListener(this);
    }


    @Override
     protected void onResume() {
        super.onResume();
        // Polls 30 times at 100 ms, which is about 3 seconds, and stops early once `flag` turns 1.
        // Every resume starts a new thread, but the handler's flag check allows only one route.
        new Thread(new Runnable() {

            @Override
            public void run() {

                for (int i = 0; i < 30; i++) {
                    if (flag == 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else
                        break;
                }
                if (flag == 0) {
                    handler.sendEmptyMessage(1);
                }


            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Setting the flag first stops the timer thread from posting, or makes a message
                // already sent return early.
                flag = 1;
                boolean b = LocalDateManager.ifLogin(this);
                if (b == true) {
                    Intent intent1 = new Intent(this, MainTabActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(this, Activity_Login.class);
                    startActivity(intent);
                }
                this.finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Setting the flag stops the pending timer route. The back key then passes to the
            // default handling after the registered activities are handed to exitApplication.
            flag = 1;
            App app = (App) getApplication();
            app.exitApplication(app.activities);
        }


        return super.onKeyDown(keyCode, event);
    }


}
