/*
 * Status plus the share menu items, each pairing an item id with its label text.
 */
package com.brivedor.meal.bean;

import java.util.List;

/**
 * 右侧分享菜单
 * */
public class RightShareMenu {
	public int status;
	public List<MenuList> menuList;

	public class MenuList {
		public int itemId;// 菜单项id
		public String itemLabel;// 菜单项文字
	}

}
