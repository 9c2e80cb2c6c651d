/*
 * Contract for red points keyed by an int type. The presenter fetches points for one type or for
 * all types, accepts a RedPointResponse from outside, reads or clears the point for one type, and
 * resets them all. Views receive fetched lists.
 */
package com.youku.app.wanju.presenter.inteface;

import com.youku.app.wanju.api.response.RedPointResponse;
import com.youku.app.wanju.vo.RedPoint;

import java.util.List;

public interface IRedPointPresenter {
    void asyncRedPoint();

    void asyncRedPoint(int type,IRedPointView view);

    void asyncAllRedPoint(IRedPointView view);

    void cleanRedPoint(int type);

    void setRedPointResponse(RedPointResponse response);

    RedPoint getRedPoint(int type);

    void resetRedPoint();

    interface IRedPointView{
        void onGetRedPoint(List<RedPoint> redPointList);
    }
}
