/*
 * Hosts the app's main screen: a non-swipeable ViewPager of four fragment pages (index, hot list,
 * subscribe, mine) driven by a custom bottom navigation bar, plus an extra make-video button that
 * is not a page. Page selection and nav clicks feed each other: tapping a tab moves the pager, and
 * the pager's page callback highlights the tab and slides the indicator. The adapter's
 * setPrimaryItem decides currentFragment, and the shared player delegate is handed to whichever
 * fragment implements IPlayerViewHolder, so fullscreen, orientation, pause and resume all go
 * through that fragment. Observer events, red-point callbacks and lifecycle hooks refresh the tab
 * badges, the check-in dialog and the player state.
 */
package com.youku.app.wanju.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.base.BaseFragment;
import com.dou361.update.UpdateAgent;
import com.dou361.update.UpdateHelper;
import com.dou361.update.listener.ForceListener;
import com.dou361.update.server.DownloadingService;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.fragment.IndexFragment;
import com.youku.app.wanju.fragment.MineFragment;
import com.youku.app.wanju.fragment.RecommendFragment;
import com.youku.app.wanju.fragment.SubscribeFragment;
import com.youku.app.wanju.guide.AppGuideDialog;
import com.youku.app.wanju.manager.DataInitManager;
import com.youku.app.wanju.manager.HomeModuleHandler;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.player.IPlayerViewHolder;
import com.youku.app.wanju.player.config.PlayerManager;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.inteface.IRedPointPresenter;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.vo.RedPoint;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.CellImageLayout;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.NoScrollViewPager;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.dialog.WanjuSelectDialog;
import com.youku.base.download.DownloadManager;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.cloud.player.PlayerBaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 * 
 */
