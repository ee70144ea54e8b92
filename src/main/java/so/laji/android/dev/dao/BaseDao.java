/*
 * Base class for data access code that copies the current cursor row into a bean by reflection.
 * Each column is matched by name to a field declared on the bean's class or on any of its
 * superclasses.
 */
package so.laji.android.dev.dao;

import android.database.Cursor;

import java.lang.reflect.Field;

import so.laji.android.dev.log.Logger;

public class BaseDao {

	/**
	 * 按列名把当前行的值填入 bean 的同名字段，没有同名字段的列略过
	 */
	protected <T> T _mapRow(Cursor cursor, int rowNum, T bean) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Field field = findField(bean.getClass(), cursor.getColumnName(i));
			// Columns with no matching field, and SQL NULL values, are skipped, so those fields
			// keep whatever the bean already held.
			if (field == null || cursor.isNull(i)) {
				continue;
			}
			try {
				field.setAccessible(true);
				Class<?> type = field.getType();
				// The cursor getter is chosen from the field's type, primitive or boxed; any other
				// type receives the column read as a String.
				if (type == int.class || type == Integer.class) {
					field.set(bean, cursor.getInt(i));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, cursor.getLong(i));
				} else if (type == double.class || type == Double.class) {
					field.set(bean, cursor.getDouble(i));
				} else if (type == float.class || type == Float.class) {
					field.set(bean, cursor.getFloat(i));
				} else if (type == byte[].class) {
					field.set(bean, cursor.getBlob(i));
				} else {
					field.set(bean, cursor.getString(i));
				}
			} catch (IllegalAccessException e) {
				Logger.exception(e);
			}
		}
		return bean;
	}

	private static Field findField(Class<?> clazz, String name) {
		// Walks up from the bean's class so that inherited private fields are found too; a field
		// on the class nearest the bean wins.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		return null;
	}
}
