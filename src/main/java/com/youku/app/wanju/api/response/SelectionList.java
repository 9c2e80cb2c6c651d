/*
 * API response that Gson fills from the "msg_list" JSON array; groupSelections, having no
 * annotation, matches its own field name.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Selection;

import java.util.List;

public class SelectionList extends ApiResponse {

    @SerializedName(value = "msg_list")
    public List<Selection> selectionList;

    public List<List<Selection>> groupSelections;
}
