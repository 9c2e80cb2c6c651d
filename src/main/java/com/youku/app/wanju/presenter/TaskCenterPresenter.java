/*
 * Turns a task-center response into one flat list for a paginated view: the first header, then
 * that header's tasks, then an optional jump entry, with check-in tasks given a built-in button on
 * the way.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.TaskCenterResponse;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.app.wanju.vo.TaskButton;
import com.youku.app.wanju.vo.TaskHeader;
import com.youku.app.wanju.vo.TaskInfo;
import com.youku.app.wanju.vo.TaskJump;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

public class TaskCenterPresenter extends APagenatePresenter<TaskCenterResponse> {
    /**
     * Fixed jump target given to every check-in button built in getListResult.
     */
    private static final String ACTION_CHECK_IN = "iwanju://page.wj/checkIn";


    public TaskCenterPresenter(PagenateContract.IPagenateView activitiesView) {
        super(activitiesView);
    }

    @Override
    public boolean isEmptyResult(ApiResponse<TaskCenterResponse> o) {
        // Missing data and an empty header list both count as empty, which is what makes the
        // get(0) in getListResult safe.
        return (o.data == null || StringUtil.isNull(o.data.taskHeaders));
    }

    @Override
    public List getListResult(ApiResponse<TaskCenterResponse> o) {
        if (!isEmptyResult(o)) {
            List taskArrayList = new ArrayList<>();
            // Only the first header is shown; any further headers in the response are dropped.
            TaskHeader taskHeader = o.data.taskHeaders.get(0);
            taskArrayList.add(taskHeader);
            if (!StringUtil.isNull(taskHeader.taskList)) {
                //这里需要将checkIn类型的button加上去
                for (TaskInfo task : taskHeader.taskList) {
                    // Tasks of type 101 get a button built here, which replaces any button they
                    // came with; it stays enabled only while the task is not complete.
                    if (101 == task.type) {
                        TaskButton taskbutton = new TaskButton();
                        taskbutton.jump = ACTION_CHECK_IN;//这个是写死的ACTION
                        taskbutton.enableTitle = "\u7b7e\u5230";
                        taskbutton.disableTitle = "\u5df2\u7b7e\u5230";
                        taskbutton.isEnable = !task.isComplete();
                        task.button = taskbutton;
                    }
                }
                // Tasks keep their response order and sit after the header, so the list reads
                // header, tasks, jump.
                taskArrayList.addAll(taskHeader.taskList);
            }
            if (!StringUtil.isNull(taskHeader.jump)) {
                taskArrayList.add(new TaskJump(taskHeader.jump));
            }

            return taskArrayList;
        }

        // A null result, not an empty list, is what signals an empty response here.
        return null;
    }

    @Override
    void request(PageInfo page, Callback<ApiResponse<TaskCenterResponse>> callback) {
        // Page and callback go straight to the task data source; the base presenter handles the
        // response.
        ApiServiceManager.getInstance().getTaskDataSource().getTasks(page, callback);
    }

}
