/*
 * Pairs a cover, reusing the activity cover type, with a jump link.
 */
package com.youku.app.wanju.db.model;

public class Banner extends DBObject {
    public Activities.Cover cover;
    public String jump_url;
}
