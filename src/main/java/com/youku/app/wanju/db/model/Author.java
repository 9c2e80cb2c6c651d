/*
 * Holds an author's name, icon, role name and follow state, along with the inherited id.
 */
package com.youku.app.wanju.db.model;

public class Author extends DBObject {
    public String name;
    public String icon;
    public String roleName;
    public int followStatus;// 0-未关注 1-已关注 2-互相关注
}
