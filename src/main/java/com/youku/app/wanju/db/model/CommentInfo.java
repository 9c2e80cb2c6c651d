/*
 * Models a comment on a work, with its nested replies and with the liked and hot states stored as
 * integer codes. Adding or removing a single reply locally moves reply_total by one, while
 * appending a page of replies leaves the count unchanged. The reply list is created lazily, so it
 * can be null until the first addition.
 */
package com.youku.app.wanju.db.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentInfo extends DBObject {
    /** 列表模式下最多显示的回复数 */
    private static final int MAX_REPLY_COUNT = 3;

    public String pid;// 作品id
    public long cid;// 被回复的评论id，0 为一级评论
    public String uid;
    public String username;
    public String avatar;
    public String content;
    public String reply_name;// 被回复人的名字
    public long create_time;// 秒
    public long update_time;// 秒
    public int likes;
    public int is_like;
    public int is_hot;
    public int reply_total;
    public List<CommentInfo> reply_content;
    public boolean isShowHotTag;
    public boolean isShowNewstTag;

    /**
     * Only the value 1 counts as liked; any other value reads as not liked.
     */
    public boolean isPraised() {
        return is_like == 1;
    }

    public void setPraised(boolean praised) {
        is_like = praised ? 1 : 0;
    }

    public boolean isHotComments() {
        return is_hot == 1;
    }

    public int getMaxCount() {
        return MAX_REPLY_COUNT;
    }

    public List<CommentInfo> getReplyList() {
        return reply_content;
    }

    public void setReplyList(List<CommentInfo> replyList) {
        reply_content = replyList;
    }

    /**
     * Creates the list on first use. The index must lie between 0 and the current size, or
     * ArrayList.add throws IndexOutOfBoundsException. With two replies, index 0 puts the new reply
     * first and raises reply_total from its old value by one.
     */
    public void addChildComment(CommentInfo reply, int index) {
        if (reply_content == null) {
            reply_content = new ArrayList<>();
        }
        reply_content.add(index, reply);
        reply_total++;
    }

    /**
     * Appends a further page of replies; reply_total already counts them.
     */
    public void addChildComments(List<CommentInfo> replies) {
        if (reply_content == null) {
            reply_content = new ArrayList<>();
        }
        reply_content.addAll(replies);
    }

    /**
     * Removes only the first reply whose id matches and decrements reply_total once; a null list
     * or an unknown id changes nothing.
     */
    public void removeReply(long replyId) {
        if (reply_content == null) {
            return;
        }
        // The iterator's own remove is used because removing through the list during the loop
        // would raise ConcurrentModificationException.
        for (Iterator<CommentInfo> it = reply_content.iterator(); it.hasNext();) {
            if (it.next().getId() == replyId) {
                it.remove();
                reply_total--;
                return;
            }
        }
    }
}
