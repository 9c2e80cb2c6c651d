/*
 * Base for paged payloads, holding the page_info block.
 */
package com.youku.app.wanju.api.response;

import com.youku.app.wanju.vo.PageInfo;

public class PageInfoResponse {

    public PageInfo page_info;

}
