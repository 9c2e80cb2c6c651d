/*
 * Shows a message list that opens with three category rows, followed by paged user messages loaded
 * through MessagePresenter. Each category row is tied to a red-point type read from the shared
 * RedPointPresenter. onCreate builds the category rows into redPointMesageList. That list goes to
 * the presenter, and the adapter falls back to it when a response is empty. While resumed, the
 * fragment listens for the red-point event to refresh the category flags, and it reloads when the
 * login state differs from the one it last stored. Tapping a category needs login, then opens an
 * interaction screen and clears that red point; tapping a user message marks it read and may open
 * its jump link.
 */
package com.youku.app.wanju.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.base.widget.recycleview.adapter.ARecycleViewAdapter;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.MyInteractActivity;
import com.youku.app.wanju.adapter.MessageRecyclerViewAdapter;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.APagenatePresenter;
import com.youku.app.wanju.presenter.MessagePresenter;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.inteface.IRedPointPresenter;
import com.youku.app.wanju.vo.CategoryMessage;
import com.youku.app.wanju.vo.IMessage;
import com.youku.app.wanju.vo.RedPoint;
import com.youku.app.wanju.vo.UserMessage;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterFragment extends ARecycleViewFragment<IMessage> implements
        MessagePresenter.UserMessageView<List<IMessage>>, View.OnClickListener, AdapterView.OnItemClickListener, IObserver {

    /**
     * Filled in onCreate and shared by reference with MessagePresenter and the adapter;
     * updateRedPointView changes the rows in place rather than replacing the list, so every holder
     * sees the current flags.
     */
    private List<IMessage> redPointMesageList = new ArrayList<IMessage>();

    /**
     * Login state as last stored; only onCreate and onActivityResult assign it, and onResume
     * compares it with the live state.
     */
    private boolean isLogin;
    private MessagePresenter messagePresenter;
    private IRedPointPresenter redPointPresenter;
    /**
     * Request code for LoginRegisterActivity from a category tap; onActivityResult reloads only
     * when this code comes back and the user is now logged in.
     */
    private static final int REQUEST_CODE_LOGIN = 0x03e9;

    //处理器
    @Override
    APagenatePresenter getPresenter() {
        // Created once and cached, so every call returns the same presenter bound to
        // redPointMesageList.
        if (messagePresenter == null) {
            messagePresenter = new MessagePresenter(this,redPointMesageList);
        }
        return messagePresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin = LoginManager.getInstance().isLogin();
        redPointPresenter = RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager());

        // All three rows are built the same way: icon, label and red-point type, then hasRedTips,
        // which is true only when the presenter holds a red point of that type and it is active; a
        // null red point counts as no tip.
        CategoryMessage categoryMessage = new CategoryMessage(R.drawable.ucenter_ic_like, getResources().getString(R.string.mine_item_praised_count), 3000);
        //小红点
        RedPoint redPoint = redPointPresenter.getRedPoint(3000);
        categoryMessage.hasRedTips = redPoint != null && redPoint.isActive();
        redPointMesageList.add(categoryMessage);

        categoryMessage = new CategoryMessage(R.drawable.ucenter_ic_comment, getResources().getString(R.string.mine_item_comments_count), 3001);
        redPoint = redPointPresenter.getRedPoint(3001);
        categoryMessage.hasRedTips = redPoint != null && redPoint.isActive();
        redPointMesageList.add(categoryMessage);

        categoryMessage = new CategoryMessage(R.drawable.ucenter_ic_at, getResources().getString(R.string.mine_item_settin_art_me), 3002);
        redPoint = redPointPresenter.getRedPoint(3002);
        categoryMessage.hasRedTips = redPoint != null && redPoint.isActive();
        categoryMessage.isLastCategory = true;
        redPointMesageList.add(categoryMessage);
    }

    //获取recyclerView的adapter
    @Override
    ARecycleViewAdapter getRecycleViewAdapter(List responseData) {
        // Uses the category rows when the response is null or empty per StringUtil.isNull, so an
        // empty response still shows the three categories.
        return new MessageRecyclerViewAdapter(getContext(), StringUtil.isNull(responseData) ? redPointMesageList : responseData, this);
    }

    //页面可见时候注册监听
    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterEvent in onStop, so events are handled only between resume and
        // stop.
        ObserverManager.getInstance().registerEvent("RED_POINT_WATCHER_ACTION", this);
        // Re-reads the flags here because events fired while stopped were not received.
        updateRedPointView();

        // isLogin is not reassigned here, so while the states differ, each resume reloads again
        // until onActivityResult stores the new state.
        if (isLogin != LoginManager.getInstance().isLogin()) {
            refreshView();
        }

    }

    /**
     * 更新小红点
     */
    private void updateRedPointView() {
        //修改小红点状态
        RedPoint redPoint;
        // Only CategoryMessage entries carry a red-point type; other IMessage kinds are skipped.
        for (IMessage message : redPointMesageList) {
            if (message instanceof CategoryMessage) {
                redPoint = redPointPresenter.getRedPoint(((CategoryMessage) message).redPointType);
                ((CategoryMessage) message).hasRedTips = redPoint != null && redPoint.isActive();
            }
        }
        // Guarded because the adapter field may not be set yet; the flags changed above are still
        // in the shared list.
        if(mRecyclerViewAdapter != null){
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ObserverManager.getInstance().unregisterEvent("RED_POINT_WATCHER_ACTION", this);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @see MessagePresenter.UserMessageView#onLoadComplete(Object, Throwable)
     */
    @Override
    public void onLoadComplete(List<IMessage> data, Throwable throwable) {
        super.onLoadComplete(data, throwable);
        //恢复上拉加载时的loadingMore
        if (StringUtil.equals(redPointMesageList, data) || StringUtil.isNull(data)) {
            xRecyclerView.setNoMore(false);
            xRecyclerView.setLoadingMoreEnabled(false);
        }

        hideNothingUI();
    }

    //code回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read before the check, so the next onResume compares against the state after login
        // and does not reload again.
        isLogin = LoginManager.getInstance().isLogin();

        if (requestCode == REQUEST_CODE_LOGIN && isLogin) {
            refreshView();
        }
    }

    //listview item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved through the adapter, which holds either the category rows or
        // the response list.
        IMessage data = (IMessage) mRecyclerViewAdapter.getItemData(position);
        if (data != null) {

            if (data instanceof CategoryMessage) {
                if (!LoginManager.getInstance().isLogin()) {
                    ToastUtil.showWarning(R.string.ucenter_plz_login);
                    // Uses REQUEST_CODE_LOGIN so that onActivityResult can reload after a
                    // successful login.
                    LoginRegisterActivity.launch(this, REQUEST_CODE_LOGIN);
                } else {
                    // Maps the row type to the index passed to MyInteractActivity: 3000 to 1, 3001
                    // to 2 and 3002 to 3. Any other type leaves 0, which is then passed to
                    // cleanRedPoint.
                    int redPointType = 0;
                    if (3000 == ((CategoryMessage) data).redPointType) {
                        redPointType = 3000;// 获赞
                        MyInteractActivity.launch(getActivity(), 1);
                        AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_likeclick");
                    } else if (3001 == ((CategoryMessage) data).redPointType) {
                        redPointType = 3001;//评论
                        MyInteractActivity.launch(getActivity(), 2);
                        AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_commentclick");
                    } else if (3002 == ((CategoryMessage) data).redPointType) {
                        redPointType = 3002; //帖子提到我
                        MyInteractActivity.launch(getActivity(), 3);
                        AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_mentionclick");
                    }

                    // Clears the tapped category's red point; the row's tip updates on the next
                    // resume or red-point event.
                    RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager()).cleanRedPoint(redPointType);
                }
            } else if (data instanceof UserMessage) {//普通
                // The result comes back through readMessageResult, which refreshes that message id
                // in the adapter.
                this.messagePresenter.readMessage((UserMessage) data);

                // Opens the jump link only when content exists and jump is not null or empty per
                // StringUtil.isNull.
                if (((UserMessage) data).content != null && !StringUtil.isNull(((UserMessage) data).content.jump)) {
                    WebViewUtils.parserUrl(getActivity(), ((UserMessage) data).content.jump);
                }

            }

        }

    }

    @Override
    public void deleteMessageResult(String id, boolean success) {

    }

    @Override
    public void readMessageResult(String id, boolean success) {
        ((MessageRecyclerViewAdapter) mRecyclerViewAdapter).notifyDataSetChanged(id);
    }

    //event 回调
    @Override
    public void onEvent(String message, Object info) {
        // Every event this fragment is registered for, whatever its message or payload, re-reads
        // all category flags.
        updateRedPointView();
    }

}
