/*
 * Builds two stored queries by writing their rows straight into the system tables with Jackcess,
 * then checks through JDBC that the select query reads like a table while the delete query and
 * unknown names do not. open writes the rows and checks that Jackcess itself renders the expected
 * SQL. It then closes the Database and only afterwards connects the driver. Each test uses that
 * connection, and close releases it.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.query.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stored queries of the file, written into MSysObjects and MSysQueries, read through plain JDBC.
 */
public class StoredQueryTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Connection c;

  @Before
  public void open() throws Exception {
    File file = MdbFiles.shop(folder);
    Database db = MdbFiles.open(file);
    // SELECT Customers.NAME, Orders.AMOUNT FROM Customers INNER JOIN Orders ON ... WHERE (((Orders.AMOUNT)>30));
    int id = addQuery(db, "BigOrders", Query.Type.SELECT);
    // As the SQL asserted below shows, attribute 5 rows name the FROM tables, 6 the selected
    // columns, 7 the join with its two tables (flag 1 gives INNER JOIN) and 8 the WHERE text.
    addRow(db, id, 5, null, "Customers", null, null);
    addRow(db, id, 5, null, "Orders", null, null);
    addRow(db, id, 6, "[Customers].[NAME]", null, null, null);
    addRow(db, id, 6, "Orders.AMOUNT", null, null, null);
    addRow(db, id, 7, "Customers.ID = Orders.CUSTID", "Customers", "Orders", (short) 1);
    addRow(db, id, 8, "(((Orders.AMOUNT)>30))", null, null, null);
    addRow(db, id, 255, null, null, null, null);
    // DELETE Orders.* FROM Orders;
    id = addQuery(db, "DropOrders", Query.Type.DELETE);
    addRow(db, id, 5, null, "Orders", null, null);
    addRow(db, id, 6, "Orders.*", null, null, null);
    addRow(db, id, 255, null, null, null, null);
    // Both new objects of Type 5 must be picked up as queries before the SQL text of the first is
    // compared.
    assertEquals(2, db.getQueries().size());
    String n = System.lineSeparator();
    assertEquals("SELECT [Customers].[NAME], Orders.AMOUNT" + n + "FROM Customers INNER JOIN Orders ON Customers.ID = Orders.CUSTID"
        + n + "WHERE (((Orders.AMOUNT)>30));", db.getQueries().get(0).toSQLString());
    // The Database is closed before the driver opens the file, so the connection reads the
    // finished system tables.
    db.close();
    c = MdbFiles.connect(file);
  }

  @After
  public void close() throws Exception {
    c.close();
  }

  /**
   * A row of Type 5 in MSysObjects, under "Tables", and the type row of MSysQueries; gives the query's id.
   */
  private static int addQuery(Database db, String name, Query.Type type) throws Exception {
    Table objects = db.getSystemTable("MSysObjects");
    int id = 0, parent = 0;
    // One pass finds the largest Id in use and the Id of the object named Tables, which becomes
    // the parent; the new row takes the largest Id plus one, so a file whose highest Id is 40
    // gives the query 41.
    for (Row r : objects) {
      id = Math.max(id, (Integer) r.get("Id"));
      if ("Tables".equals(r.get("Name"))) parent = (Integer) r.get("Id");
    }
    Map<String, Object> m = new HashMap<String, Object>();
    m.put("Id", ++id); m.put("ParentId", parent); m.put("Name", name); m.put("Type", (short) 5);
    m.put("Flags", type.getObjectFlag()); m.put("DateCreate", new Date()); m.put("DateUpdate", new Date());
    objects.addRowFromMap(m);
    // The Id is read back by name after the insert, so the value returned and used for the
    // MSysQueries rows is the one the table holds.
    for (Row r : objects) if (name.equals(r.get("Name"))) id = (Integer) r.get("Id");
    // Attribute 0 carries the query type's value in Flag.
    addRow(db, id, 0, null, null, null, type.getValue());
    return id;
  }

  /**
   * Shared by every call and every test in the run, so each row written gets the next counter
   * value in the last of its four Order bytes.
   */
  private static int order = 0;

  private static void addRow(Database db, int id, int attribute, String expression, String name1, String name2, Short flag) throws Exception {
    Map<String, Object> m = new HashMap<String, Object>();
    m.put("ObjectId", id); m.put("Attribute", (byte) attribute); m.put("Expression", expression);
    m.put("Name1", name1); m.put("Name2", name2); m.put("Flag", flag); m.put("Order", new byte[] {0, 0, 0, (byte) order++});
    db.getSystemTable("MSysQueries").addRowFromMap(m);
  }

  /**
   * Runs the statement expecting it to fail: a SQLException gives its message, while any other
   * exception, or no exception at all, fails the test.
   */
  private String error(String sql) {
    try {
      rows(c, sql);
    } catch (SQLException e) {
      return e.getMessage();
    } catch (Exception e) {
      fail(e.toString());
    }
    fail("no error: " + sql);
    return null;
  }

  @Test
  public void storedSelectsReadLikeTables() throws Exception {
    // Only orders with AMOUNT above 30 appear, one per customer here; the query name matches in
    // any letter case and takes an alias like a table.
    assertEquals(Arrays.asList("Anna|100.5", "Boris|300.0", "Carla|40.0"), rows(c, "SELECT * FROM BigOrders ORDER BY NAME"));
    assertEquals(Arrays.asList("Carla", "Anna"), rows(c, "SELECT NAME FROM bigorders WHERE AMOUNT < 200 ORDER BY AMOUNT"));
    assertEquals(Arrays.asList("2"), rows(c, "SELECT COUNT(*) FROM BIGORDERS b WHERE b.NAME <> 'Boris'"));
  }

  @Test
  public void otherNamesAreNotFound() throws Exception {
    // A stored DELETE query is reported just like a missing name, and the unchanged count of 7
    // Orders rows shows it was not run.
    String message = error("SELECT * FROM DropOrders");
    assertTrue(message, message.contains("DropOrders") && message.contains("not found"));
    message = error("SELECT * FROM NoSuchThing");
    assertTrue(message, message.contains("NoSuchThing") && message.contains("not found"));
    assertEquals(Arrays.asList("7"), rows(c, "SELECT COUNT(*) FROM Orders"));
  }
}
