package com.brasalor;

import java.io.Serializable;
import java.sql.Types;

import velvinex.database.value.StringValue;

/**
 * Represents table column.
 * Column can have an alias and data type.
 */
public class Column implements Serializable {
  public final static int TYPE_STRING = 0;

  public final static int TYPE_FLOAT = 1;

  public final static int TYPE_INTEGER = 2;

  public final static int TYPE_TIMESTAMP = 3;

  public final static int TYPE_BIGINT = 4;

  public final static int TYPE_DOUBLE = 5;

  public final static int TYPE_NUMERIC = 7;

  public final static int TYPE_CODE_8 = 8;

  public final static int TYPE_CODE_10 = 10;

  public final static int TYPE_OBJECT = 11;

  private String name = null;
  private String alias = null;
  /**
   * Defaults to String.
   */
  private Class javaType = String.class;
  private int type = TYPE_STRING;
  private int scale = -1;
  private int size = -1;

  /**
   * @param name column name
   */
  public Column(String name) {
    // Names are upper-cased in every constructor and in setName, so name comparisons are
    // case-insensitive in effect. Aliases keep their case and are compared ignoring it.
    this.name = name.toUpperCase();
  }

  /**
   * @param name column name
   * @param alias column alias
   */
  Column(String name, String alias) {
    this.name = name.toUpperCase();
    this.alias = alias;
  }

  /**
   * @param name   column name
   * @param type column type
   */
  public Column(String name, int type) {
    this.name = name.toUpperCase();
    this.type = type;
    // setType also derives javaType from the type.
    this.setType(type);
  }

  /**
   * @param type column type
   * @return digit count for numeric types, -1 otherwise
   */
  public static int toSqlTypeCode(int type) {
    // Digit counts by type: FLOAT 8, INTEGER 10, BIGINT 19, DOUBLE 17. Every other type gives -1.
    switch(type) {
      case TYPE_FLOAT:
        return 8;
      case TYPE_INTEGER:
        return 10;
      case TYPE_BIGINT:
        return 19;
      case TYPE_DOUBLE:
        return 17;
    }
    return -1;
  }

  /**
   * @param type column type
   * @return digit count for numeric types, -1 otherwise
   */
  public static int toSqlPrecision(int type) {
    switch(type) {
      case TYPE_FLOAT:
        return 8;
      case TYPE_INTEGER:
        return 0;
      case TYPE_BIGINT:
        return 0;
      case TYPE_DOUBLE:
        return 17;
    }
    return -1;
  }

  /**
   *
 * @return Object
   */
  public Object clone(){
    // The constructor resets javaType from the type, so setJavaType afterwards restores a java
    // type that differs from the default for that type.
    Column column = new Column(name, type);
    column.setAlias(alias);
    column.setJavaType(this.javaType);
    column.setSize(size);
    column.setScale(scale);
    return column;
  }

  /**
   *
 * @param column Column
   * @return boolean
   */
  public boolean isSameColumn(Column column){
    // Aliases are compared only when both sides have one. "T.A" matches "A", but "T.A" does not
    // match "U.A".
    boolean result = false;
    if(this.alias != null && column.alias != null) {
      if(this.alias.equalsIgnoreCase(column.alias)) {
        result = this.getName().equals(column.getName());
      }
    } else {
      result = this.getName().equals(column.getName());
    }
    return result;
  }

  /**
   * Check if column belong to the certain set
   * @param alias
   * @param name
   */
  public boolean matchesName(String alias, String name) {
    // Only "*" can match. A bare "*" matches every column, while "t.*" matches columns whose alias
    // equals t ignoring case.
    boolean result = false;
    if(name.equals("*")) {
      if(alias == null) { // SELECT *
        result = true;
      } else {
        if(this.alias == null) {
          // no alias for column but refering with columns alias if it's present
          result = false;
        } else { // alias != null
          result = this.alias.equalsIgnoreCase(alias);
        }
      }
    }
    return result;
  } 

  /**
   *
 * @param type int
   * @param javaType Class
   * @return int
   */
  public static int toSqlTypeFor(int type, Class javaType) {
    // TYPE_OBJECT maps by java type: Boolean gives BOOLEAN, the class named here gives
    // LONGVARCHAR, and anything else gives JAVA_OBJECT. Types with no case fall back to VARCHAR.
    switch(type) {
      case TYPE_STRING:
        return Types.VARCHAR;
      case TYPE_FLOAT:
        return Types.FLOAT;
      case TYPE_INTEGER:
        return Types.INTEGER;
      case TYPE_TIMESTAMP:
        return Types.TIMESTAMP;
      case TYPE_BIGINT:
        return Types.BIGINT;
      case TYPE_DOUBLE:
        return Types.DOUBLE;
      case TYPE_NUMERIC:
        return Types.NUMERIC;
      case TYPE_OBJECT:
        if(javaType == Boolean.class) {
          return Types.BOOLEAN;
        } else if(javaType == StringValue.class) {
          return Types.LONGVARCHAR;
        } else {
          return Types.JAVA_OBJECT;
        }
      default:
        return Types.VARCHAR;
    }
  }

  /**
   *
 * @param sqlType int
   * @return int
   */

