package velvinex.jdbc.mdb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import velvinex.jdbc.common.ParameterizedStatement;

/**
 * Prepared statement of the MDB driver. The SQL, with its {@pN} placeholders, runs on the wrapped
 * MdbStatement together with the bound parameter values.
 */
public class MdbPreparedStatement extends ParameterizedStatement {

  public MdbPreparedStatement(Statement statement, String name, String sql) throws SQLException {
    super(statement, name, sql);
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    return ((MdbStatement) statement).runQuery(sql, getParameters());
  }

  public int executeUpdate(String sql) throws SQLException {
    return ((MdbStatement) statement).runUpdate(sql, getParameters());
  }

  /**
   * The inherited addBatch() hands the text to the wrapped statement without the values, so it is
   * routed through addBatch(String) here.
   */
  public void addBatch() throws SQLException {
    addBatch(buildSql());
  }

  /**
   * Each batch entry keeps a copy of the values bound when it was added.
   */
  public void addBatch(String sql) throws SQLException {
    ((MdbStatement) statement).addBatch(sql, (Hashtable) getParameters().clone());
  }

  /**
   * Chooses query or update by the leading keyword, as execute() does, so the parameters are
   * passed on as well.
   */
  public boolean execute(String sql) throws SQLException {
    String keyword = sql.trim().toUpperCase();
    if (keyword.startsWith("CREATE") || keyword.startsWith("UPDATE")
        || keyword.startsWith("DELETE") || keyword.startsWith("ALTER")
        || keyword.startsWith("INSERT") || keyword.startsWith("DROP")) {
      executeUpdate(sql);
      return false;
    }
    executeQuery(sql);
    return true;
  }
}
