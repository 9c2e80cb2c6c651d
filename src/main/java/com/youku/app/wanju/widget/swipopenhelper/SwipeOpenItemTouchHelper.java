/*
 * Lets rows of a RecyclerView slide sideways to show hidden views on either side, no further than
 * the sizes each row's holder reports. onInterceptTouchEvent picks the row under the finger,
 * closes every other open row, and claims the gesture once it moves sideways past the touch slop
 * and more than it moves vertically. onTouchEvent then drags that row's swipe view within its
 * limits and, on release, snaps it open or shut. mOpenHolders records the open rows, and
 * notifyStartOpen and notifyEndOpen fire as rows join and leave it. attachToRecyclerView must run
 * first, since it sets the list and the touch slop that every other method reads.
 */
package com.youku.app.wanju.widget.swipopenhelper;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.youku.app.wanju.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SwipeOpenItemTouchHelper implements RecyclerView.OnItemTouchListener {

    /**
     * Milliseconds for both the snap-open and the close animation.
     */
    private static final int ANIMATION_DURATION = 200;

    private final SimpleCallback mCallback;
    private RecyclerView mRecyclerView;
    private int mTouchSlop;

    /**
     * Rows now open; a row is added only if not already present, and leaves through close or on
     * detach.
     */
    private final List<SwipeOpenViewHolder> mOpenHolders = new ArrayList<>();
    /**
     * Row under the current gesture's down event, or null when the gesture cannot swipe a row.
     */
    private SwipeOpenViewHolder mSwipingHolder;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    /**
     * Translation at the down event, so dragging an already open row continues from where it
     * rests.
     */
    private float mStartTranslation;

    public SwipeOpenItemTouchHelper(SimpleCallback callback) {
        mCallback = callback;
    }

    /**
     * @see ItemTouchHelper#START
     * @see ItemTouchHelper#END
     */
    public static class SimpleCallback {
        private final int mSwipeDirs;

        public SimpleCallback(int swipeDirs) {
            mSwipeDirs = swipeDirs;
        }

        public int getSwipeDirs() {
            return mSwipeDirs;
        }
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching to the same view again returns here, so its listeners are not added twice.
        if (mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Scrolling the list closes open rows so they do not scroll away open.
                    closeAllOpenPositions();
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row leaving the screen is closed at once, so its recycled view comes back shut.
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder instanceof SwipeOpenViewHolder) {
                    SwipeOpenViewHolder swipeHolder = (SwipeOpenViewHolder) holder;
                    swipeHolder.getSwipeView().animate().cancel();
                    swipeHolder.getSwipeView().setTranslationX(0);
                    // remove is true only for an open row, so notifyEndOpen is sent once per
                    // opening.
                    if (mOpenHolders.remove(swipeHolder)) {
                        swipeHolder.notifyEndOpen();
                    }
                }
            }
        });
    }

    /**
     * position is a list position, as from getAdapterPosition() (on an XRecyclerView the header
     * counts as row 0).
     */
    public void closeOpenPosition(int position) {
        // Iterates a copy because close removes from mOpenHolders, which would break a loop over
        // the live list.
        for (SwipeOpenViewHolder holder : new ArrayList<>(mOpenHolders)) {
            if (holder.getViewHolder().getAdapterPosition() == position) {
                close(holder);
            }
        }
    }

    public void closeAllOpenPositions() {
        for (SwipeOpenViewHolder holder : new ArrayList<>(mOpenHolders)) {
            close(holder);
        }
    }

    private void close(SwipeOpenViewHolder holder) {
        holder.getSwipeView().animate().translationX(0).setDuration(ANIMATION_DURATION);
        // The row leaves the open list at once, while its close animation is still running.
        if (mOpenHolders.remove(holder)) {
            holder.notifyEndOpen();
        }
    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(mRecyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Furthest the swipe view may move left (negative) for this holder, 0 if it may not.
     */
    private float getMinTranslation(SwipeOpenViewHolder holder) {
        int dirs = mCallback.getSwipeDirs();
        // Left is allowed by LEFT, or by START in left-to-right and END in right-to-left; in
        // left-to-right with START and an end hidden size of 120, the limit is -120.
        boolean left = (dirs & ItemTouchHelper.LEFT) != 0
                || (dirs & (isRtl() ? ItemTouchHelper.END : ItemTouchHelper.START)) != 0;
        // In right-to-left the start side is on the right, so moving left shows the start hidden
        // view.
        return left ? -(isRtl() ? holder.getStartHiddenViewSize() : holder.getEndHiddenViewSize()) : 0;
    }

    /**
     * Furthest the swipe view may move right for this holder, 0 if it may not.
     */
    private float getMaxTranslation(SwipeOpenViewHolder holder) {
        int dirs = mCallback.getSwipeDirs();
        boolean right = (dirs & ItemTouchHelper.RIGHT) != 0
                || (dirs & (isRtl() ? ItemTouchHelper.START : ItemTouchHelper.END)) != 0;
        // Mirrors the left limit: moving right shows the start view in left-to-right and the end
        // view in right-to-left.
        return right ? (isRtl() ? holder.getEndHiddenViewSize() : holder.getStartHiddenViewSize()) : 0;
    }

    private boolean canSwipe(SwipeOpenViewHolder holder) {
        // An XRecyclerView can turn swiping off for the whole list.
        if (mRecyclerView instanceof XRecyclerView && !((XRecyclerView) mRecyclerView).isSwipeable()) {
            return false;
        }
        // A row with both limits at zero has nowhere to move, so it cannot start a swipe.
        return holder.isEnable() && (getMinTranslation(holder) < 0 || getMaxTranslation(holder) > 0);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mSwiping = false;
                mSwipingHolder = null;
                mDownX = e.getX();
                mDownY = e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
                // Touching anywhere else closes open rows, while the touched row is left as it is.
                for (SwipeOpenViewHolder open : new ArrayList<>(mOpenHolders)) {
                    if (open != holder) {
                        close(open);
                    }
                }
                if (holder instanceof SwipeOpenViewHolder && canSwipe((SwipeOpenViewHolder) holder)) {
                    mSwipingHolder = (SwipeOpenViewHolder) holder;
                    mStartTranslation = mSwipingHolder.getSwipeView().getTranslationX();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mSwipingHolder != null && !mSwiping) {
                    float dx = e.getX() - mDownX;
                    float dy = e.getY() - mDownY;
                    // With a slop of 8, dx 12 and dy 5 claims the swipe; dx 5 and dy 12 drops the
                    // row and leaves the gesture to list scrolling.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mSwiping = true;
                        // Counting from here keeps the view from jumping by the slop distance on
                        // the first move.
                        mDownX = e.getX();
                        // Stops any running open or close animation so it does not fight the
                        // finger.
                        mSwipingHolder.getSwipeView().animate().cancel();
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        // Returning true sends the rest of the gesture to onTouchEvent.
                        return true;
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mSwipingHolder = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that ends before it is claimed leaves no row selected.
                mSwipingHolder = null;
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSwipingHolder == null) {
            return;
        }
        View swipeView = mSwipingHolder.getSwipeView();
        float min = getMinTranslation(mSwipingHolder);
        float max = getMaxTranslation(mSwipingHolder);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With a start of 0, a finger 50 left of mDownX and a minimum of -120, this gives
                // -50.
                float translation = mStartTranslation + e.getX() - mDownX;
                swipeView.setTranslationX(Math.max(min, Math.min(max, translation)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the hidden view it snaps open, otherwise it closes again.
                float current = swipeView.getTranslationX();
                float target = 0;
                // With a minimum of -120, a release at -70 is past -60 and opens to -120, while
                // -50 closes.
                if (current < 0 && current < min / 2) {
                    target = min;
                } else if (current > 0 && current > max / 2) {
                    target = max;
                }
                if (target != 0) {
                    swipeView.animate().translationX(target).setDuration(ANIMATION_DURATION);
                    // A row that was already open and is released open again is not notified a
                    // second time.
                    if (!mOpenHolders.contains(mSwipingHolder)) {
                        mOpenHolders.add(mSwipingHolder);
                        mSwipingHolder.notifyStartOpen();
                    }
                } else {
                    // close also removes the row from the open list and notifies it, if it was
                    // open.
                    close(mSwipingHolder);
                }
                // Clears the gesture so later events are ignored until the next down event.
                mSwipingHolder = null;
                mSwiping = false;
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
