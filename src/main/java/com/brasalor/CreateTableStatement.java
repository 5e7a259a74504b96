/*
 * Creates an empty table from a column definition and registers it in the database under the given
 * name, failing if that name is already taken.
 */
package com.brasalor;

public class CreateTableStatement extends SqlStatement
{
    private Columns columns;
    private String tableName;

    CreateTableStatement(String name, Columns columns)
    {
        this.tableName = name;
        this.columns = columns;
    }

    void execute(Database database) throws Exception
    {
        // The lookup comes first, so an existing table is never replaced; on success the
        // processed-row count is set to 0.
        if (database.getTable(tableName) == null)
        {
            database.addTable(new Table(columns), tableName);
            database.setRowsProcessed(0);
        }
        else
        {
            throw new SqlEngineException("Table '" + tableName + "' already exists");
        }
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public Columns getColumns()
    {
        return this.columns;
    }
}
