/*
 * Process-wide singleton that collects screens so they can be finished together. exit finishes
 * them in the order they were added and empties the list, so a second exit does nothing until more
 * are added.
 */
package com.example.merchants.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一组界面（注册流程），完成后一起关闭；不结束进程
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
