/*
 * Callback base class in which only onError must be implemented; the other hooks do nothing.
 */
package com.youku.app.wanju.record.camera;

public abstract class OnCameraStatusListener {

	void onStartPreview(){};
	void onPausePreview(){};

	void onStartRecord(){};
	void onPauseRecord(){};
	/**
	 * 发生错误的回调
	 */
	protected abstract void onError();
	
}
