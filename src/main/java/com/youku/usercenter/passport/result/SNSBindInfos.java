/*
 * Result holding a list of bind entries, each with a create time, portrait, share setting, tlsite,
 * ytid and tuid.
 */
package com.youku.usercenter.passport.result;

import java.util.ArrayList;

public class SNSBindInfos extends Result {

    /**
     * The list starts empty, never null.
     */
    public ArrayList<SNSBindItem> mBindInfos = new ArrayList<SNSBindItem>();

    public static class SNSBindItem {

        public long mCreateTime;

        public String mPortrait;

        public int mShareSet;

        public String mTlsite;

        public String mYtid;

        public String mTuid;
    }
}
