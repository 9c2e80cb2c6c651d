package com.android.base.widget.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RecycleViewBinderAdapter<T> extends ARecycleViewAdapter<T> {

    private static final String TAG = "RecycleViewBinderAdapter";

    private final int resource;
    private final int[] to;
    private final String[] from;
    private ImageViewBinder imageViewBinder;

    /**
     * Each row of resource shows, in the view with id to[i], the public field from[i] of its item,
     * like android.widget.SimpleAdapter; a name may be a dotted path such as "author.avatar".
     * TextViews get the value as text ("" for null); ImageViews go with the value to the
     * ImageViewBinder. The row view is tagged with its item, and a click on it goes to the
     * OnItemClickListener with a null parent and the position as id.
     */
    public RecycleViewBinderAdapter(Context context, List<T> dataList, int resource, int[] to, String[] from) {
        super(context, dataList);
        this.resource = resource;
        this.to = to;
        this.from = from;
    }

    public void setImageViewBinder(ImageViewBinder imageViewBinder) {
        this.imageViewBinder = imageViewBinder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(mContext).inflate(resource, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T data = dataList.get(position);
        holder.itemView.setTag(data);
        for (int i = 0; i < to.length; i++) {
            View view = holder.itemView.findViewById(to[i]);
            Object value = getValue(data, from[i]);
            if (view instanceof ImageView) {
                if (imageViewBinder != null) {
                    imageViewBinder.bindImageView((ImageView) view, value == null ? null : String.valueOf(value));
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? "" : String.valueOf(value));
            }
        }
    }

    private static Object getValue(Object data, String path) {
        Object value = data;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            try {
                value = value.getClass().getField(name).get(value);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.w(TAG, "no public field " + name + " in " + value.getClass().getName());
                return null;
            }
        }
        return value;
    }

    public interface ImageViewBinder {
        void bindImageView(ImageView imageView, String imagePath);
    }
}
