/*
 * Runs SQL for an MdbConnection on the connection's shared in-memory engine. A query is parsed,
 * its tables are loaded into the engine, and the result table becomes a result set. An update is
 * parsed and routed by command type: table DDL goes straight to the file database, while DML runs
 * in the engine as a listener records its row changes in the connection's transaction log. In
 * auto-commit mode each DML statement commits at once, while executeBatch runs its entries under
 * one transaction. Loading and running happen while holding the engine's lock.
 */
package velvinex.jdbc.mdb;

import com.brasalor.DropTableCommand;
import com.brasalor.InsertCommand;
import com.brasalor.Database;
import com.brasalor.CreateIndexCommand;
import com.brasalor.DropCacheStatement;
import com.brasalor.Table;
import com.brasalor.SelectQuery;
import com.brasalor.CreateTableStatement;
import com.brasalor.DeleteStatement;
import com.brasalor.SqlStatement;
import com.brasalor.Columns;
import com.brasalor.UpdateCommand;
import com.brasalor.Column;
import com.brasalor.DropIndexCommand;
import com.brasalor.InsertSelectStatement;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velvinex.database.TableConverter;
import velvinex.jdbc.common.NamedProperties;
import velvinex.jdbc.common.StatementRegistry.StatementEntry;

public class MdbStatement implements Statement {
	/**
	 * Owner of the engine, the transaction log, and the driver used for logging and errors.
	 */
	protected MdbConnection connection;
	protected boolean closed = false;
	private Vector batch = new Vector();
	/**
	 * runQuery sets this and resets updateCount to -1; runUpdate sets only updateCount;
	 * getMoreResults clears both.
	 */
	private ResultSet resultSet = null;
	private int updateCount = -1;
	@SuppressWarnings("unused")
	private static final int defaultFetchSize = 1000;
	private static final int queryBatchLimit = 50;
	
	/**
	 * Zero means no limit; a positive value trims query results in runQuery.
	 */
	private int maxRows = 0;

	public MdbStatement(MdbConnection connection) {
        this.connection = connection;
    }

	public void setMaxRows(int rows) throws SQLException {
		this.maxRows = rows;
     }
	
    /**
     * The connection is checked before the statement, so a closed connection is reported even when
     * this statement is also closed.
     */
    private void checkOpen() throws SQLException {
        if (connection.isClosed())
            throw connection.driver.createException("The connection is already closed");
        if (closed)
            throw connection.driver.createException("The statement is already closed");
    }

    protected Database getEngine() {
    	return this.connection.engine;
    }
    
    
    
    
    public ResultSet executeQuery(String sql) throws SQLException {
    	return runQuery(sql, null);
    }
    
    /**
     * Enables params in queries
     *
     */
    public ResultSet runQuery(String sql, Hashtable params) throws SQLException {
        checkOpen();
		// A closing "FOR UPDATE" is cut before parsing, with any whitespace allowed between the two
		// words. For example, "SELECT * FROM t FOR UPDATE" becomes "SELECT * FROM t ".
		Matcher forUpdate = Pattern.compile("FOR[ \\s]+UPDATE[ \\s]*$").matcher(sql.toUpperCase());
		if (forUpdate.find())
			sql = sql.substring(0, forUpdate.start());
        // Cleared before parsing, so a failed parse or run leaves getResultSet() returning null
        // rather than the previous result. A query has no update count.
        resultSet = null;
        updateCount = -1;
        connection.driver.log("Connection -> Statement -> executeQuery() - sql= " + sql);
        SelectQuery query = null;
        
        try {
            // params goes to the parser together with the SQL; executeQuery passes null.
            query = connection.engine.parseQueryWithParams(sql, params);
        }
        catch(Exception e) {
        	throw connection.driver.createException("Can't parse SQL query: " + e.getMessage() + ". SQL query was: '" + sql + "'");
        }
        
        Set tables = query.getReferencedTables();
        
        // Holding the engine lock across loading, running and building the result stops another
        // statement of this connection from changing the cached tables in between.
        synchronized (connection.engine) {
        	connection.loadTables(tables); 
        	Table resultDataTable = null;
        	try {
        		resultDataTable = connection.engine.runQuery(query);
        	}
        	catch(Exception e) {
            	throw connection.driver.createException("Error executing sql: " + e.getMessage());            		
        	}
        	// For example, maxRows 10 and 25 result rows trims the table to 10; with maxRows 0, or
        	// 10 rows or fewer, the table is left whole.
        	if (getMaxRows() > 0 && getMaxRows() < resultDataTable.getRowCount()) {
        		resultDataTable.limitRows(getMaxRows());
        	}
        	
        	resultSet = resultDataTable.createResultSet(this);
        }
        return resultSet;
	}
    
    
    private void evictTables(Set tables) {
    	for (Iterator i = tables.iterator(); i.hasNext(); ) {
    		String tableName = (String)i.next();
    		connection.engine.getTable(tableName).flush();
    		try {
    			connection.engine.dropTable(tableName);
    		}
    		catch(Exception e) {
    			// ignored
    		}
    	}
    }
    