  public static int fromSqlType(int sqlType) {
    // This mapping is not the inverse of toSqlTypeFor. DECIMAL becomes TYPE_DOUBLE, DATE and TIME
    // become TYPE_TIMESTAMP, and SMALLINT comes back as Types.INTEGER.
    int _type = -1;
    switch(sqlType) {
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        _type = TYPE_INTEGER;
        break;
      case Types.BIGINT:
        _type = TYPE_BIGINT;
        break;
      case Types.LONGVARCHAR:
      case Types.BOOLEAN:
        _type = TYPE_OBJECT;
        break;
      case Types.CHAR:
      case Types.VARCHAR:
        _type = TYPE_STRING;
        break;
      case Types.NUMERIC:
        _type = TYPE_NUMERIC;
        break;
      case Types.DECIMAL:
      case Types.DOUBLE:
        _type = TYPE_DOUBLE;
        break;
      case Types.FLOAT:
      case Types.REAL:
        _type = TYPE_FLOAT;
        break;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        _type = TYPE_TIMESTAMP;
        break;
      default:
        _type = TYPE_OBJECT;
    }
    return _type;
  }

  /**
   *
 * @return int
   */
  public int getSqlType() {
    return toSqlTypeFor(this.type, this.javaType);
  }

  /**
   *
 * @return String
   */
  public String getTypeName(){
    switch(this.getSqlType()) {
      case Types.VARCHAR:
        return "VARCHAR";
      case Types.DOUBLE:
        return "DOUBLE";
      case Types.FLOAT:
        return "FLOAT";
      case Types.INTEGER:
        return "INTEGER";
      case Types.BOOLEAN:
        return "BOOLEAN";
      case Types.LONGVARCHAR:
        return "LONGVARCHAR";
      case Types.BIGINT:
        return "BIGINT";
      case Types.TIMESTAMP:
        return "TIMESTAMP";
      case Types.JAVA_OBJECT:
        if(this.getJavaType() == Boolean.class) {
          return "BOOLEAN";
        } else if(this.getJavaType() == StringValue.class) {
          return "LONGVARCHAR";
        } else {
          return "JAVA_OBJECT";
        }
      case Types.NUMERIC:
        return "NUMERIC";
      default:
        return "UNKNOWN";
    }
  }

  /**
   *
 * @return String
   */
  public String getQualifiedName() {
    // The alias is upper-cased here, so alias "t" and name "A" give "T.A".
    if(this.alias == null) {
      return this.getName();
    } else {
      return this.alias.toUpperCase() + "." + this.getName();
    }
  }

  /**
   *
 * @return String
   */
  public String getName() {
    return this.name;
  }

  /**
   *
 * @return int
   */
  public int getScale() {
    return this.scale;
  }

  /**
   *
 * @return int
   */
  public int getSize() {
    return this.size;
  }

  /**
   *
 * @return int
   */
  public int getType() {
    return this.type;
  }

  /**
   *
 * @return String
   */
  String getAlias() {
    return this.alias;
  }

  /**
   *
 * @param name String
   */
  public void setName(String name) {
    this.name = name.toUpperCase();
  }

  /**
   *
 * @param scale int
   */
  public void setScale(int scale) {
    this.scale = scale;
  }

  /**
   *
 * @param size int
   */
  public void setSize(int size) {
    this.size = size;
  }

  /**
   * Sets the column type and the java type matching it.
   * @param type int
  */
  public void setType(int type) {
    this.type = type;
    this.setJavaType(Variant.typeToClass(type));
  }

  /**
   *
 * @param alias String
   */
  void setAlias(String alias) {
    this.alias = alias;
  }

  /**
   *
 * @return boolean
   */
  public boolean isObject() {
    return this.type == TYPE_OBJECT;
  }

  /**
   * @return boolean
   */
  public boolean isDate() {
    return type == Column.TYPE_TIMESTAMP;
  }

  /**
   * @return boolean
   */
  public boolean isDouble() {
    return type == Column.TYPE_DOUBLE;
  }

  /**
   * @return boolean
   */
  public boolean isFloat() {
    return type == Column.TYPE_FLOAT;
  }

  /**
   * @return boolean
   */
  public boolean isLong() {
    return type == Column.TYPE_BIGINT;
  }

  /**
   * @return boolean
   */
  public boolean isInt() {
    return type == Column.TYPE_INTEGER;
  }

  /**
   * @return boolean
   */
  public boolean isString() {
    return type == Column.TYPE_STRING;
  }

  /**
   * @return boolean
   */
  public boolean isBigDecimal() {
    return type == Column.TYPE_NUMERIC;
  }

  /**
   * @return boolean
   */
  public boolean isNumber() {
    // The non-short-circuit | evaluates all five checks.
    return this.isBigDecimal() | this.isDouble() | this.isFloat() | this.isInt() | this.isLong();
  }

  /**
   * @return boolean
   */
  public boolean isBoolean() {
    return this.isObject() && this.getJavaType() == Boolean.class;
  }

  /**
   *
 * @return String
   */
  public String toString() {
    return this.name + "[" + this.getTypeName() + "]";
  }

  /**
   *
 * @return Class
   */
  public Class getJavaType() {
    return javaType;
  }

  /**
   *
 * @param javaType Class
   */
  public void setJavaType(Class javaType) {
    this.javaType = javaType;
  }
}
