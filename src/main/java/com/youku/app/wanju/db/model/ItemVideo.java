/*
 * Video item with a cover, a description, like, comment and view counts, and its author as a user
 * item.
 */
package com.youku.app.wanju.db.model;

public class ItemVideo extends Item {
    public String cover;
    public String desc;
    public int likes;
    public int is_like;
    public int comments;
    public int views;
    public ItemUserInfo author;
}
