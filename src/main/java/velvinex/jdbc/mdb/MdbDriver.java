package velvinex.jdbc.mdb;

import com.brasalor.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import velvinex.database.DefaultDialect;
import velvinex.database.Dialect;
import velvinex.jdbc.common.BaseDriver;

import org.apache.log4j.PropertyConfigurator;

/**
  * JDBC driver for .mdb files. The driver registers itself with the
  * <code>DriverManager</code> when the class is loaded.
  */
public class MdbDriver extends BaseDriver {

  public final static String defaultFile = null;

  /**
    * The driver name.
    */
  private final static String driverName = "StelsMDB JDBC driver";

  /**
    * The driver major version.
    */
  private final static int majorVersion = 1;

  /**
    * The driver minor version.
    */
  private final static int minorVersion = 4;

  private final static String jdbcVersion = "1.4";

  /**
    * The accepted URL prefix.
    */
  private final static String urlPrefix = "jdbc:velvinex:mdb:";

  /**
    * The accepted file extension.
    */
  public final static String fileExtension = ".mdb";

  /**
    * Dialect used by the MDB driver.
    */
  private static Dialect dialect = new DefaultDialect();

  // Driver initialization and registration
  static {
    // Logging is configured first, in its own try block, so a failed log4j setup cannot stop the
    // driver from registering.
    try {

      // initialize basic property settings for log4j
      Properties props = new Properties();
      props.put("log4j.appender.STDOUT","org.apache.log4j.ConsoleAppender");
      props.put("log4j.appender.STDOUT.layout","org.apache.log4j.PatternLayout");
      // Only the jackcess category is configured here, at FATAL, so its messages below FATAL level
      // are dropped.
      props.put("log4j.category.com.healthmarketscience.jackcess", "FATAL, STDOUT");
      PropertyConfigurator.configure(props);
    } catch (Exception e1) {
      // logging setup failures are ignored
    }
    try {

      // Register the Stels JDBC driver within the DriverManager service
      DriverManager.registerDriver(new MdbDriver());
    } catch (SQLException e) {
      // Throwing from the static initializer makes loading this class fail, so the driver cannot
      // be used at all. Only the SQLException's message is kept, not its stack trace.
      throw new RuntimeException("[StelsMDB JDBC driver] FATAL ERROR: Could not initialize StelsMDB JDBC driver. Message was: " + e.getMessage());
    }
  }

  /**
    * Returns the driver accepted prefix. This is the prefix that all the legal
    * JDBC URLs handled by this driver must start with.
    *
    * @return The driver accepted prefix.
    */
  @Override
  public String getUrlPrefix() {
    return urlPrefix;
  }

  /**
    * Returns the driver name.
    *
    * @return The driver name.
    */
  @Override
  public String getDriverName() {
    return driverName;
  }

  /**
    * Returns the accepted file extension.
    *
    * @return The accepted file extension.
    */
  @Override
  public String getFileExtension() {
    return fileExtension;
  }

  /**
    * Builds a new <code>Connection</code> using the specified JDBC parameters.
    *
    * @param   props
    *          The property settings that specify the JDBC connection.
    *
    * @return  The new <code>Connection</code>.
    *
    * @exception SQLException
    *            If there is an error building the connection.
    */
  @Override
  protected Connection connect(Properties props) throws SQLException {
    // Each call builds a new MdbConnection bound to this driver instance.
    return new MdbConnection(this, props);
  }

  /**
    * Returns the driver major version.
    *
    * @return The driver major version.
    */
  @Override
  public int getMajorVersion() {
    return majorVersion;
  }

  /**
    * Returns the driver minor version.
    *
    * @return The driver minor version.
    */
  @Override
  public int getMinorVersion() {
    return minorVersion;
  }

  /**
    * Gets the dialect being used by the driver.<br/>
    *
    * @return The dialect being used by the driver.
    */
  @Override
  public Dialect getDialect() {
    // The dialect is static, so every driver instance and connection shares the same object.
    return dialect;
  }

  /**
   * Static function that allows to register a new function with the mdb jdbc driver.
   *
   * @param fname 
   *        Name of the function that will be used to execute it.
   *
   * @param fqName 
   *        Name of the class implementing the function.
   *
   * @exception  Exception 
   *        If the function registration fails for any reason.
   *
   */
  public static void registerFunction(String fname, String fqName) throws Exception {
    try {
      // Any failure is rethrown as a plain Exception naming the function; only the original
      // message is kept, not its cause.
      Database.registerFunction(fname, fqName);
    } catch (Exception e1) {
      throw new Exception("[StelsMDB JDBC driver] Can't register the function '" +
                                   fname + "'. Error was: " + e1.getMessage());
    }
  }
}
