/*
 * Edits a list of `LyricBean` subtitle lines and an optional title, then returns both to the
 * caller. The lines come in as a serializable extra, and `initView` builds one row per adapter
 * item into a plain `LinearLayout`. The title is capped at 30 characters by reverting any edit
 * that goes past the limit. Line edits are reported through the `EVENT_TEXT_CHANGED` observer
 * event, which enables the save menu and marks unsaved changes. This listener is registered in
 * `onResume` and removed in `onStop`.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.LyricBeanRecyclerViewAdapter;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.utils.CharseterCheckHelper;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;

public class LyricEditorActivity extends BaseToolsActivity implements IObserver<Boolean> {
    /**
     * Observer event whose Boolean payload becomes both the save-menu enabled state and the
     * unsaved-changes flag.
     */
    public final static String EVENT_TEXT_CHANGED = "EVENT_TEXT_CHANGED";
    private static final String EXTRA_PARAMS_LYRICS = "EXTRA_PARAMS_LYRICS";
    private static final String EXTRA_PARAMS_IS_SHOW_TIPS = "EXTRA_PARAMS_IS_SHOW_TIPS";
    private static final String EXTRA_PARAMS_INIT_INDEX = "EXTRA_PARAMS_INIT_INDEX";

    private LyricBeanRecyclerViewAdapter adapter;
    private ArrayList<LyricBean> lyricBeenList;

    /**
     * Index of the line to start on, passed to the adapter; -1 means none, in which case focus
     * goes to the `empty_edit_text` view.
     */
    private int initIndex = -1;

    private boolean isShowTips;
    private boolean isLyricChanged = false;
    private EditText mEtTitle;//标题
    private TextView mTxtTitleLabel;
    private String mLyricTitle;
    /**
     * Last title that passed the length check; an edit over the limit is rolled back to this
     * value.
     */
    private String mEtTitleTemp;
    /**
     * Time of the last length-limit toast, so the warning appears at most once every 4 seconds.
     */
    private long mToastTime;

    /**
     * The two title overloads pass the title under "title" but no tips flag or index, so those
     * keep their defaults (false and -1).
     */
    public static void launch(Activity context, String title,
                              ArrayList<LyricBean> lyricBeenList, int requestCode) {
        Intent intent = new Intent(context, LyricEditorActivity.class);
        if (lyricBeenList != null)
            intent.putExtra(EXTRA_PARAMS_LYRICS, lyricBeenList);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launch(Fragment context, String title,
                              ArrayList<LyricBean> lyricBeenList, int requestCode) {
        Intent intent = new Intent(context.getContext(), LyricEditorActivity.class);
        if (lyricBeenList != null)
            intent.putExtra(EXTRA_PARAMS_LYRICS, lyricBeenList);
        intent.putExtra("title", title);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * This overload passes no title, so `mLyricTitle` is null and the title field starts empty.
     */
    public static void launch(Activity context,
                              ArrayList<LyricBean> lyricBeenList, boolean isShowTips, int initIndex, int requestCode) {
        Intent intent = new Intent(context, LyricEditorActivity.class);
        if (lyricBeenList != null)
            intent.putExtra(EXTRA_PARAMS_LYRICS, lyricBeenList);
        intent.putExtra(EXTRA_PARAMS_IS_SHOW_TIPS, isShowTips);
        intent.putExtra(EXTRA_PARAMS_INIT_INDEX, initIndex);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_edit_page);
        setTitle("编辑台词");
        setMenuTitle("保存");
        // Save stays disabled until an `EVENT_TEXT_CHANGED` event with true arrives.
        setMenuEnable(false);
        // Any failure while reading extras is only logged; a missing list is then caught by the
        // check below.
        try {
            lyricBeenList = (ArrayList<LyricBean>) getIntent().getSerializableExtra(EXTRA_PARAMS_LYRICS);
            if (getIntent().hasExtra(EXTRA_PARAMS_IS_SHOW_TIPS)) {
                isShowTips = getIntent().getBooleanExtra(EXTRA_PARAMS_IS_SHOW_TIPS, false);
            }

            if (getIntent().hasExtra(EXTRA_PARAMS_INIT_INDEX)) {
                initIndex = getIntent().getIntExtra(EXTRA_PARAMS_INIT_INDEX, initIndex);
            }
            mLyricTitle = getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without lines there is nothing to edit, so the screen warns and closes before `initView`
        // can run.
        if (StringUtil.isNull(lyricBeenList)) {
            ToastUtil.showWarning("抱歉，找不到可编辑的字幕!");
            finish();
        } else {
            if (isShowTips) {
                DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                    @Override
                    public boolean onClick(int position) {
                        return true;
                    }
                }, "提示", "变更台词后，将删除已录音部分哦", "我知道了").show();
            }
            initView();
        }
    }

    private void initView() {
        LinearLayout lyric_container = (LinearLayout) findViewById(R.id.lyric_container);
        adapter = new LyricBeanRecyclerViewAdapter(this, lyricBeenList, initIndex);
        // Rows are added directly to the container, with no recycling, so every line is built at
        // once.
        for (int i = 0; i < adapter.getCount(); i++) {
            lyric_container.addView(adapter.getView(i, null, lyric_container));
        }

        if (initIndex < 0) {
            View view = findViewById(R.id.empty_edit_text);
            view.requestFocus();
        }
        mTxtTitleLabel = (TextView) findViewById(R.id.txt_title_label);
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtTitle.setText(mLyricTitle);
        // The watcher is added after `setText`, so the initial title does not pass through the
        // length check.
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //限制标题输入字数
                if (CharseterCheckHelper.getStringCharLength(mEtTitle.getText().toString()) > 30) {
                    if (System.currentTimeMillis() - mToastTime >= 4 * 1000) {
                        ToastUtil.showWarning("标题不能超过30个字符哦");
                        mToastTime = System.currentTimeMillis();
                    }
                    mEtTitle.setText(mEtTitleTemp);
                    mEtTitle.setSelection(mEtTitleTemp.length());
                } else {
                    mEtTitleTemp = mEtTitle.getText().toString();
                }
            }
        });
    }


    @Override
    public void onMenuClick(View v) {
        // Moving focus to the menu view before the list is read.
        v.requestFocus();
        // 保存内容
        Intent intent = new Intent();
        // Returns the same list object given to the adapter under "data". The title is added only
        // when it is non-empty, so callers must handle a missing "title" extra.
        intent.putExtra("data", lyricBeenList);
        // 保存标题
        String title = mEtTitle.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ObserverManager.getInstance().registerEvent(EVENT_TEXT_CHANGED, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ObserverManager.getInstance().unregisterEvent(EVENT_TEXT_CHANGED, this);
    }

    @Override
    public void onBackPressed() {
        // With unsaved line changes a confirm dialog appears; only position 2 discards the edits
        // and finishes as cancelled. Without changes the keyboard is hidden and the screen closes.
        if (isLyricChanged) {
            DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int position) {
                    if (position == 2) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    return true;
                }
            }, "提示", "修改的台词尚未保存，确定退出吗？", "取消", "确定").show();
        } else {
            hintKbTwo();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onEvent(String s, Boolean isExistence) {
        if (EVENT_TEXT_CHANGED.equals(s)) {
            setMenuEnable(isExistence);
            isLyricChanged = isExistence;
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window; it does nothing when the input
     * method is inactive or no view has focus.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
