/*
 * Shows an optional video detail header followed by comment rows, or a single placeholder row when
 * there are no comments and showEmptyLayout is set. The placeholder is an empty notice or a
 * no-network notice, depending on connectivity. plusCount is 1 when a VideoInfo is given at
 * construction, and every conversion between data index and adapter position adds or subtracts it.
 * The header holder is kept in a soft reference, so praise, favorite, follow and download changes
 * can be pushed straight into it without rebinding. The insert and remove methods change dataList,
 * rerun checkStatus to move the hot and newest tags, then notify the RecyclerView. A reply is
 * located by searching each root comment's reply_content, and the root's row is then refreshed.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.holder.CommentsItemHolder;
import com.youku.app.wanju.adapter.holder.VideoDetailsHolder;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器
 */
public class PlayerDetailCommentAdapter extends ARecycleViewAdapter<CommentInfo> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int HEADER=1;
    private static final int ITEM=2;
    private static final int ITEM_EMPTY=3;
    private static final int ITEM_NO_NETWORK=4;
    private View.OnClickListener commentsClickListener;
    /**
     * Set whenever a header holder is created. The holder can be cleared at any time, so every use
     * checks get() for null.
     */
    private SoftReference<VideoDetailsHolder> headerHolder;
    /**
     * Keyed by data index, meaning the adapter position minus plusCount. It is filled in
     * onBindViewHolder, and a later bind at the same index replaces the entry.
     */
    private Map<Integer,SoftReference<CommentsItemHolder>> commentsHolderMap;
    private PermissionRequester permissionRequester;
    //头header数量
    private int plusCount=0;
    private boolean isCommentReplyModel;
    private VideoInfo videoDetail;
    private View.OnClickListener detailsClickListner;
    private View.OnClickListener onClickListener;
    /**
     * Only consulted while dataList is empty, where it adds one placeholder row.
     */
    private boolean showEmptyLayout=false;
    private DisplayImageOptions userAvatarOptions;

    public PlayerDetailCommentAdapter(Context ctx, List<CommentInfo> commentList, VideoInfo detail,boolean isCommentReplyModel){
        super(ctx,commentList);
        commentsHolderMap=new HashMap<>();
        this.videoDetail=detail;
        this.plusCount=videoDetail==null?0:1;
        this.isCommentReplyModel = isCommentReplyModel;
        userAvatarOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).
                        imageScaleType(ImageScaleType.EXACTLY).
                        showImageOnLoading(R.drawable.ucenter_noavatar). // loading时的默认图
                        showImageOnFail(R.drawable.ucenter_noavatar). // load失败时的默认图
                        build();
        // Tags are computed before the first bind, so the initial rows already show the hot and
        // newest markers.
        checkStatus(dataList);
    }

    /**
     * No detail is taken here, so videoDetail stays null and getItemViewType never returns HEADER
     * unless a later notify call sets it.
     */
    public PlayerDetailCommentAdapter(Context ctx, List<CommentInfo> commentList,boolean isCommentReplyModel){
        super(ctx,commentList);
        this.commentsHolderMap=new HashMap<>();
        this.isCommentReplyModel = isCommentReplyModel;
        userAvatarOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).
                        imageScaleType(ImageScaleType.EXACTLY).
                        showImageOnLoading(R.drawable.ucenter_noavatar). // loading时的默认图
                        showImageOnFail(R.drawable.ucenter_noavatar). // load失败时的默认图
                        build();
        checkStatus(dataList);
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.e("onCreateViewHolder: "+parent +" viewType: "+viewType);
        if (viewType==HEADER){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.player_detail_comment_header,parent, false);
            // The header holder receives the listener and permission requester current at
            // creation, so later setter calls do not reach a holder that already exists.
            VideoDetailsHolder videoDetailsHolder=new VideoDetailsHolder(itemView,detailsClickListner,permissionRequester);
            headerHolder=new SoftReference<>(videoDetailsHolder);
            return videoDetailsHolder;
        }else if(viewType==ITEM){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.player_detail_comment_item,parent, false);
            CommentsItemHolder holder= new CommentsItemHolder(itemView,commentsClickListener,isCommentReplyModel);
            return  holder;
        } else if(viewType==ITEM_EMPTY){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.page_load_comment_empty_layout,parent, false);
            EmptyViewHolder holder= new EmptyViewHolder(itemView);
            return  holder;
        }else if(viewType==ITEM_NO_NETWORK){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.page_load_fail_layout,parent, false);
            // The listener is captured at creation, so setOnClickListener has to be called before
            // this row is first created.
            NoNetWorkViewHolder holder= new NoNetWorkViewHolder(itemView,onClickListener);
            return  holder;
        }else{
            // An unknown type yields no holder.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.e("onBindViewHolder: "+holder+" position: "+position);
        if (holder instanceof VideoDetailsHolder){
               // Before the header is bound, the material's downloadEntry is refreshed from
               // DownloadManager by URL. A missing or cancelled entry clears it, so the header
               // does not show an old download state.
               if (videoDetail.material!=null&&!StringUtil.isNull(videoDetail.material.getDownloadUrl())) {
                   DownloadEntry downloadEntry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(videoDetail.material.getDownloadUrl());
                   if (downloadEntry != null && downloadEntry.status !=  DownloadEntry.DownloadStatus.cancel) {
                       videoDetail.material.downloadEntry = downloadEntry;
                   }else{
                       videoDetail.material.downloadEntry = null;
                   }
               }
            ((VideoDetailsHolder) holder).bindViewHolder(videoDetail,position);
        } else if(holder instanceof CommentsItemHolder){
            // Converts an adapter position to a data index. For example, with a header (plusCount
            // 1), position 3 maps to dataList index 2.
            int pos=position-plusCount;
            commentsHolderMap.put(pos,new SoftReference<>((CommentsItemHolder) holder));
            // The range check skips binding when the position runs past the data, leaving the
            // holder's old content in place.
            if (!StringUtil.isNull(dataList)&& pos<dataList.size()){
                CommentInfo commentInfo=dataList.get(pos);
                // Dividers are turned off on comment rows whenever a header is shown.
                if (videoDetail!=null){
                    ((CommentsItemHolder) holder).setShowDivider(false);
                }
                ((CommentsItemHolder) holder).bindViewHolder(commentInfo,pos);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, with a header, no comments and showEmptyLayout set, the count is 2 (header
        // plus placeholder); with 5 comments it is 6.
        return StringUtil.isNull(dataList)?plusCount+getEmptyCount():dataList.size()+plusCount;
    }

    private int getEmptyCount() {
        return showEmptyLayout?1:0;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when a detail exists. With no comments and showEmptyLayout set,
        // connectivity is checked at the time of the call, giving the no-network row or the empty
        // row. Every other position is a comment.
        return position==0&&videoDetail!=null?HEADER: StringUtil.isNull(dataList)&& showEmptyLayout?!NetUtil.hasInternet(mContext)?ITEM_NO_NETWORK:ITEM_EMPTY:ITEM;
    }

    public void notifyCommentsItemInsert(CommentInfo commentInfo){
       // This is the index of the first non-hot comment, so a new root comment is placed at the
       // head of the newest section.
       int firstNewPos= getNewstPosition();
        // A cid of 0 marks a root comment; any other value is the id of the comment being replied
        // to.
        if (commentInfo.cid==0){
            // The first comment takes the place of the empty row, so the count may stay the same:
            // the list is redrawn instead of told of an insert.
            boolean wasEmpty=dataList.isEmpty();
            dataList.add(firstNewPos,commentInfo);
            checkStatus(dataList);
            if (wasEmpty){
                notifyDataSetChanged();
            }else{
                notifyItemInserted(plusCount+firstNewPos);
            }
            return;
        }
        //非0，则为回复评论
        firstNewPos=getPositionByCid(commentInfo.cid);
        // The reply is added at position 0, ahead of the root's existing replies.
        dataList.get(firstNewPos).addChildComment(commentInfo,0);
        notifyCommentsDataChange(firstNewPos);
    }

    public void notifyCommentsItemRemoved(long commentId){
        // The id is first looked up among root comments; only when no root matches is it treated
        // as a reply.
        CommentInfo commentInfo=getCommentInfoById(commentId);
        if (commentInfo!=null){
            int index=dataList.indexOf(commentInfo);
            dataList.remove(index);
            checkStatus(dataList);
            // The data index is shifted by plusCount to get the adapter position of the removed
            // row.
            notifyItemRemoved(plusCount+index);
            return;
        }
        //否则，commentId为回复ID
        int firstNewPos=getPositionByCid(commentId);
        CommentInfo firstComment=dataList.get(firstNewPos);
        firstComment.removeReply(commentId);
        notifyCommentsDataChange(firstNewPos);
    }

    /**
     * For example, [hot, hot, new] gives 2. An empty list, or one made only of hot comments, gives
     * 0.
     */
    private int getNewstPosition() {
        if (dataList.size()>0){
            for (int i=0;i<dataList.size();i++){
              CommentInfo  info= dataList.get(i);
                if (!info.isHotComments()){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Searches each root and one level of its replies, and returns the root's index in both cases.
     * It returns 0 when nothing matches, which is the same result as a match at index 0.
     */
    private int getPositionByCid(long commentId) {
        if (dataList.size()>0){
            for (int i=0;i<dataList.size();i++){
                CommentInfo  info= dataList.get(i);
                if (info.getId()==commentId){
                    //返回根评论索引位置
                    return i;
                }
                List<CommentInfo> reply=info.reply_content;
                if (!StringUtil.isNull(reply)) {
                    int replyIndex = getPositionByCid(reply, commentId);
                    if (replyIndex >= 0) {
                        //返回根评论索引位置
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * A linear search that returns -1 when the id is absent, which the caller reads as "not in
     * these replies".
     */
    private int getPositionByCid(List<CommentInfo> commentList,long commentId) {
        for (int i=0;i<commentList.size();i++){
            CommentInfo  info= commentList.get(i);
            if (info.getId()==commentId){
                return i;
            }
        }
        return -1;
    }


    @Override
    public void setDatas(List<CommentInfo> datas) {
        // The base class replaces the data first, then the tags are recomputed on the new list.
        super.setDatas(datas);
        checkStatus(dataList);
    }

    /**
     * 检测是否显示 最热最新
     */
    private void checkStatus(List<CommentInfo> dataList) {
         // For example, [hot, hot, new, new] leaves the hot tag on index 0, the newest tag on
         // index 2, and the newest tag cleared on the others. The hot tag is only ever cleared on
         // the first non-hot comment.
         if (!StringUtil.isNull(dataList)){
             int firstHot=-1;
             int firstNewst=-1;
             for (int i=0;i<dataList.size();i++){
                 CommentInfo commentInfo=dataList.get(i);
                 if (firstHot<0&&commentInfo.isHotComments()){
                     //进来firstHot<0 则第一次遇到第一个最热的特殊显示
                     commentInfo.isShowHotTag=true;
                     firstHot=i;
                 }
                 // Here firstNewst is still -1 or an earlier index, so every row's newest tag is
                 // cleared before the check below may set it again on the first non-hot row.
                 if (i!=firstNewst){
                     commentInfo.isShowNewstTag=false;
                 }
                 if (!commentInfo.isHotComments()&&firstNewst==-1){
                     //遇到第一个最新评论的时显示最新
                     commentInfo.isShowHotTag=false;
                     commentInfo.isShowNewstTag=true;
                     firstNewst=i;
                 }
             }
         }
    }

    /**
     * Replaces the detail and rebinds the live header. If the holder is gone, the next
     * onBindViewHolder uses the new value; plusCount is not recalculated.
     */
    public void notifyDetailStatus(VideoInfo videoDetail) {
        this.videoDetail=videoDetail;
        if (headerHolder!=null&&headerHolder.get()!=null){
            headerHolder.get().bindViewHolder(videoDetail);
        }
    }

    public void notifyInteractiveStatus(VideoInfo videoDetail) {
        this.videoDetail=videoDetail;
        if (headerHolder!=null&&headerHolder.get()!=null){
            headerHolder.get().updateInteractiveStatus(videoDetail);
        }
    }

    /**
     * The follow status is stored on the first author only, and the header is updated only when an
     * author list exists.
     */
    public void notifyVideoFollowStatusChange(int follow_status) {
        if (!StringUtil.isNull(videoDetail.authorList)) {
            Author author = videoDetail.authorList.get(0);
            author.followStatus = follow_status;
            if (headerHolder!=null&&headerHolder.get()!=null){
                headerHolder.get().updateFollowStatus(follow_status);
            }
        }
    }

    public void updateVideoPraiseStatusChange(boolean isPraised) {
        // Likes change only when the state actually flips, so repeated calls do not count twice.
        // For example, 10 likes, not praised, then true gives 11.
        if (this.videoDetail!=null&&this.videoDetail.isPraised()!=isPraised){
            this.videoDetail.likes+=isPraised?1:-1;
            this.videoDetail.setPraised(isPraised);
            if (headerHolder!=null&&headerHolder.get()!=null){
                headerHolder.get().updateInteractiveStatus(videoDetail);
            }
        }
    }

    public void updateVideoFavoriteStatusChange(boolean isFavorite) {
        if (videoDetail!=null&&videoDetail.isFavorite()!=isFavorite){
            this.videoDetail.setFavorite(isFavorite);
            if(headerHolder!=null&&headerHolder.get()!=null){
                headerHolder.get().updateInteractiveStatus(videoDetail);
            }
        }
    }

    /**
     * Only the live header's operation state is updated; no list rows are notified.
     */
    public void notifyDataSetChanged(DownloadEntry downloadEntry) {
        if(headerHolder!=null&& headerHolder.get()!=null){
            headerHolder.get().updateOperationStatus(downloadEntry);
        }
    }

    @Override
    public void notifyDataSetInserted(List<CommentInfo> commentInfoList) {
        if (!StringUtil.isNull(commentInfoList)){
            // Existing rows are counted before appending, so the inserted range starts right after
            // them. For example, with plusCount 1, 10 comments and 5 new ones, the insert is at
            // position 11 with a count of 5.
            int count=StringUtil.isNull(dataList)?0:dataList.size();
            // An empty or null current list is replaced by the given list itself instead of being
            // appended to.
            if (StringUtil.isNull(dataList)){
                dataList=commentInfoList;
            }else{
                dataList.addAll(commentInfoList);
            }
            notifyItemRangeInserted(plusCount+count,commentInfoList.size());
        }
    }

    public void notifyCommentsPraiseStatusChange(long commentId, boolean isPraised) {
        // Only root comments are found by id, so a praise change on a reply updates nothing.
        CommentInfo commentInfo= getCommentInfoById(commentId);
        if (commentInfo!=null){
            // Data index of the row to rebind.
            int index = dataList.indexOf(commentInfo);
           if (commentInfo!=null&&commentInfo.isPraised()!=isPraised){
               commentInfo.likes+=isPraised?1:-1;
               commentInfo.setPraised(isPraised);
               notifyCommentsDataChange(index);
            }
        }
    }

    /**
     * Has the RecyclerView rebind the comment's row, as a held holder may show another row by now.
     * The list's refresh header is row 0, so the row is one past plusCount + index.
     */
    public void notifyCommentsDataChange(int index){
        // index must be a valid data index; the null check only skips null entries.
        CommentInfo commentInfo=dataList.get(index);
        if (commentInfo!=null){
            notifyItemChanged(plusCount+index+1);
         }
    }

    /**
     * Linear search over root comments only; a reply id returns null.
     */
    private CommentInfo getCommentInfoById(long commentId){
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).getId()==commentId){
                return dataList.get(i);
            }
        }
        return null;
    }


    /**
     * These setters are read when holders are created, so they take effect only for holders built
     * after the call.
     */
    public void setDetailsClickListner(View.OnClickListener detailsClickListner) {
        this.detailsClickListner=detailsClickListner;
    }

    public void setCommentsClickListener(View.OnClickListener commentsClickListener){
        this.commentsClickListener=commentsClickListener;
    }

    public void setPermissionRequester(PermissionRequester permissionRequester) {
        this.permissionRequester=permissionRequester;
    }

    public boolean isShowEmptyLayout() {
        return showEmptyLayout;
    }

    /**
     * Changes the row count and placeholder type without notifying the RecyclerView, so the caller
     * has to refresh the list.
     */
    public void setShowEmptyLayout(boolean showEmptyLayout) {
        this.showEmptyLayout = showEmptyLayout;
    }

    /**
     * 加载失败,无网络提示.
     */
    private class NoNetWorkViewHolder extends RecyclerView.ViewHolder{

        private View page_load_fail_layout;
        private ImageView page_fail_error_img;
        private TextView page_fail_text_tips;
        private TextView page_fail_text_sub_tips;

        public NoNetWorkViewHolder(View itemView,View.OnClickListener lister) {
            super(itemView);
            page_load_fail_layout=itemView;
            page_fail_error_img = (ImageView) itemView.findViewById(R.id.page_fail_error_img);
            page_fail_text_tips = (TextView) itemView.findViewById(R.id.page_fail_text_tips);
            page_fail_text_sub_tips = (TextView) itemView.findViewById(R.id.page_fail_text_sub_tips);
            // The no-network text and image are applied once, when the holder is built.
            showNoConnectUI();
            // The reload hint and the whole layout share one listener, so a tap anywhere on the
            // row triggers it.
            page_fail_text_sub_tips.setOnClickListener(lister);
            page_load_fail_layout.setOnClickListener(lister);

        }
        protected void showNoConnectUI() {
            if (page_load_fail_layout != null) {
                page_load_fail_layout.setVisibility(View.VISIBLE);
                page_fail_error_img.setImageResource(R.drawable.img_noconnect);
                page_fail_text_tips.setText(R.string.net_error_tips);
                page_fail_text_sub_tips.setText(R.string.black_page_reload);
                page_fail_text_sub_tips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 空布局，没有评论.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is forwarded with a null view, so the comments listener must
                    // accept a null argument and must be set before this row is tapped.
                    commentsClickListener.onClick(null);
                }
            });
        }
    }


}
