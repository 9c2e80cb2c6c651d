/*
 * Builds an error record from a throwable by passing "A02" and the map to BaseData. The
 * constructor captures the exception class name, the app version and the stack trace text once.
 * The record is converted to and from log text through a fresh LogData.
 */
package com.youku.analytics.data;

import com.youku.analytics.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class ErrorData extends BaseData {

	public ErrorData(Throwable throwable, Map<String, String> map){
		super("A02",map);
		// A null throwable leaves the three error fields unset here.
		if(throwable!=null){
			errorname = throwable.getClass().getName();
			errorAppVersion = Tools.getAppVersionName(Tools.getContext());
			errorInfo = generateContent(throwable);
		}
	}

	
	/**
	 * Prints the throwable's trace, then each cause's trace in turn down the getCause chain, into
	 * one string. It returns the empty string for null input or when closing throws an
	 * IOException.
	 */
	private String generateContent(Throwable throwable) {
        String content = "";
        if (throwable != null) {
        	StringWriter strwriter = null;
        	PrintWriter printwriter = null;
        	try {
        		strwriter = new StringWriter();
        		printwriter = new PrintWriter(strwriter);
        		throwable.printStackTrace(printwriter);
        		Throwable cause = throwable.getCause();
        		while (cause != null) {
        			cause.printStackTrace(printwriter);
        			cause = cause.getCause();
        		}
        		content = strwriter.toString();

        		printwriter.close();
        		strwriter.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return content;
    }
	
	@Override
	public String getErrorname() {
		return errorname;
	}

	@Override
	public void setErrorname(String errorname) {
		this.errorname = errorname;
	}

	@Override
	public String getErrorAppVersion() {
		return errorAppVersion;
	}

	@Override
	public void setErrorAppVersion(String errorAppVersion) {
		this.errorAppVersion = errorAppVersion;
	}

	@Override
	public String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	
	@Override
	public String toLog(boolean isBak) {
		// isBak is handed to LogData unchanged, and LogData decides the output format.
		LogData base = new LogData();
		return base.generateOtherLogData(this, isBak);
	}
	
	@Override
	public ErrorData fromLog(String contentString) {
		LogData base = new LogData();
		// The cast requires the parsed content to produce an ErrorData; any other record type
		// throws ClassCastException here.
		return (ErrorData) base.generateBaseData(contentString);
	}
	
}
