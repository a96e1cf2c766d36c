/*
 * Holds a single, lazily created list of the app's live activities. The base activity adds each
 * one on create and removes it on destroy.
 */
package cn.com.lanranex.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities.
 */
public class MRMExitApp {

	private static MRMExitApp instance = null;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized MRMExitApp getInstance() {
		if (instance == null) {
			instance = new MRMExitApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
}
