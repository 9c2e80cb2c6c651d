/*
 * Renders a fixed three-second overlay clip frame by frame for the video editor. A black backdrop
 * fades in, then two drawable images and a text label fade in and slide into place. The
 * constructor limits the frame size, decodes the images, builds the label bitmap and creates one
 * alpha animation per layer, plus a translate animation for the three foreground layers. Each
 * getFrame draws every layer at the current clock into one reused bitmap and then advances the
 * clock. release frees the bitmaps when the clip is no longer needed.
 */
package com.youku.app.wanju.record.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.youku.app.wanju.R;
import com.youku.ykvideoeditor.IYKVideoEditorAnimation;

public class OverlayAnimGenerator implements IYKVideoEditorAnimation{
    
    private static final int MAX_WIDTH = 600;
    private static final int DURATION = 3000;
    private static final int FRAME_RATE = 24;
    
    private Context mContext;
    private int mMaxWidth = MAX_WIDTH;
    private Canvas mCanvas;
    private int mCurFrameRate = FRAME_RATE;
    
    private String mInfo;
    
    private Bitmap mGoalBitmap;
    
    private Bitmap mHornbillBitmap;
    private Bitmap mWanjuBitmap;
    private Bitmap mTxtBitmap;
    
    private Paint mPaint;
    
    //IAnim
    private AlphaAnimImpl mBgAlphaAnim;
    
    private AlphaAnimImpl mHornbillAlphaAnim;
    private TranslateAnimImpl mHornbillTransAnim;
    
    private AlphaAnimImpl mWanjuAlphaAnim;
    private TranslateAnimImpl mWanjuTransAnim;
    
    private AlphaAnimImpl mTxtAlphaAnim;
    private TranslateAnimImpl mTxtTransAnim;
    
    private int mWidth;
    private int mHeight;
    private int mCurTime;
    private int mDuration;
    
