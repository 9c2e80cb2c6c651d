/*
 * Contract for screens that run a query from a variable argument list.
 */
package com.youku.app.wanju.fragment;

public interface Requester {

    /**
     * 根据不同参数查询
     */
    void queryByPrams(Object... args);

}
