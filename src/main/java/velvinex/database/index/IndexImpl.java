/*
 * Holds an index's names and column definitions, with primary-key, unique, enabled and deferrable
 * flags that start false and change only through their setters. getConstraintSql turns the flags
 * and the comma-separated column list from getColumnList into a constraint clause, and
 * getColumnList quotes each name through SqlUtils.quoteIdentifier.
 */
package velvinex.database.index;

import velvinex.database.TableColumn;
import velvinex.database.DatabaseException;
import velvinex.database.FetchResult;

public class IndexImpl implements Index {
  private String constraintName = null;
  private String name = null;
  private boolean enabled = false;
  private boolean unique = false;
  private boolean primaryKey = false;
  private boolean deferrable = false;
  /**
   * Set only by the constructor; getColumnList and isRowIdKey read it without a null check.
   */
  private IndexDefinition[] columns = null;

   public IndexImpl(String constraintName, String name,
		    IndexDefinition[] columns) {
     this.constraintName = constraintName;
     this.name = name;
     this.columns = columns;
   }

  public void setColumns(TableColumn[] columns) throws DatabaseException {
  }
  public FetchResult fetch(Object[] keys) throws DatabaseException {
    return null;
  }

  public String getName(){
    return name;
  }

  public String getConstraintName() {
    return constraintName;
  }

  /**
   * Primary key takes precedence over unique, and with neither flag set only the parenthesised
   * list is returned. Example: constraint pk, primary key set, columns a and b gives CONSTRAINT pk
   * PRIMARY KEY(, then the two quoted names joined by a comma, then ).
   */
  public String getConstraintSql() {
    StringBuffer buffer = new StringBuffer();
    if(isPrimaryKey()){
      buffer =
	new StringBuffer("CONSTRAINT "+getConstraintName()+" PRIMARY KEY(");
    }else if(isUnique()){
      buffer =
	new StringBuffer("CONSTRAINT "+getConstraintName()+" UNIQUE(");
    }else{
      buffer = new StringBuffer("(");
    }
    buffer.append(getColumnList());
    buffer.append(")");
    return buffer.toString();
  }

  /**
   * A comma goes between names but not after the last, so one column gives just its quoted name
   * and an empty array gives an empty string.
   */
  public String getColumnList() {
    StringBuffer buffer = new StringBuffer();
    for(int i=0;i<columns.length;++i){
      buffer.append(velvinex.utils.SqlUtils.quoteIdentifier(columns[i].
				 getColumn().
							 getName()));
      if(i<columns.length-1)
	buffer.append(",");
    }
    return buffer.toString();
  }

  public IndexDefinition[] getIndexColumns() {
    return columns;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public boolean isDeferrable() {
    return deferrable;
  }

  public boolean isUnique() {
    return unique;
  }

  // a single column of type -100 marks an index on the row id
  public boolean isRowIdKey() {
    return (columns.length==1 &&
	    columns[0].getColumn().getType()==-100);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void open() throws DatabaseException {}

  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setUnique(boolean unique) {
    this.unique = unique;
  }

  public void setDeferrable(boolean deferrable) {
    this.deferrable = deferrable;
  }
}
