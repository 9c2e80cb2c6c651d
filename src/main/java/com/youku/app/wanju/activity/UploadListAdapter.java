/*
 * Binds each UploadInfo in a list shared with its owner to a swipeable row showing a cover,
 * duration, title, creation date, progress and a status icon chosen by the record's status. The
 * list is held by reference, so the owner's changes appear once it notifies the adapter. Each row
 * stores its bind-time position as a tag on its delete and content views. The single onClick turns
 * that tag into an onItemDelClick or onItemClick call on the registered listener. The holder
 * exposes the content view as the part that swipes, and the delete view's width as the hidden size
 * at the end side.
 */
package com.youku.app.wanju.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.swipopenhelper.BaseSwipeOpenViewHolder;
import com.youku.base.util.DateUtil;

import java.util.List;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.UploadListHolder> implements View.OnClickListener {

    private List<UploadInfo> mUploadList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    private DisplayImageOptions options;

    public UploadListAdapter(Context context, List<UploadInfo> uploadList) {
        mContext = context;
        mUploadList = uploadList;
        mInflater = LayoutInflater.from(context);
        // 显示图片的配置
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public UploadListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UploadListHolder holder = new UploadListHolder(mInflater.inflate(R.layout.adapter_upload_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(UploadListHolder holder, int position) {

        UploadInfo info = mUploadList.get(position);
        if (TextUtils.isEmpty(info.getCover())) {
            ImageLoaderManager.getInstance().displayImage("video://" + info.getFilePath() + "?frameTime=1000&kind=2", holder.ivCover);
        } else {
            if (info.getCover().startsWith("http")) {
                ImageLoaderManager.getInstance().displayImage(info.getCover(), holder.ivCover);
            } else {
                ImageLoaderManager.getInstance().displayImage("file://" + info.getCover(), holder.ivCover);
            }
        }
        holder.txtDuration.setText(TimeUtils.parseToVideoTime(info.getDuration()));
        // Drawable alpha runs from 0 to 255, so 150 makes the duration background partly
        // transparent.
        holder.txtDuration.getBackground().setAlpha(150);
        holder.txtTitle.setText(info.getDesc());

        // Views that some cases below hide or show are reset first. Holders are recycled, so they
        // would otherwise keep an earlier row's error text or hidden progress.
        holder.txtError.setVisibility(View.GONE);
        holder.txtCreateTile.setText(DateUtil.getDateTimeByMillisecond(String.valueOf(info.getCreateTime()), "yyyy/MM/dd"));

        holder.txtProgress.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.progress.setProgress(info.getUploadPercent());
        holder.txtProgress.setText(info.getUploadPercent() + "%");
        // Statuses 2 and 4 hide the icon, 3 shows the pause icon, 5 shows
        // ucenter_mypage_transcoding in place of progress, and 7 and 8 show the retry icon with
        // the error text. Status 1 replaces the percent text, and every other status only hides
        // the icon.
        switch (info.getStatus()) {
            case 2:
            case 4:
                holder.ivStatus.setVisibility(View.GONE);
                break;

            case 3:
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.player_ic_pause);
                break;

            case 5:
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.ucenter_mypage_transcoding);
                holder.txtProgress.setVisibility(View.GONE);
                // INVISIBLE keeps the bar's space in the row, while the percent text is removed
                // with GONE.
                holder.progress.setVisibility(View.INVISIBLE);
                break;

            case 7:
            case 8:
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setImageResource(R.drawable.ucenter_mypage_retry);

                holder.txtError.setVisibility(View.VISIBLE);
                holder.txtProgress.setVisibility(View.GONE);
                holder.progress.setVisibility(View.INVISIBLE);
                break;

            case 1:
                holder.txtProgress.setText("等待上传中");
                // 继续执行 default，隐藏状态图标
            default:
                holder.ivStatus.setVisibility(View.GONE);
                break;
        }

        //记录当前位置，供点击时取用
        holder.txtDel.setTag(R.id.id_adapter_position, position);
        // Both tagged views use this adapter as their click listener, and onClick tells them apart
        // by view id.
        holder.txtDel.setOnClickListener(this);

        holder.contentView.setTag(R.id.id_adapter_position, position);
        holder.contentView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return mUploadList != null ? mUploadList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Within this class, only the two views tagged in onBindViewHolder get this listener,
            // so the tag is there to unbox.
            int pos = (int) v.getTag(R.id.id_adapter_position);

            // The delete view is matched by the same container id that the holder uses to find
            // txtDel.
            if (v.getId() == R.id.material_item_view_delete_container) {
                mOnItemClickListener.onItemDelClick(pos);
            } else if (v.getId() == R.id.ll_content) {
                mOnItemClickListener.onItemClick(pos);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelClick(int position);
    }


    /**
     * Each holder looks up its views once per inflated layout, so binding does no findViewById
     * calls.
     */
    public class UploadListHolder extends BaseSwipeOpenViewHolder {
        public ImageView ivCover;
        public TextView txtDuration;
        public ImageView ivStatus;
        public TextView txtTitle;
        public TextView txtCreateTile;
        public TextView txtProgress;
        public TextView txtError;
        public ProgressBar progress;

        public View txtDel;
        public View contentView;

        public UploadListHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ll_content);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            txtDuration = (TextView) itemView.findViewById(R.id.txt_duration);
            ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtCreateTile = (TextView) itemView.findViewById(R.id.txt_create_time);
            txtProgress = (TextView) itemView.findViewById(R.id.txt_progress);
            txtError = (TextView) itemView.findViewById(R.id.txt_error);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);

            txtDel = itemView.findViewById(R.id.material_item_view_delete_container);
        }

        @NonNull
        @Override
        public View getSwipeView() {
            return contentView;
        }

        /**
         * The measured width is 0 until layout has measured the delete view.
         */
        @Override
        public float getEndHiddenViewSize() {
            return txtDel.getMeasuredWidth();
        }

        /**
         * Returning 0 reports no hidden view on the start side, so only the end side has one.
         */
        @Override
        public float getStartHiddenViewSize() {
            return 0;
        }
    }
}
