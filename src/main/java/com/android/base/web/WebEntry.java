/*
 * Web page activity that takes its url and title from the key_url and key_title intent extras, and
 * finishes on back.
 */
package com.android.base.web;

import android.content.Intent;

import com.android.base.webview.WebViewActivity;

public class WebEntry extends WebViewActivity {

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        url = intent.getStringExtra("key_url");
        title = intent.getStringExtra("key_title");
        // A missing title becomes an empty string.
        title = title == null ? "" : title;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
