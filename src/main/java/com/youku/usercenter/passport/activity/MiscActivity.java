/*
 * Hosts a WebViewFragment whose arguments are the launching intent's extras, and finishes at once
 * for any other "type". After recreation it adds nothing, because the fragment manager restores
 * the fragment added earlier.
 */
package com.youku.usercenter.passport.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.fragment.WebViewFragment;

/**
 * Shows a passport page on its own: extra "type" names it ("webview", with extras "url" and
 * "title").
 */
public class MiscActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_misc);
        if (savedInstanceState != null) {
            return;
        }
        if (TextUtils.equals(getIntent().getStringExtra("type"), "webview")) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.passport_root, fragment).commit();
        } else {
            finish();
        }
    }
}
