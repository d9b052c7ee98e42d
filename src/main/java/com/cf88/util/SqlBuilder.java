package com.cf88.util;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.cf88.model.annotation.Transient;
import com.cf88.service.exception.CFException;
import com.cf88.util.date.DateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.reflect.FieldUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Related to sql string operation
 */
public class SqlBuilder {
	public static Logger log = LogManager.getLogger(SqlBuilder.class);

	/**
	 * Collects the fields declared on the object's class and on its direct superclass only; fields
	 * of classes further up the hierarchy are not included.
	 */
	public static String insertSql(final Object ob, final String table) throws Exception {
		Class<?> clazz = ob.getClass();
		Field[] fields = clazz.getDeclaredFields();
		Field[] supers = clazz.getSuperclass().getDeclaredFields();
		if (supers != null && supers.length > 0) {
			fields = (Field[]) ArrayUtils.addAll(fields, supers);
		}
		return insertSql(ob, table, fields);
	}

	public static String getUpdateByPram(final JSONObject json, final String table, final JSONObject where) {
		// The where clause is built with operation "update ", so no group by, order by or limit is
		// appended.
		StringBuffer sql = new StringBuffer("update ").append(" ").append(table).append(" set ").append(updateSetValueSql(json)).append(" where ").append(whereParam(where, "update ", 0));
		return sql.toString();
	}
	/**
	 *  根据参数封装更新的的sql
	 * @param json
	 * @return
	 */
	public static String updateSetValueSql(final JSONObject json) {
		// Every plain value goes through toString() before eqUpdate, so it is always quoted as a
		// string, e.g. {"a":1,"b":"x"} gives a='1',b='x'. complexCondition text is appended as is,
		// with a trailing comma like the other entries.
		Iterator<?> it = json.keySet().iterator();
		StringBuffer sql = new StringBuffer();
		while (it.hasNext()) {
			String key = it.next().toString();
			Object ob = json.get(key);
			//更新的字段拼装
			if ("complexCondition".equalsIgnoreCase(key)) {
				String content = complexityUpdateSet(ob.toString());
				if (StringUtils.isNotBlank(content)) {
					sql.append(content).append(",");
				}
			} else {
				sql.append(SqlBuilder.eqUpdate(key, ob.toString()));
			}

		}
		// Drops the final comma. An empty json, or one holding only a blank complexCondition,
		// throws.
		if (sql.length() > 0) {
			return sql.substring(0, sql.length() - 1);
		} else {
			throw new CFException("更新的字段不能为空");
		}
	}
	/**
	 * 拼接param里面的
	 * @param json
	 * @param table
	 * @param fileds the action columns
	 * @param start
	 * @param perPageTotal
	 * @return
	 */

	public static String getSelectByParm(final JSONObject json, final String table, final String[] fileds, long start, final int perPageTotal) {
		StringBuffer sql = SqlBuilder.selectFileds(fileds); // select filed from
		// A count( query passes "update " as the operation, so its where clause gets no group by,
		// order by or limit.
		boolean isCount = sql.toString().toLowerCase().indexOf("count(") > -1;
		sql.append(table).append(" where ").append(whereParam(json, isCount ? "update " : "select ", start, perPageTotal));
		return sql.toString();
	}

	public static String getDeleteByParm(final JSONObject json, final String table) {
		return new StringBuffer("delete ").append(" ").append(" from ").append(table).append(" where ").append(whereParam(json, "delete ", 0)).toString();
	}

	/**
	 * The default page size of 10 only takes effect when operation is exactly "select ".
	 */
	public static String whereParam(final JSONObject json, final String operation, final long start) {
		return whereParam(json, operation, start, 10);
	}

