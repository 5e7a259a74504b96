package com.brasalor;

import java.util.Hashtable;

/**
 * The SQL engine: the tables and hash indexes it holds, the functions registered by name, and
 * the count of rows the last statement processed.
 */
public class Database {
  /**
   * Function names (upper-cased) to the names of the classes that implement them.
   */
  private static Hashtable functions = new Hashtable();

  private Hashtable tables = new Hashtable();
  private Hashtable hashIndexes = new Hashtable();
  private int rowsProcessed = 0;
  /**
   * In strict mode the result tables are read forward only.
   */
  private boolean strictMode = false;

  /**
   * The class must load; SQL then calls its public method evaluate on a new instance.
   */
  public static void registerFunction(String name, String className) throws Exception {
    Class.forName(className);
    functions.put(name.toUpperCase(), className);
  }

  static String getFunction(String name) {
    return (String) functions.get(name.toUpperCase());
  }

  public static RowSet createCursor(int columnCount) {
    return new ArrayRowSet(columnCount);
  }

  public static boolean isCompatMode() {
    return false;
  }

  public SelectQuery parseQueryWithParams(String sql, Hashtable params) throws Exception {
    return new SqlParser(sql, params).parseQuery();
  }

  public SqlStatement parseUpdateWithParams(String sql, Hashtable params) throws Exception {
    return new SqlParser(sql, params).parseUpdate();
  }

  public Table runQuery(SelectQuery query) throws Exception {
    return query.execute(this);
  }

  public void runUpdate(SqlStatement statement) throws Exception {
    statement.execute(this);
  }

  public Table getTable(String name) {
    return (Table) tables.get(name.toUpperCase());
  }

  /**
   * The table takes the name, and its columns take it as their alias.
   */
  public void addTable(Table table, String name) {
    table.setName(name);
    table.setDatabase(this);
    table.setAlias(name);
    tables.put(name.toUpperCase(), table);
  }

  /**
   * Forgets the table and closes it, which frees its swap files.
   */
  public void dropTable(String name) {
    Table table = (Table) tables.remove(name.toUpperCase());
    if (table != null) {
      table.close();
    }
  }

  public void addHashIndex(HashIndex index, String name) {
    hashIndexes.put(name.toUpperCase(), index);
  }

  public HashIndex getHashIndex(String name) {
    return (HashIndex) hashIndexes.get(name.toUpperCase());
  }

  void removeHashIndex(String name) {
    hashIndexes.remove(name.toUpperCase());
  }

  public int getRowsProcessed() {
    return rowsProcessed;
  }

  public void setRowsProcessed(int rowsProcessed) {
    this.rowsProcessed = rowsProcessed;
  }

  /**
   * The rows an UPDATE changed; their number is the rows processed.
   */
  public void setResultTable(Table table) {
    rowsProcessed = table.getRowCount();
  }

  public void setStrictMode() {
    strictMode = true;
  }

  public void resetMode() {
    strictMode = false;
  }

  boolean isStrictMode() {
    return strictMode;
  }

  /**
   * Closes and forgets every table, and forgets every hash index.
   */
  public void reset() {
    for (java.util.Enumeration e = tables.elements(); e.hasMoreElements(); ) {
      ((Table) e.nextElement()).close();
    }
    tables.clear();
    hashIndexes.clear();
  }
}