	public int executeUpdate(String sql) throws SQLException {
		return runUpdate(sql, null);
	}

	/**
	 * Enables params in queries
	 *
	 */
	public int runUpdate(String sql, Hashtable params) throws SQLException {
		checkOpen();
		connection.driver.log("Connection -> Statement -> executeUpdate(): sql= " + sql);
		SqlStatement statement = null;
		try {
			// A parse failure reports the SQL text; nothing in the engine or the log has changed
			// yet.
			statement = connection.engine.parseUpdateWithParams(sql, params);
		}
		catch(Exception e) {
			throw connection.driver.createException("Can't parse SQL query: " + e.getMessage() + ". SQL query was: '" + sql + "'");
		}
		
		// DROP CACHE statements only evict the table from the cache and return 0. This happens
		// before the read-only check, so it also works on a read-only driver.
		try {
			if (statement instanceof DropCacheStatement) {
				dropCachedTable(statement);
				return updateCount = 0;
			}		
		}
		catch(Exception e) {
			throw connection.driver.createException("Error executing sql: " + e.getMessage());		
		}
		
		// The check uses the metadata's answer and covers every DDL and DML route below.
		if (connection.isReadOnly())
			throw connection.driver.createException("The driver is read-only!");
		
		// save to the database
		synchronized (connection.engine) {
			try {
				// DROP and CREATE TABLE go to the file database, index commands run only in the
				// engine, and the four DML kinds go through runDml, which logs their changes.
				if (statement instanceof DropTableCommand)
					dropTable(statement);
				else if (statement instanceof DropIndexCommand)
					dropIndex(statement);
				else if (statement instanceof CreateTableStatement)
					createTable(statement);
				else if (statement instanceof CreateIndexCommand)
					createIndex(statement);
				else if (statement instanceof InsertCommand || statement instanceof InsertSelectStatement || statement instanceof UpdateCommand || statement instanceof DeleteStatement)
					runDml(statement);
				else 
					unsupportedDml(statement);
			
			}
			catch(Exception e) {
				throw connection.driver.createException("Error executing sql: " + e.getMessage());	
			}			
			// The count is read while the lock is still held; the table DDL paths set it to 0
			// first, so CREATE and DROP TABLE return 0.
			return updateCount = connection.engine.getRowsProcessed();
		}
	}
    
    
    /**
     * Loads the referenced tables, records the destination table's row changes through a listener
     * entry while the engine runs the statement, then logs the entry and commits when auto-commit
     * is on.
     */
    private void runDml(SqlStatement statement) throws Exception {
		Set tables = statement.getReferencedTables();
		connection.loadTables(tables); 
		Table destTable = connection.engine.getTable(statement.getTableName());
		StatementEntry entry = connection.getTransactionLog().new StatementEntry(destTable);
		// The listener is removed in finally, so a failed run does not leave the entry recording
		// later changes to the table.
		destTable.addListener(entry);
		try {
			connection.engine.runUpdate(statement);
		} finally {
			destTable.removeListener(entry);
		}
		// A statement that changed no rows, such as an UPDATE matching nothing, adds no log entry
		// and triggers no commit.
		if (connection.engine.getRowsProcessed() <= 0) 
			return;
		// The flags decide how commit() writes the table: only inserted rows as inserts, only updated
		// rows as updates, only deleted rows as deletes, and any other mix replays each change.
		if (statement instanceof InsertCommand || statement instanceof InsertSelectStatement) {
    		entry.inserted = true;
    		entry.count += connection.engine.getRowsProcessed();
    	} else if (statement instanceof UpdateCommand)
    		entry.updated = true;
    	else if (statement instanceof DeleteStatement)
    		entry.deleted = true;
		entry.rewind();
		// Logged under the cached table's own name, however the statement spelled it.
		connection.getTransactionLog().addStatement(destTable.getName(), entry);
		// In auto-commit mode every DML statement is written to disk at once; a change that can't
		// be written is dropped from the cache too.
		if (connection.getAutoCommit()) {
			try {
				connection.commit();
			} catch (SQLException e) {
				connection.rollback();
				throw e;
			}
		}
    }
    
    
    /**
     * Subclasses can override this for statement types without a route here; the default rejects
     * them.
     */
    protected void unsupportedDml(SqlStatement statement) throws Exception {
		throw connection.driver.createException("Unknown DML command!");
    }
    
    
    private void dropIndex(SqlStatement statement) throws Exception {
		connection.engine.runUpdate(statement);
    }
    
    
    /**
     * Unlike dropIndex, this loads the referenced tables into the engine before the engine runs
     * the command.
     */
    private void createIndex(SqlStatement statement) throws Exception {
		Set tables = statement.getReferencedTables();
		connection.loadTables(tables); 
		connection.engine.runUpdate(statement);
    }
    
    
    /**
     * Creates the table in the file database only, with empty properties; the engine gets it on
     * first use through loadTables. Rows processed is set to 0 so runUpdate returns 0.
     */
    protected void createTable(SqlStatement statement) throws Exception {
    	CreateTableStatement createTable = (CreateTableStatement)statement;
    	String tableName = connection.resolveName(statement.getTableName());
    	connection.getDatabase().createTable(tableName, TableConverter.toColumnDefinitions(createTable.getColumns()), new Properties());
    	connection.engine.setRowsProcessed(0);
    }
    
    
    /**
     * The file table is dropped first; the engine drop then fails if the table was never cached,
     * and that failure is ignored.
     */
    protected void dropTable(SqlStatement statement) throws Exception {
    	String tableName = connection.resolveName(statement.getTableName());
    	connection.getDatabase().dropTable(tableName);
    	try {
    		connection.engine.runUpdate(statement);
    	}
    	catch(Exception e) {}
    	connection.engine.setRowsProcessed(0);
    }

    
    /**
     * Flushes the cached table, removes it from the engine and drops its log entry, so its
     * uncommitted changes are lost and the next query rereads it from disk. A table not in the
     * engine is an error.
     */
    private void dropCachedTable(SqlStatement statement) throws Exception {
    	Table table = connection.engine.getTable(statement.getTableName());
    	if (table != null) {
    		table.flush();
    		connection.engine.dropTable(statement.getTableName());
    		connection.getTransactionLog().removeStatement(table.getName());
    	} else
        	throw new SQLException("The table '" + statement.getTableName() + "' doesn't exist in the cache");
    }

    
	/**
	 * Only marks this statement closed; the last result set is kept, and later calls that check
	 * openness fail.
	 */
	public void close() throws SQLException {
        connection.driver.log("Connection -> Statement -> close()");
        closed = true;
    }

