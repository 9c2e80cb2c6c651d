/*
 * Shows nine video thumbnails in a row under a draggable frame and reports which thumbnail the
 * frame rests on. Call setScreenWidth first to fix the thumbnail width. build then adds nine
 * placeholder ImageViews and sizes the frame, and showBitmap fills them by index. A drag changes
 * the left and right padding of seekBarLayout, which moves the frame inside it. On release the
 * frame's centre is turned into a thumbnail index and passed to OnSeekListener.
 */
package com.youku.app.wanju.record.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.app.wanju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示视频截图的缩略图条，以及拖动选择和回调
 */
public class CoreThumbnailsView extends RelativeLayout {

	/**
	 * Number of slots build creates, and the divisor for thumbnail width.
	 */
	public static final int THUMBNAILS_COUNT = 9;

	private OnSeekListener mOnSeekListener;

	private RelativeLayout seekBarLayout;

	private LinearLayout mLlThumbnails;

	private int mScreenWidth;

	private int mIvWidth;

	private ImageView mIvSeekBar;
	private List<ImageView> mIvList;
	private List<Bitmap> mBitmapList;

	/**
	 * Touch x and the two paddings saved on ACTION_DOWN; each ACTION_MOVE offsets from these, not
	 * from the previous move.
	 */
	private float start_x = 0;

	private int start_padding_left = 0;

	private int start_padding_right = 0;

	public interface OnSeekListener {
		public void onSeek(int chooseTime);
	}

	/**
	 * Drag distance start_x - x of the latest move, positive when the finger moves left; ACTION_UP
	 * uses it to tell a tap from a drag.
	 */
	private int changeX = 0;

	private ImageView mIvPosition;

	public CoreThumbnailsView(Context context) {
		super(context);
		init();
	}

	public CoreThumbnailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoreThumbnailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// 缩略图时间帧的位置移动容器控件
	private void init() {
		View.inflate(getContext(), R.layout.view_thumbnails, this);
		seekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLayout);
		mIvSeekBar = (ImageView) findViewById(R.id.iv_seekBar);
		mIvPosition = (ImageView) findViewById(R.id.iv_position);
		mLlThumbnails = (LinearLayout) findViewById(R.id.ll_thumbnailsLayout);

