/*
 * Serializable pair of a URL and an icon string.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;

public class YoukuJump implements Serializable {
    public String url;
    public String icon;
}
