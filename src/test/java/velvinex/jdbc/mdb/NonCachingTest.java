/*
 * Checks connections with caching=false against the answers a default connection gives over the
 * same file. One test checks that such a connection returns forward-only result sets and refuses
 * to scroll. The other sets swap limits through properties, checks that they reach the static
 * SwapConfig fields, and compares the driver's swap file byte for byte with one written directly
 * by SwapFile. It then runs an insert, an update and a delete and checks them in the file through
 * Jackcess. The swap folder is empty again once the connection closes.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;
import static velvinex.jdbc.mdb.MdbFiles.fileRows;
import static velvinex.jdbc.mdb.MdbFiles.rows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velvinex.database.ColumnDescriptor;
import velvinex.database.SimpleColumnDescriptor;
import velvinex.utils.swap.AbstractSwap;
import velvinex.utils.swap.SwapConfig;
import velvinex.utils.swap.SwapFile;

/**
 * caching=false: tables read from the file on demand, or held in swap storage.
 */
public class NonCachingTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static final String[] QUERIES = {
      "SELECT NAME, CITY FROM Customers WHERE RATING >= 3 OR CITY = 'Riga'",
      "SELECT NAME FROM Customers ORDER BY RATING DESC",
      "SELECT CITY, NAME FROM Customers ORDER BY CITY DESC, NAME",
      "SELECT CUSTID, COUNT(*), SUM(QTY) FROM Orders GROUP BY CUSTID HAVING COUNT(*) > 1 ORDER BY CUSTID",
      "SELECT COUNT(*), MAX(AMOUNT) FROM Orders",
      "SELECT NAME FROM Customers WHERE RATING > (SELECT AVG(RATING) FROM Customers)",
      "SELECT c.NAME, o.ID FROM Customers c INNER JOIN Orders o ON c.ID = o.CUSTID WHERE o.AMOUNT > 10 ORDER BY o.ID"};

  /**
   * Each entry pairs the query text with its rows, so a mismatch names the query.
   */
  private static List<String> all(Connection c, String... queries) throws Exception {
    List<String> all = new ArrayList<String>();
    for (String sql : queries) {
      all.add(sql + " -> " + rows(c, sql));
    }
    return all;
  }

  /**
   * Reads the arguments two at a time, as key then value.
   */
  private static Properties props(String... pairs) {
    Properties p = new Properties();
    for (int i = 0; i < pairs.length; i += 2) {
      p.setProperty(pairs[i], pairs[i + 1]);
    }
    return p;
  }

  @Test
  public void readOnDemand() throws Exception {
    File file = MdbFiles.shop(folder);
    Connection cached = MdbFiles.connect(file);
    List<String> expected = all(cached, QUERIES);
    cached.close();
    // Query 3 keeps groups with more than one order: customer 1 (3 orders, QTY 2+1+1 = 4) and
    // customer 3 (2 orders, QTY 1+3 = 4).
    assertTrue(expected.get(3), expected.get(3).endsWith("[1|3|4, 3|2|4]"));
    Connection c = MdbFiles.connect(file, props("caching", "false"));
    ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM Customers WHERE ID > 1");
    // With caching off, the result is forward only even though the statement asked for nothing
    // special.
    assertEquals(ResultSet.TYPE_FORWARD_ONLY, rs.getType());
    assertTrue(rs.next());
    assertEquals("Boris", rs.getString(1));
    // absolute, previous and first each throw with the same message. The cursor stays on Boris, so
    // the next call to next reaches Carla.
    for (int i = 0; i < 3; i++) {
      try {
        if (i == 0) rs.absolute(1); else if (i == 1) rs.previous(); else rs.first();
        fail("scrolled " + i);
      } catch (UnsupportedOperationException e) {
        assertEquals("This driver mode doesn't support this scrolling operation", e.getMessage());
      }
    }
    assertTrue(rs.next());
    assertEquals("Carla", rs.getString(1));
    assertEquals(expected, all(c, QUERIES));
    c.close();
  }

  private static final String[] SWAP_QUERIES = {
      "SELECT ID, NAME, V FROM T WHERE ID > 95 AND V < 100",
      "SELECT NAME FROM T ORDER BY V DESC",
      "SELECT ID, NAME FROM T WHERE NAME LIKE 'N24%' ORDER BY ID DESC",
      "SELECT COUNT(*), COUNT(NAME), SUM(ID), MIN(V) FROM T"};

  private static double v(int id) {
    // 37 and 251 share no factor and 251 > 250, so id * 37 mod 251 differs for every id in 1..250;
    // for example id 7 gives 259 mod 251 = 8, so V = 8.5. Distinct values keep ORDER BY V
    // deterministic.
    return (id * 37) % 251 + 0.5;
  }

  /** Past the memory limit too: a null name. */
  private static String name(int id) {
    // Id 160 lies among the rows 101..250 that the reference swap file holds, so a null string is
    // written to swap.
    return id == 160 ? null : "N" + id;
  }

  @Test
  public void swapStorage() throws Exception {
    File file = MdbFiles.empty(folder);
    Database db = MdbFiles.open(file);
    Table t = new TableBuilder("T").addColumn(new ColumnBuilder("ID", DataType.LONG))
        .addColumn(new ColumnBuilder("NAME", DataType.TEXT)).addColumn(new ColumnBuilder("V", DataType.DOUBLE)).toTable(db);
    // 250 rows with ID 1..250; V comes from v and NAME from name.
    for (int id = 1; id <= 250; id++) {
      t.addRow(id, name(id), v(id));
    }
    db.close();
    Connection cached = MdbFiles.connect(file);
    List<String> expected = all(cached, SWAP_QUERIES);
    cached.close();

    File temp = folder.newFolder("swap");
    // readOnlySubMode false lets this non-caching connection run the INSERT, UPDATE and DELETE
    // below.
    Connection c = MdbFiles.connect(file, props("caching", "false", "readOnlySubMode", "false",
        "maxRecordsInMemoryPerTable", "40", "tempPath", temp.getPath(), "swapBufferBlockSize", "1024",
        "maxSwapStringSize", "30"));
    // After connecting, the properties show up in the static SwapConfig fields. With 100 rows kept
    // in memory, rows 101 to 250 (150 rows) go to the swap file, and the reference below writes
    // the same rows.
    assertEquals(100, SwapConfig.maxRecordsInMemory);
    assertEquals(1024, SwapConfig.swapBufferBlockSize);
    assertEquals(30, SwapConfig.maxSwapStringSize);
    assertEquals(temp.getPath(), SwapConfig.tempPath);
    // The first query loads table T, which leaves exactly one file in the swap folder.
    assertEquals("[250|N250|" + v(250) + "]", rows(c, "SELECT * FROM T WHERE ID = 250").toString());
    File[] swaps = temp.listFiles();
    assertEquals(1, swaps.length);
    // the same 150 rows written by a SwapFile of its own
    ColumnDescriptor[] layout = {new SimpleColumnDescriptor("ID", Types.INTEGER),
        new SimpleColumnDescriptor("NAME", Types.VARCHAR), new SimpleColumnDescriptor("V", Types.DOUBLE)};
    File reference = new File(folder.getRoot(), "reference.swp");
    // The reference swap file uses the same three-column layout as table T.
    SwapFile swap = new SwapFile(reference.getPath(), layout, false);
    for (int id = 101; id <= 250; id++) {
      swap.addRow(new Object[] {id, name(id), v(id)});
    }
    File copy = new File(folder.getRoot(), "copy.swp");
    // The copy is taken before flush, yet its bytes still match the flushed reference.
    AbstractSwap copied = swap.copyTo(copy.getPath());
    swap.flush();
    // Byte equality shows that the driver's swap file holds rows 101..250 in exactly this layout.
    assertArrayEquals(Files.readAllBytes(reference.toPath()), Files.readAllBytes(swaps[0].toPath()));
    assertArrayEquals(Files.readAllBytes(reference.toPath()), Files.readAllBytes(copy.toPath()));
    copied.close();
    swap.close();

    Statement s = c.createStatement();
    // Even with the table partly swapped, every query matches the answer of the caching
    // connection.
    assertEquals(expected, all(c, SWAP_QUERIES));
    assertEquals(1, s.executeUpdate("INSERT INTO T (ID, NAME, V) VALUES (251, 'New', 1000.5)"));
    assertEquals(1, s.executeUpdate("UPDATE T SET NAME = 'Changed', V = 2000.5 WHERE ID = 200"));
    assertEquals(1, s.executeUpdate("DELETE FROM T WHERE ID = 180"));
    // The new V values 2000.5 (ID 200) and 1000.5 (ID 251) top the list. The highest original is
    // 250.5, from id 156, because 156 * 37 = 5772 = 23 * 251 + 250.
    assertEquals("[Changed, New, N156]", rows(c, "SELECT NAME FROM T ORDER BY V DESC LIMIT 3").toString());
    assertEquals("[179|N179, 181|N181, 200|Changed, 251|New]",
        rows(c, "SELECT ID, NAME FROM T WHERE ID IN (179, 180, 181, 200, 251) ORDER BY ID").toString());
    // Count 250 + 1 − 1 = 250; sum 31375 (1..250) + 251 − 180 = 31446.
    assertEquals("[250|31446]", rows(c, "SELECT COUNT(*), SUM(ID) FROM T").toString());
    // Read with Jackcess, the file shows the same changes: 250 rows, 180 gone, 200 changed, 251
    // added.
    List<String> inFile = fileRows(file, "T", "ID", "NAME", "V");
    assertEquals(250, inFile.size());
    assertTrue(inFile.contains("200|Changed|2000.5"));
    assertTrue(inFile.contains("251|New|1000.5"));
    assertFalse(inFile.contains("180|N180|" + v(180)));
    assertTrue(inFile.contains("181|N181|" + v(181)));
    c.close();
    // Closing the connection removes the swap file.
    assertEquals(0, temp.list().length);
  }
}
