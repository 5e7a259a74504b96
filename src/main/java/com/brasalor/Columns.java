/*
 * Keeps a table's columns in insertion order and resolves them by name and optional alias. Columns
 * forwards every call to a private ColumnStore, which holds the ordered list plus a Hashtable from
 * column name to the IndexEntry records of all columns with that name. A lookup takes the name
 * bucket, then the first entry that passes isSameColumn, and answers its list position, so list
 * and hashtable must always change together.
 */
package com.brasalor;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Columns {
  private ColumnStore columns = null;

  public Columns() {
    this.columns = new ColumnStore();
  }

  /**
   *
 * @param columns ColumnStore
   */
  private Columns(ColumnStore columns) {
    this.columns = columns;
  }

  /**
   *
 * @param sName String
   */
  void setTableName(String sName) {
    this.columns.setTableName(sName);
  }

  /**
   *
 * @param columns Columns
   * @throws Exception
   */
  public void addColumns(Columns columns) throws Exception {
    // Both public add paths pass checkError as true, so a column that already resolves here raises
    // an ambiguity SqlEngineException.
    this.columns.addColumns(columns, true);
  }

  /**
   *
 * @param column Column
   * @throws Exception
   */
  public void addColumn(Column column) throws Exception {
    this.columns.addColumn(column, true);
  }

  /**
   *
 * @param index int
   * @return Column
   */
  public Column getColumn(int index) {
    return this.columns.getColumn(index);
  }

  /**
   *
 * @param column Column
   * @throws SqlEngineException
   * @return Column
   */
  public Column findColumn(Column column) throws SqlEngineException {
    return this.columns.findColumn(column);
  }

  /**
   *
 * @return List
   */
  List getColumns() {
    return this.columns.getColumns();
  }

  /**
   *
 * @param sName String
   * @throws SqlEngineException
   * @return int
   */
  public int indexOfName(String sName) throws SqlEngineException {
    return this.columns.indexOfName(sName);
  }

  /**
   *
 * @param column Column
   * @throws SqlEngineException
   * @return int
   */
  public int indexOfColumn(Column column) throws SqlEngineException {
    return this.columns.indexOfColumn(column);
  }

  /**
   *
 * @return int
   */
  public int getColumnCount() {
    return this.columns.size();
  }

  /**
   *
 * @return String
   */
  public String toString() {
    return this.columns.toString();
  }

  /**
   *
 * @param orders ColumnList
   * @throws Exception
   * @return ColumnList
   */
  public ColumnList selectExisting(ColumnList orders) throws Exception {
    // Keeps, in their original order, only the specs whose column resolves here; unmatched specs
    // are dropped, not reported.
    ColumnList ret = new ColumnList();
    for(int i = 0; i < orders.size(); i++) {
      ColumnSpec spec = orders.get(i);
      Column column = this.findColumn(spec.column);
      if(column != null){
        ret.add(spec);
      }
    }
    return ret;
  }

  /**
   *
 * @return Object
   */
  public Object clone() {
    // Each Column is cloned into a fresh store, so alias changes on the copy, such as from
    // setTableName, leave this set untouched.
    return new Columns(columns.copy());
  }

  public void clear() {
    columns.clear();
  }
  public static void main(String [] argv){
    try {
      Column col1 = new Column("a");
      Column col2 = new Column("b");
      Columns cols = new Columns();
      cols.addColumn(col1);
      cols.addColumn(col2);
      // Stored B has no alias, so isSameColumn compares names only and the probe aliased test2
      // still finds it; this prints B[VARCHAR].
      System.out.print(cols.findColumn(new Column( "b", "test2")));
    }catch(Exception e){
      System.out.print(e.getMessage());
    }
  }

  private class ColumnStore {
    /**
     * Keys are getName values, which Column upper-cases; each value is a Vector of IndexEntry in
     * insertion order, one per column of that name.
     */
    private Hashtable indexByName = new Hashtable();
    private List columns = null;
    private String tableName; // table to which columns belong

    ColumnStore() {
      columns = new Vector();
    }

    /**
     * tableName is lower-cased but the alias keeps the caller's case; only columns already present
     * are aliased. The name index needs no rebuild because its keys ignore aliases.
     */
    void setTableName(String sName) {
      tableName = sName.toLowerCase();
      int size = size();
      for(int i = 0; i < size; i++) {
        Column column = (Column) columns.get(i);
        column.setAlias(sName);
      }
    }

    Column getColumn(int index) {
      return (Column) columns.get(index);
    }

    Column findColumn(Column column) throws SqlEngineException {
      int iIndex = this.indexOfColumn(column);
      if(iIndex == -1) {
        return null;
      } else {
        return this.getColumn(iIndex);
      }
    }

    /**
     *
 * @param columns Columns
     * @param checkError boolean
     * @throws SqlEngineException
    */
    void addColumns(Columns columns, boolean checkError) throws SqlEngineException {
      for(int i = 0; i < columns.getColumnCount(); i++)
        addColumn(columns.getColumn(i), checkError);
    }

    void addColumn(Column column, boolean checkError) throws SqlEngineException {
      if(checkError) {
        // Two columns can share a name only when both carry differing aliases: T1.A and T2.A
        // coexist, but aliased A beside unaliased A throws, since isSameColumn matches on name
        // alone when either alias is null.
        if(indexOfColumn(column) != -1) {
          throw (new SqlEngineException("Ambiguous column name or alias: " + column.getQualifiedName()));
        }
      }
      // Position is read before the append, so a third column gets index 2; entries are never
      // removed singly, so positions stay valid.
      int iIndex = columns.size();
      columns.add(column);
      Vector vEntries = null;
      if((vEntries = (Vector) indexByName.get(column.getName())) == null) {
        vEntries = new Vector();
        vEntries.add(new IndexEntry(column, iIndex));
        indexByName.put(column.getName(), vEntries);
      } else {
        vEntries.add(new IndexEntry(column, iIndex));
      }
    }

    int indexOfName(String sName) throws SqlEngineException {
      // A quoted name such as "Id" loses its first and last characters and is looked up whole,
      // dots included. Otherwise the first dot splits alias from column: t.b.c gives alias t,
      // column B.C; a leading dot keeps the text as a plain name.
      if(sName.startsWith("\"") && sName.endsWith("\"")) {
        sName = sName.substring(1, sName.length());
        sName = sName.substring(0, sName.length() - 1);
        return indexOfColumn(new Column(sName));
      } else {
        int iAlias = sName.indexOf(".");
        if(iAlias > 0) {
          String sColumn = sName.substring(iAlias+1);
          String sAlias = sName.substring(0, iAlias);
          return indexOfColumn(new Column(sColumn, sAlias));
        }else
          return indexOfColumn(new Column(sName));
      }
    }

    int indexOfColumn(Column column) throws SqlEngineException {
      Vector vEntries = (Vector)indexByName.get(column.getName());
      if(vEntries == null)
        return -1;
      for(int i = 0; i < vEntries.size(); i++) {
        IndexEntry ie = (IndexEntry) vEntries.get(i);
        // First match in insertion order wins, so an unaliased probe A against stored T1.A and
        // T2.A returns T1.A's position.
        if(ie.column.isSameColumn(column)){
          return ie.position; // return index of this column
        }
      }
      return -1;
    }

    /**
     *
 * @return ColumnStore
     */
    public ColumnStore copy(){
      ColumnStore columns = new ColumnStore();
      for(int i = 0; i < size(); i++){
        Column column = (Column) this.columns.get(i);
        Column columnCopy = null;
        try {
          columnCopy = (Column) column.clone();
          // checkError is false, so the duplicate check is skipped; appending in the same order
          // rebuilds the name index with the original positions.
          columns.addColumn(columnCopy, false);
        } catch (SqlEngineException ex) {
        }
      }
      return columns;
    }

    public String toString(){
      int size = columns.size();
      // The Kind column shows the int type code; Type and Size are always printed as null and 0.
      String sRet = "\nID\tName\tAlias\tKind\tType\tSize\n";
      for(int i=0; i < size; i++){
        Column column =  (Column)columns.get(i);
        sRet += (i + "\t" + column.getName() + "\t" + column.getAlias() + "\t" + column.getType() +
                 "\t"+ "null" + "\t" + 0 + "\n");
      }
      return sRet;
    }

    List getColumns(){
      return columns;
    }

    void clear() {
      this.columns.clear();
      this.indexByName.clear();
    }

    int size() {
      return this.columns.size();
    }

    /**
     * helper class that holds a column entry
    */
    private class IndexEntry {
      int position = -1;
      Column column = null;
      IndexEntry(Column column, int position) {
        this.column = column;
        this.position = position;
      }
    }
  }
}
