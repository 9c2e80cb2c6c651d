/*
 * Describes one operation block: its type code, name, jump link, a layout font colour and the
 * items shown in it.
 */
package com.youku.app.wanju.db.model;

import java.io.Serializable;
import java.util.List;

public class OperationModel extends DBObject {
    public int type;// 1-用户 2-作品 4-轮播图
    public String name;
    public String jump;
    public Layout layout;
    public List<Item> itemList;// 由 records 解析

    public static class Layout implements Serializable {
        public String font_color;
    }
}
