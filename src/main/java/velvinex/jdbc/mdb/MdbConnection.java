/*
 * Implements a JDBC connection over a file database by copying tables into an in-memory SQL engine
 * when they are first used and writing changes back on commit. The constructor opens the file
 * database, builds the metadata, then applies the settings from the properties, some of them into
 * SwapConfig's static fields, which every connection shares. Statements call loadTables to pull
 * each referenced table into the engine once, run SQL there, and record row changes in the
 * transaction log. commit writes each logged table to disk, and rollback drops the logged tables
 * from the engine so the next read reloads them.
 */
package velvinex.jdbc.mdb;

import com.brasalor.RowSet;
import com.brasalor.Database;
import com.brasalor.Columns;
import com.brasalor.Table;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executor;

import velvinex.database.ChangeSet;
import velvinex.database.ChangeSetFactory;
import velvinex.database.ColumnDefinition;
import velvinex.database.DbTable;
import velvinex.database.FileDatabase;
import velvinex.database.RowChange;
import velvinex.database.TableConverter;
import velvinex.database.TableReader;
import velvinex.database.TableWriter;
import velvinex.jdbc.common.StatementRegistry;
import velvinex.jdbc.common.StatementRegistry.StatementEntry;
import velvinex.jdbc.mdb.storage.QueryDatabase;
import velvinex.jdbc.mdb.query.TableIndex;
import velvinex.utils.swap.SwapConfig;
import velvinex.utils.swap.SwapListAdapter;
import velvinex.utils.swap.SwapRowSource;
import velvinex.utils.swap.SwapTypes;

public class MdbConnection implements Connection {
	
    /**
     * Disk-side store: loadTable reads tables from it, commit writes changes to it, and the
     * statement's CREATE and DROP TABLE change it directly.
     */
    private FileDatabase database = null;
    /**
     * In-memory engine that holds the loaded tables and runs all parsed SQL; statements lock on it
     * while loading and running, and close() resets it.
     */
    protected Database engine = new Database();
    /**
     * Supplies logging, the driver name and the SQLExceptions this class throws.
     */
    protected velvinex.jdbc.common.BaseDriver driver = null;
    protected Properties properties=null;

    /**
     * When true, each table is read fully into memory when first used; it is set from the caching
     * property and also selects the engine's mode in applyProperties.
     */
    protected boolean caching = true;
    protected String url = null;

    protected String catalog = null;
    /**
     * Together with caching it picks how loadTable stores rows, and isWritable returns its
     * negation; non-caching with this true refuses transaction operations.
     */
    boolean subMode = true; // readonly
    
    /**
     * Answers which transaction and write operations the driver supports; setAutoCommit, commit
     * and rollback branch on its answers.
     */
    protected MdbMetaData metaData = null;

    /**
     * Pending changes keyed by table name; statements fill it, and commit and rollback empty it.
     */
    private StatementRegistry log = new StatementRegistry();

    /**
     * Starts on, so each DML statement is committed at once until setAutoCommit(false) is called.
     */
    private boolean autoCommit = true;
    private boolean closed = false;
    
    
    /**
     * These four keep the values read from the properties; applyProperties also copies them into
     * SwapConfig, whose static fields apply to every connection, so the last connection configured
     * sets them for all.
     */
    String tempPath = null;
    int maxSwapStringSize = 50;
    int maxRecordsInMemory = 5000;
    int swapBufferBlockSize = 8192;


    public MdbConnection(velvinex.jdbc.common.BaseDriver driver, Properties properties) throws SQLException {
    	// SwapConfig.init runs before applyProperties assigns the swap settings from the
    	// properties.
    	SwapConfig.init();
        this.driver = driver;       
        this.properties = properties;
        // openDatabase runs before applyProperties, so caching, subMode and the swap fields still
        // hold their defaults at that point; onConfigured runs last, after every setting is
        // applied.
        this.database = openDatabase(properties);
        
        initMetaData();
        driver.log("Connection: "+"properties= "+properties);

        applyProperties(properties);
        onConfigured(properties);
    }
    
    
    protected void initMetaData() {
    	metaData = new MdbMetaData(this);
    }
    
    /**
     * Subclasses can override this to return their own disk-side store; the default opens a
     * QueryDatabase over the same properties.
     */
    protected FileDatabase openDatabase(Properties properties) throws SQLException{    	
    	return new QueryDatabase(properties);
    }
    
    
    /**
     * loadTable calls this when not caching in the read-only submode: the rows stay behind a
     * TableIndex over the file table instead of being copied into memory.
     */
    public RowSet openTable(DbTable dbTable) throws Exception {
    	return new TableIndex(dbTable);	
    }
    
