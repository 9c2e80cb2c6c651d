/*
 * Base item holding an inherited id and a jump link; the banner, user and video items extend it.
 */
package com.youku.app.wanju.db.model;

public class Item extends DBObject {
    public String jump;
}
