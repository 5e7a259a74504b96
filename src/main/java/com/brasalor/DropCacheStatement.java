/*
 * DROP CACHE on a table: execute looks the table up, throws when it is missing, and otherwise
 * drops it from the engine and reports zero rows.
 */
package com.brasalor;

public class DropCacheStatement extends SqlStatement
{
    String tableName = null;

    DropCacheStatement(String tableName)
    {
        this.tableName = tableName;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    void execute(Database database) throws Exception
    {
        Table tab = database.getTable(tableName);

        // Dropping a missing table is an error, not a no-op.
        if (tab == null)
        {
            throw new SqlEngineException("Can't drop table '" + tableName + "'. The table doesn't exists");
        }

        // dropTable also closes the table and frees its swap files.
        database.dropTable(tableName);
        database.setRowsProcessed(0);
    }
}
