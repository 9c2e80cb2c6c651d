/*
 * Shows the detail page for one series: a collapsing header with cover, metadata, a favorite
 * toggle, share and jump buttons, and below it a ViewPager of tabs with a custom navigation strip
 * and a sliding indicator. The static launch methods either fetch the series by id and then open
 * the page with the loaded object, or open it directly with a Series put in the intent extras.
 * onCreate reads those extras, builds the toolbar, then the tabs, then the header views, and
 * re-fetches the series if its last sync is a minute or more old. The fields series and pageIndex
 * are shared by the tab setup, the indicator animation, the favorite flow and saved state. The app
 * bar offset drives both the title bar fade and whether the current tab may refresh or load more.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.android.base.design.StatusBarCompat;
import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.ViewPagerFragmentAdapter;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.Series;
import com.youku.app.wanju.fragment.MaterialsFragment;
import com.youku.app.wanju.fragment.VideosFragment;
import com.youku.app.wanju.guide.SeriesGuideDialog;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.RepoPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.CollapsingToolbarHandler;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.DeviceInfo;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 专辑详情页
 *
 */
public class SeriesDetailsActivity extends AppCompatActivity implements PagenateContract.RequestCallBack
        ,View.OnClickListener
{
	/**
	 * Request code for the login screen opened when a logged-out user taps favorite;
	 * onActivityResult only forwards results to ShareDialog.
	 */
	private static final int REQUEST_LOGIN_CODE = 1400;
	/**
	 * Bundle keys for the extras. getIntentData reads only the series and the position; the filter
	 * type is written but not read in this class.
	 */
	private static final String EXTRA_PARAMS_SERIES = "EXTRA_PARAMS_SERIES";
	private static final String EXTRA_PARAMS_FILTER_TYPE = "EXTRA_PARAMS_FILTER_TYPE";
	private static final String EXTRA_PARAMS_POSITION = "EXTRA_PARAMS_POSITION";
	/**
	 * Cleared by the first indicator move when the page opens on a tab other than the first. That
	 * first move then runs in 10 ms instead of 200 ms.
	 */
	private boolean isFirstLaunch = true;

	private CollapsingToolbarHandler collapsingToolbarHandler;
	
	private View mine_title_lin;
	private TextView title_text;
	/**
	 * Built in onCreate and used only for the large cover image.
	 */
	private DisplayImageOptions thumbsOptions;

	// 专辑对象
	private Series series;

	/**
	 * Pixel height of the decoded header background bitmap. It is also used to place the material
	 * guide dialog.
	 */
	private int head_bg_height;
	/**
	 * Scroll distance over which the title bar fades in: the header background height minus the
	 * title bar height.
	 */
	private int head_height = 0;
	private ImageView mine_item_setting_back;
	private ImageView series_share_btn;
	/**
	 * Recreated on each initSeriesDetail; its results come back through callBack.
	 */
	private RepoPresenter repoPresenter;
	private TextView series_favorite_text;
	private View series_favorite_container;

	/**
	 * Type 0 keeps whatever type the server returns.
	 */
	public static void launch(Activity activity, long seriesId){
		launch(activity,seriesId,0);
	}
	/**
	 * Fetches the series by id and opens the page with the first series in the response. The
	 * progress bar is shown only when ctx is an Activity. A non-zero type overrides series.type,
	 * which decides the material tabs. An empty response or a network failure shows an error toast
	 * and calls WebSpringboardActivity.exit() instead of opening the page.
	 */
	public static void launch(final Context ctx, long seriesId, final int type) {
		if (ctx instanceof Activity){
			ProgressBarManager.getInstance().show(ctx);
		}
		getSeriesDetails(seriesId, new Callback<ApiResponse<SeriesResponse>>() {
			@Override
			public void onResponse(Call<ApiResponse<SeriesResponse>> call, Response<ApiResponse<SeriesResponse>> response) {
				// Dismissed before the finishing check, so the spinner is cleared even if the
				// caller is already gone.
				ProgressBarManager.getInstance().dismiss();
				if (ctx==null || (ctx instanceof Activity && ((Activity) ctx).isFinishing()) ){
					return;
				}
				ApiResponse<SeriesResponse> seriesResponse = response.body();
				if (seriesResponse!=null && seriesResponse.data!=null
						&& !StringUtil.isNull(seriesResponse.data.seriesList)){
					Series series = seriesResponse.data.seriesList.get(0);
					// Stamping the sync time now means checkAndSyncSeries in the new page sees an
					// age under one minute and skips a second fetch.
					series.lastSyncTimeStamp = System.currentTimeMillis();
					if (type!=0){
						series.type = type;
					}
					// Position 2 makes the page start on the third tab. That tab exists only when
					// at least one material type bit is set.
					SeriesDetailsActivity.launch(ctx,series,2);
				}else {
					// Default text, replaced by the server's errmsg when the body carries a
					// non-empty one.
					String errorMsg = ctx.getString(R.string.series_get_details_failed);
					if (seriesResponse!=null){
						if (!StringUtil.isNull(seriesResponse.errmsg)){
							errorMsg = response.body().errmsg;
						}
					}
					ToastUtil.showError(errorMsg);
					WebSpringboardActivity.exit();
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<SeriesResponse>> call, Throwable t) {
				ProgressBarManager.getInstance().dismiss();
				if (ctx==null || (ctx instanceof Activity && ((Activity) ctx).isFinishing()) ){
					return;
				}
				ToastUtil.showError(ctx.getString(R.string.series_get_details_failed));
				WebSpringboardActivity.exit();
			}
		});
	}

	/**
	 * Single request wrapper shared by the id launcher and the one-minute resync.
	 */
	private static void getSeriesDetails(long seriesId, Callback<ApiResponse<SeriesResponse>> callback) {
		ApiServiceManager.getInstance()
				.getVideoDataSource()
				.getSeriesDetail(seriesId,callback);
	}

	public static void launch(Activity activity, Series series){
		launch(activity,series,0);
	}
	/**
	 * Packs the Series (serialized) and the start tab index into the intent. For a non-Activity
	 * context, setFlags replaces all flags with NEW_TASK, dropping CLEAR_TOP, because starting an
	 * activity outside an Activity needs a new task.
	 */
	public static void launch(Context activity, Series series, int position) {
		Intent intent = new Intent(activity, SeriesDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PARAMS_SERIES,series);
		bundle.putInt(EXTRA_PARAMS_POSITION,position);
		intent.putExtras(bundle);
		if (!(activity instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}

	/**
	 * Started through the fragment without CLEAR_TOP, so the fragment's onActivityResult is called
	 * with requestCode when this page closes.
	 */
	public static void startSeriesDetailsPage(Fragment fragment, Series series, int position, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), SeriesDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PARAMS_SERIES, series);
		bundle.putInt(EXTRA_PARAMS_POSITION, position);
		intent.putExtras(bundle);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Filter type -1 is passed when the caller gives none.
	 */
	public static void launch(Fragment fragment, Series series, int position) {
		launch(fragment,series,-1,position);
	}
	public static void launch(Fragment fragment, Series series, int filterType, int position) {
		Intent intent = new Intent(fragment.getActivity(), SeriesDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PARAMS_SERIES,series);
		bundle.putInt(EXTRA_PARAMS_FILTER_TYPE,filterType);
		bundle.putInt(EXTRA_PARAMS_POSITION,position);
		intent.putExtras(bundle);
		fragment.startActivity(intent);
	}

	private ViewPagerFragmentAdapter adapter;
	/**
	 * X offset in pixels where the indicator currently rests, used as the start of its next
	 * translate animation.
	 */
	private int startLeft;
	/**
	 * Screen width divided by the tab count, also used as the indicator image's width.
	 */
	private int indicator_width;
	private ViewPager main_vpager_layout;
	private ImageView main_indicator_image;
	private LinearLayout main_navigation_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 drops alpha and uses half the memory of ARGB_8888. EXACTLY scales the decoded
		// bitmap to the target view size.
		thumbsOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		setContentView(R.layout.series_home_page);
		// Order matters: everything after this dereferences series. initCollToolBar must also run
		// before initSeriesDetail, because it looks up title_text.
		getIntentData(getIntent());
		initCollToolBar();
		initViewPager();
		initSeriesDetail();
		checkAndSyncSeries();
	}

	private void checkAndSyncSeries() {
		// Re-fetches only when the copy is at least 60000 ms old. For example, a series handed
		// over from a list synced five minutes ago is refreshed, while one stamped by the id
		// launcher is not. A series never stamped (timestamp 0) is always refreshed.
		if (series !=null && System.currentTimeMillis() - series.lastSyncTimeStamp >= 1*60*1000){
			getSeriesDetails(series.getId(), new Callback<ApiResponse<SeriesResponse>>() {
				@Override
				public void onResponse(Call<ApiResponse<SeriesResponse>> call, Response<ApiResponse<SeriesResponse>> response) {
					ApiResponse<SeriesResponse> seriesResponse = response.body();
					if (seriesResponse!=null && seriesResponse.data!=null
							&& !StringUtil.isNull(seriesResponse.data.seriesList)){
						Series series = seriesResponse.data.seriesList.get(0);
						series.lastSyncTimeStamp = System.currentTimeMillis();
						// Only the header is rebound. The tabs built from the old series.type stay
						// as they are. Failures are ignored, keeping the intent's copy.
						SeriesDetailsActivity.this.series = series;
						initSeriesDetail();
					}
				}

				@Override
				public void onFailure(Call<ApiResponse<SeriesResponse>> call, Throwable t) {
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
		initViewPager();
		initSeriesDetail();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		outState.putInt(EXTRA_PARAMS_POSITION,pageIndex);
		outState.putSerializable(EXTRA_PARAMS_SERIES,series);
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_PARAMS_POSITION,pageIndex);
		outState.putSerializable(EXTRA_PARAMS_SERIES,series);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has already built the views from the intent, so restored values only
		// affect later reads of pageIndex and series.
		pageIndex = savedInstanceState.getInt(EXTRA_PARAMS_POSITION);;
		series = (Series) savedInstanceState.getSerializable(EXTRA_PARAMS_SERIES);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Any exception, such as missing extras, is caught and printed, leaving the previous series
	 * and pageIndex unchanged.
	 */
	private void getIntentData(Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			series = (Series) bundle.getSerializable(EXTRA_PARAMS_SERIES);
			pageIndex = bundle.getInt(EXTRA_PARAMS_POSITION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles the back and share buttons by view id. Exceptions, for example from a null series,
	 * are caught and printed. The share text and analytics both use the series title and id.
	 */
	public void onViewClick(View view) {
		try {
			int id = view.getId();
			if (id == R.id.mine_item_setting_back) {
				onBackPressed();
			} else if (id == R.id.series_share_btn) {
				ShareDialog.show(this,"玩剧《"+ series.getTitle()+"》专区，您不点一下么~",
						"来自玩剧的呼唤",series.big_cover,series.link, new SeriesShareCallBack());
				AnalyticsManager.getInstance().sendBtnClick("series_page"
						, "playlib_albumshareclick"
						, "repositoryId"
						, String.valueOf(series.getId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Favorite tap: the label and icon flip optimistically before the request. Request type 11
	 * removes the favorite and 10 adds it. series.is_favorite changes only when callBack reports
	 * success, and a failure restores the previous label.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.series_favorite_container){
			if (LoginManager.getInstance().isLogin()){
				if (!NetUtil.hasInternet(this)) {
					ToastUtil.showWarning(R.string.no_network_tips);
				} else {
					if (series.is_favorite == 1) {
						series_favorite_text.setText(R.string.details_more_collect);
						series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addedfav),null,null,null);

						repoPresenter.load(series.getId()+""
								, 11);
						AnalyticsManager.getInstance().sendBtnClick("series_page"
								, "home_album_unfavoriteclick"
								, "repositoryId"
								, String.valueOf(series.getId()));

					} else {
						series_favorite_text.setText(R.string.details_more_collected1);
						series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addfav),null,null,null);
						repoPresenter.load(series.getId()+""
								, 10);
						AnalyticsManager.getInstance().sendBtnClick("series_page"
								, "home_album_favoriteclick"
								, "repositoryId"
								, String.valueOf(series.getId()));
					}
				}
			}else {
				ToastUtil.showWarning(R.string.ucenter_plz_login);
				// Not logged in: the user is sent to login with REQUEST_LOGIN_CODE and no request
				// is made.
				LoginRegisterActivity.launch(this,REQUEST_LOGIN_CODE);
			}
		}else if (R.id.youku_jump_player == v.getId()){
			// The jump button is visible and clickable only when initSeriesDetail found a URL that
			// passes URLUtil.isHttpUrl.
			WanjuUtils.jumpToBrowser(this,series.jumpto_youku.url);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		Intent bIntent = new Intent();
		try {
			// Broadcasts the current series, including any favorite change, to observers
			// registered under OBSERVER_KEY_SERIES before leaving.
			ObserverManager.getInstance().dispatchEvent("OBSERVER_KEY_SERIES",series);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WanjuUtils.goBackActivity(this);
	}

	@SuppressWarnings("deprecation")
	private void initCollToolBar() {
		// Status bar colour: blue by default, transparent from API 21. StatusBarCompat is applied
		// only above API 19.
		int startColor = getResources().getColor(R.color.standard_color_blue);
		int endColor = getResources().getColor(R.color.main_background_color);

		// The bitmap is decoded only to read its height. For example, 600 px minus a 144 px title
		// bar gives head_height 456.
		Bitmap drawable = BitmapFactory.decodeResource(getResources(),
				R.drawable.tag_headerbg);
		head_bg_height = drawable.getHeight();

		head_height = head_bg_height
				- getResources().getDimensionPixelOffset(R.dimen.home_title_height);

		mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
		series_share_btn = (ImageView) findViewById(R.id.series_share_btn);

		// 180 of 255 is the baseline alpha for the button backgrounds while the header is
		// expanded; setAlpha never goes below it.
		mine_item_setting_back.getBackground().mutate().setAlpha(180);
		series_share_btn.getBackground().mutate().setAlpha(180);
		
		AppBarLayout app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		
		mine_title_lin = findViewById(R.id.title_lin);
		title_text = (TextView) findViewById(R.id.title_text);
		
		// The title bar and title text start fully transparent and are faded in by setAlpha as the
		// header collapses.
		mine_title_lin.getBackground().mutate().setAlpha(0);
		title_text.setTextColor(Color.argb(0, 255, 255, 255));
		

		if (Build.VERSION.SDK_INT >= 21) {
			startColor = Color.TRANSPARENT;
		}
		if (Build.VERSION.SDK_INT > 19)
			StatusBarCompat.compat(this, startColor);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 设置默认的标题不显示
		getSupportActionBar().setTitle("");
		 // The toolbar's up arrow goes through onBackPressed, so it also dispatches the series
		 // event.
		 mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			 @Override
			public void onClick(View v) {
				SeriesDetailsActivity.this.onBackPressed();
			}
		 });

		CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
		collapsingToolbarHandler = new CollapsingToolbarHandler(this,mCollapsingToolbarLayout,endColor);

		app_bar_layout
				.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout,
							int verticalOffset) {
						// verticalOffset is zero or negative. With head_height 456, an offset of
						// -228 gives ratio 0.5 and alpha 127. Scrolling past head_height stays
						// clamped at 1.
						float ratio = clamp(
								Math.abs(verticalOffset) / (head_height * 1.0f),
								0.0f, 1.0f);
						setAlpha(ratio);
						// The toolbar toggle runs only on Lollipop and later, and never on devices
						// whose model string is "MX6".
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP
								&&!"MX6".equals(Build.MODEL)){
							collapsingToolbarHandler.toggleToolBar(verticalOffset);
						}
					}
				});
	}

	/**
	 * Fades the title bar with the collapse ratio and also gates gestures in the current tab.
	 * Fully expanded (0) allows only pull-to-refresh, fully collapsed (1) allows only load-more,
	 * and anything in between allows neither.
	 */
	private void setAlpha(float ratio) {
		int alpha = (int)(255 * ratio);
		Logger.w("setContent Alpha: "+alpha);
		mine_title_lin.getBackground().mutate().setAlpha(alpha);
		title_text.setTextColor(Color.argb(alpha, 255, 255, 255));
		// Button backgrounds keep at least 180 alpha. For example, alpha 127 gives 180, while 200
		// gives 200.
		if (alpha<180){
			mine_item_setting_back.getBackground().mutate().setAlpha(180);
			series_share_btn.getBackground().mutate().setAlpha(180);
		}else {
			mine_item_setting_back.getBackground().mutate().setAlpha(alpha);
			series_share_btn.getBackground().mutate().setAlpha(alpha);
		}

		// adapter is created in initViewPager, which onCreate calls right after initCollToolBar
		// and before any offset event can arrive.
		BaseFragment currentFragment = adapter.getCurrentFragment();

		if (ratio == 0.f){
			if (currentFragment instanceof VideosFragment){
				((VideosFragment) currentFragment).setCanRefresh(true);
				((VideosFragment) currentFragment).setCanLoadMore(false);
			}else if (currentFragment instanceof MaterialsFragment){
				((MaterialsFragment) currentFragment).setCanRefresh(true);
				((MaterialsFragment) currentFragment).setCanLoadMore(false);
			}
		}else if ( ratio == 1.f){
			if (currentFragment instanceof VideosFragment){
				((VideosFragment) currentFragment).setCanRefresh(false);
				((VideosFragment) currentFragment).setCanLoadMore(true);
			}else if (currentFragment instanceof MaterialsFragment){
				((MaterialsFragment) currentFragment).setCanRefresh(false);
				((MaterialsFragment) currentFragment).setCanLoadMore(true);
			}
		}else {
			if (currentFragment instanceof VideosFragment){
				((VideosFragment) currentFragment).setCanRefresh(false);
				((VideosFragment) currentFragment).setCanLoadMore(false);
			}else if (currentFragment instanceof MaterialsFragment){
				((MaterialsFragment) currentFragment).setCanRefresh(false);
				((MaterialsFragment) currentFragment).setCanLoadMore(false);
			}
		}
	}

	/**
	 * Limits value to [min, max]; for example, clamp(1.3, 0, 1) is 1 and clamp(-0.2, 0, 1) is 0.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Builds the tabs. There are always two video tabs, sort 1 and sort 2, both filtered by
	 * series.type. A material tab of type 1 is added when bit 1 of series.type is set, and one of
	 * type 2 when bit 2 is set. So type 3 gives four tabs and type 0 gives two.
	 */
	private void initViewPager() {
		main_vpager_layout = (ViewPager) findViewById(R.id.viewpager);
		main_navigation_layout = (LinearLayout) findViewById(R.id.index_navigation_layout);
		main_indicator_image = (ImageView) findViewById(R.id.index_indicator_image);

		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());

		// The long id goes through its string form to an int, so ids outside the int range make
		// parseInt throw.
		Fragment fragment1 = VideosFragment.createInstance(Integer.parseInt(series.getId() + "")
				, new Selection[]{new Selection("sort", "最热", 1),
				new Selection("type",null, series.type)});
		adapter.addFragment(fragment1, "最热");

		Fragment fragment2 = VideosFragment.createInstance(Integer.parseInt(series.getId() + "")
				, new Selection[]{new Selection("sort", "最新", 2),
						new Selection("type",null, series.type)});
		adapter.addFragment(fragment2, "最新");

		if ((series.type & 1 )>0){
			MaterialsFragment materialsFragment1 = MaterialsFragment.createInstance(Integer.parseInt(series.getId() + "")
					, new Selection[]{new Selection("type",null, 1)});
			adapter.addFragment(materialsFragment1, "配音素材");
		}

		if ( (series.type & 2 ) > 0 ){
			MaterialsFragment materialsFragment2 = MaterialsFragment.createInstance(Integer.parseInt(series.getId() + "")
					, new Selection[]{new Selection("type",null, 2)});
			adapter.addFragment(materialsFragment2, "大头秀素材");
		}

		DisplayMetrics display = getResources().getDisplayMetrics();
		// Cleared first so a rebuild from onNewIntent does not append a second set of items.
		main_navigation_layout.removeAllViews();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			NavigationItemLayout navigationItemLayout = new NavigationItemLayout(this,R.layout.index_navigation_item);
			navigationItemLayout.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM);
			navigationItemLayout.setTitle(adapter.getPageTitle(i));
			// The tag holds the tab index that onNavItemClickListener reads. The id is offset by
			// one, so no item gets id 0.
			navigationItemLayout.setId(i + 1);
			navigationItemLayout.setTag(i);
			navigationItemLayout.setOnClickListener(onNavItemClickListener);
			main_navigation_layout.addView(navigationItemLayout,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			if (i == 0) {
				// Marks the first item selected and records it as previousView. indicator_width
				// still holds its previous value (0 on the first build), so the real indicator
				// position is set later by animHandler.
				navigationItemLayout.performClick();
			}
		}

		// For example, a 1080 px wide screen with 4 tabs gives 270 px per tab.
		indicator_width = display.widthPixels / adapter.getCount();
		main_indicator_image.getLayoutParams().width = indicator_width;
		main_vpager_layout.removeAllViews();
		main_vpager_layout.setAdapter(adapter);

		main_vpager_layout.addOnPageChangeListener(onPageChangeListener);
		// A limit equal to the tab count keeps every tab fragment alive when it is off screen.
		main_vpager_layout.setOffscreenPageLimit(adapter.getCount());
		// Jumps without animation to the start tab. If that changes the page, onPageSelected syncs
		// the navigation strip.
		main_vpager_layout.setCurrentItem(pageIndex,false);

		// Posted to the queue so the indicator moves from startLeft to pageIndex times
		// indicator_width after the current setup work has finished.
		animHandler.sendEmptyMessage(0);
	}

	/**
	 * Index of the current tab. It comes from the extras or saved state, is updated by
	 * onPageSelected, and is read by the indicator animation.
	 */
	private int pageIndex;
	/**
	 * Created as a field on the main thread, so messages are handled there. After moving the
	 * indicator it records the new resting offset.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			moveFrontBg(main_indicator_image, startLeft,
					indicator_width * pageIndex, 0, 0);
			startLeft = indicator_width * pageIndex;
			super.handleMessage(msg);
		}
	};
	/**
	 * A swipe is routed through the navigation click listener, so the strip selection, indicator
	 * and analytics follow the pager.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Logger.d("onPageChangeListener.onPageSelected: "+position);
			Logger.i("onPageChangeListener.onPageSelected: "+position);
			pageIndex = position;
			onNavItemClickListener.onClick(main_navigation_layout
					.getChildAt(position));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	};

	/**
	 * previousView remembers the selected item; tapping the already selected item does nothing.
	 */
	private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

		private View previousView;

		@Override
		public void onClick(View v) {
			try {
				int currentItem = (Integer) v.getTag();
				if (previousView == null || previousView != v) {
					System.err.println("previousView: " + previousView + " v: "
							+ v);
					v.setSelected(true);
					moveFrontBg(main_indicator_image, startLeft,
							indicator_width * currentItem, 0, 0);
					startLeft = indicator_width * currentItem;

					if (previousView != null)
						previousView.setSelected(false);

					previousView = v;
					
					// Skipped when the pager is already on this page, which is the case when the
					// call comes from onPageSelected.
					if (main_vpager_layout.getCurrentItem() != currentItem) {
						main_vpager_layout.setCurrentItem(currentItem, false);
					}

					if (series != null) {
						// The analytics event is chosen by tab index, from 0 to 3.
						if (currentItem == 0) {
							AnalyticsManager.getInstance().sendBtnClick("series_page"
									, "home_album_hotclick"
									, "repositoryId"
									, String.valueOf(series.getId()));
						} else if (currentItem == 1) {
							AnalyticsManager.getInstance().sendBtnClick("series_page"
									, "home_album_newclick"
									, "repositoryId"
									, String.valueOf(series.getId()));
						}else if (currentItem == 2) {
							AnalyticsManager.getInstance().sendBtnClick("series_page"
									, "home_album_dublibclick"
									, "repositoryId"
									, String.valueOf(series.getId()));
						}else if (currentItem == 3) {
							AnalyticsManager.getInstance().sendBtnClick("series_page"
									, "home_album_headlibclick"
									, "repositoryId"
									, String.valueOf(series.getId()));
						}
					}
					// While the preference reports the material guide as pending, selecting a
					// material tab shows the guide. Its top is the header height plus the toolbar
					// height plus the status bar height.
					if (PreferenceManager.isMaterialDetailGuide()){
						Fragment currentFrament = adapter.getItem(currentItem);
						if (currentFrament!=null&&currentFrament instanceof MaterialsFragment){
							int top = head_bg_height
									+ getResources().getDimensionPixelOffset(R.dimen.index_top_toolbar_height)
									+ DeviceInfo.getStatusBar(SeriesDetailsActivity.this);
							SeriesGuideDialog.show(SeriesDetailsActivity.this,top);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Moves the view horizontally from startX to toX. It takes 10 ms only on the first move when
	 * starting on a later tab, and 200 ms otherwise.
	 */
	protected void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		if (pageIndex > 0&&isFirstLaunch) {
			isFirstLaunch = false;
			anim.setDuration(10);
		} else
			anim.setDuration(200);
		anim.setFillAfter(true);// True:图片停在动画结束位置
		v.startAnimation(anim);
	}

	/** 专辑详情初始化 **/
	private void initSeriesDetail() {
		// Rebinds the whole header from series. It is called from onCreate, onNewIntent and the
		// resync, so every lookup and listener is set again each time.
		repoPresenter = new RepoPresenter(this);
		series_favorite_container = findViewById(R.id.series_favorite_container);
		series_favorite_container.setOnClickListener(this);
		if (!StringUtil.isEmpty(series.getTitle())){
			title_text.setText(series.getTitle());
		}

		series_favorite_text = (TextView) findViewById(R.id.series_favorite_text);
		//is_favorite 1收藏，其他未收藏
		if (series.is_favorite==1){
			series_favorite_text.setText(R.string.details_more_collected1);
			series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addfav),null,null,null);
		}else {
			series_favorite_text.setText(R.string.details_more_collect);
			series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addedfav),null,null,null);
		}

		ImageView series_image_thumbs = (ImageView) findViewById(R.id.series_image_thumbs);
		ImageView youku_jump_player = (ImageView) findViewById(R.id.youku_jump_player);
		// The jump button uses the server icon when one is given and a bundled drawable otherwise.
		// It is hidden when there is no URL that passes URLUtil.isHttpUrl.
		if (series.jumpto_youku!=null&&!StringUtil.isNull(series.jumpto_youku.url)
				&& URLUtil.isHttpUrl(series.jumpto_youku.url)){
			youku_jump_player.setVisibility(View.VISIBLE);
			youku_jump_player.setOnClickListener(this);
			if (!StringUtil.isEmpty(series.jumpto_youku.icon)){
				ImageLoaderManager.getInstance().displayImage(series.jumpto_youku.icon,youku_jump_player);
			}else {
				youku_jump_player.setImageResource(R.drawable.toyouku_view);
			}
		}else {
			youku_jump_player.setVisibility(View.GONE);
		}

		TextView series_text_title = (TextView) findViewById(R.id.series_text_title);
		TextView series_text_category = (TextView) findViewById(R.id.series_text_category);
		TextView series_text_roles = (TextView) findViewById(R.id.series_text_roles);
		TextView series_text_directors = (TextView) findViewById(R.id.series_text_directors);
		TextView series_text_material = (TextView) findViewById(R.id.series_text_material);

		TextView series_text_desc = (TextView) findViewById(R.id.series_text_desc);

		TextView mine_text_products = (TextView) findViewById(R.id.mine_text_products);

		ImageLoaderManager.getInstance().displayImage(series.big_cover,series_image_thumbs, thumbsOptions);
		if (!StringUtil.isEmpty(series.desc)){
			series_text_desc.setVisibility(View.VISIBLE);
			series_text_desc.setText(series.desc);
		}else {
			// INVISIBLE rather than GONE keeps the description's space in the layout.
			series_text_desc.setVisibility(View.INVISIBLE);
		}
		series_text_title.setText(series.getTitle());
		series_text_category.setText(series.category);
		series_text_roles.setText(series.actor);
		series_text_directors.setText("导演: " + series.author);
		series_text_material.setText(series.material_count+"");
		mine_text_products.setText(series.product_count+"");
	}

	/**
	 * Returns the text after the first "id_" with ".html" removed; for example, "x/id_abc.html"
	 * gives "abc". It returns null when url is null or has no "id_".
	 */
	private String getVid(String url) {
		String s = null;
		try {
			s = url.split("id_")[1].replace(".html", "");
		} catch (Exception e) {
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to ShareDialog so the share flow receives its callback.
		ShareDialog.onActivityResult(this, requestCode,resultCode, data);
	}

	@Override
	public void callBack(int key, int tag, Object data) {
		if (ProgressBarManager.getInstance().isShowing()){
			ProgressBarManager.getInstance().dismiss();
		}
		if (key == 10){
			series.lastSyncTimeStamp = System.currentTimeMillis();
			if (tag == 0){
				series.is_favorite = 1;
				ToastUtil.showToast(getString(R.string.add_favorite_success));
			}else {
				series_favorite_text.setText(R.string.details_more_collect);
				series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addedfav),null,null,null);
				ToastUtil.showWarning(!StringUtil.isNull(data.toString()) ? data.toString():getString(R.string.add_favorite_fail));
			}

		}else if (key == 11){
			series.lastSyncTimeStamp = System.currentTimeMillis();
			if (tag == 0){
				series.is_favorite = 0;
				ToastUtil.showToast(getString(R.string.cancel_favorite_success));
			}else {
				series_favorite_text.setText(R.string.details_more_collected1);
				series_favorite_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tag_addfav),null,null,null);
				ToastUtil.showWarning(!StringUtil.isNull(data.toString()) ? data.toString():getString(R.string.cancel_favorite_fail));
			}
		}
	}

	/**
	 * Reports which platform the user picked. A platform not listed below sends a null event name.
	 */
	protected class SeriesShareCallBack extends ShareCallback{
		@Override
		public void onShare(THIRD_TYPE type) {
			if (series!=null){
				String event = null;
				if (THIRD_TYPE.WEIBO==type){
					event = "playpage_albumsharesinaclick";
				}else if (THIRD_TYPE.QQ==type){
					event = "playlib_albumshareQQclick";
				}else if (THIRD_TYPE.QZONE==type){
					event = "playlib_albumshareQzoneclick";
				}else if (THIRD_TYPE.WEIXIN==type){
					event = "playlib_albumshareWXclick";
				}else if (THIRD_TYPE.WEIXIN_CIRCLE==type){
					event = "playlib_albumshareWXQclick";
				}
				AnalyticsManager.getInstance().sendBtnClick("series_page"
						, event
						, "repositoryId"
						, String.valueOf(series.getId()));
			}
		}
		@Override
		public void onSuccess(THIRD_TYPE arg0) {
			ToastUtil.showToast("分享成功");
		}
		@Override
		public void onError(THIRD_TYPE arg0) {
			ToastUtil.showError("分享失败");
		}
		@Override
		public void onCancel() {
			ToastUtil.showWarning("取消分享");
		}
	}

}
