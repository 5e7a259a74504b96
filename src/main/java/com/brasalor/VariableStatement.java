/*
 * Holds a variable name and an optional value; execute does nothing and the statement reports no
 * referenced tables, overriding the base set.
 */
package com.brasalor;

import java.util.HashSet;
import java.util.Set;

public class VariableStatement extends SqlStatement
{
    private String name;
    private String value;

    VariableStatement(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    
    VariableStatement(String name)
    {
        this.name = name;
    }
    
    void execute(Database database) throws Exception
    {
    }

    public Set getReferencedTables()
    {
        return new HashSet();
    }

    /**
     * Returns the variable name, since the base class requires a table name.
     */
    public String getTableName()
    {
        return this.name;
    }
    
    public String getValue()
    {
        return this.value;
    }
}
