/*
 * Drives a video details page that shows a video's details, an interactive bar and a paged comment
 * list, or, in reply mode, one parent comment with its replies. The factory methods store
 * arguments that onCreate parses. onCreateView then builds the list and adapter according to
 * isCommentReplyModel, so that flag must be set before the view exists. onActivityCreated creates
 * both presenters and schedules the first refreshView. The presenters call back into this fragment
 * with pages, details and action results, and those callbacks update the adapter and the
 * interactive bar. Click listeners, bottom dialogs and the editor share targetComment,
 * isReplyComment, isDeleteReplyComment and copyContent to decide which comment an action applies
 * to.
 */
package com.youku.app.wanju.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.widget.DialogFacotry;
import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.MaterialDetailsActivity;
import com.youku.app.wanju.activity.ReportActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.adapter.PlayerDetailCommentAdapter;
import com.youku.app.wanju.adapter.holder.InteractiveViewHolder;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Series;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.presenter.CommentsPresenter;
import com.youku.app.wanju.presenter.VideoDetailsPresenter;
import com.youku.app.wanju.presenter.inteface.ICommentsPersenter;
import com.youku.app.wanju.presenter.inteface.IVideoDetailsPresenter;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.TextEditLayout;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.notify.DataWatcher;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view contracts of both the details presenter and the comments presenter, so each
 * presenter reports its results straight into this fragment. It also serves as the click listener
 * for the fake editor and close button, as the editor's confirm listener, and as the permission
 * requester handed to the adapter.
 */
