/*
 * Runs the launch screen: it reads cached promo data, shows its cover with a skip countdown if the
 * promo is current, and then opens the home page. onCreate queues two messages: selection loading
 * after 1 second, and a fallback to home after 5 seconds. If the cached promo is in its time
 * window, showActivities starts the countdown; otherwise a 2-second message goes home. When there
 * is network, getBootActivity fetches fresh promo data. It preloads the new cover and writes that
 * data to the disk cache only after the image loads, so it is shown on the next launch. Every
 * UiHandler branch checks isStop, which toHomePage sets, so queued messages do nothing after
 * leaving.
 */
package com.youku.app.wanju.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.google.gson.Gson;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.manager.DataInitManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/****
 * 启动页
 */

public class SplashActivity extends BaseToolsActivity implements View.OnClickListener {

	private FrameLayout splash_lin;
	private ImageView splash_img;
	private LinearLayout splash_jump_lin;
	private TextView splash_jump_text;

	/**
	 * Disk cache key for the promo data as JSON; onCreate reads it and storeSplashCache writes it.
	 */
	private static final String SPLASH_CACHE_KEY = "SPLASH_CACHE_KEY";
	/**
	 * Countdown length in seconds, used when the promo's life_time is negative.
	 */
	private static final int COUNT_DEFAULT = 3;// 默认展示秒数

	private UiHandler uihandler;
	private Activities activities;

	private DisplayImageOptions options;

	/**
	 * Maps the packaged channel name to a logo drawable; only these two channels show a logo.
	 */
	private Map<String, Integer> platform_market = new HashMap<String, Integer>();
	/**
	 * Set by toHomePage; the handler checks it so delayed messages queued in onCreate cannot
	 * launch home a second time.
	 */
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFullscreen();

		platform_market.put("yingyongbao", R.drawable.img_yyb);
		platform_market.put("ppmarket", R.drawable.img_pp);

		setContentView(R.layout.activity_start_page);

		try {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Loading and failure use the same landing drawable, so the image view keeps the
			// default art until a cover arrives.
			builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
					.showImageOnLoading(R.drawable.img_landing)
					.showImageOnFail(R.drawable.img_landing);
			options = builder.build();

			splash_lin = (FrameLayout) findViewById(R.id.splash_lin);
			splash_img = (ImageView) findViewById(R.id.splash_img);
			splash_jump_lin = (LinearLayout) findViewById(R.id.splash_jump_lin);
			splash_jump_text = (TextView) findViewById(R.id.splash_jump_text);

			splash_lin.setOnClickListener(this);
			splash_img.setOnClickListener(this);
			splash_jump_text.setOnClickListener(this);

			TextView version = (TextView) findViewById(R.id.start_text_version);

			version.setText("1.4.8");

			// The logo view is made visible only when the channel name is a key in
			// platform_market; other channels leave it hidden.
			String market = PackerNg.getMarket(this, "youku");
			System.err.println("market: " + market);
			if (platform_market.get(market) != null) {
				ImageView imgbar = (ImageView) findViewById(R.id.start_image_platform_logo);
				imgbar.setVisibility(View.VISIBLE);
				imgbar.setImageResource(platform_market.get(market));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		uihandler = new UiHandler();

		// The 5-second message is an upper bound; the default 3-second countdown or the 2-second
		// fallback normally fires first and sets isStop.
		uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_REFRESH_SELECTION, 1000);// 初始化选集数据
		uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_TO_HOME, 5000);// 默认进入页面逻辑

		// A missing or unparsable cache entry leaves activities null, which selects the 2-second
		// fallback below.
		try {
			String boot_active_activities = YoukuApplication.getInstance().getDiskLruCacheManager()
					.readStringfromCache(SPLASH_CACHE_KEY);
			if (!StringUtil.isNull(boot_active_activities)) {
				activities = new Gson().fromJson(boot_active_activities, Activities.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isActiveActivities(activities)) {
			showActivities(activities);// 如果有历史数据，直接展示
		} else {
			uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_TO_HOME, 2000);// 默认展示时间2秒
		}

		// The fetched data does not change the current screen; it only refreshes the cache for the
		// next launch.
		if (NetUtil.hasInternet(this)) {// 检测网络状态
			getBootActivity();
		}
	}

