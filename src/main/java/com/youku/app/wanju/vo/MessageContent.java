/*
 * Body of a message: its text content, a cover and a jump string.
 */
package com.youku.app.wanju.vo;

public class MessageContent {

    public String content;
    public String cover;
    public String jump;
}
