/*
 * Pairs a name with a Hashtable of properties; the one-argument constructor leaves the table null,
 * so getProperties then returns null.
 */
package velvinex.jdbc.common;

import java.util.Hashtable;

public class NamedProperties{
  private Hashtable properties = null;
  private String name = null;

  public NamedProperties(String name) {
     this.name = name;
  }

  public NamedProperties(String name,Hashtable properties){
    this.name = name;
    this.properties = properties;
  }

  public String getName(){
    return name;
  }

  public Hashtable getProperties(){
    return properties;
  }
}