    /**
     * Registers the functions given as "function:NAME" properties
     */
    public void registerFunctions(Properties properties) {
        // A failing registration is logged and skipped so the remaining functions still register;
        // for example, the key function:FOO registers FOO under the class name given as its value.
        for(Enumeration fns = properties.keys(); fns.hasMoreElements();) {
            String key = (String)fns.nextElement();
            if(key.startsWith("function:")) {
                String name = key.substring("function:".length());
                String className = properties.getProperty(key);
                try {
                    // Registration is called on the Database class rather than on this
                    // connection's engine, so a function registered here is not tied to this
                    // connection.
                    Database.registerFunction(name, className);
                }
                catch(Exception e) {
                    driver.log("Connection: [Error] can't register the function '"+name+"'. Error was:"+e.getMessage());
                }
            }
        }
    }

    /**
     * A table already in the engine is left as it is, so its cached rows, including uncommitted
     * changes, stay until rollback or DROP CACHE removes it.
     */
    public void loadTables(Set tables) throws SQLException {
    	for (Iterator i = tables.iterator(); i.hasNext(); ) {
    		String name = (String)i.next();
    	    if (engine.getTable(name) == null) {
        		engine.addTable(loadTable(name), name);
        	}
    	}
    }
    
	/**
	 * Reads one table from disk into an engine Table whose row storage depends on caching and
	 * subMode. The name goes through resolveName for the disk lookup and the error text, while
	 * loadTables stores the result under the name as given.
	 */
	protected Table loadTable(String name) throws SQLException {
    	DbTable dbTable = null;
    	TableReader reader = null;

        Table table = null;
        
        try {
        	dbTable = database.getTable(resolveName(name));
            
        	reader = dbTable.openReader();
            ColumnDefinition[] meta = reader.getColumns();
            Columns columns = TableConverter.toColumns(meta);
              
    	    // Three storage cases: non-caching read-only reads no rows now and serves them through
    	    // openTable; non-caching writable copies the rows into a swap-backed list; caching
    	    // copies every row into an in-memory cursor from the engine.
    	    if (!caching && subMode) {
    	    	table = new Table(columns, openTable(dbTable));
    	    } else if (!caching && !subMode) {
    	    	table = new Table(columns, new SwapListAdapter(new SwapRowSource(meta, SwapTypes.TABLE_SWAP)));
    	    	TableConverter.readRows(table, reader, meta);
    	    } else {
            	table = new Table(columns, Database.createCursor(columns.getColumnCount()));
    	    	TableConverter.readRows(table, reader, meta);
        	}
    	    
        	reader.close();
        } catch(Exception e) {
        	e.printStackTrace();
        	// A failed read closes the reader too.
        	try {
        		if (reader != null) reader.close();
        	} catch(Exception ignored) {}
            // Every failure becomes the driver's SQLException naming the resolved table, including
            // the NullPointerException raised if getTable returns null and openReader is called on
            // it.
            throw driver.createException("Error while reading table '" + resolveName(name) + "': " + e.getMessage());
        }

        return table;
    }
    
    /**
     * Package-private so statements in this package can add and remove entries.
     */
    StatementRegistry getTransactionLog() {
        return log;
    }

    protected void checkNotClosed() throws SQLException {
        if(isClosed())
            throw driver.createException("The connection is already closed");
    }
    
    /**
     * Maps a SQL table name to its name in the file database and returns it unchanged here; it is
     * applied to every disk lookup but not to engine or log keys.
     */
    public String resolveName(String name) {
        return name;
    }
    
    public FileDatabase getDatabase() {
        return database;
    }
    
    public boolean isWritable() {
    	return !subMode;
    }
    
    public boolean isCaching() {
    	return caching;
    }
    
