// Replacement for xUtils 2.x, written for this app: which rows DbUtils.findAll reads, and in what order.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	public final Class<?> entityType;
	public String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}
}
