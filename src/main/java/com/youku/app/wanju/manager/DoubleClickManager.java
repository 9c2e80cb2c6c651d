/*
 * Throttles repeated clicks per resource id: checkClick() returns true for the first click on an
 * id, and afterwards only when more than CLICK_DURATION milliseconds have passed since the last
 * accepted one.
 */
package com.youku.app.wanju.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止重复点击管理类
 */
public class DoubleClickManager {
	private static final int CLICK_DURATION = 1000;
	private static DoubleClickManager sInstance;

	private Map<Integer, Long> mClickMap = new HashMap<Integer, Long>();

	private DoubleClickManager() {
	}

	public static DoubleClickManager getInstance() {
		if (sInstance == null) {
			synchronized (DoubleClickManager.class) {
				if (sInstance == null) {
					sInstance = new DoubleClickManager();
				}
			}
		}
		return sInstance;
	}

	public boolean checkClick(int resId) {
		if (!mClickMap.containsKey(resId)) {
			mClickMap.put(resId, System.currentTimeMillis());
			return true;
		}

		long lastClickTime = mClickMap.get(resId);
		// Rejected clicks keep the old time. Example: clicks at 0, 600 and 1100 ms give true,
		// false, true; a click at exactly 1000 ms is rejected.
		if (System.currentTimeMillis() - lastClickTime > CLICK_DURATION) {
			mClickMap.put(resId, System.currentTimeMillis());
			return true;
		}

		return false;
	}
}