    public int getMaxFieldSize() throws SQLException {
        return 0;
    }

    // limitation of the trial version
    private static int trialQueryCount = queryBatchLimit;
    
    protected void checkTrialLimit() throws SQLException {        
        if(trialQueryCount--<= 1)
            throw new SQLException("The trial version of the driver allows executing not more than "+queryBatchLimit+" queries at once. For more information about purchasing please visit http://www.driver-vendor.example/order.htm");
    }

    public void setMaxFieldSize(int param) throws SQLException {}
    
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    public void setEscapeProcessing(boolean bool) throws SQLException {}

    public int getQueryTimeout() throws SQLException {
        return 0;
    }

    public void setQueryTimeout(int param) throws SQLException {}

    public void cancel() throws SQLException {}

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public void clearWarnings() throws SQLException {}

    public void setCursorName(String param) throws SQLException {}

    /**
     * Routes by the first word after trimming, ignoring case: CREATE, UPDATE, DELETE, ALTER,
     * INSERT, DROP and SAVE go to executeUpdate and return false; anything else, such as SELECT,
     * runs as a query and returns true.
     */
    public boolean execute(String sql) throws SQLException {
        connection.driver.log("Connection -> Statement -> execute(): sql= " + sql);
        if(!sql.trim().toUpperCase().startsWith("CREATE") &&
           !sql.trim().toUpperCase().startsWith("UPDATE") &&
           !sql.trim().toUpperCase().startsWith("DELETE") &&
           !sql.trim().toUpperCase().startsWith("ALTER") &&
           !sql.trim().toUpperCase().startsWith("INSERT") &&
           !sql.trim().toUpperCase().startsWith("DROP") &&
           !sql.trim().toUpperCase().startsWith("SAVE")) {
            executeQuery(sql);
            return true;
        } else {
            executeUpdate(sql);
            return false;
        }
    }

    public ResultSet getResultSet() throws SQLException {
        return resultSet;
    }

    /**
     * The row count of this statement's last update; -1 after a query or once getMoreResults has
     * moved past the only result.
     */
    public int getUpdateCount() throws SQLException {
        return updateCount;
    }

    /**
     * Each execution yields at most one result, so moving on clears it and reports that no more
     * follow.
     */
    public boolean getMoreResults() throws SQLException {
        resultSet = null;
        updateCount = -1;
        return false;
    }

    public void setFetchDirection(int param) throws SQLException {}

    public int getFetchDirection() throws SQLException {
        return java.sql.ResultSet.FETCH_FORWARD;
    }

    public void setFetchSize(int param) throws SQLException {}

    public int getFetchSize() throws SQLException {
        return 0;
    }

