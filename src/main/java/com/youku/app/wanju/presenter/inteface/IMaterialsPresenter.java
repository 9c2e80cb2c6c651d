/*
 * Contract for a list of Material items that joins paging with Material writes and adds batch
 * deletion and a first-page check. The view receives typed Material lists and Boolean write
 * results.
 */
package com.youku.app.wanju.presenter.inteface;

import com.youku.app.wanju.db.model.Material;

import java.util.List;

public interface IMaterialsPresenter extends PagenateContract.IPagenatePresenter, DataContract.IDataPresenter<Material> {
    void deleteMaterials(List<Material> materials);

    boolean isFirstPage();

    interface IMaterialsView extends PagenateContract.IPagenateView<List<Material>>,DataContract.IDataView<Material,Boolean>{

    }
}
