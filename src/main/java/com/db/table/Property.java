/*
 * Binds one entity field to its table column. MyDb reads values through getValue when inserting
 * and writes cursor text back through setValue when loading.
 */
package com.db.table;

import java.lang.reflect.Field;

/**
 * 属性类：实体的一个字段与它在表中的列
 */
public class Property {

	private Field field;
	private String column;

	/**
	 * The caller passes the instance, which lets it choose the Id subclass for the key field.
	 */
	public static Property of(Field field, Property property, String column) {
		property.field = field;
		// For example, field nick with column "" gets the column name "nick".
		property.column = column.length() > 0 ? column : field.getName();
		// Makes private fields readable and writable through get and set.
		field.setAccessible(true);
		return property;
	}

	public String getColumn() {
		return column;
	}

	public Object getValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the field from a column text of the cursor, converted to the field's type. */
	public void setValue(Object entity, String value) {
		try {
			Class<?> type = field.getType();
			// For a primitive field a null column is skipped, so the field keeps its default
			// value.
			if (value == null) {
				if (!type.isPrimitive()) {
					field.set(entity, null);
				}
			} else if (type == int.class || type == Integer.class) {
				// Integer.valueOf throws NumberFormatException if the text is not a number.
				field.set(entity, Integer.valueOf(value));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, Long.valueOf(value));
			} else {
				// Any other field type gets the String as it is, and Field.set throws
				// IllegalArgumentException if the field cannot hold it.
				field.set(entity, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
