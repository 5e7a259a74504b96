/*
 * Checks that statements sent through the driver change the file. Each test copies a sample
 * database into a temporary folder, runs SQL over a JDBC connection, then reads the file again
 * with Jackcess through MdbFiles and compares both views. The tests cover table creation and type
 * mapping, auto-commit and explicit transactions, batches and dropping cached tables. They also
 * cover hash indexes and connections opened with caching off, which refuse every change.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.error;
import static velvinex.jdbc.mdb.MdbFiles.fileRows;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.io.File;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.TableBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Statements that change the file, seen through JDBC and then in the file itself.
 */
public class WriteTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static List<String> list(String... rows) {
    return Arrays.asList(rows);
  }

  @Test
  public void createAndDropTables() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection c = MdbFiles.connect(file);
    Statement s = c.createStatement();
    // CREATE TABLE reports 0 rows; the arrays below record how each SQL type is stored, such as
    // INTEGER, SMALLINT and TINYINT all as LONG, DECIMAL as DOUBLE while NUMERIC stays NUMERIC,
    // and every date or time type as SHORT_DATE_TIME.
    assertEquals(0, s.executeUpdate("CREATE TABLE T1 (S VARCHAR(20), C CHAR(5), X TEXT(30), I INTEGER, J INT, SM SMALLINT,"
        + " TI TINYINT, B BIGINT, F FLOAT, R REAL, D DOUBLE, N NUMERIC(10, 2), DE DECIMAL(8, 3), DA DATE, TM TIME,"
        + " TS TIMESTAMP, DT DATETIME, BO BOOLEAN, BI BIT, LV LONGVARCHAR, M MEMO)"));
    assertEquals(1, s.executeUpdate("INSERT INTO T1 (S, I, B, F, D, N, DA, BO, M) VALUES ('abc', 42, 9000000000, 1.5, 2.25, 12.34, '2024-02-29', 1, 'long text')"));
    Database db = MdbFiles.open(file);
    com.healthmarketscience.jackcess.Table t1 = db.getTable("T1");
    // B is left out of the type check; its value is compared below through its text as a
    // BigDecimal, so any numeric type holding 9000000000 passes.
    String[] names = {"S", "C", "X", "I", "J", "SM", "TI", "F", "R", "D", "N", "DE", "DA", "TM", "TS", "DT", "BO", "BI", "LV", "M"};
    DataType[] types = {DataType.TEXT, DataType.TEXT, DataType.TEXT, DataType.LONG, DataType.LONG, DataType.LONG,
        DataType.LONG, DataType.FLOAT, DataType.FLOAT, DataType.DOUBLE, DataType.NUMERIC, DataType.DOUBLE,
        DataType.SHORT_DATE_TIME, DataType.SHORT_DATE_TIME, DataType.SHORT_DATE_TIME, DataType.SHORT_DATE_TIME,
        DataType.BOOLEAN, DataType.BOOLEAN, DataType.MEMO, DataType.MEMO};
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], types[i], t1.getColumn(names[i]).getType());
    }
    // VARCHAR(20) keeps a length of 20 characters; C, not named in the INSERT, reads back as null.
    assertEquals(20, t1.getColumn("S").getLengthInUnits());
    Row row = t1.getNextRow();
    assertEquals("abc", row.get("S"));
    assertEquals(42, row.get("I"));
    assertEquals(0, new BigDecimal("9000000000").compareTo(new BigDecimal(row.get("B").toString())));
    assertEquals(1.5f, row.get("F"));
    assertEquals(2.25, row.get("D"));
    assertEquals(0, new BigDecimal("12.34").compareTo((BigDecimal) row.get("N")));
    assertEquals(MdbFiles.date(2024, 2, 29), row.get("DA"));
    assertEquals(Boolean.TRUE, row.get("BO"));
    assertEquals("long text", row.get("M"));
    assertNull(row.get("C"));
    db.close();

    // After DROP TABLE the name is gone from the file and statements on it fail with an error
    // naming it, while creating a table under an existing name is refused.
    assertEquals(0, s.executeUpdate("DROP TABLE T1"));
    db = MdbFiles.open(file);
    assertFalse(db.getTableNames().contains("T1"));
    db.close();
    assertTrue(error(c, "DELETE FROM T1").contains("T1"));
    assertTrue(error(c, "CREATE TABLE Customers (A INTEGER)").contains("already exists"));
    assertTrue(error(c, "DROP TABLE Nowhere").contains("Nowhere"));
    c.close();
  }

  @Test
  public void autoCommitWritesEachStatement() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection c = MdbFiles.connect(file);
    Statement s = c.createStatement();
    // In auto-commit each executeUpdate lands in the file at once, which fileRows below reads
    // apart from the connection.
    assertEquals(1, s.executeUpdate("INSERT INTO Customers VALUES (5, 'Eva', 'Turku', '2024-01-02', 0, 'new', 1.25)"));
    assertEquals(1, s.executeUpdate("INSERT INTO Orders (ID, CUSTID, AMOUNT) VALUES (17, 5, 9.99)"));
    // Customers with ID below 3 are 1 and 2, rated 4.5 and 2.0, so the INSERT ... SELECT adds
    // orders 101 and 102 with AMOUNT 450 and 200.
    assertEquals(2, s.executeUpdate("INSERT INTO Orders (ID, CUSTID, AMOUNT, QTY) SELECT ID + 100, ID, RATING * 100, 1 FROM Customers WHERE ID < 3"));
    assertEquals(1, s.executeUpdate("UPDATE Customers SET CITY = 'Tromso' WHERE ID = 4"));
    // Orders 13 and 14 belong to customer 3, so their QTY rises by 10 to 11 and 13; the DELETE
    // then removes order 17 at 9.99 and the two other orders under 10, which are 15 and 16.
    assertEquals(2, s.executeUpdate("UPDATE Orders SET QTY = QTY + 10 WHERE CUSTID = 3"));
    assertEquals(3, s.executeUpdate("DELETE FROM Orders WHERE AMOUNT < 10"));
    assertEquals(list("Tromso"), rows(c, "SELECT CITY FROM Customers WHERE ID = 4"));
    assertEquals(list("10|1|100.5|2", "11|1|20.0|1", "12|2|300.0|5", "13|3|15.25|11", "14|3|40.0|13", "101|1|450.0|1", "102|2|200.0|1"),
        rows(c, "SELECT * FROM Orders"));
    assertEquals(list("1|Anna|Oslo|true|first customer|4.5", "2|Boris|Riga|false|pays late|2.0", "3|Carla|Oslo|true|null|3.5",
        "4|Dmitri|Tromso|true|no orders yet|null", "5|Eva|Turku|false|new|1.25"),
        fileRows(file, "Customers", "ID", "NAME", "CITY", "ACTIVE", "NOTES", "RATING"));
    assertEquals("5|" + MdbFiles.date(2024, 1, 2), fileRows(file, "Customers", "ID", "JOINED").get(4));
    assertEquals(list("10|1|2", "11|1|1", "12|2|5", "13|3|11", "14|3|13", "101|1|1", "102|2|1"),
        fileRows(file, "Orders", "ID", "CUSTID", "QTY"));
    // The file holds AMOUNT with four decimal places, while the connection returns 100.5 for the
    // same value.
    assertEquals(list("10|100.5000", "11|20.0000", "12|300.0000", "13|15.2500", "14|40.0000", "101|450.0000", "102|200.0000"),
        fileRows(file, "Orders", "ID", "AMOUNT"));
    assertEquals(7, s.executeUpdate("DELETE FROM Orders"));
    // The connection and the file agree that Orders is empty after the unfiltered DELETE of its
    // seven rows.
    assertEquals(list(), fileRows(file, "Orders", "ID"));
    assertEquals(list(), rows(c, "SELECT * FROM Orders"));
    c.close();
  }

  @Test
  public void transactionsReachTheFileAtCommitOnly() throws Exception {
    File file = MdbFiles.shop(folder);
    List<String> before = fileRows(file, "Customers", "ID", "NAME", "CITY");
    Connection c = MdbFiles.connect(file);
    // With auto-commit off, changes stay in the connection: its own SELECT sees them while the
    // file keeps its old rows until commit.
    c.setAutoCommit(false);
    Statement s = c.createStatement();
    s.executeUpdate("INSERT INTO Customers (ID, NAME, CITY) VALUES (5, 'Eva', 'Turku')");
    s.executeUpdate("UPDATE Customers SET NAME = 'Ann' WHERE ID = 1");
    s.executeUpdate("DELETE FROM Customers WHERE ID = 2");
    s.executeUpdate("UPDATE Customers SET CITY = 'Vik' WHERE ID = 4");
    s.executeUpdate("INSERT INTO Customers (ID, NAME, CITY) VALUES (6, 'Finn', 'Hamar')");
    s.executeUpdate("DELETE FROM Customers WHERE ID = 5");
    // This removes order 12, the only order of customer 2, leaving 10, 11 and 13 to 16 after
    // commit.
    s.executeUpdate("DELETE FROM Orders WHERE CUSTID = 2");
    assertEquals(list("1|Ann|Oslo", "3|Carla|Oslo", "4|Dmitri|Vik", "6|Finn|Hamar"), rows(c, "SELECT ID, NAME, CITY FROM Customers"));
    assertEquals(before, fileRows(file, "Customers", "ID", "NAME", "CITY"));
    c.commit();
    assertEquals(list("1|Ann|Oslo", "3|Carla|Oslo", "4|Dmitri|Vik", "6|Finn|Hamar"), fileRows(file, "Customers", "ID", "NAME", "CITY"));
    assertEquals(list("10", "11", "13", "14", "15", "16"), fileRows(file, "Orders", "ID"));

    s.executeUpdate("UPDATE Customers SET NAME = 'X'");
    s.executeUpdate("DELETE FROM Orders");
    // Rollback drops both pending changes, so the names and the six orders are back in the
    // connection and still in the file.
    c.rollback();
    assertEquals(list("Ann", "Carla", "Dmitri", "Finn"), rows(c, "SELECT NAME FROM Customers"));
    assertEquals(6, rows(c, "SELECT ID FROM Orders").size());
    assertEquals(6, fileRows(file, "Orders", "ID").size());

    s.executeUpdate("INSERT INTO Customers (ID, NAME) VALUES (7, 'Gus')");
    // This AMOUNT is too large to store, and the failure only shows at commit, as an error naming
    // Orders.
    s.executeUpdate("INSERT INTO Orders (ID, AMOUNT) VALUES (30, 100000000000000000000.5)");
    try {
      c.commit();
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Can't write 'Orders'"));
    }
    // DROP CACHE Orders discards the pending Orders change, so the next commit writes the
    // Customers insert of 7 without order 30.
    s.executeUpdate("DROP CACHE Orders");
    c.commit();
    assertEquals(list("1", "3", "4", "6", "7"), fileRows(file, "Customers", "ID"));

    s.executeUpdate("DELETE FROM customers WHERE ID = 1");
    s.executeUpdate("UPDATE Customers SET NAME = 'X' WHERE ID = 4");
    // Switching auto-commit back on writes the two pending changes, as the file shows right after.
    c.setAutoCommit(true);
    assertEquals(list("3|Carla", "4|X", "6|Finn", "7|Gus"), fileRows(file, "Customers", "ID", "NAME"));
    // In auto-commit the bad insert fails at once and leaves nothing, so the insert of 32 is the
    // only new order.
    assertTrue(error(c, "INSERT INTO Orders (ID, AMOUNT) VALUES (31, 100000000000000000000.5)").contains("Can't write 'Orders'"));
    assertEquals(1, s.executeUpdate("INSERT INTO Orders (ID, CUSTID) VALUES (32, 1)"));
    assertEquals(list("10", "11", "13", "14", "15", "16", "32"), rows(c, "SELECT ID FROM Orders"));
    assertEquals(list("10", "11", "13", "14", "15", "16", "32"), fileRows(file, "Orders", "ID"));
    c.close();
  }

  @Test
  public void autoNumbersAndSubqueriesInChanges() throws Exception {
    // People gets an auto-numbered ID, and Bosses a single row with ID 7, both written with
    // Jackcess before the driver connects.
    File file = MdbFiles.empty(folder);
    Database db = MdbFiles.open(file);
    new TableBuilder("People").addColumn(new ColumnBuilder("ID", DataType.LONG).setAutoNumber(true))
        .addColumn(new ColumnBuilder("NAME", DataType.TEXT)).addColumn(new ColumnBuilder("BOSS", DataType.LONG)).toTable(db);
    new TableBuilder("Bosses").addColumn(new ColumnBuilder("ID", DataType.LONG)).toTable(db).addRow(7);
    db.close();
    Connection c = MdbFiles.connect(file);
    // Subqueries work as values: Ida's BOSS is 7, the largest Bosses ID, and the UPDATE on a new
    // connection sets it to 7 + 1 = 8 for the only row; Jon then gets the next auto number, 2,
    // with BOSS left null.
    assertEquals(1, c.createStatement().executeUpdate("INSERT INTO People (NAME, BOSS) VALUES ('Ida', (SELECT MAX(ID) FROM Bosses))"));
    c.close();
    c = MdbFiles.connect(file);
    assertEquals(1, c.createStatement().executeUpdate("UPDATE People SET BOSS = (SELECT MAX(ID) + 1 FROM Bosses)"));
    c.createStatement().executeUpdate("INSERT INTO People (NAME) VALUES ('Jon')");
    assertEquals(list("1|Ida|8", "2|Jon|null"), rows(c, "SELECT ID, NAME, BOSS FROM People"));
    c.close();
    assertEquals(list("1|Ida|8", "2|Jon|null"), fileRows(file, "People", "ID", "NAME", "BOSS"));
  }

  @Test
  public void batchesRunInOneTransaction() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection c = MdbFiles.connect(file);
    Statement s = c.createStatement();
    // An empty batch returns an empty count array.
    assertEquals(0, s.executeBatch().length);
    s.addBatch("INSERT INTO Orders (ID, CUSTID, AMOUNT, QTY) VALUES (20, 1, 5, 1)");
    s.addBatch("INSERT INTO Nowhere (ID) VALUES (1)");
    s.addBatch("UPDATE Orders SET QTY = 9 WHERE ID = 20");
    // The failing middle statement does not stop the others: its count is EXECUTE_FAILED, the
    // insert and the update each count 1, auto-commit stays on, and the file holds order 20 with
    // QTY 9 as its eighth row.
    try {
      s.executeBatch();
      fail();
    } catch (BatchUpdateException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Execution of query(ies) 2 is failed"));
      assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED, 1}, e.getUpdateCounts());
    }
    assertTrue(c.getAutoCommit());
    assertEquals("20|9", fileRows(file, "Orders", "ID", "QTY").get(7));
    // A batch whose write to Orders fails raises a plain SQLException, and the file still has
    // eight orders, without 21.
    s.addBatch("INSERT INTO Orders (ID, AMOUNT) VALUES (21, 100000000000000000000.5)");
    try {
      s.executeBatch();
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Can't write 'Orders'"));
    }
    assertTrue(c.getAutoCommit());
    assertEquals(8, fileRows(file, "Orders", "ID").size());
    c.close();
  }

  @Test
  public void dropCacheReadsTheFileAgain() throws Exception {
    File file = MdbFiles.shop(folder);
    Properties readOnly = new Properties();
    readOnly.setProperty("caching", "false");
    // The same check runs once with default properties and once with caching set to false; a row
    // added straight to the file is counted after DROP CACHE, which itself reports 0.
    for (Properties props : Arrays.asList(new Properties(), readOnly)) {
      Connection c = MdbFiles.connect(file, props);
      int count = rows(c, "SELECT ID FROM Customers").size();
      Database db = MdbFiles.open(file);
      db.getTable("Customers").addRow(count + 1, "New");
      db.close();
      assertEquals(0, c.createStatement().executeUpdate("DROP CACHE Customers"));
      assertEquals(count + 1, rows(c, "SELECT ID FROM Customers").size());
      c.close();
    }
  }

  @Test
  public void hashIndexFollowsTheTable() throws Exception {
    Connection c = MdbFiles.connect(MdbFiles.shop(folder));
    Statement s = c.createStatement();
    // The index makes byCity('Oslo') usable as a source giving the Customers rows of that city,
    // which can be sorted by any column and filtered with a subquery on the base table.
    s.executeUpdate("CREATE INDEX byCity ON Customers (CITY)");
    assertEquals(list("Anna", "Carla"), rows(c, "SELECT NAME FROM byCity('Oslo') ORDER BY NAME"));
    assertEquals(list("Carla", "Anna"), rows(c, "SELECT NAME FROM byCity('Oslo') ORDER BY RATING"));
    assertEquals(list("Anna", "Carla"), rows(c, "SELECT NAME FROM byCity('Oslo') WHERE RATING > (SELECT MIN(RATING) FROM Customers) ORDER BY NAME"));
    // The index follows inserts, updates and deletes on Customers: Eva joins, Boris moves to Oslo
    // and Anna is removed.
    s.executeUpdate("INSERT INTO Customers (ID, NAME, CITY) VALUES (5, 'Eva', 'Oslo')");
    s.executeUpdate("UPDATE Customers SET CITY = 'Oslo' WHERE ID = 2");
    s.executeUpdate("DELETE FROM Customers WHERE ID = 1");
    assertEquals(list("Boris", "Carla", "Eva"), rows(c, "SELECT NAME FROM byCity('Oslo') ORDER BY NAME"));
    // Once dropped, the index name is no longer known as a source.
    s.executeUpdate("DROP INDEX byCity");
    try {
      rows(c, "SELECT NAME FROM byCity('Oslo')");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Hash index 'byCity' not found"));
    }
    c.close();
  }

  @Test
  public void readOnlyConnectionRefusesChanges() throws Exception {
    Properties props = new Properties();
    // With caching off, every kind of change is refused with the same message.
    props.setProperty("caching", "false");
    Connection c = MdbFiles.connect(MdbFiles.shop(folder), props);
    Statement s = c.createStatement();
    for (String sql : list("INSERT INTO Customers (ID) VALUES (9)", "UPDATE Customers SET NAME = 'x'", "DELETE FROM Customers",
        "CREATE TABLE T (A INTEGER)", "DROP TABLE Orders", "CREATE INDEX i ON Customers (ID)")) {
      assertTrue(sql, error(c, sql).contains("The driver is read-only!"));
    }
    // Both starting a transaction and rolling back fail on this connection; pass 0 tries
    // setAutoCommit(false), pass 1 rollback.
    for (int i = 0; i < 2; i++) {
      try {
        if (i == 0) {
          c.setAutoCommit(false);
        } else {
          c.rollback();
        }
        fail();
      } catch (SQLException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("doesn't support transaction operations"));
      }
    }
    c.close();
  }
}
