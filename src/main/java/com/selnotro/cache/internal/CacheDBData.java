/*
 * Reads and deletes rows of the cache-file table through the content resolver, and carries one
 * looked-up row as id, file path, handle mode and an expiry flag computed at query time.
 */
package com.selnotro.cache.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.android.CacheFiles;
import com.selnotro.cache.android.SQLUtility;

import java.io.File;
import java.util.Locale;

class CacheDBData {
	/**
	 * The selection leaves out locale, so rows for this URL and hash pair go in every locale; a
	 * null path does nothing.
	 */
	static void remove(Context context, NetworkPath path) {
		if (path == null)
			return;

		ContentResolver resolver = context.getContentResolver();
		String[] params = new String[] { path.url,
				String.valueOf(path.getPostHash()),
				String.valueOf(path.getExtraHash()) };
		resolver.delete(CacheFiles.getContentUri(context), WHERE_NO_LOCALE,
				params);
	}

	/**
	 * Matches every row whose file_path starts with this directory plus a slash, so files in
	 * nested folders are removed too.
	 */
	static void remove(Context context, File file) {
		if (file == null)
			return;

		String path = file.getAbsolutePath();
		ContentResolver resolver = context.getContentResolver();
		StringBuilder where = new StringBuilder();
		where.append("file_path");
		where.append(" LIKE ?");

		resolver.delete(CacheFiles.getContentUri(context), where.toString(),
				new String[] { path + "/%" });
	}

	/**
	 * Returns only the first matching row, or null when none matches.
	 */
	static CacheDBData query(Context context, NetworkPath path, Locale local) {
		CacheDBData cached = null;
		ContentResolver resolver = context.getContentResolver();
		String localeStr = local.toString();
		String[] params = new String[] { path.url,
				String.valueOf(path.getPostHash()),
				String.valueOf(path.getExtraHash()), localeStr };
		Cursor c = null;
		try {
			c = resolver.query(CacheFiles.getContentUri(context), null, WHERE,
					params, null);
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				String filePath = c.getString(c
						.getColumnIndexOrThrow("file_path"));
				int handleMode = c.getInt(c
						.getColumnIndexOrThrow("handle_mode"));
				long duration = c.getLong(c
						.getColumnIndexOrThrow("expires"));
				long last = c
						.getLong(c
								.getColumnIndexOrThrow("update_time"));
				long current = System.currentTimeMillis();

				// Both values are in milliseconds: update_time 1,000,000 with expires 60,000 stays
				// fresh until the clock passes 1,060,000.
				boolean expired = current > last + duration;
				cached = new CacheDBData(id, filePath, handleMode, expired);
			}
		} finally {
			// The cursor is closed even when a column lookup throws.
			if (c != null)
				c.close();
		}
		return cached;
	}

	private CacheDBData(final int id, final String path, final int handleMode,
			final boolean expired) {
		super();
		this.id = id;
		this.filePath = path;
		this.handleMode = handleMode;
		this.expired = expired;
	}

	final int id;
	final String filePath;
	final int handleMode;
	final boolean expired;

	private static final String WHERE = SQLUtility.getSelectionAnd(
			"URL", "post_hash",
			"extra_hash", "locale");
	private static final String WHERE_NO_LOCALE = SQLUtility.getSelectionAnd(
			"URL", "post_hash",
			"extra_hash");
}
