/*
 * Stores entity objects as rows and reads them back, using reflection and no generated code. save
 * and findAll each call properties to build the field-to-column list and table to make sure the
 * table exists, and only then insert or query. Nothing is cached, so every call repeats the
 * reflection and runs the CREATE statement again. Values go in as text, and Property.setValue
 * converts them back to the field's type when a row is read.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.db.annotation.Table;
import com.db.annotation.Transient;
import com.db.exception.AfeiException;
import com.db.table.Id;
import com.db.table.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small ORM over SQLite: one table per entity class (its @Table name, or the class name with
 * dots as underscores), one text column per field (@Property column, or the field name) but
 * @Transient and static ones, and the primary key from @Id or a field named id or _id, which an
 * int key gets from the database.
 */
public class MyDb {

	private static final String TAG = "MyDb";

	/**
	 * Opened once in the constructor and used for the whole life of this object.
	 */
	private final SQLiteDatabase mDb;
	private final boolean mDebug;

	private MyDb(Context context, String dbName, boolean debug) {
		// The application context ties the database to the app, not to whichever screen created
		// this object.
		mDb = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		mDebug = debug;
	}

	public static MyDb create(Context context, String dbName, boolean debug) {
		return new MyDb(context, dbName, debug);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		for (Property property : properties(clazz)) {
			Object value = property.getValue(entity);
			// Skipping an unset key leaves it out of the insert, so SQLite assigns the next
			// AUTOINCREMENT value. Only null or an Integer zero counts as unset.
			if (property instanceof Id && (value == null || Integer.valueOf(0).equals(value))) {
				continue;
			}
			// Every column is stored as String.valueOf text, so an int field holding 5 is stored
			// as "5".
			values.put(property.getColumn(), value == null ? null : String.valueOf(value));
		}
		// insert returns -1 on failure. The new row id is not written back into the entity.
		long id = mDb.insert(table(clazz), null, values);
		if (id < 0) {
			throw new AfeiException();
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<Property> properties = properties(clazz);
		List<T> list = new ArrayList<T>();
		// Every column of every row, with no filter or order.
		Cursor cursor = mDb.query(table(clazz), null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Each row needs a fresh instance, so the class must have a no-argument
				// constructor that reflection can call.
				T entity = clazz.newInstance();
				for (Property property : properties) {
					// Columns are looked up by name, so the order of the fields does not matter
					// when reading.
					property.setValue(entity, cursor.getString(cursor.getColumnIndex(property.getColumn())));
				}
				list.add(entity);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new AfeiException();
		} finally {
			// Runs on the normal path and on the exception path, so the cursor is always closed.
			cursor.close();
		}
		return list;
	}

	private String table(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// For example, class com.app.Note with fields id and title, and no @Table, gives "CREATE
		// TABLE IF NOT EXISTS com_app_Note (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,".
		String name = table != null ? table.name() : clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		for (Property property : properties(clazz)) {
			sql.append(property.getColumn()).append(property instanceof Id ? " INTEGER PRIMARY KEY AUTOINCREMENT," : " TEXT,");
		}
		// Replaces that trailing comma with the closing parenthesis.
		sql.setCharAt(sql.length() - 1, ')');
		if (mDebug) {
			Log.d(TAG, sql.toString());
		}
		mDb.execSQL(sql.toString());
		return name;
	}

	private static List<Property> properties(Class<?> clazz) {
		List<Property> properties = new ArrayList<Property>();
		// getDeclaredFields returns only the class's own fields, so fields inherited from a
		// superclass get no column.
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Transient.class)) {
				continue;
			}
			com.db.annotation.Id id = field.getAnnotation(com.db.annotation.Id.class);
			com.db.annotation.Property property = field.getAnnotation(com.db.annotation.Property.class);
			// A field named id or _id becomes the key even without @Id. An @Id with an empty
			// column falls back to the field name inside Property.of.
			if (id != null || field.getName().equals("id") || field.getName().equals("_id")) {
				properties.add(Property.of(field, new Id(), id != null ? id.column() : ""));
			} else {
				properties.add(Property.of(field, new Property(), property != null ? property.column() : ""));
			}
		}
		return properties;
	}
}
