/*
 * Generic envelope for every call, with errno, errmsg and a typed data payload; isSuccess is true
 * only when errno is 0.
 */
package com.youku.app.wanju.api.response;

public class ApiResponse<T> {
	public int errno;
	public String errmsg;
	public T data;

	public boolean isSuccess(){
		return errno == 0;
	}

	@Override
	public String toString() {
		return super.toString() + "[error=" + errno
				+ ", errmsg=" + errmsg + "]extends=";
	}
	
}
