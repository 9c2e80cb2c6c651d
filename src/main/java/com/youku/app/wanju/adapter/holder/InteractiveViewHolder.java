/*
 * Builds the video detail bar with like, comment, share and more buttons, and refreshes its
 * counters. getInteractiveView must be called first: it inflates the view, assigns likeCount and
 * commentCount, and wires all four buttons to one shared listener. updateInteractiveView then
 * writes the counts and the like icon from a VideoInfo.
 */
package com.youku.app.wanju.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.base.util.StringUtil;

public class InteractiveViewHolder {

	private Context context;
	private View interactiveView;
	private VideoInfo videoInfo;
	// 点赞次数
	public TextView likeCount;
	// 详情相关点击事件
	private View.OnClickListener detailsClickListner;
	
	public TextView commentCount;

	public InteractiveViewHolder(Context context,
			View.OnClickListener detailsClickListner) {
		this.context = context;
		this.detailsClickListner = detailsClickListner;
	}

	public View getInteractiveView() {
		// Each call inflates a new view and repoints the fields, so later updates reach only the
		// most recent view.
		interactiveView = LayoutInflater.from(context).inflate(R.layout.player_detail_interactiver_layout,
		                    null);
		likeCount = (TextView) interactiveView
				.findViewById(R.id.like_count);
		commentCount = (TextView) interactiveView
				.findViewById(R.id.comment_count);
		interactiveView.findViewById(R.id.like_layout).setOnClickListener(detailsClickListner);
		interactiveView.findViewById(R.id.comment_layout).setOnClickListener(detailsClickListner);
		interactiveView.findViewById(R.id.share_layout).setOnClickListener(detailsClickListner);
		interactiveView.findViewById(R.id.more_layout).setOnClickListener(detailsClickListner);
		return interactiveView;
	}

	public void updateInteractiveView(VideoInfo data) {
		likeCount.setText(StringUtil
				.formatViewCount(data.likes));
		commentCount.setText(StringUtil
				.formatViewCount(data.comments));
		// The like icon sits to the left of the count and is the filled version when the video is
		// already praised.
		if (data.isPraised()) {
			likeCount.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_liked, 0, 0, 0);
		} else {
			likeCount.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_like, 0, 0, 0);
		}
	}
	public void showInterativeView() {
		
	}
	public void hideInterativeView() {
		
	}
}
