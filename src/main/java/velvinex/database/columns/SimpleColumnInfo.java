/*
 * Stores a column name and type string given at construction and returns them unchanged, with
 * neither checked for null.
 */
package velvinex.database.columns;

public class SimpleColumnInfo implements ColumnInfo
{
  private String name = null;
  private String type = null;

  public SimpleColumnInfo(String name, String type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }
}
