/*
 * Shows a grid or list of share targets, each with an icon and a label chosen from its THIRD_TYPE.
 * A tap hands that type to the OnItemClickListener given in the constructor. The adapter itself is
 * the click listener for every row and reads the type back from the row's tag.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.libumeng.THIRD_TYPE;

import java.util.List;

public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ItemHolder> implements View.OnClickListener{

    private Context mContext;

    private List<THIRD_TYPE> mShareTypes;

    private OnItemClickListener mOnItemListener;

    public ShareItemAdapter(Context context,List<THIRD_TYPE> shareTypes,OnItemClickListener onItemListener){
        mContext=context;
        mShareTypes=shareTypes;
        mOnItemListener = onItemListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the root layout params from the XML are not
        // applied.
        View view= View.inflate(mContext, R.layout.adapter_share_item,null);
        ItemHolder itemHolder=new ItemHolder(view);
        // The whole row is kept as contentVie so that a tap anywhere on it counts as a click on
        // the item.
        itemHolder.contentVie=view;
        itemHolder.ivIcon=(ImageView)view.findViewById(R.id.iv_icon);
        itemHolder.txtName=(TextView)view.findViewById(R.id.txt_name);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        THIRD_TYPE shareType=mShareTypes.get(position);
        if(shareType==THIRD_TYPE.QQ){
            holder.ivIcon.setImageResource(R.drawable.btn_share_qq);
            holder.txtName.setText("QQ");
        }else if(shareType==THIRD_TYPE.QZONE){
            holder.ivIcon.setImageResource(R.drawable.btn_share_qzone);
            holder.txtName.setText("QQ空间");
        }else if(shareType==THIRD_TYPE.WEIXIN){
            holder.ivIcon.setImageResource(R.drawable.btn_share_weixin);
            holder.txtName.setText("微信");
        }else if(shareType==THIRD_TYPE.WEIXIN_CIRCLE){
            holder.ivIcon.setImageResource(R.drawable.btn_share_wxfriends);
            holder.txtName.setText("朋友圈");
        }else{
            holder.ivIcon.setImageResource(R.drawable.btn_share_weibo);
            holder.txtName.setText("微博");
        }
        // The tag carries the type from binding to onClick, because one listener instance serves
        // every row.
        holder.contentVie.setTag(shareType);
        holder.contentVie.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than throwing.
        return mShareTypes!=null?mShareTypes.size():0;
    }

    @Override
    public void onClick(View v) {
        Object object=v.getTag();
        // The instanceof check also rejects a null tag, so a view that was never bound sends no
        // callback.
        if(mOnItemListener!=null&&object instanceof  THIRD_TYPE){
            mOnItemListener.onItemClick((THIRD_TYPE)object);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        public View contentVie;
        public ImageView ivIcon;
        public TextView txtName;

        public ItemHolder(View itemView) {
            super(itemView);
        }

    }

    public interface OnItemClickListener{
        void onItemClick(THIRD_TYPE shareType);
    }

}
