/*
 * Empty marker interface that both animation classes implement; it declares nothing.
 */
package com.youku.app.wanju.record.anim;

public interface IAnim {

}
