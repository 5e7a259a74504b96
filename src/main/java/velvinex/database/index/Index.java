/*
 * Describes an index by its name, constraint and columns, reports its primary-key, unique, row-id
 * and enabled flags, and fetches results for key values.
 */
package velvinex.database.index;

import velvinex.database.DatabaseException;
import velvinex.database.FetchResult;

public interface Index {
  FetchResult fetch(Object[] keys) throws DatabaseException;

  void open() throws DatabaseException ;
  String getName();
  String getConstraintName();
  String getConstraintSql();
  String getColumnList();
  IndexDefinition[] getIndexColumns();
  boolean isPrimaryKey();
  boolean isUnique();
  boolean isRowIdKey();
  boolean isEnabled();
}