public class VideoDetailsFragment extends WanjuFragment implements Requester, PermissionRequester, View.OnClickListener, TextEditLayout.OnConfirmListener, AdapterView.OnItemClickListener,
        IVideoDetailsPresenter.IVideoDetailsView, ICommentsPersenter.ICommentsView {

    /**
     * Set by requestPermissions and given every permission result in onRequestPermissionsResult;
     * only the most recent requester is kept.
     */
    private PermissionListener permissionListener;

    /**
     * Request codes for the login screen. onActivityResult retries the follow after a login
     * started with REQUEST_CODE_FOLLOW, and refreshes the page after a login started with
     * REQUEST_CODE_COMMENT, which every other login-gated action uses.
     */
    private static final int REQUEST_CODE_FOLLOW = 291;
    private static final int REQUEST_CODE_COMMENT = 292;

    /**
     * Argument keys written by the factory and setArguments methods and read back by
     * parseArguments.
     */
    public static final String EXTRA_PARAMS_VIDEO = "EXTRA_PARAMS_VIDEO";
    public static final String EXTRA_PARAMS_COMMENT = "EXTRA_PARAMS_COMMENT";
    public static final String EXTRA_PARAMS_SHOW_COMMENT = "EXTRA_PARAMS_SHOW_COMMENT";
    public static final String EXTRA_PARAMS_COMMENT_ID = "EXTRA_PARAMS_COMMENT_ID";

    /**
     * Video being shown. onLoadFinish replaces it with the freshly loaded copy, and most handlers
     * dereference it without a null check.
     */
    private VideoInfo videoInfo;
    /**
     * Comment from the arguments. In reply mode it is the parent whose replies are listed; in
     * either mode, when present, the editor starts as a reply to it.
     */
    private CommentInfo commentInfo;

    /**
     * True when the fragment lists replies to one comment instead of the video's comments.
     * onCreateView reads it to choose layout, adapter and load-more, so setCommentReplyModel must
     * run before the view is built.
     */
    private boolean isCommentReplyModel;
    /**
     * One-shot flag from the arguments; onLoadComplete opens the editor once while it is true and
     * a network is available, then clears it.
     */
    private boolean isShowComment;
    /**
     * Id of a comment whose reply page should open after the first page loads. Zero or less means
     * none, and onLoadComplete sets it to -1 after one attempt.
     */
    private long commentInfoId;

    /**
     * Clickable placeholder for the editor, visible only in reply mode.
     */
    private View comments_fake_deit_layout;
    private ViewGroup interactive_view_container;
    /**
     * Bottom margin in pixels of the interactive bar; the scroll listener animates the margin
     * between this value and 0.
     */
    private int player_detail_interactive_margin;
    private TextEditLayout comments_edit_layout;
    private XRecyclerView recyclerView;
    private LinearLayoutManager mRecyclerViewLayoutManager;
    private PlayerDetailCommentAdapter mRecyclerViewAdapter;
    private ICommentsPersenter commentsPresenter;
    private IVideoDetailsPresenter detailsPresenter;
    private Handler uiHandler;
    /**
     * Kept as a field because the menu's item handler compares the tapped row's text against the
     * label that was chosen when the dialog was built.
     */
    private String details_more_collect;

    /**
     * Cached "more" menu for the video. It is set back to null after an item is chosen or the
     * dialog is cancelled, so the next open rebuilds it with current labels.
     */
    private Dialog detailsMoredialog;
    private Dialog commentsMoreDialog;
    private View comment_header_btn_close;
    private TextView comment_header_total;

    /**
     * Whether the next sent comment is a reply. addCommentResult uses it to choose between raising
     * the video's comment count and refreshing the reply total.
     */
    private boolean isReplyComment;
    /**
     * Comment that the next sent comment replies to (null for a top-level comment). It is also the
     * comment the comment menu, its delete confirmation and deleteCommentResult act on.
     */
    private CommentInfo targetComment;
    /**
     * Text copied from a comment through the comment menu. The next opening of the editor prefills
     * it and then sets it to null, so it is used only once.
     */
    private String copyContent;
    /**
     * Set from which view opened the comment menu. deleteCommentResult uses it to decide between
     * lowering the video's comment count and refreshing the reply total.
     */
    private boolean isDeleteReplyComment;

    /**
     * Created in onCreate and attached to interactive_view_container only outside reply mode. It
     * is redrawn from videoInfo after praise, favorite, comment-count and detail changes.
     */
    private InteractiveViewHolder interactiveViewHolder;
    /**
     * Both pull-to-refresh and load-more go through the comments presenter. In reply mode the
     * parent comment's id, turned into a string (for example 42 becomes "42"), is passed so only
     * its replies are fetched; otherwise an empty string is passed.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            hideNothingUI();
            String commentId = "";
            // Reply mode depends on commentInfo being non-null here.
            if (isCommentReplyModel) {
                commentId = commentInfo.getId() + "";
            }
            commentsPresenter.loadFirstPage(videoInfo.getProductId(), commentId);
        }

        @Override
        public void onLoadMore() {
            String parentId = "";
            if (isCommentReplyModel)
                parentId = commentInfo.getId() + "";
            commentsPresenter.loadNextPage(videoInfo.getProductId(), parentId);
        }
    };
    /**
     * Collapses the interactive bar's bottom margin as the list scrolls down and restores it near
     * the top. It also pauses image loading while the user drags.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Guards against starting a second margin animation while one runs, since onScrolled fires
        // many times during a single scroll.
        private boolean isAnimation;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Logger.e("visibilePosition: " + mRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() + " fist: " + dy);
            // Reply mode has no interactive bar, so the margin animation runs only in normal mode.
            if (!isCommentReplyModel) {
                // The container's tag records the collapsed state: true after a collapse ends,
                // false after an expansion ends. A collapse starts once the first fully visible
                // item is at position 3 or later, for example 3, 4 or 10, and only if the bar is
                // not already collapsed.
                if (mRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() >= 3 && !isAnimation && (interactive_view_container.getTag() == null || !(boolean) interactive_view_container.getTag())) {
                    isAnimation = true;
                    // Animates the margin from its full size down to 0 over 150 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(player_detail_interactive_margin, 0);
                    valueAnimator.setDuration(150);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame writes the animated value into the LinearLayout bottom
                            // margin; setLayoutParams makes the container lay out again so the bar
                            // moves.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) interactive_view_container.getLayoutParams();
                            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            interactive_view_container.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The tag changes only when the animation ends, so scrolling back
                            // during the 150 ms cannot start the opposite animation before then.
                            isAnimation = false;
                            interactive_view_container.setTag(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.start();
                } else if (mRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() > 0 && mRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() < 3 && !isAnimation && (boolean) interactive_view_container.getTag()) {
                    isAnimation = true;
                    Logger.e("animation out: ");
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, player_detail_interactive_margin);
                    valueAnimator.setDuration(150);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) interactive_view_container.getLayoutParams();
                            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            interactive_view_container.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimation = false;
                            interactive_view_container.setTag(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.start();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE://空闲状态

                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_IDLE");
                    // Image loading resumes when scrolling stops and pauses during a drag, so
                    // image decoding does not compete with scrolling.
                    ImageLoader.getInstance().resume();

                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://滚动

                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_DRAGGING");

                    ImageLoader.getInstance().pause();
                    // Starting a drag also clears the list's refreshing state.
                    VideoDetailsFragment.this.recyclerView.setRefreshing(false);

                    break;
                case RecyclerView.SCROLL_STATE_SETTLING://某一点松手

                    Logger.d(TAG, "onScrollStateChanged.SCROLL_STATE_SETTLING");

                    break;
            }
        }
    };
    /**
     * Handed to the adapter as its click listener, so a tap on the view the adapter binds it to
     * reloads the page through refreshView.
     */
    protected View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshView();
        }
    };

    /**
     * Registered in onResume and removed in onPause. It passes download changes to the adapter
     * only while the fragment is visible to the user and the entry has not been cancelled.
     */
    private DataWatcher downloadWatcher = new DataWatcher() {
        @Override
        public void onDataChanged(DownloadEntry data) {
            if (getUserVisibleHint() && data != null && data.status != DownloadEntry.DownloadStatus.cancel) {
                mRecyclerViewAdapter.notifyDataSetChanged(data);
            }
        }
    };
    /**
     * Shared by the adapter's detail rows and the interactive bar, and dispatches on the clicked
     * view's id. Several branches cast the view's tag to an Author, Material or Series.
     */
    private View.OnClickListener videoDetailsClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.user_avatar || v.getId() == R.id.video_details_text_role2) { //用户头像点击
                if (NetUtil.hasInternet(getContext())) {
                    // The author comes from the clicked view's tag, and its id is passed to the
                    // profile screen as a string.
                    Author author = (Author) v.getTag();
                    UCenterHomePageActivity.launch((Activity) v.getContext(), author.getId() + "");
                    // The analytics event name depends on which of the two views opened the
                    // profile.
                    if (v.getId() == R.id.user_avatar)
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_headclick");
                    else if (v.getId() == R.id.video_details_text_role2)
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_playerclick");
                } else {
                    ToastUtil.showWarning(R.string.no_network_tips);
                }
            } else if (v.getId() == R.id.details_text_follow_status) { //添加关注
                addFollow();

            } else if (R.id.like_layout == v.getId()) {
                // Liking checks login first, then the network. A login started here returns with
                // REQUEST_CODE_COMMENT, which refreshes the page instead of repeating the like.
                if (!LoginManager.getInstance().isLogin()) {
                    ToastUtil.showWarning("点赞需要登录哦");
                    LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
                } else if (!NetUtil.hasInternet(getContext())) {
                    ToastUtil.showWarning(R.string.no_network_tips);
                } else if (detailsPresenter != null) {
                    if (videoInfo.isPraised()) {
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_unlikeclick", "produceId", videoInfo.getProductId());
                    } else {
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_likeclick", "produceId", videoInfo.getProductId());
                    }
                    // The request and the adapter both get the inverted current state before any
                    // result arrives. onParseResult later sets the adapter to the outcome, which
                    // reverts this change when the request fails.
                    detailsPresenter.praiseVideo(!videoInfo.isPraised(), videoInfo.getId() + "");
                    mRecyclerViewAdapter.updateVideoPraiseStatusChange(!videoInfo.isPraised());
                    interactiveViewHolder.updateInteractiveView(videoInfo);
                }
            } else if (R.id.comment_layout == v.getId()) {
                showCommentLayout();
                AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_commentclick", "produceId", videoInfo.getProductId());

            } else if (R.id.more_layout == v.getId()) {//更多
                showDetailsMoreDialog();
                AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_moreclick");
            } else if (R.id.video_details_text_material == v.getId()) {//素材点击
                // A missing Material tag shows an error toast instead of opening the material
                // page.
                Material material = (Material) v.getTag();
                if (material != null) {
                    MaterialDetailsActivity.launch(getActivity(), material.getId());
                    AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_materialnameclick", "metarialId", String.valueOf(material.getId()));
                } else {
                    ToastUtil.showError(R.string.material_get_details_failed);
                }

            } else if (R.id.video_details_text_series == v.getId()) {
                Series series = (Series) v.getTag();
                if (series != null) {
                    SeriesDetailsActivity.launch(getActivity(), series.getId());
                    AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_albumclick", "repositoryId", String.valueOf(series.getId()), "metarialId", String.valueOf(videoInfo.getMaterialId()));
                }

            } else if (R.id.share_layout == v.getId()) {//分享

                // The share dialog opens only when the video has at least one author, since its
                // title uses the first author's name; the analytics event is sent either way.
                if (videoInfo.authorList != null && !videoInfo.authorList.isEmpty())
                    ShareDialog.show(mContext, videoInfo.desc, "分享自 " + videoInfo.authorList.get(0).name + " 的玩剧作品", videoInfo.cover, videoInfo.shareLink, new ShareCallBack());
                AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_shareclick", "produceId", videoInfo.getProductId());
            }
        }
    };

    /**
     * Reports each share outcome with a toast; onShare does nothing.
     */
    protected class ShareCallBack extends ShareCallback {
        @Override
        public void onShare(THIRD_TYPE third_type) {
        }

        @Override
        public void onSuccess(THIRD_TYPE third_type) {
            ToastUtil.showToast("分享成功");
        }

        @Override
        public void onError(THIRD_TYPE third_type) {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showError("取消分享");
        }
    }

    /**
     * Dispatches clicks from comment rows. A null view is treated as a request to open the editor
     * for a new top-level comment. Otherwise the view's tag is cast to the row's CommentInfo
     * before the branch is chosen.
     */
    private View.OnClickListener commentsClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                showCommentLayout();
            } else {
                CommentInfo comment = (CommentInfo) v.getTag();
                if (R.id.user_avatar == v.getId()) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    } else {
                        UCenterHomePageActivity.launch(getActivity(), comment.uid);
                    }
                } else if (R.id.left_layout == v.getId()) {
                    // Opening the menu from left_layout marks the comment as top-level for a later
                    // delete; opening it from reply_text, below, marks it as a reply.
                    isDeleteReplyComment = false;
                    showCommentsMoreDialog(comment);
                } else if (R.id.reply_text == v.getId()) {
                    isDeleteReplyComment = true;
                    showCommentsMoreDialog(comment);
                } else if (R.id.reply_item_more == v.getId()) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    }
                    ((VideoDetailsActivity) getActivity()).showCommentReplyFragment(comment, false);
                } else if (R.id.like_text == v.getId()) {
                    if (!LoginManager.getInstance().isLogin()) {
                        ToastUtil.showWarning("点赞需要登录哦");
                        LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
                    } else if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                    } else if (!comment.isPraised()) {
                        commentsPresenter.likeComment(videoInfo.getProductId(), (int) comment.getId());
                        mRecyclerViewAdapter.notifyCommentsPraiseStatusChange(comment.getId(), !comment.isPraised());
                    }
                } else if (R.id.reply_empty_layout == v.getId()) {
                    // The empty-replies area starts a reply to the fragment's own parent comment.
                    targetComment = commentInfo;
                    showCommentReply();
                }
            }
        }
    };


    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Creates the fragment with a video and an optional comment. The show-comment key is not
     * written, so isShowComment stays false.
     */
    public static VideoDetailsFragment createInstance(VideoInfo videoInfo, CommentInfo commentInfo) {
        VideoDetailsFragment seriesFragment = new VideoDetailsFragment();
        seriesFragment.setArguments(videoInfo, commentInfo);
        return seriesFragment;
    }

    /**
     * Like the two-argument factory, but also stores whether the editor should open once after the
     * first page loads.
     */
    public static VideoDetailsFragment createInstance(VideoInfo videoInfo, CommentInfo commentInfo, boolean showComment) {
        VideoDetailsFragment seriesFragment = new VideoDetailsFragment();
        seriesFragment.setArguments(videoInfo, commentInfo, showComment);
        return seriesFragment;
    }

    /**
     * Creates the fragment with a comment id instead of a comment. After the first page loads, the
     * comment with this id, if it is among the loaded items, is opened in the reply page. The
     * show-comment flag is stored as false.
     */
    public static VideoDetailsFragment createInstance(VideoInfo videoInfo, long commentInfoId) {
        VideoDetailsFragment seriesFragment = new VideoDetailsFragment();
        Bundle argments = new Bundle();
        if (videoInfo != null) {
            argments.putSerializable(EXTRA_PARAMS_VIDEO, videoInfo);
        }
        argments.putLong(EXTRA_PARAMS_COMMENT_ID, commentInfoId);
        argments.putBoolean(EXTRA_PARAMS_SHOW_COMMENT, false);
        seriesFragment.setArguments(argments);
        return seriesFragment;
    }

    /**
     * Reads the margin and builds the interactive holder before parsing the arguments. A parse
     * failure is only printed, leaving the fields at their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player_detail_interactive_margin = getResources().getDimensionPixelSize(R.dimen.player_detail_interactive_margin);
        interactiveViewHolder = new InteractiveViewHolder(getActivity(), videoDetailsClickListner);
        try {
            parseArguments(getArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null values are left out of the bundle, so parseArguments leaves the matching fields
     * unchanged.
     */
    public void setArguments(VideoInfo videoInfo, CommentInfo commentInfo) {
        Bundle argments = new Bundle();
        if (videoInfo != null) {
            argments.putSerializable(EXTRA_PARAMS_VIDEO, videoInfo);
        }
        if (commentInfo != null) {
            argments.putSerializable(EXTRA_PARAMS_COMMENT, commentInfo);
        }
        setArguments(argments);
    }

    /**
     * Same as the two-argument overload, and always writes the show-comment flag.
     */
    public void setArguments(VideoInfo videoInfo, CommentInfo commentInfo, boolean showComment) {
        Bundle argments = new Bundle();
        if (videoInfo != null) {
            argments.putSerializable(EXTRA_PARAMS_VIDEO, videoInfo);
        }
        if (commentInfo != null) {
            argments.putSerializable(EXTRA_PARAMS_COMMENT, commentInfo);
        }
        argments.putBoolean(EXTRA_PARAMS_SHOW_COMMENT, showComment);
        setArguments(argments);
    }

    /**
     * Copies only the keys that are present. It is called again in onActivityCreated with the
     * saved state, which may be null or lack these keys; in that case the values from the
     * arguments stay in place.
     */
    private void parseArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_PARAMS_VIDEO)) {
                videoInfo = (VideoInfo) arguments.getSerializable(EXTRA_PARAMS_VIDEO);
            }
            if (arguments.containsKey(EXTRA_PARAMS_COMMENT)) {
                commentInfo = (CommentInfo) arguments.getSerializable(EXTRA_PARAMS_COMMENT);
            }
            if (arguments.containsKey(EXTRA_PARAMS_SHOW_COMMENT)) {
                isShowComment = arguments.getBoolean(EXTRA_PARAMS_SHOW_COMMENT);
            }
            if (arguments.containsKey(EXTRA_PARAMS_COMMENT_ID)) {
                commentInfoId = arguments.getLong(EXTRA_PARAMS_COMMENT_ID);
            }
        }
    }

    /**
     * Writes the reply total into the comments_text_total format. It does nothing when the header
     * was not inflated, which is the case outside reply mode.
     */
    private void setReplyComment(int commentSize) {
        if (comment_header_total != null) {
            comment_header_total.setText(String.format(getResources().getString(R.string.comments_text_total), commentSize));
            comment_header_total.requestLayout();
        }
    }

    /**
     * Inflates one layout for both modes and shows either the reply header with the fake editor or
     * the interactive bar. It then configures the list and picks the adapter variant for the mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_details_page, container, false);
        comments_fake_deit_layout = rootView.findViewById(R.id.comments_fake_deit_layout);
        // Reply mode shows the fake editor and the reply header, and it needs commentInfo for the
        // reply total.
        if (isCommentReplyModel) {
            comments_fake_deit_layout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.comment_details_header).setVisibility(View.VISIBLE);
            comment_header_total = (TextView) rootView.findViewById(R.id.comment_header_total);
            comment_header_btn_close = rootView.findViewById(R.id.comment_header_btn_close);
            comment_header_btn_close.setOnClickListener(this);
            setReplyComment(commentInfo.reply_total);
        } else {
            comments_fake_deit_layout.setVisibility(View.GONE);
            // Normal mode puts the interactive view into its container and sets the tag to false,
            // which the scroll listener's collapse and expand checks depend on.
            interactive_view_container = (ViewGroup) rootView.findViewById(R.id.interactive_view_container);
            interactive_view_container.addView(interactiveViewHolder.getInteractiveView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            interactive_view_container.setTag(false);
            interactiveViewHolder.updateInteractiveView(videoInfo);
        }

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.comments_recyclerView);
        comments_edit_layout = (TextEditLayout) rootView.findViewById(R.id.comments_edit_layout);

        // The editor accepts at most 300 characters.
        comments_edit_layout.setMaxLength(300);

        comments_edit_layout.setHintText("写评论");
        comments_edit_layout.setConfirmListener(this);

        // Reply state is reset here; the commentInfo check further down may set it again.
        isReplyComment = false;

        rootView.findViewById(R.id.fake_edit_text_content).setOnClickListener(this);
        comments_fake_deit_layout.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        // Load-more starts disabled in reply mode, while pull-to-refresh is on in both modes.
        recyclerView.setLoadingMoreEnabled(!isCommentReplyModel);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshHeader(new ArrowRefreshHeader(getContext()));

        // Turning off change animations keeps rows that receive item-change notifications, such as
        // like toggles, from cross-fading.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        recyclerView.setLoadingListener(loadingListener);

        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        recyclerView.addOnScrollListener(onScrollListener);

        // In reply mode the editor starts hidden, and the list starts with the parent comment only
        // when online. This adapter variant gets no VideoInfo.
        if (isCommentReplyModel) {
            comments_edit_layout.hide();
            List<CommentInfo> commentInfoList = new ArrayList<>();
            if (NetUtil.hasInternet(getContext())) {
                commentInfoList.add(commentInfo);
            }
            mRecyclerViewAdapter = new PlayerDetailCommentAdapter(getContext(), commentInfoList, isCommentReplyModel);
        } else {
            mRecyclerViewAdapter = new PlayerDetailCommentAdapter(getContext(), new ArrayList<CommentInfo>(), videoInfo, isCommentReplyModel);
        }

        // A comment in the arguments makes the editor start as a reply to it, with its username in
        // the hint, in either mode.
        if (commentInfo != null) {
            targetComment = commentInfo;
            isReplyComment = true;
            comments_edit_layout.setHintText("回复:" + commentInfo.username);
        }
        mRecyclerViewAdapter.setPermissionRequester(this);

        mRecyclerViewAdapter.setDetailsClickListner(videoDetailsClickListner);
        mRecyclerViewAdapter.setCommentsClickListener(commentsClickListner);
        mRecyclerViewAdapter.setOnClickListener(onRefreshClickListener);

        recyclerView.setAdapter(mRecyclerViewAdapter);

        // Copies the series id, the video type and the series title into the material;
        // onLoadFinish repeats this for reloaded details.
        if (videoInfo.series != null && videoInfo.material != null) {
            videoInfo.material.rid = String.valueOf(videoInfo.series.getId());
            videoInfo.material.type = videoInfo.type;
            videoInfo.material.seriesTitle = videoInfo.series.getTitle();
        }
        return rootView;
    }

    /**
     * The presenters are created here, after the view exists, so their callbacks can reach the
     * list. The first refreshView is posted on the main thread with a 300 ms delay.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parseArguments(savedInstanceState);
        uiHandler = new Handler();
        commentsPresenter = new CommentsPresenter(this);
        detailsPresenter = new VideoDetailsPresenter(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 300);
    }


    /**
     * Starts a page refresh unless the activity is gone or a refresh is already running, so the
     * delayed calls and refresh clicks do not overlap.
     */
    @Override
    public void refreshView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // When offline it only warns and then continues.
        if (!NetUtil.hasInternet(YoukuApplication.getInstance())) {
            ToastUtil.showWarning(R.string.no_network_tips);
        }
        if (!recyclerView.isLoadingRefresh()) {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            recyclerView.setRefreshing(true);
            // Video details are reloaded only outside reply mode; comment pages come through the
            // loading listener.
            if (!isCommentReplyModel) {
                detailsPresenter.loadData(videoInfo.getProductId());
            }
        }

    }

    /**
     * The download observer is added before super.onResume and removed after super.onPause, so it
     * is active only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        DownloadManager.getInstance(getActivity()).addObserver(downloadWatcher);
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadManager.getInstance(getActivity()).removeObserver(downloadWatcher);
    }

    /**
     * A successful login started for a follow retries the follow, and a successful login started
     * for any other action refreshes the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_FOLLOW == requestCode) {
            if (Activity.RESULT_OK == resultCode)
                addFollow();
        } else if (REQUEST_CODE_COMMENT == requestCode) {
            if (Activity.RESULT_OK == resultCode)
                refreshView();
        }

        // Every result, whatever its request code, is also forwarded to ShareDialog.
        ShareDialog.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Keeps the listener and requests external-storage write permission with the caller's request
     * code; onRequestPermissionsResult then passes the outcome to that listener.
     */
    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode, PermissionListener listener) {
        this.permissionListener = listener;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Passes every permission result to the last stored listener, if there is one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionListener != null) {
            permissionListener.onPermissionsRequestResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Opens the editor for a new top-level comment after a login check, clearing targetComment and
     * isReplyComment.
     */
    private void showCommentLayout() {
        if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showWarning("评论需要登录哦");
            LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
        } else {
            targetComment = null;
            isReplyComment = false;
            comments_edit_layout.setHintText("写评论");
            comments_edit_layout.show();
            // Text copied earlier from a comment is prefilled once and then discarded.
            if (!StringUtil.isNull(copyContent)) {
                comments_edit_layout.setText(copyContent);
                copyContent = null;
            } else {
                isReplyComment = false;
                comments_edit_layout.setHintText("写评论");
            }
        }
    }

    /**
     * Follows or unfollows the first listed author. A login started here uses REQUEST_CODE_FOLLOW,
     * so onActivityResult calls this method again after a successful login.
     */
    private void addFollow() {
        if (!LoginManager.getInstance().isLogin()) {
            LoginRegisterActivity.launch(this, REQUEST_CODE_FOLLOW);
        } else if (!NetUtil.hasInternet(getContext())) {
            ToastUtil.showWarning(R.string.no_network_tips);
        } else if (detailsPresenter != null && !StringUtil.isNull(videoInfo.authorList)) {
            // Only the first author is followed; nothing happens when the author list is empty or
            // the presenter does not exist yet.
            Author author = videoInfo.authorList.get(0);
            UserInfo me = LoginManager.getInstance().getUserInfo();
            // Following oneself is rejected by comparing the logged-in uid with the author's id.
            if (me != null && me.uid.equals(author.getId())) {
                ToastUtil.showWarning(R.string.attention_myself_tips);
            } else {
                // A followStatus of 0 sends a follow (second argument true), and any other value
                // sends an unfollow.
                if (author.followStatus == 0) {
                    AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_followbuttonclick");
                } else {
                    AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_unfollowbuttonclick");
                }
                detailsPresenter.addFollow(author.getId() + "", author.followStatus == 0);
            }
        }
    }

    /**
     * Shows the cached menu if there is one; otherwise it builds a new menu from the current
     * favorite state and ownership.
     */
    private void showDetailsMoreDialog() {

        if (detailsMoredialog != null) {
            detailsMoredialog.show();
        } else {
            // The collect label is chosen from the favorite state when the menu is built; since
            // the menu is dropped after each use, the next build picks up any change.
            if (videoInfo.isFavorite()) {
                details_more_collect = getResources().getString(R.string.details_more_collected);
            } else {
                details_more_collect = getResources().getString(R.string.details_more_collect);
            }
            String details_more_ucenter = getResources().getString(R.string.details_more_ucenter);
            String details_more_report = getResources().getString(R.string.details_more_report);
            String details_more_delete = getResources().getString(R.string.details_more_delete);
            String details_more_cancel = getResources().getString(R.string.details_more_cancel); //取消按钮

            String[] moreArrays;

            // The video's owner gets collect, delete and cancel; everyone else gets collect,
            // profile, report and cancel.
            if (videoInfo.getAuthor() != null && StringUtil.equals(LoginManager.getInstance().getUserId(), videoInfo.getAuthor().getId() + "")) {
                moreArrays = new String[]{details_more_collect, details_more_delete, details_more_cancel};
            } else {
                moreArrays = new String[]{details_more_collect, details_more_ucenter, details_more_report, details_more_cancel};

            }

            // Items are matched by their displayed text, not by position, because the two lists
            // differ in order and length.
            detailsMoredialog = DialogFacotry.createBottomDialog(getActivity(), R.layout.video_details_more_item, R.id.dialog_item, moreArrays, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's first child is cast to TextView and its text is compared with the
                    // labels; the cancel label matches none of them, so it only dismisses.
                    String viewText = ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
                    if (StringUtil.equals(details_more_collect, viewText)) {
                        // The early return for login skips the dismissal below, so the dialog
                        // stays cached.
                        if (!LoginManager.getInstance().isLogin()) {
                            ToastUtil.showWarning("收藏需要登录哦");
                            LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
                            return;
                        } else {
                            if (videoInfo.isFavorite()) {
                                AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_unfavoriteclick", "metarialId", String.valueOf(videoInfo.getMaterialId()));
                            } else {
                                AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_favoriteclick", "metarialId", String.valueOf(videoInfo.getMaterialId()));
                            }
                            // The request and the adapter get the inverted favorite state before
                            // any result arrives; onFavoriteResult sets the adapter to the outcome
                            // afterwards.
                            detailsPresenter.favoriteVideo(!videoInfo.isFavorite(), videoInfo.getId() + "");
                            mRecyclerViewAdapter.updateVideoFavoriteStatusChange(!videoInfo.isFavorite());
                        }
                    } else if (StringUtil.equals(details_more_ucenter, viewText)) {
                        if (!StringUtil.isNull(videoInfo.authorList)) {
                            Author author = videoInfo.authorList.get(0);
                            UCenterHomePageActivity.launch(getActivity(), author.getId() + "");
                            AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_inpersonalpage");
                        }
                    } else if (StringUtil.equals(details_more_report, viewText)) {
                        if (!LoginManager.getInstance().isLogin()) {
                            ToastUtil.showWarning("此操作需要登录哦");
                            LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
                            AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_reportclick", "metarialId", String.valueOf(videoInfo.getMaterialId()));
                            return;
                        } else {
                            ReportActivity.launch(getActivity(), 2, new String[]{"product_id=" + videoInfo.getProductId()});
                        }

                    } else if (StringUtil.equals(details_more_delete, viewText)) {
                        deleteVideoConfirm(videoInfo);
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_deleteworkclick", "metarialId", String.valueOf(videoInfo.getMaterialId()));
                    }
                    // A handled item drops the dialog so the next open rebuilds it with fresh
                    // labels.
                    detailsMoredialog.dismiss();
                    detailsMoredialog = null;
                }
            });

            // Cancelling also drops the dialog for the same reason.
            detailsMoredialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    detailsMoredialog.dismiss();
                    detailsMoredialog = null;
                }
            });
            detailsMoredialog.setCanceledOnTouchOutside(true);
            detailsMoredialog.show();
        }
    }

    /**
     * The progress bar shown on confirm stays up until onDeleteFinish dismisses it.
     */
    private void deleteVideoConfirm(final VideoInfo videoInfo) {
        DialogManager.createDialog(getActivity(), new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int clickId) {
                // 2 is the confirm button
                if (clickId == 2) {
                    ProgressBarManager.getInstance().show(getActivity(), "删除中...");
                    detailsPresenter.delete(videoInfo);
                }
                return true;
            }
        }, "确定删除视频吗？", null, "取消", "确定").show();
    }

    /**
     * Builds a new menu on every call, since the options depend on who wrote the comment: the
     * author gets delete, others get report. It stores the comment in targetComment, which the
     * item handlers, the delete confirmation and the later results read.
     */
    private void showCommentsMoreDialog(final CommentInfo comment) {
        targetComment = comment;
        String comments_more_reply = getResources().getString(R.string.comments_more_reply);
        String comments_more_ucenter = getResources().getString(R.string.comments_more_ucenter);
        String comments_more_copy = getResources().getString(R.string.comments_more_copy);
        String comments_more_delete = getResources().getString(R.string.comments_more_delete);
        String comments_more_report = getResources().getString(R.string.comments_more_report);
        String comments_more_cancel = getResources().getString(R.string.comments_more_cancel);

        String[] moreArrays;

        if (StringUtil.equals(LoginManager.getInstance().getUserId(), comment.uid)) {
            moreArrays = new String[]{comments_more_reply, comments_more_ucenter, comments_more_copy, comments_more_delete, comments_more_cancel};
        } else {
            moreArrays = new String[]{comments_more_reply, comments_more_ucenter, comments_more_copy, comments_more_report, comments_more_cancel};
        }

        commentsMoreDialog = DialogFacotry.createBottomDialog(getActivity(), R.layout.video_details_more_item, R.id.dialog_item, moreArrays, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String viewText = ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
                if (StringUtil.equals(comments_more_reply, viewText)) {
                    showCommentReply();
                } else if (StringUtil.equals(comments_more_ucenter, viewText)) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                        // When offline, these early returns skip the dismissal at the end, so the
                        // menu stays open.
                        return;
                    } else {
                        UCenterHomePageActivity.launch(getActivity(), "" + targetComment.uid);
                    }
                } else if (StringUtil.equals(comments_more_copy, viewText)) {
                    // Copy both puts the text on the clipboard and keeps it for the next opening
                    // of the editor.
                    copyContent = targetComment.content;
                    copy(copyContent);
                } else if (StringUtil.equals(comments_more_delete, viewText)) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                        return;
                    } else {
                        deleteCommentConfirm(targetComment.getId());
                        AnalyticsManager.getInstance().sendBtnClick("play_page", "playpage_deletecommentclick", "metarialId", String.valueOf(videoInfo.getMaterialId()));
                    }
                } else if (StringUtil.equals(comments_more_report, viewText)) {
                    if (!NetUtil.hasInternet(getContext())) {
                        ToastUtil.showWarning(R.string.no_network_tips);
                        return;
                    } else if (!LoginManager.getInstance().isLogin()) {
                        ToastUtil.showWarning("此操作需要登录哦");
                        LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
                        return;
                    } else {
                        ReportActivity.launch(getActivity(), 0, new String[]{"product_id=" + videoInfo.getProductId(), "comment_id=" + targetComment.getId()});
                    }
                }
                // Every handled option except the early returns ends by dismissing the menu;
                // unlike the details menu, it is not cached.
                commentsMoreDialog.dismiss();
            }
        });

        commentsMoreDialog.setCanceledOnTouchOutside(true);
        commentsMoreDialog.show();
    }

    /**
     * Opens the editor as a reply to targetComment, which callers must set beforehand because its
     * username fills the hint. The network is checked before login.
     */
    public void showCommentReply() {
        if (!NetUtil.hasInternet(getContext())) {
            ToastUtil.showWarning(R.string.no_network_tips);
        } else if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showWarning("回复需要登录哦");
            LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
        } else {
            // Copied text is prefilled once here too, then discarded.
            comments_edit_layout.show();
            if (!StringUtil.isNull(copyContent)) {
                comments_edit_layout.setText(copyContent);
                copyContent = null;
            }
            isReplyComment = true;
            comments_edit_layout.setHintText("回复:" + targetComment.username);
        }
    }

    /**
     * Places the text on the system clipboard as a plain-text clip labeled "text", then shows a
     * confirmation toast.
     */
    public void copy(String content) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData myClip;
        String text = content;
        myClip = ClipData.newPlainText("text", text);
        myClipboard.setPrimaryClip(myClip);

        ToastUtil.showToast(R.string.h5_more_copy_link_tips);
    }

    /**
     * The progress bar shown on confirm stays up until deleteCommentResult dismisses it.
     */
    private void deleteCommentConfirm(final long commentId) {
        DialogManager.createDialog(getActivity(), new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int i) {
                // 2 is the confirm button
                if (i == 2) {
                    ProgressBarManager.getInstance().show(getActivity(), "删除中...");
                    commentsPresenter.deleteComment(videoInfo.getProductId(), commentId);
                }
                return true;
            }
        }, "确定删除吗？", null, "取消", "确定").show();
    }

    /**
     * The reply header's close button removes the reply page, and the fake editor or its text
     * starts a reply to the parent comment.
     */
    @Override
    public void onClick(View v) {
        if (R.id.comment_header_btn_close == v.getId()) {
            closeReplayFragment();
        } else if (R.id.comments_fake_deit_layout == v.getId() || R.id.fake_edit_text_content == v.getId()) {
            targetComment = commentInfo;
            showCommentReply();
        }
    }

    /**
     * Works only when the host is a VideoDetailsActivity.
     */
    private void closeReplayFragment() {
        ((VideoDetailsActivity) getActivity()).removeCommentReplyFragment();
    }

    /**
     * The series is read from the row's tag stored under the R.integer.category_key_data key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Series series = (Series) view.getTag(R.integer.category_key_data);
        SeriesDetailsActivity.launch(getActivity(), series);
    }

    @Override
    public void showLoading() {

    }

    /**
     * Merges a page of comments into the adapter. A non-empty page is appended during load-more or
     * replaces the data on refresh. An empty refresh shows the empty layout and turns load-more
     * off, and an empty load-more with items present shows the end state. The throwable is not
     * read.
     */
    @Override
    public void onLoadComplete(List<CommentInfo> commentInfos, Throwable throwable) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (commentInfos != null && commentInfos.size() > 0) {

            // Only a refresh in normal mode, while online, copies the total from the presenter
            // into the video's comment count.
            if (recyclerView.isLoadingRefresh()
                    && !isCommentReplyModel
                    && NetUtil.hasInternet(getContext())) {
                upDateCommentCount();
            }

            if (recyclerView.isLoadingMore()) {
                if (isCommentReplyModel) {
                    // In reply mode the adapter holds a single item, the parent comment, so
                    // further replies are attached to it and only row 0 is redrawn.
                    CommentInfo parent = (CommentInfo) mRecyclerViewAdapter.getData().get(0);
                    parent.addChildComments(commentInfos);
                    mRecyclerViewAdapter.notifyCommentsDataChange(0);
                } else {
                    mRecyclerViewAdapter.notifyDataSetInserted(commentInfos);
                }
            } else if (!StringUtil.equals(commentInfos, mRecyclerViewAdapter.getData())) {

                if (isCommentReplyModel) {
                    // Reply mode resets the adapter to a single item: the parent comment carrying
                    // the new replies.
                    List<CommentInfo> items = new ArrayList<>();
                    items.add(commentInfo);
                    commentInfo.setReplyList(commentInfos);
                    mRecyclerViewAdapter.setDatas(items);
                    mRecyclerViewAdapter.notifyCommentsDataChange(0);
                } else {
                    mRecyclerViewAdapter.setDatas(commentInfos);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    // A new first page turns load-more back on, which an earlier empty refresh may
                    // have turned off.
                    recyclerView.setCanLoadMore(true);
                }
            }

            // In reply mode the footer shows the no-more state after every non-empty page.
            if (isCommentReplyModel) {
                recyclerView.showNoMoreState();
            }

        } else if (recyclerView.isLoadingRefresh()) {

            // An empty refresh turns load-more off and shows the empty layout in place of
            // comments.
            recyclerView.setLoadingMoreEnabled(false);

            mRecyclerViewAdapter.setShowEmptyLayout(true);
            mRecyclerViewAdapter.notifyDataSetChanged();

            if (!isCommentReplyModel
                    && NetUtil.hasInternet(getContext())) {
                upDateCommentCount();
            }

        } else if (mRecyclerViewAdapter != null && !StringUtil.isNull(mRecyclerViewAdapter.getData())) {
            recyclerView.showNoMoreState();
        }

        // The shared completion steps run after every result, whether the page was empty or not.
        onLoadComplete();

        if (isCommentReplyModel && !StringUtil.equals(commentInfos, mRecyclerViewAdapter.getData())) {
            recyclerView.setNoMore(true);
        }

    }

    /**
     * Copies the total from the presenter's page info into videoInfo.comments and redraws both the
     * bar and the adapter; for example, a total of 57 becomes the count shown on the bar.
     */
    private void upDateCommentCount() {
        int comments = commentsPresenter.getPageInfo().total;
        videoInfo.comments = comments;
        interactiveViewHolder.updateInteractiveView(videoInfo);
        mRecyclerViewAdapter.notifyInteractiveStatus(videoInfo);
    }

    /**
     * Ends the loading state of the page and of the list. It then opens the editor once if the
     * arguments asked for it, and opens the requested comment's reply page once.
     */
    private void onLoadComplete() {
        toggleLoadingLayout(false);
        recyclerView.onLoadComplete();
        // With a comment argument the editor opens through showAndHideKeyBoard, otherwise through
        // show.
        if (isShowComment && NetUtil.hasInternet()) {
            isShowComment = false;
            if (commentInfo != null)
                comments_edit_layout.showAndHideKeyBoard();
            else
                comments_edit_layout.show();
        }

        // Only items already in the adapter are searched. If commentInfoId is 1001 and that
        // comment is not among them, nothing opens, and later pages do not try again because the
        // id is reset below.
        if (commentInfoId > 0) {
            if (mRecyclerViewAdapter.getData() != null && !mRecyclerViewAdapter.getData().isEmpty()) {
                // The loop variable shadows the commentInfo field; the field itself does not
                // change.
                for (CommentInfo commentInfo : mRecyclerViewAdapter.getData()) {
                    if (commentInfoId == commentInfo.getId()) {
                        ((VideoDetailsActivity) getActivity()).showCommentReplyFragment(commentInfo, false);
                        break;
                    }
                }
            }
            commentInfoId = -1;//只打开显示一次，跳转就不再显示
        }
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Ignores its parameters and schedules a refreshView after 100 ms.
     */
    @Override
    public void queryByPrams(Object... params) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 100);
    }

    @Override
    public void setPresenter(BasePresenter argPresenter) {

    }

    /**
     * Replaces videoInfo with the loaded details. The previous object's video URL is copied onto
     * the new one, then the material and series are linked again as in onCreateView.
     */
    @Override
    public void onLoadFinish(VideoInfo vInfo) {
        if (videoInfo != null && vInfo != null) {
            vInfo.setVideoUrl(videoInfo.getVideoUrl());
        }
        videoInfo = vInfo;

        if (videoInfo.series != null && videoInfo.material != null) {
            videoInfo.material.rid = String.valueOf(videoInfo.series.getId());
            videoInfo.material.type = videoInfo.type;
            videoInfo.material.seriesTitle = videoInfo.series.getTitle();
        }
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.notifyDetailStatus(vInfo);
        }
        // Outside reply mode the interactive bar is redrawn from the new details as well.
        if (!isCommentReplyModel) {
            interactiveViewHolder.updateInteractiveView(videoInfo);
        }
    }

    @Override
    public void onLoadFailed(Throwable throwable) {

    }

    @Override
    public void onUpdateFinish(Boolean aBoolean) {

    }

    /**
     * The progress bar is dismissed whatever the outcome. On success the video's status is updated
     * and the video is recorded in the application's deleteVideoMap under its product id. The
     * activity then gets RESULT_OK and goes back, if it is still alive.
     */
    @Override
    public void onDeleteFinish(Boolean aBoolean) {
        ProgressBarManager.getInstance().dismiss();
        if (aBoolean) {
            videoInfo.product_status = 4;
            YoukuApplication.getInstance().deleteVideoMap.put(videoInfo.getProductId(), videoInfo);
            ToastUtil.showToast(R.string.details_delete_success);
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        } else {
            ToastUtil.showError(R.string.details_delete_failed);
        }
    }

    @Override
    public void onSaveFinish(Boolean aBoolean) {

    }

    /**
     * Shows the outcome and, on success, passes the follow status returned by the presenter to the
     * adapter.
     */
    @Override
    public void onFollowResult(boolean isFollow, boolean isSuccess, int follow_status, String follow_id) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isSuccess) {
            ToastUtil.showToast(isFollow ? "关注成功" : "已取消关注");
            mRecyclerViewAdapter.notifyVideoFollowStatusChange(follow_status);
        } else {
            ToastUtil.showError(isFollow ? "抱歉，关注失败!" : "抱歉，取消关注失败!");
        }
    }

    /**
     * Picks one of four messages from the action and its outcome, then sets the adapter's praise
     * state to the resulting state.
     */
    @Override
    public void onParseResult(String produceId, boolean isPraise, boolean success) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int tips = 0;
        if (isPraise) {
            if (success)
                tips = R.string.subscribe_item_praise_success;
            else
                tips = R.string.subscribe_item_praise_failed;
        } else {
            if (success)
                tips = R.string.subscribe_item_unpraise_success;
            else
                tips = R.string.subscribe_item_unpraise_failed;
        }

        if (success) {
            ToastUtil.showToast(tips);
        } else {
            ToastUtil.showError(tips);
        }
        // A praise that succeeds gives true and one that fails gives false; an unpraise that
        // succeeds gives false and one that fails gives true.
        mRecyclerViewAdapter.updateVideoPraiseStatusChange(isPraise ? success : !success);
        interactiveViewHolder.updateInteractiveView(videoInfo);
    }

    /**
     * Same scheme as onParseResult for favorites: add that succeeds gives true and one that fails
     * gives false, remove that succeeds gives false and one that fails gives true.
     */
    @Override
    public void onFavoriteResult(String produceId, boolean addFavorite, boolean success) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int tips = 0;
        if (addFavorite) {
            if (success)
                tips = R.string.subscribe_item_add_favorite_success;
            else
                tips = R.string.subscribe_item_add_favorite_failed;
        } else {
            if (success)
                tips = R.string.subscribe_item_remove_favorite_success;
            else
                tips = R.string.subscribe_item_remove_favorite_failed;
        }

        if (success) {
            ToastUtil.showToast(tips);
        } else {
            ToastUtil.showError(tips);
        }
        mRecyclerViewAdapter.updateVideoFavoriteStatusChange(addFavorite ? success : !success);
        interactiveViewHolder.updateInteractiveView(videoInfo);
    }

    /**
     * Sends the editor text as a comment, or as a reply when targetComment is set; login is
     * required.
     */
    @Override
    public void onConfirm(String commetAffirm) {
        if (!LoginManager.getInstance().isLogin()) {
            ToastUtil.showWarning("评论需要登录哦");
            LoginRegisterActivity.launch(VideoDetailsFragment.this, REQUEST_CODE_COMMENT);
        } else if (System.currentTimeMillis() - PreferenceManager.getLastCommentTime() < 100) {
            comments_edit_layout.setText("");
            ToastUtil.showWarning("评论太快了，稍作休息一下吧");
        } else {
            ProgressBarManager.getInstance().show(getActivity(), "提交中...");
            commentsPresenter.addComment(videoInfo.getProductId() + "", commetAffirm, targetComment);
        }
    }

    /**
     * On success it inserts the new comment, stores the send time used by onConfirm, and clears
     * the copy text, the target and the editor. On failure it clears the editor and shows the
     * server's message, or a default one when the message is empty.
     */
    @Override
    public void addCommentResult(CommentInfo comment, String errmsg) {
        ProgressBarManager.getInstance().dismiss();
        if (comment != null) {
            ToastUtil.showToast("评论已发送");
            mRecyclerViewAdapter.setShowEmptyLayout(false);
            mRecyclerViewAdapter.notifyCommentsItemInsert(comment);
            PreferenceManager.setLastCommentTime(System.currentTimeMillis());
            copyContent = null;
            targetComment = null;
            comments_edit_layout.setText("");

            // A top-level comment raises the video's count by one; a reply redraws the header from
            // the parent's current reply_total.
            if (!isReplyComment) {
                videoInfo.comments++;
            } else {
                if (commentInfo != null) {

                    if (commentInfo.reply_total >= 0)
                        setReplyComment(commentInfo.reply_total);
                }
            }
            if (!isCommentReplyModel) {
                interactiveViewHolder.updateInteractiveView(videoInfo);
                mRecyclerViewAdapter.notifyInteractiveStatus(videoInfo);

                // Outside reply mode, load-more is off when the adapter holds exactly one item and
                // on otherwise.
                if (mRecyclerViewAdapter.getData().size() == 1) {
                    recyclerView.setCanLoadMore(false);
                } else {
                    recyclerView.setCanLoadMore(true);
                }
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            comments_edit_layout.setText("");
            ToastUtil.showError(TextUtils.isEmpty(errmsg) ? "抱歉，发送评论失败!" : errmsg);
        }

    }

    @Override
    public void reportCommentResult(long commentId, boolean isSuccess) {

    }

    /**
     * Removes the deleted comment from the adapter. A top-level deletion lowers the video's count
     * by one, while a reply deletion redraws the header from the parent's reply_total.
     */
    @Override
    public void deleteCommentResult(long commentId, boolean isSuccess) {
        ProgressBarManager.getInstance().dismiss();
        if (isSuccess) {
            ToastUtil.showToast("评论已删除");
            mRecyclerViewAdapter.notifyCommentsItemRemoved(commentId);
            if (!isDeleteReplyComment) {
                videoInfo.comments--;
            } else {
                if (commentInfo != null && commentInfo.reply_total >= 0) {
                    setReplyComment(commentInfo.reply_total >= 0 ? commentInfo.reply_total : 0);
                }
            }
            if (!isCommentReplyModel) {
                interactiveViewHolder.updateInteractiveView(videoInfo);
                mRecyclerViewAdapter.notifyInteractiveStatus(videoInfo);
            } else if (commentInfo != null && StringUtil.isNull(commentInfo.getReplyList())) {
                recyclerView.setLoadingMoreEnabled(false);
            }

            // When the deleted target's cid is 0 and a parent comment exists, the reply total is
            // set to zero, the empty layout is shown and the reply page closes.
            if (commentInfo != null && targetComment != null && targetComment.cid == 0) {
                commentInfo.reply_total = 0;
                setReplyComment(commentInfo.reply_total);
                mRecyclerViewAdapter.setShowEmptyLayout(true);
                closeReplayFragment();
            }

            mRecyclerViewAdapter.notifyDataSetChanged();
            // The target is cleared, so a later action must pick a comment again.
            targetComment = null;
        } else {
            ToastUtil.showError("抱歉，删除评论失败!");
        }
    }

    /**
     * A failed like sets the adapter's like state back to false; success only shows a toast.
     */
    @Override
    public void likeCommentResult(long commentId, boolean success) {
        if (!success) {
            ToastUtil.showWarning("抱歉，点赞失败!");
            mRecyclerViewAdapter.notifyCommentsPraiseStatusChange(commentId, success);
        } else {
            ToastUtil.showWarning("点赞成功");
        }
    }

    public IVideoDetailsPresenter getDetailsPresenter() {
        return detailsPresenter;
    }

    public boolean isCommentReplyModel() {
        return isCommentReplyModel;
    }

    /**
     * Has to be called before onCreateView, which reads this flag to choose the layout and
     * adapter; changing it later affects only the handlers that read it at run time.
     */
    public void setCommentReplyModel(boolean commentReplyModel) {
        isCommentReplyModel = commentReplyModel;
    }

    /**
     * Hides the editor on every screen change, whatever the argument is.
     */
    public void onScreenChanged(boolean isFullScreen) {
        if (comments_edit_layout != null) {
            comments_edit_layout.hide();
        }
    }

    /**
     * Looks up the failure layout in the inflated root, so it requires onCreateView to have run.
     */
    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }
}
