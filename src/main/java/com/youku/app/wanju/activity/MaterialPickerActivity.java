/*
 * Activity that, on creation, only shows the activity_start_page layout with no further setup.
 */
package com.youku.app.wanju.activity;

import android.os.Bundle;

import com.android.base.BaseActivity;
import com.youku.app.wanju.R;

public class MaterialPickerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
    }

}
