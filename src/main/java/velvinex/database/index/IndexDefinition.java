/*
 * Describes one indexed column: the table column and whether it is unique.
 */
package velvinex.database.index;

import velvinex.database.TableColumn;

public interface IndexDefinition {
  TableColumn getColumn();
  boolean isUnique();
}
