package com.selnotro.cache.android;

public class SQLUtility {
	/**
	 * 例: ("URL", "locale") 得到 "URL=? AND locale=?"
	 */
	public static String getSelectionAnd(String... columns) {
		StringBuilder where = new StringBuilder();
		for (String column : columns) {
			if (where.length() > 0)
				where.append(" AND ");
			where.append(column).append("=?");
		}
		return where.toString();
	}
}
