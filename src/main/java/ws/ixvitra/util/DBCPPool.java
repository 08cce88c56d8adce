package ws.ixvitra.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * Registers DBCP pools with the PoolingDriver at class load. Each configured URL gets a pool named
 * "example" plus its list index, and the first URL also backs the default pool "example".
 */
public class DBCPPool {
	
	static Logger log= Logger.getLogger(DBCPPool.class);
	//Network URI list
	static ArrayList m_arrPools=new ArrayList();
	
	static{
		initDriver();
	}
    
    private static void initDriver(){
        try {
        	// DB_URL, DB_USER and DB_PWD are comma-separated lists matched by position, so the
        	// user and password lists need at least as many entries as URLs. With URLs "a,b" and
        	// users "u1,u2", pool example1 uses b with u2.
        	String[] arrDB=Configurator.getDBURL().split(",");
        	String[] arrUsers=Configurator.getDBUser().split(",");
        	String[] arrPwd=Configurator.getDBPWD().split(",");
            Class.forName(Configurator.getDBDriver());
        	// The first URL is registered twice, as "example" and "example0". Any exception stops
        	// setup and is only printed, so later connection lookups return null.
        	setupDefaultDriver(arrDB[0],arrUsers[0],arrPwd[0]);
        	for(int i=0;i<arrDB.length;i++){
        		setupDriver(arrDB[i],arrUsers[i],arrPwd[i]);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} 	
    }
    
	/**
	 * Borrows from the default pool and returns null if that fails.
	 */
	public static synchronized Connection getConnection(){
		Connection conn=null;
		try {
			conn = DriverManager.getConnection("jdbc:apache:commons:dbcp:example");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
    
	/**
	 * Returns null for a URI that was never configured. The pool is found by the URI's position in
	 * m_arrPools, which matches the name given in setupDriver.
	 */
	public static synchronized Connection getConnection(String connectURI){		
		Connection conn=null;
		try {
			if(!m_arrPools.contains(connectURI)){
				return null;
			}
			int nPoolIndex=m_arrPools.indexOf(connectURI);
			conn = DriverManager.getConnection("jdbc:apache:commons:dbcp:example"+nPoolIndex);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	
    public static void setupDefaultDriver(String connectURI,String user,String pwd) throws Exception {
    	// Create an ObjectPool that serves as the actual pool of connections.
    	GenericObjectPool connectionPool = new GenericObjectPool(null);
    	// The default pool makes callers wait once 100 connections are out, unlike the per-URI
    	// pools, which grow.
    	connectionPool.setMaxActive(100);
    	connectionPool.setWhenExhaustedAction( 
    			GenericObjectPool.WHEN_EXHAUSTED_BLOCK );

    	// Create a ConnectionFactory that the
    	// pool will use to create Connections.
    	ConnectionFactory connectionFactory =
    		new DriverManagerConnectionFactory(connectURI, user,pwd);

    	// Create a PoolableConnectionFactory that will
    	// wrap the connections returned by ConnectionFactory
    	// in a pooling wrapper.
    	//
    	// The PoolableConnectionFactory will also be responsible
    	// for keeping the ObjectPool supplied above in sync
    	// with the ConnectionFactory.
    	//
    	PoolableConnectionFactory poolableConnectionFactory =
    		new PoolableConnectionFactory( 
    				// The ConnectionFactory from which to obtain base connections for this pool.
    				connectionFactory,
    				// The ObjectPool in which to pool those Connections
    				connectionPool,
    				// No statement pool factory
    				null,
    				// No validation query
    				null, 
    				// defaultReadOnly
    				false,
    				// defaultAutoCommit
    				true );


    	// Now we'll need a PoolingDriver for our pool.
    	Class.forName("org.apache.commons.dbcp.PoolingDriver");
    	// The Class.forName call above registers PoolingDriver with DriverManager, so it can be
    	// looked up here by its URL prefix.
    	PoolingDriver driver = (PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");

    	// Once we have our PoolingDriver, we need to register the
    	// pool we just created with the driver, registering the pool
    	// using a name that will later be used as part of the URL string
    	// that a client would use to gain access to the pool.
    	// Here, we'll name our pool "example".
    	//
    	driver.registerPool("example",connectionPool);        
    }


	
	
    public static void setupDriver(String connectURI,String user,String pwd) throws Exception {
    	// A repeated URL is skipped, keeping its first user, password and index. URLs "a,b,a" give
    	// example0 for a and example1 for b. The list only grows, so indexes stay stable.
    	if(!m_arrPools.contains(connectURI)){
    		m_arrPools.add(connectURI);
    		int nPoolIndex=m_arrPools.indexOf(connectURI);
        	GenericObjectPool connectionPool = new GenericObjectPool(null);
        	connectionPool.setMaxActive(100);
        	connectionPool.setMaxIdle(20);
        	connectionPool.setWhenExhaustedAction( 
        			GenericObjectPool.WHEN_EXHAUSTED_GROW );
        	connectionPool.setTestOnBorrow(true);
        	connectionPool.setTestWhileIdle(true);

        	ConnectionFactory connectionFactory =
        		new DriverManagerConnectionFactory(connectURI, user,pwd);

        	// Constructing this factory installs it as connectionPool's factory, which is why the
        	// variable is not used again.
        	PoolableConnectionFactory poolableConnectionFactory =
        		new PoolableConnectionFactory( 
        				// The ConnectionFactory from which to obtain base connections for this pool.
        				connectionFactory,
        				// The ObjectPool in which to pool those Connections
        				connectionPool,
        				// No statement pool factory
        				null,
        				// Validation query is set below
        				null, 
        				// defaultReadOnly
        				false,
        				// defaultAutoCommit
        				true );
        	// Used by the borrow and idle tests enabled above to discard dead connections.
        	poolableConnectionFactory.setValidationQuery("select 1+2");


        	Class.forName("org.apache.commons.dbcp.PoolingDriver");
        	PoolingDriver driver = (PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");

        	driver.registerPool("example"+nPoolIndex,connectionPool);        		
    	}
    }	
    
    public static void printDriverStats() throws Exception {
    	String poolName="example";    	
    	PoolingDriver driver = (PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");
    	ObjectPool connectionPool = driver.getConnectionPool(poolName);
    	System.out.println(poolName+" NumActive: " + connectionPool.getNumActive());
    	System.out.println(poolName+" NumIdle: " + connectionPool.getNumIdle());
    }
    
    /**
     * Prints nothing for a URI that has no pool.
     */
    public static void printDriverStats(String connectURI) throws Exception {
    	if(m_arrPools.contains(connectURI)){
    		int index = m_arrPools.indexOf(connectURI);
        	String poolName="example"+index;
        	PoolingDriver driver = (PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:");
        	ObjectPool connectionPool = driver.getConnectionPool(poolName);
        	System.out.println(poolName+" NumActive: " + connectionPool.getNumActive());
        	System.out.println(poolName+" NumIdle: " + connectionPool.getNumIdle());    		
    	}
    }
    
    /**
     * Closes only the default pool; the per-URI pools stay registered.
     */
    public static void shutdownDriver() throws Exception {
        PoolingDriver driver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
        driver.closePool("example");
    }
    
}
