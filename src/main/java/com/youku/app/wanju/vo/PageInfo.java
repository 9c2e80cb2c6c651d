package com.youku.app.wanju.vo;

public class PageInfo {

    public int page_no;
    public int page_size;
    public int total;
    public String last_id;
    public String last_time;

    /**
     * Set by presenters once a request returned items; not part of the server's page info.
     */
    public transient boolean isLoaded;

    public PageInfo(int pageNo, int pageSize) {
        this.page_no = pageNo;
        this.page_size = pageSize;
    }

    public void toNextPage() {
        page_no++;
    }

    public void resetPage() {
        page_no = 1;
        last_id = null;
        last_time = null;
        isLoaded = false;
    }

    public boolean isFirstPage() {
        return page_no <= 1;
    }
}
