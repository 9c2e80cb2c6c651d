/*
 * Callback that receives a query string and its result of type T.
 */
package com.youku.app.wanju.fragment;

public interface Searcher<T> {
    void onLoadSearchData(final String query_keys, final T searchResponse );
}
