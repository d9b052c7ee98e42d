/*
 * Exercises BaseDao against a real database through Example's session template and data source. A
 * separate JdbcTemplate reads rows back to check what the dao wrote. Each test starts from
 * recreated tables and inserts its own rows, then asserts on counts, ids and values. Tests that
 * change GlobalParamUtil or StaticConfigData restore them in finally blocks, because both outlive
 * a single test.
 */
package com.cf88.service.base.dao;

import static org.junit.Assert.*;

import com.cf88.example.Example;
import com.cf88.example.Example.User;
import com.cf88.mapper.SqlMapper;
import com.cf88.model.SqlAdapter;
import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.Table;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.exception.CFException;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SqlBuilder;
import com.cf88.util.SqlConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * each operation of BaseDao against MariaDB, joined as a caller joins it (see Example)
 */
public class BaseDaoTest {
	static final SqlSessionTemplate TEMPLATE = Example.template();
	static final JdbcTemplate JDBC = new JdbcTemplate(Example.DATA_SOURCE);

	/**
	 * Holds the Long id for Shard; insertBatch still fills it, although the field is declared in a
	 * superclass.
	 */
	public static class Base {
		private Long id;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
	}

	/** sharded on name; its id is declared in its superclass */
	@Table(tableName = "t_shard", shading = true, shadingFiled = "name", nodes = 2)
	public static class Shard extends Base {
		private String name;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** a caller's dao; an anonymous subclass gives BaseDao its entity type */
	static class Dao<T> extends BaseDao<T> {
		/**
		 * Every Dao starts on the shared template, so tests need no setter call.
		 */
		private SqlSessionTemplate sqlSession = TEMPLATE;
		/**
		 * Collects each statement passed to the explain hook, so a test can count how often it
		 * ran.
		 */
		final List<String> explained = new ArrayList<String>();

		public void setSqlSessionTemplate(SqlSessionTemplate sqlSession) { this.sqlSession = sqlSession; }
		public SqlSessionTemplate getSqlSessionTemplate() { return sqlSession; }
		public void saveSqlExplainLog(String sql) { explained.add(sql); }
	}

	/**
	 * The trailing {} makes a subclass whose generic superclass is Dao<User>, so User is readable
	 * by reflection. A plain new Dao<User>() would only carry the type variable.
	 */
	Dao<User> dao = new Dao<User>() {};

	@Before
	public void createTables() {
		// Dropping before creating resets auto-increment ids and removes rows from earlier tests;
		// the two shard tables match nodes = 2.
		for (String table : new String[] { "example_user", "t_shard_0000", "t_shard_0001" }) {
			JDBC.execute("drop table if exists " + table);
			Example.createTable(table);
		}
	}

	static User user(String name, Date created) {
		User user = new User();
		user.setName(name);
		user.setCreated(created);
		return user;
	}

	/** inserts users named a0 .. a(n-1) */
	List<User> users(int n) {
		List<User> list = new ArrayList<User>();
		for (int i = 0; i < n; i++) {
			list.add(user("a" + i, null));
		}
		// Checking the batch count here lets callers rely on every id being set.
		assertEquals(n, dao.insertBatch(list));
		return list;
	}

