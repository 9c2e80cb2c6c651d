/*
 * Fills the header of a video details page: poster time, view count, description, author row with
 * follow button, series and material links, an interactive area and a material operation area. The
 * constructor finds the child views and gives one click listener to the avatar, follow button,
 * second role text, series text and material text. Binding tags those views with the author,
 * series or material, so the listener can tell which object was tapped. bindViewHolder keeps the
 * bound VideoInfo in data and syncs its material with any live download entry.
 * updateOperationStatus later reads data, so a bind must come first, while updateFollowStatus and
 * updateInteractiveStatus refresh single parts without a full rebind.
 */
package com.youku.app.wanju.adapter.holder;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.DateUtil;
import com.youku.base.util.StringUtil;

public class VideoDetailsHolder extends ARecycleViewHolder<VideoInfo> {

	private TextView video_details_text_material;

	private TextView video_details_text_role1;
	private TextView video_details_text_role2;

	private TextView video_details_text_series;

	private TextView details_text_follow_status;

	private InteractiveViewHolder interactiveViewHolder;

	private TextView vvCount;

	private TextView posterName;

	private TextView posterTime;

	/**
	 * Options for the larger author avatar, which decodes as ARGB_8888 for full colour quality and
	 * uses the large default avatar as the placeholder.
	 */
	private DisplayImageOptions userAvatarOptions;

	private CircleImageView userAvatar;


	private TextView videoDesc;

	/**
	 * The last VideoInfo bound, read by updateOperationStatus when download progress arrives.
	 */
	private VideoInfo data;

	private MaterialOperationHelper operationHelper;

	private ViewGroup material_item_operation;

	private View sourceCenterLine;
	private View musicCenterLine;

	private TextView musicLabel;
	private TextView sourceLabel;
	private boolean dataChanged = true;

	public VideoDetailsHolder(View itemView, View.OnClickListener detailsClickListner, PermissionRequester permissionRequester) {
		super(itemView);

		// 素材区域
		this.operationHelper = new MaterialOperationHelper(itemView.getContext(), true, permissionRequester);


		// The larger default avatar shows while loading and when decoding fails.
		userAvatarOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ucenter_noavatar).showImageOnFail(R.drawable.ucenter_noavatar).build();

		userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
		posterName = (TextView) itemView.findViewById(R.id.poster_name);
		posterTime = (TextView) itemView.findViewById(R.id.poster_time);
		vvCount = (TextView) itemView.findViewById(R.id.vv_count);

		details_text_follow_status = (TextView) itemView.findViewById(R.id.details_text_follow_status);
		videoDesc = (TextView) itemView.findViewById(R.id.video_desc);
		video_details_text_series = (TextView) itemView.findViewById(R.id.video_details_text_series);
		video_details_text_material = (TextView) itemView.findViewById(R.id.video_details_text_material);
		musicCenterLine = itemView.findViewById(R.id.music_center_line);
		sourceCenterLine = itemView.findViewById(R.id.source_center_line);

		video_details_text_role1 = (TextView) itemView.findViewById(R.id.video_details_text_role1);
		video_details_text_role2 = (TextView) itemView.findViewById(R.id.video_details_text_role2);
		musicLabel = (TextView) itemView.findViewById(R.id.music_label);
		sourceLabel = (TextView) itemView.findViewById(R.id.source_label);
		// 互动区域

		ViewGroup details_interactive_container=(ViewGroup)itemView.findViewById(R.id.details_interactive_container);

		// The interactive area comes from InteractiveViewHolder, gets the same click listener, and
		// is added filling its container.
		this.interactiveViewHolder = new InteractiveViewHolder(itemView.getContext(), detailsClickListner);

		details_interactive_container.addView(this.interactiveViewHolder.getInteractiveView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		// 素材操作区域

		material_item_operation=(ViewGroup)itemView.findViewById(R.id.material_item_operation);

		material_item_operation.addView(operationHelper.getOperationLayout(null));

		// One listener serves all five clickable views and tells them apart by view id and the tag
		// set during binding.
		userAvatar.setOnClickListener(detailsClickListner);
		video_details_text_material.setOnClickListener(detailsClickListner);
		details_text_follow_status.setOnClickListener(detailsClickListner);
		video_details_text_role2.setOnClickListener(detailsClickListner);
		video_details_text_series.setOnClickListener(detailsClickListner);
	}


