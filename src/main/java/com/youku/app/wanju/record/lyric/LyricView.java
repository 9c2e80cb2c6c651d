/*
 * Draws a vertically scrolling list of dubbing lines as a TextView and syncs it with playback and
 * recording progress. The line at index mCurIndex sits in a highlighted band below the top
 * padding. setPlayPosition moves that index forward or backward and scrolls the list, and fills
 * the line's text from left to right as time passes. A drag moves the list and snaps to a line on
 * release. The seek callback fires from computeScroll once the snap scroll finishes, and playback
 * updates are ignored until then. Above the band the view draws the current speaker's avatar, up
 * to three countdown dots and a re-record button.
 */
package com.youku.app.wanju.record.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ScrollerCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.utils.BitmapUtils;

import java.util.List;

public class LyricView extends TextView {

    /**
     * Replaced in init by the font height (bottom minus top) plus mTxtPadding, so each lyric row
     * includes its spacing.
     */
    private float     mLineHeight   = 50f;

    private float     mTouchY       = 0f;
    private float     mDownY        = 0f;
    /**
     * Baseline y of lyric 0 on screen; line i is drawn at mShowY + i * mLineHeight. Setting it to
     * mStartY - i * mLineHeight puts line i in the highlighted band.
     */
    private float     mShowY        = 0f;
    /**
     * Value of mShowY captured when a drag or scroll starts; drag offsets and scroller offsets are
     * added to it.
     */
    private float     mPreShowY     = 0f;
    /**
     * Lyric count times mLineHeight plus the top padding; used only to clamp dragging.
     */
    private float     mMaxHeight    = 0f;

    private List<LyricBean> mLyricList;
    private float           mMinX;
    // 第一行的开始y坐标
    private float           mStartY        = 0f;
    // 基线的top距离
    private float           mBasicTop      = 0f;
    // 当前高亮的index
    private int             mCurIndex      = 0;
    /**
     * Last playback time passed to setPlayPosition, or the start time of the line picked by a
     * drag. It uses the same unit as LyricBean times, which the code divides by 1000 to get
     * seconds.
     */
    private int             mPlayPosition  = 0;
    /**
     * While recording, this only grows, because setPlayPosition raises it and never lowers it.
     * Lines ending at or before it count as recorded and are drawn fully highlighted.
     */
    private int             mRecordPosition = 0;
    /**
     * Number of countdown dots to draw, kept between 0 and 3 by the wait logic.
     */
    private int             mPointBitmap   = 0;
    private Drawable        mBtnReRecord;
    private boolean         mIsShowClick   = false;
    private boolean         mIsShowClickEnable = false;
    private Rect            mBtnRect;
    /**
     * Set when a touch-down interrupts a running scroll. It stops computeScroll from moving the
     * list and makes the next release snap even without a drag.
     */
    private boolean         mIsCancelSmollScroll;

    private RecordFilePropery mPropery;// 台词属性
    /**
     * Role code of the current line: 1 means no specific role, 2 means role one and 3 means role
     * two, as set by refreshCurRole.
     */
    private int               mCurRole;
    /**
     * Uses the same codes as mCurRole, with -1 for unset. Value 1 lets the re-record button show
     * on any line, whatever its speaker.
     */
    private int               mRoleIndex = -1; // 配音角色
    private boolean           mIsPlay    = false;
    // 等待指示灯颜色数组
    private int[]             mPointColorRes = new int[3];

