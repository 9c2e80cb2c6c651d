/*
 * Stores a user profile, with the annotated fields saved in the database and the age, link,
 * relation and count fields kept only in memory. clone gives a shallow field copy. equals and
 * hashCode look only at the nickname, avatar, gender, birthday, location and introduction, so a
 * clone matches its source until one of those fields is changed.
 */
package com.youku.app.wanju.db.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserInfo extends DBObject implements Cloneable {
    @DatabaseField
    public String uid;
    @DatabaseField
    public String auth_token;
    @DatabaseField
    @SerializedName("nick_name")
    public String nickName;
    @DatabaseField
    public String avatar;
    @DatabaseField
    public int gender;// 1-男 2-女
    @DatabaseField
    public String birthday;
    @DatabaseField
    public String location;
    @DatabaseField
    public String info;// 个人简介
    public int age;
    public String link;// 分享链接
    public int follow_status;// 0-未关注 1-已关注 2-互相关注
    public int is_black;// 1-已拉黑
    public int product_count;
    public int follow_count;
    public int followed_count;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as it is. Because the fields are strings or primitives,
        // the copy's fields can be reassigned without changing the original.
        return super.clone();
    }

    /**
     * Compares the fields the profile editor changes; a missing text equals an empty one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo other = (UserInfo) o;
        // The id, uid, token, age, relation and count fields are ignored, so two different users
        // with the same profile texts and gender compare equal.
        return same(nickName, other.nickName) && same(avatar, other.avatar) && gender == other.gender
                        && same(birthday, other.birthday) && same(location, other.location) && same(info, other.info);
    }

    @Override
    public int hashCode() {
        // Starts from gender and folds in each text with a factor of 31, treating null as the
        // empty string so that hashes agree with equals. With gender 1 and every text null or
        // empty, the result is 31^5 = 28629151, since the empty string hashes to 0.
        int hash = gender;
        for (String s : new String[] { nickName, avatar, birthday, location, info }) {
            hash = 31 * hash + (s == null ? "" : s).hashCode();
        }
        return hash;
    }

    private static boolean same(String a, String b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }
}
