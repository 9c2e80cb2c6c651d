/*
 * Keeps a list of recent searches in preferences under a key passed in the SEARCH_HISTORY_KEY
 * argument. Each entry is stored as "<currentTimeMillis>:<query>", so a reverse string sort puts
 * the newest first as long as every time prefix has 13 digits; splitDesc strips the prefix for
 * display and for searching again. searchKeys adds a new entry or re-stamps an existing one, keeps
 * at most 10, sorts, saves and redraws. refreshView loads from preferences when the in-memory
 * array is empty and shows 3 rows, or up to 10 when expanded. Tapping a row passes the bare query
 * to the host HomeSearchActivity's doSearch.
 */
package com.youku.app.wanju.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.base.widget.FullListView;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.HomeSearchActivity;
import com.youku.base.util.ArrayUtils;
import com.youku.base.util.PreferencesUtil;
import com.youku.base.util.StringUtil;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 搜索历史
 *
 */
public class SearchHistoryFragment extends SearchFragment implements View.OnClickListener {

    /**
     * SHOWN_MAX_SIZE caps both the stored entries and the rows shown when expanded; SHOWN_MIN_SIZE
     * is the collapsed row count.
     */
    private static final int SHOWN_MAX_SIZE = 10;
    private static final int SHOWN_MIN_SIZE = 3;
    /**
     * TIME_LENGTH is the digit count of the millisecond prefix, and the divider follows it, so the
     * query starts at index 14.
     */
    private static final int TIME_LENGTH = 13;
    private static final String TIME_DIVIDER = ":";

    public static final String SEARCH_HISTORY_KEY = "HISTORY_KEY";
    private String historyKey;

    private FullListView search_history_list;
    private TextView search_history_expand;
    private ArrayAdapter mAdapter;

    /**
     * Starts empty, so the first refreshView loads the saved array from preferences.
     */
    private String[] searchHistorys = new String[]{};

