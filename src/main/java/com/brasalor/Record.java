package com.brasalor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import velvinex.utils.DateFormatter;

/**
 * Representation of one row in resulted table.
 */
public class Record {
  /**
   * Values are positional and line up with columns by index.
   */
  private Columns columns = null;
  ArrayList values = new ArrayList();

  /**
   * Leaves columns null, so any accessor that reads column metadata throws NullPointerException.
   */
  Record() {
  }

  public ArrayList getValues() {
    return values;
  }
  public Record(Columns columns) {
    // Creates one null value per column.
    this(columns, new Object[columns.getColumnCount()]);
  }

  /**
   * The list is kept as given, so the caller and this record share it.
   */
  public Record(Columns columns, ArrayList values) {
    this.columns = columns;
    this.values = values;
  }

  /**
   * An Object[] is copied into a new list, while an ArrayList is shared. Any other class throws
   * IllegalArgumentException, and null throws NullPointerException at getClass.
   */
  public Record(Columns columns, Object value) {
    this.columns = columns;
    if( value instanceof Object [] ){
      Object [] avalues = (Object [])value;
      values = new ArrayList( avalues.length );
      for(int i = 0; i < avalues.length; i++){
        values.add(avalues[i]);
      }
    }else if( value instanceof ArrayList ){
      values = (ArrayList)value;
    }else{
      throw new IllegalArgumentException("Class '" + value.getClass().getName() + "' is not supported");
    }
  }

  public Record(Columns columns, Object [] values) {
    this.columns = columns;
    this.values = new ArrayList( values.length );
    for(int i = 0; i < values.length; i++){
      this.values.add( values[i] );
    }
  }

  /**
   *
 * @return Object
   */
  public Object clone(){
    // Only the list is copied, so the value objects are shared. The columns are cloned here,
    // whereas copyRow shares them.
    ArrayList values = (ArrayList)this.values.clone();
    return new Record( (Columns)columns.clone(), values );
  }

  /**
   *
 * @return Record
   */
  public Record copyRow(){
    ArrayList values = (ArrayList)this.values.clone();
    return new Record( columns, values );
  }

  /**
   *
 * @param iCol int
   * @throws SqlEngineException
   * @return Column
   */
  public Column getColumn(int iCol) throws SqlEngineException {
    // The bound is the value count. The columns object is not checked and can still throw for an
    // index past its own size.
    if (iCol < 0 || iCol >= values.size())
      throw (new SqlEngineException("Invalid column index value " + iCol));
    return columns.getColumn(iCol);
  }

  public Columns getColumns() {
    return columns;
  }

  /**
   *
 * @return Object[]
   */
  public Object[] toArray(){
    Object [] ret = new Object[values.size()];
    for(int i=0; i < ret.length; i++){
      ret[i] = values.get(i);
    }
    return ret;
  }

  public Variant[] getCells() throws SqlEngineException {
    Variant[] vCol = new Variant[values.size()];
    for (int iCol = 0; iCol < vCol.length; iCol++)
      vCol[iCol] = getCell(iCol);
    return vCol;
  }

  /**
   *
 * @param record Record
   * @throws Exception
   * @return boolean
   */
  boolean sameValues(Record record) throws Exception {
    // Compares element-wise through ArrayList.equals and ignores columns.
    return this.values.equals(record.values);
  }

