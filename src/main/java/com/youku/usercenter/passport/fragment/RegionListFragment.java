/*
 * Shows a grouped list of countries and regions read through FileUtils2 from "region.dat".
 * loadRegions flattens each group into a header row followed by its country rows, and
 * RegionAdapter renders the two row kinds with separate layouts. A tap on a country row goes
 * through RegionItemClickListener to the listener, which onAttach takes from the host activity
 * only when it implements RegionSelectListener, and the fragment then closes.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.util.FileUtils2;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示国家/地区列表
 * 
 */
public class RegionListFragment extends BaseFragment {

    /**
     * Set only in onAttach; stays null when the activity doesn't implement the interface.
     */
    RegionSelectListener listener;

    private ImageView backButton;
    private ListView regionListView;
    private RegionAdapter adapter;

    private void initRegionList() {
        List<RegionItem> list = loadRegions();
        adapter = new RegionAdapter(getActivity(), list);
        regionListView.setAdapter(adapter);
    }

    /**
     * Expects a JSON array of groups, each with a "group" name and a "countries" array of objects
     * holding "name", "code" and "region".
     */
    private List<RegionItem> loadRegions() {
        List<RegionItem> regions = new ArrayList<RegionItem>();
        String regionsFile = FileUtils2.readFile(getActivity(), "region.dat");
        try {
            JSONArray array = new JSONArray(regionsFile);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                RegionItem item = new RegionItem();
                // viewType 1 marks a group header; country rows keep the default 0.
                item.viewType = 1;
                item.groupName = obj.getString("group");

                JSONArray countries = obj.getJSONArray("countries");
                // A group with no countries gets no header row.
                if (countries.length() > 0) {
                    regions.add(item);
                }
                for (int j = 0; j < countries.length(); j++) {
                    obj = countries.getJSONObject(j);
                    item = new RegionItem();
                    item.name = obj.getString("name");
                    item.dialCode = obj.getString("code");
                    item.regionCode = obj.getString("region");
                    item.showDivider = true;
                    regions.add(item);
                }
                // item now refers to the group's last country, so only that row hides its divider:
                // a group of three gives a header, two rows with dividers and one without. For an
                // empty group it refers to the header that was never added, so nothing shown
                // changes.
                item.showDivider = false;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return regions;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.passport_back);
        backButton.setOnClickListener(new BackClickListener(this));
        regionListView = (ListView) rootView.findViewById(R.id.passport_region_list);
        initRegionList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegionSelectListener) {
            listener = (RegionSelectListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.passport_region_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        PassportTracker.trackPage(getActivity(), "page_phoneregioncode", "a2h21.8281895", null);
    }

    /**
     * Adapter over the flat row list; getItem returns null, so rows are reached by position
     * through regions.
     */
    class RegionAdapter extends BaseAdapter {

        // outer fragment, used by the item click listener
        final RegionListFragment fragment = RegionListFragment.this;

        private Context context;
        List<RegionItem> regions;

        public RegionAdapter(Context context, List<RegionItem> regions) {
            this.context = context;
            this.regions = regions;
        }

        private void bindView(View v, RegionItem item) {
            if (item.viewType == 1) {
                TextView nameView = (TextView) v.findViewById(R.id.passport_region_desc);
                nameView.setText(item.groupName);
                // Header rows get no click listener and are marked non-clickable.
                v.setClickable(false);
            } else {
                TextView nameView = (TextView) v.findViewById(R.id.passport_region_name);
                TextView dialCodeView = (TextView) v.findViewById(R.id.passport_region_dialcode);
                View dividerView = v.findViewById(R.id.passport_region_divider);
                if (item.showDivider) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
                nameView.setText(item.name);
                dialCodeView.setText(item.dialCode);
                // A new listener is attached on each bind; it reads the position from the tag, so
                // recycled rows resolve to their current item.
                v.setOnClickListener(new RegionItemClickListener(this));
            }
        }

        @Override
        public int getCount() {
            return regions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Values must stay within 0 and 1 because getViewTypeCount reports two types; ListView
         * uses this to hand back a convertView with the matching layout.
         */
        @Override
        public int getItemViewType(int position) {
            return regions.get(position).viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView already has the layout for this row's type, so only new rows
            // are inflated.
            if (v == null) {
                if (regions.get(position).viewType == 1) {
                    v = LayoutInflater.from(context).inflate(R.layout.passport_region_des, parent, false);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.passport_region_item, parent, false);
                }
            }
            // The position tag is what RegionItemClickListener uses to find the tapped row.
            v.setTag(position);
            bindView(v, regions.get(position));
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Region data handed to listeners: regionCode goes into requests, name and dialCode fill the
     * labels.
     */
    public static class RegionInfo {
        public String name;
        public String dialCode;
        public String regionCode;
    }

    /**
     * Row model that extends RegionInfo with header and divider fields, so a tapped row can be
     * handed straight to RegionSelectListener; the private constructor limits creation to this
     * fragment.
     */
    static class RegionItem extends RegionInfo {
        public String groupName;
        public boolean showDivider;
        public int viewType = 0;

        private RegionItem() {
        }
    }

    public interface RegionSelectListener {
        void onRegionSelected(RegionInfo region);
    }

}
