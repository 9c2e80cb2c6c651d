/*
 * Lists BlackUser entries. Each row shows avatar, name and description, plus two action areas of
 * which only one is visible at a time: one adds the user to the blacklist, the other clears them
 * from it. Tapping an area swaps the visible area immediately and asks BlackListPresenter to add
 * or delete by uid. successUpdateBlacklist records a finished change in the row's
 * isDelBlackFromList flag, which bindViewHolder reads to choose the visible area.
 * failUpdateBlacklist resets the areas of the on-screen row for a given type without touching the
 * data.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.youku.app.wanju.db.model.BlackUser;
import com.youku.app.wanju.presenter.BlackListPresenter;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.util.StringUtil;

import java.util.List;

public class BlackListRecyclerViewAdapter extends ARecycleViewAdapter<BlackUser> {
    /**
     * Avatar options: disk caching, RGB_565, EXACTLY scaling, and the small no-avatar drawable
     * while loading or on failure.
     */
    private DisplayImageOptions userAvatarOptions;

    protected static final int ITEM_TYPE_NORMAL = 6421;

    /**
     * Receives the add and delete requests made by the row action areas.
     */
    private BlackListPresenter mBlacklistPresenter;

    public BlackListRecyclerViewAdapter(Context context, List<BlackUser> dataList, BlackListPresenter mPresenter) {
        super(context, dataList);

        mBlacklistPresenter = mPresenter;

        userAvatarOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_noavatar_small)
                .showImageOnFail(R.drawable.ucenter_noavatar_small)
                .build();
    }

    @Override
    public void notifyDataSetInserted(List<BlackUser> blackList) {
        // A null list is ignored. Otherwise the rows are appended and blackList.size() positions
        // are announced starting at count + 1, one past the index of the first appended row.
        if (!StringUtil.isNull(blackList)) {
            int count = getItemCount();
            dataList.addAll(blackList);
            notifyItemRangeInserted(count + 1, blackList.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_NORMAL) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.blacklist_item_layout, parent, false);
            holder = new ItemVideoHolder(item);
        } else {
            // A non-BlackUser row gets an empty holder, so the RecyclerView is never given null.
            // onBindViewHolder binds nothing into it.
            holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_NORMAL) {
            BlackUser userInfo = dataList.get(position);
            ((ItemVideoHolder) holder).bindViewHolder(userInfo, position);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check, so dataList must be non-null whenever the RecyclerView asks for
        // a count.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or non-BlackUser row gets -1, and onCreateViewHolder returns an empty holder for it.
        int result = -1;
        Object item = dataList.get(position);
        if (null != item && item instanceof BlackUser) {
            result = ITEM_TYPE_NORMAL;
        }
        return result;
    }

    /**
     * Row holder. Its fields are public so failUpdateBlacklist can change the action areas of a
     * visible row directly.
     */
    public class ItemVideoHolder extends ARecycleViewHolder<BlackUser> implements View.OnClickListener {
        public LinearLayout addto_blacklist_layout;
        public LinearLayout clearup_layout;
        public CircleImageView user_avatar;
        public TextView user_name;
        public TextView desc_text;

        public ItemVideoHolder(View itemView) {
            super(itemView);

            addto_blacklist_layout = (LinearLayout) itemView.findViewById(R.id.addto_blacklist_layout);
            clearup_layout = (LinearLayout) itemView.findViewById(R.id.clearup_layout);

            user_avatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            desc_text = (TextView) itemView.findViewById(R.id.desc_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void bindViewHolder(final BlackUser data, final int position) {
            Log.i("wan32", "bindViewHolder position=" + position);
            if (data != null) {
                ImageLoader.getInstance().displayImage(data.avatar, user_avatar, userAvatarOptions);
                user_name.setText(data.nickName);
                desc_text.setText(data.info);

                // New listeners are attached on every bind so each captures the BlackUser and uid
                // now bound to this recycled holder.
                addto_blacklist_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The areas swap before the presenter call, so the row already shows the
                        // clear area while the add request is pending.
                        clearup_layout.setVisibility(View.VISIBLE);
                        addto_blacklist_layout.setVisibility(View.INVISIBLE);

                        //添加黑名单
                        mBlacklistPresenter.addBlacklist(data.uid);
                    }
                });

                clearup_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This mirrors the add handler: the add area shows immediately and the
                        // delete request goes out for the captured uid.
                        clearup_layout.setVisibility(View.INVISIBLE);
                        addto_blacklist_layout.setVisibility(View.VISIBLE);

                        //解除黑名单
                        mBlacklistPresenter.delBlackList(data.uid);
                    }
                });

                // When the flag is true, the add area shows and the clear area is hidden; when
                // false, the reverse. This is the flag successUpdateBlacklist writes, so rebinding
                // shows the last confirmed state.
                if (data.isDelBlackFromList) {
                    clearup_layout.setVisibility(View.INVISIBLE);
                    addto_blacklist_layout.setVisibility(View.VISIBLE);
                } else {
                    clearup_layout.setVisibility(View.VISIBLE);
                    addto_blacklist_layout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    //更新某一条
    public void failUpdateBlacklist(String uid, int type, RecyclerView recyclerView, LinearLayoutManager mLayoutManager) {
        // Works on the first row whose uid matches. It looks for the row's view at layout position
        // i + 1, so uid at index 3 is looked for at position 4. If that position is at or past the
        // layout manager's count, nothing changes. Type 1 shows the add area and hides the clear
        // area, type 2 does the reverse, and other types change nothing. A row without an attached
        // view is skipped and takes its state from isDelBlackFromList on the next bind.
        if (!StringUtil.isNull(dataList)) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                BlackUser userInfo = dataList.get(i);
                if (userInfo != null && userInfo.uid != null && userInfo.uid.equals(uid)) {
                    // layout position is offset by one from the data index
                    int count = mLayoutManager.getItemCount();
                    if (i + 1 >= count) {
                        return;
                    }

                    View view = mLayoutManager.findViewByPosition(i + 1);
                    if (view != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
                        if (viewHolder != null && viewHolder instanceof ItemVideoHolder) {
                            ItemVideoHolder mItemVideoHolder = (ItemVideoHolder) viewHolder;

                            if (type == 1) { //添加
                                mItemVideoHolder.clearup_layout.setVisibility(View.INVISIBLE);
                                mItemVideoHolder.addto_blacklist_layout.setVisibility(View.VISIBLE);
                            } else if (type == 2) { //解除
                                mItemVideoHolder.clearup_layout.setVisibility(View.VISIBLE);
                                mItemVideoHolder.addto_blacklist_layout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    //更新某一条的黑名单状态
    public int successUpdateBlacklist(String uid, int type, RecyclerView recyclerView, LinearLayoutManager mLayoutManager) {
        // Type 1 sets isDelBlackFromList to false and type 2 sets it to true on the first row with
        // a matching uid. Any other type leaves the flag as it is but still returns the index. The
        // result is the data index, or -1 when the list is null or no uid matches. Nothing is
        // notified here; the returned index identifies which row to refresh.
        if (!StringUtil.isNull(dataList)) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                BlackUser userInfo = dataList.get(i);
                if (userInfo != null && userInfo.uid != null && userInfo.uid.equals(uid)) {
                    if (type == 1) {
                        userInfo.isDelBlackFromList = false;
                    } else if (type == 2) {
                        userInfo.isDelBlackFromList = true;
                    }

                    // Removing and reinserting the same object at i leaves the list's order and
                    // contents as they were.
                    dataList.remove(i);
                    dataList.add(i, userInfo);

                    return i;
                }
            }
        }

        return -1;
    }
}
