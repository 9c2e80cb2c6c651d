/*
 * A named page together with its list of modules; both fields are public and set directly.
 */
package com.youku.app.wanju.vo;

import java.util.List;

public class CMSModulePage {

    public String page_name;
    public List<CMSModule> modules;
}
