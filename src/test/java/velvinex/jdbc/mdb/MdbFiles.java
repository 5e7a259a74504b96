/*
 * Builds the test databases and reads them back. empty creates a blank Access 2000 format file
 * with a unique name in the JUnit temporary folder. shop fills such a file with the Customers and
 * Orders tables that most tests query. open returns a Jackcess handle that gives dates as
 * java.util.Date. connect goes through DriverManager with the driver's URL prefix. rows, fileRows
 * and error turn query results, raw table contents and failures into strings that tests compare
 * directly.
 */
package velvinex.jdbc.mdb;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import org.junit.rules.TemporaryFolder;

/**
 * Test data: .mdb files made with Jackcess in a temporary folder, and connections to them.
 */
public class MdbFiles {

  /**
   * The month argument is 1-based while GregorianCalendar counts from 0, so month 1 becomes
   * calendar month 0; the time is midnight in the default time zone.
   */
  public static Date date(int year, int month, int day) {
    return new GregorianCalendar(year, month - 1, day).getTime();
  }

  /**
   * An empty .mdb file, as Access makes it.
   */
  public static File empty(TemporaryFolder folder) throws Exception {
    // nanoTime keeps file names apart when a test creates several files in one folder.
    File file = new File(folder.getRoot(), "test" + System.nanoTime() + ".mdb");
    // create writes the file, and close releases it so the driver or open can reopen it.
    DatabaseBuilder.create(Database.FileFormat.V2000, file).close();
    return file;
  }

  /**
   * CUSTOMERS (ID, NAME, CITY, JOINED, ACTIVE, NOTES, RATING) and ORDERS (ID, CUSTID, AMOUNT, QTY):
   * customer 4 has no orders, order 16 has no customer.
   */
  public static File shop(TemporaryFolder folder) throws Exception {
    File file = empty(folder);
    Database db = open(file);
    Table customers = new TableBuilder("Customers")
        .addColumn(new ColumnBuilder("ID", DataType.LONG))
        .addColumn(new ColumnBuilder("NAME", DataType.TEXT))
        .addColumn(new ColumnBuilder("CITY", DataType.TEXT))
        .addColumn(new ColumnBuilder("JOINED", DataType.SHORT_DATE_TIME))
        .addColumn(new ColumnBuilder("ACTIVE", DataType.BOOLEAN))
        .addColumn(new ColumnBuilder("NOTES", DataType.MEMO))
        .addColumn(new ColumnBuilder("RATING", DataType.DOUBLE))
        .toTable(db);
    // addRow values follow the column order above. Carla's NOTES and Dmitri's RATING are null, and
    // tests elsewhere depend on those two nulls.
    customers.addRow(1, "Anna", "Oslo", date(2020, 1, 15), true, "first customer", 4.5);
    customers.addRow(2, "Boris", "Riga", date(2021, 6, 1), false, "pays late", 2.0);
    customers.addRow(3, "Carla", "Oslo", date(2022, 3, 20), true, null, 3.5);
    customers.addRow(4, "Dmitri", "Bergen", date(2023, 11, 5), true, "no orders yet", null);
    Table orders = new TableBuilder("Orders")
        .addColumn(new ColumnBuilder("ID", DataType.LONG))
        .addColumn(new ColumnBuilder("CUSTID", DataType.LONG))
        .addColumn(new ColumnBuilder("AMOUNT", DataType.MONEY))
        .addColumn(new ColumnBuilder("QTY", DataType.LONG))
        .toTable(db);
    // Customer 1 has orders 10, 11 and 15, customer 2 has 12, and customer 3 has 13 and 14; QTY
    // sums are 4, 5 and 4. Order 16 names customer 9, who does not exist.
    orders.addRow(10, 1, new BigDecimal("100.50"), 2);
    orders.addRow(11, 1, new BigDecimal("20.00"), 1);
    orders.addRow(12, 2, new BigDecimal("300.00"), 5);
    orders.addRow(13, 3, new BigDecimal("15.25"), 1);
    orders.addRow(14, 3, new BigDecimal("40.00"), 3);
    orders.addRow(15, 1, new BigDecimal("7.75"), 1);
    orders.addRow(16, 9, new BigDecimal("1.00"), 1);
    // Closing releases the file before any driver connection opens it.
    db.close();
    return file;
  }

  public static Database open(File file) throws Exception {
    Database db = new DatabaseBuilder(file).open();
    // With DateTimeType.DATE, Jackcess returns java.util.Date, so values equal date() results and
    // fileRows prints them with Date.toString.
    db.setDateTimeType(com.healthmarketscience.jackcess.DateTimeType.DATE);
    return db;
  }

  public static Connection connect(File file) throws Exception {
    return connect(file, new Properties());
  }

  public static Connection connect(File file, Properties props) throws Exception {
    // Class.forName loads the driver class by name before DriverManager is asked for a connection.
    Class.forName("velvinex.jdbc.mdb.MdbDriver");
    return DriverManager.getConnection("jdbc:velvinex:mdb:" + file.getPath(), props);
  }

  /**
   * The rows of a query, each row its values joined by "|", in order.
   */
  public static List<String> rows(Connection c, String sql) throws Exception {
    Statement s = c.createStatement();
    return rows(s.executeQuery(sql));
  }

  /**
   * Reads each column 1..n with getString and joins the values with "|". A SQL null appends as
   * "null" through StringBuilder, and an empty result gives an empty list.
   */
  public static List<String> rows(ResultSet rs) throws Exception {
    List<String> rows = new ArrayList<String>();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= n; i++) {
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  /**
   * The rows of a table in the file, read with Jackcess, each as the values of the columns joined by "|".
   */
  public static List<String> fileRows(File file, String table, String... columns) throws Exception {
    Database db = open(file);
    List<String> rows = new ArrayList<String>();
    for (com.healthmarketscience.jackcess.Row row : db.getTable(table)) {
      List<String> values = new ArrayList<String>();
      for (String column : columns) {
        // String.valueOf turns a null cell into "null", matching the output of rows.
        values.add(String.valueOf(row.get(column)));
      }
      // Rows come in Jackcess table iteration order.
      rows.add(String.join("|", values));
    }
    db.close();
    return rows;
  }

  /**
   * The message of the error that the statement gives, run as Statement.execute routes it.
   */
  public static String error(Connection c, String sql) {
    try {
      // execute accepts both queries and updates, and the message of any exception is returned.
      c.createStatement().execute(sql);
    } catch (Exception e) {
      return e.getMessage();
    }
    // No exception was thrown, so fail throws an AssertionError; the return below is never
    // reached.
    org.junit.Assert.fail("no error: " + sql);
    return null;
  }
}
