/*
 * Combines paging with Material save, update and delete, and adds loading by material id. Its view
 * receives raw List pages and Boolean write results.
 */
package com.youku.app.wanju.presenter.inteface;

import com.youku.app.wanju.db.model.Material;

import java.util.List;

public interface IMaterialDetailsPresenter extends PagenateContract.IPagenatePresenter,DataContract.IDataPresenter<Material> {
    void loadMaterialDetails(long materialId);

    interface IMaterialDetailsView extends PagenateContract.IPagenateView<List>,DataContract.IDataView<Material,Boolean>{

    }
}
