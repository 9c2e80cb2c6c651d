/*
 * A marker annotation with no members; with the default class retention, reflection cannot see it
 * at runtime.
 */
package com.youku.base.db;

public @interface NotNull {
}
