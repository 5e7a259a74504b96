/*
 * Gives a column's name and its type as a string.
 */
package velvinex.database.columns;

public interface ColumnInfo {
  String getName();
  String getType();
}
