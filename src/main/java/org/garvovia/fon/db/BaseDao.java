/*
 * Runs raw SQL against the shared ChatDatabase and turns cursor rows into objects through the
 * subclass's mapRow. Each of the three helpers opens a cursor, closes it in a finally block, and
 * catches and logs every exception, so callers get 0, a partial or empty list, or null instead of
 * an error.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.StreamUtils;

public abstract class BaseDao<T> {

	public BaseDao() {}

	/**
	 * Gives the number of rows the query returns, or 0 when the query or cursor fails.
	 */
	protected int count(String sql) {
		Cursor cursor = null;
		List<Object> items = new ArrayList<Object>();
		SQLiteDatabase db = ChatDatabase.instance.getWritableDatabase();
		try {
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					return cursor.getCount();
				}
			} finally {
				StreamUtils.closeStream(cursor);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return 0;
	}

	protected List<T> queryList(String sql) {
		Cursor cursor = null;
		List<T> items = new ArrayList<T>();
		SQLiteDatabase db = ChatDatabase.instance.getWritableDatabase();
		try {
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// A row whose mapping throws or returns null is skipped, and the remaining
					// rows still load.
					while (cursor.moveToNext())	{
						try	{
							T item = mapRow(cursor);
							if (item != null) {
								items.add(item);
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
							ErrorLogger.log(new Exception(sql));
						}
					}
				}
			} finally {
				StreamUtils.closeStream(cursor);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return items;
	}

	protected T querySingle(String sql) {
		Cursor cursor = null;
		T item = null;
		SQLiteDatabase db = ChatDatabase.instance
				.getWritableDatabase();
		try {
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// Only the first row is mapped; an empty result, or a query or mapping error,
					// gives null.
					if (cursor.moveToFirst()) {
						item = mapRow(cursor);
						return item;
					}
				}
			} finally {
				StreamUtils.closeStream(cursor);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			ErrorLogger.log(new Exception(sql));
		}
		return null;
	}

	protected abstract T mapRow(Cursor cursor);
}
