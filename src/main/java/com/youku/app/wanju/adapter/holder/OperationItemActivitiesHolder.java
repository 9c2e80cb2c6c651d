/*
 * Shows one activity card: a cover image sized from the model's width and height strings, and a
 * title whose text, background and font colour come from the model's content block. bindViewHolder
 * stores the position and the model as tags on the item view. The click handler reads the position
 * tag back and forwards the click to the shared AdapterView listener, so a click only works after
 * a bind.
 */
package com.youku.app.wanju.adapter.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.Activities;
import com.youku.app.wanju.widget.CellImageView;
import com.youku.base.util.StringUtil;

public class OperationItemActivitiesHolder extends ARecycleViewHolder<Activities> implements View.OnClickListener {
	
	private CellImageView hot_video_thumbs;
	
	private TextView hotvideo_text_title;
	
	private DisplayImageOptions thumbs_options;
	
	private AdapterView.OnItemClickListener onItemClickListener;
	
	public OperationItemActivitiesHolder(AdapterView.OnItemClickListener onItemClickListener,View view,DisplayImageOptions thumbs_options) {
		super(view);
		this.onItemClickListener = onItemClickListener;
		this.thumbs_options = thumbs_options;
		hot_video_thumbs = (CellImageView) view.findViewById(R.id.hot_video_thumbs);
		hotvideo_text_title = (TextView) view.findViewById(R.id.hotvideo_text_title);
		// The whole card is clickable, and the handler depends on the tags written during binding.
		view.setOnClickListener(this);
	}

	@Override
	public void bindViewHolder(Activities t,int position) {

		if(!StringUtil.isEmpty(t.cover)){
			// Width and height arrive as strings and must be decimal integers, or parseInt throws
			// NumberFormatException.
			hot_video_thumbs.setWidth(Integer.parseInt(t.cover.width));
			hot_video_thumbs.setHeight(Integer.parseInt(t.cover.height));

			if(!StringUtil.isEmpty(t.cover.url)){
				// GIF covers use loadImage without the shared options; for example "a/b.gif" takes
				// this branch and "a/b.jpg" takes the displayImage branch.
				if (t.cover.url.endsWith(".gif")) { // gif 图片单独加载
					ImageLoaderManager.loadImage(itemView.getContext(),t.cover.url,hot_video_thumbs);
				} else {
					ImageLoaderManager.getInstance().displayImage(t.cover.url, hot_video_thumbs, thumbs_options);
				}
			}

		}else{
			hot_video_thumbs.setImageResource(R.drawable.img_coverloading);
		}
		
		if(StringUtil.isEmpty(t) || StringUtil.isEmpty(t.content)){
			hotvideo_text_title.setText("");
		}else {
			if(!StringUtil.isEmpty(t.content.background_color)){
				// Color.parseColor takes forms such as "#RRGGBB" and throws
				// IllegalArgumentException on an unparsable string. When a colour string is empty,
				// the view keeps the colour it already has.
				hotvideo_text_title.setBackgroundColor(Color.parseColor(t.content.background_color));
			}
			
			if(!StringUtil.isEmpty(t.content.font_color)){
				hotvideo_text_title.setTextColor(Color.parseColor(t.content.font_color));
			}
			
			if(!StringUtil.isEmpty(t.content.name)){
				hotvideo_text_title.setText(t.content.name);
			}else {
				hotvideo_text_title.setText("");
			}
		}
		
		itemView.setTag(R.integer.category_key_position, position);
		itemView.setTag(R.integer.category_key_data, t);
		
	}

	@Override
	public void onClick(View v) {
		if(null != onItemClickListener){
			// The parent is passed as null and the id as -1, so listeners can only use the view
			// and the position. The cast unboxes the position tag set by bindViewHolder.
			onItemClickListener.onItemClick(null, v, ((int)v.getTag(R.integer.category_key_position)), -1);
		}
	}

}
