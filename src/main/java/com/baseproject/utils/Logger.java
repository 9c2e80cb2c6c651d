/*
 * Exposes the base library's Logger under this package name and adds nothing to it.
 */
package com.baseproject.utils;

public class Logger extends com.youku.base.util.Logger {
}
