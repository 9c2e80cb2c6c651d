/*
 * Converts analytics records to one pipe-separated text line and parses such a line back.
 * generateOtherLogData URL-encodes every field, so a '|', '&' or '=' inside a value cannot break
 * the splits in generateBaseData, which decodes each part again. generateBaseData builds a record
 * only for the one type code it checks, and that record is an ErrorData.
 */
package com.youku.analytics.data;

import com.youku.analytics.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a record as one line: type|errorname|errorAppVersion|errorInfo|k=v&k=v, each part
 * URL-encoded (a null part is left empty), and reads such a line back.
 */
public class LogData {

	private static final String SEPARATOR = "|";
	private static final String CHARSET = "UTF-8";

	public String generateOtherLogData(BaseData data, boolean isBak) {
		StringBuilder properties = new StringBuilder();
		if (data.map != null) {
			for (Map.Entry<String, String> entry : data.map.entrySet()) {
				if (properties.length() > 0) {
					properties.append('&');
				}
				properties.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		String line = encode(data.type) + SEPARATOR + encode(data.errorname) + SEPARATOR
				+ encode(data.errorAppVersion) + SEPARATOR + encode(data.errorInfo) + SEPARATOR + properties;
		// Backup lines are appended one after another, so each one needs its own line break; the
		// trim in generateBaseData removes it again when the line is read.
		return isBak ? line + "\n" : line;
	}

	/**
	 * Returns null for a line that is not a record or whose type is unknown.
	 */
	public BaseData generateBaseData(String content) {
		if (content == null) {
			return null;
		}
		// The limit of -1 keeps trailing empty parts. With it, a record with no properties such as
		// "x||||" still gives five parts; without it, the empty parts would be dropped and only
		// one part would remain.
		String[] parts = content.trim().split("\\|", -1);
		if (parts.length != 5) {
			Log.e("not a log record: " + content);
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (parts[4].length() > 0) {
			for (String pair : parts[4].split("&")) {
				int index = pair.indexOf('=');
				// The pair is split at the first '='. encode escapes '=' and '&', so a raw one
				// never appears inside a key or value. An empty key or value decodes to null.
				map.put(decode(pair.substring(0, index)), decode(pair.substring(index + 1)));
			}
		}
		BaseData data;
		if ("A02".equals(decode(parts[0]))) {
			data = new ErrorData(null, map);
		} else {
			Log.e("unknown log record type: " + parts[0]);
			return null;
		}
		// ErrorData was built without error fields, so they are filled here from parts 1 to 3; an
		// empty part becomes null.
		data.errorname = decode(parts[1]);
		data.errorAppVersion = decode(parts[2]);
		data.errorInfo = decode(parts[3]);
		return data;
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty part, and decode turns that back into null. As a
			// result an empty string also comes back as null.
			return value == null ? "" : URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return value.length() == 0 ? null : URLDecoder.decode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
