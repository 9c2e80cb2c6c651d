// Stand-in for an SDK that isn't served (slider verification).
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    NOCAPTCHA
}
