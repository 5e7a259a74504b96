/*
 * Runs queries over the shop and empty files to check how the engine treats SQL null, table
 * aliases, memo text compared with numbers, and statements that fail. Dmitri (ID 4) is the only
 * customer with a null RATING, which makes him the probe for three-valued logic. The last test
 * also reopens the file with Jackcess to check that failed statements left the data untouched.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.error;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine's rules: unknown values, aliases and the errors it reports.
 */
public class EngineRulesTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void nullIsUnknownAndAliasesStayOnTheirCopy() throws Exception {
    Connection c = MdbFiles.connect(MdbFiles.shop(folder));
    // Dmitri's RATING is null, so both <> 2 and NOT (= 2) leave him out; only the OR in the next
    // query brings him back, through ID = 4.
    assertEquals(Arrays.asList("Anna", "Carla"), rows(c, "SELECT NAME FROM Customers WHERE RATING <> 2"));
    assertEquals(Arrays.asList("Anna", "Carla"), rows(c, "SELECT NAME FROM Customers WHERE NOT RATING = 2"));
    assertEquals(Arrays.asList("Boris", "Dmitri"), rows(c, "SELECT NAME FROM Customers WHERE RATING = 2 OR ID = 4"));
    // In the self join, a.ID < b.ID keeps each Oslo pair once (Anna 1 with Carla 3), and each
    // alias reads its own copy of the row.
    assertEquals(Arrays.asList("Anna|Carla"),
        rows(c, "SELECT a.NAME, b.NAME FROM Customers a JOIN Customers b ON a.CITY = b.CITY WHERE a.ID < b.ID"));
    assertEquals(Arrays.asList("Anna"), rows(c, "SELECT Customers.NAME FROM Customers WHERE Customers.ID = 1"));
    c.close();
  }

  @Test
  public void memoTextComparesAsTheOtherSidesNumber() throws Exception {
    Connection c = MdbFiles.connect(MdbFiles.empty(folder));
    c.createStatement().executeUpdate("CREATE TABLE N (I INTEGER, D DOUBLE, N NUMERIC(10, 2), M MEMO)");
    c.createStatement().executeUpdate("INSERT INTO N VALUES (12, 12, 12, '12')");
    // M holds the text '12' and is compared with an INTEGER, a DOUBLE and a NUMERIC column; the
    // last term pairs it with a literal above the int range (2147483647), and 5000000000 > 12
    // holds.
    assertEquals(Arrays.asList("12"), rows(c, "SELECT I FROM N WHERE I = M AND D = M AND N = M AND 5000000000 > M"));
    c.close();
  }

  @Test
  public void mistakesAreReportedAndChangeNothing() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection c = MdbFiles.connect(file);
    assertTrue(error(c, "SELECT ID, NAME FROM Customers ORDER BY 3").contains("out of range"));
    assertTrue(error(c, "SELECT * FROM Customers JOIN Orders ON ID = CUSTID").contains("Ambiguous column name ID"));
    assertTrue(error(c, "SELECT NAME FROM Customers WHERE ID LIKE '1%'").contains("only for the string values"));
    assertTrue(error(c, "INSERT INTO Orders (ID, CUSTID) VALUES (1)").contains("The number of values must match"));
    assertTrue(error(c, "UPDATE Orders SET NOPE = 1").contains("Column NOPE is invalid"));
    c.close();
    // Read back with Jackcess after close, all 7 orders remain and the first is still ID 10 with
    // QTY 2, so the failed INSERT and UPDATE wrote nothing.
    assertEquals(7, MdbFiles.fileRows(file, "Orders", "ID").size());
    assertEquals("[10|2]", MdbFiles.fileRows(file, "Orders", "ID", "QTY").subList(0, 1).toString());
  }
}