	/**
	 * Entry for callers outside the RecyclerView: it sets dataChanged and binds with position 0.
	 */
	public void bindViewHolder(VideoInfo t){
		this.dataChanged = true;
		bindViewHolder(t,0);
	}

	@Override
	public void bindViewHolder(VideoInfo t, int position) {
		if(dataChanged){
			if (null != t) {
				data = t;
				// update_time is in seconds and becomes milliseconds; for example 1500000000
				// becomes 1500000000000L. The long literal keeps the product from overflowing int.
				posterTime.setText(DateUtil.formatDate(t.update_time * 1000L));

				// The formatted count gets the suffix "次观看" ("views").
				vvCount.setText(StringUtil.formatViewCount(t.views) + "次观看");
				interactiveViewHolder.updateInteractiveView(t);

				if (!StringUtil.isNull(t.desc)) {
					videoDesc.setVisibility(View.VISIBLE);
					videoDesc.setText(t.desc);
				} else {
					videoDesc.setVisibility(View.GONE);
				}

				// 素材下载任务状态
				if (t.material != null && !StringUtil.isNull(t.material.getDownloadUrl())) {

					// The download task is looked up by the material's download URL. A missing or
					// cancelled task is stored as null, so a cancelled download is treated like no
					// download.
					DownloadEntry inputDownloadEntry = DownloadManager.getInstance(itemView.getContext()).getDownloadEntryByUrl(t.material.getDownloadUrl());

					if (inputDownloadEntry == null || inputDownloadEntry.status == DownloadEntry.DownloadStatus.cancel) {
						t.material.downloadEntry = null;
					} else {
						t.material.downloadEntry = inputDownloadEntry;
					}
				}
				// Runs even when material is null, and then the helper receives null.
				operationHelper.updateOperationStatus(t.material);

				// 作者信息
				bindAutherInfo(t);
				// 更新合辑和源片的信息
				updateSeriesInfo(t);

			}
			dataChanged = true;
		}
	}

	public void bindAutherInfo(VideoInfo t) {
		// Type 1 labels the row "配音表:" (dub list) and type 2 labels it "演员:" (cast), while any
		// other type keeps the previous label text.
		if (1 == t.type) {
			musicLabel.setText("配音表:");
		} else if (2 == t.type) {
			musicLabel.setText("演员:");
		}

		if (!StringUtil.isNull(t.authorList)) {
			// Only the first author in the list is shown.
			Author author = t.authorList.get(0);
			musicLabel.setVisibility(View.VISIBLE);
			// The row splits into four cases by which of roleName and name are empty: both empty
			// hides everything, role only shows role1, name only shows role2, and both show role1,
			// the separator and role2.
			if (StringUtil.isNull(author.roleName) && StringUtil.isNull(author.name)) {
				// 两则都不显示，连中间的符号都没有
				video_details_text_role1.setVisibility(View.GONE);
				musicCenterLine.setVisibility(View.GONE);
				video_details_text_role2.setVisibility(View.GONE);
				musicLabel.setVisibility(View.GONE);

			} else if (!StringUtil.isNull(author.roleName) && StringUtil.isNull(author.name)) {
				// Only the role is set, and the label made visible above stays visible.
				video_details_text_role1.setVisibility(View.VISIBLE);
				musicCenterLine.setVisibility(View.GONE);
				video_details_text_role2.setVisibility(View.GONE);

				video_details_text_role1.setText(author.roleName);

			} else if (StringUtil.isNull(author.roleName) && !StringUtil.isNull(author.name)) {
				// 只显示名字
				video_details_text_role1.setVisibility(View.GONE);
				musicCenterLine.setVisibility(View.GONE);

				video_details_text_role2.setVisibility(View.VISIBLE);
				video_details_text_role2.setText(author.name);

			} else {
				video_details_text_role1.setVisibility(View.VISIBLE);
				musicCenterLine.setVisibility(View.VISIBLE);
				video_details_text_role2.setVisibility(View.VISIBLE);
				video_details_text_role1.setText(author.roleName);
				video_details_text_role2.setText(author.name);

			}

			Log.i("wan", "author.roleName=" + author.roleName);
			Log.i("wan", "author.name=" + author.name);

			// The three clickable author views are tagged so the click listener can read the
			// author it acts on.
			userAvatar.setTag(author);
			details_text_follow_status.setTag(author);
			video_details_text_role2.setTag(author);

			if (!StringUtil.isEmpty(author.icon)) {
				ImageLoader.getInstance().displayImage(author.icon, userAvatar, userAvatarOptions);
			} else {
				userAvatar.setImageResource(R.drawable.ucenter_noavatar);
			}

			posterName.setText(author.name);

			// 作者是当前登录用户时隐藏关注按钮
			if (StringUtil.equals("" + author.getId(), LoginManager.getInstance().getUserId())) {
				details_text_follow_status.setVisibility(View.INVISIBLE);
			} else {
				details_text_follow_status.setVisibility(View.VISIBLE);
			}

			// update follow status
			updateFollowStatus(author.followStatus);

		} else {
			// With no author only the avatar is reset, and the name, roles and follow button keep
			// whatever they showed before.
			userAvatar.setImageResource(R.drawable.ucenter_noavatar);
		}

	}

