/*
 * Keeps one SQLiteOpenHelper per table name, each with its own database file, created on first
 * request and cached in a static map. A new helper builds its schema by running the asset script
 * "<table>.sql" statement by statement. close() and truncate() walk every cached helper, and each
 * helper takes its own lock around those two calls. onUpgrade only logs, so raising
 * DATABASE_VERSION changes no tables.
 */
package com.dalnomex.onekm.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import so.laji.android.dev.log.Logger;

public class DbManager {

	private DbManager(Context context) {
	}

	/* 数据库版本请修改这里 */
	private final static int DATABASE_VERSION = 9;

	/**
	 * Keyed by table name. Only getInstance adds entries, and it does so under lock.
	 */
	private static Map<String, DbHelper> dbMap = new HashMap<String, DbManager.DbHelper>();

	private static Lock lock = new ReentrantLock();

	/**
	 * Returns the cached helper for tableName or creates it once. The lock keeps the get-then-put
	 * atomic, so two threads asking for the same table share one helper. The helper keeps the
	 * Context of the first caller.
	 */
	public static DbHelper getInstance(Context context, String tableName) {
		DbHelper dbHelper = null;
		try {
			lock.lock();
			dbHelper = dbMap.get(tableName);
			if (null == dbHelper) {
				dbHelper = new DbHelper(context, tableName, DATABASE_VERSION);
				dbMap.put(tableName, dbHelper);
			}
		} finally {
			lock.unlock();
		}
		return dbHelper;
	}

	public static void close() {
		Logger.i("DbManager.close()");
		for (DbHelper db : dbMap.values()) {
			db.close();
		}
	}

	public static void truncate() {
		for (DbHelper db : dbMap.values()) {
			// Helpers whose isLasting flag is set keep their rows.
			if (!db.isLasting) {
				db.truncate();
			}
		}
	}

	/**
	 * SQLite 数据存储工具类。
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		private Lock dbLock = new ReentrantLock();

		private String tableName = null;

		private boolean isLasting = false;

		private Context mContext;

		public DbHelper(Context context, String tableName, SQLiteDatabase.CursorFactory factory, int version) {
			// Each table lives in its own file, e.g. "rf_data" gives "rifling_rf_data.db".
			super(context, "rifling_" + tableName + ".db", factory, version);
		}

		/**
		 * The fields are assigned after super(). onCreate reads them later, when the database is
		 * first opened, so they are set by then.
		 */
		public DbHelper(Context context, String tableName, int version) {
			this(context, tableName, null, version);
			this.tableName = tableName;
			mContext = context;
		}

		/**
		 * Runs only when the database file is first created. It reads the asset script named after
		 * the table, e.g. "rf_data.sql". An IOException or SQLException is logged and creation
		 * continues, so tables the script did not reach are left missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d("Create Database......", tableName);
			long time = System.currentTimeMillis();
			InputStream in;
			try {
				in = mContext.getAssets().open(tableName + ".sql");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				executeSqlScript(db, reader);
				reader.close();
				in.close();
			} catch (SQLException e) {
				Logger.e(e.getMessage());
			} catch (IOException e) {
				Logger.e(e.getMessage());
			}

			long total = System.currentTimeMillis() - time;
			Logger.d("create database ", tableName, " time: ", total);
		}

		/**
		 * 执行SQL语句
		 * 
		 * @param db
		 * @param reader
		 * @throws IOException
		 */
		private void executeSqlScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
			// The blank-line and comment check runs before trim(), so only lines starting with #
			// or -- in the first column are skipped.
			StringBuilder sql = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				if (TextUtils.isEmpty(line) || (line.startsWith("#") || line.startsWith("--"))) {
					continue;
				}

				Logger.d("###### line : ", line);
				line = line.trim();

				// Only the first semicolon on a line ends a statement. For the trimmed line "a;
				// b", "a;" is executed and " b" starts the next buffer.
				int semicolon = line.indexOf(';');
				// 如果没有结束符号，那么表示没有完整的一句，继续循环，因为执行SQL语句必须是整句（包括结束符）
				if (semicolon >= 0) {
					String firstStr = line.substring(0, semicolon + 1);
					sql.append(firstStr).append('\n');

					try {
						// A failing statement is logged and the script continues with the next
						// one.
						db.execSQL(sql.toString());
					} catch (SQLException ex) {
						Logger.exception(ex);
					}

					// The buffer is cleared after each execution so a statement never runs twice.
					sql = new StringBuilder();

					// 后半段SQL语句如：xxx xxx; yyy yyyy，处理分号后面的多余语句
					if (semicolon < line.length()) {
						String lastStr = line.substring(semicolon + 1);
						if (!TextUtils.isEmpty(lastStr)) {
							sql.append(lastStr);
						}
					}
				} else {
					sql.append(line).append('\n');
				}
			}

			// Trailing text with no closing semicolon is still executed once the input ends.
			if (sql.length() > 0) {
				try {
					db.execSQL(sql.toString());
				} catch (SQLException ex) {
					Logger.exception(ex);
				}
			}
		}

		/**
		 * The lock stops close from running at the same time as truncate on this helper.
		 */
		@Override
		public void close() {
			try {
				dbLock.lock();
				Logger.d("Close Database.");
				super.close();
			} finally {
				dbLock.unlock();
			}
		}

		/**
		 * "1=1" matches every row, so this empties the table named tableName in this helper's
		 * database. Opening the database here can trigger onCreate if the file does not exist yet.
		 */
		public void truncate() {
			try {
				dbLock.lock();
				SQLiteDatabase db = super.getWritableDatabase();
				db.delete(tableName, "1=1", new String[0]);
			} finally {
				dbLock.unlock();
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			Logger.d("Open Database.");
			super.onOpen(db);
		}

		/**
		 * Only logs, so existing tables and data stay as they are when the version rises.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.d(tableName, " >> Upgrade Database.");
			Logger.d("oldVersion ", oldVersion);
			Logger.d("newVersion ", newVersion);
		}
	}
}
