/*
 * Envelope subclass with the selections from msg_list. groupSelections has no SerializedName, so
 * Gson binds it by its field name.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Selection;

import java.util.List;

public class SelectionListResponse extends ApiResponse {

    @SerializedName("msg_list")
    public List<Selection> selectionList;

    public List<List<Selection>> groupSelections;

}
