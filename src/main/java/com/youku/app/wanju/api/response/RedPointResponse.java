/*
 * Groups one RedPoint for each page and message category.
 */
package com.youku.app.wanju.api.response;

import com.youku.app.wanju.vo.RedPoint;

public class RedPointResponse {

    public RedPoint msgpage;

    public RedPoint minepage;

    public RedPoint feedspage;

    public RedPoint comment;

    public RedPoint like;

    public RedPoint follower;

    public RedPoint mention;

}