	public static String whereParam(final JSONObject json, final String operation, final long start, final int perPageTotal) {
		// " 1=1 " lets every condition start with " and " and keeps the clause valid when json is
		// null or empty.
		StringBuffer sql = new StringBuffer(" 1=1 ");
		JSONObject jsb = json;
		if (json == null) {
			jsb = new JSONObject();
		}
		Iterator<?> it = jsb.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			//If attribute is equal to orderBy|total|draw|groupBy，it would be pass
			if (SqlBuilder.needPass(key)) {
				continue;
			}
			sql.append(SqlBuilder.andEq(key, jsb.get(key)));
		}
		if (operation.equals("select ")) {
			// Group by comes before order by, and the limit is appended last, as SQL requires.
			sql.append(SqlBuilder.orderOrGroupBy(jsb));
			if (perPageTotal > 0) {
				sql.append(requestLimitPageSql(start, perPageTotal));
			}
		}
		return sql.toString();
	}
	protected static String requestLimitPageSql(long start, final int perPageTotal) {
		// A positive length from GlobalParamUtil overrides perPageTotal, and a negative start
		// falls back to GlobalParamUtil.getStart().
		int total = GlobalParamUtil.getLength();
		if (total <= 0) {
			total = perPageTotal;
		}
		if (start < 0) {
			start = GlobalParamUtil.getStart();// if start less then zero ,the method would be get from GlobalParamUtil
		}
		return pageSql(start, total);
	}

	/**
	 * the filed of select
	 * @param fileds
	 * @return
	 */
	public static StringBuffer selectFileds(final String[] fileds) {
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(" ");
		String[] fields = fileds;
		// A null array selects *. For example, {"id","name"} gives "select  id,name from ".
		if (fields == null) {
			fields = new String[] { " * " };
		}
		sql.append(StringUtils.join(Arrays.asList(fields).toArray(), ","));
		sql.append(" from ");
		return sql;
	}
	/**
	 * if key exits in object fields, then the method would be help to set the key's value;
	 * @param object
	 * @param idValue
	 */
	public static void setIdValue(Object object, final int idValue) {
		try {
			// Searches the object's own class, then its direct superclass. int/Integer and
			// long/Long fields are set, and fields of other types are left untouched.
			Field fs = FieldUtils.getDeclaredField(object.getClass(), "id", true);
			if (fs == null) {
				fs = FieldUtils.getDeclaredField(object.getClass().getSuperclass(), "id", true);
			}
			if (fs == null) {
				log.error("{} hasnotid", object.getClass().getSimpleName());
				return;
			}
			fs.setAccessible(true);
			String type = fs.getType().toString().toLowerCase();
			if (type.endsWith("int") || type.endsWith("integer")) {
				fs.set(object, idValue);
			} else if (type.endsWith("long")) {
				fs.set(object, Long.valueOf(idValue));
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller never sees them.
			log.error("class({})  error->{} value->{}", object.getClass().toString(), e.getCause(), idValue);
		}
	}

	public static boolean needPass(final String key) {

		if (key.equalsIgnoreCase("orderBy") || key.equalsIgnoreCase("total") || key.equalsIgnoreCase("draw") || key.equalsIgnoreCase("groupBy")) {
			return true;
		}
		return false;
	}

	public static String insertSql(Object ob, String tableName, Field[] fields) throws Exception {
		List<Object> tableFiled = new ArrayList<Object>();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			String name = field.getName();
			//Process the field have no annotation Transient
			if (isTransient(field, name)) {//ignore
				continue;
			}
			insertFiledValue(ob, field, tableFiled, values, name);
		}
		if ((tableFiled.size() <= 0) || values.size() <= 0) {
			throw new CFException("table->" + tableName + " all filed can not be null");
		}
		if (tableFiled.size() != values.size()) {
			throw new CFException("table->" + tableName + " values is not eq");
		}
		StringBuffer sql = new StringBuffer("insert into ").append(tableName).append("(");
		sql.append(StringUtils.join(tableFiled.toArray(), ",")).append(") values(").append(StringUtils.join(values.toArray(), ",")).append(")");
		return sql.toString();
	}
	
	private static void insertFiledValue(final Object obj, final Field field, final List<Object> tableFiled, final List<Object> values, final String name) throws IllegalArgumentException, IllegalAccessException {
		Object ob = field.get(obj);
		if (ob == null) {
			return;
		}
		tableFiled.add(name);
		// Only fields declared exactly as java.util.Date are formatted; other types are written
		// through getValue unchanged.
		if (field.getType() == Date.class) {
			ob = DateUtil.date2String((Date) ob, "yyyy-MM-dd HH:mm:ss");
		}
		values.add(getValue(ob));
	}
	/**
	 * eq
	 * @param key
	 * @param value
	 * @return
	 */
	public static String andEq(final String key, final Object value) {
		return " and " + SqlBuilder.eq(key, value);
	}

	/**
	 * if the key is complexCondition ,then value would be not exchange;
	 * @param key
	 * @param value
	 * @return
	 */
	public static Object eq(final String key, final Object value) {
		// complexCondition text is returned verbatim, without quoting.
		if ("complexCondition".equalsIgnoreCase(key)) {
			return value.toString();
		}
		// For example, eq("name","a'b") gives name='a‘b' and eq("age",3) gives age=3.
		return SqlBuilder.appendToken(key + "=", "", getValue(value));
	}
	/**
	 * value processing
	 * @param value
	 * @return
	 */
	private static Object getValue(final Object value) {
		if (value == null) {
			// A null value throws, so andEq and eq never emit "= null".
			throw new CFException("type can not be null");
		}
		if (value.getClass() == String.class) {
			return quoteToken(value);
		} else {
			return value;
		}

	}

	public static String orderOrGroupBy(final JSONObject json) {
		StringBuffer sql = new StringBuffer();
		if (json.containsKey("groupBy")) {
			sql.append(" group by ").append(json.get("groupBy"));
		}
		if (json.containsKey("orderBy")) {
			sql.append(" order by ").append(json.get("orderBy"));
		}
		return sql.toString();
	}

	/**
	 * offset is associated with the limit.
	 * @param startIndex
	 * @param length
	 * @return
	 */
	public static String pageSql(final long startIndex, final int length) {
		// For example, pageSql(20,10) gives " limit 10 offset 20". A length of zero or less adds
		// no paging.
		if (length > 0) {
			return " limit " + length + " offset " + startIndex;
		} else {
			return "";
		}

	}

	public static String eqUpdate(final String key, final Object value) {
		return SqlBuilder.eq(key, value) + ",";
	}
	
	/**
	 * char is matter with the object
	 * @param content
	 */
	public static Object singleQuoteTransfer(final Object content) {
		if (content == null) {
			return null;
		}
		if (content.getClass() == String.class) {
			// The ASCII apostrophe is replaced by the typographic ‘, so the stored text differs
			// from the input.
			return content.toString().replace("'", "‘");
		}
		return content;
	}
	/**
	 * parses a single mysql statement and formats it again
	 * @param sql
	 */
	public static String singleTransferSql(String sql){
		List<SQLStatement> stmtList = SQLUtils.parseStatements(sql, "mysql");
		// Exactly one statement is accepted: none throws CFException, and more than one throws
		// IllegalArgumentException.
		if (stmtList == null || stmtList.size() <= 0) {
			throw new CFException("please check the input sql");
		}
		if (stmtList.size() != 1) {
			throw new IllegalArgumentException("sql not support count : " + sql);
		}
		return SQLUtils.toSQLString(stmtList.get(0), "mysql");
	}
	
	/**
	 * JSONObject's value ,which would be append single quote 
	 * @param content
	 */
	public static Object quoteToken(final Object content) {
		if (content == null) {
			return null;
		}
		if (content.getClass() == String.class) {
			// For example, the string a'b\c becomes 'a‘b\\c'.
			return appendToken("'", "'", literalTransfer(content));
		} else {
			return singleQuoteTransfer(content);
		}

	}
	
	/**
	 * the text of a value inside single quotes: ' becomes ‘, and a backslash is doubled, so it can not escape the quote
	 * @param content
	 */
	public static String literalTransfer(final Object content) {
		// The apostrophe is replaced before backslashes are doubled. content must not be null,
		// since toString() is called on the result.
		return singleQuoteTransfer(content).toString().replace("\\", "\\\\");
	}

	public static Object appendToken(final String start, final String end, final Object content) {
		return start + content + end;
	}
	
	/**
	 * @param field
	 * @param fieldName
	 * @return true if the field carries the Transient annotation
	 */
	protected static boolean isTransient(Field field, String fieldName) {
		Transient transt = null;
		try {
			transt = field.getAnnotation(Transient.class);
		} catch (Exception e) {
			log.error(e.toString(), e);
		}
		if (transt != null) {// if filed contain the annotation ,it would be ignore insert
			return true;
		}
		return false;
	}
	public static String complexityUpdateSet(final Object value) {
		return complexity(value, ",");
	}

	/**
	 * not support brackets
	 * @param value  String Object
	 * @return
	 */
	public static String complexityAnd(final Object value) {
		return complexity(value, "and");
	}
	
	/**
	 * complex condition
	 * note: single quote special process
	 * @param value
	 * @param splitToken
	 * @return
	 */
	private static String complexity(final Object value, final String splitToken) {
		if (value == null) {
			return "";
		}
		if (value.getClass() == String.class) {
			// String.split treats splitToken as a regular expression. The pieces are joined again
			// with a single space on each side of the token.
			String[] complexs = value.toString().split(splitToken);
			List<String> list = getComplexWhere(value, complexs);
			if (list.size() <= 0) {
				return "";
			}
			return StringUtils.join(list, " " + splitToken + " "); // and
		} else {
			throw new CFException("on string,not support string type ->" + value.getClass().getTypeName());
		}

	}

	private static List<String> getComplexWhere(final Object value, final String[] complexs) {
		List<String> list = new ArrayList<String>();
		String complexElem;
		for (int i = 0; i < complexs.length; i++) {
			complexElem = complexs[i].trim();
			if (complexElem.length() == 0) { // empty elements are skipped
				continue;
			}
			// Only a quote after the first character is examined; an element that starts with a
			// quote is kept as it is.
			if (complexElem.indexOf("'") > 0) { // if complexElem contain the single quote ，the method would be deal with it;
				String[] contents = complexElem.split("'");
				// A single quoted value such as b='11212' splits into exactly two pieces, because
				// String.split drops the trailing empty piece.
				if (contents.length == 2) {//if length equal 2 ,the method can continue
					list.add(complexElem);
				} else {// occurrence of '
					// Text between the first and last quote has its inner quotes replaced; for
					// example, s='it's' becomes s='it‘s'. A lone quote at the end, as in a=',
					// makes first greater than end and throws.
					int first = complexElem.indexOf("'") + 1;
					int end = complexElem.lastIndexOf("'");
					if (first > end) {
						throw new CFException("values has error token 【’】->" + value);
					}
					list.add(complexElem.substring(0, first) + singleQuoteTransfer(complexElem.substring(first, end)) + complexElem.substring(end));
				}
			} else {
				list.add(complexElem);
			}
		}
		return list;
	}

	public static void main(String[] args) {

		System.out.println(complexity("t like '%aad%' and s='\\asdf' and b='11212'", "and"));

		System.out.println(StringUtils.join(Arrays.asList(new String[] { "1", "2", "3" }).toArray(), ","));

	}
}
