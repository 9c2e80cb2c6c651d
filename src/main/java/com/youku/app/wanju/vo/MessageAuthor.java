/*
 * Sender of a message, with its nick_name and avatar strings.
 */
package com.youku.app.wanju.vo;

public class MessageAuthor {

    public String nick_name;
    public String avatar;
}