	public void updateSeriesInfo(VideoInfo t) {
		if (t.series != null) {

			Log.i("wan", "detail.series.name=" + t.series.getTitle());
			// An empty series title hides the series text.
			if (!StringUtil.isNull(t.series.getTitle())) {
				video_details_text_series.setTextColor(itemView.getResources().getColor(R.color.standard_color_blue));
				video_details_text_series.setVisibility(View.VISIBLE);
				video_details_text_series.setText(t.series.getTitle());
				video_details_text_series.setTag(t.series);
			} else {
				video_details_text_series.setVisibility(View.GONE);
			}

			if (t.material != null && !StringUtil.isNull(t.material.getTitle())) {

				Log.i("wan", "detail.material.name=" + t.material.getTitle());
				video_details_text_material.setVisibility(View.VISIBLE);
				video_details_text_material.setText(t.material.getTitle());
				video_details_text_material.setTag(t.material);
			} else {
				video_details_text_material.setVisibility(View.GONE);
			}

			// The separator shows only when both the series title and the material title are
			// shown.
			if (!StringUtil.isNull(t.series.getTitle()) && (t.material != null && !StringUtil.isNull(t.material.getTitle()))) {
				sourceCenterLine.setVisibility(View.VISIBLE);
			} else {
				sourceCenterLine.setVisibility(View.GONE);
			}

		} else {
			// A null series shows the greyed placeholder "已删除专区" ("deleted section") and hides the
			// material link, even when a material exists.
			sourceCenterLine.setVisibility(View.GONE);

			video_details_text_material.setVisibility(View.GONE);
			video_details_text_series.setTextColor(itemView.getResources().getColor(R.color.standard_title_third));
			video_details_text_series.setVisibility(View.VISIBLE);
			video_details_text_series.setText("已删除专区");
		}

	}

	public void updateFollowStatus(int follow_status) {
		// Values 0, 1 and 2 pick the attention, attentioned and attention-each-other text and
		// background. Any other value leaves the button as it was.
		if (follow_status == 0) {
			details_text_follow_status.setText(R.string.ucenter_attention);
			details_text_follow_status.setBackgroundResource(R.drawable.btn_follow);
		} else if (follow_status == 1) {
			details_text_follow_status.setText(R.string.ucenter_attentioned);
			details_text_follow_status.setBackgroundResource(R.drawable.btn_followed);
		} else if (follow_status == 2) {
			details_text_follow_status.setText(R.string.ucenter_attention_each_other);
			details_text_follow_status.setBackgroundResource(R.drawable.btn_bothfollowed);
		}
	}


	public void updateInteractiveStatus(VideoInfo videoInfo){
		interactiveViewHolder.updateInteractiveView(videoInfo);
	}

	/**
	 * Applies a download update only when the bound material already has a tracked entry with the
	 * same URL, so an update for another material's URL is ignored. data must have been set by a
	 * prior bind.
	 */
	public void updateOperationStatus(DownloadEntry downloadEntry) {

		if (data.material != null && data.material.downloadEntry != null) {

			if (downloadEntry!=null && data.material.downloadEntry.url.equals(downloadEntry.url)) {
				data.material.downloadEntry = downloadEntry;
				operationHelper.updateOperationStatus(data.material);
			}
		}

	}

}
