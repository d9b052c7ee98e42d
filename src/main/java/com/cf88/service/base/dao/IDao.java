/*
 * Generic data-access contract for an entity type: single and batch inserts, lookups by id or JSON
 * conditions with optional field lists and paging, deletes, updates, counts and raw select SQL.
 */
package com.cf88.service.base.dao;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface IDao<T> {

	int insert(T t);

	int insertBatch(List<T> list);
	
	Object getById(long id, String[] filed);

	Object getById(long id);

	List<?> getByParm(JSONObject json,String[] fileds,long start, int perPageTotal);
	
	List<Map<?, ?>> getByParm(JSONObject json,String[] fileds,int perPageTotal);

	List<?> getByParm(JSONObject json,String[] fileds);

	List<?> getByParm(JSONObject json);

	List<?> getByParm(JSONObject json,int perPageTotal);
	
	int deleteById(long id);
	
	int deleteByParm(JSONObject json);

	int updateByPram(JSONObject update,JSONObject where);
	
	int selectCount(JSONObject json);
	
	List<?> excuteSelectSql(String sql);
	
}
