/*
 * Dialog for switching the API environment and the logging flag. onCreate inflates the layout, and
 * initView then loads the stored "eggApi" and "eggLog" preferences, checks the matching radio
 * button and checkbox, and attaches listeners that only update two pending fields. The set button
 * runs doSet, which saves those fields through PreferenceManager, reapplies the application
 * profile and shows a toast, then dismisses the dialog. The cancel button dismisses without
 * saving, so choices made in the dialog are discarded.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.utils.PreferenceManager;

public class EggDialog extends Dialog implements View.OnClickListener {
    private View layout_egg_dialog_cancel  = null;
    private View layout_egg_dialog_set  = null;
    private RadioGroup radiogroup_egg_dialog_api=null;
    // 打开日志
    private CheckBox chk_egg_dialog_switch_log=null;
    
    private RadioButton btn_egg_dialog_api_test=null;
    private RadioButton btn_egg_dialog_api_pre=null;
    private RadioButton btn_egg_dialog_api_official=null;
    
    /**
     * Pending log choice. It is written to storage only by doSet.
     */
    private boolean isShowLog=false;
    /**
     * Pending API choice, one of "test", "test2" or "official". It is written to storage only by
     * doSet.
     */
    private String egg_dialog_api=null;

    public EggDialog(Context context) {
        super(context, R.style.EggDialog);
    }

    public EggDialog(Context context, int theme) {
        super(context, theme);
    }

    public static void showEggDialog(Context mContext) {
        EggDialog mEggDialog = new EggDialog(mContext);
        mEggDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egg_dialog_view);
        initView();
    }

    private void initView() {
        layout_egg_dialog_cancel  = findViewById(R.id.layout_egg_dialog_cancel);
        layout_egg_dialog_set  = findViewById(R.id.layout_egg_dialog_set);
        layout_egg_dialog_cancel.setOnClickListener(this);
        layout_egg_dialog_set.setOnClickListener(this);
        
        radiogroup_egg_dialog_api=(RadioGroup)findViewById(R.id.radiogroup_egg_dialog_api);
        // This listener is attached before the stored value is applied below. The setChecked calls
        // therefore also run it, and it writes the same value back into egg_dialog_api.
        radiogroup_egg_dialog_api.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.btn_egg_dialog_api_test:
                    egg_dialog_api="test";
                    break;
                case R.id.btn_egg_dialog_api_pre:
                    egg_dialog_api="test2";
                    break;
                case R.id.btn_egg_dialog_api_official:
                    egg_dialog_api="official";
                    break;
                default:
                    break;
                }
            }
        });
        btn_egg_dialog_api_test=(RadioButton)findViewById(R.id.btn_egg_dialog_api_test);
        btn_egg_dialog_api_pre=(RadioButton)findViewById(R.id.btn_egg_dialog_api_pre);
        btn_egg_dialog_api_official=(RadioButton)findViewById(R.id.btn_egg_dialog_api_official);
        
        // The default is "official". Any stored value other than "test" or "test2" falls into the
        // else branch below and is normalised to "official".
        egg_dialog_api=PreferenceManager.getString(getContext(), "eggApi", "official");
        isShowLog=PreferenceManager.getBoolean(getContext(), "eggLog", false);
        
        if("test".equals(egg_dialog_api)){
            btn_egg_dialog_api_test.setChecked(true);
            btn_egg_dialog_api_pre.setChecked(false);
            btn_egg_dialog_api_official.setChecked(false);
            egg_dialog_api="test";
        }else if("test2".equals(egg_dialog_api)){
            btn_egg_dialog_api_test.setChecked(false);
            btn_egg_dialog_api_pre.setChecked(true);
            btn_egg_dialog_api_official.setChecked(false);
            egg_dialog_api="test2";
        }else{
            btn_egg_dialog_api_test.setChecked(false);
            btn_egg_dialog_api_pre.setChecked(false);
            btn_egg_dialog_api_official.setChecked(true);
            egg_dialog_api="official";
        }
        
        chk_egg_dialog_switch_log=(CheckBox)findViewById(R.id.chk_egg_dialog_switch_log);
        // The listener is attached before setChecked(isShowLog), so the field and the checkbox
        // stay in step from the start.
        chk_egg_dialog_switch_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShowLog=isChecked;
            }
        });

        chk_egg_dialog_switch_log.setChecked(isShowLog);
    }
    
    /**
     * Saves both pending values, then calls initProfile with the log flag so the change applies at
     * once, without a restart.
     */
    private void doSet(){
        PreferenceManager.setApiState(egg_dialog_api);
        PreferenceManager.setLogState(isShowLog);
        
        // 立即生效
        YoukuApplication.getInstance().initProfile(isShowLog);
        
        ToastUtil.showToast("接口:"+egg_dialog_api+",日志:"+isShowLog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_egg_dialog_cancel:
            dismiss();
            break;
        case R.id.layout_egg_dialog_set:
            // Saving runs before dismiss, so the toast and the new profile come from the values
            // chosen in this dialog.
            doSet();
            dismiss();
            break;

        }
    }
}
