/*
 * Checked exception that carries the underlying cause of a failed database call.
 */
package ws.ixvitra.util.exception;

public class DBExecutionException extends Exception {

	public DBExecutionException(Throwable cause){
		super(cause);
	}
}
