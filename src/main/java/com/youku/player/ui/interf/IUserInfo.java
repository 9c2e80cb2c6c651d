/*
 * Supplies the id of the current user.
 */
package com.youku.player.ui.interf;

public interface IUserInfo {

    String getUserID();
}
