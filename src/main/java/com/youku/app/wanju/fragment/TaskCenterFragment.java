/*
 * Shows the task list in a single page with load-more turned off, and opens a tapped task's jump
 * link through WebViewUtils. The fragment registers for "EVENT_TASK_INFO_CHANGE" when its activity
 * is created and unregisters in onDestroy. Each such event reloads the first page through the
 * lazily created presenter.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.adapter.MyTaskRecyclerViewAdapter;
import com.youku.app.wanju.presenter.APagenatePresenter;
import com.youku.app.wanju.presenter.TaskCenterPresenter;
import com.youku.app.wanju.vo.TaskJump;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterFragment extends ARecycleViewFragment<TaskJump>  implements IObserver {

	APagenatePresenter presenter = null;
	
	private AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's tag must hold a TaskJump; rows with no tag or an empty jump string do
			// nothing.
			Object obj = view.getTag();
			if(obj != null && obj instanceof TaskJump) {
				if(!StringUtil.isNull(((TaskJump) obj).jump)) {
					WebViewUtils.parserUrl(getActivity(), ((TaskJump) obj).jump);	
				}
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ObserverManager.getInstance().registerEvent("EVENT_TASK_INFO_CHANGE", this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Both switches are turned off, so only the first page is ever requested.
		xRecyclerView.setCanLoadMore(false);
		xRecyclerView.setLoadingMoreEnabled(false);
		return v;

	}

	@Override
	APagenatePresenter getPresenter() {
		if (presenter == null) {
			presenter = new TaskCenterPresenter(this);
		}
		return presenter;
	}

	@Override
	ARecycleViewAdapter getRecycleViewAdapter(List result) {
		// A null result becomes an empty list, so the adapter always gets a list.
		if(null == result) {
			result = new ArrayList();
		}
		return new MyTaskRecyclerViewAdapter(getContext(), result, onItemClickListener);
	}

	@Override
	public void setPresenter(BasePresenter presenter) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated, so the manager stops calling a
		// destroyed fragment.
		ObserverManager.getInstance().unregisterEvent("EVENT_TASK_INFO_CHANGE", this);
	}

	@Override
	public void onEvent(String type, Object data) {
		if ("EVENT_TASK_INFO_CHANGE".equals(type)) {
			// A reload happens only once the adapter exists; it uses the presenter field directly,
			// so it relies on getPresenter having already created it.
			if (mRecyclerViewAdapter != null) {
				presenter.loadFirstPage(null, null);
			}
		}
	}
}
