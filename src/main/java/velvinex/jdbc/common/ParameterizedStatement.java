/*
 * Implements PreparedStatement on top of a plain Statement. The constructor rewrites each unquoted
 * '?' in the SQL into a numbered {@pN} placeholder, and the setters store Variant values under
 * keys pN. executeQuery, executeUpdate, execute and addBatch first check that every placeholder is
 * bound, then pass the placeholder text to the wrapped statement, while the values stay in the
 * table returned by getParameters. Most other Statement methods delegate straight to the wrapped
 * statement, and stream, LOB, byte-array, array, ref, row-id and XML setters throw
 * UnsupportedOperationException.
 */
package velvinex.jdbc.common;

import com.brasalor.Column;
import com.brasalor.SqlEngineException;
import com.brasalor.Variant;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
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
import java.util.Calendar;
import java.util.Hashtable;

public class ParameterizedStatement implements PreparedStatement {
  /**
   * Bound Variant values keyed p0, p1, and so on, matching the placeholders in sqlBuffer.
   */
  private Hashtable parameters = new Hashtable();
  /**
   * The SQL with each unquoted '?' rewritten as a placeholder; it is filled once by the
   * constructor and returned as it is by buildSql.
   */
  private StringBuffer sqlBuffer = new StringBuffer();
  private boolean closed = false;
  /**
   * Used only as a bracketed prefix in exception messages.
   */
  private String name = null;
  /**
   * The SQL as passed in, read again by execute() to choose between query and update.
   */
  private String sql = null;
  /**
   * Number of placeholders found; it is fixed after construction and is the upper bound for
   * parameter indexes.
   */
  private int parameterCount = 0;
  /**
   * Wrapped statement that runs all SQL and serves every delegated setting; close() closes it
   * together with this object.
   */
  protected Statement statement = null;

  /**
   * Parsing happens here, so the placeholder count and text are fixed for the life of the object.
   */
  public ParameterizedStatement(Statement statement, String name, String sql)
      throws SQLException {
    this.sql = sql;
    this.statement = statement;
    this.name = name;
    parseParameters();
  }

  protected void checkOpen() throws SQLException
  {
 if (closed)
 throw new SQLException("[" + name+ "] The prepared statement is already closed");
  }

  /**
   * Returns the live table, so entries added or removed through it change what later buildSql
   * calls accept.
   */
  public Hashtable getParameters()
  {
  return parameters;
  }

  // replaces every '?' with a numbered placeholder {@pN}
  private void parseParameters()
  {
  int pos = -1;
  // Works on a copy that is consumed from the front: each pass moves the text before the next '?'
  // into sqlBuffer and drops that '?'.
  String sqlTemp = new String(sql);

  // Example: "a=? and b=?" becomes "a={@p0} and b={@p1}" with parameterCount 2. Text with no '?'
  // is copied unchanged and the count stays 0, and so is a '?' inside a quoted string, after an
  // odd number of quotes.
  while ((pos = sqlTemp.indexOf("?", 0)) != -1)
  {
  sqlBuffer.append(sqlTemp.substring(0, pos));
  sqlTemp = sqlTemp.substring(pos + 1, sqlTemp.length());
  // Counts the quote characters emitted so far by comparing lengths with and without them. A
  // doubled '' inside a literal adds two and keeps the parity, so in x='it''s ?' the three quotes
  // before the '?' mark it as quoted.
  int quotes = sqlBuffer.length() - sqlBuffer.toString().replace("'", "").length();
  if (quotes % 2 == 1)
  {
  // Inside a literal the '?' is kept as text and uses no placeholder number.
  sqlBuffer.append("?");
  continue;
  }
  sqlBuffer.append("{@p" + parameterCount + "}");
  ++parameterCount;
  }

  // Appends the text after the last '?', or the whole SQL when there was none.
  sqlBuffer.append(sqlTemp);
  }

