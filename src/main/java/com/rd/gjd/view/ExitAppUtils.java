/*
 * Holds, in one process-wide instance, the activities that registered and were not removed yet;
 * add and remove synchronize on that instance so calls from different threads do not corrupt the
 * list.
 */
package com.rd.gjd.view;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用管理: keeps the activities that registered in onCreate and are not destroyed yet.
 */
public class ExitAppUtils {

	private static final ExitAppUtils INSTANCE = new ExitAppUtils();

	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return INSTANCE;
	}

	/** Adds the activity once; a second add of the same one changes nothing. */
	public synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void delActivity(Activity activity) {
		activityList.remove(activity);
	}
}
