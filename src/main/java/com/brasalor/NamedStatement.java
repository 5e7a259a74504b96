/*
 * Holds up to three names for a statement: a table name, a name and a secondary name. Each
 * constructor fills only some of them and setters fill the rest. execute does nothing, so running
 * the statement leaves the database unchanged.
 */
package com.brasalor;

public class NamedStatement extends SqlStatement
{
    private String tableName = null;
    private String secondaryName = null;
    private String name = null;

    NamedStatement(String tableName)
    {
        this.tableName = tableName;
    }

    protected NamedStatement(String name, String secondaryName)
    {
        this.name = name;
        this.secondaryName = secondaryName;
    }

    /**
     * Used by the inherited getReferencedTables, so with the two-name constructor the set holds
     * null until setTableName is called.
     */
    public String getTableName()
    {
        return this.tableName;
    }

    public String getSecondaryName()
    {
        return this.secondaryName;
    }

    public String getName()
    {
        return this.name;
    }

    void execute(Database database) throws Exception
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTableName(String name)
    {
        this.tableName = name;
    }

    public void setSecondaryName(String secondaryName)
    {
        this.secondaryName = secondaryName;
    }
}
