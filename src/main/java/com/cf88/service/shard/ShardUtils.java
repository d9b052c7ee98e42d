package com.cf88.service.shard;

/**
 * 提供hash 分表或者分布式存储的通用方案。
 */
public final class ShardUtils {
	private int nodes = 8;

	private ShardUtils(int _nodes) {
		this.nodes = _nodes;
	}

	/**
	 * @param _nodes
	 * 表的数量与hash的代码idhash.这2个值必须唯一绑定。
	 * @return
	 */
	public static ShardUtils getInstance(int _nodes) {
		return new ShardUtils(_nodes);
	}

	/**
	 * 默认hash 8个表。
	 */
	public static ShardUtils getInstance() {
		return getInstance(8);
	}

	/**
	 * 数字id hash.
	 */
	public String getTableNode(int id) {
		// Example: id 13 with 8 nodes gives 13 % 8 = 5, so the suffix is "0005". The node count
		// must stay fixed or existing rows map to other tables.
		return String.format("%04d", (id % nodes));
	}

	/**
	 * 其他类型的id hash. id.hashcode() 要特别小心有负数的可能。
	 * 输入值绝大多数情况返回的都是正数，但是为了保全，还需要加一层判断。<br/>
	 * 在这里，负数一律转换为正数。
	 */
	public String getTableNode(String str_id) {
		int hashcode = str_id.hashCode();
		if (hashcode < 0) {
			// Negated before the modulo so the suffix has no minus sign.
			hashcode = -hashcode;
		}
		return String.format("%04d", (hashcode % nodes));
	}
}
