/*
 * Collects feedback text and contact details and submits them through FeedBackPresenter, which
 * reports the outcome through callBack. The watcher on the feedback field caps it at 200
 * characters. A watcher on each field recomputes whether sending is allowed after every edit. A
 * send tap goes ahead only when both fields are filled and the user is logged in. The result toast
 * depends only on whether errorCode is 0.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.FeedBackPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.StringUtil;

public class FeedBackActivity extends BaseToolsActivity implements View.OnClickListener,PagenateContract.RequestCallBack {

    private ImageView mine_item_setting_back;

    // 反馈输入内容
    private EditText feedback_content_input;

    // 联系方式输入内容
    private EditText contact_input;

    // 整个发送(包括提示)
    private LinearLayout send_layout;

    // 发送按钮（包括提示）
    private TextView send_text;

    // 是否可以发送
    private boolean bSendEnable = false;

    /**
     * Created after the views and listeners are set up, and given this activity as its constructor
     * argument.
     */
    private FeedBackPresenter mFeedBackPresenter;

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        if(!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initView();
        mFeedBackPresenter = new FeedBackPresenter(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void initView() {
        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_back.setOnClickListener(this);

        feedback_content_input = (EditText) findViewById(R.id.feedback_content_input);
        contact_input = (EditText) findViewById(R.id.contact_input);

        // Both hints use the same fixed dark colour.
        feedback_content_input.setHintTextColor(Color.parseColor("#343d3f"));
        contact_input.setHintTextColor(Color.parseColor("#343d3f"));

        send_layout = (LinearLayout) findViewById(R.id.send_layout);
        send_layout.setOnClickListener(this);

        send_text = (TextView) findViewById(R.id.send_text);

        feedback_content_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
        	    // Reads the field's full current text rather than s. Only text longer than 200
        	    // characters triggers trimming.
        	    Editable editable = feedback_content_input.getText();
        	    String contentStr = editable.toString();
        	    if(contentStr != null){
        	    	int length = contentStr.length();
        	    	if(length > 200){
        	    		ToastUtil.showWarning(R.string.exceed_200_tips);
        	    		int selEndIndex = Selection.getSelectionEnd(editable);
        	    		// When the cursor is at the end, the text is cut to its first 200
        	    		// characters with the cursor at 200. Calling setText triggers this
        	    		// listener again, but at length 200 no trimming happens.
        	    		if(selEndIndex >= length){
        	    			// 如果输入位置是最后一个
            	    		feedback_content_input.setText(contentStr.substring(0, 200));
            	    		Selection.setSelection(feedback_content_input.getText(), 200);
            	    	}
            	    	else if(selEndIndex < contentStr.length()){
            	    		// When the insertion was mid-text, prelen is the length before it and
            	    		// addcount is how many of the inserted characters still fit. For
            	    		// example, with 195 characters and 10 pasted at start=50, the length
            	    		// is 205, prelen is 195 and addcount is 5. The result keeps chars 0–54
            	    		// plus the original text from char 60, giving 200 characters with the
            	    		// cursor at 55.
            	    		int prelen = contentStr.length() - count;
            	    		int addcount = 200-prelen;
                    		String preStr = contentStr.substring(0, start+addcount);
                    		String afterStr = contentStr.substring(start+count);	//固定值，例如最多200个字符
        	    			feedback_content_input.setText(preStr+afterStr);
                			editable = feedback_content_input.getText();
                			Selection.setSelection(editable, start+addcount);	//固定值，例如最多200个字符
                		}
        	    	}
        	    }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after any trimming, so the send state is computed from the
                // final text.
                changeSendState();
            }


        });

        contact_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeSendState();
            }


        });


    }

    private void changeSendState() {
        String feedback_content_str = feedback_content_input.getText().toString();
        String contact_str = contact_input.getText().toString();

        // Sending is enabled only when neither field is empty according to StringUtil.isNull;
        // yellow text marks the enabled state.
        if (!StringUtil.isNull(feedback_content_str) && !StringUtil.isNull(contact_str)) {
            send_text.setTextColor(Color.YELLOW);
            bSendEnable = true;
        } else {
            send_text.setTextColor(Color.parseColor("#343e40"));
            bSendEnable = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_item_setting_back:
                onBackPressed();
                break;

            case R.id.send_layout: {

                // Taps while sending is disabled are ignored without any message.
                if (bSendEnable) {

                    // Login is checked only at send time. Sending still looks enabled while logged
                    // out, and the warning appears on tap.
                    boolean isLogin = LoginManager.getInstance().isLogin();
                    if(!isLogin){
                        ToastUtil.showWarning(R.string.ucenter_plz_login);
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the request starts.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if(null != mFeedBackPresenter){
                        mFeedBackPresenter.load(contact_input.getText().toString(), feedback_content_input.getText().toString());
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public void callBack(int type, int errorCode, Object errorMsg) {
        // errorCode 0 shows the success toast and any other code shows the failure toast. The
        // fields are kept either way.
        if(errorCode == 0) {
            ToastUtil.showToast(getString(R.string.feedback_success));
        } else {
            ToastUtil.showToast(getString(R.string.feedback_fail));
        }
    }
}
