package com.cf88.model.mysql.mis.vo;

import java.util.List;
import java.util.Map;

/**
 * one page of rows and the total of all matching rows
 */
public class Page {
	private List<Map<?, ?>> list;
	/**
	 * Count of all matching rows, not list.size(): two rows listed can carry total 3.
	 */
	private int total;

	public Page(List<Map<?, ?>> list, int total) {
		this.list = list;
		this.total = total;
	}

	public List<Map<?, ?>> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
