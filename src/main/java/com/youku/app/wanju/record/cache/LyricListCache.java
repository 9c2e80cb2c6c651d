/*
 * Lazily created singleton that holds one shared lyric list; the setter and the getter pass the
 * same ArrayList reference, not a copy.
 */
package com.youku.app.wanju.record.cache;

import com.youku.app.wanju.record.lyric.LyricBean;

import java.util.ArrayList;

public class LyricListCache {

	private static LyricListCache sInstance = null;
	private ArrayList<LyricBean> lyricList = null;

	private LyricListCache() {

	}

	public static LyricListCache getInstance() {
		if (sInstance == null) {
			synchronized (LyricListCache.class) {
				if (sInstance == null) {
					sInstance = new LyricListCache();
				}
			}
		}
		return sInstance;
	}

	public void setLyricList(ArrayList<LyricBean> list) {
		lyricList = list;
	}

	public ArrayList<LyricBean> getLyricList() {
		return lyricList;
	}

	/**
	 * Empties that list in place, so every holder of the reference sees it empty.
	 */
	public void clear() {
		if(lyricList != null){
			lyricList.clear();
		}
	}

}
