/*
 * Minimal user record with a name and an icon on top of the inherited id.
 */
package com.youku.app.wanju.db.model;

public class LiteUser extends DBObject {
    public String name;
    public String icon;
}
