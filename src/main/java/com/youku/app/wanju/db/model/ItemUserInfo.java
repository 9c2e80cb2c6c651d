/*
 * User item that adds a uid, an avatar and a nickname to the inherited jump link.
 */
package com.youku.app.wanju.db.model;

public class ItemUserInfo extends Item {
    public String uid;
    public String avatar;
    public String nick_name;
}
