/*
 * Lets the user report a comment, user or product by choosing one of five causes and typing a
 * description of at most MAX_LENGTH characters. launch packs the report type and "key=value"
 * target strings into the intent, and onCreate parses them into paramsMap. The list click handler
 * and the text watcher each update shared state and call checkMenuEnable, so the send menu is
 * enabled only while both a cause and some text exist. onMenuClick sends the report through the
 * presenter matching reportType, and the presenter answers through onReportResult, which closes
 * the progress dialog.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;

import com.android.base.widget.FullListView;
import com.youku.app.wanju.R;
import com.youku.app.wanju.presenter.ReportPresenter;
import com.youku.app.wanju.presenter.inteface.IReportPresenter;
import com.youku.app.wanju.widget.ResizeLayout;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseToolsActivity implements IReportPresenter.IReportView {

    private IReportPresenter reportPresenter;
    private FullListView report_listview;
    private EditText report_edittext;
    /**
     * Shown in list order; causesIndex maps each list position to the cause code sent, so the
     * first four rows send 1 to 4 and the last row ("其他") sends 0.
     */
    private final static String[] reportCauses = { "虚假广告", "色情低俗", "政治敏感", "人身攻击", "其他" };
    private final static int[] causesIndex = { 1, 2, 3, 4, 0 };

    private int reportType;
    /**
     * -1 means no cause chosen yet; checkMenuEnable and onMenuClick both refuse to send while it
     * is -1.
     */
    private int cause = -1;
    private String contact = "";
    private Map<String, String> paramsMap = new HashMap<String, String>();

    public static final int REPORT_TYPE_COMMENT = 0;
    public static final int REPORT_TYPE_USER = 1;
    public static final int REPORT_TYPE_PRODUCT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        boolean result = getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        Logger.w("ReoprtActivity.onCreate: " + result);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_page);
        try {
            // A missing extras bundle or a malformed target entry throws here; the catch absorbs
            // it, leaving the default type and whatever pairs were already added.
            Bundle bundle = getIntent().getExtras();
            reportType = bundle.getInt("REPORT_TYPE", REPORT_TYPE_COMMENT);
            String[] targetParams = bundle.getStringArray("TARGET_KEY");
            if (targetParams != null) {
                for (String param : targetParams) {
                    // Only the first two pieces are kept: "id=7" stores id→7, "a=b=c" stores a→b,
                    // and an entry with no "=" throws and stops the loop.
                    String[] kv = param.split("=");
                    paramsMap.put(kv[0], kv[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportPresenter = new ReportPresenter(this);

        initView();

        setTitle("举报");
        setMenuTitle("发送");
        setMenuEnable(false);
    }

    public static void launch(Activity activity, int reporttype, String[] key) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("REPORT_TYPE", reporttype);
        intent.putExtra("TARGET_KEY", key);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    public void initView() {
        report_listview = (FullListView) findViewById(R.id.report_listview);
        report_edittext = (EditText) findViewById(R.id.report_edittext);

        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
                R.layout.report_list_item, R.id.report_list_item_text, reportCauses);
        report_listview.setAdapter(mAdapter);
        report_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private View previousView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing, so once a cause is chosen
                // it can only be replaced, never cleared.
                if (previousView != view) {
                    setViewCheck(view, true);
                    if (previousView != null)
                        setViewCheck(previousView, false);
                    previousView = view;
                    // Example: tapping position 4 stores causesIndex[4] = 0, and tapping position
                    // 0 stores 1.
                    cause = causesIndex[position];
                    checkMenuEnable();
                }
            }

            private void setViewCheck(View view, boolean checked) {
                view.findViewById(R.id.report_list_item_check).setVisibility(
                        checked ? View.VISIBLE : View.INVISIBLE);
                view.findViewById(R.id.report_list_item_text).setPressed(checked);
            }
        });

        report_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = report_edittext.getText();

                // 文字长度最长限制
                if (editable.length() > MAX_LENGTH) {
                    ToastUtil
                            .showWarning(getResources().getString(R.string.ucenter_edit_info_max_tips, MAX_LENGTH));

                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, MAX_LENGTH);
                    report_edittext.setText(newStr);
                    editable = report_edittext.getText();

                    int newLen = editable.length();
                    // Clamps the old cursor to the shorter text: a cursor at 205 after a paste
                    // lands at 200.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the truncation above, so the menu state follows
                // the final text.
                checkMenuEnable();
            }
        });

        ResizeLayout layout = (ResizeLayout) findViewById(R.id.report_scroller_container);
        layout.setSizeChangeListener(new ResizeLayout.SizeChangeListener() {
            @Override
            public void onSizeChanged(int ow, int oh, int nw, int nh) {
                // keep the bottom of the form visible when the layout is resized
                ScrollView scroller = (ScrollView) findViewById(R.id.report_scroll);
                // Scrolls far past any plausible content height; ScrollView clamps the position to
                // its maximum.
                scroller.scrollTo(0, 10100);
            }
        });
    }

    private static final int MAX_LENGTH = 200;

    private void checkMenuEnable() {
        if (cause != -1 && !StringUtil.isNull(report_edittext.getText().toString()))
            setMenuEnable(true);
        else
            setMenuEnable(false);
    }

    public void onMenuClick(View v) {
        String content = report_edittext.getText().toString();
        // Repeats the enable check so a click cannot send a report without both a cause and text.
        if (!StringUtil.isNull(content) && cause != -1) {
            ProgressBarManager.getInstance().show(this, "举报中...");
            if (reportType == REPORT_TYPE_COMMENT) {
                reportPresenter.reportComment(paramsMap, cause, contact, content);
            }else if (reportType == REPORT_TYPE_USER) {
                reportPresenter.reportUser(paramsMap, cause, contact, content);
            }else if (reportType == REPORT_TYPE_PRODUCT) {
                reportPresenter.reportVideo(paramsMap, cause, contact, content);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onReportResult(boolean result) {
        ProgressBarManager.getInstance().dismiss();
        // On success the screen closes; on failure it stays open with the input kept so the user
        // can retry.
        if(result){
            ToastUtil.showToast(R.string.report_toast_success);
            onBackPressed();
        }else{
            ToastUtil.showError(R.string.report_toast_failed);
        }
    }
}
