/*
 * Base of the data sources, supplying their paging parameters.
 */
package com.youku.app.wanju.api;

import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DataSource {
    /**
     * last_id and last_time are added only when StringUtil.isNull reports them set, while ps and
     * pn always go in. So page_size 20, page_no 1 gives {ps=20, pn=1}.
     */
    protected Map<String, Object> getCommonPageMap(PageInfo pageInfo){
        Map<String, Object> pageMap = new HashMap<>();
        if(!StringUtil.isNull(pageInfo.last_id)){
            pageMap.put("last_id", pageInfo.last_id);
        }
        if(!StringUtil.isNull(pageInfo.last_time)){
            pageMap.put("last_time", pageInfo.last_time);
        }
        pageMap.put("ps", pageInfo.page_size);
        pageMap.put("pn", pageInfo.page_no);
        return pageMap;
    }
}
