/*
 * Loads a product's comments, or the replies to one comment, page by page into an ICommentsView.
 * It also sends add, like and delete actions, each reported through its own view callback. Callers
 * pass condition as (productId) for top-level comments or (productId, commentId) for replies; any
 * other length sends nothing. List responses replace pageInfo with the server's page_info and set
 * isLoaded only for a non-empty list, which loadNextPage checks before calling toNextPage.
 */
package com.youku.app.wanju.presenter;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CommentListResponse;
import com.youku.app.wanju.api.response.CommentResponse;
import com.youku.app.wanju.db.model.CommentInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.inteface.ICommentsPersenter;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsPresenter implements ICommentsPersenter {

    private ICommentsView commentsView;
    public PageInfo pageInfo;

    public CommentsPresenter(ICommentsView commentsView) {
        this.commentsView = commentsView;
        this.pageInfo = new PageInfo(1, 20);
    }

    @Override
    public void loadFirstPage(Object... condition) {
        pageInfo.resetPage();

        // Example: ("42") loads the comments of product 42, and ("42", 7) loads the replies to
        // comment 7. With zero or three arguments no request is sent and the view gets no
        // callback. Arguments go through toString, so numeric ids also work.
        if (condition.length == 1) {
            this.loadCommentsList(pageInfo, condition[0].toString(), null);
        } else if (condition.length == 2) {
            this.loadCommentsList(pageInfo, condition[0].toString(), condition[1].toString());
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return this.pageInfo;
    }

    @Override
    public void loadNextPage(Object... condition) {
        //上次请求已经加载到数据，要设置加载标记为 未加载
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }

        if (condition.length == 1) {
            this.loadCommentsList(pageInfo, condition[0].toString(), null);
        } else if (condition.length == 2) {
            this.loadCommentsList(pageInfo, condition[0].toString(), condition[1].toString());
        }
    }

    @Override
    public void start() {

    }

    /**
     * The pageInfo parameter shadows the field. The request sends the passed object, while the
     * callback writes the server's copy into the field through CommentsPresenter.this.
     */
    private void loadCommentsList(PageInfo pageInfo, String productId, String commentId) {

        Callback<ApiResponse<CommentListResponse>> callBack = new Callback<ApiResponse<CommentListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<CommentListResponse>> call, Response<ApiResponse<CommentListResponse>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<CommentListResponse> commentListResponse = response.body();

                    if (commentListResponse != null && commentListResponse.data != null) {
                        CommentsPresenter.this.pageInfo = commentListResponse.data.page_info;
                        if (!StringUtil.isNull(commentListResponse.data.commentInfoList)) {
                            CommentsPresenter.this.pageInfo.isLoaded = true;
                        }
                        commentsView.onLoadComplete(commentListResponse.data.commentInfoList, null);
                    } else {
                        // A missing body is reported with a bare Throwable. A non-2xx status
                        // reports null, null, and a network failure passes its throwable.
                        commentsView.onLoadComplete(null, new Throwable());
                    }
                } else {
                    commentsView.onLoadComplete(null, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CommentListResponse>> call, Throwable t) {
                CommentsPresenter.this.commentsView.onLoadComplete(null, t);
            }
        };

        // A commentId that StringUtil.isNull accepts, such as the null passed for one-argument
        // calls, selects the top-level list instead of replies.
        if (StringUtil.isNull(commentId)) {
            ApiServiceManager.getInstance().getVideoDataSource().getComments(productId, pageInfo, callBack);
        } else {
            ApiServiceManager.getInstance().getVideoDataSource().getCommentReply(productId, commentId, pageInfo, callBack);
        }

    }


    @Override
    public void addComment(final String productId, final String content, final CommentInfo target) {

        // A null target sends 0L as the target id.
        ApiServiceManager.getInstance().getVideoDataSource().addComment(productId, target != null ? target.getId() : 0L, content, new Callback<ApiResponse<CommentResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<CommentResponse>> call, Response<ApiResponse<CommentResponse>> response) {
                // Any exception in here, such as a null body or a null user from LoginManager, is
                // caught and reported as addCommentResult(null, null), the same result as a
                // network failure.
                try {
                    ApiResponse<CommentResponse> commentsResponse = response.body();
                    // The server's id must be positive; otherwise the server's errmsg is passed to
                    // the view as the failure text.
                    if (commentsResponse.data != null && commentsResponse.data.id > 0) {
                        // The new comment is built locally from the request arguments and the
                        // logged-in user, not fetched back. Only its id comes from the server.
                        CommentInfo commentInfo = new CommentInfo();
                        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                        commentInfo.content = content;
                        commentInfo.pid = productId;
                        // A reply stores the target's id as cid. reply_name is set only when the
                        // target itself has a nonzero cid, that is, when the target is itself a
                        // reply.
                        if(target!=null) {
                            commentInfo.cid = target.getId();
                            if(target.cid != 0){
                                commentInfo.reply_name = target.username;
                            }
                        }
                        // Both times are seconds from the device clock, not server times.
                        commentInfo.create_time = System.currentTimeMillis()/1000;
                        commentInfo.update_time = System.currentTimeMillis()/1000;
                        commentInfo.uid = userInfo.uid;
                        commentInfo.username = userInfo.nickName;
                        commentInfo.avatar = userInfo.avatar;
                        commentInfo.setId(commentsResponse.data.id);
                        commentsView.addCommentResult(commentInfo,null);
                    } else {
                        commentsView.addCommentResult(null,commentsResponse.errmsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    commentsView.addCommentResult(null,null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CommentResponse>> call, Throwable t) {
                commentsView.addCommentResult(null,null);
            }
        });

    }

    @Override
    public void likeComment(String productId, final long commentId) {
        ApiServiceManager.getInstance().getVideoDataSource().likeComment(productId, commentId, new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Success needs a body whose isSuccess() is true. A null body, which Retrofit
                // gives for a non-2xx status, counts as failure.
                if(response.body()==null || !response.body().isSuccess()){
                    commentsView.likeCommentResult(commentId, false);
                }else {
                    commentsView.likeCommentResult(commentId,true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                commentsView.likeCommentResult(commentId, false);
            }
        });
    }

    @Override
    public void deleteComment(String productId, final long commentId) {
        // The id is sent as a string, built by concatenating it with "".
        ApiServiceManager.getInstance().getVideoDataSource().deleteComment(productId, commentId+"", new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                Logger.w("deleteComment.onResponse: "+response.body());
                if(response.body()==null || !response.body().isSuccess()){
                    commentsView.deleteCommentResult(commentId, false);
                }else {
                    commentsView.deleteCommentResult(commentId,true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Logger.w("deleteComment.onFailure: " + t.getMessage());
                commentsView.deleteCommentResult(commentId, false);
            }
        });
    }

    @Override
    public void reportComment(String productId, long commentId, String reasonId, String content) {

    }

}
