/*
 * Background task that reconciles local materials whose downloads are still tracked with the
 * server's current data. doInBackground collects materials with a download entry that is not
 * cancelled and requests those ids in one blocking call. Materials whose integrity value changed
 * get their download reset and their row rewritten, and deleted ids get their download cancelled
 * and their row removed. getMaterialById matches server results against the local list, and
 * failures are caught and printed so the task ends normally.
 */
package com.youku.app.wanju.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.db.ormlite.OrmLiteDBHelper;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.utils.RecordOutputUtils;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.db.DBController;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 素材同步器
 */
public class MaterialSynchronizer extends AsyncTask<String, String, Boolean> {

    private static final String TAG = "MATERIAL_SYNC";

    private DownloadManager downloadManager;

    private Context applicationContext;

    public MaterialSynchronizer(Context context) {
        // The context passed in is used both for the download manager and, later, for DBController
        // and RecordOutputDao.
        downloadManager = DownloadManager.getInstance(context);
        this.applicationContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            Logger.w("MaterialSynchronizer.doinBackGround");
            // 1. 获取同步所需的素材列表
            List<Material> localdMaterialList = getLocalDownloadingMaterialList();
            // A null list, returned when the local query failed, and an empty list both end the
            // task here.
            if (StringUtil.isNull(localdMaterialList)) {
                Logger.w(TAG, "没有找到下载中素材，任务结束");
                return true;
            }

            // 向服务器请求同步素材
            MaterialResponse syncResponse = syncGetMaterialsByIds(localdMaterialList);

            // 2. 无效数据检查
            if (syncResponse == null || (StringUtil.isNull(syncResponse.materialList) && StringUtil.isNull(syncResponse.deleteList))) {
                // Stops when the request failed or when the server lists neither changed nor
                // deleted materials.
                Logger.w(TAG, "无更新或已删除数据，任务结束");
                return true;
            }

            //  3. 对于更新的素材进行检查
            if (!StringUtil.isNull(syncResponse.materialList)) {
                // Changes are applied before deletions, so a material in both lists is first reset
                // and then removed.
                checkModifiedMaterials(localdMaterialList, syncResponse.materialList);
            }

            //  4. 删除已经被删除的素材
            if (!StringUtil.isNull(syncResponse.deleteList)) {
                checkDeletedMaterials(localdMaterialList, syncResponse.deleteList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every path, including caught exceptions, returns true, so the result never reports a
        // failure.
        return true;
    }

    /**
     * 检查已更新的素材，重置对应的下载任务
     */
    private void checkModifiedMaterials(List<Material> localMaterialList, List<Material> remoteMaterialList) {
        try {
            DBController dbController = DBController.getInstance(applicationContext);
            MaterialDao materialDao = OrmLiteDBHelper.getInstance().getMaterialDao();
            new RecordOutputDao(applicationContext);

            // 比较素材integrity
            for (int i = 0; i < remoteMaterialList.size(); i++) {

                Material remoteMaterial = remoteMaterialList.get(i);
                // A server material with no local match is skipped.
                Material localMaterial = getMaterialById(localMaterialList, remoteMaterial.getId());
                Logger.w(TAG, " Material compare: " + remoteMaterial.integrity + " local: " + (localMaterial != null ? localMaterial.integrity : null));

                // A reset needs a non-empty local integrity that differs from the server's; a
                // local material with no integrity value is never reset.
                if (localMaterial != null && !StringUtil.isNull(localMaterial.integrity) && !StringUtil.equals(localMaterial.integrity, remoteMaterial.integrity)) {

                    // 查看素材对应的下载任务是否存在，存在则需要重置
                    if (localMaterial.downloadEntry != null) {

                        // 如果本地下载任务已经完成，需要删除合成文件,没完成则不需要删除
                        if (localMaterial.downloadEntry.status == DownloadEntry.DownloadStatus.done) {
                            // Composed outputs are keyed by the material id as text; for example,
                            // id 42 becomes "42".
                            RecordOutputUtils.delete(localMaterial.getId() + "");  // 删除由该文件合成的视频
                        }

                        // 重置关联的下载任务
                        downloadManager.cancel(localMaterial.downloadEntry);  // 删除下载任务
                        // An InterruptedException here falls through to the outer catch and skips
                        // every remaining material.
                        Thread.sleep(100L); // 等待100毫秒
                        DownloadEntry entry = new DownloadEntry(remoteMaterial.getDownloadUrl());  // 新建一个下载任务
                        // The replacement entry uses the server's download URL and is saved with
                        // newOrUpdate but not started.
                        entry.status = DownloadEntry.DownloadStatus.error;  // 出错，需要重下
                        remoteMaterial.downloadEntry = entry;
                        dbController.newOrUpdate(entry);
                    }

                    // The server copy takes the local id so that the update overwrites the
                    // existing row. This runs even when no download entry exists, and a failed
                    // update is printed before the loop moves on.
                    remoteMaterial.setId(localMaterial.getId());
                    try {
                        materialDao.update(remoteMaterial);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete Material
     */
    private void checkDeletedMaterials(List<Material> localMaterialList, List<Integer> deleteList) {
        try {
            MaterialDao materialDao = OrmLiteDBHelper.getInstance().getMaterialDao();
            new RecordOutputDao(applicationContext);
            for (int i = 0; i < deleteList.size(); i++) {
                Integer materialId = deleteList.get(i);
                // Only ids found in the local downloading list are handled; other deleted ids are
                // ignored.
                Material localMaterial = getMaterialById(localMaterialList, materialId.intValue());

                if (localMaterial != null) {

                    // 如果本地该素材有对应的下载任务，则删除
                    if (localMaterial.downloadEntry != null) {
                        if (localMaterial.downloadEntry.status == DownloadEntry.DownloadStatus.done) {
                            RecordOutputUtils.delete(localMaterial.getId() + "");
                        }
                        downloadManager.cancel(localMaterial.downloadEntry);
                        // An interrupt here ends the whole loop through the outer catch.
                        Thread.sleep(100L);
                    }

                    // 删除素材
                    try {
                        // A failed delete is printed, and the remaining ids are still processed.
                        materialDao.deleteById(materialId.intValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据素材id列表查出特定素材
     */
    private Material getMaterialById(List<Material> materialList, long materialId) {
        Material material = null;
        // Linear scan that returns the first material with a matching id, or null when there is
        // none.
        for (int i = 0; i < materialList.size(); i++) {
            if (materialList.get(i).getId() == materialId) {
                material = materialList.get(i);
                break;
            }
        }
        return material;
    }

    /**
     * 查询本地尚在下载态 的素材列表，插入DownloadEntry
     */
    private List<Material> getLocalDownloadingMaterialList() {
        List<Material> downloadingMaterialList = null;
        try {
            downloadingMaterialList = new ArrayList<Material>();
            MaterialDao materialDao = OrmLiteDBHelper.getInstance().getMaterialDao();
            List<Material> materialList = materialDao.getAllMaterialList();
            if (!StringUtil.isNull(materialList)) {
                for (int i = 0; i < materialList.size(); i++) {   // 查询对应素材是否还处于下载态，如果是则需要比对
                    Material material = materialList.get(i);
                    DownloadEntry entry = downloadManager.getDownloadEntryByUrl(material.getDownloadUrl());
                    // The entry is looked up by the material's download URL. Any status except
                    // cancel counts, including finished downloads, which checkModifiedMaterials
                    // and checkDeletedMaterials rely on.
                    if (entry != null && entry.status != DownloadEntry.DownloadStatus.cancel) {
                        material.downloadEntry = entry;
                        downloadingMaterialList.add(material);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query returns null instead of a partial list, and doInBackground treats
            // that as nothing to sync.
            downloadingMaterialList = null;
        }
        return downloadingMaterialList;
    }

    /**
     * 同步 获取多个素材
     */
    private MaterialResponse syncGetMaterialsByIds(List<Material> materialList) {

        try {
            // 1. 组合成ids的格式
            StringBuffer sb = new StringBuffer("");
            for (int i = 0, n = materialList.size(); i < n; i++) {
                // Commas separate the ids but do not trail them; for example, ids 3 and 5 give
                // "3,5".
                sb.append(materialList.get(i).getId() + (i < n - 1 ? "," : ""));
            }

            // A fixed id is appended after the joined ids on every call.
            sb.append(",7880");

            // 2. 根据ids调詢接口
            Logger.w("syncGetMaterialsByIds: " + sb.toString());
            // The call returns a Response directly, so the request completes on this background
            // thread.
            Response<ApiResponse<MaterialResponse>> materialResponse =
                    ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetailByIds(sb.toString());

            // 3. 返回结果
            if (materialResponse != null && materialResponse.body() != null && materialResponse.body().data != null) {
                return materialResponse.body().data;
            }

        } catch (Exception e) {
            // Any exception is logged and turned into a null result.
            Logger.e(TAG, "Sync Get Materials By Id failed: " + e.getMessage());
        }

        return null;
    }
}
