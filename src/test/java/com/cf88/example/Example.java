/*
 * Runs the dao end to end against a live database. It builds a MyBatis session template over one
 * data source, creates the user table, then inserts, queries, pages, updates and deletes through a
 * BaseDao subclass. The template, data source and table helper are public, and the tests reuse
 * them for the same wiring.
 */
package com.cf88.example;

import com.cf88.mapper.SqlMapper;
import com.cf88.model.annotation.Table;
import com.cf88.model.annotation.Transient;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.dao.BaseDao;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SqlConverter;

import java.util.Date;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * plays the library's caller: a dao on a SqlSessionTemplate over MariaDB.
 * settings: -Ddb.url, -Ddb.user, -Ddb.password
 */
public class Example {

	/**
	 * The fields other than note match the columns that createTable makes.
	 */
	@Table(tableName = "example_user")
	public static class User {
		private Integer id;
		private String name;
		private Date created;
		@Transient
		private String note;

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getCreated() { return created; }
		public void setCreated(Date created) { this.created = created; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
	}

	/**
	 * Supplies only the session template; each operation that main calls is inherited from
	 * BaseDao.
	 */
	public static class UserDao extends BaseDao<User> {
		private SqlSessionTemplate sqlSession;

		@Override
		public void setSqlSessionTemplate(SqlSessionTemplate sqlSession) { this.sqlSession = sqlSession; }

		@Override
		public SqlSessionTemplate getSqlSessionTemplate() { return sqlSession; }
	}

	/**
	 * Each setting can be overridden by a system property; DriverManagerDataSource opens a new
	 * connection for each request and keeps no pool.
	 */
	public static final DataSource DATA_SOURCE = new DriverManagerDataSource(
			System.getProperty("db.url", "jdbc:mariadb://localhost:3306/cf88"),
			System.getProperty("db.user", "cf88"), System.getProperty("db.password", "cf88"));

	public static SqlSessionTemplate template() {
		// SqlMapper is registered here so that getMapper and the dao's statements can find it.
		Configuration configuration = new Configuration(new Environment("cf88", new SpringManagedTransactionFactory(), DATA_SOURCE));
		configuration.addMapper(SqlMapper.class);
		return new SqlSessionTemplate(new SqlSessionFactoryBuilder().build(configuration));
	}

	public static void createTable(String table) {
		// The table name is joined into the DDL as it stands; the tests reuse these same columns
		// for the shard tables.
		new JdbcTemplate(DATA_SOURCE).execute("create table if not exists " + table
				+ " (id int auto_increment primary key, name varchar(64), created datetime)");
	}

	public static void main(String[] args) {
		createTable("example_user");
		UserDao dao = new UserDao();
		dao.setSqlSessionTemplate(template());
		for (String name : new String[] { "alice", "bob" }) {
			User user = new User();
			user.setName(name);
			user.setCreated(new Date());
			// insert writes the generated key back into the entity, so the next line can print it.
			dao.insert(user);
			System.out.println("inserted " + name + ", id " + user.getId());
		}
		System.out.println("like 'ali': " + dao.getByParm(new SqlConverter().like("name", "ali").orderByDesc("id").json()));
		// getByPage takes start and length from this thread's GlobalParamUtil, so they are set
		// first.
		GlobalParamUtil.setStart(0);
		GlobalParamUtil.setLength(5);
		Page page = dao.getByPage(new JSONObject());
		System.out.println("page: " + page.getList().size() + " rows of " + page.getTotal() + ": " + page.getList());
		// The descending id order puts the newest matching row first.
		int id = dao.getEntity(new SqlConverter().eq("name", "bob").orderByDesc("id").json()).getId();
		JSONObject update = new JSONObject();
		update.put("name", "bobby");
		JSONObject where = new JSONObject();
		where.put("id", id);
		System.out.println("updated " + dao.updateByPram(update, where) + " row: " + dao.getById(id));
		// getById returns null once the row is gone, so this prints null as the row.
		System.out.println("deleted " + dao.deleteById(id) + " row, now " + dao.getById(id));
	}
}
