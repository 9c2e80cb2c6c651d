/*
 * Lets the user pick a cover frame from a recorded video and returns the chosen time to the
 * caller. A video editor program is built from the passed RecordOutput and generates SHOW_COUNT
 * small thumbnails in the background. Each thumbnail arrives in the delegate, is turned into a
 * Bitmap and is handed to mThumbHandler for display. When generation ends, the program is switched
 * to a larger resolution, seeking is enabled and the first frame is shown as the cover. clear
 * releases the thumbnails and the program, either from onDestroy or, if the screen was already
 * closing, once generation finishes.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.base.util.DisplayUtils;
import com.youku.app.wanju.R;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.utils.ProgramFactory;
import com.youku.app.wanju.record.view.CoreThumbnailsView;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.ykvideoeditor.BitmapUtils;
import com.youku.ykvideoeditor.YKVideoEditorProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

public class YkVideoCoreChangeCoverActivity extends BaseToolsActivity implements
        View.OnClickListener {

    /**
     * Number of thumbnails requested, and also the divisor that maps a seek position to a time in
     * seekBitmap.
     */
    private static final int SHOW_COUNT = 9;

    //返回
    @ViewInject(id = R.id.iv_back, click = "onClick")
    private View mViewBack;
    //展示当前的图片
    @ViewInject(id = R.id.iv_cover)
    private ImageView mIvCover;
    //缩略图选择器
    @ViewInject(id = R.id.thumbnailsView)
    private CoreThumbnailsView mThumbView;
    //提交
    @ViewInject(id = R.id.btn_commit, click = "onClick")
    private Button mBtnCommit;

    /**
     * Every thumbnail Bitmap created is kept here so clear can recycle them.
     */
    private List<Bitmap> mBitmaps;

    private RecordOutput mRecordOutput;
    private YKVideoEditorProgram mProgram;
    /**
     * Used only to defer clear when the screen is already finishing as generation ends.
     */
    private Handler mHandler = new Handler();
    private ProgressBarManager mProgressManager;

    private int mDuration;

    /**
     * Time of the chosen cover frame, returned as the "time" extra on commit; it stays 0 until a
     * seek moves it.
     */
    private double mSelectTime = 0;

    /**
     * Bitmap currently shown in mIvCover; it is replaced and the old one recycled on each seek.
     */
    private Bitmap mShowBitmap;

    /**
     * Set once all thumbnails have arrived; onDestroy releases resources only when it is true,
     * because before that the delegate does the cleanup.
     */
    private boolean mIsPrepared = false;

    /**
     * Starts the picker for a result; the RecordOutput travels as the serializable "out" extra
     * that initIntent reads back.
     */
    public static void launch(Activity context, RecordOutput out, int requestCode) {
        Intent intent = new Intent(context, YkVideoCoreChangeCoverActivity.class);

        intent.putExtra("out", out);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yk_videocore_change_cover);
        ViewInjector.initInjectedView(this);

        initIntent();

        mBitmaps = new ArrayList<Bitmap>();

        // The program is only built with storage permission; otherwise a dialog is shown and no
        // thumbnails are generated.
        if (PermissionCheckUtils.checkSdcardPermission()) {
            initProgram();
        } else {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        }
    }

    private void initIntent() {
        mRecordOutput = (RecordOutput) getIntent().getSerializableExtra("out");
    }

    private void initProgram() {
        mProgram = ProgramFactory.create(mRecordOutput, false, false);
        // Small resolution for the thumbnail strip; it is raised to 540x304 once thumbnails are
        // done, before the cover frame is read.
        mProgram.setResolution(96, 54);

        mProgram.setDelegate(new YKVideoEditorProgram.YKVideoEditorProgramDelegate() {

            @Override
            public void programWillExportTo(String s) {

            }

            @Override
            public void programIsExportingTo(String s, float v) {

            }

            @Override
            public void programDidExportTo(String s, int i) {

            }

            @Override
            public void programImageGeneratorGetThumb(final int width, final int height, final int index, byte[] data, final int lErrorCode) {
                // Callbacks arriving after the user left do not touch views; only the final one
                // starts the release.
                if (YkVideoCoreChangeCoverActivity.this.isFinishing()) {
                    //因为是异步任务，所以在Activity结束时可能已经生成了部分缩略图，因此需要在结束时进行清理
                    if (lErrorCode == 770) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clear();
                            }
                        }, 100);
                    }
                    return;
                }

                // Callbacks carrying error code 769 are dropped without reading their data.
                if (lErrorCode == 769) {
                    return;
                }

                if (data != null) {
                    // The frame bytes are copied before the Bitmap is built, as seekBitmap also
                    // does.
                    final byte[] b = Arrays.copyOf(data, data.length);
                    //创建Bitmap
                    final Bitmap bitmap = BitmapUtils.createBitmap(b, width, height);

                    mBitmaps.add(bitmap);

                    //对视图进行操作
                    Message msg = mThumbHandler.obtainMessage(1);
                    msg.obj = bitmap;
                    msg.arg1 = index;
                    msg.sendToTarget();
                }

                if (lErrorCode == 770) {
                    //当所有缩略图都生成后
                    //发送消息，因为等待mThumbHandler里面的消息都处理完后在运行
                    YkVideoCoreChangeCoverActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Delayed so that pending thumbnail messages run first; setting
                            // mIsPrepared here also hands cleanup over to onDestroy.
                            mThumbHandler.sendEmptyMessageDelayed(2, 100);
                            mIsPrepared = true;
                        }
                    });

                }
            }
        });

        mProgressManager = ProgressBarManager.getInstance();

        // Starts generating SHOW_COUNT thumbnails from time 0; the results arrive through the
        // delegate above.
        mProgram.generateThumbs(SHOW_COUNT, 0.0);

        mThumbView.setScreenWidth(DisplayUtils.getScreenWidth(this));
        mThumbView.build();
    }

    /**
     * Message 1 shows one thumbnail at index arg1; message 2 runs once after the last thumbnail,
     * enabling seeking, switching to the cover resolution and showing the first frame.
     */
    private Handler mThumbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //更新UI
            if (msg.what == 1) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                mThumbView.showBitmap(msg.arg1, bitmap);
            }
            if (msg.what == 2) {
                initThumbs();
                // Must match the 540x304 size that seekBitmap passes to createBitmap.
                mProgram.setResolution(540, 304);
                seekBitmap(0);
            }
        }
    };

    private void initThumbs() {
        mThumbView.setOnSeekListener(new CoreThumbnailsView.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                seekBitmap(progress);
            }
        });
    }

    private void seekBitmap(int progress) {

        // Maps the strip position to a time: with a duration of 18 and progress 3, the time is 3 *
        // 18 / 9 = 6.
        mSelectTime = progress * mProgram.duration() / SHOW_COUNT;

        //注意获取当前进度的图像需要花一定的时间，如果需要顺滑的过渡，则需要用异步的方式处理
        final byte[] b = mProgram.getThumbnail(mSelectTime);
        //将缓存的图像拷贝到Bitmap的缓存中，这对于创建Bitmap是必需的
        final byte[] useB = Arrays.copyOf(b, b.length);
        //创建Bitmap
        Bitmap tempBitmap = null;
        // The previous cover is kept until the new one is set on the view, so the view never holds
        // a recycled Bitmap.
        if (mShowBitmap != null) {
            tempBitmap = mShowBitmap;
        }
        mShowBitmap = BitmapUtils.createBitmap(useB, 540, 304);
        mIvCover.setImageBitmap(mShowBitmap);

        // The identity check stops a Bitmap from being recycled while it is still shown.
        if (tempBitmap != null && mShowBitmap != tempBitmap) {

            tempBitmap.recycle();

        }
    }


    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public void onClick(View v) {
        // Both buttons are blocked behind the storage permission check.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        } else {
            if (v.getId() == R.id.iv_back) {
                finish();
            } else if (v.getId() == R.id.btn_commit) {

                Intent intent = new Intent();
                // Time of the last seek, or 0 when the user never moved the selector.
                intent.putExtra("time", mSelectTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending thumbnail and start-up messages so none of them runs against a destroyed
        // screen.
        mThumbHandler.removeCallbacksAndMessages(null);
        if (mIsPrepared) {
            clear();
        }
    }


    /**
     * Repeat calls do nothing, because each field is nulled after release; this lets both the
     * delegate and onDestroy call it.
     */
    private void clear() {
        //释放程序和生成的缩略图
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
        if (mBitmaps != null) {
            for (Bitmap bitmap : mBitmaps) {
                bitmap.recycle();
            }
            mBitmaps.clear();
            mBitmaps = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


}
