/*
 * Opens the details screen for one material, given only its id. On first creation it asks
 * MaterialDetailsPresenter to load the material. When the load succeeds, onLoadFinish sets the
 * title and adds the details fragment; when it fails, onLoadFailed shows an error and closes the
 * screen. Both callbacks ignore results that arrive once the activity is finishing or destroyed.
 * The other view callbacks do nothing here.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.fragment.MaterialDetailsFragment;
import com.youku.app.wanju.presenter.MaterialDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.IMaterialDetailsPresenter;
import com.youku.app.wanju.widget.dialog.ToastUtil;

import java.util.List;

public class MaterialDetailsActivity extends BaseActionFragmentActivity implements IMaterialDetailsPresenter.IMaterialDetailsView {
    private static final String EXTRA_PARAMS_MATERIAL_ID = "EXTRA_PARAMS_MATERIAL_ID";
    /**
     * Set in onDestroy so that load results arriving after the activity is destroyed are dropped.
     */
    private boolean mDestroyed;

    public static void launch(Context ctx, long materialId) {
        Intent intent = new Intent(ctx, MaterialDetailsActivity.class);
        intent.putExtra(EXTRA_PARAMS_MATERIAL_ID, materialId);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_container_page);
        // The fetch runs on first creation, or when the activity is restored without its fragment.
        // When the fragment manager brings the fragment back, the fragment is kept and nothing is
        // fetched again. A missing id is read as 0.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The details page needs the whole material, so it is fetched by id first.
            new MaterialDetailsPresenter(this).loadMaterialDetails(getIntent().getLongExtra(EXTRA_PARAMS_MATERIAL_ID, 0));
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onLoadFinish(Material material) {
        if (isFinishing() || mDestroyed) {
            return;
        }
        setTitle(material.getTitle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, MaterialDetailsFragment.createInstance(material));
        // The result can arrive after onSaveInstanceState, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoadFailed(Throwable error) {
        if (isFinishing() || mDestroyed) {
            return;
        }
        ToastUtil.showError(R.string.material_get_details_failed);
        // The screen closes because there is no material to show.
        finish();
    }

    /**
     * This screen draws no loading state of its own, so showLoading and hideLoading do nothing.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onSaveFinish(Boolean isSuccess) {
    }

    @Override
    public void onUpdateFinish(Boolean isSuccess) {
    }

    @Override
    public void onDeleteFinish(Boolean isSuccess) {
    }

    @Override
    public void onLoadComplete(List datas, Throwable error) {
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onMenuClick(View v) {
    }
}
