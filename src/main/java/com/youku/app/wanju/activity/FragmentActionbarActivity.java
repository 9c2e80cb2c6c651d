/*
 * Gives subclasses a custom title bar in place of the stock action bar. Each setContentView call
 * inflates the page layout and hands it to the base activity. It then installs the shared title
 * bar view as the action bar's custom view and caches its title, left, right and right-container
 * widgets. The styling and text setters below write only to those cached widgets and do nothing
 * while they are null, so they take effect only after setContentView has run on a window that has
 * an action bar. Taps on the left button or left area go through onHomeActionClick to
 * onBackPressed, and taps on the right button reach the subclass through onMenuClick.
 */
package com.youku.app.wanju.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.BaseFragmentActivity;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.WanjuUtils;

/**
 * actionbar页面
 */
public abstract class FragmentActionbarActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener {
    private boolean translucentStatus;
    protected Handler uiHandler;
    private View common_head_titlebar;
    private TextView common_head_btn_right;
    private TextView common_head_textview_title;
    private TextView common_head_btn_left;
    private LinearLayout common_head_right_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built on the thread that runs onCreate, which is the main thread. It
        // passes each message to this activity's handleMessage, which subclasses must supply
        // because Handler.Callback is declared here but not implemented.
        uiHandler = new Handler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root element's layout parameters from the XML.
        // The view then fills the content area with the match-parent defaults that
        // setContentView(View) applies.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(view);
        // Runs after super.setContentView so the window's decor, which holds the action bar, is
        // already installed. Each later setContentView call inflates a fresh title bar and caches
        // its widgets again.
        initActionbar();
    }

    private void initActionbar() {
        if (getActionBar() != null) {
            getActionBar().setDisplayUseLogoEnabled(false);
            // Showing only the custom view hides the stock title, home icon and logo, so the
            // inflated title bar is all that appears in the action bar.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            common_head_titlebar = LayoutInflater.from(this).inflate(R.layout.common_head_titlebar, null);
            getActionBar().setCustomView(common_head_titlebar);
            // These lookups go through the activity window, which reaches the title bar once it is
            // set as the custom view. Any id the title bar layout lacks leaves its field null, and
            // the null checks below and in every setter then skip that widget.
            common_head_textview_title = (TextView) findViewById(R.id.common_head_textview_title);
            common_head_btn_left = (TextView) findViewById(R.id.common_head_btn_left);
            common_head_btn_right = (TextView) findViewById(R.id.common_head_btn_right);
            common_head_right_layout = (LinearLayout) findViewById(R.id.common_head_right_layout);
            // The left area and the left button share one listener, and onClick treats a tap on
            // either as the home action.
            View common_head_layout_left = findViewById(R.id.common_head_layout_left);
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

    protected void hideActionBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    protected void showActionbar() {
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags intact. The
     * parameters are then written back, because changing the object from getAttributes alone does
     * not update the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        translucentStatus = on;
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }

    //------ActionBar 相关接口

    public void setActionBarBackColor(int color) {
        if (common_head_titlebar != null) {
            common_head_titlebar.setBackgroundColor(color);
        }
    }

    /**
     * 设置返回按钮Title 颜色
     */
    public void setHomeTitleColor(int color) {
        if (common_head_btn_left != null) {
            common_head_btn_left.setTextColor(color);
        }
    }

    /**
     * 设置TitleBar Title 颜色
     */
    @Override
    public void setTitleColor(int color) {
        if (common_head_textview_title != null) {
            common_head_textview_title.setTextColor(color);
        }
    }

    /**
     * 设置右侧Menu Title 颜色
     */
    public void setMenuTitleColor(int color) {
        if (common_head_btn_right != null) {
            common_head_btn_right.setTextColor(color);
        }
    }

    /**
     * 设置Title 字体
     */
    public void setTitleTypeface(Typeface tf) {
        if (common_head_textview_title != null) {
            common_head_textview_title.setTypeface(tf);
        }
    }

    /**
     * 设置Title 大小
     */
    public void setTitleSize(float size) {
        if (common_head_textview_title != null) {
            common_head_textview_title.setTextSize(size);
        }
    }

    /**
     * 设置TitleBar Title
     */
    @Override
    public void setTitle(CharSequence title) {
        if (common_head_textview_title != null) {
            common_head_textview_title.setText(title);
        }
    }

    /**
     * 设置返回图标
     */
    public void setHomeCompoundDrawables(Drawable resource) {
        if (common_head_btn_left != null) {
            common_head_btn_left.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are compared rather than view references, so any clicked view that carries one of
        // these ids dispatches. A click from any other id is ignored.
        if (R.id.common_head_btn_left == v.getId() || R.id.common_head_layout_left == v.getId()) {
            onHomeActionClick(v);
        } else if (R.id.common_head_btn_right == v.getId()) {
            onMenuClick(v);
        }
    }

    /**
     * TitleBar Menu Click 回调，正常监听该回调
     */
    public abstract void onMenuClick(View v);

    private void toggleActionBar(boolean showFlag) {
    }

    /**
     * 是否显示返回 TitleBara Home Action
     */
    public void setDisplayHomeAction(boolean displayShowHomeEnabled) {
        if (common_head_btn_left != null) {
            common_head_btn_left.setVisibility(displayShowHomeEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置Home 按钮Icon
     */
    public void setHomeDrawableResource(int resId) {
        // This replaces the left button's background, whereas setHomeCompoundDrawables places a
        // drawable to the left of its text, so the two can be combined.
        if (common_head_btn_left != null) {
            common_head_btn_left.setBackgroundResource(resId);
        }
    }

    /**
     * 设置Menu按钮Icon
     */
    public void setMenuDrawableResource(int resId) {
        if (common_head_btn_right != null)
            common_head_btn_right.setBackgroundResource(resId);
    }

    /**
     * 设置Menu按钮Title
     */
    public void setMenuTitle(CharSequence title) {
        if (common_head_btn_right != null) {
            common_head_btn_right.setText(title);
            // A non-empty title swaps the right button's background for the empty-action selector.
            // A null or empty title leaves any background from setMenuDrawableResource in place,
            // and calling setMenuDrawableResource afterwards overrides the selector.
            if (!TextUtils.isEmpty(title)) {
                common_head_btn_right.setBackgroundResource(R.drawable.btn_action_empty_selector);
            }
        }
    }

    public void setHomeTitle(String title) {
        if (common_head_btn_left != null)
            common_head_btn_left.setText(title);
    }

    /**
     * Home 按钮回调
     */
    public void onHomeActionClick(View view) {
        onBackPressed();
    }

    /**
     * 自己添加 右侧Menu按钮
     */
    public void addRightMenu(View notifyLayout) {
        // Added views go at the end of the right container; each call adds another view and
        // nothing here removes them.
        if (common_head_right_layout != null)
            common_head_right_layout.addView(notifyLayout);
    }

    public TextView getCommon_head_btn_right() {
        return common_head_btn_right;
    }

    @Override
    public void onBackPressed() {
        // Both the home action and the system back key end up here. Because super is not called,
        // going back is left entirely to WanjuUtils.goBackActivity.
        WanjuUtils.goBackActivity(this);
    }
}
