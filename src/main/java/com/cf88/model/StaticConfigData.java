package com.cf88.model;

/**
 * static settings; sqlexplain is null unless sql explain logging is on
 */
public class StaticConfigData {
	/**
	 * volatile, so a value set on one thread is seen by requests on others.
	 */
	private static volatile String sqlexplain;

	public static String getSqlexplain() {
		return sqlexplain;
	}

	public static void setSqlexplain(String sqlexplain) {
		StaticConfigData.sqlexplain = sqlexplain;
	}
}
