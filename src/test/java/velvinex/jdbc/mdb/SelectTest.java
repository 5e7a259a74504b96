/*
 * Runs SELECT statements over the shop data and compares each result as a list of "|"-joined rows
 * through check. Each test gets a fresh connection, opened in open and closed in close. The tests
 * cover select lists and ordering, DISTINCT, LIMIT and OFFSET, WHERE operators, each join kind,
 * aggregates with GROUP BY and HAVING, UNION and subqueries, and how execute and errors behave.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.error;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SELECT through plain JDBC over the two related tables of MdbFiles.shop.
 */
public class SelectTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Connection c;

  @Before
  public void open() throws Exception {
    c = MdbFiles.connect(MdbFiles.shop(folder));
  }

  @After
  public void close() throws Exception {
    c.close();
  }

  /**
   * The SQL text is the assertion message, so a failure names the query.
   */
  private void check(String sql, String... expected) throws Exception {
    assertEquals(sql, Arrays.asList(expected), rows(c, sql));
  }

  @Test
  public void selectListsAndOrder() throws Exception {
    ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Customers WHERE ID = 3");
    assertTrue(rs.next());
    assertEquals(7, rs.getMetaData().getColumnCount());
    assertEquals("Carla", rs.getString("NAME"));
    assertEquals(MdbFiles.date(2022, 3, 20).getTime(), rs.getTimestamp("JOINED").getTime());
    assertTrue(rs.getBoolean("ACTIVE"));
    assertNull(rs.getString("NOTES"));
    assertFalse(rs.next());
    // c.* expands the alias's columns in table order, matching rowOfBoris.
    check("SELECT c.* FROM Customers c WHERE c.ID = 2", rowOfBoris());
    check("SELECT NAME, ID FROM Customers ORDER BY ID DESC", "Dmitri|4", "Carla|3", "Boris|2", "Anna|1");
    // For ID 2: 2 * 10 = 20, the literal x, 2 + 1 = 3, and the literal 2.5.
    check("SELECT ID * 10 AS TEN, 'x' AS K, ID + 1, 2.5 FROM Customers WHERE ID = 2", "20|x|3|2.5");
    assertEquals("TEN", c.createStatement().executeQuery("SELECT ID * 10 AS TEN FROM Customers").getMetaData().getColumnLabel(1));
    check("SELECT NOTES FROM Customers WHERE ID = 1", "first customer");
    // Ordering by position: CITY ascending, then NAME descending inside Oslo, so Carla comes
    // before Anna.
    check("SELECT CITY, NAME FROM Customers ORDER BY 1, 2 DESC", "Bergen|Dmitri", "Oslo|Carla", "Oslo|Anna", "Riga|Boris");
    check("SELECT CITY, NAME FROM Customers ORDER BY CITY DESC, NAME", "Riga|Boris", "Oslo|Anna", "Oslo|Carla", "Bergen|Dmitri");
    // Dmitri's null RATING sorts last under DESC.
    check("SELECT NAME FROM Customers ORDER BY RATING DESC", "Anna", "Carla", "Boris", "Dmitri");
    check("SELECT NAME FROM Customers ORDER BY CITY, NAME", "Dmitri", "Anna", "Carla", "Boris");
    // The second column is null in every row, so the order falls to NAME.
    check("SELECT NAME, NULL FROM Customers ORDER BY 2, 1", "Anna|null", "Boris|null", "Carla|null", "Dmitri|null");
    check("SELECT DISTINCT CITY FROM Customers ORDER BY CITY", "Bergen", "Oslo", "Riga");
    // OFFSET skips ID 1, and LIMIT then takes 2 and 3.
    check("SELECT ID FROM Customers ORDER BY ID LIMIT 2 OFFSET 1", "2", "3");
    // FOR UPDATE is accepted and leaves the result unchanged.
    check("SELECT ID FROM Customers WHERE ID = 4 FOR UPDATE", "4");
    Statement s = c.createStatement();
    // setMaxRows caps the returned rows at 3 even though the query matches 4.
    s.setMaxRows(3);
    assertEquals(Arrays.asList("1", "2", "3"), rows(s.executeQuery("SELECT ID FROM Customers ORDER BY ID")));
  }

  private String rowOfBoris() {
    // getString of JOINED is expected to match Date.toString of the stored date; BOOLEAN reads as
    // false and DOUBLE as 2.0.
    return "2|Boris|Riga|" + MdbFiles.date(2021, 6, 1) + "|false|pays late|2.0";
  }

  @Test
  public void whereConditions() throws Exception {
    check("SELECT NAME FROM Customers WHERE NAME = 'Boris'", "Boris");
    check("SELECT NAME FROM Customers WHERE NAME <> 'Boris' AND CITY != 'Oslo'", "Dmitri");
    check("SELECT NAME FROM Customers WHERE RATING >= 3.5", "Anna", "Carla");
    check("SELECT NAME FROM Customers WHERE RATING < 3.5", "Boris");
    check("SELECT NAME FROM Customers WHERE RATING <= 2", "Boris");
    // The date column is compared with text in year-month-day form.
    check("SELECT NAME FROM Customers WHERE JOINED > '2021-12-31'", "Carla", "Dmitri");
    check("SELECT NAME FROM Customers WHERE JOINED = '2021-06-01'", "Boris");
    // The BOOLEAN column is compared with 0 and 1.
    check("SELECT NAME FROM Customers WHERE ACTIVE = 0", "Boris");
    check("SELECT NAME FROM Customers WHERE ACTIVE = 1", "Anna", "Carla", "Dmitri");
    check("SELECT NAME FROM Customers WHERE CITY = 'Oslo' AND (RATING > 4 OR NOT ACTIVE = 1)", "Anna");
    check("SELECT NAME FROM Customers WHERE NOT (CITY = 'Oslo') OR ID = 1", "Anna", "Boris", "Dmitri");
    // AND binds tighter than OR: Boris fails ID = 2 AND CITY = 'Oslo', so only Anna remains.
    check("SELECT NAME FROM Customers WHERE ID = 1 OR ID = 2 AND CITY = 'Oslo'", "Anna");
    check("SELECT NAME FROM Customers WHERE NAME LIKE '%r%'", "Boris", "Carla", "Dmitri");
    check("SELECT NAME FROM Customers WHERE NAME NOT LIKE '%r%'", "Anna");
    // _ matches one character, so 'B_r%' finds Boris; '-' is no wildcard, so 'C-rla' matches
    // nothing.
    check("SELECT NAME FROM Customers WHERE NAME LIKE 'B_r%' OR NAME LIKE 'C-rla'", "Boris");
    check("SELECT NAME FROM Customers WHERE NOTES = 'pays late' OR NOTES LIKE 'no%'", "Boris", "Dmitri");
    // The LONG QTY is compared with 1.5, which keeps the orders with QTY 1.
    check("SELECT ID FROM Orders WHERE QTY < 1.5", "11", "13", "15", "16");
    check("SELECT NAME FROM Customers WHERE ID IN (1, 3)", "Anna", "Carla");
    check("SELECT NAME FROM Customers WHERE ID NOT IN (1, 3)", "Boris", "Dmitri");
  }

  @Test
  public void joins() throws Exception {
    check("SELECT c.NAME, o.ID FROM Customers c INNER JOIN Orders o ON c.ID = o.CUSTID ORDER BY o.ID",
        "Anna|10", "Anna|11", "Boris|12", "Carla|13", "Carla|14", "Anna|15");
    // Dmitri has no orders, so the left join fills o.ID with null.
    check("SELECT c.NAME, o.ID FROM Customers c LEFT JOIN Orders o ON c.ID = o.CUSTID WHERE c.ID = 4", "Dmitri|null");
    // Order 16 names customer 9, who does not exist; the right join keeps it with a null NAME.
    check("SELECT c.NAME, o.ID FROM Customers c RIGHT OUTER JOIN Orders o ON o.CUSTID = c.ID WHERE o.ID > 14 ORDER BY o.ID",
        "Anna|15", "null|16");
    // Both ON conditions must hold: order 11 (customer 1, QTY 1), order 14 (customer 3, QTY 3) and
    // order 15 (customer 1, QTY 1).
    check("SELECT c.NAME, o.ID FROM Customers c JOIN Orders o ON c.ID = o.CUSTID AND c.ID = o.QTY ORDER BY o.ID",
        "Anna|11", "Carla|14", "Anna|15");
    // A comma join with its condition in WHERE acts as an inner join; the MONEY values print as
    // 100.5 and 300.0.
    check("SELECT c.NAME, o.AMOUNT FROM Customers c, Orders o WHERE c.ID = o.CUSTID AND o.AMOUNT > 50 ORDER BY c.NAME",
        "Anna|100.5", "Boris|300.0");
  }

  @Test
  public void aggregates() throws Exception {
    // COUNT(RATING) skips Dmitri's null and gives 3; the distinct cities are Oslo, Riga and
    // Bergen.
    check("SELECT COUNT(*), COUNT(RATING), COUNT(DISTINCT CITY), MIN(NAME), MAX(RATING) FROM Customers", "4|3|3|Anna|4.5");
    // Customer 3: QTY 1 + 3 = 4, and AMOUNT (15.25 + 40) / 2 = 27.625.
    check("SELECT SUM(QTY), AVG(AMOUNT), MIN(AMOUNT), MAX(AMOUNT) FROM Orders WHERE CUSTID = 3", "4|27.625|15.25|40.0");
    check("SELECT CUSTID, COUNT(*), SUM(QTY) FROM Orders GROUP BY CUSTID ORDER BY CUSTID", "1|3|4", "2|1|5", "3|2|4", "9|1|1");
    check("SELECT CUSTID, COUNT(*) AS N FROM Orders GROUP BY CUSTID HAVING COUNT(*) > 1 ORDER BY CUSTID", "1|3", "3|2");
    // The subquery gives MIN(QTY) + 2 = 3; the group sums 4, 5, 4 and 1 drop customer 9.
    check("SELECT CUSTID FROM Orders GROUP BY CUSTID HAVING SUM(QTY) > (SELECT MIN(QTY) + 2 FROM Orders) ORDER BY CUSTID",
        "1", "2", "3");
    // The AVG of QTY 2, 1, 1 is 4/3 as a double, not as an integer division.
    check("SELECT AVG(QTY) FROM Orders WHERE CUSTID = 1", String.valueOf(4.0 / 3));
    // QTY is neither grouped nor aggregated, so the select list is rejected.
    assertTrue(error(c, "SELECT CUSTID, QTY FROM Orders GROUP BY CUSTID").contains("is invalid in the select list"));
  }

  @Test
  public void unionsAndSubqueries() throws Exception {
    check("SELECT NAME, (SELECT COUNT(*) FROM Orders) FROM Customers WHERE ID = 1", "Anna|7");
    // UNION drops the second Oslo, and the rows keep first-seen order without sorting.
    check("SELECT CITY FROM Customers UNION SELECT NAME FROM Customers WHERE ID = 1", "Oslo", "Riga", "Bergen", "Anna");
    // UNION ALL keeps the duplicate Oslo.
    check("SELECT CITY FROM Customers UNION ALL SELECT NAME FROM Customers WHERE ID = 1", "Oslo", "Riga", "Oslo", "Bergen", "Anna");
    check("SELECT s.NAME FROM (SELECT NAME, CITY FROM Customers WHERE CITY = 'Oslo') s ORDER BY s.NAME DESC", "Carla", "Anna");
    check("SELECT NAME FROM Customers WHERE ID = (SELECT CUSTID FROM Orders WHERE ID = 12)", "Boris");
    check("SELECT NAME FROM Customers WHERE RATING > (SELECT AVG(RATING) FROM Customers)", "Anna", "Carla");
  }

  @Test
  public void executeAndMistakes() throws Exception {
    Statement s = c.createStatement();
    assertTrue(s.execute("SELECT NAME FROM Customers WHERE ID = 2"));
    assertEquals(Arrays.asList("Boris"), rows(s.getResultSet()));
    // SET CITY = CITY changes nothing, yet the matched row still counts as 1.
    assertFalse(s.execute("UPDATE Customers SET CITY = CITY WHERE ID = 2"));
    assertEquals(1, s.getUpdateCount());
    // No further results: getMoreResults returns false and the update count becomes -1.
    assertFalse(s.getMoreResults());
    assertEquals(-1, s.getUpdateCount());
    try {
      s.execute("SELECT * FROM Nowhere");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Nowhere"));
    }
    // The failed execute leaves no result set from the earlier query.
    assertNull(s.getResultSet());
    assertTrue(error(c, "SELECT NOPE FROM Customers").contains("Column NOPE is invalid"));
    String message = error(c, "SELEKT NAME FROM Customers");
    // A parse error quotes the whole SQL text in its message.
    assertTrue(message, message.contains("SQL query was: 'SELEKT NAME FROM Customers'"));
    // The connection still answers queries after the errors above.
    check("SELECT NAME FROM Customers WHERE ID = 1", "Anna");
  }
}
