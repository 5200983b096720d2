// Replacement for xUtils 2.x, written for this app: one WHERE condition, its value kept as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	public final String sql;
	public final Object[] args;

	private WhereBuilder(String sql, Object... args) {
		this.sql = sql;
		this.args = args;
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder("\"" + column + "\" " + op + " ?", value);
	}
}
