/*
 * Thin wrapper around an SQLiteOpenHelper that opens the database when it is needed and runs raw
 * SQL reads, passing each row to a RowMapper.
 */
package so.laji.android.dev.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {

	private SQLiteOpenHelper helper;

	public SQLiteTemplate(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public SQLiteDatabase getDb(boolean writable) {
		return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql) {
		List<T> list = new ArrayList<T>();
		// No bind arguments are passed, so any values must already be written into the SQL text.
		Cursor cursor = getDb(false).rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			// The cursor is closed even if a mapper throws; the database itself is not closed
			// here.
			cursor.close();
		}
		return list;
	}
}
