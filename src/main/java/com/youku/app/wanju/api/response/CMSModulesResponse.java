/*
 * Envelope subclass whose msg_list holds CMS module pages, next to the inherited errno and errmsg.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;
import com.youku.app.wanju.vo.CMSModulePage;

import java.util.List;

public class CMSModulesResponse extends ApiResponse {

    @SerializedName("msg_list")
    public List<CMSModulePage> modulePageList;

}
