/*
 * Holds one table column of an index and its unique flag, both set by the constructor, which
 * always overwrites the field's default of true.
 */
package velvinex.database.index;

import velvinex.database.TableColumn;

public class SimpleIndexDefinition implements IndexDefinition {
  private TableColumn column = null;
  private boolean unique = true;
  public SimpleIndexDefinition(TableColumn column, boolean unique) {
    this.column = column;
    this.unique = unique;
  }
  public TableColumn getColumn() {
    return column;
  }
  public boolean isUnique() {
    return unique;
  }
}
