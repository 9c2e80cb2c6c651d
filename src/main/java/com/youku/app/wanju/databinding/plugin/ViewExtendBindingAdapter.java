/*
 * Declares no binding adapters; the class body is empty.
 */
package com.youku.app.wanju.databinding.plugin;

public class ViewExtendBindingAdapter {
}
