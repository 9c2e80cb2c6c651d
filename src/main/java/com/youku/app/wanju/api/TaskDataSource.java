/*
 * Wraps the task-center endpoints of a Retrofit service. Each public method takes the shared form
 * map from ApiServiceManager, adds any request-specific fields, builds a call on the injected
 * RestApiTask and enqueues it. Results reach the caller only through its Callback.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.TaskCenterResponse;
import com.youku.app.wanju.vo.PageInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class TaskDataSource extends DataSource {

    private RestApiTask restApiTask;

    /**
     * Package-private, so instances are created only inside the api package; the given service
     * backs every request.
     */
    TaskDataSource(RestApiTask restApiTask) {
        this.restApiTask = restApiTask;

    }

    public void doTask(String id, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("id", id);
        Call<ApiResponse> call = this.restApiTask.doTask(bodyMap);
        call.enqueue(callback);
    }

    public void taskSignIn(Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = this.restApiTask.taskSignIn(bodyMap);
        call.enqueue(callback);
    }

    public void taskShare(Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = this.restApiTask.taskShare(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Paging fields from getCommonPageMap are merged only when pageInfo is non-null; with null the
     * request carries just the shared form fields.
     */
    public void getTasks(PageInfo pageInfo, Callback<ApiResponse<TaskCenterResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if (pageInfo != null) {
            bodyMap.putAll(getCommonPageMap(pageInfo));
        }
        Call<ApiResponse<TaskCenterResponse>> call = this.restApiTask.getTasks(bodyMap);
        call.enqueue(callback);
    }
}