  /**
   * Checks keys p0 up to p(parameterCount-1) in order and reports the first unbound one by its
   * 1-based index. For example, with two placeholders and only index 1 set, it fails with index:
   * 2. On success it returns the placeholder text, not the values.
   */
  protected String buildSql() throws SQLException
  {

  for (int i = 0; i < parameterCount; ++i)
  {
  Variant value = (Variant) parameters.get("p" + i);

  if (value==null)
  throw new SQLException("[" +
        name+
        "] Input parameter not set, index: "+(i+1));
  }

  return sqlBuffer.toString();
  }

  protected void bindParameter(int parameterIndex, Variant parameter)
  throws SQLException
  {

  if (parameterIndex>parameterCount||parameterIndex<1)
  throw new SQLException("[" +
         name+
         "] Parameter index out of range: "+ parameterIndex );

  parameters.put("p"+(parameterIndex-1), parameter);
  }

  /**
   * Only this method and executeUpdate() call checkOpen, so a closed statement fails here before
   * the parameter check; execute() reaches the check through them.
   */
  public ResultSet executeQuery() throws SQLException {
  checkOpen();
  return executeQuery(buildSql());
  }

  public int executeUpdate() throws SQLException {
  checkOpen();
  return executeUpdate(buildSql());
  }

  /**
   * Every nullable setter here uses this for a null argument, binding a null of the generic object
   * type; setNull keeps the JDBC type it is given instead.
   */
  public void bindNull(int parameterIndex) throws SQLException {
  bindParameter(parameterIndex, Variant.nullOfType(Column.TYPE_OBJECT));
  }

