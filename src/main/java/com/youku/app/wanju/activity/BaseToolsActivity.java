/*
 * Base for plain activities that provides the same shared header bar as the fragment base. It
 * offers a title, a home button on the left, a menu button and extra-view slot on the right, and a
 * Handler bound to the subclass's handleMessage. setContentView inflates the layout, then either
 * places the header in a showing ActionBar or finds it in the layout, and caches its children.
 * Each header setter does nothing when its view is missing. Left taps go back through
 * WanjuUtils.goBackActivity, and the right button calls the subclass's onMenuClick.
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

import com.android.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.base.util.Logger;

public abstract class BaseToolsActivity extends BaseActivity implements
        Handler.Callback, View.OnClickListener {
    /**
     * Built in onCreate with this activity as callback, so messages posted to it are delivered to
     * handleMessage on the creating thread's looper.
     */
    protected Handler uiHandler;

    /**
     * Only setContentView reads this, so setTranslucentStatus has to run before it or the padding
     * step is skipped.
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
            // Only the translucent-status bit is toggled; other window flags keep their values.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ShareDialog so share flows started from any subclass get their
        // outcome.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        // A null parent drops the XML root's layout_* attributes; the root is kept in a local so
        // its padding can be set afterwards.
        final View rootView = LayoutInflater.from(this).inflate(layoutResID,
                null);
        super.setContentView(rootView);

        if (this.getActionBar() == null) {
            Logger.e("getActionBar is null!");
        }

        // Runs after super.setContentView, because the fallback branch looks for the header in the
        // layout just set.
        initActionbar();

        // 透明状态栏时，按状态栏高度给根布局留出内边距
        if (translucentStatus) {
            final SystemBarTintManager tintManager = new SystemBarTintManager(
                    this);
            final SystemBarTintManager.SystemBarConfig config = tintManager
                    .getConfig();
            // The top inset is the status bar height, so content starts below the translucent bar
            // instead of under it.
            rootView.setPadding(0, config.getPixelInsetTop(true),
                    config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    /** 初始化ActionBar */
    private void initActionbar() {
        // A header placed in a showing action bar becomes its only content; otherwise the layout
        // must contain common_head_titlebar.
        if (this.getActionBar() != null && this.getActionBar().isShowing()) {
            common_head_titlebar = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.common_head_titlebar, null);
            this.getActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getActionBar().setCustomView(common_head_titlebar);
        } else {
            common_head_titlebar = (ViewGroup) this
                    .findViewById(R.id.common_head_titlebar);
        }

        // With no header found, the child fields stay null and every title and menu setter becomes
        // a no-op.
        if (common_head_titlebar != null) {
            common_head_textview_title = (TextView) this
                    .findViewById(R.id.common_head_textview_title);
            common_head_btn_left = (TextView) this
                    .findViewById(R.id.common_head_btn_left);
            common_head_btn_right = (TextView) this
                    .findViewById(R.id.common_head_btn_right);
            common_head_right_layout = (LinearLayout) this
                    .findViewById(R.id.common_head_right_layout);

            // 增大Home点击区域，直接监听Home的父容器
            final View common_head_layout_left = this
                    .findViewById(R.id.common_head_layout_left);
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

    /** 设置标题的Typeface */
    public void setTitleTypeface(Typeface tf) {
        if (null != common_head_textview_title) {
            common_head_textview_title.setTypeface(tf);
        }
    }

    /** 设置标题的字体大小 */
    public void setTitleSize(float textsize) {
        if (null != common_head_textview_title) {
            common_head_textview_title.setTextSize(textsize);
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        if (common_head_textview_title != null) {
            // Only the header view changes; the window title is not set because super is not
            // called.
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
        // The left button and its parent container both route to home, widening the tap area.
        if (R.id.common_head_btn_left == v.getId()
                || R.id.common_head_layout_left == v.getId()) {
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
            common_head_btn_left.setCompoundDrawablesWithIntrinsicBounds(icon,
                    null, null, null);
        }
    }

    public void setHomeDrawableResource(int resid) {
        if (null != common_head_btn_left) {
            common_head_btn_left.setBackgroundResource(resid);
        }
    }

    /** 设置返回的文字颜色 */
    public void setHomeTitleColor(int color) {
        if (null != common_head_btn_left) {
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

    /** 设置Menu的标题 */
    public void setMenuTitle(CharSequence menutext) {
        if (null != common_head_btn_right) {
            common_head_btn_right.setText(menutext);
            // Text swaps the background to the empty selector so an icon does not show behind it;
            // empty text leaves the background as it was.
            if (!TextUtils.isEmpty(menutext)) {
                common_head_btn_right
                        .setBackgroundResource(R.drawable.btn_action_empty_selector);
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
        if (null != common_head_btn_right) {
            common_head_btn_right.setEnabled(enable);
            // Sets both enabled and clickable, so a disabled menu button ignores taps.
            common_head_btn_right.setClickable(enable);
        }
    }

    public void addRightMenu(View menu) {
        if (null != common_head_right_layout) {
            // Extra menu views are appended in call order; nothing here removes them.
            common_head_right_layout.addView(menu);
        }
    }

    public TextView getCommon_head_btn_right() {
        return common_head_btn_right;
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the home button end here.
        WanjuUtils.goBackActivity(this);
    }

    public void onHomeClick(View v) {
        onBackPressed();
    }

    /**
     * Invoked only by the right header button; screens without a menu leave it empty.
     */
    public abstract void onMenuClick(View v);
}
