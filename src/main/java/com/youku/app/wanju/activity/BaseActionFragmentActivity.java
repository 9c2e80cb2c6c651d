/*
 * Base for fragment activities that provides a shared header bar and a Handler that passes
 * messages to the subclass's handleMessage. The header has a title, a left home button, a right
 * menu button and a slot for extra menu views. setContentView inflates the layout, then either
 * puts the header into a showing ActionBar or finds it in the layout, and caches its children.
 * Every header setter checks for a missing view, so layouts without a header still work and those
 * calls do nothing. Left-side taps lead to onHomeClick and onBackPressed; the right button leads
 * to the abstract onMenuClick.
 */
package com.youku.app.wanju.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.BaseFragmentActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.base.util.Logger;

public abstract class BaseActionFragmentActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Created in onCreate with this activity as its callback, so it is bound to the creating
     * thread's looper and its messages reach handleMessage.
     */
    protected Handler uiHandler;

    /**
     * Read in setContentView, so setTranslucentStatus must be called before it for the top padding
     * to be applied.
     */
    private boolean translucentStatus;
    protected ViewGroup common_head_titlebar;

    private TextView common_head_textview_title;
    private TextView common_head_btn_left;
    private TextView common_head_btn_right;
    private LinearLayout common_head_right_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler(this);
    }

    /** 设置状态栏全透明 */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        translucentStatus = on;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the XML root's layout_* attributes are dropped; this
        // root object is kept so it can be padded below.
        View rootView = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(rootView);

        if (this.getActionBar() == null) {
            Logger.e("getActionBar is null!");
        }

        // Must follow super.setContentView, because the fallback branch searches the layout just
        // set for the header.
        initActionbar();

        // 透明状态栏时，按状态栏高度给根布局留出内边距
        if (translucentStatus) {
            final SystemBarTintManager tintManager = new SystemBarTintManager(this);
            final SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Pads the top by the status bar inset so content does not sit under the translucent
            // bar; right and bottom insets come from the same config.
            rootView.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    /** 初始化ActionBar */
    private void initActionbar() {
        if (this.getActionBar() != null && this.getActionBar().isShowing()) {
            common_head_titlebar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_head_titlebar, null);
            // With this option only the custom header shows in the action bar, replacing its
            // default title and icon.
            this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getActionBar().setCustomView(common_head_titlebar);
        } else {
            common_head_titlebar = (ViewGroup) this.findViewById(R.id.common_head_titlebar);
        }

        // A child lookup may return null; that field then stays null and its setters do nothing.
        if (common_head_titlebar != null) {
            common_head_textview_title = (TextView) this.findViewById(R.id.common_head_textview_title);
            common_head_btn_left = (TextView) this.findViewById(R.id.common_head_btn_left);
            common_head_btn_right = (TextView) this.findViewById(R.id.common_head_btn_right);
            common_head_right_layout = (LinearLayout) this.findViewById(R.id.common_head_right_layout);

            // 增大Home点击区域，直接监听Home的父容器
            View common_head_layout_left = this.findViewById(R.id.common_head_layout_left);
            if (common_head_layout_left != null) {
                common_head_layout_left.setOnClickListener(this);
            }
            if (common_head_btn_left != null) {
                common_head_btn_left.setOnClickListener(this);
            }

            if (common_head_btn_right != null) {
                common_head_btn_right.setOnClickListener(this);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /** 自定义启动activity */
    public void startActivityWithOutAnim(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (common_head_textview_title != null) {
            // The header text is resolved from the same resource id passed to the window title.
            common_head_textview_title.setText(this.getResources().getString(titleId));
        }
    }

    public void setTitleTypeface(Typeface tf) {
        if (null != common_head_textview_title) {
            common_head_textview_title.setTypeface(tf);
        }
    }
    public void setTitleSize(float textsize){
        if(null != common_head_textview_title){
            common_head_textview_title.setTextSize(textsize);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Changes only the header text; super is not called, so the window title is left as it
        // was.
        if (common_head_textview_title != null) {
            common_head_textview_title.setText(title);
        }
    }

    /** 设置标题的颜色  */
    public void setTitleColor(int color) {
        if (null != common_head_textview_title) {
            common_head_textview_title.setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // The left button and its parent container both count as home, giving a larger tap area
        // that goes back.
        if (R.id.common_head_btn_left == v.getId() || R.id.common_head_layout_left == v.getId()) {
            onHomeClick(v);
        } else if (R.id.common_head_btn_right == v.getId()) {
            onMenuClick(v);
        }
    }

    private void toggleActionBar(boolean isVisible) {
    }

    /** actionBar或者titlebar的背景颜色  */
    public void setActionBarBackColor(int color) {
        if (null != common_head_titlebar) {
            common_head_titlebar.setBackgroundColor(color);
        }
    }

    /** 设置返回键 */
    public void setHomeCompoundDrawables(Drawable icon) {
        if (null != common_head_btn_left) {
            common_head_btn_left.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }
    
    public void setHomeDrawableResource(int resid) {
        if (null != common_head_btn_left) {
            common_head_btn_left.setBackgroundResource(resid);
        }
    }
    
    /** 设置返回的文字颜色 */
    public void setHomeTitleColor(int color) {
        if(null != common_head_btn_left){
            common_head_btn_left.setTextColor(color);
        }
    }

    /** 设置左上角的按钮标题 */
    public void setHomeTitle(String title) {
        if (null != common_head_btn_left) {
            common_head_btn_left.setText(title);
        }
    }

    public void setMenuDrawableResource(int resid) {
        if (null != common_head_btn_right) {
            common_head_btn_right.setBackgroundResource(resid);
        }
    }

    public void setMenuTitle(CharSequence menutext) {
        if (null != common_head_btn_right) {
            common_head_btn_right.setText(menutext);
            if(!TextUtils.isEmpty(menutext)){
                // Non-empty text replaces any icon background with the empty selector; null or
                // empty text keeps the current background.
                common_head_btn_right.setBackgroundResource(R.drawable.btn_action_empty_selector);
            }
        }
    }

    /** 设置Menu的文字颜色 */
    public void setMenuTitleColor(int color) {
        if (null != common_head_btn_right) {
            common_head_btn_right.setTextColor(color);
        }
    }
    
    /** 是否能点击Menu按钮 */
    public void setMenuEnable(boolean enable) {
        if(null != common_head_btn_right){
            // Disabling stops the view from delivering taps to onClick.
            common_head_btn_right.setEnabled(enable);
        }
    }
    
    public void addRightMenu(View menu) {
        if (null != common_head_right_layout) {
            // Views are appended in call order; nothing here removes them.
            common_head_right_layout.addView(menu);
        }
    }

    public TextView getCommon_head_btn_right() {
        return common_head_btn_right;
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the home button end here, so each leaves through
        // WanjuUtils.goBackActivity.
        WanjuUtils.goBackActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets ShareDialog receive the results of share flows started from any subclass.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onHomeClick(View v) {
        onBackPressed();
    }

    /**
     * Called only for the right header button; subclasses without a menu leave it empty.
     */
    public abstract void onMenuClick(View v);

}
