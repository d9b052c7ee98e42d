/*
 * Implements the generic DAO by turning JSON conditions or entities into SQL strings with
 * SqlBuilder and running them through MyBatis statements in the com.cf88.mapper.SqlMapper
 * namespace, each SQL wrapped in a SqlAdapter. Subclasses supply the SqlSessionTemplate and fix T
 * by extending BaseDao with a concrete entity type. From that type the table name is resolved per
 * call through TableShading. Query overloads funnel into the four-argument getByParm; single-row
 * and entity helpers build on it. Generated select, delete and update SQL passes through sqlLog
 * before execution.
 */
package com.cf88.service.base.dao;

import com.cf88.model.SqlAdapter;
import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.exception.CFException;
import com.cf88.service.shard.TableShading;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SqlBuilder;
import com.cf88.util.date.BeanUtilsEx;
import com.cf88.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * API for simple dao<br/>
 * 抽象类，对IDao的所有方法进行实现，其他如果有IDao之外的方法，也都在这里， 
 * 将IDao的方法在于方法名保持一致，仅仅是使用模板方法修改参数和部分内容
 * 
 * @param <T>
 *            实体类
 */
public abstract class BaseDao<T> implements IDao<T> {

	/**
	 * getClass() is evaluated at runtime, so the logger is named after the concrete subclass.
	 */
	public Logger log = LogManager.getLogger(getClass());

	/**
	 * 按id获取一个实体对象。
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T getEntity(int id) {
		// The entity class comes from the subclass's generic superclass. The row map is copied
		// onto a fresh instance by BeanUtils.populate. No row gives null, and any instantiation or
		// copy failure is logged and also gives null.
		Class<?> clazz = ReflectUtils.getSuperClassGenricType(getClass());
		T entity = null;
		Map<?, ?> map = getById(id);
		if (map != null) {
			try {
				entity = (T) clazz.newInstance();
				BeanUtils.populate(entity, map);
			} catch (Exception e) {
				log.error(e.toString(), e);
				return null;
			}
		}
		return entity;
	}

	/**
	 * json获取对一个对象的。
	 * 
	 * @param json
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T getEntity(JSONObject json) {
		// Same as the id variant, but the row is the first one matching the JSON conditions.
		Class<?> clazz = ReflectUtils.getSuperClassGenricType(getClass());
		T entity = null;
		Map<?, ?> map = getOnlyOne(json);
		if (map != null) {
			try {
				entity = (T) clazz.newInstance();
				BeanUtils.populate(entity, map);
			} catch (Exception e) {
				log.error(e.toString(), e);
				return null;
			}
		}
		return entity;
	}

	public Page getByPage(JSONObject json) {
		return getByPage(json, null);
	}

	public Page getByPage(JSONObject json, String[] result) {
		// Start and length come from GlobalParamUtil, not from the caller.
		return getByPage(json, result, GlobalParamUtil.getStart(),
				GlobalParamUtil.getLength());
	}

	public Page getByPage(JSONObject json, String[] result, int start,
			int length) {

		// The total counts every row matching the same conditions, so it does not depend on start
		// or length.
		List<Map<?, ?>> list = getByParm(json, result, start, length);
		int total = selectCount(json);
		return new Page(list, total);
	}

	@Override
	public List<Map<?, ?>> excuteSelectSql(String sql) {
		// Raw SQL only goes through singleTransferSql; it skips sqlLog.
		return getSqlSessionTemplate().selectList(
				getStatement() + ".excuteSelectSql",
				new SqlAdapter(SqlBuilder.singleTransferSql(sql)));
	}

	/**
	 * 当前连接
	 * 
	 * @param sqlSession
	 */
	public abstract void setSqlSessionTemplate(SqlSessionTemplate sqlSession);

	/**
	 * 当前连接
	 */
	public abstract SqlSessionTemplate getSqlSessionTemplate();

