/*
 * Lists draft recordings in rows with a delete area revealed by swiping and an optional check
 * mode. Each bind loads the cover, fills duration, title and creation time, and shows a type icon.
 * It also tags the content and delete views with the row position. The adapter itself listens to
 * those views and routes taps to OnItemClickListener by view id. Check mode shows the check icon
 * and turns swiping off for every row. The record list is held by reference and may be null, which
 * counts as empty.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.manager.DoubleClickManager;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.swipopenhelper.BaseSwipeOpenViewHolder;
import com.youku.base.util.DateUtil;
import com.youku.base.util.Logger;

import java.util.List;

public class DraftRecyclerViewAdapter extends RecyclerView.Adapter<DraftRecyclerViewAdapter.ItemViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<RecordOutput> mRecordList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shared image options: disk and memory caching, RGB_565 bitmaps, and the same placeholder
     * while loading and on failure.
     */
    private DisplayImageOptions mOptions;

    /**
     * Read by bindViewHolder and isEnable. setCheckView only stores the flag, so rows change on
     * their next bind.
     */
    private boolean mIsCheckView = false;

    public DraftRecyclerViewAdapter(Context context, List<RecordOutput> recordList) {
        mContext = context;
        mRecordList = recordList;
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .build();
    }

    /**
     * Replaces the list wholesale and rebinds all rows; passing null gives zero rows.
     */
    public void setDataList(List<RecordOutput> recordList) {
        mRecordList = recordList;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.adapter_draft_recyclerview, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindViewHolder(mRecordList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return null != mRecordList ? mRecordList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // DoubleClickManager decides per view id whether this tap counts. A rejected tap is
        // dropped before any listener call.
        if (!DoubleClickManager.getInstance().checkClick(v.getId())) {
            return;
        }

        if (null != mOnItemClickListener) {
            Object object = v.getTag(R.id.id_adapter_position);
            if (null != object) {
                int position = (Integer) object;
                // The position comes from a tag set at bind time. It is checked against the
                // current list size to drop taps on rows that no longer exist.
                if (position < 0 || position >= mRecordList.size()) {
                    return;
                }

                // Taps on the content area go to onItemClick and taps on the delete container go
                // to onDelClick. Other ids are ignored.
                if (v.getId() == R.id.ll_content) {
                    mOnItemClickListener.onItemClick(position);
                } else if (v.getId() == R.id.material_item_view_delete_container) {
                    mOnItemClickListener.onDelClick(position);
                }
            }
        }
    }

    class ItemViewHolder extends BaseSwipeOpenViewHolder {
        private View conventView;
        /**
         * Holds the ll_item view. Inside this holder, this name hides the itemView field inherited
         * from RecyclerView.ViewHolder.
         */
        private View itemView;
        private View viewDel;
        private ImageView ivCover;
        private TextView txtDuration;
        private TextView txtTitle;
        private TextView txtTime;
        private ImageView ivCheck;
        private ImageView ivTypeIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);

            conventView = itemView.findViewById(R.id.ll_content);
            this.itemView = itemView.findViewById(R.id.ll_item);
            viewDel = itemView.findViewById(R.id.material_item_view_delete_container);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            txtDuration = (TextView) itemView.findViewById(R.id.txt_duration);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
            ivTypeIcon = (ImageView) itemView.findViewById(R.id.iv_type_icon);
        }

        public void bindViewHolder(RecordOutput data, int position) {
            if (TextUtils.isEmpty(data.getCover())) {
                ImageLoaderManager.getInstance().displayImage(
                        "video://" + data.getVideoPath() + "?frameTime=" + data.getSelectCoverPosition() + "&kind=2",
                        ivCover, mOptions);
            } else if (data.getCover().startsWith("http")) {
                ImageLoaderManager.getInstance().displayImage(data.getCover(), ivCover, mOptions);
            } else {
                ImageLoaderManager.getInstance().displayImage("file://" + data.getCover(), ivCover, mOptions);
            }

            txtDuration.setText(TimeUtils.parseToVideoTime(data.getDuration()));
            // The description, when present, takes the place of the title.
            if (!TextUtils.isEmpty(data.getDesc())) {
                txtTitle.setText(data.getDesc());
            } else {
                txtTitle.setText(data.getTitle());
            }
            // createTime is passed as a millisecond string and shown in the form yyyy/MM/dd
            // HH:mm:ss.
            txtTime.setText(DateUtil.getDateTimeByMillisecond(String.valueOf(data.getCreateTime()), "yyyy/MM/dd HH:mm:ss"));

            if (mIsCheckView) {
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setSelected(data.isCheck());
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            
            // record types 1 and 3 are dubbing drafts, type 2 is a face show draft
            if (data.getRecordType() == 1
            		|| data.getRecordType() == 3) {
            	ivTypeIcon.setVisibility(View.VISIBLE);
            	ivTypeIcon.setImageResource(R.drawable.ucenter_draft_ic_dubbing);
            } else if (data.getRecordType() == 2) {
            	ivTypeIcon.setVisibility(View.VISIBLE);
            	ivTypeIcon.setImageResource(R.drawable.ucenter_draft_ic_faceshow);
            } else {
            	ivTypeIcon.setVisibility(View.GONE);
            }

            // Listeners and tags are reset on every bind, so a recycled holder always reports its
            // current position to onClick.
            viewDel.setTag(R.id.id_adapter_position, position);
            viewDel.setOnClickListener(DraftRecyclerViewAdapter.this);
            conventView.setTag(R.id.id_adapter_position, position);
            conventView.setOnClickListener(DraftRecyclerViewAdapter.this);
        }

        @Override
        public boolean isEnable() {
            Logger.w("isEnable: " + mIsCheckView);
            return !mIsCheckView;
        }

        @NonNull
        @Override
        public View getSwipeView() {
            return conventView;
        }

        @Override
        public float getEndHiddenViewSize() {
            // The end swipe distance equals the delete container's measured width, so it is zero
            // until that view has been measured.
            return viewDel.getMeasuredWidth();
        }

        @Override
        public float getStartHiddenViewSize() {
            // Zero means nothing is hidden at the start edge, so only a swipe toward the end opens
            // the row.
            return 0;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setCheckView(boolean isCheckView) {
        mIsCheckView = isCheckView;
    }

    public boolean isCheckView() {
        return mIsCheckView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDelClick(int position);
        void onCheckClick(int position);
    }
}
