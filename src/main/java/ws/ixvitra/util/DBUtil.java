/*
 * Static JDBC helpers that run updates, batches and queries and turn result sets into lists of
 * rows, as strings or ints. Most operations take an optional caller connection: when it is null,
 * the method borrows the default DBCPPool connection and closes it itself, and a caller's
 * connection is left open. The ByURI forms borrow from the pool registered for that URI, throw
 * SQLException when no such pool exists, and close the connection afterwards. Paging and counting
 * wrap the given SQL in an outer select, and the transaction helpers pair an auto-commit-off
 * connection with a commit or rollback and close.
 */
package ws.ixvitra.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DBUtil {

    static Logger log= Logger.getLogger(DBUtil.class);
	public static ArrayList executeUpdate(String sql) throws Exception
	{
		return executeUpdate(sql,null);
	}

	/**
	 * Doubles each single quote and each backslash so the value can sit inside a quoted SQL
	 * literal; a'b\c becomes a''b\\c. sVal must not be null.
	 */
	public static String escapeString(String sVal)
	{
		sVal=sVal.replaceAll("'", "''");
		sVal=sVal.replaceAll("\\\\", "\\\\\\\\");
		return sVal;
	}

	/**
	 * Reverses escapeString: a''b\\c becomes a'b\c.
	 */
	public static String unescapeString(String sVal)
	{
		sVal=sVal.replaceAll("''", "'");
		sVal=sVal.replaceAll("\\\\\\\\", "\\\\");
		return sVal;
	}



	public static void executeBatchUpdate(String[] sql) throws Exception
	{
		executeBatchUpdate(sql,null);
	}

	/**
	 * The borrowed connection is closed in finally, so it returns to its pool even when the batch
	 * fails.
	 */
	public static void executeBatchUpdateByURI(String[] sql,String connectURI) throws Exception
	{
		Connection conn = DBCPPool.getConnection(connectURI);
		if (conn==null)
			throw new SQLException("no pool for "+connectURI);
		try
		{
			executeBatchUpdate(sql,conn);
		} finally
		{
			conn.close();
		}
	}
	
	/**
	 * A null array does nothing. Auto-commit is switched off before the statements run so that the
	 * whole batch commits at once; a caller's connection is left with auto-commit off. Any failure
	 * is logged and rethrown as an SQLException that carries only the message.
	 */
	public static void executeBatchUpdate(String[] sql, Connection userConn) throws Exception
	{
		if (sql!=null)
		{
			Connection conn = null;
			Statement stmt = null;
			try
			{
				if (userConn==null)
				{
					conn = DBCPPool.getConnection();
				} else {
					conn = userConn;
				}
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				conn.setAutoCommit(false);
				for(int i=0;i<sql.length;i++)
				{
					stmt.addBatch(sql[i]);
				}
				stmt.executeBatch();
				conn.commit();
			} catch (Exception sqlError)
			{
				log.error(sqlError.getMessage());
				throw new SQLException(sqlError.getMessage());
			} finally
			{
				if (userConn==null)
				{
					conn.close();
				}
			}
		}
	}


	/**
	 * Returns the generated keys as rows of strings, for example [["42"]] for an insert that
	 * produced key 42. It returns null when sql is null or no keys come back.
	 */
	public static ArrayList executeUpdate(String sql, Connection userConn) throws Exception
	{
		ArrayList result = null;
		java.sql.ResultSet rs = null;
		if (sql!=null)
		{
			Connection conn = null;
			Statement stmt = null;
			try
			{
				if (userConn==null)
				{
					conn = DBCPPool.getConnection();
				} else {
					conn = userConn;
				}
				stmt = conn.createStatement();
				stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
				rs = stmt.getGeneratedKeys();
				result = DBUtil.resultSet2ArrayList(rs);
			} catch (Exception sqlError)
			{
				log.error(sqlError.getMessage());
				log.error(sql);
				throw new SQLException(sqlError.getMessage());
			} finally
			{
				if (rs!=null)
					rs.close();

				if (userConn==null)
				{
					conn.close();
				}
			}
		}
		// An empty key list becomes null, so callers test only for null.
		if (result!=null && result.size()==0)
			return null;
		return result;
	}
	
	/**
	 * Copies every remaining row into a list of column strings read by 1-based index; the result
	 * set is consumed but not closed.
	 */
	public static ArrayList resultSet2ArrayList(java.sql.ResultSet rs) throws Exception
	{
		ArrayList arr = new ArrayList();
		while (rs.next())
		{
			ArrayList arrRow = new ArrayList();
			java.sql.ResultSetMetaData data =rs.getMetaData();
			int columnCount = data.getColumnCount();
			for(int i=1;i<columnCount+1;i++)
			{
				arrRow.add(rs.getString(i));
			}
			arr.add(arrRow);
		}
		return arr;
	}	

	/**
	 * getInt gives 0 for SQL NULL values, so a NULL column and a real zero look the same here.
	 */
	public static ArrayList<ArrayList<Integer>> resultSet2IntArr(java.sql.ResultSet rs) throws Exception
	{
		ArrayList<ArrayList<Integer>> arr = new ArrayList<ArrayList<Integer>>();
		while (rs.next())
		{
			ArrayList<Integer> arrRow = new ArrayList<Integer>();
			java.sql.ResultSetMetaData data =rs.getMetaData();
			int columnCount = data.getColumnCount();
			for(int i=1;i<columnCount+1;i++)
			{
				arrRow.add(rs.getInt(i));
			}
			arr.add(arrRow);
		}
		return arr;
	}	

	public static ArrayList getSQLQueryResult(String sql) throws Exception
	{
		return getSQLQueryResult(sql,null);
	}

	/**
	 * Same as executeUpdate, but on a connection from the pool registered for connectURI, which is
	 * closed afterwards.
	 */
	public static ArrayList executeUpdateByURI(String sql,String connectURI) throws Exception
	{
		Connection conn = DBCPPool.getConnection(connectURI);
		if (conn==null)
			throw new SQLException("no pool for "+connectURI);
		ArrayList arr;
		try
		{
			arr=executeUpdate(sql,conn);
		} finally
		{
			conn.close();
		}
		return arr;		
	}

	/**
	 * Runs getSQLQueryResult on the pool for connectURI; no rows still gives null.
	 */
	public static ArrayList getSQLQueryResultByURI(String sql,String connectURI) throws Exception
	{
		Connection conn = DBCPPool.getConnection(connectURI);
		if (conn==null)
			throw new SQLException("no pool for "+connectURI);
		ArrayList arr;
		try
		{
			arr=getSQLQueryResult(sql,conn);
		} finally
		{
			conn.close();
		}
		return arr;
	}
	
	public static ArrayList<ArrayList<Integer>> getSQLQueryResultInIntegerArr(String sql) throws Exception
	{
		return getSQLQueryResultInIntegerArr(sql,null);
	}	
	
	public static ArrayList<ArrayList<Integer>> getSQLQueryResultInIntegerArrByURI(String sql,String connectURI) throws Exception
	{
		Connection conn = DBCPPool.getConnection(connectURI);
		if (conn==null)
			throw new SQLException("no pool for "+connectURI);
		ArrayList<ArrayList<Integer>> arr;
		try
		{
			arr=getSQLQueryResultInIntegerArr(sql,conn);
		} finally
		{
			conn.close();
		}
		return arr;
	}	
	
	/**
	 * Unlike getSQLQueryResult, no rows gives an empty list, not null. Errors are logged and
	 * rethrown unchanged.
	 */
	public static ArrayList<ArrayList<Integer>> getSQLQueryResultInIntegerArr(String sql, Connection userConn) throws Exception
	{
		ArrayList<ArrayList<Integer>> arr = null;
		java.sql.ResultSet rs = null;
		Connection conn = null;
		if (userConn==null)
		{
			conn = DBCPPool.getConnection();
		} else {
			conn = userConn;
		}
		try
		{
			java.sql.Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rs.setFetchDirection(ResultSet.FETCH_FORWARD);
			arr = DBUtil.resultSet2IntArr(rs);
		} catch (Exception e)
		{
			log.error(e);
			throw e;
		} finally
		{
			if (rs!=null)
				rs.close();
			if (userConn==null)
			{
				conn.close();
			}
		}
		return arr;
	}
	
	/**
	 * Returns rows of column strings, or null when the query returns no rows.
	 */
	public static ArrayList getSQLQueryResult(String sql, Connection userConn) throws Exception
	{
		ArrayList arr = null;
		java.sql.ResultSet rs = null;
		Connection conn = null;
		if (userConn==null)
		{
			conn = DBCPPool.getConnection();
		} else {
			conn = userConn;
		}
		try
		{
			java.sql.Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			arr = DBUtil.resultSet2ArrayList(rs);
		} catch (Exception e)
		{
			log.error(e);
			throw e;
		} finally
		{
			if (rs!=null)
				rs.close();
			if (userConn==null)
			{
				conn.close();
			}
		}
		if (arr!=null && arr.size()==0)
			return null;
		return arr;
	}


	/**
	 * Indexes past the end return null instead of throwing; with one row, nRow 1 gives null.
	 */
	public static String getRSMatrixElemByLocation(ArrayList arr, int nRow, int nCol )
	{
		if (nRow>arr.size()-1)
			return null;
		ArrayList rowArr=(ArrayList)arr.get(nRow);
		if (nCol>rowArr.size()-1)
			return null;
		return (String)rowArr.get(nCol);
	}

	/**
	 * The caller owns the returned connection and ends it with finishTransactionConnection.
	 */
	public static Connection getTransactionConnectionByURI(String uri) throws Exception
	{
		Connection conn = DBCPPool.getConnection(uri);
		conn.setAutoCommit(false);
		return conn;
	}

	public static Connection getTransactionConnection() throws Exception
	{
		Connection conn = DBCPPool.getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Commits or rolls back, then closes, which hands a pooled connection back to its pool.
	 */
	public static void finishTransactionConnection(boolean bCommit, Connection conn) throws Exception
	{
		if (bCommit)
		{
			conn.commit();
		} else {
			conn.rollback();
		}
		conn.close();
	}

	//the sql is always the same but the parameter first and last (query) is different for paging
	public static java.sql.ResultSet getPagedQueryResult(Connection con,int first,int last,String sql) throws SQLException
	{
		// Null connection or sql, or a negative first, gives null without querying.
		if(con==null || sql==null || first < 0)
			return null;
		// Numbers the inner rows with rownum and keeps those from first to last inclusive; first
		// 11 and last 20 give rows 11 to 20, each led by an extra num column.
		sql = "select * from (select rownum num,t.* from("+
				sql+") t ) "+
				"where num between "+first+" and "+last;
		// The statement and result set stay open for the caller to close.
		java.sql.Statement st = con.createStatement();
		return st.executeQuery(sql);
	}
	
	/**
	 * Same rownum window on the default pool, with the num column first in each row; null when the
	 * window is empty.
	 */
	public static ArrayList getPagedQueryResult(int first,int last,String sql) throws Exception, SQLException
	{
		return getSQLQueryResult(
				"select * from (select rownum num,t.* from("+
				sql+") t ) "+
				"where num between "+first+" and "+last);
	}
	
	/**
	 * Counts the rows of sql by wrapping it in select count(*); the caller's connection is not
	 * closed.
	 */
	public static int getSizeOfQuery(Connection con,String sql) throws SQLException{
		sql= "select count(*) from ("+sql+")";
		java.sql.Statement st = con.createStatement();
		java.sql.ResultSet rs = st.executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}
	
	/**
	 * Borrows the default connection and closes it in finally.
	 */
	public static int getSizeOfQuery(String sql) throws Exception,SQLException{
		Connection con = DBCPPool.getConnection();
		
		sql= "select count(*) from ("+sql+")";
		int size;
		try
		{
			java.sql.Statement st = con.createStatement();
			java.sql.ResultSet rs = st.executeQuery(sql);
			rs.next();
			size = rs.getInt(1);
		} finally
		{
			con.close();
		}
		return size;
	}
	
	/**
	 * Calls the stored procedure sp_wi_getCard with three inputs and reads three VARCHAR out
	 * parameters into a query-string reply.
	 */
	public static String readCard(String id,String t,String p) throws SQLException{
		Connection conn = DBCPPool.getConnection();
		
		// These defaults are what gets returned when any step fails, since the catch only prints
		// the exception; a failure gives return=1&cardNo=&cardPwd=.
		String sFlag="1";
		String sCardNum="",sCardPwd="";
		try{
			// reject parameters containing single quotes
			if(id.indexOf("'")>=0 || t.indexOf("'")>=0 || p.indexOf("'")>=0)
				throw(new Exception("dangerous message recieved."));
			
			CallableStatement cStmt;
			cStmt=conn.prepareCall("{call sp_wi_getCard(?, ?, ?, ?, ?, ?)}");
			cStmt.setString(1,id);
			cStmt.setString(2,t);
			cStmt.setString(3,p);
			cStmt.registerOutParameter(4,Types.VARCHAR);	
			cStmt.registerOutParameter(5,Types.VARCHAR);	
			cStmt.registerOutParameter(6,Types.VARCHAR);
			
			cStmt.execute();
			sFlag = cStmt.getString(4);
			sCardNum = cStmt.getString(5);
			sCardPwd = cStmt.getString(6);
		}catch(Exception e){
			System.out.println(e);
		}finally{
			conn.close();	
		}
		// A null out value is written as the text null.
		return "return="+sFlag+"&cardNo="+sCardNum+"&cardPwd="+sCardPwd;
	}	
}
