/*
 * Reads values from the first row of a query run through DBUtil on the default pool, and rethrows
 * any failure as DBExecutionException. A query that returns no rows gives null.
 */
package ws.ixvitra.util;

import java.util.ArrayList;
import java.util.List;

import ws.ixvitra.util.exception.DBExecutionException;

public class DBHelper {
	public static String getScalar(String sql) throws DBExecutionException{
		try {
			ArrayList<List<String>> results=DBUtil.getSQLQueryResult(sql);
			if(results==null || results.size()<=0)
				return null;
			return DBUtil.getRSMatrixElemByLocation(results, 0, 0);
		} catch (Exception e) {
			throw new DBExecutionException(e);
		}
	}

	public static String[] getStringArray(String sql,int arrayLength) throws DBExecutionException{
		try {
			ArrayList<List<String>> results=DBUtil.getSQLQueryResult(sql);
			if(results==null || results.size()<=0)
				return null;
			// Entries past the row's width come back null, because getRSMatrixElemByLocation
			// returns null for a column out of range; a two-column row with arrayLength 3 yields a
			// null third entry.
			String[] returnArray=new String[arrayLength];
			for(int i=0;i<arrayLength;i++)
				returnArray[i]=DBUtil.getRSMatrixElemByLocation(results, 0, i);
			return returnArray;
		} catch (Exception e) {
			throw new DBExecutionException(e);
		}
	}	
}
