/*
 * Describes one page entry: an id, the class to show, a title, an optional flag, icon, type and
 * owner uid, and a cached page instance.
 */
package com.youku.app.wanju.db.model;

import android.support.v4.app.Fragment;

public class Category {
    public int id;
    public Class<?> classType;
    private String title;
    public int flag;
    public int iconRes;
    public int type;
    public String uid;
    public Fragment instance;// 页面实例，首次创建后复用

    /**
     * Leaves flag and iconRes at zero and uid at null.
     */
    public Category(int id, Class<?> classType, String title, int type) {
        this.id = id;
        this.classType = classType;
        this.title = title;
        this.type = type;
    }

    /**
     * Leaves type at zero and uid at null.
     */
    public Category(int id, Class<?> classType, String title, int flag, int iconRes) {
        this.id = id;
        this.classType = classType;
        this.title = title;
        this.flag = flag;
        this.iconRes = iconRes;
    }

    /**
     * Passes the shared fields to the five-argument constructor, then sets type and uid.
     */
    public Category(int id, Class<?> classType, String title, int flag, int iconRes, int type, String uid) {
        this(id, classType, title, flag, iconRes);
        this.type = type;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getClassType() {
        return classType;
    }
}
