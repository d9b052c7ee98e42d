package com.cf88.mapper;

import com.cf88.model.SqlAdapter;

import java.util.List;

/**
 * BaseDao builds statement ids from this interface's full name plus the method name, so renaming a
 * method breaks those calls.
 */
public interface SqlMapper<T>{
	// 插入sql
	long insert(SqlAdapter sqlAdapter);
	// 删除sql
	long deleteByParm(SqlAdapter sqlAdapter);
	// 跟新sql
	long updateByPram(SqlAdapter sqlAdapter);
	
	/**
	 * 按照条件查询，查询拼接在sql拼接
	 * @param sqlAdapter
	 * @return
	 */
	List<?> excuteSelectSql(SqlAdapter sqlAdapter);
	
	//更具条件查询
	List<?> getByParm(SqlAdapter sqlAdapter);
}
