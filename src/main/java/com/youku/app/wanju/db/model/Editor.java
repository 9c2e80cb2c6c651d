/*
 * Holds editor-picked display data: a cover, a comment and three colour strings.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;

public class Editor implements Serializable {
    public String cover;
    public String comment;
    public String font_color;
    public String bound_color;
    public String bg_color;
}
