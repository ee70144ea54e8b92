/*
 * Data access for the rf_data table. A single lazily created instance wraps a SQLiteTemplate over
 * the DbManager helper for "rf_data". insert, update and delete each run caller-supplied SQL text
 * with execSQL on the writable database and report only success or failure. select runs a query
 * and maps each row into an RfDataPo through mapRow.
 */
package com.dalnomex.onekm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnomex.onekm.beans.RfDataPo;

import java.util.List;

import so.laji.android.dev.dao.BaseDao;
import so.laji.android.dev.dao.RowMapper;
import so.laji.android.dev.dao.SQLiteTemplate;

/**
 * TAB_RF_DATA -- RF_DATA 表 这里主要是一些杂七杂八的数据
 */
public class RfDataDaoImpl extends BaseDao implements RowMapper<RfDataPo> {

	private final static String TABLE_NAME = "rf_data";

	private SQLiteTemplate sqLiteTemplate = null;

	private static RfDataDaoImpl instance = null;

	private RfDataDaoImpl(Context context) {
		sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context, TABLE_NAME));
	}

	/**
	 * The Context of the first call builds the instance. Contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized RfDataDaoImpl getInstance(Context context) {
		if (null == instance) {
			instance = new RfDataDaoImpl(context);
		}
		return instance;
	}

	@Override
	public RfDataPo mapRow(Cursor cursor, int rowNum) {
		return super._mapRow(cursor, rowNum, new RfDataPo());
	}

	/**
	 * Any exception gives false, so the cause is lost. update and delete behave the same way; the
	 * method names do not limit what SQL runs.
	 */
	public boolean insert(String sql) {
		boolean result = false;
		try {
			SQLiteDatabase db = sqLiteTemplate.getDb(true);
			db.execSQL(sql);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public boolean update(String sql) {
		boolean result = false;
		try {
			SQLiteDatabase db = sqLiteTemplate.getDb(true);
			db.execSQL(sql);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public boolean delete(String sql) {
		boolean result = false;
		try {
			SQLiteDatabase db = sqLiteTemplate.getDb(true);
			db.execSQL(sql);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public List<RfDataPo> select(String sql) {
		return sqLiteTemplate.queryForList(this, sql);
	}
}
