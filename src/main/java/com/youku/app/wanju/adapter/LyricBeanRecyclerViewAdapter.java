/*
 * Edits lyric lines in a ListView, with one EditText per LyricBean. The row at initIndex starts
 * focused and shows the raw info, while the other rows show display content. A per-row TextWatcher
 * checks length while typing and stores accepted text in the bean, and losing focus saves the
 * trimmed text. After each accepted edit or blur, dataList.toString() is compared with the
 * snapshot taken at construction, and "EVENT_TEXT_CHANGED" is sent with true when they differ.
 */
package com.youku.app.wanju.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.youku.app.wanju.R;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.utils.CharseterCheckHelper;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.List;

public class LyricBeanRecyclerViewAdapter extends BaseAdapter implements View.OnFocusChangeListener {

    private List<LyricBean> dataList;
    private Context mContext;
    /**
     * Despite its name, this is the list's toString at construction, so changes are detected only
     * as far as LyricBean.toString shows them.
     */
    private String originalHash;
    private int initIndex;

    /**
     * Default per-line limit; a watcher raises its own limit when the line's existing text is
     * already longer.
     */
    private static final int EDIT_MAX_LENGTH = 40;

    public LyricBeanRecyclerViewAdapter(Context context, List<LyricBean> dataList, int initIndex) {
        mContext = context;
        this.dataList = dataList;
        this.initIndex = initIndex;
        originalHash = dataList.toString();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View textView, ViewGroup viewGroup) {
        // convertView is ignored and a new row is inflated on every call, so each EditText gets
        // exactly one watcher; reusing views would stack watchers on the same field.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lyric_list_item_layout, viewGroup, false);
        EditText editview = (EditText) view.findViewById(R.id.lyric_editview);
        LyricBean lyricBean = dataList.get(index);
        if (initIndex == index) {
            editview.setText(lyricBean.getInfo());
            editview.requestFocus();
        } else {
            editview.setText(lyricBean.getDisplayContent());
            editview.clearFocus();
        }
        editview.setOnFocusChangeListener(this);
        EditTextChangeWatcher watcher = new EditTextChangeWatcher(editview, lyricBean);
        editview.addTextChangedListener(watcher);
        // The tag lets onFocusChange find this row's watcher and bean.
        editview.setTag(watcher);

        return view;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        EditText editText = (EditText) view;
        EditTextChangeWatcher tag = (EditTextChangeWatcher) editText.getTag();

        // Views without a watcher tag are ignored.
        if (tag == null || tag.lyricBean == null) return;
        // Both branches clear isCheckText before calling setText, so the afterTextChanged that
        // follows returns early, resets the flag to true, and skips checking the swapped-in text.
        if (hasFocus) {
            tag.isCheckText = false;
            editText.setText(tag.lyricBean.getInfo());
        } else {
            tag.isCheckText = false;
            String string = editText.getText().toString();
            tag.lyricBean.setInfo(StringUtil.trim(string));
            editText.setText(tag.lyricBean.getDisplayContent());
            // Sends true when the current list text differs from the construction snapshot.
            ObserverManager.getInstance().dispatchEvent("EVENT_TEXT_CHANGED", !StringUtil.equals(originalHash, dataList.toString()));
            Logger.w(" hashEquals: " + StringUtil.equals(originalHash, dataList.toString()) + " originalHash: " + originalHash + " currentHash: " + dataList.toString());
        }
    }

    private class EditTextChangeWatcher implements TextWatcher {

        private EditText editText;
        private LyricBean lyricBean;
        /**
         * Cleared by onFocusChange to skip exactly one afterTextChanged pass.
         */
        public volatile boolean isCheckText = true;

        public EditTextChangeWatcher(EditText editText, LyricBean lyricBean) {
            this.editText = editText;
            this.lyricBean = lyricBean;
        }

        private boolean isFirstSet = false;
        private CharSequence beforeText;
        private int maxLength = EDIT_MAX_LENGTH;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            beforeText = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.w("onTextChanged: " + s + " before: " + beforeText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.w("afterTextChanged: " + s + " before: " + beforeText);
            if (lyricBean == null || !isCheckText) {
                isCheckText = true;
                return;
            }

            // Runs once: if the stored info already measures, for example, 52 by
            // CharseterCheckHelper, the limit becomes 52 instead of 40, so the line stays
            // editable.
            if (!isFirstSet) {
                int onOffsetLength = CharseterCheckHelper.getStringCharLength(lyricBean.getInfo());
                if (maxLength <= onOffsetLength)
                    maxLength = onOffsetLength;


                isFirstSet = true;
            }

            // Only edits in the focused field are checked; rejected input leaves the bean
            // unchanged, and the warning appears at most once every 4000 ms.
            if (editText.isFocused()) {
                if (!CharseterCheckHelper.validateText(editText, lyricBean.getInfo(), maxLength)) { //如果输入不合法不刷新界面
                    if (System.currentTimeMillis() - toastTime >= 4000) {
                        ToastUtil.showWarning(String.format("每句台词不能超过%d个字符哦", maxLength));
                        toastTime = System.currentTimeMillis();
                    }
                    return;
                } else {
                    // Accepted text is stored untrimmed; trimming happens only when focus leaves.
                    lyricBean.setInfo(s.toString());
                    ObserverManager.getInstance().dispatchEvent("EVENT_TEXT_CHANGED", !StringUtil.equals(originalHash, dataList.toString()));
                }
            }
        }

        /**
         * Starts at 0, so the first warning is always shown.
         */
        private long toastTime;
    }

}
