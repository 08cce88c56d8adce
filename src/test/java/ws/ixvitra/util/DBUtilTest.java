/*
 * Integration tests for DBUtil, DBHelper and DBCPPool against a live dbutil_test table. Each test
 * gets the table fresh from createTable. The tests cover quote escaping, updates and batches,
 * row-matrix queries and paging, transactions the caller commits or rolls back, calls through a
 * second pool chosen by URI, and connections being returned after failures.
 */
package ws.ixvitra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.dbcp.PoolingDriver;
import org.junit.Before;
import org.junit.Test;

import ws.ixvitra.util.exception.DBExecutionException;

public class DBUtilTest {
	static final String INSERT="insert into dbutil_test(name,n) values ";

	@Before
	public void createTable() throws Exception {
		// Dropping and recreating gives every test an empty table with ids starting again at 1,
		// which the "1" key check below relies on.
		DBUtil.executeUpdate("drop table if exists dbutil_test");
		DBUtil.executeUpdate("create table dbutil_test (id int auto_increment primary key, name varchar(32), n int)");
	}

	@Test
	public void escapesThereAndBack(){
		String s="it's a\\b";
		// The Java literal is it's a\b, so the quote and the backslash each come back doubled.
		assertEquals("it''s a\\\\b",DBUtil.escapeString(s));
		assertEquals(s,DBUtil.unescapeString(DBUtil.escapeString(s)));
	}

	@Test
	public void updatesAndBatches() throws Exception {
		// On an insert, cell [0][0] of the returned matrix holds the generated key, which is "1"
		// on the fresh table.
		assertEquals("1",DBUtil.getRSMatrixElemByLocation(DBUtil.executeUpdate(INSERT+"('a',1)"),0,0));
		// An update that generates no key returns null rather than an empty matrix.
		assertNull(DBUtil.executeUpdate("update dbutil_test set n=2"));
		try {
			DBUtil.executeUpdate("insert into no_such_table values (1)");
			fail();
		} catch (SQLException e) {}
		DBUtil.executeBatchUpdate(new String[]{INSERT+"('b',3)",INSERT+"('c',4)"});
		assertEquals(3,DBUtil.getSizeOfQuery("select * from dbutil_test"));
		try {
			// The second statement fails, and the count below stays 3, so the 'd' insert from the
			// same batch must not persist.
			DBUtil.executeBatchUpdate(new String[]{INSERT+"('d',5)","insert into no_such_table values (1)"});
			fail();
		} catch (SQLException e) {}
		assertEquals(3,DBUtil.getSizeOfQuery("select * from dbutil_test"));
	}

	@Test
	public void queriesAndPages() throws Exception {
		DBUtil.executeBatchUpdate(new String[]{INSERT+"('a',1)",INSERT+"('b',2)",INSERT+"('c',3)"});
		// Each row is a list of column values as strings in select order, so index 1 is the row
		// for b.
		ArrayList rows=DBUtil.getSQLQueryResult("select name,n from dbutil_test order by id");
		assertEquals(Arrays.asList("b","2"),rows.get(1));
		// Out-of-range row 3 or column 2 yields null instead of throwing.
		assertNull(DBUtil.getRSMatrixElemByLocation(rows,3,0));
		assertNull(DBUtil.getRSMatrixElemByLocation(rows,0,2));
		// A query matching no rows gives null, not an empty list.
		assertNull(DBUtil.getSQLQueryResult("select name from dbutil_test where n>9"));
		assertEquals(Arrays.asList(Arrays.asList(1,10),Arrays.asList(2,20),Arrays.asList(3,30)),
			DBUtil.getSQLQueryResultInIntegerArr("select n,n*10 from dbutil_test order by id"));
		// With three rows, arguments 2 and 3 yield rows b and c, each preceded by its 1-based row
		// number as a string.
		assertEquals(Arrays.asList(Arrays.asList("2","b"),Arrays.asList("3","c")),
			DBUtil.getPagedQueryResult(2,3,"select name from dbutil_test order by id"));
		Connection conn=DBCPPool.getConnection();
		// This overload uses a connection the caller opened and must close. A negative first
		// argument yields null.
		assertNull(DBUtil.getPagedQueryResult(conn,-1,3,"select name from dbutil_test"));
		conn.close();
		assertEquals(2,DBUtil.getSizeOfQuery("select * from dbutil_test where n>1"));
	}

