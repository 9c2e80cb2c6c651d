/*
 * Result that carries a raw JSON object beside the code and message.
 */
package com.youku.usercenter.passport.result;

import org.json.JSONObject;

public class BypassResult extends Result {

    public JSONObject mBypassResult;
}
