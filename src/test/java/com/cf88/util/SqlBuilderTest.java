/*
 * Checks the SQL text that SqlConverter, SqlBuilder and TableShading produce, comparing exact
 * strings with spaces included. The cases fix how values are quoted and how inner quotes are
 * replaced. They also fix which JSON keys become conditions and how paging and the shard table are
 * chosen.
 */
package com.cf88.util;

import static org.junit.Assert.*;

import com.cf88.model.annotation.Table;
import com.cf88.service.exception.CFException;
import com.cf88.service.shard.TableShading;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * the sql rules that the dao's operations rest on
 */
public class SqlBuilderTest {

	@Test
	public void converterBuildsEachCondition() {
		SqlConverter converter = new SqlConverter().eq("name", "it's").notEq("a", 1, "x").like("b", "o'k").in("c", "1,2")
				.inList("d", Arrays.<Object> asList("p", "q'"), String.class).inList("e", Arrays.<Object> asList(1, 2), Integer.class)
				.gt("f", 1).lt("g", "z").gte("h", 2).lte("i", 3).orderByDesc("id");
		// eq goes into the JSON, not this text; notEq with two values gives two conditions.
		// Numbers stay bare and strings are quoted, like wraps the value in %, and in uses its
		// text as given.
		assertEquals(" and a <> 1 and a <> 'x' and b like '%o‘k%' and c in (1,2) and d in ('p','q‘') and e in (1,2)"
				+ " and f > 1 and g < 'z' and h >= 2 and i <= 3", converter.whereSqlString());
		JSONObject json = converter.json();
		assertEquals("it‘s", json.get("name"));
		assertEquals("id desc", json.get("orderBy"));
		assertTrue(json.getString("complexCondition").startsWith("  a <> 1 and a"));
		assertTrue(converter.clear().json().isEmpty());
	}

	@Test
	public void whereParamPassesOverKeysAndPages() {
		JSONObject json = new JSONObject();
		json.put("name", "a");
		json.put("total", 1);
		json.put("draw", 1);
		json.put("groupBy", "name");
		json.put("orderBy", "id");
		// total and draw are dropped, groupBy and orderBy go last, and the select prefix adds
		// length 5 from offset 2.
		assertEquals(" 1=1  and name='a' group by name order by id limit 5 offset 2", SqlBuilder.whereParam(json, "select ", 2, 5));
		assertEquals(" 1=1  and name='a'", SqlBuilder.whereParam(json, "delete ", 2));
		// With a count(*) column the text ends after the conditions.
		assertEquals("select  count(*) from t where  1=1  and name='a'", SqlBuilder.getSelectByParm(json, "t", new String[] { "count(*)" }, 0, 5));
		try {
			GlobalParamUtil.setStart(7);
			GlobalParamUtil.setLength(3);
			// A start of -1 takes both thread values; a start of 0 gives offset 0 but still takes
			// the thread's length.
			assertEquals(" limit 3 offset 7", SqlBuilder.requestLimitPageSql(-1, 5));
			assertEquals(" limit 3 offset 0", SqlBuilder.requestLimitPageSql(0, 5));
		} finally {
			GlobalParamUtil.setStart(0);
			GlobalParamUtil.setLength(0);
		}
	}

	@Test
	public void complexityKeepsSpacesAndTransfersInnerQuotes() {
		assertEquals("t like '%aad%' and s='\\asdf' and b='11212'", SqlBuilder.complexityAnd("t like '%aad%' and s='\\asdf' and b='11212'"));
		// Outer spaces and the doubled and are removed, and the quote inside it's becomes ‘.
		assertEquals("a='it‘s' and b=1", SqlBuilder.complexityAnd(" a='it's'  and and b=1"));
		assertEquals("a=1 , b='x'", SqlBuilder.complexityUpdateSet("a=1, b='x'"));
	}

	@Table(tableName = "T_Int", shading = true, shadingFiled = "uid", nodes = 4)
	static class IntShard {
	}

	@Table(tableName = " ")
	static class NoName {
	}

	@Test
	public void tableShadingHashesTheValue() {
		// The value 6 with 4 nodes lands in table 2, and the base name is lowercased.
		assertEquals("t_int_0002", new TableShading<IntShard>(IntShard.class, JSONObject.fromObject("{uid: 6}")).getTableName());
		assertEquals("t_int_0001", new TableShading<IntShard>(IntShard.class, JSONObject.fromObject("{uid: 'bob'}")).getTableName());
		// A missing, blank or zero shading value is rejected.
		for (String json : new String[] { "{}", "{uid: ' '}", "{uid: 0}" }) {
			try {
				new TableShading<IntShard>(IntShard.class, JSONObject.fromObject(json)).getTableName();
				fail(json + " is taken");
			} catch (CFException e) {
			}
		}
		try {
			new TableShading<NoName>(NoName.class, new JSONObject()).getTableName();
			fail("a blank table name is taken");
		} catch (CFException e) {
		}
	}
}
