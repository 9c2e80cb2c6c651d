/*
 * Loads the user's messages page by page and marks single messages as read, filling in hooks of
 * the APagenatePresenter base. request issues the call, onResponse and onFailure handle replies,
 * and getListResult builds the list given to the view. The isFirstPage flag, set by loadFirstPage
 * and loadNextPage, decides whether the caller's category entries lead that list. A server message
 * that has a matching local database row takes its status and id from that row, so read state
 * saved on the device shows through. Marking a message read syncs to the server for logged-in
 * users and only writes the local row otherwise.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MessageResponse;
import com.youku.app.wanju.db.ormlite.BaseDao;
import com.youku.app.wanju.db.ormlite.OrmLiteDBHelper;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.IMessage;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.app.wanju.vo.UserMessage;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagePresenter extends APagenatePresenter<MessageResponse> {
    /**
     * Entries shown ahead of server messages on the first page only; the constructor replaces this
     * empty list with the caller's list, so both share one instance.
     */
    private List<IMessage> categoryMessageList = new ArrayList<IMessage>();
    private int requestPageNo;
    public MessagePresenter(UserMessageView activitiesView,List<IMessage> redPointMessageList){
        super(activitiesView);
        categoryMessageList=redPointMessageList;
    }

    @Override
    public void loadFirstPage(Object... args) {
        super.loadFirstPage(args);
        // getListResult reads this flag to decide whether the category entries are put in front of
        // the loaded messages.
        isFirstPage=true;
    }

    @Override
    public void loadNextPage(Object... args) {
        super.loadNextPage(args);
        isFirstPage=false;
    }

    private boolean isFirstPage;
    public boolean isFirstPage(){
        return isFirstPage;
    }

    @Override
    public void onResponse(Call<ApiResponse<MessageResponse>> call, Response<ApiResponse<MessageResponse>> response) {
        // Whatever the base onResponse writes to pageInfo.page_no is undone afterwards: with
        // page_no 2 before the call, it is 2 again after it, whatever the base set.
        requestPageNo=pageInfo.page_no;
        super.onResponse(call, response);
        pageInfo.page_no=requestPageNo;
        try {
            // Red point 3003 is cleared only when isEmptyResult is false for the body; an
            // exception in the cleanup is printed and does not affect the list already delivered.
            if(response!=null && !isEmptyResult(response.body())){
                RedPointPresenter.getInstance((YoukuApplication.getInstance().getDiskLruCacheManager())).cleanRedPoint(3003);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<MessageResponse>> call, Throwable t) {
        // A failure still delivers a list along with the throwable: on the first page it holds
        // just the category entries, otherwise it is empty.
        pagenateView.onLoadComplete(getListResult(null), t);
    }

    @Override
    public boolean isEmptyResult(ApiResponse<MessageResponse> response) {
        return response == null || response.data == null || StringUtil.isNull(response.data.messageList);
    }

    @Override
    public List getListResult(ApiResponse<MessageResponse> response) {
        // A new list is built on each call, but the message objects from the response are updated
        // in place before being added.
        List<IMessage> messageList=new ArrayList<>();
        if(isFirstPage()){
            messageList.addAll(categoryMessageList);
        }
        if(!isEmptyResult(response)) {
            BaseDao<UserMessage, Integer> dao = OrmLiteDBHelper.getInstance().getUserMessageDao();

            for(UserMessage message:response.data.messageList){
                try{
                    // A stored row with the same msgid overrides the server's status and supplies
                    // the local id, so a message read on the device stays read; a failed query is
                    // logged and the message keeps the server's values.
                    UserMessage dbMessage=dao.queryById("msgid",message.msgid);
                    if(dbMessage!=null){
                        message.status=dbMessage.status;
                        message.setId(dbMessage.getId());
                    }
                }catch(Exception e){
                    Logger.e("ERROR, db query failed");
                }
            }
            messageList.addAll(response.data.messageList);
        }
        return messageList;
    }

    @Override
    void request(PageInfo pageInfo, Callback<ApiResponse<MessageResponse>> callback) {
        ApiServiceManager.getInstance().getMessageDataSource().getUserMessages(pageInfo, callback);
    }

    /**
     * 设置消息已读
     */
    public void readMessage(final UserMessage userMessage) {
        // An already-read message returns at once, with no request and no call to the view.
        if(userMessage.isRead()){
            return;
        }
        if(LoginManager.getInstance().isLogin()){//登录用户,则同步到服务端
            ApiServiceManager.getInstance().getMessageDataSource().readUserMessages(userMessage.msgid, new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Retrofit calls onResponse for any HTTP reply, so an error status is reported
                    // to the view as a failure. If the view is null, nothing is saved.
                    if(pagenateView!=null) {
                        if(response==null || !response.isSuccessful()){
                            ((UserMessageView)pagenateView).readMessageResult(userMessage.msgid, false);
                            return;
                        }
                        // The read flag and local row change only after the server accepts the
                        // request, so a failed sync leaves the message unread.
                        userMessage.setRead(true);
                        OrmLiteDBHelper.getInstance().getUserMessageDao().saveOrUpdate(userMessage);
                        ((UserMessageView)pagenateView).readMessageResult(userMessage.msgid, true);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if(pagenateView!=null) {
                        ((UserMessageView)pagenateView).readMessageResult(userMessage.msgid, false);
                    }
                }
            });
        }else{//未登录,就把数据保存在本地
            // This branch reports success without any network call, since only the local row is
            // written.
            userMessage.setRead(true);
            OrmLiteDBHelper.getInstance().getUserMessageDao().saveOrUpdate(userMessage);
            if(pagenateView!=null)
                ((UserMessageView)pagenateView).readMessageResult(userMessage.msgid,true);
        }
    }

    /**
     * View contract for message screens; readMessage calls readMessageResult with the message's
     * msgid and whether marking it read succeeded.
     */
    public interface UserMessageView<E> extends PagenateContract.IPagenateView<E> {
        void readMessageResult(String messageId,boolean isSuccess);
        void deleteMessageResult(String messageId, boolean isSuccess);
    }
}
