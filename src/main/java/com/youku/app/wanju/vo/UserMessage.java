/*
 * A user's message. Only msgid and the read status are stored in table db_user_message; the other
 * fields exist only in memory.
 */
package com.youku.app.wanju.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.youku.app.wanju.db.model.DBObject;

@DatabaseTable(tableName = "db_user_message")
public class UserMessage extends DBObject implements IMessage {

    @DatabaseField
    public String msgid;
    @DatabaseField
    public int status;// 0-未读 1-已读
    /**
     * Not a DatabaseField, so this value, from and content are not saved and stay unset on rows
     * loaded from the table.
     */
    public long access_time;// 秒
    public MessageAuthor from;
    public MessageContent content;

    /**
     * Only status 1 counts as read; any other value, such as 2, reads as unread.
     */
    public boolean isRead() {
        return status == 1;
    }

    public void setRead(boolean isRead) {
        status = isRead ? 1 : 0;
    }
}
