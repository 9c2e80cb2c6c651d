/*
 * Shows a list of videos as a stack of four card views; viewList keeps the stack order, with index
 * 0 as the top card. Only the top card can be dragged, through ViewDragHelper. When it is released
 * far enough, or flung, it springs off the panel. onViewPosChanged then calls orderViewStack,
 * which moves that card to the bottom, fills it with a video further ahead, advances showingIndex,
 * notifies the listeners and may ask for the next page. While the top card moves, the cards below
 * scale and shift up toward its place. The owner supplies data through appendData and sets
 * loadState, whose values 1 and 4 stop load requests.
 */
package com.youku.app.wanju.cardslide;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CardSlidePanel extends ViewGroup {
    /**
     * Passed to onCardVanish to tell which side the card left through.
     */
    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    // The last card waits hidden behind the others and fades in while the top card is dragged.
    private static final int VIEW_COUNT = 4;
    /**
     * Each level down the stack shrinks a card by 5% and moves it down by yOffsetStep; for
     * example, level 2 has scale 0.9.
     */
    private static final float SCALE_STEP = 0.05f;

    /**
     * The child order in the ViewGroup never changes; only this list is rotated, and drawing and
     * touch handling follow it.
     */
    private List<CardSlideItemView> viewList = new ArrayList<CardSlideItemView>();
    private List<VideoInfo> dataList = new ArrayList<VideoInfo>();
    /**
     * Index in dataList of the top card's video. orderViewStack increments it each time a card is
     * swiped away.
     */
    private int showingIndex = 0;
    /**
     * 1 blocks every load request this panel makes. 4 blocks the automatic next-page request and
     * the swipe of the last video.
     */
    private int loadState = 0;
    private boolean isFullScreen = false;

    private ViewDragHelper mDragHelper;
    /**
     * 10 dp in pixels; at density 3 this is 30 px.
     */
    private int yOffsetStep;
    /**
     * A fling counts only above ten times the system's minimum fling velocity.
     */
    private int flingVelocity;
    /**
     * A card released past the threshold and heading off the panel. While it is set, no new drag
     * can start; orderViewStack clears it.
     */
    private CardSlideItemView vanishingView;
    private int vanishType;

    private CardSwitchListener cardSwitchListener;
    private LoadPageListener loadPageListener;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        yOffsetStep = (int) (10 * getResources().getDisplayMetrics().density);
        flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 10;
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
        // Without this, getChildDrawingOrder would not be called and the cards would draw in the
        // order they were added.
        setChildrenDrawingOrderEnabled(true);

        for (int i = 0; i < VIEW_COUNT; i++) {
            final CardSlideItemView itemView = new CardSlideItemView(context);
            itemView.setParentView(this);
            // The tag holds the creation index and stays with the view as it moves through the
            // stack.
            itemView.setTag(i);
            itemView.setIsCurrentLayout(i == 0);
            // A tap on a card without a video retries the load that should fill it.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap asks for a load only when the card has no video and no load is in
                    // state 1. An empty dataList means the first page has not arrived yet.
                    if (itemView.getVideoInfo() == null && loadState != 1 && loadPageListener != null) {
                        if (dataList.isEmpty()) {
                            loadPageListener.onLoadFirst();
                        } else {
                            loadPageListener.onLoadNext();
                        }
                    }
                }
            });
            addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            viewList.add(itemView);
        }
    }

    public interface CardSwitchListener {
        void onShow(CardSlideItemView currentView, int index);

        /**
         * type is VANISH_TYPE_LEFT or VANISH_TYPE_RIGHT.
         */
        void onCardVanish(CardSlideItemView dragView, CardSlideItemView upView, int index, int type);

        void onItemClick(View cardView, View innerChildView);
    }

    public interface LoadPageListener {
        void onLoadFirst();

        void onLoadNext();
    }

    public interface PlayerListener {
        void onStart(CardSlideItemView itemView, ViewGroup layout, VideoInfo videoInfo, boolean isUserClick);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the top card can be captured, and only when the panel is not in full screen, no
            // card is vanishing and the card holds a video.
            CardSlideItemView topView = viewList.get(0);
            if (child != topView || isFullScreen || vanishingView != null || topView.getVideoInfo() == null) {
                return false;
            }
            // The last video can only be swiped away while more may still be loaded.
            return showingIndex + 1 < dataList.size() || loadState != 4;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ((CardSlideItemView) capturedChild).onStartDragging();
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // Mirrors getChildDrawingOrder, so when the helper looks for the touched view it
            // checks the top card first.
            return indexOfChild(viewList.get(getChildCount() - 1 - index));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper claim horizontal drags once they pass the touch
            // slop.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Neither axis is clamped, so the card follows the finger freely in both directions.
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onViewPosChanged((CardSlideItemView) changedView);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            CardSlideItemView itemView = (CardSlideItemView) releasedChild;
            int left = itemView.getLeft();
            // animTo reports the starting position at once, so the card is marked as vanishing
            // only after it, or it would be taken off the stack before its spring is aimed.
            if (left > getWidth() / 4 || (left > 0 && xvel > flingVelocity)) {
                // The target puts the card's left edge past the panel width, which is the exit
                // test in onViewPosChanged.
                itemView.animTo(getWidth() + yOffsetStep, itemView.getTop());
                vanishingView = itemView;
                vanishType = VANISH_TYPE_RIGHT;
            } else if (left < -getWidth() / 4 || (left < 0 && xvel < -flingVelocity)) {
                // At this target the card's right edge ends at -yOffsetStep, which satisfies the
                // test getRight() <= 0.
                itemView.animTo(-itemView.getWidth() - yOffsetStep, itemView.getTop());
                vanishingView = itemView;
                vanishType = VANISH_TYPE_LEFT;
            } else {
                itemView.animTo(0, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this panel and its drag helper.
        return true;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The top card (viewList 0) is drawn last.
        return indexOfChild(viewList.get(childCount - 1 - i));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, so the panel fills whatever space it is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < viewList.size(); i++) {
            CardSlideItemView itemView = viewList.get(i);
            // A dragged or moving top card keeps its place; the others sit at the origin.
            int left = i == 0 ? itemView.getLeft() : 0;
            int top = i == 0 ? itemView.getTop() : 0;
            itemView.layout(left, top, left + itemView.getMeasuredWidth(), top + itemView.getMeasuredHeight());
            // With the pivot at the bottom centre, a card scales around its bottom edge and
            // translationY pushes it down, so lower cards peek out below the top card.
            itemView.setPivotX(itemView.getMeasuredWidth() / 2f);
            itemView.setPivotY(itemView.getMeasuredHeight());
        }
        // Applies the scale and offset of the lower cards for the top card's current position.
        onViewPosChanged(viewList.get(0));
    }

    /**
     * Called for every move of a card, by drag or spring. The cards below follow the top card's
     * distance from the origin, and a vanishing card is taken off the stack once it leaves the
     * panel.
     */
    public void onViewPosChanged(CardSlideItemView changedView) {
        // Moves of cards other than the top card have no effect on the stack.
        if (changedView != viewList.get(0)) {
            return;
        }
        if (changedView == vanishingView
                && (changedView.getLeft() >= getWidth() || changedView.getRight() <= 0)) {
            orderViewStack();
            return;
        }
        // Progress goes from 0 at the origin to 1 at half the width. For example, with a width of
        // 1000 and a left of 250, progress is 0.5.
        float progress = getWidth() == 0 ? 0 : Math.min(1f, Math.abs(changedView.getLeft()) / (getWidth() / 2f));
        int last = viewList.size() - 1;
        for (int i = 1; i <= last; i++) {
            CardSlideItemView itemView = viewList.get(i);
            float level;
            // The bottom card stays at the level just above it and fades in with progress. Each
            // other card rises by progress: at progress 0.5, card 1 sits at level 0.5 with scale
            // 0.975. At progress 1 every card has reached the place of the card above it.
            if (i == last) {
                level = last - 1;
                itemView.setAlpha(progress);
            } else {
                level = i - progress;
                itemView.setAlpha(1f);
            }
            itemView.setScaleX(1 - level * SCALE_STEP);
            itemView.setScaleY(1 - level * SCALE_STEP);
            itemView.setTranslationY(level * yOffsetStep);
        }
    }

    private void orderViewStack() {
        // The card that left becomes the bottom of the stack.
        CardSlideItemView dragView = viewList.remove(0);
        dragView.setIsCurrentLayout(false);
        viewList.add(dragView);
        vanishingView = null;
        // Back to the origin, with its springs resting there so no later spring update moves it.
        dragView.setScreenX(0);
        dragView.setScreenY(0);
        dragView.animTo(0, 0);

        int vanishIndex = showingIndex;
        showingIndex++;
        // For example, after showingIndex becomes 5 with 4 cards, fillIndex is 8, three past the
        // new top. Past the end of the data the card is left empty until appendData fills it.
        int fillIndex = showingIndex + viewList.size() - 1;
        dragView.fillData(fillIndex < dataList.size() ? dataList.get(fillIndex) : null);

        CardSlideItemView upView = viewList.get(0);
        upView.setIsCurrentLayout(true);
        requestLayout();
        invalidate();
        // Recomputes the lower cards for the new top card, which sits at the origin.
        onViewPosChanged(upView);

        if (cardSwitchListener != null) {
            // onCardVanish gets the index the card had before the step, and onShow gets the new
            // one.
            cardSwitchListener.onCardVanish(dragView, upView, vanishIndex, vanishType);
            cardSwitchListener.onShow(upView, showingIndex);
        }
        if (loadPageListener != null && loadState != 1 && loadState != 4
                && showingIndex + viewList.size() >= dataList.size()) {
            loadPageListener.onLoadNext();
        }
    }

    /**
     * Adds a page and fills the cards still waiting for a video. When the top card gets its video
     * here it is shown again through onShow.
     */
    public void appendData(List<VideoInfo> list) {
        // New items go to the end, and each card i is matched to dataList[showingIndex + i].
        dataList.addAll(list);
        for (int i = 0; i < viewList.size(); i++) {
            CardSlideItemView itemView = viewList.get(i);
            int index = showingIndex + i;
            // For example, with showingIndex 8 and the data growing from 10 to 20, cards 2 and 3
            // (indexes 10 and 11) were empty and now get their videos. Cards that already hold a
            // video keep it.
            if (itemView.getVideoInfo() == null && index < dataList.size()) {
                itemView.fillData(dataList.get(index));
                if (i == 0 && cardSwitchListener != null) {
                    cardSwitchListener.onShow(itemView, showingIndex);
                }
            }
        }
    }

    public List<VideoInfo> getDataList() {
        return dataList;
    }

    /**
     * Empties the data and the cards but keeps the showing index, so a reload can come back to the
     * same place.
     */
    public void reset() {
        dataList.clear();
        for (CardSlideItemView itemView : viewList) {
            itemView.reset();
        }
    }

    public int getShowingIdx() {
        return showingIndex;
    }

    public void setLoadState(int state) {
        loadState = state;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Only cards without a video show the loading state.
     */
    public void showLoadingLayout() {
        for (CardSlideItemView itemView : viewList) {
            if (itemView.getVideoInfo() == null) {
                itemView.showLoadingLayout();
            }
        }
    }

    /**
     * Only cards without a video show the network error state.
     */
    public void showNetErrorLayout() {
        for (CardSlideItemView itemView : viewList) {
            if (itemView.getVideoInfo() == null) {
                itemView.showNetErrorLayout();
            }
        }
    }

    public void hideLikeLayout() {
        for (CardSlideItemView itemView : viewList) {
            itemView.hideLikeLayout();
        }
    }

    /**
     * Only cards that hold a video get the play cover.
     */
    public void showPlayCover() {
        for (CardSlideItemView itemView : viewList) {
            if (itemView.getVideoInfo() != null) {
                itemView.showPlayCover();
            }
        }
    }

    public ViewGroup getPlayerContainer() {
        // The player always sits in the top card.
        return viewList.get(0).getPlayerContainer();
    }

    public void goFullScreen(int nScreenHeight) {
        // Setting this stops tryCaptureView from starting a drag. The cards below are hidden
        // rather than removed, so goSmallScreen can show them again.
        isFullScreen = true;
        viewList.get(0).goFullScreen(nScreenHeight);
        for (int i = 1; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void goSmallScreen() {
        isFullScreen = false;
        viewList.get(0).goSmallScreen();
        for (int i = 1; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void updateFollowStatus(int followStatus, String followId) {
        for (VideoInfo videoInfo : dataList) {
            // Only the first author of each video is compared, with the id turned into a string to
            // match followId.
            if (!StringUtil.isNull(videoInfo.authorList)) {
                Author author = videoInfo.authorList.get(0);
                if (author != null && (author.getId() + "").equals(followId)) {
                    author.followStatus = followStatus;
                }
            }
        }
        // Both the stored data and the cards on screen are updated.
        for (CardSlideItemView itemView : viewList) {
            itemView.updateFollowStatus(followStatus, followId);
        }
    }

    public void resetFollowState(String followId) {
        for (CardSlideItemView itemView : viewList) {
            itemView.resetFollowState(followId);
        }
    }

    /**
     * Result of a like sent for videoId: a success counts it on the card, a failure gives the
     * like button back.
     */
    public void onParseResult(String videoId, boolean isPraise, boolean success) {
        // The loop does not stop at the first match, so every card holding that video is updated.
        for (CardSlideItemView itemView : viewList) {
            VideoInfo videoInfo = itemView.getVideoInfo();
            if (videoInfo == null || !StringUtil.equals(videoId, videoInfo.getProductId())) {
                continue;
            }
            if (success) {
                itemView.setLikeState(2);
                if (isPraise) {
                    itemView.addVideoLikeCount(videoId);
                }
            } else {
                itemView.setLikeState(0);
                itemView.updateLikeIcon(false);
                itemView.showLike(videoInfo);
            }
        }
    }

    public void setCardSwitchListener(CardSwitchListener listener) {
        // The listener is also handed to every card, so the cards can report item clicks
        // themselves.
        cardSwitchListener = listener;
        for (CardSlideItemView itemView : viewList) {
            itemView.setCardSwitchListener(listener);
        }
    }

    public void setLoadPageListener(LoadPageListener listener) {
        loadPageListener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        for (CardSlideItemView itemView : viewList) {
            itemView.setPlayerListener(listener);
        }
    }

    public void setLikeListener(CardSlideItemView.LikeListener listener) {
        for (CardSlideItemView itemView : viewList) {
            itemView.setLikeListener(listener);
        }
    }

    public void setFollowListener(CardSlideItemView.FollowListener listener) {
        for (CardSlideItemView itemView : viewList) {
            itemView.setFollowListener(listener);
        }
    }
}
