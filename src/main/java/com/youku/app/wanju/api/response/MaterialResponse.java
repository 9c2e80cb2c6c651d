/*
 * Paged material list from msg_list, plus the integer ids in del_list.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.db.model.Material;

import java.util.List;

public class MaterialResponse extends PageInfoResponse {

    @SerializedName("msg_list")
    public List<Material> materialList;

    @SerializedName("del_list")
    public List<Integer> deleteList;

}
