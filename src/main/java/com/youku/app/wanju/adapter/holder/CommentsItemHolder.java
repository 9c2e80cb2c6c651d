/*
 * Binds one comment row: avatar, name, time, text, like count and state, an optional hot/newest
 * section header, and a nested list of inflated reply rows. bindViewHolder clears and refills the
 * reply container each time. fillReplyLayout caps how many replies are shown and adds a "view all"
 * row when there are more. Reply text is built as HTML with user fields escaped first, and every
 * clickable view carries its comment or reply as a tag for the single shared listener.
 */
package com.youku.app.wanju.adapter.holder;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.util.DateUtil;
import com.youku.base.util.StringUtil;

import java.util.List;

/**
 * 评论列表条目
 */
public class CommentsItemHolder extends ARecycleViewHolder<CommentInfo> {

	/**
	 * UI Modules
	 */
	// 热评、最新评论分割线
	private RelativeLayout topTitleLayout;
	private TextView titleText, likeText;
	// 头像
	private CircleImageView userAvatar;
	// 用户名
	private TextView nameText;
	// 发表时间
	private TextView timeText;
	// 评论内容
	private TextView commentText;
	// 回复列表容器视图
	private LinearLayout replyContentLayout;
	// 无回复时填充方块
	private View reply_empty_layout;
	private View left_layout;
	// 评论列表相关点击事件
	private View.OnClickListener commentsClickListener;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions userAvatarOptions;
	/**
	 * Must be set through setShowDivider before binding, because bindViewHolder reads it to decide
	 * whether to show the section header.
	 */
	private boolean isShowDivider;
	// 评论回复模式
	private boolean isCommentReplyModel;
	//所属的评论数据
	private CommentInfo commentInfo;

