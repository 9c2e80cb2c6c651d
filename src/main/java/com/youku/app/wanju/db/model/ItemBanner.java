/*
 * Banner item that adds a cover and a description to the inherited id and jump link.
 */
package com.youku.app.wanju.db.model;

public class ItemBanner extends Item {
    public String cover;
    public String desc;
}
