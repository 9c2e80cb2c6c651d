/*
 * Contract for reporting a video, a user or a comment. Each call takes a map of spm prefixes, an
 * int prefix index, the target id and a filter reason. The view only learns whether the report
 * succeeded.
 */
package com.youku.app.wanju.presenter.inteface;

import java.util.Map;

public interface IReportPresenter {
    void reportVideo(Map<String, String> reportSpmPrefix, int reportSpmPrefixIndex, String videoId, String filterReason);

    void reportUser(Map<String, String> reportSpmPrefix, int reportSpmPrefixIndex, String userId, String filterReason);

    void reportComment(Map<String, String> reportSpmPrefix, int reportSpmPrefixIndex, String commentId, String filterReason);

    interface IReportView{
        void onReportResult(boolean result);
    }
}
