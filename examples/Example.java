/*
 * Makes an empty database file with the Jackcess DatabaseBuilder, then drives it only through
 * JDBC. It creates a table, inserts three rows with a prepared statement, prints them, updates one
 * row, deletes another, prints again, and removes the file.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;

/**
 * Makes an empty .mdb file, then works on it through the driver alone.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    // Loading the driver class by name comes before getConnection, which looks up a registered
    // driver for the URL.
    Class.forName("velvinex.jdbc.mdb.MdbDriver");
    File file = File.createTempFile("example", ".mdb");
    // Only the unique path from createTempFile is kept; the empty file is removed so the builder
    // writes the new database at that path.
    file.delete();
    DatabaseBuilder.create(Database.FileFormat.V2000, file).close();

    Connection c = DriverManager.getConnection("jdbc:velvinex:mdb:" + file.getPath());
    Statement s = c.createStatement();
    s.executeUpdate("CREATE TABLE Fruit (ID INTEGER, NAME VARCHAR(30), PRICE DOUBLE)");
    PreparedStatement insert = c.prepareStatement("INSERT INTO Fruit (ID, NAME, PRICE) VALUES (?, ?, ?)");
    String[] names = {"apple", "banana", "cherry"};
    for (int i = 0; i < names.length; i++) {
      insert.setInt(1, i + 1);
      insert.setString(2, names[i]);
      // IDs 1, 2 and 3 get prices 1.5, 3.0 and 4.5.
      insert.setDouble(3, 1.5 * (i + 1));
      insert.executeUpdate();
    }
    print(s);
    s.executeUpdate("UPDATE Fruit SET PRICE = 9.99 WHERE NAME = 'banana'");
    // After the update and the delete, rows 2 (banana at 9.99) and 3 (cherry at 4.5) remain.
    s.executeUpdate("DELETE FROM Fruit WHERE ID = 1");
    print(s);
    c.close();
    file.delete();
  }

  private static void print(Statement s) throws Exception {
    // ORDER BY ID fixes the print order. Each row prints as "ID NAME PRICE", and a blank line
    // follows each listing.
    ResultSet rs = s.executeQuery("SELECT ID, NAME, PRICE FROM Fruit ORDER BY ID");
    while (rs.next()) {
      System.out.println(rs.getInt("ID") + " " + rs.getString("NAME") + " " + rs.getDouble("PRICE"));
    }
    System.out.println();
  }
}
