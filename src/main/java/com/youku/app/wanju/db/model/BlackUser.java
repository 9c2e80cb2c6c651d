/*
 * Holds one blacklisted user; the JSON key nick_name fills nickName, and one flag is kept only on
 * the device.
 */
package com.youku.app.wanju.db.model;

import com.google.gson.annotations.SerializedName;

public class BlackUser extends DBObject {
    public String uid;
    @SerializedName("nick_name")
    public String nickName;
    public String avatar;
    public String info;
    public boolean isDelBlackFromList;// 本地：已从黑名单移除
}
