package com.youku.webview.interaction.interfaces;

public @interface InterfaceName {
    String value();

    String[] alternate() default {};
}
