/*
 * Callback that hands a picked address to its receiver as one string.
 */
package com.youku.app.wanju.widget.wheel.pick;

public interface IPickAddress {
	public void pickAddress(String address);
}