    /**
     * Toggled between 3 and 10 by the expand control; HistoryAdapter.getCount caps the visible
     * rows at this value.
     */
    private int showSize = SHOWN_MIN_SIZE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent();

    }

    private void initIntent() {
        Bundle arguments = getArguments();
        // Arguments must be set, because getArguments is used without a null check; onCreate runs
        // before onCreateView, so the key is ready for refreshView.
        historyKey = arguments.getString(SEARCH_HISTORY_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_history_layout, container, false);

        search_history_list = (FullListView) rootView.findViewById(R.id.search_history_list);
        search_history_list.setOnItemClickListener(onItemClickListener);

        View expandView = rootView.findViewById(R.id.search_history_expand_container);
        expandView.setOnClickListener(this);
        View cleanView = rootView.findViewById(R.id.search_history_btn_clean);
        cleanView.setOnClickListener(this);

        search_history_expand = (TextView) rootView.findViewById(R.id.search_history_expand);
        search_history_expand.setOnClickListener(this);

        // If no history exists, this hides the whole root view.
        refreshView();

        return rootView;
    }

    @Override
    public void searchKeys(String query) {
        int index = getIndex(searchHistorys, query);
        // A repeated query keeps its text and gets a fresh timestamp, so the sort below moves it
        // to the top.
        if (index >= 0) { // 有重复的内容,更新时间
            searchHistorys[index] = assembleHistory(splitDesc(searchHistorys[index]));
        } else { // 新内容,加入并排序
            // A new entry is placed first. Because the array was saved newest-first, trimming an
            // 11th entry drops the oldest; for example, 10 stored plus "cat" becomes 11, and the
            // last entry is cut.
            String[] newInputSearchKeys = new String[]{assembleHistory(query)};
            searchHistorys = ArrayUtils.concatAll(newInputSearchKeys, searchHistorys);
            if (searchHistorys.length > SHOWN_MAX_SIZE) {
                searchHistorys = Arrays.copyOfRange(searchHistorys, 0, SHOWN_MAX_SIZE);
            }
        }
        // Reverse string order puts the newest first here, because equal-length digit prefixes
        // compare like the numbers they hold.
        Arrays.sort(searchHistorys, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return object2.compareTo(object1);
            }
        });
        // The array is saved before the redraw, so preferences and the list shown stay in step.
        PreferencesUtil.putStringArrays(searchHistorys, historyKey);
        refreshView();
    }

    /**
     * Each entry is compared with its timestamp removed; a null query never matches and gives -1.
     */
    public int getIndex(String[] strings, String query) {
        int strLen = strings.length;
        for (int i = 0; i < strLen; i++) {
            if (query != null && StringUtil.equals(splitDesc(strings[i]), query)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void refreshView() {
        // Preferences are read only when the in-memory array is empty, so after searchKeys the
        // array in memory is used as is.
        if (StringUtil.isNull(searchHistorys)) {
            searchHistorys = PreferencesUtil.getStringArrays(historyKey);
        }
        // The view is hidden when nothing is stored or the first entry is empty.
        if (StringUtil.isNull(searchHistorys) || StringUtil.isNull(searchHistorys[0])) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            // The expand control appears only with more than 3 entries.
            search_history_expand.setVisibility(searchHistorys.length > SHOWN_MIN_SIZE ? View.VISIBLE : View.GONE);
            // A new adapter is built on each refresh because getItem reads the array the adapter
            // was built with, while getCount reads the field; replacing the field without
            // rebuilding would leave the two out of step.
            mAdapter = new HistoryAdapter(getContext(), R.layout.search_history_item, R.id.search_history_item_text,
                    searchHistorys);
            search_history_list.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.search_history_btn_clean == v.getId()) {
            // Writing null clears the saved array, and the empty in-memory array makes the next
            // refreshView read preferences again.
            PreferencesUtil.putStringArrays(null, historyKey);
            searchHistorys = new String[]{};
            rootView.setVisibility(View.GONE);
        } else if (R.id.search_history_expand == v.getId() || R.id.search_history_expand_container == v.getId()) {
            // The soft keyboard is hidden before the list grows or shrinks.
            hideSoftInput(v);
            if (showSize == SHOWN_MIN_SIZE) {
                showSize = SHOWN_MAX_SIZE;
                search_history_expand.setText(R.string.search_tips_collapse);
                search_history_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_ic_more2, 0);
            } else {
                showSize = SHOWN_MIN_SIZE;
                search_history_expand.setText(R.string.search_tips_expandable);
                search_history_expand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_ic_more, 0);
            }
            // This makes the list call getCount again, which now uses the new showSize.
            mAdapter.notifyDataSetChanged(); // 刷新内容
        }
    }

    /**
     * 隐藏输入法
     *
     * @param view
     */
    private void hideSoftInput(View view) {
        // Does nothing if the view is not attached to a window.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private class HistoryAdapter extends ArrayAdapter<String> {

        LayoutInflater layoutInflater;

        public HistoryAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);

            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns the smaller of the entry count and showSize, or 0 when empty; for example, 7
            // entries give 3 rows when collapsed and 7 when expanded.
            return (!StringUtil.isNull(searchHistorys)) ? searchHistorys.length > showSize ? showSize :
                    searchHistorys.length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(layoutInflater, position, convertView, parent, R.layout.search_history_item);
        }

        private View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent,
                                            int resource) {
            View view;

            // The recycled row view is reused when one is given.
            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(R.id.search_history_item_text);
            String item = getItem(position);
            // The row shows the query without its timestamp prefix.
            text.setText(splitDesc(item.toString()));
            return view;
        }

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the field array directly; this matches the rows because they
            // show its first showSize entries in order.
            String search_key = searchHistorys[position];
            HomeSearchActivity activity = (HomeSearchActivity) getActivity();
            activity.doSearch(splitDesc(search_key));
        }
    };

    /**
     * For example, "<13 digits>:cat" becomes "cat"; a string shorter than 14 characters makes
     * substring throw, and the string is returned unchanged.
     */
    private String splitDesc(String historyKey) {
        try {
            return historyKey.substring(TIME_LENGTH + TIME_DIVIDER.length());
        } catch (Exception e) {
            e.printStackTrace();
            return historyKey;
        }
    }

    private String splitTime(String historyKey) {
        try {
            return historyKey.substring(0, TIME_LENGTH - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用"时间戳" + ":" + 搜索字段来表示一项搜索历史
     *
     * @param historyKey
     * @return
     */
    public String assembleHistory(String historyKey) {
        return System.currentTimeMillis() + TIME_DIVIDER + historyKey;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return null;
    }

}
