/*
 * Holds a role's name and its gender code; Material keeps a list of these.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;

public class Role implements Serializable {
    public String name;
    public int gender;// 1-男 其他-女
}
