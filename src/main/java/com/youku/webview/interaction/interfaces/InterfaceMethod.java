/*
 * Annotation holding a primary name plus optional alternate names.
 */
package com.youku.webview.interaction.interfaces;

public @interface InterfaceMethod {
    String value();

    String[] alternate() default {};
}
