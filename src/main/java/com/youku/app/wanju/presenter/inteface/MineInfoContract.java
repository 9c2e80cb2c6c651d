/*
 * Contract for loading user info. In MineView, UserInfo is only a type parameter name, not a
 * class, and onLoadComplete carries the loaded value together with any error.
 */
package com.youku.app.wanju.presenter.inteface;

import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.BaseView;

public interface MineInfoContract {

    interface IMineInfoPresenter extends BasePresenter{
        void loadUserInfo();
    }


    interface MineView< UserInfo > extends BaseView{
        void showLoading();

        void onLoadComplete(UserInfo userInfo,Throwable e);
    }


}
