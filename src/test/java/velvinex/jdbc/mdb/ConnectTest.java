/*
 * Checks that DriverManager finds the driver by URL, that it accepts only its own prefix and
 * reports version 1.4, and that it connects to a file built by MdbFiles.shop. A user function
 * named in the connection properties is called from SQL, and a property naming a class that does
 * not exist still lets the connection open. After close, creating a statement fails. A missing
 * file, a tempPath folder that does not exist, and a foreign URL are each refused.
 */
package velvinex.jdbc.mdb;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading the driver and connecting to a file.
 */
public class ConnectTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A user function class: its name is given under a "function:" property key, and SQL calls it as
   * twiceOf, so ID 1 yields 2.
   */
  public static class Twice {
    public int evaluate(Integer x) {
      return x.intValue() * 2;
    }
  }

  @Test
  public void connectsThroughDriverManagerAndCloses() throws Exception {
    File file = MdbFiles.shop(folder);
    // no Class.forName: the service file names the driver
    Driver driver = DriverManager.getDriver("jdbc:velvinex:mdb:" + file.getPath());
    assertTrue(driver.acceptsURL("jdbc:velvinex:mdb:x.mdb"));
    assertFalse(driver.acceptsURL("jdbc:odbc:x"));
    assertEquals(1, driver.getMajorVersion());
    assertEquals(4, driver.getMinorVersion());

    Properties props = new Properties();
    // Keys with the "function:" prefix map an SQL function name to a class name; the second entry
    // names no loadable class, yet getConnection below still succeeds.
    props.setProperty("function:twiceOf", Twice.class.getName());
    props.setProperty("function:broken", "no.such.Class");
    Connection c = DriverManager.getConnection("jdbc:velvinex:mdb:" + file.getPath(), props);
    assertEquals(file.getPath(), c.getCatalog());
    // Only the row with ID 1 passes, and twiceOf gives 1 * 2 = 2, so the single row reads "2".
    assertEquals("[2]", MdbFiles.rows(c, "SELECT twiceOf(ID) FROM Customers WHERE ID = 1").toString());
    c.close();
    assertTrue(c.isClosed());
    try {
      c.createStatement();
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("The connection is already closed"));
    }
  }

  @Test
  public void refusesMissingFileTempPathAndOtherUrls() throws Exception {
    File missing = new File(folder.getRoot(), "missing.mdb");
    try {
      MdbFiles.connect(missing);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(missing.getPath()));
    }
    Properties props = new Properties();
    // tempPath points at a folder that is never created under the temp root, so opening the shop
    // file fails with a "doesn't exist" message.
    props.setProperty("tempPath", new File(folder.getRoot(), "nowhere").getPath());
    try {
      MdbFiles.connect(MdbFiles.shop(folder), props);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("doesn't exist"));
    }
    // A URL with another prefix makes connect return null instead of throwing, as the JDBC Driver
    // contract requires.
    assertNull(new MdbDriver().connect("jdbc:other:x.mdb", new Properties()));
  }
}
