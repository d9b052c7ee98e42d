/*
 * Collects query conditions for SqlBuilder in two holders: equality values and orderBy go straight
 * into a JSONObject, while comparison, like, in and not-equal conditions are appended as " and
 * ..." fragments to a buffer. json() folds that buffer into the JSONObject under complexCondition,
 * which SqlBuilder.eq emits unchanged, so whereParam writes it as raw SQL. Builder methods return
 * this for chaining, and clear() resets both holders for reuse.
 */
package com.cf88.util;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class SqlConverter {
	private JSONObject json = new JSONObject();
	private StringBuilder whereSql = new StringBuilder();

	public JSONObject json() {
		if (whereSql.length() > 0) {
			// Every fragment begins with " and ", so the first match is the leading connector: "
			// and a > 1 and b < 2" becomes "  a > 1 and b < 2". Repeated calls overwrite
			// complexCondition.
			String sql = whereSql.toString().replaceFirst("and", ""); // drop the leading "and"
			json.put("complexCondition", sql);
		}
		return json;
	}

	public String whereSqlString() {
		return whereSql.toString();
	}

	public SqlConverter clear() {
		json.clear();
		whereSql = new StringBuilder();
		return this;
	}

	public SqlConverter eq(final String key, final Object value) {
		if (valideValue(value)) {
			// The value is left unquoted here; SqlBuilder.getValue quotes strings later, when
			// whereParam builds the condition.
			json.put(key, SqlBuilder.singleQuoteTransfer(value));
		}
		return this;
	}

	/**
	 * not equal <>
	 * @param key
	 * @param value
	 * @return
	 */
	public SqlConverter notEq(final String key, final Object... value) {
		// Each vararg adds its own condition, so notEq("s", 1, 2) excludes both 1 and 2.
		if (valideValue(value)) {
			for (Object o : value) {
				whereSql.append(" and ").append(key).append(" <> ").append(SqlBuilder.quoteToken(o));
			}
		}
		return this;
	}

	public SqlConverter like(final String key, final Object value) {
		if (valideValue(value)) {
			whereSql.append(" and ").append(key).append(" like '%").append(SqlBuilder.singleQuoteTransfer(value)).append("%'");
		}
		return this;
	}

	public SqlConverter in(final String key, final Object value) {
		if (valideValue(value)) {
			// The value text is inserted as given, with no quoting or escaping.
			whereSql.append(" and ").append(key).append(" in (").append(value).append(")");
		}
		return this;
	}
	/**
	 * in condition built from a list; string values are quoted, their backslashes doubled; an empty list matches no row
	 * @param key
	 * @param arrays
	 * @param _class
	 * @return
	 */
	public SqlConverter inList(final String key, final List<Object> arrays, final Class<?> _class) {
		if (valideValue(arrays)) {
			String prefix = "";
			String delimiter = ",";
			// For strings, ["a","b"] joins to 'a','b'; other types join bare, e.g. 1,2.
			if (_class == String.class) {
				prefix = "'";
				delimiter = "','";
			}
			String invalues = arrays.stream().map(new Function<Object, String>() {
				@Override
				public String apply(final Object t) {
					return SqlBuilder.literalTransfer(t);
				}
			}).collect(Collectors.joining(delimiter, prefix, prefix));
			// An empty list would join to '' or nothing, so "null" is used and in (null) matches
			// no row.
			whereSql.append(" and ").append(key).append(" in (").append(arrays.isEmpty() ? "null" : invalues).append(")");
		}
		return this;
	}

	public SqlConverter gt(final String key, final Object value) {
		if (valideValue(value)) {
			whereSql.append(" and ").append(key).append(" > ").append(SqlBuilder.quoteToken(value));
		}
		return this;
	}

	public SqlConverter lt(final String key, final Object value) {
		if (valideValue(value)) {
			whereSql.append(" and ").append(key).append(" < ").append(SqlBuilder.quoteToken(value));
		}
		return this;
	}

	public SqlConverter gte(final String key, final Object value) {
		if (valideValue(value)) {
			whereSql.append(" and ").append(key).append(" >= ").append(SqlBuilder.quoteToken(value));
		}
		return this;
	}

	public SqlConverter lte(final String key, final Object value) {
		if (valideValue(value)) {
			whereSql.append(" and ").append(key).append(" <= ").append(SqlBuilder.quoteToken(value));
		}
		return this;
	}

	public SqlConverter orderBy(final String cols) {
		if (StringUtils.isBlank(cols)) {
			return this;
		}
		json.put("orderBy", SqlBuilder.singleQuoteTransfer(cols));
		return this;
	}

	public SqlConverter orderByDesc(final String cols) {
		if (StringUtils.isBlank(cols)) {
			return this;
		}
		// " desc" follows the whole string, so "a,b" sorts only b descending.
		json.put("orderBy", SqlBuilder.singleQuoteTransfer(cols) + " desc");
		return this;
	}

	/**
	 * Only null is rejected; empty strings and empty lists pass.
	 */
	public boolean valideValue(final Object val) {
		if (val == null) {
			return false;
		}
		return true;
	}
}