    public Database getCache() {
		return engine;
	}
    
    
    /**
     * Null properties leave every default in place. When both nonTransactSubMode and
     * readOnlySubMode are given, readOnlySubMode wins because it is read second. Numeric settings
     * go through Integer.parseInt, so a non-numeric value throws NumberFormatException out of the
     * constructor.
     */
    private void applyProperties(Properties properties) throws SQLException {        
        if(properties==null) return;

        if(properties.getProperty("caching")!=null)
        	caching = Boolean.valueOf(properties.getProperty("caching")).booleanValue();
        
        if (!caching) {
        	engine.setStrictMode();	
        } else {
        	engine.resetMode();
        }

        if(properties.getProperty("url")!=null)
            url = properties.getProperty("url");
        if(properties.getProperty("nonTransactSubMode")!=null)
            subMode = Boolean.valueOf(properties.getProperty("nonTransactSubMode")).booleanValue();
        if(properties.getProperty("readOnlySubMode")!=null)
            subMode = Boolean.valueOf(properties.getProperty("readOnlySubMode")).booleanValue();
        
        if(properties.getProperty("tempPath")!=null) {
            tempPath = properties.getProperty("tempPath");
            // A missing directory fails the connection before SwapConfig is touched, so the shared
            // temp path never points at it.
            if (!new File(tempPath).exists()) {
            	throw new SQLException("Temporary path '" + tempPath + "' doesn't exist");
            }
            SwapConfig.tempPath = tempPath;
        }
        
        if(properties.getProperty("maxSwapStringSize")!=null) {
            maxSwapStringSize = Integer.parseInt(properties.getProperty("maxSwapStringSize"));
            SwapConfig.maxSwapStringSize = maxSwapStringSize;
        }
        
        if(properties.getProperty("swapBufferBlockSize")!=null) {
        	swapBufferBlockSize = Integer.parseInt(properties.getProperty("swapBufferBlockSize"));
            SwapConfig.swapBufferBlockSize = swapBufferBlockSize;
        }
        
        if(properties.getProperty("maxRecordsInMemoryPerTable")!=null) {
        	maxRecordsInMemory = Integer.parseInt(properties.getProperty("maxRecordsInMemoryPerTable"));
            // Values under 100 are raised to 100 only in SwapConfig; for example, 40 leaves this
            // field at 40 while SwapConfig gets 100.
            if (maxRecordsInMemory < 100) {
            	SwapConfig.maxRecordsInMemory = 100;            	
            } else {
            	SwapConfig.maxRecordsInMemory = maxRecordsInMemory;
            }
        }

        registerFunctions(properties);
    }
    
    /**
     * Subclasses can override this; the constructor calls it once at its end with the same
     * properties.
     */
    protected  void onConfigured(Properties properties) {}
        
    public Statement createStatement() throws SQLException {
    	checkNotClosed();
        driver.log("Connection -> Statement: connection= " + this);
        return new MdbStatement(this);
    }
    
    public PreparedStatement prepareStatement(String sql) throws SQLException {
    	checkNotClosed();
        driver.log("Connection -> prepareStatement(): "+"connection= "+this);
        // The prepared statement wraps a fresh MdbStatement, so it shares this connection's engine
        // and transaction log.
        return new MdbPreparedStatement(createStatement(), driver.getDriverName(), sql);
    }

    public CallableStatement prepareCall(String param) throws SQLException {
        throw new UnsupportedOperationException("Method prepareCall() not yet implemented.");
    }

    public String nativeSQL(String param) throws SQLException {
        return param;
    }

    /**
     * Switching auto-commit off is refused without transaction support, and in the non-caching
     * read-only submode. Switching it back on commits the open transaction.
     */
    public void setAutoCommit(boolean value) throws SQLException {
        checkNotClosed();
        if(!getMetaData().supportsTransactions() && !value)  throw driver.createException("The driver doesn't support transactions");
        if(!value && !caching && subMode)  throw new SQLException("This submode of the driver doesn't support transaction operations");
        // Turning auto-commit back on commits first, so pending changes are written before it
        // takes effect; setting the value it already has changes nothing.
        if(value && !this.autoCommit)  commit();
        this.autoCommit = value;
    }


    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * Each logged table is written with the method its entry flags select. If the driver lacks any
     * of insert, update or delete support, the table is fully rewritten instead. Each table leaves
     * the log once it is written, so after a failure the log holds only the tables not written.
     */
    public synchronized void commit() throws SQLException {
        // Unlike rollback, this has no transaction-support check, because runDml also calls it
        // after each DML statement in auto-commit mode.
        checkNotClosed();
        Vector statements = getTransactionLog().getStatementNames();
        for (int i = 0; i < statements.size(); i++) {
            String name = (String) statements.get(i);
            StatementEntry entry = getTransactionLog().getStatement(name);
            try {
                Table localTable = engine.getTable(name);
            	DbTable targetTable = database.getTable(resolveName(name));

            	// Each of the first three branches needs exactly one flag and the matching
            	// support; for example, an entry with inserted and deleted set skips all three and
            	// goes to applyOperations, or to writeTable if any of the three supports is
            	// missing.
            	if (metaData.supportsInserts() && entry.inserted && !entry.updated && !entry.deleted) {
                    applyInserts(entry, targetTable);
            	} else if (metaData.supportsUpdates() && !entry.inserted && entry.updated && !entry.deleted) {
                    applyUpdates(entry, targetTable);
            	} else if (metaData.supportsDeletes() && !entry.inserted && !entry.updated && entry.deleted) {
                    applyDeletes(entry, targetTable);
            	} else if (metaData.supportsInserts() && metaData.supportsUpdates() && metaData.supportsDeletes()) {
                    applyOperations(entry, targetTable);
                } else {
                    // FULL REWRITE OPERATION
                    writeTable(localTable, targetTable);
                }
                entry.release();
                getTransactionLog().removeStatement(name);
            }
            catch(Exception e) {
                throw driver.createException("Can't write '"+name+"' on the disk. Error was: "+e.getMessage());
            }
        }
        getTransactionLog().clearStatements();
    }


