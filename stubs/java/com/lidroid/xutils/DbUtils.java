// Replacement for xUtils 2.x DbUtils, written for this app: stores models with @Table/@Id/@Column/@Foreign in SQLite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase db;
	private boolean debug;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Each call opens a new DbUtils, whereas xUtils keeps one instance per database name. On a
	 * version change from a nonzero version, a null listener throws NullPointerException here;
	 * xUtils instead drops every table.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int old = dao.db.getVersion();
		if (old != dbVersion) {
			if (old != 0) listener.onUpgrade(dao, old, dbVersion);
			dao.db.setVersion(dbVersion);
		}
		return dao;
	}

	public void configDebug(boolean debug) {
		this.debug = debug;
	}

	// Every call here is a single statement, so there is nothing to wrap in a transaction.
	public void configAllowTransaction(boolean allow) {
	}

	public void createTableIfNotExist(Class<?> type) throws DbException {
		StringBuilder sql = new StringBuilder();
		for (Field f : fields(type)) {
			sql.append(sql.length() == 0 ? "" : ", ").append('"').append(column(f)).append("\" ").append(sqlType(valueType(f)));
			if (f.isAnnotationPresent(Id.class)) sql.append(f.isAnnotationPresent(NoAutoIncrement.class) ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
		}
		exec("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (" + sql + ")");
	}

	public void dropTable(Class<?> type) throws DbException {
		exec("DROP TABLE IF EXISTS \"" + table(type) + "\"");
	}

	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(entity.getClass())) {
			if (f.isAnnotationPresent(Id.class) && !f.isAnnotationPresent(NoAutoIncrement.class)) continue;
			cols.append(cols.length() == 0 ? "\"" : ", \"").append(column(f)).append('"');
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(value(entity, f));
		}
		exec("INSERT INTO \"" + table(entity.getClass()) + "\" (" + cols + ") VALUES (" + marks + ")", args.toArray());
	}

	// Returns null while the table does not exist, as xUtils did.
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.entityType;
		if (!tableIsExist(type)) return null;
		return query(type, "SELECT * FROM \"" + table(type) + "\"" + (selector.orderBy == null ? "" : " ORDER BY " + selector.orderBy));
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		if (tableIsExist(type)) exec("DELETE FROM \"" + table(type) + "\" WHERE " + where.sql, where.args);
	}

	public void deleteById(Class<?> type, Object id) throws DbException {
		for (Field f : fields(type)) {
			if (f.isAnnotationPresent(Id.class) && tableIsExist(type)) exec("DELETE FROM \"" + table(type) + "\" WHERE \"" + column(f) + "\" = ?", id);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		if (tableIsExist(type)) exec("DELETE FROM \"" + table(type) + "\"");
	}

	private boolean tableIsExist(Class<?> type) throws DbException {
		List<Long> n = query(Long.class, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", table(type));
		return n.get(0) > 0;
	}

	private void exec(String sql, Object... args) throws DbException {
		if (debug) Log.d("DbUtils", sql);
		try {
			db.execSQL(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// Reads rows into new instances of type (or, for Long, the first column); a @Foreign field gets the row its column refers to.
	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> type, String sql, String... args) throws DbException {
		if (debug) Log.d("DbUtils", sql);
		List<T> list = new ArrayList<T>();
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, args);
			while (cur.moveToNext()) {
				if (type == Long.class) {
					list.add((T) Long.valueOf(cur.getLong(0)));
					continue;
				}
				Object o = type.newInstance();
				for (Field f : fields(type)) {
					int i = cur.getColumnIndex(column(f));
					if (i < 0 || cur.isNull(i)) continue;
					Foreign fk = f.getAnnotation(Foreign.class);
					if (fk == null) {
						f.set(o, read(cur, i, f.getType()));
					} else {
						List<Object> r = query(f.getType(), "SELECT * FROM \"" + table(f.getType()) + "\" WHERE \"" + fk.foreign() + "\" = ? LIMIT 1", cur.getString(i));
						f.set(o, r.isEmpty() ? null : r.get(0));
					}
				}
				list.add((T) o);
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cur != null) cur.close();
		}
		return list;
	}

	private static String table(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null ? t.name() : type.getName().replace('.', '_');
	}

	// As in xUtils, every instance field of a storable type is a column (named after the field unless annotated); @Foreign fields too.
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		// getFields returns only public fields, inherited ones included, so non-public fields are
		// never stored or read, unlike xUtils, which takes declared fields of any access.
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && (sqlType(f.getType()) != null || f.isAnnotationPresent(Foreign.class))) list.add(f);
		}
		return list;
	}

	private static String column(Field f) {
		if (f.isAnnotationPresent(Id.class)) return f.getAnnotation(Id.class).column();
		if (f.isAnnotationPresent(Column.class)) return f.getAnnotation(Column.class).column();
		if (f.isAnnotationPresent(Foreign.class)) return f.getAnnotation(Foreign.class).column();
		return f.getName();
	}

	// The field a @Foreign field stores: the referred model's field with the foreign column.
	private static Field foreignKey(Field f) {
		for (Field k : fields(f.getType())) {
			if (column(k).equals(f.getAnnotation(Foreign.class).foreign())) return k;
		}
		throw new IllegalArgumentException("no column " + f.getAnnotation(Foreign.class).foreign() + " in " + f.getType());
	}

	private static Class<?> valueType(Field f) {
		return f.isAnnotationPresent(Foreign.class) ? foreignKey(f).getType() : f.getType();
	}

	private static Object value(Object entity, Field f) throws DbException {
		try {
			Object v = f.get(entity);
			return v == null || !f.isAnnotationPresent(Foreign.class) ? v : foreignKey(f).get(v);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Only String, int, long and double and their boxed types get a column; xUtils also stores
	 * types such as boolean, float and Date, which fields() here leaves out.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == long.class || t == Long.class || t == int.class || t == Integer.class) return "INTEGER";
		if (t == double.class || t == Double.class) return "REAL";
		return null;
	}

	private static Object read(Cursor cur, int i, Class<?> t) {
		if (t == String.class) return cur.getString(i);
		if (t == double.class || t == Double.class) return cur.getDouble(i);
		if (t == int.class || t == Integer.class) return cur.getInt(i);
		return cur.getLong(i);
	}
}