	public CommentsItemHolder(View itemView,
			View.OnClickListener commentsClickListner, boolean isCommentReplyModel) {
		super(itemView);
		this.commentsClickListener = commentsClickListner;
		this.isCommentReplyModel = isCommentReplyModel;
		layoutInflater = LayoutInflater.from(itemView.getContext());
		userAvatarOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ucenter_noavatar)
				.showImageOnFail(R.drawable.ucenter_noavatar).build();
		left_layout = itemView.findViewById(R.id.left_layout);
		replyContentLayout = (LinearLayout) itemView
				.findViewById(R.id.reply_content_layout);
		reply_empty_layout = itemView.findViewById(R.id.reply_empty_layout);
		topTitleLayout = (RelativeLayout) itemView.findViewById(R.id.top_title);
		titleText = (TextView) itemView.findViewById(R.id.label_text);
		likeText = (TextView) itemView.findViewById(R.id.like_text);
		userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
		nameText = (TextView) itemView.findViewById(R.id.name_text);
		timeText = (TextView) itemView.findViewById(R.id.time_text);
		commentText = (TextView) itemView.findViewById(R.id.comment_text);
		// 设置事件监听
		userAvatar.setOnClickListener(commentsClickListner);
		left_layout.setOnClickListener(commentsClickListner);
		likeText.setOnClickListener(commentsClickListner);
		reply_empty_layout.setOnClickListener(commentsClickListner);

	}

	// 用户输入的文本放入 HTML 前先转义
	private static String escapeHtml(String text) {
		// Escaping keeps names or content that contain angle brackets or ampersands from being
		// read as markup by Html.fromHtml.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	private View getReplayLayout(final CommentInfo reply) {
		ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
				R.layout.player_details_reply_item, null);
		TextView textView = (TextView) viewGroup.findViewById(R.id.reply_text);
		// Builds "username 回复 reply_name : content". The reply target is left out when reply_name
		// is empty, and grey font tags wrap the fixed word and the content.
		StringBuffer commentsBuffer = new StringBuffer(escapeHtml(reply.username));
		if (!StringUtil.isNull(reply.reply_name))
			commentsBuffer
					.append("<font color='#9ca9ac'> 回复 </font><font>"
							+ escapeHtml(reply.reply_name)
							+ "</font>");
		commentsBuffer.append(" : ");
		commentsBuffer
				.append("<font color='#9ca9ac'>" + escapeHtml(reply.content) + "</font>");
		textView.setText(Html.fromHtml(commentsBuffer.toString()));
		// The reply itself is the tag, so the listener receives this particular reply.
		textView.setTag(reply);
		textView.setOnClickListener(commentsClickListener);
		return viewGroup;
	}

	/*
	 * 根据数据填充回复对话
	 */
	private void fillReplyLayout(List<CommentInfo> replyList, int replyTotal,
			int maxTotal) {
		// The number of shown replies is capped at maxTotal.
		int showReplyCount = replyList != null ? replyList.size() : 0;
		if (!StringUtil.isNull(replyList)) {
			if (showReplyCount > maxTotal) {
				showReplyCount = maxTotal;
			}
			for (int i = 0; i < showReplyCount; i++) {
				View replyView = getReplayLayout(replyList.get(i));
				replyContentLayout.addView(replyView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		// Adds the "view all" row when more replies exist than are displayed. Example: with 5
		// loaded, maxTotal 3 and replyTotal 8, the row shows 3 replies plus "view all 8". In reply
		// mode maxTotal equals replyTotal, so the row appears only when replyTotal is larger than
		// the loaded list.
		if (maxTotal < replyTotal || replyTotal > showReplyCount) {
			String view_all_reply_format = itemView.getContext().getResources()
					.getString(R.string.view_all_reply_str);
			String view_all_reply_str = String.format(view_all_reply_format,
					replyTotal);
			ViewGroup replyMoreView = (ViewGroup) layoutInflater.inflate(
					R.layout.player_details_reply_item_more, null);
			TextView viewAllReplyText = (TextView) replyMoreView
					.findViewById(R.id.view_all_reply_text);
			viewAllReplyText.setText(view_all_reply_str);
			// The tag is the parent comment rather than a reply, so the listener receives the
			// whole comment.
			replyMoreView.setTag(commentInfo);
			replyMoreView.setOnClickListener(commentsClickListener);
			replyContentLayout.addView(replyMoreView);
		}
	}

	@Override
	public void bindViewHolder(CommentInfo data, int position) {
		// A null item leaves every view as it was after the previous bind.
		if (data != null) {
			commentInfo = data;
			// The hot tag takes precedence when both the hot and newest tags are set.
			if (isShowDivider && data.isShowHotTag) {
				topTitleLayout.setVisibility(View.VISIBLE);
				titleText.setText("热门评论");
			} else if (isShowDivider && data.isShowNewstTag) {
				topTitleLayout.setVisibility(View.VISIBLE);
				titleText.setText("最新评论");
			} else {
				topTitleLayout.setVisibility(View.GONE);
			}
			// 头像
			if (!StringUtil.isEmpty(data.avatar)) {
				ImageLoader.getInstance().displayImage(data.avatar, userAvatar,
						userAvatarOptions);
			} else {
				userAvatar.setImageResource(R.drawable.ucenter_noavatar);
			}
			nameText.setText(data.username);
			commentText.setText(data.content);
			// create_time is in seconds; multiplying by 1000L gives milliseconds as a long, so the
			// product cannot overflow an int.
			timeText.setText(DateUtil.formatDate(data.create_time * 1000L));
			// Zero likes shows the fixed "赞" label instead of a count.
			if (data.likes == 0) {
				likeText.setText("赞");
			} else {
				likeText.setText(StringUtil.formatViewCount(data.likes));
			}
			if (data.isPraised()) {
				likeText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_liked, 0, 0);
			} else {
				likeText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.ic_like, 0, 0);
			}
			// Rows are recycled, so old reply views must be removed before the list is refilled.
			replyContentLayout.removeAllViews();
			// With no loaded replies and no positive total, the reply area is hidden; the
			// clickable empty placeholder appears only in reply mode.
			if (StringUtil.isNull(data.reply_content) && data.reply_total <= 0) {
				replyContentLayout.setVisibility(View.GONE);
				if (isCommentReplyModel) {
					reply_empty_layout.setVisibility(View.VISIBLE);
				} else {
					reply_empty_layout.setVisibility(View.GONE);
				}
			} else {
				reply_empty_layout.setVisibility(View.GONE);
				replyContentLayout.setVisibility(View.VISIBLE);
				// In reply mode the cap is the full reply total; otherwise it is
				// data.getMaxCount().
				fillReplyLayout(data.reply_content, data.reply_total,
						isCommentReplyModel ? data.reply_total : data
								.getMaxCount());
			}
			userAvatar.setTag(data);
			left_layout.setTag(data);
			likeText.setTag(data);
		}
	}

	public boolean isShowDivider() {
		return isShowDivider;
	}

	public void setShowDivider(boolean isShowDivider) {
		this.isShowDivider = isShowDivider;
	}
}
