/*
 * Shows UserInfo entries as rows with avatar, nickname, description and a follow button whose
 * label and background follow follow_status. The row, the avatar and the button area each get an
 * AttentionItemClick, which routes by view id to one of the three OnAttentionListener callbacks.
 * bindViewHolder stores what those callbacks need in view tags: the UserInfo on the row and the
 * avatar, and the position on the button area. setDatas replaces the list reference without
 * notifying the RecyclerView, so a refresh has to be triggered separately.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.util.StringUtil;

import java.util.List;

public class AttentionRecyclerViewAdapter extends ARecycleViewAdapter<UserInfo> {
    /**
     * The only supported view type. Any other row gets an empty placeholder holder.
     */
    protected static final int ITEM_TYPE_NORMAL = 6421;

    /**
     * onAttention receives the clicked row view and onClickHead the avatar view; both carry the
     * UserInfo as their plain tag. onAttentionBtnClick receives the bound position.
     */
    public interface OnAttentionListener {
        void onAttention(View userItem);

        void onAttentionBtnClick(int position);

        void onClickHead(View userItem);
    }

    private OnAttentionListener onAttentionListener;

    private DisplayImageOptions options;

    public AttentionRecyclerViewAdapter(Context context, List<UserInfo> UserInfoList, OnAttentionListener onAttentionListener) {
        super(context, UserInfoList);
        this.onAttentionListener = onAttentionListener;

        // Avatar options: memory and disk caching, RGB_565, EXACTLY scaling, and the no-avatar
        // drawable while loading or on failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar)
                .showImageOnFail(R.drawable.ucenter_noavatar).build();
    }

    @Override
    public void setDatas(List datas) {
        // Keeps the caller's list object itself, so later notifyDataSetInserted calls append into
        // that same list.
        dataList = datas;
    }

    @Override
    public void notifyDataSetInserted(List<UserInfo> UserInfoList) {
        // A null list is ignored. Otherwise size rows are appended and announced starting at count
        // + 1. For example, 20 rows plus 10 new ones announces positions 21 through 30.
        if (!StringUtil.isNull(UserInfoList)) {
            int count = getItemCount();
            dataList.addAll(UserInfoList);
            notifyItemRangeInserted(count + 1, UserInfoList.size());
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so dataList must be set before the RecyclerView asks for a
        // count.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        Object item = dataList.get(position);
        // A null or non-UserInfo row gets -1, and onCreateViewHolder returns an empty holder for it.
        if (null != item && item instanceof UserInfo) {
            result = ITEM_TYPE_NORMAL;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ucenter_attention_item, parent, false);
            holder = new ItemAttentionHolder(item);
        } else {
            // An empty anonymous holder means unknown types never hand null to the RecyclerView.
            // onBindViewHolder binds nothing into it.
            holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_NORMAL) {
            UserInfo curItem = dataList.get(position);
            ((ItemAttentionHolder) holder).bindViewHolder(curItem, position);
        }
    }

    /**
     * Row holder. The three clickable views each get their own AttentionItemClick instance, and
     * all of them route through the same id check.
     */
    class ItemAttentionHolder extends ARecycleViewHolder<UserInfo> {
        CircleImageView mine_user_thumbs;
        TextView ucenter_attention_title;
        TextView ucenter_attention_des;
        TextView ucenter_attention_btn;
        LinearLayout ucenter_attention_btn_lin;
        /**
         * Hides the inherited itemView field and is assigned the same view in the constructor. It
         * is used to attach the data tag.
         */
        View itemView;

        public ItemAttentionHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            mine_user_thumbs = (CircleImageView) itemView
                    .findViewById(R.id.mine_user_thumbs);

            ucenter_attention_title = (TextView) itemView
                    .findViewById(R.id.ucenter_attention_title);

            ucenter_attention_des = (TextView) itemView
                    .findViewById(R.id.ucenter_attention_des);

            ucenter_attention_btn = (TextView) itemView
                    .findViewById(R.id.ucenter_attention_btn);

            ucenter_attention_btn_lin = (LinearLayout) itemView
                    .findViewById(R.id.ucenter_attention_btn_lin);

            ucenter_attention_btn_lin
                    .setOnClickListener(new AttentionItemClick());

            itemView.setOnClickListener(new AttentionItemClick());

            mine_user_thumbs.setOnClickListener(new AttentionItemClick());
        }

        @Override
        public void bindViewHolder(UserInfo data, int position) {
            // The position tag is keyed by the button-area id so that AttentionItemClick can read
            // it back with the same key.
            ucenter_attention_btn_lin.setTag(R.id.ucenter_attention_btn_lin,
                    position);
            itemView.setTag(data);
            mine_user_thumbs.setTag(data);

            // With no avatar URL, the drawable is set directly and no load is started.
            if (StringUtil.isEmpty(data.avatar)) {
                mine_user_thumbs.setImageResource(R.drawable.ucenter_noavatar);
            } else {
                ImageLoader.getInstance().displayImage(data.avatar,
                        mine_user_thumbs, options);
            }

            // Concatenating with "" yields a String, so a null nickName shows as the text null.
            ucenter_attention_title.setText("" + data.nickName);
            if (!StringUtil.isEmpty(data.info)) {
                ucenter_attention_des.setText("" + data.info);
            } else {
                ucenter_attention_des
                        .setText(R.string.ucenter_attention_no_des_tips);
            }

            // Each of 0, 1 and 2 picks its own label string and background drawable. Any other
            // value leaves the button as a previous bind set it, since holders are recycled.
            if (data.follow_status == 0) {
                ucenter_attention_btn.setText(R.string.ucenter_attention);
                ucenter_attention_btn.setBackgroundResource(R.drawable.btn_follow);
            } else if (data.follow_status == 1) {
                ucenter_attention_btn.setText(R.string.ucenter_attentioned);
                ucenter_attention_btn.setBackgroundResource(R.drawable.btn_followed);
            } else if (data.follow_status == 2) {
                ucenter_attention_btn
                        .setText(R.string.ucenter_attention_each_other);
                ucenter_attention_btn.setBackgroundResource(R.drawable.btn_bothfollowed);
            }
        }
    }

    /**
     * The avatar id goes to onClickHead, the button-area id goes to onAttentionBtnClick with the
     * tagged position, and every other view, which here is the row itself, goes to onAttention.
     * Each branch does nothing when no listener was given.
     */
    class AttentionItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mine_user_thumbs) {
                if (onAttentionListener != null) {
                    onAttentionListener.onClickHead(v);
                }
            } else if (v.getId() == R.id.ucenter_attention_btn_lin) {
                if (onAttentionListener != null) {
                    // Unboxing requires bindViewHolder to have tagged this view first.
                    int position = (Integer) v
                            .getTag(R.id.ucenter_attention_btn_lin);
                    onAttentionListener.onAttentionBtnClick(position);
                }
            } else {
                if (onAttentionListener != null) {
                    onAttentionListener.onAttention(v);
                }
            }
        }
    }
}