    private Paint             mTxtDefaultPaint; // 默认字体画笔
    private Paint             mTxtActivPaint; // 激活字体画笔
    private Paint             mTxtReRecordPaint; // 重新配音画笔
    private int               mRoleOneColor; // 角色一
    private int               mRoleTwoColor; // 角色二
    private Paint             mActivBgPaint;
    private Paint             mIconPaint; // 角色icon
    private Paint             mClearPaint;// 顶部留空区域画笔
    private Paint             mPointPaint;// 等待读取画笔
    private Bitmap            mFirstSpeaker;          // 第一个演员头像
    private Bitmap            mSecondSpeaker;         // 第二个演员头像
    private int               mPaddingLeft;           // 头像距离左侧的位置
    private int               mTxtPadding;            // 行间距
    private int               mPaddingTop;            // 顶部留空
    // Scroll
    private ScrollerCompat    mScroller;
    /**
     * Turns true in dispatchTouchEvent after a vertical move of more than 20px, and false on
     * release. While it is true, setPlayPosition returns at once.
     */
    private boolean           mIsTouch;
    private boolean           mIsRecordLine;
    private boolean           mIsRecord;
    private boolean           mIsShowWait;// 是否显示等待进度条
    private OnLyricSeekListener mOnSeekListener;
    private OnRecordBtnClick  mOnRecordBtnListener;
    /**
     * Set on release when a seek listener exists. It blocks setPlayPosition until computeScroll
     * reports the seek after the snap scroll ends.
     */
    private boolean           mWaitSendClick;
    private int               mIconStoke;

    public LyricView(Context context) {
        super(context);
        init(null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Style attribute index 0 supplies the text size and index 1 the band color, with resource
     * defaults. The baseline offset centers text in a row. For example, with font top -20, bottom
     * 5, descent 4 and padding 20, the row is 45 high and basicTop = 22.5 + 12.5 - 4 = 31.
     */
    private void init(AttributeSet attr) {
        TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.lyricview);
        float textSize = array.getDimension(0, getResources()
                .getDimensionPixelSize(R.dimen.text_size_14));
        int bgColor = array.getColor(1,
                getResources().getColor(R.color.lyric_active_bg));
        array.recycle();

        mPaddingLeft = getResources()
                .getDimensionPixelSize(R.dimen.margin_padding_top_10);
        mTxtPadding = getResources()
                .getDimensionPixelSize(R.dimen.margin_padding_top_20);
        mPaddingTop = getResources()
                .getDimensionPixelSize(R.dimen.margin_padding_top_15);
        mTxtDefaultPaint = new Paint();
        mTxtDefaultPaint.setAntiAlias(true);
        mTxtDefaultPaint.setColor(getResources().getColor(R.color.lyric_default_text));
        mTxtDefaultPaint.setTextSize(textSize);
        mTxtDefaultPaint.setTextAlign(Align.CENTER);
        mTxtDefaultPaint.setStyle(Style.FILL);

        mTxtActivPaint = new Paint(mTxtDefaultPaint);
        mTxtActivPaint.setColor(getResources().getColor(R.color.standard_color_blue));
        mTxtReRecordPaint = new Paint(mTxtDefaultPaint);
        mTxtReRecordPaint.setColor(getResources().getColor(R.color.standard_color_red));
        mRoleOneColor = getResources().getColor(R.color.standard_color_blue);
        mRoleTwoColor = getResources().getColor(R.color.standard_color_yellow);

        mActivBgPaint = new Paint();
        mActivBgPaint.setAntiAlias(true);
        mActivBgPaint.setColor(bgColor);

        mIconPaint = new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setColor(getResources().getColor(R.color.standard_color_yellow));
        mIconPaint.setStyle(Style.FILL);

        mPointPaint = new Paint(mIconPaint);

        mLineHeight = mTxtDefaultPaint.getFontMetrics().bottom - mTxtDefaultPaint.getFontMetrics().top
                + mTxtPadding;
        float basicTop = mLineHeight / 2 + (mTxtDefaultPaint.getFontMetrics().bottom - mTxtDefaultPaint.getFontMetrics().top)
                / 2 - mTxtDefaultPaint.getFontMetrics().descent;
        mStartY = mPaddingTop + basicTop;
        mShowY = mStartY;
        mBasicTop = basicTop;

        mScroller = ScrollerCompat.create(getContext(), new LinearInterpolator());

        mBtnReRecord = getContext().getResources().getDrawable(R.drawable.upload_ic_rerecord);
        mPointColorRes[0] = getContext().getResources().getColor(R.color.standard_color_blue);
        mPointColorRes[1] = getContext().getResources().getColor(R.color.standard_color_yellow);
        mPointColorRes[2] = getContext().getResources().getColor(R.color.standard_color_red);

        // Paints the top padding in the view's own background color, so lines scrolled above the
        // band are hidden. It falls back to a resource color when the background is not a plain
        // color.
        mClearPaint = new Paint();
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) drawable;
            mClearPaint.setColor(cd.getColor());
        } else {
            mClearPaint.setColor(getContext().getResources().getColor(
                    R.color.standard_background_color));
        }

