package com.youku.youkubase;

public final class R {
	public static final class style {
		/**
         * Drop down list footer progress bar style.
         */
        public static final int drop_down_list_footer_progress_bar_style = 0x7f09019d;
        /**
         * Drop down list footer font style.
         */
        public static final int drop_down_list_footer_font_style = 0x7f09019c;
        /**
         * Drop down list header progress bar style.
         */
        public static final int drop_down_list_header_progress_bar_style = 0x7f09019f;
        /**
         * Drop down list header font style.
         */
        public static final int drop_down_list_header_font_style = 0x7f09019e;
        /**
         * Drop down list header second font style.
         */
        public static final int drop_down_list_header_second_font_style = 0x7f0901a0;
	}
	
	public static final class id{
		 public static final int drop_down_list_footer_progress_bar = 0x7f0d01de;
         public static final int drop_down_list_footer_button = 0x7f0d01df;
		
         public static final int drop_down_list_header_progress_bar = 0x7f0d01e0;
         public static final int drop_down_list_header_default_text_layout = 0x7f0d01e1;
         
         public static final int drop_down_list_header_image = 0x7f0d01e2;
         public static final int drop_down_list_header_default_text= 0x7f0d01e3;
         public static final int drop_down_list_header_second_text= 0x7f0d01e4;
	}
	
	public static final class layout{
		 public static final int drop_down_list_footer = 0x7f03006f;
		 public static final int drop_down_list_header = 0x7f030070;
	}
	
	public static final class color{
	    /**
         * Drop down list footer font color.
         */
        public static final int drop_down_list_footer_font_color = 0x7f0c006e;
        /**
         * Drop down list header font color.
         */
        public static final int drop_down_list_header_font_color = 0x7f0c006f;
        /**
         * Drop down list header second font color.
         */
        public static final int drop_down_list_header_second_font_color = 0x7f0c0070;
		 
	}
	
	
	public static final class dimen {
		
		
		
		
		public static final int drop_down_list_footer_progress_bar_height = 0x7f0800a2;
		
		/**
         * Drop down list footer button margin left.
         */
        public static final int drop_down_list_footer_button_margin_left = 0x7f0800a1;
		
		/**
         * Drop down list footer button height.
         */
        public static final int drop_down_list_footer_button_height = 0x7f0800a0;
        
		/**
         * Drop down list header padding top.
         */
        public static final int drop_down_list_header_padding_top = 0x7f0800a4;
        /**
         * Drop down list header padding bottm.
         */
        public static final int drop_down_list_header_padding_bottom = 0x7f0800a3;
        /**
         * Drop down list header progress bar height.
         */
        public static final int drop_down_list_header_progress_bar_height = 0x7f0800a5;
        /**
         * Drop down list header release min distance.
         */
        public static final int drop_down_list_header_release_min_distance = 0x7f0800a6;
		 
	}
	
	public static final class drawable {
		/**
         * Drop down list arrow.
         */
        public static final int drop_down_list_arrow = 0x7f0200a7;
	}
	
	public static final class string {
		/**
         * Drop down list footer default text.
         */
        public static final int drop_down_list_footer_default_text = 0x7f07002e;
        /**
         * Drop down list footer loading text.
         */
        public static final int drop_down_list_footer_loading_text = 0x7f07002f;
        /**
         * Drop down list footer no more text.
         */
        public static final int drop_down_list_footer_no_more_text = 0x7f070030;
			/**
         * Drop down list header default text.
         */
        public static final int drop_down_list_header_default_text = 0x7f070031;
        /**
         * Drop down list header loading text.
         */
        public static final int drop_down_list_header_loading_text = 0x7f070032;
        /**
         * Drop down list header pull text.
         */
        public static final int drop_down_list_header_pull_text = 0x7f070033;
        /**
         * Drop down list header release text.
         */
        public static final int drop_down_list_header_release_text = 0x7f070034;
		public static final int app_name = 0x7f070047;
		public static final int image_content = 0x7f0700e7;
		public static final int can_not_found_camera = 0x7f070054;
	}
	
	public static final class attr {
        /**
         * Drop down list drop down style attribute.
         */
        public static final int isDropDownStyle  = 0x7f01018d;
        /**
         * Drop down list on bottom style attribute.
         */
        public static final int isOnBottomStyle  = 0x7f01018e;
        /**
         * Drop down list auto load on bottom attribute.
         */
        public static final int isAutoLoadOnBottom = 0x7f01018f;
	}
	
	public static final class styleable{
	    /**
         * Drop down list attributes.
         */
        public static final int[] drop_down_list_attr = { R.attr.isDropDownStyle,
                R.attr.isOnBottomStyle,
                R.attr.isAutoLoadOnBottom
                };
        public static final int drop_down_list_attr_isDropDownStyle = 0;
        public static final int drop_down_list_attr_isOnBottomStyle  = 1;
        public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
	}
}
