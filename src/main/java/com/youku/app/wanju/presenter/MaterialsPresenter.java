/*
 * Lists materials from either the local ORMLite database or the remote API, and deletes downloaded
 * materials, reporting to an IMaterialsView. The isLocal flag, fixed at construction, picks the
 * source. In local mode, loadFirstPage loads every stored material at once and loadNextPage
 * answers with an empty completion. In remote mode the presenter pages through all materials, or
 * those of one series, through the shared callback, which overwrites pageInfo with each reply's
 * page_info. deleteMaterials runs delete for each material on an AsyncTask and reports one boolean
 * to the view.
 */
package com.youku.app.wanju.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.OrmLiteDBHelper;
import com.youku.app.wanju.presenter.inteface.IMaterialsPresenter;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.FileUtils;
import com.youku.base.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialsPresenter implements IMaterialsPresenter {
    private IMaterialsView materialsView;
    /**
     * Set only by the three-argument constructor. With the one-argument constructor it stays null,
     * yet delete passes it to DownloadManager.
     */
    private Context context;

    public MaterialsPresenter(IMaterialsView materialsView) {
        this.materialsView = materialsView;
        pageInfo = new PageInfo(1, 20);
    }

    /**
     * isLocal true makes the database the list source.
     */
    public MaterialsPresenter(Context context, IMaterialsView materialsView, boolean isLocal) {
        this.isLocal = isLocal;
        this.materialsView = materialsView;
        pageInfo = new PageInfo(1, 20);
        this.context = context;
    }

    @Override
    public void start() {

    }

    private void loadLocalMateries() {
        try {
            // Runs on the caller's thread and reads the whole table with no paging.
            List<Material> materialList = OrmLiteDBHelper.getInstance().getMaterialDao().getAllMaterialList();
            materialsView.onLoadComplete(materialList, null);
        } catch (Exception e) {
            e.printStackTrace();
            materialsView.onLoadComplete(null, e);
        }
    }

    private void loadMateries(Integer seriesId, Map<String, Object> filterMap, PageInfo pageInfo) {
        // A null seriesId and Integer.MIN_VALUE both mean no series, so the general material list
        // is requested. Any other value limits the request to that series.
        if (seriesId == null || seriesId == Integer.MIN_VALUE) {
            ApiServiceManager.getInstance().getCommonDataSource().getMaterials(filterMap, pageInfo, callback);
        } else {
            ApiServiceManager.getInstance().getCommonDataSource().getRepoMaterials(seriesId, filterMap, pageInfo, callback);
        }

    }

    @Override
    public void loadNextPage(Object... condition) {
        // The page advances even in local mode, although local mode then reports an empty
        // completion instead of querying.
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        if (isLocal) {
            materialsView.onLoadComplete(null, null);
        } else {
            // condition[0] is a nullable Integer series id, and condition[1] is a filter map
            // passed straight to the API.
            loadMateries((Integer) condition[0], (Map<String, Object>) condition[1], pageInfo);
        }
    }


    @Override
    public void loadFirstPage(Object... condition) {
        pageInfo.resetPage();
        if (isLocal) {

            loadLocalMateries();
        } else {
            loadMateries((Integer) condition[0], (Map<String, Object>) condition[1], pageInfo);
        }
    }

    /**
     * One instance serves every remote request, so overlapping requests write to the same pageInfo
     * and view, and the reply that arrives last wins.
     */
    private Callback<ApiResponse<MaterialResponse>> callback = new Callback<ApiResponse<MaterialResponse>>() {
        @Override
        public void onResponse(Call<ApiResponse<MaterialResponse>> call, Response<ApiResponse<MaterialResponse>> response) {
            if (response.isSuccessful()) {
                ApiResponse<MaterialResponse> videoListResponse = response.body();
                if (videoListResponse != null && videoListResponse.data != null) {
                    pageInfo = videoListResponse.data.page_info;
                    if (!StringUtil.isNull(videoListResponse.data.materialList)) {
                        pageInfo.isLoaded = true;
                    }
                    materialsView.onLoadComplete(videoListResponse.data.materialList, null);
                } else {
                    // This callback reverses the convention of the other presenters: a 2xx reply
                    // without data gives a null error, and a non-2xx status gives a bare
                    // Throwable.
                    materialsView.onLoadComplete(null, null);
                }
            } else {
                materialsView.onLoadComplete(null, new Throwable());
            }
        }

        @Override
        public void onFailure(Call<ApiResponse<MaterialResponse>> call, Throwable t) {
            materialsView.onLoadComplete(null, t);
        }
    };

    /**
     * Defaults to false, so the one-argument constructor always uses the remote source.
     */
    private boolean isLocal;
    public PageInfo pageInfo;

    @Override
    public void loadData(Object... conditions) {

    }

    @Override
    public void update(Material data) {

    }

    @Override
    public void save(Material data) {

    }

    @Override
    public void delete(Material material) {
        // Only materials with a downloadEntry are touched; for the others isDeleted is left
        // unchanged.
        DownloadEntry downloadEntry = material.downloadEntry;
        if (downloadEntry != null) {
            try {
                // The download is cancelled before its files are removed.
                DownloadManager.getInstance(context).cancel(downloadEntry);
                File file = new File(downloadEntry.getLocalFilePath());
                try {
                    // A failure deleting the files is logged, and the database row is still
                    // removed. A failure in cancel or in the row delete skips the later steps.
                    FileUtils.deleteDirectory(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OrmLiteDBHelper.getInstance().getMaterialDao().deleteById(material.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set once a downloadEntry exists, whether or not the steps above succeeded.
            material.isDeleted = true;
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public void deleteMaterials(final List<Material> materials) {
        // delete runs on the AsyncTask background thread, and onPostExecute reports the result on
        // the main thread.
        AsyncTask<Object, String, Boolean> asyncTask = new AsyncTask<Object, String, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    List<Material> materialList = (List<Material>) params[0];
                    for (int i = 0; i < materialList.size(); i++) {
                        delete(materialList.get(i));
                    }
                    // true once the loop finishes. Exceptions thrown by the steps inside delete
                    // are already caught there, so false comes only from errors outside them, such
                    // as a null list.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                materialsView.onDeleteFinish(aBoolean);
            }
        };

        // The list itself is passed as params[0], not a copy.
        asyncTask.execute(materials);

    }

    @Override
    public boolean isFirstPage() {
        return pageInfo.isFirstPage();
    }

}
