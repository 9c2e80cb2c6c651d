/*
 * Shows one material's details in a pull-to-refresh list and keeps its two product lists in step
 * with video change events. The factory methods put the material into the arguments bundle, and
 * onCreate reads it back, registers the observers and builds a presenter whose load callback
 * replaces the material. onCreateView sets up the list, sends pull-to-refresh to the presenter by
 * material id, and binds the adapter in a delayed post. onEvent finds entries by product id in the
 * recommended and rank lists, removes or updates them, then redraws and may start a refresh.
 */
package com.youku.app.wanju.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.MoreSeriesProductActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.MaterialDetailsAdapter;
import com.youku.app.wanju.adapter.holder.MaterialOperationHelper;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.presenter.MaterialDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.IMaterialDetailsPresenter;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.download.DownloadManager;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.StringUtil;
import com.youku.player.IPlayerDelegate;

import java.util.List;

/**
 * 素材详情页面
 */
public class MaterialDetailsFragment extends WanjuFragment implements Requester, PermissionRequester,
								View.OnClickListener, AdapterView.OnItemClickListener, IObserver<VideoInfo> {
	/**
	 * Key for the Serializable material in the arguments bundle; parseArguments reads it back in
	 * onCreate.
	 */
	public static final String EXTRA_PARAMS_MATERIAL = "EXTRA_PARAMS_MATERIAL";
	/**
	 * Written only when a non-null material is given; parseArguments checks for this key but reads
	 * nothing from it.
	 */
	public static final String EXTRA_PARAMS_TYPE_MATERIAL = "EXTRA_PARAMS_TYPE_MATERIAL";
	public static final int MATERIAL_MORE_TYPE = 1;
	private IPlayerDelegate playerDelegate; //播放的view
	private Material material;
	private MaterialDetailsPresenter mPresenter;
	private MaterialOperationHelper operationHelper;
	private PermissionListener permissionListener;
	/**
	 * Created in onCreate and replaced in onActivityCreated; both bind to the main thread, so
	 * runnables posted on the first handler still run.
	 */
	private Handler uiHandler;

	/**
	 * Assigned only inside the runnable posted by onCreateView, so it stays null until that runs;
	 * onEvent checks for null before notifying.
	 */
	private MaterialDetailsAdapter mAdapter;
	private XRecyclerView mRecyclerViewContainer;

	public MaterialDetailsFragment() {
	}

	public static MaterialDetailsFragment createInstance(final Material material) {
		MaterialDetailsFragment seriesFragment = new MaterialDetailsFragment();
		// A null material leaves an empty bundle, so the material field stays null after parsing.
		seriesFragment.setArguments(material);
		return seriesFragment;
	}

	public static MaterialDetailsFragment createInstance(final Material material, int type) {
		MaterialDetailsFragment seriesFragment = new MaterialDetailsFragment();
		seriesFragment.setArguments(material, type);
		return seriesFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is shared with the adapter and observes downloads; it is added here and in
		// onResume, and removed in onPause.
		operationHelper = new MaterialOperationHelper(getContext(), true, this);
		DownloadManager.getInstance(getActivity()).addObserver(operationHelper);
		// Change events arrive in onEvent until onDestroy unregisters this fragment.
		ObserverManager.getInstance().registerEvent("OBSERVER_VIDEOINFO_CHANGED", this);
		uiHandler = new Handler();

		// A failure while parsing is only printed, which leaves the material as it was, possibly
		// null.
		try {
			parseArguments(getArguments());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Of the view callbacks, only onLoadFinish does work. A non-null result replaces both the
		// field and the adapter data, and refreshComplete runs even on null so the pull header is
		// reset.
		mPresenter = new MaterialDetailsPresenter(new IMaterialDetailsPresenter.IMaterialDetailsView() {
			@Override
			public void onLoadFinish(Material material) {
				if(material != null){
					MaterialDetailsFragment.this.material = material;
					mAdapter.setMaterial(material);
				}
				mRecyclerViewContainer.refreshComplete();
			}

			@Override
			public void showLoading() {

			}

			@Override
			public void hideLoading() {

			}

			@Override
			public void onLoadFailed(Throwable error) {

			}

			@Override
			public void onSaveFinish(Boolean isSuccess) {

			}

			@Override
			public void onUpdateFinish(Boolean isSuccess) {

			}

			@Override
			public void onDeleteFinish(Boolean isSusccess) {

			}

			@Override
			public void onLoadComplete(List datas, Throwable error) {

			}

			@Override
			public void setPresenter(BasePresenter presenter) {

			}
		});
	}

	private void setArguments(final Material material) {
		Bundle argments = new Bundle();
		if(material != null){
			argments.putSerializable(EXTRA_PARAMS_MATERIAL, material);
		}
		setArguments(argments);
	}

	private void setArguments(final Material material,int type) {
		Bundle argments = new Bundle();
		if(material != null){
			argments.putSerializable(EXTRA_PARAMS_MATERIAL, material);
			argments.putInt(EXTRA_PARAMS_TYPE_MATERIAL,type);
		}
		setArguments(argments);
	}

	/**
	 * A null bundle or one without the material key leaves the current material untouched, so the
	 * later call with savedInstanceState can only override the parsed material, never clear it.
	 */
	private void parseArguments(final Bundle arguments) {
		if (arguments != null) {
			if (arguments.containsKey(EXTRA_PARAMS_MATERIAL)) {
				material = (Material) arguments.getSerializable(EXTRA_PARAMS_MATERIAL);
			}
			if (arguments.containsKey(EXTRA_PARAMS_TYPE_MATERIAL)) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_material_details_page, container, false);
		mRecyclerViewContainer = (XRecyclerView) rootView.findViewById(R.id.recyclerview1111);

		// Only pull-to-refresh is used: load-more is off and the footer is removed, so the list
		// shows one page.
		mRecyclerViewContainer.setPullRefreshEnabled(true);
		mRecyclerViewContainer.setLoadingMoreEnabled(false);
		mRecyclerViewContainer.removeFooterView();
		mRecyclerViewContainer.setRefreshHeader(new ArrowRefreshHeader(getContext()));
		mRecyclerViewContainer.setHasFixedSize(true);
		mRecyclerViewContainer.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
		// With change animations off, the notifyDataSetChanged calls in onEvent redraw the rows
		// without the cross-fade.
		RecyclerView.ItemAnimator animator = mRecyclerViewContainer.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}

		mRecyclerViewContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// The reload result comes back through onLoadFinish in the presenter callback
				// built in onCreate.
				mPresenter.loadMaterialDetails(material.getId());
			}

			@Override
			public void onLoadMore() {

			}
		});

		onLoadFinish(material);
		// The adapter is bound at least 10 ms later, after this method has returned.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter = new MaterialDetailsAdapter(getActivity(), material);
				mAdapter.setMaterialOperationHelper(operationHelper);
				mRecyclerViewContainer.setAdapter(mAdapter);
				mRecyclerViewContainer.refreshComplete();
			}
		}, 10);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// savedInstanceState may be null here, and then nothing changes.
		parseArguments(savedInstanceState);
		uiHandler = new Handler();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Paired with removal in onPause, so downloads are observed only while the page is
		// resumed.
		DownloadManager.getInstance(getActivity()).addObserver(operationHelper);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance(getActivity()).removeObserver(operationHelper);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}

	@Override
	public void requestPermissions(@NonNull String[] permissions, int code, PermissionListener listener) {
		// Only the latest listener is kept. The request always asks for WRITE_EXTERNAL_STORAGE,
		// whatever array is passed in, and the result is forwarded in onRequestPermissionsResult.
		this.permissionListener = listener;
		requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (this.permissionListener != null) {
			this.permissionListener.onPermissionsRequestResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// Chooses the action by the clicked view's id; the two "more" ids open the same screen.
		if (R.id.page_fail_error_img == view.getId()) {
			refreshView();
		} else if (R.id.comment_header_btn_close == view.getId()) {
			((VideoDetailsActivity) getActivity()).removeCommentReplyFragment();
		} else if(R.id.material_details_more == view.getId() || R.id.material_details_more_empty == view.getId()){
			MoreSeriesProductActivity.launch(getActivity(), material);
		} else if(R.id.material_details_text_series == view.getId()){
			// rid is parsed as a long, so a non-numeric value throws inside the try and the click
			// does nothing.
			if (!StringUtil.isNull(material.rid)) {
				try {
					SeriesDetailsActivity.launch(getActivity(), Long.parseLong(material.rid));
				} catch (Exception e){
				}
			} else {
				ToastUtil.showWarning("抱歉，未找到专区信息");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item's VideoInfo is read from the tag stored on the row view under this key.
		VideoInfo videoInfo = (VideoInfo) view.getTag(R.integer.category_key_data);
		VideoDetailsActivity.launch(getActivity(), videoInfo);
	}

	@Override
	public void queryByPrams(Object... objects) {
		// The refresh is deferred 100 ms on the UI handler rather than run inline.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		}, 100);
	}

	public void onLoadFinish(Material material) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObserverManager.getInstance().unregisterEvent("OBSERVER_VIDEOINFO_CHANGED", this);
	}

	@Override
	public void refreshView() {
	}

	/**
	 * Looks up the failure layout in rootView, so it can only be used after onCreateView.
	 */
	ViewGroup getPageLoadFailLayout() {
		return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
	}

	public IPlayerDelegate getPlayerDelegate() {
		// Only stored and returned here; nothing in this fragment plays through it.
		return playerDelegate;
	}

	public void setPlayerDelegate(IPlayerDelegate playerDelegate) {
		this.playerDelegate = playerDelegate;
	}

	@Override
	public void onEvent(String channel, VideoInfo videoInfo) {
		// Events from other channels, a null video, or a material not yet parsed are ignored.
		if(!"OBSERVER_VIDEOINFO_CHANGED".equals(channel)){
			return;
		}

		if(videoInfo == null || material == null){
			return;
		}

		// Status 4 removes the entry from both lists; any other status copies the counters into
		// the matching entries.
		if(videoInfo.product_status == 4){//产品状态发生了改变
			int index = getVideoForRecoProduct(videoInfo);
			if(index != -1){
				material.reco_products.getVideoInfoList().remove(index);
				// The total follows the removal and never goes below zero: for example, 0 minus 1
				// gives -1, which is reset to 0.
				material.reco_products.total -= 1;
				if(material.reco_products.total < 0){
					material.reco_products.total = 0;
				}
			}

			index = getVideoForRankProduct(videoInfo);
			if(index != -1){
				material.rank_products.getVideoInfoList().remove(index);
			}
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			Log.e("DD", "================set refresh");
			// Puts the list into its refreshing state after a removal; refreshComplete in
			// onLoadFinish or in the adapter setup resets it.
			mRecyclerViewContainer.setRefreshing(true);
		} else {
			int index = getVideoForRecoProduct(videoInfo);
			if(index != -1){
				// The list entry is changed in place, so the adapter sees the new likes, views and
				// is_like without a new list.
				VideoInfo v = material.reco_products.getVideoInfoList().get(index);
				v.likes = videoInfo.likes;
				v.views = videoInfo.views;
				v.is_like = videoInfo.is_like;
			}

			index = getVideoForRankProduct(videoInfo);
			if(index != -1){
				VideoInfo v = material.rank_products.getVideoInfoList().get(index);
				v.likes = videoInfo.likes;
				v.views = videoInfo.views;
				v.is_like = videoInfo.is_like;
			}
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			//如果素材下的视频少于10条,则点赞的时候Refersh一下，需要填充更多视频
			if (material.rank_products != null && material.rank_products.getVideoInfoList() != null) {
				// For example, liking in a rank list of 9 entries starts a refresh, while a list
				// of 10 does not.
				if (material.rank_products.getVideoInfoList().size() < 10) {
					mRecyclerViewContainer.setRefreshing(true);
				}
			}
		}
	}

	/**
	 * 获取素材推荐列表中的视频位置
	 *
	 * @param videoInfo
	 * @return
	 */
	private int getVideoForRecoProduct(VideoInfo videoInfo) {
		// Returns -1 for a null video or a missing or empty recommended list. Otherwise it scans
		// in order and returns the first index with an equal product id. TextUtils.equals makes
		// two null ids count as equal.
		if (videoInfo == null) {
			return -1;
		}

		if (material.reco_products == null || material.reco_products.getVideoInfoList().isEmpty()) {
			return -1;
		}

		for (int i = 0; i < material.reco_products.getVideoInfoList().size(); i++) {
			VideoInfo v = material.reco_products.getVideoInfoList().get(i);
			if(TextUtils.equals(v.getProductId(), videoInfo.getProductId())){
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获取TOP榜单列表中的视频位置
	 *
	 * @param videoInfo
	 * @return
	 */
	private int getVideoForRankProduct(VideoInfo videoInfo) {
		// Same rules as for the recommended list, applied to the rank list; only the first match
		// is found, so a duplicate entry further on is not removed or updated.
		if (videoInfo == null) {
			return -1;
		}

		if (material.rank_products == null || material.rank_products.getVideoInfoList().isEmpty()) {
			return -1;
		}

		for (int i = 0; i < material.rank_products.getVideoInfoList().size(); i++) {
			VideoInfo v = material.rank_products.getVideoInfoList().get(i);
			if(TextUtils.equals(v.getProductId(), videoInfo.getProductId())){
				return i;
			}
		}

		return -1;
	}
}
