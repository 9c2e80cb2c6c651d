/*
 * Base for fragments that react to a search string from their host.
 */
package com.youku.app.wanju.fragment;

public abstract class SearchFragment extends WanjuFragment {

    public abstract void searchKeys(String searchKey);

}
