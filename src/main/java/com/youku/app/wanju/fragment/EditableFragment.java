/*
 * Base for list pages with an edit mode. Subclasses supply the delete bar, its button text view,
 * the adapter and the removal action. The delete button opens a confirm dialog; on confirm, the
 * adapter's checked items are copied into checkedList and passed to onDataListRemoved(List). The
 * subclass then reports back through onDataRemovedResult, which resets the checks and removes
 * those item views. setEditModel animates the bar and turns off paging and pull-to-refresh while
 * editing.
 */
package com.youku.app.wanju.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class EditableFragment extends WanjuFragment {

    protected BaseFragment baseFragment;
    /**
     * When set, setEditModel turns its load-more and pull-to-refresh off during editing.
     */
    protected XRecyclerView xRecyclerView;

    /**
     * Items sent with the last removal request; kept until onDataRemovedResult passes them to the
     * adapter.
     */
    protected List checkedList;
    protected abstract View getDeleteView();
    protected abstract TextView getDeleteTextView();
    protected abstract ARecycleViewAdapter getPageAdapter();
    protected abstract void onDataListRemoved(List dataList);

    private View delete_layout_operation;
    private TextView delete_text_title;

    @Override
    public void onStart() {
        // The views are fetched on every start, so the delete button responds only after onStart
        // has run.
        super.onStart();
        delete_layout_operation = getDeleteView();
        delete_text_title = getDeleteTextView();

        if (delete_text_title != null)
            delete_text_title.setOnClickListener(onClickListener);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(delete_text_title)) {
                DialogManager.createDialog(getActivity(), new DeleteDialogClick(), getString(R.string.tips_title),
                        getString(R.string.delete_info_tips), getString(R.string.cancel), getString(R.string.sure)).show();
            }
        }
    };

    class DeleteDialogClick implements DialogManager.OnDialogClickListener {
        @Override
        public boolean onClick(int index) {
            // 2: confirm button
            if (index == 2) {
                onDataListRemoved();
            }
            return true;
        }
    }

    /**
     * Replaces checkedList instead of adding to it, so an earlier selection is not sent with this
     * single item.
     */
    protected void onItemDataRemoved(Object checkedItem, int matchType) {
        checkedList = new ArrayList();
        checkedList.add(checkedItem);
        onDataListRemoved(checkedList);
    }

    /**
     * Creates the list on first use; duplicate items are not filtered.
     */
    protected void addCheckedList(Object checkedItem) {
        if (null == checkedList) {
            checkedList = new ArrayList();
        }
        checkedList.add(checkedItem);
    }

    protected void onDataListRemoved() {
        // A copy, so checkedList is a separate list from the adapter's own check list; nothing is
        // sent when no item is checked.
        checkedList = new ArrayList(getPageAdapter().getCheckList());
        if (!StringUtil.isNull(checkedList)) {
            onDataListRemoved(checkedList);
        }
    }

    protected void onDataRemovedResult(boolean result) {
        // On failure the checked items stay selected and only the count label is refreshed.
        if (result) {
            if (getPageAdapter() != null) {
                getPageAdapter().resetCheckList();
                getPageAdapter().onItemsViewRemoved(checkedList);
            }
        }
        updateCheckedCountView();
    }

    public boolean setEditModel(boolean editModel) {
        boolean ret = true;
        // Read before the adapter is switched, so the check below can tell whether the mode
        // changed.
        boolean wasEditModel = getPageAdapter() != null && getPageAdapter().isEditModel();

        if (delete_layout_operation != null) {
            if (editModel) {
                deleteLayoutAnimationEnter();
            } else {
                deleteLayoutAnimationExit();
            }
        }

        if (getPageAdapter() != null) {
            getPageAdapter().setEditModel(editModel);
        }
        updateCheckedCountView();
        if (xRecyclerView != null) {
            xRecyclerView.setLoadingMoreEnabled(!editModel);

            xRecyclerView.setPullRefreshEnabled(!editModel);
        }

        // Returns false and disables the delete button when the mode did not change, or when
        // entering edit mode with no items. The animation and paging changes above have already
        // run, so setEditModel(true) while already editing still replays the enter animation.
        if (wasEditModel == editModel || (editModel && getPageAdapter().getItemCount() == 0)) {
            delete_text_title.setEnabled(false);
            ret = false;
        }

        return ret;
    }

    public void setSelectAll(boolean isSelectAll) {
        getPageAdapter().setSelectAll(isSelectAll);
        updateCheckedCountView();
    }

    protected void updateCheckedCountView() {
        if (getPageAdapter() != null) {
            List checkedList = getPageAdapter().getCheckList();
            if (!StringUtil.isNull(checkedList)) {
                delete_text_title.setEnabled(true);
                // For example, three checked items give the label 删除(3).
                delete_text_title.setText("删除(" + checkedList.size() + ")");
            } else {
                delete_text_title.setEnabled(false);
                delete_text_title.setText(R.string.delete_text);
            }
        }
    }

    public boolean canEditModel() {
        return getPageAdapter() != null && getPageAdapter().getItemCount() > 0;
    }

    public boolean isEditModel() {
        return getPageAdapter() != null ? getPageAdapter().isEditModel() : false;
    }

    public boolean isSelectAll() {
        return getPageAdapter().isSelectAll();
    }

    private void deleteLayoutAnimationEnter() {
        delete_layout_operation.setVisibility(View.VISIBLE);
        Animation out = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_delete_enter);
        delete_layout_operation.startAnimation(out);
    }

    private void deleteLayoutAnimationExit() {
        Animation out = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_delete_exit);
        delete_layout_operation.startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is hidden only when the exit animation ends, so it stays visible while
                // it slides out.
                delete_layout_operation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
