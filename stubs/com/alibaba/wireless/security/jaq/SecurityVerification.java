// Stand-in for an SDK that isn't served (security token).
package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.util.Map;

/**
 * No security component is present, so no token can be made.
 */
public class SecurityVerification {

    public SecurityVerification(Context context) {
    }

    public String doJAQVerfificationSync(Map<String, String> extras, int timeoutSeconds) throws JAQException {
        throw new JAQException(-1);
    }
}
