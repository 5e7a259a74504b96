/*
 * Drives the standard JDBC interfaces against files made by MdbFiles. Parameters of every bound
 * type are written through a PreparedStatement and read back from the file with Jackcess. Unset
 * and out-of-range parameter indexes are reported. A scrolling ResultSet is moved and read with
 * its getters and wasNull. Result and connection metadata are checked, and a function registered
 * for the whole driver is called. Each test opens its own file in the temporary folder and closes
 * its connection at the end.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.fileRows;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Properties;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PreparedStatement, ResultSet, metadata and user functions through plain JDBC.
 */
public class JdbcApiTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The user function registered with MdbDriver.registerFunction below: null passes through, and
   * otherwise integer division halves the value, so 3 gives 1 and 1 gives 0.
   */
  public static class Half {
    public Integer evaluate(Integer x) {
      return x == null ? null : Integer.valueOf(x.intValue() / 2);
    }
  }

  @Test
  public void preparedStatementsBindValues() throws Exception {
    File file = MdbFiles.empty(folder);
    Connection c = MdbFiles.connect(file);
    // Nine columns in the order of the placeholders below, one per bound type; X is VARCHAR, yet
    // it receives both setNull and, on the second run, setInt.
    c.createStatement().executeUpdate("CREATE TABLE P (I INTEGER, L BIGINT, D DOUBLE, N NUMERIC(10, 2), S VARCHAR(20),"
        + " DA DATE, TS TIMESTAMP, B BOOLEAN, X VARCHAR(10))");
    PreparedStatement ps = c.prepareStatement("INSERT INTO P VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
    ps.setInt(1, 1);
    ps.setLong(2, 5000000000L);
    ps.setDouble(3, 2.5);
    ps.setBigDecimal(4, new BigDecimal("12.34"));
    ps.setString(5, "one");
    ps.setDate(6, new java.sql.Date(MdbFiles.date(2024, 5, 6).getTime()));
    ps.setTimestamp(7, new Timestamp(MdbFiles.date(2024, 5, 7).getTime() + 3600000));
    ps.setBoolean(8, true);
    // setNull stores SQL null in X, which fileRows later prints as "null".
    ps.setNull(9, Types.VARCHAR);
    assertEquals(1, ps.executeUpdate());
    // The second run keeps the earlier bindings except three: setObject converts "7" to INTEGER
    // because of the target type, S becomes "seven", and X gets the int 3, which reads back as "3"
    // in fileRows ("7|seven|3").
    ps.setObject(1, "7", Types.INTEGER);
    ps.setObject(5, "seven");
    ps.setInt(9, 3);
    // execute returns false because an INSERT yields an update count, not a result set.
    assertFalse(ps.execute());
    Database db = MdbFiles.open(file);
    Row row = db.getTable("P").getNextRow();
    // The BIGINT and NUMERIC values are compared through toString ("5000000000", "12.34"), so the
    // check does not depend on the Number class Jackcess returns; the dates compare as
    // java.util.Date because open sets DateTimeType.DATE.
    assertEquals(Arrays.asList(1, "5000000000", 2.5, "12.34", "one", MdbFiles.date(2024, 5, 6),
        new java.util.Date(MdbFiles.date(2024, 5, 7).getTime() + 3600000), true, null),
        Arrays.asList(row.get("I"), row.get("L").toString(), row.get("D"), row.get("N").toString(), row.get("S"), row.get("DA"),
            row.get("TS"), row.get("B"), row.get("X")));
    db.close();
    assertEquals(Arrays.asList("1|one|null", "7|seven|3"), fileRows(file, "P", "I", "S", "X"));

    PreparedStatement query = c.prepareStatement("SELECT S FROM P WHERE I = ? AND S <> ?");
    query.setInt(1, 7);
    try {
      // Only parameter 1 is bound, so execution reports the first unset index, 2.
      query.executeQuery();
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Input parameter not set, index: 2"));
    }
    try {
      // The query has two placeholders, so index 3 is rejected when it is bound, not when the
      // query runs.
      query.setInt(3, 1);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Parameter index out of range: 3"));
    }
    query.setString(2, "x");
    assertTrue(query.execute());
    assertEquals(Arrays.asList("seven"), rows(query.getResultSet()));
    // The ? inside the quoted literal 'why?' is not a placeholder; the statement takes a single
    // parameter, and binding index 1 is enough.
    PreparedStatement literal = c.prepareStatement("SELECT S FROM P WHERE S <> 'why?' AND I = ?");
    literal.setInt(1, 7);
    assertEquals(Arrays.asList("seven"), rows(literal.executeQuery()));
    PreparedStatement update = c.prepareStatement("UPDATE P SET S = ? WHERE I = ?");
    update.setString(1, "uno");
    update.setInt(2, 1);
    assertEquals(1, update.executeUpdate());
    // Deleting I = 7 removes the second inserted row and leaves row 1 (now "uno") alone.
    PreparedStatement delete = c.prepareStatement("DELETE FROM P WHERE I = ?");
    delete.setInt(1, 7);
    assertEquals(1, delete.executeUpdate());
    PreparedStatement batch = c.prepareStatement("INSERT INTO P (I, S) VALUES (?, ?)");
    // Queues three rows, I = 10, 11, 12 with S = b10, b11, b12; executeBatch returns one update
    // count per queued row.
    for (int i = 10; i < 13; i++) {
      batch.setInt(1, i);
      batch.setString(2, "b" + i);
      batch.addBatch();
    }
    assertArrayEquals(new int[] {1, 1, 1}, batch.executeBatch());
    // The file now holds the updated row 1 and the three batch rows, in insert order.
    assertEquals(Arrays.asList("1|uno", "10|b10", "11|b11", "12|b12"), fileRows(file, "P", "I", "S"));
    c.close();
  }

  @Test
  public void resultSetReadsAndScrolls() throws Exception {
    Connection c = MdbFiles.connect(MdbFiles.shop(folder));
    // The rows come in ID order: Anna 1, Boris 2, Carla 3, Dmitri 4.
    ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Customers ORDER BY ID");
    try {
      // Before the first next() the cursor sits before the first row, so any getter fails.
      rs.getString(1);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("There is no current row"));
    }
    assertTrue(rs.isBeforeFirst());
    assertTrue(rs.next());
    assertTrue(rs.isFirst());
    assertEquals(1, rs.getRow());
    assertEquals("Anna", rs.getString(2));
    // Lookup by name ignores case: "name" finds the NAME column.
    assertEquals("Anna", rs.getString("name"));
    assertEquals(1, rs.getInt("ID"));
    assertEquals(1L, rs.getLong(1));
    assertEquals(4.5f, rs.getFloat("RATING"), 0);
    // Column 7 is RATING, and Anna's value is 4.5.
    assertEquals(4.5, rs.getDouble(7), 0);
    assertEquals(0, new BigDecimal("4.5").compareTo(rs.getBigDecimal("RATING")));
    assertTrue(rs.getBoolean("ACTIVE"));
    // JOINED is a SHORT_DATE_TIME column; getDate, getTime and getTimestamp all return the same
    // instant that date() built.
    assertEquals(MdbFiles.date(2020, 1, 15).getTime(), rs.getDate(4).getTime());
    assertEquals(MdbFiles.date(2020, 1, 15).getTime(), rs.getTime("JOINED").getTime());
    assertEquals(MdbFiles.date(2020, 1, 15).getTime(), rs.getTimestamp("JOINED").getTime());
    assertEquals(Integer.valueOf(1), rs.getObject("ID"));
    assertEquals(new Timestamp(MdbFiles.date(2020, 1, 15).getTime()), rs.getObject(4));
    assertEquals(2, rs.findColumn("NAME"));
    assertTrue(rs.last());
    assertTrue(rs.isLast());
    // The last row is Dmitri with a null RATING: getDouble returns 0.0, and only wasNull tells it
    // apart from a real zero.
    assertEquals(0.0, rs.getDouble("RATING"), 0);
    assertTrue(rs.wasNull());
    assertTrue(rs.previous());
    // previous() moves to Carla (ID 3), whose NOTES is null.
    assertEquals(3, rs.getInt(1));
    assertNull(rs.getString("NOTES"));
    assertTrue(rs.wasNull());
    // absolute(2) lands on Boris; the non-null read clears the wasNull flag.
    assertTrue(rs.absolute(2));
    assertEquals(2, rs.getInt(1));
    assertFalse(rs.wasNull());
    // relative(-1) from row 2 reaches row 1, and absolute(-1) counts from the end, reaching ID 4.
    assertTrue(rs.relative(-1));
    assertEquals(1, rs.getInt(1));
    assertTrue(rs.absolute(-1));
    assertEquals(4, rs.getInt(1));
    rs.afterLast();
    assertTrue(rs.isAfterLast());
    assertFalse(rs.next());
    rs.beforeFirst();
    assertTrue(rs.isBeforeFirst());
    assertTrue(rs.first());
    assertEquals(1, rs.getInt(1));
    rs.close();
    try {
      rs.getString(1);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("The result set has already been closed"));
    }
    c.close();
  }

  @Test
  public void metadataDescribesResultsAndConnection() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection c = MdbFiles.connect(file);
    ResultSetMetaData md = c.createStatement().executeQuery(
        "SELECT ID, NAME AS N, RATING, JOINED, ACTIVE, NOTES FROM Customers").getMetaData();
    assertEquals(6, md.getColumnCount());
    assertEquals("ID", md.getColumnName(1));
    assertEquals("N", md.getColumnLabel(2));
    // The expected JDBC types follow the Jackcess column types: LONG to INTEGER, TEXT to VARCHAR,
    // DOUBLE to DOUBLE, SHORT_DATE_TIME to TIMESTAMP, BOOLEAN to BOOLEAN, MEMO to LONGVARCHAR.
    int[] types = {Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.TIMESTAMP, Types.BOOLEAN, Types.LONGVARCHAR};
    for (int i = 0; i < types.length; i++) {
      assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
    }
    DatabaseMetaData dmd = c.getMetaData();
    assertEquals(new MdbDriver().getDriverName(), dmd.getDriverName());
    assertEquals(1, dmd.getDriverMajorVersion());
    assertEquals(4, dmd.getDriverMinorVersion());
    assertEquals("jdbc:velvinex:mdb:" + file.getPath(), dmd.getURL());
    assertTrue(dmd.supportsTransactions());
    assertFalse(dmd.isReadOnly());
    // MdbFiles.rows joins each getTables row with "|". The third field is TABLE_NAME in JDBC
    // metadata, so the sorted names are the two shop tables.
    assertEquals(Arrays.asList("Customers", "Orders"), rows(dmd.getTables(null, null, "%", null)).stream()
        .map(r -> r.split("\\|")[2]).sorted().collect(java.util.stream.Collectors.toList()));
    c.close();
    Properties props = new Properties();
    // A connection to the same file with caching off reports itself read only, unlike the default
    // connection above.
    props.setProperty("caching", "false");
    c = MdbFiles.connect(file, props);
    assertTrue(c.getMetaData().isReadOnly());
    c.close();
  }

  @Test
  public void functionsKeysAndClosedStatements() throws Exception {
    // A function registered on the driver needs no connection property. A class name that cannot
    // be loaded fails right here, at registration.
    MdbDriver.registerFunction("half", Half.class.getName());
    try {
      MdbDriver.registerFunction("bad", "no.such.Function");
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Can't register the function 'bad'"));
    }
    Connection c = MdbFiles.connect(MdbFiles.shop(folder));
    // half(ID) is 1 for ID 2 and 3; ID < 3 then keeps only Boris.
    assertEquals(Arrays.asList("Boris|1"), rows(c, "SELECT NAME, half(ID) FROM Customers WHERE half(ID) = 1 AND ID < 3"));
    // With QTY values 2, 1, 5, 1, 3, 1, 1, half gives 1 only for orders 10 (Anna) and 14 (Carla).
    // Dmitri's joined QTY is null, half returns null, and the condition is not true for him.
    assertEquals(Arrays.asList("Anna", "Carla"),
        rows(c, "SELECT c.NAME FROM Customers c LEFT JOIN Orders o ON c.ID = o.CUSTID WHERE half(o.QTY) = 1 ORDER BY c.NAME"));
    Statement s = c.createStatement();
    // A statement that has run nothing still returns a generated-keys result: empty, with one
    // column named GENERATED_KEY.
    ResultSet keys = s.getGeneratedKeys();
    assertEquals("GENERATED_KEY", keys.getMetaData().getColumnName(1));
    assertFalse(keys.next());
    s.close();
    try {
      s.executeQuery("SELECT * FROM Customers");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("The statement is already closed"));
    }
    c.close();
  }
}