	/***
	 * 验证当前时间是否可以进入页面展示
	 */
	private boolean isActiveActivities(Activities activities) {
		// Times are epoch seconds, and zero or negative means no bound on that side. Example:
		// start_time 0, end_time 1000 and now 2000 gives false.
		return activities != null
				&& ((activities.start_time <= 0) || (System.currentTimeMillis() / 1000 >= activities.start_time))
				&& ((activities.end_time <= 0) || (System.currentTimeMillis() / 1000 <= activities.end_time));
	}

	/***
	 * 展示启动页
	 */
	private void showActivities(Activities activities) {
		try {
			splash_lin.setVisibility(View.VISIBLE);
			splash_jump_lin.setVisibility(View.VISIBLE);

			// An empty cover makes showSplashImage queue the 2-second fallback while the countdown
			// still runs.
			showSplashImage(activities.cover.boot_cover);

			if (activities.content != null) {
				if (!StringUtil.isNull(activities.content.font_color)) {
					// A malformed colour string makes parseColor throw; the catch then queues the
					// 2-second fallback, and the countdown is never started.
					splash_jump_text.setTextColor(Color.parseColor(activities.content.font_color));
				}
				if (!StringUtil.isNull(activities.content.background_color)) {
					splash_jump_text.setBackgroundColor(Color.parseColor(activities.content.background_color));
				}
			}

			// life_time 0 is used as is, so the first message shows 0 and goes home at once; only
			// a negative value falls back to 3.
			int countdown = COUNT_DEFAULT;
			if (activities.life_time >= 0) {
				countdown = activities.life_time;
			}
			// Sent without delay, so the label appears at once. With 3, the labels 3, 2, 1, 0 come
			// 1 second apart, and home opens after about 3 seconds.
			uihandler.sendMessage(uihandler.obtainMessage(UiHandler.COUNTDOWN_CODE, countdown));
		} catch (Exception e) {
			e.printStackTrace();
			uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_TO_HOME, 2000);// 默认逻辑
		}
	}

	/***
	 * 从网络获取启动页数据接口
	 */
	private void getBootActivity() {
		ApiServiceManager.getInstance().getCommonDataSource().getBootActivity(new retrofit2.Callback<ApiResponse<Activities>>() {

			@Override
			public void onResponse(Call<ApiResponse<Activities>> call, Response<ApiResponse<Activities>> response) {
				try {
					ApiResponse<Activities> apiResponse = response.body();

					if (apiResponse != null && apiResponse.data != null) {

						// The cover is reloaded only when there is no cached promo or its cover
						// URL differs; a matching URL means the cache already holds this cover.
						if (activities == null
								|| !StringUtil.equals(activities.cover.boot_cover, apiResponse.data.cover.boot_cover)) {// 如果两次数据不同则进行一次加载
							if (apiResponse.data.cover != null && !StringUtil
									.isEmpty(apiResponse.data.cover.boot_cover)) {// 判断图片地址不能为空
								Logger.w("SPLASH", "load cover: " + apiResponse.data.cover.boot_cover);
								// GIF covers go through the static loader with the application
								// context, and other formats through the shared instance; both
								// report to the same listener.
								if (apiResponse.data.cover.boot_cover.endsWith(".gif")) {
									ImageLoaderManager.loadImage(YoukuApplication.getInstance(),
											apiResponse.data.cover.boot_cover,
											new SplashImageLoadingListener(apiResponse.data));
								} else {// 其他格式图片进行一次加载
									ImageLoaderManager.getInstance().loadImage(apiResponse.data.cover.boot_cover,
											new SplashImageLoadingListener(apiResponse.data));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored; the fallback messages queued in onCreate still move the screen
			// on.
			@Override
			public void onFailure(Call<ApiResponse<Activities>> call, Throwable t) {

			}
		});
	}

	/**
	 * Keeps the fetched data until its cover has loaded, then caches it; a failed load leaves the
	 * previous cache entry in place.
	 */
	private class SplashImageLoadingListener implements ImageLoadingListener {

		private Activities activities;

		public SplashImageLoadingListener(Activities activities) {
			this.activities = activities;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Logger.w("SPLASH", "SplashImageLoadingListener.onLoadingFailed");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			storeSplashCache(activities);// 缓存数据
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Created in onCreate on the main thread, so its messages run on the UI thread and can touch
	 * views.
	 */
	private class UiHandler extends Handler {
		private static final int MSG_TYPE_REFRESH_SELECTION = 193;
		private static final int MSG_TYPE_TO_HOME = 194;
		private static final int COUNTDOWN_CODE = 195;

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_TYPE_REFRESH_SELECTION:
				if (!isStop && !isFinishing()) {
					if (DataInitManager.getInstance().isLoadingSelection()) {
						// While the selection data is still loading, this re-posts itself every
						// second and loads from cache only once loading has stopped.
						uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_REFRESH_SELECTION, 1000);
						return;
					}

					DataInitManager.getInstance().loadSelectionFromCache();
				}
				break;
			case MSG_TYPE_TO_HOME:
				if (!isStop && !isFinishing()) {
					toHomePage();
				}
				break;
			case COUNTDOWN_CODE:
				if (!isStop && !isFinishing()) {
					int counter = 0;
					// obj holds the remaining seconds, boxed when the message was built.
					counter = (Integer) msg.obj;
					splash_jump_text.setText("跳过(" + counter + ")");
					if (counter == 0) {
						toHomePage();
					} else {
						counter--;
						// Each step queues the next one a second later, so the countdown keeps
						// running until it reaches 0 or leaves via toHomePage.
						uihandler.sendMessageDelayed(uihandler.obtainMessage(COUNTDOWN_CODE, counter), 1000);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/***
	 * 缓存启动页数据
	 */
	private void storeSplashCache(Activities activities) {
		try {
			Logger.w("SPLASH", "storeSplashCache");
			// Stored as Gson JSON so that onCreate can read it back with fromJson into Activities.
			String returnVal = new Gson().toJson(activities);
			YoukuApplication.getInstance().getDiskLruCacheManager().writeStringToCache(returnVal, SPLASH_CACHE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSplashImage(String cover) {
		if (!StringUtil.isEmpty(cover)) {
			if (cover.endsWith(".gif")) {

				// The GIF path passes the landing drawable to the loader directly instead of using
				// options.
				ImageLoaderManager.loadImage(context, cover, splash_img, R.drawable.img_landing);

			} else {
				ImageLoaderManager.getInstance().displayImage(cover, splash_img, options);
			}
		} else {
			// Without a cover there is nothing to show, so the screen leaves after 2 seconds.
			uihandler.sendEmptyMessageDelayed(UiHandler.MSG_TYPE_TO_HOME, 2000);// 默认逻辑
		}
	}

	/***
	 * 进入前台入口
	 */
	public void toHomePage() {
		try {
			HomePageActivity.launch(SplashActivity.this);
			// Only the countdown is removed; other queued messages stay queued and are ignored
			// because isStop is now true.
			isStop = true;
			uihandler.removeMessages(UiHandler.COUNTDOWN_CODE);
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****
	 * 跳转到指定页面前台入口
	 * 
	 * @param jumpPage
	 *            要打开的页面地址
	 */
	public void toHomePage(String jumpPage) {
		try {
			// Same sequence as toHomePage(), but passes the promo's target so the home page can
			// open it.
			HomePageActivity.launch(SplashActivity.this, jumpPage);
			isStop = true;
			uihandler.removeMessages(UiHandler.COUNTDOWN_CODE);
			SplashActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMenuClick(View v) {

	}

	@Override
	public void onClick(View view) {
		// Tapping the promo goes home only when a jump_url exists; otherwise the tap does nothing.
		// The skip text always goes home.
		if (R.id.splash_lin == view.getId() || R.id.splash_img == view.getId()) {// 跳转
			if (activities != null && !StringUtil.isEmpty(activities.jump_url)) {
				toHomePage(activities.jump_url);
			}
		} else if (view.getId() == R.id.splash_jump_text) {
			toHomePage();
		}
	}
}
