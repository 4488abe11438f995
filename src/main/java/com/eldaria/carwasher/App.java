package com.eldaria.carwasher;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	/** Activities register here so that exitApplication can close them together. */
	public List<Activity> activities = new ArrayList<Activity>();

	public void exitApplication(List<Activity> list) {
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
