/*
 * Adapts a Table cursor to the JDBC ResultSet interface as a read-only view. next and the
 * positioning methods move the cursor and cache the row it yields in currentRow. Every getter
 * reads that cached Record, turning the 1-based JDBC column index into the Record's 0-based index.
 * Getters must follow a successful move, because checkReady rejects a closed set or an absent row,
 * and each getter records in wasNull whether the value it read was SQL NULL. Date and time reads
 * apply the zone settings in properties, and name lookups resolve an index and re-enter the
 * index-based getter.
 */
package com.brasalor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import velvinex.utils.DriverProperties;

public class JdbcResultSet implements ResultSet{
	/**
	 * Table being read. close sets it to null, so checkOpen treats null as the closed state and
	 * every later call that needs the cursor fails with SQLException.
	 */
	private Table cursor=null;
	/**
	 * Row the cursor is on. It is null before the first next, after running off either end, and
	 * after beforeFirst, afterLast or close, and value getters require it to be non-null.
	 */
	private Record currentRow =null;
	/**
	 * Holds the outcome of the most recent getter only. It starts false and each read overwrites
	 * it.
	 */
	private boolean wasNull=false;
	/**
	 * Supplies the zone handling used by readDate. It defaults to a fresh DriverProperties unless
	 * the second constructor or setProperties supplies one.
	 */
	private DriverProperties properties=new DriverProperties();
	private Statement statement=null;
	/**
	 * Used when the owning Statement is known; properties keeps its default instance.
	 */
	JdbcResultSet(Table cursor,Statement statement){
		this.statement=statement;
		this.cursor=cursor;
	}

	/**
	 * Used when date reads need specific driver settings; statement stays null, so getStatement
	 * returns null for sets built this way.
	 */
	JdbcResultSet(Table cursor,DriverProperties properties){
		this.cursor=cursor;
		this.properties=properties;
	}
	/**
	 * Returns the cursor's position, the same value getRow returns.
	 */
	public int getRowCount(){
		return cursor.getPosition();
	}

	/**
	 * Combined precondition for value getters. It checks for closure first, so a closed set
	 * reports that it is closed rather than that no row is present.
	 */
	private void checkReady() throws SQLException 
	{
		checkOpen();
		checkHasRow();
	}

	/**
	 * Throws the unchecked UnsupportedOperationException, not SQLException, when the cursor's mode
	 * cannot scroll; afterLast, first, absolute, relative and previous call it.
	 */
	private void checkScrollable() throws SQLException 

	{
		if(!this.cursor.isScrollable())
			throw new UnsupportedOperationException("This driver mode doesn't support this scrolling operation");
	}
	private void checkOpen() throws SQLException 
	{
		if(this.cursor==null)
			throw new SQLException("The result set has already been closed");
	}
	private void checkHasRow() throws SQLException

