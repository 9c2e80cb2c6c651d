/*
 * Sends reports about a video, a comment or a user to the backend and tells the view whether each
 * report succeeded. Each public method passes its arguments straight to an API call and registers
 * an anonymous Retrofit callback. All three callbacks follow one rule: they report true only when
 * the HTTP status is 2xx and the body's isSuccess() holds, and false otherwise, including on
 * network failure.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.presenter.inteface.IReportPresenter;
import com.youku.base.util.Logger;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPresenter implements IReportPresenter {

  /**
   * Set once in the constructor and never reassigned in this class; each callback reads it when
   * the result arrives.
   */
  private IReportView reportView;


  /**
   * reportView may be null. Both callbacks check it before each call.
   */
  public ReportPresenter(IReportView reportView) {
    this.reportView = reportView;
  }

  @Override
  public void reportVideo(Map<String, String> id, int cause, String contact, String content) {
    // The request goes through the video data source with id, cause, contact and content passed
    // unchanged, and the method returns before any result arrives.
    ApiServiceManager.getInstance().getVideoDataSource().reportProduct(id, cause, contact, content,
        new Callback<ApiResponse>() {
          @Override
          public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            Logger.d("reportVideo.response: " + response);
            // True needs three checks: a response object, a 2xx status, and a non-null body whose
            // isSuccess() is true. A 2xx with a failing body still ends as false below.
            if (response != null && response.isSuccessful()) {
              ApiResponse resp = response.body();
              if (resp != null && resp.isSuccess()) {
                if (reportView != null) {
                  reportView.onReportResult(true);
                  return;
                }
              }
            }
            // Reached when any check above fails, so each response leads to one result call
            // whenever a view is set.
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }

          @Override
          public void onFailure(Call<ApiResponse> call, Throwable t) {
            Logger.d("reportVideo.onFailure: " + t.getMessage());
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }
        });
  }

  @Override
  public void reportComment(Map<String, String> id, int cause, String contact, String content) {
    // Same flow as reportVideo, sent to the comment report call of the video data source.
    ApiServiceManager.getInstance().getVideoDataSource().reportComment(id, cause, contact, content,
        new Callback<ApiResponse>() {
          @Override
          public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            Logger.d("reportComment.response: " + response);
            if (response != null && response.isSuccessful()) {
              ApiResponse resp = response.body();
              if (resp != null && resp.isSuccess()) {
                if (reportView != null) {
                  reportView.onReportResult(true);
                  return;
                }
              }
            }
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }

          @Override
          public void onFailure(Call<ApiResponse> call, Throwable t) {
            Logger.d("reportComment.onFailure: " + t.getMessage());
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }
        });
  }

  @Override
  public void reportUser(Map<String, String> id, int cause, String contact, String content) {
    // Same flow again, but the request goes through the user API instead of the video data source.
    ApiServiceManager.getInstance().getUserApi().reportUser(id, cause, contact, content,
        new Callback<ApiResponse>() {
          @Override
          public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            Logger.d("reportUser.response: " + response);
            if (response != null && response.isSuccessful()) {
              ApiResponse resp = response.body();
              if (resp != null && resp.isSuccess()) {
                if (reportView != null) {
                  reportView.onReportResult(true);
                  return;
                }
              }
            }
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }

          @Override
          public void onFailure(Call<ApiResponse> call, Throwable t) {
            Logger.d("reportUser.onFailure: " + t.getMessage());
            if (reportView != null) {
              reportView.onReportResult(false);
            }
          }
        });
  }
}
