/*
 * Runtime-visible annotation naming a bridge class, with optional alternate names.
 */
package com.youku.webview.interaction.interfaces;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface InterfaceName {
    String value();

    String[] alternate() default {};
}