    /**
     * Subclasses can override this; the default writes the whole cached table to the file table
     * through TableConverter.
     */
    protected void writeTable(Table localTable, DbTable targetTable) throws Exception {
        TableConverter.writeTable(localTable, targetTable);
    }

    /**
     * Sends the entry's change set as one insert call and closes the writer even if the insert
     * fails; applyUpdates and applyDeletes follow the same shape.
     */
    private void applyInserts(StatementEntry entry, DbTable targetTable) throws Exception {
    	TableWriter writer = targetTable.openWriter(null);
    	try {
    		writer.insertRows(entry.getRowSet());
    	} finally {
    		writer.close();
    	}
    }


    private void applyUpdates(StatementEntry entry, DbTable targetTable) throws Exception {
    	TableWriter writer = targetTable.openWriter(null);
    	try {
    		writer.updateRows(entry.getRowSet());
    	} finally {
    		writer.close();
    	}
    }


    private void applyDeletes(StatementEntry entry, DbTable targetTable) throws Exception {
    	TableWriter writer = targetTable.openWriter(null);
    	try {
    		writer.deleteRows(entry.getRowSet());
    	} finally {
    		writer.close();
    	}
    }


    /**
     * Used for mixed entries: each recorded change is replayed in recorded order as a one-change
     * set. An unknown change type stops the replay, the writer is still closed, and commit reports
     * the error.
     */
    private void applyOperations(StatementEntry entry, DbTable targetTable) throws Exception {
    	TableWriter writer = targetTable.openWriter(null);
        
        try {
            ChangeSet cursor = entry.getRowSet();
            cursor.beforeFirst();
            while (cursor.next()) {        	
            	RowChange change = cursor.getChange();
            	if (change.isUpdate())
            		writer.updateRows(ChangeSetFactory.fromChange(change));
            	else if (change.isDelete())
            		writer.deleteRows(ChangeSetFactory.fromChange(change));
            	else if (change.isInsert())
            		writer.insertRows(ChangeSetFactory.fromChange(change));
            	else
            		throw new Exception("Unknown operation");
            }
        } finally {
            writer.close();
        }
    }
    
    /**
     * Discards uncommitted changes by dropping each logged table from the engine; the file was
     * never written, so the next loadTables rereads it from disk. A refused condition throws
     * before the log is touched.
     */
    public synchronized void rollback() throws SQLException {
    	checkNotClosed();
        if(!getMetaData().supportsTransactions()) throw driver.createException("The driver doesn't support transactions");
        if(!caching && subMode) throw driver.createException("This submode of the driver doesn't support transaction operations");
        Vector statements = getTransactionLog().getStatementNames();
        for (int i = 0; i < statements.size(); i++) {
            String name = (String) statements.get(i);
            try {
                engine.dropTable(name);
            } catch(Exception e) {
                throw driver.createException("Can't drop table '"+name+"' from cache");
            }
        }
        getTransactionLog().clearStatements();
    }


    /**
     * Sets closed first so later calls fail checkNotClosed or the statement's checkOpen; pending
     * logged changes are not committed, and the engine and file database are closed again on a
     * repeated call.
     */
    public void close() throws SQLException {
        driver.log("Connection -> close()");
        closed = true;
        engine.reset();
        getDatabase().close();
    }


    public boolean isClosed() throws SQLException {
        return closed;
    }


    public DatabaseMetaData getMetaData() throws SQLException {
        return metaData;
    }


    public void setReadOnly(boolean param) throws SQLException {}


