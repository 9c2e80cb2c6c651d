/*
 * Shows two vertical progress bars, each with a percentage label beside it that can be dragged up
 * and down, and keeps each label's height and its bar's value in step. setProgress places the
 * labels from values. refreshProgress reads the values back from the label positions and rewrites
 * the bars and texts. onTouchEvent moves a label within mTopY..mBottomY, then calls
 * refreshProgress and reports the value to OnSeekListener. Values set before measurement are held
 * in mWaitP1/mWaitP2 and applied in onLayout, and dispatchDraw paints three reference lines under
 * the children.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;

public class RecordSoundView extends LinearLayout {
	
	private OnSeekListener mSeekListener;
	
	private TextView mTxtLeft, mTxtRight;
	
	private VerticalProgressBar mProgressLeft, mProgressRight;
	
	private LinearLayout mLlLabel;
	
	private TextView mTxtSoundBg, mTxtSoundRole;

	/**
	 * mProgressHeight is the left bar's measured height and stays 0 until the first onMeasure;
	 * setProgress relies on that 0 to know it must wait.
	 */
	private int mProgressHeight, mLabelTxtHeight;
	
	private Paint mTxtPaint, mLinePaint;
	
	private float mTxtHeight;
	
	/**
	 * -1 means no pending value; setProgress stores values here before measurement and onLayout
	 * clears them once applied.
	 */
	private int mWaitP1 = -1, mWaitP2 = -1;

	public RecordSoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public RecordSoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordSoundView(Context context) {
		super(context);
		init();
	}

	/**
	 * 获取实例时调用
	 */
	private void init() {
		
		// 填充布局
		View view = View.inflate(getContext(), R.layout.view_record_sound, this);
		mLlLabel = (LinearLayout) view.findViewById(R.id.ll_label);
		mTxtSoundBg = (TextView) view.findViewById(R.id.txt_sound_bg);
		mTxtSoundRole = (TextView) view.findViewById(R.id.txt_sound_role);
		
		mTxtLeft = (TextView) findViewById(R.id.txt_left);
		mTxtRight = (TextView) findViewById(R.id.txt_right);
		mProgressLeft = (VerticalProgressBar) findViewById(R.id.vpb_left);
		mProgressRight = (VerticalProgressBar) findViewById(R.id.vpb_right);
		
		mTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTxtPaint.setColor(getContext().getResources().getColor(R.color.standard_text_color_title));
		mTxtPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_12));
		mTxtPaint.setTextAlign(Paint.Align.CENTER);
		
		mLinePaint = new Paint(mTxtPaint);
		mLinePaint.setColor(getContext().getResources().getColor(R.color.standard_text_color_title));
		mLinePaint.setStrokeWidth(0.1f);
		
		mTxtHeight = mTxtPaint.getFontMetrics().bottom - mTxtPaint.getFontMetrics().top;
	}
	
	/**
	 * 上下滑动引用
	 */
	float downY,moveY;
	private View mDownView = null;
	/**
	 * Allowed range for a label's Y: mTopY puts the label's centre on the bar's top (full value)
	 * and mBottomY puts it on the bar's bottom (zero).
	 */
	private int mTopY, mBottomY;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mProgressHeight = mProgressLeft.getMeasuredHeight();
		Log.e("DD", "progressHeight="+mProgressHeight);
		
		mLabelTxtHeight = mTxtLeft.getMeasuredHeight();
		
		mTopY = mProgressLeft.getTop() - mLabelTxtHeight/2;
		mBottomY = mProgressLeft.getBottom() - mLabelTxtHeight/2;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The two title texts are recentred horizontally over the centre of their bars, keeping
		// the vertical position the layout gave them.
		int leftUnitX = mProgressLeft.getLeft() + mProgressLeft.getMeasuredWidth()/2;
		
		mTxtSoundBg.layout(leftUnitX-mTxtSoundBg.getMeasuredWidth()/2, mTxtSoundBg.getTop(), 
				leftUnitX+mTxtSoundBg.getMeasuredWidth()/2, mTxtSoundBg.getBottom());
		
		int rightUnitX = mProgressRight.getLeft() + mProgressRight.getMeasuredWidth()/2;

		mTxtSoundRole.layout(rightUnitX-mTxtSoundRole.getMeasuredWidth()/2, mTxtSoundRole.getTop(),
				rightUnitX+mTxtSoundRole.getMeasuredWidth()/2, mTxtSoundRole.getBottom());
		
		// Applies a value that setProgress stored while the bar height was still 0; resetting the
		// sentinel makes it apply only once.
		if (mWaitP1 != -1) {
			Log.e("DD", "set");
			setProgress(mWaitP1, mWaitP2);
			mWaitP1 = -1;
			mWaitP2 = -1;
		}
	}

	/**
	 * 设置左右情感值进度
	 */
	public void setProgress(int p1, int p2) {
		
		Log.e("DD", "setprogress,p1="+p1+",p2="+p2);
		
		// -1 is the "nothing pending" sentinel, so it can't be set as a value; if either argument
		// is -1, both are dropped.
		if (p1 == -1 || p2 == -1) {
			return;
		}
		
		// Before the first measure the height is 0 and the position formula can't be used, so the
		// values wait for onLayout.
		if (mProgressHeight > 0) {
			mProgressLeft.setProgress(p1);
			mProgressRight.setProgress(p2);
			
			// 初始化下文字位置
			Log.e("DD", "top="+mProgressLeft.getTop()+",duration="+(mProgressLeft.getMax()-p1)+",height="+mProgressHeight+",max="+mProgressLeft.getMax());
			// The label centre goes (max - p) / max of the way down the bar, in integer
			// arithmetic; e.g. top 100, max 100, height 200, label 40, p1 75 gives 100 +
			// 25*200/100 - 20 = 130.
			mTxtLeft.setY(mProgressLeft.getTop() + (mProgressLeft.getMax() - p1) * mProgressHeight/mProgressLeft.getMax() - mLabelTxtHeight/2);
			mTxtRight.setY(mProgressLeft.getTop() + (mProgressLeft.getMax() - p2) * mProgressHeight/mProgressLeft.getMax() - mLabelTxtHeight/2);
			
			refreshProgress();
		} else {
			// 未初始化
			Log.e("DD", "not init");
			mWaitP1 = p1;
			mWaitP2 = p2;
		}
	}
	
	/**
	 * 设置监听
	 */
	public void setOnSeekListener(OnSeekListener listener) {
		mSeekListener = listener;
	}
	
	public int getLeftProgress() {
		return mProgressLeft.getProgress();
	}
	
	public int getRightProgress() {
		return mProgressRight.getProgress();
	}
	
	private void refreshProgress() {
		float y = mTxtLeft.getY();
		// This is the inverse of the placement in setProgress, computed in float and truncated by
		// the int cast; y 130 with top 100, label 40, height 200 and max 100 gives 100 -
		// (130-100+20)*100/200 = 75.
		int progress = (int) (mProgressLeft.getMax() - (y-mProgressLeft.getTop()+mLabelTxtHeight/2)*mProgressLeft.getMax()/mProgressHeight);
		Log.e("DD", "max="+mProgressLeft.getMax()
				+",y="+y
				+",top="+mProgressLeft.getTop()
				+",label="+mLabelTxtHeight
				+",pheight="+mProgressHeight
				+",progress="+progress);
		mProgressLeft.setProgress(progress);
		// %2d pads one-digit values to width two, so 5 shows as " 5%".
		mTxtLeft.setText(String.format("%2d", progress) + "%");
		
		y = mTxtRight.getY();
		progress = (int) (mProgressLeft.getMax() - (y-mProgressLeft.getTop()+mLabelTxtHeight/2)*mProgressLeft.getMax()/mProgressHeight);
		mProgressRight.setProgress(progress);
		mTxtRight.setText(String.format("%2d", progress) + "%");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The view gets the MOVE and UP events of this gesture only if DOWN returns true, which
		// happens only when the touch lands on a label.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownView = findDownView(ev);
			downY = ev.getRawY();
			return mDownView != null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDownView != null) {
				moveY = ev.getRawY();
				// downY moves to the latest point after each step, so each MOVE shifts the label
				// by the change since the previous event, in raw screen coordinates.
				float tempY = mDownView.getY() + (moveY-downY);
				
				if (tempY < mTopY) {
					tempY = mTopY;
				}
				
				if (tempY > mBottomY) {
					tempY = mBottomY;
				}
				mDownView.setY(tempY);
				downY = moveY;
				
				refreshProgress();
				// The reported value comes from the same formula as refreshProgress, applied only
				// to the dragged label.
				if (mSeekListener != null) {
					float y = mDownView.getY();
					int progress = (int) (mProgressLeft.getMax() - (y-mProgressLeft.getTop()+mLabelTxtHeight/2)*mProgressLeft.getMax()/mProgressHeight);
					if (mDownView == mTxtLeft) {
						mSeekListener.onSeekLeftListener(progress);
					} else {
						mSeekListener.onSeekRightListener(progress);
					}
				}
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			// Ends the drag; a later MOVE without a new DOWN on a label is ignored.
			mDownView = null;
		}
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 绘制刻度线
		drawBg(canvas);
		super.dispatchDraw(canvas);
	}
	
	/**
	 * 绘制刻度线背景
	 */
	private void drawBg(Canvas canvas) {
		int top = mLlLabel.getBottom() + mProgressLeft.getTop();
		// Pixels per unit of progress. The lines sit 20, 50 and 80 units below the top, so with a
		// max of 100 they line up with label values 80%, 50% and 20%.
		float perProgess = (float)mProgressHeight/mProgressLeft.getMax();
		
		int lineY = (int) (top+20*perProgess);
		int centerX = getMeasuredWidth()/2;
		float width = mTxtPaint.measureText("80%");
		canvas.drawLine(mProgressLeft.getLeft()-50, lineY, centerX-width/2-20, lineY, mLinePaint);
		// Text is centred on centerX and drawn 10 px below the line; the line pieces stop 20 px
		// beyond the text's half-width on either side.
		canvas.drawText("80%", centerX, lineY+10, mTxtPaint);
		canvas.drawLine(centerX+width/2+20, lineY, mProgressRight.getRight()+50, lineY, mLinePaint);
		
		lineY = (int) (top + 50*perProgess);
		canvas.drawLine(mProgressLeft.getLeft()-50, lineY, centerX-width/2-20, lineY, mLinePaint);
		canvas.drawText("50%", getMeasuredWidth()/2, lineY+10, mTxtPaint);
		canvas.drawLine(centerX+width/2+20, lineY, mProgressRight.getRight()+50, lineY, mLinePaint);
		
		lineY = (int) (top + 80*perProgess);
		canvas.drawLine(mProgressLeft.getLeft()-50, lineY, centerX-width/2-20, lineY, mLinePaint);
		canvas.drawText("20%", getMeasuredWidth()/2, lineY+10, mTxtPaint);
		canvas.drawLine(centerX+width/2+20, lineY, mProgressRight.getRight()+50, lineY, mLinePaint);
	}
	
	/**
	 * 触点落于可移动的文字区
	 */
	private View findDownView(MotionEvent ev) {
		// Both labels are tested against the screen-space touch point; if both contain it, the
		// right label wins because it is checked last.
		View tempView = null;
		float x = ev.getRawX();
		float y = ev.getRawY();
		
		Rect rect = new Rect();
		mTxtLeft.getGlobalVisibleRect(rect);
		if (x >= rect.left && x <= rect.right && y >= rect.top
				&& y <= rect.bottom) {
			tempView = mTxtLeft;
		}
		Rect rect1 = new Rect();
		mTxtRight.getGlobalVisibleRect(rect1);
		if (x >= rect1.left && x <= rect1.right && y >= rect1.top
				&& y <= rect1.bottom) {
			tempView = mTxtRight;
		}
		return tempView;
	}
	
	public interface OnSeekListener {
		public void onSeekLeftListener(int progress);
		public void onSeekRightListener(int progress);
	}
}
