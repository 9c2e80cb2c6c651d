/*
 * Exposes the base library's Profile under this package name and adds nothing to it.
 */
package com.baseproject.utils;

public class Profile extends com.youku.base.util.Profile {
}
