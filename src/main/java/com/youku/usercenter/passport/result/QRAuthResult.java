/*
 * Adds nothing to Result; only the code and message come back.
 */
package com.youku.usercenter.passport.result;

public class QRAuthResult extends Result {

}
