/*
 * Lists the subtitle options for one material page by page and decides which option is shown as
 * used. request, isEmptyResult and getListResult override hooks of APagenatePresenter. This class
 * records whether the current load is the first page and converts server lines into SubtitleData.
 * On the first page it puts an edited subtitle, or a checked one without an id, at the top, and it
 * marks the used entry.
 */
package com.youku.app.wanju.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.GetLinesResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

public class SubtitleSelectPresenter extends APagenatePresenter<GetLinesResponse> {


    private PagenateContract.IPagenateView<List<SubtitleData>> mView;

    /**
     * Set before each load is handed to the base class, because getListResult reads it when the
     * response arrives.
     */
    private boolean mIsFirstPage;

    private String mMaterialId;

    private SubtitleData mCheckSubtitle;
    private SubtitleData mEditSubtitle;

    public SubtitleSelectPresenter(String materialId,SubtitleData subtitleData, SubtitleData editSubtitle, PagenateContract.IPagenateView<List<SubtitleData>> pagenateView) {
        super(pagenateView);
        mView = pagenateView;
        mMaterialId = materialId;
        mCheckSubtitle = subtitleData;
        mEditSubtitle = editSubtitle;
    }

    @Override
    protected PageInfo createPageInfo() {
        // Paging here starts from PageInfo(1, 15).
        return new PageInfo(1, 15);
    }


    @Override
    public void loadNextPage(@Nullable Object... params) {
        mIsFirstPage = false;
        super.loadNextPage(params);
    }

    @Override
    public void loadFirstPage(@Nullable Object... params) {
        mIsFirstPage = true;
        super.loadFirstPage(params);
    }

    public boolean isFirstPage(){
        return mIsFirstPage;
    }

    @Override
    void request(PageInfo page, Callback<ApiResponse<GetLinesResponse>> callback) {
        ApiServiceManager.getInstance().getUserApi().getSubtitles(mMaterialId,pageInfo, callback);
    }

    @Override
    public boolean isEmptyResult(ApiResponse<GetLinesResponse> response) {
        return response == null || response.data == null
                || StringUtil.isNull(response.data.msgList);
    }

    @Override
    public List getListResult(ApiResponse<GetLinesResponse> response) {
        if (isEmptyResult(response)) {
            return null;
        }

        List<SubtitleData> subtitleDataList = changeData(response.data.msgList);

        // Only the first page gets the extra entry at index 0. The edit subtitle takes priority,
        // and a checked subtitle is inserted only when its id is empty.
        if(mIsFirstPage){
            if(mEditSubtitle != null){
                subtitleDataList.add(0,mEditSubtitle);
            }else if(mCheckSubtitle != null && TextUtils.isEmpty(mCheckSubtitle.getId())){
                subtitleDataList.add(0,mCheckSubtitle);
            }
        }

        if(mCheckSubtitle != null){
            // When the checked and edited subtitles are the same object, it is marked directly.
            // Otherwise indexOf finds the checked one using SubtitleData equality, and nothing is
            // marked if it is not on this page.
            if(mEditSubtitle == mCheckSubtitle){
                mEditSubtitle.setUsed(true);
            }else{
                int pos = subtitleDataList.indexOf(mCheckSubtitle);
                if(pos >= 0){
                    subtitleDataList.get(pos).setUsed(true);
                }
            }
        }else{
            boolean isSelect = false;
            // With no checked subtitle, every entry whose original flag was 1 is marked, so more
            // than one can be marked. If none is marked and this is the first page, the first
            // entry is marked.
            for(SubtitleData data : subtitleDataList){
                if(data.isDefault()){
                    data.setUsed(true);
                    isSelect = true;
                }
            }

            if(!isSelect && !subtitleDataList.isEmpty() && mIsFirstPage){
                subtitleDataList.get(0).setUsed(true);
            }
        }

        return subtitleDataList;
    }

    private List<SubtitleData> changeData(List<GetLinesResponse.GetLineData> list) {
        List<SubtitleData> result = new ArrayList<>();
        if (list != null) {
            for (GetLinesResponse.GetLineData data : list) {
                SubtitleData subtitleData = new SubtitleData();
                subtitleData.setId(data.id);
                subtitleData.setTitle(data.title);
                if (data.author != null) {
                    subtitleData.setEditer(data.author.nick_name);
                } else {
                    // Entries without an author get a fixed placeholder name.
                    subtitleData.setEditer("未知");
                }
                subtitleData.setUsedCount(String.valueOf(data.used_count));
                subtitleData.setContent(formatContent(data.pre_lines));
                subtitleData.setDownloadUrl(data.download);
                subtitleData.setDefault(data.original == 1);
                result.add(subtitleData);
            }
        }
        return result;
    }

    private String formatContent(String lines){
        StringBuffer sbf = new StringBuffer();
        String[] strs =lines.split("\n|\r\n|\r");
        if(strs == null || strs.length < 2){
            strs = lines.split("\n");
        }
        int cont = 1;
        int isGet = -1;
        for (int i = 0; i < strs.length; i ++) {
            String temp = strs[i].trim();
            if(TextUtils.isEmpty(temp)){
                continue;
            }

            // Index 0, or a line equal to the next expected cue number, starts a cue, bumps cont
            // and resets isGet. The first non-empty line after it is skipped, and later lines up
            // to the next number are appended with no separator.
            if(i == 0 || TextUtils.equals(String.valueOf(cont),temp)){
                if(cont != 1){
                    sbf.append("\n");
                }
                cont++;
                isGet = 0;
            }else {
                if(isGet == 1){
                    sbf.append(temp);
                }else{
                    isGet++;
                }
            }
        }

        String result = sbf.toString().replace("》","：");
        return result;
    }

}