	static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			// Takes alternating key and value; an odd count fails on pairs[i + 1].
			json.put(pairs[i], pairs[i + 1]);
		}
		return json;
	}

	@Test
	public void insertWritesRowAndSetsIdBack() throws Exception {
		// A name with a straight quote checks how quotes are stored.
		User user = user("O'Brien", new Date(1700000000000L));
		user.setNote("not a column");
		assertEquals(1, dao.insert(user));
		Map<String, Object> row = JDBC.queryForMap("select name, date_format(created, '%Y-%m-%d %H:%i:%s') as created from example_user where id = ?", user.getId());
		// The straight quote comes back as ‘, and the transient note is not written.
		assertEquals("O‘Brien", row.get("name"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.getCreated()), row.get("created"));
		// The Java literal gives C:\dir\; finding the row again by name and created text shows
		// that the backslashes survive.
		User path = user("C:\\dir\\", user.getCreated());
		assertEquals(1, dao.insert(path));
		assertEquals(path.getId(), dao.getOnlyOne(json("name", path.getName(), "created", row.get("created"))).get("id"));

		// A User with every column null inserts nothing and returns -1.
		assertEquals(-1, dao.insert(new User()));
	}

	@Test
	public void insertBatchCountsAndSetsIds() {
		List<User> list = users(2);
		// Ids are positive and rise in list order.
		assertTrue(list.get(0).getId() > 0 && list.get(1).getId() > list.get(0).getId());
		assertEquals(0, dao.insertBatch(Collections.<User> emptyList()));
	}

	@Test
	public void getByIdAndGetEntity() {
		User user = user("a", new Date(1700000000000L));
		dao.insert(user);
		assertEquals("a", dao.getById(user.getId()).get("name"));
		// Passing a column list limits the row's keys to those columns.
		assertEquals(Collections.singleton("name"), dao.getById(user.getId(), new String[] { "name" }).keySet());
		User entity = dao.getEntity(user.getId());
		assertEquals("a", entity.getName());
		assertEquals(user.getCreated(), entity.getCreated());
		// An id with no row gives null, not an empty map.
		assertNull(dao.getById(user.getId() + 1));
		assertNull(dao.getEntity(user.getId() + 1));
	}

	@Test
	public void getByParmMatchesAndPages() {
		List<User> list = users(12);
		// With no paging, 10 of the 12 rows come back.
		assertEquals(10, dao.getByParm(new JSONObject()).size());
		assertEquals(3, dao.getByParm(new JSONObject(), 3).size());
		// Ids below a4's give a0..a3; descending gives a3, a2, a1, a0, and start 1 with length 2
		// leaves a2, a1.
		assertEquals(Arrays.asList("a2", "a1"), names(dao.getByParm(new SqlConverter().lt("id", list.get(4).getId()).orderByDesc("id").json(), new String[] { "name" }, 1, 2)));
		// like a1 matches a1, a10 and a11; notEq drops a10, and the id list keeps only a0 and a1,
		// so a1 alone is left.
		SqlConverter converter = new SqlConverter().like("name", "a1").notEq("name", "a10").in("id", list.get(0).getId() + "," + list.get(1).getId()).orderBy("id");
		assertEquals(Arrays.asList("a1"), names(dao.getByParm(converter.json(), new String[] { "name" })));
		assertEquals("a5", dao.getOnlyOne(json("name", "a5")).get("name"));
		assertEquals(list.get(5).getId(), dao.getEntity(json("name", "a5")).getId());
		assertNull(dao.getEntity(json("name", "zz")));
		// An empty inList matches no rows rather than all rows.
		assertEquals(0, dao.getByParm(new SqlConverter().inList("id", new ArrayList<Object>(), Integer.class).json()).size());
	}

	static List<Object> names(List<Map<?, ?>> rows) {
		List<Object> names = new ArrayList<Object>();
		for (Map<?, ?> row : rows) {
			names.add(row.get("name"));
		}
		return names;
	}

	@Test
	public void selectCountAndGetByPage() {
		users(12);
		JSONObject json = new SqlConverter().like("name", "a1").orderBy("id").json();
		// like a1 matches a1, a10 and a11.
		assertEquals(3, dao.selectCount(json));
		try {
			GlobalParamUtil.setStart(1);
			GlobalParamUtil.setLength(2);
			Page page = dao.getByPage(json);
			// Start 1 and length 2 skip a1; the total still counts all 3 matches.
			assertEquals(Arrays.asList("a10", "a11"), names(page.getList()));
			assertEquals(3, page.getTotal());
		} finally {
			GlobalParamUtil.setStart(0);
			GlobalParamUtil.setLength(0);
		}
		// Explicit start 2 and length 5 override the reset thread values and leave only a11.
		assertEquals(Arrays.asList("a11"), names(dao.getByPage(json, null, 2, 5).getList()));
	}

	@Test
	public void updateByPramSetsValuesAndComplexSet() {
		List<User> list = users(2);
		// complexCondition is raw SQL added to SET, so the row also moves to id + 100.
		JSONObject update = json("name", "b", "complexCondition", "created = '2020-01-02 03:04:05', id = id + 100");
		assertEquals(1, dao.updateByPram(update, json("id", list.get(0).getId())));
		assertEquals("b", JDBC.queryForObject("select name from example_user where id = ?", String.class, list.get(0).getId() + 100));
		try {
			// An update with nothing to set throws CFException.
			dao.updateByPram(new JSONObject(), json("id", 1));
			fail("an empty update runs");
		} catch (CFException e) {
		}
	}

	@Test
	public void deleteByIdAndByParm() {
		List<User> list = users(3);
		assertEquals(1, dao.deleteById(list.get(0).getId()));
		// Both remaining ids are at or above a1's, so both go.
		assertEquals(2, dao.deleteByParm(new SqlConverter().gte("id", list.get(1).getId()).json()));
		assertEquals(0, (int) JDBC.queryForObject("select count(*) from example_user", Integer.class));
	}

	@Test
	public void excuteSelectSqlRunsOneStatement() {
		users(2);
		assertEquals(Arrays.asList("a1"), names(dao.excuteSelectSql("select name from example_user where name <> 'a0'")));
		try {
			// Two statements are rejected before anything runs, and the unchanged count of 2 below
			// shows the delete never ran.
			dao.excuteSelectSql("select 1; delete from example_user");
			fail("two statements run");
		} catch (IllegalArgumentException e) {
		}
		assertEquals(2, (int) JDBC.queryForObject("select count(*) from example_user", Integer.class));
	}

	@Test
	public void shardedTableTakesEveryOperation() {
		Dao<Shard> shards = new Dao<Shard>() {};
		List<Shard> list = new ArrayList<Shard>();
		for (String name : new String[] { "alice", "bob" }) {
			Shard shard = new Shard();
			shard.setName(name);
			list.add(shard);
		}
		// Each row is routed by its name: alice to table 0000 and bob to 0001.
		assertEquals(2, shards.insertBatch(list));
		assertEquals("alice", JDBC.queryForObject("select name from t_shard_0000 where id = ?", String.class, list.get(0).getId()));
		assertEquals("bob", JDBC.queryForObject("select name from t_shard_0001 where id = ?", String.class, list.get(1).getId()));
		// Operations that carry name in their JSON reach the right table; the update's name sits
		// in its where JSON.
		assertEquals(1, shards.selectCount(json("name", "bob")));
		assertEquals(1, shards.updateByPram(json("complexCondition", "id = id + 100"), json("name", "bob")));
		assertEquals(1, shards.deleteByParm(json("name", "alice")));
		assertEquals(0, (int) JDBC.queryForObject("select count(*) from t_shard_0000", Integer.class));
		try {
			// With no name, no table can be chosen, so CFException is thrown.
			shards.getByParm(new JSONObject());
			fail("no shading value");
		} catch (CFException e) {
		}
	}

	@Test
	public void mapToEntityTakesRowsAndDates() {
		User user = user("a", new Date(1700000000000L));
		dao.insert(user);
		// Returns the entity passed in, filled from the row.
		User copy = dao.mapToEntity(dao.getById(user.getId()), new User());
		assertEquals("a", copy.getName());
		assertEquals(user.getCreated(), copy.getCreated());
		// A number is read as epoch milliseconds and a string by the yyyy-MM-dd HH:mm:ss pattern.
		assertEquals(new Date(1600000000000L), dao.mapToEntity(json("created", 1600000000000L), new User()).getCreated());
		Date text = dao.mapToEntity(json("created", "2020-01-02 03:04:05"), new User()).getCreated();
		assertEquals("2020-01-02 03:04:05", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(text));
		Map<String, Object> nullDate = new HashMap<String, Object>();
		nullDate.put("created", null);
		// An explicit null clears the date that user already held.
		assertNull(dao.mapToEntity(nullDate, user).getCreated());
	}

	@Test
	public void explainHookOnlyWhileSet() {
		try {
			// Any non-null value turns the hook on for every query.
			StaticConfigData.setSqlexplain("on");
			dao.getByParm(new JSONObject());
			assertEquals(1, dao.explained.size());
			assertTrue(dao.explained.get(0).contains("from example_user"));
		} finally {
			StaticConfigData.setSqlexplain(null);
		}
		dao.getByParm(new JSONObject());
		// With the setting cleared the hook is skipped, so the count stays at 1.
		assertEquals(1, dao.explained.size());
	}

	@Test
	public void mapperRunsTheStatementsDirectly() throws Exception {
		SqlMapper<?> mapper = TEMPLATE.getMapper(SqlMapper.class);
		// After insert the mapper writes the generated key into the adapter's id, which the later
		// statements use.
		SqlAdapter insert = new SqlAdapter(SqlBuilder.insertSql(user("m", null), "example_user"));
		assertEquals(1, mapper.insert(insert));
		JSONObject byId = json("id", insert.getId());
		assertEquals(1, mapper.getByParm(new SqlAdapter(SqlBuilder.getSelectByParm(byId, "example_user", null, 0, 1))).size());
		assertEquals(1, mapper.updateByPram(new SqlAdapter(SqlBuilder.getUpdateByPram(json("name", "n"), "example_user", byId))));
		assertEquals(Arrays.asList("n"), names((List<Map<?, ?>>) mapper.excuteSelectSql(new SqlAdapter("select name from example_user"))));
		assertEquals(1, mapper.deleteByParm(new SqlAdapter(SqlBuilder.getDeleteByParm(byId, "example_user"))));
	}
}
