// Stand-in for the AndBase library (com.ab.*): reads the ORM annotations of an entity class.
package com.ab.db.orm;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AbTableHelper {

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The @Column fields of clazz and its superclasses, made accessible. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** The @Id field, or null. */
	public static Field getIdField(Class<?> clazz) {
		for (Field f : getColumnFields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	public static String getCreateSql(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(clazz)).append(" (");
		boolean first = true;
		for (Field f : getColumnFields(clazz)) {
			Column column = f.getAnnotation(Column.class);
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(column.name()).append(' ');
			Class<?> t = f.getType();
			if (f.isAnnotationPresent(Id.class)) {
				boolean integer = t == int.class || t == Integer.class || t == long.class
						|| t == Long.class;
				sb.append(integer ? "INTEGER primary key autoincrement" : columnType(f, column)
						+ " primary key");
			} else {
				sb.append(columnType(f, column));
			}
		}
		return sb.append(')').toString();
	}

	private static String columnType(Field f, Column column) {
		String type = column.type();
		if (type.length() == 0) {
			Class<?> t = f.getType();
			if (t == String.class) {
				type = "TEXT";
			} else if (t == float.class || t == Float.class || t == double.class
					|| t == Double.class) {
				type = "REAL";
			} else if (t == byte[].class) {
				type = "BLOB";
			} else {
				type = "INTEGER";
			}
		}
		return column.length() > 0 ? type + "(" + column.length() + ")" : type;
	}
}
