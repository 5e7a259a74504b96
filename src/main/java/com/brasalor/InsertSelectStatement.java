/*
 * Runs a SELECT through the database and appends its result rows to a named target table, either
 * into the listed columns or into all of them, then records how many rows were inserted as the
 * processed-row count.
 */
package com.brasalor;

import java.util.Set;

public class InsertSelectStatement extends SqlStatement
{
    String tableName = null;
    Columns columns = null;
    SelectQuery source = null;

    InsertSelectStatement(Columns cols, SelectQuery source, String tableName)
    {
        this.source = source;
        this.columns = cols;
        this.tableName = tableName;
    }

    InsertSelectStatement(SelectQuery source, String tableName)
    {
        this.source = source;
        this.tableName = tableName;
    }

    void execute(Database database) throws Exception
    {
        // The target is fetched before the query runs; no check is made here that it exists.
        Table tab = database.getTable(tableName);
        Table result = database.runQuery(this.source);
        int rowsInserted = 0;

        // Without a column list every column of the target is filled from the result.
        if (columns != null)
        {
            rowsInserted = tab.insertRows(columns, result);
        }
        else
        {
            rowsInserted = tab.insertRows(result);
        }

        database.setRowsProcessed(rowsInserted);
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * The target name is added to the set the query returns, so the set holds both the source
     * tables and the target.
     */
    public Set getReferencedTables()
    {
        Set tabs = source.getReferencedTables();
        tabs.add(tableName);
        return tabs;
    }
}
