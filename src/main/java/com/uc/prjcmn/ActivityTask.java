/*
 * Singleton list of activities that are added and removed by hand. add ignores an activity it
 * already holds, so each activity appears at most once.
 */
package com.uc.prjcmn;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open now.
 */
public enum ActivityTask {
	INSTANCE;

	private final List<Activity> m_activities = new ArrayList<Activity>();

	public void add(Activity activity) {
		if (!m_activities.contains(activity))
			m_activities.add(activity);
	}

	public void remove(Activity activity) {
		m_activities.remove(activity);
	}
}