    public OverlayAnimGenerator(Context context, String info, int width, int height) {
        mContext = context;
        mInfo = info;
        // Frames wider than 600 are scaled down with the aspect ratio kept, using integer
        // division. Example: 1280x720 becomes 600x337.
        if (width > mMaxWidth) {
            mWidth = mMaxWidth;
            mHeight = mWidth * height / width;
        } else {
            mWidth = width;
            mHeight = height;
        }
        
        // The first decode reads only the bounds. inSampleSize is then set so the hornbill image
        // decodes at about a quarter of the frame height. The same options decode the wanju image,
        // so it reuses the hornbill's sample factor.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.hornbill, option);
        int bHeight = option.outHeight;
        option.inSampleSize = Math.round(bHeight / (mHeight / 4.0F));
        option.inJustDecodeBounds = false;
        mHornbillBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hornbill, option);
        mWanjuBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wanju, option);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFF0000);
        // Text size uses integer division, e.g. 600/40 gives 15 px. initTextBitmap then sets the
        // colour to white before drawing.
        mPaint.setTextSize(mWidth / 40);
        
        // Must run after mPaint is configured; the label bitmap's size sets where the text layer
        // can sit.
        initTextBitmap();
        
        //all anim init
        mBgAlphaAnim = new AlphaAnimImpl(0, 0.7f, 500, 760);
        mHornbillAlphaAnim = new AlphaAnimImpl(0, 0.6f, 760, 900);
        int hWidth = mHornbillBitmap.getWidth();
        int hHeight = mHornbillBitmap.getHeight();
        int startX = mWidth / 2 - hWidth / 2;
        int startH = mHeight / 2 - hHeight / 2;
        // The hornbill starts centred and slides left by 24% of the width between 1040 and 1200,
        // after its fade has ended at 900.
        mHornbillTransAnim = new TranslateAnimImpl(startX, startH, startX - (int)(mWidth * 0.24), startH, 1040, 1200);
        
        mWanjuAlphaAnim = new AlphaAnimImpl(0, 0.6f, 1300, 1500);
        int wWidth = mWanjuBitmap.getWidth();
        int wHeight = mWanjuBitmap.getHeight();
        mWanjuTransAnim = new TranslateAnimImpl((int)(mWidth * 0.40), startH, (int)(mWidth * 0.41), startH, 1200, 1500);
        
        mTxtAlphaAnim = new AlphaAnimImpl(0, 0.6f, 1340, 1560);
        // The label sits one wanju-image height below startH, which was centred using the
        // hornbill's height.
        int txtHeight = startH + mWanjuBitmap.getHeight();
        mTxtTransAnim = new TranslateAnimImpl((int)(mWidth * 0.40), txtHeight, (int)(mWidth * 0.41), txtHeight, 1340, 1560);
        
        init();
    }
    
    
    private void init() {
        // This single bitmap is redrawn for every frame and handed out by getFrame.
        mGoalBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas(mGoalBitmap);
        mCurTime = 0;
        mDuration = DURATION;
    }
    
    private void initTextBitmap() {
        mPaint.setColor(0xFFFFFFFF);
        String info = "演员 ▪ " + mInfo;
        float width = mPaint.measureText(info);
        Paint.FontMetrics font = mPaint.getFontMetrics();
        float height = font.bottom - font.top;
        // This reduces to bottom − top − descent, the baseline offset used for drawing into a
        // bitmap exactly one font line tall.
        int y = (int)(height / 2 + (font.bottom - font.top) / 2- font.descent);
        
        mTxtBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_4444);
        Canvas cc = new Canvas(mTxtBitmap);
        cc.drawText(info, 0, y, mPaint);
        
    }

    /**
     * Each call returns the same mGoalBitmap, so the caller must consume it before the next call
     * overwrites it.
     */
    @Override
    public Frame getFrame() {
        drawBitmap();
        Frame frame = new Frame();
        frame.mBitmap = mGoalBitmap;
        // The timestamp is in seconds, e.g. 41 ms gives 0.041.
        frame.timeStamp = mCurTime / 1000.0F;
        // 1 marks the last frame
        frame.flag = mCurTime >= DURATION ? 1 : 0;
        // The step is 1000/24 = 41 ms in integer math. The clock passes 2993 and reaches 3034 on
        // the 75th call, which is the first frame flagged 1.
        mCurTime += 1000 / mCurFrameRate;
        return frame;
    }
    
    private void drawBitmap() {
        // The canvas is reused, so it must be cleared or earlier layer positions would remain
        // visible.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //draw bg
        mPaint.setColor(0xFF000000);
        // One Paint is shared by every layer. The colour is set to black once and only the alpha
        // changes afterwards; bitmap draws apply this alpha to the images.
        mPaint.setAlpha((int)(mBgAlphaAnim.getCurAlpha(mCurTime) * 255));
        mCanvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        //draw hornbill
        mPaint.setAlpha((int)(mHornbillAlphaAnim.getCurAlpha(mCurTime) * 255));
        mCanvas.drawBitmap(mHornbillBitmap, mHornbillTransAnim.getCurX(mCurTime), mHornbillTransAnim.getCurY(mCurTime), mPaint);
        //draw wanju
        mPaint.setAlpha((int)(mWanjuAlphaAnim.getCurAlpha(mCurTime) * 255));
        mCanvas.drawBitmap(mWanjuBitmap, mWanjuTransAnim.getCurX(mCurTime), mWanjuTransAnim.getCurY(mCurTime), mPaint);
        //draw text
        mPaint.setAlpha((int)(mTxtAlphaAnim.getCurAlpha(mCurTime) * 255));
        mCanvas.drawBitmap(mTxtBitmap, mTxtTransAnim.getCurX(mCurTime), mTxtTransAnim.getCurY(mCurTime), mPaint);
    }
    
    @Override
    public double getDuration() {
        // Integer division happens before the result widens to double, so 3000 becomes 3.0.
        return mDuration / 1000;
    }

    /**
     * Recycles all four bitmaps and drops the context; the generator is finished after this call.
     */
    @Override
    public void release() {
        if(mHornbillBitmap != null)
            mHornbillBitmap.recycle();
        if(mWanjuBitmap != null)
            mWanjuBitmap.recycle();
        if(mTxtBitmap != null)
            mTxtBitmap.recycle();
        if(mGoalBitmap != null)
            mGoalBitmap.recycle();
        mContext = null;
    }

}
