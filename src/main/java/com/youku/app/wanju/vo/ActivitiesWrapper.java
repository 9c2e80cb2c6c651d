/*
 * Holds one object of any type in a public field, with no type checks.
 */
package com.youku.app.wanju.vo;

public class ActivitiesWrapper {

    public Object wrapperObject;

    public ActivitiesWrapper(Object wrapperObject) {
        this.wrapperObject = wrapperObject;
    }
}
