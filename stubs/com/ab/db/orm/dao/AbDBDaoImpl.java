// Stand-in for the AndBase library (com.ab.*): a DAO mapping the entity's @Column fields to its
// @Table through an SQLiteOpenHelper. Open with startReadableDatabase/startWritableDatabase, then
// call the queries, then closeDatabase.
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ab.db.orm.AbTableHelper;
import com.ab.db.orm.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AbDBDaoImpl<T> {

	private static final String TAG = "AbDBDaoImpl";

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final Field idField;
	private final String idColumn;
	private SQLiteDatabase db;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = AbTableHelper.getTableName(clazz);
		this.idField = AbTableHelper.getIdField(clazz);
		this.idColumn = idField != null ? idField.getAnnotation(Column.class).name() : "id";
	}

	public void startReadableDatabase(boolean transaction) {
		db = dbHelper.getReadableDatabase();
		if (transaction) {
			db.beginTransaction();
		}
	}

	public void startWritableDatabase(boolean transaction) {
		db = dbHelper.getWritableDatabase();
		if (transaction) {
			db.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/** Ends the transaction (when one was begun) and closes the database. */
	public void closeDatabase(boolean transaction) {
		if (db != null) {
			if (transaction) {
				db.endTransaction();
			}
			db.close();
			db = null;
		}
	}

	private SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	public T queryOne(int id) {
		List<T> list = rawQuery("SELECT * FROM " + tableName + " WHERE " + idColumn + " = ?",
				new String[] { String.valueOf(id) }, clazz);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> queryList() {
		return rawQuery("SELECT * FROM " + tableName, null, clazz);
	}

	/** Runs sql and maps each row to a new entity by its @Column names. */
	public List<T> rawQuery(String sql, String[] selectionArgs, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = AbTableHelper.getColumnFields(clazz);
		Cursor cursor = db().rawQuery(sql, selectionArgs);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
					if (index >= 0 && !cursor.isNull(index)) {
						setField(entity, f, cursor, index);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot map " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Runs sql; each row becomes a map from lower-cased column name to its text value. */
	public List<Map<String, String>> queryMapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = db().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i).toLowerCase(Locale.US), cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Inserts entity with a generated id; returns the new row id (-1 on failure). */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/** With flag false the entity's id is written as given; with true the id is generated. */
	public long insert(T entity, boolean flag) {
		ContentValues values = toValues(entity, !flag, false);
		return db().insert(tableName, null, values);
	}

	/** Updates the row with the entity's id; null fields are left as they are. Returns rows changed. */
	public long update(T entity) {
		try {
			ContentValues values = toValues(entity, false, true);
			return db().update(tableName, values, idColumn + " = ?",
					new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public long delete(int id) {
		return db().delete(tableName, idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	public long deleteAll() {
		return db().delete(tableName, "1", null);
	}

	private ContentValues toValues(T entity, boolean withId, boolean skipNull) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : AbTableHelper.getColumnFields(clazz)) {
				if (f.equals(idField) && !withId) {
					continue;
				}
				String name = f.getAnnotation(Column.class).name();
				Object value = f.get(entity);
				if (value == null) {
					if (!skipNull) {
						values.putNull(name);
					}
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			Log.e(TAG, "cannot read " + clazz.getName(), e);
		}
		return values;
	}

	private static void setField(Object entity, Field f, Cursor c, int i)
			throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == short.class || t == Short.class) {
			f.set(entity, c.getShort(i));
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == byte[].class) {
			f.set(entity, c.getBlob(i));
		}
	}
}