		mIvList = new ArrayList<>();
		
	}

	/**
	 * 指定屏幕宽度，均分画图
	 */
	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
		// Integer division, so 1060 px left after the margin gives 117 px per thumbnail; build and
		// getChooseTime both rely on this width.
		mIvWidth = (mScreenWidth - getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10)) / THUMBNAILS_COUNT;
	}

	/**
	 * @param bitmapList
	 *            缩略图
	 */
	public void setBitmapList(List<Bitmap> bitmapList) {
		mBitmapList = bitmapList;
	}

	public void build() {
		int height = (int) getResources().getDimension(R.dimen.record_videocut_cover_height) - getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10);
		// The frame spans one and a half thumbnails, e.g. 117 + 58 = 175 px.
		mIvSeekBar.getLayoutParams().width = mIvWidth + mIvWidth / 2;
		mIvSeekBar.getLayoutParams().height = height;
		mIvSeekBar.requestLayout();

		// 填充9个<ImageView, 缩略图>
		for (int i = 0; i < THUMBNAILS_COUNT; i++) {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageResource(R.drawable.img_coverloading);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIvWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(params);
			mLlThumbnails.addView(img);
			mIvList.add(img);
		}

	}

	/**
	 * @param index
	 * @param bitmap
	 *            显示View层的ImageView以及对应的缩略图
	 */
	public void showBitmap(int index, Bitmap bitmap) {
		if (mIvList != null) {
			if (index >= 0 && index < mIvList.size()) {
				ImageView image = mIvList.get(index);
				image.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * @param bitmap
	 * 
	 *            添加一个bitmap到新的imageView
	 */
	public void addThumbnails(Bitmap bitmap) {
		// Unlike build, this view is not put in mIvList, so showBitmap cannot reach it later.
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageBitmap(bitmap);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIvWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		img.setLayoutParams(params);
		mLlThumbnails.addView(img);
	}

	// 将bitmap添加到imageView上
	private void showThumbnails(Bitmap bitmap) {
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageBitmap(bitmap);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIvWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		img.setLayoutParams(params);
		mLlThumbnails.addView(img);
	}

	private int mMoveType = GROW_NONE;

	/**
	 * At 0 the edge ranges in getHint are empty, so only GROW_MOVE or GROW_NONE is chosen.
	 */
	public static final float hysteresis = 0;

	public static final int GROW_NONE = -1;
	public static final int GROW_LEFT_EDGE = 0;
	public static final int GROW_MOVE = 1;
	public static final int GROW_RIGHT_EDGE = 2;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener this returns false and the parent gets the events; with one, every
		// event is consumed.
		boolean result = false;
		if (mOnSeekListener != null) {
			result = true;

			int w = seekBarLayout.getWidth();
			int w_seekbar = mIvSeekBar.getWidth();
			float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMoveType = getHint(x, w);
				if (mMoveType == GROW_NONE) {
					return result;
				}
				start_x = x;
				start_padding_left = seekBarLayout.getPaddingLeft();
				// With both paddings 0 the frame is taken to sit at the far left, so the right
				// padding is the rest: w 900 with a 150 px frame gives 750.
				if (seekBarLayout.getPaddingRight() == 0 && seekBarLayout.getPaddingLeft() == 0) {
					start_padding_right = w - mIvSeekBar.getWidth();
				} else {
					start_padding_right = seekBarLayout.getPaddingRight();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mMoveType == GROW_NONE) {
					return result;
				}
				
				// A move of at most 2 px counts as a tap, and no seek is reported.
				if(Math.abs(changeX) <= 2){
					mIvSeekBar.setBackgroundResource(R.drawable.upload_choosecover);
					return true;
				}

				// 位置定位
				RelativeLayout.LayoutParams params = (LayoutParams) mIvPosition.getLayoutParams();
				params.leftMargin = seekBarLayout.getPaddingLeft();
				mIvPosition.setLayoutParams(params);
				// 时间回调
				if (mOnSeekListener != null) {
					int index = getChooseTime();
					mOnSeekListener.onSeek(index);
				}
				mMoveType = GROW_NONE;
				changeX = 0;
				mIvSeekBar.setBackgroundResource(R.drawable.upload_choosecover);
				break;
			case MotionEvent.ACTION_MOVE:
				int padding_left;
				int padding_right;
				changeX = (int) (start_x - x);
				padding_left = start_padding_left - changeX;
				padding_right = start_padding_right + changeX;

				if (mMoveType == GROW_RIGHT_EDGE) {

				} else if (mMoveType == GROW_LEFT_EDGE) {

				} else if (mMoveType == GROW_MOVE) {
					// Keeps the frame inside the layout: a negative right padding pins it right
					// (left = w - w_seekbar), and a negative left padding becomes 0; the right
					// padding mirrors this. From 0 and 750 with w 900, dragging 800 px right gives
					// 800 and -50, clamped to 750 and 0.
					seekBarLayout.setPadding(padding_right < 0 ? w - w_seekbar : padding_left > 0 ? padding_left : 0, 0, padding_left < 0 ? w - w_seekbar : padding_right > 0 ? padding_right : 0, 0);
				}
				break;
			}
		}
		return result;
	}

	private int getHint(float x, float w) {
		int revtal = GROW_NONE;
		if (x > seekBarLayout.getPaddingLeft() && x < seekBarLayout.getPaddingLeft() + hysteresis) {
			revtal = GROW_LEFT_EDGE;
		} else if (x > w - seekBarLayout.getPaddingRight() - hysteresis && x < w - seekBarLayout.getPaddingRight()) {
			revtal = GROW_RIGHT_EDGE;
		} else if (x > seekBarLayout.getPaddingLeft() + hysteresis && x < w - seekBarLayout.getPaddingRight() - hysteresis) {
			revtal = GROW_MOVE;
		}
		return revtal;
	}

	// 取区间中点，作为用户选择的时间
	private int getChooseTime() {
		// The frame's centre divided by the thumbnail width gives the slot under it: left padding
		// 300 and frame 175 give (300 + 87) / 117 = 3.
		int curX = seekBarLayout.getPaddingLeft() + mIvSeekBar.getMeasuredWidth() / 2;
		return curX / mIvWidth;
	}

	public void setOnSeekListener(OnSeekListener l) {
		mOnSeekListener = l;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

}
