/*
 * Keeps a lazily created singleton that holds at most one loading dialog at a time. Each show or
 * getProgress call builds a new dialog from standard_loading_layout and stores it in progressBar,
 * replacing the previous reference. dismiss closes and clears that reference only when it is
 * showing. isShowing and getProgressBar read the same field.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.base.util.StringUtil;

public class ProgressBarManager {

    private Dialog progressBar;
    
    private static ProgressBarManager instance;
    
    private ProgressBarManager(){
        
    }
    
    public static ProgressBarManager getInstance(){
        if(instance == null){
            instance = new ProgressBarManager();
        }
        return instance;
    }

    public void show(Context context,String showText){
        // The held reference is replaced without dismissing any earlier dialog that is still on
        // screen.
        progressBar = getProgressBar(context,showText);
        progressBar.show();
    }
    
    public void show(Context context,String showText,boolean canCelable){
        progressBar = getProgressBar(context,showText);
        progressBar.setCancelable(canCelable);
        progressBar.show();
    }
    
    public void show(Context context) {
    	progressBar = getProgressBar(context,"");
        progressBar.show();
	}
    
    /**
     * Builds the dialog without showing it. It can then be fetched with getProgressBar() and shown
     * by the caller.
     */
    public void getProgress(Context context,String showText){
        progressBar = getProgressBar(context,showText);
    }
    
    public boolean isShowing(){
        return progressBar != null && progressBar.isShowing();
    }

    /**
     * The reference is cleared only when the dialog was showing, so a dialog built by getProgress
     * and never shown stays held. Any exception thrown by dismiss is caught and printed.
     */
    public void dismiss(){
        try {
            if(progressBar != null && progressBar.isShowing()){
                progressBar.dismiss();
                progressBar = null;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    public Dialog getProgressBar() {
        return progressBar;
    }

    private Dialog getProgressBar(Context context,String showText) {
        View v = LayoutInflater.from(context).inflate(R.layout.standard_loading_layout,null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        // An alpha of 200 out of 255 makes the panel background partly see-through.
        layout.getBackground().setAlpha(200);
        
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        // Null or empty text hides the tip, leaving only the loading view.
        if(StringUtil.isEmpty(showText)){
            tipTextView.setVisibility(View.GONE);
        }else{
            tipTextView.setVisibility(View.VISIBLE);
        }
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it. Back still cancels unless
        // setCancelable(false) was applied.
        loadingDialog.setCanceledOnTouchOutside(false);
        tipTextView.setText(showText);
        return loadingDialog;

    }

}
