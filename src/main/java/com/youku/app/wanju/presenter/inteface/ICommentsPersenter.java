/*
 * Contract for a comment list. The presenter pages through comments using the pagination contract
 * and also adds, deletes, likes and reports single comments. The view receives each page as a list
 * of CommentInfo and gets one result callback per action, keyed by comment id. For an add, it gets
 * the new comment and an error message instead. The parent passed to addComment may be null.
 */
package com.youku.app.wanju.presenter.inteface;

import android.support.annotation.Nullable;

import com.youku.app.wanju.db.model.CommentInfo;

import java.util.List;

public interface ICommentsPersenter extends PagenateContract.IPagenatePresenter {
    void addComment(String videoId,String content, @Nullable CommentInfo parent);

    void deleteComment(String commentId, long authorId);

    void likeComment(String commentId, long authorId);

    void reportComment(String spm, long id, String reason,String des);


    interface ICommentsView extends PagenateContract.IPagenateView<List<CommentInfo>> {
        void likeCommentResult(long commentId, boolean success);

        void reportCommentResult(long commentId, boolean success);

        void deleteCommentResult(long commentId, boolean success);

        void addCommentResult(CommentInfo commentInfo, String errorMsg);
    }
}
