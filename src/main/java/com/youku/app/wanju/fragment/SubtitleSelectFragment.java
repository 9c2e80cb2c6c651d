/*
 * Lists the subtitles for one material through a paginated presenter and lets the user pick one,
 * either as it is or after editing. Tapping an item makes sure its lyric lines are loaded,
 * downloading and parsing the file when the list is empty. It then opens a dialog whose left
 * button starts the lyric editor and whose right button returns the subtitle as the host
 * activity's result. Edited lines come back through onActivityResult, which builds a fresh
 * SubtitleData from them and returns that instead. mEditSubtitle is shared between these paths and
 * supplies the fallback title.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.app.wanju.activity.LyricEditorActivity;
import com.youku.app.wanju.adapter.SubtitleSelectAdapter;
import com.youku.app.wanju.presenter.APagenatePresenter;
import com.youku.app.wanju.presenter.SubtitleSelectPresenter;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.utils.SubtitleDownloadManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.SubtitleSelectDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubtitleSelectFragment extends ARecycleViewFragment<SubtitleData>{
	private String mMaterialId;
	private SubtitleData mCheckSubtitle;
	private SubtitleData mEditSubtitle;
	private SubtitleSelectPresenter mPresenter;
	private boolean mIsShowTips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The arguments bundle must be present with the keys "mid", "data", "edit_data" and
		// "showTips", or this line throws; the fields are filled here so the lazily built
		// presenter can use them.
		Bundle bundle = getArguments();
		mMaterialId = bundle.getString("mid");
		mCheckSubtitle = (SubtitleData) bundle.getSerializable("data");
		mEditSubtitle = (SubtitleData) bundle.getSerializable("edit_data");
		mIsShowTips = bundle.getBoolean("showTips");

		return view;
	}
	@Override
	APagenatePresenter getPresenter() {
		// The presenter is built once and captures the argument values current at its first call.
		if(mPresenter == null){
			mPresenter = new SubtitleSelectPresenter(mMaterialId, mCheckSubtitle,mEditSubtitle,this);
		}
		return mPresenter;
	}

	@Override
	ARecycleViewAdapter getRecycleViewAdapter(@Nullable List<SubtitleData> dataList) {
		SubtitleSelectAdapter adapter = new SubtitleSelectAdapter(getContext(), dataList);
		adapter.setOnItemClickListener(new SubtitleSelectAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final SubtitleData data) {

				// A download happens only when the item has no lyric lines yet; otherwise the
				// dialog opens at once.
				if(data.getLyricList() == null || data.getLyricList().isEmpty()){
					// The progress bar shown here is dismissed on each path of the download
					// callback.
					ProgressBarManager.getInstance().show(getActivity());
					SubtitleDownloadManager.download(data.getDownloadUrl(), new SubtitleDownloadManager.OnDownloadListener() {
						@Override
						public void onSuccess(String filePath) {
							File file = new File(filePath);
							// A reported path whose file does not exist is handled like a failed
							// download.
							if(file.exists()){
								ArrayList<LyricBean> lyricList = LyricParse.parseFile(filePath);
								// The parsed lines and file path are stored on the item, so a
								// second tap on it skips the download.
								data.setLyricList(lyricList);
								data.setDownFilePath(filePath);
								ProgressBarManager.getInstance().dismiss();
								// The fragment may be detached by the time the download finishes;
								// then no dialog is shown.
								if (getActivity() != null) {
									SubtitleSelectDialog.showDialog(getActivity(), data, new SubtitleSelectDialog.OnItemClickListner() {
										@Override
										public void onLeftClick() {
											// Remembering the edited subtitle lets
											// onActivityResult fall back to its title when the
											// editor returns none.
											mEditSubtitle = data;
											LyricEditorActivity.launch(SubtitleSelectFragment.this,mEditSubtitle.getTitle(),data.getLyricList(),233);
										}

										@Override
										public void onRightClick() {
											// The chosen subtitle goes back under the "data" extra
											// with RESULT_OK, and the host activity closes.
											Intent intent = new Intent();
											intent.putExtra("data", data);
											getActivity().setResult(Activity.RESULT_OK, intent);
											getActivity().finish();
										}
									}).show();
								}
							}else{
								ProgressBarManager.getInstance().dismiss();
								ToastUtil.showError("下载台词失败，请重试");
							}
						}

						@Override
						public void onFail() {
							ProgressBarManager.getInstance().dismiss();
							// The error text differs depending on whether a network connection
							// exists.
							if(NetUtil.hasInternet()){
								ToastUtil.showError("下载台词失败，请重试");
							}else{
								ToastUtil.showError("无网络，请连接网络后重试");
							}
						}
					});

				}else{
					SubtitleSelectDialog.showDialog(getActivity(), data, new SubtitleSelectDialog.OnItemClickListner() {
						@Override
						public void onLeftClick() {
							mEditSubtitle = data;
							LyricEditorActivity.launch(SubtitleSelectFragment.this,mEditSubtitle.getTitle(),data.getLyricList(),233);
						}

						@Override
						public void onRightClick() {
							Intent intent = new Intent();
							intent.putExtra("data", data);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					}).show();
				}
            }
		});
		return adapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 233 with RESULT_OK are handled; a cancelled editor changes
		// nothing.
		if(requestCode == 233 && resultCode == Activity.RESULT_OK){
			ArrayList<LyricBean> list = (ArrayList<LyricBean>) data.getSerializableExtra("data");
			// A missing or empty list leaves the activity open.
			if(list != null && !list.isEmpty()){
				SubtitleData subtitle = new SubtitleData();
				subtitle.setLyricList(list);
				// Preview content: the first three lines of the edited lyrics
				StringBuffer sbf = new StringBuffer();
				// The loop joins at most three lines and adds CRLF only after indices 0 and 1:
				// five lines give "a\r\nb\r\nc", but two lines give "a\r\nb\r\n" with a trailing
				// break.
				for(int i = 0; i < list.size() && i<3; i++){
					LyricBean lyricBean = list.get(i);
					sbf.append(lyricBean.getDisplayContent());
					if(i<2){
						sbf.append("\r\n");
					}
				}
				subtitle.setContent(sbf.toString());
				String title = data.getStringExtra("title");
				// If the editor returns an empty title, the title comes from mEditSubtitle.
				if(TextUtils.isEmpty(title)){
					subtitle.setTitle(mEditSubtitle.getTitle());
				}else{
					subtitle.setTitle(title);
				}
				Intent intent = new Intent();
				intent.putExtra("data", subtitle);
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		}
	}
}