    /**
     * These report fixed values; setFetchDirection and setFetchSize ignore their arguments.
     */
    public int getResultSetConcurrency() throws SQLException {
        return java.sql.ResultSet.CONCUR_READ_ONLY;
    }

    public int getResultSetType() throws SQLException {
        return java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Each entry keeps its SQL and optional parameters; executeBatch runs the entries in the order
     * they were added.
     */
    public void addBatch(String sql) throws SQLException {
        batch.add(new NamedProperties(sql));
    }
    
    public void addBatch(String sql, Hashtable params) throws SQLException {
        batch.add(new NamedProperties(sql, params));
    }
    
    public void clearBatch() throws SQLException {
        batch.clear();
    }

    /**
     * Runs every entry through runUpdate, even after one fails. A transaction is opened only when
     * the driver supports transactions, auto-commit was on, and the connection is caching or
     * writable, the cases setAutoCommit allows. If auto-commit was already off, the changes stay
     * logged for the caller's commit.
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        
        if (batch.size() == 0) return new int[0];
        int[] result = new int[batch.size()];
        boolean autoCommit = connection.getAutoCommit();
        boolean failed = false;
        StringBuffer posInCaseOfError = new StringBuffer();
        String errorStr = "";
        
        // begin transaction
        if (connection.getMetaData().supportsTransactions() && autoCommit 
        		&& (connection.caching || !connection.caching && !connection.subMode) 
        		) connection.setAutoCommit(false);
        
        for(int i=0; i<batch.size(); i++) {
            NamedProperties query = (NamedProperties)batch.get(i);
            String sql = query.getName();
            Hashtable params = query.getProperties();
            // EXECUTE_FAILED stays in the slot of any entry that throws.
            int res = EXECUTE_FAILED;
            try {
            	res = runUpdate(sql, params);
            }
            catch(SQLException e) {            	
            	failed = true;
            	// Positions are 1-based; for example, failures at entries 2 and 4 give "2,4",
            	// EXECUTE_FAILED in those result slots, and only the message from entry 4.
            	if(posInCaseOfError.length()==0) posInCaseOfError.append(""+(i + 1));
                else posInCaseOfError.append(","+(i + 1));
                errorStr = e.getMessage();
            }
            result[i] = res;
        }
        // Cleared even when entries failed, so a retry must add them again.
        batch.clear();
        
        // commit transaction; what can't be written is dropped from the cache, and auto-commit
        // comes back either way
        if (connection.getMetaData().supportsTransactions() && autoCommit 
        		&& (connection.caching || !connection.caching && !connection.subMode) 
        		) {
        	// A commit failure drops the cached changes through rollback and is rethrown. The
        	// finally turns auto-commit back on, which calls commit again on the now-emptied log.
        	try {
        		connection.commit();
        	} catch (SQLException e) {
        		connection.rollback();
        		throw e;
        	} finally {
        		connection.setAutoCommit(true);
        	}
        }
        
        // Entry failures are reported after the commit, so the entries that succeeded are already
        // written.
        if (failed) throw new BatchUpdateException("[" + connection.driver.getDriverName() + "] Execution of query(ies) " + posInCaseOfError + " is failed. Last error is " + errorStr, result);
        return result;
    }
    
    
	public Connection getConnection() throws SQLException {
		return connection;
	}

	public boolean getMoreResults(int current) throws SQLException {
		return getMoreResults();
	}
    
    
    /**
     * No keys are generated: the result is an empty table with one GENERATED_KEY column, or null
     * if building it fails.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            Columns columns= new Columns();
            columns.addColumn(new Column("GENERATED_KEY"));
            return new Table(columns).createResultSet();
        }
        catch (Exception e) {
            return null;
        }                
    }
        
    /**
     * The generated-key and column arguments of these overloads are ignored; each runs the plain
     * form.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException{
        return executeUpdate(sql);
    }
    
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException{
        return executeUpdate(sql);
    }
    
    public int executeUpdate(String sql, String[] columnNames) throws SQLException{
        return executeUpdate(sql);
    }
    
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException{
        return execute(sql);
    }
    
    public boolean execute(String sql,int[] columnIndexes) throws SQLException{
        return execute(sql);
    }
    
    public boolean execute(String sql, String[] columnNames) throws SQLException{
        return execute(sql);
    }
    
    public int getResultSetHoldability() throws SQLException{
        return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    
    
    public boolean isClosed() throws SQLException {
        return closed;
    }
    
    public void setPoolable(boolean poolable) throws SQLException {}
    
    public boolean isPoolable() throws SQLException {
        return false;
    }
    
    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Method closeOnCompletion() not yet implemented.");
    }
    
    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }
    
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
    
    /**
     * Returns this object cast to the requested type when it is an instance of it, otherwise
     * throws the driver's SQLException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw connection.driver.createException("Not a wrapper for " + iface.getName());
    }
}