  /**
   * Column.fromSqlType translates the JDBC type code into the engine column type used for the
   * null.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
  bindParameter(parameterIndex,
         Variant.nullOfType(Column.fromSqlType(sqlType)));
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * Primitive values can't be null, so they are wrapped directly without the null branch.
   */
  public void setByte(int parameterIndex, byte x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
  bindParameter(parameterIndex, new Variant(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  /**
   * A null argument goes through bindNull instead of being wrapped in a Variant; date, time,
   * timestamp and decimal setters follow the same rule.
   */
  public void setString(int parameterIndex, String x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  /**
   * Unsupported setters throw the unchecked UnsupportedOperationException rather than
   * SQLException, so a caller catching only SQLException does not handle it.
   */
  public void setBytes(int parameterIndex, byte x[]) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBytes() not yet implemented.");
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws
  SQLException {
  throw new
  UnsupportedOperationException(
  "Method setAsciiStream() not yet implemented.");
  }

  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws
  SQLException {
  throw new
  UnsupportedOperationException(
    "Method setUnicodeStream() not yet implemented.");
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws
  SQLException {
  throw new
  UnsupportedOperationException(
    "Method setBinaryStream() not yet implemented.");
  }

  /**
   * Drops every bound value but keeps the placeholder count, so each placeholder must be set again
   * before the next execute or addBatch.
   */
  public void clearParameters() throws SQLException {
  parameters.clear();
  }

  /**
   * The scale is not used; the call behaves the same as the three-argument form.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int
      scale) throws SQLException {
  setObject(parameterIndex, x, targetSqlType);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
  if (x != null) {
  Variant parameterValue = new Variant(x);

  try {
  // Assigns the value to an unnamed column of the target engine type; if that fails, the
  // SqlEngineException is rethrown as SQLException and nothing is bound.
  parameterValue.assign(new Column("", Column.fromSqlType(targetSqlType)));
  }
  catch (SqlEngineException ex) {
  throw new
  SQLException("[" +
         name+
         "] Can't convert the value to the specified type");
  }

  bindParameter(parameterIndex, parameterValue);
  }
  else {
  bindNull(parameterIndex);
  }
  }

  /**
   * With no target type, the value is wrapped as given.
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
  if (x != null) {
  bindParameter(parameterIndex, new Variant(x));
  }
  else {
  bindNull(parameterIndex);
  }
  }

  /**
   * Chooses by the first keyword of the trimmed, upper-cased SQL. CREATE, UPDATE, DELETE, ALTER,
   * INSERT and DROP run as updates and return false, and any other text, such as select or with,
   * runs as a query and returns true. This method does not return the update count or result set
   * produced.
   */
  public boolean execute() throws SQLException {
  if (sql.trim().toUpperCase().startsWith("CREATE") ||
  sql.trim().toUpperCase().startsWith("UPDATE") ||
  sql.trim().toUpperCase().startsWith("DELETE") ||
  sql.trim().toUpperCase().startsWith("ALTER") ||
  sql.trim().toUpperCase().startsWith("INSERT") ||
  sql.trim().toUpperCase().startsWith("DROP"))
  {
  executeUpdate();
  return false;
  }
  else {
  executeQuery();
  return true;
  }
  }

  /**
   * Adds the placeholder text for the current bindings to the wrapped statement's batch, and
   * throws first if any placeholder is unbound.
   */
  public void addBatch() throws SQLException {
    statement.addBatch(buildSql());
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws
  SQLException {
  throw new
  UnsupportedOperationException(
    "Method setCharacterStream() not yet implemented.");
  }

  public void setRef(int i, Ref x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setRef() not yet implemented.");
  }

  public void setBlob(int i, Blob x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBlob() not yet implemented.");
  }

  public void setClob(int i, Clob x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setClob() not yet implemented.");
  }

  public void setArray(int i, Array x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setArray() not yet implemented.");
  }

  public ResultSetMetaData getMetaData() throws SQLException {
  return null;
  }

  /**
   * The calendar is not used; a non-null value goes to the two-argument setter.
   */
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
  if (x != null) {
  setDate(parameterIndex, x);
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
  if (x != null) {
  setTime(parameterIndex, x);
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
  SQLException {
  if (x != null) {
  setTimestamp(parameterIndex, x);
  }
  else {
  bindNull(parameterIndex);
  }
  }

  /**
   * The type name is not used.
   */
  public void setNull(int paramIndex, int sqlType, String typeName) throws
  SQLException {
  setNull(paramIndex, sqlType);
  }

  /**
   * Binds the URL's toString text as a string value.
   */
  public void setURL(int parameterIndex, URL x) throws SQLException {
  if (x != null) {
  setString(parameterIndex, x.toString());
  }
  else {
  bindNull(parameterIndex);
  }
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
  return null;
  }

  /**
   * The flag is set before the wrapped statement closes, so executeQuery() and executeUpdate()
   * refuse to run even if that close throws.
   */
  public void close() throws SQLException {
  closed = true;
  statement.close();
  }

  /**
   * From here on, the String overloads send the given SQL straight to the wrapped statement, with
   * no open check and no placeholder handling.
   */
  public ResultSet executeQuery(String sql) throws SQLException {
  return statement.executeQuery(sql);
  }

  public int executeUpdate(String sql) throws SQLException {
  return statement.executeUpdate(sql);
  }

  /**
   * The settings and result accessors below pass straight through to the wrapped statement.
   */
  public int getMaxFieldSize() throws SQLException {
  return statement.getMaxFieldSize();
  }

  public void setMaxFieldSize(int max) throws SQLException {
  statement.setMaxFieldSize(max);
  }

  public int getMaxRows() throws SQLException {
  return statement.getMaxRows();
  }

  public void setMaxRows(int max) throws SQLException {
  statement.setMaxRows(max);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
  statement.setEscapeProcessing(enable);
  }

  public int getQueryTimeout() throws SQLException {
  return statement.getQueryTimeout();
  }

  public void setQueryTimeout(int seconds) throws SQLException {
  statement.setQueryTimeout(seconds);
  }

  public void cancel() throws SQLException {
  statement.cancel();
  }

  public SQLWarning getWarnings() throws SQLException {
  return statement.getWarnings();
  }

  public void clearWarnings() throws SQLException {
  statement.clearWarnings();
  }

  public void setCursorName(String name) throws SQLException {
  statement.setCursorName(name);
  }

  public boolean execute(String sql) throws SQLException {
  return statement.execute(sql);
  }

  public ResultSet getResultSet() throws SQLException {
  return statement.getResultSet();
  }

  public int getUpdateCount() throws SQLException {
  return statement.getUpdateCount();
  }

  public boolean getMoreResults() throws SQLException {
  return statement.getMoreResults();
  }

  public void setFetchDirection(int direction) throws SQLException {
  statement.setFetchDirection(direction);
  }

  public int getFetchDirection() throws SQLException {
  return statement.getFetchDirection();
  }

  public void setFetchSize(int rows) throws SQLException {
  statement.setFetchSize(rows);
  }

  public int getFetchSize() throws SQLException {
  return statement.getFetchSize();
  }

  public int getResultSetConcurrency() throws SQLException {
  return statement.getResultSetConcurrency();
  }

  public int getResultSetType() throws SQLException {
  return statement.getResultSetType();
  }

  public void addBatch(String sql) throws SQLException {
  statement.addBatch(sql);
  }

  public void clearBatch() throws SQLException {
  statement.clearBatch();
  }

  /**
   * Runs the batch collected by both addBatch forms on the wrapped statement.
   */
  public int[] executeBatch() throws SQLException {
  return statement.executeBatch();
  }

  public Connection getConnection() throws SQLException {
  return statement.getConnection();
  }

  public boolean getMoreResults(int current) throws SQLException {
  return statement.getMoreResults(current);
  }

  public ResultSet getGeneratedKeys() throws SQLException {
  return statement.getGeneratedKeys();
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
  return statement.executeUpdate(sql,autoGeneratedKeys);
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
  return statement.executeUpdate(sql,columnIndexes);
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
  return statement.executeUpdate(sql,columnNames);
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
  return statement.execute(sql,autoGeneratedKeys);
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
  return statement.execute(sql,columnIndexes);
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
  return statement.execute(sql,columnNames);
  }

  public int getResultSetHoldability() throws SQLException {
  return statement.getResultSetHoldability();
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
  // National strings bind as plain strings.
  setString(parameterIndex, value);
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setRowId() not yet implemented.");
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setNCharacterStream() not yet implemented.");
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
  throw new
  UnsupportedOperationException("Method setNClob() not yet implemented.");
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setClob() not yet implemented.");
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBlob() not yet implemented.");
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setNClob() not yet implemented.");
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
  throw new
  UnsupportedOperationException("Method setSQLXML() not yet implemented.");
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
  throw new
  UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
  throw new
  UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
  throw new
  UnsupportedOperationException("Method setNCharacterStream() not yet implemented.");
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
  throw new
  UnsupportedOperationException("Method setClob() not yet implemented.");
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
  throw new
  UnsupportedOperationException("Method setBlob() not yet implemented.");
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
  throw new
  UnsupportedOperationException("Method setNClob() not yet implemented.");
  }

  /**
   * Reports only this object's flag, not the state of the wrapped statement.
   */
  public boolean isClosed() throws SQLException {
  return closed;
  }

  public void setPoolable(boolean poolable) throws SQLException {
  }

  public boolean isPoolable() throws SQLException {
  return false;
  }

  public void closeOnCompletion() throws SQLException {
  throw new
  UnsupportedOperationException("Method closeOnCompletion() not yet implemented.");
  }

  public boolean isCloseOnCompletion() throws SQLException {
  return false;
  }

  /**
   * True for any type this object implements, such as PreparedStatement or Statement.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
  return iface.isInstance(this);
  }

  /**
   * Only types this object is an instance of are accepted, so the wrapped statement is never
   * returned; any other type gets an SQLException naming it.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
  if (iface.isInstance(this))
  return iface.cast(this);
  throw new SQLException("[" + name + "] Not a wrapper for " + iface.getName());
  }
}