	@Override
	public int insertBatch(List<T> list) {
		// Null or empty gives 0. Otherwise each entity is inserted in turn, and the sum is
		// returned only if it equals the list size, else -1; e.g. three inserts of one row each
		// return 3. A zero-row insert throws CFException and stops the loop.
		if (list != null && list.size() > 0) {
			int total = 0;
			for (int i = 0; i < list.size(); i++) {
				total += insert(list.get(i));
			}
			if (list.size() == total) {
				return total;
			}
			return -1;
		}
		return 0;
	}

	@Override
	public int insert(T t) {
		String sql = null;
		// A failure while building the SQL is logged and returns -1 without touching the database.
		try {
			sql = getInsertSql(t);
		} catch (Exception e) {
			log.error(e.toString());
			return -1;
		}
		if (log.isDebugEnabled()) {
			log.debug(sql);
		}
		SqlAdapter sqlAdapter = new SqlAdapter(sql);
		// The same adapter instance is kept so the generated id can be read from it after the
		// insert.
		int row = getSqlSessionTemplate().insert(getStatement() + ".insert",
				sqlAdapter);
		
		// Zero affected rows becomes an unchecked CFException. Otherwise the generated id is
		// written back into t.
		if (row <= 0) {
			throw new CFException("insert操作失败");
		} else {
			SqlBuilder.setIdValue(t, sqlAdapter.getId());
		}
		return row;
	}

	/**
	 * get one object by id from database,id is the primary key
	 * 
	 * @param id
	 */
	@Override
	public Map<?, ?> getById(long id) {
		return getById(id, null);
	}

	@Override
	public Map<?, ?> getById(long id, String[] filed) {
		// Only the key id is present, so a sharded table resolves only if its shading field is id;
		// otherwise TableShading throws.
		JSONObject json = new JSONObject();
		json.put("id", id);
		return getOnlyOne(json, filed);
	}

	public Map<?, ?> getOnlyOne(JSONObject json, String[] fileds) {
		// Start 0 and page size 1 fetch at most the first matching row.
		List<Map<?, ?>> list = getByParm(json, fileds, 0, 1);
		if (list == null || list.size() == 0)
			return null;
		else
			return list.get(0);
	}

	public Map<?, ?> getOnlyOne(JSONObject json) {
		return getOnlyOne(json, null);
	}

	@Override
	public List<Map<?, ?>> getByParm(JSONObject json, String[] fileds, long start,
			int perPageTotal) {
		String sql = getByParmSql(json, fileds, start, perPageTotal);
		return getSqlSessionTemplate().selectList(getStatement() + ".getByParm",
				new SqlAdapter(sql));
	}

	@Override
	public List<Map<?, ?>> getByParm(JSONObject json, String[] fileds,
			int perPageTotal) {
		// Start -1 is handed to SqlBuilder.getSelectByParm, which decides how it is applied.
		return getByParm(json, fileds, -1, perPageTotal);
	}

	@Override
	public List<Map<?, ?>> getByParm(JSONObject json, String[] fileds) {
		// When no page size is given, perPageTotal defaults to 10.
		return getByParm(json, fileds, 10);
	}

	@Override
	public List<Map<?, ?>> getByParm(JSONObject json, int perPageTotal) {
		return getByParm(json, null, perPageTotal);
	}

	@Override
	public List<Map<?, ?>> getByParm(JSONObject json) {
		return getByParm(json, null);
	}

	@Override
	public int deleteById(long id) {
		JSONObject json = new JSONObject();
		json.put("id", id);
		return deleteByParm(json);
	}

	@Override
	public int deleteByParm(JSONObject json) {
		String sql = getDeleteByParm(json);
		return getSqlSessionTemplate().delete(getStatement() + ".deleteByParm",
				new SqlAdapter(sql));
	}

	@Override
	public int updateByPram(JSONObject update, JSONObject where) {
		String sql = getUpdateByPram(update, where);
		return getSqlSessionTemplate().update(getStatement() + ".updateByPram",
				new SqlAdapter(sql));
	}

