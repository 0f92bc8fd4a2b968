package org.jallania.pulltorefresh;

/**
 * 资源ID 管理类
 */
public final class R {

	public static final class anim {
		public static final int page_loading = 2130968579;
		public static final int reverse_anim = 2130968580;
		public static final int rotating = 2130968581;
	}

	public static final class attr {
		public static final int childsisrefresh = 2130771971;
		public static final int childsviewtype = 2130771970;
		public static final int childviewtype = 2130771968;
		public static final int isrefresh = 2130771969;
	}

	public static final class color {
		public static final int bgcolor = 2131099656;
		public static final int black = 2131099653;
		public static final int gray = 2131099654;
		public static final int light_blue = 2131099655;
		public static final int white = 2131099652;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165184;
		public static final int activity_vertical_margin = 2131165185;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837724;
		public static final int loading = 2130837729;
		public static final int page_loading1 = 2130837760;
		public static final int page_loading2 = 2130837761;
		public static final int page_loading3 = 2130837762;
		public static final int page_loading4 = 2130837763;
		public static final int page_loading_failed = 2130837764;
		public static final int page_loading_success = 2130837765;
		public static final int pull_icon_big = 2130837774;
		public static final int pullup_icon_big = 2130837775;
	}

	public static final class id {
		public static final int content_expandablelistview = 2131493109;
		public static final int content_gridview = 2131493110;
		public static final int content_listview = 2131493111;
		public static final int content_scrollview = 2131493112;
		public static final int content_webview = 2131493113;
		public static final int expandablelistview = 2131492864;
		public static final int gridview = 2131492865;
		public static final int head_view = 2131493183;
		public static final int listview = 2131492866;
		public static final int loading_icon = 2131493156;
		public static final int loadmore_view = 2131493153;
		public static final int loadstate_iv = 2131493157;
		public static final int loadstate_tv = 2131493155;
		public static final int pull_icon = 2131493184;
		public static final int pullup_icon = 2131493154;
		public static final int refresh_view = 2131493108;
		public static final int refreshing_icon = 2131493186;
		public static final int scrollview = 2131492867;
		public static final int state_iv = 2131493187;
		public static final int state_tv = 2131493185;
		public static final int webview = 2131492868;
	}

	public static final class layout {
		public static final int content_view = 2130903096;
		public static final int load_more = 2130903111;
		public static final int refresh_head = 2130903119;
	}

	public static final class menu {
		public static final int main = 2131427328;
	}

	public static final class string {
		public static final int app_name = 2131230720;
		public static final int load_fail = 2131230732;
		public static final int load_succeed = 2131230730;
		public static final int loading = 2131230729;
		public static final int pull_to_refresh = 2131230723;
		public static final int pullup_to_load = 2131230727;
		public static final int refresh_fail = 2131230726;
		public static final int refresh_succeed = 2131230725;
		public static final int refreshing = 2131230724;
		public static final int release_to_load = 2131230728;
		public static final int without_data = 2131230731;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296257;
	}

	public static final class styleable {
		public static final int PullToRefreshLayout_childviewtype = 0;
		public static final int PullToRefreshLayout_isrefresh = 1;
		public static final int PullableView_childsisrefresh = 1;
		public static final int PullableView_childsviewtype = 0;
		public static final int[] PullToRefreshLayout = { 2130771968,
				2130771969 };
		public static final int[] PullableView = { 2130771970, 2130771971 };
	}
}
