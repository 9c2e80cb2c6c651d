/*
 * Loads the app's shared reference data at startup and hands it to YoukuApplication. requestData()
 * starts four jobs: selection filters and dialect names each read a disk cache on a background
 * AsyncTask and then refresh from the network when the task finishes, CMS modules are fetched from
 * the network only, and a MaterialSynchronizer is executed. Selection data is split into groups by
 * condition, index and filter categories are copied out, defaults are added, and observers are
 * notified through ObserverManager. The isLoadingSelection flag links the cache and network paths
 * so that at most one of them applies selection groups per run.
 */
package com.youku.app.wanju.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CMSModulesResponse;
import com.youku.app.wanju.api.response.SelectionListResponse;
import com.youku.app.wanju.db.model.Selection;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.IOUtils;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataInitManager {
	
	/**
	 * Event dispatched with the grouped selections when a category group is found, and with null
	 * when the network request for selections fails.
	 */
	public static final String EVENT_SELECTION_CHAGNED = "EVENT_SELECTION_CHAGNED";
	
	private final static String TAG = DataInitManager.class.getSimpleName();
	
	private static DataInitManager instance;
	/**
	 * Set by requestData() and cleared by stopRequest() or destroy(); while true, doRequestData()
	 * does nothing, so repeated calls start the jobs only once.
	 */
	private boolean isRunning = false;
	
	/**
	 * True from the start of the cache load until groups are applied or the network request ends;
	 * the network callback applies groups only while it is still true.
	 */
	private boolean isLoadingSelection;
	
	private DataInitManager() {
	}

	public final static synchronized DataInitManager getInstance() {
		if (instance == null) {
			instance = new DataInitManager();
		}
		return instance;
	}
	
	public void doRequestData() {
		if (!isRunning) {
			requestData();
		}
	}
	
	public void stopRequest() {
		isRunning = false;
	}
	
	/**
	 * Dropping the instance makes the next getInstance() build a fresh manager with both flags
	 * false.
	 */
	public void destroy() {
		isRunning = false;
		instance = null;
	}

	private void requestData() {
		// Set before the jobs start and not cleared when they finish, so only stopRequest() or
		// destroy() allows another run.
		isRunning = true;
		try {
			// load selection
			loadSelection();
			
			loadDialectList();
			
			// load cms modules 
			loadCMSModules();
			
			// syn materials
			MaterialSynchronizer materialSynchronizer = new MaterialSynchronizer(YoukuApplication.getInstance());
			materialSynchronizer.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the bundled selection JSON from assets, or null if the asset can't be opened; the
	 * stream is closed in every case and close errors are ignored.
	 */
	private String readInnerSelectionData() {
		
		String data = null;
		InputStream is = null;
		try {
			is = YoukuApplication.getInstance().getAssets().open("selection_data.json");
			if (is != null) {
				data = IOUtils.toString(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return data;
	}
	
	/**
	 * Runs on the AsyncTask's background thread from loadSelection(). It prefers the disk cache
	 * entry written by the last successful network load and falls back to the bundled asset when
	 * that entry is empty.
	 */
	public void loadSelectionFromCache() {
		
		try {
			
			isLoadingSelection = true;
			
			// read data from cache
			String cacheData = YoukuApplication.getInstance().getDiskLruCacheManager().readStringfromCache("common_selection");
			if(StringUtil.isEmpty(cacheData)){
				//load inner data
				cacheData = readInnerSelectionData();
			}
			// If parsing yields no groups, isLoadingSelection stays true and the later network
			// response is applied instead.
			if (!StringUtil.isNull(cacheData)) {
				// response
				ApiResponse<SelectionListResponse> apiResponse = new Gson().fromJson(cacheData, new TypeToken<ApiResponse<SelectionListResponse>>(){}.getType());
				List<List<Selection>> groups = groupSelection(apiResponse);
				if (!StringUtil.isNull(groups)) {
					// extract index tag
					extractIndexCategories(groups);
					// wapper categories
					wrapperCategories(groups);
					// save data 
					YoukuApplication.getInstance().setGroupSelections(groups);
					// set loading state
					isLoadingSelection = false;
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same cache-then-network pattern as loadSelection(): the cached list is applied off the main
	 * thread, and onPostExecute, on the main thread, starts the network request.
	 */
	private void loadDialectList(){
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				loadDialectFromCache();

				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				asyncLoadDialectList();
			}
		}.execute();

	}
	
	private void loadDialectFromCache() {
		
		try {
			
			// read data from cache
			String cacheData = YoukuApplication.getInstance().getDiskLruCacheManager().readStringfromCache("loadDialectList");
			if (!StringUtil.isNull(cacheData)) {
				// response
				ApiResponse<List<String>> apiResponse = new Gson().fromJson(cacheData, new TypeToken<ApiResponse<List<String>>>(){}.getType());
				List<String> groups = apiResponse.data;
				if (!StringUtil.isNull(groups)) {
					YoukuApplication.getInstance().setDialectList(groups);
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void asyncLoadDialectList() {
	
		ApiServiceManager.getInstance().getCommonDataSource().getDialectList(new Callback<ApiResponse<List<String>>>() {

			@Override
			public void onResponse(Call<ApiResponse<List<String>>> call, Response<ApiResponse<List<String>>> response) {
				try {
					ApiResponse<List<String>> apiResponse = response.body();
					// Unlike selections, a non-empty network list always replaces the cached one;
					// the whole response is then written back under the key that
					// loadDialectFromCache() reads.
					if (!StringUtil.isNull(apiResponse.data)) {
						YoukuApplication.getInstance().setDialectList(apiResponse.data);
					}
					YoukuApplication.getInstance().getDiskLruCacheManager().writeStringToCache(new Gson().toJson(apiResponse), "loadDialectList");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call<ApiResponse<List<String>>> call, Throwable t) {
				Logger.w("loadDialectList.onFailure: " + call + " throwable: " + t);
			}
			
		});
	}
	
	/**
	 * Starting the network request from onPostExecute ensures the cache load has finished before
	 * the response can arrive, so the callback's isLoadingSelection check sees the cache result.
	 */
	private void loadSelection() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				loadSelectionFromCache();

				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				asyncLoadSelection();
			}
		}.execute();

	}
	
	private void asyncLoadSelection() {
	
		ApiServiceManager.getInstance().getCommonDataSource().getSelection(new Callback<ApiResponse<SelectionListResponse>>() {

			@Override
			public void onResponse(Call<ApiResponse<SelectionListResponse>> call, Response<ApiResponse<SelectionListResponse>> response) {
				
				try {
					
					ApiResponse<SelectionListResponse> apiResponse = response.body();
					// Example: if the cache already produced groups, the flag is false and this
					// response is only written to the cache, to be read by the next cache load.
					if (isLoadingSelection) {
						// group selection 
						List<List<Selection>> groups = groupSelection(apiResponse);
						if (!StringUtil.isNull(groups)) {
							// extract index tag
							extractIndexCategories(groups);
							// wapper categories
							wrapperCategories(groups);
							// save data
							YoukuApplication.getInstance().setGroupSelections(groups);
							// set loading state
							isLoadingSelection = false;
						}
					}
					if (apiResponse != null) {
						YoukuApplication.getInstance().getDiskLruCacheManager().writeStringToCache(new Gson().toJson(apiResponse), "common_selection");
					}
					// Cleared even when the response gave no groups, so isLoadingSelection() stops
					// reporting a load in progress.
					isLoadingSelection = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Call<ApiResponse<SelectionListResponse>> call, Throwable t) {
				// The null payload lets observers of the selection event leave their loading
				// state.
				isLoadingSelection = false;
				// dispatch load error
				ObserverManager.getInstance().dispatchEvent(EVENT_SELECTION_CHAGNED, null);
			}
			
			
		});
	}
	
	/**
	 * Adds the default item to each group, then appends a sort group if no group has a "sort"
	 * item. Example: groups [category] and [lang] get the default category item, plus a new group
	 * holding the two sort items; if any group already contains "sort", nothing is appended.
	 */
	private void wrapperCategories(List<List<Selection>> groups) {
		// sort state
		boolean isHasSortCondition = false;
		for (int i = 0; i < groups.size(); i++) {
			List<Selection> items = groups.get(i);
			// add default no limited selection
			addDefaultSelection(items);
			
			if (!isHasSortCondition) {
				isHasSortCondition = checkSelectionByCondition(items, "sort");
			}
		}
		
		if (!isHasSortCondition) {
			groups.add(generateSortSelection());
		}
	}
	
	/**
	 * check whether the selections contain one with the given condition
	 * @param items
	 * @param condition
	 * @return
	 */
	private boolean checkSelectionByCondition(List<Selection> items, String condition) {
		
		if (!StringUtil.isNull(items)) {
			for (Selection selection : items) {
				if (StringUtil.equals(selection.condition, condition)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 提取标签
	 * @param groups
	 */
	private void extractIndexCategories(List<List<Selection>> groups) {
		
		// Runs before wrapperCategories(), and the lists are copied here, so the index and filter
		// categories never receive the default category item added later.
		for (int i = 0; i < groups.size(); i++) {
			List<Selection> items = groups.get(i);
			// index 
			if (StringUtil.equals("category", items.get(0).condition)) {
				
				List<Selection> indexCategories = new ArrayList<Selection>(items);
				// The index list gets an extra sort item with type 1 at its front, the same type
				// generateSortSelection() gives its second item.
				indexCategories.add(0, new Selection("sort", "热门", 1));
				YoukuApplication.getInstance().setIndexCategories(indexCategories);
				
				// Dispatched once for each group whose first item has the "category" condition.
				ObserverManager.getInstance().dispatchEvent(EVENT_SELECTION_CHAGNED, groups);
			} else if (StringUtil.equals("lang", items.get(0).condition)) {
				
				List<Selection> filterCategories = new ArrayList<Selection>(items);
				YoukuApplication.getInstance().setFilterCategories(filterCategories);
			}
		}
	}
	
	/**
	 * 按类型进行分组
	 * @return
	 */
	private List<List<Selection>> groupSelection(ApiResponse<SelectionListResponse> apiResponse) {
		
		// Groups consecutive runs of the same condition, keeping input order. Example: conditions
		// [category, category, lang, sort] give [[category, category], [lang], [sort]], while
		// non-adjacent repeats such as [a, b, a] give three groups. Returns null when the response
		// is null or the list is empty, and every group holds at least one item.
		List<List<Selection>> groupSelection = null;
		
		if (!(apiResponse == null || StringUtil.isNull(apiResponse.data.selectionList))) {
			groupSelection = new ArrayList<List<Selection>>();
			List<Selection> childs = new ArrayList<Selection>();
			Selection preSelection = null;
			int size = apiResponse.data.selectionList.size();
			for (int i = 0; i < size; i++) {
				// get selection 
				Selection selection = apiResponse.data.selectionList.get(i);
				
				if (preSelection == null) {
					// set pre selection
					preSelection = selection;
				}
				
				if (StringUtil.equals(preSelection.condition, selection.condition)) {
					// add to list
					childs.add(selection);
				} else {
					// close the current group and handle this selection again in a new one
					groupSelection.add(childs);
					childs = new ArrayList<Selection>();
					preSelection = null;
					// Stepping back re-reads the item that broke the run, so with preSelection
					// reset it becomes the first item of the new group.
					i--;
				}
			}
			
			// The final run is never closed inside the loop, so it is added here.
			if (!StringUtil.isNull(childs)) {
				// add last group
				groupSelection.add(childs);
			}
		}
		
		return groupSelection;
	}
	
	/**
	 * 添加 不限 选项到选项类型中
	 * @param items
	 */
	private void addDefaultSelection(List<Selection> items) {
		
		// Groups from groupSelection() and generateSortSelection() are never empty, so get(0)
		// always finds an item.
		Selection selection = items.get(0);
		
		// The MIN_VALUE type marks the inserted default, so a group that already starts with it
		// doesn't get a second one.
		if ("category".equals(selection.condition) && selection.type != Integer.MIN_VALUE) {
			items.add(0, new Selection("category", "全部类别", Integer.MIN_VALUE));
		} else if ("lang".equals(selection.condition) && selection.type != 0) {
		}
	}
	
	
	/**
	 * 构造排序选项
	 */
	private List<Selection> generateSortSelection() {
		// Appended only when the data carries no sort condition, with types 2 and 1.
		List<Selection> items = new ArrayList<Selection>();
		items.add(new Selection("sort", "最新专区", 2));
		items.add(new Selection("sort", "最热专区", 1));
		return items;
	}
	
	public boolean isLoadingSelection() {
		return isLoadingSelection;
	}
	
	/**
	 * 请求获取CMS Module 模块列表
	 */
	public void loadCMSModules() {
		// Fetched only from the network, with no cache; failures are ignored, and the module list
		// reaches HomeModuleHandler and observers of "OBSERVER_EVENT_PAGE" only when the response
		// is successful and has a body and data.
		ApiServiceManager.getInstance().getCommonDataSource().getCMSModules(new Callback<ApiResponse<CMSModulesResponse>>() {
			
			@Override
			public void onResponse(Call<ApiResponse<CMSModulesResponse>> call, Response<ApiResponse<CMSModulesResponse>> response) {
				if (response.isSuccessful() && response.body()!=null && response.body().data!=null) {
					HomeModuleHandler.getInstance().setCMSModule(response.body().data.modulePageList);
					//首页模块通知
					ObserverManager.getInstance().dispatchEvent("OBSERVER_EVENT_PAGE", response.body().data.modulePageList);
				}
			}
			
			@Override
			public void onFailure(Call<ApiResponse<CMSModulesResponse>> call, Throwable t) {
			}
		});
	}
	
}
