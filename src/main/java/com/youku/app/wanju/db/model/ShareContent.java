/*
 * Holds the title, description, cover URL and target URL of one share.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;

public class ShareContent implements Serializable {
    public String title;
    public String description;
    public String coverUrl;
    public String targetUrl;
}