	@Override
	public int selectCount(JSONObject json) {
		// The count is fetched as a one-column row aliased total and parsed from its string form.
		return Integer.parseInt(getOnlyOne(json,
				new String[] { "count(*) as total" }).get("total").toString());
	}

	/**
	 * Statement ids are this prefix plus the method name, e.g. "com.cf88.mapper.SqlMapper.insert",
	 * matching the SqlMapper methods.
	 */
	protected static String getStatement() {
		return "com.cf88.mapper.SqlMapper";
	}

	protected String getDeleteByParm(JSONObject json) {
		return sqlLog(SqlBuilder.getDeleteByParm(json,
				getTableShading(json).getTableName()));
	}

	protected String getUpdateByPram(JSONObject json, JSONObject where) {
		// The table is resolved from the where conditions, not the update values, so a sharding
		// field must appear in where.
		return sqlLog(SqlBuilder.getUpdateByPram(json,
				getTableShading(where).getTableName(), where));
	}

	private String sqlLog(String sql) {
		// The SQL reaches saveSqlExplainLog when debug is on or a sqlexplain setting exists.
		// log.debug itself still writes only at debug level. The returned SQL is always passed
		// through singleTransferSql.
		if (log.isDebugEnabled() || StaticConfigData.getSqlexplain() != null) {
			log.debug(sql);
			saveSqlExplainLog(sql);
		}
		return SqlBuilder.singleTransferSql(sql);
	}

	protected String getByParmSql(JSONObject json, String[] fileds, long start,
			int perPageTotal) {
		return sqlLog(SqlBuilder.getSelectByParm(json,
				getTableShading(json).getTableName(), fileds, start,
				perPageTotal));
	}

	protected String getInsertSql(T t) throws Exception {
		// The entity is converted to JSON so its own sharding field picks the table.
		return SqlBuilder.insertSql(t,
				getTableShading(JSONObject.fromObject(t)).getTableName());
	}

	public TableShading<T> getTableShading(JSONObject json) {
		// A new TableShading is built for every call, bound to the entity class and these
		// conditions.
		return new TableShading<T>(getClassEntity(), json);
	}

	/**
	 * hook for recording the generated sql; does nothing by default
	 * 
	 * @param sql
	 */
	public void saveSqlExplainLog(String sql) {
	}
 
	/**
	 * 返回对应T的class,不可更改。<br/>
	 * 是由于 返回的类型如果是链式的，则无法映射,如：
	 * 当父类定义的泛型为：BaseDao<T> 子类为 ：UserDao extends BaseDao<User> 则返回T.class<br/>
	 * 如果 父类定义的泛型为：BaseDao<T> 子类为 ：
	 * (1)UserDao extends BaseDao<User> (2)ManageDao extends
	 * BaseDao<Manage> (3) EventLicSrvDao extends BaseDao<EventLicSrv> 则前两个
	 * 可以通过此方法获取类型对应的class,但是第三个就无法获取<br/>
	 */
	@SuppressWarnings("unchecked")
	protected final Class<T> getClassEntity() {
		// Only the direct superclass is inspected; for UserDao extends BaseDao<User> the first
		// type argument gives User.class.
		Type genericSuperclass = getClass().getGenericSuperclass();
		if (genericSuperclass instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
			Type[] actualTypeArguments = parameterizedType
					.getActualTypeArguments();
			return (Class<T>) actualTypeArguments[0];
		} else {
			return (Class<T>) genericSuperclass;
		}
	}

	/**
	 * 讲Map对象转换为实体对象
	 * 
	 * @param map
	 * @param t
	 * @return
	 */
	public T mapToEntity(Map<?, ?> map, T t) {
		// Properties are copied onto the caller's t. Reflection failures are logged and yield null
		// instead of t.
		try {
			BeanUtilsEx.copyProperties(t, map);
		} catch (IllegalAccessException e) {
			log.error(e.toString(), e);
			return null;
		} catch (InvocationTargetException e) {
			log.error(e.toString(), e);
			return null;
		}
		return t;
	}
}
