/*
 * Callback that SQLiteTemplate.queryForList calls once per row, with the cursor positioned on that
 * row and its zero-based index.
 */
package so.laji.android.dev.dao;

import android.database.Cursor;

/**
 * 把查询结果的一行转成对象
 */
public interface RowMapper<T> {

	T mapRow(Cursor cursor, int rowNum);
}