  /**
   *
 * @param iCol int
   * @throws SqlEngineException
   * @return Variant
   */
  Variant getCell(int iCol) throws SqlEngineException {
    // The cell carries the column's declared type so that the convertTo* calls know the source
    // type.
    Object value = getObject(iCol);
    Column column = columns.getColumn(iCol);
    return new Variant(value, column.getType(), column.getJavaType());
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return Object
   */
  public Object getObject(int columnIndex) throws SqlEngineException {
    if( columnIndex < 0 || columnIndex >= this.values.size()){
      throw new SqlEngineException("Invalid column index value " + columnIndex);
    }
    return this.values.get(columnIndex);
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return Object
   */
  public Object getObjectByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getObject(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return int
   */
  public int getInt(int columnIndex) throws SqlEngineException {
    // A null cell reads as 0 here, as in the other primitive getters. The object getters return
    // null instead. Conversion runs before the null test.
    Variant cell = getCell(columnIndex);
    cell.convertToInt();
    return cell.isNull() ? 0 : cell.getInt();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return int
   */
  public int getIntByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getInt(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return long
   */
  public long getLong(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToLong();
    return cell.isNull() ? 0 : cell.getLong();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return long
   */
  public long getLongByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getLong(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return float
   */
  public float getFloat(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToFloat();
    return cell.isNull() ? 0 : cell.getFloat();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return float
   */
  public float getFloatByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getFloat(index);
  }

  /**
   * @param columnIndex
   * @throws SqlEngineException
   * @return BigDecimal
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToBigDecimal();
    return cell.isNull() ? null : cell.getBigDecimal();
  }

  /**
   * @param columnName
   * @throws SqlEngineException
   * @return BigDecimal
   */
  public BigDecimal getBigDecimalByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getBigDecimal(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return double
   */
  public double getDouble(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToDouble();
    return cell.isNull() ? 0 : cell.getDouble();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return double
   */
  public double getDoubleByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getDouble(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return Boolean
   */
  public Boolean getBoolean(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToBoolean();
    return cell.isNull() ? null : cell.getBoolean();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return Boolean
   */
  public Boolean getBooleanByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getBoolean(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return String
   */
  public String getString(int columnIndex) throws SqlEngineException {
    // Uses the raw value's toString with no Variant conversion, so no type-based formatting
    // applies.
    return getObject(columnIndex) == null ? null : getObject(columnIndex).toString();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return String
   */
  public String getStringByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getString(index);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDate(int columnIndex) throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToDate();
    return cell.isNull() ? null : cell.getDate();
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDateByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getDate(index);
  }

  /**
   * @param columnIndex getting value by index
   * @param pattern
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDateWithFormat(int columnIndex, String pattern)
    throws SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToDateWithFormat(pattern);
    return cell.isNull() ? null : cell.getDate();
  }

  /**
   * @param columnName getting value by column name
   * @param pattern
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDateWithFormatByName(String columnName, String pattern)
    throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getDateWithFormat(index, pattern);
  }

  /**
   * @param columnIndex getting value by index
   * @param timeZone
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDateWithZone(int columnIndex, DateFormatter timeZone) throws
    SqlEngineException {
    Variant cell = getCell(columnIndex);
    cell.convertToDateUsing(timeZone);
    return cell.isNull() ? null : cell.getDate();
  }

  /**
   * @param columnName getting value by column name
   * @param format
   * @throws SqlEngineException
   * @return Date
   */
  public Date getDateWithZoneByName(String columnName, DateFormatter format) throws
    SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return getDateWithZone(index, format);
  }

  /**
   * @param columnIndex getting value by index
   * @throws SqlEngineException
   * @return boolean
   */
  public boolean isNull(int columnIndex) throws SqlEngineException {
    return getObject(columnIndex) == null;
  }

  /**
   * @param columnName getting value by column name
   * @throws SqlEngineException
   * @return boolean
   */
  public boolean isNullByName(String columnName) throws SqlEngineException {
    int index = getColumns().indexOfName(columnName);
    if( index == -1 ){
      throw new SqlEngineException("Invalid column name " + columnName);
    }
    return isNull(index);
  }

  /**
   *
 * @param column Column
   * @throws SqlEngineException
   * @return Variant
   */
  Variant findCell(Column column) throws SqlEngineException {
    // Returns null when no column matches; getValue reports that as a SqlEngineException.
    Variant cell = null;
    int index = this.columns.indexOfColumn(column);
    if(index != -1){
      Column col = columns.getColumn(index);
      int type = col.getType();
      Object value = values.get(index);
      cell = new Variant(value, type, col.getJavaType());
    }
    return cell;
  }

  public int getValueCount(){
    return this.values.size();
  }

  /**
   *
 * @param name String
   * @throws SqlEngineException
   * @return Variant
   */
  Variant findCellByName(String name) throws SqlEngineException {
    // Unlike indexOfName, no quotes are stripped and no alias is split off, so "t.a" is searched
    // as the name "T.A".
    return findCell(new Column(name));
  }

  /**
   *
 * @param column Column
   * @throws SqlEngineException
   * @return Object
   */
  public Object getValue(Column column) throws SqlEngineException {
    Variant cell = findCell(column);
    if (cell == null)
      throw (new SqlEngineException("Column " + column.getName() + " is invalid"));
    return cell.getValue();
  }

  /**
   *
 * @param column Column
   * @param value Object
   * @throws Exception
   */
  public void setValue(Column column, Object value) throws Exception {
    setCell(column, new Variant(value));
  }

  /**
   *
 * @param column Column
   * @param value Variant
   * @throws Exception
   */
  void setCell(Column column, Variant value) throws Exception {
    // The Variant is cloned before assign, so the caller's Variant stays unchanged. Only the plain
    // value is stored in the list.
    int iIndex = columns.indexOfColumn(column);
    if (iIndex == -1)
      throw (new SqlEngineException("Column " + column.getName() + " is invalid"));
    Column updatedColumn = columns.getColumn(iIndex);
    Variant cval = (Variant) value.clone();
    cval.assign(updatedColumn);
    values.set(iIndex, cval.getValue());
  }

  public String toString(){
    String sRet = "Record columns:" + this.getColumns() + "\nRecord values:\n";
    for(int i=0; i < this.getValueCount(); i++){
      try {
        // Cells that throw are skipped, so the output can have fewer values than columns.
        sRet += this.getCell(i).toString()+"\t";
      } catch (SqlEngineException ex) {
        ;
      }
    }
    return sRet;
  }
}
