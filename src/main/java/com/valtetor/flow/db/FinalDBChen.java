/*
 * Maps plain beans to SQLite tables by reflection. properties finds getter/setter pairs of the
 * supported types; the table constructor turns them into columns, values reads a bean into
 * ContentValues for insert and update, and findItemsByWhereAndWhereValue builds fresh beans from
 * rows through the setters. Every operation opens the database file, runs one statement and closes
 * it, so no connection is held between calls. Beans read back need a public no-argument
 * constructor.
 */
package com.valtetor.flow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用的JavaBean数据库：一个Bean对应一张表，列名为Bean的属性名（成对的getter/setter），
 * 只保存字符串、数字和布尔类型的属性
 */
public class FinalDBChen {
	private static final List<Class<?>> TYPES = Arrays.<Class<?>> asList(
			String.class, int.class, Integer.class, long.class, Long.class,
			boolean.class, Boolean.class, float.class, Float.class,
			double.class, Double.class);

	private File dbFile;

	/**
	 * @param dbName 数据库名（在应用的数据库目录下）或数据库文件的绝对路径
	 */
	public FinalDBChen(Context context, String dbName) {
		// A name starting with the path separator is taken as an absolute file path; any other
		// name goes under the app's database directory. mkdirs creates the parent directory before
		// SQLite opens the file.
		dbFile = dbName.startsWith(File.separator) ? new File(dbName)
				: context.getDatabasePath(dbName);
		dbFile.getParentFile().mkdirs();
	}

	/**
	 * 打开数据库，并按bean的属性建表（表已存在则不变）
	 */
	public FinalDBChen(Context context, String dbName, Object bean,
			String table, Object unused) {
		this(context, dbName);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS "
				+ table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Method[]> p : properties(bean.getClass())
				.entrySet()) {
			// Column type follows the setter's parameter: String gives TEXT, float and double give
			// REAL, and int, long and boolean give INTEGER. Example: getName/setName(String) and
			// isDone/setDone(boolean) add ", name TEXT, done INTEGER".
			Class<?> t = p.getValue()[1].getParameterTypes()[0];
			boolean real = t == float.class || t == Float.class
					|| t == double.class || t == Double.class;
			sql.append(", ").append(p.getKey()).append(
					t == String.class ? " TEXT" : real ? " REAL" : " INTEGER");
		}
		SQLiteDatabase db = open();
		try {
			db.execSQL(sql.append(")").toString());
		} finally {
			db.close();
		}
	}

	/**
	 * 查询表中某列等于某值的记录，列为null时查询全部
	 */
	public <T> List<T> findItemsByWhereAndWhereValue(String column,
			String value, Class<T> clazz, String table, Object unused) {
		List<T> items = new ArrayList<T>();
		Map<String, Method[]> props = properties(clazz);
		SQLiteDatabase db = open();
		try {
			// The value is bound through a ? argument rather than spliced into the SQL text.
			Cursor c = db.query(table, null, column == null ? null : column
					+ "=?", column == null ? null : new String[] { value },
					null, null, null);
			try {
				while (c.moveToNext()) {
					T item = clazz.getConstructor().newInstance();
					for (Map.Entry<String, Method[]> p : props.entrySet()) {
						int i = c.getColumnIndex(p.getKey());
						// Properties without a matching column, or whose value is NULL, keep the
						// new bean's defaults.
						if (i >= 0 && !c.isNull(i)) {
							p.getValue()[1].invoke(item, read(c, i, p
									.getValue()[1].getParameterTypes()[0]));
						}
					}
					items.add(item);
				}
			} finally {
				c.close();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return items;
	}

	public void insertObject(Object bean, String table) {
		SQLiteDatabase db = open();
		try {
			db.insert(table, null, values(bean));
		} finally {
			db.close();
		}
	}

	/**
	 * 用bean的属性更新满足条件（带?参数）的记录
	 */
	public void updateValuesByJavaBean(String table, String where,
			String[] whereArgs, Object bean) {
		SQLiteDatabase db = open();
		try {
			db.update(table, values(bean), where, whereArgs);
		} finally {
			db.close();
		}
	}

	/**
	 * 删除满足条件（带?参数）的记录，条件为null时删除全部
	 */
	public void deleteItem(String table, String where, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			db.delete(table, where, whereArgs);
		} finally {
			db.close();
		}
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			// Booleans are stored as 0 or 1, and any non-zero value reads as true.
			return c.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		// The only supported types left here are double and Double.
		return c.getDouble(i);
	}

	private static ContentValues values(Object bean) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<String, Method[]> p : properties(bean.getClass())
					.entrySet()) {
				Object v = p.getValue()[0].invoke(bean);
				if (v == null) {
					values.putNull(p.getKey());
				} else if (v instanceof Boolean) {
					// Booleans go in as 1 or 0 to match the INTEGER column created for them.
					values.put(p.getKey(), (Boolean) v ? 1 : 0);
				} else {
					// 数字以文本传入，由列的类型转换
					values.put(p.getKey(), v.toString());
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/**
	 * 属性名 -> {getter, setter}，只含可保存类型的属性
	 */
	private static Map<String, Method[]> properties(Class<?> clazz) {
		Map<String, Method[]> props = new LinkedHashMap<String, Method[]>();
		for (Method getter : clazz.getMethods()) {
			String n = getter.getName();
			// k is the prefix length: 3 for get, 2 for is, 0 for anything else. Example:
			// getFileSize gives k 3, the setter setFileSize and the key fileSize. A bare get or
			// is, a getter that takes parameters, or a return type outside TYPES is skipped, which
			// also drops getClass.
			int k = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
			Class<?> t = getter.getReturnType();
			if (k == 0 || n.length() == k || getter.getParameterTypes().length > 0
					|| !TYPES.contains(t)) {
				continue;
			}
			try {
				// The setter must take exactly the getter's return type, so an int getter paired
				// with a setter taking Integer is not matched.
				Method setter = clazz.getMethod("set" + n.substring(k), t);
				props.put(Character.toLowerCase(n.charAt(k)) + n.substring(k + 1),
						new Method[] { getter, setter });
			} catch (NoSuchMethodException e) {
				// 没有setter的属性不保存
			}
		}
		return props;
	}
}
