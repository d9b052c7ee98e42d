package com.cf88.model;

/**
 * carries one sql statement to the mapper and the generated key back
 */
public class SqlAdapter {
	/**
	 * Filled by the mapper's insert with the generated key; 0 before that.
	 */
	private String sql;
	private int id;

	public SqlAdapter(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
