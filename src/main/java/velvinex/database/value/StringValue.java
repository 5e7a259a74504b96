/*
 * Wraps a String so it compares against raw strings or other StringValue objects and renders as a
 * to_string SQL literal.
 */
package velvinex.database.value;

public class StringValue implements Comparable {
  private String value = null;
  public StringValue(String value) {
    this.value = value;
  }
  public String getValue() {
    return value;
  }
  public String toString() {
    return value;
  }
  /**
   * Example: the value abc gives to_string('abc'), and it's gives to_string('it''s').
   */
  public String toSqlLiteral() {
    return new StringBuffer("to_string('").
      append(value.replace("'", "''")).
      append("')").toString();
  }
  /**
   * A String argument compares directly; any other argument is cast to StringValue, so other types
   * throw ClassCastException.
   */
  public int compareTo(Object object) {
    if (object instanceof String) {
      return value.compareTo((String) object);
    } else {
      return value.compareTo(((StringValue) object).getValue());
    }
  }
}
