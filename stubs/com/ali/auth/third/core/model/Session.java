// Stand-in for an SDK that isn't served (taobao sign-in).
package com.ali.auth.third.core.model;

public class Session {

    public String openId;
    public String openSid;
    public String nick;
    public String avatarUrl;
}