        mIconStoke = getResources().getDimensionPixelSize(R.dimen.margin_padding_top_2);
    }

    /** 设置角色属性集合 */
    public void setPropery(RecordFilePropery property) {
        mPropery = property;

        int w = 0;
        if (w == 0)
            w = getResources().getDimensionPixelSize(R.dimen.margin_padding_top_30);

        if (property.getRoleOne() != null
                && !TextUtils.isEmpty(property.getRoleOne().getImagePath())) {
            mFirstSpeaker = BitmapUtils.getCircleBitmap(property.getRoleOne().getImagePath(), w);
            if (property.getRoleTwo() != null) {
                mSecondSpeaker = BitmapUtils.getCircleBitmap(property.getRoleTwo()
                        .getImagePath(), w);
            }
        }
    }

    /** 设置配音人物 */
    public void setRecordRole(int roleIndex) {
        mRoleIndex = roleIndex;
    }

    /**
     * Replaces the lines and the drag limit only; mCurIndex, the role and the display are left as
     * they were.
     */
    public void setSource(String filePath) {
        mLyricList = LyricParse.parseFile(filePath);
        mMaxHeight = mLyricList.size() * mLineHeight + mPaddingTop;
    }

    public void setSource(List<LyricBean> lyricList, RecordFilePropery property) {
        mLyricList = lyricList;
        mMaxHeight = mLyricList.size() * mLineHeight + mPaddingTop;
        mCurIndex = 0;
        if (property != null) {
            setPropery(property);
            refreshCurRole();
        }
        postInvalidate();
    }

    /** 设置等待读取 */
    public void setWaittPoint(int point) {
        mPointBitmap = point;
        // 重新计算当前等待读取
        LyricBean bean = mLyricList.get(mCurIndex);
        float subTime = (bean.getStartTime() - mPlayPosition) / 1000f;
        if (subTime - 0.01 < 0) {
            subTime = 0;
        }
        int sub = (int) Math.ceil(subTime);
        if (sub > 3) {
            sub = 3;
        }
        if (mPointBitmap < sub) {
            mPointBitmap = sub;
            mIsShowWait = true;
        }
        invalidate();
    }

    /** 播放状态 */
    public void setPlay(boolean isPlay) {
        mIsPlay = isPlay;
    }

    /**
     * Stopping recording clears the dots and the wait state so onDraw stops showing the countdown.
     */
    public void setRecord(boolean isRecord) {
        mIsRecord = isRecord;
        if (!isRecord) {
            if (mPointBitmap > 0) {
                mPointBitmap = 0;
            }
            mIsShowWait = false;
        }
        postInvalidate();
    }

    public void setRecordLine(boolean isRecordLine) {
        mIsRecordLine = isRecordLine;
    }

    public void setIsShowClickEnable(boolean showClickEnable) {
        mIsShowClickEnable = showClickEnable;
    }

    public void setPlayPosition(int position, boolean isAnim) {
        if (mIsTouch)
            return;
        if (mWaitSendClick)
            return;
        boolean isSeek = false;
        int tempIndex = mCurIndex;
        if (mPlayPosition > position) {
            isSeek = true;
            tempIndex = 0;
        }
        mPlayPosition = position;

        if(mIsRecordLine){
            postInvalidate();
            return;
        }
        if(mIsRecord && mRecordPosition < position){
            mRecordPosition = position;
        }

        // Stops at the first line that contains position or starts after it. For example, with
        // lines [0,2000), [2000,4000), [5000,7000) and position 4500, it skips 0 and 1 and stops
        // at 2. Any skip counts as a seek.
        while (tempIndex < mLyricList.size()) {
            LyricBean bean = mLyricList.get(tempIndex);
            if ((bean.getStartTime() <= position && bean.getEndTime() > position)
                    || bean.getStartTime() >= position) {
                break;
            } else {
                tempIndex++;
                isSeek = true;
            }
        }
        if (isSeek) {
            // A position past every line leaves the scan at size(), so the index is clamped to the
            // last line.
            if (tempIndex >= mLyricList.size()) {
                tempIndex = mLyricList.size() - 1;
            }
            mCurIndex = tempIndex;
            refreshCurRole();
            // smoonScroll takes a delta, so the target baseline minus the current mShowY is
            // passed.
            if (isAnim)
                smoonScroll((int) (mStartY - mCurIndex * mLineHeight - mShowY));
            else {
                mScroller.abortAnimation();
                mShowY = mStartY - mCurIndex * mLineHeight;
            }
            // 是否显示等待指示灯
            LyricBean bean = mLyricList.get(mCurIndex);
            // A line more than 3000 ahead while recording starts the countdown; the block below
            // then sets the dot count.
            if(mIsRecord&&bean.getStartTime() - position > 3000){
                mIsShowWait = true;
            }
            LyricBean bb = mLyricList.get(mCurIndex);
            // The re-record button is offered only for a line that ends at or before the recorded
            // position.
            if(bb.getEndTime()<=mRecordPosition){
                mIsShowClick = true;
            }else{
                mIsShowClick = false;
            }

        }

        // Keeps the dots equal to the whole seconds left, capped at 3. Under 0.01s, or when not
        // recording, the dots are cleared and the wait state ends.
        if (mIsShowWait) {
            LyricBean bean = mLyricList.get(mCurIndex);
            if (mIsRecord) {
                float sub = (bean.getStartTime() - position) / 1000f;
                if (sub > 3) {
                    sub = 3f;
                }
                if (sub - 0.01 < 0) {
                    setWaittPoint(0);
                    mIsShowWait = false;
                } else {
                    setWaittPoint((int) Math.ceil(sub));
                }
            } else {
                mIsShowWait = false;
                setWaittPoint(0);
            }
        }
        postInvalidate();
    }

    public void setRecordPosition(int position) {
        mRecordPosition = position;
    }

    // 刷新当前角色
    private void refreshCurRole() {
        if (mPropery == null || mPropery.getRoleCount() <= 0) {
            mCurRole = 1;
        } else {
            if (mCurIndex < 0 || mCurIndex >= mLyricList.size()) {
                mCurRole = 1; // 默认全参演
            } else {
                LyricBean bean = mLyricList.get(mCurIndex);
                if (mPropery.getRoleCount() == 1) { // 该集合只有一个角色,直接显示第一个角色就ok了
                    mCurRole = 2;
                } else if (TextUtils.equals(bean.getSpeakerHint(), mPropery.getRoleOne().getSortName())) {
                    mCurRole = 2;
                } else if (TextUtils.equals(bean.getSpeakerHint(), mPropery.getRoleTwo().getSortName())) {
                    mCurRole = 3;
                } else {
                    mCurRole = 1; // 默认全参演
                }
            }
        }
    }

    /**
     * Clears recording progress, the button state and the chosen role; the lyrics and scroll
     * position stay.
     */
    public void reset() {
        mRecordPosition = 0;
        mIsShowClick = false;
        mRoleIndex = -1;
    }

    public List<LyricBean> getLyricList() {
        return mLyricList;
    }

    public int getCurIndex() {
        return mCurIndex;
    }

    public int getRecordPosition() {
        return mRecordPosition;
    }

    /** 设置SeekCallback */
    public void setOnLyricSeekListener(OnLyricSeekListener listener) {
        mOnSeekListener = listener;
    }

    public void setOnRecordBtnClick(OnRecordBtnClick listener){
        mOnRecordBtnListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mLyricList == null || mLyricList.isEmpty())
            return;

        // 当前行背景
        canvas.drawRect(0, mPaddingTop, getMeasuredWidth(), mPaddingTop + mLineHeight, mActivBgPaint);

        float tempY = mShowY;
        for (int i = 0; i < mLyricList.size(); i++) {
            LyricBean bean = mLyricList.get(i);
            // mTxtActivPaint's color is set per line from its speaker and the chosen role. A line
            // without a speaker reuses whatever color the previous line left on the paint.
            if (!TextUtils.isEmpty(bean.getSpeaker())) {
                int curRole;
                if (mPropery != null && TextUtils.equals(mPropery.getRoleOne().getSortName(), bean.getSpeaker())) {
                    curRole = 2;
                } else {
                    curRole = 3;
                }

                if (mRoleIndex == 2) {
                    if (curRole == 2) {
                        mTxtActivPaint.setColor(mRoleOneColor);
                    } else {
                        mTxtActivPaint.setColor(Color.WHITE);
                    }
                } else if (mRoleIndex == 3) {
                    if (curRole == 2) {
                        mTxtActivPaint.setColor(Color.WHITE);
                    } else {
                        mTxtActivPaint.setColor(mRoleTwoColor);
                    }
                } else {
                    if (curRole == 3) {
                        mTxtActivPaint.setColor(mRoleTwoColor);
                    } else {
                        mTxtActivPaint.setColor(mRoleOneColor);
                    }
                }
            }

            {
                String text = bean.getInfo();
                if (!TextUtils.isEmpty(bean.getSpeaker()) && mPropery != null) {
                    text = bean.getSpeaker() + ":" + text;
                }
                // Progress fill draws the line in the default paint, then clips to the done
                // fraction and draws it again in the active paint. Text is centered on mMinX, so
                // the clip starts at (width - txtWidth) / 2. For example, width 1000, text 400 and
                // fraction 0.25 give a clip from x 300 to 400.
                if(mRecordPosition > 0){
                    if (mCurIndex == i && mIsRecord) {
                        float timeD = (float) (mPlayPosition - bean.getStartTime()) / (float)(bean.getEndTime() - bean.getStartTime());
                        canvas.drawText(text, mMinX, tempY, mTxtDefaultPaint);
                        float txtWidth = mTxtActivPaint.measureText(text);
                        canvas.save();
                        // Vertically the clip covers one row: from the baseline minus mBasicTop
                        // down by mLineHeight.
                        canvas.clipRect((int) ((getMeasuredWidth() - txtWidth) / 2f), tempY - mBasicTop,
                                (int) ((getMeasuredWidth() - txtWidth) / 2f + txtWidth * timeD),
                                mLineHeight - mBasicTop + tempY);
                        canvas.drawText(text, mMinX, tempY, mTxtActivPaint);
                        canvas.restore();
                    }else if(bean.getEndTime() < mRecordPosition){
                        canvas.drawText(text, mMinX, tempY, mTxtActivPaint);
                    }else if(bean.getStartTime() < mRecordPosition){
                        float timeD = (float) (mRecordPosition - bean.getStartTime()) / (float)(bean.getEndTime() - bean.getStartTime());
                        canvas.drawText(text, mMinX, tempY, mTxtDefaultPaint);
                        float txtWidth = mTxtActivPaint.measureText(text);
                        canvas.save();
                        canvas.clipRect((int) ((getMeasuredWidth() - txtWidth) / 2f), tempY - mBasicTop,
                                (int) ((getMeasuredWidth() - txtWidth) / 2f + txtWidth * timeD),
                                mLineHeight - mBasicTop + tempY);
                        canvas.drawText(text, mMinX, tempY, mTxtActivPaint);
                        canvas.restore();
                    }else{
                        canvas.drawText(text, mMinX, tempY, mTxtDefaultPaint);
                    }
                }else{
                    canvas.drawText(text, mMinX, tempY, mTxtDefaultPaint);
                }
            }

            tempY += mLineHeight;
        }

        // 清除顶部留空区域
        canvas.drawRect(0, 0, getMeasuredWidth(), mPaddingTop, mClearPaint);

        // The avatar ring is drawn with mTxtActivPaint, whose color is reset here for the current
        // role, at a radius mIconStoke larger than the bitmap.
        if (mPropery != null && mFirstSpeaker != null) {
            Bitmap selectBitmap;
            if (mCurRole == 3) {
                if (mRoleIndex == 3 || mRoleIndex == -1 || mRoleIndex == 1) {
                    mTxtActivPaint.setColor(mRoleTwoColor);
                } else {
                    mTxtActivPaint.setColor(Color.WHITE);
                }
                selectBitmap = mSecondSpeaker;
            } else {
                if (mRoleIndex == 2 || mRoleIndex == -1 || mRoleIndex == 1) {
                    mTxtActivPaint.setColor(mRoleOneColor);
                } else {
                    mTxtActivPaint.setColor(Color.WHITE);
                }
                selectBitmap = mFirstSpeaker;
            }

            if (selectBitmap != null) {
                canvas.drawCircle(mPaddingLeft + selectBitmap.getWidth() / 2, mIconStoke
                        + selectBitmap.getHeight() / 2, selectBitmap.getWidth() / 2 + mIconStoke,
                        mTxtActivPaint);
                canvas.drawBitmap(selectBitmap, mPaddingLeft, mIconStoke, mTxtDefaultPaint);
            }

            int dX;
            // Dots of radius 5 start two mPaddingLeft gaps right of role one's avatar, 20px apart.
            if (mPointBitmap != 0 && mIsRecord) { // 显示指示灯
                dX = mFirstSpeaker.getWidth() + mPaddingLeft + mPaddingLeft;
                for (int i = 0; i < mPointBitmap; i++) {
                    mPointPaint.setColor(mPointColorRes[i % mPointColorRes.length]);
                    canvas.drawCircle(dX + 5, mPaddingLeft, 5, mPointPaint);
                    dX += 20;
                }
            }
        }

        // Uses the same conditions as the hit test in onTouchEvent. The label is centered on the
        // button and sits on mStartY, the band's baseline.
        if (mIsShowClickEnable && mIsShowClick && isEnabled() && !mIsPlay
                && (mRoleIndex==1 || mCurRole==mRoleIndex)) { // 画出重新配音按钮
            mBtnReRecord.draw(canvas);
            canvas.drawText("重配", mBtnRect.left + (mBtnRect.right - mBtnRect.left) / 2, mStartY, mTxtReRecordPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            // A touch-down during a snap scroll stops it, and the flag makes the following release
            // snap again.
            if(!mScroller.isFinished()){
                mIsCancelSmollScroll = true;
                mScroller.abortAnimation();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsTouch) {
                // Vertical moves up to 20px count as taps; past that a drag begins and the
                // listener is told once.
                if (Math.abs(mDownY - event.getY()) > 20f) {
                    mIsTouch = true;
                    if (mOnSeekListener != null) {
                        mOnSeekListener.onLyricStartSeekListener();
                    }
                }
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mLyricList == null || mPropery == null) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsTouch = false;
            }
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float rawX = event.getX();
            float rawY = event.getY();
            // A tap on the visible re-record button reports the current index and starts no drag.
            if (mIsShowClickEnable && mIsShowClick && !mIsPlay
                    && (mRoleIndex == 1 || mCurRole == mRoleIndex)
                    && rawX > mBtnRect.left && rawX < mBtnRect.right
                    && rawY > mBtnRect.top && rawY < mBtnRect.bottom) {
                if (mOnRecordBtnListener != null) {
                    mOnRecordBtnListener.onRecordBtnClick(mCurIndex);
                }
            } else {
                mTouchY = 0f;
                mDownY = event.getY();
                mPreShowY = mShowY;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIsTouch) {
                mTouchY = event.getY() - mDownY;
                mShowY = mPreShowY + mTouchY;
                if (mShowY > mStartY) {
                    mShowY = mStartY;
                }
                if (mShowY + (mMaxHeight - mLineHeight - mPaddingTop) < 0) {
                    mShowY = -(mMaxHeight - mLineHeight - mPaddingTop);
                }
                invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A release with no drag and no interrupted scroll is a tap and leaves the list where
            // it is.
            if (!mIsTouch && !mIsCancelSmollScroll) {
                break;
            } else {
                mIsCancelSmollScroll = false;
            }
            // differ is how many rows the list has moved past the band, and its fraction decides
            // the snap. For example, an offset of 110 with rows of 45 gives 2.44, so the list
            // scrolls back by 19 to index 2; a fraction of 0.6 scrolls forward by 18 to index 3.
            float differ = Math.abs(mShowY - mStartY) / mLineHeight;
            // 小数点部分 取到0.0f - 1.0f
            float differDec = differ - (int) differ;
            int endHeight = 0;
            // At or past the last line, endHeight adds whole rows to the snap delta, pulling the
            // list back toward the last line.
            if (differ >= mLyricList.size() - 1) {
                endHeight = (int) ((((int) differ) - mLyricList.size() + 1) * mLineHeight);
            }
            int tempIndex;
            if (differDec > 0.5f) { // 滚到下一个
                smoonScroll(-(int) ((1 - differDec) * mLineHeight) + endHeight);
                tempIndex = (int) differ + 1;
            } else {
                smoonScroll((int) (mLineHeight * differDec) + endHeight);
                tempIndex = (int) differ;
            }
            // The seek is not sent here: mWaitSendClick makes computeScroll send it after the snap
            // finishes.
            if (mOnSeekListener != null) {
                mWaitSendClick = true;
                if(tempIndex >= mLyricList.size()){
                    tempIndex = mLyricList.size()-1;
                }
                mSeekIndex = tempIndex;
            }
            if(tempIndex >= mLyricList.size()){
                tempIndex = mLyricList.size()-1;
            }
            mCurIndex = tempIndex;
            mIsTouch = false;
            // The line chosen by dragging becomes the play position, and the button and role are
            // updated for it.
            if (mCurIndex >= 0 && mCurIndex < mLyricList.size()) {
                LyricBean bean = mLyricList.get(mCurIndex);
                mPlayPosition = bean.getStartTime();
                if(bean.getEndTime()<=mRecordPosition){
                    mIsShowClick = true;
                }else{
                    mIsShowClick = false;
                }
                refreshCurRole();
                invalidate();
            }
            break;
        }
        return true;
    }

    /**
     * The scroller runs from 0 to y, and computeScroll adds its current value to the mShowY
     * captured here.
     */
    private void smoonScroll(int y) {
        mPreShowY = mShowY;
        mScroller.startScroll(0, 0, 0, y);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Interrupted scrolls stop moving the list here even if the scroller still reports
        // offsets.
        if (mScroller.computeScrollOffset() && !mIsCancelSmollScroll) {
            mShowY = mScroller.getCurrY() + mPreShowY;
            postInvalidate();
        }
        // Once the snap ends, the pending seek goes out once with the current line's start time.
        // mOnSeekListener is non-null here because mWaitSendClick is only set when it exists.
        if (mScroller.isFinished() && mWaitSendClick && !mIsCancelSmollScroll) {
            synchronized (LyricView.class) {
                if (mScroller.isFinished() && mWaitSendClick && !mIsCancelSmollScroll) {
                    mWaitSendClick = false;
                    if (mCurIndex >= 0 && mCurIndex < mLyricList.size()) {
                        LyricBean bean0 = mLyricList.get(mCurIndex);
                        mOnSeekListener.onLyricSeekListener(bean0.getStartTime());
                        mSeekIndex = -1;
                    }
                }
            }
        }
    }

    private int mSeekIndex = -1;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lyric text is centered horizontally, so drawing x is half the width.
        mMinX = w * 0.5f;

        int xLength = (int) mTxtDefaultPaint.measureText("重配");
        int txtHeight = (int) (mTxtDefaultPaint.getFontMetrics().bottom - mTxtDefaultPaint.getFontMetrics().top);
        int txtPadding = getResources().getDimensionPixelSize(R.dimen.margin_padding_top_2);
        // The button fills the right end of the band: the label plus four small paddings wide, the
        // text height plus two paddings high, and centered vertically in the row.
        mBtnRect = new Rect(getMeasuredWidth() - mPaddingLeft-xLength-txtPadding*4, (int) (mPaddingTop+(mLineHeight-txtHeight)/2f-txtPadding),
                getMeasuredWidth() - mPaddingLeft, (int) (mPaddingTop+(mLineHeight-txtHeight)/2f + txtHeight + txtPadding));
        mBtnReRecord.setBounds(mBtnRect);
    }

    /**
     * onLyricStartSeekListener fires when a drag begins; onLyricSeekListener gets the chosen
     * line's start time after the snap scroll ends.
     */
    public interface OnLyricSeekListener {
        void onLyricSeekListener(int position);

        void onLyricStartSeekListener();
    }

    /**
     * Receives the index of the current line when the re-record button is tapped.
     */
    public interface OnRecordBtnClick{
        void onRecordBtnClick(int lyricIndex);
    }
}