public class HomePageActivity extends PlayerBaseActivity implements IRedPointPresenter.IRedPointView,
        View.OnClickListener, IObserver {
	/**
	 * Intent extra keys read by handlerIntent; EXTRA_INIT_TAB holds the page index to open.
	 */
	private static final String EXTRA_INIT_TAB = "EXTRA_INIT_TAB";
	private static final String EXTRA_JUMP_URL = "EXTRA_JUMP_URL";
	
	private View bottom_navigation_layout;

	private ImageView main_indicator_image;
	private LinearLayout main_navigation_layout;
	private NoScrollViewPager main_vpager_layout;

	private int indicator_width;// 指示器宽度
	/**
	 * X offset in pixels that the indicator was last animated to; the next animation starts here
	 * because the translate animation moves only the drawing, not the view's layout position.
	 */
	private int startLeft;
	private List<Category> categories;
	private CategoryPagerAdapter categoryPagerAdapter;
	/**
	 * Always assigned in CategoryPagerAdapter.setPrimaryItem, so it is null until the pager has
	 * set its first primary page.
	 */
	protected BaseFragment currentFragment;
	
	/**
	 * Page index from the launch intent, 0 when the extra is absent; used as the pager's starting
	 * page and again in onNewIntent.
	 */
	private int initTab;
	
	/**
	 * Number of pages that have a nav tab; onPageSelected syncs the bar only for positions below
	 * this.
	 */
	private int visibileCount = 4;
	private int innerPageIndex = 0;
	
	/**
	 * Toggles fullscreen for the player: the current fragment first gets onPreScreenChanged with
	 * the target state, then the base activity switches size.
	 */
	protected View.OnClickListener mFullScreenListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	handlerFullScreen = false;
	    	if (currentFragment instanceof IPlayerViewHolder) {
	    		((IPlayerViewHolder) currentFragment).onPreScreenChanged(!isFullScreen);	    		
	    	}
	        if (isFullScreen) {
	            goSmall();
	        } else {
	            goFullScreen();
	            // handlerFullScreen goes back to true only 500 ms after entering fullscreen;
	            // leaving fullscreen keeps it false.
	            uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlerFullScreen = true; 
                    }
                }, 500);
	        }
	    }
	};
	
	private NavigationItemLayout subscribeItemTab;
	private NavigationItemLayout mineItemTab;
	
	/**
	 * True until the first onResume finishes, which separates first-start work from later resumes.
	 */
	private boolean isFirstResumed = true; 
	
	/**
	 * Set when the make-video dialog paused playback, so the next resume calls the fragment's
	 * onResumePlay instead of the delegate's onResume.
	 */
	private boolean isExternalPause = false;
	
	private boolean isNeedResumePlayer = true;
	
	/**
	 * Keeps the bottom bar in step with the pager when the page changes by code, such as
	 * setCurrentItem from initTab or onNewIntent.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		private IPlayerViewHolder previousHolder;

		@Override
		public void onPageSelected(int position) {
		    Logger.d("onPageChangeListener.onPageSelected: " + position);
			Category category = categories.get(position);
			
			if (position < visibileCount) {
				innerPageIndex = position;
				// Nav items carry id position + 1, so page 2 (subscribe) maps to id 3; the nav
				// listener then returns early if that view is already selected, which stops a loop
				// with its own setCurrentItem call.
				onNavItemClickListener.onClick(main_navigation_layout.findViewById(position + 1));
			}
			if (position == 1) {
				// With four pages, a limit of 3 still keeps every page alive on either side of any
				// position.
				main_vpager_layout.setOffscreenPageLimit(categories.size() - 1);
			}
			
			if (currentFragment instanceof IPlayerViewHolder) {
				previousHolder = (IPlayerViewHolder) currentFragment;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Handles taps on the four page tabs: highlights the tapped view, slides the indicator to its
	 * slot, refreshes the badge of the tab being left, and switches the pager.
	 */
	private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

		private View previousView;

		@Override
		public void onClick(final View v) {
			
			// The tag is the page index; the make-video item carries Integer.MAX_VALUE, which the
			// check below treats as no page.
			int currentItem = (Integer) v.getTag();
			// Tapping the already-selected tab does nothing, which also absorbs the echo call from
			// onPageSelected.
			if (previousView != null && previousView == v) {
				return;
			}
			System.err.println("previousView: " + previousView + " v: " + v);
			// 是否有高亮的背景
			v.setSelected(true);
			// 修改导航条背景位置
			int slot = main_navigation_layout.indexOfChild(v);
			// During the first performClick from initViewPager, indicator_width is still 0, so the
			// indicator stays at x 0.
			moveFrontBg(main_indicator_image, startLeft, indicator_width * slot, 0, 0);
			startLeft = indicator_width * slot;
			if (previousView != null) {
				previousView.setSelected(false);
				if (v instanceof NavigationItemLayout) {
					RedPoint redPoint = null;
					// The badge of the tab being left is redrawn from the presenter's cached red
					// point, type 1001 for subscribe and 1000 for mine; a missing point hides the
					// badge.
					if (subscribeItemTab == previousView) {
						redPoint = redPointPresenter.getRedPoint(1001);
					}else if (mineItemTab == previousView) {
						redPoint = redPointPresenter.getRedPoint(1000);
					}
					((NavigationItemLayout) previousView).toggleRedPoint(redPoint != null ? redPoint.isActive() : false);
				}
			}
			previousView = v;
			// Moving the pager only when the page differs keeps a selection from firing
			// onPageSelected again.
			if (currentItem < Integer.MAX_VALUE && main_vpager_layout.getCurrentItem() != currentItem) {
				main_vpager_layout.setCurrentItem(currentItem, false);
			}
		}
	};
	
	/**
	 * Convenience overloads; all open page 0 unless a tab is given, and none pass a jump URL
	 * unless one is given.
	 */
	public static void launch(Context activity) {
		launch(activity, 0, null);
	}
	
	public static void launch(Context activity, String jump) {
        launch(activity, 0, jump);
    }
	
	public static void launch(Context activity, int initTab) {
		launch(activity, initTab, null);
	}
	
	/**
	 * Builds the intent that opens the main screen; a null or empty jump URL is left out so
	 * handlerIntent skips it.
	 */
	public static void launch(Context activity, int initTab, String jumpUrl) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_INIT_TAB, initTab);
		if (!StringUtil.isNull(jumpUrl)) {
            intent.putExtra(EXTRA_JUMP_URL, jumpUrl);
        }
		intent.setClass(activity, HomePageActivity.class);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; a calling
		// activity other than this one is finished so it does not stay under the main screen.
		if (!(activity instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (!(activity instanceof HomePageActivity)) {
			((Activity) activity).finish();
		}
		// CLEAR_TOP removes any activities above an existing instance of this activity in the
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initViewPager so initTab is already known when the pager picks its first
		// page.
		handlerIntent(getIntent());
		redPointPresenter = RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager());
		// The list order sets both the page order and the tab order; initViewPager and the adapter
		// both read it, so it must be filled before either runs.
		categories = new ArrayList<Category>();// 包括首页
		categories.add(new Category(0, IndexFragment.class, "首页", 0,
                R.drawable.home_index_drawable_selector));
		categories.add(new Category(1, RecommendFragment.class, "热榜", 0, R.drawable.home_hot_drawable_selector));
		categories.add(new Category(2, SubscribeFragment.class, "关注", 0, R.drawable.home_subscribe_drawable_selector));
		categories.add(new Category(3, MineFragment.class, "我的", 0, R.drawable.home_mine_drawable_selector));

		setContentView(R.layout.activity_home_page);
		getWindow().setBackgroundDrawable(null);
		setAutoChangeOrientation(false);
		// The player delegate must exist before the pager is built, because the adapter hands it
		// to fragments as they are created.
		initPlayer();
		initViewPager();
		
		// check if start app guide
		AppGuideDialog.show(HomePageActivity.this, guideDismissListner);
		
		// check if update app
		UpdateHelper.getInstance().setForceListener(new ForceListener(){
  		    @Override
  		    public void onUserCancel(boolean isForce) {
  		        // Cancelling a forced update closes the main screen; an optional update cancel
  		        // just dismisses.
  		        if (isForce){
  		            HomePageActivity.this.finish();
  		        }
  		    }
  		}).check(HomePageActivity.this);
		// Registered here and removed in onDestroy, unlike the page and red-point events, which
		// follow onResume and onStop.
		ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED", this);
	}
	
	private void initPlayer() {
		// Builds a fresh delegate and wires fullscreen and replay; onEvent calls this again, after
		// which onStart and setPrimaryItem pass the new delegate to fragments.
		playerDelegate = PlayerManager.getPlayerDelegate(HomePageActivity.this, null);
	    playerDelegate.setFullScreenListener(mFullScreenListener);
	    playerDelegate.setReplayListener(replayListener);
	}
	
	/**
	 * Any exception while reading extras is caught and logged; initTab then keeps its earlier
	 * value.
	 */
	private void handlerIntent(Intent intent) {
		try {
			if (intent.hasExtra(EXTRA_JUMP_URL)) {
				WebViewUtils.parserUrl(HomePageActivity.this, intent.getStringExtra(EXTRA_JUMP_URL));
			}
			initTab = intent.getIntExtra(EXTRA_INIT_TAB, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    handlerIntent(intent);
	    // A new intent without a tab extra sets initTab to 0, so the pager returns to the first
	    // page.
	    main_vpager_layout.setCurrentItem(initTab);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Fragments created earlier are given the current delegate again, since initPlayer may
        // have replaced it while the activity was stopped.
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.instance != null && category.instance instanceof IPlayerViewHolder) {
                ((IPlayerViewHolder) category.instance).setPlayerDelegate(playerDelegate);   
            }            
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// check again
			if (!isFirstResumed && LoginManager.getInstance().isLogin()
			        && HomeModuleHandler.getInstance().isCheckInComplete() && !PreferenceManager.isTodayWasCheckIn(LoginManager.getInstance().getUserId())) {
			    DataInitManager.getInstance().loadCMSModules();
			}
			
			if (isFirstResumed) {
			    // Deferred 400 ms so the pager has set currentFragment before handlerCmsModule
			    // checks for the index page.
			    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerCmsModule();
                    }
                }, 400);
			    
			    // for android 6.0 upper
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			        // READ_PHONE_STATE is a runtime permission only from API 23 on; the result
			        // goes to onRequestPermissionsResult with request code 0.
			        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
				    if (permission != PackageManager.PERMISSION_GRANTED) {
				        String[] PERMISSIONS = {
				                Manifest.permission.READ_PHONE_STATE
				        };
				        requestPermissions(PERMISSIONS, 0);
				    }
			    }
			    isFirstResumed  = false;
			} else {
			    Logger.w("HomePageActivity.onResume");
			    // Resuming playback waits 100 ms; if the make-video dialog paused it and that
			    // dialog is gone, the fragment resumes play and the flag clears, otherwise the
			    // delegate gets a plain onResume.
			    uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFragment instanceof IPlayerViewHolder 
                                && playerDelegate != null) {
                            if (isExternalPause && ((selectDialog == null ) || !selectDialog.isShowing())) {
                                ((IPlayerViewHolder) currentFragment).onResumePlay();
                                isExternalPause = false;
                            } else {
                                playerDelegate.onResume();
                            }                            
                        }                                
                    }
                }, 100);
			}
			
			// Registered on each resume and removed in onStop, so these events reach the activity
			// only while it is in the foreground.
			ObserverManager.getInstance().registerEvent("OBSERVER_EVENT_PAGE", this);
			ObserverManager.getInstance().registerEvent("RED_POINT_WATCHER_ACTION", this);
			redPointPresenter.asyncAllRedPoint(this);
			
			UpdateHelper.getInstance().onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ObserverManager.getInstance().unregisterEvent("RED_POINT_WATCHER_ACTION", this);
		ObserverManager.getInstance().unregisterEvent("OBSERVER_EVENT_PAGE", this);
	}
	
	
	@Override
	protected ViewGroup getPlayerContainerView() {
		// Null when the current page has no player, for example before setPrimaryItem has run;
		// updateViewSize logs that case.
		return currentFragment instanceof IPlayerViewHolder ? ((IPlayerViewHolder)currentFragment).getPlayerContainerView() : null;
	}

	/**
	 * viewpager加载
	 */
	private void initViewPager() {
		DisplayMetrics display = getResources().getDisplayMetrics();
		bottom_navigation_layout = findViewById(R.id.bottom_navigation_layout);
		main_navigation_layout = (LinearLayout) findViewById(R.id.index_navigation_layout);
		main_indicator_image = (ImageView) findViewById(R.id.index_indicator_image);
		main_vpager_layout = (NoScrollViewPager) findViewById(R.id.index_vpager_layout);
		// Swiping is off, so pages change only through the nav bar or code.
		main_vpager_layout.setNoScroll(true);
		initViewPagerScroll();
	
		main_navigation_layout.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			NavigationItemLayout navigationItemLayout = new NavigationItemLayout(this);
			navigationItemLayout.setGravity(Gravity.CENTER);
			navigationItemLayout.setCoverResource(category.iconRes);
			navigationItemLayout.setTitle(category.getTitle());
			// Ids start at 1 so that onPageSelected can find the tab by position + 1.
			navigationItemLayout.setId(i + 1);
			navigationItemLayout.setTag(i);
			navigationItemLayout.setOnClickListener(onNavItemClickListener);
			main_navigation_layout.addView(navigationItemLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			if (category.getClassType() == SubscribeFragment.class) {
				subscribeItemTab = navigationItemLayout;
			}else if (category.getClassType() == MineFragment.class) {
				mineItemTab = navigationItemLayout;
			}
			// The make-video button goes right after the hot-list tab, giving five children:
			// index, hot, make-video, subscribe, mine.
			if (i == 1) {
				NavigationItemLayout specItemLayout = new NavigationItemLayout(this);
				specItemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				specItemLayout.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				specItemLayout.setCoverResource(R.drawable.home_ic_makevideo);
				specItemLayout.setTitleVisibile(View.GONE);
				specItemLayout.setTag(Integer.MAX_VALUE);
				// Uses the activity's onClick, not the tab listener, so it opens a dialog instead
				// of changing pages.
				specItemLayout.setOnClickListener(this);
				main_navigation_layout.addView(specItemLayout, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			if (i == 0) {
				// Marks the first tab selected before the adapter exists; the pager's later move
				// to initTab fires onPageSelected, which highlights the right tab.
				navigationItemLayout.performClick();
			}
		}
		// Each indicator slot is the screen width split by the nav bar child count, e.g. 1080 px / 5 =
		// 216 px, so the third child sits at x = 432.
		indicator_width = display.widthPixels / main_navigation_layout.getChildCount();
		main_indicator_image.getLayoutParams().width = indicator_width;

		categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		main_vpager_layout.setAdapter(categoryPagerAdapter);
		main_vpager_layout.setOnPageChangeListener(onPageChangeListener);
		main_vpager_layout.setCurrentItem(initTab);
		// Set after the adapter, so all four pages are kept alive from the start.
		main_vpager_layout.setOffscreenPageLimit(categories.size());
	}

	/**
	 * Replaces ViewPager's private mScroller with ViewPagerScroller through reflection; if the
	 * field is missing or cannot be set, the default scroller stays and nothing is logged.
	 */
	private void initViewPagerScroll() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
			mScroller.set(main_vpager_layout, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Creates each fragment once, caches it on its Category, and tracks the primary page as
	 * currentFragment.
	 */
	public class CategoryPagerAdapter extends FragmentPagerAdapter {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Runs only when the primary page changes; the new page gets the player delegate, and
            // reaching the index page while logged in shows the check-in dialog after 200 ms.
            if (currentFragment != object) {
                currentFragment = (BaseFragment) object;
                if (currentFragment instanceof IPlayerViewHolder) {
                    ((IPlayerViewHolder) currentFragment).setPlayerDelegate(playerDelegate);                   
                }
                if (currentFragment instanceof IndexFragment && LoginManager.getInstance().isLogin()) {                    
                    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {                            
                            HomeModuleHandler.getInstance().showCheckInDialog(HomePageActivity.this);
                        }
                    }, 200);
                }
            }   
        }



        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is in the
         * FragmentManager; the fragment is built through its no-argument constructor and null is
         * returned if that throws.
         */
        @Override
		public Fragment getItem(int position) {
			Fragment instance = null;
			try {
                Category category = categories.get(position);
                if (category.instance == null) {
                    category.instance = (Fragment) category.classType.newInstance();
                }
      
                if (category.instance != null && category.instance instanceof IPlayerViewHolder) {
                    ((IPlayerViewHolder) category.instance).setPlayerDelegate(playerDelegate);
                }
                
                Logger.w("CategoryPagerAdapter.getItem: " + position + " category: " + category);
                instance = category.instance;				
			} catch (Exception e) {
                e.printStackTrace();
            }
			return instance;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories.get(position).getTitle();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Handles the make-video button: shows the select dialog and pauses the current player, and
	 * the flag makes onResume resume through the fragment later.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof NavigationItemLayout) {
			selectDialog = WanjuSelectDialog.show(this, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss, playback resumes at once only while the activity is resumed;
                    // otherwise onResume handles it.
                    if (isResumed && currentFragment instanceof IPlayerViewHolder) {
                        ((IPlayerViewHolder) currentFragment).onResumePlay();                        
                    }
                }
            });
			if (currentFragment instanceof IPlayerViewHolder) {
	            isExternalPause = true;
			    ((IPlayerViewHolder) currentFragment).onPausePlay();			    
			}
		}
	}

	private IRedPointPresenter redPointPresenter;
	private long redPointCheckTime;
	private WanjuSelectDialog selectDialog;
	/**
	 * Clears both badges, then sets them from the result: a list holding an active 1000 and an
	 * inactive 1001 lights only the mine tab, and a null or empty list leaves both off.
	 */
	@Override
	public void onGetRedPoint(List<RedPoint> result) {
		subscribeItemTab.toggleRedPoint(false);
		mineItemTab.toggleRedPoint(false);
		if (!StringUtil.isNull(result)) {
			for (RedPoint redPoint : result) {
				if (1000 == redPoint.type) {
					mineItemTab.toggleRedPoint(redPoint.isActive());
				}else if (1001 == redPoint.type) {
					subscribeItemTab.toggleRedPoint(redPoint.isActive());
				}
			}
		}
	}

	/**
	 * Red-point events reread both badges from the presenter's cache, page events recheck the
	 * check-in dialog, and a VideoInfo change with product_status 4 rebuilds the player delegate.
	 */
	@Override
	public void onEvent(String channelId, Object object) {
		if ("RED_POINT_WATCHER_ACTION".equals(channelId)) {
			RedPoint redPoint = redPointPresenter.getRedPoint(1000);
			mineItemTab.toggleRedPoint(redPoint != null ? redPoint.isActive() : false);
			redPoint = redPointPresenter.getRedPoint(1001);
			subscribeItemTab.toggleRedPoint(redPoint != null ? redPoint.isActive() : false);
		} else if ("OBSERVER_EVENT_PAGE".equals(channelId)) {
		    handlerCmsModule();
		} else if ("OBSERVER_VIDEOINFO_CHANGED".equals(channelId) && object != null && object instanceof VideoInfo) {
		    final VideoInfo info = (VideoInfo) object;
		    if (info.product_status == 4) {
		        initPlayer();
	        }
		}
	}
	
	/**
	 * 移动背景
	 * 
	 * @param v
	 * @param startX
	 * @param toX
	 * @param startY
	 * @param toY
	 */
	protected void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	// re-sync red points at most every 20 seconds
	private void checkAndSyncRedPoint() {
		if (System.currentTimeMillis() - redPointCheckTime > 20000L) {
			redPointPresenter.asyncAllRedPoint(this);
			redPointCheckTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Players, downloads and the update service are stopped before the activity's own
		// teardown.
		release();
		super.onDestroy();
		try {
			// 注销事件
			ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED", this);
			// The process is killed 500 ms after this activity is destroyed.
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						android.os.Process.killProcess(android.os.Process.myPid()); 						
					} catch (Exception e) {
					}
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops update checking, pauses all downloads, stops the download service, then releases and
	 * destroys the player delegate; any failure is only logged.
	 */
	private void release() {
		try {
			UpdateAgent.getInstance().setChecking(false);
			DownloadManager.getInstance(this).pauseAll();
			Intent intent = new Intent(this, DownloadingService.class);  
			stopService(intent); 
			if (playerDelegate != null) {
				playerDelegate.release();
			}
			if (playerDelegate != null) {
				playerDelegate.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// back timeout
	public long exitTime = 0;
	/**
	 * Two back presses within this many milliseconds exit: a press at 10000 shows the toast, and
	 * one at 11500 is 1500 ms later, under 2000, so the activity finishes.
	 */
	public long waitTime = 2000;
	
	// handler check in
	private boolean shouldShowCheckView = false;
	/**
	 * handler show CheckInDialog
	 * need check app start guide is showing?
	 */
    private void handlerCmsModule() {
        if (currentFragment != null && currentFragment instanceof IndexFragment) {
            if (PreferenceManager.isStartAppGuide()) {                 
                shouldShowCheckView = true;
            } else if (LoginManager.getInstance().isLogin()) {
                HomeModuleHandler.getInstance().showCheckInDialog(HomePageActivity.this);
            }
        }
    }   
    
    DialogInterface.OnDismissListener guideDismissListner = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (shouldShowCheckView) {
                if (LoginManager.getInstance().isLogin() && currentFragment != null &&
                        currentFragment instanceof IndexFragment) {
                    HomeModuleHandler.getInstance().showCheckInDialog(HomePageActivity.this);
                }
                shouldShowCheckView = false;
            }
        }
    };
	
	
	@Override
	public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Both branches clear handlerFullScreen; in fullscreen the back press only leaves
        // fullscreen.
        handlerFullScreen = false;
        if (isFullScreen) {
            goSmall();
        } else {
            // The first press always shows the toast, since exitTime starts at 0 and the
            // difference is far above waitTime.
            if ((currentTime - exitTime) >= waitTime) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTime;
            } else {
                ToastUtil.release();
                finish();
            }
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the current page and then to ShareDialog, so share callbacks arrive
		// whichever page started them.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);			
		}
		ShareDialog.onActivityResult(HomePageActivity.this, requestCode, resultCode, data);
	}
	
	
	@Override
	protected void updateViewSize(int newOrientation) {
		super.updateViewSize(newOrientation);
		if (getPlayerContainerView() == null) {
		    Logger.e(" FATAL: PlayerContainerView is null, currPage is: " + main_vpager_layout.getCurrentItem());
		}
		if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getPlayerContainerView() instanceof CellImageLayout) {
                ((CellImageLayout) getPlayerContainerView()).setRatioType(CellImageLayout.RatioType.NORMAL);
            }
			bottom_navigation_layout.setVisibility(View.VISIBLE);
			if (currentFragment instanceof IPlayerViewHolder) {
				((IPlayerViewHolder) currentFragment).onScreenChanged(isFullScreen);
			}
		} else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {		
		    if (getPlayerContainerView() instanceof CellImageLayout) {
                ((CellImageLayout) getPlayerContainerView()).setRatioType(CellImageLayout.RatioType.NONE);
            }		    
			bottom_navigation_layout.setVisibility(View.GONE);
			if (currentFragment instanceof IPlayerViewHolder) {
				((IPlayerViewHolder) currentFragment).onScreenChanged(isFullScreen);
			}
		}
	}

   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Forwards the result to WanjuSelectDialog.
        WanjuSelectDialog.onRequestPermissionsResult(HomePageActivity.this, requestCode, permissions, grantResults);
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE); 
    }
     
}
