/*
 * Drives a banner ViewPager as an endless carousel that flips on a timer, with a
 * CirclePageIndicator showing the real page. bindViewHolder installs the image adapter, jumps to a
 * position far from zero, and points the indicator at a hidden ViewPager whose FakeAdapter reports
 * only the true banner count. A Handler message loop moves the real pager on every four seconds.
 * Each page change copies the position onto the hidden pager and schedules the next flip, and
 * setResumed stops or restarts the loop.
 */
package com.youku.app.wanju.adapter.holder;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.base.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerViewHandler implements Handler.Callback {
    /** 翻转频率，4s */
    private static final long FLIP_INTERVAL = 4 * 1000;
    // 绑定数据后首次自动翻页的延迟
    private static final long DELAY_TIME = 8 * 1000;
    // 消息类型，Banner自动播放
    private static final int MSG_TYPE_SCROLL_PAGE = 70145;


    // 头部Banner模块
    private ViewPager activities_cover_vpager_layout, fakeViewPage;
    // 底部Indicator指示器
    private CirclePageIndicator activities_cover_clipped_indicators;

    // UI Handler
    private Handler uiHandler;
    // 启动、停止标识符
    private boolean isResumed = true;

    private FakeAdapter fakeAdapter;

    public BannerViewHandler(ViewPager activities_cover_vpager_layout,
                             CirclePageIndicator activities_cover_clipped_indicators) {
        this.activities_cover_vpager_layout = activities_cover_vpager_layout;
        this.activities_cover_clipped_indicators = activities_cover_clipped_indicators;
        // Handler(this) delivers messages to handleMessage on the Looper of the constructing
        // thread, so construction needs a thread that has one, normally the UI thread.
        this.uiHandler = new Handler(this);

        // The hidden pager is never added to the layout; it exists only because the indicator
        // needs a ViewPager to count the real banners.
        fakeViewPage = new ViewPager(activities_cover_vpager_layout.getContext());

        this.activities_cover_vpager_layout.addOnPageChangeListener(onCoverPageChangeListener);
        // Swaps in a slower scroller so each automatic flip animates visibly.
        initViewPagerScroll(this.activities_cover_vpager_layout);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(List bbsTopic,
                               CoverImageAdapter coverImageAdapter) {
        activities_cover_vpager_layout.setAdapter(coverImageAdapter);
        int coverItemCount = bbsTopic.size();
        // Starting at count × 1000 lets the user swipe backwards as well. With 3 banners the pager
        // starts at 3000, and 3000 % 3 = 0 shows the first banner; a single banner asks for
        // position 1, which the pager clamps to its only page.
        if (coverItemCount > 1) {
            coverItemCount *= 1000;
        }
        activities_cover_vpager_layout.setCurrentItem(coverItemCount);

        fakeAdapter = new FakeAdapter(bbsTopic);
        fakeViewPage.setAdapter(fakeAdapter);
        activities_cover_clipped_indicators.setViewPager(fakeViewPage);

        // The auto-flip and the indicator are used only when there is more than one banner.
        if (fakeAdapter.getCount() > 1) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_TYPE_SCROLL_PAGE), DELAY_TIME);
            activities_cover_clipped_indicators.setVisibility(View.VISIBLE);
        } else {
            activities_cover_clipped_indicators.setVisibility(View.GONE);
        }
    }

    /**
     * 调节Viewpager之间切换的动画延长
     * 
     * @param viewPage
     *            ViewPage
     */
    private void initViewPagerScroll(ViewPager viewPage) {
        // If reflection fails, the pager keeps its default scroller.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            ViewPagerScroller mScroller = new ViewPagerScroller(viewPage.getContext());
            // Each page transition takes 1000 ms.
            mScroller.setScrollDuration(1000);
            mField.set(viewPage, mScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * Gives the indicator a page count only; its pages are never shown.
     */
    class FakeAdapter extends PagerAdapter {
        private List datas;

        public FakeAdapter(List data) {
            this.datas = data;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return false;
        }
    }

    public abstract class CoverImageAdapter<T> extends PagerAdapter {
        protected List<T> bbsCoverList = new ArrayList<T>();

        public CoverImageAdapter(List<T> bbsCoverList) {
            this.bbsCoverList = bbsCoverList;
        }

        public int getRealyCount() {
            return bbsCoverList.size();
        }

        @Override
        public int getCount() {
            // A single banner gets one page; two or more get Integer.MAX_VALUE pages, which
            // subclasses fold back onto the list with a modulo.
            return bbsCoverList.size() < 2 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Page views are removed from the pager only when there are more than three banners.
            if (getRealyCount() > 3) {
                ((ViewPager) container).removeView((View) object);
            }
        }

    }

    ViewPager.OnPageChangeListener onCoverPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            // Every page change, whether by the user or by the timer, cancels the pending flip and
            // restarts the four-second countdown.
            uiHandler.removeMessages(MSG_TYPE_SCROLL_PAGE);
            if (fakeViewPage != null) {
                if (fakeAdapter != null) {
                    // With 3 banners, pager position 3004 puts the indicator on dot 1.
                    fakeViewPage.setCurrentItem(position % fakeAdapter.getCount());
                    if (fakeAdapter.getCount() > 1) {
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_TYPE_SCROLL_PAGE), FLIP_INTERVAL);
                    }
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
            Logger.d("xonPageScrollStateChanged: " + arg0);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // While paused, the message is dropped and not rescheduled, which ends the loop until
        // setResumed(true) posts a new one.
        if (!isResumed) {
            return false;
        }

        if (MSG_TYPE_SCROLL_PAGE == msg.what) {
            try {
                if (activities_cover_vpager_layout != null && activities_cover_vpager_layout.getAdapter() != null
                        && activities_cover_vpager_layout.getAdapter().getCount() > 0) {
                    // Moves one page forward, wrapping to 0 only from the last index of the
                    // adapter count.
                    activities_cover_vpager_layout
                            .setCurrentItem(
                                    activities_cover_vpager_layout.getCurrentItem() < activities_cover_vpager_layout.getAdapter().getCount() - 1 ? activities_cover_vpager_layout
                                            .getCurrentItem() + 1 : 0, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 发送再次启动消息
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_TYPE_SCROLL_PAGE), FLIP_INTERVAL);
        }
        return true;
    }

    public boolean isResumed() {
        return isResumed;
    }

    public void setResumed(boolean mResumed) {
        // Clearing pending messages first keeps a single flip loop running, however often this is
        // called.
        uiHandler.removeMessages(MSG_TYPE_SCROLL_PAGE);

        if (mResumed) {
            if (fakeAdapter != null && fakeAdapter.getCount() > 1) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_TYPE_SCROLL_PAGE), FLIP_INTERVAL);
            }
        }

        this.isResumed = mResumed;
    }

}