    /**
     * Answered by the metadata, not by setReadOnly, which ignores its argument.
     */
    public boolean isReadOnly() throws SQLException {
        return getMetaData().isReadOnly();
    }


    public void setCatalog(String param) throws SQLException {}


    /**
     * The catalog is the path property, or an empty string when it is absent; setCatalog does not
     * change it.
     */
    public String getCatalog() throws SQLException {
        String rs=properties.getProperty("path");
        return (rs==null)?"":rs;
    }


    public void setTransactionIsolation(int param) throws SQLException {}


    public int getTransactionIsolation() throws SQLException {
        // Reported as no isolation; setTransactionIsolation ignores the requested level.
        return java.sql.Connection.TRANSACTION_NONE;
    }


    public SQLWarning getWarnings() throws SQLException {
        return null;
    }


    public void clearWarnings() throws SQLException {}


    /**
     * Result-set type, concurrency and holdability arguments are ignored; the statement reports
     * fixed values for them.
     */
    public Statement createStatement(int p1, int p2) throws SQLException {
        return createStatement();
    }


    public PreparedStatement prepareStatement(String param, int p2, int p3) throws SQLException {
        return prepareStatement(param);
    }


    public CallableStatement prepareCall(String param, int p2, int p3) throws SQLException {
        throw new UnsupportedOperationException("Method prepareCall() not yet implemented.");
    }


    /**
     * Returns a new empty map on each call; setTypeMap ignores what it is given.
     */
    public Map getTypeMap() throws SQLException {
        return new Hashtable();
    }


    public void setTypeMap(Map param) throws SQLException {}


    public void setHoldability(int param) throws SQLException {}


    public int getHoldability() throws SQLException {
        return 0;
    }


    /**
     * No savepoint is created, and rolling back to a savepoint or releasing one does nothing.
     */
    public Savepoint setSavepoint() throws SQLException {
        return null;
    }


    public Savepoint setSavepoint(String param) throws SQLException {
        return null;
    }


    public void rollback(Savepoint param) throws SQLException {}


    public void releaseSavepoint(Savepoint param) throws SQLException {}


    public Statement createStatement(int p1, int p2, int p3) throws SQLException{
        return createStatement();
    }
    
    
    public PreparedStatement prepareStatement(String param, int p2, int p3, int p4) throws SQLException{
        return prepareStatement(param);
    }
    
    
    public CallableStatement prepareCall(String param, int p2, int p3, int p4) throws SQLException{
        throw new UnsupportedOperationException("Method prepareCall() not yet implemented.");
    }
    
    
    public PreparedStatement prepareStatement(String param, int p2) throws SQLException{
        return prepareStatement(param);
    }
    
    
    public PreparedStatement prepareStatement(String param, int[] p2) throws SQLException{
        return prepareStatement(param);
    }
    
    
    public PreparedStatement prepareStatement(String param, String[] p2) throws SQLException{
        return prepareStatement(param);
    }
    
    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException("Method createClob() not yet implemented.");
    }
    
    
    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException("Method createBlob() not yet implemented.");
    }
    
    
    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException("Method createNClob() not yet implemented.");
    }
    
    
    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException("Method createSQLXML() not yet implemented.");
    }
    
    
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new UnsupportedOperationException("Method createArrayOf() not yet implemented.");
    }
    
    
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException("Method createStruct() not yet implemented.");
    }
    
    
    /**
     * No check is sent anywhere: an open connection is valid.
     */
    public boolean isValid(int timeout) throws SQLException {
        return !isClosed();
    }
    
    
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException("Method setClientInfo() not yet implemented.");
    }
    
    
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException("Method setClientInfo() not yet implemented.");
    }
    
    
    public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedOperationException("Method getClientInfo() not yet implemented.");
    }
    
    
    public Properties getClientInfo() throws SQLException {
        throw new UnsupportedOperationException("Method getClientInfo() not yet implemented.");
    }
    
    
    public void setSchema(String schema) throws SQLException {}
    
    
    /**
     * The file has no schemas.
     */
    public String getSchema() throws SQLException {
        return null;
    }
    
    
    public void abort(Executor executor) throws SQLException {
        throw new UnsupportedOperationException("Method abort() not yet implemented.");
    }
    
    
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("Method setNetworkTimeout() not yet implemented.");
    }
    
    
    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException("Method getNetworkTimeout() not yet implemented.");
    }
    
    
    /**
     * True for any class or interface this object is an instance of, such as Connection.
     */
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
        throw driver.createException("Not a wrapper for " + iface.getName());
    }
}
