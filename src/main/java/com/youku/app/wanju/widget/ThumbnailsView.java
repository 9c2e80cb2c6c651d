/*
 * Shows a strip of THUMBNAILS_COUNT video frames under a draggable cover selector and reports the
 * frame time under it. setScreenWidth and setVideoPath must come before build, which sizes the
 * cells and selector and loads each frame through the image loader. Dragging moves the selector by
 * shifting seekBarLayout's left and right padding; on release its centre picks a cell whose time
 * goes to OnSeekListener.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.video.VideoUtils;

import java.util.List;

public class ThumbnailsView extends RelativeLayout {
	public static final int THUMBNAILS_COUNT = 9;
	private List<Long> mVideoPositionList;
	private static final int MSG_CHOOSE_COVER = 111;
	private DisplayImageOptions mDisplayOptions;
	private String mVideoPath;
	private String mShowVideoPath;
	private long mDuration;
	private LinearLayout mLlThumbnails;
	private ImageView mIvSeekBar, mIvPosition;
	private RelativeLayout seekBarLayout;
	private int mScreenWidth, mIvWidth;
	private OnSeekListener mOnSeekListener;

	public ThumbnailsView(Context context) {
		super(context);
		init();
	}

	public ThumbnailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThumbnailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.view_thumbnails, this);
		seekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLayout);
		mIvSeekBar = (ImageView) findViewById(R.id.iv_seekBar);
		mIvPosition = (ImageView) findViewById(R.id.iv_position);
		mLlThumbnails = (LinearLayout) findViewById(R.id.ll_thumbnailsLayout);
		mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_coverloading).build();
	}

	/**
	 * 设置可视宽度
	 * 
	 * @param width
	 *            宽度
	 */
	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}

	/**
	 * 设置需要生成缩略图的视频源路径、 视频时长
	 * 
	 * @param videoPath
	 *            视频源路径
	 * @param duration
	 *            视频时长
	 */
	public void setVideoPath(String videoPath, long duration) {
		this.mVideoPath = videoPath;
		this.mDuration = duration;
		// Only paths starting with "/" set the loader URI; other paths leave mShowVideoPath as it
		// was.
		if (mVideoPath.startsWith("/")) {
			mShowVideoPath = "video://" + mVideoPath;
		}
	}

	public void build() {
		// Visible width less one margin, split into THUMBNAILS_COUNT cells; e.g. 1080 px with a 27
		// px margin gives 117 px cells.
		mIvWidth = (mScreenWidth - getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10))
				/ THUMBNAILS_COUNT;
		int height = (int) getResources().getDimension(R.dimen.record_videocut_cover_height)
				- getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10);

		// The selector spans one and a half cells: 117 + 58 = 175 px in that example.
		mIvSeekBar.getLayoutParams().width = mIvWidth + mIvWidth / 2;
		mIvSeekBar.getLayoutParams().height = height;
		mIvSeekBar.requestLayout();

		// Each returned position becomes one image view appended in list order, so cell n shows
		// mVideoPositionList.get(n).
		mVideoPositionList = VideoUtils.getVideoThumbnails(mVideoPath, 0, (int) mDuration, THUMBNAILS_COUNT);
		for (long item : mVideoPositionList) {
			showThumbnails(item, mIvWidth);
		}
	}

	private void showThumbnails(long item, int width) {
		ImageView img = new ImageView(getContext());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderManager.getInstance().displayImage(mShowVideoPath + "?frameTime=" + item + "&kind=3", img,
				mDisplayOptions);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		img.setLayoutParams(params);
		mLlThumbnails.addView(img);
	}

	/**
	 * changeX is start_x minus the current x, positive when the finger moves left.
	 */
	private int changeX = 0;
	private float start_x = 0.0f;
	private int start_padding_left = 0;
	private int start_padding_right = 0;
	public static final int GROW_LEFT_EDGE = 0;
	public static final int GROW_MOVE = 1;
	public static final int GROW_RIGHT_EDGE = 2;
	public static final int GROW_NONE = -1;

	/**
	 * At 0.0 both edge ranges in getHint are empty, so a press yields only GROW_MOVE or GROW_NONE.
	 */
	public static final float hysteresis = 0.0f;

	private int mMoveType = GROW_NONE;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHOOSE_COVER) {
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int w = seekBarLayout.getWidth();
		int w_seekbar = mIvSeekBar.getWidth();
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMoveType = getHint(x, w);
			if (mMoveType != GROW_NONE) {
				start_x = x;
				// The paddings at press time are the base that move events offset.
				start_padding_left = this.seekBarLayout.getPaddingLeft();
				// 当时的右padding可能为初始化状态,即为0,此时移动的宽度应该以左边的为标准值
				start_padding_right = this.seekBarLayout.getPaddingRight() == 0
						&& this.seekBarLayout.getPaddingLeft() == 0
								? w - mIvSeekBar.getWidth() : this.seekBarLayout.getPaddingRight();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mMoveType != GROW_NONE) {
				if (Math.abs(changeX) <= 2) {
					// 如果移动未超过阈值,则恢复原态
					mIvSeekBar.setBackgroundResource(R.drawable.upload_choosecover);
				} else {
					LayoutParams params = (LayoutParams) mIvPosition.getLayoutParams();
					params.leftMargin = seekBarLayout.getPaddingLeft();
					mIvPosition.setLayoutParams(params);

					if (mOnSeekListener != null) {
						long item = getChooseTime();
						mOnSeekListener.onSeek(item);
					}

					mMoveType = GROW_NONE;
					changeX = 0;
					mIvSeekBar.setBackgroundResource(R.drawable.upload_choosecover);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Left padding shrinks as right grows by the same amount, keeping the selector width.
			// Example with w 1000, selector 175, paddings 0/825, dragging 900 px right: left 900,
			// right -75; the negative right pins left to 825 and right to 0.
			changeX = (int) (start_x - x);
			int paddingleft = start_padding_left - changeX;
			int paddingright = start_padding_right + changeX;
			if (mMoveType == GROW_MOVE) {
				this.seekBarLayout.setPadding(paddingright < 0 ? w - w_seekbar : paddingleft > 0 ? paddingleft : 0,
						0, paddingleft < 0 ? w - w_seekbar : paddingright > 0 ? paddingright : 0, 0);
			}
			break;
		}
		// Returning true for every event keeps the whole gesture in this view.
		return true;
	}

	/**
	 * A press strictly between the left padding and w minus the right padding grabs the selector.
	 */
	private int getHint(float x, float w) {
		int revtal = GROW_NONE;
		if ((x > this.seekBarLayout.getPaddingLeft()) && (x < (this.seekBarLayout.getPaddingLeft() + hysteresis))) {
			revtal = GROW_LEFT_EDGE;
		} else if ((x > w - this.seekBarLayout.getPaddingRight() - hysteresis)
				&& (x < w - this.seekBarLayout.getPaddingRight())) {
			revtal = GROW_RIGHT_EDGE;
		} else if ((x > this.seekBarLayout.getPaddingLeft() + hysteresis)
				&& (x < w - this.seekBarLayout.getPaddingRight() - hysteresis)) {
			revtal = GROW_MOVE;
		}
		return revtal;
	}

	/**
	 * 获取选择的第几张图片就是时间
	 */
	private long getChooseTime() {
		int size = mVideoPositionList.size();
		// The selector's centre picks the cell. Example: left padding 300, width 175, cells 117
		// give curX 387 and index 3, the fourth position; an index past the list yields 0.
		int curX = this.seekBarLayout.getPaddingLeft() + mIvSeekBar.getMeasuredWidth() / 2;
		int curN = curX / mIvWidth;
		return (curN < mVideoPositionList.size()) ? mVideoPositionList.get(curN) : 0;
	}

	public void setOnSeekListener(OnSeekListener l) {
		mOnSeekListener = l;
	}

	/**
	 * 位置移动监听器,用于返回选择的时间点
	 */
	public interface OnSeekListener {
		/**
		 * seek事件
		 * 
		 * @param position
		 *            选择的时间点
		 */
		void onSeek(long position);
	}

}
