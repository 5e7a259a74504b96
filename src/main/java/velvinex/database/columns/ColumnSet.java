/*
 * Gives all columns at once, or one column looked up by name.
 */
package velvinex.database.columns;

public interface ColumnSet {
  ColumnInfo[] getColumns();
  ColumnInfo getColumn(String column);
}
