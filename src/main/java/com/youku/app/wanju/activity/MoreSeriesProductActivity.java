/*
 * Hosts MaterialDetailsMoreFragment for a material that the caller passes in whole as an extra.
 * The material's title becomes the screen title, and the fragment gets the same material object.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.fragment.MaterialDetailsMoreFragment;

public class MoreSeriesProductActivity extends BaseActionFragmentActivity {
    private static final String EXTRA_PARAMS_MATERIAL = "EXTRA_PARAMS_MATERIAL";

    public static void launch(Activity activity, Material material) {
        Intent intent = new Intent(activity, MoreSeriesProductActivity.class);
        // The material travels as a Serializable extra and is read back with getSerializableExtra.
        intent.putExtra(EXTRA_PARAMS_MATERIAL, material);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_container_page);

        Material material = (Material) getIntent().getSerializableExtra(EXTRA_PARAMS_MATERIAL);
        // A missing material only skips setting the title; the fragment is still created, with
        // null.
        if (material != null) {
            setTitle(material.getTitle());
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would create a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, MaterialDetailsMoreFragment.createInstance(material));
            transaction.commit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onMenuClick(View v) {
    }
}