	@Test
	public void transactionsCommitOrRollBack() throws Exception {
		DBUtil.executeUpdate(INSERT+"('a',1)");
		Connection conn=DBUtil.getTransactionConnection();
		DBUtil.executeUpdate("update dbutil_test set n=5",conn);
		// Passing false rolls the update back, so n is still 1, while true further down commits
		// and n reads 5.
		DBUtil.finishTransactionConnection(false,conn);
		assertEquals("1",DBHelper.getScalar("select n from dbutil_test"));
		conn=DBUtil.getTransactionConnection();
		DBUtil.executeUpdate("update dbutil_test set n=5",conn);
		DBUtil.finishTransactionConnection(true,conn);
		assertEquals("5",DBHelper.getScalar("select n from dbutil_test"));
	}

	@Test
	public void worksOnASecondPoolByURI() throws Exception {
		String uri=Configurator.getDBURL();
		// Registers a pool for the configured URI, which reaches the same database as the default
		// pool.
		DBCPPool.setupDriver(uri,Configurator.getDBUser(),Configurator.getDBPWD());
		assertEquals("1",DBUtil.getRSMatrixElemByLocation(DBUtil.executeUpdateByURI(INSERT+"('a',1)",uri),0,0));
		DBUtil.executeBatchUpdateByURI(new String[]{INSERT+"('b',2)"},uri);
		assertEquals(Arrays.asList(Arrays.asList(1),Arrays.asList(2)),
			DBUtil.getSQLQueryResultInIntegerArrByURI("select n from dbutil_test order by id",uri));
		Connection conn=DBUtil.getTransactionConnectionByURI(uri);
		// The delete runs inside a URI transaction and is rolled back, so row b is still at index
		// 1.
		DBUtil.executeUpdate("delete from dbutil_test",conn);
		DBUtil.finishTransactionConnection(false,conn);
		assertEquals(Arrays.asList("b"),DBUtil.getSQLQueryResultByURI("select name from dbutil_test order by id",uri).get(1));
	}

	@Test
	public void failedCallsGiveBackTheirConnection() throws Exception {
		String uri=Configurator.getDBURL(),bad="select * from no_such_table";
		PoolingDriver driver=(PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");
		try {
			DBUtil.executeUpdateByURI(bad,uri);
		} catch (SQLException e) {}
		try {
			DBUtil.executeBatchUpdateByURI(new String[]{bad},uri);
		} catch (SQLException e) {}
		try {
			DBUtil.getSQLQueryResultByURI(bad,uri);
		} catch (SQLException e) {}
		try {
			DBUtil.getSQLQueryResultInIntegerArrByURI(bad,uri);
		} catch (SQLException e) {}
		try {
			DBUtil.getSizeOfQuery(bad);
		} catch (SQLException e) {}
		// A URI pool is named "example" plus the URI's index in m_arrPools, and the default pool
		// is plain "example". Zero active connections means every failed call above gave its
		// connection back.
		assertEquals(0,driver.getConnectionPool("example"+DBCPPool.m_arrPools.indexOf(uri)).getNumActive());
		assertEquals(0,driver.getConnectionPool("example").getNumActive());
		try {
			// A URI without a registered pool fails with SQLException, and the count below shows
			// no row was written.
			DBUtil.executeUpdateByURI(INSERT+"('a',1)","jdbc:mariadb://localhost:3306/no_pool");
			fail();
		} catch (SQLException e) {}
		assertEquals(0,DBUtil.getSizeOfQuery("select * from dbutil_test"));
	}

	@Test
	public void helperReadsOneValueOrRow() throws Exception {
		DBUtil.executeUpdate(INSERT+"('a',1)");
		assertEquals("a",DBHelper.getScalar("select name,n from dbutil_test"));
		assertArrayEquals(new String[]{"a","1"},DBHelper.getStringArray("select name,n from dbutil_test",2));
		assertNull(DBHelper.getScalar("select name from dbutil_test where n>9"));
		assertNull(DBHelper.getStringArray("select name,n from dbutil_test where n>9",2));
		try {
			// DBHelper reports SQL failures as DBExecutionException rather than SQLException.
			DBHelper.getScalar("select no_such_column from dbutil_test");
			fail();
		} catch (DBExecutionException e) {}
	}
}