	{
		if(this.currentRow==null)
			throw new SQLException("There is no current row");
	}
	/**
	 * Returns true only when a row was loaded into currentRow. At the end currentRow is cleared,
	 * so getters fail with "no current row" instead of returning stale values once false is
	 * returned.
	 */
	public boolean next() throws SQLException {
		checkOpen();
		// scrollable mode fetches through the cursor, otherwise rows are read sequentially
		if(this.cursor.isScrollable()){

			this.currentRow =this.cursor.fetchNext();
		}else{
			// The forward-only path checks hasNext first, so nextRecord is never called past
			// the last row.
			if(this.cursor.hasNext()){
				this.currentRow=cursor.nextRecord();
			}else{
				this.currentRow=null;
			}
		}
		if(this.currentRow==null){
			return false;
		}else{
			return true;
		}


	}
	/**
	 * Clears the row and releases the cursor. A second close is harmless because the null check
	 * skips cursor.close, and afterwards checkOpen fails for every cursor-based method.
	 */
	public void close() throws SQLException {
		this.currentRow =null;
		if(this.cursor!=null)
		this.cursor.close();
		this.cursor=null;
	}
	public boolean wasNull() throws SQLException {
		return this.wasNull;
	}
	/**
	 * wasNull comes from isNull rather than from the returned String. An engine error is printed
	 * and then rethrown as an SQLException that carries only the message.
	 */
	public String getString(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull = this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getString(columnIndex-1);
		} catch (SqlEngineException e) {
				e.printStackTrace();
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * A NULL column, or a null Boolean from the Record, reads as false; wasNull tells the NULL
	 * case apart from a stored false.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull = this.currentRow.isNull(columnIndex-1);
			Boolean value = this.currentRow.getBoolean(columnIndex-1);
			if (value == null) {
				return false;
			} else {
				return value.booleanValue();
			}
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * Narrows the int with a Java cast that keeps the low 8 bits, so a stored 300 reads as 44;
	 * getInt sets wasNull.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		return (byte)this.getInt(columnIndex);
	}
	/**
	 * Same narrowing to 16 bits, so a stored 70000 reads as 4464.
	 */
	public short getShort(int columnIndex) throws SQLException {
		return (short)this.getInt(columnIndex);
	}
	/**
	 * Column index 1 maps to Record index 0. For a NULL column the return is whatever
	 * Record.getInt gives, so callers must consult wasNull to tell NULL from a real value.
	 */
	public int getInt(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull = this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getInt(columnIndex-1);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * Same index shift and wasNull handling as getInt, for 64-bit values.
	 */
	public long getLong(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull= this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getLong(columnIndex-1);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * Same index shift and wasNull handling as getInt, for float values.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull= this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getFloat(columnIndex-1);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	/**
	 * Same index shift and wasNull handling as getInt, for double values.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull= this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getDouble(columnIndex-1);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	public BigDecimal getBigDecimal(int columnIndex,int scale) throws SQLException {
		throw new UnsupportedOperationException("Method getBigDecimal(int parm1, int parm2) not yet implemented.");
	}
	/**
	 * Encodes the column's string form with String.getBytes, which uses the platform default
	 * charset; a NULL column yields null.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return (s == null) ? null : s.getBytes();
	}
	/**
	 * Shared by getDate, getTime and getTimestamp. The Record converts the column using the zone
	 * from properties, and wasNull comes from a null result rather than from isNull.
	 */
	private java.util.Date readDate(int columnIndex) throws SQLException
	{
		checkReady();
		java.util.Date value = null;
		try {
			value = this.currentRow.getDateWithZone(columnIndex-1, this.properties);
			this.wasNull = value == null ? true : false;
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
		return value;
	}
	/**
	 * Keeps the millisecond instant and wraps it as java.sql.Date; a NULL column stays null.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		java.util.Date value = readDate(columnIndex);
		return (value == null) ? null : new java.sql.Date(value.getTime());
	}
	/**
	 * Copies the full millisecond value, so the Time still carries the date part of the instant.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		java.util.Date value = readDate(columnIndex);
		return (value == null) ? null : new java.sql.Time(value.getTime());
	}
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		java.util.Date value = readDate(columnIndex);
		return(value == null) ? null : new java.sql.Timestamp(value.getTime());
	}
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getAsciiStream() not yet implemented.");
	}
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getUnicodeStream() not yet implemented.");
	}
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getBinaryStream() not yet implemented.");
	}
	/**
	 * Resolves a name against the current row's columns, so a row must be present. It returns the
	 * 0-based index, or throws SQLException for an unknown name, whereas findColumn returns 0.
	 */
	private int findColumnIndex(String columnName) throws SQLException
	{
		int columnIndex=-1;
		try {
			columnIndex=this.currentRow.getColumns().indexOfName(columnName);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
		if (columnIndex == -1)
			throw new SQLException("Invalid column name '" + columnName+"'");
		return columnIndex;
	}
	/**
	 * checkReady runs before findColumnIndex because the lookup dereferences currentRow. The
	 * 0-based index gets +1 so getString(int) can subtract it again: NAME at index 2 becomes
	 * getString(3), which reads Record index 2.
	 */
	public String getString(String columnName) throws SQLException {
		checkReady();
		return getString(findColumnIndex(columnName) + 1);
	}
	public boolean getBoolean(String columnName) throws SQLException {
		checkReady();
		return getBoolean(findColumnIndex(columnName) + 1);
	}
	public byte getByte(String columnName) throws SQLException {
		checkReady();
		return getByte(findColumnIndex(columnName) + 1);
	}
	public short getShort(String columnName) throws SQLException {
		checkReady();
		return getShort(findColumnIndex(columnName) + 1);
	}
	public int getInt(String columnName) throws SQLException {
		checkReady();
		return getInt(findColumnIndex(columnName) + 1);
	}
	public long getLong(String columnName) throws SQLException {
		checkReady();
		return getLong(findColumnIndex(columnName) + 1);
	}
	public float getFloat(String columnName) throws SQLException {
		checkReady();
		return getFloat(findColumnIndex(columnName) + 1);
	}
	public double getDouble(String columnName) throws SQLException {
		checkReady();
		return getDouble(findColumnIndex(columnName) + 1);
	}
	public java.math.BigDecimal getBigDecimal(String columnName,int scale) throws SQLException {
		throw new UnsupportedOperationException("Method getBigDecimal(String parm1, int parm2) not yet implemented.");
	}
	/**
	 * Name resolution as in getString(String); the bytes come from the column's string form.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		checkReady();
		return getBytes(findColumnIndex(columnName) + 1);
	}
	public java.sql.Date getDate(String columnName) throws SQLException {
		checkReady();
		return getDate(findColumnIndex(columnName) + 1);
	}
	public java.sql.Time getTime(String columnName) throws SQLException {
		checkReady();
		return getTime(findColumnIndex(columnName) + 1);
	}
	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
		checkReady();
		return getTimestamp(findColumnIndex(columnName) + 1);
	}
	public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getAsciiStream() not yet implemented.");
	}
	public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getUnicodeStream() not yet implemented.");
	}
	public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getBinaryStream() not yet implemented.");
	}
	/**
	 * No warnings are ever recorded, so this returns null and clearWarnings has nothing to clear.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}
	public void clearWarnings() throws SQLException {
	}
	/**
	 * Named cursors are not supported, so an empty name is returned.
	 */
	public String getCursorName() throws SQLException {
		return "";
	}
	/**
	 * Needs only an open cursor, not a current row, so metadata is available before the first
	 * next; each call builds a new adapter over the cursor.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new ResultSetMetaDataAdapter(this.cursor);
	}
	/**
	 * Date-time columns go through getTimestamp, so they get the zone conversion and come back as
	 * Timestamp; other columns return the Record's own object. Any exception, including one from
	 * the column lookup, becomes SQLException, and wasNull is taken from the final result.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		 checkReady();
		Object res = null;
		try {
		   if(this.currentRow.getColumn(columnIndex-1).isDate()) 
			   res = getTimestamp(columnIndex);
		   else 
			res = this.currentRow.getObject(columnIndex-1);
		} catch(Exception e) {
			throw new SQLException(e.getMessage());
		}
		this.wasNull = res == null ? true : false;
		return res;
	}
	public Object getObject(String columnName) throws SQLException {
		checkReady();
		return getObject(findColumnIndex(columnName) + 1);
	}
	/**
	 * Resolves against the cursor's columns, so it works without a current row. For an unknown
	 * name indexOfName gives -1, which is returned as 0 rather than thrown.
	 */
	public int findColumn(String columnName) throws SQLException {
		checkOpen();
		int columnIndex=-1;
		try {
			columnIndex=this.cursor.getColumns().indexOfName(columnName);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
		return columnIndex + 1;
	}
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getCharacterStream() not yet implemented.");
	}
	public java.io.Reader getCharacterStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getCharacterStream() not yet implemented.");
	}
	/**
	 * Same index shift and wasNull handling as getInt. The two-argument form with a scale throws
	 * instead.
	 */
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		checkReady();
		try {
			this.wasNull= this.currentRow.isNull(columnIndex-1);
			return this.currentRow.getBigDecimal(columnIndex-1);
		} catch (SqlEngineException e) {
			throw new SQLException(e.getMessage());
		}
	}
	public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException {
		checkReady();
		return getBigDecimal(findColumnIndex(columnName) + 1);
	}
	/**
	 * This and the next three position queries delegate to the cursor and need only an open set.
	 */
	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return this.cursor.isBeforeFirst();
	}
	public boolean isAfterLast() throws SQLException {
		checkOpen();
		return this.cursor.isAfterLast();
	}
	public boolean isFirst() throws SQLException {
		checkOpen();
		return this.cursor.isFirst();
	}
	public boolean isLast() throws SQLException {
		checkOpen();
		return this.cursor.isLast();
	}
	/**
	 * Only the cursor moves; currentRow is cleared, so getters fail until next or another move
	 * loads a row.
	 */
	public void beforeFirst() throws SQLException {
		checkOpen();
		this.cursor.beforeFirst();
		this.currentRow =null;
	}
	/**
	 * Requires a scrollable mode, then clears currentRow as beforeFirst does.
	 */
	public void afterLast() throws SQLException {
		checkOpen();
		checkScrollable();
		this.cursor.moveAfterLast();
		this.currentRow =null;
	}
	/**
	 * Moving does not load a row, so fetchAt reads the row at the new position. A null result
	 * leaves no current row and returns false.
	 */
	public boolean first() throws SQLException {
		checkOpen();
		checkScrollable();
		this.cursor.moveFirst();
		this.currentRow =this.cursor.fetchAt(cursor.getPosition());
		return (this.currentRow !=null);
	}
	/**
	 * Uses the same move-then-fetch sequence as first.
	 */
	public boolean last() throws SQLException {
		checkOpen();
		this.cursor.moveLast();
		this.currentRow =this.cursor.fetchAt(cursor.getPosition());
		return (this.currentRow !=null);
	}
	/**
	 * Returns the position kept by the cursor and does not require a current row.
	 */
	public int getRow() throws SQLException {
		checkOpen();
		return this.cursor.getPosition();
	}
	/**
	 * A negative row counts back from after the last row, and any other value counts forward from
	 * before the first. absolute(-1) moves after last and then one back to the last row;
	 * absolute(3) moves before first and then three forward to the third row. The row at the
	 * resulting position is then fetched.
	 */
	public boolean absolute(int row) throws SQLException {
		checkOpen();
		checkScrollable();
		if(row<0) {
			this.cursor.moveAfterLast();
		}
		else {
			this.cursor.beforeFirst();
		}
		this.cursor.moveRelative(row);
		this.currentRow =this.cursor.fetchAt(cursor.getPosition());
		return (this.currentRow !=null);
	}
	/**
	 * Unlike absolute, this uses moveRelative's return value as the row itself, so no separate
	 * fetch is needed.
	 */
	public boolean relative(int row) throws SQLException {
		checkOpen();
		checkScrollable();
		this.currentRow = this.cursor.moveRelative(row);
		return (this.currentRow !=null);
	}
	/**
	 * A null from movePrevious, such as when stepping back from the first row, leaves no current
	 * row and returns false.
	 */
	public boolean previous() throws SQLException {
		checkOpen();
		checkScrollable();
		this.currentRow = this.cursor.movePrevious();
		return (this.currentRow !=null);
	}
	public void setFetchDirection(int direction) throws SQLException {
		throw new UnsupportedOperationException("Method setFetchDirection() not yet implemented.");
	}
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}
	public void setFetchSize(int rows) throws SQLException {
		throw new UnsupportedOperationException("Method setFetchSize() not yet implemented.");
	}
	/**
	 * Delegates to the cursor and requires it to be open.
	 */
	public int getFetchSize() throws SQLException {
		checkOpen();
		return this.cursor.getFetchSize();
	}
	public int getType() throws SQLException {
		checkOpen();
		if(this.cursor.isScrollable())
			return ResultSet.TYPE_SCROLL_INSENSITIVE;
		else 
			return ResultSet.TYPE_FORWARD_ONLY;
	}
	/**
	 * Read-only. Every update and row-change method below throws UnsupportedOperationException,
	 * which is unchecked, so a catch of SQLException does not intercept it.
	 */
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}
	public boolean rowUpdated() throws SQLException {
		throw new UnsupportedOperationException("Method rowUpdated() not yet implemented.");
	}
	public boolean rowInserted() throws SQLException {
		throw new UnsupportedOperationException("Method rowInserted() not yet implemented.");
	}
	public boolean rowDeleted() throws SQLException {
		throw new UnsupportedOperationException("Method rowDeleted() not yet implemented.");
	}
	public void updateNull(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method updateNull() not yet implemented.");
	}
	public void updateBoolean(int columnIndex,boolean f) throws SQLException {
		throw new UnsupportedOperationException("Method updateBoolean() not yet implemented.");
	}
	public void updateByte(int columnIndex,byte t) throws SQLException {
		throw new UnsupportedOperationException("Method updateByte() not yet implemented.");
	}
	public void updateShort(int columnIndex,short s) throws SQLException {
		throw new UnsupportedOperationException("Method updateShort() not yet implemented.");
	}
	public void updateInt(int columnIndex,int i) throws SQLException {
		throw new UnsupportedOperationException("Method updateInt() not yet implemented.");
	}
	public void updateLong(int columnIndex,long l) throws SQLException {
		throw new UnsupportedOperationException("Method updateLong() not yet implemented.");
	}
	public void updateFloat(int columnIndex,float f) throws SQLException {
		throw new UnsupportedOperationException("Method updateFloat() not yet implemented.");
	}
	public void updateDouble(int columnIndex,double d) throws SQLException {
		throw new UnsupportedOperationException("Method updateDouble() not yet implemented.");
	}
	public void updateBigDecimal(int columnIndex,java.math.BigDecimal big) throws SQLException {
		throw new UnsupportedOperationException("Method updateBigDecimal() not yet implemented.");
	}
	public void updateString(int columnIndex,String s) throws SQLException {
		throw new UnsupportedOperationException("Method updateString() not yet implemented.");
	}
	public void updateBytes(int columnIndex,byte[] b) throws SQLException {
		throw new UnsupportedOperationException("Method updateBytes() not yet implemented.");
	}
	public void updateDate(int columnIndex,java.sql.Date d) throws SQLException {
		throw new UnsupportedOperationException("Method updateDate() not yet implemented.");
	}
	public void updateTime(int columnIndex,java.sql.Time t) throws SQLException {
		throw new UnsupportedOperationException("Method updateTime() not yet implemented.");
	}
	public void updateTimestamp(int columnIndex,java.sql.Timestamp t) throws SQLException {
		throw new UnsupportedOperationException("Method updateTimestamp() not yet implemented.");
	}
	public void updateAsciiStream(int columnIndex,java.io.InputStream in,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateBinaryStream(int columnIndex,java.io.InputStream in,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateCharacterStream(int columnIndex,java.io.Reader reader,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateObject(int columnIndex,Object object,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}
	public void updateObject(int columnIndex,Object object) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}
	public void updateNull(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method updateNull() not yet implemented.");
	}
	public void updateBoolean(String columnName,boolean f) throws SQLException {
		throw new UnsupportedOperationException("Method updateBoolean() not yet implemented.");
	}
	public void updateByte(String columnName,byte t) throws SQLException {
		throw new UnsupportedOperationException("Method updateByte() not yet implemented.");
	}
	public void updateShort(String columnName,short s) throws SQLException {
		throw new UnsupportedOperationException("Method updateShort() not yet implemented.");
	}
	public void updateInt(String columnName,int i) throws SQLException {
		throw new UnsupportedOperationException("Method updateInt() not yet implemented.");
	}
	public void updateLong(String columnName,long l) throws SQLException {
		throw new UnsupportedOperationException("Method updateLong() not yet implemented.");
	}
	public void updateFloat(String columnName,float f) throws SQLException {
		throw new UnsupportedOperationException("Method updateFloat() not yet implemented.");
	}
	public void updateDouble(String columnName,double d) throws SQLException {
		throw new UnsupportedOperationException("Method updateDouble() not yet implemented.");
	}
	public void updateBigDecimal(String columnName,java.math.BigDecimal d) throws SQLException {
		throw new UnsupportedOperationException("Method updateBigDecimal() not yet implemented.");
	}
	public void updateString(String columnName,String s) throws SQLException {
		throw new UnsupportedOperationException("Method updateString() not yet implemented.");
	}
	public void updateBytes(String columnName,byte[] b) throws SQLException {
		throw new UnsupportedOperationException("Method updateBytes() not yet implemented.");
	}
	public void updateDate(String columnName,java.sql.Date d) throws SQLException {
		throw new UnsupportedOperationException("Method updateDate() not yet implemented.");
	}
	public void updateTime(String columnName,java.sql.Time t) throws SQLException {
		throw new UnsupportedOperationException("Method updateTime() not yet implemented.");
	}
	public void updateTimestamp(String columnName,java.sql.Timestamp t) throws SQLException {
		throw new UnsupportedOperationException("Method updateTimestamp() not yet implemented.");
	}
	public void updateAsciiStream(String columnName,java.io.InputStream in,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateBinaryStream(String columnName,java.io.InputStream in,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateCharacterStream(String columnName,java.io.Reader reader,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateObject(String columnName,Object object,int len) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}
	public void updateObject(String columnName,Object object) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}
	/**
	 * Row insertion, deletion, refresh and the insert-row positioning throw unchecked exceptions
	 * as the update methods do.
	 */
	public void insertRow() throws SQLException {
		throw new UnsupportedOperationException("Method insertRow() not yet implemented.");
	}
	public void updateRow() throws SQLException {
		throw new UnsupportedOperationException("Method updateRow() not yet implemented.");
	}
	public void deleteRow() throws SQLException {
		throw new UnsupportedOperationException("Method deleteRow() not yet implemented.");
	}
	public void refreshRow() throws SQLException {
		throw new UnsupportedOperationException("Method refreshRow() not yet implemented.");
	}
	public void cancelRowUpdates() throws SQLException {
		throw new UnsupportedOperationException("Method cancelRowUpdates() not yet implemented.");
	}
	public void moveToInsertRow() throws SQLException {
		throw new UnsupportedOperationException("Method moveToInsertRow() not yet implemented.");
	}
	public void moveToCurrentRow() throws SQLException {
		throw new UnsupportedOperationException("Method moveToCurrentRow() not yet implemented.");
	}
	public Object getObject(int columnIndex,java.util.Map map) throws SQLException {
		throw new UnsupportedOperationException("Method getObject() not yet implemented.");
	}
	public Ref getRef(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getRef() not yet implemented.");
	}
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getBlob() not yet implemented.");
	}
	public Clob getClob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getClob() not yet implemented.");
	}
	public Array getArray(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getArray() not yet implemented.");
	}
	public Object getObject(String columnName,java.util.Map map) throws SQLException {
		throw new UnsupportedOperationException("Method getObject() not yet implemented.");
	}
	public Ref getRef(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getRef() not yet implemented.");
	}
	public Blob getBlob(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getBlob() not yet implemented.");
	}
	public Clob getClob(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getClob() not yet implemented.");
	}
	public Array getArray(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getArray() not yet implemented.");
	}
	/**
	 * Delegates to getDate(int), so the conversion uses the zone from properties.
	 */
	public java.sql.Date getDate(int columnIndex,java.util.Calendar cal) throws SQLException {
	     return getDate(columnIndex);
	}
	public java.sql.Date getDate(String columnName,java.util.Calendar cal) throws SQLException {
		// checkReady comes first because findColumnIndex reads the current row.
		checkReady();
		return getDate(findColumnIndex(columnName) + 1);
	}
	/**
	 * Delegates to getTime(int), so the zone comes from properties.
	 */
	public Time getTime(int columnIndex,java.util.Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}
	public Time getTime(String columnName,java.util.Calendar cal) throws SQLException {
		checkReady();
		return getTime(findColumnIndex(columnName) + 1);
	}
	/**
	 * Delegates to getTimestamp(int), so the zone comes from properties.
	 */
	public Timestamp getTimestamp(int columnIndex,java.util.Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}
	public Timestamp getTimestamp(String columnName,java.util.Calendar cal) throws SQLException {
		checkReady();
		return getTimestamp(findColumnIndex(columnName) + 1);
	}
	public java.net.URL getURL(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getURL() not yet implemented.");
	}
	public java.net.URL getURL(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getURL() not yet implemented.");
	}
	public void updateRef(int columnIndex,Ref ref) throws SQLException {
		throw new UnsupportedOperationException("Method updateRef() not yet implemented.");
	}
	public void updateRef(String columnName,Ref ref) throws SQLException {
		throw new UnsupportedOperationException("Method updateRef() not yet implemented.");
	}
	
	public void updateBlob(int columnIndex,Blob blob) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateBlob(String columnName,Blob blob) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateClob(int columnIndex,Clob clob) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateClob(String columnName,Clob clob) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateArray(int columnIndex,Array array) throws SQLException {
		throw new UnsupportedOperationException("Method updateArray() not yet implemented.");
	}
	public void updateArray(String columnName,Array array) throws SQLException {
		throw new UnsupportedOperationException("Method updateArray() not yet implemented.");
	}
/**
 * Replaces the settings used by later date and time reads; values already returned are separate
 * objects and do not change.
 */
public void setProperties(DriverProperties properties){
	this.properties=properties;
}

/**
 * Returns null when the set was built with the properties constructor.
 */
public Statement getStatement() throws SQLException {
	return this.statement;
}
	/**
	 * A closed set has no cursor.
	 */
	public boolean isClosed() throws SQLException {
		return this.cursor==null;
	}
	public int getHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}
	/**
	 * National strings read as plain strings.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}
	public String getNString(String columnName) throws SQLException {
		return getString(columnName);
	}
	/**
	 * Returns the value of getObject when it already is of the asked class; no other conversion is
	 * made.
	 */
	public <T> T getObject(int columnIndex,Class<T> type) throws SQLException {
		Object value = getObject(columnIndex);
		if (value == null)
			return null;
		if (type.isInstance(value))
			return type.cast(value);
		throw new SQLException("Can't convert the value of column " + columnIndex + " to " + type.getName());
	}
	public <T> T getObject(String columnName,Class<T> type) throws SQLException {
		checkReady();
		return getObject(findColumnIndex(columnName) + 1, type);
	}
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getRowId() not yet implemented.");
	}
	public RowId getRowId(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getRowId() not yet implemented.");
	}
	public void updateRowId(int columnIndex,RowId x) throws SQLException {
		throw new UnsupportedOperationException("Method updateRowId() not yet implemented.");
	}
	public void updateRowId(String columnName,RowId x) throws SQLException {
		throw new UnsupportedOperationException("Method updateRowId() not yet implemented.");
	}
	public void updateNString(int columnIndex,String s) throws SQLException {
		throw new UnsupportedOperationException("Method updateNString() not yet implemented.");
	}
	public void updateNString(String columnName,String s) throws SQLException {
		throw new UnsupportedOperationException("Method updateNString() not yet implemented.");
	}
	public void updateNClob(int columnIndex,NClob nClob) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public void updateNClob(String columnName,NClob nClob) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getNClob() not yet implemented.");
	}
	public NClob getNClob(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getNClob() not yet implemented.");
	}
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getSQLXML() not yet implemented.");
	}
	public SQLXML getSQLXML(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getSQLXML() not yet implemented.");
	}
	public void updateSQLXML(int columnIndex,SQLXML xmlObject) throws SQLException {
		throw new UnsupportedOperationException("Method updateSQLXML() not yet implemented.");
	}
	public void updateSQLXML(String columnName,SQLXML xmlObject) throws SQLException {
		throw new UnsupportedOperationException("Method updateSQLXML() not yet implemented.");
	}
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getNCharacterStream() not yet implemented.");
	}
	public java.io.Reader getNCharacterStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getNCharacterStream() not yet implemented.");
	}
	public void updateNCharacterStream(int columnIndex,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateNCharacterStream() not yet implemented.");
	}
	public void updateNCharacterStream(String columnName,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateNCharacterStream() not yet implemented.");
	}
	public void updateAsciiStream(int columnIndex,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateAsciiStream(String columnName,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateBinaryStream(int columnIndex,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateBinaryStream(String columnName,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateCharacterStream(int columnIndex,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateCharacterStream(String columnName,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateBlob(int columnIndex,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateBlob(String columnName,java.io.InputStream in,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateClob(int columnIndex,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateClob(String columnName,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateNClob(int columnIndex,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public void updateNClob(String columnName,java.io.Reader reader,long len) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public void updateNCharacterStream(int columnIndex,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateNCharacterStream() not yet implemented.");
	}
	public void updateNCharacterStream(String columnName,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateNCharacterStream() not yet implemented.");
	}
	public void updateAsciiStream(int columnIndex,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateAsciiStream(String columnName,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}
	public void updateBinaryStream(int columnIndex,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateBinaryStream(String columnName,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}
	public void updateCharacterStream(int columnIndex,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateCharacterStream(String columnName,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}
	public void updateBlob(int columnIndex,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateBlob(String columnName,java.io.InputStream in) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}
	public void updateClob(int columnIndex,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateClob(String columnName,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}
	public void updateNClob(int columnIndex,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public void updateNClob(String columnName,java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException("Method updateNClob() not yet implemented.");
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}
}
