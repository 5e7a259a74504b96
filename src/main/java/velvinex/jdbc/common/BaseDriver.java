package velvinex.jdbc.common;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import org.apache.log4j.Logger;

import velvinex.database.Dialect;

/**
 * Base of the file drivers. A subclass names its URL prefix and builds the connection from the
 * properties; this class checks the URL and adds the "url" and "path" properties.
 */
public abstract class BaseDriver implements Driver {

  /**
   * Returns the prefix every URL this driver accepts starts with.
   */
  public abstract String getUrlPrefix();

  /**
   * Returns the driver name, used in the messages of its exceptions.
   */
  public abstract String getDriverName();

  /**
   * Returns the extension of the files the driver reads.
   */
  public abstract String getFileExtension();

  /**
   * Builds a connection from the properties, which hold "url" and "path".
   */
  protected abstract Connection connect(Properties props) throws SQLException;

  public abstract int getMajorVersion();

  public abstract int getMinorVersion();

  /**
   * Returns the dialect used by the driver.
   */
  public abstract Dialect getDialect();

  /**
   * Writes a debug message through the logger of the driver class.
   */
  public void log(String message) {
    Logger.getLogger(getClass()).debug(message);
  }

  /**
   * Builds an exception whose message starts with the driver name.
   */
  public SQLException createException(String message) {
    return new SQLException("[" + getDriverName() + "] " + message);
  }

  /**
   * Returns null for a URL of another driver. Otherwise the given properties are copied, "url"
   * is set to the URL and "path" to the text after the prefix.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    Properties props = new Properties();
    if (info != null)
      props.putAll(info);
    props.setProperty("url", url);
    props.setProperty("path", url.substring(getUrlPrefix().length()));
    return connect(props);
  }

  public boolean acceptsURL(String url) throws SQLException {
    return url != null && url.startsWith(getUrlPrefix());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return new DriverPropertyInfo[0];
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Method getParentLogger() not yet implemented.");
  }
}
