/*
 * Paged list of lines read from msg_list, each with its title, author, pre_lines text, download
 * value and use count. GetLineData is an inner class tied to an outer instance, while Author is a
 * static nested class.
 */
package com.youku.app.wanju.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLinesResponse extends PageInfoResponse {

	@SerializedName("msg_list")
	public List<GetLineData> msgList;


	public class GetLineData {
		public String id;
		public String title;
		public Author author;
		public String pre_lines;
		public String download;
		public int original;  // 是否是用户创建的台词
		public int used_count;
	}

	public static class Author {
		public String id;
		public String nick_name;
	}
}
