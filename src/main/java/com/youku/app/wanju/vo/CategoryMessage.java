/*
 * One message-category entry. The icon resource, title and red-point type are fixed at
 * construction; the red-tip and last-in-list flags start false.
 */
package com.youku.app.wanju.vo;

public class CategoryMessage implements IMessage {

    public int iconRes;
    public String title;
    public int redPointType;
    public boolean hasRedTips;
    public boolean isLastCategory;

    public CategoryMessage(int iconRes, String title, int redPointType) {
        this.iconRes = iconRes;
        this.title = title;
        this.redPointType = redPointType;
    }
}
