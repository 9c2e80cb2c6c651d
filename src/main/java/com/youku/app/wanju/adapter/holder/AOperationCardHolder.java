/*
 * Binds an operation card: a clickable header with the card name and an optional "more" marker,
 * plus a container whose single child view comes from a subclass through getItemView.
 * bindViewHolder stores the model and fills the header. It then passes the container's current
 * child, or null, to getItemView so a subclass can reuse it, and gives the container the returned
 * view's visibility. The header's tag holds the jump string written during binding; onClick later
 * reads it and opens it through WebViewUtils.
 */
package com.youku.app.wanju.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.app.wanju.adapter.holder.ARecycleViewHolder;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

public abstract class AOperationCardHolder extends ARecycleViewHolder<OperationModel> implements View.OnClickListener {

    protected Activity activity;
    protected View operation_item_header, operation_item_more;
    protected TextView operation_item_title;

    /**
     * Model from the most recent bindViewHolder call; the same holder is rebound as items scroll.
     */
    protected OperationModel operationModel;
    // 卡片容器视图
    protected FrameLayout cards_item_container;

    public AOperationCardHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        operation_item_header = itemView.findViewById(R.id.operation_item_header);
        operation_item_title = (TextView) itemView.findViewById(R.id.operation_item_title);
        operation_item_more = itemView.findViewById(R.id.operation_item_more);

        cards_item_container = (FrameLayout) itemView.findViewById(R.id.operation_item_container);

        // Only the header is made clickable here, and its clicks go to onClick in this class.
        if (operation_item_header != null) {
            operation_item_header.setOnClickListener(this);
        }
    }

    @Override
    public void bindViewHolder(OperationModel data, int position) {
        operationModel = data;

        try {
            // Header fields are refreshed only while the header is visible, so a hidden header
            // keeps the tag and title of the item it showed before.
            if (operation_item_header != null && operation_item_header.getVisibility() == View.VISIBLE) {
                operation_item_header.setTag(data.jump);
                if (operation_item_title != null) {
                    operation_item_title.setText(data.name);
                    if (data.layout != null) {
                        if (!StringUtil.isNull(data.layout.font_color)) {
                            // Color.parseColor throws on a malformed colour string. It is caught
                            // here so the title keeps its colour and the card container is still
                            // bound for this item.
                            try {
                                operation_item_title.setTextColor(Color.parseColor(data.layout.font_color));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The "more" marker appears only when there is a jump target, which is also the
                // only case where onClick does anything.
                operation_item_more.setVisibility(StringUtil.isNull(data.jump) ? View.GONE : View.VISIBLE);
            }

            Logger.d("AOperationCardHolder.bindViewHolder: " + data.name + " itemView: " + itemView + " this: " + this + " cards_item_container: " + cards_item_container);
            if (cards_item_container != null) {
                View convertView = null;
                // The container holds zero or one child. A second child throws, the outer catch
                // swallows it, and this card is left unbound.
                if (cards_item_container.getChildCount() > 0) {
                    if (cards_item_container.getChildCount() > 1) {
                        throw new IllegalStateException("Card container view cannot more than one!");
                    }

                    convertView = cards_item_container.getChildAt(0);
                }

                convertView = getItemView(convertView, data);
                if (convertView != null) {
                    // When getItemView returns the same child it was given, nothing is re-added; a
                    // different view replaces the old child.
                    if (cards_item_container.getChildAt(0) != convertView) {
                        cards_item_container.removeAllViews();
                        cards_item_container.addView(convertView);
                    }

                    // The container takes the returned view's visibility, so a subclass can hide
                    // the whole card by returning a GONE view; a null return hides it as well.
                    cards_item_container.setVisibility(convertView.getVisibility());
                    Logger.e("AOperationCardHolder.convertView.isGone: " + (convertView.getVisibility() == View.GONE)
                            + " data.cardTitle: " + data.name);

                } else {
                    cards_item_container.setVisibility(View.GONE);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the container's existing child, or null on the first bind, and returns the view to
     * show, or null to hide the card.
     */
    public abstract View getItemView(View convertView, OperationModel data);

    @Override
    public void onClick(View v) {
        // The tag is the jump string set in bindViewHolder; a missing or empty value is ignored.
        if (R.id.operation_item_header == v.getId() && v.getTag() != null) {
            if (!StringUtil.isNull((String) v.getTag())) {
                WebViewUtils.parserUrl(activity, (String) v.getTag());
            }
        }

    }


}
